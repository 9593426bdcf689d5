/*
 * The notifier of incoming events (sound and vibration).
 */
package com.ralnerex.messenger;

public final class Notifier
{
	public Notifier()
	{
	}
}
