/*
 * Told when a network account is added or removed.
 */
package vft.ui;

public interface AccountListener
{
	void onAccountAdded(Contact account);

	void onAccountRemoved(Contact account);
}
