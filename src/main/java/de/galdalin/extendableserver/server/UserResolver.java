package de.galdalin.extendableserver.server;

import de.galdalin.extendableserver.common.User;

/**
 * Abstracts from user lookups using the login name.
 * 
 */
public interface UserResolver {
	/**
	 * @return a User for a username.
	 */
	public User getUserByName(String username);
}
