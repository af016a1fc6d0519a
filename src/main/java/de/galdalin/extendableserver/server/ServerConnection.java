/*
 * Serves one client socket on the server side. Before login it accepts only a LoginMessage: the
 * server checks the name, then either the session User is created and the login echoed back, or a
 * LoginMessage with an error text is returned. After login each message is stamped with the
 * username and passed to the dispatcher. A LogoutMessage also goes to the server, and a disconnect
 * becomes a logout.
 */
package de.galdalin.extendableserver.server;

import de.galdalin.extendableserver.common.Connection;
import de.galdalin.extendableserver.common.MessageDispatcher;
import de.galdalin.extendableserver.common.User;
import de.galdalin.extendableserver.messages.LoginMessage;
import de.galdalin.extendableserver.messages.Message;
import de.galdalin.extendableserver.messages.toServerOnly.LogoutMessage;

import java.io.IOException;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A {@link Connection} for the server side.
 * 
 */
public class ServerConnection extends Connection {
	private static final Log log = LogFactory.getLog(ServerConnection.class);

	private final ExtendableServer server;

	private ResourceBundle labels;

	public ServerConnection(final Socket client,
			final MessageDispatcher dispatcher, final ExtendableServer server)
			throws IOException {
		super(client, dispatcher);
		this.server = server;
		labels = ResourceBundle.getBundle("ServerBundle", Locale.getDefault());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void handleMessage(final Message message) {
		try {
			// Any message other than a login that arrives before login is dropped without a reply.
			if (user == null) {
				if (message instanceof LoginMessage) {
					final LoginMessage loginMessage = (LoginMessage) message;
					login(loginMessage);
				}
			} else {
				message.setSender(getUser().getUsername());
				dispatcher.handle(message);
			}
			// This runs after dispatching, so the dispatcher handles a logout before the server is
			// told.
			if (user != null && message instanceof LogoutMessage) {
				final LogoutMessage m = (LogoutMessage) message;
				server.logout(m);
			}
		} catch (final Exception ex) {
			// Errors are logged and not rethrown, so one bad message does not end the connection.
			log.error(this + labels.getString("unknown") + message, ex);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void handleDisconnect(final Exception ex) {
		log.error(labels.getString("exception") + this, ex);
		if (user != null) {
			// Going through handleMessage lets the dispatcher and the server both process this
			// logout.
			handleMessage(new LogoutMessage(user.getUsername()));
		}
	}

	/**
	 * Handles login requests.
	 */
	protected void login(final LoginMessage loginMessage) {
		if (!server.userExists(loginMessage.getSender())) {
			user = new User(loginMessage.getSender(), this);
			sendMessage(loginMessage);
		} else {
			final String msg = MessageFormat.format(labels
					.getString("exists"), loginMessage.getSender());
			// The user field stays null here, so the client can try again with another name.
			sendMessage(new LoginMessage(null, msg));
		}
	}
}
