package de.galdalin.extendableserver.messages;

import java.awt.Color;

/**
 * The TextMessage is responsible to transfer text information from one
 * client to the others.
 * 
 *
 */

public class TextMessage extends Message {
	private final String message;
	private final Color color;

	public TextMessage(String message) {
		this(null, message);
	}

	public TextMessage(String username, String message) {
		this(username,message,Color.BLACK);
	}
	
	public TextMessage(String username, String message, Color color) {
		setSender(username);
		this.message = message;
		this.color = color;
	}

	public String getText() {
		return message;
	}

	public Color getColor() {
		return color;
	}
}
