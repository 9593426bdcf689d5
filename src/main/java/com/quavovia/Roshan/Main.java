/*
 * The MIDlet: builds the MainScreen canvas, which shows itself and starts its worker thread.
 */
package com.quavovia.Roshan;

import javax.microedition.lcdui.Display;

import platform.AppBase;

public final class Main extends AppBase {

	public Display deviceDisplay;
	public MainScreen screen;

	public Main() {
		super(-115, 0);
	}

	protected void startApp() {
		if (screen == null) {
			deviceDisplay = Display.getDisplay(this);
			screen = new MainScreen(this);
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public void exit() {
		destroyApp(true);
		notifyDestroyed();
	}
}
