/*
 * Runs the real MIDlet, logged in as "ann", against a ChatServer on a local port, with other users
 * played by Peer objects that write tab-separated lines over sockets. startUp signs ann up before
 * the MIDlet starts, and the @Before hook logs her back in whenever a test has left her offline.
 * Tests drive the UI much as a user would: they set screenState and call paint through reflection
 * to build a form, fill in its rows, then fire the private Command fields, fetched by name,
 * through commandAction. The client replies on its own thread, so every check polls with waitFor.
 * All state is static and shared, so tests empty menuStack, alertItems and notices when they
 * finish.
 */
package com.quavovia.Roshan;

import static org.junit.Assert.*;

import java.io.*;
import java.lang.reflect.*;
import java.net.Socket;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.*;

import platform.Host;
import stubs.roshan.ChatServer;
import stx.core.ItemMenu;

/** The canvas with its server: the MIDlet (as "ann") against the stand-in chat server, other users as plain socket peers. */
public class RoshanNetTest {

	static ChatServer server;
	static Main midlet;
	static MainScreen screen;
	static NetworkClient client;

	@BeforeClass
	public static void startUp() throws Exception {
		// the shipped language folder, and beside it the resource pack (smile, wink, more/star) and the theme each login gets
		File languages = new File("stubs/java/stubs/roshan/lang");
		// Port 0 lets the system pick a free port; getPort then gives the real one to the MIDlet
		// and to every Peer.
		server = new ChatServer(0, languages).start();
		// The HTTP proxy properties point at the same server and are set before the MIDlet starts.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// ann's account is created over a raw socket, so the first login in @Before finds it. The
		// socket is closed at once, so ann is not left online as this peer.
		new Peer("SIGNUP", "ann", "pw").close();
		// The second argument names the server's address and port for the MIDlet at startup.
		midlet = (Main) Host.start("com.quavovia.Roshan.Main", "Roshan-Server: 127.0.0.1:" + server.getPort());
		screen = (MainScreen) Host.waitForCurrent(midlet, MainScreen.class);
		// The private field dataLoader is read by reflection until the client exists, for up to
		// 200 polls of 50 ms.
		for (int i = 0; i < 200 && (client = (NetworkClient) get(screen, "dataLoader")) == null; i++)
			Thread.sleep(50);
		assertNotNull(client);
	}

	@AfterClass
	public static void shutDown() {
		server.stop();
	}

	@Before
	public void loggedIn() throws Exception {
		// Clears the proxy settings that the proxy tests change, so every test starts with a
		// direct connection.
		NetworkClient.proxyHost = null;
		NetworkClient.proxyUrl = null;
		// A login happens only when the previous test left ann offline.
		if (!NetworkClient.online)
			login("ann", "pw");
		assertTrue(NetworkClient.online);
	}

	@Test
	public void loginFailsWithTheServersAnswerThenSucceeds() throws Exception {
		// A wrong password and an unknown name both leave the client offline in state 12, and the
		// server does not list ann.
		login("ann", "wrong");
		assertFalse(NetworkClient.online);
		assertEquals(12, MainScreen.currentState);
		assertFalse(server.isOnline("ann"));
		login("nobody", "pw");
		assertFalse(NetworkClient.online);
		assertEquals(12, MainScreen.currentState);
		// Logging back in restores what later tests expect; settings key 1 then holds the
		// logged-in name.
		login("ann", "pw");
		assertTrue(NetworkClient.online);
		assertEquals("ann", MainScreen.settings.getText((short) 1));
	}

	@Test
	public void signUpLogsInAndATakenNameFails() throws Exception {
		// Signing up as fay also logs in, which the new name under settings key 1 proves.
		client.createAccount("fay", "pw", "5", null, null);
		waitFor(new Condition() { boolean ok() { return NetworkClient.online && "fay".equals(MainScreen.settings.getText((short) 1)); } });
		assertTrue(server.isOnline("fay"));
		// Signing up with a taken name fails and leaves the client offline, so ann is logged in
		// again at the end.
		client.createAccount("ann", "other", "5", null, null);
		waitFor(new Condition() { boolean ok() { return !client.busy; } });
		assertFalse(NetworkClient.online);
		assertEquals(12, MainScreen.currentState);
		login("ann", "pw");
	}

