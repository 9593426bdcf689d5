/*
 * Shows a list of selectable text options inside a scrolling Container and reports the chosen one.
 * Each option becomes a ChoiceItem whose position in getItems() is its index. That same index
 * reads the parallel actions array and values vector. selectIndex keeps exactly one item active
 * and records it in selectedIndex. handleKey moves that selection with wrap-around, and keys 1 to
 * 9 pick items 0 to 8 directly. Confirming, by action 8 or a type-3 pointer event, dispatches
 * either the matching action or a generic Event that carries the item.
 */
package vft.ui;

import com.ralnerex.messenger.Resources;
import java.util.Enumeration;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;

public final class ChoiceMenu extends Container implements Dismissible, EventListener
{

	/**
	 * Position of the active item in getItems(); it also indexes actions and values, so those must
	 * line up with the items.
	 */
	private int selectedIndex;
	private Vector values;
	/**
	 * When non-null, actions[i] is dispatched for item i, so the array needs an entry for every
	 * item.
	 */
	private Event[] actions;
	/**
	 * While false, selectIndex neither refocuses nor scrolls to the new item; pointer types 1 and
	 * 2 clear it, so the list does not jump under the pointer.
	 */
	private boolean keyNav = true;
	private final boolean showNumbers;
	/**
	 * -1 means no width fitting; fitToScreen sets it to 80% of the display height.
	 */
	private int maxHeight = -1;

	public ChoiceMenu(String title, String[] options, Event[] actions, EventListener owner, boolean showNumbers, int style, MainScreen dispatcher)
	{
		super(title, owner, dispatcher);
		// Style 1 uses a fixed colour set and turns off cyclic navigation; every other style takes
		// its base colour from Colors.
		if (style == 1)
		{
			setColors(0xffffff, 0xffffff, 0xffffff, 0, 0xffffff, 0x666666, -1);
			setCyclic(false);
			cyclic = false;
		}
		else
		{
			setColors(Colors.get(Resources.COLOR_BASE), Colors.get(Resources.COLOR_BASE), Colors.get(Resources.COLOR_BASE), 0, 0x333333, 0xffffff, 1);
		}
		this.showNumbers = showNumbers;
		this.actions = actions;
		values = new Vector(0);
		// Options are added in order, and addItem auto-selects the first one, so a non-empty menu
		// starts at index 0.
		if (options != null) for (int i = 0; i < options.length; i++) addItem(options[i]);
	}

	/**
	 * Compares each item with the event source by identity; a source that is not a TextItem, or
	 * not in the list, leaves the selection unchanged.
	 */
	public final void selectFromEvent(Event ev)
	{
		if (ev.getSource() instanceof TextItem)
		{
			int index = 0;
			TextItem item;
			for (Enumeration e = getItems().elements(); e.hasMoreElements();)
			{
				if ((item = ((TextItem) e.nextElement())) == ev.getSource())
				{
					selectIndex(index);
					return;
				}
				index++;
			}
		}
	}

	/**
	 * selectedIndex is not reset here; the next addItem reselects index 0 when the first new item
	 * arrives.
	 */
	public final void clear()
	{
		removeItems();
		values.removeAllElements();
	}

	public final void addItem(String text)
	{
		int idx;
		// the first nine items get a quick-button tag for keys 1 to 9
		String numTag = ((idx = getItems().size()) <= 8 && showNumbers) ? ("`iquickbutton.10/" + idx + "`  ") : "";
		// The item's id is its position as a string, e.g. "0" for the first.
		ChoiceItem newItem = new ChoiceItem(getItems().size() + "", numTag + text, this);
		if (showNumbers) newItem.setMode(2);
		newItem.setStyle(7);
		newItem.setFocusColor(0xffffff);
		newItem.setTextColor(0);
		addChild(newItem);
		if (getItems().size() == 1) selectIndex(0);
	}

	/**
	 * values grows only here, so getSelectedValue pairs value i with item i only if every item
	 * went through this method.
	 */
	public final void addValueItem(String text, Object value)
	{
		addItem(text);
		values.addElement(value);
	}

	public final boolean selectIndex(int index)
	{
		// Out-of-range indices leave the selection alone and return false; the number-key branches
		// rely on this to skip absent items.
		if (index < 0 || index >= getItems().size()) return false;
		int idx = 0;
		TextItem item;

		for (Enumeration e = getItems().elements(); e.hasMoreElements();)
		{
			item = (TextItem) e.nextElement();
			if (index == idx++)
			{
				item.setActive(true);
				if (keyNav)
				{
					item.refreshFocus();
					// Scrolls to the item's vertical centre, e.g. an item at y 40 with height 20
					// scrolls to 50.
					scrollTo(item.getY() + (item.getHeight() >> 1));
				}
			}
			else
			{
				item.setActive(false);
				item.refreshFocus();
			}
		}
		selectedIndex = index;
		return true;
	}

