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

	/** The chat's input line (direct input). */
	MultiTapTextField getInput();

	void setComposing(boolean composing);

	boolean isComposing();

	/** True for a chat that goes to the recent chats when closed. */
	boolean isRecent();

	java.util.Vector getItems();
}
