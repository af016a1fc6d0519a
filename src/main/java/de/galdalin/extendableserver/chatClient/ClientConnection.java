/*
 * Client side of a socket connection that runs the login exchange before handing messages to the
 * shared dispatcher. Until a user is set, only LoginMessage replies are acted on. A reply with no
 * error creates the user, tells the LoginPoint and requests a group switch. A reply with an error
 * asks the LoginPoint for another name and shows it that error. After login every incoming message
 * goes to the dispatcher.
 */
package de.galdalin.extendableserver.chatClient;

import de.galdalin.extendableserver.common.Connection;
import de.galdalin.extendableserver.common.MessageDispatcher;
import de.galdalin.extendableserver.common.User;
import de.galdalin.extendableserver.messages.LoginMessage;
import de.galdalin.extendableserver.messages.Message;
import de.galdalin.extendableserver.messages.toClientOnly.ServerDisconnectMessage;
import de.galdalin.extendableserver.messages.toServerOnly.SwitchGroupMessage;

import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClientConnection extends Connection {
    private static final Log log = LogFactory.getLog(ClientConnection.class);
    LoginPoint loginPoint;

    public ClientConnection(Socket socket, MessageDispatcher dispatcher, LoginPoint loginPoint) {
        super(socket, dispatcher);
        this.loginPoint = loginPoint;
    }

    @Override
    protected void handleMessage(Message message) {
        try {
            // Before login, any message other than a LoginMessage is dropped without a log entry.
            if (this.user == null) {
                if (message instanceof LoginMessage) {
                    LoginMessage loginMessage = (LoginMessage) message;
                    this.login(loginMessage);
                }
            } else {
                this.dispatcher.handle(message);
            }
        } catch (LoginException ex) {
            // the login was aborted after a refusal: this ends the connection
            throw new IllegalStateException(ex);
        } catch (Exception ex) {
            log.error(this + " sent unknown message: " + message, ex);
        }
    }

    private void login(LoginMessage message) throws LoginException {
        if (message.getError() == null) {
            this.user = new User(message.getSender(), this);
            this.loginPoint.loginSuccess(this.user.getUsername());
            // A SwitchGroupMessage built without a group name follows every successful login.
            this.sendMessage(new SwitchGroupMessage());
        } else {
            this.attemptLogin(message.getError());
        }
    }

    public void attemptLogin() throws LoginException {
        this.attemptLogin(null);
    }

    private void attemptLogin(String serverMessage) throws LoginException {
        String username = this.loginPoint.askForUserName(serverMessage);
        // A null name, as ClientFrame returns on a cancelled dialog, aborts the login with a
        // LoginException instead of sending anything.
        if (username == null) {
            throw new LoginException("Login abgebrochen!");
        } else {
            this.sendMessage(new LoginMessage(username));
        }
    }

    @Override
    protected void handleDisconnect(Exception ex) {
        log.error("The server got disconnected" + ex);
        // The disconnect message passes the same login check, so it reaches the dispatcher only
        // once a user is set.
        this.handleMessage(new ServerDisconnectMessage());
    }

}
