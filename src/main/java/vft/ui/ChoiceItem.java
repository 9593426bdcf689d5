/*
 * An entry of a ChoiceMenu; mode 2 is an entry with a quick-number icon. The pointer on an entry
 * selects it in its menu, which confirms the selection on release.
 */
package vft.ui;

public final class ChoiceItem extends TextItem
{
	private int mode;

	public ChoiceItem(String id, String text, EventListener owner)
	{
		super(id, text, owner);
		setSingleLine(true);
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public void pointerEvent(int x, int y, int type)
	{
		if (form instanceof ChoiceMenu)
			((ChoiceMenu) form).selectFromEvent(new Event(this, 1, getText()));
	}
}
