/*
 * Plays each job through the running MIDlet in MicroEmulator's headless mode, using Phone to start
 * or restart it, press keys, fire commands and wait on the game's static fields. Tests reach a
 * known point through helpers such as newGame and continueAt, then change statics like lives,
 * score or levelStartTime to jump ahead instead of playing a whole level. They check the shown
 * screen, the game's statics, the save record and the lines the sound and device stubs print.
 * Phone.stop runs after each test and fails it if anything was printed as an error.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/** One test for each job in ../shared/jobs.md, played through the MIDlet as the emulator runs it. */
public class JobsTest {
	/**
	 * The numbers are the MIDP key codes of the digit keys 2 to 9, which are the character codes
	 * of '2' to '9'.
	 */
	static final int K2 = 50, K3 = 51, K4 = 52, K5 = 53, K6 = 54, K7 = 55, K8 = 56, K9 = 57;
	/**
	 * These are the start of lines the Sound and DeviceControl stubs print; printed matches
	 * substrings, so the rest of a line, such as the loop count, is ignored.
	 */
	static final String TITLE_MELODY = "[Sound] play tune of 29 bytes", WIN_MELODY = "[Sound] play tune of 23 bytes",
			GAME_OVER_MELODY = "[Sound] play tune of 19 bytes", CLICK = "[Sound] play tone of 700 Hz",
			VIBRATE = "[DeviceControl] startVibra(100, 200)";

	@After
	public void tearDown() throws Exception {
		// Fails the test if the game or emulator printed an error, and disposes the MIDlet if it
		// is still the one the test started.
		Phone.stop();
	}

	static boolean printed(String line) {
		// Holds only what was printed since the last start or restart, because freshStatics
		// empties the buffer.
		return Phone.out.toString().contains(line);
	}

	static void newGame() {
		Phone.toMainMenu();
		Phone.choose("New game");
		Phone.waitShown(ShooterCanvas.class);
		Phone.waitState(ShooterCanvas.STATE_PLAYING);
	}

	/** Continue game at the given level, as when it was saved there. */
	static void continueAt(int level) {
		Phone.toMainMenu();
		// Set after the menu is reached and before Continue is chosen, so the game continues from
		// this level just as if it had been read from a save.
		ShooterCanvas.level = level;
		Phone.choose("Continue game");
		Phone.waitState(ShooterCanvas.STATE_PLAYING);
	}

	/** Waits for a ghost to shoot and brings its shot to one step above the hand, then lets it land. */
	static void shotAtHand(int handKey) throws Exception {
		Phone.waitFor("a ghost shot", () -> ShooterCanvas.activeShots > 0);
		int slot = 0;
		// A slot holding -1 is free, so this finds the first slot in use; the wait above makes
		// sure at least one shot exists.
		while (ShooterCanvas.ghostSlots[slot] < 0)
			slot++;
		Target ghost = ShooterCanvas.ghosts[ShooterCanvas.ghostSlots[slot]];
		Slingshot hand = ShooterCanvas.player;
		ghost.shotX = hand.anchorX;
		// With no key the shot is put one step above the hand and lands at once; with a key it
		// starts 30 higher, giving the hand time to move away.
		ghost.shotY = hand.anchorY - (handKey == 0 ? 1 : 30);
		if (handKey != 0) {
			Phone.down(handKey);
			// Holds the key down until the hand is more than 4 pixels left of the shot's column.
			Phone.waitFor("the hand to move", () -> hand.anchorX < ghost.shotX - 4);
			Phone.up(handKey);
		}
		final int s = slot;
		// The slot goes back to -1 once the shot has ended, whether it hit the hand or missed.
		Phone.waitFor("the shot to end", () -> ShooterCanvas.ghostSlots[s] == -1);
	}

	static void killAllGhosts() {
		for (Target ghost : ShooterCanvas.ghosts)
			ghost.kill();
		// Setting the kill count by hand means no hit is scored, so the level ends with only the
		// time bonus.
		ShooterCanvas.kills = ShooterCanvas.ghosts.length;
	}

