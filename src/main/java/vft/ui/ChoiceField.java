/*
 * A titled drop-down choice whose entries carry data (providers, sessions, groups, languages).
 * Picking an entry, or update(), tells the form 11 with the entry's label.
 */
package vft.ui;

public class ChoiceField extends Indicator
{
	private final ChoiceModel model = new ChoiceModel(this);

	public ChoiceField(String id, String title, EventListener form)
	{
		super(id, form);
		if (title != null && title.length() > 0)
		{
			setTitle(resources.getText(title));
			setTitleVisible(true);
		}
	}

	public ChoiceModel getModel()
	{
		return model;
	}

	public void setSelectedIndex(int index)
	{
		setSelection(index);
		refresh();
	}

	/** Shows the selection and tells the form, so the fields that depend on it follow. */
	public void update()
	{
		refresh();
		if (form != null && getSelection() >= 0 && getSelection() < getList().size())
			form.handleEvent(new Event(this, 11, getList().elementAt(getSelection())));
	}

	/** Selects the entry with this label. */
	public void select(String label)
	{
		int i = getList().indexOf(label);
		if (i >= 0)
			setSelectedIndex(i);
	}
}
