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
		// Minus one means no sound is playing; play sets the index and stop2 clears it.
		currentIndex = -1;
		players = new Player[1];
		streams = new InputStream[1];
	}

	public void release() {
		for (byte b = 0; b < 1; b++) {
			if (players[b] != null)
				players[b].close();
			players[b] = null;
			try {
				if (streams[b] != null)
					streams[b].close();
			} catch (IOException e) {
			}
			streams[b] = null;
		}

		System.gc();
	}

	/**
	 * A failed load releases what it made and leaves the slot empty; play and stop2 skip an empty
	 * slot.
	 */
	public void loadPlayer(String paramString, boolean midi, boolean loop,
			int index) {
		try {
			streams[index] = getClass().getResourceAsStream(paramString);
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
		} catch (MediaException localMediaException) {
			release();
		} catch (IOException localIOException) {
			release();
		} catch (IllegalArgumentException missingResource) {
			release();
		}
	}

	public void play(int paramInt) {
		if (players[paramInt] == null)
			return;
		currentIndex = paramInt;
		try {
			players[paramInt].start();
		} catch (MediaException e) {
		}
	}

	/**
	 * Clears currentIndex before stopping, so it reads minus one even if stop throws.
	 */
	public void stop2(int paramInt) {
		currentIndex = -1;
		if (players[paramInt] == null)
			return;
		try {
			players[paramInt].stop();
		} catch (MediaException e) {
		}
	}
}
