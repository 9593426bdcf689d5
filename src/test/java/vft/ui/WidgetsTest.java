package vft.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import platform.Host;

import com.ralnerex.messenger.MessengerManager;
import com.ralnerex.messenger.RalnerexAccount;
import com.ralnerex.messenger.RecentChatsManager;
import com.ralnerex.messenger.Resources;
import com.ralnerex.messenger.TextLine;
import com.ralnerex.messenger.Fonts;

/** The widgets and models the messenger's start forms rest on, in the running MIDlet. */
public class WidgetsTest
{
	private static MainScreen screen;

	@BeforeClass
	public static void start() throws Exception
	{
		Host.start("com.ralnerex.messenger.AppMIDlet");
		for (int i = 0; i < 200 && !MessengerManager.isInstanceCreated(); i++)
			Thread.sleep(50);
		screen = MessengerManager.getInstance().getScreenManager();
	}

	private static final int UP = 1, DOWN = 6, FIRE = 8;

	@Test
	public void loginFormFocusTypingAndCheckBoxes()
	{
		screen.showPanel(10, true);
		Container c = screen.getPanel(10).getContent();
		TextField user = (TextField) c.find("username");
		assertSame(user, screen.getFocusedComponent());
		// UP on the first field keeps the focus there
		screen.keyPressed(-1, UP);
		assertSame(user, screen.getFocusedComponent());
		// multi-tap: "2" twice is b, then "6" is m; '#' is the space key of a generic keypad
		screen.keyPressed('2', 0);
		screen.keyPressed('2', 0);
		screen.keyPressed('6', 0);
		screen.keyPressed('#', 0);
		screen.keyPressed('x', 0);
		assertEquals("bm x", user.getText());
		screen.keyPressed(-2, DOWN);
		assertSame(c.find("password"), screen.getFocusedComponent());
		assertTrue(user.isFocused() == false && ((TextField) c.find("password")).isFocused());
		screen.keyPressed(-2, DOWN);
		CheckBox silent = (CheckBox) c.find("silentlogin");
		assertSame(silent, screen.getFocusedComponent());
		screen.keyPressed(-5, FIRE);
		assertTrue(silent.isChecked());
		// ticking it warns first; the warning's OK button gives the focus back
		assertEquals("silent_warning", screen.getCurrentId());
		screen.keyPressed(-5, FIRE);
		assertSame(silent, screen.getFocusedComponent());
		screen.keyPressed(-5, FIRE);
		assertFalse(silent.isChecked());
		// a tap on the other check box focuses and toggles it
		CheckBox remember = (CheckBox) c.find("remember");
		screen.pointerEvent(remember.getX() + 5, remember.getY() + screen.getPanel(10).getContent().getY() + 2, 3);
		assertSame(remember, screen.getFocusedComponent());
		assertTrue(remember.isChecked());
	}

	@Test
	public void providerPickerListsTheNetworksAndPicksByKey()
	{
		screen.showPanel(18, true);
		Indicator p = (Indicator) screen.getPanel(18).getContent().find("provider");
		assertSame(p, screen.getFocusedComponent());
		assertEquals(5, p.getList().size());
		assertEquals("aim", p.getList().elementAt(0));
		screen.keyPressed(-5, FIRE);
		assertTrue(p.getBar().isVisible());
		// UP from the first entry wraps to the last
		screen.keyPressed(-1, UP);
		screen.keyPressed(-5, FIRE);
		assertFalse(p.getBar().isVisible());
		assertEquals(4, p.getSelection());
		// a tap on an entry of the open list picks it
		screen.keyPressed(-5, FIRE);
		int row = Resources.getInstance().getFontHeight(0) + 4;
		screen.pointerEvent(p.getX() + 10, screen.getPanel(18).getContent().getY() + p.getY() + p.getHeight() + row + row / 2, 3);
		assertFalse(p.getBar().isVisible());
		assertEquals(1, p.getSelection());
		// closed, DOWN leaves the picker
		screen.keyPressed(-2, DOWN);
		assertSame(screen.getPanel(18).getContent().find("username"), screen.getFocusedComponent());
	}

	@Test
	public void choiceMenuWrapsAndNumberKeysSelect()
	{
		ChoiceMenu m = new ChoiceMenu("menu", new String[] {"a", "b", "c"}, null, null, true, 0, screen);
		assertEquals(0, m.getSelectedIndex());
		m.handleKey(-1, UP);
		assertEquals(2, m.getSelectedIndex());
		m.handleKey(-2, DOWN);
		assertEquals(0, m.getSelectedIndex());
		m.handleKey(Canvas.KEY_NUM2, 0);
		assertEquals(1, m.getSelectedIndex());
		// a number past the last entry changes nothing
		m.handleKey(Canvas.KEY_NUM9, 0);
		assertEquals(1, m.getSelectedIndex());
		assertTrue(((TextItem) m.getItems().elementAt(1)).isFocused());
		assertFalse(((TextItem) m.getItems().elementAt(0)).isFocused());
		// a tap on an entry selects that entry
		m.setContentWidth(200);
		TextItem third = (TextItem) m.getItems().elementAt(2);
		m.pointerEvent(m.getX() + 10, m.getY() + third.getY() + 2, 1);
		m.pointerEvent(m.getX() + 10, m.getY() + third.getY() + 2, 3);
		assertEquals(2, m.getSelectedIndex());
		// UP and FIRE on an empty menu, and DOWN on one whose entries are all hidden, keep the selection
		ChoiceMenu empty = new ChoiceMenu("menu", new String[0], null, null, true, 0, screen);
		empty.handleKey(-1, UP);
		empty.handleKey(-5, FIRE);
		assertEquals(0, empty.getSelectedIndex());
		for (int i = 0; i < 3; i++)
			((Component) m.getItems().elementAt(i)).setVisible(false);
		m.handleKey(-2, DOWN);
		assertEquals(2, m.getSelectedIndex());
	}

