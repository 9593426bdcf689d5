/*
 * The network (provider) types of network accounts. DEFAULT and inputFont are the text contexts
 * of the widgets, and UNSUPPORTED the network of an account whose network this build does not
 * know; none of them is listed by elements(). Every listed network is served by the one messenger
 * server, so they share its features: buddies, nicknames and conferences with several invitees at
 * once; messages reach online buddies only.
 */
package com.ralnerex.messenger;

import java.util.Enumeration;
import java.util.Vector;

import vft.ui.ItemView;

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
	public static final Fonts UNSUPPORTED = new Fonts("unsupported", "unsupported", false);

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

	/** The network at index in the order of elements(), or UNSUPPORTED. */
	public static Fonts fromIndex(int index)
	{
		return index >= 0 && index < networks.size() ? (Fonts) networks.elementAt(index) : UNSUPPORTED;
	}

	/** The names of the listed networks, separated by commas. */
	public static String getSupportedNames()
	{
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < networks.size(); i++)
			b.append(i > 0 ? ", " : "").append(networks.elementAt(i));
		return b.toString();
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

	/** True when user is a valid user name of a listed network. */
	public boolean isValidUser(String user)
	{
		return this != UNSUPPORTED && exists(user);
	}

	public boolean supportsOfflineChat()
	{
		return false;
	}

	/** Whether sent text has its emoticons converted to this network's codes (see Emoticons). */
	public boolean convertsEmoticons()
	{
		return false;
	}

	/** Whether a signed-out account's buddies are dropped. */
	public boolean clearsOnSignOut()
	{
		return true;
	}

	/** Whether closing a one-to-one chat is told to the server. */
	public boolean reportsChatClose()
	{
		return true;
	}

	public boolean supportsMultiInvite()
	{
		return true;
	}

	/** Whether a new conference opens its chat before anyone has joined. */
	public boolean opensConference()
	{
		return true;
	}

	public boolean supportsAddBuddy()
	{
		return true;
	}

	public boolean supportsNickname()
	{
		return true;
	}

	/** A new conference id for a conference started with first. */
	public String getConferenceId(ItemView first)
	{
		return "conf-" + first.getSession().getUser() + "-" + System.currentTimeMillis();
	}

	/** The personal message to send for a session in sessionStatus, or null to send none (not signed in). */
	public String getStatusMessage(Status status, int sessionStatus, String custom)
	{
		return sessionStatus == 2 ? (custom == null ? "" : custom) : null;
	}
}