	@Test
	public void connectionFormProxyIsUsed() throws Exception {
		// proxyUrl points at the real server, while proxyHost and proxyPort name a socket that is
		// bound but never listens. Going online therefore shows that proxyUrl was the route taken.
		NetworkClient.proxyUrl = "http://127.0.0.1:" + server.getPort() + "/";
		Socket dead = new Socket();
		dead.bind(null);
		NetworkClient.proxyHost = "127.0.0.1";
		NetworkClient.proxyPort = String.valueOf(dead.getLocalPort());
		// Command 2 starts a new login with the current proxy settings;
		// loginWithoutServerShowsAlert uses it too.
		client.sendCommand((short) 2);
		waitFor(new Condition() { boolean ok() { return NetworkClient.online; } });
		NetworkClient.proxyUrl = null;
		// The dead socket is closed only after the login, so its port stays reserved and refuses
		// connections the whole time.
		dead.close();
		// with no box ticked the form asks for no host nor port: a direct connection
		screen.alertItems.removeAllElements();
		// Form 13 is submitted with no values typed in; the missing alert then shows it took empty
		// host and port.
		submit(13);
		assertTrue(screen.alertItems.isEmpty());
		waitFor(new Condition() { boolean ok() { return NetworkClient.online && NetworkClient.proxyHost == null; } });
	}

	@Test
	public void loginWithoutServerShowsAlert() throws Exception {
		// With proxyUrl cleared in @Before, only the dead port is left to try, so the login must
		// fail.
		Socket dead = new Socket();
		dead.bind(null);
		NetworkClient.proxyHost = "127.0.0.1";
		NetworkClient.proxyPort = String.valueOf(dead.getLocalPort());
		client.sendCommand((short) 2);
		// The wait ends once the failed attempt clears busy; state 12 then shows the error.
		waitFor(new Condition() { boolean ok() { return !client.busy; } });
		dead.close();
		assertFalse(NetworkClient.online);
		assertFalse(client.busy);
		assertEquals(12, MainScreen.currentState);
	}

	@Test
	public void privateChatIsRelayedBothWays() throws Exception {
		// bob's MSG line carries ann as the recipient and "hi ann" as the text.
		Peer bob = new Peer("SIGNUP", "bob", "pw");
		bob.send("MSG", "1", "ann", "-1", "hi ann", "1", "-1");
		int tab = -1;
		// The tab for bob appears only when the relayed message arrives, polled for up to 100
		// times 50 ms.
		for (int i = 0; i < 100 && (tab = screen.connector.findChat("bob")) == -1; i++)
			Thread.sleep(50);
		assertTrue(tab != -1);
		assertEquals("hi ann", lastLine(screen.connector.getChat(tab)));
		// Field 2 of the MSG bob receives is the text; the line also shows in ann's own tab.
		typeInChat(tab, "hi bob");
		assertEquals("hi bob", bob.expect("MSG")[2]);
		assertEquals("hi bob", lastLine(screen.connector.getChat(tab)));
		// the tab's options are its chat menu (29); its other key opens the chat box, whose participants command names bob
		screen.menuStack.removeAllElements();
		screen.commandAction((javax.microedition.lcdui.Command) get(screen, "closeCommand"), screen);
		assertEquals(29, ((ItemMenu) screen.menuStack.lastElement()).id);
		screen.menuStack.removeAllElements();
		screen.commandAction((javax.microedition.lcdui.Command) get(screen, "backCommand4"), screen);
		screen.commandAction((javax.microedition.lcdui.Command) get(screen, "copyCommand2"), screen);
		final Object box = get(screen, "chatBox");
		waitFor(new Condition() { boolean ok() { return javax.microedition.lcdui.Display.getDisplay(midlet).getCurrent() == box; } });
		// Submitting the chat box sends its text to bob; the text is trimmed before the
		// comparison.
		screen.commandAction((javax.microedition.lcdui.Command) get(screen, "backCommand2"), (javax.microedition.lcdui.TextBox) box);
		assertEquals("bob", bob.expect("MSG")[2].trim());
		// Once the server shows bob offline, a message to him must come back as an alert.
		bob.close();
		waitFor(new Condition() { boolean ok() { return !server.isOnline("bob"); } });
		screen.alertItems.removeAllElements();
		client.sendMessage((short) 1, "bob", -1, "gone?", null, (short) 1, -1);
		waitFor(new Condition() { boolean ok() { return screen.alertItems.size() > 0; } });
		screen.alertItems.removeAllElements();
	}

