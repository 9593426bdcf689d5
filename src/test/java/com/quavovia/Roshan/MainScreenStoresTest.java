package com.quavovia.Roshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import platform.Host;
import stx.core.ItemMenu;

/** The canvas's stores and caches, through the running MIDlet. */
public class MainScreenStoresTest {

	@Test(timeout = 60000)
	public void storesAndCachesKeepWhatTheyShouldAndTheServerMarkerWipesThem() throws Exception {
		MIDlet midlet = Host.start("com.quavovia.Roshan.Main");
		MainScreen screen = (MainScreen) Host.waitForCurrent(midlet, MainScreen.class);
		for (int i = 0; i < 200 && screen.assets == null; i++)
			Thread.sleep(50);
		byte[] png = png();
		// a device whose record stores hold 1 MiB each (the host's in-memory stores take all the free heap)
		org.microemu.app.Common emulator = (org.microemu.app.Common) org.microemu.MIDletBridge.getMicroEmulator();
		org.microemu.util.MemoryRecordStoreManager stores = new org.microemu.util.MemoryRecordStoreManager() {
			public int getSizeAvailable(org.microemu.util.RecordStoreImpl rs) { return 1 << 20; }
		};
		stores.init(emulator);
		emulator.setRecordStoreManager(stores);

		// image cache: indexed in "40", loaded back; an image too big for a store evicts the least recently used and gives up
		assertTrue(screen.cacheImage("http://h/a.png", png));
		Thread.sleep(5);
		assertTrue(screen.cacheImage("http://h/b.png", png));
		Thread.sleep(5);
		assertNotNull(MainScreen.loadImage("http://h/a.png", false));
		RecordStore index = RecordStore.openRecordStore("40", false);
		assertEquals(2, index.getNumRecords());
		index.closeRecordStore();
		assertFalse(screen.cacheImage("http://h/big.png", new byte[1100 * 1024]));
		Hashtable cache = (Hashtable) field("imageCache").get(null);
		assertEquals(1, cache.size());
		assertTrue(cache.containsKey("http://h/a.png"));

		// history "41": the three newest entries stay
		for (int i = 1; i <= 5; i++)
			MainScreen.addHistoryEntry("m" + i, false);
		String all = MainScreen.readHistory().toString();
		assertFalse(all, all.contains(":m1") || all.contains(":m2"));
		assertTrue(all, all.contains(":m3") && all.contains(":m4") && all.contains(":m5"));

		// resources by name and by each keyword, also once the in-memory cache is gone
		screen.addResource(0, "smile", "hi :)", "t", png);
		ItemMenu smile = screen.getItem("smile");
		assertNotNull(smile);
		assertSame(smile, screen.getItem(":)"));
		((Hashtable) field("cachedValues").get(screen)).clear();
		ItemMenu again = screen.getItem(":)");
		assertNotNull(again);
		assertEquals("smile", again.key);
		assertNotNull(again.bytes);
		// a list of pictures (3) or a picture with a payload (4) whose bytes don't decode: kept without a picture
		screen.addResource(3, "list", "l", "t", new byte[] {0});
		screen.addResource(4, "pay", "p", "t", new byte[] {0});
		assertNotNull(screen.getItem("l"));
		assertNotNull(screen.getItem("p"));

		// keywords: the first list wins where both match; two spaces make no empty word
		screen.setKeywords("ab  z", "cd b");
		Method find = MainScreen.class.getDeclaredMethod("findKeywords", new Class[] {String.class, String.class});
		find.setAccessible(true);
		assertEquals("ab cd", find.invoke(screen, new Object[] {"xab cd", null}));

		// session "32": value and time, rewritten each time
		MainScreen.saveSessionState(3, 99L);
		MainScreen.saveSessionState(4, 100L);
		assertEquals("4", MainScreen.readSessionField(1));
		assertEquals("100", MainScreen.readSessionField(2));

		// a record in "Server" makes the next start delete every store
		RecordStore server = RecordStore.openRecordStore("Server", true);
		server.addRecord(new byte[] {1}, 0, 1);
		server.closeRecordStore();
		new MainScreen((Main) midlet);
		String[] left = RecordStore.listRecordStores();
		Vector names = new Vector();
		for (int i = 0; left != null && i < left.length; i++)
			names.addElement(left[i]);
		assertFalse(names.toString(), names.contains("41") || names.contains("Server") || names.contains("32"));
		assertNull(MainScreen.loadStringRecord("41"));
	}

	private static Field field(String name) throws Exception {
		Field f = MainScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(2, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}
}
