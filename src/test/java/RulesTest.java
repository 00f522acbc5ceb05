/*
 * Checks the rules behind the jobs by calling the game's methods directly on the running MIDlet,
 * mostly from the main menu, where the game loop stands still and cannot change the fields the
 * test sets. Each test puts a ghost, the hand or the level into a known state, calls one method
 * such as checkHit, launch, startLevel or retry, and compares the resulting fields with worked
 * values. Phone.stop after each test fails it on any printed error.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The rules the jobs rest on, each driven on the running MIDlet. */
public class RulesTest {
	@After
	public void tearDown() {
		// Fails the test if anything was printed as an error while it ran.
		Phone.stop();
	}

	/** Started and at the main menu, where the game loop stands still. */
	static ShooterCanvas atMenu() throws Exception {
		Phone.start();
		Phone.toMainMenu();
		return Phone.game;
	}

	@Test
	public void ghostIsHitInEitherBoxAndScoresByDistanceToItsCentre() throws Exception {
		atMenu();
		Target ghost = ShooterCanvas.ghosts[0];
		ghost.reset(50, 50, 0);
		int x = ghost.posX, y = ghost.posY;
		// Points 0, 2, 4, 6 and 8 pixels right of the centre score 100, 50, 30, 20 and 10.
		int[] expected = { 100, 50, 30, 20, 10 };
		for (int d = 0; d < 5; d++) {
			ShooterCanvas.score = 0;
			assertTrue(ghost.checkHit(x + 2 * d, y));
			assertEquals("distance " + 2 * d, expected[d], ShooterCanvas.score);
		}
		ShooterCanvas.score = 0;
		// Seven pixels above the centre is outside the first box but inside the second one, and
		// scores 20.
		assertTrue("second box only", ghost.checkHit(x, y - 7));
		assertEquals(20, ShooterCanvas.score);
		// A miss returns false and adds nothing, so the score stays at 20.
		assertFalse("in neither box", ghost.checkHit(x + 8, y - 7));
		assertEquals(20, ShooterCanvas.score);
	}

	@Test
	public void launchPicksItsTierAndTheCandyWalksFromHandToPointer() throws Exception {
		atMenu();
		Slingshot hand = ShooterCanvas.player;
		// Each case is pointer x, pointer y and the expected tier: straight above the hand at 46
		// the tier goes from 5 down to 1 as the pointer lowers; at y 70 it rises as the pointer
		// moves sideways from the hand.
		int[][] cases = { { 46, 10, 5 }, { 46, 20, 4 }, { 46, 40, 3 }, { 46, 60, 2 }, { 46, 70, 1 },
				{ 122, 70, 4 }, { 100, 70, 3 }, { 75, 70, 2 } };
		for (int[] c : cases) {
			hand.reset(46, 102);
			hand.targetX = c[0];
			hand.targetY = c[1];
			hand.chargeLevel = Slingshot.maxCharge;
			hand.launch();
			assertEquals(c[0] + "," + c[1], c[2], hand.shotType);
		}
		// A pointer 114 pixels to the side of the hand gives the top tier, 5.
		hand.reset(6, 102);
		hand.targetX = 120;
		hand.chargeLevel = Slingshot.maxCharge;
		hand.launch();
		assertEquals(5, hand.shotType);

		hand.reset(46, 102);
		// A charge under the threshold launches nothing and is set back to 0.
		hand.chargeLevel = Slingshot.chargeThreshold - 10;
		hand.launch();
		assertFalse("a weak launch throws the charge away", hand.launched);
		assertEquals(0, hand.chargeLevel);

		hand.targetY = 40;
		hand.chargeLevel = Slingshot.maxCharge;
		hand.launch();
		// The first launch is still in flight, so this second launch neither fires nor uses up the
		// charge.
		hand.chargeLevel = Slingshot.maxCharge;
		hand.launch();
		assertEquals("a launch in flight keeps the charge", Slingshot.maxCharge, hand.chargeLevel);
		int[] ys = new int[3];
		for (int i = 0; i < 3; i++) {
			assertFalse(hand.finishShots());
			assertTrue(hand.nextShot());
			assertEquals(43, hand.getShotX());
			ys[i] = hand.getShotY();
		}
		// The hand is at y 102 and the pointer at 40, 62 apart; 62 / 3 is 20 in integer division,
		// so the candy steps through 76, 56 and 36, each 4 above a third of the way.
		assertArrayEquals(new int[] { 40 + 62 / 3 * 2 - 4, 40 + 62 / 3 - 4, 40 - 4 }, ys);
		assertFalse(hand.nextShot());
		assertTrue(hand.finishShots());
		assertFalse("true only once", hand.finishShots());
	}