	public final void fitToScreen()
	{
		// For example, a 320-pixel display gives 256; the narrow width plus relayout makes
		// updateSize recompute the width from the items.
		maxHeight = Display.getHeight() * 80 / 100;
		setWidth(1);
		relayout();
	}

	protected final void updateSize()
	{
		contentHeight = scrollHeight;
		if (maxHeight != -1)
		{
			TextItem item;
			int w;
			int maxWidth = 0;
			for (Enumeration e = getItems().elements(); e.hasMoreElements();)
			{
				(item = (TextItem) e.nextElement()).setContentWidth(maxHeight);
				if ((w = item.getRequiredWidth()) > maxWidth) maxWidth = w;
			}
			// Width becomes the widest item plus 11 plus paddingX, e.g. widest 100 and paddingX 2
			// gives 113.
			width = maxWidth + 6 + paddingX + 5;
		}
		super.updateSize();
		// Reapplies the selection after resizing, so the active item is refocused and scrolled
		// into view at its new position.
		selectIndex(selectedIndex);
	}

	public final void setPadding(int padding)
	{
		this.padding = padding;
	}

	public final void pointerEvent(int x, int y, int type)
	{
		keyNav = true;
		if (type == 1 || type == 2) keyNav = false;
		if (contains(x, y))
		{
			super.pointerEvent(x - contentX, y - contentY, type);
			// A type-3 event inside a visible menu confirms the current selection, just like
			// action 8.
			if (type == 3 && isVisible()) handleKey(-1, 8);
		}
	}

	private void dispatchSelection()
	{
		// With no actions array, the event carries the selected ChoiceItem itself as its payload.
		if (actions == null) dispatcher.dispatch(new Event(this, 1, getItems().elementAt(selectedIndex)));
		else dispatcher.dispatch(actions[selectedIndex]);
	}

	public final boolean handleKey(int keyCode, int action)
	{
		keyNav = true;
		if (action == 8)
		{
			// an empty menu has nothing to confirm
			if (!getItems().isEmpty()) dispatchSelection();
			return false;
		}
		// Returns false for every key this menu acts on and true only for the rest.
		if (action == 1 || action == 6)
		{
			// move up or down, skipping hidden items and wrapping around; an empty menu, or one
			// whose items are all hidden, keeps its selection
			if (getItems().isEmpty()) return false;
			int start = selectedIndex;
			do
			{
				selectedIndex += (action == 1) ? -1 : 1;
				if (selectedIndex < 0) selectedIndex = getItems().size() - 1;
				if (selectedIndex >= getItems().size()) selectedIndex = 0;
			} while (selectedIndex != start && !((TextItem) getItems().elementAt(selectedIndex)).isVisible());
			selectIndex(selectedIndex);
			return false;
		}
		// Keys 1 to 9 select and dispatch in one press; a key beyond the item count does nothing.
		if (keyCode == Canvas.KEY_NUM1)
		{
			if (selectIndex(0)) dispatchSelection();
			return false;
		}
		if (keyCode == Canvas.KEY_NUM2)
		{
			if (selectIndex(1)) dispatchSelection();
			return false;
		}
		if (keyCode == Canvas.KEY_NUM3)
		{
			if (selectIndex(2)) dispatchSelection();
			return false;
		}
		if (keyCode == Canvas.KEY_NUM4)
		{
			if (selectIndex(3)) dispatchSelection();
			return false;
		}
		if (keyCode == Canvas.KEY_NUM5)
		{
			if (selectIndex(4)) dispatchSelection();
			return false;
		}
		if (keyCode == Canvas.KEY_NUM6)
		{
			if (selectIndex(5)) dispatchSelection();
			return false;
		}
		if (keyCode == Canvas.KEY_NUM7)
		{
			if (selectIndex(6)) dispatchSelection();
			return false;
		}
		if (keyCode == Canvas.KEY_NUM8)
		{
			if (selectIndex(7)) dispatchSelection();
			return false;
		}
		if (keyCode == Canvas.KEY_NUM9)
		{
			if (selectIndex(8)) dispatchSelection();
			return false;
		}
		// Left and right actions are swallowed, so they do not reach the owner.
		if (action == 2 || action == 5) return false;
		return true;
	}

	public final int getSelectedIndex()
	{
		return selectedIndex;
	}

	public final Object getSelectedValue()
	{
		// values may be shorter than the item list; the result is then null.
		if (selectedIndex < values.size()) return values.elementAt(selectedIndex);
		return null;
	}

	public final Object getSelectedItem()
	{
		return null;
	}

	public final void setMaxHeight(int maxHeight)
	{
		this.maxHeight = maxHeight;
	}

}
