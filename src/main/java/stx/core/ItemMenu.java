/*
 * The all-purpose node of the MainScreen: a keyed settings table (toBytes/load), a menu of
 * entries, a list view (assets, rooms, pending items), an alert, a form on the stack, a queued
 * notice, a tab's conversation and a resource item. Children live in items and the selection
 * in index.
 */
package stx.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Each role uses its own subset of the fields. The keyed table keeps entries in items (id as key,
 * entry as value) plus a separate attributes list. A menu or list keeps child ItemMenu objects in
 * items, with index as the selection and top as the first visible row. A conversation appends its
 * lines to items and sets flagged.
 */
public class ItemMenu {
	/**
	 * Children in order. Menu entries have entry null, so the table lookup and toBytes skip them
	 * even when they share a key.
	 */
	public Vector items = new Vector();
	/**
	 * colorIndex starts at -1. The tab draw treats only values above 0 as an RGB colour, so -1 and
	 * 0 both draw black.
	 */
	public int index, id, kind, alertType, subKind, state, resultCode, type, position, iconIndex, flags, actionType = -1, alertId,
			choiceIndex, colorIndex = -1, groupId, presence, ownerId, participants, screenId, backId = 99, shareId = 99, photoId = 99,
			videoId = 99, locationId = 99;
	public String key, value, label, altLabel, title, text, name, url, status, keywords, message, altText, heading, body, hintText,
			displayName, mobile, email, code, link, address, reference, roomName;
	public Object aliasOf, payload, backTarget, shareTarget, photoTarget, videoTarget, locationTarget, owner;
	public Image data;
	public Image[] options;
	public byte[] bytes;
	/**
	 * Style 2 marks an entry as disabled: addItem clears enabled, isDisabledAt reports it, and the
	 * list draw greys it.
	 */
	public byte style = 1;
	public boolean checked, expandable, expanded, enabled = true, busy, needsUpdate, removable, joined, locked, opened, closed,
			flagged, dirty, sub, divider;
	public long itemId;
	public Vector children = new Vector(), choices;
	/** Table entry value: a String or an Integer. */
	public Object entry;
	/**
	 * Created on the first setAttribute call. find searches it only after items.
	 */
	private Vector attributes;
	/**
	 * First row shown by the two list draws. They move it to keep index in view; finish, clear and
	 * reset set it back to 0.
	 */
	private int top;

	/** A list view of the screen. */
	public ItemMenu(Object screen) {}
	/**
	 * Builds an empty node; the screen and flag arguments are not kept.
	 */
	public ItemMenu(Object screen, boolean flag) {}
	public ItemMenu(boolean a, boolean b) {}
	public ItemMenu(int id) { this.id = id; }
	public ItemMenu(short key) { this.id = key; }
	/**
	 * Table entry holding a String. load and setAttribute build entries with this constructor and
	 * the next one.
	 */
	public ItemMenu(short key, String value) { id = key; entry = value; }
	public ItemMenu(short key, int value) { id = key; entry = new Integer(value); }
	public ItemMenu(int id, String title, boolean flag) { this.id = id; this.title = title; }
	/** An alert: its type (the soft keys paint gives it), its text. */
	public ItemMenu(int type, String text, boolean a, boolean b) { this.id = type; this.alertType = type; this.text = text; }
	/** A chat or form: its title, its number of participants, its kind. */
	public ItemMenu(String title, int participants, int kind, int c) { this.name = title; this.title = title; this.participants = participants; this.kind = kind; }
	/** A picker entry: its address, its word (the key the picker gives), its picture. */
	public ItemMenu(String target, String key, Image data) { this.url = target; this.key = key; this.text = key; this.data = data; }
	/**
	 * name is also copied to key and text, so the picker's key lookup and the list draws both show
	 * it.
	 */
	public ItemMenu(int type, String name, String keywords, String target, Image image, Image[] images, byte[] bytes) {
		this.type = type; this.name = name; this.key = name; this.keywords = keywords; this.aliasOf = target; this.data = image;
		this.options = images; this.bytes = bytes; this.text = name;
	}
	public ItemMenu(String status, int type, long itemId, int icon, Object a, Object b) {
		this.status = status; this.text = status; this.type = type; this.itemId = itemId; this.iconIndex = icon;
	}
	/**
	 * Rebuilds a table from toBytes output. An IOException on truncated data is dropped, but the
	 * entries read before it stay in items.
	 */
	public ItemMenu(byte[] data) {
		try { load(new ByteArrayInputStream(data)); } catch (IOException e) {}
	}

