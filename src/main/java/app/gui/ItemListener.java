/*
 * Told by a PopupList which item was confirmed (-1 when the list is empty).
 */
package app.gui;

public interface ItemListener
{
	void itemSelected(int index);
}
