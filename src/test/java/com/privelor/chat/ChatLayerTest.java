/*
 * Checks the chat layer end to end under Robolectric. Each test starts AllJoynService through
 * ChatApplication.checkin and lets AppDriver run the bus thread. A Peer plays the other device,
 * which hosts, joins, sends and stops. Every event string ChatApplication sends is recorded, and
 * the assertions read the channel state, error module, history and what the peer received.
 */
package com.privelor.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privelor.AppDriver;
import com.privelor.AppRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The chat layer's rules, with a second bus attachment playing the other device. */
@RunWith(AppRunner.class)
public class ChatLayerTest {
	private AppDriver driver;
	private ChatApplication app;
	private Peer peer;
	/**
	 * Synchronized because observers are notified on the bus thread as well as on the test thread.
	 */
	private final List<Object> events = Collections.synchronizedList(new ArrayList<Object>());

	@Before
	public void setUp() {
		driver = new AppDriver();
		app = (ChatApplication) driver.app;
		app.addObserver(new Observer() {
			public void update(Observable o, Object arg) {
				events.add(arg);
			}
		});
		// checkin asks for the service; idle then creates it through AppDriver and runs its
		// CONNECT before the peer exists.
		app.checkin();
		driver.idle();
		peer = new Peer();
	}

	@After
	public void tearDown() throws InterruptedException {
		peer.close();
		driver.shutdown();
	}

	/**
	 * Every join uses "Majhong", the only channel name whose advertisement raises ADD_MAJ.
	 */
	private void join() {
		app.useSetChannelName("Majhong");
		app.useJoinChannel();
		driver.idle();
	}

	@Test
	public void joiningWithNoChannelIsAUseError() {
		// No one advertises the name, so joinSession fails, the state stays IDLE and the error is
		// charged to USE.
		join();
		assertTrue(events.contains("ALLJOYN_ERROR_EVENT"));
		assertEquals(ChatApplication.Module.USE, app.getErrorModule());
		assertEquals(AllJoynService.UseChannelState.IDLE, app.useGetChannelState());
	}

	@Test
	public void aJoinedChannelCarriesMessagesEachWayOnce() throws Exception {
		peer.host("Majhong");
		driver.idle();
		assertEquals("a Majhong channel appeared", AllJoynService.UseChannelState.ADD_MAJ, app.useGetChannelState());
		join();
		assertEquals(AllJoynService.UseChannelState.JOINED, app.useGetChannelState());

		app.newLocalUserMessage("20131001,2,10,1,5");
		driver.idle();
		peer.sendToHosted("20130031,0,1,18");
		peer.sendToHosted("20130001,2,1,15");
		driver.idle();
		assertEquals(Arrays.asList("20131001,2,10,1,5"), peer.received);
		assertEquals("the other's, in order, and not our own", Arrays.asList("20130031,0,1,18", "20130001,2,1,15"), app.getHistory());
		assertEquals("each message once", 0, app.getHistory().size());

		app.useLeaveChannel();
		driver.idle();
		assertEquals(AllJoynService.UseChannelState.IDLE, app.useGetChannelState());
		// After leaving, newLocalUserMessage returns early, so the peer's count stays at one.
		app.newLocalUserMessage("20131001,2,10,1,6");
		driver.idle();
		assertEquals("nothing is sent when not joined", 1, peer.received.size());
	}

	@Test
	public void theMemberSeesTheChannelGoWhenItsHostStops() {
		peer.host("Majhong");
		join();
		peer.stopHosting("Majhong");
		driver.idle();
		assertEquals(AllJoynService.UseChannelState.REMOV_MAJ, app.useGetChannelState());
	}

	@Test
	public void aHostedChannelIsJoinedByBothDevicesAndClosedByTheHost() throws Exception {
		app.hostSetChannelName("Majhong");
		app.hostInitChannel();
		app.hostStartChannel();
		driver.idle();
		assertTrue(peer.found.contains(Peer.PREFIX + "Majhong"));
		// The app both hosts and joins its own channel here, and the peer joins it too.
		join();
		peer.join("Majhong");
		assertEquals(AllJoynService.UseChannelState.JOINED, app.useGetChannelState());

		peer.send("20131001,2,10,1,3");
		app.newLocalUserMessage("20130031,0,1,18");
		driver.idle();
		assertEquals("the host gets it once, though it is host and member", Arrays.asList("20131001,2,10,1,3"), app.getHistory());
		assertEquals(Arrays.asList("20130031,0,1,18"), peer.received);

		app.hostStopChannel();
		driver.idle();
		// Stopping the host ends the hosted session, which both the peer and the app's own joined
		// session see as lost.
		assertTrue(peer.lost);
		assertEquals(AllJoynService.UseChannelState.REMOV_MAJ, app.useGetChannelState());
	}
}
