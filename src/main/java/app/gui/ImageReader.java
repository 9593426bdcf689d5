/*
 * Reads the images of a theme stream: each is an int length (0 = no image) and that many bytes of
 * PNG.
 */
package app.gui;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

final class ImageReader
{
	private final DataInputStream in;

	ImageReader(InputStream source)
	{
		in = new DataInputStream(source);
	}

	Image readImage() throws IOException
	{
		int len = in.readInt();
		if (len == 0) return null;
		byte[] b = new byte[len];
		in.readFully(b);
		return Image.createImage(b, 0, len);
	}
}
