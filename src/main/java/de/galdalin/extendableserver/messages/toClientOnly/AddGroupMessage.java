package de.galdalin.extendableserver.messages.toClientOnly;

import de.galdalin.extendableserver.messages.Message;

/**
 * This Message is send FROM the server TO the clients.
 * The result is the client adds group with the given name
 * to it's group list
 * 
 * 
 */
public class AddGroupMessage extends Message{
	private final String groupName;
	
	public AddGroupMessage(String groupName) {
		this.groupName = groupName;
	}
	
	public String getGroupName(){
		return this.groupName;
	}
}
