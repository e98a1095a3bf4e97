/*
 * With three missions unlocked, checks that right and left step the choice and wrap between 1 and
 * 3. It then checks that the choice is kept after going back to the menu and that select starts
 * it.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MissionSelectTest extends GameHarness {
	@Test
	public void choiceWrapsWithinTheUnlockedMissionsAndSelectStartsIt() throws Exception {
		waitForMenu();
		set("unlockedMissions", 3);
		press(SELECT);
		assertEquals(2, getInt("screenState"));
		int[] keys = {RIGHT, '6', RIGHT, LEFT, '4'};
		int[] missions = {2, 3, 1, 3, 2};
		for (int i = 0; i < keys.length; i++) {
			press(keys[i]);
			assertEquals(missions[i], getInt("mission"));
		}
		press(RIGHT_SOFT);
		waitForMenu();
		press(SELECT);
		press(SELECT);
		// Mission 2 is still chosen, so the two selects start it; its targetFrameBase is 4.
		waitFor("mission two", () -> getInt("screenState") == 3 && !getBoolean("needsInit"));
		assertEquals(2, getInt("mission"));
		assertEquals(4, getInt("targetFrameBase"));
	}
}
