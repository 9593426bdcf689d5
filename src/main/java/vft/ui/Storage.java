/*
 * A key/value store of byte arrays in the record store "storage": each record holds the key
 * (UTF) and then the value.
 */
package vft.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import platform.RecordStoreUtil;

/**
 * Each call opens the store, works on it and closes it in a finally block, so no store handle
 * lives between calls. Every public method is synchronized on the class, so a lookup and the add
 * or set that follows it cannot interleave with another call. IO and record store failures are
 * swallowed: write and delete then do nothing, and read returns null.
 */
public final class Storage
{
	private static final String STORE = "storage";

	private Storage()
	{
	}

	/** Removes everything stored. */
	public static synchronized void initStorage()
	{
		// Takes the same two trailing arguments as every openStore call in this class.
		RecordStoreUtil.clearStore(STORE, 9, 0);
	}

	public static synchronized void write(String key, byte[] value)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// Record layout: writeUTF puts a two-byte length and the key's bytes, then the value
			// follows raw with no length of its own. A key too long for writeUTF throws an
			// IOException, which is caught below, so nothing is written.
			out.writeUTF(key);
			out.write(value);
			byte[] rec = bytes.toByteArray();
			RecordStore rs = RecordStoreUtil.openStore(STORE, true, 9, 0);
			try
			{
				// Replacing an existing record in place keeps its id, so writing the same key
				// twice still leaves one record for it.
				int id = find(rs, key);
				if (id < 0)
					rs.addRecord(rec, 0, rec.length);
				else
					rs.setRecord(id, rec, 0, rec.length);
			}
			finally
			{
				rs.closeRecordStore();
			}
		}
		catch (IOException e)
		{
		}
		catch (RecordStoreException e)
		{
		}
	}

	/** The value of key, or null. */
	public static synchronized byte[] read(String key)
	{
		try
		{
			RecordStore rs = RecordStoreUtil.openStore(STORE, true, 9, 0);
			try
			{
				int id = find(rs, key);
				if (id < 0)
					return null;
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
				// Skips the key; whatever remains in the record is the value.
				in.readUTF();
				// The stream reads from a byte array, so available() is exactly the bytes left.
				// Example: key "ab" and a 5-byte value make a 9-byte record (2 + 2 + 5), leaving 5
				// bytes after readUTF. An empty value gives a zero-length array, not null.
				byte[] value = new byte[in.available()];
				in.readFully(value);
				return value;
			}
			finally
			{
				rs.closeRecordStore();
			}
		}
		catch (IOException e)
		{
			// Null here means failure; an absent key also returns null, so callers cannot tell the
			// two apart.
			return null;
		}
		catch (RecordStoreException e)
		{
			return null;
		}
	}

	public static synchronized void delete(String key)
	{
		try
		{
			RecordStore rs = RecordStoreUtil.openStore(STORE, true, 9, 0);
			try
			{
				int id = find(rs, key);
				if (id >= 0)
					rs.deleteRecord(id);
			}
			finally
			{
				rs.closeRecordStore();
			}
		}
		catch (IOException e)
		{
		}
		catch (RecordStoreException e)
		{
		}
	}

	private static int find(RecordStore rs, String key) throws RecordStoreException, IOException
	{
		// No filter and no comparator, so every record is visited in no set order, and the
		// enumeration does not track later changes.
		RecordEnumeration e = rs.enumerateRecords(null, null, false);
		try
		{
			while (e.hasNextElement())
			{
				int id = e.nextRecordId();
				// Decodes only the key at the front of each record; the value is not read.
				if (key.equals(new DataInputStream(new ByteArrayInputStream(rs.getRecord(id))).readUTF()))
					return id;
			}
		}
		finally
		{
			// Freed even when getRecord or readUTF throws.
			e.destroy();
		}
		// RMS record ids start at 1, so a negative result can never be mistaken for a real id.
		return -1;
	}
}
