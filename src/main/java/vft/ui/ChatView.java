/*
 * One view of the chat switcher: a chat (its model is the Conversation) as a list of message
 * items, the newest last; the contact list is the view named "contactstree".
 */
package vft.ui;

import java.util.Vector;


import com.ralnerex.messenger.Conversation;

public class ChatView extends Panel
{
	private final Object model;
	private boolean expanded;

	public ChatView(String id, Object model, MainScreen dispatcher)
	{
		super(id, null, dispatcher);
		this.model = model;
		setFocusable(true);
	}

	public Object getModel()
	{
		return model;
	}

	/** The newest focusable item, or null. */
	public Component getFocusItem()
	{
		Vector items = getItems();
		for (int i = items.size() - 1; i >= 0; i--)
			if (((Component) items.elementAt(i)).isFocusable())
				return (Component) items.elementAt(i);
		return null;
	}

	public void setExpanded(boolean expanded)
	{
		this.expanded = expanded;
	}

	/** The buddies of the chat. */
	public Vector getBuddies()
	{
		Vector v = new Vector();
		if (model instanceof Conversation && ((Conversation) model).getBuddyItem() != null)
			v.addElement(((Conversation) model).getBuddyItem());
		return v;
	}

	/** Shows these items in place of the current ones. */
	public void setItems(Vector items)
	{
		removeItems();
		for (int i = 0; i < items.size(); i++)
			addChild((Component) items.elementAt(i));
		relayout();
	}

	public void setScrollX(int x)
	{
	}

	public void setScrollY(int y)
	{
		scrollOffset = y;
	}

	/** UP and DOWN scroll the chat. */
	protected boolean handleKey(int keyCode, int action)
	{
		if (action == 1 || action == 6)
		{
			int max = scrollHeight - height;
			scrollOffset += action == 1 ? -20 : 20;
			if (scrollOffset > max)
				scrollOffset = max;
			if (scrollOffset < 0)
				scrollOffset = 0;
			return false;
		}
		return true;
	}
}
