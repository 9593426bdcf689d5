/*
 * The order of the recent chats: newest first, rows never chatted with (time 0) last; rows of the
 * same time keep a fixed order, so that two rows never compare equal.
 */
package vft.ui;

public final class TimestampOrder
{
	public TimestampOrder()
	{
	}

	/** Negative when a comes before b. */
	public int compare(Object a, Object b)
	{
		long ta = ((ItemView) a).getTimestamp();
		long tb = ((ItemView) b).getTimestamp();
		if (ta != tb)
			return ta > tb ? -1 : 1;
		if (a == b)
			return 0;
		int ha = System.identityHashCode(a), hb = System.identityHashCode(b);
		return ha < hb ? -1 : ha > hb ? 1 : a.toString().compareTo(b.toString()) <= 0 ? -1 : 1;
	}
}
