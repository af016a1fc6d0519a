/*
 * Runs a real server on a daemon thread and connects clients whose Recorder both answers the login
 * prompt and collects every chat message. Some tests instead use a bare ServerSocket as a fake
 * server that writes and reads serialized objects by hand, to see how the client reacts to a
 * refusal, a closed connection or a foreign object. A client is always joined before it logs in,
 * and most tests treat an arriving MemberListMessage as the sign that a login or room switch is
 * complete. Recorder.await consumes what it returns, so each await sees the next message of its
 * type.
 */
package de.galdalin.extendableserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import de.galdalin.extendableserver.chatClient.ChatListener;
import de.galdalin.extendableserver.chatClient.Client;
import de.galdalin.extendableserver.chatClient.ClientConnection;
import de.galdalin.extendableserver.chatClient.LoginPoint;
import de.galdalin.extendableserver.chatClient.exampleGUI.ChatModule;
import de.galdalin.extendableserver.common.MessageDispatcher;
import de.galdalin.extendableserver.common.Module;
import de.galdalin.extendableserver.messages.LoginMessage;
import de.galdalin.extendableserver.messages.Message;
import de.galdalin.extendableserver.messages.TextMessage;
import de.galdalin.extendableserver.messages.toClientOnly.AddGroupMessage;
import de.galdalin.extendableserver.messages.toClientOnly.AddMemberMessage;
import de.galdalin.extendableserver.messages.toClientOnly.GroupListMessage;
import de.galdalin.extendableserver.messages.toClientOnly.MemberListMessage;
import de.galdalin.extendableserver.messages.toClientOnly.RemoveGroupMessage;
import de.galdalin.extendableserver.messages.toClientOnly.RemoveMemberMessage;
import de.galdalin.extendableserver.messages.toClientOnly.ServerDisconnectMessage;
import de.galdalin.extendableserver.messages.toServerOnly.LogoutMessage;
import de.galdalin.extendableserver.messages.toServerOnly.SwitchGroupMessage;
import de.galdalin.extendableserver.server.DistributerModule;
import de.galdalin.extendableserver.server.ExtendableServer;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The chat's jobs, through a real {@link ExtendableServer} on a free loopback
 * port and real {@link Client}s with a {@link ChatModule}, joined as the
 * ClientFrame joins them.
 */
public class ChatTest {
    /**
     * Bounds the waits in await, join's retries, the fake servers' socket reads and the timed
     * polls, so a missing message fails the test instead of hanging it.
     */
    private static final long TIMEOUT_SECONDS = 10;

    /** The test's LoginPoint and ChatListener: answers with the given names and records what arrives. */
    public static class Recorder implements LoginPoint, ChatListener {
        /**
         * Each prompt takes the next name, and poll returns null once they run out; the refusal
         * test gives only one name, so its second prompt gets null.
         */
        final BlockingQueue<String> names;
        /**
         * Written on the client's thread and read by the test thread, hence the copy-on-write
         * list.
         */
        final List<String> serverMessages = new CopyOnWriteArrayList<String>();
        final BlockingQueue<String> loggedIn = new LinkedBlockingQueue<String>();
        /**
         * Guarded by the Recorder's monitor; only the synchronized record and await touch it.
         */
        private final List<Message> received = new ArrayList<Message>();
        final ChatModule chatModule = new ChatModule();
        /**
         * Stays null until a Client constructor succeeds, which is the condition join loops on.
         */
        Client client;

        Recorder(String... names) {
            this.names = new LinkedBlockingQueue<String>(Arrays.asList(names));
        }

        @Override
        public String askForUserName(String serverMessage) {
            // String.valueOf turns a null prompt text into "null", the value the tests expect for
            // the first, unprompted ask.
            serverMessages.add(String.valueOf(serverMessage));
            return names.poll();
        }

        @Override
        public void loginSuccess(String username) {
            loggedIn.add(username);
        }

        synchronized void record(Message message) {
            received.add(message);
            // Wakes any await blocked in wait so it rescans the list.
            notifyAll();
        }

