/*
 * The MainScreen's dialogs. Built with an owner canvas it is a modal box (3 progress, 4 startup,
 * 5 reconnect) showing one message; built with a title and a screen state it is the form of that
 * state, whose rows (label, type, value) come from the table below. Row types as the screen's
 * checks read them: 0 text, 1 password, 5 link or button (its left soft key submits), 6 checkbox,
 * 9 phone number, 12 choice.
 */
package stx.core;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.quavovia.Roshan.Resources;

public class Dialog {
	/** Sign-up settings sent with a new account. */
	public static ItemMenu config = new ItemMenu(false, false);

	/** Rows per form state: state, then label number and row type pairs (the labels the screen's submit reads). */
	private static final int[][] FORMS = {
		{15, 328, 0, 227, 1, 252, 6, 183, 5, 189, 5, 127, 5},
		{30, 328, 0, 227, 1, 199, 9, 248, 5},
		{43, 183, 5, 248, 5, 56, 5},
		// the connection forms: their two proxy checkboxes are rows 6 and 7 (the edit key keeps one of them ticked)
		{13, 312, 5, 117, 5, 262, 5, 127, 5, 247, 5, 86, 5, 148, 6, 306, 6, 285, 0, 233, 0, 308, 5},
		{54, 312, 5, 117, 5, 262, 5, 127, 5, 247, 5, 189, 5, 148, 6, 306, 6, 285, 0, 233, 0, 308, 5},
		{9, 104, 0, 197, 0, 199, 0, 208, 0, 346, 0, 20, 0, 143, 0, 87, 5},
		{14, 199, 9, 126, 5},
		// request by mobile: its submit row carries the submit command's label (262, its title, is the link that opens it)
		{40, 199, 9, 251, 5},
		{23, 199, 9, 104, 0, 158, 5},
		{52, 104, 0, 199, 9, 15, 5},
		{57, 328, 0, 11, 5},
		// an IM account's login (its submit stores it: login 328, password 227, as on the login form)
		{22, 328, 0, 227, 1, 183, 5},
		// the two-number form: its submit reads the numbers (type 3) from rows 1 and 4; with one participant the
		// first button after the second number is taken away
		{17, 145, 5, 200, 3, 78, 5, 47, 5, 201, 3, 47, 5},
	};

	public Vector fields = new Vector();
	public int type, state, height, returnState, focus;
	public String title, message;
	public boolean visible;

	public Dialog(Object owner, int type, String message) {
		this.type = type;
		this.state = type;
		this.message = message;
	}

	public Dialog(String title, int state, String text, Object session) {
		this.title = title;
		this.type = state;
		this.state = state;
		this.message = text;
		this.returnState = state;
		for (int i = 0; i < FORMS.length; i++) {
			if (FORMS[i][0] != state) continue;
			for (int j = 1; j + 1 < FORMS[i].length; j += 2) {
				ItemMenu row = new ItemMenu(FORMS[i][j + 1]);
				row.type = FORMS[i][j + 1];
				row.label = Resources.getString(FORMS[i][j]);
				row.value = row.type == 6 ? null : "";
				fields.addElement(row);
			}
		}
		if (state == 57 && text != null) setValue(0, text); // the user to add, in the login row its submit reads
	}

	private ItemMenu row(int i) { return i >= 0 && i < fields.size() ? (ItemMenu) fields.elementAt(i) : null; }

