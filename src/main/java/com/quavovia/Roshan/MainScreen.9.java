package com.quavovia.Roshan;

import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import stx.app.Controller;
import stx.app.Dialog;
import stx.app.Displayer;
import stx.app.ItemMenu;
import stx.app.MediaSource;
import stx.app.Navigator;
import stx.app.NetworkConnection;
import stx.app.PollThread;
import ui.BaseCanvas;
import ui.DisplayManager;
import ui.RecordStoreUtil;

public final class MainScreen extends BaseCanvas implements CommandListener, Runnable {
    private static int globalWidth;
    private static int globalHeight;
    private static String[] uploadResult;
    private static String lastInput;
    private static String primaryNumber;
    private static String secondaryNumber;
    private static Vector contactAliases;
    public static String pendingLogin;
    public static boolean imAccount6Online;
    public static int statusCode;
    public static String homeUrl;
    public static int selectedTab;
    public static boolean imAccount6Configured;
    public static byte connectionType;
    public static Font smallFont;
    public static Graphics offscreenGraphics;
    public static Hashtable imageCache;
    public static Image displayPicture;
    public static boolean firstRun = true;
    public static String versionName;
    public static int connectionMode;
    public static Font boldFont;
    public static int footerHeight;
    public static String messageStyle;
    public static boolean imAccount2Online;
    public static Font largeFont;
    public static String statusText;
    public static boolean imAccount4Online;
    public static int headerHeight;
    public static ItemMenu mainMenu;
    public static boolean imAccount3Online;
    public static int lineHeight;
    public static String savedText;
    public static int lastKey;
    public static boolean imAccount2Configured;
    public static String savedPassword;
    public static int keyRepeatDelay;
    public static boolean imAccount4Configured;
    public static ItemMenu settings;
    public static String savedUserName;
    public static int scrollStep;
    public static boolean imAccount3Configured;
    public static String serverHost;
    public static int menuIndex;
    public static boolean loginRequested;
    public static String accountName;
    public static int tickCount;
    public static boolean smsPreferenceEnabled;
    public static int menuTop;
    public static boolean loggedIn;
    public static int screenWidth;
    public static int visibleRows = 25;
    public static int state;
    public static int previousState;
    public static int currentState;
    private Command okCommand;
    private ItemMenu chatOptionMenu;
    private int pendingChatType;
    private int retryCount;
    private int progressTicks;
    private Command backCommand;
    private Main midlet;
    private MediaSource mediaSource;
    private Displayer cameraView;
    private NetworkClient dataLoader;
    private TextBox inputBox;
    private Command[] softCommands;
    private Command optionsCommand;
    private TextBox chatBox;
    private Command cancelCommand;
    private Command chooseCommand;
    private Command submitCommand;
    private Command editCommand;
    private Command exitCommand;
    private Command statusCommand;
    private Command captureCommand;
    private Command positiveCommand;
    private Command negativeCommand;
    private Command acceptCommand;
    private Command declineCommand;
    private String pendingChatName;
    private Command dismissCommand;
    private Command insertEmoticonCommand;
    private Command emoticonsCommand;
    private Vector recentMessages;
    private Command chatOptionsCommand;
    private Vector ignoredList;
    private Command participantsCommand;
    private Command openLinkCommand;
    private Command moreCommand;
    private boolean downloading;
    private Command joinCommand;
    private boolean updateConfirmed;
    private boolean skipRefresh;
    public long lastActivity;
    public Form cameraForm;
    public DisplayManager display;
    public PollThread poller;
    public Navigator navigator;
    public NetworkConnection contacts;
    public Dialog popupDialog;
    public Controller chats;
    public Dialog settingsDialog;
    public Hashtable cache;
    public ItemMenu selectedGroup;
    public Dialog formDialog;
    public Dialog languageDialog;
    public ItemMenu roomList;
    public ItemMenu emoticonMenu;
    public ItemMenu imSettings;
    public ItemMenu selectedContact;
    public Vector menuStack;
    public Vector alerts;
    public Vector notices;
    public boolean alertEnabled;
    public int displayMode = 1;
    public int presenceStatus;
    public int refreshInterval;
    public int imNetwork;
    public int imSetupStep;

