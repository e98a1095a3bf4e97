/*
 * Runs the app's lifecycle around VservManager. startApp shows the game canvas once
 * VservManager.startMainApp is set, and otherwise starts VservManager's start screen.
 * constructorMainApp builds the canvas and starts its game thread. showExitAd releases the canvas
 * music, then hands control to VservManager's end screen.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class huntMIDlet extends MIDlet {
	private PoliceChaseCanvas mainApp;
	public static Display display;
	static Hashtable configHashTable;
	static boolean isStartInstanceRunning;

	public void pauseMainApp() {

	}

	public void startMainApp() {
		Display.getDisplay(this).setCurrent(this.mainApp);

	}

	public void showExitAd() {
		// Requires constructorMainApp to have run first, since mainApp is null until then.
		mainApp.musicPlayer.release();
		destroyApp(false);
		configHashTable = new Hashtable();
		configHashTable.put("appId", "YOUR_APP_ID");
		VservManager vm = new VservManager(this, configHashTable);
		vm.showAtEnd();
	}

	public void destroyMainApp(boolean unconditional) {

	}

	public void pauseApp() {
		if (VservManager.startMainApp) {
			pauseMainApp();
		}

	}

	public void destroyApp(boolean unconditional) {
		destroyMainApp(unconditional);

	}

	public void constructorMainApp() {
		this.mainApp = new PoliceChaseCanvas(this);
		display = Display.getDisplay(this);
		mainApp.startGameThread();
	}

	protected void startApp() {

		if (VservManager.startMainApp) {
			startMainApp();

		} else {
			// The static flag stops a repeated startApp call, such as one after a pause, from
			// creating a second VservManager; nothing here clears it.
			if (isStartInstanceRunning)
				return;
			isStartInstanceRunning = true;
			configHashTable = new Hashtable();
			configHashTable.put("appId", "YOUR_APP_ID");

			VservManager vm = new VservManager(this, configHashTable);
			vm.showAtStart();
		}

	}

}