	public void show() { visible = true; }
	public void close() { visible = false; }
	public void setMessage(String m) { message = m; }
	public int count() { return fields.size(); }
	public int getCount() { return fields.size(); }
	public int focusIndex() { return focus; }
	public int focusedIndex() { return focus; }
	public int selectedIndex() { return focus; }
	public int selectedRow() { return focus; }
	public int typeAt(int i) { ItemMenu r = row(i); return r == null ? -1 : r.type; }
	public int getType(int i) { return typeAt(i); }
	public int getKind(int i) { return typeAt(i); }
	public String labelAt(int i) { ItemMenu r = row(i); return r == null ? "" : r.label; }
	public String getText(int i) { return labelAt(i); }
	public String getKey(int i) { return labelAt(i); }
	public String getItem(int i) { return labelAt(i); }
	/** A checkbox's value is its label (the submit finds its box by it, then reads isChecked). */
	public String valueAt(int i) {
		ItemMenu r = row(i);
		if (r == null) return "";
		if (r.type == 6) return r.label;
		return r.value == null ? "" : r.value;
	}
	public String recordValueAt(int i) { return valueAt(i); }
	public boolean isChecked(int i) { ItemMenu r = row(i); return r != null && r.checked; }
	public void setChecked(int i, boolean c) { ItemMenu r = row(i); if (r != null) r.checked = c; }
	public void setValue(int i, String v) { ItemMenu r = row(i); if (r != null) r.value = v; }
	public void setDisplayValue(int i, String v) { ItemMenu r = row(i); if (r != null) r.text = v; }
	/** The label shown; the row keeps its own label (labelAt) for the submit. */
	public void setLabel(int i, String l) { ItemMenu r = row(i); if (r != null) r.title = l; }
	public void removeItem(int i) { if (row(i) != null) fields.removeElementAt(i); if (focus >= fields.size()) focus = Math.max(0, fields.size() - 1); }
	/** The login form's name and password rows. */
	public void setLabels(String name, String password) {
		if (name != null) setValue(0, name);
		if (password != null) setValue(1, password);
	}
	public void setFields(String login, String password) { setLabels(login, password); }
	public void refreshField(int i) {}
	public void commitChoice(int i) {
		ItemMenu r = row(i);
		if (r != null && r.choices != null && r.choiceIndex < r.choices.size()) r.value = ((ItemMenu) r.choices.elementAt(r.choiceIndex)).name;
	}
	public void selectNext() { if (focus < fields.size() - 1) focus++; }
	public void selectPrevious() { if (focus > 0) focus--; }
	public void scrollDown() { selectNext(); }
	public void scrollUp() { selectPrevious(); }

	/** The form: title bar, then one row per field, the focused one highlighted. */
	public void draw(Graphics g) {
		Font f = ItemMenu.font();
		int w = g.getClipWidth(), h = f.getHeight() + 4;
		g.setFont(f);
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, w, g.getClipHeight());
		g.setColor(0x204080);
		g.fillRect(0, 0, w, h);
		g.setColor(0xFFFFFF);
		g.drawString(title == null ? "" : title, 4, 2, Graphics.TOP | Graphics.LEFT);
		int y = h + 4;
		if (message != null) { g.setColor(0x000000); g.drawString(message, 4, y, Graphics.TOP | Graphics.LEFT); y += h; }
		for (int i = 0; i < fields.size(); i++) {
			ItemMenu r = row(i);
			if (i == focus) { g.setColor(0xC0D0F0); g.fillRect(2, y - 1, w - 4, h * (r.type == 0 || r.type == 1 || r.type == 9 || r.type == 3 ? 2 : 1)); }
			g.setColor(r.type == 5 ? 0x0000C0 : 0x000000);
			String l = r.title != null ? r.title : r.label == null ? "" : r.label;
			if (r.type == 6) l = (r.checked ? "[x] " : "[ ] ") + l;
			g.drawString(l, 4, y, Graphics.TOP | Graphics.LEFT);
			y += h;
			if (r.type == 0 || r.type == 1 || r.type == 9 || r.type == 3) {
				String v = r.type == 3 && r.text != null ? r.text : r.value == null ? "" : r.value;
				if (r.type == 1) { StringBuffer b = new StringBuffer(); for (int k = 0; k < v.length(); k++) b.append('*'); v = b.toString(); }
				g.setColor(0x000000);
				g.drawRect(4, y - 1, w - 9, h - 2);
				g.drawString(v, 6, y, Graphics.TOP | Graphics.LEFT);
				y += h;
			}
		}
		height = y;
	}

	/** The modal box with its message, centred; fits tells that it may sit below the content. */
	public void draw(Graphics g, boolean fits) {
		Font f = ItemMenu.font();
		int w = g.getClipWidth() - 20;
		Vector lines = ItemMenu.wrap(message, f, w - 8);
		int h = f.getHeight() * Math.max(1, lines.size()) + 16;
		height = h;
		int y = (g.getClipHeight() - h) / 2;
		g.setFont(f);
		g.setColor(0xF0F0F0);
		g.fillRect(10, y, w, h);
		g.setColor(0x000000);
		g.drawRect(10, y, w - 1, h - 1);
		for (int i = 0; i < lines.size(); i++)
			g.drawString((String) lines.elementAt(i), 10 + w / 2, y + 8 + f.getHeight() * i, Graphics.TOP | Graphics.HCENTER);
	}
}
