package platform;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts a MIDlet of the suite in MicroEmulator's headless host, in this JVM (one MIDlet per JVM),
 * with in-memory record stores and the suite's JAD; extra attributes ("Name: value") are added to
 * a copy of the JAD.
 */
public final class Host
{
	public static MIDlet start(String midletClass, String... attributes) throws Exception
	{
		return start(midletClass, new String[0], attributes);
	}

	/** As start, with host arguments first (such as "--impl", "org.microemu.cldc.file.FileSystem"). */
	public static MIDlet start(String midletClass, String[] hostArgs, String... attributes) throws Exception
	{
		String[] tail = {"--rms", "memory", "--appclassloader", "system", "--propertiesjad", jad(attributes), midletClass};
		String[] args = new String[hostArgs.length + tail.length];
		System.arraycopy(hostArgs, 0, args, 0, hostArgs.length);
		System.arraycopy(tail, 0, args, hostArgs.length, tail.length);
		Headless.main(args);
		return MIDletBridge.getCurrentMIDlet();
	}

	private static String jad(String[] attributes) throws IOException
	{
		if (attributes.length == 0)
			return "messengers.jad";
		File f = File.createTempFile("suite", ".jad");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write(new String(Files.readAllBytes(Paths.get("messengers.jad")), "UTF-8"));
		for (int i = 0; i < attributes.length; i++)
			w.write(attributes[i] + "\n");
		w.close();
		return f.getPath();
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