	// ---- keyed table
	private ItemMenu find(short k) {
		// Table entries in items are searched first, then attributes. The first entry with a
		// matching key wins.
		for (int i = 0; i < items.size(); i++) {
			ItemMenu e = (ItemMenu) items.elementAt(i);
			if (e.id == k && e.entry != null) return e;
		}
		for (int i = 0; attributes != null && i < attributes.size(); i++) {
			ItemMenu e = (ItemMenu) attributes.elementAt(i);
			if (e.id == k) return e;
		}
		return null;
	}
	public void add(ItemMenu e) { items.addElement(e); }
	public void put(ItemMenu e) {
		// An existing key keeps its place and only gets the new value, so a key repeated in loaded
		// data ends with its last value. If the key exists only as an attribute, that attribute is
		// updated and nothing is added to items, so toBytes does not write it.
		ItemMenu old = find((short) e.id);
		if (old != null) old.entry = e.entry; else items.addElement(e);
	}
	/**
	 * The value is returned through toString, so an Integer entry of 42 gives "42".
	 */
	public String getValue(short k) { ItemMenu e = find(k); return e == null ? null : e.entry.toString(); }
	public String getString(short k) { return getValue(k); }
	public String getText(short k) { return getValue(k); }
	public String get(short k) { return getValue(k); }
	/**
	 * An Integer is returned as it is. A String is parsed, so "12" gives 12 and "abc" gives null.
	 */
	public Integer getInteger(short k) {
		ItemMenu e = find(k);
		if (e == null) return null;
		if (e.entry instanceof Integer) return (Integer) e.entry;
		try { return new Integer(Integer.parseInt(e.entry.toString())); } catch (Exception x) { return null; }
	}
	public Integer getNumber(short k) { return getInteger(k); }

