import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Test helper: starts the MIDlet in MicroEmulator's Headless as the README does, and plays it. */
class Phone {
	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	static final String DEFAULT_RECORD = "1/1/0/0/0/AAAAA/0/AAAAA/0/AAAAA/0/AAAAA/0/AAAAA/******************";

	static N40_EN_HalloweenShooterMIDlet midlet;
	static ShooterCanvas game;
	static final StringBuffer out = new StringBuffer();
	static final StringBuffer errors = new StringBuffer();

	static {
		System.setOut(tee(System.out, out));
		// uncaught exceptions in the game's or the emulator's threads are printed here too
		System.setErr(tee(System.err, errors));
	}

	private static PrintStream tee(PrintStream console, StringBuffer copy) {
		return new PrintStream(new ByteArrayOutputStream() {
			public synchronized void flush() {
				copy.append(toString());
				console.print(toString());
				reset();
			}
		}, true);
	}

	/** Powers the phone on with an empty record store and starts the MIDlet. */
	static ShooterCanvas start() throws Exception {
		freshStatics();
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "N40_EN_HalloweenShooterMIDlet" });
		return started();
	}

	/** Starts the MIDlet again in the same emulator, which keeps its record stores. */
	static ShooterCanvas restart() throws Exception {
		// a loop stopped by destroyApp may still post one frame, which the emulator paints on a
		// display that is gone; let it land before the error copy is cleared
		Thread.sleep(200);
		freshStatics();
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		return started();
	}

	private static ShooterCanvas started() {
		waitFor("canvas shown", () -> current() instanceof ShooterCanvas);
		midlet = (N40_EN_HalloweenShooterMIDlet) MIDletBridge.getCurrentMIDlet();
		game = (ShooterCanvas) current();
		return game;
	}

	/** The static fields as a new VM holds them; the constructor sets the rest. */
	private static void freshStatics() throws Exception {
		out.setLength(0);
		errors.setLength(0);
		if (game != null)
			ScreenRenderer.images[0] = Image.createImage(Phone.class.getResourceAsStream("/co-logo.png"));
		ShooterCanvas.stateTimer = 0;
		ShooterCanvas.instructionsShown = false;
		ShooterCanvas.cheatActive = false;
		ShooterCanvas.typedKeys.setLength(0);
		ShooterCanvas.letterBuffer.setLength(0);
		ShooterCanvas.editing = false;
		ShooterCanvas.editRow = -1;
		ShooterCanvas.editColumn = 0;
		ShooterCanvas.upperCase = true;
		ShooterCanvas.lives = 3;
		ShooterCanvas.score = 0;
		ShooterCanvas.kills = 0;
	}

	/** Ends the MIDlet; fails on anything the game or the emulator printed as an error while it ran. */
	static void stop() {
		String printed = errors.toString();
		if (MIDletBridge.getCurrentMIDlet() == midlet)
			Common.dispose();
		assertTrue(printed, printed.isEmpty());
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return display() == null ? null : display().getCurrent();
	}

	/** Waits until the events queued so far have been handled. */
	static void flush() {
		if (MIDletBridge.getCurrentMIDlet() != midlet)
			return;
		final boolean[] done = { false };
		Display.getDisplay(midlet).callSerially(() -> done[0] = true);
		waitFor("event queue", () -> done[0]);
	}

	static void down(int key) {
		display().keyPressed(key);
		flush();
	}

	static void up(int key) {
		display().keyReleased(key);
		flush();
	}

	static void press(int... keys) {
		for (int key : keys) {
			down(key);
			up(key);
		}
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what + " in state " + ShooterCanvas.state);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static void waitState(int state) {
		waitFor("state " + state, () -> ShooterCanvas.state == state);
	}

	static <T> T waitShown(Class<T> type) {
		waitFor(type.getName(), () -> type.isInstance(current()));
		return type.cast(current());
	}

	/** From the start to the main menu, with the title cut short. */
	static MainMenu toMainMenu() {
		waitState(ShooterCanvas.STATE_TITLE);
		ShooterCanvas.stateTimer = 40;
		waitState(ShooterCanvas.STATE_INSTRUCTIONS);
		press(SOFT_RIGHT);
		MainMenu menu = waitShown(MainMenu.class);
		// the loop stops itself just after it shows the menu: let it, as a player's eye would
		try {
			Thread.sleep(150);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		return menu;
	}

	/** Puts the pointer on the ghost's centre. */
	static void aimAt(Target ghost) {
		ShooterCanvas.player.targetX = ghost.posX + ghost.centerX + ghost.offsetX;
		ShooterCanvas.player.targetY = ghost.posY + ghost.centerY;
	}

	/** Fires the current screen's command with that label, as its soft key does. */
	static void command(String label) {
		Displayable d = current();
		for (Object ui : display().getCurrentUI().getCommandsUI()) {
			Command c = ((CommandUI) ui).getCommand();
			if (c.getLabel().equals(label)) {
				display().commandAction(c, d);
				flush();
				return;
			}
		}
		fail("no command " + label + " on " + d);
	}

	/** Picks a list item and fires Select. */
	static void choose(String item) {
		List list = (List) current();
		for (int i = 0; i < list.size(); i++)
			if (list.getString(i).equals(item))
				list.setSelectedIndex(i, true);
		assertTrue(item, list.getString(list.getSelectedIndex()).equals(item));
		command("Select");
	}

	/** The save record. The store is left open: in the emulator its one instance is the game's too. */
	static String record() throws Exception {
		return new String(RecordStore.openRecordStore("Halloween", false).getRecord(1));
	}

	static void writeRecord(String data) throws Exception {
		RecordStore.openRecordStore("Halloween", false).setRecord(1, data.getBytes(), 0, data.length());
	}
}
