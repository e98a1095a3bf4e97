import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseTest extends GameHarness {
	@Test
	public void hidingTheDisplayPausesAndTheGameAnswersAfterItIsShownAgain() throws Exception {
		startMission();
		Display display = Display.getDisplay(midlet);
		display.setCurrent(new Form("call"));
		waitFor("the pause", () -> getBoolean("paused"));
		assertEquals(7, getInt("screenState"));
		Thread.sleep(500);
		display.setCurrent(canvas);
		waitFor("the display back", () -> !getBoolean("paused"));
		press(RIGHT_SOFT);
		waitForInt("screenState", 3);
		final int time = getInt("timerTens") * 10 + getInt("timerOnes");
		waitFor("the countdown", () -> getInt("timerTens") * 10 + getInt("timerOnes") < time);
	}
}
