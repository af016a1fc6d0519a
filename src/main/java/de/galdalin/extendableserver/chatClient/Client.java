/*
 * Connects a chat client to a server and routes messages between the socket connection and
 * registered modules. The constructor opens the socket and runs a ClientConnection as a task on
 * its own single-thread executor. The connection and this class share one MessageDispatcher, so
 * modules added through addModule receive whatever the connection forwards. Callers construct it,
 * add modules, then call attemptLogin to start the login exchange.
 */
package de.galdalin.extendableserver.chatClient;

import de.galdalin.extendableserver.common.MessageDispatcher;
import de.galdalin.extendableserver.common.Messenger;
import de.galdalin.extendableserver.common.Module;
import de.galdalin.extendableserver.messages.Message;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Client implements Messenger {
    private static final Log log = LogFactory.getLog(Client.class);

    /**
     * Handed to the connection in the constructor, so both this class and the connection route
     * into the same set of modules.
     */
    private final MessageDispatcher dispatcher = new MessageDispatcher();
    private final ClientConnection connection;

    public Client(String host, int port, LoginPoint loginPoint) throws LoginException {
        try {
            connection = new ClientConnection(new Socket(host, port), dispatcher, loginPoint);
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(connection);
            // the thread ends with the connection
            executor.shutdown();
        } catch (IOException e) {
            log.error("IP address of the host could not be determined.");
            throw new RuntimeException("Can not resolve the hosts IP address", e);
        }
    }

    @Override
    public void handleMessage(Message message) {
        try {
            // Dispatch failures are only printed, never passed back to the caller.
            dispatcher.handle(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
	public void sendMessage(Message message) {
        connection.sendMessage(message);
    }


    @Override
    public void sendPrivateMessage(String username, Message message){
    }


    public void addModule(Module module) {
        dispatcher.addModule(module);
    }

    public void attemptLogin() throws LoginException {
        try {
            // The abort is logged here and rethrown so the caller decides what to do, such as
            // exiting.
            connection.attemptLogin();
        } catch (LoginException e) {
            log.error("Der Login wurde abgebrochen");
            throw e;
        }
    }
}
