/*
 * The device has a full (QWERTY) keyboard: a setting the user chooses and Main stores.
 */
package app.gui;

public final class FullKeyboard
{
	public static boolean cfgUseFullKeyboard;
}
