/*
 * One view of the chat switcher: a chat (its model is the Conversation) as a list of message
 * items, the newest last; the contact list is the view named "contactstree". With direct input a chat
 * types into its own input line under the messages, whose action key sends it (23).
 */
package vft.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;


import com.ralnerex.messenger.Conversation;

public class ChatView extends Panel implements ActionListener
{
	private final Object model;
	private boolean expanded;
	private final MultiTapTextField input;
	private boolean composing;
	private boolean changed;
	private ChoiceButton signIn;

	public ChatView(String id, Object model, MainScreen dispatcher)
	{
		super(id, null, dispatcher);
		this.model = model;
		setFocusable(true);
		input = model instanceof Conversation ? new MultiTapTextField("input", null) : null;
		if (input != null)
			input.setActionListener(this);
	}

	/** The input line, shown while direct input is on. */
	private boolean typing()
	{
		return input != null && dispatcher.getManager().getPrefs().isDirectInput();
	}

	public void onAction()
	{
		dispatcher.dispatch(new Event(this, 23, null));
	}

	public MultiTapTextField getInput()
	{
		return input;
	}

	public void setComposing(boolean composing)
	{
		this.composing = composing;
	}

	public boolean isComposing()
	{
		return composing;
	}

	/** A one-to-one chat goes to the recent chats when closed, while they are shown. */
	public boolean isRecent()
	{
		return getBuddies().size() > 0 && dispatcher.getManager().getPrefs().showsRecentChats();
	}

	public boolean isChanged()
	{
		return changed;
	}

	public void setChanged(boolean changed)
	{
		this.changed = changed;
	}

	public boolean isLoaded()
	{
		return true;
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
		showSignIn();
	}

	/** A chat of a signed-out account ends with a sign-in button. */
	void showSignIn()
	{
		if (model instanceof Conversation)
		{
			if (signIn == null)
			{
				signIn = new ChoiceButton("signin", "%TXT_SIGNIN%", dispatcher);
				signIn.setData(((Conversation) model).getSession());
			}
			removeChild(signIn);
			if (!signIn.isSignedIn())
				addChild(signIn);
		}
		if (getOwner() instanceof ChatSwitcher)
			((ChatSwitcher) getOwner()).relayout();
		else
			relayout();
	}

	public void setScrollX(int x)
	{
	}

	public void setScrollY(int y)
	{
		scrollOffset = y;
	}

	/** The input line below the messages. */
	public void paint(Graphics g)
	{
		super.paint(g);
		if (!typing())
			return;
		input.setContentWidth(width);
		input.contentX = contentX;
		input.contentY = contentY + height - input.height;
		input.paint(g);
	}

	/** Typed keys go to the input line; LEFT and RIGHT switch chats; UP and DOWN scroll the chat. */
	protected boolean handleKey(int keyCode, int action)
	{
		if (typing() && (keyCode > 0 || keyCode == -8))
		{
			composing = true;
			return input.handleKey(keyCode, action);
		}
		if ((action == 2 || action == 5) && getOwner() instanceof ChatSwitcher && ((ChatSwitcher) getOwner()).getChats().size() > 1)
			return getOwner().handleKey(keyCode, action);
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