	/** Count, then per entry: key, 0 and a UTF string or 1 and an int. */
	public byte[] toBytes() throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		int n = 0;
		// This first pass counts only entries that will be written. The loop below skips the same
		// null entries, so the count matches the records that follow it.
		for (int i = 0; i < items.size(); i++) if (((ItemMenu) items.elementAt(i)).entry != null) n++;
		o.writeInt(n);
		for (int i = 0; i < items.size(); i++) {
			ItemMenu e = (ItemMenu) items.elementAt(i);
			if (e.entry == null) continue;
			// Example: an entry with key 3 and value "hi", then key 7 and value 42, encode to 18
			// bytes. That is the count int (4), then 2+1+2+2 for the string record (its UTF length
			// prefix plus two bytes), then 2+1+4 for the int record.
			o.writeShort(e.id);
			if (e.entry instanceof Integer) { o.writeByte(1); o.writeInt(((Integer) e.entry).intValue()); }
			else { o.writeByte(0); o.writeUTF(e.entry.toString()); }
		}
		// Closing flushes the data stream into b before its bytes are taken.
		o.close();
		return b.toByteArray();
	}
	public void load(InputStream in) throws IOException {
		DataInputStream d = new DataInputStream(in);
		// Entries are merged into the existing items through put; nothing is cleared first.
		int n = d.readInt();
		for (int i = 0; i < n; i++) {
			short k = d.readShort();
			// The type byte is read before the value. Any type other than 1 is read as a UTF
			// string, and the short key selects the short-key constructors.
			put(d.readByte() == 1 ? new ItemMenu(k, d.readInt()) : new ItemMenu(k, d.readUTF()));
		}
	}
	/** An attribute of a form, chat or request (57 title or name, 1 body), kept apart from the entries. */
	public void setAttribute(int k, String v) {
		// find searches items first, so a table entry with the same key takes the value and no
		// attribute is added.
		ItemMenu old = find((short) k);
		if (old != null) old.entry = v;
		else {
			if (attributes == null) attributes = new Vector();
			attributes.addElement(new ItemMenu((short) k, v));
		}
		if (k == 57) { name = v; title = v; }
		if (k == 1) hintText = v; // the text a form shows (MainScreen.buildMenu reads it)
	}
	public void setParam(int k, String v) { setAttribute(k, v); }

	// ---- menu: an entry's fourth argument is the value text shown at its right ("*", on/off)
	public void addItem(int icon, String label, byte style, String value, int param, boolean sub, String code) {
		addItem(icon, label, style, value, param, sub, code, false);
	}
	public void addItem(int icon, String label, byte style, String value, int param, boolean sub, String code, boolean divider) {
		// The entry's id is param, so valueAt returns param. Style 2 also disables the entry.
		ItemMenu e = new ItemMenu(param);
		e.iconIndex = icon; e.label = label; e.key = label; e.name = label; e.style = style; e.value = value;
		e.sub = sub; e.code = code; e.divider = divider; e.enabled = style != 2;
		items.addElement(e);
	}
	public void addItem(int icon, int pos, String label, byte style, String value, int param, boolean sub, String code, boolean divider) {
		addItem(icon, label, style, value, param, sub, code, divider);
		// The new entry is appended first, then moved to pos. Example: with items a, b, c and pos
		// 0, adding d gives d, a, b, c. A pos outside the list leaves it last.
		if (pos >= 0 && pos < items.size()) { Object e = items.lastElement(); items.removeElementAt(items.size() - 1); items.insertElementAt(e, pos); }
	}
	public void add(int icon, String label, byte style, String value, int param, boolean sub, String code) { addItem(icon, label, style, value, param, sub, code, false); }
	public void add(int icon, String label, byte style, String value, int param, boolean sub, String code, boolean divider) { addItem(icon, label, style, value, param, sub, code, divider); }
	public void addEntry(int icon, String label, byte style, String value, int param, boolean sub, String code) { addItem(icon, label, style, value, param, sub, code, false); }
	public void addOption(int icon, String label, byte style, String value, int param, boolean sub, String code, boolean divider) { addItem(icon, label, style, value, param, sub, code, divider); }
	public void addItemWithDivider(int icon, String label, byte style, String value, int param, boolean sub, String code, boolean divider) { addItem(icon, label, style, value, param, sub, code, divider); }
	/** An entry that opens url (a page link). */
	public void addCopy(String url, String label, boolean flag) {
		// Page links carry no param (-1). The url set below is what urlAt returns.
		addItem(-1, label, (byte) 1, null, -1, false, null, false);
		((ItemMenu) items.lastElement()).url = url;
	}
	public void addItem(ItemMenu child, boolean atEnd) { if (atEnd) items.addElement(child); else items.insertElementAt(child, 0); }
	/**
	 * Moves the selection and the scroll back to the first entry, so a rebuilt menu starts at its
	 * top.
	 */
	public void finish() { index = 0; top = 0; }
	public void build() { finish(); }
	public int size() { return items.size(); }
	public int count() { return items.size(); }
	private ItemMenu at(int i) { return i >= 0 && i < items.size() ? (ItemMenu) items.elementAt(i) : null; }
	public String labelAt(int i) { ItemMenu e = at(i); return e == null ? null : e.label; }
	public int valueAt(int i) { ItemMenu e = at(i); return e == null ? -1 : e.id; }
	public String urlAt(int i) { ItemMenu e = at(i); return e == null ? null : e.url; }
	public String codeAt(int i) { ItemMenu e = at(i); return e == null ? null : e.code; }
	public boolean isDisabledAt(int i) { ItemMenu e = at(i); return e == null || e.style == 2; }
	public String getTitle() { return title; }
	public void setTitle(String t) { title = t; }
	public ItemMenu entryAt(int i) { return at(i); }
	public ItemMenu getItemAt(int i) { return at(i); }
	public int selectedEntry() { return index; }
	public int getSelectedIndex() { return index; }
	public int getSelection() { return index; }
	/**
	 * Gives "" rather than null when nothing is selected.
	 */
	public String getSelectedCode() { ItemMenu e = at(index); return e == null ? "" : e.key; } // the focused emoticon's key
	public Vector getItems() { return items; }
	public Vector getSelectedItems() {
		Vector v = new Vector();
		// Only entries whose checked flag is set are collected, in list order.
		for (int i = 0; i < items.size(); i++) if (at(i).checked) v.addElement(at(i));
		return v;
	}
	/**
	 * Clamps index so it still points at an entry. On an empty list it becomes 0.
	 */
	public void remove(ItemMenu e) { items.removeElement(e); if (index >= items.size()) index = Math.max(0, items.size() - 1); }
	/**
	 * Walks backwards so a removal does not shift the next candidate past the loop; every entry
	 * with that itemId is removed.
	 */
	public void removeItem(long itemId) { for (int i = items.size() - 1; i >= 0; i--) if (at(i).itemId == itemId) items.removeElementAt(i); }
	public ItemMenu findItem(long itemId) { for (int i = 0; i < items.size(); i++) if (at(i).itemId == itemId) return at(i); return null; }
	/**
	 * The int is widened to long and matched against itemId, not against id.
	 */
	public ItemMenu getItemById(int i) { return findItem(i); }
	public void setHidden(boolean hidden, int i) { ItemMenu e = at(i); if (e != null) e.closed = hidden; }
	public void setExpanded(boolean x, int i) { ItemMenu e = at(i); if (e != null) e.expanded = x; }
	public void clear() { items.removeAllElements(); index = 0; top = 0; }
	public void reset() { index = 0; top = 0; }
	public void put(String target, Image image, String name) { addImage(target, image, name); }
	public void addImage(String target, Image image, String name) { items.addElement(new ItemMenu(target, name, image)); }
	public void setError(String s) { addItem(-1, s, (byte) 1, null, -1, false, null, false); }
	public boolean isClosed() { return closed; }
	public void open() { closed = false; }
	/**
	 * True when the focused entry was added with sub set.
	 */
	public boolean isMovable() { ItemMenu e = at(index); return e != null && e.sub; }
	public int getMode() { return kind; }
	/**
	 * Falls back to name when owner is unset.
	 */
	public Object getOwner() { return owner != null ? owner : name; } // a private chat's owner is the user it is with
	public int getKind() { return kind; }
	public int getId() { return id; }
	public String getName() { return name; }
	public int getIndex() { return index; }

	// ---- moving the selection (list, form, alert, tab)
	private boolean go(int i) {
		// Clamps the target instead of wrapping, and returns whether the selection changed.
		// Example: with 4 entries at index 2, pageDown asks for 7 and lands on 3, returning true;
		// a second pageDown returns false. An empty list returns false and leaves index as it is.
		int n = items.size();
		if (n == 0) return false;
		if (i < 0) i = 0;
		if (i > n - 1) i = n - 1;
		boolean moved = i != index;
		index = i;
		return moved;
	}
	public boolean moveUp() { return go(index - 1); }
	public boolean moveDown() { return go(index + 1); }
	public boolean movePrevious() { return go(index - 1); }
	public boolean moveNext(boolean repeat) { return go(index + 1); }
	public boolean focusPrevious() { return go(index - 1); }
	public boolean focusNext() { return go(index + 1); }
	public boolean lineUp() { return go(index - 1); }
	public boolean lineDown() { return go(index + 1); }
	public boolean goHome() { return go(0); }
	public boolean goEnd() { return go(items.size() - 1); }
	public boolean toHome() { return go(0); }
	public boolean toEnd() { return go(items.size() - 1); }
	public boolean pageUp() { return go(index - rows()); }
	public boolean pageDown() { return go(index + rows()); }
	public boolean goPageUp() { return pageUp(); }
	public boolean goPageDown() { return pageDown(); }
	public void toPageUp() { pageUp(); }
	public void toPageDown() { pageDown(); }
	public void scrollPageUp() { pageUp(); }
	public void scrollPageDown() { pageDown(); }
	public boolean moveLeft() { return moveUp(); }
	public boolean moveRight() { return moveDown(); }
	public int indexFromTop() { return index; }
	public int indexFromBottom() { return items.size() - 1 - index; }
	/**
	 * Paging always jumps 5 entries, whatever number of rows the draw fits.
	 */
	private int rows() { return 5; }
	public void markRead() { flagged = false; }

	// ---- conversation (a tab's lines)
	public void addMessage(int dir, String sender, String text, Object formatted, short kind, int extra, int colour, String style) {
		// The direction becomes the line's id and kind its type. The selection jumps to the newest
		// line and flagged is set; Controller.select and update clear it.
		ItemMenu l = new ItemMenu(dir);
		l.name = sender; l.text = text; l.colorIndex = colour; l.type = kind;
		items.addElement(l);
		index = items.size() - 1;
		flagged = true;
	}
	public void add(int dir, String sender, String text, Object formatted, short kind, int extra, int colour, Object style) {
		addMessage(dir, sender, text, formatted, kind, extra, colour, null);
	}
	public void addLine(int dir, String sender, String text, Object formatted, short kind, int extra, int colour, Object style) {
		addMessage(dir, sender, text, formatted, kind, extra, colour, null);
	}
	public int getChatKind() { return kind; }
	public int getImType() { return type; }
	/**
	 * An id of 0 is reported as -1.
	 */
	public int getContactId() { return id == 0 ? -1 : id; }
	public String getTarget() { return roomName != null ? roomName : name; }
	public String getUsername() { return name; }
	public String getDisplayName() { return displayName != null ? displayName : name; }
	public String getImHandle() { return null; }
	public String getImAlias() { return null; }
	public String getImLogin() { return null; }
	public String getImAddress() { return null; }

	// ---- drawing
	static Font font() { return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL); }

	/** Draws the title and the entries from y down to the clip's bottom, the selection highlighted. */
	public void draw(Graphics g, int x, int y) {
		Font f = font();
		// h is one row: the font height plus 4 pixels of padding.
		int w = g.getClipWidth() - x * 2, h = f.getHeight() + 4;
		// Falls back to 200 pixels when the clip is narrower than the two margins.
		if (w <= 0) w = 200;
		int bottom = g.getClipY() + g.getClipHeight();
		// The rows that fit below the title bar. Example: with a font height of 12 (h 16), y 20
		// and a clip from 0 to 200, this gives (200-20-16-4)/16 = 10. If index is 12 while top is
		// 0, the next lines move top to 3 so the selection sits on the last row.
		int rows = Math.max(1, (bottom - y - h - 4) / h);
		if (index < top) top = index;
		if (index >= top + rows) top = index - rows + 1;
		// The rows actually drawn are fewer near the end of the list.
		int n = Math.min(items.size() - top, rows);
		g.setFont(f);
		g.setColor(0xFFFFFF);
		// The background covers the title bar plus n rows and a 4-pixel margin, the same area the
		// border below outlines.
		g.fillRect(x, y, w, h * (n + 1) + 4);
		g.setColor(0x204080);
		g.fillRect(x, y, w, h);
		g.setColor(0xFFFFFF);
		g.drawString(title == null ? (text == null ? "" : text) : title, x + 4, y + 2, Graphics.TOP | Graphics.LEFT);
		for (int i = 0; i < n; i++) {
			ItemMenu e = at(top + i);
			int ry = y + h * (i + 1) + 2;
			if (top + i == index) { g.setColor(0xC0D0F0); g.fillRect(x + 1, ry, w - 2, h); }
			g.setColor(e.style == 2 ? 0x909090 : 0x000000);
			// The text shown is the first non-null of label, text and name.
			String s = e.label != null ? e.label : (e.text != null ? e.text : (e.name != null ? e.name : ""));
			g.drawString(s, x + 4, ry + 2, Graphics.TOP | Graphics.LEFT);
			if (e.value != null) g.drawString(e.value, x + w - 4, ry + 2, Graphics.TOP | Graphics.RIGHT);
		}
		g.setColor(0x000000);
		g.drawRect(x, y, w - 1, h * (n + 1) + 3);
	}
	/** A tab's content below the tab bar: its lines (sender: text) or its rows, the selection highlighted. */
	public void draw(Graphics g) {
		Font f = font();
		// y starts just below the tab bar, which Controller draws one font height plus 4 pixels
		// tall.
		int h = f.getHeight() + 2, y = f.getHeight() + 6, w = g.getClipWidth(), bottom = g.getClipY() + g.getClipHeight();
		int rows = Math.max(1, (bottom - y) / h);
		if (index < top) top = index;
		if (index >= top + rows) top = index - rows + 1;
		g.setFont(f);
		g.setColor(0xFFFFFF);
		g.fillRect(0, y, w, bottom - y);
		// Stops before a row would cross the clip's bottom. Unlike the list draw above, there is
		// no title row.
		for (int i = top; i < items.size() && y + h <= bottom; i++, y += h) {
			ItemMenu e = at(i);
			if (i == index) { g.setColor(0xC0D0F0); g.fillRect(0, y, w, h); }
			g.setColor(e.colorIndex > 0 ? e.colorIndex : 0x000000);
			// A line with a sender and text but no label shows as "sender: text". Other rows show
			// title, label, text or name, in that order.
			String s = e.label == null && e.name != null && e.text != null ? e.name + ": " + e.text
					: e.title != null ? e.title : e.label != null ? e.label : e.text != null ? e.text : e.name;
			g.drawString(s == null ? "" : s, 2, y + 1, Graphics.TOP | Graphics.LEFT);
		}
	}
	/** The words of s in lines no wider than w. */
	static Vector wrap(String s, Font f, int w) {
		Vector lines = new Vector();
		// A null string gives no lines, and the modal box still reserves one line for it.
		if (s == null) return lines;
		String line = "";
		int i = 0;
		while (i < s.length()) {
			// Words are split at single spaces, so two spaces in a row give an empty word.
			int j = s.indexOf(' ', i);
			if (j < 0) j = s.length();
			String word = s.substring(i, j);
			String next = line.length() == 0 ? word : line + " " + word;
			// A word is moved to a new line only when the current line is not empty, so one word
			// wider than w stays whole on its own line. Example: "aa bb cc", where only two words
			// fit, gives "aa bb" and "cc".
			if (f.stringWidth(next) > w && line.length() > 0) { lines.addElement(line); line = word; } else line = next;
			i = j + 1;
		}
		if (line.length() > 0) lines.addElement(line);
		return lines;
	}

	/** An alert: its title, its text and its entries in a box from y. */
	public void draw(Graphics g, int y) {
		Font f = font();
		int w = g.getClipWidth() - 16, fh = f.getHeight();
		// The wrapped title lines come first, then the text lines, all in one list.
		Vector lines = wrap(title, f, w - 8);
		Vector more = wrap(text, f, w - 8);
		for (int i = 0; i < more.size(); i++) lines.addElement(more.elementAt(i));
		g.setFont(f);
		// The box is one font height per wrapped line and per entry, plus 8 pixels of padding.
		int h = fh * (lines.size() + items.size()) + 8;
		// Centred vertically, but never above y.
		int top = Math.max(y, (g.getClipHeight() - h) / 2);
		g.setColor(0xFFFFE0);
		g.fillRect(8, top, w, h);
		g.setColor(0x000000);
		g.drawRect(8, top, w - 1, h - 1);
		for (int i = 0; i < lines.size(); i++) g.drawString((String) lines.elementAt(i), 12, top + 4 + fh * i, Graphics.TOP | Graphics.LEFT);
		for (int i = 0; i < items.size(); i++) {
			int ry = top + 4 + fh * (lines.size() + i);
			if (i == index) { g.setColor(0xC0D0F0); g.fillRect(9, ry, w - 2, fh); }
			g.setColor(0x000000);
			g.drawString(String.valueOf(labelAt(i)), 12, ry, Graphics.TOP | Graphics.LEFT);
		}
	}
	/** A grid of images; returns the focused entry's key while it has no picture (the one to fetch). */
	public String render(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
		int x = 2, y = 2, rowH = 0;
		for (int i = 0; i < items.size(); i++) {
			ItemMenu e = at(i);
			// An entry without a picture still takes a 16 by 16 cell, but nothing is drawn in it.
			int w = e.data != null ? e.data.getWidth() : 16, h = e.data != null ? e.data.getHeight() : 16;
			// Starts a new row when the next image would pass the right edge. The new row begins
			// below the tallest image of the row before.
			if (x + w > g.getClipWidth()) { x = 2; y += rowH + 4; rowH = 0; }
			if (e.data != null) g.drawImage(e.data, x, y, Graphics.TOP | Graphics.LEFT);
			if (i == index) { g.setColor(0x204080); g.drawRect(x - 1, y - 1, w + 1, h + 1); }
			x += w + 4;
			rowH = Math.max(rowH, h);
		}
		ItemMenu sel = at(index);
		// Returns null when there are no entries or when the focused entry already has its
		// picture.
		return sel == null || sel.data != null ? null : sel.key;
	}
}
