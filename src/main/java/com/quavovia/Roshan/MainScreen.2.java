/*
 * Routes key input for the main canvas to whichever layer owns it, and tears down a live session.
 * handleKeyPress gives each key to a layer in a fixed order: an active dialog, then the form on
 * top of formStack, then a footer menu from lastFooterMenu, then the view picked by screenState.
 * Most branches finish by calling requestFlags or by dispatching a Command through commandAction.
 * handleKeyRepeat filters held keys and forwards the ones it keeps to keyPressed. b clears shared
 * static and loader state under NetworkClient.active, and many public static fields are shared
 * across the app.
 */
package com.quavovia.Roshan;

import base.AssetLoader;
import base.BaseCanvas;
import base.TaskTimer;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import stx.app.Controller;
import stx.app.Conversation;
import stx.app.Dialog;
import stx.app.Displayer;
import stx.app.GroupList;
import stx.app.ItemMenu;
import stx.app.Navigator;
import stx.app.NetworkConnection;
import stx.app.PagedList;

/**
 * As a Canvas through BaseCanvas, it gets key events whose game actions use the MIDP Canvas
 * numbering, and it also acts as the CommandListener that the key paths call directly through
 * commandAction.
 */
public final class MainScreen extends BaseCanvas implements CommandListener, Runnable {
    private static String[] menuLabels;
    private static String userName;
    private static String lastPhone;
    private static String lastNumber;
    private static Vector pendingItems;
    private static boolean isBusy;
    public static String statusText;
    public static boolean confirmOpen;
    public static int retryCount;
    public static ItemMenu activeItem;
    /**
     * Passed as the first argument to openUrl when fire is pressed on a chat-view entry whose
     * state is 6 while the session is active.
     */
    public static String chatText;
    public static byte connectionType;
    public static Graphics screenGraphics;
    public static Hashtable imageCache;
    public static Image splashImage;
    public static boolean allowPoll = true;
    public static int offsetX;
    public static Font font;
    public static int bottomY;
    public static String footerText;
    /**
     * Cleared by b, together with hasAudioFlag, confirmOpen and blogsEnabled, when the session is
     * dropped.
     */
    public static boolean busyFlag;
    public static String defaultLabel;
    public static boolean hasAudioFlag;
    public static int screenWidth;
    public static ItemMenu highlightedItem;
    public static boolean blogsEnabled;
    public static int screenHeight;
    public static ItemMenu pendingItem;
    public static String currentUser;
    public static boolean hasFocus;
    public static String sessionId;
    public static boolean confirmed;
    public static int itemCount;
    public static boolean paused;
    public static boolean redrawPending;
    public static int lastStatus;
    public static int highlightIndex;
    public static int headerHeight;
    /**
     * Chooses the per-view branch in both key handlers; screens 6, 7, 10, 47, 48, 50, 55 and 59
     * each route to a different list, and any unlisted value falls to the main menu for up and
     * down.
     */
    public static int screenState;
    public static int scrollOffset;
    public static int tickCount;
    /**
     * When this equals 7 and textBox is the current displayable, fire on an otherwise unhandled
     * screen runs sendCommand.
     */
    public static int editMode;
    /**
     * May be null; the fire paths for alerts, stacked forms and plain screens check it before
     * dispatching.
     */
    private Command selectCommand;
    private ItemMenu mediaForm;
    private int lastKeyCode;
    private int repeatCount;
    private Command acceptCommand;
    private Main midlet;
    private Navigator navigator;
    private Displayer displayer;
    private NetworkClient dataLoader;
    private Command connectCommand;
    private TextBox textBox;
    private Command copyCommand;
    private Command sendCommand;
    private Vector menuItems;
    private Command openChatCommand;
    private boolean stopped;
    private Command enterCommand;
    private boolean running;
    public AssetLoader display;
    public PagedList pagedList;
    public GroupList groupView;
    public NetworkConnection chatView;
    /**
     * While non-null, the arrow keys, fire, '#' and '*' are all dropped, and key repeats are
     * ignored too.
     */
    public Dialog activeDialog;
    public Controller connector;
    public Dialog dialog;
    public Dialog mainMenu;
    public Dialog subMenu;
    public ItemMenu contactList2;
    public ItemMenu assets;
    /**
     * Stack of overlay menus whose top comes from getFormStackTop. Fire on screen 10, right on
     * screen 17 and '#' push onto it; left pops it only while more than one form remains.
     */
    public Vector formStack;
    /**
     * While non-empty, left, right and the number keys do nothing, and fire only runs
     * selectCommand; up and down don't check it.
     */
    public Vector alertItems;
    public boolean showQueryType;
    /**
     * b copies this into savedTitleBarHeight before forcing it to 99, so the earlier height stays
     * available after a disconnect.
     */
    public int titleBarHeight;
    public int savedTitleBarHeight;

