/*
 * Builds the option menus that this canvas shows as ItemMenu objects, and drives its dialogs and
 * its single reusable TextBox. It also saves and loads settings and session values in RMS record
 * stores, and coordinates a worker thread through a pause counter and wait/notify. Each menu
 * builder reads static feature flags, instance state or NetworkClient.ready to choose which
 * entries appear and which style byte they get. The dialog helpers all follow one pattern: set
 * screenState, replace a Dialog field, clear screens, then call setRepaintFlags, which merges bits
 * into lastAction and requests a repaint. The persistence helpers open stores through
 * RecordStoreUtil, swallow every exception and always close the store in a finally block, so
 * failures show up only as null, 0, false or a missing record.
 */
package com.quavovia.Roshan;

import base.RecordStoreUtil;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import base.AssetLoader;
import base.BaseCanvas;
import stx.core.Controller;
import stx.core.Dialog;
import stx.core.Displayer;
import stx.core.ItemMenu;
import stx.core.MediaSource;
import stx.core.NetworkConnection;

public final class MainScreen extends BaseCanvas implements CommandListener,
        Runnable {

    // ### FIELDS (static)
    private static int lastAction;
    private static int lastKeyCode;
    public static String currentUser;
    public static boolean blogsEnabled;
    public static String userName;
    public static boolean confirmOpen;
    public static String chatText;
    public static ItemMenu settings;
    public static int errorCode;
    public static int lastRoomId;
    public static boolean hasLocationFlag;
    /**
     * Set by showNotice, showWaiting and showEmptyNotice to the same code they pass to the Dialog:
     * 57, 52 and 23.
     */
    public static int screenState;
    public static int selectedIndex;
    public static boolean hasVideoFlag;
    public static boolean hasAudioFlag;
    public static boolean allowPoll;
    public static int lineHeight = 12;
    public static boolean canRetry;
    /**
     * Written by showTextInput and buildServerMenu with the state passed in by the caller.
     */
    public static int currentState;
    public static Font labelFont;
    public static boolean busyFlag;
    private static String lastNumber;
    public static Graphics screenGraphics;
    /**
     * Raised by pauseWorker on the first nested pause and cleared by resumeWorker once the pause
     * count in lastIndex drops to zero or below.
     */
    private static boolean busy;

    // ### FIELDS (instance)
    public Vector formStack;
    private Displayer itemList;
    private ItemMenu currentMenu;
    private MediaSource downloadTask;
    private boolean active;
    public int configValue = 1;
    public Vector archivedItems;
    public Dialog activeDialog;
    public Dialog dialog;
    public Vector deletedItems;
    private Thread workerThread;
    public Controller connector;
    private TextBox inputBox;
    private Vector menuItems;
    public NetworkConnection chatView;
    public Vector contactList3;
    public Vector contacts;
    public AssetLoader display;
    /**
     * Stack of ItemMenu screens whose top is the last element; peekScreen reads it and popScreen
     * removes it.
     */
    private Vector historyItems;
    private Command backCommand2;
    private NetworkClient dataLoader;
    private Command backCommand3;
    public Dialog accountSelector;
    /**
     * Expected to be 1, 4, 3 or 99; buildFilterMenu marks the entry whose value matches it.
     */
    public int filterMode;
    private Command moreCommand;
    private Command[] menuCommands;
    private Command exitCommand2;
    private Command appendCommand;
    /**
     * Nesting depth of pauseWorker calls minus resumeWorker calls.
     */
    private int lastIndex;
    public int currentOption;
    public boolean enabled;
    public int cursorY;

    /**
     * Each of the four entries carries its filter value as a parameter (1, 4, 3, 99), and only the
     * one equal to filterMode gets the "*" marker. For example, filterMode 3 marks the third
     * entry, with id 10; any other value marks none.
     */
    private ItemMenu buildFilterMenu() {
        ItemMenu menu = new ItemMenu(9, Resources.getString(234), false);
        menu.addItem(8, Resources.getString(224), (byte) 1,
                1 != this.filterMode ? null : "*", 1, false, null);
        menu.addItem(9, Resources.getString(28), (byte) 1,
                4 != this.filterMode ? null : "*", 4, false, null);
        menu.addItem(10, Resources.getString(35), (byte) 1,
                3 != this.filterMode ? null : "*", 3, false, null);
        menu.addItem(11, Resources.getString(26), (byte) 1,
                99 != this.filterMode ? null : "*", 99, false, null);
        menu.finish();
        return menu;
    }

    /**
     * The header entries depend on the mode of the connector's menu for the current screen. Mode 3
     * and mode 2 each add a fixed set, and any other mode depends on whether that menu has an
     * owner. Common trailing entries follow, and then appendItems adds the entries of the chosen
     * vector: deletedItems, archivedItems, contactList3, or null.
     */
    private ItemMenu buildContactMenu() {
        Vector items;
        ItemMenu tree = this.connector.getMenu(this.connector.currentScreen);
        ItemMenu menu = new ItemMenu(29, Resources.getString(191), false);
        menu.addItem(-1, Resources.getString(342), (byte) 1,
                null, -1, false, null, true);

        // Only mode 3 reuses the source menu's own title; the other branches use fixed resource
        // strings.
        if (tree.getMode() == 3) {
            menu.setTitle(tree.title);
            menu.addItem(-1, Resources.getString(330), (byte) 1,
                    null, 102, true, "*");
            menu.addItem(-1, Resources.getString(237), (byte) 1,
                    null, 101, true, null);
            menu.addItem(-1, Resources.getString(157), (byte) 1,
                    null, 103, true, null);
            menu.addItem(-1, Resources.getString(133), (byte) 1,
                    null, 100, true, null);
            menu.addItem(-1, Resources.getString(171), (byte) 1,
                    null, 104, true, null);
            menu.addItem(-1, Resources.getString(32), (byte) 1,
                    null, 105, true, null);
            menu.addItem(-1, Resources.getString(259), (byte) 1,
                    null, -1, false, null);
            menu.addItem(-1, Resources.getString(45), (byte) 1,
                    null, 106, true, null);
            menu.addItem(-1, Resources.getString(267), (byte) 1,
                    null, -1, false, null, true);
            items = this.deletedItems;
        } else if (tree.getMode() == 2) {
            menu.setTitle(Resources.getString(135));
            menu.addItem(-1, Resources.getString(330), (byte) 1,
                    null, 102, true, "*");
            menu.addItem(-1, Resources.getString(16), (byte) 1,
                    null, -1, true, null);
            menu.addItem(-1, Resources.getString(237), (byte) 1,
                    null, 101, true, null);
            menu.addItem(-1, Resources.getString(157), (byte) 1,
                    null, 103, true, null);
            menu.addItem(-1, Resources.getString(292), (byte) 1,
                    null, -1, true, null);
            menu.addItem(-1, Resources.getString(133), (byte) 1,
                    null, 100, true, null);
            menu.addItem(-1, Resources.getString(32), (byte) 1,
                    null, 105, true, null);
            menu.addItem(-1, Resources.getString(259), (byte) 1,
                    null, -1, false, null);
            menu.addItem(-1, Resources.getString(45), (byte) 1,
                    null, 106, true, null, true);
            items = this.archivedItems;
        } else {
            menu.setTitle(Resources.getString(237));
            if (tree.getOwner() != null) {
                menu.addItem(-1, Resources.getString(329), (byte) 1,
                        null, -1, false, null);
                menu.addItem(-1, Resources.getString(16), (byte) 1,
                        null, -1, true, null);
                menu.addItem(-1, Resources.getString(292), (byte) 1,
                        null, -1, true, null);
                menu.addItem(-1, Resources.getString(133), (byte) 1,
                        null, 100, false, null);
                menu.addItem(-1, Resources.getString(32), (byte) 1,
                        null, -1, false, null);
                menu.addItem(-1, Resources.getString(45), (byte) 1,
                        null, -1, false, null, true);
                items = this.contactList3;
            } else {
                menu.addItem(-1, Resources.getString(292), (byte) 1,
                        null, -1, true, null, true);
                items = null;
            }
        }

        // Added in every mode, with the "#" marker.
        menu.addItem(-1, Resources.getString(9), (byte) 1, null, -1, true, "#");

        // This extra entry exists only in mode 3, so the two entries after it sit one position
        // later in mode 3 than in the other modes.
        if (tree.getMode() == 3) {
            menu.addItem(-1, Resources.getString(270), (byte) 1, null, -1, false, null);
        }

        menu.addItem(-1, Resources.getString(37), (byte) 1, null, -1, false, null, true);
        menu.addItem(-1, Resources.getString(75), (byte) 1, null, -1, false, null);
        // finish is called on the menu that appendItems returns, and that same menu is the result.
        ItemMenu items2 = appendItems(menu, items);
        items2.finish();
        return items2;
    }

    private ItemMenu buildStatusMenu() {
        ItemMenu menu = new ItemMenu(1, Resources.getString(191), false);
        // The first entry gets style 2 while dataLoader reports online and style 1 otherwise.
        menu.addItem(-1, Resources.getString(242), (byte) (this.dataLoader.online ? 2 : 1), null, -1, false, null, true);
        menu.addItem(-1, Resources.getString(121), (byte) 1, null, -1, false, null);
        menu.finish();
        return menu;
    }

    /**
     * State 26 changes the title and drops the third entry. currentState is set to 55 and then to
     * state, so once the method returns it holds state. The first two entries use style 1 when
     * their Resources flag is set and style 2 when it is not.
     */
    private static ItemMenu buildServerMenu(int state) {
        currentState = 55;
        ItemMenu menu;
        if (state != 26) {
            menu = new ItemMenu(28, Resources.getString(292), false);
        } else {
            menu = new ItemMenu(28, Resources.getString(326), false);
        }
        currentState = state;
        menu.addItem(-1, Resources.getString(130), (byte) (Resources.isFlagSet() ? 1 : 2), null, -1, false, null);
        menu.addItem(-1, Resources.getString(129), (byte) (Resources.isOtherFlagSet() ? 1 : 2), null, -1, false, null);

        if (state != 26) {
            menu.addItem(-1, Resources.getString(131), (byte) 1, null, -1, false, null);
        }

        menu.finish();
        return menu;
    }

    /**
     * Each entry needs a non-null target on the source whose id is not 99. All but the first also
     * need a static feature flag, so with busyFlag false the share entry stays out even when
     * shareTarget is set. The values passed are 1, 4, 6, 8 and 5.
     */
    private static ItemMenu buildAttachMenu(ItemMenu source) {
        ItemMenu menu = new ItemMenu(25, Resources.getString(237), false);

        if (source.backTarget != null && source.backId != 99) {
            menu.addItem(-1, Resources.getString(63), (byte) 1, null, 1, false, null);
        }

        if (busyFlag && source.shareTarget != null && source.shareId != 99) {
            menu.addItem(-1, Resources.getString(64), (byte) 1, null, 4, false, null);
        }

        if (hasAudioFlag && source.photoTarget != null && source.photoId != 99) {
            menu.addItem(-1, Resources.getString(68), (byte) 1, null, 6, false, null);
        }

        if (confirmOpen && source.videoTarget != null && source.videoId != 99) {
            menu.addItem(-1, Resources.getString(62), (byte) 1, null, 8, false, null);
        }

        if (blogsEnabled && source.locationTarget != null && source.locationId != 99) {
            menu.addItem(-1, Resources.getString(61), (byte) 1, null, 5, false, null);
        }

        menu.finish();
        return menu;
    }

    /**
     * The text is used both to build the ItemMenu and as its parameter 57. The menu is then sent
     * through the connector, screens are cleared, and every non-sign bit is requested for repaint.
     */
    private void sendMessage(String text) {
        ItemMenu data = new ItemMenu(text, 1, 1, 0);
        data.setParam(57, text);
        this.connector.send(data, 1, 1);
        clearScreens();
        setRepaintFlags(Integer.MAX_VALUE);
    }

    /**
     * Unlike showEmptyNotice, this passes the chat view's session and the notice text to the
     * dialog.
     */
    private void showNotice(String text) {
        screenState = 57;
        this.accountSelector = new Dialog(Resources.getString(11), 57, text, this.chatView.getSession());
        clearScreens();
        setRepaintFlags(Integer.MAX_VALUE);
    }

    private void showWaiting() {
        screenState = 52;
        // Same pattern as showNotice, but with code 52 and no text.
        this.accountSelector = new Dialog(Resources.getString(15), 52, null, this.chatView.getSession());
        clearScreens();
        setRepaintFlags(Integer.MAX_VALUE);
    }

    private void showEmptyNotice() {
        screenState = 23;
        // No session and no text are given, so this dialog depends on neither the chat view nor
        // the caller.
        this.accountSelector = new Dialog(Resources.getString(158), 23, null, null);
        clearScreens();
        setRepaintFlags(Integer.MAX_VALUE);
    }

    /**
     * Synchronized with showDialog so that activeDialog is replaced and shown atomically. The
     * canvas is made current before show so the type 3 dialog draws over it.
     */
    private synchronized void showProgress(String message) {
        this.activeDialog = new Dialog(this, 3, message);
        this.display.setCurrent(this);
        setRepaintFlags(Integer.MAX_VALUE);
        this.activeDialog.show();
    }

    private synchronized void showDialog(int type, String message) {
        this.activeDialog = new Dialog(this, type, message);
        this.display.setCurrent(this);

        // Type 4 requests only bit 16, the bit that setRepaintFlags also adds whenever a dialog is
        // open. Every other type requests a full repaint.
        if (type != 4) {
            setRepaintFlags(Integer.MAX_VALUE);
        } else {
            setRepaintFlags(16);
        }

        this.activeDialog.show();
    }

    /**
     * Bits accumulate across calls, so several requests made before the next paint are merged.
     * Integer.MAX_VALUE sets every bit except the sign bit, which includes 16.
     */
    public final void setRepaintFlags(int flags) {
        // an open dialog always forces the dialog layer to be redrawn
        if (this.activeDialog != null || this.dialog != null) {
            lastAction |= 16;
        }

        lastAction |= flags;
        repaint();
    }

    public final void showTextInput(String title, String text, int maxSize, int constraints, int state) {
        this.inputBox.setTitle(title);
        // The old contents are cleared first so they cannot conflict with the new constraints or
        // the new maximum size.
        this.inputBox.setString(null);

        // If the device rejects the constraints, the exception is ignored and the box keeps its
        // previous constraints.
        try {
            this.inputBox.setConstraints(constraints);
        } catch (Exception ign) {
        }

        this.inputBox.setMaxSize(maxSize);

        // Text whose length reaches maxSize is dropped rather than cut short. For example, maxSize
        // 10 with a 10-character text leaves the box empty, while a 9-character text is kept.
        if (text == null || text.length() < maxSize) {
            this.inputBox.setString(text);
        } else {
            this.inputBox.setString(null);
        }

        clearSoftKeys();
        currentState = state;
        // The state is recorded before the TextBox becomes current, and backCommand2 is remembered
        // as backCommand3 afterwards.
        this.display.setCurrent(this.inputBox);
        this.backCommand3 = this.backCommand2;
    }

    /**
     * Both stores are deleted first, so each save starts from empty stores and writes one record
     * into each. Each write is tried separately, so a failure in the first does not stop the
     * second, and any failure is silent.
     */
    public static void saveSettings(ItemMenu menu) {
        RecordStore rs = null;

        try {
            RecordStoreUtil.deleteStore("33", -115, 0);
            RecordStoreUtil.deleteStore("37", -115, 0);
        } catch (Exception ign) {
        }

        try {
            byte[] bytes = menu.toBytes();
            rs = RecordStoreUtil.openStore("33", true, -115, 0);
            rs.addRecord(bytes, 0, bytes.length);
        } catch (Exception ex) {
        } finally {
            closeStoreQuietly(rs);
        }

		try {
			rs = RecordStoreUtil.openStore("37", true, -115, 0);
			// The second store holds only the text of settings value 1, written as raw bytes.
			rs.addRecord(settings.getValue((short) 1).getBytes(), 0, settings.getValue((short) 1).length());
		} catch (Exception ex) {
		} finally {
			closeStoreQuietly(rs);
		}
	}

	/**
	 * Other stores are closed first. Then value and time are appended as decimal text, in that
	 * order, so an empty store ends up with value in record 1 and time in record 2. Any exception
	 * closes the stores again and makes the result false.
	 */
	public static boolean saveSessionState(int value, long time) {
		RecordStore store = null;
		boolean result = true;
		closeRecordStores();
		try {
			store = RecordStoreUtil.openStore("32", true, -115, 0);
			byte[] bytes = String.valueOf(value).getBytes();
			store.addRecord(bytes, 0, bytes.length);
			bytes = String.valueOf(time).getBytes();
			store.addRecord(bytes, 0, bytes.length);
		} catch (Exception ex) {
			closeRecordStores();
			result = false;
		} finally {
			closeStoreQuietly(store);
		}
		return result;
	}

	/**
	 * The store is opened with create set to true, so a missing store is created and gives null. A
	 * record id that does not exist throws, and that exception also ends in null.
	 */
	public static final String readSessionField(int recordId) {
		RecordStore store = null;
		String result = null;
		try {
			store = RecordStoreUtil.openStore("32", true, -115, 0);
			result = (store.getNumRecords() == 0) ? null : new String(
					store.getRecord(recordId));
		} catch (Exception ex) {
		} finally {
			closeStoreQuietly(store);
		}
		return result;
	}

	/**
	 * Same read as readSessionField, but always record 1 of the named store; null when the store
	 * is empty or the read fails.
	 */
	public static String loadStringRecord(String storeName) {
		RecordStore store = null;
		String result = null;
		try {
			store = RecordStoreUtil.openStore(storeName, true, -115, 0);
			result = (store.getNumRecords() == 0) ? null : new String(
					store.getRecord(1));
		} catch (Exception ex) {
		} finally {
			closeStoreQuietly(store);
		}
		return result;
	}

	/**
	 * Returns false only when a stored value exists and the current settings value 1 is null or
	 * differs from it. Opening with create set to false makes a missing store throw, which leaves
	 * stored null and gives true. For example, stored "abc" against a current "abd" gives false.
	 */
	public static boolean isSettingsValid() {
		RecordStore rs = null;
		String stored = null;
		try {
			rs = RecordStoreUtil.openStore("37", false, -115, 0);
			stored = new String(rs.getRecord(1));
		} catch (Exception ex) {
		} finally {
			closeStoreQuietly(rs);
		}
		if (stored != null
				&& (settings.getValue((short) 1) == null || !settings
						.getValue((short) 1).equals(stored))) {
			return false;
		}
		return true;
	}

    /**
     * Parses record 2 of the named store as a decimal long. A missing store, a missing record or
     * non-numeric text all give 0.
     */
    private static long loadLongRecord(String storeName) {
        RecordStore rs = null;
        long result = 0L;

        try {
            rs = RecordStoreUtil.openStore(storeName, false, -115, 0);
            result = Long.parseLong(new String(rs.getRecord(2)));
        } catch (Exception ex) {
        } finally {
        	closeStoreQuietly(rs);
        }

        return result;
    }

    /**
     * Overwrites record 1 when the store has any record and appends otherwise, so a new store ends
     * up with the serialized settings as record 1.
     */
    public static void saveSettingsBlob() {
        RecordStore rs = null;

        try {
            byte[] data = settings.toBytes();
            rs = RecordStoreUtil.openStore("46", true, -115, 0);

            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
        } catch (Exception ex) {
        } finally {
        	closeStoreQuietly(rs);
        }
    }

    /**
     * notify needs the monitor of this object, so the call sits inside synchronized(this). It
     * wakes at most one thread waiting on this object.
     */
    public final void wakeUp() {
        synchronized (this) {
            try {
                this.notify();
            } catch (Exception ign) {
            }
        }
    }

    /**
     * Every call increases the count, but busy is raised and the notify sent only on the
     * transition from not busy. Trace: two pauses make the count 2, one resume makes it 1 and busy
     * stays true, a second resume makes it 0 and clears busy.
     */
    public final void pauseWorker() {
        synchronized (this) {
            this.lastIndex++;

            if (!busy) {
                busy = true;

                try {
                    this.notify();
                } catch (Exception ign) {
                }
            }
        }
    }

    public final void resumeWorker() {
        synchronized (this) {
            this.lastIndex--;

            // The <= test means extra resume calls only push the count below zero while busy stays
            // false, and a later pause then needs more than one resume before busy clears.
            if (this.lastIndex <= 0) {
                busy = false;
            }
        }
    }

    /**
     * Removes the top screen; on an empty stack removeElementAt(-1) throws an
     * ArrayIndexOutOfBoundsException.
     */
    private void popScreen() {
        synchronized (this) {
            this.historyItems.removeElementAt(this.historyItems.size() - 1);
        }
    }

    /**
     * Returns the top screen without removing it, or null when the stack is empty.
     */
    private ItemMenu peekScreen() {
        synchronized (this.historyItems) {
            if (this.historyItems.size() <= 0) {
                return null;
            } else {
                ItemMenu top = (ItemMenu) this.historyItems
                        .elementAt(this.historyItems.size() - 1);
                return top;
            }
        }
    }

    /**
     * Reads the newest entry of formStack without removing it, or null when there is none.
     */
    public final ItemMenu lastPendingEvent() {
        synchronized (this.formStack) {
            if (this.formStack.isEmpty()) {
                return null;
            } else {
                ItemMenu last = (ItemMenu) this.formStack.lastElement();
                return last;
            }
        }
    }

    public final void handleLink(String target) {
    	// The target is forwarded only while dataLoader's flag 922 is clear; otherwise the call
    	// does nothing.
    	if (!this.dataLoader.isFlagSet((short) 922)) {
    		this.dataLoader.send(target);
    	}
    }

    /**
     * Appends eight entries that take style 2 when NetworkClient.ready is false, followed by a
     * last entry that always has style 1. Unlike the builders below, it does not call finish on
     * the menu.
     */
    private static ItemMenu addCoreCommands(ItemMenu menu) {
    	boolean ready = NetworkClient.ready;
		menu.addItem(-1, Resources.getString(190), (byte) (!ready ? 2 : 1), null, -1, true, null);
		menu.addItem(-1, Resources.getString(128), (byte) (!ready ? 2 : 1), null, -1, true, null);
		menu.addItem(-1, Resources.getString(158), (byte) (!ready ? 2 : 1), null, -1, false, null);
		menu.addItem(-1, Resources.getString(66), (byte) (!ready ? 2 : 1), null, -1, false, null);
		menu.addItem(-1, Resources.getString(140), (byte) (!ready ? 2 : 1), null, -1, false, null);
		menu.addItem(-1, Resources.getString(44), (byte) (!ready ? 2 : 1), null, -1, true, null);
		menu.addItem(-1, Resources.getString(203), (byte) (!ready ? 2 : 1), null, -1, true, null);
		menu.addItem(-1, Resources.getString(6), (byte) (!ready ? 2 : 1), null, -1, true, null);
		menu.addItem(-1, Resources.getString(121), (byte) 1, null, -1, false, null);
		return menu;
	}

    private static ItemMenu buildSettingsMenu2() {
    	// ready is read once, so the style of each entry reflects the network state when the menu
    	// is built; a later change only shows after a rebuild.
    	boolean ready = NetworkClient.ready;
		ItemMenu menu = new ItemMenu(62, Resources.getString(190), false);
		menu.addItem(-1, Resources.getString(287), (byte) (!ready ? 2 : 1), null, -1, true, null);
		menu.addItem(-1, Resources.getString(55), (byte) (!ready ? 2 : 1), null, -1, true, null);
		menu.addItem(-1, Resources.getString(210), (byte) (!ready ? 2 : 1), null, -1, false, null);
		menu.addItem(-1, Resources.getString(209), (byte) (!ready ? 2 : 1), null, -1, false, null);
		menu.addItem(-1, Resources.getString(54), (byte) (!ready ? 2 : 1), null, -1, false, null);
		menu.addItem(-1, Resources.getString(92), (byte) (!ready ? 2 : 1), null, -1, true, null);
		menu.finish();
		return menu;
	}

    private static ItemMenu buildAboutMenu() {
    	boolean ready = NetworkClient.ready;
		// Same rule as buildSettingsMenu2: all five entries take style 2 while NetworkClient.ready
		// is false.
		ItemMenu menu = new ItemMenu(62, Resources.getString(235), false);
		menu.addItem(-1, Resources.getString(239), (byte) (!ready ? 2 : 1), null, -1, false, null);
		menu.addItem(-1, Resources.getString(211), (byte) (!ready ? 2 : 1), null, -1, false, null);
		menu.addItem(-1, Resources.getString(43), (byte) (!ready ? 2 : 1), null, -1, false, null);
		menu.addItem(-1, Resources.getString(237), (byte) (!ready ? 2 : 1), null, -1, false, null);
		menu.addItem(-1, Resources.getString(187), (byte) (!ready ? 2 : 1), null, -1, false, null);
		menu.finish();
		return menu;
	}

    private static ItemMenu buildHelpMenu2() {
    	boolean ready = NetworkClient.ready;
		// Same ready rule, applied to four entries.
		ItemMenu menu = new ItemMenu(62, Resources.getString(92), false);
		menu.addItem(-1, Resources.getString(69), (byte) (!ready ? 2 : 1), null, -1, false, null);
		menu.addItem(-1, Resources.getString(5), (byte) (!ready ? 2 : 1), null, -1, false, null);
		menu.addItem(-1, Resources.getString(36), (byte) (!ready ? 2 : 1), null, -1, false, null);
		menu.addItem(-1, Resources.getString(313), (byte) (!ready ? 2 : 1), null, -1, false, null);
		menu.finish();
		return menu;
	}

    private static ItemMenu buildLegalMenu() {
    	// Same ready rule, applied to two entries.
    	boolean ready = NetworkClient.ready;
		ItemMenu menu = new ItemMenu(61, Resources.getString(44), false);
		menu.addItem(-1, Resources.getString(41), (byte) (!ready ? 2 : 1), null, -1, false, null);
		menu.addItem(-1, Resources.getString(299), (byte) (!ready ? 2 : 1), null, -1, false, null);
		menu.finish();
		return menu;
	}

    /**
     * An entry is added only when its static flag is false, with the values 85 to 88. If all four
     * flags are set, the menu has no entries.
     */
    private static ItemMenu buildLoginMenu(boolean flag, String title) {
        ItemMenu menu = new ItemMenu(27, title, false);

        if (!canRetry) {
            menu.addItem(-1, Resources.getString(206), (byte) 1, null, 85, false, null);
        }

        if (!allowPoll) {
            menu.addItem(-1, Resources.getString(344), (byte) 1, null, 86, false, null);
        }

        if (!hasVideoFlag) {
            menu.addItem(-1, Resources.getString(141), (byte) 1, null, 87, false, null);
        }

        if (!hasLocationFlag) {
            menu.addItem(-1, Resources.getString(18), (byte) 1, null, 88, false, null);
        }

        menu.finish();
        return menu;
    }

    private ItemMenu buildNotificationMenu() {
        ItemMenu menu = new ItemMenu(62, Resources.getString(151), false);
        // The enabled entry shows string 147 when true and 293 when false. The configValue entry
        // reverses that pairing, showing 293 for 1 and 147 otherwise, so with the defaults
        // (configValue 1, enabled false) both entries show string 293.
        menu.addItem(-1, Resources.getString(240), (byte) 1, this.enabled ? Resources.getString(147) : Resources.getString(293), -1, false, null);
        menu.addItem(-1, Resources.getString(112), (byte) 1, this.configValue == 1 ? Resources.getString(293) : Resources.getString(147), -1, false, null);
        menu.finish();
        return menu;
    }
}
