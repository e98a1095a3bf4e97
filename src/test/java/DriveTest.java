/*
 * Drives mission 1 through the shared harness and checks what moves the car. Each test pins the
 * random source and starts the mission, then presses keys or writes canvas fields by reflection
 * and waits for the game loop to react. Items and traffic cars are appended straight into the
 * canvas's vectors as int arrays, so their effects can be set off right under the car instead of
 * waiting for the game to spawn them.
 */
import static org.junit.Assert.*;

import java.util.Random;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class DriveTest extends GameHarness {
	/** Every thrown item comes at the right verge and every traffic car in the right lane, away from the player at x 80. */
	@Before
	public void driving() throws Exception {
		backToMenu();
		set("random", new Random() {
			public int nextInt() {
				return 65;
			}
		});
		startMission(1);
	}

	/**
	 * The finally releases the key even when waitFor times out, so a key left down cannot carry
	 * into the next test.
	 */
	static void holdUntil(int key, String what, Condition condition) throws Exception {
		canvas.keyPressed(key);
		try {
			waitFor(what, condition);
		} finally {
			canvas.keyReleased(key);
		}
	}

	@SuppressWarnings("unchecked")
	static int[] drop(String list, int... item) throws Exception {
		((Vector) get(list)).addElement(item);
		return item;
	}

	@Test
	public void carAcceleratesSteersBrakesAndTheRoadScrollsOn() throws Exception {
		// Read once before driving, so the wait below can see the road index move on.
		final int road = getInt("roadIndex");
		holdUntil(UP, "top speed", () -> getInt("speed") == 12);
		waitFor("the next map", () -> getInt("roadIndex") != road);
		assertCountdownRuns();
		holdUntil(RIGHT, "a move right", () -> getInt("playerX") > 80);
		// The keypad digit '4' is used here in place of LEFT, so the digit is checked to steer
		// too.
		holdUntil('4', "a move left", () -> getInt("playerX") <= 80);
		holdUntil(DOWN, "a stop", () -> getInt("speed") == 0);
	}

	@Test
	public void rocketRunsAtFifteenGivesTheOldSpeedBackAndRefillsOnlyWhenSpent() throws Exception {
		// At least 6 is needed so there is a speed below the rocket's 15 for it to give back.
		holdUntil('2', "speed 6", () -> getInt("speed") >= 6);
		int before = getInt("speed");
		press('3');
		assertTrue(getBoolean("rocketActive"));
		assertEquals(15, getInt("speed"));
		// A second press while the rocket runs must leave savedSpeed at the speed from before the
		// rocket, not overwrite it with 15.
		press('3');
		assertEquals(before, getInt("savedSpeed"));
		// Taking item type 5 while a rocket is still running leaves hasRocket at 0, as asserted
		// below.
		final int[] early = drop("roadItems", getInt("playerX"), 150, 5);
		waitFor("the item taken", () -> !((Vector) get("roadItems")).contains(early));
		assertEquals(0, getInt("hasRocket"));
		waitFor("the rocket spent", () -> !getBoolean("rocketActive"));
		assertEquals(before, getInt("speed"));
		assertEquals(1, getInt("rocketGaugeFrame"));
		// Once the rocket is spent, the same item refills it: hasRocket 1, gauge frame 6 and timer
		// 18.
		drop("roadItems", getInt("playerX"), 150, 5);
		waitForInt("hasRocket", 1);
		assertEquals(6, getInt("rocketGaugeFrame"));
		assertEquals(18, getInt("rocketTimer"));
	}

	@Test
	public void countdownBorrowsFromTheTens() throws Exception {
		set("timerTens", 9);
		set("timerOnes", 1);
		// With the ones digit at 1, the tick borrows from the tens: 9 and 1 become 8 and 10, not 8
		// and 0.
		waitFor("a tick", () -> getInt("timerOnes") != 1);
		assertEquals(8, getInt("timerTens"));
		assertEquals(10, getInt("timerOnes"));
	}

	@Test
	public void hittingTheFleeingCarCostsItALife() throws Exception {
		set("targetX", getInt("playerX"));
		set("targetY", 140);
		// Target at the player's x and y 140 forces a collision; the hit also leaves the car at
		// speed 3.
		waitFor("a hit", () -> getInt("lives") < 3);
		assertEquals(3, getInt("speed"));
	}

	@Test
	public void roughGroundSlowsTheCarAndTheVergeBlocksIt() throws Exception {
		set("speed", 12);
		set("playerX", 30);
		// At x 30 the car is on rough ground: smoke shows and the cap falls from 12 to 9.
		waitFor("rough ground", () -> getBoolean("smokeVisible"));
		assertEquals(9, getInt("maxSpeed"));
		assertTrue(getInt("speed") <= 9);
		set("playerX", 5);
		waitFor("the verge", () -> !getBoolean("canMoveLeft"));
		// At the verge, 50 ms of UP must not start the car.
		hold(UP, 50);
		assertEquals(0, getInt("speed"));
	}

	@Test
	public void thrownItemsAndTrafficActOnTheCar() throws Exception {
		set("timerOnes", 9);
		set("timerTens", 5);
		// Each drop lands under the car: type 2 lifts the tens digit from 5 to 6, type 1 nails cut
		// speed 6 to 4, a traffic car cuts 8 to 5, and type 3 stops the car.
		drop("roadItems", getInt("playerX"), 150, 2);
		waitForInt("timerTens", 6);
		set("speed", 6);
		final int[] nails = drop("roadItems", getInt("playerX"), 150, 1);
		waitForInt("speed", 4);
		// Waits until the nails have left the vector, so they cannot act again during the next
		// case.
		waitFor("the nails passed", () -> !((Vector) get("roadItems")).contains(nails));
		set("speed", 8);
		// Traffic cars carry one value more than thrown items.
		drop("npcCars", getInt("playerX"), 150, 0, 6);
		waitForInt("speed", 5);
		drop("roadItems", getInt("playerX"), 150, 3);
		waitForInt("speed", 0);
	}
}
