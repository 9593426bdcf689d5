/*
 * The emoticon picker: the codes of the emoticons, one focusable entry each; choosing one tells the
 * command handler (which inserts getSelectedText() into the chat target).
 */
package vft.ui;

import com.ralnerex.messenger.Fonts;

public class EmoticonSelector extends Panel implements Form2
{
	private final Form2 listener;
	private Fonts provider;
	private ChatView target;
	private boolean downloading;
	private Object pack;
	private String selected;

	public EmoticonSelector(Form2 listener, MainScreen dispatcher)
	{
		super("emoselect", null, dispatcher);
		this.listener = listener;
	}

	public void setDownloading(boolean downloading)
	{
		this.downloading = downloading;
	}

	public Object getPack()
	{
		return pack;
	}

	public void setTarget(Fonts provider, ChatView chat)
	{
		this.provider = provider;
		target = chat;
	}

	public ChatView getTargetChat()
	{
		return target;
	}

	public String getSelectedText()
	{
		return selected;
	}

	/** An entry chosen (1) is told to the listener; a source-less 2 reloads the entries. */
	public void handleEvent(Event e)
	{
		if (e.getSource() instanceof TextItem && e.getType() == 1)
		{
			selected = e.getSource().toString();
			if (listener != null)
				listener.handleEvent(new Event(this, 1, selected));
		}
	}
}
