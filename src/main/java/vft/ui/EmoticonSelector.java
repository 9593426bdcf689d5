/*
 * The emoticon picker: the codes of the emoticons (the built-in ones, then those of the pack installed
 * in the record store "emoticons", one a line), one focusable entry each; choosing one tells the
 * command handler (which inserts getSelectedText() into the chat target). The pack it offers to
 * download is the server's "emoticons".
 */
package vft.ui;

import javax.microedition.rms.RecordStore;

import com.ralnerex.messenger.Fonts;

public class EmoticonSelector extends Panel implements EventListener
{
	private final EventListener listener;
	private Fonts provider;
	private ChatView target;
	private boolean downloading;
	private Object pack = "emoticons";
	private static final String BUILT_IN = ":)\n:(\n;)\n:D\n:P\n:O";
	private String selected;

	public EmoticonSelector(EventListener listener, MainScreen dispatcher)
	{
		super("emoselect", null, dispatcher);
		this.listener = listener;
		reload();
	}

	/** One entry per code of the built-in list and the installed pack. */
	private void reload()
	{
		removeAll();
		String codes = BUILT_IN;
		try
		{
			RecordStore rs = RecordStore.openRecordStore("emoticons", true);
			if (rs.getNumRecords() > 0)
				codes += "\n" + new String(rs.getRecord(1), "UTF-8");
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
		}
		for (int from = 0; from < codes.length();)
		{
			int to = codes.indexOf('\n', from);
			to = to < 0 ? codes.length() : to;
			String code = codes.substring(from, to).trim();
			if (code.length() > 0)
			{
				TextItem t = new TextItem(code, code, this);
				t.setFocusable(true);
				addChild(t);
			}
			from = to + 1;
		}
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
		else if (e.getSource() == null && e.getType() == 2)
			reload();
	}
}
