/*
 * The display wrapper of the suite's MIDlets: one per MIDlet, over its javax.microedition.lcdui.Display.
 */
package platform;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Forwards getCurrent and setCurrent to the lcdui Display of the MIDlet given at creation;
 * getDisplay and create each build a new wrapper on every call.
 */
public final class AssetLoader
{
	private final Display display;

	private AssetLoader(MIDlet midlet)
	{
		// MIDP gives each MIDlet one Display, so all wrappers of one MIDlet show and change the
		// same current screen.
		display = Display.getDisplay(midlet);
	}

	public static AssetLoader getDisplay(MIDlet midlet)
	{
		return new AssetLoader(midlet);
	}

	public static AssetLoader create(MIDlet midlet)
	{
		return getDisplay(midlet);
	}

	public Displayable getCurrent()
	{
		return display.getCurrent();
	}

	public void setCurrent(Displayable d)
	{
		display.setCurrent(d);
	}
}
