/*
 * Drives the running messenger MIDlet through chats with the buddy bo: sending from the chat bar,
 * incoming messages and nudges, the chat input, conference invitations both ways, signing an
 * account back in from a chat, closing a chat and the recent-chats list. The tests run in name
 * order on one client set up once in begin, so each starts from the state the previous one left:
 * bo's chat exists after a_, room9 after g_, and the chat is closed in h_. Outgoing actions are
 * checked by reading pushes on bob's socket with push. Incoming ones are checked by sending bob's
 * requests and waiting for items in the chat. UI calls go through ui, event or key so they run on
 * the event thread.
 */
package com.ralnerex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import vft.ui.ActionListener;
import vft.ui.ChatSwitcher;
import vft.ui.ChatView;
import vft.ui.CheckBox;
import vft.ui.ChoiceButton;
import vft.ui.Event;
import vft.ui.ItemGroup;
import vft.ui.ItemModel;
import vft.ui.ItemView;
import vft.ui.MessageItem;
import vft.ui.ScrollText;

/** Chat, conference and recent-chat jobs between alice (the MIDlet, IM account al) and bob (a plain socket, bo) */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessengerChatTest extends MessengerHandlerBaseTest
{

	/**
	 * Signs alice up, connects bob over his socket, signs al in through the form on panel 18, then
	 * adds bo. It waits until bo is neither PENDING nor OFFLINE, because every test needs bo
	 * authorised and reachable.
	 */
	@BeforeClass
	public static void begin() throws Exception
	{
		startAsAlice(null);
		bobSignsIn();
		type(18, "username", "al");
		type(18, "password", "pw");
		press(find(18, "signinbtn"), 1);
		addBuddyBo();
		waitFor("bo online", new Check() {
			public boolean done()
			{
				return buddy().getStatus() != Status.PENDING && buddy().getStatus() != Status.OFFLINE;
			}
		});
	}

	/** Waits for a push to bob that starts with "E\t" + start */
	private static String push(String start) throws Exception
	{
		// Loops until a match. It first scans the lines already buffered in pushed, including
		// those bob() kept while waiting for its replies, then reads one more socket line and
		// scans again. It fails when the socket closes, and a read that gets no data throws after
		// the 10 second timeout set in bobSignsIn.
		for (;;)
		{
			for (int i = 0; i < pushed.size(); i++)
			{
				String l = (String) pushed.elementAt(i);
				if (l.startsWith("E\t" + start))
				{
					// Removing the match means a later call with the same prefix, such as a second
					// send of the same text, needs a new push and cannot match this one again.
					pushed.removeElementAt(i);
					return l;
				}
			}
			String line = in.readLine();
			if (line == null)
				fail("no push " + start);
			// Lines that do not match are kept rather than dropped, because a later push call may
			// be looking for them.
			pushed.addElement(line);
		}
	}

	private static ChatView chat()
	{
		// Returns null once bo's chat has been closed, which h_ relies on.
		return nav.findChat(session(), "bo");
	}

	/**
	 * Polls until the chat holds at least size items, then returns the text of the newest item,
	 * whatever its index. For example, with n items before bob's message, last(chat(), n + 1)
	 * waits for the new line; if two lines arrive first, it returns the second.
	 */
	private static String last(final ChatView c, final int size) throws Exception
	{
		waitFor("line " + size, new Check() {
			public boolean done()
			{
				return c.getItems().size() >= size;
			}
		});
		return ((MessageItem) c.getItems().lastElement()).getText();
	}

	/** A key pressed on the device, as the canvas gets it */
	private static void key(final int code) throws Exception
	{
		// Canvas.keyPressed is protected, so it is reached by reflection and invoked through ui on
		// the event thread, the way the device delivers a key.
		final java.lang.reflect.Method m = javax.microedition.lcdui.Canvas.class.getDeclaredMethod("keyPressed", int.class);
		m.setAccessible(true);
		ui(new Runnable() {
			public void run()
			{
				try
				{
					m.invoke(client.getCanvas().getCanvas(), code);
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			}
		});
	}

	/** With direct input, a letter pressed goes into the input line of the chat shown */
	private static void typesIntoTheShownChat() throws Exception
	{
		// Direct input is on only for the single key and is set off again afterwards, which is the
		// setting these tests otherwise run with.
		ActionListener c = (ActionListener) nav.getChatSwitcher().getCurrentChat();
		c.getInput().setText("");
		client.getPrefs().setDirectInput(true);
		key('x');
		client.getPrefs().setDirectInput(false);
		assertEquals("x", c.getInput().getText());
	}

	@Test
	public void a_aChatOpensThroughTheBarWhichSendsAndIsCancelled() throws Exception
	{
		client.getPrefs().setDirectInput(false);
		// Opening bo from the contact tree must put bo into the chat bar with no pending id yet.
		event(new Event(nav.getContactsTree(), 32, buddy()));
		assertSame(buddy(), nav.getChatBar().getItem());
		assertNull(nav.getChatBar().getPendingId());
		event(new Event(null, 2, "hello bob"));
		// The push must carry the network, bo, al and the text, tab-separated, in that order.
		assertTrue(push("MSG\t" + net + "\tbo\tal\thello bob").length() > 0);
		assertEquals(0, nav.getCurrentPanel());
		assertSame(chat(), nav.getChatSwitcher().getCurrentChat());
		// Own lines are prefixed with the main account's user name alice, not with the IM name al.
		assertEquals("alice: hello bob", last(chat(), 1));
		event(new Event(nav.getContactsTree(), 32, buddy()));
		assertSame(chat(), nav.getChatSwitcher().getCurrentChat());
		// With the buddy as its argument, this command sets the bar's pending id to bo. The event
		// after it must leave the panel and the shown chat unchanged.
		cmd(22, buddy());
		assertEquals("bo", nav.getChatBar().getPendingId());
		event(new Event(null, 5, null));
		assertEquals(0, nav.getCurrentPanel());
		assertSame(chat(), nav.getChatSwitcher().getCurrentChat());
	}

	@Test
	public void b_incomingMessagesAndNudgesAreShownAndAnsweredThroughTheBar() throws Exception
	{
		// incomingUntil is private, so it is read by reflection. It is 0 before anything arrives
		// and is only polled afterwards, because it is set by the incoming path and not by this
		// thread.
		final Field mark = vft.ui.ChatHeaderBar.class.getDeclaredField("incomingUntil");
		mark.setAccessible(true);
		assertEquals(0, mark.getInt(nav.getHeaderBar()));
		int n = chat().getItems().size();
		bob("MSG", net, "bo", "al", "hi alice");
		assertEquals("bo: hi alice", last(chat(), n + 1));
		waitFor("incoming mark", new Check() {
			public boolean done() throws Exception
			{
				return mark.getInt(nav.getHeaderBar()) > 0;
			}
		});
		bob("NUDGE", net, "bo", "al");
		// Only the end of the line is checked against the resource key, so the assertion holds
		// whatever text precedes it.
		assertTrue(last(chat(), n + 2).endsWith("%TXT_NUDGED%"));
		// Item n is bo's "hi alice" line. Pressing it must make bo the pending recipient, so the
		// next text from the bar goes to bo.
		press((MessageItem) chat().getItems().elementAt(n), 1);
		assertEquals("bo", nav.getChatBar().getPendingId());
		event(new Event(null, 2, "ok"));
		push("MSG\t" + net + "\tbo\tal\tok");
	}

	@Test
	public void c_theChatInputSendsAndBackspaces() throws Exception
	{
		client.getPrefs().setDirectInput(true);
		final ActionListener c = (ActionListener) chat();
		c.getInput().setText("typed!");
		// This command must drop the last character, so "typed!" becomes "typed".
		cmd(103, null);
		assertEquals("typed", c.getInput().getText());
		ui(new Runnable() {
			public void run()
			{
				// onAction runs on the event thread. It must send the input's text, clear the
				// input and add the own line to the chat.
				c.onAction();
			}
		});
		push("MSG\t" + net + "\tbo\tal\ttyped");
		assertEquals("", c.getInput().getText());
		assertEquals("alice: typed", ((MessageItem) c.getItems().lastElement()).getText());
		client.getPrefs().setDirectInput(false);
		cmd(23, null);
	}

	@Test
	public void d_aNudgeIsSent() throws Exception
	{
		// With no argument, this command nudges the buddy of the shown chat. The own line ends
		// with the sent-nudge resource key.
		cmd(30, null);
		push("NUDGE\t" + net + "\tbo\tal");
		assertTrue(((MessageItem) chat().getItems().lastElement()).getText().endsWith("%TXT_YOUSENTNUDGE%"));
	}

	@Test
	public void e_participantsAreShownAndHidden() throws Exception
	{
		// The message items are copied first, so that after hiding, Vector.equals can compare the
		// restored items with the copy element by element.
		Vector messages = new Vector();
		for (int i = 0; i < chat().getItems().size(); i++)
			messages.addElement(chat().getItems().elementAt(i));
		cmd(41, null);
		// While participants are shown, the first item is a ScrollText naming bo at a position
		// after 0, and the input is read-only.
		assertTrue(((ScrollText) chat().getItems().firstElement()).getText().indexOf("bo") > 0);
		assertTrue(((ActionListener) chat()).getInput().isReadOnly());
		cmd(42, null);
		assertEquals(messages, chat().getItems());
		assertFalse(((ActionListener) chat()).getInput().isReadOnly());
	}

	@Test
	public void f_buddiesAreInvitedToAConferenceWhichTheyJoin() throws Exception
	{
		// The invite form lists bo already checked. Unchecking bo and confirming must leave the
		// switcher at two chats.
		cmd(31, null);
		assertTrue(nav.isShowing("invite_buddy"));
		CheckBox box = (CheckBox) nav.getForm("invite_buddy").getItems().firstElement();
		assertTrue(box.isChecked());
		box.setChecked(false);
		cmd(36, null);
		assertEquals(1, nav.getChatSwitcher().getChats().size() - 1);
		// The second invite form lists one entry again. Confirming it this time must keep bo's
		// chat shown rather than switch away.
		cmd(31, null);
		assertEquals(1, nav.getForm("invite_buddy").getItems().size());
		cmd(36, null);
		assertSame(chat(), nav.getChatSwitcher().getCurrentChat());
		typesIntoTheShownChat();
		// The INVITE push split on tabs gives "E", INVITE, the network, bo, the room id at index 4
		// and the inviter al at index 5. The room id names the conference chat.
		String[] f = push("INVITE\t" + net + "\tbo\t").split("\t");
		ChatView conf = nav.findChat(session(), f[4]);
		assertNotNull(conf);
		assertEquals("al", f[5]);
		bob("JOIN", net, "bo", f[4]);
		// After bob's JOIN, the conference's second item ends with the joined-room resource key.
		assertTrue(last(conf, 2).endsWith("%TXT_JOINEDROOM%"));
		bob("MSG", net, "bo", f[4], "to all");
		assertEquals("bo: to all", last(conf, 3));
	}

	@Test
	public void g_anInvitationIsAnsweredAndChatsAreSwitched() throws Exception
	{
		bob("INVITE", net, "bo", "room9", "al", "come");
		waitForDialog("invitation");
		// Answering the invitation this way must open room9, show it and list bo among its
		// participants before any JOINED line is read.
		cmd(8, null);
		ChatView room = nav.findChat(session(), "room9");
		assertSame(room, nav.getChatSwitcher().getCurrentChat());
		typesIntoTheShownChat();
		assertTrue(((Conversation) room.getModel()).getParticipants().contains("bo"));
		// al's acceptance reaches bob as a JOINED push for room9.
		push("JOINED\t" + net + "\tbo\troom9\tal");
		bob("MSG", net, "bo", "room9", "welcome");
		assertEquals("bo: welcome", last(room, 2));
		// LEFT from the newest line of the room goes back through the conference to bo's chat
		assertTrue(nav.getFocusedComponent() instanceof MessageItem);
		key(-3);
		key(-3);
		assertSame(chat(), nav.getChatSwitcher().getCurrentChat());
		assertSame(chat().getFocusItem(), nav.getFocusedComponent());
		bob("INVITE", net, "bo", "room10", "al", "come");
		waitForDialog("invitation");
		// The other answer to the second invitation must create no chat for room10.
		cmd(9, null);
		assertNull(nav.findChat(session(), "room10"));
	}

	@Test
	public void gg_aChatOfASignedOutAccountSignsInFromItsButton() throws Exception
	{
		// This signs al out from panel 12 and waits for status 0. room9's chat is then shown with
		// a ChoiceButton as its focus item.
		nav.showPanel(12, false);
		cmd(76, session());
		waitFor("al off", new Check() {
			public boolean done()
			{
				return session().getStatus() == 0;
			}
		});
		nav.showPanel(0, false);
		ChatView room = nav.findChat(session(), "room9");
		nav.getChatSwitcher().showChat(room);
		final ChoiceButton sign = (ChoiceButton) room.getFocusItem();
		ui(new Runnable() {
			public void run()
			{
				nav.setFocus(sign);
			}
		});
		// Pressing the button must remove it from the room's items and sign al in again. The wait
		// also needs bo back, because later tests use bo's buddy object.
		press(sign, 1);
		assertFalse(room.getItems().contains(sign));
		waitFor("bo back", new Check() {
			public boolean done()
			{
				return session().getStatus() == 2 && buddy() != null && buddy().getStatus() != Status.OFFLINE;
			}
		});
	}

	@Test
	public void h_aClosedChatHeadsTheContactList() throws Exception
	{
		// After the shown chat is closed, typesIntoTheShownChat checks that keys still reach
		// whichever chat is now shown, and chat() must return null.
		nav.getChatSwitcher().showChat(chat());
		event(new Event(nav.getChatSwitcher(), 1, chat()));
		cmd(32, null);
		typesIntoTheShownChat();
		assertNull(chat());
		assertFalse(nav.getChatSwitcher().getChats().contains(chat()));
		// bo must head the recent chats. In the contact list model, row 0 is the recent group and
		// row 1 is bo, and the count expects exactly two rows beyond the buddy list's own.
		ItemGroup recent = RecentChatsManager.getInstance().getRecentChats();
		assertSame(buddy(), recent.getEntries().firstElement());
		ItemModel list = contactList();
		assertSame(recent, list.getItemAt(0, true));
		assertSame(buddy(), list.getItemAt(1, true));
		assertEquals(client.getBuddyList().size(true) + 2, list.size(true));
	}

	private static ItemModel contactList() throws Exception
	{
		// model is not public on the contacts tree, so it is called by reflection.
		java.lang.reflect.Method m = nav.getContactsTree().getClass().getDeclaredMethod("model");
		m.setAccessible(true);
		return (ItemModel) m.invoke(nav.getContactsTree());
	}

	@Test
	public void hh_recentChatsSavedAtExitComeBackAfterTheNextLogin() throws Exception
	{
		// Saves the recent chats, then clears the singleton by reflection so the next getInstance
		// builds a manager with nothing in memory. It then signs out and waits for panel 10.
		RecentChatsManager.getInstance().saveRecentChats(client.getAccount());
		Field f = RecentChatsManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		cmd(3, null);
		cmd(8, null);
		waitForPanel(10);
		login("alice", "secret1");
		waitFor("al back", new Check() {
			public boolean done()
			{
				return session().getStatus() == 2 || session().getStatus() == 0;
			}
		});
		// After login, al may come back signed in or signed out, so it is signed in when the
		// status is 0.
		if (session().getStatus() == 0)
			cmd(75, session());
		waitFor("bo among the recent chats", new Check() {
			public boolean done()
			{
				// bo reappearing in the new manager shows the list was loaded from storage after
				// the login.
				return RecentChatsManager.getInstance().getRecentChats().getEntries().contains(buddy());
			}
		});
	}

	/** Five at most, the newest first; saved under the main account and restored after a new start's login */
	@Test
	public void i_recentChatsKeepFiveNewestAcrossARestart() throws Exception
	{
		RecentChatsManager r = RecentChatsManager.getInstance();
		Vector items = new Vector();
		// now lies 100000 ms in the future, so u0 to u6, stamped now+0 to now+6, are newer than
		// any real chat. After refreshing, u6 heads the list and u2 ends it, since u0 and u1 drop
		// beyond five.
		long now = System.currentTimeMillis() + 100000;
		for (int i = 0; i < 7; i++)
		{
			ItemView v = new ItemView(session(), "u" + i, "u" + i);
			client.getBuddyList().add(v);
			items.addElement(v);
			r.updateTimestamp(v, now + i);
		}
		r.refreshRecentChats();
		Vector shown = r.getRecentChats().getEntries();
		assertEquals(5, shown.size());
		assertSame(items.elementAt(6), shown.firstElement());
		assertSame(items.elementAt(2), shown.lastElement());
		r.saveRecentChats(client.getAccount());
		Field f = RecentChatsManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		// A fresh manager loaded for the same account restores u6's saved stamp now+6 onto a new
		// ItemView and puts it first.
		RecentChatsManager.getInstance().loadRecentChats(client.getAccount());
		ItemView back = new ItemView(session(), "u6", "u6");
		RecentChatsManager.getInstance().restoreMessage(back);
		assertEquals(now + 6, back.getTimestamp());
		assertSame(back, RecentChatsManager.getInstance().getRecentChats().getEntries().firstElement());
		f.set(null, null);
		// Loaded for a different account, nothing is restored, so the stamp stays 0.
		RecentChatsManager.getInstance().loadRecentChats(new RalnerexAccount("carol", "pc"));
		RecentChatsManager.getInstance().restoreMessage(back = new ItemView(session(), "u6", "u6"));
		assertEquals(0, back.getTimestamp());
	}
}
