/*
 * A line of a chat: who wrote it and what. A tap asks for focus (11); FIRE answers it (1);
 * typed keys go on to the chat's input line, LEFT and RIGHT to the chat (which switches chats).
 */
package vft.ui;

public class MessageItem extends TextItem
{
	public MessageItem(String text, EventListener form)
	{
		super("message", text, form);
		setFocusable(true);
	}

	/** A tap asks for focus first. */
	public void pointerEvent(int x, int y, int type)
	{
		if (type == 1 && form != null)
			form.handleEvent(new Event(this, 11, null));
		super.pointerEvent(x, y, type);
	}

	protected boolean handleKey(int keyCode, int action)
	{
		if ((keyCode > 0 || action == 2 || action == 5) && getOwner() instanceof ChatView && !getOwner().handleKey(keyCode, action))
			return false;
		return super.handleKey(keyCode, action);
	}
}
