/*
 * Contract for reacting to the messages a chat client receives. It has one method per message
 * type: text, group list and member list, groups and members added or removed, and server
 * disconnects. ChatModule implements it and relays each call to its own registered listeners, so
 * one implementation can serve as the single entry point for incoming messages.
 */
package de.galdalin.extendableserver.chatClient;

import de.galdalin.extendableserver.messages.TextMessage;
import de.galdalin.extendableserver.messages.toClientOnly.AddGroupMessage;
import de.galdalin.extendableserver.messages.toClientOnly.AddMemberMessage;
import de.galdalin.extendableserver.messages.toClientOnly.GroupListMessage;
import de.galdalin.extendableserver.messages.toClientOnly.MemberListMessage;
import de.galdalin.extendableserver.messages.toClientOnly.RemoveGroupMessage;
import de.galdalin.extendableserver.messages.toClientOnly.RemoveMemberMessage;
import de.galdalin.extendableserver.messages.toClientOnly.ServerDisconnectMessage;

public interface ChatListener {
    void handleTextMessage(TextMessage message);

    void handleRemoveGroupMessage(RemoveGroupMessage message);

    void handleGroupListMessage(GroupListMessage message);

    void handleMemberListMessage(MemberListMessage message);

    void handleAddMemberMessage(AddMemberMessage message);

    void handleRemoveMemberMessage(RemoveMemberMessage message);

    void handleAddGroupMessage(AddGroupMessage message);

    /**
     * Called for ServerDisconnectMessage, so implementations can react when the server ends the
     * connection.
     */
    void handleServerDisconnectMessage(ServerDisconnectMessage message);

}
