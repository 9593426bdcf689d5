/*
 * An input element that is checked before a form is sent: it carries a mark (1 = invalid: red label
 * and background; anything else clears it), a changed flag and an error text.
 */
package vft.ui;

public interface FormElement
{
	int getMark();

	void setEditMode(int mark);

	boolean isArmed();

	void setArmed(boolean armed);

	void setError(String text);
}
