package de.galdalin.extendableserver.messages.toClientOnly;

import de.galdalin.extendableserver.messages.Message;

import java.util.Set;

/**
 * This Message is send FROM the server TO the client.
 * The result is the client replaces it's list of groups
 * with the given set of strings.
 * 
 * 
 */
public class GroupListMessage extends Message{
	
	private final Set<String> groups;
	
	public GroupListMessage(Set<String> groups) {
		this.groups = groups;
	}
	
	public Set<String> getGroups(){
		return this.groups;
	}

}
