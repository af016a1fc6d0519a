package de.galdalin.extendableserver.common;

import de.galdalin.extendableserver.messages.Message;

/**
 * A basic {@link Module} having a {@link Messenger}
 * 
 *
 */
public abstract class Module {
	
	/**
	 * The {@link Messenger} the {@link Module} will use
	 */
	private Messenger messenger;

	public void sendMessage(Message message) {
		messenger.sendMessage(message);
	}

	public void setMessenger(Messenger messenger) {
		this.messenger = messenger;
	}

}
