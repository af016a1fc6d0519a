/*
 * Swing side panel that shows the chat area next to a list of groups and a list of the members of
 * the current group, and lets the user switch or create groups. As a ChatListener it updates its
 * own list models and forwards member, group and text events to the embedded ChatPanel. A double
 * click on a group or the new-room button sends a SwitchGroupMessage through the chat module and
 * records the name in groupname. Every group-list update reselects that name so the current room
 * stays highlighted. A server disconnect shows a dialog and exits the process.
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
import de.galdalin.extendableserver.messages.toServerOnly.SwitchGroupMessage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ChatControlWindow extends JPanel implements ActionListener, ChatListener {

    private Module chatModule;
    /**
     * List models behind userList and groupList; the handlers change these models and the JLists
     * render them.
     */
    private DefaultListModel users = new DefaultListModel();
    private JList userList;
    private DefaultListModel groups = new DefaultListModel();
    private JList groupList;
    private JPanel controlPanel;
    private JButton newRoom;
    private ChatPanel chatPanel;
    private JLabel whereabout;
    /**
     * Name of the group the user is in, as last set locally; it starts as Lobby and is used to
     * reselect that entry after each change to the group list.
     */
    private String groupname;

    public ChatControlWindow(ChatModule chatModule, String styleSheetName) {
        super(new BorderLayout());
        JPanel shadowPanel = new JPanel();
        this.chatPanel = new ChatPanel(chatModule, styleSheetName);
        shadowPanel.setLayout(new BorderLayout(4, 4));
        shadowPanel.add(this.chatPanel, BorderLayout.CENTER);
        shadowPanel.add(this.createChatInformation(), BorderLayout.EAST);
        this.chatModule = chatModule;
        this.setName("backpanel");
        this.add(shadowPanel);
        this.groupname = "Lobby";
    }

    private String getRoomName() {
        String name = null;
        // Repeats the dialog while the entry is shorter than 3 characters, so 'ab' prompts again;
        // cancel returns null at once.
        while (name == null || name.length() < 3) {
            name = JOptionPane.showInputDialog("Gib einen Namen für das Room ein, mit mindestens 3 Zeichen!");
            if (name == null) {
                break;
            }
        }
        return name;
    }

    private JComponent createChatInformation() {
        JPanel info = new JPanel();
        // 200 by 600 pixels; the 2-row, 1-column grid gives the top half to the member list and
        // the bottom half to the group list, in the order they are added below.
        info.setPreferredSize(new Dimension(200, 600));
        info.setOpaque(false);
        info.setLayout(new GridLayout(2, 1));

        JPanel roomInformation = new JPanel();
        roomInformation.setLayout(new BorderLayout(4, 4));
        this.groupList = new JList(this.groups);
        this.groupList.setOpaque(false);
        this.groupList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a left-button double click switches rooms; single clicks merely select an
                // entry.
                if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
                    sendSwitchRoomMessage(groupList.getSelectedValue().toString());
                }
            }
        });
        this.controlPanel = new JPanel(new FlowLayout());
        this.newRoom = new JButton("neuen Raum erstellen");
        this.newRoom.addActionListener(this);
        this.controlPanel.add(this.newRoom);
        roomInformation.add(this.groupList, BorderLayout.CENTER);
        roomInformation.add(this.controlPanel, BorderLayout.SOUTH);

        JPanel userInformation = new JPanel();
        userInformation.setLayout(new BorderLayout(4, 4));
        this.userList = new JList(this.users);
        this.userList.setOpaque(false);
        this.userList.setBorder(null);
        // Disabled so the member list is display only and cannot be selected.
        this.userList.setEnabled(false);
        this.whereabout = new JLabel();
        userInformation.add(this.whereabout, BorderLayout.NORTH);
        userInformation.add(this.userList, BorderLayout.CENTER);

        info.add(userInformation);
        info.add(roomInformation);
        return info;
    }

    private void sendSwitchRoomMessage(String newGroupName) {
        this.chatModule.sendMessage(new SwitchGroupMessage(newGroupName));
        // The label and groupname change right after sending, without waiting for any reply from
        // the server.
        this.whereabout.setText("Besucher in " + newGroupName);
        this.groupname = newGroupName;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        String newGroupName = null;
        // getRoomName returns either null or a name of at least 3 characters, so this loop either
        // sends once or returns on cancel.
        if (e.getSource() == this.newRoom) {
            while (newGroupName == null) {
                newGroupName = this.getRoomName();
                if (newGroupName == null) {
                    return;
                }
                this.sendSwitchRoomMessage(newGroupName);
            }

        }
    }

    @Override
    public void handleGroupListMessage(GroupListMessage message) {
        System.out.println("ChatControlWindow.handleGroupListMessage()");
        // Rebuilds the model from scratch, so the server's list replaces any groups added or
        // removed earlier.
        this.groups.clear();
        for (String groupname : message.getGroups()) {
            this.groups.addElement(groupname);
        }
        // this.groupname is the field; the loop variable above only shadows it inside the loop.
        // Passing true also scrolls the list to the selected entry.
        this.groupList.setSelectedValue(this.groupname, true);
        this.groupList.repaint();
    }

    @Override
    public void handleMemberListMessage(MemberListMessage message) {
        System.out.println("ChatControlWindow.handleMemberListMessage()");
        // Replaces the member list wholesale, then passes the message on to the chat panel, which
        // ignores it.
        this.users.clear();
        for (String user : message.getMembers()) {
            this.users.addElement(user);
        }
        this.userList.repaint();
        this.chatPanel.handleMemberListMessage(message);
        this.groupList.setSelectedValue(this.groupname, true);
        this.groupList.repaint();
    }

    @Override
    public void handleAddMemberMessage(AddMemberMessage message) {
        // Appends the sender's name as it is; the model does not check whether that name is
        // already listed.
        this.users.addElement(message.getSender());
        this.userList.repaint();
        this.chatPanel.handleAddMemberMessage(message);
    }

    @Override
    public void handleRemoveMemberMessage(RemoveMemberMessage message) {
        // removeElement drops only the first matching entry and does nothing if the name is
        // absent.
        this.users.removeElement(message.getSender());
        this.userList.repaint();
        this.chatPanel.handleRemoveMemberMessage(message);
    }

    @Override
    public void handleRemoveGroupMessage(RemoveGroupMessage message) {
        this.groups.removeElement(message.getName());
        this.groupList.setSelectedValue(this.groupname, true);
        this.groupList.repaint();
        this.chatPanel.handleRemoveGroupMessage(message);
    }

    @Override
    public void handleTextMessage(TextMessage message) {
        this.chatPanel.handleTextMessage(message);
    }

    @Override
    public void handleAddGroupMessage(AddGroupMessage message) {
        this.groups.addElement(message.getGroupName());
        this.groupList.setSelectedValue(this.groupname, true);
        this.groupList.repaint();
        this.chatPanel.handleAddGroupMessage(message);

    }

    public ChatPanel getChatPanel() {
        return this.chatPanel;
    }

    @Override
    public void handleServerDisconnectMessage(ServerDisconnectMessage message) {
        // A disconnect ends the whole program with status 0 once the dialog is closed.
        JOptionPane.showMessageDialog(null, "Der Server ist nicht erreichbar.");
        System.exit(0);

    }

    protected JPanel getControlPanel() {
        return this.controlPanel;
    }

}
