package de.galdalin.extendableserver.messages.toClientOnly;

import de.galdalin.extendableserver.messages.Message;

/**
 * This Message is send FROM the server TO the clients.
 * The result will be that the client removes the member
 * with the given username from it's group
 * 
 * 
 */
public class RemoveMemberMessage extends Message{
	
	public RemoveMemberMessage(String user) {
		setSender(user);
	}
}
