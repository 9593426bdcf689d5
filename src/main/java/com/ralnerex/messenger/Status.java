/*
 * The presence states of the main account and of buddies.
 */
package com.ralnerex.messenger;

public final class Status
{
	public static final Status OFFLINE = new Status("offline");
	public static final Status ONLINE = new Status("online");
	public static final Status INVISIBLE = new Status("invisible");

	private final String name;

	private Status(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/** The image key of the state's icon. */
	public String getIconName()
	{
		return "status_" + name;
	}
}
