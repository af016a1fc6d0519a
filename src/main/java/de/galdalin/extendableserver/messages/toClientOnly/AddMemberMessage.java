package de.galdalin.extendableserver.messages.toClientOnly;

import de.galdalin.extendableserver.messages.Message;

/**
 * This Message is send FROM the server TO the clients.
 * The result will be that the client adds a member with the 
 * given username to it's member list
 * 
 * 
 */
public class AddMemberMessage extends Message{
	
	public AddMemberMessage(String user) {
		setSender(user);
	}
}
