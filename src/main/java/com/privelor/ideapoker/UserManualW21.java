/*
 * Runs a mahjong-style game screen around a PokerPlayView: onCreate restores scores from shared
 * preferences, adjusts the view's state from the intent's data string, then binds to MainService,
 * which serves picture bytes by table and id. Once the service connects, a one-second loop ticks
 * the view and cycles AllJoyn channel joining and hosting until a channel is joined. AllJoyn
 * observer events arrive off the UI thread, become handler messages, and history lines are parsed
 * into remote moves on the view. The statemachine field runs from 100 to 3000 in onCreate to 4000
 * on connection, and the loop is only posted at 4000; onDestroy saves scores, unregisters the
 * callback, unbinds and tears down AllJoyn.
 */
package com.privelor.ideapoker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;

import com.privelor.chat.AllJoynService;
import com.privelor.chat.ChatApplication;
import com.privelor.chat.Observable;
import com.privelor.chat.Observer;
import com.privelor.fight.R;
import com.privelor.toeflwords.service.ICallback;
import com.privelor.toeflwords.service.IService;
import com.privelor.toeflwords.service.MainService;

import java.io.ByteArrayInputStream;
import java.util.List;

public class UserManualW21 extends PokerPlayHost implements Observer {
	private PokerPlayView playView;
	private int statemachine = 100;
	SharedPreferences mPreference = null;
	SharedPreferences.Editor mPreferenceEditor = null;
	/**
	 * First content id, id count and table used by getPictureFromDB; these defaults hold until
	 * onServiceConnected replaces them, and table_index is still 66 for that first name query.
	 */
	private int START_contend_id = 43660001;
	private int num_contend_id = 1;
	private int table_index = 66;
	private static final int PIC_INDEX_ID = 43660000; // picture index id queried from the service
	private int counter = 0;// for alljoyn demo
	private Handler handler = new Handler();
	/**
	 * Game loop body: ticks the view each second and, while not joined (state_alljyon below 2000),
	 * joins at counter 0, 3, 6, …, 18, hosts at 10 and stops hosting at 19.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			playView.OnGameRunning(300);
			// Reschedules itself first, so the loop continues until removeCallbacks in onPause or
			// onDestroy.
			handler.postDelayed(this, 1000);
			if (state_alljyon < 2000) {
				if ((counter % 3) == 0)    alljyonJoinChannel();
				else if (counter == 10)    alljyonStartSvr("Majhong");
				else if (counter >= 19) {
					alljyonStopSvr();
					// Reset to 0 and then incremented below, so the next cycle's first join
					// happens at 3; while joined the counter keeps rising and resumes the cycle
					// from wherever it stands.
					counter = 0;
				}
			}
			counter++;
		}
	};
	public static final String Tag = "UserManualW21";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.majfree);
		playView = (PokerPlayView) findViewById(R.id.majFree);
		mPreference = UserManualW21.this.getSharedPreferences("leeego_cfg", Context.MODE_PRIVATE);
		mPreferenceEditor = mPreference.edit();
		int pokerid = mPreference.getInt("pokerid", 0);
		playView.m_scoreEast = mPreference.getInt("scoreEast", 0);
		playView.m_scoreSouth = mPreference.getInt("scoreSouth", 0);
		playView.m_scoreWest = mPreference.getInt("scoreWest", 0);
		playView.m_scoreNorth = mPreference.getInt("scoreNorth", 0);
		playView.m_nZhuang = mPreference.getInt("seatZhuang", 0);
		playView.m_playtimes = mPreference.getInt("playTimes", 0);
		playView.LoadScore();
		Intent intent = getIntent();
		String strIntent = intent.getDataString();
		int idGiven = 0;
		// The data string must be a decimal integer or parseInt throws; with no data idGiven stays
		// 0 and the view's state is left as loaded.
		if (strIntent != null) idGiven = Integer.parseInt(strIntent);
		switch (idGiven) {
		// 5 clears all four scores and reloads them into the view before starting from state 100.
		case 5:
			playView.m_scoreEast = 0;
			playView.m_scoreSouth = 0;
			playView.m_scoreWest = 0;
			playView.m_scoreNorth = 0;
			playView.LoadScore();
			playView.statemachine = 100;
			break;
		case 10:
			// pokerid becomes 2012 after any onDestroy, so 150 is chosen only once scores have
			// been saved by an earlier run.
			if (pokerid > 0)    playView.statemachine = 150;
			else playView.statemachine = 100;
			break;
		}
		statemachine = 3000;
		alljyonInit();
		OpenService();
		Log.d(Tag, "onCreate");
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(runnable);
		Log.d(Tag, "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Before the service connects, onServiceConnected posts the loop itself; this only
		// restarts it after a pause.
		if (statemachine >= 4000)   handler.postDelayed(runnable, 1000);
		Log.d(Tag, "onResume");
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Consumes Back so the activity is not finished directly; the dialog decides instead.
		case KeyEvent.KEYCODE_BACK: {
			Log.i("PokerPlayView", "onKeyDown");
			selectExitOrNot();
			return true;
		}
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	public void selectExitOrNot() {
		Dialog alertDialog = new AlertDialog.Builder(UserManualW21.this)
				.setIcon(R.drawable.icon)
				.setTitle(R.string.exittitle)
				.setMessage(R.string.exitquestion)
				.setPositiveButton(R.string.exityes, onclick)
				.setNegativeButton(R.string.exitno, onclick).create();
		alertDialog.show();
	}

	/**
	 * Positive finishes the activity; negative and any other button only let the dialog close.
	 */
	DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case Dialog.BUTTON_POSITIVE:
				finish();
				break;
			case Dialog.BUTTON_NEGATIVE:
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(Tag, "onDestroy");
		// Stops the loop before the view is destroyed so the runnable cannot tick it afterwards.
		handler.removeCallbacks(runnable);
		if (mPreferenceEditor != null) {
			mPreferenceEditor.putInt("scoreEast", playView.m_scoreEast);
			mPreferenceEditor.putInt("scoreSouth", playView.m_scoreSouth);
			mPreferenceEditor.putInt("scoreWest", playView.m_scoreWest);
			mPreferenceEditor.putInt("scoreNorth", playView.m_scoreNorth);
			mPreferenceEditor.putInt("seatZhuang", playView.m_nZhuang);
			mPreferenceEditor.putInt("playTimes", playView.m_playtimes);
			// Marks that scores were saved; onCreate reads this for intent value 10.
			mPreferenceEditor.putInt("pokerid", 2012);
			mPreferenceEditor.commit();
		}
		if (mService != null) {
			try {
				// Unregistered before unbindService so the service keeps no callback into a
				// destroyed activity.
				mService.unregisterCallback(mCallback);
			} catch (RemoteException e) {
				Log.e("UserManualW21", "", e);
			}
		}
		unbindService(mConnection);
		alljyonDeInit();
		playView.onDestroy();
	}

	public void initPokerPlayView() {
		// Creates a fresh view that is not the one inflated from the layout in onCreate.
		playView = new PokerPlayView(UserManualW21.this);
	}

	public void OpenService() {
		Intent i = new Intent(this, MainService.class);
		bindService(i, mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Maps any id into START_contend_id … START_contend_id + num_contend_id − 1; num_contend_id
	 * must be nonzero. Example: count 25, id −27 gives 27 % 25 = 2, so START_contend_id + 2.
	 */
	public ByteArrayInputStream getPictureFromDB(int id) {
		int contend_id = START_contend_id + id % num_contend_id;
		// Java's % keeps the sign of a negative id, so its absolute value is used instead to stay
		// in range.
		if (id < 0)   contend_id = START_contend_id + (0 - id) % num_contend_id;
		ByteArrayInputStream stream = null;
		try {
			stream = new ByteArrayInputStream(mService.quertyAPictureDirSvr(table_index, contend_id));
		} catch (RemoteException e) {
			Log.e("UserManualW21", "", e);
		}
		return stream;
	}

	/**
	 * Callbacks from the service only log; results are taken from direct calls such as
	 * quertyAPictureDirSvr.
	 */
	private ICallback.Stub mCallback = new ICallback.Stub() {

		@Override
		public void showResult(byte[] results) {
			Log.d(Tag, " result : after call quertyAPictureSvr");
		}

		public void showResultName(String results) {
			Log.d(Tag, " result : after call showResultName");
		}

		public void showResultDetailed(String results) {
			Log.d(Tag, " result : after call showResultDetailed");
		}
	};
	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName className) {
			Log.d(Tag, "onServiceDisconnected");
			mService = null;
		}

		/**
		 * On the first connection, opens the picture database and reads the
		 * table and id range used by getPictureFromDB, then starts the game loop.
		 */
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(Tag, "onServiceConnected");
			// Only the state set in onCreate runs this setup, so it happens once per activity.
			if (statemachine == 3000) {
				mService = IService.Stub.asInterface(service);
				try {
					mService.registerCallback(mCallback);
					mService.OpenDbWords(1);
					String strDB = mService.quertyAPictureNameSvr(table_index, PIC_INDEX_ID);
					// The index string packs table and count: for example "1230045" gives table
					// 123 and 45 ids, with the first id fetched separately.
					int idGiven = Integer.parseInt(strDB);
					table_index = idGiven / 10000;
					START_contend_id = mService.quertyAPictureNextIDSvr(table_index, PIC_INDEX_ID);
					num_contend_id = idGiven % 10000;
				} catch (RemoteException e) {
					Log.e("UserManualW21", "", e);
				}
				// Set even if a remote call failed, so the loop starts with whatever values were
				// read.
				statemachine = 4000;
				handler.postDelayed(runnable, 1000);
			}
		}
	};


	private IService   mService = null;

	/**
	 * These values are used to dispatch messages received from the Observable
	 * (subject) to the handler for actions on the UI thread.
	 */
	private static final int HANDLE_APPLICATION_QUIT_EVENT = 0;
	private static final int HANDLE_HISTORY_CHANGED_EVENT = 1;
	private static final int HANDLE_CHANNEL_STATE_CHANGED_EVENT = 2;
	private static final int HANDLE_ALLJOYN_ERROR_EVENT = 3;

	/**
	 * Runs on the UI thread, turning the message codes posted by update into UI-side actions.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_APPLICATION_QUIT_EVENT: {
				Log.i(Tag, "mHandler.handleMessage(): HANDLE_APPLICATION_QUIT_EVENT");
				finish();
				break;
			}
			case HANDLE_HISTORY_CHANGED_EVENT: {
				Log.i(Tag, "mHandler.handleMessage(): HANDLE_HISTORY_CHANGED_EVENT");
				updateHistory();
				break;
			}
			case HANDLE_CHANNEL_STATE_CHANGED_EVENT: {
				Log.i(Tag, "mHandler.handleMessage(): HANDLE_CHANNEL_STATE_CHANGED_EVENT");
				updateChannelState();
				break;
			}
			case HANDLE_ALLJOYN_ERROR_EVENT: {
				Log.i(Tag, "mHandler.handleMessage(): HANDLE_ALLJOYN_ERROR_EVENT");
				alljoynError();
				break;
			}
			default:
				break;
			}
		}
	};

	private ChatApplication mChatApplication = null;
	private ArrayAdapter<String> mHistoryList;
	private int state_alljyon = 0;

	// 0 idle and start svr
	// 1-1000 for reserved
	// 2000 join state
	public int alljyonInit() {
		// The history adapter is only cleared later; parsed messages go to the view, not into this
		// list.
		mHistoryList = new ArrayAdapter<String>(this, android.R.layout.test_list_item);
		state_alljyon = 0;
		mChatApplication = (ChatApplication) getApplication();
		// Registering as observer here is what makes update receive events; alljyonDeInit removes
		// it.
		mChatApplication.checkin();
		mChatApplication.addObserver(this);
		return 0;
	}

	public int alljyonJoinChannel() {
		mChatApplication.useSetChannelName("Majhong");
		mChatApplication.useJoinChannel();
		Log.i(Tag, "alljyonJoinChannel");
		return 0;
	}

	public int alljyonLeaveChannel() {
		// Re-reads the application object so this works even where alljyonInit's reference is not
		// used.
		mChatApplication = (ChatApplication) getApplication();
		mChatApplication.useLeaveChannel();
		mChatApplication.useSetChannelName("Not set");
		Log.i(Tag, "alljyonLeaveChannel");
		return 0;
	}

	@Override
	public synchronized void update(Observable o, Object arg) {
		/*
		 * On a change broadcast by the Observable we decide what to do and do
		 * it on the UI thread (we can't touch the UI from this context). The
		 * message we are broadcast is carried in the arg string.
		 */
		Message message;
		Log.i(Tag, "update(" + arg + ")");

		// arg must be a String; each known event name becomes a message code and unknown names are
		// dropped.
		String qualifier = (String) arg;
		if (qualifier.equals("APPLICATION_QUIT_EVENT")) {
			message = mHandler.obtainMessage(HANDLE_APPLICATION_QUIT_EVENT);
			mHandler.sendMessage(message);
		}
		if (qualifier.equals("HISTORY_CHANGED_EVENT")) {
			message = mHandler.obtainMessage(HANDLE_HISTORY_CHANGED_EVENT);
			mHandler.sendMessage(message);
		}
		if (qualifier.equals("USE_CHANNEL_STATE_CHANGED_EVENT")) {
			message = mHandler.obtainMessage(HANDLE_CHANNEL_STATE_CHANGED_EVENT);
			mHandler.sendMessage(message);
		}
		if (qualifier.equals("ALLJOYN_ERROR_EVENT")) {
			message = mHandler.obtainMessage(HANDLE_ALLJOYN_ERROR_EVENT);
			mHandler.sendMessage(message);
		}
	}

	private void updateHistory() {
		Log.i(Tag, "updateHistory()");
		mHistoryList.clear();
		List<String> messages = mChatApplication.getHistory();
		for (String message : messages) {
			// The whole history is replayed each time, so earlier moves reach ajnPurseMaj again on
			// every change.
			ajnPurseMaj(message);
		}
	}

	private void updateChannelState() {
		Log.i(Tag, "updateHistory()");
		AllJoynService.UseChannelState channelState = mChatApplication.useGetChannelState();
		mChatApplication.useGetChannelName();
		switch (channelState) {
		case IDLE:
			Log.i(Tag, "Idle");
			// IDLE, REMOV_MAJ and ADD_MAJ all leave the channel if one was in use and return to 0,
			// which restarts the loop's join and host cycle.
			if (state_alljyon > 0) {
				alljyonLeaveChannel();
			}
			state_alljyon = 0;
			break;
		case JOINED:
			Log.i(Tag, "Joined");
			// 2000 stops the loop's join, host and stop calls while joined.
			state_alljyon = 2000;
			break;
		case REMOV_MAJ:
			Log.i(Tag, "Romove MAJ");
			if (state_alljyon > 0) {
				alljyonLeaveChannel();
			}
			state_alljyon = 0;
			break;
		case ADD_MAJ:
			Log.i(Tag, "Add MAJ");
			if (state_alljyon > 0) {
				alljyonLeaveChannel();
			}
			state_alljyon = 0;
			break;
		default:
			Log.i(Tag, "default");
			break;
		}
	}

	private void alljoynError() {
		if (mChatApplication.getErrorModule() == ChatApplication.Module.GENERAL
				|| mChatApplication.getErrorModule() == ChatApplication.Module.USE) {
			// Only GENERAL or USE errors reset the state; other modules leave it unchanged.
			state_alljyon = 0;
		}
	}

	public int PokerSvrStateHostNow() {
		// Returns 0 or 2000 as set by updateChannelState and alljoynError.
		return state_alljyon;
	}

	public void alljyonSendMsg(String message) {
		/*
		* Tell the application what we're up to this way.  We'll learn about
		* the response in update().
		*/
		mChatApplication.newLocalUserMessage(message);
	}

	public void alljyonDeInit() {
		if (state_alljyon > 0) {
			alljyonLeaveChannel();
		}
		// Hosting is stopped even when no channel was joined.
		alljyonStopSvr();
		mChatApplication.deleteObserver(this);
	}

	public void alljyonStartSvr(String name) {
		mChatApplication.hostSetChannelName(name);
		mChatApplication.hostInitChannel();
		mChatApplication.hostStartChannel();
	}

	public void alljyonStopSvr() {
		mChatApplication.hostStopChannel();
	}

	// message format: id,seat,pos,seatZhuang[,place]
	public int ajnPurseMaj(String msgIn) {
		if (msgIn == null) return -1;
		String[] arr = msgIn.split(",");
		if (arr.length < 4) {
			Log.w(Tag, "ajnPurseMaj: malformed message");
			return -1;
		}
		try {
			int ii = 0;
			int idd = Integer.parseInt(arr[ii++].trim());
			int seat = Integer.parseInt(arr[ii++].trim());
			int pos = Integer.parseInt(arr[ii++].trim());
			int nPlace = 0;
			// The seatZhuang field is parsed only to validate it; its value is discarded.
			Integer.parseInt(arr[ii++].trim());
			switch (idd) {
			case 20131001:
			case 20131003:
			case 20131005:
			case 20131007:
			case 20131009:
				// Only position 10 carries a place; for example "20131001,2,10,0,7" calls
				// OnLButtonUpRemote(2, 7).
				if (pos == 10) {
					if (ii >= arr.length) {
						Log.w(Tag, "ajnPurseMaj: malformed message");
						return -1;
					}
					nPlace = Integer.parseInt(arr[ii++].trim());
					playView.OnLButtonUpRemote(seat, nPlace);
				}
				break;
			}
		} catch (NumberFormatException e) {
			Log.w(Tag, "ajnPurseMaj: malformed message", e);
			return -1;
		}
		return 0;
	}

	public void saveString2Cfg(String key, String content) {
		// Only staged in the editor; it is written when onDestroy commits.
		mPreferenceEditor.putString(key, content);
	}

}
