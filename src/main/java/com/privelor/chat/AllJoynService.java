/*
 * Keeps the chat layer's bus work on one HandlerThread: update turns each ChatApplication event
 * into a message code, and doBusWork runs the matching bus call there, after the CONNECT queued in
 * onCreate. Joining, hosting and sending share the session id and host name fields. Bus callbacks
 * either post to the same handler or report to ChatApplication. ChatApplication's outbound queue
 * feeds the Chat signals sent, and its history takes the ones received.
 */
package com.privelor.chat;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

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

/**
 * Keeps the app on the AllJoyn bus: hosts a channel, joins one, sends the app's messages as Chat
 * signals and hands the ones received to ChatApplication. Bus work runs on its own thread.
 */
public class AllJoynService extends Service implements Observer {
	private static final String TAG = "AllJoynService";

	/** The channel in use: not joined, joined, gone away, or a "Majhong" channel newly found. */
	public static enum UseChannelState {
		IDLE, JOINED, REMOV_MAJ, ADD_MAJ
	}

	/**
	 * A channel's bus name is this prefix, a dot and the channel name, e.g.
	 * com.privelor.majhong.Majhong; hosts bind CONTACT_PORT and members join it.
	 */
	private static final String NAME_PREFIX = "com.privelor.majhong";
	private static final String OBJECT_PATH = "/chatService";
	private static final String MAJHONG = "Majhong";
	private static final short CONTACT_PORT = 27;

	private static final int CONNECT = 1;
	private static final int DISCONNECT = 2;
	private static final int JOIN_SESSION = 3;
	private static final int LEAVE_SESSION = 4;
	private static final int SESSION_LOST = 5;
	private static final int HOST_INIT = 6;
	private static final int HOST_START = 7;
	private static final int HOST_STOP = 8;
	private static final int SEND_MESSAGES = 9;

	private ChatApplication mChatApplication = null;
	private HandlerThread mThread = null;
	private Handler mBusHandler = null;
	private BusAttachment mBus = null;
	private final ChatService mChatService = new ChatService();
	private ChatInterface mChatInterface = null;
	/**
	 * -1 means no joined session; doJoinSession sets it and leaving or losing the session clears
	 * it.
	 */
	private int mUseSessionId = -1;
	/**
	 * Volatile because the SessionPortListener callback writes it while HOST_STOP reads it on the
	 * bus thread.
	 */
	private volatile int mHostSessionId = -1;
	/**
	 * Non-null only after doHostInit has both owned the name and bound the port; HOST_START and
	 * HOST_STOP do nothing while it is null.
	 */
	private String mHostName = null;

