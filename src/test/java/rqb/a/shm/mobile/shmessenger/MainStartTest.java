/*
 * Starts the shmessenger MIDlet in the headless host and checks, through static state, that
 * start-up leaves the roster on a Display screen with the default theme colour and version 1.0.0.
 */
package rqb.a.shm.mobile.shmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

import app.gui.Display;
import app.gui.Drawing;
import app.gui.Lang;
import app.gui.Screens;
import app.gui.Theme;
import platform.Host;

public class MainStartTest
{
	static MIDlet midlet;

	@BeforeClass
	public static void start() throws Exception
	{
		// No attributes are passed, so Host uses the suite's JAD unchanged.
		midlet = Host.start("rqb.a.shm.mobile.shmessenger.Main");
	}

	@Test
	public void startShowsTheRosterDrawnWithTheDefaultTheme() throws Exception
	{
		// waitForCurrent polls up to ten seconds for a screen of that class.
		assertSame(Display.class, Host.waitForCurrent(midlet, Display.class).getClass());
		assertSame(Screens.instance.roster, Drawing.getCurrent());
		assertTrue(Drawing.ready);
		assertEquals(0x1E3C64, Theme.headerColor);
		assertEquals("1.0.0", Lang.get("version"));
		assertEquals("1.0.0", Main.appVersion);
	}
}
