/*
 * An entry of the contact list model: a buddy row, a group or a separator. Layout caches that
 * show it are told when it changes.
 */
package vft.ui;

import java.util.Vector;

public abstract class ListItem
{
	private final Vector layouts = new Vector();

	public void addListener(TextLayoutCache cache)
	{
		if (!layouts.contains(cache))
			layouts.addElement(cache);
	}

	/** Tells the layout caches that this item's text changed. */
	protected void changed()
	{
		for (int i = 0; i < layouts.size(); i++)
			((TextLayoutCache) layouts.elementAt(i)).invalidate(this);
	}
}
