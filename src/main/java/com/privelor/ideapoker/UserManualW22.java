/*
 * Hosts a PokerPlayView game screen: it restores seat scores from shared preferences, uses the
 * intent's data string to choose the starting game state, and binds MainService to learn which
 * picture table and ID range getPictureFromDB reads. The statemachine field gates startup: it is
 * set to 3000 in onCreate and moves to 4000 once the service connects, and only then does the
 * one-second runnable tick the view and cycle the chat channel. Chat events reach update() as
 * qualifier strings and are forwarded to mHandler. Joined state is kept in state_alljyon, and
 * history messages are parsed into remote moves by ajnPurseMaj.
 */
package com.privelor.ideapoker;

import android.app.AlertDialog;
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

public class UserManualW22 extends PokerPlayHost implements Observer {
	private PokerPlayView playView;
	private int statemachine = 100;
	SharedPreferences mPreference = null;
	SharedPreferences.Editor mPreferenceEditor = null;
	/**
	 * Default picture range; onServiceConnected replaces this field, num_contend_id and
	 * table_index with values read from the service.
	 */
	private int START_contend_id = 43660001;
	private int num_contend_id = 1;
	private int table_index = 66;
	private int counter = 0;
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			playView.OnGameRunning(300);
			// The next tick is scheduled before the channel logic, so the runnable keeps firing
			// every second until onPause or onDestroy removes it.
			handler.postDelayed(this, 1000);
			// While not joined (below 2000), counter runs 1..19: ticks 3, 6, 9, 12, 15 and 18 try
			// to join, tick 10 hosts a channel, and tick 19 stops hosting and resets counter to 0,
			// which the increment makes 1.
			if (state_alljyon < 2000) {
				if ((counter % 3) == 0) {
					alljyonJoinChannel();
				} else if (counter == 10) {
					alljyonStartSvr("Majhong");
				} else if (counter >= 19) {
					alljyonStopSvr();
					counter = 0;
				}
			}
			counter++;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.majmain);
		playView = (PokerPlayView) findViewById(R.id.majView);
		mPreference = getSharedPreferences("leeego_cfg", MODE_PRIVATE);
		mPreferenceEditor = mPreference.edit();
		int pokerid = mPreference.getInt("pokerid", 0);
		playView.m_scoreEast = mPreference.getInt("scoreEast", 0);
		playView.m_scoreSouth = mPreference.getInt("scoreSouth", 0);
		playView.m_scoreWest = mPreference.getInt("scoreWest", 0);
		playView.m_scoreNorth = mPreference.getInt("scoreNorth", 0);
		playView.m_nZhuang = mPreference.getInt("seatZhuang", 0);
		playView.m_playtimes = mPreference.getInt("playTimes", 0);
		playView.LoadScore();
		int idGiven = 0;
		Intent intent = getIntent();
		String strIntent = intent.getDataString();
		if (strIntent != null) {
			// Integer.parseInt throws NumberFormatException for non-numeric data, so only numeric
			// data strings are expected.
			idGiven = Integer.parseInt(strIntent);
		}
		switch (idGiven) {
		case 10:
			// pokerid is written as 2012 in onDestroy, so any earlier saved session makes code 10
			// resume at state 150.
			if (pokerid > 0) {
				playView.statemachine = 150;
			} else {
				playView.statemachine = 100;
			}
			break;
		case 5:
			// Scores are reset only in memory here; they reach preferences when onDestroy saves
			// them.
			playView.m_scoreEast = 0;
			playView.m_scoreSouth = 0;
			playView.m_scoreWest = 0;
			playView.m_scoreNorth = 0;
			playView.LoadScore();
			playView.statemachine = 100;
			break;
		default:
			break;
		}
		// Marks the service as not yet connected; onServiceConnected acts only while this is 3000.
		statemachine = 3000;
		alljyonInit();
		OpenService();
		Log.d(Tag, "onCreate");
	}

	public void onPause() {
		super.onPause();
		handler.removeCallbacks(runnable);
		Log.d(Tag, "onPause");
	}

	public void onResume() {
		super.onResume();
		// Before the service connects the runnable must not run, because its channel calls and the
		// view tick start only after setup reaches 4000.
		if (statemachine >= 4000) {
			handler.postDelayed(runnable, 1000);
		}
		Log.d(Tag, "onResume");
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			Log.i("PokerPlayView", "onKeyDown");
			// Back is consumed and a confirm dialog is shown instead; only the positive button
			// finishes the activity.
			selectExitOrNot();
			return true;
		}
		}
		return super.onKeyDown(keyCode, event);
	}

	DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:
				finish();
				break;
			default:
				break;
			}
		}
	};

	public void selectExitOrNot() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon).setTitle(R.string.exittitle)
				.setMessage(R.string.exitquestion)
				.setPositiveButton(R.string.exityes, onclick)
				.setNegativeButton(R.string.exitno, onclick).create();
		dialog.show();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(Tag, "onDestroy");
		handler.removeCallbacks(runnable);
		if (mPreferenceEditor != null) {
			mPreferenceEditor.putInt("scoreEast", playView.m_scoreEast);
			mPreferenceEditor.putInt("scoreSouth", playView.m_scoreSouth);
			mPreferenceEditor.putInt("scoreWest", playView.m_scoreWest);
			mPreferenceEditor.putInt("scoreNorth", playView.m_scoreNorth);
			mPreferenceEditor.putInt("seatZhuang", playView.m_nZhuang);
			mPreferenceEditor.putInt("playTimes", playView.m_playtimes);
			// The fixed pokerid marks that a session was saved, which onCreate reads for intent
			// code 10.
			mPreferenceEditor.putInt("pokerid", 2012);
			mPreferenceEditor.commit();
		}
		if (mService != null) {
			try {
				mService.unregisterCallback(mCallback);
			} catch (RemoteException e) {
				Log.e(Tag, "", e);
			}
		}
		// The callback is unregistered before unbinding, while mService is still usable.
		unbindService(mConnection);
		alljyonDeInit();
		playView.onDestroy();
	}

	public final static String Tag = "UserManualW22";

	public void initPokerPlayView() {
		playView = new PokerPlayView(this);
	}

	public void OpenService() {
		Intent i = new Intent(UserManualW22.this, MainService.class);
		bindService(i, mConnection, Context.BIND_AUTO_CREATE);
	}

	private static final int PIC_INDEX_ID = 43660000;

	public ByteArrayInputStream getPictureFromDB(int id) {
		// Uses the absolute value of id modulo the range size, e.g. START 43660001 with
		// num_contend_id 5 and id -7 gives 43660001 + 2. A num_contend_id of 0 would make % throw
		// ArithmeticException.
		int contend_id = START_contend_id + (id % num_contend_id);
		if (id < 0) {
			contend_id = START_contend_id + ((0 - id) % num_contend_id);
		}
		ByteArrayInputStream stream = null;

		try {
			// Needs mService connected; a RemoteException is logged and null is returned.
			stream = new ByteArrayInputStream(mService.quertyAPictureDirSvr(
					table_index, contend_id));
		} catch (RemoteException e) {
			Log.e(Tag, "", e);
		}
		return stream;
	}

	private IService mService = null;
	/**
	 * Each callback method only logs.
	 */
	private ICallback.Stub mCallback = new ICallback.Stub() {
		@Override
		public void showResult(byte[] result) {
			Log.d(Tag, " result : after call quertyAPictureSvr");
		}

		@Override
		public void showResultName(String result) {
			Log.d(Tag, " result : after call showResultName");
		}

		@Override
		public void showResultDetailed(String result) {
			Log.d(Tag, " result : after call showResultDetailed");
		}
	};

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			Log.d(Tag, "onServiceDisconnected");
			mService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(Tag, "onServiceConnected");
			// Only the first connection after onCreate is handled; once statemachine is 4000,
			// later reconnects return early and mService stays as it was.
			if (statemachine != 3000) {
				return;
			}
			mService = IService.Stub.asInterface(service);
			try {
				mService.registerCallback(mCallback);
				mService.OpenDbWords(1);
				String strDB = mService.quertyAPictureNameSvr(table_index,
						PIC_INDEX_ID);
				// The stored name packs two numbers: e.g. 660003 gives table_index 66 and
				// num_contend_id 3.
				int idGiven = Integer.parseInt(strDB);
				table_index = idGiven / 10000;
				// Must follow the table_index update so the start ID is read from the new table.
				START_contend_id = mService.quertyAPictureNextIDSvr(table_index,
						PIC_INDEX_ID);
				num_contend_id = idGiven % 10000;
			} catch (RemoteException re) {
				Log.e(Tag, "", re);
			}
			// Reached even after a RemoteException, so the runnable starts with whatever picture
			// values were set.
			statemachine = 4000;
			handler.postDelayed(runnable, 1000);
		}
	};

	private ArrayAdapter<String> mHistoryList;
	private static final int HANDLE_APPLICATION_QUIT_EVENT = 0;
	private static final int HANDLE_HISTORY_CHANGED_EVENT = 1;
	private static final int HANDLE_CHANNEL_STATE_CHANGED_EVENT = 2;
	private static final int HANDLE_ALLJOYN_ERROR_EVENT = 3;

	/**
	 * Runs on the thread that created the activity, so the UI and game work from observer events
	 * happens there rather than on the caller's thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_APPLICATION_QUIT_EVENT: {
				Log.i(Tag, "mHandler.handleMessage(): "
						+ "HANDLE_APPLICATION_QUIT_EVENT");
				finish();
				break;
			}

			case HANDLE_HISTORY_CHANGED_EVENT: {
				Log.i(Tag, "mHandler.handleMessage(): "
						+ "HANDLE_HISTORY_CHANGED_EVENT");
				updateHistory();
				break;
			}

			case HANDLE_CHANNEL_STATE_CHANGED_EVENT: {
				Log.i(Tag, "mHandler.handleMessage(): "
						+ "HANDLE_CHANNEL_STATE_CHANGED_EVENT");
				updateChannelState();
				break;
			}

			case HANDLE_ALLJOYN_ERROR_EVENT: {
				Log.i(Tag, "mHandler.handleMessage(): "
						+ "HANDLE_ALLJOYN_ERROR_EVENT");
				alljoynError();
				break;
			}
			}
		}
	};

	private ChatApplication mChatApplication = null;

	/**
	 * 200X 聊天相关状态机
	 * 
	 * 2000为已加入聊天厅
	 * 
	 */
	private int state_alljyon = 0;

	public int alljyonInit() {
		/*
		 * We set up and initialize some code to manipulate our history
		 */
		mHistoryList = new ArrayAdapter<String>(this,
				android.R.layout.test_list_item);
		state_alljyon = 0;
		/*
		 * Now we check in so the controller knows we are interested in hearing
		 * about observable events.
		 */
		mChatApplication = (ChatApplication) getApplication();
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
		/*
		 * Leave the current channel, if there is one, and reset the channel
		 * name.
		 */
		mChatApplication = (ChatApplication) getApplication();
		mChatApplication.useLeaveChannel();
		mChatApplication.useSetChannelName("Not set");
		Log.i(Tag, "alljyonLeaveChannel");
		return 0;
	}

	/**
	 * arg is cast to String, so observers must pass a String qualifier; unknown qualifiers are
	 * ignored.
	 */
	public synchronized void update(Observable o, Object arg) {
		Log.i(Tag, "update(" + arg + ")");
		String qualifier = (String) arg;

		if (qualifier.equals("APPLICATION_QUIT_EVENT")) {
			Message message = mHandler.obtainMessage(HANDLE_APPLICATION_QUIT_EVENT);
			mHandler.sendMessage(message);
		}

		if (qualifier.equals("HISTORY_CHANGED_EVENT")) {
			Message message = mHandler.obtainMessage(HANDLE_HISTORY_CHANGED_EVENT);
			mHandler.sendMessage(message);
		}

		if (qualifier.equals("USE_CHANNEL_STATE_CHANGED_EVENT")) {
			Message message = mHandler.obtainMessage(HANDLE_CHANNEL_STATE_CHANGED_EVENT);
			mHandler.sendMessage(message);
		}

		if (qualifier.equals("ALLJOYN_ERROR_EVENT")) {
			Message message = mHandler.obtainMessage(HANDLE_ALLJOYN_ERROR_EVENT);
			mHandler.sendMessage(message);
		}
	}

	private void updateHistory() {
		Log.i(Tag, "updateHistory()");
		// mHistoryList is cleared but not refilled; the whole history is replayed through
		// ajnPurseMaj on every change, so earlier messages are parsed again.
		mHistoryList.clear();

		/*
		 * We get the history from the controller and parse each message as a
		 * remote move.
		 */
		List<String> messages = mChatApplication.getHistory();
		for (String message : messages) {
			ajnPurseMaj(message);
		}
	}

	private void updateChannelState() {
		Log.i(Tag, "updateHistory()");
		AllJoynService.UseChannelState channelState = mChatApplication
				.useGetChannelState();
		mChatApplication.useGetChannelName();

		// state_alljyon is only ever 0 or 2000 here, so "> 0" means joined; resetting it to 0
		// makes the runnable resume its join/host cycle.
		switch (channelState) {
		case IDLE:
			Log.i(Tag, "Idle");
			// 完全断开
			if (state_alljyon > 0) {
				alljyonLeaveChannel();
			}
			state_alljyon = 0;
			break;

		case JOINED:
			Log.i(Tag, "Joined");
			// Joined state stops the runnable from joining or hosting again.
			state_alljyon = 2000;
			break;
		case REMOV_MAJ:
			// 收到房主关闭频道信息
			Log.i(Tag, "Romove MAJ");
			// 完全断开
			if (state_alljyon > 0) {
				alljyonLeaveChannel();
			}
			state_alljyon = 0;
			break;
		case ADD_MAJ:
			Log.i(Tag, "Add MAJ");
			// 完全断开
			if (state_alljyon > 0) {
				alljyonLeaveChannel();
			}
			state_alljyon = 0;
			break;
		default:
			Log.i(Tag, "default");
			break;
		}
		return;
	}

	private void alljoynError() {
		// Errors from other modules leave the joined state unchanged.
		if (mChatApplication.getErrorModule() == ChatApplication.Module.GENERAL
				|| mChatApplication.getErrorModule() == ChatApplication.Module.USE) {
			state_alljyon = 0;
		}
	}

	public int PokerSvrStateHostNow() {
		// 2000 means joined, 0 means not.
		return state_alljyon;
	}

	public void alljyonSendMsg(String message) {
		mChatApplication.newLocalUserMessage(message);
	}

	public void alljyonDeInit() {
		/*
		 * If we're exiting the app before leaving a channel, we want to
		 * disconnect from the channel.
		 */
		if (state_alljyon > 0) {
			// Leaving first, then stopping the host and removing the observer, means no further
			// events reach this activity after teardown.
			alljyonLeaveChannel();
		}
		alljyonStopSvr();
		mChatApplication.deleteObserver(this);
	}

	/**
	 * 启动主频道
	 */
	public void alljyonStartSvr(String name) {
		// 创建者，先要建立主频道
		mChatApplication.hostSetChannelName(name);
		mChatApplication.hostInitChannel();
		mChatApplication.hostStartChannel();
	}

	public void alljyonStopSvr() {
		// 关闭主频道
		mChatApplication.hostStopChannel();
	}

	public int ajnPurseMaj(String msgIn) {
		if (msgIn == null) {
			return 0;
		}
		// Expected form is "id,seat,pos,pai[,place]"; e.g. "20131001,2,10,5,7" calls
		// OnLButtonUpRemote(2, 7). Messages with fewer than four fields are dropped.
		String arr[] = msgIn.split(",");
		if (arr.length < 4) {
			Log.w(Tag, "ajnPurseMaj: ignoring message " + msgIn);
			return 0;
		}
		try {
			int ii = 0;
			int idd = Integer.parseInt(arr[ii++].trim());
			int seat = Integer.parseInt(arr[ii++].trim());
			int pos = Integer.parseInt(arr[ii++].trim());
			@SuppressWarnings("unused")
			int pai = Integer.parseInt(arr[ii++].trim());
			switch (idd) {
			case 20131009:
			case 20131007:
			case 20131005:
			case 20131003:
			case 20131001:
				// A move with pos 10 but no fifth field is ignored.
				if (pos == 10 && ii < arr.length) {
					int nPlace = Integer.parseInt(arr[ii++].trim());
					playView.OnLButtonUpRemote(seat, nPlace);
				}
				break;
			default:
				break;
			}
		} catch (NumberFormatException e) {
			Log.w(Tag, "ajnPurseMaj: ignoring message " + msgIn, e);
		}
		// Always returns 0, whether the message was applied or not.
		return 0;
	}
}
