package de.galdalin.extendableserver.messages.toServerOnly;

import de.galdalin.extendableserver.messages.Message;

/**
 * This Message is the message every client sends
 * to the server, in order to switch from one group to
 * another. If the group does not exist yet, a new group
 * will be created with the settings given in this message.
 *
 */
public class SwitchGroupMessage extends Message {
	
	private final String groupName;
	private final Integer maxMember;
	private final boolean permanent;
	
	public SwitchGroupMessage() {
		this(null);
	}

	public SwitchGroupMessage(String grpName) {
		this(grpName, null, false);
	}
	
	public SwitchGroupMessage(String user, String grpName) {
		this(user, grpName, null);
	}
	
	public SwitchGroupMessage(String grpName, Integer maxMem) {
		this(null, grpName, maxMem);
	}
	
	public SwitchGroupMessage(String user, String grpName, Integer maxMem) {
		this(user, grpName, maxMem, false);
	}
	
	public SwitchGroupMessage(String grpName, Integer maxMem, boolean perm) {
		this(null, grpName, maxMem, perm);
	}
	
	public SwitchGroupMessage(String user, String grpName, Integer maxMem, boolean perm) {
		setSender(user);
		this.groupName = grpName;
		this.maxMember = maxMem;
		this.permanent = perm;
	}
	
	public String getGroupName(){
		return this.groupName;
	}
	
	public Integer getMaxMember(){
		return this.maxMember;
	}
	
	public boolean isPermanent(){
		return this.permanent;
	}

}
