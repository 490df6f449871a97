/*
 * Tests the main menu activity: its five image buttons, the ad view, the chat service, the licence
 * dialog that is shown only until accepted, the background music with its pause and resume, the
 * about dialog and voice input. Each test starts the activity through AppDriver and shuts the
 * driver down afterwards. eula reads the latest dialog and checks that it is the licence.
 */
package com.privelor.ideago;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.speech.RecognizerIntent;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.ads.AdView;
import com.privelor.AppDriver;
import com.privelor.AppRunner;
import com.privelor.chat.AllJoynService;
import com.privelor.fight.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class UserMainTest {
	private AppDriver driver;

	@Before
	public void setUp() {
		driver = new AppDriver();
	}

	@After
	public void tearDown() throws InterruptedException {
		driver.shutdown();
	}

	private UserMain start() {
		return driver.start(UserMain.class, new Intent(Intent.ACTION_MAIN));
	}

	private AlertDialog eula() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Licence", shadowOf(dialog).getTitle());
		return dialog;
	}

	@Test
	public void startShowsTheMenuTheEulaOnceAndTheMusic() throws Exception {
		UserMain main = start();
		// Each of the five menu buttons must be visible and carry an image.
		for (int id : new int[] { R.id.bt101, R.id.bt102, R.id.bt103, R.id.bt104, R.id.bt105 }) {
			ImageButton button = (ImageButton) main.findViewById(id);
			assertTrue(button.isShown());
			assertNotNull(button.getDrawable());
		}
		RelativeLayout layout = (RelativeLayout) main.findViewById(R.id.mainLayout);
		// The ad view must be the layout's last child.
		assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof AdView);
		assertNotNull("checked in with the chat layer", driver.service(AllJoynService.class));

		AlertDialog eula = eula();
		assertTrue(eula.isShowing());
		// Accepting finishes startup: the database is copied and the music starts, both checked
		// below once the queue has been idled.
		eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		driver.idle();
		assertFalse(main.isFinishing());
		assertTrue("the database was copied", main.getDatabasePath("privelor66.db").length() > 0);
		assertTrue("the music plays", ((MediaPlayer) AppDriver.field(main, "mp")).isPlaying());

		// A second start must show no new dialog, so the acceptance is remembered between starts.
		int dialogs = ShadowDialog.getShownDialogs().size();
		start();
		assertEquals("accepted once, not asked again", dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void refusingTheEulaClosesTheApp() {
		UserMain main = start();
		// Refusing the licence finishes the activity.
		eula().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		driver.idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void theMusicMenuPausesAndResumes() throws Exception {
		UserMain main = driver.launch();
		MediaPlayer mp = (MediaPlayer) AppDriver.field(main, "mp");
		// Menu item 1 toggles the music: the first click pauses it and the second resumes it.
		assertTrue(shadowOf(main).clickMenuItem(1));
		assertFalse(mp.isPlaying());
		shadowOf(main).clickMenuItem(1);
		assertTrue(mp.isPlaying());
	}

	@Test
	public void musicReadyOnlyAfterTheScreenLeftWaitsForIt() throws Exception {
		UserMain main = driver.launch();
		ActivityController<? extends Activity> screen = driver.controller(main);
		// The screen is paused before the music setup runs, so the music must wait until resume.
		screen.pause();
		main.connectSvr4Music(); // the start thread ends only now
		MediaPlayer mp = (MediaPlayer) AppDriver.field(main, "mp");
		assertFalse("no music behind another screen", mp.isPlaying());
		screen.resume();
		assertTrue(mp.isPlaying());
	}

	@Test
	public void theAboutMenuShowsTheAboutDialog() {
		UserMain main = driver.launch();
		// Menu item 2 opens a dialog titled with the app name and showing the about text.
		shadowOf(main).clickMenuItem(2);
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals(main.getString(R.string.app_name), shadowOf(about).getTitle());
		assertEquals(main.getString(R.string.aboutInfo), shadowOf(about).getMessage());
	}

	@Test
	public void voiceInputJoinsTheResultsUpToTheWordItWaitsFor() {
		UserMain main = driver.launch();
		// Menu item 3 asks for speech recognition through startActivityForResult.
		shadowOf(main).clickMenuItem(3);
		Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("ma", "jiang", "dice")));
		shadowOf(main).receiveResult(asked, android.app.Activity.RESULT_OK, result);
		// The two results before "dice" are joined with no space: "ma" + "jiang" gives "majiang".
		assertEquals("majiang", ShadowToast.getTextOfLatestToast());

		shadowOf(driver.app).checkActivities(true); // no speech recognizer on this device
		// With activity checking on and nothing to handle the request, the start fails and the
		// error toast shows.
		shadowOf(main).clickMenuItem(3);
		assertEquals("VR error", ShadowToast.getTextOfLatestToast());
	}
}
