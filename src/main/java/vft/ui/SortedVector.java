/*
 * A vector kept in the order of its comparator: insert places an element after those that rank
 * before or equal to it.
 */
package vft.ui;

import java.util.Enumeration;
import java.util.Vector;

public final class SortedVector
{
	private final BuddyComparator comparator;
	private final Vector items = new Vector();

	public SortedVector(BuddyComparator comparator)
	{
		this.comparator = comparator;
	}

	public void insert(Object o)
	{
		int i = items.size();
		while (i > 0 && comparator.compare(items.elementAt(i - 1), o) > 0)
			i--;
		items.insertElementAt(o, i);
	}

	public boolean removeElement(Object o)
	{
		return items.removeElement(o);
	}

	public void removeAllElements()
	{
		items.removeAllElements();
	}

	public Enumeration elements()
	{
		return items.elements();
	}

	public Object elementAt(int index)
	{
		return items.elementAt(index);
	}

	public int size()
	{
		return items.size();
	}
}
