/*
 * The file picker (screen 47, download in paint): status 0 until a file is chosen, then its bytes
 * in data. It lists the device's roots and folders through the FileConnection API; browse() opens
 * the chosen folder or reads the chosen file, left goes up a folder, right opens one.
 */
package stx.core;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Lets the user walk the device file system one folder at a time and load a single file's bytes.
 * list() replaces folder, entries and index together only after a listing has been fully read, so
 * a failed open just sets message and keeps the old listing. Folder names end in '/', so folder is
 * either empty (the roots view) or a relative path ending in '/'; browse, moveLeft and moveRight
 * rely on this. browse() either descends through list() or reads the selected file into data and
 * sets status to 1.
 */
public class MediaSource {
	public int mode, source, status;
	public byte[] data;
	public String message;
	public Object target;
	private String folder = "";
	private Vector entries = new Vector();
	private int index;

	public MediaSource(Object screen) {}

	public void start() { list(""); }

	public void browse() {
		if (entries.isEmpty()) { message = "-"; return; }
		String name = (String) entries.elementAt(index);
		if (name.endsWith("/")) { list(folder + name); return; }
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open("file:///" + folder + name, Connector.READ);
			InputStream in = fc.openInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Copies the file in 4096-byte chunks until read reports the end of the stream.
			for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
			in.close();
			data = out.toByteArray();
			status = 1;
			message = name;
		} catch (Exception e) {
			message = "-";
		} finally {
			try { if (fc != null) fc.close(); } catch (Exception e) {}
		}
	}

	public boolean moveLeft() {
		if (folder.length() == 0) return false;
		// Finds the slash before the trailing one: "root1/photos/" gives 5, so the parent is
		// "root1/"; "root1/" gives -1, so the parent is "", the roots view.
		int i = folder.lastIndexOf('/', folder.length() - 2);
		list(folder.substring(0, i + 1));
		return true;
	}

	public boolean moveRight() {
		// Only a folder row opens to the right; on a file row this returns false instead of
		// reading the file.
		if (entries.isEmpty() || !((String) entries.elementAt(index)).endsWith("/")) return false;
		browse();
		return true;
	}

	public void selectNext() { if (!entries.isEmpty()) index = (index + 1) % entries.size(); }
	/**
	 * Adds size-1 rather than subtracting 1 so the modulus never goes negative: with 3 entries,
	 * index 0 becomes (0+2)%3 = 2.
	 */
	public void selectPrevious() { if (!entries.isEmpty()) index = (index + entries.size() - 1) % entries.size(); }

	private void list(String path) {
		Vector found = new Vector();
		FileConnection fc = null;
		try {
			Enumeration e;
			if (path.length() == 0) {
				e = FileSystemRegistry.listRoots();
			} else {
				fc = (FileConnection) Connector.open("file:///" + path, Connector.READ);
				e = fc.list();
			}
			while (e.hasMoreElements()) found.addElement(e.nextElement());
			// The new state is committed only here, after the enumeration has finished.
			folder = path;
			entries = found;
			index = 0;
			message = null;
		} catch (Exception ex) {
			message = "-";
		} finally {
			try { if (fc != null) fc.close(); } catch (Exception ex) {}
		}
	}

	public void draw(Graphics g) {
		int w = g.getClipWidth(), h = g.getClipHeight();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, w, h);
		int lh = Font.getDefaultFont().getHeight(), y = 4;
		g.setColor(0x000000);
		g.drawString(message != null ? message : "/" + folder, 4, y, Graphics.TOP | Graphics.LEFT);
		// The first row shown is the index minus the number of rows that fit under the header,
		// plus one, so moving down scrolls the list. The loop stops once another row would come
		// within one line height of the bottom.
		for (int i = Math.max(0, index - (h - 2 * lh) / lh + 1); i < entries.size() && y + 2 * lh <= h; i++) {
			y += lh;
			if (i == index) {
				g.setColor(0x3060C0);
				g.fillRect(0, y, w, lh);
				g.setColor(0xFFFFFF);
			} else {
				g.setColor(0x000000);
			}
			g.drawString((String) entries.elementAt(i), 4, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
