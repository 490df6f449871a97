/*
 * Pins down the rules of the jPokerAPI engine: the 136-tile wall of four 34-stack sides drawn from
 * both ends, what NewGame resets, winning hands, chi, peng and gang claims, discards, and the
 * group scores the computer players judge by. Each test gets a fresh engine, initialised and with
 * a new game dealt. deal sets a seat's 13 hand slots and slots copies a range of them. Tile values
 * run from 0 to 33, and each value is present four times.
 */
package com.privelor.ideapoker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** The rules of the native engine behind jPokerAPI, as PokerPlayView relies on them. */
public class EngineTest {
	private jPokerAPI api;

	@Before
	public void setUp() {
		api = new jPokerAPI();
		// Init must succeed before any other call.
		assertTrue(api.Init(800, 640) > 0);
		api.NewGame();
	}

	private void deal(int seat, int... tiles) {
		api.SetPaiInHand(seat, tiles, 13);
	}

	private int[] slots(int seat, int from, int to) {
		return Arrays.copyOfRange(api.GetPaiInHand(seat), from, to);
	}

	@Test
	public void theWallIsFourSidesDrawnFromBothEnds() {
		int[][] sides = new int[4][34];
		int[] count = new int[34];
		// Every side has 34 stacks and every value 0..33 turns up exactly 4 times: 4 x 34 = 136.
		for (int s = 0; s < 4; s++) {
			api.GetPaiqiang2(s, sides[s]);
			for (int t : sides[s]) {
				count[t]++;
			}
		}
		for (int t = 0; t < 34; t++) {
			assertEquals(4, count[t]);
		}
		assertEquals(136, api.ZmGetMajNum());

		// Normal draws go forward from the start stack (6, then 7); replacement draws for a gang
		// go backward (5, then 4). Four draws leave 132.
		api.SetStart(1, 6);
		assertEquals(sides[1][6], api.ZmGetPai());
		assertEquals(sides[1][7], api.ZmGetPai());
		assertEquals(sides[1][5], api.ZmGetGangPai());
		assertEquals(sides[1][4], api.ZmGetGangPai());
		assertEquals(132, api.ZmGetMajNum());
		int[] side = new int[34];
		api.GetPaiqiang2(1, side);
		// Drawn stacks read -1, while the neighbours at 3 and 8 are still there.
		assertArrayEquals(new int[] { sides[1][3], -1, -1, -1, -1, sides[1][8] }, Arrays.copyOfRange(side, 3, 9));

		for (int i = 0; i < 132; i++) {
			assertTrue(api.ZmGetPai() >= 0);
		}
		// An empty wall answers -1 to both kinds of draw.
		assertEquals(0, api.ZmGetMajNum());
		assertEquals(-1, api.ZmGetPai());
		assertEquals(-1, api.ZmGetGangPai());

		// the wall is a ring: from the last stacks of side 3 on to side 0
		api.NewGame();
		api.GetPaiqiang2(3, sides[3]);
		api.GetPaiqiang2(0, sides[0]);
		// Starting at stack 32 of side 3, the third draw wraps to stack 0 of side 0, while the
		// first backward draw takes 31.
		api.SetStart(3, 32);
		assertEquals(sides[3][32], api.ZmGetPai());
		assertEquals(sides[3][33], api.ZmGetPai());
		assertEquals(sides[0][0], api.ZmGetPai());
		assertEquals(sides[3][31], api.ZmGetGangPai());
	}

