package de.galdalin.extendableserver.messages.toClientOnly;

import de.galdalin.extendableserver.messages.Message;

import java.util.Set;

/**
 * This Message is send FROM the server TO the client.
 * The result is the client replaces it's list of members
 * with the given set of strings.
 * 
 * 
 */
public class MemberListMessage extends Message{
	private final Set<String> members;

	public MemberListMessage(Set<String> members){
		this.members = members;
	}
	
	public Set<String> getMembers(){
		return this.members;
	}
}