	@Test
	public void roomJoinParticipantsAndRoomChat() throws Exception {
		// send with a room name joins that room; findChatByName with type 5 looks up room tabs.
		client.send("lobby", false);
		waitFor(new Condition() { boolean ok() { return screen.connector.findChatByName(5, "lobby") != -1; } });
		Peer cat = new Peer("SIGNUP", "cat", "pw");
		cat.send("JOIN", "lobby");
		// Waiting for DONE makes sure cat is in the room before the participant list is asked for,
		// so the list holds exactly ann and cat.
		cat.expect("DONE");
		// the room's menu (29): [157] lists the participants
		screen.connector.select(screen.connector.findChatByName(5, "lobby"));
		screen.commandAction((javax.microedition.lcdui.Command) get(screen, "closeCommand"), screen);
		final ItemMenu options = (ItemMenu) screen.menuStack.lastElement();
		// The empty loop moves the focus to the entry labelled with string 157; copyCommand then
		// chooses the focused entry.
		for (options.index = 0; options.index < options.size() && !Resources.getString(157).equals(options.labelAt(options.index)); options.index++)
			;
		screen.commandAction((javax.microedition.lcdui.Command) get(screen, "copyCommand"), screen);
		// The list replaces the options menu only after the server answers, and no dialog may
		// remain open.
		waitFor(new Condition() { boolean ok() { return screen.menuStack.lastElement() != options && screen.activeDialog == null; } });
		ItemMenu users = (ItemMenu) screen.menuStack.lastElement();
		assertEquals(45, users.id);
		assertEquals(2, users.size());
		// choosing cat opens the add form (57) holding him; its submit asks him and the room shows again
		for (users.index = 0; !"cat".equals(users.labelAt(users.index)); users.index++)
			;
		screen.commandAction((javax.microedition.lcdui.Command) get(screen, "copyCommand"), screen);
		// Row 0 of the add form is filled with the chosen user.
		assertEquals("cat", screen.formDialog.valueAt(0));
		submit(57);
		cat.expect("NOTICE");
		// After the form is submitted, screen state 6 shows the room again.
		waitFor(new Condition() { boolean ok() { return MainScreen.screenState == 6; } });
		cat.send("ROOMMSG", "1", "lobby", "hello room", "3", "1", "-1");
		final ItemMenu room = screen.connector.getChat(screen.connector.findChatByName(5, "lobby"));
		assertTrue(room.joined);
		waitFor(new Condition() { boolean ok() { return "hello room".equals(lastLine(room)); } });
		typeInChat(screen.connector.findChatByName(5, "lobby"), "hi cat");
		// In the ROOMMSG line cat receives, field 2 is the sender and field 3 is the text.
		String[] got = cat.expect("ROOMMSG");
		assertEquals("ann", got[2]);
		assertEquals("hi cat", got[3]);
		// Request 704 with the room name leaves the room, which closes its tab.
		client.sendRequest((short) 704, "lobby");
		waitFor(new Condition() { boolean ok() { return screen.connector.findChatByName(5, "lobby") == -1; } });
		cat.close();
		screen.menuStack.removeAllElements();
	}