	@Test
	public void newGameClearsTheTableButNotTheScores() {
		deal(0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
		api.SetNewPai(0, 20);
		// Slot 14 is the slot past the 13 hand slots; it holds the drawn tile.
		api.OutPai(0, 14);
		// SetFenshu adds to a seat's score, and NewGame keeps that score.
		api.SetFenshu(0, 300);
		api.NewGame();
		assertEquals(0, api.GetOutNum(0));
		assertEquals(0, api.GetState(0));
		assertEquals(-1, api.GetPaiInHand(0)[0]);
		assertEquals(0, api.GetPaiStart(0));
		assertEquals(300, api.GetFenshu(0));
	}

	@Test
	public void winningHandsAreSetsAndOnePair() {
		// Four complete sets and a lone 33 waiting for its pair.
		deal(1, 0, 1, 2, 9, 10, 11, 18, 19, 20, 27, 27, 27, 33);
		api.SetOutPai(1, 33);
		assertEquals("the weighed discard completes the pair", 1, api.ThinkHupai(1));
		api.SetOutPai(1, 32);
		assertEquals(0, api.ThinkHupai(1));
		// With no discard to weigh and no drawn tile, nothing completes the pair.
		api.SetOutPai(1, -1);
		assertEquals(0, api.ThinkHupai(1));
		api.SetNewPai(1, 33);
		assertEquals("with a drawn tile the drawn tile counts", 1, api.ThinkHupai(1));
		api.SetNewPai(1, 2);
		assertEquals(0, api.ThinkHupai(1));

		// an exposed triple counts as a set
		deal(2, 4, 4, 5, 6, 7, 9, 9, 12, 13, 14, 20, 21, 30);
		// The 9 pung is claimed and exposed. After the extra tile is discarded, 4,4 + 5,6,7 +
		// 12,13,14 + 20,21 wait on 22, and 23 makes nothing.
		api.SetOutPai(2, 9);
		api.SetPeng(2);
		api.OutPai(2, 14);
		api.SetOutPai(2, 22);
		assertEquals(1, api.ThinkHupai(2));
		api.SetOutPai(2, 23);
		assertEquals(0, api.ThinkHupai(2));
	}

	@Test
	public void chiListsEachWayAndMakesTheRunOfItsType() {
		deal(1, 2, 3, 5, 6, 27, 27, 28, 28, 29, 30, 31, 32, 33);
		api.SetOutPai(1, 4);
		// There are three ways to use the 4: 4,5,6, then 3,4,5, then 2,3,4. The list holds two
		// slots per way, so it has six entries.
		assertEquals(3, api.CheckEat(1));
		assertEquals(6, api.ArrEatGetSize());
		int[] ways = new int[6];
		for (int i = 0; i < 6; i++) {
			ways[i] = api.ArrEatGetAt(i);
		}
		// (5,6) for type 0, (3,5) for type 1, (2,3) for type 2, as hand slots, lower tile first
		assertArrayEquals(new int[] { 2, 3, 1, 2, 0, 1 }, ways);

		api.SetOutPai(1, 9);
		assertEquals("no run across suits", 0, api.CheckEat(1));
		api.SetOutPai(1, 28);
		assertEquals("no run of honours", 0, api.CheckEat(1));

		int[][] runs = { { 4, 5, 6 }, { 3, 4, 5 }, { 2, 3, 4 } };
		for (int type = 0; type < 3; type++) {
			deal(1, 2, 3, 5, 6, 27, 27, 28, 28, 29, 30, 31, 32, 33);
			api.SetOutPai(1, 4);
			// Each type moves its run to slots 0..2 and marks those slots exposed by raising
			// PaiStart to 3; the hand's last tile, 33, moves out as the new tile.
			api.SetChi(1, type);
			assertArrayEquals(runs[type], slots(1, 0, 3));
			assertEquals(3, api.GetPaiStart(1));
			assertEquals("14 tiles and no draw: discard next", 1, api.GetState(1));
			assertEquals(33, api.GetNewPai(1));
		}
	}

	@Test
	public void pengAndTheGangOnADiscard() {
		deal(2, 7, 7, 7, 10, 11, 12, 15, 15, 20, 21, 22, 30, 31);
		int[] peng = new int[1];
		api.SetOutPai(2, 15);
		// CheckGang returns 1 only when the hand holds three of the discard, and writes 1 into
		// peng[0] when the hand holds a pair of it. A 30 with one copy gives 0 for both.
		assertEquals(0, api.CheckGang(2, peng));
		assertEquals(1, peng[0]);
		api.SetOutPai(2, 7);
		assertEquals(1, api.CheckGang(2, peng));
		api.SetOutPai(2, 30);
		assertEquals(0, api.CheckGang(2, peng));
		assertEquals(0, peng[0]);

		api.SetOutPai(2, 15);
		api.SetPeng(2);
		// The claimed triple goes to the front and the other tiles keep their order; the state is
		// 1, as after chi.
		assertArrayEquals(new int[] { 15, 15, 15, 7, 7, 7, 10, 11, 12, 20, 21, 22, 30, 31 }, api.GetPaiInHand(2));
		assertEquals(1, api.GetState(2));

		int[] side3 = new int[34];
		api.GetPaiqiang2(3, side3);
		// Starting at stack 0 of side 0 makes the backward replacement draw wrap to the last stack
		// of side 3.
		api.SetStart(0, 0);
		deal(2, 7, 7, 7, 10, 11, 12, 15, 15, 20, 21, 22, 30, 31);
		api.SetOutPai(2, 7);
		api.SetGang(2, 7);
		assertArrayEquals(new int[] { 7, 7, 7, 10, 11, 12, 15, 15, 20, 21, 22, 30, 31, -1 }, api.GetPaiInHand(2));
		// The first entry is 1 here. In selfGangsConcealedAndAdded it is 2 for the concealed gang
		// and 1 again for the added one.
		assertArrayEquals(new int[] { 1, 0, 0, 0 }, api.GetGangPai(2));
		// State 0: the seat must draw a replacement before it discards.
		assertEquals(0, api.GetState(2));
		api.SetNewPai(2, api.ZmGetGangPai());
		assertEquals("the replacement comes from the other end", side3[33], api.GetNewPai(2));
		// One tile has gone from the 136.
		assertEquals(135, api.ZmGetMajNum());
	}

	@Test
	public void selfGangsConcealedAndAdded() {
		deal(0, 3, 3, 3, 10, 11, 12, 15, 16, 17, 20, 21, 22, 30);
		api.SetNewPai(0, 3);
		// The drawn 3 makes four of them, counted both as a gang of its own and as a CaGang, each
		// listing value 3.
		assertEquals(1, api.CheckGangSelf(0));
		assertEquals(3, api.ArrGangGetAt(0));
		assertEquals(1, api.CheckCaGangSelf(0));
		assertEquals(3, api.CaGangGetAt(0));
		api.SetGang(0, 3);
		assertArrayEquals(new int[] { 3, 3, 3, 10, 11, 12, 15, 16, 17, 20, 21, 22, 30, -1 }, api.GetPaiInHand(0));
		assertArrayEquals(new int[] { 2, 0, 0, 0 }, api.GetGangPai(0));
		assertEquals(0, api.GetState(0));

		deal(0, 3, 3, 3, 3, 11, 12, 15, 15, 16, 17, 20, 21, 22);
		api.SetNewPai(0, 30);
		assertEquals("four in the hand, drawn tile aside", 1, api.CheckGangSelf(0));
		api.SetNewPai(0, -1);
		assertEquals("no gang of its own without a drawn tile", 0, api.CheckGangSelf(0));

		// the fourth tile added to an exposed triple
		api.SetOutPai(0, 15);
		api.SetPeng(0);
		api.OutPai(0, 14);
		api.SetNewPai(0, 15);
		assertEquals(2, api.CheckGangSelf(0));
		assertEquals(3, api.ArrGangGetAt(0));
		assertEquals(15, api.ArrGangGetAt(1));
		api.SetGang(0, 15);
		assertArrayEquals(new int[] { 1, 0, 0, 0 }, api.GetGangPai(0));
		// PaiStart stays 3, because the fourth tile joins the existing exposed group.
		assertEquals(3, api.GetPaiStart(0));
		assertEquals(0, api.GetState(0));

		// a run takes no fourth tile
		deal(1, 5, 6, 10, 11, 12, 15, 16, 17, 20, 21, 22, 30, 31);
		api.SetOutPai(1, 4);
		// Chi type 0 with 4 exposes 4,5,6, and a drawn 5 cannot be added to that run.
		api.SetChi(1, 0);
		api.OutPai(1, 14);
		api.SetNewPai(1, 5);
		assertEquals(0, api.CheckCaGangSelf(1));
	}

	@Test
	public void discardsBySlotDrawnTileAndValue() {
		deal(3, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
		api.SetNewPai(3, 5);
		// Discarding slot 2 returns its value and sorts the drawn 5 into the hand, which leaves
		// slot 13 empty.
		assertEquals(2, api.OutPai(3, 2));
		assertArrayEquals(new int[] { 0, 1, 3, 4, 5, 5, 6, 7, 8, 9, 10, 11, 12, -1 }, api.GetPaiInHand(3));
		// The search starts at the given slot: from slot 0 the first 5 is at 4, and from slot 5 it
		// finds the second.
		assertEquals(4, api.FindPaiPos(3, 5, 0));
		assertEquals(5, api.FindPaiPos(3, 5, 5));
		api.SetNewPai(3, 20);
		assertEquals(20, api.OutPai(3, 14));
		api.SetNewPai(3, 33);
		// CmpOutPai discards slot 6 (value 6) and files the drawn 33 into the hand, where it ends
		// at slot 12.
		assertEquals(6, api.CmpOutPai(3, 6));
		assertEquals(33, api.GetPaiInHand(3)[12]);
		assertEquals(3, api.GetOutNum(3));
		assertTrue(api.GetOutPai(3).length >= 30);
		// The discard record keeps its order: 2, then 20, then 6.
		assertArrayEquals(new int[] { 2, 20, 6 }, Arrays.copyOf(api.GetOutPai(3), 3));
		api.RemoveOutPai(3);
		// RemoveOutPai takes one discard off the record.
		assertEquals(2, api.GetOutNum(3));
	}

	@Test
	public void theComputersJudgeByTheScaleOfGroups() {
		// A run or triple scores 300, a pair 100, and two suit tiles one or two apart 50. Tiles
		// across suits or honours side by side score 0. Groups add up: 300 + 100 + 0 = 400.
		int[][] sets = { { 0, 1, 2 }, { 27, 27, 27 }, { 5, 5 }, { 5, 6 }, { 5, 7 }, { 5, 14 }, { 27, 28 }, { 0, 1, 2, 5, 5, 30 } };
		int[] scores = { 300, 300, 100, 50, 50, 0, 0, 400 };
		for (int i = 0; i < sets.length; i++) {
			api.SetMjPaiArray(sets[i], sets[i].length);
			assertEquals(Arrays.toString(sets[i]), scores[i], api.GetMaxScore());
		}
		api.SetMjPaiArray(new int[] { 4, 5, 9, 9, 20 }, 5);
		assertEquals("the lone tile goes", 20, api.GetBadly());
		api.SetMjPaiArray(new int[] { 4, 5, 9, 9, 33, 20, 21 }, 7);
		// Scoring: 4,5 = 50, 9,9 = 100, 20,21 = 50 and 33 = 0. The isolated honour is the tile
		// given up, and the total stays 200.
		assertEquals("an isolated honour goes first", 33, api.GetBadly());
		assertEquals("judging leaves the working set as it was", 200, api.GetMaxScore());

		// a discard worth claiming: 3,4 + 5 rises by 250, and 5 closes the run 3,4,5
		int[] hand = { 3, 4, 10, 10 };
		api.SetMjPaiArray(hand, 4);
		// 3,4 scores 50 and 10,10 scores 100, for a base of 150.
		int base = api.GetMaxScore();
		api.SetMjPaiArray(new int[] { 3, 4, 10, 10, 5 }, 5);
		assertTrue(api.GetMaxScore() > base + 150);
		int[] a = new int[1], b = new int[1], c = new int[1];
		api.GetGoodTeam(a, b, c);
		assertArrayEquals(new int[] { 3, 4, 5 }, new int[] { a[0], b[0], c[0] });
		// Among three 7s, a lone 12 and a lone 21, the triple is the best group.
		api.SetMjPaiArray(new int[] { 7, 7, 12, 21, 7 }, 5);
		api.GetGoodTeam(a, b, c);
		assertArrayEquals(new int[] { 7, 7, 7 }, new int[] { a[0], b[0], c[0] });
		// a discard that only makes a wait is not worth it
		api.SetMjPaiArray(new int[] { 3, 10, 10, 20 }, 4);
		base = api.GetMaxScore();
		api.SetMjPaiArray(new int[] { 3, 10, 10, 20, 5 }, 5);
		assertTrue(api.GetMaxScore() <= base + 150);
	}

	@Test
	public void eachEngineKeepsItsOwnScores() {
		jPokerAPI other = new jPokerAPI();
		api.SetFenshu(0, 150);
		// SetFenshu adds: 150 and then -50 leaves 100.
		api.SetFenshu(0, -50);
		api.SetFenshu(3, 300);
		assertEquals(100, api.GetFenshu(0));
		assertEquals(300, api.GetFenshu(3));
		// Scores live in each instance, so the other engines still read 0.
		assertEquals(0, other.GetFenshu(0));
		assertEquals(0, new jPokerAPI().GetFenshu(3));
		for (int seat = 0; seat < 4; seat++) {
			// The sexes agree across instances, and each is 0 or 1.
			assertEquals(api.GetSex(seat), other.GetSex(seat));
			assertTrue(api.GetSex(seat) == 0 || api.GetSex(seat) == 1);
		}
	}
}
