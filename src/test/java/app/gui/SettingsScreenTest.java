/*
 * Starts the MIDlet and a local HTTP server that serves the bundled default theme with three
 * header-colour bytes changed: in full for a path ending in good.shtheme, and cut to 200 bytes for
 * any other path. One test changes flags and the connection type by key presses and checks the
 * saved settings and the sound switch. The other applies themes by address: it checks the new
 * header colour, loading the same theme again through applyTheme, and the fallback colour and
 * error note when the short theme fails.
 */
package app.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import platform.Host;
import platform.RecordStoreUtil;
import rqb.a.shm.mobile.shmessenger.Main;

public class SettingsScreenTest
{
	static MIDlet midlet;
	static HttpServer http;

	@BeforeClass
	public static void start() throws Exception
	{
		midlet = Host.start("rqb.a.shm.mobile.shmessenger.Main");
		Host.waitForCurrent(midlet, Display.class);
		// a theme like the default one with another header colour (bytes 42-44), and one cut short
		java.io.InputStream in = RecordStoreUtil.openResource(Object.class, "/shm/mobile/shgui/themes/default.shtheme", 0, 0);
		// The theme must fit in 4096 bytes; once the buffer is full, read is asked for 0 bytes,
		// returns 0 and the loop ends, as it does at end of stream.
		final byte[] theme = new byte[4096];
		int n = 0;
		for (int r; (r = in.read(theme, n, theme.length - n)) > 0;) n += r;
		final int length = n;
		// Read in order, these bytes give the header colour 0x112233 that the theme test expects.
		theme[42] = 0x11; theme[43] = 0x22; theme[44] = 0x33;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange x) throws java.io.IOException
			{
				// Every path but good.shtheme gets only the first 200 bytes, a theme cut short.
				int len = x.getRequestURI().getPath().endsWith("good.shtheme") ? length : 200;
				x.sendResponseHeaders(200, len);
				OutputStream out = x.getResponseBody();
				out.write(theme, 0, len);
				out.close();
			}
		});
		http.start();
	}

	@AfterClass
	public static void stop()
	{
		http.stop(0);
	}

	/** Opens the current window's menu and picks the command. */
	static void menu(String command)
	{
		keys(-6);
		for (int i = ((Window)Drawing.getCurrent()).commands.indexOf(command); i > 0; --i) keys(-2);
		keys(-5);
	}

	static void keys(int... k)
	{
		for (int i = 0; i < k.length; ++i) Drawing.canvas.keyPressed(k[i]);
	}

	@Test
	public void flagsAndConnectionTypeSavedFromTheSettingsScreen()
	{
		assertSame(Screens.instance.roster, Drawing.getCurrent());
		menu("cmdSettings");
		Settings s = Screens.instance.settings;
		assertSame(s, Drawing.getCurrent());
		keys(-5, -2, -2, -5);                  // untick sound, tick backlight
		keys(-2, -2, -2, -2, -5, -2, -5);      // connection type: open, down, confirm
		// One down press in the opened choice selects index 1.
		assertEquals(1, s.connType.getSelectedIndex());
		// Set directly rather than typed, so the save must read the field's text.
		s.proxyUser.setText("px");
		keys(-6, -5);                          // menu: Save
		assertSame(Screens.instance.roster, Drawing.getCurrent());
		assertEquals("false", Main.settings.get("sound"));
		assertEquals("true", Main.settings.get("backlight"));
		// Vibration was not touched and keeps "true".
		assertEquals("true", Main.settings.get("vibration"));
		assertEquals("1", Main.settings.get("connType"));
		assertEquals("px", Main.settings.get("proxyUsername"));
		// Saving also turns the sound switch off, not just the stored setting.
		assertEquals(false, Drawing.soundEnabled);
	}

	@Test
	public void themeFromAnAddressOrTheDefaultWithAnAlertWhenItFails() throws Exception
	{
		String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		Settings s = Screens.instance.settings;
		s.open();
		s.theme.setText(base + "good.shtheme");
		s.commandAction("cmdThemeApply");
		// Polls up to 5 seconds (100 × 50 ms) for the theme name to be set.
		for (int i = 0; i < 100 && Theme.getName() == null; ++i) Thread.sleep(50);
		assertEquals(base + "good.shtheme", Theme.getName());
		assertEquals(0x112233, Theme.headerColor);
		while (Drawing.getNote() != null) keys(-5);
		Theme.load(null);                      // as at the next start, which gets the stored name
		Screens.applyTheme(base + "good.shtheme");
		for (int i = 0; i < 100 && Theme.getName() == null; ++i) Thread.sleep(50);
		assertEquals(0x112233, Theme.headerColor);
		while (Drawing.getNote() != null) keys(-5);

		s.theme.setText(base + "short.shtheme");
		s.commandAction("cmdThemeApply");
		// A theme that fails to load leaves no name, so this waits for the name to become null.
		for (int i = 0; i < 100 && Theme.getName() != null; ++i) Thread.sleep(50);
		assertNull(Theme.getName());
		// The header colour falls back to this fixed value instead of keeping 0x112233.
		assertEquals(0x1E3C64, Theme.headerColor);
		keys(-5);                              // the changing-theme note
		// Once the change note is dismissed, the theme error note is the one showing.
		assertEquals(Lang.get("shGUIMsgThemeErr"), Drawing.getNote());
	}
}
