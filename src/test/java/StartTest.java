import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start test goes first: it sees the splash. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends GameHarness {
	@Test
	public void adStandInLetsTheGameThroughAndTheSplashGivesWayToTheMenu() throws Exception {
		assertTrue(VservManager.startMainApp);
		waitFor("the splash", () -> getInt("screenState") == 0 && get("splashImage") != null);
		waitForMenu();
		// The splash image is released once the menu is up.
		assertNull(get("splashImage"));
		assertEquals(1, getInt("unlockedMissions"));
	}

	@Test
	public void theTuneIsLoadedAtStartAndPlaysWhenAMissionStarts() throws Exception {
		waitForMenu();
		assertEquals(Player.PREFETCHED, canvas.musicPlayer.players[0].getState());
		startMission(1);
		assertEquals(Player.STARTED, canvas.musicPlayer.players[0].getState());
		assertEquals(0, canvas.musicPlayer.currentIndex);
	}
}
