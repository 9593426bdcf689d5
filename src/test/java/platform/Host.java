package platform;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts a MIDlet of the suite in MicroEmulator's headless host, in this JVM, with in-memory record stores. */
public final class Host
{
	public static MIDlet start(String midletClass) throws Exception
	{
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--propertiesjad", "messengers.jad", midletClass});
		return MIDletBridge.getCurrentMIDlet();
	}

	/** Waits up to ten seconds for the MIDlet's current screen to become one of type, and returns it. */
	public static Displayable waitForCurrent(MIDlet m, Class type) throws InterruptedException
	{
		for (int i = 0; i < 200; i++)
		{
			Displayable d = Display.getDisplay(m).getCurrent();
			if (d != null && type.isInstance(d))
				return d;
			Thread.sleep(50);
		}
		return Display.getDisplay(m).getCurrent();
	}
}
