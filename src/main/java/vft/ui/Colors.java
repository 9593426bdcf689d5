/*
 * Colour lookup for the widgets: the colour of a Resources key.
 */
package vft.ui;

import com.ralnerex.messenger.Resources;

public final class Colors
{
	private Colors()
	{
	}

	public static int get(int key)
	{
		return Resources.getInstance().getColor(key);
	}
}
