/*
 * The presence state shared by the network accounts.
 */
package com.ralnerex.messenger;

public final class Presence
{
	public Presence()
	{
	}
}
