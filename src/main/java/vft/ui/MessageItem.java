/*
 * A line of a chat: who wrote it and what. Selecting it asks for focus (11); FIRE answers it (1).
 */
package vft.ui;

public class MessageItem extends TextItem
{
	public MessageItem(String text, Form2 form)
	{
		super("message", text, form);
		setFocusable(true);
	}

	public void setActive(boolean active)
	{
		super.setActive(active);
		if (active && form != null)
			form.handleEvent(new Event(this, 11, null));
	}
}
