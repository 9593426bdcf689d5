package rqb.a.shm.mobile.shmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import app.gui.Screens;
import platform.Host;
import stubs.shm.ImServer;

/** A session whose server goes away, and a connect with no server. */
public class NetSessionDropTest
{
	@Test
	public void lostServerResetsTheAccountsAndAlertsAndConnectFailsAfterwards() throws Exception
	{
		ImServer server = new ImServer(new File("stubs/java/stubs/shm/data"));
		// The port start returns goes to the MIDlet as the IM-Server attribute.
		int port = server.start(0);
		Host.start("rqb.a.shm.mobile.shmessenger.Main", "IM-Server: 127.0.0.1:" + port);
		// Screens.instance is set as the MIDlet starts; this waits up to ten seconds for it.
		for (int i = 0; i < 200 && Screens.instance == null; ++i) Thread.sleep(50);
		Account alice = NetSessionTest.account("alice", "alice1");
		NetSessionTest.account("bob", "bob1");
		Main.connect();
		NetSessionTest.waitFor(0, "bob", 0);
		assertTrue(alice.connected);

		// Stopping the server must raise a "shut down" note; answer confirms it before the state
		// is checked.
		server.stop();
		NetSessionTest.answer("shut down", -6);
		assertNull(Main.connection);
		assertFalse(alice.connected);
		assertEquals(1, Screens.instance.roster.getPresence(0, "bob"));

		// With no server the connect fails at once, leaving no connection and a "Cannot connect"
		// note.
		Main.connect();
		assertNull(Main.connection);
		NetSessionTest.answer("Cannot connect", -6);
		assertFalse(alice.connected);
	}
}
