/*
 * The app's screen: shows windows on the canvas, paints the notes (alerts, messages and yes/no
 * questions, answered with the soft keys), the busy box and the ticker over them, opens text
 * boxes for typing, and holds the painting helpers the controls share.
 */
package app.gui;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.game.Sprite;

import rqb.a.shm.mobile.shmessenger.Main;

public final class Drawing
{
	/** True once a theme has been loaded. */
	public static boolean ready;
	static Display canvas;
	static boolean soundEnabled;

	private static final Vector notes = new Vector();
	private static String progress, ticker;
	private static long tickerUntil;
	private static final Timer timer = new Timer();

	private static final class Note
	{
		String text;
		boolean alert, ask;
		int answer = -1;
	}

	private static javax.microedition.lcdui.Display lcd()
	{
		return javax.microedition.lcdui.Display.getDisplay(Main.instance);
	}

	public static Display getDisplay()
	{
		return canvas;
	}

	/** The current window, or null before one is shown. */
	public static Object getCurrent()
	{
		return canvas == null ? null : canvas.current;
	}

	public static void show(Window w)
	{
		canvas.current = w;
		w.relayout();
		lcd().setCurrent(canvas);
		canvas.repaint();
	}

	public static void refresh()
	{
		Window w;
		if (canvas != null && (w = canvas.current) != null) w.relayout();
		Display.refresh();
	}

	public static void showProgress(String text)
	{
		progress = text;
		Display.refresh();
	}

	public static void hideProgress()
	{
		progress = null;
		Display.refresh();
	}

	public static void showAlert(String text)
	{
		note(text, true, false);
	}

	public static void showMessage(String text)
	{
		note(text, false, false);
	}

	public static void showTicker(String text, int ms)
	{
		ticker = text;
		tickerUntil = System.currentTimeMillis() + ms;
		Display.refresh();
		timer.schedule(new TimerTask() { public void run() { Display.refresh(); } }, ms + 20);
	}

	/** Asks a yes/no question and waits for the answer: 0 = yes, 1 = no. Not for the UI thread. */
	public static int askConfirm(String text)
	{
		Note n = note(text, false, true);
		synchronized (n)
		{
			while (n.answer < 0)
			{
				try { n.wait(); } catch (InterruptedException e) { return 1; }
			}
		}
		return n.answer;
	}

	private static Note note(String text, boolean alert, boolean ask)
	{
		Note n = new Note();
		n.text = String.valueOf(text);
		n.alert = alert;
		n.ask = ask;
		notes.addElement(n);
		Display.refresh();
		return n;
	}

	/** The text of the note on screen, or null. */
	static String getNote()
	{
		return notes.isEmpty() ? null : ((Note)notes.elementAt(0)).text;
	}

	/** Keys go to the note on screen first (the left soft key or fire: OK/yes, the right: no). */
	static boolean overlayKey(int k)
	{
		if (notes.isEmpty()) return progress != null;
		Note n = (Note)notes.elementAt(0);
		if (k != -6 && k != -5 && k != 10 && k != 13 && k != -7) return true;
		notes.removeElementAt(0);
		synchronized (n)
		{
			n.answer = k == -7 && n.ask ? 1 : 0;
			n.notifyAll();
		}
		return true;
	}

