/*
 * Usage tracking by event name (minimize, viewprofile, qtext ...). This build sends no usage data,
 * so track does nothing.
 */
package com.ralnerex.messenger;

public final class Tracker
{
	private static final Tracker instance = new Tracker();

	private Tracker()
	{
	}

	public static Tracker getInstance()
	{
		return instance;
	}

	public void track(String name)
	{
	}
}
