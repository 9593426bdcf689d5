package platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.InputStream;

import org.junit.Test;

public class AppBaseTest
{
	@Test
	public void bundledResourceIsFoundThroughASystemClass() throws Exception
	{
		InputStream in = RecordStoreUtil.openResource(Object.class, "/platform/AppBase.class", -123, 0);
		assertNotNull(in);
		assertEquals(0xCA, in.read());
	}
}
