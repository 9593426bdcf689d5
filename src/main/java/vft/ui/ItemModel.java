/*
 * A list model: an ordered list of entries, each a buddy row (ItemView) or a grouping item (an
 * ItemModel of its own, such as a StatusItem). The messenger's buddy list is one. insert places a row into the last grouping item,
 * or at the end when there is none. Change listeners are told after each change, except in batch
 * mode, which tells them once when it ends.
 */
package vft.ui;

import java.util.Vector;

public class ItemModel extends ListItem
{
	protected final Vector entries = new Vector();
	private final Vector changeListeners = new Vector();
	private ItemModel owner;
	private boolean batch;
	private boolean open = true;
	private final String label;

	public ItemModel()
	{
		this("");
	}

	protected ItemModel(String label)
	{
		this.label = label;
	}

	/** The label, or a %TXT_...% key's text (the grouping items are named the contacts) */
	public String toString()
	{
		return com.ralnerex.messenger.Resources.getInstance().getText(label);
	}

	/** A fresh vector of every row in this model and its groups, in order. */
	public Vector getItems()
	{
		Vector v = new Vector();
		collect(v);
		return v;
	}

	private void collect(Vector v)
	{
		for (int i = 0; i < entries.size(); i++)
		{
			Object o = entries.elementAt(i);
			if (o instanceof ItemModel)
				((ItemModel) o).collect(v);
			else if (o instanceof ItemView)
				v.addElement(o);
		}
	}

	public void clear()
	{
		entries.removeAllElements();
		fire();
	}

	public void setBatchMode(boolean batch)
	{
		this.batch = batch;
		fire();
	}

	public void add(ListItem item)
	{
		if (item instanceof ItemModel)
			((ItemModel) item).setOwner(this);
		else if (item instanceof ItemView)
			((ItemView) item).setOwner(this);
		entries.addElement(item);
		fire();
	}

	/** Places the row into the last grouping item, or appends it. */
	public void insert(ItemView item)
	{
		for (int i = entries.size() - 1; i >= 0; i--)
		{
			if (entries.elementAt(i) instanceof ItemModel)
			{
				((ItemModel) entries.elementAt(i)).insert(item);
				return;
			}
		}
		add(item);
	}

	public void setOwner(ItemModel owner)
	{
		this.owner = owner;
	}

	/** 0 for a plain list. */
	public int kind()
	{
		return 0;
	}

	public boolean isEmptyList()
	{
		return getItems().isEmpty();
	}

	/** The position of item among the shown entries (groups count as one entry plus their open rows). */
	public int countItems(ListItem item, boolean onlyOpen)
	{
		int n = 0;
		for (int i = 0; i < entries.size(); i++)
		{
			ListItem e = (ListItem) entries.elementAt(i);
			if (e == item)
				return n;
			if (e instanceof ItemModel)
			{
				ItemModel m = (ItemModel) e;
				int k = m.countItems(item, onlyOpen);
				if (k >= 0 && (m.isOpen() || !onlyOpen) && k < m.size(onlyOpen))
					return n + 1 + k;
				n += 1 + (m.isOpen() || !onlyOpen ? m.size(onlyOpen) : 0);
			}
			else
				n++;
		}
		return -1;
	}

	public ListItem getNextItem(ListItem item)
	{
		int i = entries.indexOf(item);
		return i >= 0 && i + 1 < entries.size() ? (ListItem) entries.elementAt(i + 1) : null;
	}

	public ListItem getPreviousItem(ListItem item)
	{
		int i = entries.indexOf(item);
		return i > 0 ? (ListItem) entries.elementAt(i - 1) : null;
	}

	public void addChangeListener(ChangeListener l)
	{
		if (!changeListeners.contains(l))
			changeListeners.addElement(l);
	}

	/** The row of user on the account s, or null. */
	public ItemView find(String user, Session s)
	{
		Vector v = getItems();
		for (int i = 0; i < v.size(); i++)
		{
			ItemView item = (ItemView) v.elementAt(i);
			if (item.getContact() == s && item.getUser().equalsIgnoreCase(user))
				return item;
		}
		return null;
	}

	/** Takes the row out of this model or the group holding it. */
	public void remove(ItemView item)
	{
		if (entries.removeElement(item))
			fire();
		else
			for (int i = 0; i < entries.size(); i++)
				if (entries.elementAt(i) instanceof ItemModel)
					((ItemModel) entries.elementAt(i)).remove(item);
	}

	/** Tells the change listeners, and the model holding this one, that the list changed. */
	void fire()
	{
		if (batch)
			return;
		changed();
		for (int i = 0; i < changeListeners.size(); i++)
			((ChangeListener) changeListeners.elementAt(i)).refresh();
		if (owner != null)
			owner.fire();
	}

	/** The number of entries shown: groups with their rows when open (always, unless onlyOpen). */
	public int size(boolean onlyOpen)
	{
		int n = 0;
		for (int i = 0; i < entries.size(); i++)
		{
			Object e = entries.elementAt(i);
			n++;
			if (e instanceof ItemModel && (((ItemModel) e).isOpen() || !onlyOpen))
				n += ((ItemModel) e).size(onlyOpen);
		}
		return n;
	}

	public int size()
	{
		return entries.size();
	}

	public ListItem getHead()
	{
		return entries.isEmpty() ? null : (ListItem) entries.firstElement();
	}

	public ListItem getTail(boolean openOnly)
	{
		int n = size(openOnly);
		return n == 0 ? null : getItemAt(n - 1, openOnly);
	}

	/** The row that stands for key here: the key's own target. */
	public ItemView findEntry(ItemKey key)
	{
		return key.getTarget();
	}

	/** The entry shown at index (see size). */
	public ListItem getItemAt(int index, boolean onlyOpen)
	{
		for (int i = 0; i < entries.size() && index >= 0; i++)
		{
			ListItem e = (ListItem) entries.elementAt(i);
			if (index == 0)
				return e;
			index--;
			if (e instanceof ItemModel && (((ItemModel) e).isOpen() || !onlyOpen))
			{
				ItemModel m = (ItemModel) e;
				int sz = m.size(onlyOpen);
				if (index < sz)
					return m.getItemAt(index, onlyOpen);
				index -= sz;
			}
		}
		return null;
	}

	/** The number of rows hidden in this model (offline buddies when they are not shown). */
	public int getHiddenCount()
	{
		return 0;
	}

	public boolean isOpen()
	{
		return open;
	}

	/** Opens or closes the model: a closed one hides its rows (see size and getItemAt). */
	public void setOpen(boolean open)
	{
		this.open = open;
		fire();
	}

	/** 0 no count, 1 the row count, 2 shown/all. */
	public int getCountMode()
	{
		return 1;
	}

	/** The name a row shows in this model. */
	public String getDisplayName(ItemView item)
	{
		return item.getName();
	}
}
