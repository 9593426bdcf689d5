/*
 * A screen of the screen manager. The start screen shows the splash (owned by the screen manager,
 * so it stops above the command bar); it counts as initialised once a language (text table) is
 * loaded, which the start form depends on.
 */
package vft.ui;

import javax.microedition.lcdui.Graphics;

import com.ralnerex.messenger.Resources;

public class Screen
{
	private final SplashScreen splash;
	private boolean initialized;

	public Screen(SplashScreen splash)
	{
		this.splash = splash;
	}

	public void init()
	{
		initialized = Resources.getInstance().hasTexts();
		applyLayout();
	}

	public boolean isInitialized()
	{
		return initialized;
	}

	/** Fits the screen to the display. */
	public void applyLayout()
	{
	}

	void paint(Graphics g)
	{
		if (splash != null)
			splash.paint(g);
	}
}
