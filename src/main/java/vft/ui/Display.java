/*
 * The static face of the messenger's canvas: display size and the millisecond clock for the
 * widgets, and the canvas itself for the MIDlet. A tick thread repaints the canvas every 80 ms
 * (animations, pop-up timeouts, caret and multi-tap timeouts only advance in paint) and ends the
 * MIDlet once an exit was requested.
 */
package vft.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import platform.AssetLoader;

import com.ralnerex.messenger.AppMIDlet;
import com.ralnerex.messenger.MessengerManager;

public final class Display implements Runnable
{
	private static final long start = System.currentTimeMillis();
	private static AppCanvas canvas;

	private volatile boolean running = true;

	private Display()
	{
	}

	/** Makes the canvas full-screen and current, and starts the tick thread. */
	public static Display create(MIDlet midlet)
	{
		canvas = new AppCanvas();
		canvas.setFullScreenMode(true);
		AssetLoader.getDisplay(midlet).setCurrent(canvas);
		Display d = new Display();
		new Thread(d).start();
		return d;
	}

	public static int getWidth()
	{
		return canvas.getWidth();
	}

	public static int getHeight()
	{
		return canvas.getHeight();
	}

	/** Milliseconds since the class was loaded. */
	public static int getTicks()
	{
		return (int) (System.currentTimeMillis() - start);
	}

	public void setFullScreenMode(boolean mode)
	{
		canvas.setFullScreenMode(mode);
	}

	public Canvas getCanvas()
	{
		return canvas;
	}

	/** The splash painted instead of the screen manager; null ends it. */
	public void setSplash(SplashScreen splash)
	{
		canvas.splash = splash;
		canvas.repaint();
	}

	public void stop()
	{
		running = false;
	}

	public void run()
	{
		while (running)
		{
			canvas.repaint();
			if (canvas.splash == null && MessengerManager.isInstanceCreated() && MessengerManager.getInstance().isExiting())
			{
				running = false;
				AppMIDlet.getInstance().exit();
				return;
			}
			try
			{
				Thread.sleep(80);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}
}
