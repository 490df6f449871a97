/*
 * Plays a fight game to its end on the host side. W22 deals four seats and hosts the channel, and
 * a Peer joins it to play seat 2 by sending one discard. The test then runs the game to its end
 * and checks that the peer heard each kind of message and that the scores balance.
 */
package com.privelor.ideapoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.privelor.AppDriver;
import com.privelor.AppRunner;
import com.privelor.chat.Peer;
import com.privelor.fight.R;
import com.privelor.ideago.UserMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The fight game: W22 hosts "Majhong" and seat 2 is played from another device. */
@RunWith(AppRunner.class)
public class FightGameTest {
	private AppDriver driver;
	private Peer peer;

	@Before
	public void setUp() {
		driver = new AppDriver();
		peer = new Peer();
	}

	@After
	public void tearDown() throws InterruptedException {
		peer.close();
		driver.shutdown();
	}

	@Test
	public void seatTwoIsPlayedFromTheOtherDeviceToTheEndOfTheGame() throws Exception {
		UserMain main = driver.launch();
		main.findViewById(R.id.bt102).performClick();
		final UserManualW22 w22 = (UserManualW22) driver.startNext(main);
		final PokerPlayView view = (PokerPlayView) w22.findViewById(R.id.majView);
		final jPokerAPI api = view.apiPoker;

		// Runs the activity briefly; after that, the host state is still 0.
		driver.run(w22, 2);
		assertEquals("no channel to join yet", 0, w22.PokerSvrStateHostNow());
		assertTrue(driver.runUntil(w22, () -> view.statemachine >= 300, 10));
		for (int seat = 0; seat < 4; seat++) {
			for (int slot = 0; slot < 13; slot++) {
				assertTrue("13 tiles dealt to each seat", api.GetPaiInHand(seat)[slot] >= 0);
			}
		}
		// The peer joins only once the host state reaches 2000; Peer adds its prefix to "Majhong".
		assertTrue("hosted and joined", driver.runUntil(w22, () -> w22.PokerSvrStateHostNow() == 2000, 30));
		peer.join("Majhong");

		assertTrue(driver.runUntil(w22, () -> view.statemachine == 1300 && api.GetState(2) == 1, 600));
		// This picks the second concealed slot, since PaiStart counts the exposed slots in front.
		int slot = api.GetPaiStart(2) + 1;
		int tile = api.GetPaiInHand(2)[slot];
		int discarded = api.GetOutNum(2);
		// This is the same text WatchGameTest expects from its watcher's discard: the header, seat
		// 2, and the slot last.
		peer.send("20131001,2,10,1," + slot);
		driver.idle();
		assertEquals(0, api.GetState(2));
		assertEquals(discarded + 1, api.GetOutNum(2));
		assertEquals(tile, api.GetOutPai(2)[discarded]);

		assertTrue(driver.runUntil(w22, () -> view.statemachine == 700, 3000));
		// Each header must have reached the peer at least once during the game.
		for (String header : new String[] { "20130001", "20130005", "20130011", "20130021", "20130031", "20132031" }) {
			assertFalse(header, peer.receivedWith(header).isEmpty());
		}
		int sum = 0, best = Integer.MIN_VALUE;
		for (int seat = 0; seat < 4; seat++) {
			sum += api.GetFenshu(seat);
			best = Math.max(best, api.GetFenshu(seat));
		}
		assertEquals("what one wins the others pay", 0, sum);
		assertTrue("a win, or a drawn game with ten tiles or fewer left", best > 0 || api.ZmGetMajNum() <= 10);
	}
}