    /**
     * Dispatches a key press: game actions (up, left, right, down, fire) first,
     * then the number keys of the current screen.
     */
    public final void handleKeyPress(int keyCode) {
        // A code with no game action lands in the default branch, which deals with '#', '*' and
        // the digit keys.
        int gameAction = getGameAction(keyCode);
        // Both are read once up front; the cases below test them so that a form on the stack takes
        // a key ahead of a footer menu, and a footer ahead of the screen's own view.
        ItemMenu pendingFooter = lastFooterMenu();
        ItemMenu currentMenu = getFormStackTop();
        switch (gameAction) {
            case 1:
                // Up: a dialog drops the key; otherwise the top form gets it, then an open footer,
                // and only then the view selected by screenState.
                if (activeDialog == null) {
                    if (currentMenu == null) {
                        if (pendingFooter == null) {
                            // Views that report whether they moved break out without a repaint
                            // request when they return false, so nothing is redrawn at a list
                            // edge.
                            switch (screenState) {
                                case 6:
                                    // Screen 6 scrolls the conversation under connector.cursor up
                                    // by one line.
                                    if (connector.itemAt(connector.cursor).lineUp()) {
                                        requestFlags(2);
                                        return;
                                    }
                                    break;
                                case 7:
                                    if (assets.moveUp()) {
                                        requestFlags(2);
                                        return;
                                    }
                                    break;
                                case 10:
                                    // The chat view's move isn't checked for success, so a repaint
                                    // is always requested here.
                                    this.chatView.selectPrevious();
                                    requestFlags(2);
                                    return;
                                case 18:
                                case 36:
                                case 49:
                                    subMenu.scrollUp();
                                    // Menu-style screens request Integer.MAX_VALUE, which sets
                                    // every flag bit, while plain list moves request only bit 2.
                                    requestFlags(Integer.MAX_VALUE);
                                    return;
                                case 47:
                                    navigator.selectPrevious();
                                    requestFlags(Integer.MAX_VALUE);
                                    return;
                                case 48:
                                    groupView.selectPrevious();
                                    requestFlags(2);
                                    return;
                                case 50:
                                    if (pagedList.selectPrevious()) {
                                        requestFlags(2);
                                        return;
                                    }
                                    break;
                                case 55:
                                    if (contactList2.movePrevious()) {
                                        requestFlags(2);
                                        return;
                                    }
                                    break;
                                case 59:
                                    if (mediaForm.moveUp()) {
                                        requestFlags(2);
                                        return;
                                    }
                                    break;
                                // Any screen not listed, screen 17 included, moves the main menu
                                // selection.
                                default:
                                    mainMenu.selectPrevious();
                                    requestFlags(Integer.MAX_VALUE);
                                    return;
                            }
                            break;
                        }
                        // With a footer open and no form stacked, up calls clear() and down calls
                        // reset(), each followed by request 4.
                        pendingFooter.clear();
                        requestFlags(4);
                        return;
                    }
                    // A stacked form owns the key; if it can't move focus, the key is dropped
                    // rather than passed on to the footer or the view.
                    if (currentMenu.focusPrevious()) {
                        requestFlags(8);
                        return;
                    }
                }
                break;
            case 2:
                // Left needs no dialog and no alerts; on an empty form stack with exactly one
                // connector entry it does nothing on every screen.
                if (activeDialog == null && alertItems.isEmpty()) {
                    if (formStack.isEmpty()) {
                        // Screens 6, 10, 48, 50 and 55 move between conversations with
                        // moveCursor(1), where right uses moveCursor(2); this path requests no
                        // repaint of its own.
                        if (connector.entries.size() != 1) {
                            if (screenState != 10) {
                                if (screenState != 50) {
                                    if (screenState != 55) {
                                        if (screenState == 6) {
                                            connector.moveCursor(1);
                                            return;
                                        }
                                        if (screenState != 48) {
                                            if (screenState != 7) {
                                                if (screenState != 59) {
                                                    if (screenState == 47 && navigator.moveLeft()) {
                                                        requestFlags(Integer.MAX_VALUE);
                                                        return;
                                                    }
                                                    break;
                                                }
                                                // Screens 59 and 7 hand left to doSend on mediaForm
                                                // and assets respectively, and request a repaint
                                                // only when it succeeds.
                                                if (mediaForm.doSend()) {
                                                    requestFlags(2);
                                                    return;
                                                }
                                                break;
                                            }
                                            if (assets.doSend()) {
                                                requestFlags(2);
                                                return;
                                            }
                                            break;
                                        }
                                        connector.moveCursor(1);
                                        return;
                                    }
                                    connector.moveCursor(1);
                                    return;
                                }
                                connector.moveCursor(1);
                                break;
                            }
                            connector.moveCursor(1);
                            return;
                        }
                        break;
                    }
                    // A lone form is never popped by left; with three stacked, one left leaves
                    // two.
                    if (formStack.size() > 1) {
                        popScreen2();
                        requestFlags(Integer.MAX_VALUE);
                        return;
                    }
                }
                break;
            case 5:
                // Right uses the same gates as left: no dialog, no alerts and, on an empty form
                // stack, more than one connector entry, so screens 17 and 47 are also blocked by a
                // single entry.
                if (activeDialog == null && alertItems.isEmpty()) {
                    if (formStack.isEmpty()) {
                        if (connector.entries.size() != 1) {
                            if (screenState != 10) {
                                if (screenState == 50) {
                                    connector.moveCursor(2);
                                    return;
                                }
                                if (screenState != 55) {
                                    if (screenState != 6) {
                                        if (screenState == 48) {
                                            connector.moveCursor(2);
                                            return;
                                        }
                                        if (screenState != 7) {
                                            if (screenState != 59) {
                                                if (screenState == 17) {
                                                    // On screen 17, right opens a details form only when
                                                    // the focused main-menu entry has type 3; other
                                                    // types leave the key unused.
                                                    if (mainMenu.typeAt(mainMenu.focusedIndex()) == 3) {
                                                        formStack.addElement(buildDetailsForm());
                                                        requestFlags(Integer.MAX_VALUE);
                                                        return;
                                                    }
                                                    break;
                                                }
                                                if (screenState == 47 && navigator.moveRight()) {
                                                    requestFlags(Integer.MAX_VALUE);
                                                    return;
                                                }
                                                break;
                                            }
                                            // On screens 59 and 7, right only asks canSend and
                                            // repaints when it returns true; unlike left, it never
                                            // calls doSend.
                                            if (mediaForm.canSend()) {
                                                requestFlags(2);
                                                return;
                                            }
                                            break;
                                        }
                                        if (assets.canSend()) {
                                            requestFlags(2);
                                            return;
                                        }
                                        break;
                                    }
                                    connector.moveCursor(2);
                                    return;
                                }
                                connector.moveCursor(2);
                                return;
                            }
                            connector.moveCursor(2);
                            return;
                        }
                        break;
                    }
                    // With forms stacked, right on a movable footer runs copyCommand through
                    // commandAction, the same path a soft key press takes.
                    if (pendingFooter != null && pendingFooter.isMovable()) {
                        commandAction(copyCommand, this);
                        return;
                    }
                }
                break;
            case 6:
                // Down mirrors up, with the same order of dialog, form, footer and view.
                if (activeDialog == null) {
                    if (currentMenu == null) {
                        if (pendingFooter == null) {
                            switch (screenState) {
                                case 6:
                                    if (connector.itemAt(connector.cursor).lineDown()) {
                                        requestFlags(2);
                                        return;
                                    }
                                    break;
                                case 7:
                                    if (assets.moveDown()) {
                                        requestFlags(2);
                                        return;
                                    }
                                    break;
                                case 10:
                                    // This passes false while handleKeyRepeat passes true for held
                                    // keys, and neither path requests a repaint for screen 10.
                                    this.chatView.selectNext(false);
                                    return;
                                case 18:
                                case 36:
                                case 49:
                                    subMenu.scrollDown();
                                    requestFlags(Integer.MAX_VALUE);
                                    return;
                                case 47:
                                    navigator.selectNext();
                                    requestFlags(Integer.MAX_VALUE);
                                    return;
                                case 48:
                                    groupView.selectNext();
                                    requestFlags(2);
                                    return;
                                case 50:
                                    if (pagedList.selectNext()) {
                                        requestFlags(2);
                                        return;
                                    }
                                    break;
                                case 55:
                                    if (contactList2.moveNext(false)) {
                                        requestFlags(2);
                                        return;
                                    }
                                    break;
                                case 59:
                                    if (mediaForm.moveDown()) {
                                        requestFlags(2);
                                        return;
                                    }
                                    break;
                                default:
                                    mainMenu.selectNext();
                                    requestFlags(Integer.MAX_VALUE);
                                    return;
                            }
                            break;
                        }
                        pendingFooter.reset();
                        requestFlags(4);
                        return;
                    }
                    if (currentMenu.focusNext()) {
                        requestFlags(8);
                        return;
                    }
                }
                break;
            case 8:
                // Fire: with no dialog, alerts or forms, the outcome depends on the screen and
                // often on NetworkClient.active.
                if (activeDialog == null) {
                    // When alerts or forms are present, fire only dispatches selectCommand, if one
                    // is set.
                    if (alertItems.isEmpty()) {
                        if (formStack.isEmpty()) {
                            if (screenState != 10) {
                                if (screenState != 48) {
                                    if (screenState == 6) {
                                        // On screen 6, the state of the selected conversation
                                        // decides which command fire runs.
                                        switch (connector.stateAt(connector.cursor)) {
                                            case 4:
                                            case 5:
                                                // For states 4 and 5 while online, a joined
                                                // conversation opens its chat; otherwise state 5
                                                // uses enterCommand and state 4 uses acceptCommand.
                                                if (NetworkClient.active) {
                                                    if (connector.itemAt(connector.cursor).joined) {
                                                        commandAction(openChatCommand, this);
                                                        return;
                                                    }
                                                    if (connector.stateAt(connector.cursor) != 4) {
                                                        commandAction(enterCommand, this);
                                                        return;
                                                    }
                                                    commandAction(acceptCommand, this);
                                                    return;
                                                }
                                                // Offline, fire runs connectCommand and then
                                                // copyCommand, always in that order.
                                                commandAction(connectCommand, this);
                                                commandAction(copyCommand, this);
                                                return;
                                            default:
                                                if (!NetworkClient.active) {
                                                    commandAction(connectCommand, this);
                                                    commandAction(copyCommand, this);
                                                    return;
                                                }
                                                // For any other conversation state, fire opens the
                                                // chat when online.
                                                commandAction(openChatCommand, this);
                                                return;
                                        }
                                    }
                                    // Screen 55 confirms the selection only while online; offline,
                                    // fire does nothing there.
                                    if (screenState != 55) {
                                        if (screenState != 50) {
                                            // On remaining screens, the text box with editMode 7
                                            // sends; otherwise selectCommand runs when it is set.
                                            if (display.getCurrent() != textBox) {
                                                if (selectCommand != null) {
                                                    commandAction(selectCommand, this);
                                                    return;
                                                }
                                                break;
                                            }
                                            if (MainScreen.editMode == 7) {
                                                commandAction(sendCommand, this);
                                                return;
                                            }
                                            break;
                                        }
                                        // Screen 50 acts only with a row selected (cursorIndex 0
                                        // or more), running select and then copy.
                                        if (pagedList.cursorIndex >= 0) {
                                            commandAction(selectCommand, this);
                                            commandAction(copyCommand, this);
                                            return;
                                        }
                                        break;
                                    }
                                    if (NetworkClient.active) {
                                        confirmSelection();
                                        return;
                                    }
                                    break;
                                }
                                // On screen 48, connectCommand is skipped while groupView is
                                // locked, but copyCommand always runs.
                                if (!groupView.locked) {
                                    commandAction(connectCommand, this);
                                }
                                commandAction(copyCommand, this);
                                return;
                            }
                            // On screen 10, the entry at the chat view's current index decides the
                            // action: state 6 opens chatText, 1 pushes an account menu, 0 toggles
                            // expansion, 8 opens the entry and 7 opens the entry's url. Every
                            // opening action needs an active session.
                            ItemMenu entry = this.chatView.entryAt(this.chatView.currentIndex());
                            if (entry.state != 6) {
                                if (entry.state != 1) {
                                    if (entry.state != 0) {
                                        if (entry.state != 8) {
                                            if (entry.state == 7 && NetworkClient.active) {
                                                openUrl(this.chatView.entryAt(this.chatView.currentIndex()).url, null, true, true);
                                                return;
                                            }
                                            break;
                                        }
                                        if (NetworkClient.active) {
                                            openEntry();
                                            return;
                                        }
                                        break;
                                    }
                                    NetworkConnection chat = this.chatView;
                                    // expand is the opposite of entry.expanded, so a collapsed
                                    // entry opens and an expanded one collapses, followed by a
                                    // full repaint.
                                    boolean expand;
                                    if (entry.expanded) {
                                        expand = false;
                                    } else {
                                        expand = true;
                                    }
                                    chat.setExpanded(expand, this.chatView.currentIndex());
                                    requestFlags(Integer.MAX_VALUE);
                                    return;
                                }
                                // Pushing the account menu, unlike the other entry actions,
                                // doesn't require an active session.
                                formStack.addElement(buildAccountMenu(entry, true, false));
                                requestFlags(Integer.MAX_VALUE);
                                return;
                            }
                            if (NetworkClient.active) {
                                openUrl(MainScreen.chatText, null, true, true);
                                return;
                            }
                            break;
                        }
                        if (selectCommand != null) {
                            commandAction(selectCommand, this);
                            return;
                        }
                        break;
                    }
                    if (selectCommand != null) {
                        commandAction(selectCommand, this);
                        return;
                    }
                }
                break;
            // Number keys: forms and alerts both empty lead to per-screen handling, forms without
            // alerts scroll the footer menu, and any alert drops the key.
            default:
                // Key codes: 35 is '#', 42 is '*', 49..57 are '1'..'9'.
                if (formStack.isEmpty() && alertItems.isEmpty()) {
                    // If any outer condition fails, '#' carries on into the screen branches below
                    // instead of being dropped.
                    if (keyCode == 35 && pendingFooter == null && currentMenu == null && activeDialog == null
                            && screenState != 7 && screenState != 59) {
                        // The footer and form checks repeat those above; an active item with size
                        // 0 drops the key without a repaint.
                        if (lastFooterMenu() == null && getFormStackTop() == null && getActiveItem().size() != 0) {
                            formStack.addElement(getActiveItem());
                            requestFlags(Integer.MAX_VALUE);
                            return;
                        }
                        break;
                    }
                    // Digits map the same way across views wherever a view supports them: '3'
                    // pages up, '9' pages down, '1' goes home and '7' goes to the end.
                    if (screenState != 10) {
                        if (screenState != 48) {
                            if (screenState != 7 && screenState != 59) {
                                if (screenState != 50) {
                                    if (screenState == 6) {
                                        if (keyCode != 57) {
                                            if (keyCode != 51) {
                                                if (keyCode != 49) {
                                                    if (keyCode != 55) {
                                                        // formStack and alertItems are already known to be
                                                        // empty here, but activeDialog isn't, so a dialog
                                                        // still blocks '*'. Each kind shows its notice once:
                                                        // kind 3 uses flag 707 and string 176, kind 2 uses
                                                        // flag 754 and string 264. Once a kind's flag is
                                                        // set, '*' does nothing for it.
                                                        if (keyCode == 42 && formStack.size() == 0 && alertItems.size() == 0
                                                                && activeDialog == null) {
                                                            ItemMenu item = connector.itemAt(connector.cursor);
                                                            if (item.getKind() != 3) {
                                                                if (item.getKind() == 2 && !dataLoader.isFlagSet((short) 754)) {
                                                                    showMessage(Resources.getString(264));
                                                                    dataLoader.setFlag((short) 754, item.id);
                                                                    return;
                                                                }
                                                                break;
                                                            }
                                                            if (!dataLoader.isFlagSet((short) 707)) {
                                                                showMessage(Resources.getString(176));
                                                                dataLoader.setFlag((short) 707, item.id);
                                                                return;
                                                            }
                                                        }
                                                        break;
                                                    }
                                                    if (connector.itemAt(connector.cursor).goEnd()) {
                                                        requestFlags(Integer.MAX_VALUE);
                                                        return;
                                                    }
                                                    break;
                                                }
                                                if (connector.itemAt(connector.cursor).goHome()) {
                                                    requestFlags(Integer.MAX_VALUE);
                                                    return;
                                                }
                                                break;
                                            }
                                            if (connector.itemAt(connector.cursor).goPageUp()) {
                                                requestFlags(Integer.MAX_VALUE);
                                                return;
                                            }
                                            break;
                                        }
                                        if (connector.itemAt(connector.cursor).goPageDown()) {
                                            requestFlags(Integer.MAX_VALUE);
                                            return;
                                        }
                                        break;
                                    }
                                    // Screen 55 always ends with a full repaint request, even for
                                    // keys it doesn't map; home and end add request 2 when they
                                    // succeed.
                                    if (screenState == 55) {
                                        if (keyCode != 51) {
                                            if (keyCode != 57) {
                                                if (keyCode != 49) {
                                                    if (keyCode == 55 && contactList2.toEnd()) {
                                                        requestFlags(2);
                                                    }
                                                } else if (contactList2.toHome()) {
                                                    requestFlags(2);
                                                }
                                            } else {
                                                contactList2.toPageDown();
                                            }
                                        } else {
                                            contactList2.toPageUp();
                                        }
                                        requestFlags(Integer.MAX_VALUE);
                                        return;
                                    }
                                    break;
                                }
                                // Screen 50 pages the paged list without any repaint request from
                                // this method.
                                if (keyCode != 57) {
                                    if (keyCode == 51) {
                                        pagedList.pageUp();
                                        return;
                                    }
                                    if (keyCode == 49) {
                                        pagedList.goHome();
                                        return;
                                    }
                                    if (keyCode == 55) {
                                        pagedList.goEnd();
                                        return;
                                    }
                                    break;
                                }
                                pagedList.pageDown();
                                return;
                            }
                            // Screens 7 and 59 both page the assets list here; only '3' and '9'
                            // are mapped, and a repaint follows only when the move succeeds.
                            if (keyCode != 57) {
                                if (keyCode == 51 && assets.pageUp()) {
                                    requestFlags(Integer.MAX_VALUE);
                                    return;
                                }
                                break;
                            }
                            if (assets.pageDown()) {
                                requestFlags(Integer.MAX_VALUE);
                                return;
                            }
                            break;
                        }
                        // Screen 48 maps only '3' and '9', paging the group view without a repaint
                        // request.
                        if (keyCode != 57) {
                            if (keyCode == 51) {
                                groupView.pageUp();
                                return;
                            }
                            break;
                        }
                        groupView.pageDown();
                        return;
                    }
                    // Screen 10 maps all four digits onto the chat view, again with no repaint
                    // request from here.
                    if (keyCode == 51) {
                        this.chatView.pageUp();
                        return;
                    }
                    if (keyCode == 57) {
                        this.chatView.pageDown();
                        return;
                    }
                    if (keyCode != 49) {
                        if (keyCode == 55) {
                            this.chatView.goEnd();
                            return;
                        }
                        break;
                    }
                    this.chatView.goHome();
                    return;
                }
                // With forms stacked but no alerts, the last footer menu scrolls by page with '3'
                // and '9'; '#' clears every screen when that menu's screenId is 47.
                if (alertItems.isEmpty()) {
                    ItemMenu form = lastFooterMenu();
                    if (keyCode != 57) {
                        if (keyCode != 51) {
                            if (keyCode == 35 && form.screenId == 47) {
                                clearScreens();
                                requestFlags(Integer.MAX_VALUE);
                                return;
                            }
                            break;
                        }
                        form.scrollPageUp();
                        requestFlags(Integer.MAX_VALUE);
                        return;
                    }
                    form.scrollPageDown();
                    requestFlags(Integer.MAX_VALUE);
                    return;
                }
                break;
        }
    }

