/*
 * MainScreen is the app's main canvas. It builds ItemMenu screens, manages soft-key commands,
 * queues alerts and forms for display, and forwards user actions to the network layer. Menus are
 * pushed onto formStack or alertItems, and requests go out through dataLoader (a NetworkClient) or
 * through the tab Controller held in connector. Static fields such as currentState, screenState,
 * settings and the NetworkClient.online flag are read across methods to decide what a menu
 * contains and where an alert returns. The Command fields are assigned only in rebuildCommands, so
 * that method has to run before setSoftKeys or removeAllCommands touch them.
 */
package com.quavovia.Roshan;

import platform.AssetLoader;
import platform.BaseCanvas;
import platform.RecordStoreUtil;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import stx.core.Controller;
import stx.core.Displayer;
import stx.core.ItemMenu;
import stx.core.MediaSource;
import stx.core.NetworkConnection;

public final class MainScreen
extends BaseCanvas
implements CommandListener, Runnable {
    public AssetLoader display;
    private Main midlet;
    private TextBox chatBox;
    /**
     * Shared across instances; emptied by clearAllCaches together with the other caches.
     */
    public static Hashtable imageCache;
    public static boolean cacheEnabled = true;
    public static ItemMenu settings;
    /**
     * Written together with currentState by showAlert, so the two hold the states to use once an
     * alert is dealt with.
     */
    public static int screenState;
    public static int currentState;
    public static String currentUser;
    private Vector pendingRequests;
    /**
     * Tab key for a pending scrapbook photo; -1 means nothing is pending. It is read and reset in
     * handleMig33Command.
     */
    private int pendingContact;
    private String pendingMessage;
    public static boolean hasFocus;
    private Command closeCommand;
    private Command copyCommand;
    private Command helpCommand;
    private Command backCommand2;
    private Command exitCommand;
    private Command continueCommand;
    private Command deleteCommand;
    private Command acceptCommand;
    private Command callCommand;
    private Command appendCommand;
    private Command addFriendCommand;
    private Command clearCommand;
    private Command copyCommand2;
    private Command deleteCommand2;
    private Command viewCommand;
    private Command cancelCommand2;
    private Command moreCommand;
    private Command exitCommand2;
    private Command exitCommand3;
    private Command helpCommand2;
    private Command backCommand;
    private int lastIndex;
    public Controller connector;
    private MediaSource downloadTask;
    private ItemMenu currentMenu;
    public NetworkConnection chatView;
    private int captureStep;
    public Vector contacts;
    public Vector extraMenuItems;
    public Vector buddyList;
    public Vector conversations;
    public Vector history;
    public Vector deletedItems;
    public Vector archivedItems;
    public Vector contactList3;
    public Vector listItems;
    public static int cursorY;
    private Vector menuItems;
    public Vector contactItems;
    public Vector formStack;
    private NetworkClient dataLoader;
    public Vector alertItems;
    public Vector chatMenu;
    private Displayer itemList;
    /**
     * While non-null, startDownload ignores new requests; it holds the URL of the download already
     * started.
     */
    private static String lastPhone;
    public ItemMenu contactList2;
    public static int selectedIndex;
    /**
     * Two-slot record of the soft keys last set by setSoftKeys, compared by reference to skip
     * needless command rebuilds.
     */
    private Command[] menuCommands;
    private static String[] menuLabels;
    private boolean isBusy;
    private static Vector pendingItems;
    public static byte dialogMode;
    public static boolean confirmOpen;
    public static Graphics screenGraphics;
    private Command backCommand3;
    private Command backCommand4;
    public static String userName;
    public static String chatText;
    public static int contentWidth;
    public static int lineHeight = 12;
    /**
     * Also used as the requested width and height of list thumbnails in buildThumbnailUrl.
     */
    public static int listItemHeight = 25;
    public static int offsetX;
    public static Font labelFont;
    /**
     * Stage marker from 85 to 88, read by processPendingStep and getStateTitle to choose the
     * request and the title.
     */
    public int currentOption;
    /**
     * Set to 4 by processPendingStep when none of the optional requests applies.
     */
    public int pendingStage;
    /**
     * Together with the three has*Flag fields below, these gate which steps processPendingStep may
     * send.
     */
    public static boolean allowPoll;
    public static boolean canRetry;
    public static boolean hasVideoFlag;
    public static boolean hasAudioFlag;
    public static boolean hasLocationFlag;
    public static String defaultLabel;
    public static String defaultChannel;
    public static String baseUrl;

    /**
     * The title comes from setting 1, or from string 190 when that setting is null. The single
     * fixed entry gets state 1 while online and state 2 while offline. Core commands are added
     * next, then the history items, and the returned menu is built before it is handed back.
     */
    private ItemMenu buildHomeMenu() {
        int state;
        if (NetworkClient.online) {
            state = 1;
        } else {
            state = 2;
        }
        ItemMenu menuAlias = new ItemMenu(51, settings.getValue((short) 1) != null ? settings.getValue((short) 1) : Resources.getString(190), false);
        menuAlias.add(-1, Resources.getString(323), (byte)state, null, -1, false, null, true);
        MainScreen.addCoreCommands(menuAlias);
        ItemMenu menu = MainScreen.appendItems(menuAlias, this.history);
        menu.build();
        return menu;
    }

    /**
     * Returns false for both a null string and a zero-length string, so callers need not check for
     * null themselves.
     */
    private static boolean isTextNonEmpty(TextBox box) {
        if (box.getString() == null) return false;
        if (box.getString().length() <= 0) return false;
        return true;
    }

    /**
     * Prefers the font baseline position when it exceeds 4 and otherwise falls back to the full
     * font height; a baseline of 3 yields getHeight().
     */
    public static int getLineHeight(Graphics graphics) {
        if (graphics.getFont().getBaselinePosition() > 4) {
            return graphics.getFont().getBaselinePosition();
        }
        return graphics.getFont().getHeight();
    }

    // Relative paths are resolved against the configured server and sized to a list thumbnail.
    public static String buildThumbnailUrl(String url) {
        // The "http" prefix test also passes "https" links unchanged. For a relative path "/a.png"
        // with listItemHeight 25, the result is the setting-9 value + "/a.png?w=25&h=25&a=1&c=1".
        if (url.startsWith("http")) return url;
        return new StringBuffer().append(settings.getValue((short) 9)).append(url).append("?w=").append(listItemHeight).append("&h=").append(listItemHeight).append("&a=1&c=1").toString();
    }

    /**
     * Under MIDP, platformRequest returns true when the MIDlet must exit before the call can
     * start, so the app destroys itself only in that case. A failure raises an alert of type 21
     * that keeps the current states.
     */
    public final void dialNumber(String number) {
        try {
            if (!this.midlet.platformRequest(new StringBuffer().append("tel:").append(number).toString())) return;
            this.midlet.notifyDestroyed();
            return;
        }
        catch (Exception ex) {
            this.showAlert(Resources.getString(315), currentState, Resources.getString(120), screenState, 21, -1);
            return;
        }
    }

    /**
     * Unlike dialNumber, this always calls notifyDestroyed after the request, whatever
     * platformRequest returns. On failure the exception message is appended to the alert text.
     */
    private void openPlatformUrl(String url) {
        try {
            this.midlet.platformRequest(url);
            this.midlet.notifyDestroyed();
            return;
        }
        catch (Exception ex) {
            this.showAlert(new StringBuffer().append(Resources.getString(317)).append(ex.getMessage()).toString(), currentState, Resources.getString(120), screenState, 2, -1);
            return;
        }
    }

    // Sends the next enabled request of the 85..88 sequence; when none is left the stage becomes 4.
    public final synchronized void processPendingStep() {
        // Each step needs its setting to equal 1, its capability flag to be set, and currentOption
        // not past that stage. The first step alone requires currentOption to be exactly 85. For
        // example, with currentOption 85, video disabled and audio enabled, currentOption becomes
        // 86 and request 206 is sent with argument 4. Calling again without changing currentOption
        // matches and sends the same step again.
        if (readSetting(4) == 1 && this.currentOption == 85 && hasVideoFlag) {
            this.dataLoader.send((short)206, 2, 1, false);
            return;
        }
        if (readSetting(5) == 1 && this.currentOption <= 86 && hasAudioFlag) {
            this.currentOption = 86;
            this.dataLoader.send((short)206, 4, 1, false);
            return;
        }
        if (readSetting(3) == 1 && this.currentOption <= 87 && hasLocationFlag) {
            this.currentOption = 87;
            this.dataLoader.send((short)206, 6, 1, false);
            return;
        }
        if (readSetting(7) == 1 && this.currentOption <= 88 && allowPoll) {
            this.currentOption = 88;
            this.dataLoader.send((short)206, 3, 1, false);
            return;
        }
        this.pendingStage = 4;
    }

    /**
     * Maps the stage in currentOption to its resource title; any value outside 85 to 88 gives
     * null.
     */
    private String getStateTitle() {
        if (this.currentOption == 85) {
            return Resources.getString(206);
        }
        if (this.currentOption == 86) {
            return Resources.getString(344);
        }
        if (this.currentOption == 87) {
            return Resources.getString(141);
        }
        if (this.currentOption == 88) {
            return Resources.getString(18);
        }
        return null;
    }

    /**
     * Shows the progress text from string 170 unless the caller asks for silence. The message is
     * sent either way.
     */
    public final void showMessage(String message, boolean silent) {
        if (!silent) {
            this.showProgress(Resources.getString(170));
        }
        this.dataLoader.send(message, false);
    }

    /**
     * Commands are removed and re-added only when either key differs by reference from the
     * recorded pair. Repeating the same pair therefore leaves the displayed commands untouched,
     * though the record is still refreshed.
     */
    private void setSoftKeys(Command first, Command second) {
        if (this.menuCommands[0] != first || this.menuCommands[1] != second) {
            this.removeAllCommands();
            if (first != null) {
                this.addCommand(first);
            }
            if (second != null) {
                this.addCommand(second);
            }
        }
        this.menuCommands[0] = first;
        this.menuCommands[1] = second;
    }

    /**
     * Opens a new ItemMenu from the bytes only when no menu exists or the previous one is closed;
     * otherwise the data is dropped.
     */
    public final void loadImage(byte[] data, String name) {
        if (this.currentMenu == null || this.currentMenu.isClosed()) {
            this.currentMenu = new ItemMenu(data);
            this.currentMenu.open();
        }
    }

    /**
     * Synchronized so two threads cannot both pass the lastPhone check. The request is also
     * refused while offline, and then lastPhone stays unset.
     */
    public final synchronized void startDownload(String url, int type) {
        if (lastPhone != null) return;
        if (!NetworkClient.online) return;
        lastPhone = url;
        this.dataLoader.send(url, type);
    }

    private static void clearLegacyStores() {
        // Each store is cleared in its own try block, so a failure on "25" does not stop the
        // attempt on "26". All errors are swallowed.
        try {
            RecordStoreUtil.clearStore("25", -115, 0);
        }
        catch (Exception ex) {
        }
        try {
            RecordStoreUtil.clearStore("26", -115, 0);
            return;
        }
        catch (Exception ex) {
            return;
        }
    }

    public static final void closeRecordStores() {
        // Clears store "32" with the same arguments used for the other stores, ignoring any
        // exception.
        try {
            RecordStoreUtil.clearStore("32", -115, 0);
            return;
        }
        catch (Exception ex) {
            return;
        }
    }

    public static final void closeStoreQuietly(RecordStore store) {
        // Accepts null, and swallows close errors so callers can use it in cleanup paths.
        try {
            if (store != null) {
                store.closeRecordStore();
            }
            return;
        }
        catch (Exception ex) {
            return;
        }
    }

    private void resetInput() {
        // Moves to state 7, drops the recorded soft keys, and shows an emptied chatBox.
        // backCommand3 then refers to the current backCommand4 instance.
        currentState = 7;
        this.clearScreens();
        this.clearSoftKeys();
        this.chatBox.setString("");
        this.display.setCurrent(this.chatBox);
        this.backCommand3 = this.backCommand4;
    }

    /**
     * Detaches the soft-key set from the canvas and then clears menuCommands, so the next
     * setSoftKeys call sees a change and adds its commands again.
     */
    private void removeAllCommands() {
        this.removeCommand(this.copyCommand);
        this.removeCommand(this.closeCommand);
        this.removeCommand(this.backCommand);
        this.removeCommand(this.helpCommand);
        this.removeCommand(this.backCommand2);
        this.removeCommand(this.exitCommand);
        this.removeCommand(this.continueCommand);
        this.removeCommand(this.deleteCommand);
        this.removeCommand(this.acceptCommand);
        this.removeCommand(this.callCommand);
        this.removeCommand(this.appendCommand);
        this.removeCommand(this.deleteCommand2);
        this.removeCommand(this.viewCommand);
        this.removeCommand(this.cancelCommand2);
        this.removeCommand(this.moreCommand);
        this.removeCommand(this.exitCommand2);
        this.removeCommand(this.exitCommand3);
        this.removeCommand(this.helpCommand2);
        this.clearSoftKeys();
    }

    /**
     * Old instances are removed first because a Canvas tracks commands by object identity. Once
     * the fields are replaced, the old objects could no longer be removed. In MIDP, type 4 is
     * Command.OK and type 2 is Command.BACK, all at priority 1.
     */
    public final void rebuildCommands() {
        this.removeCommand(this.backCommand4);
        this.removeCommand(this.closeCommand);
        this.removeCommand(this.copyCommand);
        this.removeCommand(this.helpCommand);
        this.removeCommand(this.backCommand2);
        this.removeCommand(this.deleteCommand);
        this.removeCommand(this.backCommand);
        this.removeCommand(this.continueCommand);
        this.removeCommand(this.exitCommand);
        this.removeCommand(this.acceptCommand);
        this.removeCommand(this.callCommand);
        this.removeCommand(this.appendCommand);
        this.removeCommand(this.addFriendCommand);
        this.removeCommand(this.clearCommand);
        this.removeCommand(this.copyCommand2);
        this.removeCommand(this.deleteCommand2);
        this.removeCommand(this.viewCommand);
        this.removeCommand(this.cancelCommand2);
        this.removeCommand(this.moreCommand);
        this.removeCommand(this.exitCommand2);
        this.removeCommand(this.exitCommand3);
        this.removeCommand(this.helpCommand2);
        this.backCommand4 = new Command(Resources.getString(281), 4, 1);
        this.closeCommand = new Command(Resources.getString(191), 4, 1);
        this.copyCommand = new Command(Resources.getString(278), 4, 1);
        this.helpCommand = new Command(Resources.getString(106), 4, 1);
        this.backCommand2 = new Command(Resources.getString(88), 4, 1);
        this.deleteCommand = new Command(Resources.getString(53), 4, 1);
        this.backCommand = new Command(Resources.getString(74), 2, 1);
        this.continueCommand = new Command(Resources.getString(29), 2, 1);
        this.exitCommand = new Command(Resources.getString(121), 2, 1);
        this.acceptCommand = new Command(Resources.getString(348), 4, 1);
        this.callCommand = new Command(Resources.getString(214), 2, 1);
        this.appendCommand = new Command(Resources.getString(153), 4, 1);
        this.addFriendCommand = new Command(Resources.getString(154), 4, 1);
        this.clearCommand = new Command(Resources.getString(60), 4, 1);
        this.copyCommand2 = new Command(Resources.getString(155), 4, 1);
        this.deleteCommand2 = new Command(Resources.getString(103), 4, 1);
        this.viewCommand = new Command(Resources.getString(222), 4, 1);
        this.cancelCommand2 = new Command(Resources.getString(52), 2, 1);
        this.moreCommand = new Command(Resources.getString(29), 2, 1);
        this.exitCommand2 = new Command(Resources.getString(342), 2, 1);
        this.exitCommand3 = new Command(Resources.getString(251), 4, 1);
        this.helpCommand2 = new Command(Resources.getString(244), 2, 1);
    }

    /**
     * Empties each data list in place. Holders of these Vector references see the empty lists
     * rather than new objects.
     */
    public final void clearAllLists() {
        this.contactItems.removeAllElements();
        this.extraMenuItems.removeAllElements();
        this.buddyList.removeAllElements();
        this.conversations.removeAllElements();
        this.chatMenu.removeAllElements();
        this.contacts.removeAllElements();
        this.listItems.removeAllElements();
        this.history.removeAllElements();
        this.deletedItems.removeAllElements();
        this.archivedItems.removeAllElements();
        this.contactList3.removeAllElements();
    }

    /**
     * Resets resource, view, tab and contact-list caches, then the shared image cache.
     */
    public final void clearAllCaches() {
        Resources.clearCache();
        this.chatView.clear();
        this.connector.reset();
        this.contactList2.clear();
        imageCache.clear();
    }

    public final void refreshTabs() {
        this.connector.refresh();
    }

    private ItemMenu getActiveItem() {
        return this.connector.getCurrent();
    }

    /**
     * Two entries, both in state 1 and both with value 0, built before return.
     */
    private static ItemMenu buildHelpMenu() {
        ItemMenu menu = new ItemMenu(62, Resources.getString(48), false);
        menu.add(-1, Resources.getString(50), (byte)1, null, 0, false, null);
        menu.add(-1, Resources.getString(51), (byte)1, null, 0, false, null);
        menu.build();
        return menu;
    }

    /**
     * Sets both static states before queuing, so whatever consumes alertItems sees where the alert
     * belongs. The flags value is stored on the menu unchanged.
     */
    public final void showAlert(String title, int state, String body, int screen, int type, int flags) {
        ItemMenu menu;
        currentState = state;
        screenState = screen;
        menu = new ItemMenu(type, body, false, false);
        menu.flags = flags;
        menu.setTitle(title);
        this.alertItems.addElement(menu);
    }

    /**
     * The menu is built before it is pushed, so items on formStack are always in built form.
     */
    public final void addPendingItem(ItemMenu menu) {
        menu.build();
        this.formStack.addElement(menu);
    }

    public final void vibrate(int duration) {
        this.midlet.deviceDisplay.vibrate(500);
    }

    /**
     * Only forgets the recorded pair and attaches nothing, forcing setSoftKeys to re-add its
     * commands next time.
     */
    private void clearSoftKeys() {
        this.menuCommands[0] = null;
        this.menuCommands[1] = null;
    }

    /**
     * Dispatches on the type of the selected contact-list item; types other than 1 to 4 do
     * nothing.
     */
    private void handleItemAction() {
        ItemMenu item = this.contactList2.getItemAt(this.contactList2.getSelectedIndex());
        switch (item.type) {
            case 1: {
                // While the list is busy and the client is online, the selection is refreshed and
                // the whole screen repainted instead of toggling. When offline, the busy flag does
                // not stop the toggle below.
                if (this.contactList2.busy) {
                    if (NetworkClient.online) {
                        this.refreshSelection();
                        this.clearScreens();
                        this.setRepaintFlags(Integer.MAX_VALUE);
                        return;
                    }
                }
                ItemMenu list = this.contactList2;
                boolean bl = !this.contactList2.getItemAt(this.contactList2.getSelectedIndex()).expanded;
                list.setExpanded(bl, this.contactList2.getSelectedIndex());
                this.copySelectedNames();
                // On the first expand that needs data, a disabled child holding the waiting text
                // from string 238 is shown, or an existing one is reset. The fetch is then
                // requested with flag 1.
                if (item.needsUpdate) {
                    item.needsUpdate = false;
                    ItemMenu found = this.contactList2.findItem(item.itemId);
                    if (found == null) {
                        ItemMenu created = new ItemMenu(Resources.getString(238), 3, item.itemId, 44, null, null);
                        created.enabled = false;
                        this.contactList2.addItem(created, false);
                    } else {
                        found.enabled = false;
                        found.status = Resources.getString(238);
                    }
                    this.dataLoader.send(item.itemId, (byte)1);
                }
                this.setRepaintFlags(2);
                return;
            }
            case 2: {
                // Type 2 items carry the text to send in their status field.
                this.showMessage(item.status, false);
                return;
            }
            case 3: {
                if (this.contactList2.busy) {
                    if (NetworkClient.online) {
                        this.refreshSelection();
                        this.clearScreens();
                        this.setRepaintFlags(Integer.MAX_VALUE);
                        return;
                    }
                }
                // A type 3 item without a URL is handled under the list lock. A removable entry
                // with the same id is dropped, and the item is marked disabled and waiting before
                // the request with flag 0 is sent.
                if (item.url == null) {
                    ItemMenu found;
                    ItemMenu itemMenu = this.contactList2;
                    synchronized (itemMenu) {
                        found = this.contactList2.getItemById((int)item.itemId);
                        if (found.removable) {
                            this.contactList2.removeItem(found.itemId);
                        }
                        item.enabled = false;
                        item.status = Resources.getString(238);
                        this.dataLoader.send(item.itemId, (byte)0);
                        this.setRepaintFlags(2);
                        return;
                    }
                }
                this.openUrl(item.url, null, true, true);
                return;
            }
            case 4: {
                this.openUrl(item.url, null, true, true);
                return;
            }
        }
    }

    // Links of the form "mig33:action(argument)" run an in-app action; any other link is opened as a page.
    private void handleMig33Command(String command) {
        // Screens are cleared for every link, even for unknown actions that return without a
        // repaint.
        this.clearScreens();
        if (command.startsWith("mig33:")) {
            String call = command.substring("mig33:".length());
            // The action is the text before the first "(" and the argument is everything between
            // it and the last character. For example, "joinChatroom(lobby)" gives action
            // "joinChatroom" and argument "lobby". A call without "(" throws from substring.
            String action = call.substring(0, call.indexOf("("));
            String arg = call.substring(call.indexOf("(") + 1, call.length() - 1);
            if (action.equals("sendScrapbookPhoto")) {
                Controller connector = this.connector;
                // Holding the connector lock keeps the tab index stable between lookup, update and
                // save.
                synchronized (connector) {
                    int index = this.connector.findIndex(this.pendingContact, this.pendingMessage);
                    if (index != -1) {
                        ItemMenu item = this.connector.getItemAt(index);
                        item.add(0, settings.getValue((short) 1), Resources.getString(282), null, (short)1, -1, -1, null);
                        // The send variant that takes the item's text is used only when the item
                        // has no index and a non-null text; every other case uses the
                        // name-and-index variant.
                        if (item.getIndex() == -1) {
                            if (item.text == null) {
                                if (item.getIndex() == -1 && item.text == null) {
                                    this.dataLoader.send((short)item.getId(), item.getName(), item.getIndex(), arg, null, (short)5, -1);
                                }
                            } else {
                                this.dataLoader.send((short)item.getId(), item.text, arg, item.getText(), null, (short)5, -1);
                            }
                        } else {
                            this.dataLoader.send((short)item.getId(), item.getName(), item.getIndex(), arg, null, (short)5, -1);
                        }
                        this.connector.save();
                        // The index is looked up again after save, since the tab's position may
                        // change. The pending key is cleared only when a tab was found at the
                        // start.
                        index = this.connector.findIndex(this.pendingContact, this.pendingMessage);
                        if (index != -1) {
                            this.connector.selectTab(index);
                        }
                        this.pendingMessage = null;
                        this.pendingContact = -1;
                    }
                }
                return;
            }
            if (action.equals("uploadPhotoToScrapbook")) {
                // Both upload actions push a server menu and fall through to the full repaint
                // below. setDisplayPicture is matched by prefix, not by equality.
                this.formStack.addElement(MainScreen.buildServerMenu(26));
            } else {
                if (action.equals("invokeNativeBrowser")) {
                    this.openPlatformUrl(arg);
                    return;
                }
                if (action.startsWith("setDisplayPicture")) {
                    this.formStack.addElement(MainScreen.buildServerMenu(55));
                } else {
                    if (action.equals("inviteFriend")) {
                        this.showNotice(arg);
                        return;
                    }
                    if (action.equals("privateChat")) {
                        this.sendMessage(arg);
                        return;
                    }
                    if (action.equals("call")) {
                        this.showTextForm(null, arg);
                        return;
                    }
                    if (action.equals("sms")) {
                        this.beginLogin(arg);
                        return;
                    }
                    if (action.equals("updateStatus")) {
                        this.showError();
                        return;
                    }
                    if (action.equals("joinChatroom")) {
                        this.showMessage(arg, false);
                        return;
                    }
                    if (!action.equals("closeTab")) {
                        return;
                    }
                    // Integer.parseInt throws on a non-numeric argument. Values 0 to 3 map to tab
                    // kinds 1, 2, 8 and 7, and any other value leaves index at -1, so no tab is
                    // selected.
                    int cmd = Integer.parseInt(arg);
                    // Reapplies the current sort mode before the tab lookup.
                    this.connector.setSortMode(this.connector.sortMode);
                    int index = -1;
                    switch (cmd) {
                        case 0: {
                            index = this.connector.indexOfTab(1);
                            break;
                        }
                        case 1: {
                            index = this.connector.indexOfTab(2);
                            break;
                        }
                        case 2: {
                            index = this.connector.indexOfTab(8);
                            break;
                        }
                        case 3: {
                            index = this.connector.indexOfTab(7);
                            break;
                        }
                    }
                    if (index != -1) {
                        this.connector.selectTab(index);
                    }
                }
            }
            this.setRepaintFlags(Integer.MAX_VALUE);
            return;
        }
        // Anything without the scheme prefix is opened as a page URL built with defaultChannel.
        this.openUrl(Resources.buildUrl(command, defaultChannel), null, true, true);
    }

    /**
     * All four entries share one state: 1 when online, 2 when offline. The third entry's label
     * switches on hasFocus.
     */
    private static ItemMenu buildOptionsMenu() {
        int state;
        if (!NetworkClient.online) {
            state = 2;
        } else {
            state = 1;
        }
        ItemMenu menu = new ItemMenu(59, Resources.getString(203), false);
        menu.add(-1, Resources.getString(195), (byte)state, null, -1, false, null);
        menu.add(-1, Resources.getString(194), (byte)state, null, -1, false, null);
        menu.add(-1, !hasFocus ? Resources.getString(31) : Resources.getString(192), (byte)state, null, -1, false, null);
        menu.add(-1, Resources.getString(146), (byte)state, null, -1, false, null);
        menu.build();
        return menu;
    }

    // Lists the capture sizes; the stored choice is marked with "*" and sizes without a counter are shown disabled.
    private static ItemMenu buildResolutionMenu() {
        // Setting 8 holds the value of the chosen entry, matching the last argument of each add.
        // The default entry from string 49 is always in state 1. For example, if setting 8 is 2
        // and readCounter(2) returns 0, "240x320" carries the "*" mark but is shown in state 2.
        int selected = readSetting(8);
        ItemMenu menu = new ItemMenu(36, Resources.getString(50), false);
        menu.add(-1, Resources.getString(49), (byte)1, selected == 0 ? "*" : null, 0, false, null);
        menu.add(-1, "120x160", (byte)(MainScreen.readCounter(1) != 0 ? 1 : 2), selected == 1 ? "*" : null, 1, false, null);
        menu.add(-1, "240x320", (byte)(MainScreen.readCounter(2) == 0 ? 2 : 1), selected == 2 ? "*" : null, 2, false, null);
        menu.add(-1, "288x352", (byte)(MainScreen.readCounter(3) != 0 ? 1 : 2), selected == 3 ? "*" : null, 3, false, null);
        menu.add(-1, "480x640", (byte)(MainScreen.readCounter(4) != 0 ? 1 : 2), selected == 4 ? "*" : null, 4, false, null);
        menu.add(-1, "160x120", (byte)(MainScreen.readCounter(5) != 0 ? 1 : 2), selected == 5 ? "*" : null, 5, false, null);
        menu.add(-1, "320x240", (byte)(MainScreen.readCounter(6) != 0 ? 1 : 2), selected == 6 ? "*" : null, 6, false, null);
        menu.add(-1, "352x288", (byte)(MainScreen.readCounter(7) == 0 ? 2 : 1), selected == 7 ? "*" : null, 7, false, null);
        menu.add(-1, "640x480", (byte)(MainScreen.readCounter(8) == 0 ? 2 : 1), selected == 8 ? "*" : null, 8, false, null);
        menu.build();
        return menu;
    }
}
