package com.quavovia.Roshan;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Command;

import org.junit.Test;

import platform.Host;
import stx.core.ItemMenu;

/** Job 2: the snapshot-size probe with the stand-in camera, then the size chosen in its menu. */
public class MainScreenPhotoTest {

	@Test
	public void theProbeFindsTheCamerasSizesAndTheChosenOneIsKept() throws Exception {
		System.setProperty("capture.player", "stubs.camera.CameraPlayer");
		final MainScreen screen = (MainScreen) Host.waitForCurrent(Host.start("com.quavovia.Roshan.Main"), MainScreen.class);
		for (int i = 0; i < 200 && screen.assets == null; i++)
			Thread.sleep(50);
		Method m = MainScreen.class.getDeclaredMethod("buildHelpMenu", new Class[0]);
		m.setAccessible(true);
		ItemMenu help = (ItemMenu) m.invoke(null, new Object[0]);
		screen.menuStack.addElement(help);
		Field f = MainScreen.class.getDeclaredField("copyCommand");
		f.setAccessible(true);
		Command choose = (Command) f.get(screen);
		screen.commandAction(choose, screen); // entry 50: the probe, one size a pass
		for (int i = 0; i < 200 && ((ItemMenu) screen.menuStack.lastElement()).id != 36; i++)
			Thread.sleep(50);
		ItemMenu sizes = (ItemMenu) screen.menuStack.lastElement();
		assertEquals(36, sizes.id);
		assertEquals(1, MainScreen.readSetting(9));
		for (int i = 1; i <= 8; i++)
			assertEquals(sizes.labelAt(i), false, sizes.isDisabledAt(i));
		sizes.index = 2;
		screen.commandAction(choose, screen);
		assertEquals(2, MainScreen.readSetting(8));
	}
}
