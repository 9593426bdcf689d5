/*
 * A buddy row of the contact list: the buddy of a network account, with its name (nick), presence
 * and status message, group, picture address, blocked, starred and unread flags and the time of the
 * last chat with it. Chat header bars listen to it; a change is told to the list model holding it.
 */
package vft.ui;

import java.util.Vector;

import com.ralnerex.messenger.Status;

public class ItemView extends ListItem
{
	private final Session contact;
	private final String userId;
	private String name;
	private Status status = Status.OFFLINE;
	private String statusText = "";
	private boolean blocked;
	private boolean starred;
	private long timestamp;
	private ItemModel owner;
	private final Vector listeners = new Vector();
	private boolean unread;
	private String pictureUrl;
	private BuddyGroup group;

	public ItemView(Session contact, String userId, String name)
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
	public Session getContact()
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

	/** The network account the buddy belongs to (the same as getContact). */
	public Session getSession()
	{
		return contact;
	}

	/** The same as getName. */
	public String getNick()
	{
		return name;
	}

	public void setNick(String nick)
	{
		name = nick == null || nick.length() == 0 ? userId : nick;
		update();
	}

	public void setStatus(Status status)
	{
		this.status = status;
		update();
	}

	/** The buddy's own status text, "" when none. */
	public String getStatusMessage()
	{
		return statusText;
	}

	public void setStatusMessage(String text)
	{
		statusText = text == null ? "" : text;
		update();
	}

	/** The name of the presence state. */
	public String getStatusText()
	{
		return status.getName();
	}

	public void setBlocked(boolean blocked)
	{
		this.blocked = blocked;
		update();
	}

	public void setUnread(boolean unread)
	{
		this.unread = unread;
		update();
	}

	/** The address of the buddy's picture, or null when none is known. */
	public String getPictureUrl()
	{
		return pictureUrl;
	}

	public void setPictureUrl(String url)
	{
		pictureUrl = url;
		update();
	}

	/** Puts the buddy in the account's group with this id. */
	public void setGroupId(String id)
	{
		group = getSession().getGroup(id);
	}

	/** Tells the layouts and the list model that the row changed. */
	private void update()
	{
		changed();
		if (owner != null)
			owner.fire();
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
