/*
 * Tests the message dispatcher: it must find a handler method the module only inherits from a
 * superclass, and it must throw IllegalArgumentException when no added module handles the
 * message's type.
 */
package de.galdalin.extendableserver.common;

import static org.junit.Assert.assertEquals;

import de.galdalin.extendableserver.messages.TextMessage;

import org.junit.Test;

public class MessageDispatcherTest {

	public static class TextModule extends Module {
		String text;

		public void handleTextMessage(TextMessage message) {
			text = message.getText();
		}
	}

	@Test
	public void handsTheMessageToAHandlerTheModuleInherits() throws Exception {
		MessageDispatcher dispatcher = new MessageDispatcher();
		// The anonymous subclass makes handleTextMessage inherited rather than declared on the
		// module's own class.
		TextModule module = new TextModule() { };
		dispatcher.addModule(module);
		dispatcher.handle(new TextMessage("Hallo"));
		assertEquals("Hallo", module.text);
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesAMessageTypeThatNoModuleHandles() throws Exception {
		new MessageDispatcher().handle(new TextMessage("Hallo"));
	}
}
