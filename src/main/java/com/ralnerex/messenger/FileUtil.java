/*
 * Removes stored files. A stored file of this MIDlet is a record store named by its path.
 */
package com.ralnerex.messenger;

import platform.RecordStoreUtil;

public final class FileUtil
{
	private FileUtil()
	{
	}

	/** Removes the stored file at path; user files (userFile) are named without the leading "/". */
	public static void remove(String path, boolean userFile)
	{
		RecordStoreUtil.clearStore(userFile || !path.startsWith("/") ? path : path.substring(1), 9, 0);
	}
}
