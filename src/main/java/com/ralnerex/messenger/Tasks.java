/*
 * Background tasks; MessengerManager keeps one active task at a time and cancels it on replace.
 */
package com.ralnerex.messenger;

public final class Tasks
{
	private Tasks()
	{
	}

	/** A task run on its own thread until done or cancelled. */
	public static class Task
	{
		private volatile boolean cancelled;

		public void cancel()
		{
			cancelled = true;
		}
	}
}
