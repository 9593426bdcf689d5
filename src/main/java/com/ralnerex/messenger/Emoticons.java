/*
 * The emoticons: the pack installed by EmoticonLoader (record store "emoticons", one emoticon code
 * a line) and the addresses of packs on the messenger server. Sent text keeps the client's codes
 * on every network of this build (Fonts.convertsEmoticons), so convert leaves it as it is.
 */
package com.ralnerex.messenger;

import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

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

	/** The codes of the installed pack, in its order; empty when none is installed. */
	public static Vector getCodes()
	{
		Vector codes = new Vector();
		try
		{
			RecordStore rs = RecordStore.openRecordStore(STORE, true);
			try
			{
				if (rs.getNumRecords() > 0)
				{
					String s = new String(rs.getRecord(1), "UTF-8");
					for (int i = 0; i < s.length();)
					{
						int end = s.indexOf('\n', i);
						if (end < 0)
							end = s.length();
						String code = s.substring(i, end).trim();
						if (code.length() > 0)
							codes.addElement(code);
						i = end + 1;
					}
				}
			}
			finally
			{
				rs.closeRecordStore();
			}
		}
		catch (RecordStoreException e)
		{
		}
		catch (java.io.UnsupportedEncodingException e)
		{
		}
		return codes;
	}
}
