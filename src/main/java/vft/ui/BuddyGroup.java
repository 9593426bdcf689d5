/*
 * A group of buddies of a network account, as the server names it; the id is what the server
 * stores with a buddy.
 */
package vft.ui;

public final class BuddyGroup
{
	private final String id;
	private final String name;

	public BuddyGroup(String id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}
}
