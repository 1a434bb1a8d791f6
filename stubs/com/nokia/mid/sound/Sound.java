// Stand-in for the Nokia UI API's Sound, the phone's tone player (a device), which no registry
// serves: it keeps the tune it is handed and prints what it plays instead of sounding it.
package com.nokia.mid.sound;

public class Sound {

	public static final int SOUND_PLAYING = 0;
	public static final int SOUND_STOPPED = 1;

	private byte[] data;
	private int state = SOUND_STOPPED;

	public Sound(int freq, long duration) {
		data = new byte[0];
	}

	public void init(byte[] data, int type) {
		this.data = data;
		state = SOUND_STOPPED;
	}

	public void play(int loop) {
		state = SOUND_PLAYING;
		System.out.println("Sound: playing " + data.length + " bytes, " + loop + " time(s), starting "
				+ (data.length > 0 ? Integer.toHexString(data[0] & 0xff) : "-"));
	}

	public void stop() {
		state = SOUND_STOPPED;
	}
}
