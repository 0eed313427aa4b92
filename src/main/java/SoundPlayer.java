/*
 * Plays numbered chunks from ResourceLoader.backupChunks, one at a time, through static state.
 * playTrack first tries a chunk as a Nokia tone Sound and falls back to a MIDI Player only when
 * that throws; stopMidi and stopSfx release them. Failures are printed, and all but those in
 * stopSfx are also stored in Engine.lastError.
 */
import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

//****************************************************************************************

public final class SoundPlayer {

	public static void stopMidi() {
		if (GameFlags.silent)
			return;
		// player is cleared even if close throws; when silent, nothing is touched.
		try {
			if (player != null)
				player.close();
		} catch (Exception exception) {
			exception.printStackTrace();
			Engine.lastError = exception.toString();
		}
		player = null;
	}

//****************************************************************************************

	public static void playTrack(int trackIndex) {
		if (GameFlags.silent)
			return;
		final Display d = Display.getDisplay(CMIDlet.instance);
		if (!d.getCurrent().isShown())
			return;
		
		if (Engine.suspended)
			return;

		if (GameScreen.volumeLevel == 0)
			return;

		if (trackIndex < 0)
			return;

		// A track that is already playing, as MIDI or as a tone Sound, is not restarted.
		if (trackIndex != currentTrack || (player == null ? sound == null || sound.getState() != Sound.SOUND_PLAYING
				: player.getState() != Player.STARTED)) {
			stopMidi();
			try {
				// Negative indexes returned above, so this branch is always taken and the MIDI
				// code runs only if the tone Sound throws.
				if (trackIndex >= 0) {
					stopSfx();
					sound = new Sound(ResourceLoader.backupChunks[trackIndex], Sound.FORMAT_TONE);
					sound.setGain(sfxGains[GameScreen.volumeLevel]);
					// In the Nokia sound API play(0) loops without end, so tracks 0 to 2 repeat
					// and later tracks play once.
					if (trackIndex < 3)
						sound.play(0);
					else
						sound.play(1);
					currentTrack = trackIndex;
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Engine.lastError = e.toString();
			}
			try {
				player = Manager.createPlayer(new ByteArrayInputStream(ResourceLoader.backupChunks[trackIndex]),
						"audio/midi");
				player.prefetch();

				final VolumeControl mvc = (VolumeControl) player
						.getControl("javax.microedition.media.control.VolumeControl");
				mvc.setMute(false);
				// Example: volume level 2 gives MIDI level 21 here, or tone gain 100 above.
				mvc.setLevel(midiVolumes[GameScreen.volumeLevel]);

				player.start();
				currentTrack = trackIndex;
			} catch (Exception e) {
				e.printStackTrace();
				Engine.lastError = e.toString();
			}
		}
	}

//****************************************************************************************

	public static int currentTrack = -1;
	public static Player player = null;

	/**
	 * Indexed by GameScreen.volumeLevel, 0 to 4; level 0 returns before either table is read.
	 */
	public static int[] midiVolumes = { 0, 10, 21, 65, 100 };
	public static int[] sfxGains = { 0, 25, 100, 175, 255 };
	public static Sound sound = null;

//****************************************************************************************

	public static void stopSfx() {
		try {
			if (SoundPlayer.sound != null) {
				SoundPlayer.sound.stop();
				SoundPlayer.sound.release();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// sound is cleared even if stop or release throws.
		sound = null;
	}

//****************************************************************************************

}
