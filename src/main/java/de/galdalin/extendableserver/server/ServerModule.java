package de.galdalin.extendableserver.server;

import de.galdalin.extendableserver.common.Module;

/**
 * Superclass for all server modules.
 * 
 */
public class ServerModule extends Module {
	private UserResolver userResolver;

	/**
	 * Sets the {@link UserResolver}.
	 */
	public void setUserResolver(final UserResolver users) {
		this.userResolver = users;
	}

	/**
	 * @return the {@link UserResolver} for this module
	 */
	public UserResolver getUserResolver() {
		return userResolver;
	}
}
