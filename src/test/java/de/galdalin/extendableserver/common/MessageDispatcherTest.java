package de.galdalin.extendableserver.common;

import de.galdalin.extendableserver.messages.TextMessage;

import org.junit.Test;

public class MessageDispatcherTest {

	@Test(expected = IllegalArgumentException.class)
	public void refusesAMessageTypeThatNoModuleHandles() throws Exception {
		new MessageDispatcher().handle(new TextMessage("Hallo"));
	}
}
