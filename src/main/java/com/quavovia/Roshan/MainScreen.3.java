/*
 * Runs the main canvas of the app from one background loop in run(), which checks its flags in a
 * fixed order on every pass. When active is set it runs a one-time startup: it loads key/value
 * pairs from a record store into imageCache, reads settings, then creates and starts the
 * connection, controller, poll thread and network client in the order each one needs. While
 * busyWaiting is set it tests one camera snapshot size per pass and stores the result. When
 * isHidden is set it runs a reset pass, and otherwise it toggles blinkState and requests repaints
 * from busy and isNotified, or waits. The other methods keep the back stacks (alertItems and
 * formStack, both popped from the end) and build ItemMenu menus, calling finish() on each before
 * returning it.
 */
package com.quavovia.Roshan;

import common.BaseCanvas;
import common.RecordStoreUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import stx.core.Controller;
import stx.core.Dialog;
import stx.core.Displayer;
import stx.core.ItemMenu;
import stx.core.Navigator;
import stx.core.NetworkConnection;
import stx.core.PollThread;

public final class MainScreen extends BaseCanvas implements CommandListener, Runnable {
    public static int selectedIndex;
    public static int currentState;
    public static boolean isNotified;
    /**
     * Read only together with isNotified in run() to choose which idle branch runs.
     */
    private static boolean busy;
    /**
     * Static, and also the lock held while the record store is loaded into it, so it must be
     * non-null before run() reaches its startup pass.
     */
    public static Hashtable imageCache;
    /**
     * Cleared at the end of the startup pass, so startup runs once each time this is set.
     */
    private boolean active;
    private boolean busyWaiting;
    /**
     * Snapshot size being tested, from 1 to 8; the probe stops once it passes 8.
     */
    private int captureStep;
    public Controller connector;
    public NetworkConnection chatView;
    public static String currentUser;
    public int configValue = 1;
    public Hashtable cachedValues;
    private TextBox chatBox;
    private TextBox inputBox;
    private NetworkClient dataLoader;
    /**
     * Written only under its own lock, by enqueueRequest.
     */
    private Vector historyItems;
    public Vector conversations;
    /**
     * Each entry is turned into a string and looked up as a contact when the asset list is
     * rebuilt.
     */
    private Vector pendingRequests;
    private Vector requestQueue;
    public Vector buddyList;
    public PollThread contactList;
    public Vector formStack;
    public static int contentWidth;
    public static boolean confirmed;
    /**
     * On screenState 6 this counts 250 ms ticks between blink toggles, not key codes.
     */
    private static int lastKeyCode;
    private boolean isHidden;
    public static int lastStatus;
    public static String lastPhone;
    public static String chatText;
    public static Font labelFont;
    public static int boldEllipsisWidth;
    public Navigator groupView;
    private Displayer displayer;
    public static ItemMenu settings;
    public ItemMenu assets;
    public ItemMenu contactList2;
    private ItemMenu pendingItems;
    public Vector chatMenu;
    public Vector alertItems;
    public Vector selectedIds;
    public static int listItemHeight = 25;
    public static int screenState;
    public static int deviceType;
    public static int screenWidth;
    public int heightLimit;
    public static boolean isChatHighlighted;
    public static boolean statusFlag;
    private static String userName;
    private Main midlet;
    private Command backCommand2;
    private Command continueCommand;
    private Command cancelCommand;
    private Command okCommand;
    private Command addFriendCommand;
    private Command copyCommand2;
    public boolean enabled;
    public boolean hasError;
    private Vector audioTypes;
    public Dialog errorAlert;
    public Dialog dialog;
    public Dialog activeDialog;
    public Dialog accountSelector;
    public boolean blinkState;
    private static String[] menuLabels;
    public static String deviceModel;
    public static Graphics screenGraphics;
    public static Image splashImage;

