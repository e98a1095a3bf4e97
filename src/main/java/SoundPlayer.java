import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Holds one player slot per sound; the arrays have length 1, so only index 0 is valid and any
 * other index throws.
 */
public class SoundPlayer {
	public InputStream[] streams = null;
	public Player[] players = null;
	public int currentIndex;

	public SoundPlayer() {
		// Minus one means no sound is playing; play sets the index and stop clears it.
		currentIndex = -1;
		players = new Player[1];
		streams = new InputStream[1];
	}

	public void release() {
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null)
				players[i].close();
			players[i] = null;
			try {
				if (streams[i] != null)
					streams[i].close();
			} catch (IOException e) {
			}
			streams[i] = null;
		}

		System.gc();
	}

	/**
	 * A failed load releases what it made and leaves the slot empty; play and stop skip an empty
	 * slot.
	 */
	public void loadPlayer(String path, boolean midi, boolean loop,
			int index) {
		try {
			streams[index] = getClass().getResourceAsStream(path);
			if (midi)
				players[index] = Manager.createPlayer(streams[index],
						"audio/midi");
			else
				players[index] = Manager.createPlayer(streams[index],
						"audio/x-wav");
			// Realize comes before setLoopCount and prefetch; a loop count of minus one repeats
			// without end.
			players[index].realize();
			if (loop)
				players[index].setLoopCount(-1);
			else
				players[index].setLoopCount(1);
			players[index].prefetch();
		} catch (MediaException e) {
			release();
		} catch (IOException e) {
			release();
		} catch (IllegalArgumentException missingResource) {
			release();
		}
	}

	public void play(int index) {
		if (players[index] == null)
			return;
		currentIndex = index;
		try {
			players[index].start();
		} catch (MediaException e) {
		}
	}

	/**
	 * Clears currentIndex before stopping, so it reads minus one even if stop throws.
	 */
	public void stop(int index) {
		currentIndex = -1;
		if (players[index] == null)
			return;
		try {
			players[index].stop();
		} catch (MediaException e) {
		}
	}
}
