/*
 * An entry of a ChoiceMenu; mode 2 shows its quick-number icon.
 */
package vft.ui;

public final class ChoiceItem extends TextItem
{
	private int mode;

	public ChoiceItem(String id, String text, Form2 owner)
	{
		super(id, text, owner);
		setFocusable(true);
		setSingleLine(true);
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}
}