	// 1
	@Test
	public void startShowsIntroTitleAndInstructionsPromptThenMainMenu() throws Exception {
		Phone.start();
		ArrayList<Integer> states = new ArrayList<>();
		boolean[] logoShown = { false };
		Phone.waitFor("main menu", () -> {
			int state = ShooterCanvas.state;
			// Records a state only when it differs from the last one, so the list keeps each state
			// once, in the order the states were entered.
			if (states.isEmpty() || states.get(states.size() - 1) != state)
				states.add(state);
			if (state == ShooterCanvas.STATE_TITLE && ScreenRenderer.images[1] != null)
				logoShown[0] = true;
			return Phone.current() instanceof MainMenu;
		});
		// The cast picks remove(Object), which removes the value; remove(int) would remove by
		// index instead.
		states.remove((Integer) ShooterCanvas.STATE_MAIN_MENU);
		assertEquals(Arrays.asList(0, 10, 130), states);
		assertTrue(logoShown[0]);
		assertFalse(printed("Error loading image"));
	}

	// 2
	@Test
	public void instructionsViewScrollWithinBoundsAndSkip() throws Exception {
		Phone.start();
		Phone.waitState(ShooterCanvas.STATE_TITLE);
		// Shortens the title screen so the instructions prompt comes sooner.
		ShooterCanvas.stateTimer = 40;
		Phone.waitState(ShooterCanvas.STATE_INSTRUCTIONS);
		Phone.press(K8);
		assertEquals("no scrolling before View", 0, ScreenRenderer.scrollY);
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(ShooterCanvas.instructionsShown);
		Phone.press(Phone.UP);
		assertEquals(0, ScreenRenderer.scrollY);
		// Twelve steps of 16 would reach -192, so ending at -160 shows that scrolling stops at its
		// lower bound; the one step up after it gives -144.
		for (int i = 0; i < 12; i++)
			Phone.press(i % 2 == 0 ? K8 : Phone.DOWN);
		assertEquals(-160, ScreenRenderer.scrollY);
		Phone.press(K2);
		assertEquals(-144, ScreenRenderer.scrollY);
		ShooterCanvas.stateTimer = 100;
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitShown(MainMenu.class);
	}

	// 3
	@Test
	public void cheatCodeDuringTitleStopsGhostShotsHittingTheHand() throws Exception {
		Phone.start();
		Phone.waitState(ShooterCanvas.STATE_TITLE);
		// Nine digit keys typed while the title is shown.
		for (int key : new int[] { K2, K2, K2, K4, K4, K3, K3, K2, K8 })
			Phone.press(key);
		assertTrue(ShooterCanvas.cheatActive);
		continueAt(2);
		// The shot is put right above the hand, yet no heart is lost while the cheat is active.
		shotAtHand(0);
		assertEquals(3, ShooterCanvas.lives);
	}

	// 4
	@Test
	public void newGameAimChargeShootHitsTheGhostUnderThePointer() throws Exception {
		Phone.start();
		newGame();
		Slingshot hand = ShooterCanvas.player;
		int x = hand.targetX, y = hand.targetY, anchor = hand.anchorX;
		Phone.down(K6);
		Phone.waitFor("pointer right", () -> hand.targetX > x + 2);
		Phone.up(K6);
		Phone.down(K2);
		Phone.waitFor("pointer up", () -> hand.targetY < y - 2);
		Phone.up(K2);
		Phone.down(K9);
		Phone.waitFor("hand right", () -> hand.anchorX > anchor + 2);
		Phone.up(K9);
		Target ghost = ShooterCanvas.ghosts[4];
		Phone.aimAt(ghost);
		Phone.down(K5);
		// Holding 5 charges the shot until the power bar reaches 6; releasing the key fires it.
		Phone.waitFor("full power bar", () -> hand.getPower() == 6);
		Phone.up(K5);
		Phone.waitFor("the candy to burst on the ghost", () -> ShooterCanvas.kills == 1);
		assertTrue(ghost.hit);
		// A hit at the ghost's centre scores 100, the top tier RulesTest checks by distance.
		assertEquals(100, ShooterCanvas.score);
		assertTrue(printed(CLICK));
	}

