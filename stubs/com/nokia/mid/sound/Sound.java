// Stand-in for the Nokia UI API's Sound, the phone's tone player (a device), which no registry
// serves: it keeps the tune it is handed and prints what it plays instead of sounding it.
package com.nokia.mid.sound;

public class Sound {

	private byte[] data;

	public Sound(int freq, long duration) {
		data = new byte[0];
	}

	public void init(byte[] data, int type) {
		this.data = data;
	}

	public void play(int loop) {
		System.out.println("Sound: playing " + data.length + " bytes, " + loop + " time(s), starting "
				+ (data.length > 0 ? Integer.toHexString(data[0] & 0xff) : "-"));
	}

	public void stop() {
		// A printed tune has already ended, so there is nothing to stop.
	}
}
