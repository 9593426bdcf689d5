/*
 * The dialog manager: shows dialogs and pop-ups over the screen, the newest on top, and removes
 * them; a pop-up tells it when it is done (onDismiss).
 */
package vft.ui;

public interface DismissListener
{
	void onDismiss(Dismissible d);

	/** Puts d on top and shows it. */
	void show(Dismissible d);

	/** Removes the dialog with this id. */
	void dismiss(String id);

	/** Closes the top dialog, or all of them. */
	void close(boolean all);

	/** Sets (or, with null, drops) the open menu. */
	void setMenu(ChoiceMenu menu);

	/** The id of the top dialog; "" when none is shown. */
	String getCurrentId();

	/** The data of the top dialog. */
	Object getData();
}
