/*
 * Main canvas screen that, when caching is on, rebuilds an account dialog and edits or removes its
 * entries based on a menu's retry count, title and hint text; with caching off it marks itself
 * busy and shows an alert instead. Static fields hold screen-wide state such as the current screen
 * state, badge text and cache flag. Other methods close connections and leave the game, reset or
 * clear pending state under the instance lock, show a text input, and pass item updates to the
 * controller.
 */
package com.quavovia.Roshan;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;

import stx.core.Controller;
import stx.core.Dialog;
import stx.core.Displayer;
import stx.core.ItemMenu;
import stx.core.NetworkConnection;

public final class MainScreen extends Screens.BaseCanvas implements CommandListener, Runnable {

    private static final int SCREEN_MANAGE_FB = 17;

    private static String lastPhone;
    private static boolean busy;
    public static String userName;
	public static String chatText;
    public static boolean cacheEnabled = true;
	public static Font labelFont;
    public static String badgeText;
    public static int contentBottom;
    public static int itemCount;
	public static int screenState;
	public static int selectedIndex;

    private int lastIndex;
    private int captureStep;
    private Command backCommand;
    private Displayer itemList;
    private Command cancelCommand2;
    private boolean isBusy;
    public long lastUpdateTime;
	public NetworkConnection chatView;
	public Controller connector;
    public Dialog accountSelector;


    ////////////////
    // Menu
    ////////////////

	private void buildMenu(ItemMenu menu) {
        if (cacheEnabled) {
            int i = 0;
            // The screen state is set before clearing screens so the new dialog is built under the
            // account-management state.
            screenState = SCREEN_MANAGE_FB;
            clearScreens();
            accountSelector = new Dialog(Resources.getString(186), 17, null, null);
            boolean noParticipants = true;

            for(; i < accountSelector.getCount(); i++) {
                int type = accountSelector.getType(i);
                // Only entries of type 0 or 3 are examined; all other types are left untouched.
                if (type == 0 || type == 3) {
                    if (accountSelector.getKey(i) != null && accountSelector.getKey(i).equals(Resources.getString(200))) {
                        // With retryCount 1 and a hint, the value becomes the hint and the label
                        // joins title (preferred) or label with it, e.g. title "Bob" and hint "x"
                        // give "Bob (x)".
                        if (menu.retryCount == 1 && menu.hintText != null) {
                            accountSelector.setValue(i, menu.hintText);
                            if (menu.label != null || menu.title != null) {
                                accountSelector.setLabel(i, new StringBuffer().append(menu.title != null ? menu.title : menu.label).append(" (").append(menu.hintText).append(")").toString());
                            }
                        } else if (menu.retryCount == 1) {
                            // Since title is known non-null here, both value and label become the
                            // title.
                            if (menu.title != null) {
                                accountSelector.setValue(i, menu.title == null ? menu.label : menu.title);
                                accountSelector.setLabel(i, menu.title == null ? menu.label : menu.title);
                            }
                        } else {
                            // Any other retry count drops the entry and clears noParticipants,
                            // which stops the later type-5 removal.
                            accountSelector.removeItem(i);
                            noParticipants = false;
                        }
                    } else if (accountSelector.getKey(i) != null && accountSelector.getKey(i).equals(Resources.getString(201))) {
                        accountSelector.setValue(i, badgeText);
                        // A badge text of "3" gives the label "+3".
                        accountSelector.setLabel(i, new StringBuffer().append("+").append(badgeText).toString());
                        if(noParticipants) {
                            // skip ahead to the next item of type 5 and remove it as well
                            while (accountSelector.getType(i) != 5) {
                                i++;
                            }
                            accountSelector.removeItem(i);
                        }
                    // The scan ends after the badge entry, so entries after it are never examined.
                    break;
                    }
                }
            }

            // Setting every flag bit forces a full repaint of the rebuilt screen.
            setRepaintFlags(Integer.MAX_VALUE);
            return;
        }
        // With caching off, the busy flag is set before the alert is shown, and the alert carries
        // the current screen state.
        isBusy = true;
        showAlert(Resources.getString(7), 23, Resources.getString(152), screenState, 3, -1);
        setRepaintFlags(Integer.MAX_VALUE);
	}

    public final void disconnect() {
        NetworkConnection.closeAll();
        // Connections are closed first, then the chat view's back stack is consulted before
        // leaving the game.
        chatView.peekBackStack();
        leaveGame(true);
    }

    /**
     * Synchronized so the index and the shared busy flag reset together relative to other locked
     * calls.
     */
    public final synchronized void reset() {
        lastIndex = 0;
        busy = false;
    }

    public final synchronized void clearPending() {
        lastPhone = null;
    }

    private void showError() {
        showTextInput(Resources.getString(323), Resources.getString(162),
                320, 0, 54);
    }

    public final void updateItem(int index, int count) {
        // Passes the index and count to the controller unchanged.
        connector.update(index, count);
    }



}
