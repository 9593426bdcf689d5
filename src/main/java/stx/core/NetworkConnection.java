/*
 * The contact list of the MainScreen (chatView): the user's own entry first (index 6, named by
 * settings key 1), then the groups (index 0) each followed by its contacts (index 1), as the
 * client adds them, shown as one list of rows with a selection. The options menu of screen 10
 * is chosen by the selected row's index.
 */
package stx.core;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.quavovia.Roshan.MainScreen;

/**
 * Builds the shown contact list afresh from groups and contacts on every query. rows() lays out
 * the self entry, then each group followed by its members unless the group is closed, then any
 * contact whose groupId matches no group. Every indexed accessor and every navigation call goes
 * through rows(), so an index counts positions in this flattened order. Those positions shift when
 * a group closes or showOffline changes. go() keeps selected inside the current row count, and
 * draw() moves top so the selected row stays in view.
 */
public class NetworkConnection {
	public boolean encrypted;
	public int viewWidth, viewHeight;
	private final Vector contacts = new Vector(), groups = new Vector();
	private int selected, top, pending;
	private boolean showOffline = true, started;

	public NetworkConnection(Object screen) {}

	/** Ends every open link; the client holds the only one. */
	public static void closeAll() {}

	public void start() { started = true; }
	public boolean isLoaded() { return started; }
	public boolean isConnected() { return started; }
	public Vector getContacts() { return contacts; }
	public Vector getGroups() { return groups; }
	public Vector getRoomNames() { return new Vector(); }
	public Object getSession() { return currentItem(); }
	/**
	 * Each change bumps pending until update() clears it.
	 */
	public void setShowOffline(boolean on) { showOffline = on; pending++; }
	/**
	 * i is a row position, so it can point at the self entry or a group as well as a contact.
	 */
	public void setBlocked(boolean blocked, int i) { ItemMenu c = contactAt(i); if (c != null) c.locked = blocked; }
	public void clear() { contacts.removeAllElements(); groups.removeAllElements(); selected = 0; }
	public void reset() { selected = 0; top = 0; }
	public int pendingCount() { return pending; }
	public void update() { pending = 0; }
	public void refresh() {}
	/**
	 * A closed group keeps its own row, but rows() then skips its contacts.
	 */
	public void setExpanded(boolean x, int i) { ItemMenu c = contactAt(i); if (c != null) c.closed = !x; }
	public Object peekBackStack() { return currentItem(); }

	/**
	 * A single self entry is reused; its index and name are rewritten on every rows() call.
	 */
	private final ItemMenu self = new ItemMenu(0);

	private Vector rows() {
		Vector v = new Vector();
		self.index = 6;
		// Reads settings key 1 on each rebuild, so a changed own name shows at once.
		self.name = MainScreen.settings == null ? null : MainScreen.settings.getValue((short) 1);
		v.addElement(self);
		for (int g = 0; g < groups.size(); g++) {
			ItemMenu grp = (ItemMenu) groups.elementAt(g);
			v.addElement(grp);
			if (grp.closed) continue;
			for (int i = 0; i < contacts.size(); i++) {
				ItemMenu c = (ItemMenu) contacts.elementAt(i);
				// A contact with presence 0 counts as offline and is listed only while showOffline
				// is on.
				if (c.groupId == grp.groupId && (showOffline || c.presence != 0)) v.addElement(c);
			}
		}
		// Contacts of unknown groups come last, after all groups, whether or not any group is
		// closed.
		for (int i = 0; i < contacts.size(); i++) {
			ItemMenu c = (ItemMenu) contacts.elementAt(i);
			boolean inGroup = false;
			for (int g = 0; g < groups.size(); g++) if (((ItemMenu) groups.elementAt(g)).groupId == c.groupId) inGroup = true;
			if (!inGroup && (showOffline || c.presence != 0)) v.addElement(c);
		}
		return v;
	}
	public int count() { return rows().size(); }
	public ItemMenu contactAt(int i) { Vector r = rows(); return i >= 0 && i < r.size() ? (ItemMenu) r.elementAt(i) : null; }
	public ItemMenu itemAt(int i) { return contactAt(i); }
	public ItemMenu entryAt(int i) { return contactAt(i); }
	public int typeAt(int i) { ItemMenu c = contactAt(i); return c == null ? -1 : c.index; }
	public ItemMenu currentItem() { return contactAt(selected); }
	public int currentIndex() { return selected; }
	public int selectedIndex() { return selected; }
	/**
	 * Clamps to the row range: with 4 rows, go(7) gives 3 and go(-2) gives 0. The self row means
	 * there is at least one row.
	 */
	private void go(int i) { int n = count(); selected = Math.max(0, Math.min(n - 1, i)); if (selected < 0) selected = 0; }
	public void selectNext(boolean repeat) { go(selected + 1); }
	public void selectPrevious() { go(selected - 1); }
	public void pageUp() { go(selected - 5); }
	public void pageDown() { go(selected + 5); }
	public void goHome() { go(0); }
	public void goEnd() { go(count() - 1); }

	/** Draws the rows below the tab bar; partial draws only the rows. Returns the bottom y. */
	public int draw(Graphics g, boolean partial) {
		Font f = ItemMenu.font();
		int h = f.getHeight() + 2, y = f.getHeight() + 6, bottom = g.getClipY() + g.getClipHeight();
		Vector r = rows();
		// Number of whole rows below the tab bar, never less than one: bottom 120 and font height
		// 14 give h=16, y=20, so 100/16 = 6 rows.
		int n = Math.max(1, (bottom - y) / h);
		if (selected < top) top = selected;
		// A selection below the window scrolls it down until the selection is the last row: with
		// n=6, selected 8 gives top 3.
		if (selected >= top + n) top = selected - n + 1;
		g.setFont(f);
		g.setColor(0xFFFFFF);
		g.fillRect(0, y, g.getClipWidth(), bottom - y);
		for (int i = top; i < r.size() && y + h <= bottom; i++, y += h) {
			ItemMenu c = (ItemMenu) r.elementAt(i);
			if (i == selected) { g.setColor(0xC0D0F0); g.fillRect(0, y, g.getClipWidth(), h); }
			// Self and group rows are blue; contact rows are green when online and grey when
			// offline, and they are indented by two spaces.
			g.setColor(c.index != 1 ? 0x204080 : c.presence != 0 ? 0x008000 : 0x606060);
			String s = c.displayName != null ? c.displayName : c.name;
			g.drawString((c.index != 1 ? "" : "  ") + (s == null ? "" : s), 2, y + 1, Graphics.TOP | Graphics.LEFT);
		}
		// This is the y just after the last row drawn.
		return y;
	}
}