        /** Takes the first message of that type that arrived, waiting for one; the others stay. */
        synchronized <T extends Message> T await(Class<T> type) throws InterruptedException {
            // The deadline is fixed once, so wake-ups for other message types do not extend the
            // total wait.
            long end = System.currentTimeMillis() + TIMEOUT_SECONDS * 1000;
            while (true) {
                // Scans in arrival order and removes only the first match, leaving other types for
                // later awaits.
                for (Iterator<Message> it = received.iterator(); it.hasNext();) {
                    Message message = it.next();
                    if (type.isInstance(message)) {
                        it.remove();
                        return type.cast(message);
                    }
                }
                long left = end - System.currentTimeMillis();
                // Checked before waiting because wait(0) would block with no time limit.
                if (left <= 0) {
                    throw new AssertionError("no " + type.getSimpleName() + " arrived");
                }
                // wait releases the monitor, which lets record add the message being waited for.
                wait(left);
            }
        }

        /**
         * Every handler only records, so tests pick messages by type through await, whatever their
         * arrival order.
         */
        @Override public void handleTextMessage(TextMessage message) { record(message); }
        @Override public void handleRemoveGroupMessage(RemoveGroupMessage message) { record(message); }
        @Override public void handleGroupListMessage(GroupListMessage message) { record(message); }
        @Override public void handleMemberListMessage(MemberListMessage message) { record(message); }
        @Override public void handleAddMemberMessage(AddMemberMessage message) { record(message); }
        @Override public void handleRemoveMemberMessage(RemoveMemberMessage message) { record(message); }
        @Override public void handleAddGroupMessage(AddGroupMessage message) { record(message); }
        @Override public void handleServerDisconnectMessage(ServerDisconnectMessage message) { record(message); }
    }

    /** A message type of the test's own. */
    public static class PingMessage extends Message {
    }

    /** A server module that hands each ping on to the sender's room. */
    public static class PingModule extends DistributerModule {
        public void handlePingMessage(PingMessage message) {
            // The test at the end checks that the forwarded ping reaches the other client with the
            // sender's name set.
            sendMessageInUserGroup(message);
        }
    }

    /** A client module that records the pings. */
    public static class PingReceiver extends Module {
        /**
         * A blocking queue, so the test thread can poll with a timeout for pings handled on the
         * client's thread.
         */
        final BlockingQueue<PingMessage> received = new LinkedBlockingQueue<PingMessage>();

        public void handlePingMessage(PingMessage message) {
            received.add(message);
        }
    }

    /** Plays the server that accepts the recorder's login; returns the stream to the client. */
    private static ObjectOutputStream acceptLogin(Socket socket, Recorder recorder) throws Exception {
        // The output stream is built first because the ObjectInputStream constructor blocks until
        // it reads the peer's stream header.
        ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
        ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
        // Echoing the client's own login object back unchanged is the reply that the
        // closed-connection test sees reported as a successful login.
        recorder.client.attemptLogin();
        out.writeObject(in.readObject());
        return out;
    }

