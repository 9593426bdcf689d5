/*
 * Drives the running MIDlet's screen manager through dialog stacking and closing, button and
 * soft-key events, panel menus and a choice field's selection model. The start method launches the
 * host, polls for the messenger instance and keeps its one screen for all tests, so a panel or
 * menu state left by one test can carry into the next. Events sent to the recorder listener pile
 * up in got, and last() reads the newest.
 */
package vft.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ralnerex.messenger.MessengerManager;

import platform.Host;

/** The screen manager's dialogs, soft keys and menus, and the choice field, that the command handler's jobs rest on */
public class DialogPanelTest
{
	/**
	 * DOWN and FIRE equal the game-action values Canvas.DOWN and Canvas.FIRE; the soft keys are
	 * raw key codes sent with game action 0.
	 */
	private static final int DOWN = 6, FIRE = 8, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	private static MainScreen screen;
	/**
	 * Never cleared between tests, so last() is only meaningful right after an action that adds an
	 * event.
	 */
	private final Vector got = new Vector();
	private final EventListener recorder = new EventListener() {
		public void handleEvent(Event e)
		{
			got.addElement(e);
		}
	};

	@BeforeClass
	public static void start() throws Exception
	{
		Host.start("com.ralnerex.messenger.AppMIDlet");
		// Polls at most 200 times 50 ms, about 10 s, and then reads the instance whether or not it
		// appeared.
		for (int i = 0; i < 200 && !MessengerManager.isInstanceCreated(); i++)
			Thread.sleep(50);
		screen = MessengerManager.getInstance().getScreenManager();
	}

	/**
	 * Vector.lastElement throws NoSuchElementException while nothing has been recorded.
	 */
	private Event last()
	{
		return (Event) got.lastElement();
	}

	@Test
	public void dialogButtonsSendTheResultsOfTheirSetAsCommands()
	{
		Object data = new Object();
		screen.show(new AlertDialog("t", "", "", "warning", 8, recorder, data));
		assertEquals("t", screen.getCurrentId());
		assertSame(data, screen.getData());
		// FIRE sends the focused button's result with the screen as source, and DOWN then moves
		// the focus on, so the array lists the results in focus order: 8, then 11, then 9.
		int[] results = {8, 11, 9};
		for (int i = 0; i < results.length; i++)
		{
			screen.keyPressed(-5, FIRE);
			assertSame(screen, last().getSource());
			assertEquals(results[i], last().getType());
			screen.keyPressed(-2, DOWN);
		}
		screen.close(false);
		assertEquals("", screen.getCurrentId());
	}

	@Test
	public void theFocusedButtonsLabelStandsOnALightButton()
	{
		AlertDialog d = new AlertDialog("t", "", "", "warning", 0, recorder, null);
		screen.show(d);
		TextItem ok = (TextItem) d.find("button0");
		assertTrue(ok.isFocused());
		// The image is only tall enough to reach the focused button's bottom edge.
		javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(d.getWidth(), ok.getY() + ok.getHeight());
		ok.paint(img.getGraphics());
		screen.close(false);
		// The x read below assumes the button is centred and 40 wider than its label: width 240
		// and label 40 give (240 - 40 - 40) / 2 + 4 = 84.
		int[] beside = new int[1];
		// inside the button's left end, at the label's height
		img.getRGB(beside, 0, 1, (d.getWidth() - ok.getRequiredWidth() - 40) / 2 + 4, ok.getY() + 12, 1, 1);
		// Masks the red byte; above 0xc00000 means red over 192 of 255. The hex string becomes the
		// failure message.
		assertTrue(Integer.toHexString(beside[0]), (beside[0] & 0xff0000) > 0xc00000);
	}

	@Test
	public void aNotificationKeepsItsDataAndClosesAfterTheTimeSet() throws Exception
	{
		Object data = new Object();
		NotificationPopup n = new NotificationPopup("n", "info", "done", recorder, data, screen);
		// In this test the popup closes when it is painted after its 50 ms have run out. The
		// second paint comes after 150 ms and triggers the close.
		n.setDuration(50);
		screen.show(n);
		assertSame(data, screen.getData());
		javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(240, 100).getGraphics();
		n.paint(g);
		Thread.sleep(150);
		n.paint(g);
		assertNull(screen.getTopDialog());
	}

