/*
 * Wins missions by forcing the final hit and checks what follows. It covers scoring the time left,
 * ranking the total among the top scores, unlocking, moving on or back to the menu, and progress
 * saved to storage and read back at the next start.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class WinTest extends GameHarness {
	/** Each test starts as a new player would: mission 1 unlocked, no scores yet. */
	@Before
	public void newPlayer() throws Exception {
		backToMenu();
		set("unlockedMissions", 1);
		set("missionScores", new int[4]);
	}

	/** The third hit: the fleeing car, down to its last life, is put on the player's bonnet. */
	static void lastHit() throws Exception {
		set("lives", 1);
		set("targetX", getInt("playerX"));
		set("targetY", 140);
		// missionPhase 1 marks the win; timer values set after this point are what get scored.
		waitForInt("missionPhase", 1);
	}

	static void waitForMission(final int number) throws Exception {
		waitFor("mission " + number, () -> getInt("mission") == number && getInt("screenState") == 3 && !getBoolean("needsInit"));
	}

	@Test
	public void winScoresTheTimeLeftRanksTheTotalAndGoesOnToTheNextMission() throws Exception {
		startMission(1);
		set("topScores", new int[] {50, 40, 30, 20});
		lastHit();
		set("timerTens", 5);
		set("timerOnes", 6);
		// With the timer set to 56 after the win, the mission scores 45, which enters the table
		// 50, 40, 30, 20 in second place and pushes 20 out.
		waitForMission(2);
		assertEquals(45, ((int[]) get("missionScores"))[0]);
		assertEquals(45, getInt("totalScore"));
		assertArrayEquals(new int[] {50, 45, 40, 30}, (int[]) get("topScores"));
		assertEquals(2, getInt("unlockedMissions"));
		assertEquals(0, getInt("missionPhase"));
	}

	@Test
	public void winningAnEarlierMissionAgainKeepsLaterMissionsUnlocked() throws Exception {
		set("unlockedMissions", 3);
		startMission(1);
		lastHit();
		waitForMission(2);
		// Winning mission 1 again must not lower unlockedMissions from 3 to 2.
		assertEquals(3, getInt("unlockedMissions"));
	}

	@Test
	public void winningTheLastMissionReturnsToTheMenu() throws Exception {
		set("unlockedMissions", 4);
		startMission(4);
		lastHit();
		// Mission 4 has no next mission, so the win leads to the menu.
		waitForMenu();
		assertEquals(4, getInt("unlockedMissions"));
	}

	@Test
	public void progressSavedOnAWinIsReadBackAtTheNextStart() throws Exception {
		startMission(1);
		set("soundOn", false);
		set("topScores", new int[] {70, 0, 0, 0});
		lastHit();
		waitForMission(2);
		// Cloned before the fields are wiped, so the copy still holds what was saved.
		int[] saved = ((int[]) get("topScores")).clone();
		set("soundOn", true);
		set("unlockedMissions", 0);
		set("topScores", new int[] {0, 0, 0, 0});
		set("needsInit", true);
		set("screenState", 1);
		// needsInit with screenState 1 reruns start-up loading; the wiped sound flag, unlock count
		// and scores must come back from storage.
		waitForMenu();
		assertFalse(getBoolean("soundOn"));
		assertEquals(2, getInt("unlockedMissions"));
		assertArrayEquals(saved, (int[]) get("topScores"));
		// The saved top score must still be at least the seeded 70.
		assertTrue(saved[0] >= 70);
	}
}
