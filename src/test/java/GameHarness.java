import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once per test class (each class gets a JVM of its own) in the
 * emulator's headless mode with the handset profile, and drives it through the canvas's keys.
 */
public abstract class GameHarness {
	/**
	 * Soft keys and arrows are sent as these negative key codes; digit keys are sent as their
	 * characters, such as '5'.
	 */
	static final int LEFT_SOFT = -21, RIGHT_SOFT = -22, SELECT = -20, UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5;
	static huntMIDlet midlet;
	static PoliceChaseCanvas canvas;

	@BeforeClass
	public static void startMIDlet() throws Exception {
		// --usesystemclassloader loads the MIDlet with the test's own classes; the casts to
		// huntMIDlet and PoliceChaseCanvas below rely on it.
		Headless.main(new String[] {"--usesystemclassloader", "--device", "handset/device.xml", "huntMIDlet"});
		midlet = (huntMIDlet) MIDletBridge.getCurrentMIDlet();
		waitFor("the game's canvas", () -> Display.getDisplay(midlet).getCurrent() instanceof PoliceChaseCanvas);
		canvas = (PoliceChaseCanvas) Display.getDisplay(midlet).getCurrent();
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void waitFor(String what, Condition condition) throws Exception {
		// The condition is checked before the deadline is, so a condition that holds at the
		// deadline still passes.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(5);
		}
	}

	static void waitForInt(final String field, final int value) throws Exception {
		waitFor(field + " == " + value, () -> getInt(field) == value);
	}

	/** Waits until the main menu is up, as after the splash. */
	static void waitForMenu() throws Exception {
		waitFor("the main menu", () -> getInt("screenState") == 6 && getInt("menuState") == 0 && !getBoolean("needsInit"));
	}

	/** Holds a key until the loop has taken it (it sets a cool-down) or for the given time. */
	static void press(int key) throws Exception {
		// A key pressed during the cool-down could be dropped, so wait for it to end first.
		waitForInt("keyCooldown", 0);
		canvas.keyPressed(key);
		long end = System.currentTimeMillis() + 1000;
		// If no cool-down shows up within one second, the key is released without failing, so a
		// press alone does not prove the key was taken.
		while (getInt("keyCooldown") == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(2);
		}
		canvas.keyReleased(key);
	}

	static void hold(int key, long millis) throws Exception {
		canvas.keyPressed(key);
		Thread.sleep(millis);
		canvas.keyReleased(key);
	}

	/** From the main menu, starts the given mission, which must be unlocked, and skips its READY intro. */
	static void startMission(int number) throws Exception {
		waitForMenu();
		set("menuCursor", 0);
		press('5');
		waitForInt("screenState", 2);
		// At most four presses; the assert below fails if the mission is still not reached.
		for (int tries = 0; tries < 4 && getInt("mission") != number; tries++) {
			press(RIGHT);
		}
		assertEquals(number, getInt("mission"));
		press('5');
		waitFor("the mission", () -> getInt("screenState") == 3 && !getBoolean("needsInit"));
		// A short hold of '5' skips the READY intro; phase 3 means the car can be driven.
		hold('5', 40);
		waitForInt("missionPhase", 3);
	}

	/** Leaves a mission for the main menu the player's way: QUIT after a loss, else the pause menu's last entry. */
	static void backToMenu() throws Exception {
		if (getInt("screenState") == 3) {
			// Keys sent while the mission is still loading could be lost.
			waitFor("the mission", () -> !getBoolean("needsInit"));
			press(LEFT_SOFT);
		}
		if (getInt("screenState") == 7) {
			// The pause cursor stops at its last entry, so three presses reach it from any start.
			for (int i = 0; i < 3; i++) {
				press(DOWN);
			}
			press(SELECT);
		}
		waitForMenu();
	}

	static int timeLeft() throws Exception {
		// For example, 9 tens and 1 one give 91.
		return getInt("timerTens") * 10 + getInt("timerOnes");
	}

	/** Fails unless the countdown ticks down from where it stands now. */
	static void assertCountdownRuns() throws Exception {
		final int time = timeLeft();
		waitFor("the countdown", () -> timeLeft() < time);
	}

	/** Fails when the game loop has stopped. */
	static void assertLoopRuns() throws Exception {
		final int frame = getInt("frameCounter");
		waitFor("the game loop", () -> getInt("frameCounter") != frame);
	}

	static Field field(String name) throws Exception {
		// Only fields declared on PoliceChaseCanvas itself are found, by their exact name;
		// setAccessible also opens private ones.
		Field f = PoliceChaseCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static Object get(String name) throws Exception {
		return field(name).get(canvas);
	}

	static int getInt(String name) throws Exception {
		return field(name).getInt(canvas);
	}

	static boolean getBoolean(String name) throws Exception {
		return field(name).getBoolean(canvas);
	}

	static void set(String name, Object value) throws Exception {
		// Field.set unboxes the value, so an Integer can be written to an int field.
		field(name).set(canvas, value);
	}
}
