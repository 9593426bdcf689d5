/*
 * A network account of the user: network, user name, password, the domain the server gave it and
 * its state (0 idle, 1 connecting, 2 online).
 */
package vft.ui;

import com.ralnerex.messenger.Fonts;

public class Contact
{
	private final Fonts network;
	private String user;
	private String password = "";
	private String domain = "";
	private int status;

	public Contact(Fonts network, String user)
	{
		this.network = network;
		this.user = user;
	}

	public Fonts getNetwork()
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

	public void setPassword(String password)
	{
		this.password = password;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public String getPassword()
	{
		return password;
	}

	public String getDomain()
	{
		return domain;
	}

	public int getStatus()
	{
		return status;
	}

	/** The account's unique key: network and user name. */
	public String getKey()
	{
		return network.getId() + ":" + user.toLowerCase();
	}
}
