/*
 * Stand-in for AllJoyn's BusAttachment (AllJoyn is served by no registry here). Every attachment
 * of this process is on one in-process bus, so two attachments play two devices: names are
 * owned and advertised, finders are told of advertised names, session ports are bound, sessions
 * joined and left, and signals reach the other members of their session. Callbacks run on the
 * thread of the call that causes them.
 */
package org.alljoyn.bus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.alljoyn.bus.annotation.BusSignalHandler;

public class BusAttachment {
	public enum RemoteMessage {
		Receive
	}

	public static final int ALLJOYN_REQUESTNAME_FLAG_DO_NOT_QUEUE = 0x04;

	/** The session lost reason given when the host leaves its session. */
	static final int ALLJOYN_SESSIONLOST_REMOTE_END_LEFT_SESSION = 1;

	private static final Object sLock = new Object();
	private static final List<BusAttachment> sConnected = new ArrayList<BusAttachment>();
	private static final Map<String, BusAttachment> sOwners = new HashMap<String, BusAttachment>();
	private static final Map<String, Short> sAdvertised = new LinkedHashMap<String, Short>();
	private static final Map<Integer, Session> sSessions = new HashMap<Integer, Session>();
	private static final Map<BusObject, BusAttachment> sObjects = new HashMap<BusObject, BusAttachment>();
	private static int sNextUnique = 1;
	private static int sNextSession = 1;

	private static class PortBinding {
		SessionOpts opts;
		SessionPortListener listener;
	}

	private static class Session {
		int id;
		short port;
		BusAttachment host;
		Map<BusAttachment, SessionListener> members = new LinkedHashMap<BusAttachment, SessionListener>();
	}

	private final String mUniqueName;
	private boolean mConnected = false;
	private final List<BusListener> mBusListeners = new CopyOnWriteArrayList<BusListener>();
	private final List<String> mFindPrefixes = new ArrayList<String>();
	private final Set<String> mAdvertised = new LinkedHashSet<String>();
	private final Map<Short, PortBinding> mPorts = new HashMap<Short, PortBinding>();
	private final List<Object> mSignalHandlers = new CopyOnWriteArrayList<Object>();

	/**
	 * The policy argument is ignored and the unique name is built here from the application name
	 * and a process-wide counter, whereas AllJoyn's router assigns the unique name on connect.
	 */
	public BusAttachment(String applicationName, RemoteMessage policy) {
		synchronized (sLock) {
			mUniqueName = ":" + applicationName + "." + sNextUnique++;
		}
	}

	public void registerBusListener(BusListener listener) {
		mBusListeners.add(listener);
	}

	public Status registerBusObject(BusObject busObj, String objPath) {
		synchronized (sLock) {
			if (sObjects.containsKey(busObj)) {
				return Status.BUS_OBJ_ALREADY_EXISTS;
			}
			sObjects.put(busObj, this);
		}
		return Status.OK;
	}

	static BusAttachment ownerOf(BusObject busObj) {
		synchronized (sLock) {
			return sObjects.get(busObj);
		}
	}

	public Status registerSignalHandlers(Object obj) {
		mSignalHandlers.add(obj);
		return Status.OK;
	}

	/**
	 * Always returns OK because no router is sought; AllJoyn's connect can fail, for instance when
	 * no router is reachable.
	 */
	public Status connect() {
		synchronized (sLock) {
			if (!mConnected) {
				mConnected = true;
				sConnected.add(this);
			}
		}
		return Status.OK;
	}

	/** Leaves the bus: hosted sessions end, joined ones are left, names and objects go. */
	public void disconnect() {
		List<Integer> hosted = new ArrayList<Integer>();
		List<Integer> joined = new ArrayList<Integer>();
		synchronized (sLock) {
			for (Session s : sSessions.values()) {
				if (s.host == this) {
					hosted.add(s.id);
				} else if (s.members.containsKey(this)) {
					joined.add(s.id);
				}
			}
		}
		for (int id : joined) {
			leaveJoinedSession(id);
		}
		for (int id : hosted) {
			leaveHostedSession(id);
		}
		synchronized (sLock) {
			for (Map.Entry<String, BusAttachment> e : new ArrayList<Map.Entry<String, BusAttachment>>(sOwners.entrySet())) {
				if (e.getValue() == this) {
					sOwners.remove(e.getKey());
				}
			}
			sAdvertised.keySet().removeAll(mAdvertised);
			mAdvertised.clear();
			sObjects.values().removeIf(owner -> owner == this);
			sConnected.remove(this);
			mConnected = false;
			mFindPrefixes.clear();
			mPorts.clear();
		}
	}

