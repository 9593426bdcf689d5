/*
 * The tabs of the MainScreen (connector): one Conversation per tab, the selected one in
 * activeIndex (read as cursor, currentMode and currentScreen too, kept equal), the tab bar and
 * the tab-list popup (visible). Tab types: 1 contacts (screen 10, always the first tab), 2 poll
 * tab (50), 3 private chat, 4 group chat, 5 room (screen 6 for these), 7 browser (48), 8 rooms
 * list (55). Showing a tab sets the screen for its type and repaints.
 */
package stx.core;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.quavovia.Roshan.MainScreen;

public class Controller {
	public Vector entries = new Vector();
	public int activeIndex, cursor, currentMode, currentScreen, sortMode;
	public boolean hasPending, visible;
	private final MainScreen screen;

	public Controller(MainScreen screen, NetworkConnection contacts) {
		this.screen = screen;
	}

	/** Opens the contacts tab. */
	public void start() {
		if (indexOf(1) < 0) {
			ItemMenu view = new ItemMenu(1, null, false);
			view.kind = 1;
			entries.insertElementAt(new Conversation(1, view), 0);
		}
	}

	private Conversation tab(int i) { return i >= 0 && i < entries.size() ? (Conversation) entries.elementAt(i) : null; }

	public boolean add(int kind, Object target, boolean select) {
		// a target keeps its own chat kind (getChatKind); the tab type is the Conversation's
		ItemMenu view = target instanceof ItemMenu ? (ItemMenu) target : new ItemMenu(kind, null, false);
		if (!(target instanceof ItemMenu)) view.kind = kind;
		entries.addElement(new Conversation(kind, view));
		if (select) select(entries.size() - 1);
		return true;
	}
	/** Opens the chat with target on network imType: a room (5), a group chat (4) or a private chat (3). */
	public void openChat(ItemMenu target, int imType, int flag) {
		int kind = target.roomName != null || target.kind == 3 ? 5 : target.kind == 2 ? 4 : 3;
		target.type = imType;
		int i = kind == 5 ? findChatByName(5, target.roomName != null ? target.roomName : target.name) : findChat(target.name);
		if (i < 0) {
			add(kind, target, flag != 0);
		} else if (flag != 0) {
			select(i);
		}
	}
	public void select(int i) {
		if (i < 0 || i >= entries.size()) return;
		activeIndex = cursor = currentMode = currentScreen = i;
		int type = tab(i).type;
		MainScreen.screenState = type == 1 ? 10 : type == 2 ? 50 : type == 7 ? 48 : type == 8 ? 55 : 6;
		tab(i).view.flagged = false;
		if (screen != null) screen.setRepaintFlags(Integer.MAX_VALUE);
	}
	public void selectTab(int i) { select(i); }
	public void showChat(int i) { select(i); }
	public void moveCursor(int dir) {
		int n = entries.size();
		if (n == 0) return;
		select(dir == 1 ? (activeIndex + n - 1) % n : (activeIndex + 1) % n);
	}
	public void closeChat(int i) {
		if (tab(i) == null || tab(i).type == 1) return;
		entries.removeElementAt(i);
		select(Math.min(activeIndex, entries.size() - 1));
	}
	public void release(int i) {}
	/** Closes every tab but the contacts tab. */
	public void clear() {
		entries.removeAllElements();
		activeIndex = cursor = currentMode = currentScreen = 0;
		start();
	}
	public void reset() { clear(); }
	public void resetView() {}
	public void refresh() {}
	public void save() {}
	public void update(int i, int n) { Conversation c = tab(i); if (c != null) c.view.flagged = n > 0; }
	public void setAlertEnabled(int i, boolean on) { Conversation c = tab(i); if (c != null) c.view.enabled = on; }
	public void setSortMode(int m) { sortMode = m; }
	public int countItems() { return entries.size(); }
	public int indexOf(int kind) {
		for (int i = 0; i < entries.size(); i++) if (tab(i).type == kind) return i;
		return -1;
	}
	public int indexOfTab(int kind) { return indexOf(kind); }
	public int findChatOfType(int kind) { return indexOf(kind); }
	public int findChat(String name) {
		for (int i = 0; i < entries.size(); i++) if (name != null && name.equalsIgnoreCase(tab(i).view.name)) return i;
		return -1;
	}
	public int findChatByName(int kind, String name) {
		for (int i = 0; i < entries.size(); i++) {
			ItemMenu v = tab(i).view;
			if (tab(i).type == kind && name != null && (name.equals(v.roomName) || name.equals(v.name))) return i;
		}
		return -1;
	}
	public int findIndex(int kind, String name) { return findChatByName(kind, name); }
	public ItemMenu getChat(int i) { Conversation c = tab(i); return c == null ? null : c.view; }
	public ItemMenu itemAt(int i) { return getChat(i); }
	public ItemMenu getScreen(int i) { return getChat(i); }
	public ItemMenu getItemAt(int i) { return getChat(i); }
	public ItemMenu getMenu(int i) { return getChat(i); }
	public ItemMenu getCurrent() { return getChat(activeIndex); }
	public ItemMenu getCurrentMenu() { return getChat(activeIndex); }
	public int getMode(int i) { Conversation c = tab(i); return c == null ? 0 : c.type; }
	public int stateAt(int i) { return getMode(i); }
	public int getChatType(int i) { return getMode(i); }
	public void addSystemMessage(String room, int dir, int kind, String text, int rgb) {
		int i = findChatByName(5, room);
		if (i >= 0) getChat(i).addMessage(dir, null, text, null, (short) kind, -1, rgb, null);
	}
	public void send(ItemMenu request, int kind, int flag) { openChat(request, kind, flag); }

	/** The tab bar: one cell per tab, the selected one highlighted. */
	public void draw(Graphics g) {
		Font f = ItemMenu.font();
		int h = f.getHeight() + 4, n = Math.max(1, entries.size()), w = g.getClipWidth() / n;
		g.setFont(f);
		g.setColor(0x204080);
		g.fillRect(0, 0, g.getClipWidth(), h);
		for (int i = 0; i < entries.size(); i++) {
			if (i == activeIndex) { g.setColor(0xFFFFFF); g.fillRect(i * w + 1, 1, w - 2, h - 2); }
			g.setColor(i == activeIndex ? 0x204080 : 0xFFFFFF);
			ItemMenu v = getChat(i);
			String s = v.roomName != null ? v.roomName : v.name != null ? v.name : String.valueOf(tab(i).type);
			g.drawString(s, i * w + 3, 2, Graphics.TOP | Graphics.LEFT);
		}
	}
	/** The tab-list popup. */
	public void drawOverlay(Graphics g) {
		ItemMenu list = new ItemMenu(47, null, false);
		for (int i = 0; i < entries.size(); i++) list.addItem(-1, getChat(i).name, (byte) 1, null, i, false, null);
		list.index = activeIndex;
		list.draw(g, 10, 20);
	}
}
