/*
 * The emoticons: the record store of the pack EmoticonLoader installs ("emoticons", one emoticon
 * code a line) and the addresses of packs on the messenger server. Sent text keeps the client's codes
 * on every network of this build (Fonts.convertsEmoticons), so convert leaves it as it is.
 */
package com.ralnerex.messenger;

public final class Emoticons
{
	/** The record store of the installed pack. */
	static final String STORE = "emoticons";

	private static final Emoticons SAME = new Emoticons();

	private Emoticons()
	{
	}

	/** The converter of sent text for provider. */
	public static Emoticons forProvider(Fonts provider)
	{
		return SAME;
	}

	public String convert(String text)
	{
		return text;
	}

	/** The address of the pack named pack on the messenger server. */
	public static String getPackUrl(Object pack)
	{
		return ServiceClient.server() + "/emo/" + pack;
	}
}
