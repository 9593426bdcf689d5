/*
 * String tables kept in record stores, one record per store: an int count, then count pairs of
 * key and value (writeUTF). Language packs use the same layout (Lang.loadPack).
 */
package app.gui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

import platform.RecordStoreUtil;

public final class Storage
{
	/** The stored table, or an empty one when the store is missing or unreadable. */
	public static Hashtable loadTable(String store)
	{
		RecordStore rs = null;
		try
		{
			rs = RecordStoreUtil.openStore(store, false, -123, 0);
			if (rs.getNumRecords() > 0)
			{
				byte[] b = rs.getRecord(rs.getNextRecordID() - 1);
				return readTable(new ByteArrayInputStream(b));
			}
		} catch (Exception e)
		{
		} finally
		{
			try { if (rs != null) rs.closeRecordStore(); } catch (Exception e) {}
		}
		return new Hashtable();
	}

	public static void saveTable(String store, Hashtable table)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(table.size());
			for (Enumeration e = table.keys(); e.hasMoreElements();)
			{
				Object k = e.nextElement();
				out.writeUTF(k.toString());
				out.writeUTF(table.get(k).toString());
			}
			byte[] b = bytes.toByteArray();
			RecordStoreUtil.clearStore(store, -123, 0);
			RecordStore rs = RecordStoreUtil.openStore(store, true, -123, 0);
			rs.addRecord(b, 0, b.length);
			rs.closeRecordStore();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	static Hashtable readTable(InputStream source) throws IOException
	{
		DataInputStream in = new DataInputStream(source);
		Hashtable table = new Hashtable();
		for (int n = in.readInt(); n > 0; --n)
		{
			String k = in.readUTF();
			table.put(k, in.readUTF());
		}
		return table;
	}
}