    /**
     * Handles a repeated key: scrolling keys are passed on to keyPressed unless
     * the list is already at its edge.
     */
    public final void handleKeyRepeat(int keyCode) {
        // The layers are looked up in the same way as in handleKeyPress so that both methods agree
        // on who owns the key.
        int gameAction = getGameAction(keyCode);
        ItemMenu pendingFooter = lastFooterMenu();
        ItemMenu currentMenu = getFormStackTop();
        // Left and right repeat only on screens 7 and 59 with no dialog, form or footer open; any
        // other non-vertical repeat is dropped.
        if (gameAction != 1 && gameAction != 6) {
            if (gameAction != 5 && gameAction != 2 || activeDialog != null || currentMenu != null || pendingFooter != null) {
                return;
            }
            switch (screenState) {
                case 7:
                case 59:
                    break;
                default:
                    return;
            }
        } else {
            // For up and down, a dialog drops the repeat, while a stacked form has it forwarded
            // unchanged through the final keyPressed.
            if (activeDialog != null) {
                return;
            }
            if (currentMenu == null) {
                if (pendingFooter != null) {
                    // A footer stops repeating at its edges: up at state 0, and down at the last
                    // index, for example state 4 when it has 5 items.
                    if (gameAction == 1 && pendingFooter.state == 0
                            || gameAction == 6 && pendingFooter.state == pendingFooter.items.size() - 1) {
                        return;
                    }
                    keyPressed(keyCode);
                    return;
                }
                switch (screenState) {
                    case 10:
                        // Screen 10 forwards up unless the index is 0, and handles down itself
                        // with selectNext(true), requesting no repaint.
                        if (gameAction == 1) {
                            if (chatView.currentIndex() != 0) {
                                keyPressed(keyCode);
                                return;
                            }
                            return;
                        }
                        if (gameAction == 6) {
                            chatView.selectNext(true);
                        }
                        return;
                    case 48:
                        keyPressed(keyCode);
                        return;
                    case 55:
                        if (gameAction != 1) {
                            // Screen 55 moves down directly with moveNext(true) while
                            // indexFromBottom isn't 0, and forwards up only while indexFromTop
                            // isn't 0.
                            if (gameAction == 6 && contactList2.indexFromBottom() != 0 && contactList2.moveNext(true)) {
                                requestFlags(2);
                                return;
                            }
                            return;
                        }
                        if (contactList2.indexFromTop() != 0) {
                            keyPressed(keyCode);
                            return;
                        }
                        return;
                    default:
                        keyPressed(keyCode);
                        return;
                }
            }
        }
        // Reached for left and right on screens 7 and 59, and for up and down while a form is
        // stacked.
        keyPressed(keyCode);
    }

