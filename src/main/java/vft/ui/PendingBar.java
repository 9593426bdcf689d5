/*
 * A running job the user may wait for, shown as a bar: type 0 with a progress in percent
 * (ProgressBarView), type 1 without one (IndefiniteBarView). Cancelling it runs the job's own
 * cancel action once.
 */
package vft.ui;

public final class PendingBar
{
	private final int type;
	private final Runnable onCancel;
	private volatile int value;
	private volatile boolean cancelled;

	public PendingBar(int type, Runnable onCancel)
	{
		this.type = type;
		this.onCancel = onCancel;
	}

	public int getType()
	{
		return type;
	}

	/** The progress, 0 to 100. */
	public int getValue()
	{
		return value;
	}

	public void setValue(int percent)
	{
		value = percent;
	}

	public boolean isCancelled()
	{
		return cancelled;
	}

	public void cancel()
	{
		synchronized (this)
		{
			if (cancelled)
				return;
			cancelled = true;
		}
		if (onCancel != null)
			onCancel.run();
	}
}
