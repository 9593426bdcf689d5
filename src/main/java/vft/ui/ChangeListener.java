/*
 * The contact list view: told when its model changed, and configured by the list settings.
 */
package vft.ui;

public interface ChangeListener
{
	void refresh();

	void configure(int screenType, int listType, int style);
}
