/*
 * The canvas base of the suite's screens: key presses and key repeats are passed to the screen's
 * handleKeyPress and handleKeyRepeat.
 */
package platform;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

public abstract class BaseCanvas extends Canvas
{
	protected void keyPressed(int keyCode)
	{
		handleKeyPress(keyCode);
	}

	protected void keyRepeated(int keyCode)
	{
		handleKeyRepeat(keyCode);
	}

	/** As MIDP has it, removing a null command does nothing (the host would throw). */
	public void removeCommand(Command c)
	{
		if (c != null)
			super.removeCommand(c);
	}

	public abstract void handleKeyPress(int keyCode);

	public abstract void handleKeyRepeat(int keyCode);
}
