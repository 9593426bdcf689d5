/*
 * Tests the messenger's account and contact handling against one MIDlet that begin starts once as
 * alice, with bob signed in beside her. The class-wide name order makes the tests a chain: a_
 * creates the account that session() and later tests use, and gz_/h_ bring in the buddy bo that
 * buddy() returns for i_ to n_. Names such as gz_ and ka_ slot a test between its neighbours in
 * that order. Tests that sign out sign back in before they end, so the next test finds the account
 * at status 2.
 */
package com.ralnerex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import vft.ui.AlertDialog;
import vft.ui.ChoiceField;
import vft.ui.Event;
import vft.ui.ItemModel;
import vft.ui.Panel;
import vft.ui.Session;
import vft.ui.TextField;
import vft.ui.TextItem;

/** IM network accounts and contacts; the other user, bob, is a plain socket speaking the server's lines */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessengerHandlerSessionTest extends MessengerHandlerBaseTest
{

	/**
	 * Runs once for the whole class, so every test inherits the state the earlier ones left.
	 */
	@BeforeClass
	public static void begin() throws Exception
	{
		startAsAlice(null);
		bobSignsIn();
	}

	/**
	 * Polls through the base class's waitFor until the current session reaches status; the tests
	 * wait for 2 after a sign-in and for 0 after a sign-out.
	 */
	private static void waitForStatus(final int status) throws Exception
	{
		waitFor("session status " + status, new Check() {
			public boolean done()
			{
				return session().getStatus() == status;
			}
		});
	}

	@Test
	public void a_anImAccountIsAddedAtFirstRunWhenValid() throws Exception
	{
		// The first attempt has a space in the user name and the second an empty password; each
		// must stop at the "details" dialog, and the first must also leave the field's validity at
		// 1.
		type(18, "username", "a l");
		type(18, "password", "pw");
		cmd(63, null);
		assertEquals("details", dialog());
		assertEquals(1, ((TextField) find(18, "username")).getValidity());
		cmd(9, null);
		type(18, "username", "al");
		type(18, "password", "");
		cmd(63, null);
		assertEquals("details", dialog());
		cmd(9, null);
		type(18, "password", "pw");
		// Only the valid pair gets through: the button leads to panel 12 with user "al" on the
		// provider at index 0.
		press(find(18, "signinbtn"), 1);
		assertEquals(12, nav.getCurrentPanel());
		assertEquals("al", session().getUser());
		assertSame(Fonts.fromIndex(0), session().getProvider());
	}

	@Test
	public void b_anImAccountIsAddedFromTheSettings() throws Exception
	{
		cmd(66, null);
		assertTrue(nav.isShowing("addaccount_ea"));
		// The form is kept so its fields can be checked after the add, which must clear them;
		// command 69 must clear them as well.
		Panel f = nav.getSettingsForm("addaccount_ea");
		((ChoiceField) f.find("provider")).setSelectedIndex(1);
		((TextField) f.find("username")).setText("al2");
		((TextField) f.find("password")).setText("pw2");
		cmd(64, null);
		assertEquals(12, nav.getCurrentPanel());
		assertEquals(2, client.getAccounts().size());
		// The added account goes to the end of the list and carries the provider chosen at index
		// 1.
		assertSame(Fonts.fromIndex(1), ((Session) client.getAccounts().lastElement()).getProvider());
		assertEquals("", ((TextField) f.find("username")).getText());
		((TextField) f.find("username")).setText("x");
		cmd(69, null);
		assertEquals("", ((TextField) f.find("username")).getText());
	}

	@Test
	public void c_theProviderChoiceSetsTheUserFieldTitleAndClearsThePassword() throws Exception
	{
		cmd(2, session());
		ChoiceField p = (ChoiceField) nav.getSettingsForm("edit_network").find("provider");
		TextField pw = (TextField) nav.getSettingsForm("edit_network").find("password");
		// The stored password is shown masked; choosing another provider must clear it but keep
		// the user name.
		assertEquals("********", pw.getText());
		p.setSelectedIndex(1);
		p.update();
		assertEquals("", pw.getText());
		assertEquals("al", ((TextField) nav.getSettingsForm("edit_network").find("username")).getText());
	}

	@Test
	public void d_anEditedAccountIsSavedAndSignedIn() throws Exception
	{
		cmd(2, session());
		assertTrue(nav.isShowing("edit_network"));
		((TextField) nav.getSettingsForm("edit_network").find("password")).setText("newpw");
		// The press must save the typed password before signing in, which is why it is checked
		// before the status wait.
		press(nav.getSettingsForm("edit_network").find("signbutton_net"), 1);
		assertEquals("newpw", session().getPassword());
		waitForStatus(2);
		// Reopened on a signed-in account, the same button must read the sign-out text, and
		// pressing it brings status 0; command 75 then restores status 2.
		cmd(2, session());
		TextItem sign = (TextItem) nav.getSettingsForm("edit_network").find("signbutton_net");
		assertEquals(Resources.getInstance().get("%TXT_SIGNOUT%"), sign.getText());
		press(sign, 1);
		waitForStatus(0);
		cmd(75, session());
		waitForStatus(2);
	}

	@Test
	public void e_theSelectedAccountSignsOutAndIn() throws Exception
	{
		// Panel 12 is shown first; commands 76 and 75 are then given there with the session as
		// data.
		nav.showPanel(12, false);
		cmd(76, session());
		waitForStatus(0);
		cmd(75, session());
		waitForStatus(2);
	}

	@Test
	public void f_theSignOutConfirmationSignsOut() throws Exception
	{
		// A "signout" alert carrying the session is put up directly, so only its confirmation is
		// exercised; command 8 on it must bring status 0.
		ui(new Runnable() {
			public void run()
			{
				nav.getDialogs().show(new AlertDialog("signout", "", "", "warning", 1, client.getDefaultListener(), session()));
			}
		});
		cmd(8, null);
		waitForStatus(0);
		cmd(75, session());
		waitForStatus(2);
	}

	@Test
	public void g_aSignedInAccountOfAnUnregisteredUserIsEditedAsPresence() throws Exception
	{
		// With the account unregistered, a signed-in session opens "edit_presence" with the
		// password hidden; the flag is set back before going on so later tests see a registered
		// account.
		client.getAccount().setRegistered(false);
		cmd(2, session());
		assertTrue(nav.isShowing("edit_presence"));
		assertFalse(nav.getSettingsForm("edit_presence").find("password").isVisible());
		cmd(71, null);
		client.getAccount().setRegistered(true);
		// A session on the UNSUPPORTED provider gets the "nw_not_sup" form instead of an edit
		// form.
		Session s = new Session(Fonts.UNSUPPORTED, "zz");
		cmd(2, s);
		assertTrue(nav.isShowing("nw_not_sup"));
	}

	@Test
	public void h_aBuddyIsAddedAndAuthorised() throws Exception
	{
		cmd(21, null);
		cmd(33, null);
		assertTrue(nav.isShowing("add_buddy"));
		Panel f = nav.getForm("add_buddy");
		((TextField) f.find("username")).setText("bo");
		// Adding returns to panel 0 at once; the buddy appears only later, so the test polls for
		// him.
		cmd(20, null);
		assertEquals(0, nav.getCurrentPanel());
		waitFor("buddy bo", new Check() {
			public boolean done()
			{
				return buddy() != null;
			}
		});
		// bob answers the request with an AUTH line; bo then counts as authorised once his status
		// is neither PENDING nor OFFLINE.
		bob("AUTH", net, "bo", "al", "1");
		waitFor("bo online", new Check() {
			public boolean done()
			{
				return buddy().getStatus() != Status.PENDING && buddy().getStatus() != Status.OFFLINE;
			}
		});
	}

	@Test
	public void i_theTreeOpensAChatWithABuddyAndTogglesGroups() throws Exception
	{
		cmd(21, null);
		assertEquals("contactstree", nav.getChatSwitcher().getCurrentChat().toString());
		// The same tree event on bo must select him in the chat bar when direct input is off, and
		// open a chat with him when it is on.
		client.getPrefs().setDirectInput(false);
		event(new Event(nav.getContactsTree(), 32, buddy()));
		assertSame(buddy(), nav.getChatBar().getItem());
		client.getPrefs().setDirectInput(true);
		event(new Event(nav.getContactsTree(), 32, buddy()));
		assertNotNull(nav.findChat(session(), "bo"));
		// bo stands in the list's group row, whose FIRE closes it and hides him
		ui(new Runnable() {
			public void run()
			{
				nav.showPanel(0, false);
				nav.getChatSwitcher().showChat(nav.getContactsTree());
				nav.getContactsTree().goBack();
			}
		});
		// The first key press must close bo's group and leave one entry counted in the list; the
		// second must open it again.
		ItemModel group = buddy().getOwner();
		assertSame(group, nav.getContactsTree().getSelected());
		keys(-5);
		assertFalse(group.isOpen());
		assertEquals(1, client.getBuddyList().size(true));
		keys(-5);
		assertTrue(group.isOpen());
	}

	@Test
	public void j_aProfileShowsTheBuddy() throws Exception
	{
		// The profile form shows the buddy's id in its "passport" item; command 27 leads back to
		// panel 0.
		cmd(26, buddy());
		assertTrue(nav.isShowing("profile"));
		assertEquals("bo", ((TextItem) nav.getForm("profile").find("passport")).getText());
		cmd(27, null);
		assertEquals(0, nav.getCurrentPanel());
	}

	@Test
	public void k_aBuddyIsBlockedAndUnblocked() throws Exception
	{
		// The same command toggles blocking, so two calls leave bo unblocked as he was.
		cmd(35, buddy());
		assertTrue(buddy().isBlocked());
		cmd(35, buddy());
		assertFalse(buddy().isBlocked());
	}

	/** The entries the contact list shows, walked by its DOWN key */
	private static java.util.Vector treeRows() throws Exception
	{
		// handleKey is private, so it is reached by reflection and invoked with the same two
		// arguments for each step.
		java.lang.reflect.Method key = vft.ui.ContactsTree.class.getDeclaredMethod("handleKey", int.class, int.class);
		key.setAccessible(true);
		java.util.Vector rows = new java.util.Vector();
		// The walk ends when nothing is selected or a row repeats, which is what happens if the
		// key leaves the last row selected; 20 steps bound it otherwise.
		for (int i = 0; i < 20; i++)
		{
			Object o = nav.getContactsTree().getSelected();
			if (o == null || rows.contains(o))
				break;
			rows.addElement(o);
			key.invoke(nav.getContactsTree(), new Object[] {new Integer(-2), new Integer(6)});
		}
		return rows;
	}

	private static void hideOffline(boolean on) throws Exception
	{
		// Opens the general settings with command 14, sets the hideoffline box and leaves with
		// command 19; ka_ reads the effect in treeRows.
		cmd(14, null);
		((vft.ui.CheckBox) nav.getSettingsForm("settings_general_main").find("hideoffline")).setChecked(on);
		cmd(19, null);
	}

	@Test
	public void ka_offlineBuddiesAreLeftOutOfTheListWhileTheSettingsHideThem() throws Exception
	{
		// bob signs out so bo is offline; he must show in the tree only while hiding is off, and
		// at the end hiding is turned off and bob signs in again.
		bob("SIGNOUT", net, "bo");
		waitFor("bo offline", new Check() {
			public boolean done()
			{
				return buddy().getStatus() == Status.OFFLINE;
			}
		});
		hideOffline(false);
		assertTrue(treeRows().contains(buddy()));
		hideOffline(true);
		assertFalse(treeRows().contains(buddy()));
		hideOffline(false);
		bob("SIGNIN", net, "bo", "0");
	}

	@Test
	public void gz_anAuthorisationRequestIsAnswered() throws Exception
	{
		// Runs between g_ and h_ by name: bob asks al to add him, the "new" dialog appears, and
		// command 8 must close it and put bo in the list.
		bob("BUDDY_ADD", net, "bo", "al", "");
		waitForDialog("new");
		cmd(8, null);
		assertEquals("", dialog());
		waitFor("buddy bo", new Check() {
			public boolean done()
			{
				return buddy() != null;
			}
		});
	}

	@Test
	public void m_theStatusMenuOpensAndBackReturnsToTheList() throws Exception
	{
		// Command 4 opens the status settings; commands 98 and 111 must each leave the list panel,
		// 0, showing.
		cmd(4, null);
		assertTrue(nav.isShowing("settings_ea_main"));
		cmd(98, null);
		assertEquals(0, nav.getCurrentPanel());
		cmd(111, null);
		assertEquals(0, nav.getCurrentPanel());
	}

	@Test
	public void n_aBuddyIsDeletedAfterConfirmation() throws Exception
	{
		// Deleting asks first with a "delete" dialog; only command 8 on it removes bo.
		cmd(34, buddy());
		assertEquals("delete", dialog());
		cmd(8, null);
		assertNull(buddy());
	}

	@Test
	public void o_theAccountsPanelFollowsARenameARemovalAndAnotherNetwork() throws Exception
	{
		// The renamed user must appear inside the row's text between spaces, past its first
		// character.
		Session s = session();
		cmd(2, s);
		((TextField) nav.getSettingsForm("edit_network").find("username")).setText("al2");
		cmd(74, null);
		assertTrue(((TextItem) row(s)).getText().indexOf(" al2 ") > 0);
		// Removing asks with "remove_account" carrying the session; after command 8 the account
		// and its row are gone while the connection stays open.
		cmd(67, s);
		assertEquals("remove_account", dialog());
		assertSame(s, nav.getDialogs().getData());
		cmd(8, null);
		assertFalse(client.getAccounts().contains(s));
		assertNotNull(client.getConnection());
		assertNull(row(s));
		// another network: a new account takes the row
		s = session();
		// Saving on another provider must drop the old row and give the new current session a row
		// on the provider at index 2, so the edit replaces the session object rather than changing
		// it.
		cmd(2, s);
		((ChoiceField) nav.getSettingsForm("edit_network").find("provider")).setSelectedIndex(2);
		((TextField) nav.getSettingsForm("edit_network").find("password")).setText("pw");
		cmd(74, null);
		assertNull(row(s));
		assertSame(Fonts.fromIndex(2), ((Session) row(session()).getData()).getProvider());
	}

	/** The accounts panel's row of s */
	static vft.ui.Component row(Session s)
	{
		// Matches rows by the identity of their data; returns null when the session has no row.
		Vector rows = nav.getAccountsPanel().getItems();
		for (int i = 0; i < rows.size(); i++)
			if (((vft.ui.Component) rows.elementAt(i)).getData() == s)
				return (vft.ui.Component) rows.elementAt(i);
		return null;
	}

	@Test
	public void p_theContactListProgressBarIsCancelled() throws Exception
	{
		// A one-element array lets the bar's cancel Runnable report back to the test.
		final boolean[] cancelled = {false};
		client.getPendingBars().put(0, new vft.ui.PendingBar(0, new Runnable() {
			public void run()
			{
				cancelled[0] = true;
			}
		}));
		cmd(21, null);
		ui(new Runnable() {
			public void run()
			{
				nav.getChatSwitcher().showChat(nav.getContactsTree());
			}
		});
		// Command 106, given while the contacts tree is shown, must run the cancel action of the
		// bar put under key 0.
		cmd(106, null);
		assertTrue(cancelled[0]);
	}

	@Test
	public void z_theMobileSiteOpensAndTheMessengerEnds() throws Exception
	{
		// Command 50 must set the client exiting, which ends the MIDlet; the z_ name keeps this
		// test last.
		cmd(50, null);
		assertTrue(client.isExiting());
	}
}