	@Test
	public void contactAddedOnAcceptAndDeleted() throws Exception {
		Peer dan = new Peer("SIGNUP", "dan", "pw");
		// The third profile argument names a contact to add; dan receives a NOTICE whose field 1
		// is the request's id, and answering "1" with it accepts.
		client.updateProfile(null, null, "dan", null, null, null, null, -1, false, null);
		String[] notice = dan.expect("NOTICE");
		dan.send("ANSWER", "1", notice[1]);
		waitFor(new Condition() { boolean ok() { return contact("dan") != null; } });
		// Request 406 with the contact's id deletes the contact.
		client.sendIdRequest((short) 406, contact("dan").id);
		waitFor(new Condition() { boolean ok() { return contact("dan") == null; } });
		// Adding a name with no account comes back as an alert.
		client.updateProfile(null, null, "nobody", null, null, null, null, -1, false, null);
		waitFor(new Condition() { boolean ok() { return screen.alertItems.size() > 0; } });
		dan.close();
		screen.alertItems.removeAllElements();
	}

	@Test
	public void formsCloseOnceTheirRequestWentThrough() throws Exception {
		// lee signs up with a mobile number, so forms 52 and 23 can use it.
		final Peer lee = new Peer("SIGNUP", "lee", "pw", "+5");
		// Tab 0 is selected, so form 52 adds to the contact list.
		screen.connector.select(0);
		submit(52, "lee", "+5");
		lee.send("ANSWER", "1", lee.expect("NOTICE")[1]);
		// State 10 is the list the form returns to after a success.
		waitFor(new Condition() { boolean ok() { return MainScreen.screenState == 10 && contact("lee") != null; } });
		waitFor(new Condition() { boolean ok() { return !screen.notices.isEmpty() || !screen.alertItems.isEmpty(); } }); // lee's answer
		screen.notices.removeAllElements();
		screen.alertItems.removeAllElements();
		screen.selectedContact = contact("lee");
		// Form 9 acts on selectedContact and renames it.
		submit(9, "Leo");
		waitFor(new Condition() { boolean ok() { return MainScreen.screenState == 10 && "Leo".equals(contact("lee").displayName); } });
		screen.notices.removeAllElements();
		// Form 23 is given the mobile number first and then the name.
		submit(23, "+5", "lee");
		// the answer is shown once the form is gone (a notice becomes an alert on the list)
		waitFor(new Condition() { boolean ok() { return MainScreen.screenState == 10 && !(screen.notices.isEmpty() && screen.alertItems.isEmpty()); } });
		screen.notices.removeAllElements();
		screen.alertItems.removeAllElements();
		lee.close();
	}

	@Test
	public void aCodeTextedToTheMobileLogsIn() throws Exception {
		// kim exists only on the server; this socket closes at once, so kim is offline until the
		// code logs in.
		new Peer("SIGNUP", "kim", "pw", "+9").close();
		// Form 40 asks for a code to be texted to +9; the server keeps it, and codeFor reads it
		// back.
		submit(40, "+9");
		waitFor(new Condition() { boolean ok() { return server.codeFor("+9") != null && !screen.alertItems.isEmpty() && screen.activeDialog == null; } }); // "sent"
		screen.alertItems.removeAllElements();
		// Painting in state 13 builds the code form; the command on its focused row 1 opens
		// inputBox.
		MainScreen.screenState = 13;
		paint();
		screen.formDialog.focus = 1; // [117]
		screen.commandAction((javax.microedition.lcdui.Command) get(screen, "exitCommand3"), screen);
		final javax.microedition.lcdui.TextBox box = (javax.microedition.lcdui.TextBox) get(screen, "inputBox");
		waitFor(new Condition() { boolean ok() { return javax.microedition.lcdui.Display.getDisplay(midlet).getCurrent() == box; } });
		box.setString(server.codeFor("+9"));
		screen.commandAction((javax.microedition.lcdui.Command) get(screen, "backCommand2"), box);
		waitFor(new Condition() { boolean ok() { return server.isOnline("kim") && "kim".equals(MainScreen.settings.getText((short) 1)); } });
		// The login as kim replaced ann, so ann logs in again.
		login("ann", "pw");
	}

