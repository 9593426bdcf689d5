/*
 * The network (provider) types of network accounts. DEFAULT and inputFont are the text contexts
 * of the widgets, which are no network and are not listed by elements().
 */
package com.ralnerex.messenger;

import java.util.Enumeration;
import java.util.Vector;

public final class Fonts
{
	private static final Vector networks = new Vector();

	static
	{
		// the networks are listed by the bundled value "networks" (ids separated by commas)
		String ids = Resources.getInstance().getValue("networks");
		for (int i = 0; ids != null && i < ids.length();)
		{
			int comma = ids.indexOf(',', i);
			String id = ids.substring(i, comma < 0 ? ids.length() : comma).trim();
			new Fonts(id, id, true);
			i = comma < 0 ? ids.length() : comma + 1;
		}
	}

	public static final Fonts DEFAULT = new Fonts("default", "default", false);
	public static final Fonts inputFont = new Fonts("input", "default", false);

	private final String id;
	private final String iconName;
	private boolean connected;
	private boolean loggedIn;

	private Fonts(String id, String iconName, boolean network)
	{
		this.id = id;
		this.iconName = iconName;
		if (network)
			networks.addElement(this);
	}

	public static Enumeration elements()
	{
		return networks.elements();
	}

	public String getId()
	{
		return id;
	}

	public String toString()
	{
		return id;
	}

	public String getIconName()
	{
		return iconName;
	}

	/** True when user is a valid user name on this network: not empty, without spaces. */
	public boolean exists(String user)
	{
		return user.length() > 0 && user.indexOf(' ') < 0;
	}

	public boolean isConnected()
	{
		return connected;
	}

	public boolean isLoggedIn()
	{
		return loggedIn;
	}
}
