/*
 * The order of buddies in lists: buddies who are online (or otherwise not offline) before
 * offline ones, then by nick, ignoring case.
 */
package vft.ui;

import com.ralnerex.messenger.Status;

public final class BuddyComparator
{
	/** Less than 0 when a goes before b, 0 when they rank equal, more than 0 otherwise. */
	public int compare(Object a, Object b)
	{
		ItemView x = (ItemView) a;
		ItemView y = (ItemView) b;
		boolean xOff = x.getStatus() == Status.OFFLINE;
		boolean yOff = y.getStatus() == Status.OFFLINE;
		if (xOff != yOff)
			return xOff ? 1 : -1;
		return x.getNick().toLowerCase().compareTo(y.getNick().toLowerCase());
	}
}