	@Test
	public void theLoginFormsRememberBoxIsSetting8() throws Exception {
		MainScreen.settings.put(new ItemMenu((short) 8, 1));
		MainScreen.screenState = 15;
		// With formDialog null, paint builds a new form whose box 2 reflects setting 8.
		screen.formDialog = null;
		paint();
		assertTrue(screen.formDialog.isChecked(2));
		screen.formDialog.setChecked(2, false);
		// Submitting from row 3 after unticking box 2 must store 0 under key 8 and an empty
		// password under key 2.
		screen.formDialog.focus = 3; // [183]
		screen.commandAction((javax.microedition.lcdui.Command) get(screen, "exitCommand3"), screen);
		waitFor(new Condition() { boolean ok() { return NetworkClient.online && !client.busy; } });
		assertEquals(0, MainScreen.settings.getNumber((short) 8).intValue());
		assertEquals("", MainScreen.settings.getText((short) 2));
		// Puts setting 8 back to 1 for later tests.
		MainScreen.settings.put(new ItemMenu((short) 8, 1));
	}

	@Test
	public void groupAddedContactMovedGroupDeleted() throws Exception {
		Peer gus = new Peer("SIGNUP", "gus", "pw");
		gus.send("ADD", "ann", null, null, "-1");
		gus.expect("DONE");
		waitFor(new Condition() { boolean ok() { return !screen.notices.isEmpty(); } });
		// Accepting the request with its notice's payload makes gus a contact.
		client.answerRequest((byte) 1, ((ItemMenu) screen.notices.firstElement()).payload);
		screen.notices.removeAllElements();
		waitFor(new Condition() { boolean ok() { return contact("gus") != null; } });
		client.addGroup("friends");
		waitFor(new Condition() { boolean ok() { return group("friends") != null; } });
		// Copied into a final variable so the anonymous Condition can read it.
		final int id = group("friends").groupId;
		// on gus, [205] lists the groups; choosing one moves him
		select("gus");
		ItemMenu groups = choose(205);
		// The group list shows friends at row 1, and choosing it moves gus.
		assertEquals("friends", groups.labelAt(1));
		groups.index = 1;
		screen.commandAction((javax.microedition.lcdui.Command) get(screen, "copyCommand"), screen);
		waitFor(new Condition() { boolean ok() { return contact("gus").groupId == id; } });
		// on the group, [136] asks, and OK deletes it
		select("friends");
		choose(136);
		// exitCommand3 confirms the question that choosing [136] opened.
		screen.commandAction((javax.microedition.lcdui.Command) get(screen, "exitCommand3"), screen);
		// Deleting the group also puts gus back at groupId -1.
		waitFor(new Condition() { boolean ok() { return group("friends") == null && contact("gus").groupId == -1; } });
		screen.alertItems.removeAllElements();
		gus.close();
	}

	@Test
	public void roomInvitationAcceptedJoinsTheRoom() throws Exception {
		Peer hal = new Peer("SIGNUP", "hal", "pw");
		// hal creates den by joining it and only then invites ann.
		hal.send("JOIN", "den");
		hal.expect("DONE");
		screen.notices.removeAllElements();
		hal.send("INVITE", "ann", "den", null);
		waitFor(new Condition() { boolean ok() { return !screen.notices.isEmpty(); } });
		client.answerRequest((byte) 1, ((ItemMenu) screen.notices.firstElement()).payload);
		screen.notices.removeAllElements();
		waitFor(new Condition() { boolean ok() { return screen.connector.findChatByName(5, "den") != -1; } });
		// Once ann has joined, hal receives a SYS line whose field 1 is the room's name.
		assertEquals("den", hal.expect("SYS")[1]);
		hal.close();
	}

