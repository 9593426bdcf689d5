/*
 * Exercises the photo paths of the shared screen with a camera player class named by a system
 * property. It sends camera shots straight to a chat, and follows the album page's upload and send
 * links through MainScreenBrowserTest's helpers. It also runs the camera-size probe from the help
 * menu. Menus are driven by index or label, and commands read from private fields act on them.
 */
package com.quavovia.Roshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Command;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stx.core.ItemMenu;

/** A picture from the stand-in camera sent to a chat; the snapshot-size probe, then the size chosen in its menu. */
public class MainScreenPhotoTest {

	@BeforeClass
	public static void startUp() throws Exception {
		// Set before startUp starts the MIDlet.
		System.setProperty("capture.player", "stubs.camera.CameraPlayer");
		MainScreenFormsTest.startUp();
	}

	@AfterClass
	public static void shutDown() {
		MainScreenFormsTest.shutDown();
	}

	@Test
	public void aPictureTakenInAChatIsSentThere() throws Exception {
		RoshanNetTest.Peer bob = new RoshanNetTest.Peer("SIGNUP", "bob", "pw");
		MainScreen screen = RoshanNetTest.screen;
		RoshanNetTest.openChat("bob");
		screen.menuStack.removeAllElements();
		screen.commandAction((Command) RoshanNetTest.get(screen, "closeCommand"), screen); // the chat's options (29)
		ItemMenu options = (ItemMenu) screen.menuStack.lastElement();
		for (options.index = 0; !Resources.getString(292).equals(options.labelAt(options.index)); options.index++)
			;
		screen.commandAction((Command) RoshanNetTest.get(screen, "copyCommand"), screen); // its photo source menu
		// No index is set, so the second choose acts on the photo source menu's default selection.
		screen.commandAction((Command) RoshanNetTest.get(screen, "copyCommand"), screen); // entry 130: the camera
		assertEquals(45, MainScreen.screenState);
		screen.commandAction((Command) RoshanNetTest.get(screen, "captureCommand"), screen);
		screen.commandAction((Command) RoshanNetTest.get(screen, "exitCommand3"), screen);
		String[] f = bob.expect("MSG");
		assertEquals("ann", f[1]);
		assertEquals(Resources.getString(282), f[2]);
		// Field 3 is "2" for a picture sent straight from the camera, against "5" for the album
		// link in the next test.
		assertEquals("2", f[3]);
		// 89504e47 is the hex of the first four bytes of the PNG signature.
		assertTrue(f[5], f[5].startsWith("89504e47")); // the picture (a PNG) as hex
		bob.close();
	}

	@Test
	public void theAlbumForAChatUploadsAPhotoAndSendsAPhotosLinkToThatChat() throws Exception {
		MainScreenBrowserTest.useTheCanvasScheme();
		RoshanNetTest.Peer cy = new RoshanNetTest.Peer("SIGNUP", "cy", "pw");
		final MainScreen screen = RoshanNetTest.screen;
		final stx.core.Navigator nav = (stx.core.Navigator) RoshanNetTest.get(screen, "navigator");
		RoshanNetTest.openChat("cy");
		albumForThisChat(screen, nav);
		MainScreenBrowserTest.follow(screen, "upload a photo"); // the album's upload (26), then its camera
		screen.commandAction((Command) RoshanNetTest.get(screen, "copyCommand"), screen);
		screen.commandAction((Command) RoshanNetTest.get(screen, "captureCommand"), screen);
		screen.commandAction((Command) RoshanNetTest.get(screen, "exitCommand3"), screen);
		// The upload ends on a URL containing /photo/, and getResult()[1] is then taken as the
		// photo's id.
		RoshanNetTest.waitFor(new RoshanNetTest.Condition() { boolean ok() { return !nav.loading && nav.currentUrl().indexOf("/photo/") > 0; } });
		String id = nav.getResult()[1];
		RoshanNetTest.openChat("cy");
		albumForThisChat(screen, nav);
		// Shown a second time, the album page offers a send link naming that id, which must
		// deliver a URL ending in /photo/<id>/ to cy.
		MainScreenBrowserTest.follow(screen, "send photo " + id);
		String[] f = cy.expect("MSG");
		assertTrue(f[2], f[2].endsWith("/photo/" + id + "/"));
		assertEquals("5", f[3]);
		cy.close();
	}

	/** The chat's photo source menu, entry 131: the album page for this chat. */
	private static void albumForThisChat(MainScreen screen, final stx.core.Navigator nav) throws Exception {
		ItemMenu menu = RoshanNetTest.uploadMenu(-1);
		screen.menuStack.addElement(menu);
		menu.index = 2;
		screen.commandAction((Command) RoshanNetTest.get(screen, "copyCommand"), screen);
		// indexOf > 0 rather than >= 0: in an absolute URL, the marker must come after the scheme
		// and host.
		RoshanNetTest.waitFor(new RoshanNetTest.Condition() { boolean ok() { return !nav.loading && nav.currentUrl().indexOf("/sendFromPhoto/") > 0; } });
	}

	@Test
	public void theProbeFindsTheCamerasSizesAndTheChosenOneIsKept() throws Exception {
		final MainScreen screen = RoshanNetTest.screen;
		screen.menuStack.removeAllElements();
		final stx.core.Navigator nav = (stx.core.Navigator) RoshanNetTest.get(screen, "navigator");
		RoshanNetTest.waitFor(new RoshanNetTest.Condition() { boolean ok() { return !nav.loading; } }); // choose would stop a page
		Method m = MainScreen.class.getDeclaredMethod("buildHelpMenu", new Class[0]);
		m.setAccessible(true);
		ItemMenu help = (ItemMenu) m.invoke(null, new Object[0]);
		screen.menuStack.addElement(help);
		Field f = MainScreen.class.getDeclaredField("copyCommand");
		f.setAccessible(true);
		Command choose = (Command) f.get(screen);
		screen.commandAction(choose, screen); // entry 50: the probe, one size a pass
		// Up to 200 polls 50 ms apart, about 10 seconds, for the probe to push the sizes menu with
		// id 36.
		for (int i = 0; i < 200 && ((ItemMenu) screen.menuStack.lastElement()).id != 36; i++)
			Thread.sleep(50);
		ItemMenu sizes = (ItemMenu) screen.menuStack.lastElement();
		assertEquals(36, sizes.id);
		assertEquals(1, MainScreen.readSetting(9));
		// Each of entries 1 to 8 must be enabled; its label is the failure message.
		for (int i = 1; i <= 8; i++)
			assertEquals(sizes.labelAt(i), false, sizes.isDisabledAt(i));
		sizes.index = 2;
		screen.commandAction(choose, screen);
		// The chosen index is what gets stored: index 2 makes setting 8 equal 2.
		assertEquals(2, MainScreen.readSetting(8));
	}
}
