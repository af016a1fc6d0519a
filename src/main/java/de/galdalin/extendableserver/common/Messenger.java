package de.galdalin.extendableserver.common;

import de.galdalin.extendableserver.messages.Message;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A {@link Messenger} is the messaging-software between {@link Modules}
 * and {@link ServerModules}. The {@link Messenger} helps for communication
 * between them in the case, that Modules will be loaded and unloaded during
 * runtime.
 * 
 */
public interface Messenger extends Remote, Serializable {
	/**
	 * A method for handling incoming messages
	 * @param message is the incoming message
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws RemoteException
	 */
	void handleMessage(Message message) throws RemoteException,
			IllegalArgumentException, IllegalAccessException,
			InvocationTargetException;
	
	/**
	 * A method for sending messages to the client(s)
	 * @param message is the outgoing message
	 */
	void sendMessage(Message message);
	
	/**
	 * A method for sending a private message to a user
	 * @param username is the username of the receiver of the message
	 * @param message is the message to be send
	 */
	void sendPrivateMessage(String username, Message message);
}
