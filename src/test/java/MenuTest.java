/*
 * Exercises the main menu from cursor 0 after each return to it. It covers cursor wrapping, the
 * sound entry and whether a mission's tune then starts, and the help, about and high-score
 * screens, each left with right soft back to menuState 0.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

public class MenuTest extends GameHarness {
	@Before
	public void menu() throws Exception {
		backToMenu();
		set("menuCursor", 0);
	}

	@Test
	public void cursorMovesAndWrapsAtBothEnds() throws Exception {
		// UP from entry 0 wraps to entry 5, the last, and DOWN wraps back; '8' and '2' move like
		// DOWN and UP.
		press(UP);
		assertEquals(5, getInt("menuCursor"));
		press(DOWN);
		assertEquals(0, getInt("menuCursor"));
		press('8');
		assertEquals(1, getInt("menuCursor"));
		press('2');
		assertEquals(0, getInt("menuCursor"));
	}

	@Test
	public void soundEntryDecidesWhetherAMissionPlaysTheTune() throws Exception {
		// Select on entry 1 turns sound off, so the next mission leaves its tune prefetched
		// instead of starting it.
		press(DOWN);
		press(SELECT);
		assertFalse(getBoolean("soundOn"));
		startMission(1);
		assertEquals(Player.PREFETCHED, canvas.musicPlayer.players[0].getState());
		backToMenu();
		set("menuCursor", 1);
		// Left soft on the same entry turns sound back on.
		press(LEFT_SOFT);
		assertTrue(getBoolean("soundOn"));
		startMission(1);
		assertEquals(Player.STARTED, canvas.musicPlayer.players[0].getState());
	}

	@Test
	public void helpPagesWrapBothWaysAndRightSoftReturns() throws Exception {
		set("menuCursor", 2);
		press('5');
		assertEquals(2, getInt("menuState"));
		// Right and down keys step the page forward, left and up back, wrapping between pages 3
		// and 0 both ways.
		int[] keys = {'6', '8', RIGHT, DOWN, '4', LEFT, '2', UP};
		int[] pages = {1, 2, 3, 0, 3, 2, 1, 0};
		for (int i = 0; i < keys.length; i++) {
			press(keys[i]);
			assertEquals(pages[i], getInt("helpPage"));
		}
		// Makes sure the loop still runs while help is shown, before leaving it.
		assertLoopRuns();
		press(RIGHT_SOFT);
		assertEquals(0, getInt("menuState"));
	}

	/**
	 * Selects the entry at the given cursor, checks the menuState it opens, then checks that right
	 * soft returns to the menu.
	 */
	static void opensAndRightSoftReturns(int cursor, int menuState) throws Exception {
		set("menuCursor", cursor);
		press(SELECT);
		assertEquals(menuState, getInt("menuState"));
		assertLoopRuns();
		press(RIGHT_SOFT);
		assertEquals(0, getInt("menuState"));
	}

	@Test
	public void aboutOpensAndRightSoftReturns() throws Exception {
		opensAndRightSoftReturns(3, 3);
	}

	@Test
	public void highScoresOpenAndRightSoftReturns() throws Exception {
		opensAndRightSoftReturns(4, 1);
	}
}
