package com.privelor.ideapoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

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
		main = driver.start(UserMain.class, new Intent(Intent.ACTION_MAIN));
	}

	@After
	public void tearDown() throws InterruptedException {
		driver.shutdown();
	}

	private UserManualW21 open(int button) throws Exception {
		main.findViewById(button).performClick();
		return (UserManualW21) driver.startNext(main);
	}

	private static jPokerAPI engine(UserManualW21 w21) {
		return ((PokerPlayView) w21.findViewById(R.id.majFree)).apiPoker;
	}

	@Test
	public void aNewGameIsPlayedToItsEndAndItsScoresAreKeptForContinue() throws Exception {
		SharedPreferences saved = main.getSharedPreferences("leeego_cfg", Context.MODE_PRIVATE);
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
		assertEquals("52 dealt, the dealer's first draw perhaps taken", 84, dealt, 1);
		assertTrue(driver.runUntil(w21, () -> view.statemachine == 700, 3000));
		int[] scores = new int[4];
		int sum = 0;
		for (int seat = 0; seat < 4; seat++) {
			scores[seat] = api.GetFenshu(seat);
			sum += scores[seat];
		}
		assertEquals(0, sum);
		assertTrue(api.ZmGetMajNum() < dealt);

		w21.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		driver.idle();
		assertTrue(w21.isFinishing());
		driver.destroy(w21);
		assertEquals(scores[0], saved.getInt("scoreSouth", -1));
		assertEquals(scores[3], saved.getInt("scoreEast", -1));

		UserManualW21 again = open(R.id.bt101);
		for (int seat = 0; seat < 4; seat++) {
			assertEquals("continue starts from the saved scores", scores[seat], engine(again).GetFenshu(seat));
		}
	}
}
