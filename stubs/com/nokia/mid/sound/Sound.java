// STAND-IN: the Nokia UI API's tone player belongs to the phone and no registry serves it. This
// small replacement keeps what it is given so the game's code runs; it makes no sound.
package com.nokia.mid.sound;

public class Sound {
	public static final int FORMAT_TONE = 1;
	public static final int SOUND_PLAYING = 0, SOUND_STOPPED = 1;

	// What the game handed in, kept so that a run can see it.
	public byte[] data;
	public int type, gain = -1, loops = -1;
	public boolean playing, released;

	public Sound(byte[] data, int type) {
		if (data == null || data.length == 0)
			throw new IllegalArgumentException("no sound data");
		this.data = data;
		this.type = type;
	}

	public void setGain(int gain) {
		this.gain = gain;
	}

	// loop 0 repeats for ever, 1 plays once.
	public void play(int loop) {
		loops = loop;
		playing = true;
	}

	public void stop() {
		playing = false;
	}

	public int getState() {
		return playing ? SOUND_PLAYING : SOUND_STOPPED;
	}

	public void release() {
		playing = false;
		released = true;
	}
}
