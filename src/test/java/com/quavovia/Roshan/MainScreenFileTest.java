package com.quavovia.Roshan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stx.core.ItemMenu;
import stx.core.MediaSource;

/** File pick: a file from the host's file system (a temp folder as its root) chosen in the picker and sent to a chat. */
public class MainScreenFileTest {

	static final byte[] PICTURE = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};

	@BeforeClass
	public static void startUp() throws Exception {
		File home = Files.createTempDirectory("home").toFile();
		File pics = new File(home, ".microemulator/filesystem/c/pics");
		pics.mkdirs();
		Files.write(new File(pics, "a.jpg").toPath(), PICTURE);
		System.setProperty("user.home", home.getPath());
		MainScreenFormsTest.startUp(new String[] {"--impl", "org.microemu.cldc.file.FileSystem"});
	}

	@AfterClass
	public static void shutDown() {
		MainScreenFormsTest.shutDown();
	}

	/** A command on the event thread, as the host gives it (its painting then sees no half-made screen). */
	static void act(final Command c) throws Exception {
		final MainScreen screen = RoshanNetTest.screen;
		final Object[] done = new Object[1];
		Display.getDisplay(RoshanNetTest.midlet).callSerially(new Runnable() {
			public void run() {
				screen.commandAction(c, screen);
				synchronized (done) { done[0] = c; done.notify(); }
			}
		});
		synchronized (done) { if (done[0] == null) done.wait(10000); }
	}

	@Test
	public void aFileChosenInThePickerIsSentToTheChat() throws Exception {
		RoshanNetTest.Peer bob = new RoshanNetTest.Peer("SIGNUP", "bob", "pw");
		MainScreen screen = RoshanNetTest.screen;
		RoshanNetTest.openChat("bob");
		ItemMenu menu = RoshanNetTest.uploadMenu(-1);
		menu.index = 1; // 129: a file
		screen.menuStack.addElement(menu);
		act((Command) RoshanNetTest.get(screen, "copyCommand"));
		assertEquals(47, MainScreen.screenState);
		Command ok = (Command) RoshanNetTest.get(screen, "exitCommand3");
		act(ok); // the root c/
		act(ok); // its folder pics/
		MediaSource picker = (MediaSource) RoshanNetTest.get(screen, "mediaSource");
		assertEquals(0, picker.status);
		act(ok); // a.jpg
		assertEquals(1, picker.status);
		assertArrayEquals(PICTURE, picker.data);
		act(ok);
		String[] f = bob.expect("MSG");
		assertEquals("ann", f[1]);
		assertEquals("2", f[3]);
		assertEquals("ffd8010203ffd9", f[5]); // the file itself
		bob.close();
	}
}
