/*
 * The MIDlet base of the suite's three MIDlets. The trailing int pairs of the platform calls are
 * ignored.
 */
package platform;

import javax.microedition.midlet.MIDlet;

public abstract class AppBase extends MIDlet
{
	protected AppBase(int a, int b)
	{
	}

	/** The application property (JAD or manifest attribute), or null when absent. */
	public String getAttribute(String name, int a, int b)
	{
		return getAppProperty(name);
	}
}
