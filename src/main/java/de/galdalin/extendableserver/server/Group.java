package de.galdalin.extendableserver.server;

import de.galdalin.extendableserver.common.Messenger;
import de.galdalin.extendableserver.common.User;
import de.galdalin.extendableserver.messages.Message;
import de.galdalin.extendableserver.messages.toClientOnly.AddMemberMessage;
import de.galdalin.extendableserver.messages.toClientOnly.RemoveMemberMessage;
import de.galdalin.extendableserver.messages.toServerOnly.LogoutMessage;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.lang.ObjectUtils;

/**
 * The group class represents the group management of the chatserver by holding
 * a set of users, i.e. its members. The {@link Group} is setup up by a
 * {@link GroupModule} and therefore not to be instantiated by the user.
 * 
 * 
 */
public class Group implements Messenger {
	private final String name;
	private final Set<User> members;
	/**
	 * Null means no size limit; GroupModule checks this value before letting a user join.
	 */
	private final Integer maxMembers;
	private final boolean permanent;

	/**
	 * 
	 * @param name
	 *            is the name of the new group.
	 */
	public Group(String name) {
		this(name, null);
	}

	/**
	 * 
	 * @param name
	 *            is the name of the new group
	 * @param maxMembers
	 *            defines the size of the group, if a new member makes a request
	 *            to join
	 */
	public Group(String name, Integer maxMembers) {
		this(name, maxMembers, false);
	}

	/**
	 * 
	 * @param name
	 *            is the name of the new group
	 * @param permanent
	 *            should be true, if even in case of a empty member set, the
	 *            group should still exist in the server management.
	 */
	public Group(String name, boolean permanent) {
		this(name, null, permanent);
	}

	/**
	 * 
	 * @param name
	 *            : name of the group
	 * @param maxMembers
	 *            : maximum of possible members in the group
	 * @param permanent
	 *            : boolean value representing, if this group can be destroyed
	 *            by the last user or must always be kept
	 */
	public Group(String name, Integer maxMembers, boolean permanent) {
		this.name = name;
		this.maxMembers = maxMembers;
		this.permanent = permanent;
		// Copy-on-write lets the loops below iterate a snapshot while members are added or removed
		// from other connection threads.
		this.members = new CopyOnWriteArraySet<User>();
	}

	/**
	 * 
	 * @param newMember
	 *            person, that should be added to the group
	 */
	public void addMember(User newMember) {
		// Existing members are told before the add, so the newcomer gets no message about itself.
		// The != is a reference check; adding an already present member still notifies the others,
		// but the set keeps one entry.
		for (User member : members) {
			if (member != newMember){
				member.sendMessage(new AddMemberMessage(newMember.getUsername()));				
			}
		}
		members.add(newMember);
	}

	/**
	 * 
	 * @param leavingMember
	 *            person, that should be removed from the group
	 */
	public void removeMember(User leavingMember) {
		// The leaving member is not notified; the others are told before it is removed.
		for (User member : members) {
			if (member != leavingMember){
				member.sendMessage(new RemoveMemberMessage(leavingMember
						.getUsername()));
			}
		}
		members.remove(leavingMember);
	}

	/**
	 * 
	 * @return the name of group
	 */
	public String getName() {
		return name;
	}

	/**
	 * 
	 * @return the set of {@link User}s that are members of the group
	 */
	public Set<User> getMembers() {
		// Returns the live set, not a copy; changes through it change the group.
		return members;
	}
	
	/**
	 * 
	 * @return the size of the member set
	 */
	public int getSize(){
		return members.size();
	}
	
	/**
	 * 
	 * @return the {@link Set} of usernames
	 */
	public Set<String> getMembernames() {
		// A HashSet keeps no order, and equal usernames collapse into one entry.
		Set<String> memberNames = new HashSet<String>();
		for (User member : members) {
			memberNames.add(member.getUsername());
		}
		return memberNames;
	}

	/**
	 * 
	 * @return size allowed for the group
	 */
	public Integer getMaxMembers() {
		return maxMembers;
	}

	/**
	 * 
	 * @return the permanent parameter
	 */
	public boolean isPermanent() {
		return permanent;
	}

	/**
	 * Checks, if a {@link User} is a member of the {@link Group}.
	 * 
	 * @param user
	 *            , that should be checked for membership
	 * @return true if user is part of group, else false
	 */
	public boolean hasMember(User user) {
		for (User member : members) {
			// ObjectUtils.equals is null-safe, so a null user matches only a null member.
			if (ObjectUtils.equals(member, user)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Makes a new User object given by username and searches for this object in
	 * the group.
	 * 
	 * @param username
	 *            the name of the member to be found
	 * @return the user object of given username - returns null if username is
	 *         not in the group
	 */
	public User getMemberByName(String username) {
		// The probe carries only the username. A member is found only if User.equals treats it as
		// equal to the probe; otherwise this returns null.
		User testUser = new User(username, null);
		for (User member : members) {
			if (ObjectUtils.equals(member, testUser)) {
				return member;
			}
		}
		return null;
	}

	public void sendMessage(Message message) {
		for (User member : members) {
			member.sendMessage(message);
		}
	}

	public void logoutMember(LogoutMessage logout) {
		// Removed before notifying, so the logged-out user gets no RemoveMemberMessage, unlike
		// removeMember.
		members.remove(new User(logout.getSender(), null));
		for (User member : members) {
			member.sendMessage(new RemoveMemberMessage(logout.getSender()));
		}
	}

	/**
	 * To check if a group is empty, so it can be deleted
	 * from the GroupModule-set, as described in 
	 * {@link GroupModule #handleSwitchGroupMessage(SwitchGroupMessage message)}
	 * 
	 * @return if the {@link Group} is empty
	 */
	public boolean isEmpty() {
		if (members.size() < 1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void handleMessage(Message message) throws RemoteException,
			IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		// Sent to every member, the sender included.
		for (User member : members) {
			member.sendMessage(message);
		}
	}

	@Override
	public void sendPrivateMessage(String username, Message message) {
		// getMemberByName returns null for a non-member, which makes this throw
		// NullPointerException.
		getMemberByName(username).sendMessage(message);
	}

}