	@Test
	public void requestBecomesAlertAndAcceptAnswersTheServer() throws Exception {
		Peer eve = new Peer("SIGNUP", "eve", "pw");
		eve.send("ADD", "ann", null, null, "-1");
		waitFor(new Condition() { boolean ok() { return !screen.notices.isEmpty(); } });
		// Alerts and menus are cleared so that painting can bring the request up as state 51.
		screen.alertItems.removeAllElements();
		screen.menuStack.removeAllElements();
		// Each poll paints once, because the state changes only inside paint.
		waitFor(new Condition() { boolean ok() { paint(); return MainScreen.currentState == 51; } });
		screen.commandAction((javax.microedition.lcdui.Command) get(screen, "acceptCommand"), screen);
		assertEquals("ann", eve.expect("CONTACT")[2]);
		// Accepting answers eve with a CONTACT line naming ann and removes the notice.
		assertTrue(screen.notices.isEmpty());
		eve.close();
	}

	@Test
	public void reconnectsAfterADrop() throws Exception {
		// timerDelay is shortened to 300 so the reconnect happens within waitFor's limit.
		client.timerDelay = 300;
		// The server closes ann's connection; the client must first notice it is offline, then
		// reconnect by itself.
		server.drop("ann");
		waitFor(new Condition() { boolean ok() { return !NetworkClient.online; } });
		waitFor(new Condition() { boolean ok() { return NetworkClient.online && server.isOnline("ann"); } });
	}

	@Test
	public void languageListAndPackComeFromTheServer() throws Exception {
		screen.menuStack.removeAllElements();
		client.downloadLanguage("http://www.mobilechat.example/sites/resources/language/l");
		waitFor(new Condition() { boolean ok() { return !screen.menuStack.isEmpty(); } });
		ItemMenu menu = (ItemMenu) screen.menuStack.lastElement();
		// The list arrives as menu 57, and each entry holds a code and a pack address.
		assertEquals(57, menu.id);
		assertEquals("de-DE", menu.codeAt(0));
		screen.menuStack.removeAllElements();
		// Painting in state 43 builds the start form; the reference is kept so a rebuild after the
		// pack loads can be detected.
		MainScreen.screenState = 43;
		paint();
		final Object startForm = screen.formDialog;
		client.downloadLanguagePack(menu.urlAt(0));
		waitFor(new Condition() { boolean ok() { return "de-DE".equals(MainScreen.settings.getText((short) 6)); } });
		waitFor(new Condition() { boolean ok() { return screen.formDialog != startForm; } }); // built again with the pack's labels
		screen.alertItems.removeAllElements();
		// A pack the server does not have must end in an alert.
		client.downloadLanguagePack("http://www.mobilechat.example/sites/resources/language/xx-XX");
		waitFor(new Condition() { boolean ok() { return screen.alertItems.size() > 0; } });
		screen.alertItems.removeAllElements();
		// the built-in pack again, as its entry of the language menu gives it
		ItemMenu builtIn = new ItemMenu(57, null, false);
		builtIn.addEntry(-1, "en-US", (byte) 0, null, 0, false, "en-US");
		screen.menuStack.addElement(builtIn);
		MainScreen.currentState = 67;
		screen.commandAction((javax.microedition.lcdui.Command) get(screen, "acceptCommand"), screen);
		screen.menuStack.removeAllElements();
		// With the built-in pack back in use, string 183 comes out as its number in brackets.
		assertEquals("[183]", Resources.getString(183));
	}

	@Test
	public void theServersResourcePackAndThemeComeWithTheLogin() throws Exception {
		// the picture is the picker's (state 7) entry for its word; the theme is kept for this user
		waitFor(new Condition() { boolean ok() { return screen.getItem("smile") != null && "/help/".equals(MainScreen.loadTheme(false).getValue((short) 5)); } });
		// The first asset is the one selected, and its picture data is already loaded.
		assertEquals("smile", screen.assets.getSelectedCode());
		assertNotNull(((ItemMenu) screen.assets.items.elementAt(0)).data);
	}

