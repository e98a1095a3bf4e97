/*
 * Pauses mission 1 from left soft and by hiding the canvas. It checks the pause cursor, help
 * inside the pause, the music entry's effect on the tune, and that the game resumes afterwards.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

public class PauseTest extends GameHarness {
	@Before
	public void driving() throws Exception {
		backToMenu();
		startMission(1);
	}

	@Test
	public void leftSoftPausesTheCursorStopsAtTheEndsAndRightSoftResumes() throws Exception {
		press(LEFT_SOFT);
		assertEquals(7, getInt("screenState"));
		// The pause cursor stops at 0 and 3 instead of wrapping; '8' and '2' move like DOWN and
		// UP.
		int[] keys = {UP, DOWN, '8', DOWN, DOWN, '2'};
		int[] cursor = {0, 1, 2, 3, 3, 2};
		for (int i = 0; i < keys.length; i++) {
			press(keys[i]);
			assertEquals(cursor[i], getInt("pauseCursor"));
		}
		// Entry 2 opens help within the pause; the first right soft closes help but stays paused,
		// the second resumes the mission.
		press(SELECT);
		assertTrue(getBoolean("inHelp"));
		press('6');
		assertEquals(1, getInt("helpPage"));
		press(RIGHT_SOFT);
		assertFalse(getBoolean("inHelp"));
		assertEquals(7, getInt("screenState"));
		press(RIGHT_SOFT);
		assertEquals(3, getInt("screenState"));
	}

	@Test
	public void musicEntryStopsAndStartsTheTune() throws Exception {
		press(LEFT_SOFT);
		// Entry 1 toggles the tune: one select stops it, the next starts it again.
		press(DOWN);
		press(SELECT);
		assertFalse(getBoolean("soundOn"));
		assertEquals(Player.PREFETCHED, canvas.musicPlayer.players[0].getState());
		press(SELECT);
		assertTrue(getBoolean("soundOn"));
		assertEquals(Player.STARTED, canvas.musicPlayer.players[0].getState());
	}

	@Test
	public void hidingTheDisplayPausesAndTheGameAnswersAfterItIsShownAgain() throws Exception {
		Display display = Display.getDisplay(midlet);
		// Showing a Form hides the canvas, and the game pauses by itself.
		display.setCurrent(new Form("call"));
		waitFor("the pause", () -> getBoolean("paused"));
		assertEquals(7, getInt("screenState"));
		// Stays hidden a while before the canvas comes back.
		Thread.sleep(500);
		display.setCurrent(canvas);
		waitFor("the display back", () -> !getBoolean("paused"));
		press(RIGHT_SOFT);
		waitForInt("screenState", 3);
		// After right soft the countdown must tick again.
		assertCountdownRuns();
	}
}
