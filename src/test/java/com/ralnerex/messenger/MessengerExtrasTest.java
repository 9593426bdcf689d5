/*
 * Exercises chat extras against the running client and server: the emoticon picker, downloading an
 * emoticon pack, quick texts, a camera picture sent to bo with a profile picture upload, SMS, and
 * the general and status settings. begin creates a temporary directory with lang and emo
 * subdirectories, gives lang to the server, and names the camera player class through a system
 * property before the client starts. The tests run in name order on shared state. Quick text 1,
 * stored in c_, is read back from the record store in f_, and d_ first closes the dialog b_ left
 * open.
 */
package com.ralnerex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import vft.ui.ChoiceField;
import vft.ui.EmoticonSelector;
import vft.ui.Event;
import vft.ui.Panel;
import vft.ui.QuickTextItem;
import vft.ui.StepSlider;
import vft.ui.TextField;

/** The status menu, emoticons, quick texts, pictures, SMS and the general settings, with bob as a plain socket */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessengerExtrasTest extends MessengerHandlerBaseTest
{
	/**
	 * The pack file the client looks for; b_ writes it only after the first request has found it
	 * missing.
	 */
	private static File emo;

	@BeforeClass
	public static void begin() throws Exception
	{
		// createTempFile reserves a unique name; deleting the file lets the same path serve as a
		// directory through mkdirs.
		File dir = File.createTempFile("msgx", "");
		dir.delete();
		new File(dir, "lang").mkdirs();
		new File(dir, "emo").mkdirs();
		emo = new File(dir, "emo/emoticons");
		System.setProperty("capture.player", "stubs.camera.CameraPlayer");
		startAsAlice(new File(dir, "lang"));
		type(18, "username", "al");
		type(18, "password", "pw");
		press(find(18, "signinbtn"), 1);
		bobSignsIn();
		addBuddyBo();
	}

	/** Reads bob's lines until one holds text */
	private static void bobReads(String text) throws Exception
	{
		// Unlike push in the chat test, lines read here are consumed and not kept. It fails when
		// the socket closes, and the socket timeout throws when nothing arrives.
		for (String line = in.readLine(); line != null; line = in.readLine())
			if (line.indexOf(text) >= 0)
				return;
		fail("bob got no " + text);
	}

	@Test
	public void a_anEmoticonGoesIntoTheChatBar() throws Exception
	{
		event(new Event(null, 3, null));
		assertTrue(nav.isShowing("emoselect"));
		final EmoticonSelector emo = (EmoticonSelector) nav.getForm("emoselect");
		ui(new Runnable() {
			public void run()
			{
				// The event comes from the component found for ":D" and must append ":D" to the
				// chat bar. The bar is cleared afterwards so later tests start empty.
				emo.handleEvent(new Event(emo.find(":D"), 1, null));
			}
		});
		assertTrue(nav.getChatBar().getString().endsWith(":D"));
		nav.getChatBar().setString("");
	}

	@Test
	public void b_anEmoticonPackIsMissingThenDownloadedAndOfferedOrFindsNoSpace() throws Exception
	{
		// With no pack file, the request raises emopackna. The file is then written with two
		// emoticons, one per line in UTF-8, and the next requests show panel 17 and load the pack
		// until "8)" can be found.
		cmd(88, null);
		waitForDialog("emopackna");
		cmd(9, null);
		FileOutputStream f = new FileOutputStream(emo);
		f.write(":-*\n8)\n".getBytes("UTF-8"));
		f.close();
		cmd(88, null);
		waitForPanel(17);
		cmd(88, null);
		waitFor("the pack's emoticons", new Check() {
			public boolean done()
			{
				return nav.getForm("emoselect").find("8)") != null;
			}
		});
		assertEquals("emosuccess", dialog());
		// After the success dialog, this event must raise rmsfull.
		event(new Event(null, 33, null));
		assertEquals("rmsfull", dialog());
		cmd(9, null);
	}

	@Test
	public void c_aQuickTextIsEditedStoredAndInsertedIntoTheChatBar() throws Exception
	{
		cmd(14, null);
		press(nav.getSettingsForm("settings_general_main").find("edit_quicktexts"), 1);
		assertTrue(nav.isShowing("quicktexts"));
		// Item 1 of the form is checked against getQuickText(1). The OK command is passed to
		// commandAction directly on the event thread, and the press of type 41 stores the new
		// text.
		final QuickTextItem q = (QuickTextItem) nav.getForm("quicktexts").getItems().elementAt(1);
		nav.setFocus(q);
		press(q, 1);
		ui(new Runnable() {
			public void run()
			{
				q.commandAction(new javax.microedition.lcdui.Command("", javax.microedition.lcdui.Command.OK, 1), null);
			}
		});
		q.setText("on my way");
		press(q, 41);
		assertEquals("on my way", client.getPrefs().getQuickText(1));
		cmd(25, null);
		assertTrue(nav.isShowing("settings_general_main"));
		client.getPrefs().setDirectInput(false);
		event(new Event(nav.getContactsTree(), 32, buddy()));
		nav.getChatBar().setString("");
		// With a chat to bo open and the bar empty, this event opens the quick texts, and pressing
		// the same item must append its text to the bar.
		event(new Event(null, 4, null));
		nav.setFocus(q);
		press(q, 1);
		assertTrue(nav.getChatBar().getString().endsWith("on my way"));
		nav.getChatBar().setString("");
		client.getPrefs().setDirectInput(true);
	}

	@Test
	public void d_aPictureIsTakenAndSentToABuddyAndAProfilePictureUploaded() throws Exception
	{
		if (dialog().equals("emosuccess"))    // the pack download's popup: nothing repaints it away headless
			cmd(9, null);
		event(new Event(nav.getContactsTree(), 32, buddy()));
		// The command with bo as its argument must show panel 20, and the next one must raise
		// tp_ok.
		cmd(90, buddy());
		assertEquals(20, nav.getCurrentPanel());
		cmd(92, null);
		waitForDialog("tp_ok");
		// the upload's dialog is read in the same turn of the event thread as the command: the stand-in's
		// answer can close it on the next turn
		final String[] shown = new String[1];
		ui(new Runnable() {
			public void run()
			{
				client.getDefaultListener().handleEvent(new Event(nav, 6, null, null));
				shown[0] = dialog();
			}
		});
		assertEquals("img_upload", shown[0]);
		// The server forwards a PICTURE line to bob, and the message then appears in bo's
		// conversation model.
		bobReads("PICTURE");
		waitFor("the picture in bo's chat", new Check() {
			public boolean done()
			{
				return !((Conversation) nav.findChat(session(), "bo").getModel()).getMessages().isEmpty();
			}
		});
		cmd(4, null);
		// The profile picture is taken from panel 15 and confirmed back to settings_ea_main. The
		// wait polls the server's picture path for net and al and treats any IOException as not
		// uploaded yet.
		press(nav.getSettingsForm("settings_ea_main").find("picture"), 1);
		assertEquals(15, nav.getCurrentPanel());
		cmd(87, null);
		waitForDialog("imageok");
		cmd(8, null);
		assertTrue(nav.isShowing("settings_ea_main"));
		waitFor("the profile picture", new Check() {
			public boolean done() throws Exception
			{
				try
				{
					return new URL("http://127.0.0.1:" + server.getPort() + "/pic/" + net + "/al").openStream().read() >= 0;
				}
				catch (java.io.IOException e)
				{
					return false;
				}
			}
		});
	}

	@Test
	public void e_anSmsIsSentOrFails() throws Exception
	{
		cmd(96, buddy());
		Panel sms = nav.getForm("send_sms");
		((TextField) sms.find("phonenumber")).setText("+4912345");
		((TextField) sms.find("textmessage")).setText("hi");
		// Sent messages are recorded as "number: text". After this command, the form must show the
		// invite-friend instructions, and a number of letters must make the send fail.
		cmd(97, null);
		waitForDialog("smsok");
		assertEquals("+4912345: hi", org.microemu.cldc.sms.Connection.SENT.lastElement());
		cmd(46, null);
		assertNotNull(sms.find("invite_friend_instructions"));
		((TextField) sms.find("phonenumber")).setText("bob");
		cmd(97, null);
		waitForDialog("smsfailed");
		cmd(9, null);
	}

	@Test
	public void f_generalSettingsAndTheStatusMenuAreSavedAndKept() throws Exception
	{
		// Sorting index 1 and volume step 7 are saved, and status index 1 must make the account
		// INVISIBLE. A fresh Settings loaded from the record store must return the same values,
		// including c_'s quick text, so they were persisted and not only held in memory.
		cmd(14, null);
		Panel g = nav.getSettingsForm("settings_general_main");
		((ChoiceField) g.find("sortby")).setSelectedIndex(1);
		((StepSlider) g.find("sound")).setStep(7);
		cmd(19, null);
		cmd(4, null);
		assertTrue(nav.isShowing("settings_ea_main"));
		((ChoiceField) nav.getSettingsForm("settings_ea_main").find("status")).setSelectedIndex(1);
		cmd(19, null);
		assertSame(Status.INVISIBLE, client.getAccount().getStatus());
		Settings kept = new Settings(client, nav.getRecordStore());
		kept.load();
		assertEquals(1, kept.getSortBy());
		assertEquals(7, kept.getVolume());
		assertEquals("on my way", kept.getQuickText(1));
	}
}
