/*
 * Runs a free game through the view's own timer. Saved scores are seeded, a new game is opened and
 * must start from zero, and one discard is made by touch. The game is then driven to its end and
 * the corner taps are checked. Leaving saves the scores, so continue loads them.
 */
package com.privelor.ideapoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.privelor.AppDriver;
import com.privelor.AppRunner;
import com.privelor.fight.R;
import com.privelor.ideago.UserMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** The free game, played by the view's own timer to its end; its scores carry on. */
@RunWith(AppRunner.class)
public class FreeGameTest {
	private AppDriver driver;
	private UserMain main;

	@Before
	public void setUp() {
		driver = new AppDriver();
		main = driver.launch();
	}

	@After
	public void tearDown() throws InterruptedException {
		driver.shutdown();
	}

	/**
	 * Clicks a main-menu button and returns the W21 window that it started.
	 */
	private UserManualW21 open(int button) throws Exception {
		main.findViewById(button).performClick();
		return (UserManualW21) driver.startNext(main);
	}

	/** A touch at a point of the 800x600 table. */
	private static void touch(PokerPlayView view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Scales the point from the 800x600 table to the view's size: x 190 stays 190 on an
		// 800-wide view and becomes 380 on a 1600-wide view.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x * view.getWidth() / 800f, y * view.getHeight() / 600f, 0));
	}

	private static jPokerAPI engine(UserManualW21 w21) {
		return ((PokerPlayView) w21.findViewById(R.id.majFree)).apiPoker;
	}

	@Test
	public void aNewGameIsPlayedToItsEndAndItsScoresAreKeptForContinue() throws Exception {
		SharedPreferences saved = main.getSharedPreferences("leeego_cfg", Context.MODE_PRIVATE);
		// These are saved scores that a new game must ignore; they are overwritten when the game
		// is left.
		saved.edit().putInt("scoreSouth", 300).putInt("scoreWest", -100).putInt("scoreNorth", -100)
				.putInt("scoreEast", -100).putInt("pokerid", 2012).commit();
		final UserManualW21 w21 = open(R.id.bt105);
		final PokerPlayView view = (PokerPlayView) w21.findViewById(R.id.majFree);
		jPokerAPI api = engine(w21);
		for (int seat = 0; seat < 4; seat++) {
			assertEquals("a new game starts from 0", 0, api.GetFenshu(seat));
		}
		assertTrue(driver.runUntil(w21, () -> view.statemachine >= 300, 10));
		int dealt = api.ZmGetMajNum();
		// 136 - 4 x 13 = 84 tiles stay on the wall, with one tile of slack for the first draw.
		assertEquals("52 dealt, the dealer's first draw perhaps taken", 84, dealt, 1);

		// discard by touch: slide onto hand slot 3 and lift
		assertTrue(driver.runUntil(w21, () -> api.GetState(0) == 1 && view.statemachine == 300, 600));
		int tile = api.GetPaiInHand(0)[3];
		int discarded = api.GetOutNum(0);
		// The point is 3 * 56 + 2 + 20 = 190 across and 520 down; a move followed by a lift
		// discards the tile under it.
		touch(view, MotionEvent.ACTION_MOVE, 3 * 56 + 2 + 20, 520);
		touch(view, MotionEvent.ACTION_UP, 3 * 56 + 2 + 20, 520);
		assertEquals(discarded + 1, api.GetOutNum(0));
		assertEquals(tile, api.GetOutPai(0)[discarded]);
		assertEquals(0, api.GetState(0));

		assertTrue(driver.runUntil(w21, () -> view.statemachine == 700, 3000));
		int[] scores = new int[4];
		int sum = 0;
		for (int seat = 0; seat < 4; seat++) {
			scores[seat] = api.GetFenshu(seat);
			sum += scores[seat];
		}
		// The scores balance: what one seat wins, the others pay.
		assertEquals(0, sum);
		assertTrue(api.ZmGetMajNum() < dealt);
		// the minimise corner toggles the score panel; the close corner starts the next game
		touch(view, MotionEvent.ACTION_MOVE, 790, 10);
		touch(view, MotionEvent.ACTION_UP, 790, 10);
		assertEquals(464, AppDriver.field(view, "state_draw"));
		touch(view, MotionEvent.ACTION_MOVE, 10, 10);
		touch(view, MotionEvent.ACTION_UP, 10, 10);
		assertEquals(200, view.statemachine);

		// Back asks for confirmation, and yes finishes the window.
		w21.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		driver.idle();
		assertTrue(w21.isFinishing());
		// Destroying the window writes the scores: South from seat 0 and East from seat 3.
		driver.destroy(w21);
		assertEquals(scores[0], saved.getInt("scoreSouth", -1));
		assertEquals(scores[3], saved.getInt("scoreEast", -1));

		// bt101 continues from the saved scores.
		UserManualW21 again = open(R.id.bt101);
		for (int seat = 0; seat < 4; seat++) {
			assertEquals("continue starts from the saved scores", scores[seat], engine(again).GetFenshu(seat));
		}
	}
}