	public Status findAdvertisedName(String namePrefix) {
		Map<String, Short> found = new LinkedHashMap<String, Short>();
		synchronized (sLock) {
			if (!mConnected) {
				return Status.BUS_NOT_CONNECTED;
			}
			mFindPrefixes.add(namePrefix);
			for (Map.Entry<String, Short> e : sAdvertised.entrySet()) {
				if (e.getKey().startsWith(namePrefix)) {
					found.put(e.getKey(), e.getValue());
				}
			}
		}
		for (Map.Entry<String, Short> e : found.entrySet()) {
			for (BusListener l : mBusListeners) {
				l.foundAdvertisedName(e.getKey(), e.getValue(), namePrefix);
			}
		}
		return Status.OK;
	}

	/**
	 * The flags are ignored, so a name that is already owned always gets the exists reply, which
	 * AllJoyn gives only under the do-not-queue flag.
	 */
	public Status requestName(String name, int flags) {
		synchronized (sLock) {
			if (!mConnected) {
				return Status.BUS_NOT_CONNECTED;
			}
			if (sOwners.containsKey(name)) {
				return Status.DBUS_REQUEST_NAME_REPLY_EXISTS;
			}
			sOwners.put(name, this);
		}
		return Status.OK;
	}

	public Status releaseName(String name) {
		synchronized (sLock) {
			if (sOwners.get(name) != this) {
				return Status.DBUS_RELEASE_NAME_REPLY_NOT_OWNER;
			}
			sOwners.remove(name);
		}
		return Status.OK;
	}

	public Status bindSessionPort(Mutable.ShortValue sessionPort, SessionOpts opts, SessionPortListener listener) {
		synchronized (sLock) {
			if (!mConnected) {
				return Status.BUS_NOT_CONNECTED;
			}
			if (mPorts.containsKey(sessionPort.value)) {
				return Status.ALLJOYN_BINDSESSIONPORT_REPLY_ALREADY_EXISTS;
			}
			PortBinding binding = new PortBinding();
			binding.opts = opts;
			binding.listener = listener;
			mPorts.put(sessionPort.value, binding);
		}
		return Status.OK;
	}

	public Status unbindSessionPort(short sessionPort) {
		synchronized (sLock) {
			if (mPorts.remove(sessionPort) == null) {
				return Status.ALLJOYN_UNBINDSESSIONPORT_REPLY_BAD_PORT;
			}
		}
		return Status.OK;
	}

	/** Finders of every attachment whose prefix matches the name are told at once. */
	public Status advertiseName(String name, short transports) {
		List<BusAttachment> finders = new ArrayList<BusAttachment>();
		List<String> prefixes = new ArrayList<String>();
		synchronized (sLock) {
			if (!mConnected) {
				return Status.BUS_NOT_CONNECTED;
			}
			sAdvertised.put(name, transports);
			mAdvertised.add(name);
			for (BusAttachment bus : sConnected) {
				for (String prefix : bus.mFindPrefixes) {
					if (name.startsWith(prefix)) {
						finders.add(bus);
						prefixes.add(prefix);
					}
				}
			}
		}
		for (int i = 0; i < finders.size(); i++) {
			for (BusListener l : finders.get(i).mBusListeners) {
				l.foundAdvertisedName(name, transports, prefixes.get(i));
			}
		}
		return Status.OK;
	}

	/**
	 * Finders are not told that the name is gone, whereas AllJoyn calls lostAdvertisedName on
	 * their bus listeners.
	 */
	public Status cancelAdvertiseName(String name, short transports) {
		synchronized (sLock) {
			if (mAdvertised.remove(name)) {
				sAdvertised.remove(name);
			}
		}
		return Status.OK;
	}

