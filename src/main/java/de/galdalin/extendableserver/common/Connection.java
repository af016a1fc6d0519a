package de.galdalin.extendableserver.common;

import de.galdalin.extendableserver.messages.Message;

import java.awt.Color;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Represents connection to a remote party from this side of the stream.
 * It listens for messages coming from the socket and sends messages according
 * to the {@link Connection#sendMessage(Message)} method call to this connection (or to
 * all connections in the case of a server connection) using Java object
 * serialization.
 * 
 */
public abstract class Connection implements Runnable {
	/**
	 * Output is created in the constructor and input only in run(): an ObjectOutputStream writes
	 * its stream header at once, and the peer's ObjectInputStream constructor blocks until it
	 * reads that header, so both sides would wait if each opened input first.
	 */
	private static final Log log = LogFactory.getLog(Connection.class);
	private final Socket client;
	protected final MessageDispatcher dispatcher;
	private final ObjectOutputStream out;
	/**
	 * The user, that is logged in session.
	 */
	protected User user;

	public Connection(Socket socket, MessageDispatcher dispatcher) {
		this.client = socket;
		this.dispatcher = dispatcher;
		try {
			this.out = new ObjectOutputStream(socket.getOutputStream());
		} catch (IOException e) {
			log.error("could not write to the ouput stream", e);
			throw new RuntimeException(e);
		}

	}

	/**
	 * Handles a received message from the socket. It is up to the actual
	 * implementation, if handling means to use the {@link MessageDispatcher},
	 * that is passed to this class during construction time, for the message to
	 * be dispatched to it's receiver(s), which means one or all clients on the
	 * one hand or the server or ,in case of a private message, another client
	 * on the other hand.
	 * 
	 * @param message
	 *            the message, that has been read from the input stream/socket
	 */
	protected abstract void handleMessage(Message message);

	/**
	 * What to do in case of an {@link Exception}. Especially in case of the
	 * client, you can only be sure, that at this point you can not contact the
	 * server anymore, as there is no more open connection.
	 * 
	 * @param e
	 *            the {@link Exception}, that was thrown while a message was
	 *            tried to read from the {@link ObjectInputStream}.
	 */
	protected abstract void handleDisconnect(Exception e);

	public void run() {
		// Names the thread that runs this object, so run() is meant to be started on its own
		// thread per connection.
		Thread.currentThread().setName("client-" + client.getInetAddress());
		log.debug("working with " + this);

		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(client.getInputStream()) {
				/** Reads only messages and what they are made of: types of java.lang, java.util and java.awt.Color. */
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					// The class is resolved first and checked afterwards. Arrays are unwrapped to
					// their element type, so String[][] is judged as java.lang.String.
					Class<?> type = super.resolveClass(desc);
					Class<?> element = type;
					while (element.isArray())
						element = element.getComponentType();
					String name = element.getName();
					// Package is the name up to the last dot; a name without a dot yields ""
					// because Math.max turns -1 into 0. Only the exact packages match:
					// java.util.concurrent.ConcurrentHashMap gives "java.util.concurrent" and is
					// refused.
					String pkg = name.substring(0, Math.max(0, name.lastIndexOf('.')));
					if (element.isPrimitive() || Message.class.isAssignableFrom(element)
							|| element == Color.class
							|| pkg.equals("java.lang") || pkg.equals("java.util"))
						return type;
					// InvalidClassException is an IOException, so it ends the read loop and
					// reaches handleDisconnect.
					throw new InvalidClassException(desc.getName(), "not part of a message");
				}
			};
			Object obj;
			// Reading a null object ends the loop without calling handleDisconnect; a closed
			// stream throws EOFException and does call it.
			while ((obj = in.readObject()) != null) {
				if (obj instanceof Message) {
					Message message = (Message) obj;

					log.debug("received message " + message);
					this.handleMessage(message);
				} else
					log.warn(this + " sent unknown object: " + obj);
			}
		} catch (Exception ex) {
			// Exceptions thrown by handleMessage also land here, so a failing handler ends this
			// connection.
			this.handleDisconnect(ex);
		} finally {
			// in is still null if its constructor failed; closeQuietly ignores null and close
			// errors.
			IOUtils.closeQuietly(in);
			try {
				client.close();
			} catch (IOException e) {
				log.error("Error with closing connection " + this, e);
			}
		}
	}

	public User getUser() {
		return user;
	}

	public String toString() {
		return "client " + client.getInetAddress() + ":" + client.getPort();
	}

	public void sendMessage(Message message) {
		log.debug("sending message " + message + " from "
				+ message.getSender());
		try {
			out.writeObject(message);
		} catch (IOException e) {
			log.error("failed to send message " + message + " to client "
					+ client);
			// An IOException reaches the caller unchecked, so callers that loop over connections
			// stop at the first failing one.
			throw new RuntimeException(e);
		}
	}
	
	public boolean equals(Object obj)
	{
		if(obj instanceof Connection)
		{
			Connection c = (Connection)obj;
			// Two connections are equal when remote address and port match; hashCode uses the same
			// two values to stay consistent.
			boolean equals =  new EqualsBuilder()
				.append(c.client.getInetAddress(),this.client.getInetAddress())
				.append(c.client.getPort(), this.client.getPort())
				.isEquals();
			System.out.println(equals);
			return equals;
		}
		return false;
	}
	
	public int hashCode()
	{
		return new HashCodeBuilder()
			.append(client.getInetAddress())
			.append(client.getPort())
			.toHashCode();
	}
}
