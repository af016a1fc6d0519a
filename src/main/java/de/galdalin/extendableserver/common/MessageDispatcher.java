package de.galdalin.extendableserver.common;

import de.galdalin.extendableserver.messages.Message;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * A Class for dispatching message objects to methods within the modules 
 * according to their class
 * 
 *
 */
public class MessageDispatcher {
	private final Map<Class<Message>, Method> methods = new HashMap<Class<Message>, Method>();
	private final Map<Class<?>, Object> modules = new HashMap<Class<?>, Object>();

	/**
	 * Handles the message by calling for method, that has been added previously
	 * as a method according to the {@link Class}, the received {@link Message} belongs to/
	 * 
	 * @param message the {@link Message} that was received by 
	 * using the {@link Connection} instance
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public void handle(Message message) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		
		// Lookup is by exact runtime class, so a subclass of a registered message type finds no
		// handler unless it is registered itself.
		Method method = methods.get(message.getClass());

		if (method == null)
			throw new IllegalArgumentException(
					"Don't know how to handle messages of type "
							+ message.getClass().getName());

		// The module is looked up by the same class, so it is the one whose method was stored for
		// it.
		Object module = modules.get(message.getClass());

		method.invoke(module, message);
	}

	/**
	 * Adds a module to the dispatcher to be able for the modules
	 * to handle their messages. 
	 * @param module an instance of a {@link Module}
	 */
	public void addModule(Module module) {
		addMethods(module);
	}

	@SuppressWarnings("unchecked")
	private void addMethods(Module module) {
		Class<?> clazz = module.getClass();
		// getMethods includes inherited public methods, so any public one-argument method taking a
		// Message subtype becomes a handler. A later registration for the same type replaces the
		// earlier method and module.
		for (Method method : clazz.getMethods()) {
			Class<?>[] args = method.getParameterTypes();
			if (args.length == 1 && Message.class.isAssignableFrom(args[0])) {
				System.err.println("Found message handling method: "
						+ method.getName() + " in " + clazz.getName()
						+ " for message " + args[0].getName());
				// The cast holds because args[0] was just checked to be assignable to Message.
				methods.put((Class<Message>) args[0], method);
				modules.put(args[0], module);
			}
		}
	}
}
