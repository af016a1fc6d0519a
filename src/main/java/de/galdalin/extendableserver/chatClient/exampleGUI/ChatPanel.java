/*
 * Chat view that renders chat text and join and leave notices as HTML, and sends typed lines
 * through the chat module. The constructor builds an HTML editor pane, styled from a stylesheet on
 * the classpath, above an input row. Every display change goes through appendMessage, which
 * inserts a fragment at the end of the pane's document and moves the caret there. Text taken from
 * messages is escaped before it is wrapped in markup. Group and member list events are accepted
 * but ignored here.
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

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ChatPanel extends JPanel implements ActionListener, ChatListener {
    private static final Log log = LogFactory.getLog(ChatPanel.class);

    private JTextField input;
    private JButton send;
    /**
     * The pane's document, captured after the editor kit is installed; appendMessage writes into
     * it.
     */
    private Document chatDocument;
    private Module chatModule;
    private HTMLEditorKit ek;
    private JEditorPane output;

    public ChatPanel(Module chatModule, String styleSheetName) {
        super();
        this.chatModule = chatModule;
        this.setLayout(new BorderLayout());
        this.add(this.createChatWindow(styleSheetName), BorderLayout.CENTER);
    }

    private JComponent createChatWindow(String styleSheetName) {
        JPanel chatWindow = new JPanel();
        chatWindow.setLayout(new BorderLayout(4, 4));

        this.ek = new HTMLEditorKit();

        // The name is resolved against this class's package unless it starts with a slash, as
        // /res/example.css from ClientFrame does. A missing resource leaves the kit's default
        // stylesheet in place.
        InputStream is = ChatPanel.class.getResourceAsStream(styleSheetName);

        if (is != null) {
            try {
                StyleSheet ss = this.loadStyleSheet(is);
                this.ek.setStyleSheet(ss);
            } catch (IOException e) {
                // When the stylesheet fails to load, the failure is reported and the default
                // styles stay in use.
                System.out.println("Failed to load new default style sheet");
            }
        }

        this.output = new JEditorPane();
        this.output.setEditorKit(this.ek);
        this.output.setEditable(false);
        this.output.setEnabled(true);
        this.output.setContentType("text/html");
        // Read after setEditorKit, because installing a kit gives the pane a new document. With
        // the HTML kit this is an HTMLDocument, so appendMessage takes its HTML branch.
        this.chatDocument = this.output.getDocument();

        JScrollPane scroll = new JScrollPane(this.output, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scroll.setBorder(BorderFactory.createEmptyBorder());
        chatWindow.add(scroll, BorderLayout.CENTER);

        JComponent controls = this.createChatControls();

        chatWindow.add(controls, BorderLayout.SOUTH);
        return chatWindow;
    }

    private StyleSheet loadStyleSheet(InputStream is) throws IOException {

        StyleSheet s = new StyleSheet();
        // Without a charset argument, the reader decodes the stylesheet with the platform's
        // default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        s.loadRules(reader, null);
        reader.close();
        return s;
    }

    private JComponent createChatControls() {
        JPanel controls = new JPanel();
        controls.setOpaque(false);
        controls.setLayout(new BorderLayout(4, 4));

        this.input = new JTextField();
        // Keeps the default font family and size and only makes the text bold.
        this.input.setFont(new Font(this.input.getFont().getName(), Font.BOLD, this.input.getFont().getSize()));
        this.input.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
        controls.add(this.input, BorderLayout.CENTER);
        this.input.addActionListener(this);
        this.send = new JButton("Send");
        this.send.addActionListener(this);
        controls.add(this.send, BorderLayout.EAST);

        return controls;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Pressing Enter in the field and clicking Send both arrive here.
        if (e.getSource() == this.send || e.getSource() == this.input) {
            // Trimmed, so '  hi ' is sent as 'hi'; input that is empty after trimming is not sent,
            // but the field is cleared either way.
            String message = this.input.getText().trim();
            if (!message.equals("")) {
                this.sendMessage(message);
            }
            this.input.setText("");
        }
    }

    public String appendMessage(String data) {
        if (this.chatDocument != null) {
            if (this.chatDocument instanceof HTMLDocument) {
                try {
                    // The document's end position sits one past its length, so subtracting one
                    // inserts at the very end, after all earlier messages.
                    this.ek.insertHTML((HTMLDocument) this.chatDocument, this.chatDocument.getEndPosition().getOffset() - 1, data, 1, 0, null);
                } catch (BadLocationException e) {
                    log.error("Can not write to the specified position.", e);
                    // Insert failures are logged and rethrown unchecked to whoever called the
                    // handler.
                    throw new RuntimeException(e);
                } catch (IOException e) {
                    log.error("IO Exception when writing String message.", e);
                    throw new RuntimeException(e);
                }

            } else {
                try {
                    // A plain document gets the raw string plus a newline, with no markup
                    // handling.
                    this.chatDocument.insertString(this.chatDocument.getEndPosition().getOffset() - 1, data + "\n", null);
                } catch (BadLocationException e) {
                    log.error("Can not write to the specified position.", e);
                    throw new RuntimeException(e);
                }
            }

        }
        // Moving the caret to the end makes the scroll pane follow the newest line.
        this.output.setCaretPosition(this.chatDocument.getLength());
        return data;
    }

    // Escapes text so that it is shown literally in the HTML chat output.
    private static String escapeHtml(String value) {
        // Ampersands are replaced first so that the entities added afterwards are not escaped
        // again: '<b>&' becomes '&lt;b&gt;&amp;'. A null value is shown as the text null.
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public void handleTextMessage(TextMessage message) {
        // Sender and text are both escaped, so markup typed by another user appears literally
        // instead of being rendered.
        this.appendMessage("<div><span class=\"member\">" + escapeHtml(message.getSender()) + "</span>: " + escapeHtml(message.getText()) + "</div>");
    }

    private void sendMessage(String message) {
        // Nothing is appended locally here; the panel shows chat text only from handleTextMessage.
        this.chatModule.sendMessage(new TextMessage(message));
    }

    @Override
    public void handleAddGroupMessage(AddGroupMessage message) {  }

    @Override
    public void handleGroupListMessage(GroupListMessage message) {  }

    @Override
    public void handleMemberListMessage(MemberListMessage message) {  }

    @Override
    public void handleAddMemberMessage(AddMemberMessage message) {
        // Join and leave notices share the moveMember class, so the stylesheet can style them
        // apart from chat lines.
        this.appendMessage("<div class=\"moveMember\">" + escapeHtml(message.getSender()) + " entered the room.</div>");
    }

    @Override
    public void handleRemoveGroupMessage(RemoveGroupMessage message) {  }

    @Override
    public void handleRemoveMemberMessage(RemoveMemberMessage message) {

        this.appendMessage("<div class=\"moveMember\">" + escapeHtml(message.getSender()) + " left the room.</div>");
    }

    @Override
    public void handleServerDisconnectMessage(ServerDisconnectMessage message) {

    }

}
