/*
 * The main (own-service) account: its credentials, login flags, e-mail and newsletter choice, and
 * its presence state.
 */
package com.ralnerex.messenger;

public final class RalnerexAccount
{
	private final String user;
	private final String password;
	private boolean silentLogin;
	private boolean remember;
	private String email = "";
	private boolean newsletter;
	private Status state = Status.OFFLINE;
	private boolean active;
	private String domain = "";

	public RalnerexAccount(String user, String password)
	{
		this.user = user;
		this.password = password;
	}

	public String getUser()
	{
		return user;
	}

	public String getPassword()
	{
		return password;
	}

	public boolean isSilentLogin()
	{
		return silentLogin;
	}

	public void setSilent(boolean silent)
	{
		silentLogin = silent;
	}

	public boolean isRemember()
	{
		return remember;
	}

	public void setRemember(boolean remember)
	{
		this.remember = remember;
	}

	public String getEmail()
	{
		return email;
	}

	/** Returns true when the address changed. */
	public boolean setEmail(String email)
	{
		boolean changed = !this.email.equals(email);
		this.email = email;
		return changed;
	}

	public boolean isNewsletter()
	{
		return newsletter;
	}

	/** Returns true when the choice changed. */
	public boolean setNewsletter(boolean newsletter)
	{
		boolean changed = this.newsletter != newsletter;
		this.newsletter = newsletter;
		return changed;
	}

	public Status getState()
	{
		return state;
	}

	public void setState(Status state)
	{
		this.state = state;
	}

	/** True while the account is logged in. */
	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	/** The domain the server gave at login; with full, prefixed by the user name. */
	public String getDomain(boolean full)
	{
		return full ? user + "@" + domain : domain;
	}

	public void setDomain(String domain)
	{
		this.domain = domain;
	}
}
