/*
 * The main (own-service) account: its credentials, login flags, e-mail and newsletter choice, the
 * gender and birth date given at registration, its presence state (getStatus and getState are one
 * value), its personal message, and whether the server has accepted it (registered).
 */
package com.ralnerex.messenger;

public final class RalnerexAccount
{
	private final String user;
	private String password;
	private boolean silentLogin;
	private boolean remember;
	private String email = "";
	private boolean newsletter;
	private Status state = Status.ONLINE;
	private boolean active;
	private String domain = "";
	private char gender;
	private int birthDay;
	private int birthMonth;
	private int birthYear;
	private String personalMessage = "";
	private boolean registered;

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

	/** Returns true when the password changed. */
	public boolean setPassword(String password)
	{
		boolean changed = !this.password.equals(password);
		this.password = password;
		return changed;
	}

	/** 'M', 'F', or 0 when not given. */
	public char getGender()
	{
		return gender;
	}

	public void setGender(char gender)
	{
		this.gender = gender;
	}

	/** The birth date's day, month (1-12) and year; 0 when not given. */
	public int getBirthDay()
	{
		return birthDay;
	}

	public void setBirthDay(int day)
	{
		birthDay = day;
	}

	public int getBirthMonth()
	{
		return birthMonth;
	}

	public void setBirthMonth(int month)
	{
		birthMonth = month;
	}

	public int getBirthYear()
	{
		return birthYear;
	}

	public void setBirthYear(int year)
	{
		birthYear = year;
	}

	public Status getStatus()
	{
		return state;
	}

	public void setStatus(Status status)
	{
		state = status;
	}

	/** The personal message ("" when none); with placeholder, an empty one gives the "click here" text. */
	public String getPersonalMessage(boolean placeholder)
	{
		return placeholder && personalMessage.length() == 0 ? Resources.getInstance().get("%TXT_CLICKHERE_PM%") : personalMessage;
	}

	/** null clears the message; with placeholder, the "click here" text counts as no message. */
	public void setPersonalMessage(String text, boolean placeholder)
	{
		if (text == null || placeholder && text.equals(Resources.getInstance().get("%TXT_CLICKHERE_PM%")))
			text = "";
		personalMessage = text;
	}

	/** True once the server has accepted the account (logged in or registered). */
	public boolean isRegistered()
	{
		return registered;
	}

	public void setRegistered(boolean registered)
	{
		this.registered = registered;
	}
}
