/*
 * Fans out each incoming chat message to a set of registered ChatListener objects, and is itself a
 * Module and a ChatListener. Every handle method loops over the listener set and passes the same
 * message object on unchanged. The order in which listeners are called is not specified, because
 * the set is a HashSet. Listeners join and leave only through addChatListener and
 * removeChatListener.
 */
package de.galdalin.extendableserver.chatClient.exampleGUI;

import de.galdalin.extendableserver.chatClient.ChatListener;
import de.galdalin.extendableserver.common.Module;
import de.galdalin.extendableserver.messages.TextMessage;
import de.galdalin.extendableserver.messages.toClientOnly.AddGroupMessage;
import de.galdalin.extendableserver.messages.toClientOnly.AddMemberMessage;
import de.galdalin.extendableserver.messages.toClientOnly.GroupListMessage;
import de.galdalin.extendableserver.messages.toClientOnly.MemberListMessage;
import de.galdalin.extendableserver.messages.toClientOnly.RemoveGroupMessage;
import de.galdalin.extendableserver.messages.toClientOnly.RemoveMemberMessage;
import de.galdalin.extendableserver.messages.toClientOnly.ServerDisconnectMessage;

import java.util.HashSet;
import java.util.Set;

public class ChatModule extends Module implements ChatListener {
    /**
     * Because this is a set, a listener registered twice is held once and called once per message.
     * Lookup and removal go by the listener's equals and hashCode.
     */
    private final Set<ChatListener> listeners = new HashSet<ChatListener>();

    public ChatModule() { }

    @Override
    public void handleRemoveGroupMessage(RemoveGroupMessage message) {
        // The message goes to each listener in turn. With no listeners registered, the message is
        // dropped without any effect.
        for (ChatListener listener : this.listeners) {
            listener.handleRemoveGroupMessage(message);
        }
    }

    @Override
    public void handleTextMessage(TextMessage message) {

        for (ChatListener listener : this.listeners) {
            listener.handleTextMessage(message);
        }

    }

    @Override
    public void handleGroupListMessage(GroupListMessage message) {
        for (ChatListener listener : this.listeners) {
            listener.handleGroupListMessage(message);
        }

    }

    @Override
    public void handleMemberListMessage(MemberListMessage message) {
        for (ChatListener listener : this.listeners) {
            listener.handleMemberListMessage(message);
        }
    }

    @Override
    public void handleAddMemberMessage(AddMemberMessage message) {
        for (ChatListener listener : this.listeners) {
            listener.handleAddMemberMessage(message);
        }
    }

    @Override
    public void handleAddGroupMessage(AddGroupMessage message) {
        for (ChatListener listener : this.listeners) {
            listener.handleAddGroupMessage(message);
        }
    }

    @Override
    public void handleRemoveMemberMessage(RemoveMemberMessage message) {
        for (ChatListener listener : this.listeners) {
            listener.handleRemoveMemberMessage(message);
        }
    }

    /**
     * Adding a listener that is already present changes nothing, since HashSet.add ignores
     * duplicates.
     */
    public void addChatListener(ChatListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Removing a listener that was never added leaves the set unchanged and raises no error.
     */
    public void removeChatListener(ChatListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void handleServerDisconnectMessage(ServerDisconnectMessage message) {
        for (ChatListener listener : this.listeners) {
            listener.handleServerDisconnectMessage(message);
        }

    }
}
