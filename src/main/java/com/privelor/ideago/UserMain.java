/*
 * Main menu activity. Its buttons open manual screens with a number as intent data, and a result
 * returned with RESULT_OK is turned back into a number and posted to myHandler, which opens the
 * next screen. onCreate starts a background thread that copies the database on early runs and
 * builds looping background music; the lifecycle methods and onMusicToggle coordinate the
 * MediaPlayer with that thread under the activity's lock. It also shows a banner ad and the EULA
 * and checks in with the ChatApplication host, tracked by state_host. The options menu toggles
 * music, shows an about dialog or starts speech recognition.
 */
package com.privelor.ideago;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privelor.beautygo.DataBaseHelper;
import com.privelor.chat.ChatApplication;
import com.privelor.fight.R;
import com.privelor.ideapoker.UserManualW21;
import com.privelor.ideapoker.UserManualW22;
import com.privelor.ideapoker.UserManualW23;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;

import net.everythingandroid.smspopup.Eula;

public class UserMain extends Activity {
	/**
	 * Dialog ids for showDialog; only AboutDialog builds a dialog in onCreateDialog.
	 */
	private static final int SaveDialog = 0;
	private static final int AboutDialog = 1;
	private static final int SetDialog = 2;
	/**
	 * Kept apart from REQUEST_CODE (22) so onActivityResult can tell speech results from screen
	 * results.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;

	public static final String TAG = "UserMain";

	private ImageButton Btn101;
	private ImageButton Btn102;
	private ImageButton Btn103;
	private ImageButton Btn104;
	private ImageButton Btn105;

	/**
	 * 1000 after alljyonHostInit and 0 after alljyonHostDeinit; the buttons and onDestroy test it
	 * against zero.
	 */
	private int state_host = 0;
	private AdView adView;
	/**
	 * True whenever the player is not playing; onResume only calls start while it is true.
	 */
	boolean isPaused = true;
	/**
	 * Set only after the player is prepared, so code that sees it true can use mp.
	 */
	boolean bMusicOn = false;
	/**
	 * Whether the screen is in front, and whether it is gone. The music thread reads them and the
	 * music flags under the same lock as onPause, onResume, onDestroy and onMusicToggle.
	 */
	boolean bResumed = false;
	boolean bDestroyed = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usrmain);

		Btn101 = (ImageButton) findViewById(R.id.bt101);
		Btn102 = (ImageButton) findViewById(R.id.bt102);
		Btn103 = (ImageButton) findViewById(R.id.bt103);
		Btn104 = (ImageButton) findViewById(R.id.bt104);
		Btn105 = (ImageButton) findViewById(R.id.bt105);

		action100();

		// Copying the database and preparing music run off the UI thread, so mp can still be null
		// when the lifecycle methods run.
		new Thread(new Runnable() {
			public void run() {
				// load the config
				readConfigFile();
				connectSvr4Music();
			}
		}).start();

		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainLayout);
		layout.addView(adView);
		adView.loadAd(new AdRequest());

		Eula.show(this);

		// The host is checked in on every creation, so state_host is 1000 before any button is
		// pressed.
		alljyonHostInit();

		Log.d(TAG, "onCreate Main");
	}

	/*** startActivityForResult */
	private final int REQUEST_CODE = 22;

	/**
	 * Created while the activity is constructed, so it handles messages on the UI thread. Message
	 * 888 opens UserManualW22 and 666 opens UserManualW23, both with data "5"; any other value is
	 * ignored.
	 */
	public Handler myHandler = new Handler() {
		// 重写消息处理函数
		public final void handleMessage(Message msg) {
			// 定义处理消息的动作
			switch (msg.what) {
			case 888:
			{
				Intent intent = new Intent(UserMain.this, UserManualW22.class);
				intent.setData(Uri.parse(String.format("%d", 5)));
				startActivityForResult(intent, REQUEST_CODE);
			}
				break;
			case 666:
			{
				Intent intent = new Intent(UserMain.this, UserManualW23.class);
				intent.setData(Uri.parse(String.format("%d", 5)));
				startActivityForResult(intent, REQUEST_CODE);
			}
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// The returned data string becomes a message code: a result "888" opens
				// UserManualW22. Non-numeric data throws NumberFormatException, and null data
				// throws NullPointerException.
				myHandler.sendEmptyMessage(Integer.parseInt(data.getDataString()));
			}
			break;
		case VOICE_RECOGNITION_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				ArrayList<String> thingsYouSaid = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				String maj = "";
				Resources res = getResources();

				// Alternatives are joined in order until the joined text equals the voicemaj
				// string; for results "a", "b", "c" maj grows "a", "ab", "abc" and stops at the
				// first match. The toast shows whatever was joined.
				for (int i = 0; i < thingsYouSaid.size(); i++) {
					maj = maj + thingsYouSaid.get(i);
					if (res.getString(R.string.voicemaj).equals(maj)) {
						break;
					}
				}
				Toast.makeText(this, maj, Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	private void readConfigFile() {
		SharedPreferences mPreference;
		SharedPreferences.Editor mPreferenceEditor;

		mPreference = getSharedPreferences("leeego_cfg", Context.MODE_PRIVATE);

		mPreferenceEditor = mPreference.edit();

		int cnt = mPreference.getInt("sgfFileInsted", 0);
		// The database is copied only while the stored counter is below 6. A failed copy leaves the
		// counter as it is, so the next start tries again.
		if (cnt < 6) {
			try {
				DataBaseHelper myDbHelper = new DataBaseHelper(UserMain.this);
				myDbHelper.createDataBase();
				Log.i("copy db files", "success");
			} catch (IOException ioe) {
				Log.i("setring", ioe.getMessage());
				// Returning before the commit keeps the counter below 6, so the copy is retried on
				// the next start.
				return;
			}
			// Marks the copy as done and resets the stored order, style and pokerid values in one
			// commit.
			mPreferenceEditor.putInt("sgfFileInsted", 6);
			mPreferenceEditor.putInt("nOrder", 0);
			mPreferenceEditor.putInt("nStyleNow", 0);
			mPreferenceEditor.putInt("nEachStyle0", 0);
			mPreferenceEditor.putInt("nEachStyle2", 0);
			mPreferenceEditor.putInt("pokerid", 0);
			mPreferenceEditor.commit();
		}
	}

	/**
	 * Buttons 101, 102 and 105 check the host in again if it was stopped, while 104 stops it
	 * before opening UserManualW23. Button 103 uses startActivity, so its screen never reports
	 * back to onActivityResult.
	 */
	private void action100() {
		Btn101.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (state_host <= 0) {
					alljyonHostInit();
				}
				Intent intent = new Intent(UserMain.this, UserManualW21.class);
				intent.setData(Uri.parse(String.format("%d", 10)));
				startActivityForResult(intent, REQUEST_CODE);
			}
		});

		Btn105.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (state_host <= 0) {
					alljyonHostInit();
				}

				Intent intent = new Intent(UserMain.this, UserManualW21.class);
				intent.setData(Uri.parse(String.format("%d", 5)));
				startActivityForResult(intent, REQUEST_CODE);
			}
		});

		Btn102.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (state_host <= 0) {
					alljyonHostInit();
				}
				Intent intent = new Intent(UserMain.this, UserManualW22.class);
				intent.setData(Uri.parse(String.format("%d", 5)));
				startActivityForResult(intent, REQUEST_CODE);
			}
		});

		Btn103.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(UserMain.this, UserManualWnd.class);
				intent.setData(Uri.parse(String.format("%d", 5666)));
				startActivity(intent);
			}
		});

		Btn104.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (state_host > 0) {
					alljyonHostDeinit();
				}
				Intent intent = new Intent(UserMain.this, UserManualW23.class);
				intent.setData(Uri.parse(String.format("%d", 10)));
				startActivityForResult(intent, REQUEST_CODE);
			}
		});
	}

	/**
	 * Consecutive ids from Menu.FIRST, matched in onOptionsItemSelected.
	 */
	final int menuOpen = Menu.FIRST;
	final int menuAbout = Menu.FIRST + 1;
	final int menuTest = Menu.FIRST + 2;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0,										// groupId
				menuOpen, 								// itemId
				0,										// order
				R.string.musiconoff). 					// string in res/values/strings.xml
				setIcon(android.R.drawable.ic_menu_close_clear_cancel);		// 设置图标
		menu.add(0, menuAbout, 0, R.string.about).setIcon(android.R.drawable.ic_dialog_info);
		menu.add(0, menuTest, 0, R.string.voiceinput).setIcon(android.R.drawable.ic_dialog_info);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case menuOpen:
			onMusicToggle();
			break;
		case menuAbout:
			showDialog(AboutDialog);
			break;
		case menuTest:
			onVRnow();
			break;
		}
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {

		// showDialog caches the dialog this returns, so it is built only on the first request.
		// Other ids return null.
		case AboutDialog:
			dialog = new AlertDialog.Builder(UserMain.this)
					.setIcon(android.R.drawable.ic_input_add)
					.setTitle(R.string.app_name).setMessage(R.string.aboutInfo)
					.create();
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	@Override
	public synchronized void onPause() {
		super.onPause();
		Log.d(TAG, "onPause Main");
		bResumed = false;
		// bMusicOn is only true once the player is ready, so mp is not null here. isPaused lets
		// onResume restart the music.
		if (bMusicOn) {
			mp.pause();
			isPaused = true;
		}
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		Log.d(TAG, "onResume Main");
		bResumed = true;
		if (bMusicOn) {
			// Testing isPaused keeps a resume that had no pause from calling start on a player
			// that is already playing.
			if (isPaused == true) {
				mp.start();
				isPaused = false;
			}
		}
	}

	@Override
	public synchronized void onDestroy() {
		Log.d(TAG, "onDestroy Main");
		if (state_host > 0) {
			alljyonHostDeinit();
		}
		if (adView != null) {
			adView.destroy();
		}
		// Set under the lock before release, so a music thread finishing later sees it and
		// releases its own player instead of starting it.
		bDestroyed = true;
		if (mp != null) {
			mp.release();
		}
		super.onDestroy();
	}

	private ChatApplication mChatApplication = null;

	public void alljyonHostInit() {
		mChatApplication = (ChatApplication) getApplication();
		mChatApplication.checkin();
		state_host = 1000;
	}

	public void alljyonHostDeinit() {
		Log.i(TAG, "onDestroy()");
		mChatApplication = (ChatApplication) getApplication();
		mChatApplication.hostStopChannel();
		state_host = 0;
	}

	private MediaPlayer mp = null;

	/**
	 * Does nothing until the player exists. It flips between playing and paused and keeps bMusicOn
	 * in step, so music the user paused stays paused across onPause and onResume.
	 */
	public synchronized void onMusicToggle() {
		try {
			if (mp != null) {
				if (!isPaused) {
					mp.pause();
					isPaused = true;
					bMusicOn = false;
				} else {
					if (isPaused == true) {
						mp.start();
						isPaused = false;
						bMusicOn = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void connectSvr4Music() {
	    // MediaPlayer.create returns a player that is already prepared.
	    mp = MediaPlayer.create(this, R.raw.fhcq_moonlake);
	    // Restarting on completion makes the track loop without end.
	    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				try {
					mp.start();
				} catch (Exception e) {
				e.printStackTrace();
				}
			}		        
	    });
        
		// stop() followed by prepare() moves the already-prepared player back to a state where
		// start() is allowed. It starts only while the screen is in front; else onResume starts
		// it, and a screen already gone has it released here.
		try {
			if (mp != null) {
				mp.stop();
			}
			mp.prepare();
			synchronized (this) {
				if (bDestroyed) {
					mp.release();
					return;
				}
				if (bResumed) {
					mp.start();
				}
				// A player started here is marked as playing; one held back while the screen is
				// hidden is marked paused so onResume starts it.
				isPaused = !bResumed;
				bMusicOn = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void onVRnow() {
		try {
			// Without a speech recognizer, startActivityForResult throws and the catch shows a
			// toast; results arrive in onActivityResult under VOICE_RECOGNITION_REQUEST_CODE.
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say ma jiang...");
			startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
		} catch (Exception e) {
		e.printStackTrace();
			Toast.makeText(UserMain.this.getApplicationContext(),
					"VR error",
					Toast.LENGTH_LONG).show();
		}
	}
}
