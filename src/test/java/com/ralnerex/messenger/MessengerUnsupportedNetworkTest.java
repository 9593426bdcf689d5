/*
 * Registers dave over a raw socket with an IM session on "othernet", a network the client does not
 * list, then logs the MIDlet in as dave. The stored account must arrive with the UNSUPPORTED
 * provider, and its edit form must name the network through a one-line language pack that fills
 * {0}.
 */
package com.ralnerex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import vft.ui.ScrollText;
import vft.ui.Session;

/** An IM account the server stores on a network this build does not list arrives as unsupported and its edit form names the network */
public class MessengerUnsupportedNetworkTest extends MessengerHandlerBaseTest
{
	@Test
	public void anAccountOnAnUnlistedNetworkShowsTheNotSupportedForm() throws Exception
	{
		start(null);
		waitForPanel(21);
		Socket s = new Socket("127.0.0.1", server.getPort());
		s.setSoTimeout(10000);
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
		OutputStream out = s.getOutputStream();
		// Two numbered requests, a registration and an IM session add; their replies start with
		// "R", a tab and the request number.
		out.write("1\tREGISTER\tdave\tpd\t\t\t0\t-\n2\tSESSION_ADD\tothernet\tda\tpw\t0\n".getBytes("UTF-8"));
		out.flush();
		// Reads until the reply to request 2, so the session is stored before the client logs in.
		for (String line = ""; !line.startsWith("R\t2\t");)
			if ((line = in.readLine()) == null)
				fail("the server closed the connection");
		// A language record with only the not-supported text, whose {0} must be replaced by the
		// network name: "no othernet here".
		RecordStore rs = RecordStore.openRecordStore(Resources.LANG_STORE, true);
		byte[] pack = "%TXT_NW_NOT_SUP%=no {0} here\n".getBytes("UTF-8");
		rs.addRecord(pack, 0, pack.length);
		rs.closeRecordStore();
		Resources.getInstance().loadStrings();
		// Commands 101 and 8 lead to the login panel, 10, where dave logs in.
		cmd(101, null);
		cmd(8, null);
		waitForPanel(10);
		login("dave", "pd");
		waitFor("the stored account", new Check() {
			public boolean done()
			{
				return client.getAccounts().size() == 1;
			}
		});
		Session da = (Session) client.getAccounts().firstElement();
		assertSame(Fonts.UNSUPPORTED, da.getProvider());
		cmd(2, da);
		assertTrue(nav.isShowing("nw_not_sup"));
		String text = ((ScrollText) nav.getSettingsForm("nw_not_sup").find("scroll")).getText();
		assertTrue(text, text.indexOf("no othernet here") != -1);
		s.close();
	}
}
