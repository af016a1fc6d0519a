package de.galdalin.extendableserver.server;

import de.galdalin.extendableserver.common.User;
import de.galdalin.extendableserver.messages.Message;
import de.galdalin.extendableserver.messages.TextMessage;
import de.galdalin.extendableserver.messages.toClientOnly.AddGroupMessage;
import de.galdalin.extendableserver.messages.toClientOnly.GroupListMessage;
import de.galdalin.extendableserver.messages.toClientOnly.MemberListMessage;
import de.galdalin.extendableserver.messages.toClientOnly.RemoveGroupMessage;
import de.galdalin.extendableserver.messages.toServerOnly.LogoutMessage;
import de.galdalin.extendableserver.messages.toServerOnly.SwitchGroupMessage;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The {@link GroupModule} represents the group management in the server. If the
 * handleMessage method of the {@link MessageDispatcher} is called, the data in
 * the given message object will be forwarded to the respective
 * handleXXXXXMessage method, so that the message can be treated correctly.
 * 
 * 
 */
public class GroupModule extends ServerModule {
	private static Log log = LogFactory.getLog(GroupModule.class);
	private final Set<Group> groups;
	private ResourceBundle labels;

	public GroupModule(UserResolver userResolver) {
		this.groups = new CopyOnWriteArraySet<Group>();
		// Lobby is permanent so it is never removed when empty; the switch handler relies on
		// finding it by name.
		groups.add(new Group("Lobby", true));
		
		setUserResolver(userResolver);
		// getBundle throws MissingResourceException when ServerBundle is not on the classpath, so
		// construction fails.
		labels = ResourceBundle.getBundle("ServerBundle");
	}

	/**
	 * The purpose of this method here is to "delete" the user from its current
	 * group as soon as the logout message arrives.
	 * 
	 * @param message
	 *            is an {@link LogoutMessage}, the processing method of the
	 *            MessageDispatcher is called with
	 */
	public void handleLogoutMessage(LogoutMessage message) {
		if (message.getSender() != null) {
			User user = getUserResolver().getUserByName(message.getSender());
			Group group = getGroupForMember(user);
			if (group != null) {
				group.logoutMember(message);
			} else {
				log.error(labels.getObject("nogroup") + user.getUsername());
			}
		} else {
			log.error(labels.getObject("nouser"));
		}
	}

	/**
	 * This method does does several things to move the specified user from one
	 * group to another. If the new group does not exist yet, a new one is
	 * created with the settings given in the message.
	 * Also, a group which is not permanent will be deleted as soon as the last 
	 * user leaves the room.
	 * 
	 * @param message
	 *            the {@link SwitchGroupMessage} received by the server via
	 *            {@link MessageDispatcher}
	 */
	public void handleSwitchGroupMessage(SwitchGroupMessage message) {
		User user = getUserResolver().getUserByName(message.getSender());
		Group group = getGroupForMember(user);
		Group wanted = getGroupByName(message.getGroupName());
		// Checked before the user leaves the old group, so a full target leaves the user where it
		// was. Example: maxMembers 5 with 5 members means the request is silently dropped.
		if (wanted != null && wanted.getMaxMembers() != null
				&& wanted.getSize() >= wanted.getMaxMembers()) {
			return;
		}
		//Send the user / client the list of groups
		if (group != null) {
			// The user leaves the old group first, so it is in at most one group;
			// getGroupForMember returns the first match.
			group.removeMember(user);
			if (group.isEmpty() && !group.isPermanent()) {
				groups.remove(group);
				// The user is already out of every group here, so it is sent the removal
				// separately from the group broadcast.
				user.sendMessage(new RemoveGroupMessage(group.getName()));
				for(Group g : groups){
					g.sendMessage(new RemoveGroupMessage(group.getName()));
				}		
			}
		} else {
			// A user with no group yet receives the full list of group names instead.
			user.sendMessage(new GroupListMessage(getGroupNames()));			
		}

		//Move user to the right group
		if (message.getGroupName() == null) {
			getGroupByName("Lobby").addMember(user);
		} else {
			// Looked up again rather than reusing wanted: switching into the group just left may
			// have removed it at step 605, and it is then recreated from the message.
			Group messageGroup = getGroupByName(message.getGroupName());
			if (messageGroup == null) {
				// Size limit and permanence come from the message only when the group is created;
				// for an existing group they are ignored.
				Group newGroup = new Group(message.getGroupName(), message.getMaxMember(), message.isPermanent());
				groups.add(newGroup);
				newGroup.addMember(user);
				// The new group is among the groups, so its creator also receives the
				// AddGroupMessage.
				for(Group g : groups){
					g.sendMessage(new AddGroupMessage(newGroup.getName()));
				}
			}else{
				messageGroup.addMember(user);
			}
		}
		// The member list includes the user itself, since it was added above.
		user.sendMessage(new MemberListMessage(getGroupForMember(user).getMembernames()));
	}

	/**
	 * A method for handling incoming text messages. It distributes the message
	 * to the other group members
	 * @param message is a TextMessage
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws RemoteException
	 */
	public void handleTextMessage(TextMessage message)
			throws RemoteException, IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		if (message.getSender() != null) {
			User user = getUserResolver()
					.getUserByName(message.getSender());
			Group group = getGroupForMember(user);
			if (group != null) {
				// The group forwards the text to all its members, the sender included.
				group.handleMessage(message);
			} else {
				log.error("Problem with handling Text message. The user is in no group");
			}
		} else {
			log.error("The Textmessage has no valid user object");
		}
	}

	/**
	 * A method for sending a message to all members of a group.
	 * Accessible from the {@link Modules}, as they do not have a reference to
	 * the specific group object or a user - the {@link Modules} should
	 * communicate with this method without having to know everything about the
	 * internals of the groupmanagement.
	 * @param message is an arbitary type of message
	 */
	public void sendMessageInUserGroup(Message message) {
		if (message.getSender() != null) {
			User user = getUserResolver().getUserByName(message.getSender());
			Group group = getGroupForMember(user);
			if (group != null) {
				group.sendMessage(message);
			} else {
				log.error("Problem with handling message " + message
						+ ". The user " + message.getSender()
						+ "is in no group");
			}
		} else {
			log.error("The Textmessage has no valid user object");
		}
	}

	protected Group getGroupForMember(String username) {
		User user = getUserResolver().getUserByName(username);
		return getGroupForMember(user);
	}

	/**
	 * Groups iterate in insertion order; null when the member is in no group.
	 */
	private Group getGroupForMember(User member) {
		for (Group group : groups) {
			if (group.hasMember(member)) {
				return group;
			}
		}
		return null;
	}
	
	private Group getGroupByName(String roomName) {
		for (Group group : groups) {
			// Null-safe compare; a null name matches only a group whose name is null.
			if (ObjectUtils.equals(group.getName(), roomName)) {
				return group;
			}
		}
		return null;
	}
	
	private Set<String> getGroupNames(){
		Set<String> groupNames = new HashSet<String>();
		for(Group group : groups){
			groupNames.add(group.getName());
		}
		return groupNames;
	}
}