    /**
     * Only the first flag that matches is handled on each pass, and each handled case ends with
     * continue, so startup, the capture probe and the reset pass never share a pass.
     */
    public final void run() {
        while (true) {
            if (this.active) {
                // load the cached key/value pairs from the record store
                synchronized (imageCache) {
                    RecordStore recordStore = null;
                    try {
                        recordStore = RecordStoreUtil.openStore("40", false, -115, 0);
                        if (recordStore.getNumRecords() > 0) {
                            RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
                            while (enumeration.hasNextElement()) {
                                // Each record holds two UTF strings, the key first and then the
                                // value.
                                byte[] buffer = enumeration.nextRecord();
                                ByteArrayInputStream stream = new ByteArrayInputStream(buffer);
                                DataInputStream stream2 = new DataInputStream(stream);
                                String key = stream2.readUTF();
                                String url = stream2.readUTF();
                                imageCache.put(key, url);
                                stream2.close();
                                stream.close();
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        // Runs on both success and failure, so the store is never left open.
                        closeStoreQuietly(recordStore);
                    }
                }
                this.configValue = readSetting(11);
                this.enabled = readSetting(18) == 1;
                // The connection has to exist before its encrypted flag is set and before the
                // Controller and NetworkClient below are built with it.
                this.chatView = new NetworkConnection(this);
                this.chatView.start();
                this.chatView.encrypted = readSetting(20) == 1;
                this.contactList2 = new ItemMenu(this);
                this.connector = new Controller(this, this.chatView);
                this.connector.start();
                this.contactList = new PollThread(this);
                this.contactList.start();
                rebuildCommands();
                setCommandListener(this);
                this.chatBox = new TextBox(Resources.getString(343), "", 320, 0);
                this.chatBox.addCommand(this.cancelCommand);
                this.chatBox.addCommand(this.continueCommand);
                this.chatBox.addCommand(this.addFriendCommand);
                this.chatBox.addCommand(this.copyCommand2);
                this.chatBox.setCommandListener(this);
                this.inputBox = new TextBox("", "", 320, 0);
                this.inputBox.addCommand(this.backCommand2);
                this.inputBox.addCommand(this.continueCommand);
                this.inputBox.setCommandListener(this);
                // Built last because it takes the connection and the controller created above.
                this.dataLoader = new NetworkClient(this, this.midlet, this.chatView, this.connector);
                this.dataLoader.start();
                // The login flow starts only when setting 1 is non-empty and a record is stored
                // under "25"; otherwise the error dialog is shown and screenState becomes 49.
                if (settings.getString((short) 1).length() > 0 && loadStringRecord("25") != null) {
                    showInfoAlert();
                    // Login starts on its own only when settings 5 and 8 are both 1 and settings 1
                    // and 2 are both non-empty.
                    if (settings.getInteger((short) 5).intValue() == 1 && settings.getInteger((short) 8).intValue() == 1 && settings.getString((short) 1).length() > 0 && settings.getString((short) 2).length() > 0) {
                        if (settings.getInteger((short) 7).intValue() != 1) {
                            // heightLimit becomes 1 whenever setting 7 is not 1 before the login
                            // starts.
                            this.heightLimit = 1;
                        }
                        handleLogin(settings.getString((short) 1), settings.getString((short) 2));
                    }
                } else {
                    this.hasError = true;
                    this.errorAlert = new Dialog(Resources.getString(193), 49, null, null);
                    screenState = 49;
                }
                this.assets = new ItemMenu(this, false);
                this.pendingItems = new ItemMenu(this, false);
                this.selectedIds = new Vector();
                this.groupView = new Navigator(this, this.dataLoader);
                disposeProgressAlert();
                // Clearing the flag keeps startup from running again, and MAX_VALUE marks every
                // repaint area as dirty.
                this.active = false;
                setRepaintFlags(Integer.MAX_VALUE);
                continue;
            }
            if (this.busyWaiting) {
                // Example: with captureStep 3 this pass tries a 288x352 JPEG snapshot, then writes
                // 1 or 0 for step 3, raises the step to 4 and shows 40%; after step 8 the step is
                // 9, and the next pass ends the probe.
                if (this.captureStep <= 8) {
                    // try one snapshot size per pass and record whether it is supported
                    String str = null;
                    Player rcPlayer = null;
                    int num = this.captureStep;
                    try {
                        try {
                            // If the image capture locator cannot be opened, the video capture
                            // locator is tried instead.
                            rcPlayer = Manager.createPlayer("capture://image");
                        } catch (Exception e) {
                            rcPlayer = Manager.createPlayer("capture://video");
                        }
                        rcPlayer.realize();
                        VideoControl control = (VideoControl) rcPlayer.getControl("VideoControl");
                        control.initDisplayMode(0, null);
                        // The display size is set only when deviceType is 1; any other device
                        // keeps the default size.
                        if (deviceType == 1) {
                            if (deviceModel.indexOf("EricssonW300c") < 0) {
                                control.setDisplaySize(120, 160);
                            } else {
                                control.setDisplaySize(116, 108);
                            }
                        }
                        rcPlayer.start();
                        // Steps 1 to 4 test portrait sizes and steps 5 to 8 the same sizes swapped
                        // to landscape, so any other step value leaves str null and writes no
                        // result.
                        switch (num) {
                            case 1:
                                str = "&width=120&height=160";
                                break;
                            case 2:
                                str = "&width=240&height=320";
                                break;
                            case 3:
                                str = "&width=288&height=352";
                                break;
                            case 4:
                                str = "&width=480&height=640";
                                break;
                            case 5:
                                str = "&width=160&height=120";
                                break;
                            case 6:
                                str = "&width=320&height=240";
                                break;
                            case 7:
                                str = "&width=352&height=288";
                                break;
                            case 8:
                                str = "&width=640&height=480";
                                break;
                        }
                        try {
                            if (str != null) {
                                control.getSnapshot("encoding=jpeg" + str);
                                writeCounter(num, 1);
                            }
                        } catch (Exception e2) {
                            writeCounter(num, 0);
                        }
                    } catch (Exception e) {
                    } finally {
                        // Errors from stop are ignored so that close still runs and the camera is
                        // released before the next pass.
                        if (rcPlayer != null) {
                            try {
                                rcPlayer.stop();
                            } catch (Exception e2) {
                            }
                            rcPlayer.close();
                        }
                    }
                    this.captureStep++;
                    synchronized (this.activeDialog) {
                        this.activeDialog.setMessage(String.valueOf(String.valueOf(new StringBuffer().append(Resources.getString(238)).append(this.captureStep * 10).append("%"))));
                    }
                } else {
                    // Marks the probe as finished by storing 1 under setting 9, removes the
                    // progress dialog and rebuilds the help menu.
                    this.busyWaiting = false;
                    storeSetting(9, 1);
                    disposeProgressAlert();
                    buildHelpMenu();
                    setRepaintFlags(Integer.MAX_VALUE);
                }
                repaint();
                continue;
            }
            // The reset pass clears the cached strings and values and the stored entries, then
            // rebuilds the asset list from pendingRequests, empties the form stack, pops one alert
            // entry and disconnects.
            if (this.isHidden) {
                this.isHidden = false;
                Resources.reset();
                this.cachedValues.clear();
                clearStoredEntries();
                this.assets = new ItemMenu(this, false);
                rebuildContactList();
                clearScreens();
                popBackStack();
                disconnect();
                continue;
            }
            // Busy without a notification: blinkState flips every 750 ms and repaint flag 1 is set
            // on each flip.
            if (busy && !isNotified) {
                this.blinkState = !this.blinkState;
                setRepaintFlags(1);
                try {
                    Thread.sleep(750);
                } catch (Exception e) {
                }
            } else if (!busy && isNotified) {
                // Outside screenState 6 a notification is dropped at once and the tick counter is
                // reset.
                if (screenState != 6) {
                    lastKeyCode = 0;
                    isNotified = false;
                } else {
                    // Holding the monitor of this during the sleep blocks other threads that lock
                    // this until it ends.
                    synchronized (this) {
                        try {
                            Thread.sleep(250);
                        } catch (Exception e) {
                        }
                    }
                    setRepaintFlags(2);
                }
            } else if (busy && isNotified) {
                if (screenState != 6) {
                    lastKeyCode = 0;
                    isNotified = false;
                } else {
                    try {
                        Thread.sleep(250);
                    } catch (Exception e) {
                    }
                    if (lastKeyCode == 2) {
                        this.blinkState = !this.blinkState;
                        lastKeyCode = 0;
                        setRepaintFlags(Integer.MAX_VALUE);
                    } else {
                        lastKeyCode += 1;
                        setRepaintFlags(2);
                    }
                }
            } else {
                // Nothing needs doing, so the thread waits on this for up to 30 seconds, and a
                // notify on this ends the wait early.
                synchronized (this) {
                    try {
                        wait(30000);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Username and password labels are filled in only when setting 8 is 1; otherwise both are
     * null.
     */
    public final void showInfoAlert() {
        screenState = 15;
        this.accountSelector = new Dialog(Resources.getString(183), screenState, null, null);
        boolean signedIn = settings.getInteger((short) 8).intValue() == 1;
        this.accountSelector.setLabels(signedIn ? settings.getString((short) 1) : null, signedIn ? settings.getString((short) 2) : null);
    }

    /**
     * Returns the top of the alert stack, or null when it is empty.
     */
    private ItemMenu peekBackStack() {
        synchronized (this.alertItems) {
            if (!this.alertItems.isEmpty()) {
                return (ItemMenu) this.alertItems.lastElement();
            }
            return null;
        }
    }

    /**
     * Does nothing on an empty stack.
     */
    public final void popBackStack() {
        synchronized (this.alertItems) {
            if (!this.alertItems.isEmpty()) {
                this.alertItems.removeElementAt(this.alertItems.size() - 1);
            }
        }
    }

    /**
     * Removes the top form, and does nothing when none is left.
     */
    private void popScreen2() {
        synchronized (this.formStack) {
            if (!this.formStack.isEmpty()) {
                this.formStack.removeElementAt(this.formStack.size() - 1);
            }
        }
    }

    public final void clearScreens() {
        synchronized (this.formStack) {
            this.formStack.removeAllElements();
        }
    }

    /**
     * The null check keeps repeated calls harmless, and the lock keeps threads that synchronize on
     * the dialog from using it while it closes.
     */
    public final void disposeWaitAlert() {
        if (this.dialog != null) {
            synchronized (this.dialog) {
                this.dialog.close();
                this.dialog = null;
            }
        }
    }

    /**
     * The capture probe locks this same dialog to update its message, so closing it under the lock
     * keeps the two from overlapping.
     */
    public final void disposeProgressAlert() {
        if (this.activeDialog != null) {
            synchronized (this.activeDialog) {
                this.activeDialog.close();
                this.activeDialog = null;
            }
        }
    }

    public final void enqueueRequest(ItemMenu request) {
        synchronized (this.historyItems) {
            this.historyItems.addElement(request);
        }
    }

    /**
     * A repeated text key replaces the entry in cachedValues, but assets receives a second image
     * each time.
     */
    public final void cacheImage(String text, Image image) {
        synchronized (this.cachedValues) {
            this.cachedValues.put(text, new ItemMenu(1, text, null, Resources.getString(218), image, null, null));
            this.assets.addImage(Resources.getString(218), image, text);
        }
    }

    /**
     * In state 33 one extra entry is placed before the contacts; every contact from the connection
     * follows with its own icon index.
     */
    private ItemMenu buildContactMenu(String text, boolean alertFlag) {
        ItemMenu contact = new ItemMenu(8, text, false);
        if (currentState == 33) {
            contact.addItem(-1, Resources.getString(218), (byte) 1, null, -1, false, null);
        }
        Vector list = this.chatView.getContacts();
        for (int i = 0; i < list.size(); i++) {
            contact.addItem(-1, ((ItemMenu) list.elementAt(i)).key, (byte) 1, null, ((ItemMenu) list.elementAt(i)).iconIndex, false, null);
        }
        contact.finish();
        return contact;
    }

    /**
     * Each checked name is followed by a space, so ann and bob give "ann bob " with a trailing
     * space; with nothing checked the clipboard is set to "".
     */
    public final void copySelectedNames() {
        Vector items = this.contactList2.getSelectedItems();
        String text = "";
        for (int i = 0; i < items.size(); i++) {
            ItemMenu item = (ItemMenu) items.elementAt(i);
            if (item.checked) {
                if (text.length() > 0) {
                    text = String.valueOf(text) + item.name + " ";
                } else {
                    text = String.valueOf(String.valueOf(new StringBuffer().append(item.name).append(" ")));
                }
            }
        }
        Resources.setClipboard(text);
    }

    /**
     * The two commands are sent first, then every item name with type 1, in list order.
     */
    public final void refreshSelection() {
        this.dataLoader.sendCommand((short) 713);
        this.dataLoader.sendCommand((short) 716);
        Vector items = this.contactList2.getItems();
        for (int i = 0; i < items.size(); i++) {
            this.dataLoader.sendItem(((ItemMenu) items.elementAt(i)).name, (byte) 1);
        }
    }

    /**
     * Passing null asks for the content types of every protocol; any type whose text contains
     * "audio", such as "audio/amr", is kept.
     */
    public final void loadAudioTypes() {
        String[] types = Manager.getSupportedContentTypes(null);
        this.audioTypes = new Vector();
        for (int i = 0; i < types.length; i++) {
            if (types[i].indexOf("audio") >= 0) {
                this.audioTypes.addElement(types[i]);
            }
        }
    }

    /**
     * Each element of selectedIds must be an Integer; the list is cleared first, so it always
     * mirrors selectedIds exactly.
     */
    public final void rebuildSelection() {
        this.pendingItems.clear();
        for (int i = 0; i < this.selectedIds.size(); i++) {
            int id = ((Integer) this.selectedIds.elementAt(i)).intValue();
            this.pendingItems.add(new ItemMenu(id));
        }
    }

    /**
     * A known contact uses its data if present, otherwise its first option; a known contact with
     * neither is skipped, and an unknown request is added with a null key.
     */
    private void rebuildContactList() {
        this.assets.clear();
        for (int i = 0; i < this.pendingRequests.size(); i++) {
            ItemMenu contact = findContact(this.pendingRequests.elementAt(i).toString());
            if (contact != null) {
                if (contact.data == null) {
                    if (contact.options != null) {
                        this.assets.add(new ItemMenu(contact.key, contact.text, contact.options[0]));
                    }
                } else {
                    this.assets.add(new ItemMenu(contact.key, contact.text, contact.data));
                }
            } else {
                this.assets.add(new ItemMenu(null, this.pendingRequests.elementAt(i).toString(), null));
            }
        }
    }

    private ItemMenu buildMainMenu() {
        // Compact mode gives key type 1 and every other mode gives 2; the same rule is used in
        // each menu builder below.
        byte keyType = NetworkClient.isCompact ? (byte) 1 : (byte) 2;
        ItemMenu root = new ItemMenu(54, Resources.getString(6), false);
        root.addItem(-1, Resources.getString(235), keyType, null, -1, true, null);
        root.addItem(-1, Resources.getString(183), (byte) 1, null, -1, true, null);
        root.addItem(-1, Resources.getString(151), (byte) 1, null, -1, true, null);
        // The label is 223 when setting 2 is 1 and 221 otherwise.
        root.addItem(-1, Resources.getString(302), (byte) 1, readSetting(2) != 1 ? Resources.getString(221) : Resources.getString(223), -1, false, null);
        root.addItem(-1, Resources.getString(57), (byte) 1, null, -1, false, null);
        // Shows only the text after the last '-' in setting 6, so "ab-cd" shows "cd"; with no '-'
        // the index is -1 and the whole string is shown.
        root.addItem(-1, Resources.getString(172), (byte) 1, settings.getString((short) 6).substring(settings.getString((short) 6).lastIndexOf(45) + 1), -1, true, null);
        root.addItem(-1, Resources.getString(71), keyType, null, -1, false, null);
        root.addItem(-1, Resources.getString(48), (byte) 1, null, -1, true, null);
        root.addItem(-1, Resources.getString(3), (byte) 1, null, -1, false, null);
        // The conversation entries are appended after the fixed items and before finish is called.
        ItemMenu result = appendItems(root, this.conversations);
        result.finish();
        return result;
    }

    private ItemMenu buildSettingsMenu3() {
        byte keyType = NetworkClient.isCompact ? (byte) 1 : (byte) 2;
        ItemMenu menu = new ItemMenu(62, Resources.getString(128), false);
        menu.addItem(-1, Resources.getString(12), keyType, null, -1, true, null);
        menu.addItem(-1, Resources.getString(90), keyType, null, -1, false, null);
        // The label reflects the current encryption flag on the connection, which startup set from
        // setting 20.
        menu.addItem(-1, this.chatView.encrypted ? Resources.getString(359) : Resources.getString(360), keyType, null, -1, false, null);
        menu.addItem(-1, Resources.getString(324), keyType, null, -1, false, null);
        menu.addItem(-1, Resources.getString(188), keyType, null, -1, true, null);
        menu.finish();
        return menu;
    }

    private static ItemMenu buildOptionsMenu3() {
        byte keyType = NetworkClient.isCompact ? (byte) 1 : (byte) 2;
        ItemMenu menu = new ItemMenu(62, Resources.getString(183), false);
        // Each toggle shows 223 when its setting is 1 and 221 otherwise, even though the first
        // comparison is written the other way around.
        menu.addItem(-1, Resources.getString(27), keyType, settings.getInteger((short) 5).intValue() != 1 ? Resources.getString(221) : Resources.getString(223), -1, false, null);
        menu.addItem(-1, Resources.getString(252), keyType, settings.getInteger((short) 8).intValue() == 1 ? Resources.getString(223) : Resources.getString(221), -1, false, null);
        menu.addItem(-1, Resources.getString(184), keyType, settings.getInteger((short) 7).intValue() == 1 ? Resources.getString(223) : Resources.getString(221), -1, false, null);
        menu.addItem(-1, Resources.getString(59), keyType, null, -1, false, null);
        menu.finish();
        return menu;
    }

    private ItemMenu buildChatMenu() {
        byte keyType = NetworkClient.isCompact ? (byte) 1 : (byte) 2;
        ItemMenu root = new ItemMenu(10, Resources.getString(66), false);
        ItemMenu current = this.connector.getCurrentMenu();
        // Entries for the selected contact are added only when the list is non-empty; kind 1 gets
        // one toggle chosen by checked, kind 2 gets two or three entries depending on expandable,
        // and any other kind gets one entry.
        if (this.contactList2.size() > 0) {
            ItemMenu selected = this.contactList2.getItemAt(this.contactList2.getSelectedIndex());
            if (selected.kind != 1) {
                if (selected.kind == 2) {
                    if (selected.expandable) {
                        root.addItem(-1, Resources.getString(169), keyType, null, -1, false, null);
                        root.addItem(-1, Resources.getString(358), keyType, null, -1, false, null);
                        root.addItemWithDivider(-1, Resources.getString(256), keyType, null, -1, false, null, true);
                    } else {
                        root.addItem(-1, Resources.getString(169), keyType, null, -1, false, null);
                        root.addItemWithDivider(-1, Resources.getString(358), keyType, null, -1, false, null, true);
                    }
                } else {
                    root.addItem(-1, Resources.getString(132), keyType, null, -1, false, null);
                }
            } else {
                root.addItemWithDivider(-1, selected.checked ? Resources.getString(123) : Resources.getString(77), keyType, null, -1, false, null, true);
            }
        }
        // The entry with the "#" shortcut appears only when the controller's current menu has
        // children.
        if (current.children.size() != 0) {
            root.addItem(-1, Resources.getString(9), keyType, null, -1, true, "#");
        }
        root.addItem(-1, Resources.getString(270), keyType, null, -1, false, null);
        root.addItem(-1, Resources.getString(91), keyType, null, -1, false, null);
        root.addItem(-1, Resources.getString(76), keyType, null, -1, false, null);
        ItemMenu result = appendItems(root, this.chatMenu);
        result.finish();
        return result;
    }

    private ItemMenu buildSubMenu(ItemMenu menu) {
        byte keyType = NetworkClient.isCompact ? (byte) 1 : (byte) 2;
        ItemMenu root = new ItemMenu(2, menu.key, false);
        // The first entry switches between two labels depending on whether the menu is opened, and
        // the buddy list entries follow the core commands.
        root.addItem(-1, !menu.opened ? Resources.getString(77) : Resources.getString(123), (byte) 1, null, -1, false, null);
        root.addItem(-1, Resources.getString(139), keyType, null, -1, false, null);
        root.addItemWithDivider(-1, Resources.getString(136), keyType, null, -1, false, null, true);
        addCoreCommands(root);
        ItemMenu result = appendItems(root, this.buddyList);
        result.finish();
        return result;
    }
}
