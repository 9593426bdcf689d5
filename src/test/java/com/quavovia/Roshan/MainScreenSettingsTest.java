package com.quavovia.Roshan;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Command;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

import platform.Host;
import stx.core.ItemMenu;

/** Toggles chosen in the settings menus, and the theme with its owner, are there again after a restart. */
public class MainScreenSettingsTest {

	@Test
	public void togglesAndThemeAreStoredAndShownAgainAfterARestart() throws Exception {
		MIDlet midlet = Host.start("com.quavovia.Roshan.Main");
		MainScreen screen = (MainScreen) Host.waitForCurrent(midlet, MainScreen.class);
		for (int i = 0; i < 200 && screen.assets == null; i++)
			Thread.sleep(50);

		// notifications menu: entry 240 (setting 18, its own store); login options: entry 252 (settings key 8)
		ItemMenu notes = choose(screen, (ItemMenu) call(screen, "buildNotificationMenu"), 0);
		assertEquals(Resources.getString(147), notes.entryAt(0).value);
		assertEquals(1, MainScreen.readSetting(18));
		NetworkClient.online = true; // its entries are offered while signed in
		ItemMenu login = choose(screen, (ItemMenu) call(screen, "buildServerMenu"), 1);
		NetworkClient.online = false;
		assertEquals(Resources.getString(221), login.entryAt(1).value);
		// a setting first stored before it was ever read (the tab settings 17/19) is kept
		MainScreen.storeSetting(17, 1);
		assertEquals(1, MainScreen.readSetting(17));

		// a theme saved for a user whose name is not plain ASCII
		MainScreen.settings.put(new ItemMenu((short) 1, "\u00e9l\u00e8ve"));
		MainScreen.saveSettingsBlob();
		ItemMenu theme = new ItemMenu(false, false);
		theme.put(new ItemMenu((short) 77, "mine"));
		MainScreen.saveSettings(theme);

		MainScreen again = new MainScreen((Main) midlet);
		for (int i = 0; i < 200 && again.assets == null; i++)
			Thread.sleep(50);
		assertEquals(Resources.getString(147), ((ItemMenu) call(again, "buildNotificationMenu")).entryAt(0).value);
		assertEquals(Resources.getString(221), ((ItemMenu) call(again, "buildServerMenu")).entryAt(1).value);
		Field theme2 = MainScreen.class.getDeclaredField("highlightedItem");
		theme2.setAccessible(true);
		assertEquals("mine", ((ItemMenu) theme2.get(again)).getValue((short) 77));
	}

	/** Pushes the menu, selects entry i and chooses it as the choose soft key does. */
	private static ItemMenu choose(MainScreen screen, ItemMenu menu, int i) throws Exception {
		screen.menuStack.addElement(menu);
		menu.index = i;
		Field f = MainScreen.class.getDeclaredField("copyCommand");
		f.setAccessible(true);
		screen.commandAction((Command) f.get(screen), screen);
		screen.menuStack.removeElement(menu);
		return menu;
	}

	private static Object call(Object o, String name) throws Exception {
		Method m = MainScreen.class.getDeclaredMethod(name, new Class[0]);
		m.setAccessible(true);
		return m.invoke(o, new Object[0]);
	}
}
