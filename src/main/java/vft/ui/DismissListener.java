/*
 * Told when a pop-up is done and is to be removed.
 */
package vft.ui;

public interface DismissListener
{
	void onDismiss(Dismissible d);
}
