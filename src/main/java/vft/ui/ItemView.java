/*
 * A buddy row of the contact list: the buddy of a network account, with its name, presence,
 * blocked and starred flags and the time of the last chat with it. Chat header bars listen to it.
 */
package vft.ui;

import java.util.Vector;

import com.ralnerex.messenger.Status;

public class ItemView extends ListItem
{
	private final Contact contact;
	private final String userId;
	private String name;
	private Status status = Status.OFFLINE;
	private String statusText = "";
	private boolean blocked;
	private boolean starred;
	private long timestamp;
	private ItemModel owner;
	private final Vector listeners = new Vector();

	public ItemView(Contact contact, String userId, String name)
	{
		this.contact = contact;
		this.userId = userId;
		this.name = name;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	/** The network account the buddy belongs to. */
	public Contact getContact()
	{
		return contact;
	}

	public String getUserId()
	{
		return userId;
	}

	public String getUser()
	{
		return userId;
	}

	public String getName()
	{
		return name;
	}

	public boolean isBlocked()
	{
		return blocked;
	}

	public boolean isStarred()
	{
		return starred;
	}

	public Status getStatus()
	{
		return status;
	}

	/** The status text; with full, the state name goes before a custom text. */
	public String getStatus(boolean full)
	{
		return full && statusText.length() > 0 ? status.getName() + " - " + statusText : full ? status.getName() : statusText;
	}

	public Status getPresence()
	{
		return status;
	}

	public ItemModel getOwner()
	{
		return owner;
	}

	void setOwner(ItemModel owner)
	{
		this.owner = owner;
	}

	public void addListener(ChatHeaderBar bar)
	{
		if (!listeners.contains(bar))
			listeners.addElement(bar);
	}

	public void removeListener(ChatHeaderBar bar)
	{
		listeners.removeElement(bar);
	}
}
