/*
 * A drop-down picker: a box showing the selected entry of its list; FIRE opens the list (its bar),
 * UP/DOWN move in it and FIRE picks the entry and closes it. A tap on the box opens the list, a tap
 * on an entry picks it.
 */
package vft.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Indicator extends TextField
{
	private final Vector list = new Vector();
	private final Component bar = new Component("bar", null);
	private final TextItem label;
	private int selection;
	private int highlight;

	public Indicator(String id, EventListener form)
	{
		super(id, "", form);
		setTitleVisible(false);
		getInput().setVisible(false);
		bar.setVisible(false);
		label = new TextItem("", "", null);
		label.setStyle(4);
		label.setSingleLine(true);
		addChild(label);
	}

	/** The entries (their texts, or a key's text, are shown); refresh after changing them. */
	public Vector getList()
	{
		return list;
	}

	public Component getBar()
	{
		return bar;
	}

	public void setSelection(int index)
	{
		selection = index;
	}

	public int getSelection()
	{
		return selection;
	}

	/** Shows the selected entry. */
	public void refresh()
	{
		label.setText(selection >= 0 && selection < list.size() ? resources.getText(String.valueOf(list.elementAt(selection))) : "");
	}

	protected boolean handleKey(int keyCode, int action)
	{
		if (!bar.isVisible())
		{
			if (action != 8 || list.isEmpty())
				return true;
			highlight = selection;
			bar.setVisible(true);
			return false;
		}
		if (action == 1 || action == 6)
			highlight = (highlight + (action == 1 ? list.size() - 1 : 1)) % list.size();
		else if (action == 8)
			pick(highlight);
		return false;
	}

	private void pick(int index)
	{
		selection = index;
		bar.setVisible(false);
		refresh();
		if (form != null)
			form.handleEvent(new Event(this, 11, list.elementAt(index)));
	}

	public void pointerEvent(int x, int y, int type)
	{
		if (type != 3)
			return;
		if (!isFocused() && dispatcher != null)
			dispatcher.requestFocus(this);
		if (!bar.isVisible())
			handleKey(-5, 8);
		else if (y >= height)
		{
			int row = (y - height) / rowHeight();
			if (row < list.size())
				pick(row);
		}
		else
			bar.setVisible(false);
	}

	private int rowHeight()
	{
		return resources.getFontHeight(0) + 4;
	}

	public void setContentWidth(int w)
	{
		super.setContentWidth(w);
		relayout();
	}

	public void relayout()
	{
		super.relayout();
		setPosition(scrollHeight + 2 * paddingY);
	}

	/**
	 * The open list, below the box (g translated to the parent's origin); the screen manager draws
	 * it after the form, over what follows the picker.
	 */
	void paintList(Graphics g)
	{
		if (!bar.isVisible())
			return;
		int rh = rowHeight();
		int y = contentY + height;
		g.setColor(0x666666);
		g.drawRect(contentX + paddingX, y, width - 2 * paddingX - 1, rh * list.size());
		for (int i = 0; i < list.size(); i++)
		{
			g.setColor(i == highlight ? Colors.get(com.ralnerex.messenger.Resources.COLOR_TOP) : 0xffffff);
			g.fillRect(contentX + paddingX + 1, y + 1 + i * rh, width - 2 * paddingX - 2, rh - 1);
			resources.setColor(0);
			resources.drawString(g, resources.getText(String.valueOf(list.elementAt(i))), contentX + paddingX + 4, y + 3 + i * rh, false, false, 0);
		}
	}
}
