/*
 * Choosing the last menu entry quits: the MIDlet ends, the music player's first slot is cleared
 * and the game thread stops within five seconds.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest extends GameHarness {
	@Test
	public void quitFromTheMenuReleasesTheMusicAndEndsTheMIDlet() throws Exception {
		waitForMenu();
		press(UP);
		assertEquals(5, getInt("menuCursor"));
		press(SELECT);
		waitFor("the MIDlet's end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
		assertNull(canvas.musicPlayer.players[0]);
		((Thread) get("gameThread")).join(5000);
		assertFalse(((Thread) get("gameThread")).isAlive());
	}
}