	// 5
	@Test
	public void sixGhostsHitShowStageResultLevelUpAndTheNextLevel() throws Exception {
		Phone.start();
		newGame();
		killAllGhosts();
		Phone.waitState(ShooterCanvas.STATE_STAGE_RESULT);
		// The score was 0 and the kills were set directly, so the whole score must be the seconds
		// left on the clock.
		assertEquals(ShooterCanvas.timeLimit - ShooterCanvas.elapsedSeconds, ShooterCanvas.score);
		Phone.waitState(ShooterCanvas.STATE_LEVEL_UP);
		Phone.waitState(ShooterCanvas.STATE_PLAYING);
		assertEquals(1, ShooterCanvas.level);
		assertTrue(ShooterCanvas.ghostsMove);
		assertFalse(ShooterCanvas.ghosts[0].hit);
		// The record begins with sound on, vibration on and the new level 1.
		assertTrue(Phone.record().startsWith("1/1/1/0/"));
	}

	// 6
	@Test
	public void ghostShotCostsAHeartAndVibratesUnlessTheHandMoves() throws Exception {
		Phone.start();
		continueAt(2);
		// Moving the hand with 7 dodges the shot, so no heart is lost.
		shotAtHand(K7);
		assertEquals("dodged", 3, ShooterCanvas.lives);
		shotAtHand(0);
		assertEquals(2, ShooterCanvas.lives);
		assertTrue(printed(VIBRATE));
	}

	// 7
	@Test
	public void gameOverShowsImageThenHighScoreNameEntry() throws Exception {
		Phone.start();
		newGame();
		ShooterCanvas.score = 500;
		// Zero lives ends the game on the next frame; 500 beats every score in an empty table, so
		// the test expects the player's row to be 0.
		ShooterCanvas.lives = 0;
		Phone.waitState(ShooterCanvas.STATE_GAME_OVER);
		assertTrue(printed(GAME_OVER_MELODY));
		Phone.waitState(ShooterCanvas.STATE_HIGH_SCORES);
		assertEquals(0, ShooterCanvas.editRow);
		// These keys are expected to spell B, O and B in the first three columns; the last key,
		// Back, is pressed before OK.
		Phone.press(K2, Phone.RIGHT, K6, K6, K6, Phone.RIGHT, K2, Phone.SOFT_RIGHT);
		assertTrue("Back waits for OK", Phone.current() instanceof ShooterCanvas);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals("BOBAA", ShooterCanvas.highNames[0]);
		// The score and the name are written only once OK is pressed.
		assertTrue(Phone.record().contains("/500/BOBAA/0/AAAAA/"));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitShown(MainMenu.class);
	}

	// 8
	@Test
	public void clearingLevelSevenShowsWinImageThenHighScores() throws Exception {
		Phone.start();
		continueAt(7);
		killAllGhosts();
		Phone.waitState(ShooterCanvas.STATE_GAME_WON);
		// Image 33 is loaded for the win screen and released when the high scores show.
		assertNotNull(ScreenRenderer.images[33]);
		assertTrue(printed(WIN_MELODY));
		Phone.waitState(ShooterCanvas.STATE_HIGH_SCORES);
		assertNull(ScreenRenderer.images[33]);
		assertTrue(ShooterCanvas.editing);
		assertTrue(Phone.record().startsWith("1/1/0/0/" + ShooterCanvas.score + "/AAAAA/"));
	}

