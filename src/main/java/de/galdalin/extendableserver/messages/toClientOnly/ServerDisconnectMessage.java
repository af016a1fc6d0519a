package de.galdalin.extendableserver.messages.toClientOnly;

import de.galdalin.extendableserver.messages.Message;

/**
 * This Message is send FROM the server TO the client,
 * since the client has to be notified, if the server will
 * go offline.
 * 
 *
 */
public class ServerDisconnectMessage extends Message {
	
	public ServerDisconnectMessage() {
	}

}