    public final void commandAction(Command command, Displayable displayable) {
        if (RecordStoreUtil.handleCommand(this, command, displayable)) {
            return;
        }
        if (command != dismissCommand) {
            if (command != acceptCommand) {
                if (command != declineCommand) {
                    if (command != emoticonsCommand) {
                        if (command != chatOptionsCommand) {
                            if (command != participantsCommand) {
                                if (command == insertEmoticonCommand) {
                                    String current = chatBox.getString();
                                    String text;
                                    if (!hasText(chatBox)) {
                                        text = new StringBuffer().append(emoticonMenu.getSelectedCode()).append(" ").toString();
                                        if (text.trim().length() == 0) {
                                            return;
                                        }
                                    } else {
                                        text = current.concat(new StringBuffer().append(emoticonMenu.getSelectedCode()).append(" ").toString());
                                    }
                                    chats.showChat(chats.activeIndex);
                                    setRepaintFlags(Integer.MAX_VALUE);
                                    chatBox.setString(text);
                                    display.setCurrent(chatBox);
                                    return;
                                }
                                if (command == positiveCommand) {
                                    if (currentState != 51) {
                                        if (currentState == 62) {
                                            midlet.exit();
                                            return;
                                        }
                                        if (state == 48 && currentState == 32) {
                                            openExternal(uploadResult[1]);
                                            return;
                                        }
                                        if (currentState != 108) {
                                            openUrl(getServerConfig().getText((short) 5), null, true, true);
                                            popBackStack();
                                            retryConnection();
                                            return;
                                        }
                                        openExternal("http://www.mobilechat.example/sites/index.php?c=help&v=wap&a=apn");
                                        popBackStack();
                                        clearChatView();
                                        return;
                                    }
                                    this.dataLoader.answerRequest((byte) 1, ((ItemMenu) notices.elementAt(0)).payload);
                                    notices.removeElementAt(0);
                                    popBackStack();
                                    setRepaintFlags(Integer.MAX_VALUE);
                                    return;
                                }
                                if (command == negativeCommand) {
                                    if (currentState != 51) {
                                        if (state == 48 && currentState == 32) {
                                            try {
                                                midlet.platformRequest(uploadResult[1]);
                                            } catch (Exception ex) {
                                                showAlert(new StringBuffer().append(Resources.getString(317)).append(ex.getMessage())
                                                        .toString(), currentState, Resources.getString(120), state, 2, -1);
                                            }
                                        } else if (currentState != 108) {
                                            retryConnection();
                                        }
                                        popBackStack();
                                        setRepaintFlags(Integer.MAX_VALUE);
                                        return;
                                    }
                                    this.dataLoader.answerRequest((byte) 0, ((ItemMenu) notices.elementAt(0)).payload);
                                    notices.removeElementAt(0);
                                    popBackStack();
                                    setRepaintFlags(Integer.MAX_VALUE);
                                    return;
                                }
                                if (command == captureCommand) {
                                    cameraView.mode = 1;
                                    display.setCurrent(this);
                                    cameraView.start();
                                    setRepaintFlags(Integer.MAX_VALUE);
                                    return;
                                }
                                if (command == moreCommand) {
                                    showMoreOptions();
                                    return;
                                }
                                if (command == joinCommand) {
                                    if (chats.getChatType(chats.activeIndex) == 5) {
                                        joinRoom(chats.getChat(chats.activeIndex).roomName, true);
                                    }
                                    setRepaintFlags(Integer.MAX_VALUE);
                                    return;
                                }
                                if (command == statusCommand) {
                                    refreshStatus();
                                    setRepaintFlags(Integer.MAX_VALUE);
                                    return;
                                }
                                if (command == this.backCommand) {
                                    switch (state) {
                                        case 1:
                                            state = 10;
                                            break;
                                        case 6:
                                            chats.closeChat(chats.activeIndex);
                                            break;
                                        case 7:
                                            state = 6;
                                            display.setCurrent(chatBox);
                                            setRepaintFlags(Integer.MAX_VALUE);
                                            break;
                                        case 18:
                                            state = this.formDialog.returnState;
                                            break;
                                        case 36:
                                            state = 30;
                                            break;
                                        case 45:
                                        case 47:
                                            if (state != 47) {
                                                if (state == 45) {
                                                    display.setCurrent(this);
                                                    cameraView.close();
                                                    cameraView = null;
                                                }
                                            } else {
                                                mediaSource = null;
                                            }
                                            state = 6;
                                            chats.showChat(chats.activeIndex);
                                            break;
                                        case 59:
                                            state = 6;
                                            display.setCurrent(chatBox);
                                            break;
                                        default:
                                            break;
                                    }
                                    setRepaintFlags(Integer.MAX_VALUE);
                                    return;
                                }
                                if (command == optionsCommand) {
                                    if (!NetworkClient.connected && this.dataLoader.busy) {
                                        menuStack.addElement(buildOfflineMenu());
                                    } else if (state != 6) {
                                        if (state != 10) {
                                            if (state == 48) {
                                                ItemMenu menu = new ItemMenu(38, Resources.getString(191), false);
                                                switch (navigator.getMode()) {
                                                    case 2:
                                                    case 6:
                                                        menu.addOption(-1, Resources.getString(278), (byte) 1, null, -1, false, null, true);
                                                        break;
                                                    case 3:
                                                    case 4:
                                                    case 8:
                                                        menu.addOption(-1, Resources.getString(106), (byte) 1, null, -1, false, null, true);
                                                        break;
                                                    case 7:
                                                        menu.addOption(-1, Resources.getString(73), (byte) 1, null, -1, false, null, true);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                ItemMenu links = navigator.getLinks();
                                                if (links != null) {
                                                    int index = 0;
                                                    while (index < links.size()) {
                                                        ItemMenu link = (ItemMenu) links.items.elementAt(index);
                                                        index++;
                                                        menu.addCopy(link.reference, link.roomName, link.flagged);
                                                    }
                                                    menu.setTitle(links.getTitle());
                                                }
                                                if (navigator.canGoBack()) {
                                                    menu.addEntry(-1, Resources.getString(244), (byte) 1, null, -1, false, null);
                                                }
                                                menu.addEntry(-1, Resources.getString(76), (byte) 1, null, -1, false, null);
                                                menu.finish();
                                                menuStack.addElement(menu);
                                            } else if (state == 50) {
                                                if (poller.balance < 0) {
                                                    menuStack.addElement(buildPresenceMenu(false));
                                                } else {
                                                    menuStack.addElement(buildPresenceMenu(true));
                                                }
                                            } else if (state == 55) {
                                                menuStack.addElement(buildAlertMenu());
                                            }
                                        } else {
                                            ItemMenu contact = contacts.contactAt(contacts.selectedIndex());
                                            switch (contact.index) {
                                                case 0:
                                                    menuStack.addElement(buildContactMenu(contact));
                                                    break;
                                                case 1:
                                                    menuStack.addElement(buildImContactMenu(contact, false, false));
                                                    break;
                                                case 6:
                                                    menuStack.addElement(buildGroupEntryMenu());
                                                    break;
                                                case 7:
                                                    menuStack.addElement(buildPhoneContactMenu());
                                                    break;
                                                case 8:
                                                    menuStack.addElement(buildRoomContactMenu());
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    } else {
                                        menuStack.addElement(buildChatMenu());
                                    }
                                    setRepaintFlags(Integer.MAX_VALUE);
                                    return;
                                }
                                if (command == cancelCommand) {
                                    ItemMenu menu = topMenu();
                                    ItemMenu alert = currentAlert();
                                    if (popupDialog == null) {
                                        if (display.getCurrent() != inputBox && display.getCurrent() != chatBox) {
                                            if (alert == null) {
                                                if (menu == null) {
                                                    if (this.formDialog.typeAt(this.formDialog.focusIndex()) == 12
                                                            && this.formDialog.isChecked(this.formDialog.focusIndex())) {
                                                        this.formDialog.setChecked(this.formDialog.focusIndex(), false);
                                                        this.formDialog.refreshField(this.formDialog.focusIndex());
                                                        setRepaintFlags(Integer.MAX_VALUE);
                                                        return;
                                                    }
                                                    if (state != 14 && state != 30) {
                                                        switch (state) {
                                                            case 13:
                                                                if (loadStringRecord("25") == null) {
                                                                    state = 49;
                                                                    break;
                                                                }
                                                                state = 54;
                                                                break;
                                                            case 22:
                                                                if (imSetupStep != 0) {
                                                                    if (imSetupStep == 2) {
                                                                        imSetupStep = 4;
                                                                        state = 10;
                                                                    }
                                                                    break;
                                                                }
                                                                continueWithState(3);
                                                                break;
                                                            case 40:
                                                                state = 41;
                                                                break;
                                                            case 43:
                                                                state = 49;
                                                                break;
                                                            case 47:
                                                                mediaSource.status = 0;
                                                                mediaSource.data = null;
                                                                mediaSource.message = Resources.getString(238);
                                                                break;
                                                            case 48:
                                                                navigator.loading = false;
                                                                break;
                                                            case 52:
                                                                state = 10;
                                                                break;
                                                            case 54:
                                                                state = 15;
                                                                break;
                                                            case 57:
                                                                chats.showChat(chats.activeIndex);
                                                                break;
                                                            default:
                                                                chats.showChat(chats.activeIndex);
                                                                break;
                                                        }
                                                    } else {
                                                        state = 15;
                                                        popBackStack();
                                                        setRepaintFlags(Integer.MAX_VALUE);
                                                    }
                                                } else {
                                                    switch (menu.id) {
                                                        case 24:
                                                            imSetupStep = 2;
                                                            break;
                                                        case 28:
                                                            if (chats.getChatType(chats.activeIndex) == 7) {
                                                                state = 48;
                                                            }
                                                            break;
                                                        case 45:
                                                            if (currentState == 44) {
                                                                currentState = -1;
                                                            }
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    popMenu();
                                                    setRepaintFlags(Integer.MAX_VALUE);
                                                }
                                            } else {
                                                switch (alert.alertId) {
                                                    case 40:
                                                        progressTicks = 9;
                                                        downloading = false;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                if (state != 17) {
                                                    if (state == 47) {
                                                        mediaSource = null;
                                                        state = 6;
                                                        chats.showChat(chats.activeIndex);
                                                    }
                                                } else {
                                                    popBackStack();
                                                }
                                                popBackStack();
                                                setRepaintFlags(Integer.MAX_VALUE);
                                            }
                                        } else {
                                            switch (currentState) {
                                                case 2:
                                                    {
                                                        String title = Resources.getString(301);
                                                        String value;
                                                        if (savedText == null) {
                                                            value = "";
                                                        } else {
                                                            value = savedText;
                                                        }
                                                        showTextInput(title, value, 160, 0, 1);
                                                        return;
                                                    }
                                                case 5:
                                                    showTextInput(Resources.getString(199), "", 320, 3, 4);
                                                    return;
                                                case 6:
                                                    state = 17;
                                                    break;
                                                case 13:
                                                    state = 41;
                                                    break;
                                                case 15:
                                                    state = 40;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            if (state == 7 || state == 59) {
                                                chats.showChat(chats.activeIndex);
                                            }
                                            display.setCurrent(this);
                                            setRepaintFlags(Integer.MAX_VALUE);
                                        }
                                    } else {
                                        closePopup();
                                        this.dataLoader.cancelRequest();
                                        setRepaintFlags(Integer.MAX_VALUE);
                                    }
                                    setRepaintFlags(Integer.MAX_VALUE);
                                    return;
                                }
                                if (command == chooseCommand) {
                                    if (state == 57 || state == 30 || state == 52) {
                                        ItemMenu field = (ItemMenu) this.formDialog.fields.elementAt(this.formDialog.focusIndex());
                                        if (this.formDialog.isChecked(this.formDialog.focusIndex())) {
                                            ItemMenu choice = (ItemMenu) field.choices.elementAt(field.choiceIndex);
                                            this.formDialog.commitChoice(this.formDialog.focusIndex());
                                            if (choice.code == null && choice.name.equals(Resources.getString(90))) {
                                                currentState = 0;
                                                showTextInput(Resources.getString(138), "", 320, 0, currentState);
                                            }
                                        }
                                        Dialog form = this.formDialog;
                                        int focus = this.formDialog.focusIndex();
                                        boolean checked;
                                        if (this.formDialog.isChecked(this.formDialog.focusIndex())) {
                                            checked = false;
                                        } else {
                                            checked = true;
                                        }
                                        form.setChecked(focus, checked);
                                        setRepaintFlags(Integer.MAX_VALUE);
                                        return;
                                    }
                                    if (state != 59) {
                                        ItemMenu menu = topMenu();
                                        if (menuStack.isEmpty() || navigator.loading) {
                                            navigator.stop();
                                            navigator.loading = false;
                                            setRepaintFlags(Integer.MAX_VALUE);
                                            return;
                                        }
                                        if (!menu.isDisabledAt(menu.index)) {
                                            String label = menu.labelAt(menu.index);
                                            switch (menu.id) {
                                                case 8:
                                                    if (currentState == 33) {
                                                        showProgress(Resources.getString(238));
                                                        this.dataLoader.moveContact(selectedContact.id, menu.valueAt(menu.index));
                                                    }
                                                    clearChatView();
                                                    break;
                                                case 9:
                                                    this.dataLoader.setPresence(menu.valueAt(menu.index), presenceStatus);
                                                    presenceStatus = menu.valueAt(menu.index);
                                                    clearChatView();
                                                    setRepaintFlags(Integer.MAX_VALUE);
                                                    return;
                                                case 10:
                                                    if (!label.equals(Resources.getString(145))) {
                                                        if (menu.urlAt(menu.index) != null) {
                                                            handleMig33Command(menu.urlAt(menu.index));
                                                            setRepaintFlags(Integer.MAX_VALUE);
                                                            return;
                                                        }
                                                        break;
                                                    }
                                                    showProgress(Resources.getString(264));
                                                    this.dataLoader.requestPage(1);
                                                    return;
                                                case 25:
                                                    chats.openChat(selectedContact, menu.valueAt(menu.index), 1);
                                                    clearChatView();
                                                    setRepaintFlags(Integer.MAX_VALUE);
                                                    return;
                                                case 27:
                                                    imNetwork = menu.valueAt(menu.index);
                                                    imSetupStep = 2;
                                                    if (!menu.labelAt(menu.index).equals(Resources.getString(294))) {
                                                        if (menu.labelAt(menu.index).equals(Resources.getString(295))) {
                                                            if (imAccount2Configured && imAccount2Online) {
                                                                this.dataLoader.setImState((short) 302, 2, -1, false);
                                                            }
                                                            if (imAccount4Configured && imAccount4Online) {
                                                                this.dataLoader.setImState((short) 302, 4, -1, false);
                                                            }
                                                            if (imAccount6Configured && imAccount6Online) {
                                                                this.dataLoader.setImState((short) 302, 6, -1, false);
                                                            }
                                                            if (imAccount3Configured && imAccount3Online) {
                                                                this.dataLoader.setImState((short) 302, 3, -1, false);
                                                            }
                                                            clearChatView();
                                                        } else if (!menu.labelAt(menu.index).equals(Resources.getString(14))) {
                                                            if (imSettings != null) {
                                                                if (imNetwork != 85) {
                                                                    if (imNetwork != 86) {
                                                                        if (imNetwork != 87) {
                                                                            if (imNetwork == 88) {
                                                                                if (!imAccount3Configured) {
                                                                                    this.formDialog = new Dialog(Resources.getString(19), 22,
                                                                                            Resources.getString(18), null);
                                                                                    state = 22;
                                                                                    clearChatView();
                                                                                } else {
                                                                                    menuStack.addElement(buildImAccountMenu());
                                                                                }
                                                                            }
                                                                        } else if (!imAccount6Configured) {
                                                                            this.formDialog = new Dialog(Resources.getString(142), 22,
                                                                                    Resources.getString(141), null);
                                                                            state = 22;
                                                                            clearChatView();
                                                                        } else {
                                                                            menuStack.addElement(buildImAccountMenu());
                                                                        }
                                                                    } else if (!imAccount4Configured) {
                                                                        this.formDialog = new Dialog(Resources.getString(345), 22,
                                                                                Resources.getString(344), null);
                                                                        state = 22;
                                                                        clearChatView();
                                                                    } else {
                                                                        menuStack.addElement(buildImAccountMenu());
                                                                    }
                                                                } else if (!imAccount2Configured) {
                                                                    this.formDialog = new Dialog(Resources.getString(207), 22,
                                                                            Resources.getString(206), null);
                                                                    state = 22;
                                                                    clearChatView();
                                                                } else {
                                                                    menuStack.addElement(buildImAccountMenu());
                                                                }
                                                            } else {
                                                                showProgress(Resources.getString(264));
                                                                this.dataLoader.sendCommand((short) 905);
                                                            }
                                                        } else {
                                                            menuStack.addElement(buildImNetworkMenu(false, Resources.getString(14)));
                                                        }
                                                    } else {
                                                        if (imAccount2Configured && !imAccount2Online) {
                                                            this.dataLoader.setImState((short) 206, 2, 1, false);
                                                        }
                                                        if (imAccount4Configured && !imAccount4Online) {
                                                            this.dataLoader.setImState((short) 206, 4, 1, false);
                                                        }
                                                        if (imAccount6Configured && !imAccount6Online) {
                                                            this.dataLoader.setImState((short) 206, 6, 1, false);
                                                        }
                                                        if (imAccount3Configured && !imAccount3Online) {
                                                            this.dataLoader.setImState((short) 206, 3, 1, false);
                                                        }
                                                        clearChatView();
                                                    }
                                                    setRepaintFlags(Integer.MAX_VALUE);
                                                    return;
                                                case 28:
                                                    if (!menu.labelAt(menu.index).equals(Resources.getString(130))) {
                                                        if (!menu.labelAt(menu.index).equals(Resources.getString(129))) {
                                                            if (menu.labelAt(menu.index).equals(Resources.getString(131))) {
                                                                if (currentState != 55) {
                                                                    pendingChatType = chats.getChatType(chats.activeIndex);
                                                                    if (pendingChatType == 4) {
                                                                        pendingChatName = chats.getChat(chats.activeIndex).roomName;
                                                                    } else {
                                                                        pendingChatName = chats.getChat(chats.activeIndex).getTarget();
                                                                    }
                                                                    openUrl(Resources.buildUrl("/sendFromPhoto/?v=midlet", null), null, true,
                                                                            true);
                                                                    return;
                                                                }
                                                                openUrl(Resources.buildUrl("/setDisplayFromPhotos/?v=midlet", null), null,
                                                                        true, true);
                                                                return;
                                                            }
                                                            return;
                                                        }
                                                        state = 47;
                                                        clearChatView();
                                                        mediaSource = new MediaSource(this);
                                                        mediaSource.source = 0;
                                                        mediaSource.start();
                                                        setRepaintFlags(Integer.MAX_VALUE);
                                                        return;
                                                    }
                                                    try {
                                                        state = 45;
                                                        clearChatView();
                                                        cameraForm = new Form(Resources.getString(130));
                                                        cameraForm.addCommand(captureCommand);
                                                        cameraForm.addCommand(this.backCommand);
                                                        cameraForm.setCommandListener(this);
                                                        cameraView = new Displayer(this);
                                                        display.setCurrent(cameraForm);
                                                        setRepaintFlags(Integer.MAX_VALUE);
                                                        return;
                                                    } catch (Exception ex) {
                                                        display.setCurrent(this);
                                                        chats.showChat(chats.activeIndex);
                                                        showAlert(Resources.getString(318), currentState, Resources.getString(120), 6, 2, -1);
                                                        setRepaintFlags(Integer.MAX_VALUE);
                                                        return;
                                                    }
                                                case 29:
                                                    {
                                                        String option = menu.labelAt(menu.index);
                                                        String target = menu.urlAt(menu.index);
                                                        if (target == null) {
                                                            if (!option.equals(Resources.getString(342))) {
                                                                if (!option.equals(Resources.getString(292))) {
                                                                    if (!option.equals(Resources.getString(16))) {
                                                                        if (!option.equals(Resources.getString(259))) {
                                                                            if (!option.equals(Resources.getString(267))) {
                                                                                if (!option.equals(Resources.getString(75))) {
                                                                                    if (!option.equals(Resources.getString(9))) {
                                                                                        if (!option.equals(Resources.getString(37))) {
                                                                                            if (!option.equals(Resources.getString(270))) {
                                                                                                ItemMenu chat = chats.getChat(chats.activeIndex);
                                                                                                if (chat.getChatKind() != 3) {
                                                                                                    if (chat.getChatKind() != 2) {
                                                                                                        if (!option.equals(Resources.getString(133))) {
                                                                                                            if (!option.equals(Resources.getString(329))) {
                                                                                                                if (!option.equals(Resources.getString(157))) {
                                                                                                                    if (!option.equals(Resources.getString(45))) {
                                                                                                                        if (option.equals(Resources.getString(32))) {
                                                                                                                            showAlert(Resources.format(Resources.getString(34),
                                                                                                                                    chats.getChat(chats.activeIndex).getUsername()),
                                                                                                                                    currentState, Resources.getString(32), state, 3, 107);
                                                                                                                        }
                                                                                                                    } else {
                                                                                                                        openChatWith(chat.getUsername(), chat.getDisplayName());
                                                                                                                    }
                                                                                                                } else if (chats.getChat(chats.activeIndex).getUsername() != null) {
                                                                                                                    this.formDialog = new Dialog(Resources.getString(11), 57,
                                                                                                                            chats.getChat(chats.activeIndex).getUsername(),
                                                                                                                            contacts.getGroups());
                                                                                                                    state = 57;
                                                                                                                    clearChatView();
                                                                                                                }
                                                                                                            } else if (chat.getUsername() != null) {
                                                                                                                openUrl(Resources.buildUrl("/profile/%s/?v=midlet", chat.getUsername()),
                                                                                                                        null, true, true);
                                                                                                            }
                                                                                                        } else {
                                                                                                            openUrl(Resources.buildUrl("/store/gift/%s/?v=midlet", chat.getUsername()),
                                                                                                                    null, true, true);
                                                                                                        }
                                                                                                    } else {
                                                                                                        showProgress(Resources.getString(264));
                                                                                                        this.dataLoader.sendRequest((short) 754, chat.roomName);
                                                                                                    }
                                                                                                } else {
                                                                                                    showProgress(Resources.getString(176));
                                                                                                    this.dataLoader.sendRequest((short) 707, chat.roomName);
                                                                                                }
                                                                                            } else {
                                                                                                openUrl(Resources.buildUrl("/search/rooms/?v=midlet", null), null,
                                                                                                        true, true);
                                                                                            }
                                                                                        } else {
                                                                                            openUrl(Resources.buildUrl("/store/emoticons/?v=midlet", null), null,
                                                                                                    true, true);
                                                                                        }
                                                                                    } else {
                                                                                        menuStack.addElement(buildPhotoMenu());
                                                                                        setRepaintFlags(Integer.MAX_VALUE);
                                                                                    }
                                                                                } else {
                                                                                    if (chats.getChat(chats.activeIndex).getChatKind() != 3) {
                                                                                        if (chats.getChat(chats.activeIndex).getChatKind() == 2) {
                                                                                            this.dataLoader.leavingGroups.addElement(chats.getChat(chats.activeIndex).roomName);
                                                                                            this.dataLoader.sendRequest((short) 753, chats.getChat(chats.activeIndex).roomName);
                                                                                        }
                                                                                    } else {
                                                                                        this.dataLoader.leavingRooms.addElement(chats.getChat(chats.activeIndex).roomName);
                                                                                        this.dataLoader.sendRequest((short) 704, chats.getChat(chats.activeIndex).roomName);
                                                                                    }
                                                                                    chats.closeChat(chats.activeIndex);
                                                                                    clearChatView();
                                                                                    setRepaintFlags(Integer.MAX_VALUE);
                                                                                }
                                                                            } else {
                                                                                this.dataLoader.requestRoomInfo(chats.getChat(chats.activeIndex).roomName);
                                                                                clearChatView();
                                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                            }
                                                                        } else {
                                                                            if (chats.getChat(chats.activeIndex).getChatKind() != 3) {
                                                                                if (chats.getChat(chats.activeIndex).getChatKind() == 2) {
                                                                                    openUrl(Resources.buildUrl(Resources.format("/report/groupchat/%s/?v=midlet",
                                                                                            chats.getChat(chats.activeIndex).roomName), null), null,
                                                                                            true, true);
                                                                                }
                                                                            } else {
                                                                                openUrl(Resources.buildUrl(Resources.format("/report/chatroom/%s/?v=midlet",
                                                                                        chats.getChat(chats.activeIndex).roomName), null), null,
                                                                                        true, true);
                                                                            }
                                                                            clearChatView();
                                                                            setRepaintFlags(Integer.MAX_VALUE);
                                                                        }
                                                                    } else {
                                                                        ItemMenu roomsMenu = new ItemMenu(32, Resources.getString(16),
                                                                                false);
                                                                        Vector names = contacts.getRoomNames();
                                                                        if (names.size() <= 0) {
                                                                            showAlert(Resources.getString(219), currentState, Resources.getString(337), state, 2, -1);
                                                                        } else {
                                                                            do {
                                                                                roomsMenu.addEntry(-1,
                                                                                        ((ItemMenu) names.firstElement()).name,
                                                                                        (byte) 1, null, -1, false, null);
                                                                                names.removeElementAt(0);
                                                                            } while (names.size() > 0);
                                                                            roomsMenu.finish();
                                                                            menuStack.addElement(roomsMenu);
                                                                        }
                                                                    }
                                                                } else {
                                                                    menuStack.addElement(buildUploadMenu(-1));
                                                                }
                                                            } else {
                                                                showMoreOptions();
                                                            }
                                                            setRepaintFlags(Integer.MAX_VALUE);
                                                            return;
                                                        }
                                                        ItemMenu chat = chats.getChat(chats.activeIndex);
                                                        String query;
                                                        if (chat.getChatKind() != 3) {
                                                            if (chat.getChatKind() != 2) {
                                                                query = new StringBuffer().append("imType=")
                                                                        .append(chat.getImType()).append("&cid=")
                                                                        .append(chat.getContactId()).toString();
                                                            } else {
                                                                query = new StringBuffer().append("gcid=").append(chat.roomName)
                                                                        .toString();
                                                            }
                                                        } else {
                                                            query = new StringBuffer().append("roomName=").append(chat.roomName)
                                                                    .toString();
                                                        }
                                                        openUrl(new StringBuffer().append(target).append(query).toString(), null,
                                                                true, true);
                                                        return;
                                                    }
                                                case 32:
                                                    {
                                                        chats.addSystemMessage(chats.getChat(chats.activeIndex).roomName, 5, 3,
                                                                Resources.format(Resources.getString(327), menu.labelAt(menu.index)), 16741120);
                                                        NetworkClient loader = this.dataLoader;
                                                        String user;
                                                        if (chats.getChat(chats.activeIndex).roomName == null) {
                                                            user = chats.getChat(chats.activeIndex).getUsername();
                                                        } else {
                                                            user = null;
                                                        }
                                                        loader.sendInvitation(user, menu.labelAt(menu.index), chats.getChat(chats.activeIndex).roomName);
                                                        clearChatView();
                                                        setRepaintFlags(Integer.MAX_VALUE);
                                                        return;
                                                    }
                                                case 36:
                                                    storeSetting(8, menu.index);
                                                    popMenu();
                                                    setRepaintFlags(Integer.MAX_VALUE);
                                                    return;
                                                case 38:
                                                    if (!label.equals(Resources.getString(73)) && !label.equals(Resources.getString(106))
                                                            && !label.equals(Resources.getString(278))) {
                                                        if (!menu.labelAt(menu.index).equals(Resources.getString(29))) {
                                                            if (!menu.labelAt(menu.index).equals(Resources.getString(244))) {
                                                                if (menu.urlAt(menu.index) != null) {
                                                                    handleMig33Command(menu.urlAt(menu.index));
                                                                    setRepaintFlags(Integer.MAX_VALUE);
                                                                    return;
                                                                }
                                                                break;
                                                            }
                                                            navigator.back();
                                                            clearChatView();
                                                            setRepaintFlags(Integer.MAX_VALUE);
                                                            return;
                                                        }
                                                        String url = navigator.currentUrl();
                                                        if (url != null) {
                                                            openUrl(url, null, true, true);
                                                            clearChatView();
                                                            setRepaintFlags(Integer.MAX_VALUE);
                                                            return;
                                                        }
                                                        break;
                                                    }
                                                    commandAction(okCommand, this);
                                                    setRepaintFlags(Integer.MAX_VALUE);
                                                    return;
                                                case 41:
                                                    {
                                                        int focus = this.formDialog.focusIndex();
                                                        String entry = menu.labelAt(menu.index);
                                                        String value = null;
                                                        int entryType = 0;
                                                        // Entries not starting with a digit or '+' are names; "Name (number)" keeps only the name part
                                                        if (entry.charAt(0) != '+'
                                                                && (entry.charAt(0) < '0' || entry.charAt(0) > '9')) {
                                                            if (entry.endsWith(")")) {
                                                                entryType = 2;
                                                                value = entry.substring(0, entry.indexOf("(") - 1);
                                                            } else {
                                                                entryType = 1;
                                                            }
                                                        }
                                                        Dialog form = this.formDialog;
                                                        if (entryType != 2) {
                                                            value = entry;
                                                        }
                                                        form.setValue(focus, value);
                                                        this.formDialog.setDisplayValue(focus, entry);
                                                        if (focus == 1) {
                                                            primaryNumber = this.formDialog.valueAt(focus);
                                                        } else {
                                                            secondaryNumber = this.formDialog.valueAt(focus);
                                                        }
                                                        clearChatView();
                                                        setRepaintFlags(Integer.MAX_VALUE);
                                                        break;
                                                    }
                                                case 43:
                                                    {
                                                        String option = menu.labelAt(menu.index);
                                                        if (!option.equals(Resources.getString(118))) {
                                                            if (!option.equals(Resources.getString(119))) {
                                                                if (option.equals(Resources.getString(279))) {
                                                                    ItemMenu list = new ItemMenu(41, Resources.getString(279), false);
                                                                    contactAliases = null;
                                                                    contactAliases = new Vector();
                                                                    for (int index = 0; index < contacts.count(); index++) {
                                                                        ItemMenu contact = contacts.contactAt(index);
                                                                        if (contact.index == 1) {
                                                                            String name;
                                                                            if (!Resources.isEmpty(contact.name)) {
                                                                                name = contact.name;
                                                                            } else {
                                                                                name = contact.displayName;
                                                                            }
                                                                            list.addEntry(-1, name, (byte) 1, null, -1, false, null);
                                                                            if (!Resources.isEmpty(contact.mobile)) {
                                                                                if (contactAliases == null) {
                                                                                    contactAliases = new Vector();
                                                                                } else {
                                                                                    contactAliases.addElement(contact.mobile);
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                    list.finish();
                                                                    menuStack.addElement(list);
                                                                } else {
                                                                    if (!option.equals(Resources.getString(243))) {
                                                                        return;
                                                                    }
                                                                    String recordName;
                                                                    if (this.formDialog.focusIndex() != 1) {
                                                                        recordName = "28";
                                                                    } else {
                                                                        recordName = "27";
                                                                    }
                                                                    Vector numbers = loadRecordList(recordName);
                                                                    if (numbers.size() > 0) {
                                                                        ItemMenu list = new ItemMenu(41, Resources.getString(243),
                                                                                false);
                                                                        for (int index = 0; index < numbers.size(); index++) {
                                                                            list.addEntry(-1, numbers.elementAt(index).toString(),
                                                                                    (byte) 1, null, -1, false, null);
                                                                        }
                                                                        list.finish();
                                                                        menuStack.addElement(list);
                                                                    } else {
                                                                        showAlert(Resources.getString(351), 58, Resources.getString(243), state, 1, -1);
                                                                    }
                                                                }
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            clearChatView();
                                                            String title;
                                                            if (this.formDialog.labelAt(this.formDialog.focusIndex()).compareTo(Resources.getString(200)) != 0) {
                                                                title = Resources.getString(303);
                                                            } else {
                                                                title = Resources.getString(101);
                                                            }
                                                            showTextInput(title, "", 320, 0, 6);
                                                            return;
                                                        }
                                                        clearChatView();
                                                        String title;
                                                        if (this.formDialog.focusIndex() != 1) {
                                                            title = Resources.getString(201);
                                                        } else {
                                                            title = Resources.getString(200);
                                                        }
                                                        showTextInput(title, "+", 320, 3, 6);
                                                        return;
                                                    }
                                                case 45:
                                                    {
                                                        chats.getChat(chats.activeIndex);
                                                        if (currentState != 44) {
                                                            int action = 102;
                                                            String user = topMenu().labelAt(topMenu().index);
                                                            if (menuStack.size() > 1) {
                                                                ItemMenu parent = (ItemMenu) menuStack.elementAt(menuStack.size() - 2);
                                                                action = parent.valueAt(parent.index);
                                                            }
                                                            switch (action) {
                                                                case 100:
                                                                    openUrl(Resources.buildUrl("/store/gift/%s/?v=midlet", user), null, true,
                                                                            true);
                                                                    break;
                                                                case 101:
                                                                    if (topMenu().valueAt(topMenu().index) == 4) {
                                                                        showTextInput(Resources.getString(119), null, 320, 0, 109);
                                                                        break;
                                                                    }
                                                                    inviteUser(user);
                                                                    break;
                                                                case 102:
                                                                    openUrl(Resources.buildUrl("/profile/%s/?v=midlet", user), null, true,
                                                                            true);
                                                                    break;
                                                                case 103:
                                                                    this.formDialog = new Dialog(Resources.getString(11), 57, user, contacts.getGroups());
                                                                    state = 57;
                                                                    break;
                                                                case 104:
                                                                    this.dataLoader.sendRoomRequest((short) 706, user, chats.getChat(chats.activeIndex).roomName);
                                                                    break;
                                                                case 105:
                                                                    if (topMenu().codeAt(topMenu().index) == null) {
                                                                        this.dataLoader.sendRoomRequest((short) 709, user,
                                                                                chats.getChat(chats.activeIndex).roomName);
                                                                        break;
                                                                    }
                                                                    this.dataLoader.sendRoomRequest((short) 710, user, chats.getChat(chats.activeIndex).roomName);
                                                                    break;
                                                                case 106:
                                                                    openChatWith(user, null);
                                                                    break;
                                                                case 107:
                                                                    this.dataLoader.requestProfile(user, true);
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                            clearChatView();
                                                            setRepaintFlags(Integer.MAX_VALUE);
                                                            return;
                                                        }
                                                        savedText = chatBox.getString().trim();
                                                        chatBox.setString(new StringBuffer().append(savedText).append(" ")
                                                                .append(menu.labelAt(menu.index)).toString());
                                                        popMenu();
                                                        currentState = 7;
                                                        display.setCurrent(chatBox);
                                                        return;
                                                    }
                                                case 47:
                                                    chats.showChat(menu.valueAt(menu.index));
                                                    clearChatView();
                                                    setRepaintFlags(Integer.MAX_VALUE);
                                                    return;
                                                case 57:
                                                    showAlert(Resources.format(Resources.getString(350), menu.labelAt(menu.index)), 67, Resources.getString(172), state, 8, -1);
                                                    setRepaintFlags(Integer.MAX_VALUE);
                                                    return;
                                                default:
                                                    {
                                                        String target = menu.urlAt(menu.index);
                                                        if (target != null) {
                                                            if (menu.id == 1) {
                                                                selectedContact = contacts.contactAt(contacts.selectedIndex());
                                                                openUrl(new StringBuffer().append(target).append("cid=")
                                                                        .append(selectedContact.id).append("&pres=")
                                                                        .append(selectedContact.presence).toString(), null, true, true);
                                                                return;
                                                            }
                                                            if (menu.id == 2) {
                                                                selectedGroup = contacts.contactAt(contacts.selectedIndex());
                                                                openUrl(new StringBuffer().append(target).append("gid=")
                                                                        .append(selectedGroup.groupId).toString(), null, true, true);
                                                                return;
                                                            }
                                                            openUrl(target, null, true, true);
                                                            return;
                                                        }
                                                        break;
                                                    }
                                            }
                                            if (label.equals(Resources.getString(237))) {
                                                if (!menu.getTitle().equals(Resources.getString(235))) {
                                                    selectedContact = contacts.contactAt(contacts.selectedIndex());
                                                    ItemMenu targets = buildChatTargetMenu(selectedContact);
                                                    if (targets.size() <= 1) {
                                                        clearChatView();
                                                        chats.openChat(selectedContact, targets.valueAt(0), 1);
                                                    } else {
                                                        menuStack.addElement(targets);
                                                    }
                                                    setRepaintFlags(Integer.MAX_VALUE);
                                                    return;
                                                }
                                                openUrl(Resources.buildUrl("/my/settings/privacy/chat/?v=midlet", null), null, true, true);
                                                return;
                                            }
                                            if (label.equals(Resources.getString(140))) {
                                                openUrl(Resources.buildUrl("/my/groups/?v=midlet", null), null, true, true);
                                                return;
                                            }
                                            if (label.equals(Resources.getString(190))) {
                                                menuStack.addElement(buildSettingsMenu());
                                                setRepaintFlags(Integer.MAX_VALUE);
                                                return;
                                            }
                                            if (label.equals(Resources.getString(128))) {
                                                menuStack.addElement(buildPrivacyMenu());
                                                setRepaintFlags(Integer.MAX_VALUE);
                                                return;
                                            }
                                            if (label.equals(Resources.getString(66))) {
                                                toggleAltEntry();
                                                return;
                                            }
                                            if (label.equals(Resources.getString(44))) {
                                                menuStack.addElement(buildLegalMenu());
                                                setRepaintFlags(Integer.MAX_VALUE);
                                                return;
                                            }
                                            if (label.equals(Resources.getString(203))) {
                                                menuStack.addElement(buildOptionsMenu());
                                                setRepaintFlags(Integer.MAX_VALUE);
                                                return;
                                            }
                                            if (label.equals(Resources.getString(169))) {
                                                joinRoom(roomList.entryAt(roomList.selectedEntry()).title, false);
                                                return;
                                            }
                                            if (label.equals(Resources.getString(358))) {
                                                openUrl(Resources.buildUrl("/room/%s/settings", roomList.entryAt(roomList.selectedEntry()).title), null, true, true);
                                                return;
                                            }
                                            if (label.equals(Resources.getString(9))) {
                                                menuStack.addElement(buildPhotoMenu());
                                                setRepaintFlags(Integer.MAX_VALUE);
                                                return;
                                            }
                                            if (label.equals(Resources.getString(256))) {
                                                ItemMenu room = roomList.entryAt(roomList.selectedEntry());
                                                this.dataLoader.leaveRoom(room.title, room.ownerId);
                                                roomList.remove(room);
                                                clearChatView();
                                                setRepaintFlags(Integer.MAX_VALUE);
                                                return;
                                            }
                                            if (!label.equals(Resources.getString(288))) {
                                                if (label.equals(Resources.getString(76))) {
                                                    if (chats.getChatType(chats.activeIndex) != 2) {
                                                        if (chats.getChatType(chats.activeIndex) == 8) {
                                                            storeSetting(19, 0);
                                                            if (roomList.flagged) {
                                                                roomList.flagged = false;
                                                                showAlert(Resources.getString(67), -1, Resources.getString(152), state, 1, -1);
                                                            }
                                                            roomList.dirty = true;
                                                        }
                                                    } else {
                                                        storeSetting(17, 0);
                                                        this.dataLoader.setStatusFlag((byte) 0);
                                                        if (poller.notified) {
                                                            poller.notified = false;
                                                            showAlert(Resources.getString(325), -1, Resources.getString(152), state, 1, -1);
                                                        }
                                                        poller.reset();
                                                    }
                                                    clearChatView();
                                                    chats.closeChat(chats.activeIndex);
                                                    setRepaintFlags(Integer.MAX_VALUE);
                                                    return;
                                                }
                                                if (label.equals(Resources.getString(271))) {
                                                    selectedContact = contacts.contactAt(contacts.selectedIndex());
                                                    showTextInput(Resources.getString(343), null, 320, 0, 8);
                                                    clearChatView();
                                                    return;
                                                }
                                                if (label.equals(Resources.getString(133))) {
                                                    selectedContact = contacts.contactAt(contacts.selectedIndex());
                                                    openUrl(Resources.buildUrl("/store/gift/%s/?v=midlet", selectedContact.name), null, true, true);
                                                    return;
                                                }
                                                if (label.equals(Resources.getString(110))) {
                                                    openUrl(homeUrl, null, true, true);
                                                    return;
                                                }
                                                if (label.equals(Resources.getString(323))) {
                                                    showError();
                                                    return;
                                                }
                                                if (label.equals(Resources.getString(333)) || label.equals(Resources.getString(330)) || label.equals(Resources.getString(329))) {
                                                    openUrl(Resources.buildUrl("/profile/%s/?v=midlet", contacts.contactAt(contacts.selectedIndex()).name), null,
                                                            true, true);
                                                    return;
                                                }
                                                if (!label.equals(Resources.getString(73))) {
                                                    if (!label.equals(Resources.getString(132))) {
                                                        if (!label.equals(Resources.getString(332))) {
                                                            if (label.equals(Resources.getString(107))) {
                                                                selectedContact = contacts.contactAt(contacts.selectedIndex());
                                                                this.formDialog = new Dialog(Resources.getString(87), 9, null, null);
                                                                // Pre-fill the edit form with the selected contact's details
                                                                for (int index = 0; index < this.formDialog.count(); index++) {
                                                                    if (this.formDialog.typeAt(index) == 0) {
                                                                        if (this.formDialog.labelAt(index).compareTo(Resources.getString(104)) != 0) {
                                                                            if (this.formDialog.labelAt(index).compareTo(Resources.getString(197)) == 0
                                                                                    && selectedContact.name != null) {
                                                                                this.formDialog.setValue(index, selectedContact.name);
                                                                            } else if (this.formDialog.labelAt(index).compareTo(Resources.getString(199))
                                                                                    != 0) {
                                                                                if (this.formDialog.labelAt(index).compareTo(Resources.getString(208)) != 0) {
                                                                                    if (this.formDialog.labelAt(index).compareTo(Resources.getString(346)) != 0) {
                                                                                        if (this.formDialog.labelAt(index).compareTo(Resources.getString(20)) != 0) {
                                                                                            if (this.formDialog.labelAt(index).compareTo(Resources.getString(143)) == 0) {
                                                                                                this.formDialog.setValue(index, selectedContact.address);
                                                                                            }
                                                                                        } else {
                                                                                            this.formDialog.setValue(index, selectedContact.link);
                                                                                        }
                                                                                    } else {
                                                                                        this.formDialog.setValue(index, selectedContact.email);
                                                                                    }
                                                                                } else {
                                                                                    this.formDialog.setValue(index, selectedContact.code);
                                                                                }
                                                                            } else {
                                                                                this.formDialog.setValue(index, selectedContact.mobile);
                                                                            }
                                                                        } else {
                                                                            this.formDialog.setValue(index, selectedContact.displayName);
                                                                        }
                                                                    }
                                                                }
                                                                state = 9;
                                                                clearChatView();
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(296))) {
                                                                this.dataLoader.setImState((short) 206, menu.valueAt(menu.index), 1, false);
                                                                clearChatView();
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(297))) {
                                                                this.dataLoader.setImState((short) 302, menu.valueAt(menu.index), -1, false);
                                                                clearChatView();
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(324))) {
                                                                showVersionInfo();
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(108))) {
                                                                imSetupStep = 2;
                                                                if (imSettings != null) {
                                                                    if (imNetwork != 85) {
                                                                        if (imNetwork != 86) {
                                                                            if (imNetwork != 87) {
                                                                                if (imNetwork == 88) {
                                                                                    this.formDialog = new Dialog(Resources.getString(19), 22, Resources.getString(18),
                                                                                            null);
                                                                                    Dialog form = this.formDialog;
                                                                                    String login;
                                                                                    if (imSettings.getText((short) 21) != null) {
                                                                                        login = imSettings.getText((short) 21);
                                                                                    } else {
                                                                                        login = "";
                                                                                    }
                                                                                    String password;
                                                                                    if (imSettings.getText((short) 22) != null) {
                                                                                        password = imSettings.getText((short) 22);
                                                                                    } else {
                                                                                        password = "";
                                                                                    }
                                                                                    form.setFields(login, password);
                                                                                }
                                                                            } else {
                                                                                this.formDialog = new Dialog(Resources.getString(142), 22, Resources.getString(141),
                                                                                        null);
                                                                                Dialog form = this.formDialog;
                                                                                String login;
                                                                                if (imSettings.getText((short) 24) == null) {
                                                                                    login = "";
                                                                                } else {
                                                                                    login = imSettings.getText((short) 24);
                                                                                }
                                                                                String password;
                                                                                if (imSettings.getText((short) 25) != null) {
                                                                                    password = imSettings.getText((short) 25);
                                                                                } else {
                                                                                    password = "";
                                                                                }
                                                                                form.setFields(login, password);
                                                                            }
                                                                        } else {
                                                                            this.formDialog = new Dialog(Resources.getString(345), 22, Resources.getString(344),
                                                                                    null);
                                                                            Dialog form = this.formDialog;
                                                                            String login;
                                                                            if (imSettings.getText((short) 18) == null) {
                                                                                login = "";
                                                                            } else {
                                                                                login = imSettings.getText((short) 18);
                                                                            }
                                                                            String password;
                                                                            if (imSettings.getText((short) 19) != null) {
                                                                                password = imSettings.getText((short) 19);
                                                                            } else {
                                                                                password = "";
                                                                            }
                                                                            form.setFields(login, password);
                                                                        }
                                                                    } else {
                                                                        this.formDialog = new Dialog(Resources.getString(207), 22, Resources.getString(206),
                                                                                null);
                                                                        Dialog form = this.formDialog;
                                                                        String login;
                                                                        if (imSettings.getText((short) 15) == null) {
                                                                            login = "";
                                                                        } else {
                                                                            login = imSettings.getText((short) 15);
                                                                        }
                                                                        String password;
                                                                        if (imSettings.getText((short) 16) != null) {
                                                                            password = imSettings.getText((short) 16);
                                                                        } else {
                                                                            password = "";
                                                                        }
                                                                        form.setFields(login, password);
                                                                    }
                                                                    state = 22;
                                                                    clearChatView();
                                                                    setRepaintFlags(Integer.MAX_VALUE);
                                                                    return;
                                                                }
                                                                showProgress(Resources.getString(264));
                                                                this.dataLoader.sendCommand((short) 905);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(225))) {
                                                                openUrl(homeUrl, null, true, true);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(79))) {
                                                                openUrl(Resources.buildUrl("/mail/compose/?v=midlet", null), null, true,
                                                                        true);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(123))) {
                                                                if (chats.getChatType(chats.activeIndex) != 8) {
                                                                    if (chats.getChatType(chats.activeIndex) == 1) {
                                                                        contacts.setBlocked(false, contacts.selectedIndex());
                                                                    }
                                                                } else {
                                                                    removeSelectedRoom();
                                                                }
                                                                clearChatView();
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(77))) {
                                                                if (chats.getChatType(chats.activeIndex) != 8) {
                                                                    if (chats.getChatType(chats.activeIndex) == 1) {
                                                                        contacts.setBlocked(true, contacts.selectedIndex());
                                                                    }
                                                                } else {
                                                                    roomList.setHidden(true, roomList.selectedEntry());
                                                                    refreshRoomList();
                                                                }
                                                                clearChatView();
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(96))) {
                                                                currentState = 21;
                                                                selectedContact = contacts.contactAt(contacts.selectedIndex());
                                                                StringBuffer buffer = new StringBuffer()
                                                                        .append(Resources.format(Resources.getString(97), selectedContact.displayName));
                                                                String suffix;
                                                                if (selectedContact.code == null && selectedContact.email == null
                                                                        && selectedContact.link == null && selectedContact.address == null) {
                                                                    suffix = "";
                                                                } else {
                                                                    suffix = Resources.getString(311);
                                                                }
                                                                showAlert(buffer.append(suffix).toString(), currentState, Resources.getString(96), state, 3,
                                                                        -1);
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(136))) {
                                                                selectedGroup = contacts.contactAt(contacts.selectedIndex());
                                                                if (selectedGroup.actionType == 0) {
                                                                    currentState = 22;
                                                                    showAlert(Resources.format(Resources.getString(99), selectedGroup.title), currentState, Resources.getString(98), state, 3,
                                                                            -1);
                                                                } else {
                                                                    showAlert(Resources.getString(137), currentState, Resources.getString(337), state, 2, -1);
                                                                }
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(121))) {
                                                                if (!NetworkClient.connected) {
                                                                    midlet.exit();
                                                                    return;
                                                                }
                                                                currentState = 68;
                                                                showProgress(Resources.getString(182));
                                                                this.dataLoader.sendCommand((short) 300);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(242))) {
                                                                if (!this.dataLoader.checking) {
                                                                    this.dataLoader.checkUpdates();
                                                                }
                                                                clearChatView();
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(3))) {
                                                                state = 1;
                                                                clearChatView();
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(48))) {
                                                                menuStack.addElement(buildHelpMenu());
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(41))) {
                                                                showContactDetails(contacts.contactAt(contacts.selectedIndex()));
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(15))) {
                                                                showAddContact();
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(39))) {
                                                                showSearch();
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(40))) {
                                                                showInviteForm(null);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(13)) || label.equals(Resources.getString(139))) {
                                                                if (!label.equals(Resources.getString(13))) {
                                                                    if (label.equals(Resources.getString(139))) {
                                                                        currentState = 10;
                                                                        selectedGroup = contacts.contactAt(contacts.selectedIndex());
                                                                    }
                                                                } else {
                                                                    currentState = 0;
                                                                }
                                                                String title;
                                                                if (!label.equals(Resources.getString(13))) {
                                                                    title = Resources.getString(213);
                                                                } else {
                                                                    title = Resources.getString(138);
                                                                }
                                                                showTextInput(title, "", 320, 0, currentState);
                                                                clearChatView();
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(284)) || label.equals(Resources.getString(299))) {
                                                                showComposer("");
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(205))) {
                                                                currentState = 33;
                                                                menuStack.addElement(buildSelectionMenu(Resources.getString(205), false));
                                                                selectedContact = contacts.contactAt(contacts.selectedIndex());
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(287))) {
                                                                menuStack.addElement(buildNotificationMenu());
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(14))) {
                                                                menuStack.addElement(buildImNetworkMenu(false, Resources.getString(14)));
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(188))) {
                                                                menuStack.addElement(buildDisplayMenu());
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(252))) {
                                                                ItemMenu config = MainScreen.settings;
                                                                int value;
                                                                if (MainScreen.settings.getNumber((short) 8).intValue() != 1) {
                                                                    value = 1;
                                                                } else {
                                                                    value = 0;
                                                                }
                                                                config.put(new ItemMenu((short) 8, value));
                                                                if (MainScreen.settings.getNumber((short) 8).intValue() == 0) {
                                                                    MainScreen.settings.put(new ItemMenu((short) 2, ""));
                                                                }
                                                                saveSettingsBlob();
                                                                String title = Resources.getString(252);
                                                                String valueText;
                                                                if (MainScreen.settings.getNumber((short) 8).intValue() == 1) {
                                                                    valueText = Resources.getString(223);
                                                                } else {
                                                                    valueText = Resources.getString(221);
                                                                }
                                                                setItemValue(title, valueText);
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(27))) {
                                                                if (menu.id == 24) {
                                                                    if (!menu.getTitle().equals(Resources.getString(206))) {
                                                                        if (!menu.getTitle().equals(Resources.getString(344))) {
                                                                            if (!menu.getTitle().equals(Resources.getString(141))) {
                                                                                if (menu.getTitle().equals(Resources.getString(18))) {
                                                                                    int value;
                                                                                    if (readSetting(7) != 1) {
                                                                                        value = 1;
                                                                                    } else {
                                                                                        value = 0;
                                                                                    }
                                                                                    storeSetting(7, value);
                                                                                    String title = Resources.getString(27);
                                                                                    String valueText;
                                                                                    if (readSetting(7) == 1) {
                                                                                        valueText = Resources.getString(223);
                                                                                    } else {
                                                                                        valueText = Resources.getString(221);
                                                                                    }
                                                                                    setItemValue(title, valueText);
                                                                                }
                                                                            } else {
                                                                                int value;
                                                                                if (readSetting(3) != 1) {
                                                                                    value = 1;
                                                                                } else {
                                                                                    value = 0;
                                                                                }
                                                                                storeSetting(3, value);
                                                                                String title = Resources.getString(27);
                                                                                String valueText;
                                                                                if (readSetting(3) != 1) {
                                                                                    valueText = Resources.getString(221);
                                                                                } else {
                                                                                    valueText = Resources.getString(223);
                                                                                }
                                                                                setItemValue(title, valueText);
                                                                            }
                                                                        } else {
                                                                            int value;
                                                                            if (readSetting(5) != 1) {
                                                                                value = 1;
                                                                            } else {
                                                                                value = 0;
                                                                            }
                                                                            storeSetting(5, value);
                                                                            String title = Resources.getString(27);
                                                                            String valueText;
                                                                            if (readSetting(5) == 1) {
                                                                                valueText = Resources.getString(223);
                                                                            } else {
                                                                                valueText = Resources.getString(221);
                                                                            }
                                                                            setItemValue(title, valueText);
                                                                        }
                                                                    } else {
                                                                        int value;
                                                                        if (readSetting(4) == 1) {
                                                                            value = 0;
                                                                        } else {
                                                                            value = 1;
                                                                        }
                                                                        storeSetting(4, value);
                                                                        String title = Resources.getString(27);
                                                                        String valueText;
                                                                        if (readSetting(4) == 1) {
                                                                            valueText = Resources.getString(223);
                                                                        } else {
                                                                            valueText = Resources.getString(221);
                                                                        }
                                                                        setItemValue(title, valueText);
                                                                    }
                                                                } else {
                                                                    ItemMenu config = MainScreen.settings;
                                                                    int value;
                                                                    if (MainScreen.settings.getNumber((short) 5).intValue() != 1) {
                                                                        value = 1;
                                                                    } else {
                                                                        value = 0;
                                                                    }
                                                                    config.put(new ItemMenu((short) 5, value));
                                                                    saveSettingsBlob();
                                                                    String title = Resources.getString(27);
                                                                    String valueText;
                                                                    if (MainScreen.settings.getNumber((short) 5).intValue() != 1) {
                                                                        valueText = Resources.getString(221);
                                                                    } else {
                                                                        valueText = Resources.getString(223);
                                                                    }
                                                                    setItemValue(title, valueText);
                                                                }
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(184))) {
                                                                ItemMenu config = MainScreen.settings;
                                                                int value;
                                                                if (MainScreen.settings.getNumber((short) 7).intValue() != 1) {
                                                                    value = 1;
                                                                } else {
                                                                    value = 0;
                                                                }
                                                                config.put(new ItemMenu((short) 7, value));
                                                                String title = Resources.getString(184);
                                                                String valueText;
                                                                if (MainScreen.settings.getNumber((short) 7).intValue() == 1) {
                                                                    valueText = Resources.getString(223);
                                                                } else {
                                                                    valueText = Resources.getString(221);
                                                                }
                                                                setItemValue(title, valueText);
                                                                saveSettingsBlob();
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(54))) {
                                                                openUrl(Resources.buildUrl("/theme/?v=midlet", null), null, true, true);
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(302))) {
                                                                int value;
                                                                if (readSetting(2) == 1) {
                                                                    value = 0;
                                                                } else {
                                                                    value = 1;
                                                                }
                                                                storeSetting(2, value);
                                                                String title = Resources.getString(302);
                                                                String valueText;
                                                                if (readSetting(2) == 1) {
                                                                    valueText = Resources.getString(223);
                                                                } else {
                                                                    valueText = Resources.getString(221);
                                                                }
                                                                setItemValue(title, valueText);
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(90))) {
                                                                showTextInput(Resources.getString(138), "", 320, 0, 0);
                                                                clearChatView();
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(359))) {
                                                                contacts.setShowOffline(false);
                                                                clearChatView();
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(360))) {
                                                                contacts.setShowOffline(true);
                                                                clearChatView();
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(112))) {
                                                                int mode;
                                                                if (displayMode == 1) {
                                                                    mode = 0;
                                                                } else {
                                                                    mode = 1;
                                                                }
                                                                displayMode = mode;
                                                                storeSetting(11, displayMode);
                                                                String title = Resources.getString(112);
                                                                String valueText;
                                                                if (displayMode == 1) {
                                                                    valueText = Resources.getString(293);
                                                                } else {
                                                                    valueText = Resources.getString(147);
                                                                }
                                                                setItemValue(title, valueText);
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(240))) {
                                                                boolean enabled;
                                                                if (!alertEnabled) {
                                                                    enabled = true;
                                                                } else {
                                                                    enabled = false;
                                                                }
                                                                alertEnabled = enabled;
                                                                int value;
                                                                if (!alertEnabled) {
                                                                    value = 0;
                                                                } else {
                                                                    value = 1;
                                                                }
                                                                storeSetting(18, value);
                                                                String title = Resources.getString(240);
                                                                String valueText;
                                                                if (!alertEnabled) {
                                                                    valueText = Resources.getString(293);
                                                                } else {
                                                                    valueText = Resources.getString(147);
                                                                }
                                                                setItemValue(title, valueText);
                                                                poller.setEnabled(alertEnabled);
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(71))) {
                                                                showAlert(Resources.getString(245), 61, Resources.getString(152), state, 6, -1);
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(255))) {
                                                                showAlert(Resources.format(Resources.getString(100), getVersion()), 30, Resources.getString(255), state, 3, -1);
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(50)) || label.equals(Resources.getString(51))) {
                                                                if (label.equals(Resources.getString(51))) {
                                                                    storeSetting(9, 0);
                                                                }
                                                                progressTicks = 1;
                                                                if (readSetting(9) == 0) {
                                                                    downloading = true;
                                                                    showProgress(Resources.format(Resources.getString(80),
                                                                            new StringBuffer().append(progressTicks * 10)
                                                                            .append("%").toString()));
                                                                    // Wake the thread waiting on this screen
                                                                    synchronized (this) {
                                                                        try {
                                                                            this.notify();
                                                                        } catch (Exception ex) {}
                                                                        return;
                                                                    }
                                                                }
                                                                menuStack.addElement(buildUpdateMenu());
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(12))) {
                                                                menuStack.addElement(buildRoomsMenu());
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(158))) {
                                                                showSearch();
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(204))) {
                                                                menuStack.addElement(buildImContactMenu(contacts.contactAt(contacts.selectedIndex()), false, true));
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(6))) {
                                                                menuStack.addElement(buildAccountMenu());
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(172))) {
                                                                showProgress(Resources.getString(264));
                                                                this.dataLoader.downloadLanguage("http://www.mobilechat.example/sites/resources/language/l");
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(151))) {
                                                                menuStack.addElement(buildLanguageMenu());
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(183))) {
                                                                menuStack.addElement(buildServerMenu());
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(92))) {
                                                                menuStack.addElement(buildCreditMenu());
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(55))) {
                                                                menuStack.addElement(buildUploadMenu(55));
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(210))) {
                                                                openUrl(Resources.buildUrl("/my/profile/?v=midlet", null), null, true, true);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(209))) {
                                                                openUrl(Resources.buildUrl("/photos/%s/?v=midlet", MainScreen.settings.getText((short) 1)), null,
                                                                        true, true);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(195))) {
                                                                openUrl(Resources.buildUrl("/chatWorld/?v=midlet", null), null, true, true);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(194))) {
                                                                openUrl(Resources.buildUrl("/chatStore/?v=midlet", null), null, true, true);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(146))) {
                                                                openUrl(Resources.buildUrl("/contact/?v=midlet%s",
                                                                        new StringBuffer().append("&to=")
                                                                        .append(MainScreen.settings.getText((short) 1)).toString()), null,
                                                                        true, true);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(192)) || label.equals(Resources.getString(31))) {
                                                                openUrl(Resources.buildUrl("/my/account/merchantcenter/?v=midlet", null),
                                                                        null, true, true);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(239))) {
                                                                openUrl(Resources.buildUrl("/my/settings/privacy/profile/?v=midlet", null),
                                                                        null, true, true);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(211))) {
                                                                openUrl(Resources.buildUrl("/my/settings/privacy/update/?v=midlet", null),
                                                                        null, true, true);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(43))) {
                                                                openUrl(Resources.buildUrl("/my/settings/privacy/callbyname/?v=midlet", null),
                                                                        null, true, true);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(187))) {
                                                                openUrl(Resources.buildUrl("/my/blocklist/?v=midlet", null), null, true,
                                                                        true);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(270))) {
                                                                openUrl(Resources.buildUrl("/search/rooms/?v=midlet", null), null, true,
                                                                        true);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(91))) {
                                                                openUrl(Resources.buildUrl("/rooms/create/?v=midlet", null), null, true,
                                                                        true);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(235))) {
                                                                menuStack.addElement(buildAboutMenu());
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(334))) {
                                                                selectedContact = contacts.contactAt(contacts.selectedIndex());
                                                                if (selectedContact.name == null) {
                                                                    openUrl(Resources.buildUrl("/photos/%s/?v=midlet", MainScreen.settings.getText((short) 1)),
                                                                            null, true, true);
                                                                    return;
                                                                }
                                                                openUrl(Resources.buildUrl("/photos/%s/?v=midlet", selectedContact.name), null, true,
                                                                        true);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(38))) {
                                                                selectedContact = contacts.contactAt(contacts.selectedIndex());
                                                                openUrl(Resources.buildUrl("/buzz/%s",
                                                                        new StringBuffer().append("?cid=")
                                                                        .append(selectedContact.id).append("&pres=")
                                                                        .append(selectedContact.presence).append("&v=midlet").toString()),
                                                                        null, true, true);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(185))) {
                                                                selectedContact = contacts.contactAt(contacts.selectedIndex());
                                                                openUrl(Resources.buildUrl("/lookout/%s",
                                                                        new StringBuffer().append("?cid=")
                                                                        .append(selectedContact.id).append("&pres=")
                                                                        .append(selectedContact.presence).append("&v=midlet").toString()),
                                                                        null, true, true);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(36))) {
                                                                openUrl(Resources.buildUrl("/my/account/buycredit/?v=midlet", null), null,
                                                                        true, true);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(5))) {
                                                                openUrl(Resources.buildUrl("/my/history/?v=midlet", null), null, true, true);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(69))) {
                                                                openUrl(Resources.buildUrl("/my/account/?v=midlet", null), null, true, true);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(313))) {
                                                                openUrl(Resources.buildUrl("/my/account/transfercredit/?v=midlet", null),
                                                                        null, true, true);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(59))) {
                                                                openUrl(Resources.buildUrl("/my/settings/changepassword/?v=midlet", null),
                                                                        null, true, true);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(57))) {
                                                                openUrl(Resources.buildUrl("/my/settings/changemobile/?v=midlet", null),
                                                                        null, true, true);
                                                                return;
                                                            }
                                                        } else if (chats.getChatType(chats.activeIndex) == 1 && contacts.typeAt(contacts.selectedIndex()) == 7) {
                                                            openUrl(contacts.contactAt(contacts.selectedIndex()).reference, null, true, true);
                                                            return;
                                                        }
                                                    } else if (menu.id == 10) {
                                                        removeSelectedRoom();
                                                        clearChatView();
                                                        setRepaintFlags(Integer.MAX_VALUE);
                                                        return;
                                                    }
                                                } else if (menu.id == 46) {
                                                    handleMig33Command(poller.getLink());
                                                    return;
                                                }
                                            } else if (chats.getChatType(chats.activeIndex) == 2) {
                                                openUrl(Resources.buildUrl("/my/settings/privacy/update/?v=midlet", null), null, true, true);
                                                return;
                                            }
                                        }
                                    } else if (chatOptionMenu.getSelection() != -1) {
                                        display.setCurrent(chatBox);
                                        chats.getChat(chats.activeIndex).colorIndex = chatOptionMenu.getSelection();
                                        return;
                                    }
                                } else if (command != openLinkCommand) {
                                    if (command != okCommand && command != submitCommand) {
                                        if (command == editCommand) {
                                            currentState = 50;
                                            switch (state) {
                                                case 9:
                                                case 13:
                                                case 15:
                                                case 22:
                                                case 23:
                                                case 30:
                                                case 52:
                                                case 53:
                                                case 57:
                                                    {
                                                        if (this.formDialog.typeAt(this.formDialog.focusIndex()) != 0
                                                                && this.formDialog.typeAt(this.formDialog.focusIndex()) != 1
                                                                && this.formDialog.typeAt(this.formDialog.focusIndex()) != 16
                                                                && this.formDialog.typeAt(this.formDialog.focusIndex()) != 9) {
                                                            if (this.formDialog.typeAt(this.formDialog.focusIndex()) == 6) {
                                                                int index;
                                                                Dialog form;
                                                                boolean checked;
                                                                if (state == 13) {
                                                                    // Fields 6 and 7 are mutually exclusive on this form
                                                                    if (this.formDialog.focusIndex() != 6) {
                                                                        if (this.formDialog.focusIndex() == 7) {
                                                                            index = 6;
                                                                            this.formDialog.setChecked(7, true);
                                                                            form = this.formDialog;
                                                                            checked = false;
                                                                            form.setChecked(index, checked);
                                                                        }
                                                                    } else {
                                                                        this.formDialog.setChecked(6, true);
                                                                        checked = false;
                                                                        index = 7;
                                                                        form = this.formDialog;
                                                                        form.setChecked(index, checked);
                                                                    }
                                                                } else {
                                                                    form = this.formDialog;
                                                                    index = this.formDialog.focusIndex();
                                                                    if (!this.formDialog.isChecked(this.formDialog.focusIndex())) {
                                                                        checked = true;
                                                                    } else {
                                                                        checked = false;
                                                                    }
                                                                    form.setChecked(index, checked);
                                                                }
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            break;
                                                        }
                                                        if (state == 9 && this.formDialog.typeAt(this.formDialog.focusIndex()) == 0
                                                                && this.formDialog.labelAt(this.formDialog.focusIndex()).equals(Resources.getString(197))) {
                                                            break;
                                                        }
                                                        if (state == 13 && this.formDialog.typeAt(this.formDialog.focusIndex()) == 0
                                                                && this.formDialog.labelAt(this.formDialog.focusIndex()).equals(Resources.getString(233))) {
                                                            String title = this.formDialog.labelAt(this.formDialog.focusIndex());
                                                            String value;
                                                            if (this.formDialog.valueAt(this.formDialog.focusIndex()) != null) {
                                                                value = this.formDialog.valueAt(this.formDialog.focusIndex());
                                                            } else {
                                                                value = "";
                                                            }
                                                            showTextInput(title, value, 320, 2, currentState);
                                                            return;
                                                        }
                                                        if (state != 9) {
                                                            if (state != 15) {
                                                                if (state == 22) {
                                                                    currentState = 25;
                                                                }
                                                            } else {
                                                                currentState = 9;
                                                            }
                                                        } else {
                                                            currentState = 11;
                                                        }
                                                        String title = this.formDialog.labelAt(this.formDialog.focusIndex());
                                                        String value;
                                                        if (this.formDialog.valueAt(this.formDialog.focusIndex()) != null) {
                                                            value = this.formDialog.valueAt(this.formDialog.focusIndex());
                                                        } else {
                                                            value = "";
                                                        }
                                                        int constraints;
                                                        if (!this.formDialog.labelAt(this.formDialog.focusIndex()).equals(Resources.getString(199))) {
                                                            if (this.formDialog.labelAt(this.formDialog.focusIndex()).equals(Resources.getString(227)) && state != 30) {
                                                                constraints = 65536;
                                                            } else {
                                                                constraints = 0;
                                                            }
                                                        } else {
                                                            constraints = 3;
                                                        }
                                                        showTextInput(title, value, 320, constraints, currentState);
                                                        return;
                                                    }
                                                case 17:
                                                    if (this.formDialog.typeAt(this.formDialog.focusIndex()) != 3) {
                                                        if (this.formDialog.typeAt(this.formDialog.focusIndex()) == 6) {
                                                            ItemMenu field = (ItemMenu) this.formDialog.fields.elementAt(this.formDialog.focusIndex());
                                                            Dialog form = this.formDialog;
                                                            int focus = this.formDialog.focusIndex();
                                                            boolean checked;
                                                            if (!field.flagged) {
                                                                checked = true;
                                                            } else {
                                                                checked = false;
                                                            }
                                                            form.setChecked(focus, checked);
                                                        }
                                                    } else {
                                                        menuStack.addElement(buildChoiceMenu());
                                                    }
                                                    setRepaintFlags(Integer.MAX_VALUE);
                                                    return;
                                                default:
                                                    {
                                                        int constraints = 0;
                                                        currentState = 27;
                                                        if (state != 23) {
                                                            if (state == 52) {
                                                                if (this.formDialog.labelAt(this.formDialog.focusIndex()).equals(Resources.getString(199))) {
                                                                    constraints = 3;
                                                                }
                                                            } else if (state == 17) {
                                                                if (this.formDialog.typeAt(this.formDialog.focusIndex()) == 6) {
                                                                    Dialog form = this.formDialog;
                                                                    int focus = this.formDialog.focusIndex();
                                                                    boolean checked;
                                                                    if (!this.formDialog.isChecked(this.formDialog.focusIndex())) {
                                                                        checked = true;
                                                                    } else {
                                                                        checked = false;
                                                                    }
                                                                    form.setChecked(focus, checked);
                                                                    setRepaintFlags(Integer.MAX_VALUE);
                                                                    return;
                                                                }
                                                                constraints = 0;
                                                                currentState = 6;
                                                            } else if (state != 40) {
                                                                if (state == 14) {
                                                                    constraints = 3;
                                                                    currentState = 24;
                                                                }
                                                            } else {
                                                                constraints = 3;
                                                                currentState = 15;
                                                            }
                                                        } else if (this.formDialog.labelAt(this.formDialog.focusIndex()).equals(Resources.getString(199))) {
                                                            constraints = 3;
                                                        }
                                                        String title = this.formDialog.labelAt(this.formDialog.focusIndex());
                                                        String value;
                                                        if (this.formDialog.valueAt(this.formDialog.focusIndex()) != null) {
                                                            value = this.formDialog.valueAt(this.formDialog.focusIndex());
                                                        } else {
                                                            value = "";
                                                        }
                                                        showTextInput(title, value, 320, constraints, currentState);
                                                        return;
                                                    }
                                            }
                                        } else if (command == exitCommand) {
                                            if (state != 15 && state != 49) {
                                                currentState = 68;
                                                showProgress(Resources.getString(182));
                                                this.dataLoader.sendCommand((short) 300);
                                                return;
                                            }
                                            midlet.exit();
                                            return;
                                        }
                                    } else {
                                        ItemMenu alert = currentAlert();
                                        if (display.getCurrent() == inputBox || display.getCurrent() == chatBox) {
                                            switch (currentState) {
                                                case 0:
                                                case 8:
                                                case 10:
                                                    if (hasText(inputBox)) {
                                                        if (currentState != 0) {
                                                            if (currentState != 10) {
                                                                if (currentState == 8) {
                                                                    showProgress(Resources.getString(238));
                                                                    this.dataLoader.sendMessage((short) 9, selectedContact.name, selectedContact.id,
                                                                            inputBox.getString(), null, (short) 1, -1);
                                                                    return;
                                                                }
                                                                return;
                                                            }
                                                            showProgress(Resources.getString(238));
                                                            this.dataLoader.renameGroup(inputBox.getString(), selectedGroup.groupId);
                                                            return;
                                                        }
                                                        showProgress(Resources.getString(238));
                                                        this.dataLoader.addGroup(inputBox.getString());
                                                        return;
                                                    }
                                                    return;
                                                case 1:
                                                    if (hasText(inputBox)) {
                                                        savedText = inputBox.getString();
                                                        String title = Resources.getString(199);
                                                        String mobile;
                                                        if (selectedContact != null && selectedContact.mobile != null) {
                                                            mobile = selectedContact.mobile;
                                                        } else {
                                                            mobile = "";
                                                        }
                                                        showTextInput(title, mobile, 320, 3, 2);
                                                        return;
                                                    }
                                                    return;
                                                case 2:
                                                    if (hasText(inputBox)) {
                                                        commitInput();
                                                        showProgress(Resources.getString(283));
                                                        this.dataLoader.sendMessage((short) 2, inputBox.getString(), -1, savedText, null, (short) 1,
                                                                -1);
                                                        return;
                                                    }
                                                    return;
                                                case 4:
                                                    if (hasText(inputBox)) {
                                                        commitInput();
                                                        savedText = inputBox.getString();
                                                        showTextInput(Resources.getString(104), "", 320, 0, 5);
                                                        return;
                                                    }
                                                    return;
                                                case 5:
                                                    if (inputBox.getString() != null && !inputBox.getString().trim().equals("")) {
                                                        ItemMenu matches = buildSelectionMenu(Resources.getString(17), false);
                                                        if (matches.size() > 1) {
                                                            menuStack.addElement(matches);
                                                            setRepaintFlags(Integer.MAX_VALUE);
                                                            break;
                                                        }
                                                    }
                                                    return;
                                                case 6:
                                                case 9:
                                                case 11:
                                                case 15:
                                                case 24:
                                                case 25:
                                                case 27:
                                                case 50:
                                                    {
                                                        String text = inputBox.getString();
                                                        if (!inputBox.getTitle().equals(Resources.getString(328))) {
                                                            commitInput();
                                                            this.formDialog.setValue(this.formDialog.focusIndex(), text);
                                                            if (currentState == 6) {
                                                                this.formDialog.setDisplayValue(this.formDialog.focusIndex(), text);
                                                                if (!inputBox.getTitle().equals(Resources.getString(101))) {
                                                                    if (inputBox.getTitle().equals(Resources.getString(303))) {
                                                                        secondaryNumber = text;
                                                                    }
                                                                    break;
                                                                }
                                                                primaryNumber = text;
                                                            }
                                                            break;
                                                        }
                                                        this.formDialog.setValue(this.formDialog.focusIndex(), inputBox.getString().toLowerCase());
                                                        break;
                                                    }
                                                case 7:
                                                    {
                                                        String text = chatBox.getString().trim();
                                                        if (text.length() > 0) {
                                                            synchronized (chats) {
                                                                ItemMenu chat = chats.getChat(chats.activeIndex);
                                                                if (!text.startsWith("/")) {
                                                                    chat.markRead();
                                                                    chat.addMessage(0, MainScreen.settings.getText((short) 1), text, formatMessage(text, messageStyle),
                                                                            (short) 1, -1, chat.colorIndex, messageStyle);
                                                                }
                                                                // Address the message by the first identifier the chat has
                                                                if (chat.roomName == null) {
                                                                    if (chat.getContactId() == -1) {
                                                                        if (chat.getUsername() == null) {
                                                                            if (chat.getImHandle() == null) {
                                                                                if (chat.getImAlias() == null) {
                                                                                    if (chat.getImLogin() == null) {
                                                                                        if (chat.getImAddress() != null) {
                                                                                            this.dataLoader.sendMessage((short) chat.getImType(), chat.getImAddress(), -1, text,
                                                                                                    null, (short) 1, chat.colorIndex);
                                                                                        }
                                                                                    } else {
                                                                                        this.dataLoader.sendMessage((short) chat.getImType(), chat.getImLogin(), -1, text,
                                                                                                null, (short) 1, chat.colorIndex);
                                                                                    }
                                                                                } else {
                                                                                    this.dataLoader.sendMessage((short) chat.getImType(), chat.getImAlias(), -1, text,
                                                                                            null, (short) 1, chat.colorIndex);
                                                                                }
                                                                            } else {
                                                                                this.dataLoader.sendMessage((short) chat.getImType(), chat.getImHandle(), -1, text,
                                                                                        null, (short) 1, chat.colorIndex);
                                                                            }
                                                                        } else {
                                                                            this.dataLoader.sendMessage((short) chat.getImType(), chat.getUsername(), -1, text,
                                                                                    null, (short) 1, chat.colorIndex);
                                                                        }
                                                                    } else {
                                                                        this.dataLoader.sendMessage((short) chat.getImType(), chat.getTarget(),
                                                                                chat.getContactId(), text, null, (short) 1, chat.colorIndex);
                                                                    }
                                                                } else {
                                                                    this.dataLoader.sendRoomMessage((short) chat.getImType(), chat.roomName, text, chat.getChatKind(),
                                                                            null, (short) 1, chat.colorIndex);
                                                                }
                                                            }
                                                            state = 6;
                                                            break;
                                                        }
                                                        return;
                                                    }
                                                case 13:
                                                    if (hasText(inputBox)) {
                                                        showProgress(Resources.getString(238));
                                                        this.dataLoader.sendRequest((short) 204, inputBox.getString());
                                                    }
                                                    break;
                                                case 38:
                                                    if (hasText(inputBox)) {
                                                        clearChatView();
                                                        ItemMenu chat = new ItemMenu(inputBox.getString().toLowerCase(), 1,
                                                                1, 0);
                                                        chat.setAttribute(57, inputBox.getString().toLowerCase());
                                                        chats.openChat(chat, 1, 1);
                                                        break;
                                                    }
                                                    return;
                                                case 47:
                                                    navigator.load(inputBox.getString());
                                                    break;
                                                case 54:
                                                    this.dataLoader.setStatusMessage(inputBox.getString(), MainScreen.settings.getText((short) 4));
                                                    clearChatView();
                                                    MainScreen.settings.put(new ItemMenu((short) 4, inputBox.getString()));
                                                    setRepaintFlags(Integer.MAX_VALUE);
                                                    break;
                                                case 109:
                                                    inviteUser(inputBox.getString());
                                                    break;
                                                default:
                                                    break;
                                            }
                                            display.setCurrent(this);
                                            setRepaintFlags(Integer.MAX_VALUE);
                                            return;
                                        }
                                        if (alert == null) {
                                            submitForm: switch (state) {
                                                case 1:
                                                case 9:
                                                case 13:
                                                case 14:
                                                case 15:
                                                case 17:
                                                case 22:
                                                case 23:
                                                case 30:
                                                case 40:
                                                case 41:
                                                case 52:
                                                case 53:
                                                case 54:
                                                case 57:
                                                    {
                                                        ItemMenu errors = new ItemMenu(2, Resources.getString(120), false, false);
                                                        if (this.formDialog.labelAt(this.formDialog.focusIndex()).compareTo(Resources.getString(145)) != 0) {
                                                            if (this.formDialog.labelAt(this.formDialog.focusIndex()).equals(Resources.getString(86))) {
                                                                state = 54;
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (!this.formDialog.labelAt(this.formDialog.focusIndex()).equals(Resources.getString(189))) {
                                                                if (!this.formDialog.labelAt(this.formDialog.focusIndex()).equals(Resources.getString(312))) {
                                                                    if (!this.formDialog.labelAt(this.formDialog.focusIndex()).equals(Resources.getString(117))) {
                                                                        if (!this.formDialog.labelAt(this.formDialog.focusIndex())
                                                                                .equals(Resources.getString(262))) {
                                                                            if (!this.formDialog.labelAt(this.formDialog.focusIndex())
                                                                                    .equals(Resources.getString(298))) {
                                                                                if (!this.formDialog.labelAt(this.formDialog.focusIndex())
                                                                                        .equals(Resources.getString(127))) {
                                                                                    if (!this.formDialog.labelAt(this.formDialog.focusIndex())
                                                                                            .equals(Resources.getString(247))) {
                                                                                        if (!this.formDialog.labelAt(this.formDialog.focusIndex())
                                                                                                .equals(Resources.getString(307))) {
                                                                                            String codeValue = null;
                                                                                            String portValue = null;
                                                                                            String userValue = null;
                                                                                            String hostValue = null;
                                                                                            String extraValue = null;
                                                                                            int valid = 1;
                                                                                            String passwordValue = null;
                                                                                            String choiceCode = null;
                                                                                            boolean optionChecked = false;
                                                                                            int httpProxy = 0;
                                                                                            String addressValue = null;
                                                                                            int index = 0;
                                                                                            int socketProxy = 0;
                                                                                            boolean privacyChecked = false;
                                                                                            primaryNumber = null;
                                                                                            secondaryNumber = null;
                                                                                            String emailValue = null;
                                                                                            String nameValue = null;
                                                                                            String loginValue = null;
                                                                                            String mobileValue = null;
                                                                                            boolean visibilityChecked = false;
                                                                                            String webValue = null;
                                                                                            // Collect and validate every field of the form
                                                                                            for (; index < this.formDialog.count(); index++) {
                                                                                                String fieldLabel = this.formDialog.labelAt(index);
                                                                                                String value = this.formDialog.valueAt(index);
                                                                                                int hasValue;
                                                                                                if (value != null && value.length() > 0
                                                                                                        && value.compareTo("+") != 0) {
                                                                                                    hasValue = 1;
                                                                                                } else {
                                                                                                    hasValue = 0;
                                                                                                }
                                                                                                if (this.formDialog.typeAt(index) != 0 && this.formDialog.typeAt(index) != 16
                                                                                                        && this.formDialog.typeAt(index) != 3) {
                                                                                                    if (this.formDialog.typeAt(index) != 9) {
                                                                                                        if (this.formDialog.typeAt(index) != 1) {
                                                                                                            if (this.formDialog.typeAt(index) != 12) {
                                                                                                                if (this.formDialog.typeAt(index) == 6) {
                                                                                                                    if (!this.formDialog.valueAt(index).equals("TC")) {
                                                                                                                        if (!this.formDialog.valueAt(index).equals(Resources.getString(306))) {
                                                                                                                            if (!this.formDialog.valueAt(index).equals(Resources.getString(148))) {
                                                                                                                                if (!this.formDialog.valueAt(index).equals(Resources.getString(289))) {
                                                                                                                                    if (!this.formDialog.valueAt(index).equals(Resources.getString(23))) {
                                                                                                                                        if (!this.formDialog.valueAt(index).equals(Resources.getString(33))) {
                                                                                                                                            if (!this.formDialog.valueAt(index).equals(Resources.getString(252))) {
                                                                                                                                                if (!this.formDialog.valueAt(index).equals(Resources.getString(27))) {
                                                                                                                                                    if (!this.formDialog.valueAt(index).equals(Resources.getString(184))) {
                                                                                                                                                        if (!this.formDialog.valueAt(index).equals(Resources.getString(46))) {
                                                                                                                                                            int settingId;
                                                                                                                                                            if (!this.formDialog.labelAt(index).equals(Resources.getString(206))) {
                                                                                                                                                                if (!this.formDialog.labelAt(index).equals(Resources.getString(344))) {
                                                                                                                                                                    if (!this.formDialog.labelAt(index).equals(Resources.getString(18))) {
                                                                                                                                                                        if (!this.formDialog.labelAt(index).equals(Resources.getString(141))) {
                                                                                                                                                                            settingId = 6;
                                                                                                                                                                        } else {
                                                                                                                                                                            settingId = 3;
                                                                                                                                                                        }
                                                                                                                                                                    } else {
                                                                                                                                                                        settingId = 7;
                                                                                                                                                                    }
                                                                                                                                                                } else {
                                                                                                                                                                    settingId = 5;
                                                                                                                                                                }
                                                                                                                                                            } else {
                                                                                                                                                                settingId = 4;
                                                                                                                                                            }
                                                                                                                                                            int settingValue;
                                                                                                                                                            if (!this.formDialog.isChecked(index)) {
                                                                                                                                                                settingValue = 0;
                                                                                                                                                            } else {
                                                                                                                                                                settingValue = 1;
                                                                                                                                                            }
                                                                                                                                                            value = addressValue;
                                                                                                                                                            storeSetting(settingId, settingValue);
                                                                                                                                                        } else {
                                                                                                                                                            int settingValue;
                                                                                                                                                            if (!this.formDialog.isChecked(index)) {
                                                                                                                                                                settingValue = 1;
                                                                                                                                                            } else {
                                                                                                                                                                settingValue = 2;
                                                                                                                                                            }
                                                                                                                                                            storeSetting(15, settingValue);
                                                                                                                                                            value = addressValue;
                                                                                                                                                        }
                                                                                                                                                    } else {
                                                                                                                                                        int settingValue;
                                                                                                                                                        if (this.formDialog.isChecked(index)) {
                                                                                                                                                            settingValue = 1;
                                                                                                                                                        } else {
                                                                                                                                                            settingValue = 0;
                                                                                                                                                        }
                                                                                                                                                        MainScreen.settings.put(new ItemMenu((short) 7, settingValue));
                                                                                                                                                        saveSettingsBlob();
                                                                                                                                                        if (!this.formDialog.isChecked(index)) {
                                                                                                                                                            refreshInterval = 1;
                                                                                                                                                            value = addressValue;
                                                                                                                                                        } else {
                                                                                                                                                            value = addressValue;
                                                                                                                                                            refreshInterval = 99;
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                } else {
                                                                                                                                                    int settingValue;
                                                                                                                                                    if (this.formDialog.isChecked(index)) {
                                                                                                                                                        settingValue = 1;
                                                                                                                                                    } else {
                                                                                                                                                        settingValue = 0;
                                                                                                                                                    }
                                                                                                                                                    MainScreen.settings.put(new ItemMenu((short) 5, settingValue));
                                                                                                                                                    value = addressValue;
                                                                                                                                                    saveSettingsBlob();
                                                                                                                                                }
                                                                                                                                            } else {
                                                                                                                                                int settingValue;
                                                                                                                                                if (!this.formDialog.isChecked(index)) {
                                                                                                                                                    settingValue = 0;
                                                                                                                                                } else {
                                                                                                                                                    settingValue = 1;
                                                                                                                                                }
                                                                                                                                                MainScreen.settings.put(new ItemMenu((short) 8, settingValue));
                                                                                                                                                saveSettingsBlob();
                                                                                                                                                value = addressValue;
                                                                                                                                            }
                                                                                                                                        } else {
                                                                                                                                            visibilityChecked = this.formDialog.isChecked(index);
                                                                                                                                            value = addressValue;
                                                                                                                                        }
                                                                                                                                    } else {
                                                                                                                                        privacyChecked = this.formDialog.isChecked(index);
                                                                                                                                        value = addressValue;
                                                                                                                                    }
                                                                                                                                } else {
                                                                                                                                    value = addressValue;
                                                                                                                                    optionChecked = this.formDialog.isChecked(index);
                                                                                                                                }
                                                                                                                            } else if (this.formDialog.isChecked(index)) {
                                                                                                                                httpProxy = 1;
                                                                                                                                value = addressValue;
                                                                                                                                socketProxy = 0;
                                                                                                                            } else {
                                                                                                                                value = addressValue;
                                                                                                                            }
                                                                                                                        } else if (this.formDialog.isChecked(index)) {
                                                                                                                            value = addressValue;
                                                                                                                            httpProxy = 0;
                                                                                                                            socketProxy = 1;
                                                                                                                        } else {
                                                                                                                            value = addressValue;
                                                                                                                        }
                                                                                                                    } else {
                                                                                                                        if (!this.formDialog.isChecked(index)) {
                                                                                                                            valid = 0;
                                                                                                                            errors.setError(Resources.getString(352));
                                                                                                                            break;
                                                                                                                        }
                                                                                                                        value = addressValue;
                                                                                                                    }
                                                                                                                } else {
                                                                                                                    value = addressValue;
                                                                                                                }
                                                                                                            } else if (state != 57) {
                                                                                                                if (state == 52) {
                                                                                                                    ItemMenu field = (ItemMenu) this.formDialog.fields.elementAt(index);
                                                                                                                    if (field.choiceIndex == 1) {
                                                                                                                        valid = 0;
                                                                                                                        errors.setError(Resources.format(Resources.getString(167), Resources.getString(138)));
                                                                                                                    }
                                                                                                                    if (field.choiceIndex != -1) {
                                                                                                                        choiceCode = ((ItemMenu) field.choices.elementAt(field.choiceIndex)).code;
                                                                                                                        value = addressValue;
                                                                                                                    } else {
                                                                                                                        value = addressValue;
                                                                                                                    }
                                                                                                                } else {
                                                                                                                    value = addressValue;
                                                                                                                }
                                                                                                            } else {
                                                                                                                ItemMenu field = (ItemMenu) this.formDialog.fields.elementAt(index);
                                                                                                                if (field.choiceIndex == 1) {
                                                                                                                    valid = 0;
                                                                                                                    errors.setError(Resources.format(Resources.getString(167), Resources.getString(138)));
                                                                                                                }
                                                                                                                if (field.choiceIndex != -1) {
                                                                                                                    choiceCode = ((ItemMenu) field.choices.elementAt(field.choiceIndex)).code;
                                                                                                                    value = addressValue;
                                                                                                                } else {
                                                                                                                    value = addressValue;
                                                                                                                }
                                                                                                            }
                                                                                                        } else if (fieldLabel.equals(Resources.getString(227))) {
                                                                                                            if (hasValue == 0) {
                                                                                                                valid = 0;
                                                                                                                errors.setError(Resources.format(Resources.getString(167), fieldLabel));
                                                                                                                break;
                                                                                                            }
                                                                                                            if (state == 15) {
                                                                                                                passwordValue = value.toString();
                                                                                                                value = addressValue;
                                                                                                            } else {
                                                                                                                passwordValue = value;
                                                                                                                value = addressValue;
                                                                                                            }
                                                                                                        } else {
                                                                                                            value = addressValue;
                                                                                                        }
                                                                                                    } else if (fieldLabel.equals(Resources.getString(199))) {
                                                                                                        if (hasValue == 0) {
                                                                                                            if (state != 9) {
                                                                                                                valid = 0;
                                                                                                                errors.setError(Resources.format(Resources.getString(167), fieldLabel));
                                                                                                                break;
                                                                                                            }
                                                                                                            value = addressValue;
                                                                                                        } else {
                                                                                                            mobileValue = value;
                                                                                                            value = addressValue;
                                                                                                        }
                                                                                                    } else {
                                                                                                        value = addressValue;
                                                                                                    }
                                                                                                } else if (!fieldLabel.equals(Resources.getString(328))) {
                                                                                                    if (!fieldLabel.equals(Resources.getString(104))
                                                                                                            && !fieldLabel.equals(Resources.getString(357))
                                                                                                            && !fieldLabel.equals(Resources.getString(212))) {
                                                                                                        if (!fieldLabel.equals(Resources.getString(197))) {
                                                                                                            if (!fieldLabel.equals(Resources.getString(208))) {
                                                                                                                if (!fieldLabel.equals(Resources.getString(20))) {
                                                                                                                    if (!fieldLabel.equals(Resources.getString(143))) {
                                                                                                                        if (!fieldLabel.equals(Resources.getString(346))) {
                                                                                                                            if (!fieldLabel.equals(Resources.getString(227))) {
                                                                                                                                if (!fieldLabel.equals(Resources.getString(268))) {
                                                                                                                                    if (!fieldLabel.equals(Resources.getString(199))) {
                                                                                                                                        if (!fieldLabel.equals(Resources.getString(200))) {
                                                                                                                                            if (!fieldLabel.equals(Resources.getString(201))) {
                                                                                                                                                if (!fieldLabel.equals(Resources.getString(285))) {
                                                                                                                                                    if (fieldLabel.equals(Resources.getString(233))) {
                                                                                                                                                        if (hasValue == 0) {
                                                                                                                                                            valid = 0;
                                                                                                                                                            errors.setError(Resources.format(Resources.getString(167), fieldLabel));
                                                                                                                                                            break;
                                                                                                                                                        }
                                                                                                                                                        portValue = value;
                                                                                                                                                        value = addressValue;
                                                                                                                                                    } else {
                                                                                                                                                        value = addressValue;
                                                                                                                                                    }
                                                                                                                                                } else {
                                                                                                                                                    if (hasValue == 0) {
                                                                                                                                                        valid = 0;
                                                                                                                                                        errors.setError(Resources.format(Resources.getString(167), fieldLabel));
                                                                                                                                                        break;
                                                                                                                                                    }
                                                                                                                                                    hostValue = value;
                                                                                                                                                    value = addressValue;
                                                                                                                                                }
                                                                                                                                            } else {
                                                                                                                                                if (hasValue == 0) {
                                                                                                                                                    valid = 0;
                                                                                                                                                    errors.setError(Resources.format(Resources.getString(167), fieldLabel));
                                                                                                                                                    break;
                                                                                                                                                }
                                                                                                                                                secondaryNumber = value;
                                                                                                                                                value = addressValue;
                                                                                                                                            }
                                                                                                                                        } else {
                                                                                                                                            if (hasValue == 0) {
                                                                                                                                                valid = 0;
                                                                                                                                                errors.setError(Resources.format(Resources.getString(167), fieldLabel));
                                                                                                                                                break;
                                                                                                                                            }
                                                                                                                                            primaryNumber = value;
                                                                                                                                            value = addressValue;
                                                                                                                                        }
                                                                                                                                    } else if (hasValue == 0) {
                                                                                                                                        if (state != 9) {
                                                                                                                                            valid = 0;
                                                                                                                                            errors.setError(Resources.format(Resources.getString(167), fieldLabel));
                                                                                                                                            break;
                                                                                                                                        }
                                                                                                                                        value = addressValue;
                                                                                                                                    } else {
                                                                                                                                        mobileValue = value;
                                                                                                                                        value = addressValue;
                                                                                                                                    }
                                                                                                                                } else {
                                                                                                                                    if (hasValue == 0) {
                                                                                                                                        valid = 0;
                                                                                                                                        errors.setError(Resources.format(Resources.getString(167), fieldLabel));
                                                                                                                                        break;
                                                                                                                                    }
                                                                                                                                    extraValue = value;
                                                                                                                                    value = addressValue;
                                                                                                                                }
                                                                                                                            } else {
                                                                                                                                if (hasValue == 0) {
                                                                                                                                    valid = 0;
                                                                                                                                    errors.setError(Resources.format(Resources.getString(167), fieldLabel));
                                                                                                                                    break;
                                                                                                                                }
                                                                                                                                passwordValue = value;
                                                                                                                                value = addressValue;
                                                                                                                            }
                                                                                                                        } else if (hasValue == 0) {
                                                                                                                            value = addressValue;
                                                                                                                        } else {
                                                                                                                            emailValue = value;
                                                                                                                            value = addressValue;
                                                                                                                        }
                                                                                                                    } else if (hasValue == 0) {
                                                                                                                        value = addressValue;
                                                                                                                    }
                                                                                                                } else if (hasValue == 0) {
                                                                                                                    value = addressValue;
                                                                                                                } else {
                                                                                                                    webValue = value;
                                                                                                                    value = addressValue;
                                                                                                                }
                                                                                                            } else if (hasValue == 0) {
                                                                                                                value = addressValue;
                                                                                                            } else {
                                                                                                                codeValue = value;
                                                                                                                value = addressValue;
                                                                                                            }
                                                                                                        } else if (hasValue == 0) {
                                                                                                            if (state != 9) {
                                                                                                                valid = 0;
                                                                                                                errors.setError(Resources.format(Resources.getString(167), fieldLabel));
                                                                                                                break;
                                                                                                            }
                                                                                                            value = addressValue;
                                                                                                        } else {
                                                                                                            userValue = value;
                                                                                                            value = addressValue;
                                                                                                        }
                                                                                                    } else {
                                                                                                        if (hasValue == 0 || value.trim().equals("")) {
                                                                                                            valid = 0;
                                                                                                            errors.setError(Resources.format(Resources.getString(167), fieldLabel));
                                                                                                            break;
                                                                                                        }
                                                                                                        nameValue = value;
                                                                                                        value = addressValue;
                                                                                                    }
                                                                                                } else {
                                                                                                    if (hasValue == 0) {
                                                                                                        valid = 0;
                                                                                                        errors.setError(Resources.format(Resources.getString(167), fieldLabel));
                                                                                                        break;
                                                                                                    }
                                                                                                    loginValue = this.formDialog.valueAt(index);
                                                                                                    if (state == 15) {
                                                                                                        userValue = value;
                                                                                                        value = addressValue;
                                                                                                    } else {
                                                                                                        value = addressValue;
                                                                                                    }
                                                                                                }
                                                                                                addressValue = value;
                                                                                            }
                                                                                            if (valid != 0) {
                                                                                                switch (state) {
                                                                                                    case 9:
                                                                                                        showProgress(Resources.getString(238));
                                                                                                        this.dataLoader.saveContact(nameValue, mobileValue, userValue, codeValue, emailValue, webValue, addressValue,
                                                                                                                selectedContact.id, selectedContact.groupId);
                                                                                                        break submitForm;
                                                                                                    case 13:
                                                                                                        loginRequested = true;
                                                                                                        if (socketProxy == 0) {
                                                                                                            if (httpProxy != 0) {
                                                                                                                connectionMode = 1;
                                                                                                                NetworkClient.proxyUrl = hostValue;
                                                                                                                if (!hostValue.startsWith("http://")) {
                                                                                                                    NetworkClient.proxyUrl = new StringBuffer().append("http://")
                                                                                                                            .append(hostValue).toString();
                                                                                                                }
                                                                                                                if (!hostValue.endsWith("/")) {
                                                                                                                    NetworkClient.proxyUrl = new StringBuffer().append(NetworkClient.proxyUrl)
                                                                                                                            .append("/").toString();
                                                                                                                }
                                                                                                            }
                                                                                                        } else {
                                                                                                            connectionMode = 2;
                                                                                                            NetworkClient.proxyHost = hostValue;
                                                                                                            NetworkClient.proxyPort = portValue;
                                                                                                        }
                                                                                                        showStatus(1, Resources.getString(308));
                                                                                                        this.dataLoader.sendCommand((short) 2);
                                                                                                        break submitForm;
                                                                                                    case 14:
                                                                                                        showProgress(Resources.getString(263));
                                                                                                        this.dataLoader.recoverPassword(mobileValue);
                                                                                                        break submitForm;
                                                                                                    case 15:
                                                                                                        login(userValue, passwordValue);
                                                                                                        break submitForm;
                                                                                                    case 17:
                                                                                                        showProgress(Resources.getString(264));
                                                                                                        if (this.formDialog.labelAt(this.formDialog.focusIndex()).equals(Resources.getString(47))) {
                                                                                                            saveStringRecord("27", this.formDialog.recordValueAt(1));
                                                                                                            saveStringRecord("28", this.formDialog.recordValueAt(4));
                                                                                                            NetworkClient loader = this.dataLoader;
                                                                                                            String secondary = secondaryNumber;
                                                                                                            String primary = primaryNumber;
                                                                                                            int smsSetting;
                                                                                                            if (smsPreferenceEnabled) {
                                                                                                                smsSetting = readSetting(15);
                                                                                                            } else {
                                                                                                                smsSetting = 1;
                                                                                                            }
                                                                                                            loader.submitAccount(secondary, primary, 1, smsSetting);
                                                                                                            break submitForm;
                                                                                                        }
                                                                                                        if (this.formDialog.labelAt(this.formDialog.focusIndex()).equals(Resources.getString(78))) {
                                                                                                            this.dataLoader.submitAccount(secondaryNumber, primaryNumber, 1, 0);
                                                                                                        }
                                                                                                        break submitForm;
                                                                                                    case 22:
                                                                                                        if (imSettings == null) {
                                                                                                            imSettings = new ItemMenu((short) 906);
                                                                                                        }
                                                                                                        showProgress(Resources.getString(238));
                                                                                                        if (imNetwork != 85) {
                                                                                                            if (imNetwork != 86) {
                                                                                                                if (imNetwork != 87) {
                                                                                                                    if (imNetwork == 88) {
                                                                                                                        imSettings.put(new ItemMenu((short) 21, loginValue));
                                                                                                                        imSettings.put(new ItemMenu((short) 22, passwordValue));
                                                                                                                        imSettings.put(new ItemMenu((short) 23, (byte) 0));
                                                                                                                    }
                                                                                                                } else {
                                                                                                                    imSettings.put(new ItemMenu((short) 24, loginValue));
                                                                                                                    imSettings.put(new ItemMenu((short) 25, passwordValue));
                                                                                                                    imSettings.put(new ItemMenu((short) 26, (byte) 0));
                                                                                                                }
                                                                                                            } else {
                                                                                                                imSettings.put(new ItemMenu((short) 18, loginValue));
                                                                                                                imSettings.put(new ItemMenu((short) 19, passwordValue));
                                                                                                                imSettings.put(new ItemMenu((short) 20, (byte) 0));
                                                                                                            }
                                                                                                        } else {
                                                                                                            imSettings.put(new ItemMenu((short) 15, loginValue));
                                                                                                            imSettings.put(new ItemMenu((short) 16, passwordValue));
                                                                                                            imSettings.put(new ItemMenu((short) 17, (byte) 0));
                                                                                                        }
                                                                                                        this.dataLoader.saveImAccount((byte) 1);
                                                                                                        clearChatView();
                                                                                                        break submitForm;
                                                                                                    case 23:
                                                                                                        showProgress(Resources.getString(238));
                                                                                                        this.dataLoader.sendCredentials(mobileValue, nameValue);
                                                                                                        break submitForm;
                                                                                                    case 30:
                                                                                                        showProgress(Resources.getString(238));
                                                                                                        this.dataLoader.createAccount(loginValue, passwordValue, mobileValue, Dialog.config.getText((short) 2), extraValue);
                                                                                                        break submitForm;
                                                                                                    case 40:
                                                                                                        showProgress(Resources.getString(238));
                                                                                                        this.dataLoader.sendRequest((short) 205, mobileValue);
                                                                                                        break submitForm;
                                                                                                    case 52:
                                                                                                        {
                                                                                                            showProgress(Resources.getString(238));
                                                                                                            NetworkClient loader = this.dataLoader;
                                                                                                            int code;
                                                                                                            if (choiceCode != null && !choiceCode.equals(Resources.getString(218))) {
                                                                                                                code = Integer.parseInt(choiceCode);
                                                                                                            } else {
                                                                                                                code = -1;
                                                                                                            }
                                                                                                            loader.updateProfile(nameValue, mobileValue, null, null, null, null, null,
                                                                                                                    code, false, null);
                                                                                                            break submitForm;
                                                                                                        }
                                                                                                    case 53:
                                                                                                        {
                                                                                                            showProgress(Resources.getString(238));
                                                                                                            int privacyMode;
                                                                                                            if (this.formDialog.labelAt(this.formDialog.focusIndex()).equals(Resources.getString(4))) {
                                                                                                                privacyMode = 1;
                                                                                                            } else {
                                                                                                                privacyMode = 0;
                                                                                                            }
                                                                                                            int visibility;
                                                                                                            if (!visibilityChecked) {
                                                                                                                visibility = 0;
                                                                                                            } else {
                                                                                                                visibility = 1;
                                                                                                            }
                                                                                                            int privacy;
                                                                                                            if (privacyChecked) {
                                                                                                                privacy = 1;
                                                                                                            } else {
                                                                                                                privacy = 0;
                                                                                                            }
                                                                                                            this.dataLoader.setPrivacy(accountName, (byte) privacyMode, (byte) visibility,
                                                                                                                    (byte) privacy);
                                                                                                            break submitForm;
                                                                                                        }
                                                                                                    case 57:
                                                                                                        {
                                                                                                            showProgress(Resources.getString(238));
                                                                                                            NetworkClient loader = this.dataLoader;
                                                                                                            int code;
                                                                                                            if (choiceCode != null && !choiceCode.equals(Resources.getString(218))) {
                                                                                                                code = Integer.parseInt(choiceCode);
                                                                                                            } else {
                                                                                                                code = -1;
                                                                                                            }
                                                                                                            loader.updateProfile(null, null, loginValue, null, null, null, null,
                                                                                                                    code, optionChecked, null);
                                                                                                            break submitForm;
                                                                                                        }
                                                                                                    default:
                                                                                                        break submitForm;
                                                                                                }
                                                                                            }
                                                                                            alerts.addElement(errors);
                                                                                            break;
                                                                                        }
                                                                                        openExternal("http://www.mobilechat.example/sites/index.php?c=help&v=wap&a=tc");
                                                                                        break;
                                                                                    }
                                                                                    showStatus(1, Resources.getString(264));
                                                                                    this.dataLoader.requestList();
                                                                                    setRepaintFlags(Integer.MAX_VALUE);
                                                                                    break;
                                                                                }
                                                                                state = 14;
                                                                                break;
                                                                            }
                                                                            if (!skipRefresh) {
                                                                                continueWithState(2);
                                                                            } else {
                                                                                skipRefresh = false;
                                                                            }
                                                                            chats.showChat(chats.activeIndex);
                                                                            break;
                                                                        }
                                                                        state = 40;
                                                                        break;
                                                                    }
                                                                    showTextInput(Resources.getString(117), "", 320, 2, 13);
                                                                    return;
                                                                }
                                                                loginRequested = true;
                                                                this.dataLoader.loginToken = null;
                                                                showStatus(1, Resources.getString(308));
                                                                this.dataLoader.sendCommand((short) 2);
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            state = 13;
                                                            setRepaintFlags(Integer.MAX_VALUE);
                                                            return;
                                                        }
                                                        if (state != 17) {
                                                            if (state == 30) {
                                                                showProgress(Resources.getString(264));
                                                                this.dataLoader.requestPage(5);
                                                            }
                                                            break;
                                                        }
                                                        showProgress(Resources.getString(264));
                                                        this.dataLoader.requestPage(4);
                                                        break;
                                                    }
                                                case 43:
                                                    if (!this.formDialog.labelAt(this.formDialog.focusIndex()).equals(Resources.getString(183))) {
                                                        if (!this.formDialog.labelAt(this.formDialog.focusIndex()).equals(Resources.getString(248))) {
                                                            if (this.formDialog.labelAt(this.formDialog.focusIndex()).equals(Resources.getString(56))) {
                                                                showProgress(Resources.getString(264));
                                                                this.dataLoader.downloadLanguage("http://www.mobilechat.example/sites/resources/language/l");
                                                            }
                                                        } else {
                                                            showStatus(1, Resources.getString(264));
                                                            this.dataLoader.requestList();
                                                        }
                                                    } else {
                                                        state = 15;
                                                    }
                                                    setRepaintFlags(Integer.MAX_VALUE);
                                                    return;
                                                case 45:
                                                case 47:
                                                    if (state == 47 && mediaSource.status == 0) {
                                                        mediaSource.browse();
                                                        setRepaintFlags(Integer.MAX_VALUE);
                                                        return;
                                                    }
                                                    if (currentState == -1) {
                                                        synchronized (chats) {
                                                            ItemMenu chat = chats.getChat(chats.activeIndex);
                                                            chat.markRead();
                                                            chat.addMessage(0, MainScreen.settings.getText((short) 1), Resources.getString(282), null, (short) 1,
                                                                    -1, -1, null);
                                                            if (chat.getContactId() == -1) {
                                                                if (chat.roomName == null) {
                                                                    if (chat.getContactId() == -1 && chat.roomName == null) {
                                                                        NetworkClient loader = this.dataLoader;
                                                                        short imType = (short) chat.getImType();
                                                                        String target = chat.getTarget();
                                                                        int contactId = chat.getContactId();
                                                                        String caption = Resources.getString(282);
                                                                        byte[] data;
                                                                        if (state == 45) {
                                                                            data = cameraView.imageData;
                                                                        } else {
                                                                            data = mediaSource.data;
                                                                        }
                                                                        loader.sendMessage(imType, target, contactId, caption, data, (short) 2, -1);
                                                                    }
                                                                } else {
                                                                    NetworkClient loader = this.dataLoader;
                                                                    short imType = (short) chat.getImType();
                                                                    String roomName = chat.roomName;
                                                                    int chatKind = chat.getChatKind();
                                                                    byte[] data;
                                                                    if (state == 45) {
                                                                        data = cameraView.imageData;
                                                                    } else {
                                                                        data = mediaSource.data;
                                                                    }
                                                                    loader.sendRoomMessage(imType, roomName, null, chatKind, data, (short) 2, -1);
                                                                }
                                                            } else {
                                                                NetworkClient loader = this.dataLoader;
                                                                short imType = (short) chat.getImType();
                                                                String target = chat.getTarget();
                                                                int contactId = chat.getContactId();
                                                                String caption = Resources.getString(282);
                                                                byte[] data;
                                                                if (state != 45) {
                                                                    data = mediaSource.data;
                                                                } else {
                                                                    data = cameraView.imageData;
                                                                }
                                                                loader.sendMessage(imType, target, contactId, caption, data, (short) 2, -1);
                                                            }
                                                        }
                                                        state = 6;
                                                        break;
                                                    }
                                                    if (currentState == 26) {
                                                        short photoType = 1;
                                                        if (navigator != null) {
                                                            String[] result = navigator.getResult();
                                                            if (result == null) {
                                                                return;
                                                            }
                                                            photoType = Short.parseShort(result[0]);
                                                            if (photoType == 3) {
                                                                photoType = 1;
                                                            }
                                                        }
                                                        showProgress(Resources.getString(238));
                                                        NetworkClient loader = this.dataLoader;
                                                        byte[] data;
                                                        if (state == 45) {
                                                            data = cameraView.imageData;
                                                        } else {
                                                            data = mediaSource.data;
                                                        }
                                                        loader.uploadPhoto((short) 1, data, photoType, (byte) 0);
                                                        state = 48;
                                                        currentState = -1;
                                                        return;
                                                    }
                                                    if (currentState == 55) {
                                                        showProgress(Resources.getString(238));
                                                        NetworkClient loader = this.dataLoader;
                                                        byte[] data;
                                                        if (state != 45) {
                                                            data = mediaSource.data;
                                                        } else {
                                                            data = cameraView.imageData;
                                                        }
                                                        loader.uploadPhoto((short) 1, data, (short) -1, (byte) 1);
                                                        state = 10;
                                                        currentState = -1;
                                                        return;
                                                    }
                                                    return;
                                                case 48:
                                                    uploadResult = navigator.getResult();
                                                    clearChatView();
                                                    if (uploadResult != null) {
                                                        if (uploadResult[0].equals("2")) {
                                                            if (currentState == 55) {
                                                                chats.resetView();
                                                                chats.showChat(chats.findChatOfType(1));
                                                                this.dataLoader.setDisplayPicture(uploadResult[1], MainScreen.settings.getText((short) 3));
                                                                displayPicture = null;
                                                                MainScreen.settings.put(new ItemMenu((short) 3, uploadResult[1]));
                                                                saveSettingsBlob();
                                                                currentState = -1;
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            synchronized (chats) {
                                                                int chatIndex = chats.findChatByName(pendingChatType, pendingChatName);
                                                                if (chatIndex == -1) {
                                                                    return;
                                                                }
                                                                ItemMenu chat = chats.getChat(chatIndex);
                                                                chat.addMessage(0, MainScreen.settings.getText((short) 1), Resources.getString(282), null,
                                                                        (short) 1, -1, -1, null);
                                                                if (chat.getContactId() == -1) {
                                                                    if (chat.roomName == null) {
                                                                        if (chat.getContactId() == -1 && chat.roomName == null) {
                                                                            this.dataLoader.sendMessage((short) chat.getImType(), chat.getTarget(),
                                                                                    chat.getContactId(), uploadResult[1], null, (short) 5,
                                                                                    chat.colorIndex);
                                                                        }
                                                                    } else {
                                                                        this.dataLoader.sendRoomMessage((short) chat.getImType(), chat.roomName, uploadResult[1],
                                                                                chat.getChatKind(), null, (short) 5, chat.colorIndex);
                                                                    }
                                                                } else {
                                                                    this.dataLoader.sendMessage((short) chat.getImType(), chat.getTarget(), chat.getContactId(),
                                                                            uploadResult[1], null, (short) 5, chat.colorIndex);
                                                                }
                                                            }
                                                            chats.resetView();
                                                        } else if (!uploadResult[0].equals("0") && !uploadResult[0].equals("1")) {
                                                            if (uploadResult[0].equals("4")) {
                                                                currentState = 32;
                                                                showAlert(Resources.getString(122), 32, Resources.getString(81), state, 5, -1);
                                                            } else {
                                                                menuStack.addElement(buildUploadMenu(26));
                                                            }
                                                        } else if (uploadResult[1].startsWith("mig33:")) {
                                                            uploadResult[1] = uploadResult[1]
                                                                    .substring(uploadResult[1].indexOf("mig33:"),
                                                                    uploadResult[1].length());
                                                            handleMig33Command(uploadResult[1]);
                                                        } else {
                                                            openUrl(uploadResult[1], uploadResult[2], true, true);
                                                        }
                                                    }
                                                    setRepaintFlags(Integer.MAX_VALUE);
                                                    return;
                                                case 49:
                                                    prepareLogin();
                                                    showStatus(1, Resources.getString(83));
                                                    this.dataLoader.sendCommand((short) 2);
                                                    return;
                                                default:
                                                    return;
                                            }
                                            setRepaintFlags(Integer.MAX_VALUE);
                                            return;
                                        }
                                        if (alert.actionType == -1) {
                                            switch (currentState) {
                                                case 12:
                                                    popBackStack();
                                                    state = 15;
                                                    break;
                                                case 14:
                                                    pendingLogin = null;
                                                    loggedIn = false;
                                                    popBackStack();
                                                    currentState = 0;
                                                    continueWithState(3);
                                                    chats.setAlertEnabled(chats.findChatOfType(2), false);
                                                    break;
                                                case 15:
                                                    if (hasText(inputBox)) {
                                                        commitInput();
                                                        showProgress(Resources.getString(260));
                                                        this.dataLoader.sendRequest((short) 205, inputBox.getString());
                                                        return;
                                                    }
                                                    return;
                                                case 18:
                                                    if (!skipRefresh) {
                                                        continueWithState(1);
                                                    } else {
                                                        skipRefresh = false;
                                                        state = 10;
                                                    }
                                                    popBackStack();
                                                    break;
                                                case 20:
                                                    continueWithState(1);
                                                    break;
                                                case 21:
                                                    {
                                                        popBackStack();
                                                        showProgress(Resources.getString(238));
                                                        clearChatView();
                                                        int chatIndex = chats.findChat(selectedContact.name);
                                                        if (chatIndex > 0) {
                                                            chats.closeChat(chatIndex);
                                                        }
                                                        this.dataLoader.sendIdRequest((short) 406, selectedContact.id);
                                                        return;
                                                    }
                                                case 22:
                                                    showProgress(Resources.getString(238));
                                                    this.dataLoader.sendIdRequest((short) 409, selectedGroup.groupId);
                                                    return;
                                                case 23:
                                                    popBackStack();
                                                    clearChatView();
                                                    state = 41;
                                                    break;
                                                case 28:
                                                    popBackStack();
                                                    addContactByName(savedText);
                                                    break;
                                                case 29:
                                                    popBackStack();
                                                    showProgress(Resources.getString(261));
                                                    this.dataLoader.submitAccount(savedText, MainScreen.savedPassword, 0, 1);
                                                    break;
                                                case 30:
                                                    imSetupStep = 3;
                                                    if (imSettings == null) {
                                                        imSettings = new ItemMenu((short) 906);
                                                    }
                                                    if (imNetwork != 85) {
                                                        if (imNetwork != 86) {
                                                            if (imNetwork != 88) {
                                                                if (imNetwork == 87) {
                                                                    showProgress(Resources.getString(254));
                                                                    imSettings.put(new ItemMenu((short) 24, ""));
                                                                    imSettings.put(new ItemMenu((short) 25, ""));
                                                                }
                                                            } else {
                                                                showProgress(Resources.getString(253));
                                                                imSettings.put(new ItemMenu((short) 21, ""));
                                                                imSettings.put(new ItemMenu((short) 22, ""));
                                                            }
                                                        } else {
                                                            showProgress(Resources.getString(258));
                                                            imSettings.put(new ItemMenu((short) 18, ""));
                                                            imSettings.put(new ItemMenu((short) 19, ""));
                                                        }
                                                    } else {
                                                        showProgress(Resources.getString(257));
                                                        imSettings.put(new ItemMenu((short) 15, ""));
                                                        imSettings.put(new ItemMenu((short) 16, ""));
                                                    }
                                                    this.dataLoader.saveImAccount((byte) 1);
                                                    break;
                                                case 43:
                                                    popBackStack();
                                                    if (notices.size() > 0) {
                                                        notices.removeElementAt(0);
                                                    }
                                                    break;
                                                case 61:
                                                    updateConfirmed = true;
                                                    showProgress(Resources.getString(238));
                                                    // Wake the thread waiting on this screen
                                                    synchronized (this) {
                                                        try {
                                                            this.notify();
                                                        } catch (Exception ex) {}
                                                        break;
                                                    }
                                                default:
                                                    popBackStack();
                                                    break;
                                            }
                                            setRepaintFlags(Integer.MAX_VALUE);
                                            return;
                                        }
                                        switch (alert.actionType) {
                                            case 107:
                                                this.dataLoader.requestProfile(chats.getChat(chats.activeIndex).getUsername(), true);
                                                popBackStack();
                                                clearChatView();
                                                setRepaintFlags(Integer.MAX_VALUE);
                                                return;
                                            default:
                                                break;
                                        }
                                    }
                                } else {
                                    if (navigator.loading) {
                                        navigator.loading = false;
                                        setRepaintFlags(Integer.MAX_VALUE);
                                        return;
                                    }
                                    String url = navigator.currentUrl();
                                    if (url != null) {
                                        openUrl(url, null, true, false);
                                        return;
                                    }
                                }
                                return;
                            }
                            state = 6;
                            ItemMenu chat = chats.getChat(chats.activeIndex);
                            if (chat.getChatKind() != 3 && chat.getChatKind() != 2) {
                                savedText = chatBox.getString().trim();
                                chatBox.setString(new StringBuffer().append(savedText).append(" ").append(chat.getTarget()).toString());
                                currentState = 7;
                                display.setCurrent(chatBox);
                                return;
                            }
                            currentState = 44;
                            showProgress(Resources.getString(176));
                            if (chat.getChatKind() == 3) {
                                this.dataLoader.sendRequest((short) 707, chat.roomName);
                                return;
                            }
                            this.dataLoader.sendRequest((short) 754, chat.roomName);
                            return;
                        }
                        state = 59;
                        display.setCurrent(this);
                        setRepaintFlags(Integer.MAX_VALUE);
                        return;
                    }
                    state = 7;
                    display.setCurrent(this);
                    setRepaintFlags(Integer.MAX_VALUE);
                    return;
                }
                if (currentAlert() != null && currentState == 51) {
                    this.dataLoader.answerRequest((byte) 0, ((ItemMenu) notices.elementAt(0)).payload);
                    notices.removeElementAt(0);
                }
                popBackStack();
                clearChatView();
                setRepaintFlags(Integer.MAX_VALUE);
                return;
            }
            if (currentState != 51) {
                if (currentState == 67) {
                    ItemMenu menu = topMenu();
                    if (menu.codeAt(menu.index).equals("en-US")) {
                        mainMenu = buildMainMenu(true);
                        MainScreen.settings.put(new ItemMenu((short) 6, menu.codeAt(menu.index)));
                        saveSettingsBlob();
                        reloadLanguage();
                        clearChatView();
                        popBackStack();
                        this.formDialog = null;
                        languageDialog = null;
                        this.dataLoader.setLanguage("en-US");
                        setRepaintFlags(Integer.MAX_VALUE);
                    } else {
                        String url = menu.urlAt(menu.index);
                        showProgress(Resources.getString(264));
                        this.dataLoader.downloadLanguagePack(url);
                    }
                } else if (currentState == 108) {
                    openExternal("http://www.mobilechat.example/sites/index.php?c=help&v=wap&a=apn");
                    popBackStack();
                    clearChatView();
                }
            } else {
                if (((ItemMenu) notices.elementAt(0)).link != null) {
                    openUrl(((ItemMenu) notices.elementAt(0)).link, null, true, true);
                }
                this.dataLoader.answerRequest((byte) 1, ((ItemMenu) notices.elementAt(0)).payload);
                notices.removeElementAt(0);
            }
            setRepaintFlags(Integer.MAX_VALUE);
            return;
        }
        popBackStack();
        if (notices.size() > 0) {
            notices.removeElementAt(0);
        }
        setRepaintFlags(Integer.MAX_VALUE);
    }
}
