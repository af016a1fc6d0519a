/*
 * Starts the example chat client. main asks for a server address, then builds the frame, which
 * connects and wires a ChatModule and a ChatControlWindow to the Client before starting the login.
 * The frame acts as the LoginPoint, so username prompts come from its dialogs, and it becomes
 * visible only when loginSuccess reports an accepted name. Cancelling the name prompt aborts the
 * login, and main then exits.
 */
package de.galdalin.extendableserver.chatClient.exampleGUI;

import de.galdalin.extendableserver.chatClient.Client;
import de.galdalin.extendableserver.chatClient.LoginException;
import de.galdalin.extendableserver.chatClient.LoginPoint;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClientFrame extends JFrame implements LoginPoint {
    private static final Log log = LogFactory.getLog(ClientFrame.class);
    ChatModule chatModule;

    public ClientFrame(String host, int port) throws LoginException {
        super("ExampleChat");
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // The size is set before centering because centerWindow reads the frame's width and
        // height.
        this.setSize(800, 600);
        this.setResizable(false);
        this.centerWindow();
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // Connecting here starts the connection thread before the module is registered and before
        // the login begins.
        Client messenger = new Client(host, port, this);
        this.chatModule = new ChatModule();
        this.chatModule.setMessenger(messenger);
        messenger.addModule(this.chatModule);
        ChatControlWindow chatControl = new ChatControlWindow(this.chatModule, "/res/example.css");
        this.add(chatControl);
        this.chatModule.addChatListener(chatControl);
        // Sends the first login request; a cancelled name prompt throws LoginException out of this
        // constructor.
        messenger.attemptLogin();
    }

    private void centerWindow() {

        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // On a 1920 by 1080 screen the 800 by 600 frame goes to (560, 240).
        int centerX = (int) ((screen.getWidth() - this.getWidth()) / 2);
        int centerY = (int) ((screen.getHeight() - this.getHeight()) / 2);
        this.setLocation(centerX, centerY);
    }

    @Override
    public void loginSuccess(String username) throws LoginException {
        this.setTitle(username);
        this.setVisible(true);
    }

    @Override
    public String askForUserName(String serverMessage) {
        String username = null;
        // Repeats until a name of at least 3 characters is entered; cancel returns null, which
        // ClientConnection turns into an aborted login. A server error text is shown on a new line
        // under the prompt.
        while (username == null || username.length() < 3) {
            if (serverMessage == null) {
                username = JOptionPane.showInputDialog("Gib deinen Nick ein, mit mindestens 3 Zeichen!");
            } else {
                username = JOptionPane.showInputDialog("Gib deinen Nick ein, mit mindestens 3 Zeichen!\n" + serverMessage);
            }
            if (username == null) {
                break;
            }
        }
        return username;
    }

    private static String getServer() {
        String hostname = null;
        // Loops until an address resolves: an entry that cannot be resolved shows an error and
        // asks again, and cancel returns null.
        while (hostname == null) {
            String input = JOptionPane.showInputDialog("Bitte gib die Adresse des Servers ein:");
            if (input == null) {
                break;
            }
            try {
                hostname = InetAddress.getByName(input).getCanonicalHostName();
            } catch (UnknownHostException ex) {
                log.warn("failed to resolve server from user input", ex);
                JOptionPane.showMessageDialog(null, "Die Adresse ist ungültig: " + ex.getMessage(), "Chat", JOptionPane.ERROR_MESSAGE);
            }
        }
        return hostname;
    }

    public static void main(String[] args) {


        String host = getServer();
        // The port is fixed; only the host comes from the user.
        int port = 1337;
        try {
            new ClientFrame(host, port);
        } catch (LoginException e) {
            log.debug("Login was aborted by user");
            System.exit(0);
        }
    }
}
