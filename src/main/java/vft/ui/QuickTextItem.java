/*
 * One quick text of the settings: chosen with FIRE (1); in edit mode FIRE opens a text box and the
 * edited text is reported as 41.
 */
package vft.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import platform.AssetLoader;

import com.ralnerex.messenger.AppMIDlet;

public class QuickTextItem extends TextItem implements CommandListener
{
	private final int index;
	private boolean editable;
	private TextBox box;
	private Displayable back;

	public QuickTextItem(int index, String text, EventListener form)
	{
		super("quicktext" + index, text, form);
		this.index = index;
		setFocusable(true);
	}

	public int getIndex()
	{
		return index;
	}

	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}

	protected boolean handleKey(int keyCode, int action)
	{
		if (action == 8 && editable)
		{
			edit();
			return false;
		}
		return super.handleKey(keyCode, action);
	}

	/** Opens a text box on the text; OK keeps the new text and reports it. */
	public void edit()
	{
		AssetLoader d = AssetLoader.getDisplay(AppMIDlet.getInstance());
		back = d.getCurrent();
		box = new TextBox("", getText(), 256, TextField.ANY);
		box.addCommand(new Command(resources.getText("%TXT_OK%"), Command.OK, 1));
		box.addCommand(new Command(resources.getText("%TXT_BACK%"), Command.BACK, 2));
		box.setCommandListener(this);
		d.setCurrent(box);
	}

	public void commandAction(Command c, Displayable d)
	{
		if (c.getCommandType() == Command.OK)
		{
			setText(box.getString());
			if (form != null)
				form.handleEvent(new Event(this, 41, null));
		}
		AssetLoader.getDisplay(AppMIDlet.getInstance()).setCurrent(back);
	}
}
