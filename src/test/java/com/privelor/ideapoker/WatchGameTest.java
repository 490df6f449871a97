/*
 * Puts the app on the watching side: a Peer hosts "Majhong", W23 joins it, and the host then
 * pushes state messages that the watcher must mirror into its own seats, rotated by two. The test
 * also checks how seat 1's discards are laid out when drawn, that a touch discard goes back to the
 * host as text, and whose win a result message marks.
 */
package com.privelor.ideapoker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.privelor.AppDriver;
import com.privelor.AppRunner;
import com.privelor.chat.Peer;
import com.privelor.fight.R;
import com.privelor.ideago.UserMain;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Watching: W23 joins the host's "Majhong", mirrors its state and plays seat 2. */
@RunWith(AppRunner.class)
public class WatchGameTest {
	private AppDriver driver;
	private Peer host;

	@Before
	public void setUp() {
		driver = new AppDriver();
		host = new Peer();
	}

	@After
	public void tearDown() throws InterruptedException {
		host.close();
		driver.shutdown();
	}

	/**
	 * Builds header,seat,1,count,values...; for example, message("20130005", 2, 0, 0, 0, 0) gives
	 * "20130005,2,1,4,0,0,0,0".
	 */
	private static String message(String header, int seat, int... values) {
		StringBuilder sb = new StringBuilder(header + "," + seat + ",1," + values.length);
		for (int v : values) {
			sb.append(',').append(v);
		}
		return sb.toString();
	}

	/**
	 * Unlike the touch helper in FreeGameTest, this one takes the point in view pixels, unscaled.
	 */
	private static void touch(PokerPlayWatch view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void theWatcherMirrorsTheHostAndSendsItsDiscard() throws Exception {
		host.host("Majhong");
		UserMain main = driver.launch();
		main.findViewById(R.id.bt104).performClick();
		final UserManualW23 w23 = (UserManualW23) driver.startNext(main);
		final PokerPlayWatch view = (PokerPlayWatch) w23.findViewById(R.id.majView);
		assertTrue("joined", driver.runUntil(w23, () -> w23.PokerSvrStateJoinNow() == 2000, 30));
		assertTrue(driver.runUntil(w23, () -> view.statemachine == 300, 10));

		// This is the hand that the next messages carry for the host's seat 2.
		int[] hand = { 0, 1, 2, 5, 5, 9, 10, 11, 20, 21, 22, 30, 31 };
		// 30 discard slots followed by the count, which is 2 here: the discards 33 and 27.
		int[] discards = new int[31];
		discards[0] = 33;
		discards[1] = 27;
		discards[30] = 2;
		int[] wall = new int[34];
		// The first 10 stacks of the side are already drawn.
		Arrays.fill(wall, 0, 10, -1);
		// the host's seat 2 is the watcher's own seat 0; its seat 3 is the watcher's seat 1
		host.sendToHosted(message("20130031", 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 150, -50, -50, -50, 70, 300, 300, 20, 1));
		// 13 hand tiles, then the new tile 7, then 0.
		host.sendToHosted(message("20130001", 2, 0, 1, 2, 5, 5, 9, 10, 11, 20, 21, 22, 30, 31, 7, 0));
		host.sendToHosted(message("20130005", 2, 0, 0, 0, 0));
		host.sendToHosted("20130011,3,1,two"); // not a number: passed over
		host.sendToHosted(message("20130011", 3, discards));
		host.sendToHosted(message("20130021", 2, wall));
		driver.run(w23, 1);

		// Host seat 2 lands in watcher seat 0 and host seat 3 in watcher seat 1. Scores follow the
		// same mapping, so host seat 0's 150 shows at watcher seat 2.
		assertArrayEquals(hand, Arrays.copyOf(w23.GetPaiInHand(0), 13));
		assertEquals(1, w23.GetState(0));
		assertEquals(7, w23.GetNewPai(0));
		assertEquals(2, w23.GetOutNum(1));
		assertEquals(33, w23.GetOutPai(1)[0]);
		int[] side = new int[34];
		w23.GetPaiqiang2(0, side);
		// The side reads -1 up to stack 9 and tile 0 from stack 10 on.
		assertEquals(-1, side[9]);
		assertEquals(0, side[10]);
		// The 70 from the score message is read back as the wall count.
		assertEquals(70, w23.ZmGetMajNum());
		assertEquals(150, w23.GetFenshu(2));
		assertEquals(-50, w23.GetFenshu(0));

		// seat 1 with 20 discards: rows of 10 and 8 and the 2 left over, each tile drawn once
		discards = new int[31];
		discards[30] = 20;
		host.sendToHosted(message("20130011", 3, discards));
		driver.run(w23, 1);
		final Map<Integer, Integer> columns = new HashMap<Integer, Integer>();
		// A canvas that draws nothing and only tallies seat 1 tile bitmaps by their left edge, so
		// each column of discards can be counted.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
				if (src.top == 166) { // a seat 1 tile
					columns.merge(dst.left, 1, Integer::sum);
				}
			}
		});
		float ratioH = (Float) AppDriver.field(view, "ratioH");
		// The columns are 31 apart: 565, 534 and 503, each scaled by ratioH.
		assertEquals(Integer.valueOf(10), columns.get((int) (565 * ratioH)));
		assertEquals(Integer.valueOf(8), columns.get((int) (534 * ratioH)));
		assertEquals(Integer.valueOf(2), columns.get((int) (503 * ratioH)));

		// discard hand slot 5 by touch: slide onto it and lift
		float x = (5 * 56 + 2 + 20) * view.getWidth() / 800f;
		float y = 520 * view.getHeight() / 600f;
		touch(view, MotionEvent.ACTION_MOVE, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
		driver.idle();
		// Exactly one message arrives: the watcher reports its own seat 0 as the host's seat 2 and
		// names slot 5.
		assertEquals(Arrays.asList("20131001,2,10,1,5"), host.receivedWith("20131001"));

		// the host's seat 3 wins on a discard: the watcher takes its own seat 1 as the winner
		host.sendToHosted(message("20130031", 0, 0, 0, 0, 0, 0, 0, 1, 1, 3, -50, -50, -50, 150, 70, 300, 300, 20, 0));
		driver.run(w23, 1);
		int winner = (Integer) AppDriver.field(view, "m_nHuWho");
		// The winning host seat 3 maps to watcher seat 1, which now holds 150.
		assertEquals(1, winner);
		assertEquals(150, w23.GetFenshu(winner));
	}
}