	@Test
	public void aPictureThePickerFetchesIsKeptInTheImageStore() throws Exception {
		// the picker's word for the picture of res/more is its address: focused in the picker (state 7) it is fetched, then kept in "40"
		waitFor(new Condition() { boolean ok() { return screen.assets.size() == 3; } });
		// The last asset's key is its address, which must end in the res/more/star path.
		final String url = ((ItemMenu) screen.assets.getItems().lastElement()).key;
		assertTrue(url, url.endsWith("/res/more/star"));
		screen.assets.index = screen.assets.size() - 1;
		screen.clearPending();
		MainScreen.screenState = 7;
		paint();
		// The picker fetches the focused picture, which adds a fourth asset, and loadImage then
		// finds it in the image store.
		waitFor(new Condition() { boolean ok() { return screen.assets.size() == 4 && MainScreen.loadImage(url, false) != null; } });
		MainScreen.screenState = 10;
		Thread.sleep(300); // the repaint the picture asked for
	}

	@Test
	public void aLoginSavesItsSession() throws Exception {
		long start = System.currentTimeMillis();
		login("ann", "pw");
		// Session field 2 holds a time in milliseconds that is no earlier than the start of this
		// login.
		assertTrue(Long.parseLong(MainScreen.readSessionField(2)) >= start);
	}

	// ---- helpers

	static void login(String name, String password) throws Exception {
		// handleLogin is private, so it is called by reflection; the wait then lasts until the
		// client is no longer busy.
		Method m = MainScreen.class.getDeclaredMethod("handleLogin", new Class[] {String.class, String.class});
		m.setAccessible(true);
		m.invoke(screen, new Object[] {name, password});
		waitFor(new Condition() { boolean ok() { return !client.busy; } });
	}

	/** Shows form state, types the values into its first rows and submits it from its last row. */
	static void submit(int state, String... values) throws Exception {
		// paint builds the form for a new state; when that state is already shown, its existing
		// form is filled in.
		if (MainScreen.screenState != state) {
			MainScreen.screenState = state;
			paint();
		}
		for (int i = 0; i < values.length; i++)
			screen.formDialog.setValue(i, values[i]);
		// The last row is the submit row, and exitCommand3 fires it.
		screen.formDialog.focus = screen.formDialog.count() - 1;
		screen.alertItems.removeAllElements(); // answers of earlier requests
		screen.commandAction((javax.microedition.lcdui.Command) get(screen, "exitCommand3"), screen);
	}

	/** Selects the contact list's row of that name. */
	static void select(String name) {
		// Starts from the top and moves down at most 20 rows; if the name is not found, the
		// selection stays on the last row reached.
		screen.chatView.reset();
		for (int i = 0; i < 20 && !name.equals(screen.chatView.currentItem().name); i++)
			screen.chatView.selectNext(false);
	}

	/** Chooses the entry with that label in a menu, as the user would; returns the menu it opens. */
	static ItemMenu choose(int label) throws Exception {
		screen.menuStack.removeAllElements();
		// A one-entry menu with the label's text stands in for the real menu; copyCommand chooses
		// its only entry.
		ItemMenu menu = new ItemMenu(1, null, false);
		menu.addItem(-1, Resources.getString(label), (byte) 1, null, -1, false, null);
		menu.finish();
		screen.menuStack.addElement(menu);
		screen.commandAction((javax.microedition.lcdui.Command) get(screen, "copyCommand"), screen);
		// Gives null when choosing left the stack empty.
		return screen.menuStack.isEmpty() ? null : (ItemMenu) screen.menuStack.lastElement();
	}

	static ItemMenu group(String name) {
		Vector v = screen.chatView.getGroups();
		for (int i = 0; i < v.size(); i++)
			if (name.equals(((ItemMenu) v.elementAt(i)).name))
				return (ItemMenu) v.elementAt(i);
		return null;
	}

