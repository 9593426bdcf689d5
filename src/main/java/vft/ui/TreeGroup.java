/*
 * A group row of the contacts tree: a title and its buddies in BuddyComparator order, shown
 * open (with its buddies) or closed; toggle switches between the two.
 */
package vft.ui;

import java.util.Vector;

public final class TreeGroup
{
	private final String title;
	private final SortedVector items = new SortedVector(new BuddyComparator());
	private boolean open = true;

	public TreeGroup(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	public boolean isOpen()
	{
		return open;
	}

	public void toggle()
	{
		open = !open;
	}

	public void add(ItemView item)
	{
		items.insert(item);
	}

	public void remove(ItemView item)
	{
		items.removeElement(item);
	}

	public void clear()
	{
		items.removeAllElements();
	}

	/** The buddies in order. */
	public Vector getItems()
	{
		Vector v = new Vector();
		for (int i = 0; i < items.size(); i++)
			v.addElement(items.elementAt(i));
		return v;
	}

	public int size()
	{
		return items.size();
	}
}
