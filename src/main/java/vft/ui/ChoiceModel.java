/*
 * The entries of a ChoiceField: labels (shown) and the data each carries.
 */
package vft.ui;

import java.util.Vector;

public final class ChoiceModel
{
	private final Indicator field;
	private final Vector data = new Vector();

	ChoiceModel(Indicator field)
	{
		this.field = field;
	}

	/** The data of the selected entry, or its label when it has none. */
	public Object getSelected()
	{
		int i = field.getSelection();
		if (i < 0 || i >= field.getList().size())
			return null;
		Object o = i < data.size() ? data.elementAt(i) : null;
		return o != null ? o : field.getList().elementAt(i);
	}

	public int getSelectedIndex()
	{
		return field.getSelection();
	}

	public void add(String label, Object value)
	{
		data.setSize(field.getList().size());
		field.getList().addElement(label);
		data.addElement(value);
		field.refresh();
	}

	public void addLabel(String label)
	{
		add(label, null);
	}

	public void clear()
	{
		field.getList().removeAllElements();
		data.removeAllElements();
		field.setSelection(0);
		field.refresh();
	}

	public void removeAll()
	{
		clear();
	}

	/** The entries as text items (their text is the label). */
	public Vector getItems()
	{
		Vector v = new Vector();
		for (int i = 0; i < field.getList().size(); i++)
			v.addElement(new TextItem("", String.valueOf(field.getList().elementAt(i)), null));
		return v;
	}
}
