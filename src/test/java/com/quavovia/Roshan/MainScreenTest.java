/*
 * Launches the MIDlet once and checks three things on the canvas it shows: the error screen 49
 * that startup ends on, the settings table kept in record store "46", and the order in which key
 * presses are routed. All tests share the static midlet and screen, and the start hook waits up to
 * 200 polls of 50 ms for startup to settle. The key test adds its own menu, alert and dialog and
 * removes each of them again, so the other tests see the screen as startup left it.
 */
package com.quavovia.Roshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import platform.Host;
import platform.RecordStoreUtil;
import stx.core.Dialog;
import stx.core.ItemMenu;

public class MainScreenTest {
	static MIDlet midlet;
	static MainScreen screen;

	@BeforeClass
	public static void start() throws Exception {
		// Host.start launches the MIDlet by its class name, and waitForCurrent then blocks until a
		// MainScreen is the displayed screen.
		midlet = Host.start("com.quavovia.Roshan.Main");
		screen = (MainScreen) Host.waitForCurrent(midlet, MainScreen.class);
		// the worker's first pass ends the startup: no user yet, so the error screen 49
		for (int i = 0; i < 200 && (MainScreen.screenState != 49 || screen.activeDialog != null); i++)
			Thread.sleep(50);
	}

	@Test
	public void startShowsTheCanvasAndPaintsScreen49() throws Exception {
		assertTrue(screen instanceof MainScreen);
		assertEquals(49, MainScreen.screenState);
		assertNull(screen.activeDialog);
		// Reaches the private static field by reflection, so setInt takes null for its target.
		java.lang.reflect.Field flags = MainScreen.class.getDeclaredField("lastAction");
		flags.setAccessible(true);
		// Integer.MAX_VALUE sets every bit except the sign bit, as RoshanNetTest does through
		// setRepaintFlags before it calls paint.
		flags.setInt(null, Integer.MAX_VALUE);
		// Paints into an off-screen image of the canvas's size so the pixels can be read back.
		Image img = Image.createImage(screen.getWidth(), screen.getHeight());
		screen.paint(img.getGraphics());
		assertEquals(49, screen.errorAlert.type);
		int[] px = new int[1];
		// getRGB(array, offset, scanlength, x, y, width, height) copies the single pixel at (4,
		// 4).
		img.getRGB(px, 0, 1, 4, 4, 1, 1);
		// The mask drops the alpha byte, so only the RGB part is compared.
		assertEquals(0x204080, px[0] & 0xFFFFFF);
	}

	@Test
	public void settingsTableIsSavedAndLoadedByTheStoreOf46() throws Exception {
		// the start stored the defaults with the bundled language
		ItemMenu stored = read46();
		// Startup has already saved the defaults: language "en-US", key 8 set to 1 and an empty
		// key 1.
		assertEquals("en-US", stored.getValue((short) 6));
		assertEquals(1, stored.getInteger((short) 8).intValue());
		assertEquals("", stored.getValue((short) 1));

		// A non-ASCII value checks that the text survives the round trip through the stored bytes.
		MainScreen.settings.put(new ItemMenu((short) 1, "\u00e9l\u00e8ve"));
		MainScreen.settings.put(new ItemMenu((short) 5, 0));
		// The whole table is written again; read46 reopens the store and parses record 1 afresh
		// rather than reading the table in memory.
		MainScreen.saveSettingsBlob();
		stored = read46();
		assertEquals("\u00e9l\u00e8ve", stored.getValue((short) 1));
		assertEquals(0, stored.getInteger((short) 5).intValue());
		// A key the test never touched must be stored exactly as it is held in memory.
		assertEquals(MainScreen.settings.getValue((short) 9), stored.getValue((short) 9));

		// Both values are stored and read back, so a setter that ignores 0 or 1 cannot pass.
		MainScreen.storeSetting(11, 0);
		assertEquals(0, MainScreen.readSetting(11));
		MainScreen.storeSetting(11, 1);
		assertEquals(1, MainScreen.readSetting(11));
	}

	private static ItemMenu read46() throws Exception {
		RecordStore rs = RecordStoreUtil.openStore("46", false, 0, 0);
		ItemMenu m = new ItemMenu(false, false);
		m.load(new ByteArrayInputStream(rs.getRecord(1)));
		rs.closeRecordStore();
		return m;
	}

	@Test
	public void keysGoToTheDialogThenTheAlertThenTheTopMenu() throws Exception {
		// getKeyCode maps game actions to this device's key codes.
		int up = screen.getKeyCode(Canvas.UP), down = screen.getKeyCode(Canvas.DOWN);
		ItemMenu menu = new ItemMenu(48, "m", false);
		menu.addItem(-1, "a", (byte) 1, null, -1, false, null);
		menu.addItem(-1, "b", (byte) 1, null, -1, false, null);
		menu.finish();
		// Pushed onto menuStack, this menu becomes the top menu that receives keys when nothing
		// else claims them.
		screen.menuStack.addElement(menu);
		// With no alert and no dialog, DOWN reaches the menu and moves it from 0 to 1.
		screen.handleKeyPress(down);
		assertEquals(1, menu.index);

		ItemMenu alert = new ItemMenu(1, "alert", false, false);
		screen.alertItems.addElement(alert);
		// An open alert takes the key, so the menu stays at 1.
		screen.handleKeyPress(up);
		assertEquals(1, menu.index);
		screen.alertItems.removeElement(alert);

		Dialog modal = new Dialog(screen, 3, "wait");
		screen.activeDialog = modal;
		// A modal dialog takes the key ahead of the menu.
		screen.handleKeyPress(up);
		assertEquals(1, menu.index);
		screen.activeDialog = null;

		// With neither present, UP reaches the menu again and moves it from 1 back to 0.
		screen.handleKeyPress(up);
		assertEquals(0, menu.index);
		// Removed so the next test sees the stack as startup left it.
		screen.menuStack.removeElement(menu);
	}
}