	static void paintOverlays(Graphics g, int w, int h)
	{
		g.setClip(0, 0, w, h);
		g.setFont(Window.font);
		int lh = Window.font.getHeight();
		if (ticker != null && System.currentTimeMillis() < tickerUntil)
		{
			g.setColor(Theme.accentColor);
			g.fillRect(0, 0, w, lh + 4);
			g.setColor(Theme.menuTextColor);
			g.drawString(ticker, 3, 2, Graphics.TOP | Graphics.LEFT);
		}
		String text = progress;
		Note n = notes.isEmpty() ? null : (Note)notes.elementAt(0);
		if (n != null) text = n.text;
		if (text == null) return;
		Vector lines = wrap(text, w - 20);
		int bh = lines.size() * lh + 12, by = (h - bh) / 2;
		g.setColor(Theme.menuBackColor);
		g.fillRect(5, by, w - 10, bh);
		g.setColor(n != null && n.alert ? Theme.alertColor : Theme.borderColor);
		g.drawRect(5, by, w - 11, bh - 1);
		g.setColor(Theme.menuTextColor);
		for (int i = 0; i < lines.size(); ++i) g.drawString((String)lines.elementAt(i), 10, by + 6 + i * lh, Graphics.TOP | Graphics.LEFT);
		if (n != null) Control.softKeys.draw(g, Lang.get(n.ask ? "cmdYes" : "cmdOk"), n.ask ? Lang.get("cmdNo") : null);
	}

	/** Splits text into lines no wider than width, at spaces where it can. */
	static Vector wrap(String text, int width)
	{
		Vector lines = new Vector();
		int start = 0;
		while (start < text.length())
		{
			int end = start, space = -1;
			while (end < text.length() && text.charAt(end) != '\n' && Window.font.substringWidth(text, start, end - start + 1) <= width)
			{
				if (text.charAt(end) == ' ') space = end;
				end++;
			}
			if (end < text.length() && text.charAt(end) != '\n' && space > start) end = space;
			if (end == start) end++;
			lines.addElement(text.substring(start, end));
			start = end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\n') ? end + 1 : end;
		}
		return lines;
	}

	public static void vibrate(int ms)
	{
		lcd().vibrate(ms);
	}

	public static void backlight(int ms)
	{
		lcd().flashBacklight(ms);
	}

	public static void setSoundEnabled(boolean enabled)
	{
		soundEnabled = enabled;
	}

	/** A frame: the image's four quarters at the corners, and a border line. */
	public static void drawFrame(Graphics g, Image img, int x, int y, int w, int h)
	{
		if (img != null)
		{
			int cw = Math.min(img.getWidth() / 2, w / 2), ch = Math.min(img.getHeight() / 2, h / 2);
			g.drawRegion(img, 0, 0, cw, ch, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
			g.drawRegion(img, img.getWidth() - cw, 0, cw, ch, Sprite.TRANS_NONE, x + w - cw, y, Graphics.TOP | Graphics.LEFT);
			g.drawRegion(img, 0, img.getHeight() - ch, cw, ch, Sprite.TRANS_NONE, x, y + h - ch, Graphics.TOP | Graphics.LEFT);
			g.drawRegion(img, img.getWidth() - cw, img.getHeight() - ch, cw, ch, Sprite.TRANS_NONE, x + w - cw, y + h - ch, Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(Theme.borderColor);
		g.drawRect(x, y, w - 1, h - 1);
	}

	public static void drawSelection(Graphics g, int x, int y, int w, int h)
	{
		int c = g.getColor();
		g.setColor(Theme.highlightColor);
		g.fillRect(x, y, w, h);
		g.setColor(c);
	}

	/**
	 * Opens a text box; OK hands the text to target: an EditField takes it, a Window gets it
	 * through textEntered(tag, text). A chat gets Cancel as an empty text.
	 */
	public static void editText(final Object target, final int tag, String title, String text, int constraints)
	{
		final TextBox box = new TextBox(Lang.get(title), text, Math.max(1000, text.length()), constraints);
		final Command ok = new Command(Lang.get("cmdOk"), Command.OK, 1);
		box.addCommand(ok);
		box.addCommand(new Command(Lang.get("shGUICmdCancel"), Command.CANCEL, 2));
		box.setCommandListener(new CommandListener()
		{
			public void commandAction(Command c, Displayable d)
			{
				lcd().setCurrent(canvas);
				if (c != ok && !(target instanceof Chat)) return;
				if (target instanceof EditField) ((EditField)target).setText(box.getString());
				else ((Window)target).textEntered(tag, c == ok ? box.getString() : "");
			}
		});
		lcd().setCurrent(box);
	}
}