	/** The bus object whose Chat signals carry the game's messages. */
	class ChatService implements ChatInterface, BusObject {
		/**
		 * Sending goes through the SignalEmitter proxy made in doJoinSession, so this body is not
		 * what emits the signal.
		 */
		public void Chat(String str) throws BusException {
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mChatApplication = (ChatApplication) getApplication();
		mChatApplication.addObserver(this);
		mThread = new HandlerThread(TAG);
		mThread.start();
		// All bus calls run on this thread one at a time, whatever thread update is called on.
		mBusHandler = new Handler(mThread.getLooper()) {
			public void handleMessage(Message msg) {
				doBusWork(msg);
			}
		};
		mBusHandler.sendEmptyMessage(CONNECT);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mChatApplication.deleteObserver(this);
		// DISCONNECT is queued before quitSafely, which still runs messages already queued, so the
		// bus is disconnected before the looper stops.
		mBusHandler.sendEmptyMessage(DISCONNECT);
		mThread.quitSafely();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void update(Observable o, Object arg) {
		// Events not listed here are ignored, such as the USE_CHANNEL_STATE_CHANGED_EVENT that
		// this service's own useSetChannelState calls raise.
		String qualifier = (String) arg;
		if (qualifier.equals(ChatApplication.USE_JOIN_CHANNEL_EVENT)) {
			mBusHandler.sendEmptyMessage(JOIN_SESSION);
		} else if (qualifier.equals(ChatApplication.USE_LEAVE_CHANNEL_EVENT)) {
			mBusHandler.sendEmptyMessage(LEAVE_SESSION);
		} else if (qualifier.equals(ChatApplication.HOST_INIT_CHANNEL_EVENT)) {
			mBusHandler.sendEmptyMessage(HOST_INIT);
		} else if (qualifier.equals(ChatApplication.HOST_START_CHANNEL_EVENT)) {
			mBusHandler.sendEmptyMessage(HOST_START);
		} else if (qualifier.equals(ChatApplication.HOST_STOP_CHANNEL_EVENT)) {
			mBusHandler.sendEmptyMessage(HOST_STOP);
		} else if (qualifier.equals(ChatApplication.OUTBOUND_CHANGED_EVENT)) {
			mBusHandler.sendEmptyMessage(SEND_MESSAGES);
		}
	}

	private void doBusWork(Message msg) {
		switch (msg.what) {
		case CONNECT:
			doConnect();
			break;
		case DISCONNECT:
			mBus.disconnect();
			break;
		case JOIN_SESSION:
			doJoinSession();
			break;
		case LEAVE_SESSION:
			if (mUseSessionId != -1) {
				mBus.leaveJoinedSession(mUseSessionId);
				mUseSessionId = -1;
			}
			mChatApplication.useSetChannelState(UseChannelState.IDLE);
			break;
		case SESSION_LOST:
			// 房主关闭了频道，或会话断开
			if (msg.arg1 == mUseSessionId) {
				mUseSessionId = -1;
				mChatApplication.useSetChannelState(UseChannelState.REMOV_MAJ);
			}
			break;
		case HOST_INIT:
			doHostInit();
			break;
		case HOST_START:
			if (mHostName != null) {
				mBus.advertiseName(mHostName, SessionOpts.TRANSPORT_ANY);
			}
			break;
		case HOST_STOP:
			if (mHostName != null) {
				// Advertising stops and the port is unbound before the name is released, so no new
				// member finds or joins it; leaving the hosted session then ends it for its
				// members.
				mBus.cancelAdvertiseName(mHostName, SessionOpts.TRANSPORT_ANY);
				mBus.unbindSessionPort(CONTACT_PORT);
				mBus.releaseName(mHostName);
				mBus.leaveHostedSession(mHostSessionId);
				mHostName = null;
			}
			break;
		case SEND_MESSAGES:
			doSendMessages();
			break;
		default:
			break;
		}
	}

	private void doConnect() {
		mBus = new BusAttachment(getPackageName(), BusAttachment.RemoteMessage.Receive);
		mBus.registerBusListener(new BusListener() {
			// Called for any name under NAME_PREFIX; only the Majhong channel raises ADD_MAJ.
			public void foundAdvertisedName(String name, short transport, String namePrefix) {
				if (name.equals(NAME_PREFIX + "." + MAJHONG)) {
					mChatApplication.useSetChannelState(UseChannelState.ADD_MAJ);
				}
			}
		});
		// Each step runs only if the one before returned OK, so the first failing status is the
		// one reported.
		Status status = mBus.registerBusObject(mChatService, OBJECT_PATH);
		if (status == Status.OK) {
			status = mBus.connect();
		}
		if (status == Status.OK) {
			status = mBus.registerSignalHandlers(this);
		}
		if (status == Status.OK) {
			status = mBus.findAdvertisedName(NAME_PREFIX);
		}
		if (status != Status.OK) {
			mChatApplication.alljoynError(ChatApplication.Module.GENERAL, "connect: " + status);
		}
	}

	private SessionOpts sessionOpts() {
		return new SessionOpts(SessionOpts.TRAFFIC_MESSAGES, true, SessionOpts.PROXIMITY_ANY,
				SessionOpts.TRANSPORT_ANY);
	}

	private void doJoinSession() {
		if (mUseSessionId != -1) {
			mChatApplication.useSetChannelState(UseChannelState.JOINED);
			return;
		}
		String name = NAME_PREFIX + "." + mChatApplication.useGetChannelName();
		Mutable.IntegerValue sessionId = new Mutable.IntegerValue();
		Status status = mBus.joinSession(name, CONTACT_PORT, sessionId, sessionOpts(), new SessionListener() {
			public void sessionLost(int lostId, int reason) {
				// Puts the lost session id in arg1 so that SESSION_LOST is handled on the bus
				// thread.
				mBusHandler.obtainMessage(SESSION_LOST, lostId, reason).sendToTarget();
			}
		});
		// On failure mUseSessionId stays -1 and no state is set, so the channel state stays as it
		// was.
		if (status != Status.OK) {
			mChatApplication.alljoynError(ChatApplication.Module.USE, "joinSession: " + status);
			return;
		}
		mUseSessionId = sessionId.value;
		// Chat calls on this proxy go as signals on the joined session only, not as a broadcast.
		SignalEmitter emitter = new SignalEmitter(mChatService, mUseSessionId, SignalEmitter.GlobalBroadcast.Off);
		mChatInterface = emitter.getInterface(ChatInterface.class);
		mChatApplication.useSetChannelState(UseChannelState.JOINED);
	}

	private void doHostInit() {
		String name = NAME_PREFIX + "." + mChatApplication.hostGetChannelName();
		// DO_NOT_QUEUE makes the request fail at once if the name is already owned.
		Status status = mBus.requestName(name, BusAttachment.ALLJOYN_REQUESTNAME_FLAG_DO_NOT_QUEUE);
		if (status == Status.OK) {
			status = mBus.bindSessionPort(new Mutable.ShortValue(CONTACT_PORT), sessionOpts(), new SessionPortListener() {
				public boolean acceptSessionJoiner(short sessionPort, String joiner, SessionOpts opts) {
					return sessionPort == CONTACT_PORT;
				}

				public void sessionJoined(short sessionPort, int id, String joiner) {
					mHostSessionId = id;
				}
			});
			if (status != Status.OK) {
				// Gives the name back when the port cannot be bound, so a later HOST_INIT can
				// request it again.
				mBus.releaseName(name);
			}
		}
		if (status != Status.OK) {
			mChatApplication.alljoynError(ChatApplication.Module.HOST, "host " + name + ": " + status);
			return;
		}
		mHostName = name;
	}

	private void doSendMessages() {
		String message;
		// Drains the whole queue: messages taken while not joined are dropped, and a failed send
		// is reported as a USE error without ending the loop.
		while ((message = mChatApplication.getOutboundItem()) != null) {
			if (mUseSessionId == -1) {
				continue;
			}
			try {
				mChatInterface.Chat(message);
			} catch (BusException e) {
				mChatApplication.alljoynError(ChatApplication.Module.USE, "Chat: " + e.getMessage());
			}
		}
	}

	/** Each Chat signal of another member of the joined channel. */
	@BusSignalHandler(iface = "com.privelor.majhong", signal = "Chat")
	public void Chat(String message) {
		Log.i(TAG, "Chat(" + message + ")");
		mChatApplication.newRemoteUserMessage(message);
	}
}
