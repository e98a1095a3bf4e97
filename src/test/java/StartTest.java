import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameHarness {
	@Test
	public void adStandInLetsTheGameThroughAndTheSplashGivesWayToTheMenu() throws Exception {
		assertTrue(VservManager.startMainApp);
		waitFor("the splash", () -> getInt("screenState") == 0 && get("splashImage") != null);
		waitForMenu();
		assertNull(get("splashImage"));
		assertEquals(1, getInt("unlockedMissions"));
	}
}
