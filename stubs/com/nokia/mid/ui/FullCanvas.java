// Stand-in for the Nokia UI API's FullCanvas, which no registry serves: the phone's own class gives a
// Canvas the whole screen, and this one asks the emulator for full-screen mode to do the same.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		// In full-screen mode the soft keys reach keyPressed as -6 and -7.
		setFullScreenMode(true);
	}
}
