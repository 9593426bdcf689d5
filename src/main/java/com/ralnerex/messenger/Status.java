/*
 * The presence states of the main account and of buddies. The states a user can choose are
 * numbered (fromIndex), in the order of the status choice, whose labels are their names; PENDING
 * and UNAUTHORIZED are the states of a buddy whose authorisation is awaited or was refused.
 */
package com.ralnerex.messenger;

public final class Status
{
	public static final Status OFFLINE = new Status("offline");
	public static final Status ONLINE = new Status("online");
	public static final Status INVISIBLE = new Status("invisible");
	public static final Status PENDING = new Status("pending");
	public static final Status UNAUTHORIZED = new Status("unauthorized");

	private static final Status[] CHOSEN = {ONLINE, INVISIBLE};

	private final String name;

	private Status(String name)
	{
		this.name = name;
	}

	/** The state numbered index in the status choice, or fallback when there is none. */
	public static Status fromIndex(int index, Status fallback)
	{
		return index >= 0 && index < CHOSEN.length ? CHOSEN[index] : fallback;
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