	@Test
	public void ghostShotHitsTheHandWithinTheWindowOfItsChargeBand() throws Exception {
		atMenu();
		Slingshot hand = ShooterCanvas.player;
		hand.reset(46, 102);
		// Each band is a charge level and how far right of the hand a shot still hits: 2 pixels at
		// charge 0, 19 at 30, 13 at 60.
		int[][] bands = { { 0, 2 }, { 30, 19 }, { 60, 13 } };
		for (int[] band : bands) {
			hand.chargeLevel = band[0];
			ShooterCanvas.lives = 3;
			assertTrue(hand.checkHit(46 + band[1], 102));
			assertFalse(hand.checkHit(46 + band[1] + 1, 102));
			// The left reach stays 20 pixels whatever the charge, and a shot 8 below the hand
			// still hits.
			assertTrue(hand.checkHit(46 - 20, 110));
			assertFalse(hand.checkHit(46 - 21, 102));
			assertFalse("above the hand", hand.checkHit(46, 101));
			// Two of the five shots hit, taking the three lives down to 1.
			assertEquals(1, ShooterCanvas.lives);
		}
	}

	@Test
	public void settingsKeepTheRestOfTheRecordAndItsLength() throws Exception {
		Phone.start();
		org.microemu.app.Common.dispose();
		// This record has fifteen asterisks, not the default's eighteen; setOptions must write
		// back its own length.
		Phone.writeRecord("1/1/5/0/300/BOBAA/20/Ab.CD/0/AAAAA/0/AAAAA/0/AAAAA/***************");
		Phone.restart().setOptions(false, true);
		// Only the first field changes, from sound on to off.
		assertEquals("0/1/5/0/300/BOBAA/20/Ab.CD/0/AAAAA/0/AAAAA/0/AAAAA/***************", Phone.record());
		assertEquals("Ab.CD", ShooterCanvas.highNames[1]);
	}

	@Test
	public void timeUpEndsTheGameAndATieRanksBelowTheEqualScore() throws Exception {
		atMenu();
		ShooterCanvas.highScores = new int[] { 50, 40, 30, 20, 10 };
		ShooterCanvas.highNames = new String[] { "AAAAA", "BBBBB", "CCCCC", "DDDDD", "EEEEE" };
		Phone.choose("New game");
		Phone.waitState(ShooterCanvas.STATE_PLAYING);
		ShooterCanvas.score = 30;
		// Moving the start back by the whole time limit ends the level on the next frame.
		ShooterCanvas.levelStartTime -= ShooterCanvas.timeLimit * 1000L;
		Phone.waitState(ShooterCanvas.STATE_GAME_OVER);
		assertEquals(3, ShooterCanvas.editRow);
		// 30 ties the third score and is placed below it at row 3; the rows below shift down and
		// 10 drops off.
		assertArrayEquals(new int[] { 50, 40, 30, 30, 20 }, ShooterCanvas.highScores);
		assertArrayEquals(new String[] { "AAAAA", "BBBBB", "CCCCC", "AAAAA", "DDDDD" }, ShooterCanvas.highNames);
	}

	@Test
	public void multiTapCyclesChangesKeyCaseAndColumn() throws Exception {
		atMenu();
		Phone.choose("High scores");
		Phone.waitShown(ShooterCanvas.class);
		ShooterCanvas.highNames[0] = "AAAAA";
		ShooterCanvas.editing = true;
		ShooterCanvas.editRow = 0;
		// A buffered key 2 makes the first press of 7 start a new letter rather than go on
		// cycling.
		ShooterCanvas.letterBuffer.append("2");
		// Four presses of 7 give S; a fifth goes back to P.
		Phone.press(55, 55, 55, 55);
		assertEquals("SAAAA", ShooterCanvas.highNames[0]);
		Phone.press(55);
		assertEquals("after the last letter", "PAAAA", ShooterCanvas.highNames[0]);
		Phone.press(56);
		assertEquals("another key", "TAAAA", ShooterCanvas.highNames[0]);
		// Down switches to lower case for the next letter.
		Phone.press(Phone.DOWN, 56);
		assertEquals("uAAAA", ShooterCanvas.highNames[0]);
		// Left from column 0 wraps to column 4, where 2 sets B.
		Phone.press(Phone.LEFT, 50);
		assertEquals("column 0 wraps to 4", "uAAAB", ShooterCanvas.highNames[0]);
		Phone.press(Phone.RIGHT, 56);
		// Back in column 0, 8 goes on from u to v instead of starting over.
		assertEquals("the new column's letter goes on cycling", "vAAAB", ShooterCanvas.highNames[0]);
		Phone.press(Phone.UP);
		assertEquals("VAAAB", ShooterCanvas.highNames[0]);
	}

