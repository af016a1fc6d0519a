package de.galdalin.extendableserver.common;

import de.galdalin.extendableserver.messages.Message;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A logged in user, identified by its username, and the {@link Connection}
 * its messages are sent over.
 * 
 */
public class User {
	private final String username;
	private final Connection connection;

	public User(String username, Connection connection) {
		this.username = username;
		this.connection = connection;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * Sends the message over the connection of this user.
	 */
	public void sendMessage(Message message) {
		connection.sendMessage(message);
	}

	public boolean equals(Object obj) {
		if (obj instanceof User) {
			return new EqualsBuilder().append(((User) obj).username, username)
					.isEquals();
		}
		return false;
	}

	public int hashCode() {
		return new HashCodeBuilder().append(username).toHashCode();
	}
}
