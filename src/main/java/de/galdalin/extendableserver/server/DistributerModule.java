/*
 * Forwards group lookups and group message delivery to a GroupModule that must be set via
 * setGroupModule before either call.
 */
package de.galdalin.extendableserver.server;

import de.galdalin.extendableserver.common.Module;
import de.galdalin.extendableserver.messages.Message;

public class DistributerModule extends Module{

	private GroupModule groupModule;
	
	public void setGroupModule(GroupModule groupModule){
		this.groupModule = groupModule;
	}
	
	/**
	 * Until setGroupModule runs, groupModule is null, so this throws NullPointerException.
	 */
	public Group getGroupForMember(String username){
		return groupModule.getGroupForMember(username);
	}
	
	public void sendMessageInUserGroup(Message message){
		// Logs the sender to standard output before delegating delivery.
		System.out.println("DistributerModule at work for " +message.getSender());
		groupModule.sendMessageInUserGroup(message);
	}
}
