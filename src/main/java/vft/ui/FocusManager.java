/*
 * Form checking: an element marked invalid is cleared once the user edits it.
 */
package vft.ui;

public final class FocusManager
{
	private FocusManager()
	{
	}

	/** The user changed the armed element e: its invalid mark and error text go. */
	public static void disarm(FormElement e)
	{
		e.setArmed(false);
		e.setEditMode(0);
	}
}
