/*
 * A chat view: told of the action key of its input line, and marked changed and loaded.
 */
package vft.ui;

public interface ActionListener
{
	void onAction();

	boolean isChanged();

	void setChanged(boolean changed);

	boolean isLoaded();
}
