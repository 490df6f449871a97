package com.privelor.chat;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application holds the chat state that the screens and AllJoynService share, and tells its
 * observers of each change by an event string.
 */
public class ChatApplication extends Application implements Observable {
	private static final String TAG = "ChatApplication";

	public static final String HISTORY_CHANGED_EVENT = "HISTORY_CHANGED_EVENT";
	public static final String USE_CHANNEL_STATE_CHANGED_EVENT = "USE_CHANNEL_STATE_CHANGED_EVENT";
	public static final String ALLJOYN_ERROR_EVENT = "ALLJOYN_ERROR_EVENT";
	// 以下事件由 AllJoynService 处理
	public static final String USE_JOIN_CHANNEL_EVENT = "USE_JOIN_CHANNEL_EVENT";
	public static final String USE_LEAVE_CHANNEL_EVENT = "USE_LEAVE_CHANNEL_EVENT";
	public static final String HOST_INIT_CHANNEL_EVENT = "HOST_INIT_CHANNEL_EVENT";
	public static final String HOST_START_CHANNEL_EVENT = "HOST_START_CHANNEL_EVENT";
	public static final String HOST_STOP_CHANNEL_EVENT = "HOST_STOP_CHANNEL_EVENT";
	public static final String OUTBOUND_CHANGED_EVENT = "OUTBOUND_CHANGED_EVENT";

	/** The part of the chat layer that an error came from. */
	public static enum Module {
		NONE, GENERAL, USE, HOST
	}

	private final List<Observer> mObservers = new CopyOnWriteArrayList<Observer>();
	private ComponentName mRunningService = null;
	private String mUseChannelName = null;
	private String mHostChannelName = null;
	private volatile AllJoynService.UseChannelState mUseChannelState = AllJoynService.UseChannelState.IDLE;
	private volatile Module mModule = Module.NONE;
	private final List<String> mHistory = new ArrayList<String>();
	private final List<String> mOutbound = new ArrayList<String>();

	/** Starts AllJoynService once, which connects to the bus and looks for channels. */
	public synchronized void checkin() {
		if (mRunningService == null) {
			mRunningService = startService(new Intent(this, AllJoynService.class));
			Log.i(TAG, "checkin(): " + mRunningService);
		}
	}

	public synchronized void useSetChannelName(String name) {
		mUseChannelName = name;
	}

	public synchronized String useGetChannelName() {
		return mUseChannelName;
	}

	public void useJoinChannel() {
		notifyObservers(USE_JOIN_CHANNEL_EVENT);
	}

	public void useLeaveChannel() {
		notifyObservers(USE_LEAVE_CHANNEL_EVENT);
	}

	public AllJoynService.UseChannelState useGetChannelState() {
		return mUseChannelState;
	}

	/** Called by AllJoynService when the channel in use changes. */
	public void useSetChannelState(AllJoynService.UseChannelState state) {
		mUseChannelState = state;
		notifyObservers(USE_CHANNEL_STATE_CHANGED_EVENT);
	}

	public synchronized void hostSetChannelName(String name) {
		mHostChannelName = name;
	}

	public synchronized String hostGetChannelName() {
		return mHostChannelName;
	}

	public void hostInitChannel() {
		notifyObservers(HOST_INIT_CHANNEL_EVENT);
	}

	public void hostStartChannel() {
		notifyObservers(HOST_START_CHANNEL_EVENT);
	}

	public void hostStopChannel() {
		notifyObservers(HOST_STOP_CHANNEL_EVENT);
	}

	/** Sends the message to the joined channel; nothing is sent when no channel is joined. */
	public void newLocalUserMessage(String message) {
		if (mUseChannelState != AllJoynService.UseChannelState.JOINED) {
			return;
		}
		synchronized (this) {
			mOutbound.add(message);
		}
		notifyObservers(OUTBOUND_CHANGED_EVENT);
	}

	/** The next message for AllJoynService to send, or null. */
	public synchronized String getOutboundItem() {
		return mOutbound.isEmpty() ? null : mOutbound.remove(0);
	}

	/** Called by AllJoynService for each message another member sent. */
	public void newRemoteUserMessage(String message) {
		synchronized (this) {
			mHistory.add(message);
		}
		notifyObservers(HISTORY_CHANGED_EVENT);
	}

	/** The messages received since the last call, in order; each is handed out once. */
	public synchronized List<String> getHistory() {
		List<String> messages = new ArrayList<String>(mHistory);
		mHistory.clear();
		return messages;
	}

	public void alljoynError(Module m, String s) {
		Log.e(TAG, "alljoynError(" + m + "): " + s);
		mModule = m;
		notifyObservers(ALLJOYN_ERROR_EVENT);
	}

	public Module getErrorModule() {
		return mModule;
	}

	public void addObserver(Observer obs) {
		if (!mObservers.contains(obs)) {
			mObservers.add(obs);
		}
	}

	public void deleteObserver(Observer obs) {
		mObservers.remove(obs);
	}

	private void notifyObservers(Object arg) {
		for (Observer obs : mObservers) {
			obs.update(this, arg);
		}
	}
}
