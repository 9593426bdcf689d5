/*
 * Main canvas that turns static state flags and Resources strings into ItemMenu option menus and
 * drives login, URL opening and history screens through the shared connector, groupView, chatView
 * and dataLoader objects. Most menu builders pick icon index 1 when NetworkClient.online is true
 * and 2 when it is false, add fixed entries, optionally merge an extra Vector through appendItems,
 * and call finish last. The four option flags canRetry, allowPoll, hasVideoFlag and
 * hasLocationFlag decide which of option codes 85 to 88 buildSettingsMenu lists, and
 * buildOptionsMenu2 then reads currentOption to build the menu for one of them. Screen-changing
 * steps end with clearScreens and setRepaintFlags(2147483647).
 */
package com.quavovia.Roshan;

import a.BaseCanvas;
import a.RecordStoreUtil;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

import stx.a.Controller;
import stx.a.Dialog;
import stx.a.Displayer;
import stx.a.ItemMenu;
import stx.a.Navigator;
import stx.a.NetworkConnection;
import stx.a.PollThread;

/**
 * Main application screen.
 */
public final class MainScreen extends BaseCanvas
        implements CommandListener, Runnable {

    private static int lastAction = 0;
    private static String lastPhone;
    private static String footerText;

    public static String userName = null;
    public static boolean confirmOpen;
    public static int bottomY;
    public static String chatText;
    public static boolean hasVideoFlag;
    public static byte dialogMode;
    public static Graphics screenGraphics;
    /**
     * When false, beginLogin shows an alert instead of the text input, and continueWithState with
     * mode 0 or 1 stops at screenState 41.
     */
    public static boolean cacheEnabled = true;
    public static int frameCount;
    public static Font labelFont;
    /**
     * Stays 0 until set elsewhere; sizeChanged does nothing while it is 0.
     */
    public static int screenWidth = 0;
    public static boolean busyFlag;
    public static String badgeText;
    public static boolean hasAudioFlag;
    public static int screenHeight;
    public static boolean blogsEnabled;
    public static int titleBarHeight;
    public static String currentUser;
    /**
     * Each of canRetry, allowPoll, hasVideoFlag and hasLocationFlag enables option 85, 86, 87 or
     * 88; busyFlag, hasAudioFlag, confirmOpen and blogsEnabled are the matching second flags that
     * switch the prompt text.
     */
    public static boolean canRetry;
    public static String defaultLabel;
    public static boolean allowPoll;
    public static ItemMenu settings;
    public static String hintText;
    public static int retryCount;
    public static boolean hasLocationFlag;
    public static int counterWidth;
    public static boolean hasPendingError;
    public static int screenState;
    public static int currentState;
    private Command backCommand;
    private Main midlet;
    private Displayer itemList;
    private ItemMenu currentMenu;
    private NetworkClient dataLoader;
    private TextBox inputBox;
    private TextBox chatBox;
    private Command clearCommand;
    private Command exitCommand3;
    private boolean isBusy;
    public long lastUpdateTime;
    public PollThread contactList;
    public Navigator groupView;
    public NetworkConnection chatView;
    public Controller connector;
    public Dialog dialog;
    /**
     * Vectors of ItemMenu entries with position, key and iconIndex; appendItems merges contacts
     * into the list menu, contactItems into the context menu, extraMenuItems into the account menu
     * and listItems into the confirm menu.
     */
    public Vector contacts;
    public ItemMenu activeForm;
    public Dialog accountSelector;
    public Vector contactItems;
    public Vector extraMenuItems;
    public ItemMenu contactList2;
    public Vector listItems;
    public ItemMenu dragItem;
    /* Stack of open menus */
    public Vector formStack;
    public boolean enabled;
    /**
     * Option code 85 to 88 that buildOptionsMenu2 switches on; continueWithState resets it to 85.
     */
    public int currentOption;
    public int cursorY;

    /* Builds the option menu for the given item */
    private ItemMenu buildAccountMenu(ItemMenu sourceItem, boolean hasChildren, boolean isOnline) {
        // Title falls back in order: label if not empty, else altLabel if not empty, else resource
        // 191.
        String title;
        if (Resources.isEmpty(sourceItem.label)) {
            if (!Resources.isEmpty(sourceItem.altLabel))
                title = sourceItem.altLabel;
            else
                title = Resources.getString(191);
        } else {
            title = sourceItem.label;
        }
        ItemMenu result = new ItemMenu(1, title, false);

        int baseIconIdx;
        if (!NetworkClient.online) {
            baseIconIdx = 2;
        } else {
            baseIconIdx = 1;
        }
        // Entries added only when isOnline is false; for kind 99 with a null altLabel the first
        // entry always gets icon 2, even when the network is online.
        if (!isOnline) {
            if (sourceItem.kind == 99) {
                if (sourceItem.altLabel == null)
                    result.addItem(-1, Resources.getString(237), (byte) 2, null, -1, false, null);
                else
                    result.addItem(-1, Resources.getString(271), (byte) baseIconIdx, null, -1, false, null);
            } else
                result.addItem(-1, Resources.getString(237), (byte) baseIconIdx, null, -1, false, null);

            result.addItem(-1, Resources.getString(41), (byte) baseIconIdx, null, -1, false, null);
            result.addItem(-1, Resources.getString(299), (byte) baseIconIdx, null, -1, false, null);
            if (sourceItem.altLabel != null)
                result.addItem(-1, Resources.getString(333), (byte) baseIconIdx, null, -1, false, null);
        }

        // Only an item with no children and isOnline false gets entry 204, the core commands and
        // extraMenuItems; e.g. kind 5, altLabel null, hasChildren false, isOnline false gives 237,
        // 41, 299, 204, core commands, then extras.
        if (!hasChildren && !isOnline) {
            result.addItem(-1, Resources.getString(204), (byte) baseIconIdx, null, -1, true, null, true);

            addCoreCommands(result);

            result = appendItems(result, extraMenuItems);
        } else {
            // Entries that need altLabel; kind 99 skips entry 110.
            if (sourceItem.altLabel != null) {
                result.addItem(-1, Resources.getString(133), (byte) baseIconIdx, null, -1, false, null);
                result.addItem(-1, Resources.getString(185), (byte) baseIconIdx, null, -1, false, null);
                result.addItem(-1, Resources.getString(38), (byte) baseIconIdx, null, -1, false, null);
                if (sourceItem.kind != 99)
                    result.addItem(-1, Resources.getString(110), (byte) baseIconIdx, null, -1, false, null);
                result.addItem(-1, Resources.getString(334), (byte) baseIconIdx, null, -1, false, null);
            }

            result.addItem(-1, Resources.getString(205), (byte) baseIconIdx, null, -1, true, null);
            result.addItem(-1, Resources.getString(107), (byte) baseIconIdx, null, -1, false, null);
            result.addItem(-1, Resources.getString(96), (byte) baseIconIdx, null, -1, false, null);
        }
        // finish runs after appendItems, so merged extras are included.
        result.finish();
        return result;
    }

    /* Builds the menu for the option held in currentOption (85 to 88) */
    public final ItemMenu buildOptionsMenu2() {
        // Example: currentOption 86 with allowPoll true, readSetting(5) 1 and hasAudioFlag false
        // gives prompt 296, etype 4, action text 223 and button icon 1. Any other option value
        // keeps etype 0, prompt 296 and icon 2.
        int etype = 0;
        int iconIdx = 0;
        String prompt = Resources.getString(296);
        int settingSet = 0;
        switch (currentOption) {
            case 85:
                if (canRetry)
                    iconIdx = 1;
                if (readSetting(4) == 1)
                    settingSet = 1;
                if (busyFlag)
                    prompt = Resources.getString(297);
                etype = 2;
                break;
            case 86:
                if (allowPoll)
                    iconIdx = 1;
                if (readSetting(5) == 1)
                    settingSet = 1;
                if (hasAudioFlag)
                    prompt = Resources.getString(297);
                etype = 4;
                break;
            case 87:
                if (hasVideoFlag)
                    iconIdx = 1;
                if (readSetting(3) == 1)
                    settingSet = 1;
                if (confirmOpen)
                    prompt = Resources.getString(297);
                etype = 6;
                break;
            case 88:
                if (hasLocationFlag)
                    iconIdx = 1;
                if (readSetting(7) == 1)
                    settingSet = 1;
                if (blogsEnabled)
                    prompt = Resources.getString(297);
                etype = 3;
                break;
            default:
        }

        ItemMenu sourceItem = new ItemMenu(24, getStateTitle(), false);
        // etype is passed as the fifth addItem argument of the first entry only.
        sourceItem.addItem(-1, prompt, (byte) 1, null, etype, false, null);
        sourceItem.addItem(-1, Resources.getString(108), (byte) 1, null, -1, false, null, true);
        String selectText = Resources.getString(27);
        String actionText;
        if (settingSet != 0)
            actionText = Resources.getString(223);
        else
            actionText = Resources.getString(221);
        sourceItem.addItem(-1, selectText, (byte) 1, actionText, -1, false, null);
        String buttonText = Resources.getString(255);
        int buttonIdx;
        if (iconIdx != 0)
            buttonIdx = 1;
        else
            buttonIdx = 2;
        sourceItem.addItem(-1, buttonText, (byte) buttonIdx, null, -1, false, null);
        sourceItem.finish();
        return sourceItem;
    }

    /* Builds the menu listing the available options */
    private static ItemMenu buildSettingsMenu() {
        ItemMenu sourceItem = new ItemMenu(27, Resources.getString(188), false);
        // The else belongs to the inner if, so the header appears only when at least one option is
        // available; it reads 295 when any second flag is set, else 294.
        if (canRetry || allowPoll || hasVideoFlag || hasLocationFlag)
            if (busyFlag || hasAudioFlag || confirmOpen || blogsEnabled)
                sourceItem.addItem(-1, Resources.getString(295), (byte) 1, null, -1, false, null);
            else
                sourceItem.addItem(-1, Resources.getString(294), (byte) 1, null, -1, false, null);
        // The fifth argument 85 to 88 is the code that buildOptionsMenu2 later switches on through
        // currentOption.
        if (canRetry)
            sourceItem.addItem(-1, Resources.getString(206), (byte) 1, null, 85, true, null);

        if (allowPoll)
            sourceItem.addItem(-1, Resources.getString(344), (byte) 1, null, 86, true, null);

        if (hasVideoFlag)
            sourceItem.addItem(-1, Resources.getString(141), (byte) 1, null, 87, true, null);

        if (hasLocationFlag)
            sourceItem.addItem(-1, Resources.getString(18), (byte) 1, null, 88, true, null);

        // Entry 14 is added when at least one of the four options is unavailable; buildAboutMenu2
        // uses the same test.
        if (!canRetry || !allowPoll || !hasVideoFlag || !hasLocationFlag)
            sourceItem.addItem(-1, Resources.getString(14), (byte) 1, null, -1, true, null);

        sourceItem.finish();
        return sourceItem;
    }

    /**
     * Fixed three-entry menu with icon by network state, plus entry 14 under the same condition as
     * buildSettingsMenu.
     */
    private static ItemMenu buildAboutMenu2() {
        int baseIcon;
        if (NetworkClient.online)
            baseIcon = 1;
        else
            baseIcon = 2;
        ItemMenu sourceItem = new ItemMenu(62, Resources.getString(12), false);
        sourceItem.addItem(-1, Resources.getString(40), (byte) baseIcon, null, -1, false, null);
        sourceItem.addItem(-1, Resources.getString(39), (byte) baseIcon, null, -1, false, null);
        sourceItem.addItem(-1, Resources.getString(15), (byte) baseIcon, null, -1, false, null);

        if (!canRetry || !allowPoll || !hasVideoFlag || !hasLocationFlag) {
            sourceItem.addItem(-1, Resources.getString(14), (byte) baseIcon, null, -1, true, null);
        }
        sourceItem.finish();
        return sourceItem;
    }

    /* Returns the position of the key followed by a space in the text, or -1 for empty text */
    public static int indexOfKey(short key, String text) {
        // Empty text returns -1 without searching; null text throws. Matching is a plain substring
        // search: key 12 in "5 12 7" gives 2, and it also matches inside "112 ".
        int i = -1;
        if (text.length() != 0) {
            i = text.indexOf(new StringBuffer().append("").append(key).append(" ").toString());
        }
        return i;
    }

    /**
     * Removing first means the command is never added twice; false leaves it removed.
     */
    public final void setToggleCommand(boolean flag) {
        ((Displayable) chatBox).removeCommand(clearCommand);
        if (flag) {
            ((Displayable) chatBox).addCommand(clearCommand);
        }
    }

    /* Inserts the given entries into the menu at their positions */
    private static ItemMenu appendItems(ItemMenu menuItem, Vector list) {
        // Returns the same instance it was given; a null or empty list leaves it unchanged.
        ItemMenu resultItem = menuItem;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                ItemMenu curItem = (ItemMenu) list.elementAt(i);
                if (resultItem.items.size() != 0) {
                    // Positions past the end are clamped to the end: with 3 items, position 5
                    // inserts at 3 and position 1 inserts at 1. Entries go in list order, so each
                    // insert shifts later positions.
                    if (curItem.position > resultItem.items.size() - 1)
                        resultItem.addItem(-1, resultItem.items.size(), curItem.key, (byte) 1, null, curItem.iconIndex, false, null, false);
                    else
                        resultItem.addItem(-1, curItem.position, curItem.key, (byte) 1, null, curItem.iconIndex, false, null, false);
                } else {
                    // On an empty menu every entry goes to position 0, so later entries land
                    // before earlier ones.
                    resultItem.addItem(-1, 0, curItem.key, (byte) 1, null, curItem.iconIndex, false, null, false);
                }
            }
        }
        return resultItem;
    }

    private void setItemValue(String key, String val) {
        // Edits the top menu of formStack; the stack must not be empty. Only the first item whose
        // key matches is changed, and no match changes nothing.
        ItemMenu sourceItem = (ItemMenu) formStack.elementAt(formStack.size() - 1);
        int i = 0;
        do {
            if (i >= sourceItem.items.size())
                break;
            if (((ItemMenu) sourceItem.items.elementAt(i)).key.equals(key)) {
                ((ItemMenu) sourceItem.items.elementAt(i)).value = val;
                break;
            }
            i++;
        } while (true);
    }

    /**
     * Only one trailing '\0' is removed per call.
     */
    private void trimInputBox() {
        // Removes a trailing '\0' from phone number input
        if (inputBox.getConstraints() == 3 && inputBox.getString().length() > 0 &&
                inputBox.getString().charAt(inputBox.getString().length() - 1) == '\0')
            inputBox.setString(inputBox.getString().substring(0, inputBox.getString().length() - 1));
    }

    private ItemMenu buildContextMenu() {
        int baseIconIdx;
        if (!NetworkClient.online)
            baseIconIdx = 2;
        else
            baseIconIdx = 1;
        ItemMenu sourceItem = new ItemMenu(62, Resources.getString(220), false);
        // Entry 332, then core commands, then contactItems at their positions.
        sourceItem.addItem(-1, Resources.getString(332), (byte) baseIconIdx, null, -1, false, null, true);
        addCoreCommands(sourceItem);
        sourceItem = appendItems(sourceItem, contactItems);
        sourceItem.finish();
        return sourceItem;
    }

    private ItemMenu buildListMenu() {
        int baseIconIdx;

        if (NetworkClient.online)
            baseIconIdx = 1;
        else
            baseIconIdx = 2;

        ItemMenu sourceItem = new ItemMenu(39, Resources.getString(110), false);

        // Entries 225 and 79 come before the core commands, so contacts positions count them.
        sourceItem.addItem(-1, Resources.getString(225), (byte) baseIconIdx, null, -1, false, null);
        sourceItem.addItem(-1, Resources.getString(79), (byte) baseIconIdx, null, -1, false, null, true);

        addCoreCommands(sourceItem);
        sourceItem = appendItems(sourceItem, contacts);

        sourceItem.finish();

        return sourceItem;
    }

    private ItemMenu buildConfirmMenu(boolean type) {
        ItemMenu prompt = new ItemMenu(46, Resources.getString(191), false);
        // With type false entry 73 is absent, so listItems positions are counted from entry 288.
        if (type)
            prompt.addItem(-1, Resources.getString(73), (byte) 1, null, -1, false, null, true);
        prompt.addItem(-1, Resources.getString(288), (byte) 1, null, -1, false, null);
        prompt.addItem(-1, Resources.getString(76), (byte) 1, null, -1, false, null);

        prompt = appendItems(prompt, listItems);
        prompt.finish();
        return prompt;
    }

    private ItemMenu buildStatusMenu2() {
        ItemMenu sourceItem = new ItemMenu(43, Resources.getString(70), false);
        sourceItem.addItem(-1, Resources.getString(118), (byte) 1, null, -1, false, null);
        sourceItem.addItem(-1, Resources.getString(119), (byte) 1, null, -1, false, null);
        // Entry 279 appears only when the selected accountSelector text equals resource 200;
        // accountSelector must be set.
        if (accountSelector.getItem(accountSelector.selectedIndex()).equals(Resources.getString(200)))
            sourceItem.addItem(-1, Resources.getString(279), (byte) 1, null, -1, false, null);
        sourceItem.addItem(-1, Resources.getString(243), (byte) 1, null, -1, false, null);

        sourceItem.finish();
        return sourceItem;
    }

    private void showTextForm(String title, String body) {
        ItemMenu form = new ItemMenu(title, 1, 1, 0);
        // Attribute 57 is set only for a non-null title; the body always goes in attribute 1.
        if (title != null)
            form.setAttribute(57, title);
        form.setAttribute(1, body);
        clearScreens();
        buildMenu(form);
        setRepaintFlags(2147483647);
    }

    /* Shows the text input when allowed, else an alert */
    private void beginLogin(String label) {
        if (cacheEnabled) {
            // Keeps chatView's current item in dragItem before the screens are cleared and the
            // input is shown.
            dragItem = chatView.itemAt(chatView.currentIndex());
            activeForm = null;
            clearScreens();
            showTextInput(Resources.getString(301), "", 160, 0, 1);
            // defaultLabel is set only after the input box is shown.
            defaultLabel = label;
        } else {
            // The alert gets screenState as the state to come back to.
            showAlert(Resources.getString(7), 23, Resources.getString(152), screenState, 3, -1);
            setRepaintFlags(2147483647);
        }
    }

    /**
     * Continues from the given step: step 0 may first show an alert, steps up to 1 stop
     * when input is not allowed, steps up to 2 handle a pending entry, and steps up to 3
     * return to the first option.
     */
    public final synchronized void continueWithState(int mode) {
        // Mode 0 shows the alert only when setting 10 is 2 and frameCount is 1, and returns so no
        // later step runs.
        if (mode == 0 && readSetting(10) == 2 && frameCount == 1) {
            showAlert(Resources.getString(354), 20, Resources.getString(152), screenState, 1, -1);
            return;
        }
        // With input not allowed, modes 0 and 1 stop at state 41 and clear isBusy.
        if (mode <= 1 && !cacheEnabled)
        {
            screenState = 41;
            isBusy = false;
        } else {
            // A pending entry is userName or hintText being set; dialogMode 1 alerts with userName
            // and sets hasPendingError, any other mode opens hintText with currentState 14. Either
            // way the method returns.
            if (mode <= 2)
                if (userName != null || hintText != null) {
                    if (dialogMode == 1)
                    {
                        showAlert(userName, 14, Resources.getString(21), screenState, 1, -1);
                        hasPendingError = true;
                    } else {
                        currentState = 14;
                        openUrl(hintText, null, false, true);
                    }
                    return;
                }
            // Mode 3 skips every check above and only resets; cursorY and currentOption are reset
            // before processPendingStep so it starts at option 85.
            if (mode <= 3) {
                // restore default state
                clearScreens();
                cursorY = 1;
                currentOption = 85;
                processPendingStep();
            }
        }
    }

    private void toggleHistoryEntry() {
        // indexOf returns -1 when no entry of kind 2 exists; only then is one added and data
        // request 1 sent, otherwise the existing one is selected.
        int count = connector.indexOf(2);

        if (count == -1) {
            connector.add(2, null, true);
            dataLoader.request((byte) 1);
        } else
            connector.select(count);

        // Setting 17 is stored as 1 on both paths.
        storeSetting(17, 1);

        clearScreens();
        setRepaintFlags(2147483647);
    }

    private void toggleAltEntry() {
        int count = connector.indexOf(8);

        // Setting 19 is stored only when the kind 8 entry is newly added, and refreshSelection
        // runs only if contactList2 is enabled and the network is online.
        if (count == -1) {
            connector.add(8, null, true);
            if (contactList2.enabled && NetworkClient.online) {
                refreshSelection();
            }
            storeSetting(19, 1);
        } else
            connector.select(count);
        clearScreens();
        setRepaintFlags(2147483647);
    }

    public final void openUrl(String url, String data, boolean enabled, boolean playAll) {
        // Logs the URL before any resolving.
        RecordStoreUtil.out.println((new StringBuffer()).append("URL:").append(url).toString());
        // URLs starting with "P" are used as given; others go through Resources.resolveUrl.
        if (!url.startsWith("P")) {
            url = Resources.resolveUrl(url);
        }
        int i = connector.countItems();
        // Any result other than -1 is treated as an existing entry and selected only when enabled;
        // -1 adds a kind 7 entry.
        if (i != -1) {
            if (enabled)
                connector.select(i);
        }
        else
        {
            // If add fails, nothing is opened and the screen is left as it was.
            if (!connector.add(7, null, enabled))
                return;
            connector.countItems();
        }
        groupView.open(url, data, false, playAll);
        clearScreens();
        setRepaintFlags(2147483647);
    }

    /* Starts loading for the given name and password, clearing stored records when the name changed */
    private void handleLogin(String name, String password) {
        // chatView is reset and the progress dialog shown before any stored records are checked.
        chatView.reset();
        dialog = new Dialog(this, 5, Resources.getString(83));
        dialog.show();
        // Same user is a lowercase match against stored value 1; a null stored value never
        // matches, so it takes the new-user path.
        if (name.toLowerCase().equals(settings.getValue((short) 1)))
        {
            // For the same user, connections are closed only when record 1 exists and chatView is
            // not both loaded and connected.
            if (loadRecord(1) != null)
                if (!chatView.isLoaded() || !chatView.isConnected())
                {
                    NetworkConnection.closeAll();
                    chatView.reset();
                }
        }
        else
        {
            // A different user closes all connections, removes records "43" and "44" and clears
            // connector; any exception is ignored so loading still goes ahead.
            NetworkConnection.closeAll();
            try {
                RecordStoreUtil.removeRecord("43", -115, 0);
                RecordStoreUtil.removeRecord("44", -115, 0);
                connector.clear();
            }
            catch(Exception ex) {}
        }
        // The kind 1 entry is selected before load starts.
        connector.select(connector.indexOf(1));
        dataLoader.load(name, password);
        setRepaintFlags(2147483647);
    }

    protected final void sizeChanged(int w, int h) {
        // Runs only after screenWidth is set and the width really changed; a height-only change is
        // ignored.
        if (MainScreen.screenWidth != 0 && MainScreen.screenWidth != ((Displayable) this).getWidth()) {
            MainScreen.screenWidth = ((Displayable) this).getWidth();
            // Example: width 240, height 320, titleBarHeight 20 gives bottomY 300, contactList 236
            // by 296, Navigator 232 by 296 and chatView 236 wide by 296 high.
            MainScreen.bottomY = (screenHeight = ((Displayable) this).getHeight()) - titleBarHeight;

            contactList.width = screenWidth - 4;
            contactList.height = screenHeight - titleBarHeight - 4;

            // Navigator width and height are static, so every Navigator shares them.
            Navigator.width = screenWidth - 4 - 4;
            Navigator.height = screenHeight - titleBarHeight - 4;

            if (contactList != null)
                contactList.setEnabled(enabled);

            chatView.viewHeight = bottomY - 4;
            chatView.viewWidth = screenWidth - 4;

            setRepaintFlags(2147483647);
        }
    }
}
