/*
 * Stands in for a second device on an AllJoyn bus: one BusAttachment that can host a chat channel
 * under PREFIX or join one, send Chat signals and record the ones it hears. The constructor
 * connects, registers the Chat handler and starts discovery, so every instance listens from the
 * start. host or join then sets up one session, and send or sendToHosted push text through a
 * SignalEmitter built on that session. Incoming signals and discovered names land in synchronized
 * lists that the tests read back, and close disconnects.
 */
package com.privelor.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.alljoyn.bus.BusAttachment;
import org.alljoyn.bus.BusException;
import org.alljoyn.bus.BusListener;
import org.alljoyn.bus.BusObject;
import org.alljoyn.bus.Mutable;
import org.alljoyn.bus.SessionListener;
import org.alljoyn.bus.SessionOpts;
import org.alljoyn.bus.SessionPortListener;
import org.alljoyn.bus.SignalEmitter;
import org.alljoyn.bus.Status;
import org.alljoyn.bus.annotation.BusSignalHandler;

/** Another device on the bus: a second attachment that hosts or joins a chat channel. */
public class Peer {
	public static final String PREFIX = "com.privelor.majhong.";
	private static final short PORT = 27;

	/**
	 * Both lists are filled from bus callback threads, hence synchronized lists; iterate them only
	 * while holding their lock, as receivedWith does.
	 */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> found = Collections.synchronizedList(new ArrayList<String>());
	public volatile boolean lost = false;
	private final BusAttachment bus = new BusAttachment("peer", BusAttachment.RemoteMessage.Receive);
	private final Source source = new Source();
	private final SessionOpts opts = new SessionOpts(SessionOpts.TRAFFIC_MESSAGES, true, SessionOpts.PROXIMITY_ANY, SessionOpts.TRANSPORT_ANY);
	/**
	 * Set by the port listener's sessionJoined callback on a bus thread; it stays -1 until someone
	 * joins the hosted channel.
	 */
	private volatile int hostedSession = -1;
	private ChatInterface chat;

	/**
	 * The registered bus object and the source of every emitter; its own Chat does nothing,
	 * because it only sends.
	 */
	class Source implements ChatInterface, BusObject {
		public void Chat(String str) {
		}
	}

	public Peer() {
		// Registered before connect, so the emitters built in join and sendToHosted rest on an
		// object already on the bus.
		bus.registerBusObject(source, "/chatService");
		bus.connect();
		// Picks up the annotated Chat method below, which appends each incoming message to
		// received.
		bus.registerSignalHandlers(this);
		bus.registerBusListener(new BusListener() {
			public void foundAdvertisedName(String name, short transport, String namePrefix) {
				found.add(name);
			}
		});
		bus.findAdvertisedName(PREFIX);
	}

	@BusSignalHandler(iface = "com.privelor.majhong", signal = "Chat")
	public void Chat(String message) {
		received.add(message);
	}

	public void host(String channel) {
		// DO_NOT_QUEUE makes the request fail at once if another attachment owns the name, and
		// assertOk then throws.
		assertOk(bus.requestName(PREFIX + channel, BusAttachment.ALLJOYN_REQUESTNAME_FLAG_DO_NOT_QUEUE));
		// Every joiner is accepted, and the id of the latest joined session replaces
		// hostedSession.
		assertOk(bus.bindSessionPort(new Mutable.ShortValue(PORT), opts, new SessionPortListener() {
			public boolean acceptSessionJoiner(short sessionPort, String joiner, SessionOpts o) {
				return true;
			}

			public void sessionJoined(short sessionPort, int id, String joiner) {
				hostedSession = id;
			}
		}));
		// Advertised last, so a joiner that finds the name already has a bound port to join.
		assertOk(bus.advertiseName(PREFIX + channel, SessionOpts.TRANSPORT_ANY));
	}

	public void stopHosting(String channel) {
		bus.cancelAdvertiseName(PREFIX + channel, SessionOpts.TRANSPORT_ANY);
		bus.unbindSessionPort(PORT);
		bus.releaseName(PREFIX + channel);
		bus.leaveHostedSession(hostedSession);
	}

	/** Joins a channel, or sends to the session of the one it hosts once someone joined. */
	public void join(String channel) {
		Mutable.IntegerValue id = new Mutable.IntegerValue();
		// Fills id with the new session id; if the session is lost later, the listener sets lost.
		assertOk(bus.joinSession(PREFIX + channel, PORT, id, opts, new SessionListener() {
			public void sessionLost(int sessionId, int reason) {
				lost = true;
			}
		}));
		// With GlobalBroadcast off the signal stays inside the joined session; send uses this
		// proxy, so join must come first.
		chat = new SignalEmitter(source, id.value, SignalEmitter.GlobalBroadcast.Off).getInterface(ChatInterface.class);
	}

	public void sendToHosted(String message) throws BusException {
		// A fresh emitter per call on the session recorded by host's listener, so a peer must have
		// joined first.
		new SignalEmitter(source, hostedSession, SignalEmitter.GlobalBroadcast.Off).getInterface(ChatInterface.class).Chat(message);
	}

	public void send(String message) throws BusException {
		chat.Chat(message);
	}

	/** The messages received so far that start with this header. */
	public List<String> receivedWith(String header) {
		List<String> with = new ArrayList<String>();
		synchronized (received) {
			for (String m : received) {
				// The comma keeps a header from matching a longer one: "2013001" does not match
				// "20130011,3,…".
				if (m.startsWith(header + ",")) {
					with.add(m);
				}
			}
		}
		return with;
	}

	public void close() {
		bus.disconnect();
	}

	/**
	 * Turns any non-OK status into an AssertionError naming that status, which fails the calling
	 * test.
	 */
	private static void assertOk(Status status) {
		if (status != Status.OK) {
			throw new AssertionError(status.toString());
		}
	}
}
