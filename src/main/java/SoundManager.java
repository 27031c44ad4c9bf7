/*
 * Keeps a table of loaded Sound objects and the index of the current one, which playSound stops
 * before starting another. Static setup records in MainCanvas whether the platform name matches
 * and sets the lights; loadSounds must fill the table before sounds play.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import java.io.DataInputStream;

public final class SoundManager {

	public static final boolean sfxDisabled;
	public static Sound[] sounds;
	public static int currentSound;

	static {
		SoundManager.currentSound = -1;
        final String platform = System.getProperty("microedition.platform");
        if (platform != null && platform.startsWith("Nokia6680")) {
        	MainCanvas.isNokia6680 = true;
        }
        DeviceControl.setLights(0, 100);
        sfxDisabled = (!MainCanvas.isNokia6680 && (false || false));
	}

	public static void loadSounds(final DataInputStream dataInputStream) {
		try {
			// The stream holds a count, then for each sound a length and that many bytes; on
			// failure the rest of the array stays null.
			final int count = dataInputStream.readInt();
			SoundManager.sounds = new Sound[count];
			for (int i = 0; i < count; ++i) {
				final byte[] data = new byte[dataInputStream.readInt()];
				dataInputStream.readFully(data);
				SoundManager.sounds[i] = new Sound(data, 1);
				System.gc();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void playSound(final int sound, final int loopCount) {
		// -1 is the no-sound value, so callers can pass it to play nothing.
		if (sound == -1) {
			return;
		}
		try {
			// Sound 7 is not interrupted while it is still playing
			if (!SoundManager.sfxDisabled && (SoundManager.currentSound != 7 || SoundManager.sounds[SoundManager.currentSound].getState() != 0)) {
				stopSound();
				SoundManager.currentSound = sound;
				SoundManager.sounds[SoundManager.currentSound].play(loopCount);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			// A sound that could not play is not kept as the current one.
			SoundManager.currentSound = -1;
		}
	}

	public static void stopSound() {
		// State 0 means playing, so only a sound still playing is stopped.
		if (!SoundManager.sfxDisabled && SoundManager.currentSound >= 0 && SoundManager.sounds[SoundManager.currentSound].getState() == 0) {
			SoundManager.sounds[SoundManager.currentSound].stop();
		}
	}
}
