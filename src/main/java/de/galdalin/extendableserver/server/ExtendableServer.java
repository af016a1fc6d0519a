package de.galdalin.extendableserver.server;

import de.galdalin.extendableserver.common.Connection;
import de.galdalin.extendableserver.common.MessageDispatcher;
import de.galdalin.extendableserver.common.Messenger;
import de.galdalin.extendableserver.common.Module;
import de.galdalin.extendableserver.common.User;
import de.galdalin.extendableserver.messages.Message;
import de.galdalin.extendableserver.messages.toServerOnly.LogoutMessage;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.RemoteException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The {@link ExtendableServer} class should be used as an extendable server.
 * Modules can be added and will be asked about methods, that can handle
 * certain data structures ( Messages ), that are received over the internet.
 * Clients can connect to a running {@link ExtendableServer} and then
 * send those messages. If a server has no adequate module, that can handle
 * this request, it is not able to proceed it, since all logic is moved outside
 * the {@link ExtendableServer} class to the {@link Module}s, that will be
 * added.
 * 
 * 
 */
public class ExtendableServer implements Messenger, UserResolver {
	private static final Log log = LogFactory.getLog(ExtendableServer.class);
	private final int port;
	private final ExecutorService pool;
	private final MessageDispatcher dispatcher;
	private final Set<Connection> clients;
	private GroupModule groupModule;

	public ExtendableServer(int port) {
		this.port = port;
		this.pool = Executors.newCachedThreadPool();
		this.dispatcher = new MessageDispatcher();
		this.clients = new CopyOnWriteArraySet<Connection>();
		this.groupModule = new GroupModule(this);
		addModule(groupModule);
	}

	/**
	 * Adds a module to the server and passes the {@link ExtendableServer}
	 * instance to it by using the {@link Module#setMessenger(Messenger)} method
	 * (does not reach child classes of {@link Module}).
	 * 
	 * @param module
	 *            the {@link Module} that should be added.
	 */
	public void addModule(Module module) {
		
		module.setMessenger(this);
		if(module instanceof ServerModule)
			((ServerModule)module).setUserResolver(this);
		
		if(module instanceof DistributerModule)
			((DistributerModule)module).setGroupModule(groupModule);
		
		dispatcher.addModule(module);
	}

	/**
	 * Starts the {@link ExtendableServer} that opens a {@link ServerSocket} and
	 * lets threads handle the clients, until the server will be exited by a
	 * strg + c signal.
	 * 
	 * @throws IOException
	 */
	public void start() throws IOException {
		log.info("starting server on port " + port);

		ServerSocket server = null;
		try {
			server = new ServerSocket(port);
			while (true) {
				Socket sock = server.accept();
				Connection client = new ServerConnection(sock, dispatcher, this);
				log.info("connected " + client);
				clients.add(client);
				pool.submit(client);
				
			}
		} finally {
			if (server != null)
				server.close();
		}
	}

	protected boolean userExists(String user) {
		for (Connection client : clients) {
			if (client.getUser() != null
					&& ObjectUtils.equals(client.getUser().getUsername(), user)) {
				return true;
			}
		}
		return false;
	}

	public void handleMessage(Message message) throws RemoteException,
		IllegalArgumentException, IllegalAccessException,InvocationTargetException {
	
		 dispatcher.handle(message);
	 }
	
	public User getUserByName(String username) {
		for (Connection client : clients) {
			User user = client.getUser();
			if (user != null && ObjectUtils.equals(username, user.getUsername())) {
				return user;
			}
		}
		return null;
	}
	
	public void sendMessage(Message message){
		for (Connection client : clients) {
			client.sendMessage(message);
		}
	}
	
	public void logout(LogoutMessage message){
		for(Connection client : clients){
			if(client.getUser() != null
					&& ObjectUtils.equals(client.getUser().getUsername(),message.getSender())){
				clients.remove(client);
			}
		}
	}

	public static void main(String[] args) throws IOException {
		ExtendableServer server = new ExtendableServer(1337);
		server.start();
	}

	public void sendPrivateMessage(String username, Message message){
		for (Connection client : clients) {
			if(client.getUser() != null && client.getUser().equals(getUserByName(username))){
				client.sendMessage(message);
			}
		}
	}
}
