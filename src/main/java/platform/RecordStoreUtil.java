/*
 * Record store and resource helpers shared by the suite's MIDlets. The trailing int pairs of the
 * platform calls are ignored.
 */
package platform;

import java.io.InputStream;

public final class RecordStoreUtil
{
	private RecordStoreUtil()
	{
	}

	/**
	 * The bundled resource at path. The class handed in may be a system class (Object.class),
	 * whose loader does not see the suite's resources, so the suite's own loader is asked first.
	 */
	public static InputStream openResource(Class c, String path, int a, int b)
	{
		InputStream in = RecordStoreUtil.class.getResourceAsStream(path);
		return in != null ? in : c.getResourceAsStream(path);
	}
}
