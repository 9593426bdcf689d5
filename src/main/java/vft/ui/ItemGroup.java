/*
 * A titled group of rows, e.g. the most recent chats at the head of the contact list.
 */
package vft.ui;

import java.util.Vector;

public final class ItemGroup extends ItemModel
{
	public ItemGroup(String title)
	{
		super(title);
	}

	/** Adds a row that keeps its own model as owner. */
	public void append(ItemView item)
	{
		entries.addElement(item);
	}

	/** Tells the layout caches and listeners that the group changed. */
	public void refresh()
	{
		changed();
		setBatchMode(false);
	}

	public boolean isEmpty()
	{
		return entries.isEmpty();
	}

	public Vector getEntries()
	{
		return entries;
	}
}
