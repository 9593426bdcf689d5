/*
 * Told when a network account is added or removed.
 */
package vft.ui;

public interface AccountListener
{
	void onAccountAdded(Session account);

	void onAccountRemoved(Session account);
}
