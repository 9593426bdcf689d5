/*
 * The content of panel 0: the contact list and the open chats, one shown at a time. LEFT and RIGHT
 * switch between them (event 1, data the view shown); other keys go to the view shown.
 */
package vft.ui;

import java.util.Vector;

public class ChatSwitcher extends Container
{
	private final Vector chats = new Vector();
	private int current;

	public ChatSwitcher(ContactsTree tree, EventListener form, MainScreen dispatcher)
	{
		super("chatswitcher", form, dispatcher);
		setFocusable(true);
		chats.addElement(tree);
		addChild(tree);
	}

	public Vector getChats()
	{
		return chats;
	}

	public ChatView getCurrentChat()
	{
		return (ChatView) chats.elementAt(current);
	}

	/** Shows chat, adding it when it is new; while the chats are shown with no dialog over them, the focus goes to it (its newest line). */
	public void showChat(ChatView chat)
	{
		if (chat == null)
			return;
		if (!chats.contains(chat))
			chats.addElement(chat);
		removeItems();
		addChild(chat);
		current = chats.indexOf(chat);
		chat.showSignIn();
		dispatcher.showChatKeys();
		if (dispatcher.isShowing("chatswitcher") && dispatcher.getTopDialog() == null)
			dispatcher.requestFocus(chat.getFocusItem() != null ? chat.getFocusItem() : chat);
	}

	public void removeChat(ChatView chat)
	{
		int i = chats.indexOf(chat);
		if (i <= 0)
			return;
		chats.removeElementAt(i);
		if (current >= chats.size())
			current = chats.size() - 1;
		showChat(getCurrentChat());
	}

	public void relayout()
	{
		ChatView c = getCurrentChat();
		c.contentY = 0;
		c.setContentWidth(width);
		c.setPosition(Display.getHeight() - 40);
		height = Display.getHeight() - 40;
		scrollHeight = height;
	}

	public void setContentWidth(int w)
	{
		width = w;
		innerWidth = w;
		relayout();
	}

	protected boolean handleKey(int keyCode, int action)
	{
		if ((action == 2 || action == 5) && chats.size() > 1)
		{
			int i = (current + (action == 2 ? chats.size() - 1 : 1)) % chats.size();
			showChat((ChatView) chats.elementAt(i));
			if (form != null)
				form.handleEvent(new Event(this, 1, getCurrentChat()));
			return false;
		}
		return getCurrentChat().handleKey(keyCode, action);
	}

	public void pointerEvent(int x, int y, int type)
	{
		getCurrentChat().pointerEvent(x, y, type);
	}
}