	/** Writes text in the chat box of tab and sends it, as the user would. */
	static void typeInChat(int tab, String text) throws Exception {
		final javax.microedition.lcdui.TextBox box = (javax.microedition.lcdui.TextBox) get(screen, "chatBox");
		screen.connector.select(tab);
		MainScreen.currentState = 7;
		javax.microedition.lcdui.Display.getDisplay(midlet).setCurrent(box);
		waitFor(new Condition() { boolean ok() { return javax.microedition.lcdui.Display.getDisplay(midlet).getCurrent() == box; } });
		box.setString(text);
		screen.commandAction((javax.microedition.lcdui.Command) get(screen, "backCommand2"), box);
	}

	static ItemMenu contact(String name) {
		Vector v = screen.chatView.getContacts();
		for (int i = 0; i < v.size(); i++)
			if (name.equals(((ItemMenu) v.elementAt(i)).name))
				return (ItemMenu) v.elementAt(i);
		return null;
	}

	static String lastLine(ItemMenu chat) {
		// Gives null for a chat with no lines, so waits that compare text just keep polling.
		return chat.items.isEmpty() ? null : ((ItemMenu) chat.items.lastElement()).text;
	}

	static void paint() {
		try {
			Method m = MainScreen.class.getDeclaredMethod("paint", new Class[] {javax.microedition.lcdui.Graphics.class});
			m.setAccessible(true);
			// Every repaint flag is set so the whole screen, and any form it needs, is built on a
			// 240 by 320 image.
			screen.setRepaintFlags(Integer.MAX_VALUE);
			m.invoke(screen, new Object[] {Image.createImage(240, 320).getGraphics()});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static Object get(Object o, String field) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses.
		Field f = o.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Opens a private chat tab with a user */
	static void openChat(String name) {
		ItemMenu chat = new ItemMenu(name, 1, 1, 0);
		chat.setAttribute(57, name);
		screen.connector.openChat(chat, 1, 1);
	}

	/** The upload menu for a state (-1: the current chat) */
	static ItemMenu uploadMenu(int state) throws Exception {
		Method m = MainScreen.class.getDeclaredMethod("buildUploadMenu", new Class[] {int.class});
		m.setAccessible(true);
		return (ItemMenu) m.invoke(null, new Object[] {new Integer(state)});
	}

	abstract static class Condition {
		abstract boolean ok();
	}

	static void waitFor(Condition c) throws InterruptedException {
		// 100 polls of 50 ms give about 5 s before the test fails.
		for (int i = 0; i < 100; i++) {
			if (c.ok())
				return;
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/** Another user, speaking the wire protocol over a plain socket. */
	static class Peer {
		final Socket s;
		final BufferedReader in;

		Peer(String cmd, String name, String password) throws IOException {
			// Peers with no mobile number given use "1".
			this(cmd, name, password, "1");
		}

		Peer(String cmd, String name, String password, String mobile) throws IOException {
			s = new Socket("127.0.0.1", server.getPort());
			// A 5 s read timeout makes expect throw instead of hanging when no line of that kind
			// comes.
			s.setSoTimeout(5000);
			in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			// The trailing null field is passed through NetworkClient.esc like every other field;
			// the peer then waits for the server's DONE.
			send(cmd, name, password, mobile, null);
			expect("DONE");
		}

		void send(String... f) throws IOException {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < f.length; i++)
				sb.append(i > 0 ? "\t" : "").append(NetworkClient.esc(f[i]));
			// Each command is one UTF-8 line ending in a newline, matching the reader's charset.
			s.getOutputStream().write((sb + "\n").getBytes("UTF-8"));
		}

		/** The next line of this kind (others are skipped), split into fields. */
		String[] expect(String kind) throws IOException {
			String line;
			while ((line = in.readLine()) != null) {
				// Limit -1 keeps trailing empty fields, so field positions stay fixed.
				String[] f = line.split("\t", -1);
				if (f[0].equals(kind))
					return f;
			}
			// The stream ended before any line of that kind; the exception carries the kind that
			// was expected.
			throw new EOFException(kind);
		}

		void close() throws IOException {
			s.close();
		}
	}
}
