/*
 * The pending jobs by slot: 0 the contacts tree's, 1 the connection's (start and login).
 */
package vft.ui;

public final class PendingBars
{
	private final PendingBar[] slots = new PendingBar[2];

	/** The job in slot, or null. */
	public synchronized PendingBar find(int slot)
	{
		return slots[slot];
	}

	public synchronized void put(int slot, PendingBar bar)
	{
		slots[slot] = bar;
	}

	/** Empties the slot holding bar. */
	public synchronized void remove(PendingBar bar)
	{
		for (int i = 0; i < slots.length; i++)
			if (slots[i] == bar)
				slots[i] = null;
	}

	/** Cancels the job; null (no job) does nothing. */
	public static void cancel(PendingBar bar)
	{
		if (bar != null)
			bar.cancel();
	}
}