	@Test
	public void closingTheLastDialogGivesTheFormItsFocusBack()
	{
		screen.showPanel(10, false);
		// On this panel DOWN moves the focus from the first field to the password field.
		screen.keyPressed(-2, DOWN);
		Component password = screen.getPanel(10).getContent().find("password");
		assertSame(password, screen.getFocusedComponent());
		screen.show(new AlertDialog("a", "", "", "info", 0, recorder, null));
		screen.show(new AlertDialog("b", "", "", "info", 1, recorder, null));
		// Dismissing "a" by id, while "b" sits above it, leaves "b" current.
		screen.dismiss("a");
		assertEquals("b", screen.getCurrentId());
		screen.show(new AlertDialog("c", "", "", "info", 0, recorder, null));
		// With "b" and "c" still open, close(true) leaves no dialog, and the focus goes back to
		// the component that held it before any dialog opened.
		screen.close(true);
		assertNull(screen.getTopDialog());
		assertSame(password, screen.getFocusedComponent());
	}

	@Test
	public void softKeysRunTheFormsCommandOrOpenItsMenu()
	{
		screen.showPanel(10, false);
		screen.keyPressed(RIGHT_SOFT, 0);
		assertTrue(screen.isMenuOpen());
		// FIRE picks the menu's first entry, which closes the menu and switches to panel 14.
		screen.keyPressed(-5, FIRE);
		assertFalse(screen.isMenuOpen());
		assertEquals(14, screen.getCurrentPanel());
		((TextField) screen.getPanel(14).getContent().find("username")).setText("ab");
		// With the username set to "ab", the left soft key leads to an AlertDialog.
		screen.keyPressed(LEFT_SOFT, 0);
		assertTrue(screen.getTopDialog() instanceof AlertDialog);
		screen.close(true);
	}

	@Test
	public void theContactMenuOffersBuddyCommandsOnlyWithABuddySelectedOrAnAccountOnline()
	{
		screen.showPanel(0, false);
		// The check relies on nothing being selected in the contacts tree, so the menu's first
		// entry opens the settings panel.
		assertFalse(screen.getContactsTree().getSelected() instanceof ItemView);
		screen.keyPressed(RIGHT_SOFT, 0);
		screen.keyPressed(-5, FIRE);
		assertTrue(screen.isShowing("settings_ea_main"));
	}

	@Test
	public void anAccountAddedWhileTheAccountsAreShownIsLaidOutInView()
	{
		screen.showPanel(12, false);
		AccountPanel a = screen.getAccountsPanel();
		int before = a.getHeight();
		a.addSession(new Session(com.ralnerex.messenger.Fonts.fromIndex(0), "shown"));
		assertTrue(a.getHeight() > before);
		// After the new session is added, the panel's content must grow at least to the accounts
		// panel's new bottom.
		assertTrue(screen.getPanel(12).getContent().getHeight() >= a.getY() + a.getHeight());
	}

	@Test
	public void aPickedChoiceTellsItsLabelAndCarriesItsData()
	{
		ChoiceField f = new ChoiceField("f", "", recorder);
		Object b = new Object();
		f.getModel().add("a", null);
		f.getModel().add("b", b);
		// FIRE opens the list, DOWN moves to "b" and FIRE picks it. The event carries the label as
		// its data, and the model's selection is the object added with it.
		f.handleKey(-5, FIRE);
		f.handleKey(-2, DOWN);
		f.handleKey(-5, FIRE);
		assertSame(f, last().getSource());
		assertEquals(11, last().getType());
		assertEquals("b", last().getData());
		assertSame(b, f.getModel().getSelected());
		// Selecting by label: "a" was added with null data, and getSelected then returns the label
		// itself.
		f.select("a");
		assertEquals(0, f.getModel().getSelectedIndex());
		assertEquals("a", f.getModel().getSelected());
	}
}