    /**
     * Drops the session: resets the screens and connection state, marks the open
     * conversations as offline and, if asked, shows a notice and schedules a reconnect.
     */
    public final synchronized void b(boolean reconnect) {
        // NetworkClient.active is cleared below, so a second call does nothing until it is set
        // again; synchronized keeps two threads from running the teardown together.
        if (NetworkClient.active) {
            disposeProgressAlert();
            clearScreens();
            // Releases the conversation under the cursor before the static session flags are
            // reset.
            this.connector.release(this.connector.cursor);
            showQueryType = true;
            NetworkClient.active = false;
            busyFlag = false;
            hasAudioFlag = false;
            confirmOpen = false;
            blogsEnabled = false;
            savedTitleBarHeight = titleBarHeight;
            titleBarHeight = 99;
            // Empties the loader's queue and history, clears its pending work, sets loadState to 1
            // and drops userId.
            dataLoader.queue.removeAllElements();
            dataLoader.history.removeAllElements();
            dataLoader.clearPending();
            dataLoader.loadState = 1;
            dataLoader.userId = null;
            chatView.reset();
            Controller controller = this.connector;
            // The notice text is fetched once and appended to every matching conversation.
            String s = Resources.getString(102);
            // Holding the Vector's monitor keeps its other synchronized methods from changing the
            // entries while they are walked by index.
            synchronized (controller.entries) {
                for (int i = 0; i < controller.entries.size(); i++) {
                    // Types 3 and 6 only get the notice line, types 4 and 5 also have joined
                    // cleared, and other types are left untouched.
                    switch (((Conversation) controller.entries.elementAt(i)).type) {
                        case 3:
                        case 6:
                            {
                                ((Conversation) controller.entries.elementAt(i)).view.addLine(2, null, s, null, (short) 6, -1, 16711680, null);
                                break;
                            }
                        case 4:
                        case 5:
                            {
                                ((Conversation) controller.entries.elementAt(i)).view.addLine(2, null, s, null, (short) 6, -1, 16711680, null);
                                ((Conversation) controller.entries.elementAt(i)).view.joined = false;
                                break;
                            }
                        default:
                            break;
                    }
                }
            }
            // contactList2 is marked joined here, while the conversations above have joined
            // cleared.
            contactList2.joined = true;
            groupView.refreshView();
            // With reconnect set, the loader's scheduled flag is raised, then a RefreshTask is
            // scheduled on a new TaskTimer after dataLoader.timerDelay, following the type-5
            // dialog.
            if (reconnect) {
                dialog = new Dialog(this, 5, Resources.getString(265));
                dialog.show();
                dataLoader.scheduled = true;
                dataLoader.timer = new TaskTimer(-115, 0);
                dataLoader.timer.schedule(new RefreshTask(dataLoader), dataLoader.timerDelay);
            }
            // stop() runs whether or not a reconnect was scheduled, and only after any new timer
            // has been created.
            dataLoader.stop();
            // The canvas becomes the current displayable again, with every flag bit requested once
            // the teardown is done.
            display.setCurrent(this);
            requestFlags(Integer.MAX_VALUE);
        }
    }
}