	// 9
	@Test
	public void pauseMenuResumesWithoutCountingPausedTimeAndGoesBackToTitle() throws Exception {
		Phone.start();
		newGame();
		long start = ShooterCanvas.levelStartTime;
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitShown(PauseMenu.class);
		Thread.sleep(300);
		Phone.choose("Resume game");
		// Resuming moves the level's start time forward by at least the 300 ms spent paused, so
		// paused time is not counted against the clock.
		assertTrue(ShooterCanvas.levelStartTime >= start + 300);
		Phone.waitShown(ShooterCanvas.class);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitShown(PauseMenu.class);
		// the select key on the highlighted entry, "Resume game"
		Phone.press(Phone.FIRE);
		Phone.waitShown(ShooterCanvas.class);
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitShown(PauseMenu.class);
		Phone.choose("Settings");
		Phone.waitShown(SettingsForm.class);
		Phone.command("Back");
		Phone.waitShown(PauseMenu.class);
		Phone.choose("Back to title");
		Phone.waitShown(ShooterCanvas.class);
		Phone.toMainMenu();
	}

	// 10
	@Test
	public void continueReplaysTheSavedLevelWithThreeHeartsAndNoScore() throws Exception {
		Phone.start();
		// Disposing the MIDlet first keeps it from writing the record over the test's own.
		Common.dispose();
		Phone.writeRecord("1/1/3/250/0/AAAAA/0/AAAAA/0/AAAAA/0/AAAAA/0/AAAAA/*****************");
		Phone.restart();
		// A life count of 1 before Continue lets the test show that Continue puts the hearts back
		// to 3.
		ShooterCanvas.lives = 1;
		Phone.toMainMenu();
		Phone.choose("Continue game");
		Phone.waitState(ShooterCanvas.STATE_PLAYING);
		assertEquals(3, ShooterCanvas.level);
		assertEquals(3, ShooterCanvas.lives);
		assertEquals(0, ShooterCanvas.score);
	}

	// 11
	@Test
	public void settingsAreAppliedSavedAndReadBackOnTheNextStart() throws Exception {
		Phone.start();
		Phone.toMainMenu();
		Phone.choose("Settings");
		SettingsForm form = Phone.waitShown(SettingsForm.class);
		ChoiceGroup options = (ChoiceGroup) form.get(0);
		options.setSelectedIndex(0, false);
		// Changing a selection from code does not notify the form's listener in MIDP, so the test
		// calls it directly, as a player's change would.
		form.itemStateChanged(options);
		assertFalse(Phone.game.soundOn);
		assertTrue(Phone.record().startsWith("0/1/"));
		Phone.command("Back");
		Phone.waitShown(MainMenu.class);
		// The settings the restarted game uses can only have come from the record.
		ShooterCanvas game = Phone.restart();
		assertFalse(game.soundOn);
		assertTrue(game.vibrationOn);
		Phone.toMainMenu();
		Phone.choose("Settings");
		options = (ChoiceGroup) Phone.waitShown(SettingsForm.class).get(0);
		assertFalse(options.isSelected(0));
		assertTrue(options.isSelected(1));
	}

	// 12
	@Test
	public void highScoresShowTheTableAndBackReturnsToTheMenu() throws Exception {
		Phone.start();
		Phone.toMainMenu();
		Phone.choose("High scores");
		Phone.waitShown(ShooterCanvas.class);
		assertEquals(ShooterCanvas.STATE_HIGH_SCORES, ShooterCanvas.state);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitShown(MainMenu.class);
	}

	// 13
	@Test
	public void instructionsAndAboutFormsReturnToTheMenu() throws Exception {
		Phone.start();
		Phone.toMainMenu();
		Phone.choose("Instructions");
		Phone.waitShown(InstructionsForm.class);
		Phone.command("Back");
		Phone.waitShown(MainMenu.class);
		Phone.choose("About");
		Phone.waitShown(AboutForm.class);
		Phone.command("Back");
		Phone.waitShown(MainMenu.class);
		// the select key on the item above About
		Phone.press(Phone.UP, Phone.FIRE);
		Phone.waitShown(InstructionsForm.class);
	}