    private static int startServer(Module... modules) throws IOException {
        final int port;
        // Binding port 0 yields a free port number; the socket is closed so the server can bind
        // that number itself.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        final ExtendableServer server = new ExtendableServer(port);
        for (Module module : modules) {
            server.addModule(module);
        }
        // start runs on its own thread; Runnable cannot throw IOException, so it is rethrown
        // unchecked. Being a daemon, the thread does not keep the JVM alive after the tests.
        Thread thread = new Thread(() -> {
            try {
                server.start();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        thread.setDaemon(true);
        thread.start();
        return port;
    }

    /** Joins a Client and a ChatModule as ClientFrame does, waiting until the server listens. */
    private static Recorder join(Recorder recorder, int port) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_SECONDS * 1000;
        // A RuntimeException from the constructor is taken to mean the server does not listen yet;
        // retrying every 20 ms gives up to about 500 tries within ten seconds before the last
        // exception is rethrown.
        while (recorder.client == null) {
            try {
                recorder.client = new Client("127.0.0.1", port, recorder);
            } catch (RuntimeException notListeningYet) {
                if (System.currentTimeMillis() > end) {
                    throw notListeningYet;
                }
                Thread.sleep(20);
            }
        }
        // All wiring happens before any login, so the group and member lists sent on login already
        // reach the recorder.
        recorder.chatModule.setMessenger(recorder.client);
        recorder.client.addModule(recorder.chatModule);
        recorder.chatModule.addChatListener(recorder);
        return recorder;
    }

    /** Joins and logs in, returning once the member list of the Lobby arrived. */
    private static Recorder login(int port, String... names) throws Exception {
        Recorder recorder = join(new Recorder(names), port);
        recorder.client.attemptLogin();
        // The GroupListMessage that also arrives stays in the recorder for a later await.
        recorder.await(MemberListMessage.class);
        return recorder;
    }

    private static void switchGroup(Recorder recorder, String groupName) throws InterruptedException {
        recorder.chatModule.sendMessage(new SwitchGroupMessage(groupName));
        // Waits for the new room's member list, so the switch is done before the caller goes on.
        recorder.await(MemberListMessage.class);
    }

    @Test
    public void takenNameIsRefusedWithTheServersTextAndAnotherNameIsLetIn() throws Exception {
        int port = startServer();
        Recorder anna = login(port, "Anna");
        Recorder second = join(new Recorder("Anna", "Bert"), port);
        second.client.sendMessage(new LogoutMessage("Anna"));
        // The first name, "Anna", is refused with the server's text, and the next prompt answers
        // "Bert".
        second.client.attemptLogin();
        second.await(MemberListMessage.class);

        // Polling without a timeout is enough here because login already waited for Anna's member
        // list.
        assertEquals("Anna", anna.loggedIn.poll());
        String exists = MessageFormat.format(ResourceBundle.getBundle("ServerBundle").getString("exists"), "Anna");
        // "null" is the first prompt; the second carries the server's refusal text formatted with
        // the taken name.
        assertEquals(Arrays.asList("null", exists), second.serverMessages);
        assertEquals("Bert", second.loggedIn.poll());
    }

    @Test
    public void loginAbortedAfterARefusalEndsTheConnection() throws Exception {
        try (ServerSocket fakeServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Recorder anna = join(new Recorder("Anna"), fakeServer.getLocalPort());
            try (Socket socket = fakeServer.accept()) {
                // Makes the read below fail instead of hanging if the client never closes.
                socket.setSoTimeout((int) TimeUnit.SECONDS.toMillis(TIMEOUT_SECONDS));
                ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
                ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
                anna.client.attemptLogin();
                in.readObject();
                // A LoginMessage with no name answers as a refusal; the recorder has no second
                // name, and the read then expects end of stream, -1, meaning the client closed its
                // side.
                out.writeObject(new LoginMessage(null, "vergeben"));
                assertEquals(-1, in.read());
            }
        }
    }

    @Test
    public void loginBringsGroupAndMemberListsAndIsAnnounced() throws Exception {
        int port = startServer();
        Recorder anna = new Recorder("Anna");
        join(anna, port).client.attemptLogin();
        // Both lists are awaited by type, so the order in which they arrive does not matter.
        assertEquals(new HashSet<String>(Arrays.asList("Lobby")), anna.await(GroupListMessage.class).getGroups());
        assertEquals(new HashSet<String>(Arrays.asList("Anna")), anna.await(MemberListMessage.class).getMembers());

        Recorder bert = new Recorder("Bert");
        join(bert, port).client.attemptLogin();
        // Anna learns of Bert through an AddMemberMessage whose sender is the new member.
        assertEquals("Bert", anna.await(AddMemberMessage.class).getSender());
        assertEquals(new HashSet<String>(Arrays.asList("Anna", "Bert")), bert.await(MemberListMessage.class).getMembers());
    }

    @Test
    public void textReachesOnlyTheSendersRoomWithTheSenderSetByTheServer() throws Exception {
        int port = startServer();
        Recorder anna = login(port, "Anna");
        Recorder bert = login(port, "Bert");
        Recorder carl = login(port, "Carl");
        switchGroup(carl, "Raum1");

        // The claimed sender "Mallory" arrives at Bert as "Anna", so the sender is taken from the
        // connection, not the message.
        anna.chatModule.sendMessage(new TextMessage("Mallory", "Hallo"));
        TextMessage text = bert.await(TextMessage.class);
        assertEquals("Anna", text.getSender());
        assertEquals("Hallo", text.getText());

        carl.chatModule.sendMessage(new TextMessage("Nur hier"));
        // Carl, alone in Raum1, receives his own text back.
        assertEquals("Nur hier", carl.await(TextMessage.class).getText());
    }

    @Test
    public void newRoomIsAnnouncedAndRemovedWhenEmptiedButLobbyStays() throws Exception {
        int port = startServer();
        Recorder anna = login(port, "Anna");
        Recorder bert = login(port, "Bert");

        switchGroup(anna, "Raum1");
        // The first switch into Raum1 creates it and announces it to both clients.
        assertEquals("Raum1", anna.await(AddGroupMessage.class).getGroupName());
        assertEquals("Raum1", bert.await(AddGroupMessage.class).getGroupName());
        switchGroup(bert, "Raum1");

        switchGroup(anna, "Lobby");
        switchGroup(bert, "Lobby");
        // Raum1 is removed only after its last member, Bert, has gone back to the Lobby.
        assertEquals("Raum1", anna.await(RemoveGroupMessage.class).getName());
        assertEquals("Raum1", bert.await(RemoveGroupMessage.class).getName());
    }

    @Test
    public void fullRoomLetsNoFurtherMemberIn() throws Exception {
        int port = startServer();
        Recorder anna = login(port, "Anna");
        Recorder bert = login(port, "Bert");
        anna.chatModule.sendMessage(new SwitchGroupMessage("Raum1", 1));
        anna.await(MemberListMessage.class);

        // No member list is awaited here, since Bert is expected to stay in the Lobby.
        bert.chatModule.sendMessage(new SwitchGroupMessage("Raum1"));
        bert.chatModule.sendMessage(new TextMessage("Bert"));
        assertEquals("Bert", bert.await(TextMessage.class).getText());
        anna.chatModule.sendMessage(new TextMessage("Anna"));
        // Had Bert got into Raum1, Anna's first TextMessage would have been "Bert", so this
        // assertion detects a second member.
        assertEquals("Anna", anna.await(TextMessage.class).getText());
    }

    @Test
    public void disconnectedClientLeavesItsRoomAndFreesItsName() throws Exception {
        int port = startServer();
        Recorder bert = login(port, "Bert");
        // A raw socket under a bare ClientConnection lets the test close the connection without a
        // logout.
        Socket socket = new Socket("127.0.0.1", port);
        Recorder anna = new Recorder("Anna");
        ClientConnection leaving = new ClientConnection(socket, new MessageDispatcher(), anna);
        new Thread(leaving).start();
        leaving.attemptLogin();
        // No member list is awaited for this connection, so the login is seen through loggedIn
        // with a timeout.
        assertEquals("Anna", anna.loggedIn.poll(TIMEOUT_SECONDS, TimeUnit.SECONDS));
        assertEquals("Anna", bert.await(AddMemberMessage.class).getSender());

        // Closing the socket alone must make the server drop Anna from the room and free the name.
        socket.close();
        assertEquals("Anna", bert.await(RemoveMemberMessage.class).getSender());
        Recorder again = login(port, "Anna");
        assertEquals("Anna", again.loggedIn.poll());
        // Only the first "null" prompt appears, so the name was not refused as taken.
        assertEquals(Arrays.asList("null"), again.serverMessages);
    }

    @Test
    public void closedServerConnectionIsReportedToTheListeners() throws Exception {
        try (ServerSocket fakeServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Recorder anna = join(new Recorder("Anna"), fakeServer.getLocalPort());
            try (Socket socket = fakeServer.accept()) {
                acceptLogin(socket, anna);
                assertEquals("Anna", anna.loggedIn.poll(TIMEOUT_SECONDS, TimeUnit.SECONDS));
            }
            // Leaving the inner try closed the fake server's socket, which the client must report
            // to its listeners.
            assertNotNull(anna.await(ServerDisconnectMessage.class));
        }
    }

    @Test
    public void objectOfAnotherClassThanAMessageEndsTheConnection() throws Exception {
        try (ServerSocket fakeServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Recorder anna = join(new Recorder("Anna"), fakeServer.getLocalPort());
            try (Socket socket = fakeServer.accept()) {
                ObjectOutputStream out = acceptLogin(socket, anna);
                // File is serializable but not a Message, which the client must treat as the end
                // of the connection.
                out.writeObject(new File("Anna"));
                assertNotNull(anna.await(ServerDisconnectMessage.class));
            }
        }
    }

    @Test
    public void addedModuleReceivesItsMessagesAndReachesTheSendersRoom() throws Exception {
        int port = startServer(new PingModule());
        Recorder anna = login(port, "Anna");
        Recorder bert = login(port, "Bert");
        PingReceiver pings = new PingReceiver();
        // Added after login, the extra module still receives pings through Bert's client.
        bert.client.addModule(pings);

        anna.chatModule.sendMessage(new PingMessage());
        PingMessage ping = pings.received.poll(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        assertNotNull(ping);
        assertEquals("Anna", ping.getSender());
    }
}