	/**
	 * Joins the session that the owner of sessionHost offers on sessionPort. A multipoint port
	 * has one session that every joiner shares, the host itself included.
	 */
	public Status joinSession(String sessionHost, short sessionPort, Mutable.IntegerValue sessionId,
			SessionOpts opts, SessionListener listener) {
		BusAttachment host;
		PortBinding binding;
		synchronized (sLock) {
			host = sOwners.get(sessionHost);
			if (!mConnected || host == null) {
				return Status.ALLJOYN_JOINSESSION_REPLY_UNREACHABLE;
			}
			binding = host.mPorts.get(sessionPort);
			if (binding == null) {
				return Status.ALLJOYN_JOINSESSION_REPLY_NO_SESSION;
			}
		}
		// The joiner's options reach the host's listener but are never checked against the bound
		// options, whereas AllJoyn can refuse options that do not fit.
		if (!binding.listener.acceptSessionJoiner(sessionPort, mUniqueName, opts)) {
			return Status.ALLJOYN_JOINSESSION_REPLY_REJECTED;
		}
		Session session = null;
		synchronized (sLock) {
			if (binding.opts.isMultipoint) {
				for (Session s : sSessions.values()) {
					if (s.host == host && s.port == sessionPort) {
						session = s;
					}
				}
			}
			if (session == null) {
				session = new Session();
				session.id = sNextSession++;
				session.port = sessionPort;
				session.host = host;
				sSessions.put(session.id, session);
			}
			if (session.members.containsKey(this)) {
				return Status.ALLJOYN_JOINSESSION_REPLY_ALREADY_JOINED;
			}
			session.members.put(this, listener);
			sessionId.value = session.id;
		}
		binding.listener.sessionJoined(sessionPort, session.id, mUniqueName);
		return Status.OK;
	}

	/** Leaves a session as a joiner; the session ends when its last joiner leaves. */
	public Status leaveJoinedSession(int sessionId) {
		synchronized (sLock) {
			Session session = sSessions.get(sessionId);
			if (session == null || session.members.remove(this) == null) {
				return Status.ALLJOYN_LEAVESESSION_REPLY_NO_SESSION;
			}
			if (session.members.isEmpty()) {
				sSessions.remove(sessionId);
			}
		}
		return Status.OK;
	}

	/** Ends a session this attachment hosts: each joiner is told that it is lost. */
	public Status leaveHostedSession(int sessionId) {
		Session session;
		synchronized (sLock) {
			session = sSessions.get(sessionId);
			if (session == null || session.host != this) {
				return Status.ALLJOYN_LEAVESESSION_REPLY_NO_SESSION;
			}
			sSessions.remove(sessionId);
		}
		for (SessionListener l : session.members.values()) {
			l.sessionLost(sessionId, ALLJOYN_SESSIONLOST_REMOTE_END_LEFT_SESSION);
		}
		return Status.OK;
	}

	/** Calls the matching signal handlers of the session's other attachments, each once. */
	void emit(int sessionId, String ifaceName, String signalName, Object[] args) throws BusException {
		Set<BusAttachment> receivers = new LinkedHashSet<BusAttachment>();
		synchronized (sLock) {
			Session session = sSessions.get(sessionId);
			if (session == null || (session.host != this && !session.members.containsKey(this))) {
				throw new BusException("not a member of session " + sessionId);
			}
			receivers.add(session.host);
			receivers.addAll(session.members.keySet());
			receivers.remove(this);
		}
		for (BusAttachment bus : receivers) {
			for (Object handler : bus.mSignalHandlers) {
				for (Method m : handler.getClass().getMethods()) {
					BusSignalHandler h = m.getAnnotation(BusSignalHandler.class);
					if (h != null && h.iface().equals(ifaceName) && h.signal().equals(signalName)) {
						try {
							m.invoke(handler, args);
						} catch (Exception e) {
							// A handler's failure is thrown back to the emitting call, unlike
							// AllJoyn, where a receiver's exception does not reach the sender.
							throw new BusException("signal handler failed: " + e);
						}
					}
				}
			}
		}
	}
}
