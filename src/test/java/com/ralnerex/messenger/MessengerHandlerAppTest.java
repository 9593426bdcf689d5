/*
 * Covers application-wide flows from the start form: the language-loaded event, aborting and
 * refusing a language, the connection test, the about text, the information panels and back,
 * closing the settings, minimising, signing out with a pending bar, the update offer, the splash
 * reconnect and quitting. The tests share one client in name order, and z_ runs last because it
 * leaves the client exiting.
 */
package com.ralnerex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import vft.ui.AlertDialog;
import vft.ui.Event;
import vft.ui.ImageItem;
import vft.ui.IndefiniteBarView;
import vft.ui.PendingBar;
import vft.ui.TextItem;

/** Language request and restart, information panels, back, minimise, exit, update, splash, settings */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessengerHandlerAppTest extends MessengerHandlerBaseTest
{
	@BeforeClass
	public static void begin() throws Exception
	{
		start(null);
		waitForPanel(21);
	}

	@Test
	public void a_aLoadedLanguageRestartsOnTheStartForm() throws Exception
	{
		// With no account, the event shows panel 24 with no networks logo image. With an account
		// set, the same event opens the login form and a connection.
		event(new Event(null, 21, null));
		assertEquals(24, nav.getCurrentPanel());
		assertNull(((ImageItem) find(8, "networks_logo")).getImage());
		client.setAccount(new RalnerexAccount("dora", "pw"));
		event(new Event(null, 21, null));
		assertEquals(10, nav.getCurrentPanel());
		assertTrue(client.getConnection() != null);
	}

	@Test
	public void b_theLanguageRequestIsAborted() throws Exception
	{
		cmd(52, null);
		assertEquals(7, nav.getCurrentPanel());
		assertTrue(client.getServiceClient().isAborted());
	}

	@Test
	public void b2_aLanguageWithoutRoomIsRefusedWithItsText() throws Exception
	{
		event(new Event(null, 23, null));
		assertEquals("languagenospace", dialog());
		// The dialog text is compared with the resource lookup, so the check holds in any
		// language.
		assertEquals(Resources.getInstance().get("%TXT_LANG_NOSPACE%"), ((TextItem) nav.getTopDialog().find("text")).getText());
		cmd(9, null);
	}

	@Test
	public void c_theConnectionTestRunsAndFails() throws Exception
	{
		// Both events run in one turn of the event thread. The first must show panel 6 before the
		// second is handled; the test then ends in connTestFailed with no connection.
		ui(new Runnable() {
			public void run()
			{
				client.getDefaultListener().handleEvent(new Event(nav, 47, null));
				assertEquals(6, nav.getCurrentPanel());
				client.getDefaultListener().handleEvent(new Event(nav, 48, null));
			}
		});
		assertEquals("connTestFailed", dialog());
		assertNull(client.getConnection());
		cmd(9, null);
	}

	@Test
	public void d_aboutShowsItsTextOrTheSettingsPage() throws Exception
	{
		cmd(45, null);
		assertEquals(3, nav.getCurrentPanel());
		assertSame(find(3, "text"), nav.getFocusedComponent());
		assertEquals("version 1.0.0 build 1", ((TextItem) find(3, "text")).getText());
		cmd(14, null);
		// Reached through the settings with these keys, aboutpanel shows the same version text as
		// panel 3.
		keys(-7, '2');
		assertTrue(nav.isShowing("aboutpanel"));
		assertEquals("version 1.0.0 build 1", ((TextItem) nav.getSettingsForm("aboutpanel").find("text")).getText());
	}

	@Test
	public void e_informationPanelsOpenAndBackReturns() throws Exception
	{
		nav.showPanel(10, false);
		// Each pair is a command and the panel it opens. Going back alternates command 85 for even
		// i and 39 for odd i, and both must return to 10: for example, i = 0 opens 22 and goes
		// back with 85, and i = 1 opens 23 and goes back with 39.
		int[][] open = {{107, 22}, {104, 23}, {110, 25}, {38, 4}, {86, 14}};
		for (int i = 0; i < open.length; i++)
		{
			cmd(open[i][0], null);
			assertEquals(open[i][1], nav.getCurrentPanel());
			cmd(i % 2 == 0 ? 85 : 39, null);
			assertEquals(10, nav.getCurrentPanel());
		}
		// The same command shows panel 14 from the login form but settings_general_main from the
		// settings.
		cmd(102, null);
		assertEquals(14, nav.getCurrentPanel());
		cmd(14, null);
		cmd(102, null);
		assertTrue(nav.isShowing("settings_general_main"));
	}

	@Test
	public void f_closingTheSettingsReturnsToTheFormBefore() throws Exception
	{
		nav.showPanel(10, false);
		cmd(14, null);
		assertEquals(2, nav.getCurrentPanel());
		cmd(108, null);
		assertEquals(10, nav.getCurrentPanel());
	}

	@Test
	public void g_minimisingClosesTheDialogs() throws Exception
	{
		cmd(101, null);
		// A dialog is opened first so minimising has something to close.
		cmd(57, null);
		assertEquals("", dialog());
	}

	@Test
	public void h_signingOutAsksThenCancelsThePendingBarAndLogsOut() throws Exception
	{
		final boolean[] cancelled = {false};
		// The pending bar's runnable records that it was cancelled. With a session at status 2 and
		// a connection, the exit dialog's third item must be the bar's IndefiniteBarView.
		client.getPendingBars().put(1, new PendingBar(1, new Runnable() {
			public void run()
			{
				cancelled[0] = true;
			}
		}));
		vft.ui.Session im = new vft.ui.Session(Fonts.fromIndex(0), "im");
		im.setStatus(2);
		client.addAccount(im);
		client.createConnection();
		cmd(3, null);
		assertEquals("exit", dialog());
		assertTrue(((AlertDialog) nav.getTopDialog()).getItems().elementAt(2) instanceof IndefiniteBarView);
		// Confirming must run the cancel, sign the session out to 0, drop the connection and show
		// the login form with no dialog.
		cmd(11, null);
		assertTrue(cancelled[0]);
		assertEquals(0, im.getStatus());
		assertNull(client.getConnection());
		assertEquals(10, nav.getCurrentPanel());
		assertEquals("", dialog());
	}

	@Test
	public void i_theUpdateOfferIsAnswered() throws Exception
	{
		type(9, "username", "erin");
		type(9, "password", "secret1");
		type(9, "email", "erin@mail.example");
		type(9, "age", "30");
		cmd(58, null);
		waitFor("the offer to erin", new Check() {
			public boolean done()
			{
				// offerUpdate is retried until the server accepts the offer for erin, after which
				// the update dialog must show the URL.
				return server.offerUpdate("erin", "http://update.example/messenger.jad", "a new version");
			}
		});
		waitForDialog("updatemessage");
		assertEquals("http://update.example/messenger.jad", client.getConnection().getUpdateUrl());
		cmd(6, null);
		assertEquals("", dialog());
	}

	@Test
	public void j_theSplashReconnects() throws Exception
	{
		Object before = client.getConnection();
		// Pressing splash on panel 12 must replace the connection object and stay on panel 12.
		press(find(12, "splash"), 1);
		assertTrue(client.getConnection() != before);
		assertEquals(12, nav.getCurrentPanel());
	}

	@Test
	public void z_quittingAsksFirst() throws Exception
	{
		// One answer to terminate keeps the client running; the other sets it exiting.
		cmd(54, null);
		assertEquals("terminate", dialog());
		cmd(9, null);
		assertFalse(client.isExiting());
		cmd(54, null);
		cmd(8, null);
		assertTrue(client.isExiting());
	}
}