	@Test
	public void sliderAndTimerBarWorkBeforeTheyAreOnAScreen() throws Exception
	{
		// a press and a drag of one bar step raise the level of a slider not yet added anywhere
		StepSlider s = new StepSlider("sound", "%TXT_VOLUME%", null);
		s.setContentWidth(200);
		s.pointerEvent(100, 10, 1);
		s.pointerEvent(100 + Display.getHeight() / 20, 10, 2);
		assertEquals(1, s.getStep());
		// a bar of 2000 ticks is more than a tenth full after 500
		TimerBar t = new TimerBar("t", 2000, null);
		t.setContentWidth(112);
		t.setPosition(10);
		Thread.sleep(500);
		javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(120, 12);
		t.paint(img.getGraphics());
		int[] px = new int[1];
		img.getRGB(px, 0, 1, t.contentX + t.paddingX + 11, t.contentY + t.paddingY + 1, 1, 1);
		assertEquals(Colors.get(Resources.COLOR_BOTTOM) & 0xffffff, px[0] & 0xffffff);
	}

	@Test
	public void dateBoxTakesDigitsInTheTappedFieldAndRefusesAnEmptyDay()
	{
		DateInputBox d = new DateInputBox("birth", "%TXT_DATE%", null, "DDMMYYYY");
		d.setContentWidth(200);
		// a tap on the year, LEFT there, then a digit: it goes into the year
		d.pointerEvent(190, 20, 1);
		d.handleKey(-1, 2);
		d.handleKey(Canvas.KEY_NUM2, 0);
		assertEquals("DDMM2YYY", d.digits.toString());
		// OK in the day's editor left empty keeps the day as it was
		d.pointerEvent(0, 20, 1);
		d.handleKey(-1, 8);
		d.commandAction(new javax.microedition.lcdui.Command("OK", javax.microedition.lcdui.Command.OK, 1), null);
		assertEquals("DDMM2YYY", d.digits.toString());
		d.commandAction(new javax.microedition.lcdui.Command("Cancel", javax.microedition.lcdui.Command.CANCEL, 2), null);
	}

	@Test
	public void textWithIconTokensWrapsAndCrops()
	{
		Object[] content = new TextLine("a `iinfo` b").toContent(true);
		assertEquals(3, content.length);
		assertEquals("a ", content[0]);
		assertTrue(content[1] instanceof Icon);
		assertEquals(16, ((Icon) content[1]).getWidth());
		// one frame of a strip of 10
		assertEquals(12, ((Icon) new TextLine("`iquickbutton.10/3`").toContent(true)[0]).getWidth());
		Resources r = Resources.getInstance();
		int w = r.textWidth("word word", Fonts.DEFAULT, 0);
		String[] lines = r.wrapText("word word word", w, Fonts.DEFAULT, 0);
		assertEquals(2, lines.length);
		assertEquals("word word", lines[0]);
		assertEquals("word", lines[1]);
		assertEquals("%TXT_NOT_THERE%", r.getText("%TXT_NOT_THERE%"));
		Object[] cropped = TextLine.cropContent(0, r, w, "word word word", Fonts.DEFAULT);
		assertEquals("word...", cropped[0]);
	}

	@Test
	public void recentChatsNewestFirstWithoutDuplicatesAndKeptInStorage() throws Exception
	{
		RecentChatsManager rc = RecentChatsManager.getInstance();
		Session net = new Session(Fonts.DEFAULT, "me@host");
		ItemView a = new ItemView(net, "a", "A");
		ItemView b = new ItemView(net, "b", "B");
		rc.recordChat(a);
		Thread.sleep(2);
		rc.recordChat(b);
		assertEquals(2, rc.getRecentChats().getEntries().size());
		assertSame(b, rc.getRecentChats().getEntries().elementAt(0));
		Thread.sleep(2);
		rc.recordChat(a);
		assertEquals(2, rc.getRecentChats().getEntries().size());
		assertSame(a, rc.getRecentChats().getEntries().elementAt(0));

		// saved for the main account, tagged with its user; another user's load drops the record
		MessengerManager.getInstance().getAccounts().addElement(net);
		rc.saveRecentChats(new RalnerexAccount("alice", "pw"));
		Node root = NodeParser.parse(new StringReader(new String(Storage.read("recentchats"))));
		assertEquals("alice", root.getAttribute("accountID"));
		Node acc = root.getChild(net.getKey());
		assertEquals(2, acc.getChildren().size());
		rc.loadRecentChats(new RalnerexAccount("bob", "pw"));
		assertNull(Storage.read("recentchats"));
	}

	@Test
	public void documentNodesRoundTripAndBadTextIsRefused()
	{
		Hashtable attrs = new Hashtable();
		attrs.put("userID", "x<\"&>y");
		Node root = new Node("recentchats", null, null);
		Node acc = new Node("aim:me@host.example/1", null, null);
		acc.addChild(new Node("contact", null, attrs));
		root.addChild(acc);
		Node back = NodeParser.parse(new StringReader(root.toString()));
		assertEquals("x<\"&>y", back.getChild("aim:me@host.example/1").getChild("contact").getAttribute("userID"));
		assertNull(NodeParser.parse(new StringReader("<a><b></a>")));
		assertNull(NodeParser.parse(new StringReader("<a>")));
	}
}
