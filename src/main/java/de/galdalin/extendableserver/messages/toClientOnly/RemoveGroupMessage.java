package de.galdalin.extendableserver.messages.toClientOnly;

import de.galdalin.extendableserver.messages.Message;

/**
 * This Message is send FROM the server TO the client.
 * The result is the client removes group with the given name
 * from it's group list
 * 
 * 
 */
public class RemoveGroupMessage extends Message {
	private final String groupName;

	public RemoveGroupMessage(String groupName) {
	    this.groupName = groupName;
	}

	public String getName(){
	    return this.groupName;
	}
}
