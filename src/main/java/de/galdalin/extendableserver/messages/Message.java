package de.galdalin.extendableserver.messages;

import java.io.Serializable;

/**
 * The base of every message, that is sent between the server and its clients
 * using Java object serialization. The sender is the name of the user, that
 * sent the message or that the message is about.
 * 
 */
public abstract class Message implements Serializable {
	private String sender;

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}
}
