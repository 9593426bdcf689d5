/*
 * An IM network account of the user (the accounts MessengerManager keeps): its network, user
 * name, password and auto sign-in choice, the domain the server gave it, its state (0 signed out,
 * 1 signing in, 2 online, 3 sign-in failed), the nickname the server gave it, and the buddy groups
 * its buddies are in.
 */
package vft.ui;

import java.util.Enumeration;
import java.util.Vector;

import com.ralnerex.messenger.Fonts;
import com.ralnerex.messenger.Resources;

public class Session
{
	private final Fonts network;
	private String user;
	private String password = "";
	private String domain = "";
	private int status;
	private boolean autoSignIn;
	private boolean failed;
	private boolean valid;
	private String nickname;
	private String networkName;
	private final Vector groups = new Vector();

	public Session(Fonts network, String user)
	{
		this.network = network;
		this.user = user;
	}

	public Fonts getNetwork()
	{
		return network;
	}

	/** The same as getNetwork. */
	public Fonts getProvider()
	{
		return network;
	}

	public String getUser()
	{
		return user;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getDomain()
	{
		return domain;
	}

	public int getStatus()
	{
		return status;
	}

	/** Online sets the account valid: the server has accepted its password once. */
	public void setStatus(int status)
	{
		this.status = status;
		if (status == 2)
			valid = true;
	}

	/** The account's unique key: network and user name. */
	public String getKey()
	{
		return network.getId() + ":" + user.toLowerCase();
	}

	/** True once the account has been online. */
	public boolean isValid()
	{
		return valid;
	}

	public void setFailed(boolean failed)
	{
		this.failed = failed;
	}

	public boolean isAutoSignIn()
	{
		return autoSignIn;
	}

	public void setAutoSignIn(boolean autoSignIn)
	{
		this.autoSignIn = autoSignIn;
	}

	/** The nickname the server gave the account, or null. */
	public String getNickname()
	{
		return nickname;
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname == null || nickname.length() == 0 ? null : nickname;
	}

	/** The network's name in the user's language; for an unsupported network, the server's name of it. */
	public String getNetworkName()
	{
		if (networkName != null)
			return networkName;
		return Resources.getInstance().get("%TXT_" + getProvider().getIconName().toUpperCase() + "%");
	}

	public void setNetworkName(String networkName)
	{
		this.networkName = networkName;
	}

	/** The label of the account in choices: the network icon, then the user name. */
	public String getLabel()
	{
		return "`i" + getProvider().getIconName() + "` " + getUser();
	}

	/** The buddy groups (BuddyGroup) of the account's buddies. */
	public Enumeration getGroups()
	{
		return groups.elements();
	}

	/** The group with this id, added when the account has none yet. */
	public BuddyGroup getGroup(String id)
	{
		for (int i = 0; i < groups.size(); i++)
		{
			BuddyGroup g = (BuddyGroup) groups.elementAt(i);
			if (g.getId().equals(id))
				return g;
		}
		BuddyGroup g = new BuddyGroup(id, id);
		groups.addElement(g);
		return g;
	}
}
