/*
 * Checks three ways of losing mission 1, each ending in missionPhase 2, and both soft keys offered
 * after a loss. Right soft reloads the same mission with a fresh timer and three lives; left soft
 * leads back to the main menu.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class LoseTest extends GameHarness {
	@Before
	public void driving() throws Exception {
		backToMenu();
		startMission(1);
	}

	@Test
	public void countdownAtZeroFailsAndRetryReloadsTheMission() throws Exception {
		set("timerOnes", 2);
		set("timerTens", 1);
		// Tens 1 and ones 2 leave little time, so the countdown reaches zero well within the wait.
		waitForInt("missionPhase", 2);
		press(RIGHT_SOFT);
		waitFor("the mission again", () -> getInt("missionPhase") == 0 && !getBoolean("needsInit"));
		assertEquals(3, getInt("screenState"));
		assertEquals(1, getInt("mission"));
		assertEquals(10, getInt("timerTens"));
		assertEquals(3, getInt("lives"));
	}

	@Test
	public void fleeingCarOutOfRangeFailsAndQuitGoesToTheMenu() throws Exception {
		set("targetY", -8000);
		waitForInt("missionPhase", 2);
		// targetY -8000 puts the fleeing car far out of range; left soft after the loss then quits
		// to the menu.
		press(LEFT_SOFT);
		waitForMenu();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aMineFailsTheMission() throws Exception {
		int x = getInt("playerX");
		((Vector) get("pickups")).addElement(new int[] {x, 150, 3, x - 10, x + 23, 0});
		// The mine added to pickups also brings the car's speed to 0.
		waitForInt("missionPhase", 2);
		assertEquals(0, getInt("speed"));
	}
}