	// 14
	@Test
	public void exitItemAndExitCommandEndTheMidlet() throws Exception {
		Phone.start();
		Phone.toMainMenu();
		Phone.choose("Exit game");
		Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
		// Exiting does not change the record when nothing was played.
		assertEquals(Phone.DEFAULT_RECORD, Phone.record());
		Phone.restart();
		Phone.toMainMenu();
		Phone.command("Exit");
		Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
	}

	// 15
	@Test
	public void recordKeepsScoresAndLevelAcrossStartsAndADamagedOneIsReplaced() throws Exception {
		Phone.start();
		continueAt(4);
		ShooterCanvas.score = 70;
		ShooterCanvas.lives = 0;
		Phone.waitState(ShooterCanvas.STATE_HIGH_SCORES);
		// One press of 9 puts W in the first column, then OK saves the name.
		Phone.press(K9, Phone.SOFT_LEFT);
		String saved = Phone.record();
		assertEquals("1/1/4/0/70/WAAAA/0/AAAAA/0/AAAAA/0/AAAAA/0/AAAAA/*****************", saved);
		Phone.restart();
		assertEquals("WAAAA", ShooterCanvas.highNames[0]);
		assertEquals(4, ShooterCanvas.level);
		Common.dispose();
		// A record this short cannot hold the settings, level and table, so on the next start the
		// game replaces it with the default one.
		Phone.writeRecord("1/1/");
		Phone.restart();
		assertEquals(Phone.DEFAULT_RECORD, Phone.record());
		assertEquals(0, ShooterCanvas.highScores[0]);
	}

	// 16
	@Test
	public void soundsAndVibrationOnlyWhenTheirSettingIsOn() throws Exception {
		Phone.start();
		// Checked before the restart, which clears the printed output.
		assertTrue(printed(TITLE_MELODY));
		// Turning both options off and restarting makes the game read them back from the record.
		Phone.game.setOptions(false, false);
		Phone.restart();
		continueAt(2);
		shotAtHand(0);
		Target ghost = ShooterCanvas.ghosts[0];
		Phone.aimAt(ghost);
		// Called from the test thread so the hit happens without a fired shot.
		Phone.game.checkHits();
		assertTrue(ghost.hit);
		ShooterCanvas.lives = 0;
		Phone.waitState(ShooterCanvas.STATE_HIGH_SCORES);
		// No sound line at all is printed, neither melodies nor click tones.
		assertFalse(printed("[Sound] play"));
		assertFalse(printed(VIBRATE));
	}

	// 17
	@Test
	public void phonePauseStopsTheLoopAndStartRestartsIt() throws Exception {
		Phone.start();
		newGame();
		MIDletAccess phone = MIDletBridge.getMIDletAccess();
		// While paused the loop stops, so a start moved 10 seconds earlier must not show up in the
		// elapsed time.
		phone.pauseApp();
		Thread.sleep(100);
		ShooterCanvas.levelStartTime -= 10000;
		Thread.sleep(200);
		assertTrue(ShooterCanvas.elapsedSeconds < 10);
		// Another screen is made current so the test can see that startApp brings the game's
		// canvas back.
		Phone.display().setCurrent(new javax.microedition.lcdui.Form("elsewhere"));
		phone.startApp();
		Phone.waitShown(ShooterCanvas.class);
		Phone.waitFor("the loop", () -> ShooterCanvas.elapsedSeconds >= 10);
		// After destroyApp the loop stops too, and the record keeps its default contents.
		phone.destroyApp(true);
		Thread.sleep(100);
		ShooterCanvas.levelStartTime -= 10000;
		Thread.sleep(200);
		assertTrue(ShooterCanvas.elapsedSeconds < 20);
		assertEquals(Phone.DEFAULT_RECORD, Phone.record());
	}
}
