/*
 * A chat: one-to-one with a buddy (no id) or a conference (its id), on one network account. It
 * holds the users taking part, the message items its view shows and the participants list the view
 * can show instead.
 */
package com.ralnerex.messenger;

import java.util.Vector;

import vft.ui.ChatView;
import vft.ui.ItemView;
import vft.ui.ScrollText;
import vft.ui.Session;

public final class Conversation implements ChatHolder
{
	private String id;
	private final Session session;
	private final String buddy;
	private final Vector participants = new Vector();
	private final Vector messages = new Vector();
	private Vector participantItems;
	private ChatView view;

	/** id: the conference id, null for a one-to-one chat with buddy (then its only participant). */
	public Conversation(String id, Session session, String buddy)
	{
		this.id = id;
		this.session = session;
		this.buddy = buddy;
		if (buddy != null)
			participants.addElement(buddy);
	}

	/** The conference id, or null for a one-to-one chat. */
	public String getId()
	{
		return id;
	}

	public Session getSession()
	{
		return session;
	}

	/** The buddy of a one-to-one chat, or null. */
	public String getBuddy()
	{
		return buddy;
	}

	/** The users (String) taking part, apart from the account itself. */
	public Vector getParticipants()
	{
		return participants;
	}

	/** Adds user to the conference cid; a chat without an id takes cid as its id. */
	public void addParticipant(String user, String cid)
	{
		if (id == null)
			id = cid;
		if (!participants.contains(user))
			participants.addElement(user);
	}

	/** The buddy row of the only other user, or null when there is none or several take part. */
	public ItemView getBuddyItem()
	{
		String user = buddy != null ? buddy : participants.size() == 1 ? (String) participants.firstElement() : null;
		return user == null ? null : MessengerManager.getInstance().getBuddyList().find(user, session);
	}

	/** The same as getBuddyItem. */
	public ItemView getChat()
	{
		return getBuddyItem();
	}

	/** The message items, in the order the view shows them. */
	public Vector getMessages()
	{
		return messages;
	}

	/** The items the view shows for the participants list: its text first. */
	public Vector getParticipantItems()
	{
		if (participantItems == null)
		{
			participantItems = new Vector();
			participantItems.addElement(new ScrollText("participants", null));
		}
		return participantItems;
	}

	public ChatView getView()
	{
		return view;
	}

	public void setView(ChatView view)
	{
		this.view = view;
	}
}
