/*
 * The sound volume (0-100) and the vibration choice of the alerts, and whether the device can
 * vibrate at all.
 */
package com.ralnerex.messenger;

import javax.microedition.lcdui.Display;

public final class SoundManager
{
	private static final SoundManager instance = new SoundManager();

	private int volume = 50;
	private boolean vibration = true;

	private SoundManager()
	{
	}

	public static SoundManager getInstance()
	{
		return instance;
	}

	public void setVolume(int volume)
	{
		this.volume = volume;
	}

	/** True when the device can vibrate (asking vibrates for no time). */
	public boolean hasVibration()
	{
		return Display.getDisplay(AppMIDlet.getInstance()).vibrate(0);
	}

	public void setVibration(boolean vibration)
	{
		this.vibration = vibration;
	}
}
