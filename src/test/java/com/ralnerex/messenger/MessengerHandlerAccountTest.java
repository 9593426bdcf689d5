/*
 * Walks the main messenger account through its forms against a fresh server: registration checks,
 * the account-type choice, the login and sign-up forms, password recovery, the silent-login
 * warning, login failures, cancelling, reconnecting after a dropped connection, editing, and
 * removing every account. The tests share one client in name order. a_ registers alice with
 * secret1, the password later logins use, and k_ changes it. Several tests run two events in one
 * ui call, so no answer from the server can land between them.
 */
package com.ralnerex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import vft.ui.CheckBox;
import vft.ui.Event;
import vft.ui.EventListener;
import vft.ui.TextField;

/** The main account (register, log in, password, connection, edit, remove all) */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessengerHandlerAccountTest extends MessengerHandlerBaseTest
{
	/**
	 * Starts at panel 21 and answers the choice dialog so that a_ starts on the sign-up form,
	 * panel 9.
	 */
	@BeforeClass
	public static void begin() throws Exception
	{
		start(null);
		waitForPanel(21);
		cmd(101, null);
		cmd(9, null);
	}

	@Test
	public void a_registrationChecksItsFormThenCreatesTheAccount() throws Exception
	{
		// With the address bad and the name empty, submitting focuses username. Once the name and
		// password are filled, focus moves to email, with validity 1.
		type(9, "email", "not-an-address");
		cmd(58, null);
		assertSame(find(9, "username"), nav.getFocusedComponent());
		type(9, "username", "alice");
		type(9, "password", "secret1");
		cmd(58, null);
		assertSame(find(9, "email"), nav.getFocusedComponent());
		assertEquals(1, ((TextField) find(9, "email")).getValidity());
		register("alice", "secret1");
		assertTrue(client.getAccount().isRegistered());
		// register types age 30, so the stored birth year is the current year minus 30; gender
		// stays 0 because the form sets none.
		assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 30, client.getAccount().getBirthYear());
		assertEquals(0, client.getAccount().getGender());
	}

	@Test
	public void b_accountTypeChoiceLeadsToLoginOrSignUp() throws Exception
	{
		// One answer to ea_choice leads to the login form, panel 10; the other leads to sign-up,
		// panel 9, with no dialog left open.
		cmd(101, null);
		assertEquals("ea_choice", dialog());
		cmd(8, null);
		assertEquals(10, nav.getCurrentPanel());
		cmd(101, null);
		cmd(9, null);
		assertEquals(9, nav.getCurrentPanel());
		assertEquals("", dialog());
	}

	@Test
	public void c_theLoginAndSignUpFormsOpen() throws Exception
	{
		check(10, "remember", false);
		// login_btn on panel 24 must open the login form with remember checked, even though it was
		// unchecked before.
		press(find(24, "login_btn"), 1);
		assertEquals(10, nav.getCurrentPanel());
		assertTrue(((CheckBox) find(10, "remember")).isChecked());
		cmd(62, null);
		assertEquals(9, nav.getCurrentPanel());
		// A connection is opened first so the test can show that the command on panel 11 drops it
		// and returns to sign-up.
		client.createConnection();
		nav.showPanel(11, false);
		cmd(70, null);
		assertNull(client.getConnection());
		assertEquals(9, nav.getCurrentPanel());
	}

	@Test
	public void d_passwordRecoveryChecksTheNameLength() throws Exception
	{
		cmd(86, null);
		assertEquals(14, nav.getCurrentPanel());
		// The three-letter name raises a dialog and stays on panel 14. The padded " alice "
		// passes, opens a connection and raises ea_forgot_go.
		type(14, "username", "abc");
		cmd(109, null);
		assertNotNull(nav.getTopDialog());
		assertEquals(14, nav.getCurrentPanel());
		cmd(9, null);
		type(14, "username", " alice ");
		cmd(109, null);
		assertEquals("ea_forgot_go", dialog());
		assertNotNull(client.getConnection());
		cmd(9, null);
	}

	@Test
	public void e_silentLoginWarnsUntilToldNotTo() throws Exception
	{
		// Pressing the box once it is checked raises silent_warning. After the dialog's answer,
		// the preference is off and a second press raises nothing. The box is unchecked at the end
		// for later tests.
		CheckBox silent = (CheckBox) find(10, "silentlogin");
		silent.setChecked(true);
		press(silent, 1);
		assertEquals("silent_warning", dialog());
		cmd(10, null);
		assertFalse(client.getPrefs().showsSilentWarning());
		press(silent, 1);
		assertEquals("", dialog());
		silent.setChecked(false);
	}

	@Test
	public void f_loginNeedsBothFieldsAndTheRightPassword() throws Exception
	{
		// An empty password raises details. A wrong one raises loginfailed and drops the
		// connection. The right one reaches panel 18 as alice.
		login("alice", "");
		assertEquals("details", dialog());
		cmd(9, null);
		login("alice", "wrong");
		waitForDialog("loginfailed");
		assertNull(client.getConnection());
		cmd(9, null);
		login("alice", "secret1");
		waitForPanel(18);
		assertEquals("alice", client.getAccount().getUser());
	}

	@Test
	public void g_cancellingAConnectionDropsIt() throws Exception
	{
		nav.showPanel(10, false);
		type(10, "username", "alice");
		type(10, "password", "secret1");
		// login() sends command 65, so here the same command is sent directly. Panel 12 must show
		// at once, and the next event, in the same turn, must drop the connection and return to
		// the login form.
		ui(new Runnable() {
			public void run()
			{
				client.getDefaultListener().handleEvent(new Event(nav, 65, null));
				assertEquals(12, nav.getCurrentPanel());
				client.getDefaultListener().handleEvent(new Event(nav, 73, null));
			}
		});
		assertNull(client.getConnection());
		assertEquals(10, nav.getCurrentPanel());
	}

	@Test
	public void h_skippingTheFirstIMAccountLeadsToTheAccounts() throws Exception
	{
		login("alice", "secret1");
		waitForPanel(18);
		final EventListener login = client.getListener();
		final boolean[] answered = {false};
		// The wrapper marks when the login listener has handled any event, so the wait below knows
		// one arrived before panel 12 is checked.
		client.setListener(new EventListener() {
			public void handleEvent(Event e)
			{
				login.handleEvent(e);
				answered[0] = true;
			}
		});
		cmd(77, null);
		waitFor("the login's answer", new Check() {
			public boolean done()
			{
				return answered[0];
			}
		});
		assertEquals(12, nav.getCurrentPanel());
	}

	@Test
	public void i_aLostConnectionAsksToReconnect() throws Exception
	{
		// Dropping the server's connections must raise connectionlost. One answer starts
		// reconnecting; the other leaves it with a new connection object on panel 12.
		server.dropConnections();
		waitForDialog("connectionlost");
		cmd(6, null);
		assertTrue(nav.isReconnecting());
		assertEquals("reconnecting", dialog());
		Object lost = client.getConnection();
		cmd(9, null);
		assertTrue(client.getConnection() != lost);
		assertEquals(12, nav.getCurrentPanel());
	}

	@Test
	public void j_cancellingConnectingSignsEverythingOut() throws Exception
	{
		// An IM session with status 1 is added; the command must stop reconnecting and set that
		// session to 0. The session is removed so later tests see only the accounts they add.
		vft.ui.Session im = new vft.ui.Session(Fonts.fromIndex(0), "im");
		im.setStatus(1);
		client.addAccount(im);
		cmd(55, null);
		assertFalse(nav.isReconnecting());
		assertEquals(0, im.getStatus());
		client.removeSession(im);
	}

	@Test
	public void k_theMainAccountIsEditedAndSaved() throws Exception
	{
		nav.showPanel(12, false);
		nav.requestFocus(find(12, "user"));
		// With user focused on panel 12, these keys open edit_ralnerex.
		keys(-7, '3');
		assertTrue(nav.isShowing("edit_ralnerex"));
		TextField p1 = (TextField) nav.getSettingsForm("edit_ralnerex").find("password");
		TextField p2 = (TextField) nav.getSettingsForm("edit_ralnerex").find("password2");
		TextField mail = (TextField) nav.getSettingsForm("edit_ralnerex").find("email");
		p1.setText("secret2");
		p2.setText("other");
		mail.setText("alice@mail.example");
		// Mismatched passwords give invalidentry. Once they match and a connection exists, secret2
		// is saved.
		cmd(12, null);
		assertEquals("invalidentry", dialog());
		cmd(9, null);
		p2.setText("secret2");
		client.createConnection();
		cmd(12, null);
		assertEquals("secret2", client.getAccount().getPassword());
		assertEquals(12, nav.getCurrentPanel());
	}

	@Test
	public void l_removingAllAccountsEmptiesTheListAndShowsLogin() throws Exception
	{
		// A session is added so there is something to remove. The command must empty the accounts,
		// drop the connection and show the login form.
		client.addAccount(new vft.ui.Session(Fonts.fromIndex(0), "al"));
		cmd(56, null);
		assertTrue(client.getAccounts().isEmpty());
		assertNull(client.getConnection());
		assertEquals(10, nav.getCurrentPanel());
	}
}
