/*
 * A dialog of the command handler: title, text, optional components and a row of buttons. The
 * button set (buttons) gives the result types; pressing a button tells the listener an event of
 * that type with the screen manager as source, and the listener closes the dialog.
 */
package vft.ui;

import javax.microedition.lcdui.Graphics;

import com.ralnerex.messenger.Resources;

public class AlertDialog extends Panel implements Dismissible, EventListener
{
	/** Per button set: label keys and result types. */
	private static final String[][] LABELS = {
		{"%TXT_OK%"}, {"%TXT_YES%", "%TXT_NO%"}, {"%TXT_OK%", "%TXT_CANCEL%"}, {"%TXT_OK%"}, {"%TXT_CANCEL%"},
		{"%TXT_OK%"}, {"%TXT_SEND%", "%TXT_RETAKE%", "%TXT_CANCEL%"}, {"%TXT_OK%", "%TXT_DONTSHOW%"},
		{"%TXT_YES%", "%TXT_CANCEL_AND_EXIT%", "%TXT_NO%"}};
	private static final int[][] RESULTS = {
		{9}, {8, 9}, {6, 7}, {9}, {7}, {9}, {6, 53, 7}, {9, 10}, {8, 11, 9}};

	private final EventListener listener;
	private final int buttons;
	private int firstButton;

	public AlertDialog(String id, String title, String text, String iconName, int buttons, EventListener listener, Object data)
	{
		super(id, null, com.ralnerex.messenger.MessengerManager.getInstance().getScreenManager());
		this.listener = listener;
		this.buttons = buttons < 0 || buttons >= LABELS.length ? 0 : buttons;
		setData(data);
		setColors(0xffffff, 0xffffff, 0xffffff, 0, 0x333333, 0x666666, 0);
		TextItem t = new TextItem("title", title, null);
		t.setFontIndex(1);
		t.setIcon(new Icon(iconName, 1));
		addChild(t);
		addChild(new TextItem("text", text, null));
		firstButton = getItems().size();
		for (int i = 0; i < LABELS[this.buttons].length; i++)
		{
			TextItem b = new TextItem("button" + i, Resources.getInstance().getText(LABELS[this.buttons][i]), this);
			b.setStyle(6);
			b.setCentered(true);
			b.setFocusable(true);
			addChild(b);
		}
		setWidth(4);
		setContentWidth(Display.getWidth() - 8);
	}

	/** Adds c above the buttons. */
	public void append(Component c)
	{
		insert(c, firstButton++);
	}

	/** The result type of the button b, or -1. */
	int resultOf(Component b)
	{
		int i = getItems().indexOf(b) - firstButton;
		return i >= 0 && i < RESULTS[buttons].length ? RESULTS[buttons][i] : -1;
	}

	/** A white box with a border under the content. */
	public void paint(Graphics g)
	{
		g.setColor(0xffffff);
		g.fillRect(contentX, contentY, width, height);
		g.setColor(0x333333);
		g.drawRect(contentX, contentY, width - 1, height - 1);
		super.paint(g);
	}

	public void handleEvent(Event e)
	{
		int type = resultOf(e.getSource());
		if (type >= 0 && listener != null)
			listener.handleEvent(new Event(dispatcher, type, null));
	}
}