	@Test
	public void crossModeSpreadsOrCentresTheRestOfTheRow() throws Exception {
		ShooterCanvas game = atMenu();
		ShooterCanvas.cross = false;
		Phone.aimAt(ShooterCanvas.ghosts[4]);
		// Outside cross mode a hit leaves the other ghosts still.
		game.checkHits();
		assertTrue(ShooterCanvas.ghosts[4].hit);
		assertFalse(ShooterCanvas.ghosts[3].moving);
		ShooterCanvas.cross = true;
		Phone.aimAt(ShooterCanvas.ghosts[1]);
		game.checkHits();
		// In cross mode hitting ghost 1 sends ghost 0 to 32 with a range of 21 and ghost 2 to 94.
		assertEquals(32, ShooterCanvas.ghosts[0].targetX);
		assertEquals(21, ShooterCanvas.ghosts[0].moveRange);
		assertEquals(94, ShooterCanvas.ghosts[2].targetX);
		Phone.aimAt(ShooterCanvas.ghosts[5]);
		game.checkHits();
		assertEquals(63, ShooterCanvas.ghosts[3].targetX);
		assertEquals(52, ShooterCanvas.ghosts[3].moveRange);
		assertTrue(ShooterCanvas.ghosts[3].moving);
	}

	@Test
	public void eachLevelSetsItsRulesAndContinueReplaysTheSavedLevel() throws Exception {
		ShooterCanvas game = atMenu();
		// level: ghosts move, ghosts fire, cross, shots at once, shot speed, time limit
		int[][] rules = { { 0, 0, 0, 0, 1, 180 }, { 1, 0, 0, 0, 1, 180 }, { 1, 1, 0, 1, 1, 160 }, { 1, 1, 0, 2, 1, 160 },
				{ 1, 1, 0, 3, 1, 140 }, { 1, 1, 1, 4, 2, 140 }, { 1, 1, 1, 5, 2, 120 }, { 1, 1, 1, 6, 2, 120 } };
		for (int level = 0; level < rules.length; level++) {
			// The test sets level one below the table's row and expects startLevel to play that
			// row, so startLevel moves on by one level.
			ShooterCanvas.level = level - 1;
			game.startLevel();
			int[] got = { ShooterCanvas.ghostsMove ? 1 : 0, ShooterCanvas.ghostsFire ? 1 : 0, ShooterCanvas.cross ? 1 : 0,
					ShooterCanvas.maxShots, ShooterCanvas.shotSpeed, ShooterCanvas.timeLimit };
			assertArrayEquals("level " + level, rules[level], got);
			// Only the first level starts playing at once; each later one shows the level-up
			// screen first.
			assertEquals(level == 0 ? ShooterCanvas.STATE_PLAYING : ShooterCanvas.STATE_LEVEL_UP, ShooterCanvas.state);
		}
		ShooterCanvas.level = 8;
		// Retrying after the last level starts over from level 0.
		game.retry();
		assertEquals("after a full run", 0, ShooterCanvas.level);
		ShooterCanvas.level = 5;
		game.retry();
		assertEquals(5, ShooterCanvas.level);
		assertEquals(ShooterCanvas.STATE_PLAYING, ShooterCanvas.state);
		// A retry in the middle of a run starts playing at the same level with the level-up banner
		// on.
		assertTrue(ShooterCanvas.showLevelUp);
	}

	@Test
	public void cheatWindowKeepsTheLastNineRecordedKeys() throws Exception {
		Phone.start();
		Phone.waitState(ShooterCanvas.STATE_TITLE);
		// Ten keys whose last nine include a third 4 instead of the code, so the cheat stays off.
		Phone.press(50, 50, 50, 52, 52, 52, 51, 51, 50, 56);
		assertFalse(ShooterCanvas.cheatActive);
		// Keys 5 and 6 are expected not to be recorded, so the nine recorded keys end in the code.
		Phone.press(50, 50, 50, 52, 53, 54, 52, 51, 51, 50, 56);
		assertTrue(ShooterCanvas.cheatActive);
	}
}
