package de.galdalin.extendableserver.messages.toServerOnly;

import de.galdalin.extendableserver.messages.Message;

/**
 * This Message is sent FROM the client TO the server.
 * If the client wants to logout from the server, this is
 * the last message send to the server.
 * 
 *
 */
public class LogoutMessage extends Message {
	
	public LogoutMessage(String user) {
		setSender(user);
	}

}
