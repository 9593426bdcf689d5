/*
 * MainScreen is the application canvas, and paint() is a repaint dispatcher driven by the bit
 * flags in the static lastAction. On each call it first flushes pending chat-view entries, then
 * may turn the first queued listener item or history entry into an alert. Next it draws the base
 * screen chosen by screenState: connector modes, item list, download, asset or media view, or a
 * per-state menu dialog. Overlays follow in order of precedence: activeDialog, then alertItems,
 * then formStack, and after them the floating dialog. Last it picks the soft-key commands for
 * whatever is on top and records the left one in backCommand3. The overlay vectors and dialogs are
 * locked while they are drawn.
 */
package com.quavovia.Roshan;

import platform.AssetLoader;
import platform.BaseCanvas;
import platform.PlatformTimer;
import platform.RecordStoreUtil;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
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
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;
import stx.core.Controller;
import stx.core.Conversation;
import stx.core.Dialog;
import stx.core.Displayer;
import stx.core.ItemMenu;
import stx.core.MediaSource;
import stx.core.Navigator;
import stx.core.NetworkConnection;
import stx.core.PagedList;
import stx.core.PollThread;
import stx.core.SortableEntry;


/**
 * Canvas that paints the app and is also declared as a CommandListener and a Runnable; most of its
 * state is static and shared with the rest of the program.
 */
public final class MainScreen extends BaseCanvas implements CommandListener, Runnable {

	// pending repaint flags; Integer.MAX_VALUE repaints everything
	private static int lastAction;
	// bits requested while a paint runs
	private static int lateFlags;
    /**
     * On screenState 6 this counts the 250 ms ticks between blink toggles.
     */
	private static int blinkTicks;
	private static String[] menuLabels;
    /**
     * While non-null, startDownload ignores new requests; it holds the URL of the download already
     * started.
     */
	/**
	 * Compared with the selection returned by assets.render in state 7; a download starts only
	 * when the two differ.
	 */
	private static String lastPhone;
	private static String lastNumber;
	private static String footerText;
	private static Vector pendingItems;
    /**
     * Read only together with isNotified in run() to choose which idle branch runs.
     */
    /**
     * Raised by pauseWorker on the first nested pause and cleared by resumeWorker once the pause
     * count in pauseCount drops to zero or below.
     */
	private static boolean busy;
	public static String userName;
	public static boolean hasVideoFlag;
	public static int bottomY;
    /**
     * Key 6 holds the language code that the stored bundle must match in loadSetting, and
     * saveSettingsBlob is called after each change to it.
     */
	public static ItemMenu settings;
	public static String keyLabel;
    /**
     * Pixel width, in `labelFont`, of the same three-character string whose plain-font width goes
     * into `ellipsisWidth`.
     */
	public static int boldEllipsisWidth;
	public static boolean confirmed;
	public static byte dialogMode;
	public static Font plainFont;
	public static Graphics screenGraphics;
    /**
     * Static, and also the lock held while the record store is loaded into it, so it must be
     * non-null before run() reaches its startup pass.
     */
    /**
     * Image path -> name of the record store holding the image ("" for entries without image)
     */
    /**
     * Shared across instances; emptied by clearAllCaches together with the other caches.
     */
	public static Hashtable imageCache;
	public static Image splashImage;
    /**
     * When false, beginLogin shows an alert instead of the text input, and continueWithState with
     * mode 0 or 1 stops at screenState 41.
     */
	public static boolean cacheEnabled = true;
	public static String appVersion;
	public static int lastStatus;
	public static Font boldFont;
    /**
     * Stays 0 until set elsewhere; sizeChanged does nothing while it is 0.
     */
	public static int screenWidth;//canvas width
	public static String defaultChannel;
	public static boolean hasAudioFlag;
	public static Font labelFont;
	public static String currentUser;
	public static boolean hasFocus;
	public static int screenHeight;//canvas height
	public static ItemMenu highlightedItem;
	public static String baseUrl;
    /**
     * Gives the default for setting 5 the first time readSetting finds that store empty.
     */
    /**
     * Together with the three has*Flag fields below, these gate which steps processPendingStep may
     * send.
     */
	public static boolean allowPoll;
	public static int titleBarHeight;
    public ItemMenu selectedContact;
	public static String defaultLabel;
    /**
     * The default of 12 is replaced in the constructor by the value of stored setting 12.
     */
	public static int lastRoomId;
	public static boolean isNotified;
	public static String hintText2;
	public static int ellipsisWidth;
	public static boolean isLoading;
	public static ItemMenu activeItem;
	public static String statusMessage;
	public static int contentBottom;
	public static boolean isCompact;
	public static String errorText;
	public static int contentWidth;
	public static boolean isSoundOn;
	public static boolean hasLocationFlag;
	public static int deviceType;
	public static String pendingText;
	public static int errorCode;
	public static boolean hasPendingError;
	public static int frameCount;
	public static boolean blogsEnabled;
	public static int lineHeight = 12;
	public static boolean isSelectable;
	public static int offsetX;
    /**
     * The default of 25 is replaced in the constructor by a value derived from the measured line
     * height.
     */
    /**
     * Also used as the requested width and height of list thumbnails in buildThumbnailUrl.
     */
	public static int listItemHeight = 25;
	public static int charWidth;
    /**
     * Chooses the per-view branch in both key handlers; screens 6, 7, 10, 47, 48, 50, 55 and 59
     * each route to a different list, and any unlisted value falls to the main menu for up and
     * down.
     */
    /**
     * Written together with currentState by showAlert, so the two hold the states to use once an
     * alert is dealt with.
     */
    /**
     * Set by showNotice, showWaiting and showEmptyNotice to the same code they pass to the Dialog:
     * 57, 52 and 23.
     */
	/**
	 * Selects which base screen paint draws and which soft keys it sets.
	 */
	public static int screenState;
	public static int cursorY;
	public static int savedFilterMode;
    /**
     * When this equals 7 and textBox is the current displayable, fire on an otherwise unhandled
     * screen runs sendCommand.
     */
    /**
     * Written by showTextInput and buildServerMenu with the state passed in by the caller.
     */
	/**
	 * Passed as the second argument to showAlert when a history entry is shown.
	 */
	public static int currentState;

	/**
	 * With the other Command fields, assigned by paint to the soft keys; the left one chosen is
	 * remembered in backCommand3.
	 */
	private Command exitCommand3;
    /**
     * May be null; the fire paths for alerts, stacked forms and plain screens check it before
     * dispatching.
     */
	private Command backCommand3;
    private ItemMenu mediaForm;
    /**
     * Starts at -1, which the constructor sets before anything else.
     */
    /**
     * Tab key for a pending scrapbook photo; -1 means nothing is pending. It is read and reset in
     * handleMig33Command.
     */
	private int pendingContact;
    /**
     * Nesting depth of pauseWorker calls minus resumeWorker calls.
     */
	private int pauseCount;
    /**
     * Snapshot size being tested, from 1 to 8; the probe stops once it passes 8.
     */
	private int captureStep;
	private Command backCommand;
	private Main midlet;
    private MediaSource mediaSource;
    private Displayer cameraView;
	private ItemMenu contactItem;
	private NetworkClient dataLoader;
	private TextBox inputBox;
	private Thread worker;
    /**
     * Two-slot record of the soft keys last set by setSoftKeys, compared by reference to skip
     * needless command rebuilds.
     */
	private Command[] menuCommands;
	private Command closeCommand;
	private TextBox chatBox;
	private Command continueCommand;
	private Command copyCommand;
	private Command deleteCommand;
	private Command helpCommand;
	private Command exitCommand;
	private Command helpCommand2;
	private Command myStuffCommand;
	private Command acceptCommand;
	private Command callCommand;
	private Command viewCommand;
	private Command cancelCommand2;
	private String pendingMessage;
	private Command deleteCommand2;
	private Command appendCommand;
    /**
     * Each entry is turned into a string and looked up as a contact when the asset list is
     * rebuilt.
     */
    /**
     * First word list filled by `setKeywords` and tried first by `findKeywords`; its monitor is
     * also the lock for both.
     */
	private Vector pendingRequests;
	private Vector listItems;
	private Command optionsCommand;
	private Vector extraMenuItems;
    /**
     * Written only under its own lock, by enqueueRequest.
     */
    /**
     * Stack of ItemMenu screens whose top is the last element; peekScreen reads it and popScreen
     * removes it.
     */
	private Vector historyItems;
	private Command clearCommand;
	private Command moreCommand;
    /**
     * Cleared at the end of the startup pass, so startup runs once each time this is set.
     */
	private boolean active;
    private Command backCommand4;
	private boolean busyWaiting;
	private Command exitCommand2;
	private boolean isBusy;
	private boolean isHidden;
	public Vector deletedItems;
    /**
     * Vectors of ItemMenu entries with position, key and iconIndex; appendItems merges contacts
     * into the list menu, contactItems into the context menu, extraMenuItems into the account menu
     * and listItems into the confirm menu.
     */
	public Vector contacts;
	public long lastUpdateTime;
	public Form form;
	public AssetLoader display;
	public Vector audioTypes;
	public PollThread pollTab;
    public Navigator navigator;
    public NetworkConnection chatView;
    /**
     * While non-null, the arrow keys, fire, '#' and '*' are all dropped, and key repeats are
     * ignored too.
     */
	public Dialog activeDialog;
	public Controller connector;
	public Dialog dialog;
	public Vector selectedIds;
	public Hashtable profileCache;
	public ItemMenu currentMenu;
    public Dialog formDialog;
	public Vector loadingItems;
	public Dialog errorAlert;
	public Vector archivedItems;
	public Vector chatItems;
    public ItemMenu roomList;
	public Vector groupItems;
	public Vector historyList;
	public ItemMenu assets;
	public Vector inviteItems;
    public Vector chatMenu;
	public Vector contactItems;
	public ItemMenu hoverItem;
    /**
     * Stack of overlay menus whose top comes from getFormStackTop. Fire on screen 10, right on
     * screen 17 and '#' push onto it; left pops it only while more than one form remains.
     */
    /* Stack of open menus */
    public Vector menuStack;
    /**
     * While non-empty, left, right and the number keys do nothing, and fire only runs
     * selectCommand; up and down don't check it.
     */
	public Vector alertItems;
    public Vector notices;
	public Vector conversations;
	public boolean blinkState;
	public boolean hasUpdates;
	public boolean isConnected;
	public boolean isLoggedIn;
	public boolean autoLogin;
	public boolean isPaused;
	public int configValue = 1;
	public int counterWidth;
	public int scrollOffset;
    /**
     * Option code 85 to 88 that buildOptionsMenu2 switches on; continueWithState resets it to 85.
     */
    /**
     * Stage marker from 85 to 88, read by processPendingStep and getStateTitle to choose the
     * request and the title.
     */
	public int currentOption;
	public int selectedIndex;
    public static String statusText;
    public static boolean confirmOpen;
    /**
     * Passed as the first argument to openUrl when fire is pressed on a chat-view entry whose
     * state is 6 while the session is active.
     */
    public static String chatText;
    public static byte connectionType;
    public static Font font;
    /**
     * Set and read only by other code; nothing shown here uses it.
     */
    /**
     * Cleared by dropSession, together with hasAudioFlag, confirmOpen and blogsEnabled, when the session is
     * dropped.
     */
    public static boolean busyFlag;
    public static ItemMenu pendingItem;
    public static String sessionId;
    public static boolean paused;
    public static boolean redrawPending;
    public static int highlightIndex;
    public static int headerHeight;
    public static int tickCount;
    private int repeatCount;
    private Displayer displayer;
    private Command sendCommand;
    /**
     * Second word list, tried by `findKeywords` only at positions where no `pendingRequests` word
     * matched.
     */
    private Vector menuItems;
    private boolean stopped;
    private boolean running;
    public PagedList pagedList;
    public boolean showQueryType;
    /**
     * Expected to be 1, 4, 3 or 99; buildFilterMenu marks the entry whose value matches it.
     */
    /**
     * dropSession copies this into savedFilterMode before forcing it to 99, so the earlier mode
     * stays available after a disconnect.
     */
    public int filterMode;
    /**
     * Holds two kinds of value: resource name to `ItemMenu`, and keyword to resource name as a
     * `String`, so readers must check the value type. It also serves as the lock for
     * `addResource`, `getItem` and `clearStoredEntries`.
     */
    public Hashtable cachedValues;
    private Vector requestQueue;
    public Vector buddyList;
    private ItemMenu pendingList;
    public static boolean isChatHighlighted;
    public static boolean statusFlag;
    private Command backCommand2;
    private Command okCommand;
    private Command addFriendCommand;
    private Command copyCommand2;
    public boolean enabled;
    public boolean hasError;
    public static String deviceModel;
    public static String badgeText;
    /**
     * Each of canRetry, allowPoll, hasVideoFlag and hasLocationFlag enables option 85, 86, 87 or
     * 88; busyFlag, hasAudioFlag, confirmOpen and blogsEnabled are the matching second flags that
     * switch the prompt text.
     */
    public static boolean canRetry;
    public static String hintText;
    public ItemMenu activeForm;
    /**
     * Points to the bundle most recently saved by saveSetting.
     */
    public static ItemMenu currentGroup;
    public static int fontLineHeight;
    public static int titleTextHeight;
    private Thread workerThread;
    public Vector contactList3;
    public Vector history;
    private MediaSource downloadTask;
    /**
     * Set to 4 by processPendingStep when none of the optional requests applies.
     */
    public int imSetupStep;
    private static int globalWidth;
    private static int globalHeight;
    private static String[] uploadResult;
    private static String lastInput;
    private static String primaryNumber;
    private static String secondaryNumber;
    private static Vector contactAliases;
    public static String pendingLogin;
    public static int statusCode;
    public static String homeUrl;
    public static int selectedTab;
    public static Font smallFont;
    public static Graphics offscreenGraphics;
    public static Image displayPicture;
    public static boolean firstRun = true;
    public static String versionName;
    public static int connectionMode;
    public static int footerHeight;
    public static String messageStyle;
    public static Font largeFont;
    public static ItemMenu mainMenu;
    public static String savedText;
    public static int lastKey;
    public static String savedPassword;
    public static int keyRepeatDelay;
    public static String savedUserName;
    public static int scrollStep;
    public static String serverHost;
    public static int menuIndex;
    public static boolean loginRequested;
    public static String accountName;
    public static boolean smsPreferenceEnabled;
    public static int menuTop;
    public static boolean loggedIn;
    public static int visibleRows = 25;
    public static int previousState;
    private Command[] softCommands;
    private Command statusCommand;
    private Command captureCommand;
    private Vector recentMessages;
    private Vector ignoredList;
    private Command joinCommand;
    private boolean updateConfirmed;
    private boolean skipRefresh;
    public long lastActivity;
    public Form cameraForm;
    public Dialog settingsDialog;
    public Hashtable cache;
    public ItemMenu selectedGroup;
    public Dialog languageDialog;
    public ItemMenu imSettings;
    public int refreshInterval;

    private static final int SCREEN_MANAGE_FB = 17;

	static {
		dialogMode = 1;
		defaultLabel = "";
		hintText2 = "";
	}

	/**
	 * Paints the layers; bits requested by other threads while they were painted (which the
	 * paint's final clearing of lastAction would drop) are kept and painted next.
	 */
	public final void paint(Graphics g) {
		lateFlags = 0;
		paintLayers(g);
		if (lateFlags != 0) {
			lastAction |= lateFlags;
			repaint();
		}
	}

	/**
	 * Exits without drawing when lastAction is 0; every path that runs to the end resets
	 * lastAction to 0.
	 */
	private void paintLayers(Graphics g) {
		// Bottom of the drawn base content; full-screen views set it to screenHeight, and it
		// decides whether the floating dialog fits.
		int barY = 0;
		// Controls whether soft keys are recomputed at the end; partial redraws clear it so the
		// current commands stay.
		boolean update = true;
		if (lastAction != 0) {
			// Chat-view entries are flushed on a full repaint, or when bit 0x40 is clear, unless
			// screenState is 10.
			if ((lastAction == Integer.MAX_VALUE || (lastAction & 0x40) <= 0) && screenState != 10 && chatView != null && chatView.pendingCount() > 0) {
				chatView.update();
				chatView.refresh();
			}
			// Queued notifications become alerts only when no dialog, alert, form or text box is
			// in front and the state is 10, 6 or 50.
			if ((!notices.isEmpty() || !historyItems.isEmpty()) && activeDialog == null && dialog == null && alertItems.isEmpty() && menuStack.isEmpty() && display.getCurrent() != inputBox && display.getCurrent() != chatBox && (screenState == 10 || screenState == 6 || screenState == 50)) {
				String text;
				// Listener items take priority over history items, and only the first one is
				// considered per paint.
				if (!notices.isEmpty()) {
					ItemMenu itemMenu = (ItemMenu)notices.firstElement();
					// Kind 1 builds an alert of type 51; subKind 2 passes 8 and subKind 1 passes 9
					// as the fifth argument, and a null altText falls back to resource string 241.
					switch (itemMenu.kind) {
					case 1: 
						switch (itemMenu.subKind) {
						case 2: 
							if (itemMenu.altText == null) {
								text = Resources.getString(241);
							} else {text = itemMenu.altText;}
							showAlert(itemMenu.message, 51, text, screenState, 8, -1);
							break;
						case 1: 
							if (itemMenu.altText == null) {
								text = Resources.getString(241);
							} else {text = itemMenu.altText;}
							showAlert(itemMenu.message, 51, text, screenState, 9, -1);
							break;
						default: 
							break;
						}
						break;
					case 2: 
						// Kind 2 is shown only when its state is 1; code 1 falls back to string
						// 337 and code 0 to string 152 when heading is null.
						if (itemMenu.state == 1) {
							switch (itemMenu.resultCode) {
							case 1: 
								if (itemMenu.heading == null) {text = Resources.getString(337);} else {text = itemMenu.heading;}
								showAlert(itemMenu.body, 43, text, screenState, 7, -1);
								break;
							case 0: 
								if (itemMenu.heading == null) {text = Resources.getString(152);} else {text = itemMenu.heading;}
								showAlert(itemMenu.body, 43, text, screenState, 7, -1);
								break;
							default: 
								break;
							}
						}
						break;
					default: 
						break;
					}
					// The new alert covers the screen, so everything below is repainted.
					setRepaintFlags(Integer.MAX_VALUE);
				} else if (!historyItems.isEmpty()) {
					// The history alert is built while holding historyItems' monitor, using field
					// 4 of the screen returned by peekScreen().
					synchronized (historyItems) {
						showAlert(peekScreen().get((short)4), currentState, Resources.getString(124), screenState, 5, -1);	
					}
					setRepaintFlags(Integer.MAX_VALUE);
				}
			}
			// Base screen is drawn on a full repaint, when the flags are exactly 2, when none of
			// bits 4, 8 and 16 is set, or when a floating dialog exists. For example, lastAction 6
			// with no dialog skips it, because bit 4 means only the form stack changed.
			if (lastAction == Integer.MAX_VALUE || lastAction == 2 || (lastAction & 4) <= 0 && (lastAction & 0x10) <= 0 && (lastAction & 8) <= 0 || dialog != null) {
				// When an overlay covers the base and the update carries no overlay bit, only chat
				// entries are flushed and painting stops.
				if (lastAction != Integer.MAX_VALUE && (!alertItems.isEmpty() || !menuStack.isEmpty() || activeDialog != null) && (lastAction & 4) == 0 && (lastAction & 0x10) == 0 && (lastAction & 8) == 0) {
					if (chatView != null && chatView.pendingCount() > 0) {
						chatView.update();
						chatView.refresh();
						return;
					}
					return;
				}
				if (screenState == 10 || screenState == 6 || screenState == 50 || screenState == 55 || screenState == 48) {
					// Bit 1 redraws the connector; when it is the only bit, the job is done and
					// the flags are cleared.
					if ((lastAction & 1) > 0) {
						connector.draw(g);
						if (lastAction == 1) {
							lastAction = 0;
							return;
						}
						// A pending connector state hides its overlay before the visibility check
						// below.
						if (connector.hasPending && connector.visible) {
							connector.visible = false;
						}
						// While the overlay is visible, the area below the title bar is framed and
						// filled, all commands are removed and nothing else is drawn.
						if (connector.visible) {
							Resources.drawFrame(g, 0, titleBarHeight, 2, screenWidth, screenHeight - titleBarHeight, false, false);
							Resources.drawFill(g, 0, titleBarHeight, screenWidth, screenHeight - titleBarHeight);
							connector.drawOverlay(g);
							removeAllCommands();
							return;					
						} 
					} 

					// Bits 2, 64 and 128 redraw the content view that the connector's current mode
					// selects.
					if ((lastAction & 2) > 0 || (lastAction & 64) > 0 || (lastAction & 128) > 0) {
						switch (connector.getMode(connector.currentMode)) {
						case 2: 
							pollTab.draw(g);
							barY = screenHeight;
							if (lastAction != Integer.MAX_VALUE) {update = false;}
							break;
						case 1: 
							// A partial repaint with bit 64 passes true to chatView.draw; its
							// return value becomes barY.
							if (lastAction != Integer.MAX_VALUE && (lastAction & 0x40) > 0) {
								barY = chatView.draw(g, true);
							} else {
								barY = chatView.draw(g, false);
							}
							if (lastAction != Integer.MAX_VALUE) {update = false;}
							break;
						case 7: 
							navigator.draw(g);
							// The group view may leave a clip, so it is reset before the connector
							// is drawn over it; only flags of exactly 128 keep the soft keys.
							g.setClip(0, 0, screenWidth, screenHeight);
							connector.draw(g);
							if (lastAction == 128) {update = false;}
							barY = screenHeight;
							break;
						case 8: 
							// The room list is loaded on demand: a load starts when it is empty
							// and no request with id 713 is running.
							if (roomList.count() == 0 && !dataLoader.isPending((short)713)) {
								dataLoader.startLoad();
							}
							roomList.draw(g);
							barY = screenHeight;
							break;
						default: 
							connector.getScreen(connector.currentMode).draw(g);
							barY = screenHeight;
							if (lastAction != Integer.MAX_VALUE) {update = false;}						
						}
					} 					
				} else if (screenState == 45) {
					// An empty item list draws nothing and leaves barY at 0.
					if (cameraView != null && cameraView.count >= 1) {
						cameraView.draw(g);
						barY = screenHeight;
					}
				} else if (screenState == 47) {
					mediaSource.draw(g);
					barY = screenHeight;
				} else if (screenState == 7 || screenState == 59) {
					if (screenState == 7) {
						String selection;
						// render returns the asset selection, and a download is started for it
						// when there is no previous one or it differs from lastPhone.
						if ((selection = assets.render(g)) != null && (lastPhone == null || !lastPhone.equals(selection))) {
							startDownload(selection, 0);
						}
					} else if (screenState == 59) {
						mediaForm.render(g);
					}
					barY = screenHeight;
					if (lastAction != Integer.MAX_VALUE) {update = false;}
				} else {
					// menuDialog is rebuilt only when it is missing or was built for another
					// state, since its type holds the state it was made for.
					if (formDialog == null || formDialog.type != screenState) {
						switch (screenState) {
						case 1: 
							formDialog = new Dialog(Resources.getString(3), screenState, null, null);
							break;
						case 9: 
							formDialog = new Dialog(Resources.getString(87), screenState, null, null);
							break;
						case 17: 
							formDialog = new Dialog(Resources.getString(186), screenState, null, null);
							break;
						case 43: 
							formDialog = new Dialog(Resources.getString(340), screenState, null, null);
							break;
						case 22: 
							String title;
							// The state 22 title comes from currentOption: 85 gives string 207, 86
							// gives 345, 88 gives 19, and any other value gives 142.
							if (currentOption != 85) {
								switch (currentOption) {
								case 86: 
									title = Resources.getString(345);
									break;
								case 88: 
									title = Resources.getString(19);
									break;
								default: 
									title = Resources.getString(142);
									break;
								}
							} else {
								title = Resources.getString(207);
							}
							formDialog = new Dialog(title, screenState, getStateTitle(), null);
							break;
						case 41: 
							formDialog = new Dialog(Resources.getString(8), screenState, null, null);
							break;
						case 52: 
							formDialog = new Dialog(Resources.getString(15), screenState, null, chatView.currentItem());
							break;
						case 57: 
							formDialog = new Dialog(Resources.getString(11), screenState, null, chatView.currentItem());
							break;
						case 30: 
							formDialog = new Dialog(Resources.getString(248), screenState, null, null);
							break;
						case 23: 
							formDialog = new Dialog(Resources.getString(158), screenState, null, null);
							break;
						case 40: 
							formDialog = new Dialog(Resources.getString(262), screenState, null, null);
							break;
						case 13: case 54: 
							formDialog = new Dialog(Resources.getString(86), screenState, null, null);
							break;
						case 14: 
							formDialog = new Dialog(Resources.getString(126), screenState, null, null);
							break;
						case 15: 
							// State 15 shows an info alert here instead of building a Dialog.
							showLoginForm();
							break;
						default: 
							break;
						}
					}
					// errorAlert is built only for state 49; states 36 and 18 draw whatever
					// errorAlert already holds.
					if ((errorAlert == null || errorAlert.type != screenState) && screenState == 49) {
						errorAlert = new Dialog(Resources.getString(193), screenState, null, null);
					}
					// States 36, 18 and 49 draw errorAlert, and every other state in this branch
					// draws menuDialog.
					switch (screenState) {
					case 36: 
					case 18: 
					case 49: 
						errorAlert.draw(g);
						break;
					default: 
						formDialog.draw(g);
					}
					barY = screenHeight;
				}
			}
			// Overlay origin: forms start at x 3, and y starts below the floating dialog when one
			// exists.
			int left = 3;
			int top;
			if (dialog != null) {
				top = dialog.height + 2;
			} else {
				top = 2;
			}
			// Only one overlay layer is drawn: activeDialog, else the last alert item, else the
			// form stack.
			if (activeDialog == null) {
				if (alertItems.isEmpty()) {
					if (!menuStack.isEmpty()) {
						synchronized (menuStack) {
							// A full repaint draws every stacked form, each 10 pixels further
							// right: three forms land at x 3, 13 and 23. A partial repaint draws
							// only the topmost.
							for (int index = 0; index < menuStack.size(); ++index) {
								if (index == menuStack.size() - 1) {
									// Clears the screen under the topmost form so the earlier
									// forms and base screen are redrawn cleanly.
									if (lastAction == Integer.MAX_VALUE) {
										g.setClip(0, 0, screenWidth, screenHeight);
										Resources.drawFill(g, 0, 0, screenWidth, screenHeight);
									}
									((ItemMenu)menuStack.elementAt(index)).draw(g, left, top);
								} else if (lastAction == Integer.MAX_VALUE) {
									((ItemMenu)menuStack.elementAt(index)).draw(g, left, top);
								}
								left += 10;
							}
							// A partial repaint with bit 4 keeps the current soft keys.
							if (lastAction != Integer.MAX_VALUE && (lastAction & 4) > 0) {
								update = false;
							}
						}
					}
				} else {
					synchronized (alertItems) {
						if (lastAction == Integer.MAX_VALUE) {
							g.setClip(0, 0, screenWidth, screenHeight);
							Resources.drawFill(g, 0, 0, screenWidth, screenHeight);
						}
						((ItemMenu)alertItems.lastElement()).draw(g, 0);
						// A partial repaint with bit 8 stops once the alert is drawn.
						if (lastAction != Integer.MAX_VALUE && (lastAction & 8) > 0) {
							lastAction = 0;
							return;
						}
					}
				}
			} else {
				synchronized (activeDialog) {
					// A partial repaint with bit 16 redraws only the active dialog, passing false,
					// and stops.
					if (lastAction != Integer.MAX_VALUE && (lastAction & 16) > 0) {
						activeDialog.draw(g, false);
						lastAction = 0;
						return;
					}
					activeDialog.draw(g, true);
				}
			}
			if (dialog != null) {
				synchronized (dialog) {
					// The flag passed is true when the dialog is shorter than the space left below
					// the title bar and barY. With height 320, title 20 and barY 0, a dialog fits
					// if shorter than 298; once barY is 320, it never fits.
					dialog.draw(g, (dialog.height < screenHeight - titleBarHeight - 2 - barY)?true:false);
					// Flags of exactly 16 keep the current soft keys.
					if (lastAction == 16) {update = false;}
				}
			}

			if (update) {
				g.setClip(0, 0, screenWidth, screenHeight);
				// Flags of exactly 32 skip soft-key selection.
				if (lastAction != 32) {
					// An item on the back stack sets the keys first, then the screen state does; a
					// pending event instead gives copy and continue.
					ItemMenu pendingEvent = topMenu();
					ItemMenu backItem = currentAlert();
					if (activeDialog == null) {
						if (backItem != null) {
							// The left command set for each alertType is also stored in backCommand3.
							switch (backItem.alertType) {
							case 2: 
								setSoftKeys(continueCommand, null);
								backCommand3 = continueCommand;
								break;
							case 5: 
								setSoftKeys(acceptCommand, callCommand);
								backCommand3 = acceptCommand;
								break;
							case 9: 
								setSoftKeys(acceptCommand, callCommand);
								backCommand3 = acceptCommand;
								break;
							case 6: 
								setSoftKeys(exitCommand3, cancelCommand2);
								backCommand3 = exitCommand3;
								break;
							case 8: 
								setSoftKeys(viewCommand, cancelCommand2);
								backCommand3 = viewCommand;
								break;
							case 7: 
								setSoftKeys(deleteCommand2, null);
								backCommand3 = deleteCommand2;
								break;
							case 1: 
								setSoftKeys(exitCommand3, null);
								backCommand3 = exitCommand3;
								break;
							case 3: 
								setSoftKeys(exitCommand3, continueCommand);
								backCommand3 = exitCommand3;
								break;
							default: 
								setSoftKeys(copyCommand, continueCommand);
								backCommand3 = copyCommand;
								break;
							}
						} else {
							if (pendingEvent == null) {
								switch (screenState) {
								case 55: 
									// The help command is offered only once NetworkClient.ready is
									// true.
									if (!NetworkClient.online) {
										setSoftKeys(closeCommand, null);
									} else {
										setSoftKeys(closeCommand, helpCommand2);
									}
									backCommand3 = closeCommand;
									break;
								case 50: 
									setSoftKeys(closeCommand, null);
									backCommand3 = closeCommand;
									break;
								case 1: case 9: case 13: 
								case 14: case 15: case 17: 
								case 22: case 23: case 30: 
								case 40: case 41: case 43: 
								case 52: case 53: case 54: 
								case 57: 
									// Menu rows of kind 5 or 10 put exitCommand3 on the left; the
									// right key is exitCommand in state 15, none in 41, and
									// continueCommand elsewhere.
									if (formDialog.getKind(formDialog.selectedRow()) == 5 || formDialog.getKind(formDialog.selectedRow()) == 10) {
										if (screenState == 15) {
											setSoftKeys(exitCommand3, exitCommand);
										} else if (screenState == 41) {
											setSoftKeys(exitCommand3, null);
										} else {
											setSoftKeys(exitCommand3, continueCommand);
										}
										backCommand3 = exitCommand3;
									} else if (screenState == 9 && formDialog.getText(formDialog.selectedRow()).compareTo(Resources.getString(197)) == 0) {
										setSoftKeys(continueCommand, null);
									} else if ((screenState == 57 || screenState == 52 || screenState == 30) && formDialog.getKind(formDialog.selectedRow()) == 12) {
										setSoftKeys(copyCommand, continueCommand);
										backCommand3 = copyCommand;
									} else {
										if (screenState == 15) {
											setSoftKeys(helpCommand, exitCommand);
										} else if (screenState == 41) {
											setSoftKeys(helpCommand, null);
										} else {
											setSoftKeys(helpCommand, continueCommand);
										}
										backCommand3 = helpCommand;
									}
									break;
								case 6: 
									// In state 6, modes 4 and 5 depend on readiness and on whether
									// the current screen is locked; mode 4 leaves the left key
									// empty.
									switch (connector.getMode(connector.currentMode)) {
									case 4: case 5: 
										if (!NetworkClient.online) {
											setSoftKeys(closeCommand, null);
											backCommand3 = closeCommand;
										} else if (!connector.getScreen(connector.currentMode).locked) {
											if (connector.getMode(connector.currentMode) == 4) {
												setSoftKeys(null, backCommand);
												backCommand3 = backCommand;
											} else {
												setSoftKeys(exitCommand2, backCommand);
												backCommand3 = exitCommand2;
											}
										} else {
											setSoftKeys(closeCommand, backCommand4);
											backCommand3 = backCommand4;
										}
										break;
									default: 
										if (!NetworkClient.online) {
											setSoftKeys(closeCommand, null);
											backCommand3 = closeCommand;
										} else {
											setSoftKeys(closeCommand, backCommand4);
											backCommand3 = backCommand4;
										}}
									break;
								case 49: 
									setSoftKeys(exitCommand3, exitCommand);
									backCommand3 = exitCommand3;
									break;
								// States 36 and 18 set backCommand on the left without changing
								// backCommand3.
								case 36: 
								case 18: 
									setSoftKeys(backCommand, null);
									break;
								case 48: 
									// Away from the top of the group view, moreCommand appears
									// only when the stack holds more than one entry.
									if (!navigator.atTop) {
										if (navigator.stack.size() <= 1) {
											setSoftKeys(closeCommand, null);
										} else {
											setSoftKeys(closeCommand, moreCommand);
										}
										backCommand3 = closeCommand;
									} else {
										setSoftKeys(copyCommand, continueCommand);
										backCommand3 = copyCommand;
									}
									break;
								case 45: 
									// The item list offers exitCommand3 only when it holds exactly
									// two entries.
									if (cameraView != null && cameraView.count == 2) {
										setSoftKeys(exitCommand3, backCommand);
										backCommand3 = exitCommand3;
									} else {
										setSoftKeys(backCommand, null);
									}
									break;
								case 59: 
									setSoftKeys(copyCommand, backCommand);
									backCommand3 = copyCommand;
									break;
								case 10: 
									setSoftKeys(closeCommand, null);
									backCommand3 = closeCommand;
									break;
								case 7: 
									setSoftKeys(appendCommand, backCommand);
									backCommand3 = appendCommand;
									break;
								case 47: 
									// A nonzero download mode gives continue alone when there is
									// no target, or exit and continue when there is one.
									if (mediaSource.mode != 0) {
										if (mediaSource.target == null) {
											setSoftKeys(continueCommand, null);
											backCommand3 = continueCommand;
										} else {
											setSoftKeys(exitCommand3, continueCommand);
											backCommand3 = exitCommand3;
										}
									} else {
										setSoftKeys(exitCommand3, backCommand);
										backCommand3 = exitCommand3;
									}
									break;
								default: 
									break;
								}
							} else {
								setSoftKeys(copyCommand, continueCommand);
								backCommand3 = copyCommand;
							}
						}
					} else if (activeDialog.state != 4) {
						setSoftKeys(continueCommand, null);
						backCommand3 = continueCommand;
					}
				}
			}
			// All flags have been handled, so the next paint starts clean.
			lastAction = 0;
		}
	}

/*
 * Routes key input for the main canvas to whichever layer owns it, and tears down a live session.
 * handleKeyPress gives each key to a layer in a fixed order: an active dialog, then the form on
 * top of formStack, then a footer menu from lastFooterMenu, then the view picked by screenState.
 * Most branches finish by calling requestFlags or by dispatching a Command through commandAction.
 * handleKeyRepeat filters held keys and forwards the ones it keeps to keyPressed. dropSession clears shared
 * static and loader state under NetworkClient.active, and many public static fields are shared
 * across the app.
 */
/**
 * As a Canvas through BaseCanvas, it gets key events whose game actions use the MIDP Canvas
 * numbering, and it also acts as the CommandListener that the key paths call directly through
 * commandAction.
 */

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
        ItemMenu pendingFooter = topMenu();
        ItemMenu currentMenu = currentAlert();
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
                                        setRepaintFlags(2);
                                        return;
                                    }
                                    break;
                                case 7:
                                    if (assets.moveUp()) {
                                        setRepaintFlags(2);
                                        return;
                                    }
                                    break;
                                case 10:
                                    // The chat view's move isn't checked for success, so a repaint
                                    // is always requested here.
                                    this.chatView.selectPrevious();
                                    setRepaintFlags(2);
                                    return;
                                case 18:
                                case 36:
                                case 49:
                                    errorAlert.scrollUp();
                                    // Menu-style screens request Integer.MAX_VALUE, which sets
                                    // every flag bit, while plain list moves request only bit 2.
                                    setRepaintFlags(Integer.MAX_VALUE);
                                    return;
                                case 47:
                                    mediaSource.selectPrevious();
                                    setRepaintFlags(Integer.MAX_VALUE);
                                    return;
                                case 48:
                                    navigator.selectPrevious();
                                    setRepaintFlags(2);
                                    return;
                                case 50:
                                    if (pagedList.selectPrevious()) {
                                        setRepaintFlags(2);
                                        return;
                                    }
                                    break;
                                case 55:
                                    if (roomList.movePrevious()) {
                                        setRepaintFlags(2);
                                        return;
                                    }
                                    break;
                                case 59:
                                    if (mediaForm.moveUp()) {
                                        setRepaintFlags(2);
                                        return;
                                    }
                                    break;
                                // Any screen not listed, screen 17 included, moves the main menu
                                // selection.
                                default:
                                    formDialog.selectPrevious();
                                    setRepaintFlags(Integer.MAX_VALUE);
                                    return;
                            }
                            break;
                        }
                        // With a footer open and no form stacked, up calls clear() and down calls
                        // reset(), each followed by request 4.
                        pendingFooter.moveUp();
                        setRepaintFlags(4);
                        return;
                    }
                    // A stacked form owns the key; if it can't move focus, the key is dropped
                    // rather than passed on to the footer or the view.
                    if (currentMenu.focusPrevious()) {
                        setRepaintFlags(8);
                        return;
                    }
                }
                break;
            case 2:
                // Left needs no dialog and no alerts; on an empty form stack with exactly one
                // connector entry it does nothing on every screen.
                if (activeDialog == null && alertItems.isEmpty()) {
                    if (menuStack.isEmpty()) {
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
                                                    if (screenState == 47 && mediaSource.moveLeft()) {
                                                        setRepaintFlags(Integer.MAX_VALUE);
                                                        return;
                                                    }
                                                    break;
                                                }
                                                // Screens 59 and 7 hand left to moveLeft on mediaForm
                                                // and assets respectively, and request a repaint
                                                // only when it succeeds.
                                                if (mediaForm.moveLeft()) {
                                                    setRepaintFlags(2);
                                                    return;
                                                }
                                                break;
                                            }
                                            if (assets.moveLeft()) {
                                                setRepaintFlags(2);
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
                    if (menuStack.size() > 1) {
                        popMenu();
                        setRepaintFlags(Integer.MAX_VALUE);
                        return;
                    }
                }
                break;
            case 5:
                // Right uses the same gates as left: no dialog, no alerts and, on an empty form
                // stack, more than one connector entry, so screens 17 and 47 are also blocked by a
                // single entry.
                if (activeDialog == null && alertItems.isEmpty()) {
                    if (menuStack.isEmpty()) {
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
                                                    if (formDialog.typeAt(formDialog.focusedIndex()) == 3) {
                                                        menuStack.addElement(buildStatusMenu2());
                                                        setRepaintFlags(Integer.MAX_VALUE);
                                                        return;
                                                    }
                                                    break;
                                                }
                                                if (screenState == 47 && mediaSource.moveRight()) {
                                                    setRepaintFlags(Integer.MAX_VALUE);
                                                    return;
                                                }
                                                break;
                                            }
                                            // On screens 59 and 7, right only asks moveRight and
                                            // repaints when it returns true; unlike left, it never
                                            // calls moveLeft.
                                            if (mediaForm.moveRight()) {
                                                setRepaintFlags(2);
                                                return;
                                            }
                                            break;
                                        }
                                        if (assets.moveRight()) {
                                            setRepaintFlags(2);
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
                                        setRepaintFlags(2);
                                        return;
                                    }
                                    break;
                                case 7:
                                    if (assets.moveDown()) {
                                        setRepaintFlags(2);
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
                                    errorAlert.scrollDown();
                                    setRepaintFlags(Integer.MAX_VALUE);
                                    return;
                                case 47:
                                    mediaSource.selectNext();
                                    setRepaintFlags(Integer.MAX_VALUE);
                                    return;
                                case 48:
                                    navigator.selectNext();
                                    setRepaintFlags(2);
                                    return;
                                case 50:
                                    if (pagedList.selectNext()) {
                                        setRepaintFlags(2);
                                        return;
                                    }
                                    break;
                                case 55:
                                    if (roomList.moveNext(false)) {
                                        setRepaintFlags(2);
                                        return;
                                    }
                                    break;
                                case 59:
                                    if (mediaForm.moveDown()) {
                                        setRepaintFlags(2);
                                        return;
                                    }
                                    break;
                                default:
                                    formDialog.selectNext();
                                    setRepaintFlags(Integer.MAX_VALUE);
                                    return;
                            }
                            break;
                        }
                        pendingFooter.moveDown();
                        setRepaintFlags(4);
                        return;
                    }
                    if (currentMenu.focusNext()) {
                        setRepaintFlags(8);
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
                        if (menuStack.isEmpty()) {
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
                                                // uses joinCommand and state 4 uses acceptCommand.
                                                if (NetworkClient.online) {
                                                    if (connector.itemAt(connector.cursor).joined) {
                                                        resetInput();
                                                        return;
                                                    }
                                                    if (connector.stateAt(connector.cursor) != 4) {
                                                        commandAction(joinCommand, this);
                                                        return;
                                                    }
                                                    commandAction(acceptCommand, this);
                                                    return;
                                                }
                                                // Offline, fire logs in again and then runs
                                                // copyCommand, always in that order.
                                                retryConnection();
                                                commandAction(copyCommand, this);
                                                return;
                                            default:
                                                if (!NetworkClient.online) {
                                                    retryConnection();
                                                    commandAction(copyCommand, this);
                                                    return;
                                                }
                                                // For any other conversation state, fire opens the
                                                // chat when online.
                                                resetInput();
                                                return;
                                        }
                                    }
                                    // Screen 55 confirms the selection only while online; offline,
                                    // fire does nothing there.
                                    if (screenState != 55) {
                                        if (screenState != 50) {
                                            // On remaining screens, the text box with editMode 7
                                            // sends; otherwise selectCommand runs when it is set.
                                            if (display.getCurrent() != chatBox) {
                                                if (backCommand3 != null) {
                                                    commandAction(backCommand3, this);
                                                    return;
                                                }
                                                break;
                                            }
                                            if (MainScreen.currentState == 7) {
                                                commandAction(sendCommand, this);
                                                return;
                                            }
                                            break;
                                        }
                                        // Screen 50 acts only with a row selected (cursorIndex 0
                                        // or more), running select and then copy.
                                        if (pagedList.cursorIndex >= 0) {
                                            commandAction(backCommand3, this);
                                            commandAction(copyCommand, this);
                                            return;
                                        }
                                        break;
                                    }
                                    if (NetworkClient.online) {
                                        handleItemAction();
                                        return;
                                    }
                                    break;
                                }
                                // On screen 48, moreCommand is skipped while groupView is
                                // locked, but copyCommand always runs.
                                if (!navigator.locked) {
                                    commandAction(moreCommand, this);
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
                                            if (entry.state == 7 && NetworkClient.online) {
                                                openUrl(this.chatView.entryAt(this.chatView.currentIndex()).url, null, true, true);
                                                return;
                                            }
                                            break;
                                        }
                                        if (NetworkClient.online) {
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
                                    setRepaintFlags(Integer.MAX_VALUE);
                                    return;
                                }
                                // Pushing the account menu, unlike the other entry actions,
                                // doesn't require an active session.
                                menuStack.addElement(buildAccountMenu(entry, true, false));
                                setRepaintFlags(Integer.MAX_VALUE);
                                return;
                            }
                            if (NetworkClient.online) {
                                openUrl(MainScreen.chatText, null, true, true);
                                return;
                            }
                            break;
                        }
                        if (backCommand3 != null) {
                            commandAction(backCommand3, this);
                            return;
                        }
                        break;
                    }
                    if (backCommand3 != null) {
                        commandAction(backCommand3, this);
                        return;
                    }
                }
                break;
            // Number keys: forms and alerts both empty lead to per-screen handling, forms without
            // alerts scroll the footer menu, and any alert drops the key.
            default:
                // Key codes: 35 is '#', 42 is '*', 49..57 are '1'..'9'.
                if (menuStack.isEmpty() && alertItems.isEmpty()) {
                    // If any outer condition fails, '#' carries on into the screen branches below
                    // instead of being dropped.
                    if (keyCode == 35 && pendingFooter == null && currentMenu == null && activeDialog == null
                            && screenState != 7 && screenState != 59) {
                        // The footer and form checks repeat those above; an active item with size
                        // 0 drops the key without a repaint.
                        if (topMenu() == null && currentAlert() == null && getActiveItem().size() != 0) {
                            menuStack.addElement(getActiveItem());
                            setRepaintFlags(Integer.MAX_VALUE);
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
                                                        if (keyCode == 42 && menuStack.size() == 0 && alertItems.size() == 0
                                                                && activeDialog == null) {
                                                            ItemMenu item = connector.itemAt(connector.cursor);
                                                            if (item.getKind() != 3) {
                                                                if (item.getKind() == 2 && !dataLoader.isPending((short) 754)) {
                                                                    showProgress(Resources.getString(264));
                                                                    dataLoader.sendRequest((short) 754, item.roomName);
                                                                    return;
                                                                }
                                                                break;
                                                            }
                                                            if (!dataLoader.isPending((short) 707)) {
                                                                showProgress(Resources.getString(176));
                                                                dataLoader.sendRequest((short) 707, item.roomName);
                                                                return;
                                                            }
                                                        }
                                                        break;
                                                    }
                                                    if (connector.itemAt(connector.cursor).goEnd()) {
                                                        setRepaintFlags(Integer.MAX_VALUE);
                                                        return;
                                                    }
                                                    break;
                                                }
                                                if (connector.itemAt(connector.cursor).goHome()) {
                                                    setRepaintFlags(Integer.MAX_VALUE);
                                                    return;
                                                }
                                                break;
                                            }
                                            if (connector.itemAt(connector.cursor).goPageUp()) {
                                                setRepaintFlags(Integer.MAX_VALUE);
                                                return;
                                            }
                                            break;
                                        }
                                        if (connector.itemAt(connector.cursor).goPageDown()) {
                                            setRepaintFlags(Integer.MAX_VALUE);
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
                                                    if (keyCode == 55 && roomList.toEnd()) {
                                                        setRepaintFlags(2);
                                                    }
                                                } else if (roomList.toHome()) {
                                                    setRepaintFlags(2);
                                                }
                                            } else {
                                                roomList.toPageDown();
                                            }
                                        } else {
                                            roomList.toPageUp();
                                        }
                                        setRepaintFlags(Integer.MAX_VALUE);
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
                                    setRepaintFlags(Integer.MAX_VALUE);
                                    return;
                                }
                                break;
                            }
                            if (assets.pageDown()) {
                                setRepaintFlags(Integer.MAX_VALUE);
                                return;
                            }
                            break;
                        }
                        // Screen 48 maps only '3' and '9', paging the group view without a repaint
                        // request.
                        if (keyCode != 57) {
                            if (keyCode == 51) {
                                navigator.pageUp();
                                return;
                            }
                            break;
                        }
                        navigator.pageDown();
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
                    ItemMenu form = topMenu();
                    if (keyCode != 57) {
                        if (keyCode != 51) {
                            if (keyCode == 35 && form.screenId == 47) {
                                clearChatView();
                                setRepaintFlags(Integer.MAX_VALUE);
                                return;
                            }
                            break;
                        }
                        form.scrollPageUp();
                        setRepaintFlags(Integer.MAX_VALUE);
                        return;
                    }
                    form.scrollPageDown();
                    setRepaintFlags(Integer.MAX_VALUE);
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
        ItemMenu pendingFooter = topMenu();
        ItemMenu currentMenu = currentAlert();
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
                            if (gameAction == 6 && roomList.indexFromBottom() != 0 && roomList.moveNext(true)) {
                                setRepaintFlags(2);
                                return;
                            }
                            return;
                        }
                        if (roomList.indexFromTop() != 0) {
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
    public final synchronized void dropSession(boolean reconnect) {
        // NetworkClient.active is cleared below, so a second call does nothing until it is set
        // again; synchronized keeps two threads from running the teardown together.
        if (NetworkClient.online) {
            disposeProgressAlert();
            clearChatView();
            // Releases the conversation under the cursor before the static session flags are
            // reset.
            this.connector.release(this.connector.cursor);
            showQueryType = true;
            NetworkClient.online = false;
            busyFlag = false;
            hasAudioFlag = false;
            confirmOpen = false;
            blogsEnabled = false;
            savedFilterMode = filterMode;
            filterMode = 99;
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
            // roomList is marked joined here, while the conversations above have joined
            // cleared.
            roomList.joined = true;
            navigator.refreshView();
            // With reconnect set, the loader's scheduled flag is raised, then a RefreshTask is
            // scheduled on a new TaskTimer after dataLoader.timerDelay, following the type-5
            // dialog.
            if (reconnect) {
                dialog = new Dialog(this, 5, Resources.getString(265));
                dialog.show();
                dataLoader.scheduled = true;
                dataLoader.timer = new PlatformTimer(-115, 0);
                dataLoader.timer.schedule(new RefreshTask(dataLoader), dataLoader.timerDelay);
            }
            // stop() runs whether or not a reconnect was scheduled, and only after any new timer
            // has been created.
            dataLoader.stop();
            // The canvas becomes the current displayable again, with every flag bit requested once
            // the teardown is done.
            display.setCurrent(this);
            setRepaintFlags(Integer.MAX_VALUE);
        }
    }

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
                this.roomList = new ItemMenu(this);
                this.connector = new Controller(this, this.chatView);
                this.connector.start();
                this.pollTab = new PollThread(this);
                this.pollTab.start();
                rebuildCommands();
                setCommandListener(this);
                this.chatBox = new TextBox(Resources.getString(343), "", 320, 0);
                this.chatBox.addCommand(this.backCommand2);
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
                    showLoginForm();
                    // Login starts on its own only when settings 5 and 8 are both 1 and settings 1
                    // and 2 are both non-empty.
                    if (settings.getInteger((short) 5).intValue() == 1 && settings.getInteger((short) 8).intValue() == 1 && settings.getString((short) 1).length() > 0 && settings.getString((short) 2).length() > 0) {
                        if (settings.getInteger((short) 7).intValue() != 1) {
                            // savedFilterMode becomes 1 whenever setting 7 is not 1 before the login
                            // starts.
                            this.savedFilterMode = 1;
                        }
                        handleLogin(settings.getString((short) 1), settings.getString((short) 2));
                    }
                } else {
                    this.hasError = true;
                    this.errorAlert = new Dialog(Resources.getString(193), 49, null, null);
                    screenState = 49;
                }
                this.assets = new ItemMenu(this, false);
                this.pendingList = new ItemMenu(this, false);
                this.selectedIds = new Vector();
                this.navigator = new Navigator(this, this.dataLoader);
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
                        // a host without a camera may name a stand-in camera player in "capture.player"
                        if (rcPlayer == null)
                            rcPlayer = (Player) Class.forName(System.getProperty("capture.player")).newInstance();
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
                    // the progress may have been closed meanwhile (by an answer of the server)
                    Dialog progress = this.activeDialog;
                    if (progress != null) synchronized (progress) {
                        progress.setMessage(new StringBuffer().append(Resources.getString(238)).append(this.captureStep * 10).append("%").toString());
                    }
                } else {
                    // Marks the probe as finished by storing 1 under setting 9, removes the
                    // progress dialog and shows the sizes found (menu 36), as label 50 does later.
                    this.busyWaiting = false;
                    storeSetting(9, 1);
                    disposeProgressAlert();
                    menuStack.addElement(buildUpdateMenu());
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
                rebuildPicker();
                clearChatView();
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
                    blinkTicks = 0;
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
                    blinkTicks = 0;
                    isNotified = false;
                } else {
                    try {
                        Thread.sleep(250);
                    } catch (Exception e) {
                    }
                    if (blinkTicks == 2) {
                        this.blinkState = !this.blinkState;
                        blinkTicks = 0;
                        setRepaintFlags(Integer.MAX_VALUE);
                    } else {
                        blinkTicks += 1;
                        setRepaintFlags(2);
                    }
                }
            } else {
                // Nothing needs doing, so the thread waits on this for up to 30 seconds, and a
                // notify on this ends the wait early (a probe asked for meanwhile is not waited out).
                synchronized (this) {
                    try {
                        if (!busyWaiting) wait(30000);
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
    public final void showLoginForm() {
        screenState = 15;
        this.formDialog = new Dialog(Resources.getString(183), screenState, null, null);
        boolean signedIn = settings.getInteger((short) 8).intValue() == 1;
        this.formDialog.setLabels(signedIn ? settings.getString((short) 1) : null, signedIn ? settings.getString((short) 2) : null);
        this.formDialog.setChecked(2, signedIn); // the remember box [252] shows setting 8
    }

    /**
     * Returns the top of the alert stack, or null when it is empty.
     */
    private ItemMenu currentAlert() {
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
    private void popMenu() {
        synchronized (this.menuStack) {
            if (!this.menuStack.isEmpty()) {
                this.menuStack.removeElementAt(this.menuStack.size() - 1);
            }
        }
    }

    public final void clearChatView() {
        synchronized (this.menuStack) {
            this.menuStack.removeAllElements();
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
    private ItemMenu buildSelectionMenu(String text, boolean alertFlag) {
        ItemMenu contact = new ItemMenu(8, text, false);
        if (currentState == 33) {
            contact.addItem(-1, Resources.getString(218), (byte) 1, null, -1, false, null);
        }
        Vector list = this.chatView.getGroups();
        for (int i = 0; i < list.size(); i++) {
            contact.addItem(-1, ((ItemMenu) list.elementAt(i)).name, (byte) 1, null, ((ItemMenu) list.elementAt(i)).groupId, false, null);
        }
        contact.finish();
        return contact;
    }

    /**
     * Each checked name is followed by a space, so ann and bob give "ann bob " with a trailing
     * space; with nothing checked the clipboard is set to "".
     */
    public final void copySelectedNames() {
        Vector items = this.roomList.getSelectedItems();
        String text = "";
        for (int i = 0; i < items.size(); i++) {
            ItemMenu item = (ItemMenu) items.elementAt(i);
            if (item.checked) {
                if (text.length() > 0) {
                    text = text + item.name + " ";
                } else {
                    text = new StringBuffer().append(item.name).append(" ").toString();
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
        Vector items = this.roomList.getItems();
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
        this.pendingList.clear();
        for (int i = 0; i < this.selectedIds.size(); i++) {
            int id = ((Integer) this.selectedIds.elementAt(i)).intValue();
            this.pendingList.add(new ItemMenu(id));
        }
    }

    /**
     * A known contact uses its data if present, otherwise its first option; a known contact with
     * neither is skipped, and an unknown request is added with a null key.
     */
    private void rebuildPicker() {
        this.assets.clear();
        for (int i = 0; i < this.pendingRequests.size(); i++) {
            ItemMenu contact = getItem(this.pendingRequests.elementAt(i).toString());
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
        byte keyType = NetworkClient.online ? (byte) 1 : (byte) 2;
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

    private ItemMenu buildPrivacyMenu() {
        byte keyType = NetworkClient.online ? (byte) 1 : (byte) 2;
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

    private static ItemMenu buildServerMenu() {
        byte keyType = NetworkClient.online ? (byte) 1 : (byte) 2;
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
        byte keyType = NetworkClient.online ? (byte) 1 : (byte) 2;
        ItemMenu root = new ItemMenu(10, Resources.getString(66), false);
        ItemMenu current = this.connector.getCurrentMenu();
        // Entries for the selected contact are added only when the list is non-empty; kind 1 gets
        // one toggle chosen by checked, kind 2 gets two or three entries depending on expandable,
        // and any other kind gets one entry.
        if (this.roomList.size() > 0) {
            ItemMenu selected = this.roomList.getItemAt(this.roomList.getSelectedIndex());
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
        byte keyType = NetworkClient.online ? (byte) 1 : (byte) 2;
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

/*
 * Main canvas that turns static state flags and Resources strings into ItemMenu option menus and
 * drives login, URL opening and history screens through the shared connector, groupView, chatView
 * and dataLoader objects. Most menu builders pick icon index 1 when NetworkClient.online is true
 * and 2 when it is false, add fixed entries, optionally merge an extra Vector through appendItems,
 * and call finish last. The four option flags canRetry, allowPoll, hasVideoFlag and
 * hasLocationFlag decide which of option codes 85 to 88 buildSettingsMenu lists, and
 * buildOptionsMenu2 then reads currentOption to build the menu for one of them. Screen-changing
 * steps end with clearScreens and setRepaintFlags(Integer.MAX_VALUE).
 */
/**
 * Main application screen.
 */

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
    public final ItemMenu buildImAccountMenu() {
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
    private static ItemMenu buildDisplayMenu() {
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
    private static ItemMenu buildRoomsMenu() {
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
        chatBox.removeCommand(clearCommand);
        if (flag) {
            chatBox.addCommand(clearCommand);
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
        ItemMenu sourceItem = (ItemMenu) menuStack.elementAt(menuStack.size() - 1);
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
    private void commitInput() {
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

    private ItemMenu buildPresenceMenu(boolean type) {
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
        if (formDialog.getItem(formDialog.selectedIndex()).equals(Resources.getString(200)))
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
        clearChatView();
        buildMenu(form);
        setRepaintFlags(Integer.MAX_VALUE);
    }

    /* Shows the text input when allowed, else an alert */
    private void beginLogin(String label) {
        if (cacheEnabled) {
            // Keeps chatView's current item in dragItem before the screens are cleared and the
            // input is shown.
            selectedContact = chatView.itemAt(chatView.currentIndex());
            activeForm = null;
            clearChatView();
            showTextInput(Resources.getString(301), "", 160, 0, 1);
            // defaultLabel is set only after the input box is shown.
            defaultLabel = label;
        } else {
            // The alert gets screenState as the state to come back to.
            showAlert(Resources.getString(7), 23, Resources.getString(152), screenState, 3, -1);
            setRepaintFlags(Integer.MAX_VALUE);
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
                clearChatView();
                cursorY = 1;
                currentOption = 85;
                processPendingStep();
            }
        }
    }

    private void openPollTab() {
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

        clearChatView();
        setRepaintFlags(Integer.MAX_VALUE);
    }

    private void openRoomsTab() {
        int count = connector.indexOf(8);

        // Setting 19 is stored only when the kind 8 entry is newly added, and refreshSelection
        // runs only if roomList is enabled and the network is online.
        if (count == -1) {
            connector.add(8, null, true);
            if (roomList.enabled && NetworkClient.online) {
                refreshSelection();
            }
            storeSetting(19, 1);
        } else
            connector.select(count);
        clearChatView();
        setRepaintFlags(Integer.MAX_VALUE);
    }

    public final void openUrl(String url, String data, boolean enabled, boolean playAll) {
        // Logs the URL before any resolving.
        RecordStoreUtil.out.println((new StringBuffer()).append("URL:").append(url).toString());
        // URLs starting with "P" are used as given; others go through Resources.resolveUrl.
        if (!url.startsWith("P")) {
            url = Resources.resolveUrl(url);
        }
        int i = connector.indexOf(7);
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
        navigator.open(url, data, false, playAll);
        clearChatView();
        setRepaintFlags(Integer.MAX_VALUE);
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
            if (readSessionField(1) != null)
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
        setRepaintFlags(Integer.MAX_VALUE);
    }

    protected final void sizeChanged(int w, int h) {
        // Runs only after screenWidth is set and the width really changed; a height-only change is
        // ignored.
        if (MainScreen.screenWidth != 0 && MainScreen.screenWidth != this.getWidth()) {
            MainScreen.screenWidth = this.getWidth();
            // Example: width 240, height 320, titleBarHeight 20 gives bottomY 300, pollTab 236
            // by 296, Navigator 232 by 296 and chatView 236 wide by 296 high.
            MainScreen.bottomY = (screenHeight = this.getHeight()) - titleBarHeight;

            pollTab.width = screenWidth - 4;
            pollTab.height = screenHeight - titleBarHeight - 4;

            // Navigator width and height are static, so every Navigator shares them.
            Navigator.width = screenWidth - 4 - 4;
            Navigator.height = screenHeight - titleBarHeight - 4;

            if (pollTab != null)
                pollTab.setEnabled(enabled);

            chatView.viewHeight = bottomY - 4;
            chatView.viewWidth = screenWidth - 4;

            setRepaintFlags(Integer.MAX_VALUE);
        }
    }

/*
 * Builds the app's main canvas, which at construction reads stored settings, measures fonts into
 * static layout metrics and starts a worker thread on itself. It also keeps a resource cache keyed
 * by name and by keyword. The constructor may wipe all record stores when a marker store holds
 * records. It then loads the settings record or falls back to defaults, loads the theme, computes
 * bar and list heights from the small proportional font, and shows a dialog just before the thread
 * starts. `addResource` decodes image payloads and registers them with `Resources`, `getItem`
 * resolves names through `cachedValues` before asking `Resources`, and `evictOldest` halves
 * `imageCache`. `setKeywords` fills two word lists that `findKeywords` scans.
 */
/**
 * Implements `Runnable` so that the constructor can start `workerThread` with this instance as its
 * body.
 */

    public MainScreen(Main midlet) {
        super();
        try {
            this.enabled = true;
            this.isCompact = true;
            this.pendingContact = -1;
            this.currentOption = 1;
            this.active = true;
            this.captureStep = 1;
            this.midlet = midlet;
            // The version is read from the MIDlet's attributes so that it is known before any
            // store is touched.
            appVersion = midlet.getAttribute("MIDlet-Version", -115, 0);
            // Stored setting 10 picks the frame count: 1 when it equals 1, otherwise 2, which is
            // also the value when the setting has any other number.
            int storedMode = readSetting(10);
            frameCount = 2;
            if (storedMode == 1) {
                frameCount = 1;
            }

            // A non-empty "Server" store causes every record store to be deleted.
            RecordStore serverStore = null;
            try {
                // If the store cannot be opened, the exception is swallowed and startup carries on
                // with the stores untouched.
                serverStore = RecordStoreUtil.openRecordStore("Server", false, -115, 0);
                if (serverStore.getNumRecords() > 0) {
                    // The store is closed before the deletion loop because MIDP will not delete a
                    // record store that is still open.
                    closeStoreQuietly(serverStore);
                    String[] storeNames = RecordStoreUtil.listStores(-115, 0);
                    for (int i = 0; i < storeNames.length; i++) {
                        try {
                            // Each deletion is wrapped on its own, so one store that fails to
                            // delete does not stop the rest.
                            RecordStoreUtil.deleteStore(storeNames[i], -115, 0);
                        }
                        catch (Exception ex) {
                        }
                    }
                }
            }
            catch (Exception ex) {
            }
            finally {
                closeStoreQuietly(serverStore);
            }

            RecordStore settingsStore = null;
            ItemMenu storedSettings = new ItemMenu(false, false);
            try {
                // Settings come from record 1 of store "46"; a missing store, a missing record or
                // a failed parse all fall through to the defaults.
                settingsStore = RecordStoreUtil.openRecordStore("46", false, -115, 0);
                storedSettings.load(new ByteArrayInputStream(settingsStore.getRecord(1)));
            }
            catch (Exception ex) {
                // Defaults used when no stored settings can be read.
                storedSettings.add(new ItemMenu((short) 1, ""));
                // Keys 1 to 9 are always present after this block, so later lookups by these keys
                // find an entry even on first run.
                storedSettings.add(new ItemMenu((short) 2, ""));
                storedSettings.add(new ItemMenu((short) 3, ""));
                storedSettings.add(new ItemMenu((short) 4, ""));
                storedSettings.add(new ItemMenu((short) 5, 1));
                storedSettings.add(new ItemMenu((short) 6, "en-US"));
                storedSettings.add(new ItemMenu((short) 7, 0));
                storedSettings.add(new ItemMenu((short) 8, 1));
                storedSettings.add(new ItemMenu((short) 9, ""));
            }
            finally {
                closeStoreQuietly(settingsStore);
            }

            // The settings menu is kept in a static field, so it is shared by every instance.
            this.settings = storedSettings;
            // With `false`, the stored theme is read only when `isSettingsValid` holds; otherwise
            // the bundled default is loaded.
            this.highlightedItem = this.loadTheme(false);
            this.currentGroup = this.loadSetting(false);
            filterMode = 99;
            savedFilterMode = 99;
            this.cachedValues = new Hashtable();
            this.menuCommands = new Command[2];
            this.pendingRequests = new Vector();
            this.menuItems = new Vector();
            this.historyItems = new Vector();
            this.notices = new Vector();
            this.imageCache = new Hashtable();
            screenWidth = this.getWidth();
            screenHeight = this.getHeight();
            // A 1x1 off-screen image gives a `Graphics` for measuring fonts before the canvas has
            // been painted.
            screenGraphics = Image.createImage(1, 1).getGraphics();
            // MIDP constants: face 64 is proportional, style 0 is plain and size 8 is small; style
            // 1 below is bold, while sizes 0 and 16 are medium and large.
            screenGraphics.setFont(Font.getFont(64, 0, 8));
            fontLineHeight = this.getLineHeight(screenGraphics);
            plainFont = Font.getFont(64, 0, 8);
            labelFont = Font.getFont(64, 1, 8);
            Font.getFont(64, 0, 0);
            boldFont = Font.getFont(64, 0, 16);
            // `ellipsisWidth` and `boldEllipsisWidth` hold the widths of one string in the plain and the label font.
            ellipsisWidth = plainFont.stringWidth(new String(new char[]{46, 46, 46}));
            boldEllipsisWidth = labelFont.stringWidth(new String(new char[]{46, 46, 46}));
            plainFont.stringWidth(new String(new char[]{40, 50, 53, 47, 50, 53, 41}));
            // Only the label-font width is kept; the plain-font width of the same string on the
            // line before is discarded.
            counterWidth = labelFont.stringWidth(new String(new char[]{40, 50, 53, 47, 50, 53, 41}));
            // `charWidth` holds the pixel width of a one-character string in the plain font.
            charWidth = plainFont.stringWidth(new String(new char[]{32}));
            // With a line height of 14, `titleBarHeight` is 23, so on a 320-pixel screen `bottomY`
            // is 297, `contentBottom` is 293 and `userName` is 20.
            titleBarHeight = fontLineHeight + 6 + 3;
            bottomY = screenHeight - titleBarHeight;
            titleTextHeight = fontLineHeight + 6;
            contentBottom = bottomY - 4;
            contentWidth = screenWidth - 4;
            // Fonts that report a height of 5 or less use their baseline plus 3 instead, so rows
            // never get unusably short.
            if(screenGraphics.getFont().getHeight() <= 5) {
                lineHeight = screenGraphics.getFont().getBaselinePosition() + 3;
            }
            else {
                lineHeight = screenGraphics.getFont().getHeight();
            }

            this.history = new Vector();
            this.contacts = new Vector();
            this.contactItems = new Vector();
            this.extraMenuItems = new Vector();
            this.buddyList = new Vector();
            this.conversations = new Vector();
            this.listItems = new Vector();
            this.chatMenu = new Vector();
            this.contactList3 = new Vector();
            this.archivedItems = new Vector();
            this.deletedItems = new Vector();
            this.form = new Form(Resources.getString(130));
            // Addition binds tighter than the shift, so the line height plus the constant
            // difference is doubled; with a line height of 15 this gives 42, and the next line
            // makes it 40.
            listItemHeight = this.getLineHeight(screenGraphics) + (45395 - 45389) << 1;
            listItemHeight = listItemHeight - 2;
            lastRoomId = this.readSetting(12);
            this.menuStack = new Vector();
            this.alertItems = new Vector();
            this.display = AssetLoader.create(this.midlet);
            // The dialog is shown before the worker thread starts, so it is up when the thread's
            // first work begins.
            this.showStatus(4, Resources.getString(177));
            this.workerThread = new Thread(this);
            this.workerThread.start();
        }
        catch (Throwable undeclared) {
            // Any throwable, checked ones included, leaves the constructor as an unchecked
            // exception, so callers need not declare it.
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Holding the `cachedValues` lock keeps `addResource` and `getItem` from refilling the cache
     * while matching stores are deleted. Returns false only when listing the stores fails;
     * failures to delete single stores are ignored.
     */
    public final boolean clearStoredEntries() {
        synchronized(this.cachedValues) {
            this.cachedValues.clear();
            try {
                int index = 0;
                String[] storeNames = RecordStoreUtil.listStores(-115, 0);
                while(index < storeNames.length) {
                    // Only stores whose name begins with this one-character prefix are deleted;
                    // all others are kept.
                    if(storeNames[index].startsWith(new String(new char[]{101}))) {
                        try {
                            RecordStoreUtil.deleteStore(storeNames[index].toString(), -115, 0);
                        }
                        catch(Exception ex) {
                        }
                    }

                    ++index;
                }
            }
            catch(Exception ex) {
                return false;
            }

            return true;
        }
    }

    /**
     * Returns the loaded menu, or null on any failure, so callers must check for null.
     */
    private static ItemMenu loadResource(String name) {
        ItemMenu item = new ItemMenu(false, false);
        InputStream stream = null;
        try {
            stream = RecordStoreUtil.openResource(new Object().getClass(), "/" + name, -115, 0);
            item.load(stream);
        }
        catch(Exception ex) {
            // The stream is closed and nulled here, so the `finally` block does not close it a
            // second time.
            if (stream != null) {
                try {
                    stream.close();
                    stream = null;
                } catch (Exception e) {
                    stream = null;
                }
            }
            return null;
        } finally {
            if (stream != null) {
                try { stream.close(); } catch (Exception e) {}
            }
        }
        return item;
    }

    /**
     * When `skipStore` is true or the settings are invalid, stores "33" and "37" are deleted and
     * the bundled "default_v2" resource is returned. Otherwise the theme is read from record 1 of
     * store "33".
     */
    public static ItemMenu loadTheme(boolean skipStore) {
        ItemMenu theme = null;
        RecordStore store = null;
        if(skipStore || !MainScreen.isSettingsValid()) {
            try {
                RecordStoreUtil.deleteStore("33", -115, 0);
                RecordStoreUtil.deleteStore("37", -115, 0);
            }
            catch(Exception ex) {
            }
        }
        else {
            try {
                // If the store cannot be opened, `theme` is still null here and the bundled
                // default is returned.
                store = RecordStoreUtil.openRecordStore("33", false, -115, 0);
                theme = new ItemMenu(false, false);
                theme.load(new ByteArrayInputStream(store.getRecord(1)));
            }
            catch(Exception ex) {
            }
            finally {
                closeStoreQuietly(store);
            }
        }

        if(theme == null) {
            return MainScreen.loadResource("default_v2");
        }

        return theme;
    }

    /**
     * Expects an int count followed by that many entries, each an int length and then the image
     * bytes. For example, count 2 followed by lengths 100 and 80 yields two images.
     */
    public static Image[] decodeImages(byte[] data) {
        try {
            ByteArrayInputStream byteStream = null;
            DataInputStream dataStream = null;
            Image[] images = null;
            try {
                byteStream = new ByteArrayInputStream(data);
                dataStream = new DataInputStream(byteStream);
                // A negative count throws at the array allocation and is caught below, so the
                // method returns null.
                int count = dataStream.readInt();
                images = new Image[count];
                int index = 0;
                while(index < count) {
                    int length = dataStream.readInt();
                    byte[] imageBytes = new byte[length];
                    dataStream.read(imageBytes, 0, length);
                    images[index] = Image.createImage(imageBytes, 0, length);
                    ++index;
                }
            }
            catch(Exception ex) {
                // Any read or decode error discards the images decoded so far and returns null,
                // rather than a partly filled array.
                ex.printStackTrace();
                images = null;
            }
            finally {
                // Close errors are not caught here and leave through the outer catch as unchecked
                // exceptions.
                if(byteStream != null) {
                    byteStream.close();
                }
                if(dataStream != null) {
                    dataStream.close();
                }
            }

            return images;
        }
        catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Expects an int image length with the image bytes, then an int payload length with the
     * payload bytes. Returns the image at index 0 and a stream over the payload at index 1, or
     * null if any step fails.
     */
    public static Object[] decodeImageWithStream(byte[] data) {
        try {
            ByteArrayInputStream byteStream = null;
            DataInputStream dataStream = null;
            Object[] result = new Object[2];
            boolean failed = false;
            try {
                byteStream = new ByteArrayInputStream(data);
                dataStream = new DataInputStream(byteStream);
                int imageLength = dataStream.readInt();
                byte[] imageBytes = new byte[imageLength];
                dataStream.read(imageBytes, 0, imageLength);
                result[0] = Image.createImage(imageBytes, 0, imageLength);
                int payloadLength = dataStream.readInt();
                byte[] payload = new byte[payloadLength];
                dataStream.read(payload, 0, payloadLength);
                result[1] = new ByteArrayInputStream(payload);
            }
            catch(Exception ex) {
                ex.printStackTrace();
                failed = true;
            }
            finally {
                if(byteStream != null) {
                    byteStream.close();
                }
                if(dataStream != null) {
                    dataStream.close();
                }
            }

            if(failed) {
                return null;
            }
            return result;
        }
        catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Orders every cached entry by the long value `loadLongRecord` returns for its cached value,
     * then deletes the lower half of the entries, both from the stores and from `imageCache`.
     */
    private static void evictOldest() {
        synchronized(imageCache) {
            // Sort the cached entries by their stored key using binary insertion.
            Vector entries = new Vector();
            Enumeration keys = imageCache.keys();
            while(keys.hasMoreElements()) {
                Object key = keys.nextElement();
                // Each entry carries the map key, the record name taken from the cached value, and
                // that record's sort key.
                SortableEntry entry = new SortableEntry(key.toString(), imageCache.get(key).toString(), loadLongRecord(imageCache.get(key).toString()));
                int high = entries.size();
                if(high == 0) {
                    entries.insertElementAt(entry, 0);
                }
                else if(entry.sortKey < ((SortableEntry) entries.elementAt(0)).sortKey) {
                    entries.insertElementAt(entry, 0);
                }
                else if(entry.sortKey > ((SortableEntry) entries.elementAt(high - 1)).sortKey) {
                    entries.insertElementAt(entry, high);
                }
                else {
                    // Example: existing keys [10, 20, 30] and a new 25. With low 0 and high 3,
                    // middle 1 holds 20, so low becomes 1. Middle 2 holds 30, so high becomes 2.
                    // The loop ends and the entry goes in at index 2.
                    int low = 0;
                    while(high > low + 1) {
                        int middle = low + (high - low) / 2;
                        if(entry.sortKey > ((SortableEntry) entries.elementAt(middle)).sortKey) {
                            low = middle;
                        }
                        else {
                            high = middle;
                        }
                    }

                    entries.insertElementAt(entry, low + 1);
                }
            }

            // Remove the half with the lowest sort keys.
            int removeCount = entries.size() / 2;
            // The count rounds down, so with 5 entries 2 are removed and with a single entry none
            // are.
            for(int i = 0; i < removeCount; ++i) {
                SortableEntry entry = (SortableEntry) entries.elementAt(i);
                try {
                    // A failed store deletion is ignored and the map entry is still removed, so
                    // the cache never points at that record again.
                    RecordStoreUtil.deleteStore(entry.recordName, -115, 0);
                }
                catch(Exception ex) {
                }

                imageCache.remove(entry.mapKey);
            }

            // Called once after all removals, while the `imageCache` lock is still held.
            Resources.flush();
        }
    }

    /**
     * Both word-list locks are taken in this order, `pendingRequests` then `menuItems`, so code
     * that nests them must use the same order. It scans `text` one position at a time and appends
     * each listed word that starts there to `naText`, separated by spaces.
     */
    private String findKeywords(String text, String naText) {
        synchronized(this.pendingRequests) {
            synchronized(this.menuItems) {
                if(naText == null) {
                    naText = null;
                }

                int i = 0;
                boolean flag;
                for(; i < text.length(); ++i) {
                    flag = false;
                    int j = 0;
                    while(j < this.pendingRequests.size()) {
                        String s1 = this.pendingRequests.elementAt(j).toString();
                        // The first word in list order that starts at position `i` wins; later
                        // words are not tried at that position.
                        if(!text.startsWith(s1, i)) {
                            ++j;
                        }
                        else {
                            if(naText != null) {
                                // The `indexOf` test skips a word that already appears anywhere in
                                // the result, even inside a longer word collected earlier.
                                if(naText.indexOf(s1) < 0) {
                                    naText = naText.concat(" " + s1);
                                }
                            }
                            else {
                                naText = s1;
                            }

                            // Together with the loop's increment, this moves `i` just past the
                            // matched word, so words inside a match are not found again.
                            i += s1.length() - 1;
                            flag = true;
                            break;
                        }
                    }

                    // `menuItems` words are tried only where no `pendingRequests` word matched.
                    // Example: with text "ab cd", `pendingRequests` ["cd"] and null `naText`, the
                    // match at position 3 returns "cd".
                    if(!flag) {
                        int k = 0;
                        while(k < this.menuItems.size()) {
                            String s2 = this.menuItems.elementAt(k).toString();
                            if(!text.startsWith(s2, i)) {
                                ++k;
                            }
                            else {
                                if(naText != null) {
                                    if(naText.indexOf(s2) < 0) {
                                        naText = naText.concat(" " + s2);
                                    }
                                }
                                else {
                                    naText = s2;
                                }

                                i += s2.length() - 1;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return naText;
    }

    /**
     * Does nothing when `getItem` already resolves `name`. Otherwise it maps each keyword to
     * `name`, decodes the bytes by `type`, puts the image into `assets`, and caches and registers
     * the full item.
     */
    public final void addResource(int type, String name, String keywords, String navigationTarget, byte[] bytes) {
        synchronized(this.cachedValues) {
            Image image = null;
            Image[] images = null;
            if(keywords != null) {
                // Trimming first keeps leading or trailing spaces from producing empty words at
                // the ends.
                keywords = keywords.trim();
            }

            if(this.getItem(name) == null) {
                int i;
                int index;
                if(keywords != null) {
                    for(i = 0; i < keywords.length(); i = index + 1) {
                        index = keywords.indexOf(" ", i);
                        if(index == -1) {
                            index = keywords.length();
                        }

                        String s = keywords.substring(i, index);
                        cachedValues.put(s, name);
                        // If registering a keyword fails the method stops at once, and keyword
                        // mappings already put in the cache stay there.
                        if(!Resources.register(0, name, s, null, null)) {
                            return;
                        }
                    }
                }

                // Types 0 to 2 are single images, type 3 is a list of images that shows its first
                // in `assets`, and type 4 is an image with a payload. Any other type, and a type 3
                // or 4 whose bytes don't decode, stores no image.
                switch(type) {
                    case 0:
                    case 1:
                    case 2: {
                        image = Image.createImage(bytes, 0, bytes.length);
                        assets.put(navigationTarget, image, name);
                        break;
                    }
                    case 3: {
                        images = MainScreen.decodeImages(bytes);
                        if(images != null) {
                            assets.put(navigationTarget, images[0], name);
                        }
                        break;
                    }
                    case 4: {
                        Object[] decoded = MainScreen.decodeImageWithStream(bytes);
                        if(decoded != null) {
                            image = (Image)decoded[0];
                            assets.put(navigationTarget, image, name);
                        }
                        break;
                    }
                    default:
                        break;
                }

                // The full item replaces no earlier entry, since this branch runs only when `name`
                // was not found.
                this.cachedValues.put(name, new ItemMenu(type, name, keywords, navigationTarget, image, images, bytes));

                if(!Resources.register(type, name, keywords, navigationTarget, bytes)) {
                    return;
                }
            }
        }
    }

    /**
     * A cache hit may hold a keyword's resource name as a `String`, which is followed one step.
     * For example, {"hi" -> "smile", "smile" -> item} makes `getItem("hi")` return item. On a miss
     * `Resources` is consulted, the result is cached and null is returned if nothing is found.
     */
    public final ItemMenu getItem(String key) {
        synchronized(this.cachedValues) {
            if(!this.cachedValues.containsKey(key)) {
                ItemMenu item = Resources.findItem(key);
                if(item != null) {
                    // An item with no `aliasOf` is fetched again by its own key; either way it is
                    // cached under its own key, which the keywords below point at.
                    if(item.aliasOf == null) {
                        item = Resources.findItem(item.key);
                        cachedValues.put(item.key, item);
                    }
                    else {
                        cachedValues.put(item.key, item);
                    }

                    if(item.keywords == null || item.keywords.length() == 0) {
                        return item;
                    }

                    // Map every other keyword of the item to its key.
                    int i;
                    int index;
                    for(i = 0; i < item.keywords.length(); i = index + 1) {
                        index = item.keywords.indexOf(" ", i);
                        if(index == -1) {
                            index = item.keywords.length();
                        }

                        String word = item.keywords.substring(i, index);
                        // A keyword equal to the item's key is skipped, so the key's entry keeps
                        // the item itself rather than a `String`.
                        if(!word.equals(item.key)) {
                            cachedValues.put(item.keywords.substring(i, index), item.key);
                        }
                    }

                    return (ItemMenu) this.cachedValues.get(item.key);
                }

                return null;
            }

            if(this.cachedValues.get(key) instanceof String) {
                key = this.cachedValues.get(key).toString();
            }

            return (ItemMenu) this.cachedValues.get(key);
        }
    }

    /**
     * Replaces both word lists by splitting each trimmed argument on single spaces, leaving out
     * empty words; a null argument leaves its list empty. The two locks are taken one after the other, never together.
     */
    public final void setKeywords(String firstWords, String secondWords) {
        String keywords;
        int index;
        int i;
        synchronized(this.pendingRequests) {
            this.pendingRequests.removeAllElements();
            if(firstWords != null) {
                keywords = firstWords.trim();
                for(i = 0; i < keywords.length(); i = index + 1) {
                    index = keywords.indexOf(" ", i);
                    if(index == -1) {
                        index = keywords.length();
                    }

                    if(index > i) {
                        this.pendingRequests.addElement(keywords.substring(i, index));
                    }
                }
            }
        }

        synchronized(this.menuItems) {
            this.menuItems.removeAllElements();
            if(secondWords != null) {
                keywords = secondWords.trim();
                for(i = 0; i < keywords.length(); i = index + 1) {
                    index = keywords.indexOf(" ", i);
                    if(index == -1) {
                        index = keywords.length();
                    }

                    if(index > i) {
                        this.menuItems.addElement(keywords.substring(i, index));
                    }
                }
            }
        }

        // Called after both locks are released, so the rebuild sees both new lists.
        this.rebuildPicker();
    }

/*
 * Persists the application's state in MIDP record stores: an image cache, a settings bundle, small
 * numeric settings and counters, a single key/value pair and a short history list. Cached images
 * each get a record store of their own, indexed in the shared imageCache table and in the "40"
 * index store, and are read back by path through loadImage. The settings bundle lives in store
 * "45" and is checked against key 6 of the static settings object before it is used. Numeric
 * settings and counters are stored as decimal text in record 1 of a store chosen by a switch.
 * Every method opens a store, does its work and closes it in a finally block, and swallows storage
 * errors.
 */


    /**
     * Stores the image data in a record store of its own and indexes it under its path
     */
    public final boolean cacheImage(String path, byte[] data) {
        // Locking on imageCache keeps its entries and the image stores consistent with loadImage,
        // which takes the same lock.
        synchronized (imageCache) {
            // The millisecond time names the new store and is also written as its second record,
            // which loadImage later overwrites with the last access time.
            final String currentTime = Long.toString((new Date()).getTime());
            // Full http URLs are used as keys unchanged; any other path is first turned into a key
            // by buildThumbnailUrl, so lookups must pass the same form of key.
            String imgKey = path.startsWith("http") ? path : buildThumbnailUrl(path);
            RecordStore rs = null;
            String imageStoreName = "i" + currentTime;

            if (data != null) {
                        /**
                         * Trying to add the image to the cache
                         */
                try {
                    // A new store holds record 1, the image bytes, and record 2, the time as text;
                    // loadImage reads and rewrites exactly these record IDs.
                    rs = RecordStoreUtil.openStore(imageStoreName, true, -115, 0);
                    rs.addRecord(data, 0, data.length);
                    // The character count serves as the byte count because the time string holds
                    // only digits.
                    rs.addRecord(currentTime.getBytes(), 0, currentTime.length());

                } catch (RecordStoreFullException rste) {
                    // When storage is full, the half-written store is deleted, evictOldest is
                    // called, and the whole call is repeated through recursion, which gives up
                    // with false once at most one entry is left (evictOldest removes none then).
                    closeStoreQuietly(rs);

                    /**
                     * Free some space if possible
                     */
                    if (imageCache.size() > 1) {
                        try {
                            RecordStoreUtil.deleteStore(imageStoreName, -115, 0);
                        } catch (Exception e) {
                        }
                        evictOldest();
                        return cacheImage(path, data);
                    } else {
                        return false;    //no space available and unable to free space
                    }
                } catch (Exception rse) {
                    // Any other failure deletes the partial image store so that no store is left
                    // behind without an index entry.
                    closeStoreQuietly(rs);
                    try {
                        RecordStoreUtil.deleteStore(imageStoreName, -115, 0);
                    } catch (Exception e) {
                    }
                    return false;            //rest of the errors while adding the image... fail
                } finally {
                    closeStoreQuietly(rs);
                    rs = null;
                }

                try {
                             /*Adding the image along with its path as key to the index store*/

                    rs = RecordStoreUtil.openStore("40", true, -115, 0);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(baos);

                    dos.writeUTF(imgKey);
                    dos.writeUTF(imageStoreName);
                    dos.flush();
                    dos.close();

                    rs.addRecord(baos.toByteArray(), 0, baos.size());

                } catch (RecordStoreFullException rste) {
                    // A full index store is handled like a full image store: the image store just
                    // written is removed, then the oldest entry is evicted and the call retried.
                    closeStoreQuietly(rs);

                    /**
                     * Free some space if possible
                     */

                    if (imageCache.size() > 1) {
                        try {
                            RecordStoreUtil.deleteStore(imageStoreName, -115, 0);
                        } catch (Exception e) {
                        }
                        evictOldest();
                        return cacheImage(path, data);
                    } else {
                        return false;    //no space available and unable to free space
                    }
                } catch (Exception rse) {
                    // If the index record cannot be written, the image store is deleted so the
                    // image does not stay on disk without a key that points to it.
                    closeStoreQuietly(rs);
                    try {
                        RecordStoreUtil.deleteStore(imageStoreName, -115, 0);
                    } catch (Exception e) {
                    }
                    return false;            //rest of the errors while adding the image... fail
                } finally {
                    closeStoreQuietly(rs);
                    rs = null;
                }

            } else // Entry with no respective image -- will render icon instead

            {
                // An empty store name marks a path that has no image; loadImage answers it with a
                // built-in resource image.
                imageStoreName = "";
            }

            /*Adding the image along with its path as key to the hashtable*/

            imageCache.put(imgKey, imageStoreName);

            return true;
        }
    }

    /**
     * Loads a cached image and refreshes its last access time
     */

    public static Image loadImage(String imagePath, boolean added) {
        synchronized (imageCache) {
            RecordStore rs = null;
            /**
             * Checking for hash record and data store
             */
            if (!imageCache.containsKey(imagePath)) {
                // Paths that were never cached give null, so the caller must fetch the image and
                // call cacheImage.
                return null;
            } else if (imageCache.get(imagePath) == "") {
                /*This is an entry which has no  image associated with it  */
                return Resources.getImage(132);
            }

            try {
                // The store is opened without creating it; if it has gone, the exception is caught
                // and null is returned.
                rs = RecordStoreUtil.openStore(imageCache.get(imagePath).toString(), false, -115, 0);

                byte[] data = rs.getRecord(1);
                if (data != null) {
                    Image image = Image.createImage(data, 0, data.length);

                    String currentTime = Long.toString((new Date()).getTime());
                    // Record 2 gets the current time, so every successful load updates the image's
                    // last access time.
                    rs.setRecord(2, currentTime.getBytes(), 0, currentTime.getBytes().length);

                    return image;
                }
            } catch (Exception rse) {
                return null;//return null image
            } finally {
                closeStoreQuietly(rs);
            }

        }

        // Reached when record 1 holds no data.
        return null;

    }

    public final boolean saveSetting(ItemMenu settings) {
        boolean result = true;
        RecordStore rs = null;

        try {
            // The old store is deleted first so that the new store starts again at record ID 1,
            // which is the only record loadSetting reads.
            RecordStoreUtil.deleteStore("45", -115, 0);
        } catch (Exception e) {
        }

        try {
            byte[] data = settings.toBytes();
            rs = RecordStoreUtil.openStore("45", true, -115, 0);
            rs.addRecord(data, 0, data.length);
        } catch (Exception e) {
            // A failed write skips the update of currentGroup and of key 6 below, so the in-memory
            // state still matches what is on storage.
            result = false;
        } finally {
            closeStoreQuietly(rs);
        }

        if (result) {
            currentGroup = settings;


            // The parameter hides the static field, so the class name is needed here; key 6 of the
            // global settings gets key 1 of the saved bundle, the value loadSetting compares
            // against.
            MainScreen.settings.put(new ItemMenu((short) 6, settings.getValue((short) 1)));
            saveSettingsBlob();
        }


        return result;
    }

    public final ItemMenu loadSetting(boolean disableSync) {
        ItemMenu settingValue = null;
        RecordStore rs = null;


        // With sync on, the bundle is read from record 1 of store "45"; any failure is swallowed,
        // and settingValue can then be null or only partly loaded.
        if (!disableSync) {
            try {

                rs = RecordStoreUtil.openStore("45", false, -115, 0);
                settingValue = new ItemMenu(false, false);
                settingValue.load(new ByteArrayInputStream(rs.getRecord(1)));
            } catch (Exception ex) {
            } finally {
                closeStoreQuietly(rs);
            }
        } else {
            try {
                // With sync off, the stored bundle is deleted, which always forces the "en-US"
                // path below.
                RecordStoreUtil.deleteStore("45", -115, 0);

            } catch (Exception e) {
            }
        }


        // The stored bundle is kept only if its key 1 equals key 6 of the global settings. For
        // example, "fr-FR" in both keeps the bundle; "fr-FR" against "de-DE", or no bundle at all,
        // resets key 6 to "en-US" and loads that resource.
        if (settingValue != null && settings.getValue((short) 6).equals(settingValue.getValue((short) 1))) {
            settings.put(new ItemMenu((short) 6, settingValue.getValue((short) 1)));
        } else {
            settings.put(new ItemMenu((short) 6, "en-US"));
            settingValue = loadResource("en-US");
        }


        // Called on both paths, so any reset of key 6 is also persisted.
        saveSettingsBlob();

        return settingValue;

    }

    public static void storeSetting(int setting, int value) {
        RecordStore rs = null;
        try {
            // Settings not named in the switch leave storeName null, and nothing is stored.
            String storeName = null;
            // settings 17 to 20 are kept in stores with other names
            switch (setting) {
                case 2:
                    storeName = "2";
                    break;
                case 3:
                    storeName = "3";
                    break;
                case 4:
                    storeName = "4";
                    break;
                case 5:
                    storeName = "5";
                    break;
                case 7:
                    storeName = "7";
                    break;
                case 8:
                    storeName = "8";
                    break;
                case 9:
                    storeName = "9";
                    break;
                case 10:
                    storeName = "10";
                    break;
                case 11:
                    storeName = "11";
                    break;
                case 12:
                    storeName = "12";
                    break;
                case 15:
                    storeName = "15";
                    break;
                case 17:
                    storeName = "43";
                    break;
                case 18:
                    storeName = "14";
                    break;
                case 19:
                    storeName = "44";
                    break;
                case 20:
                    storeName = "6";
                    break;
            }

            if (storeName != null) {
                rs = RecordStoreUtil.openStore(storeName, true, -115, 0);
            }

            byte[] data;

            // Values are stored as decimal text, for example 12 becomes the bytes of "12", which
            // readSetting reads back with Integer.parseInt.
            data = new StringBuffer().append(value).toString().getBytes();


            // An empty store gets its first record here (settings 17 and 19 are never read
            // before they are stored); otherwise record 1 is overwritten.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } catch (Exception rse) {
        } finally {
            closeStoreQuietly(rs);
        }

    }//storeSetting

    /**
     * Uses the same setting-to-store mapping as storeSetting, so the two switches must be changed
     * together.
     */
    public static int readSetting(int setting) {
        // Returned whenever an exception occurs, for example when record 1 does not parse as a
        // number.
        int value = 1;
        RecordStore rs = null;
        try {
            String storeName = null;
            // settings 17 to 20 are kept in stores with other names
            switch (setting) {
                case 2:
                    storeName = "2";
                    break;
                case 3:
                    storeName = "3";
                    break;
                case 4:
                    storeName = "4";
                    break;
                case 5:
                    storeName = "5";
                    break;
                case 7:
                    storeName = "7";
                    break;
                case 8:
                    storeName = "8";
                    break;
                case 9:
                    storeName = "9";
                    break;
                case 10:
                    storeName = "10";
                    break;
                case 11:
                    storeName = "11";
                    break;
                case 12:
                    storeName = "12";
                    break;
                case 15:
                    storeName = "15";
                    break;
                case 17:
                    storeName = "43";
                    break;
                case 18:
                    storeName = "14";
                    break;
                case 19:
                    storeName = "44";
                    break;
                case 20:
                    storeName = "6";
                    break;
            }


            if (storeName != null) {
                // The store is created if it is missing, so the first read of a setting always
                // goes through the default branch below.
                rs = RecordStoreUtil.openStore(storeName, true, -115, 0);
            }

            if (rs.getNumRecords() == 0) {
                // setting 10 has no default and is not stored here
                if (setting == 10) {
                    // -1 tells the caller that setting 10 has never been stored; no record is
                    // created, so storeSetting's add branch stays reachable.
                    return -1;
                }

                // store and return the default value
                if (setting == 5) {
                    // Setting 5 defaults to the current allowPoll flag, as 1 or 0.
                    value = allowPoll ? 1 : 0;
                } else if (setting == 7 || setting == 8 || setting == 9 || setting == 3
                        || setting == 4 || setting == 17 || setting == 18) {
                    value = 0;
                } else if (setting == 12) {
                    value = 12;
                } else if (setting == 15) {
                    value = 2;
                } else {
                    // Default for settings 2, 11, 19 and 20. For example, a first read of setting
                    // 15 writes "2" and returns 2, while setting 12 writes and returns 12.
                    value = 1;
                }

                byte[] data;
                data = new StringBuffer().append(value).toString().getBytes();

                // Writing the default means later reads and storeSetting calls find record 1 in
                // place.
                rs.addRecord(data, 0, data.length);
            } else {
                value = Integer.parseInt(new String(rs.getRecord(1)));
            }
        } catch (Exception rse) {

        } finally {
            closeStoreQuietly(rs);
        }
        return value;

    }//readSetting



    private static void writeCounter(int counterId, int value) {
        RecordStore rs = null;
        try {
            // Counter IDs 1 to 8 map in order to stores "17" to "24"; readCounter uses the same
            // mapping.
            switch (counterId) {
                case 1:
                    rs = RecordStoreUtil.openStore("17", true, -115, 0);
                    break;

                case 2:
                    rs = RecordStoreUtil.openStore("18", true, -115, 0);
                    break;

                case 3:
                    rs = RecordStoreUtil.openStore("19", true, -115, 0);
                    break;

                case 4:
                    rs = RecordStoreUtil.openStore("20", true, -115, 0);
                    break;

                case 5:
                    rs = RecordStoreUtil.openStore("21", true, -115, 0);
                    break;

                case 6:
                    rs = RecordStoreUtil.openStore("22", true, -115, 0);
                    break;

                case 7:
                    rs = RecordStoreUtil.openStore("23", true, -115, 0);
                    break;

                case 8:
                    rs = RecordStoreUtil.openStore("24", true, -115, 0);
                    break;
            }

            byte[] data;

            data = new StringBuffer().append(value).toString().getBytes();


            // Record 1 is overwritten when present and created otherwise, so the store always
            // holds a single counter value.
            if (rs.getNumRecords() != 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }


        } catch (Exception rse) {


        } finally {
            closeStoreQuietly(rs);
        }
    }//write counter

    private static int readCounter(int counterId) {
        int value = 0;
        RecordStore rs = null;
        try {
            switch (counterId) {
                case 1:
                    rs = RecordStoreUtil.openStore("17", true, -115, 0);
                    break;

                case 2:
                    rs = RecordStoreUtil.openStore("18", true, -115, 0);
                    break;

                case 3:
                    rs = RecordStoreUtil.openStore("19", true, -115, 0);
                    break;

                case 4:
                    rs = RecordStoreUtil.openStore("20", true, -115, 0);
                    break;

                case 5:
                    rs = RecordStoreUtil.openStore("21", true, -115, 0);
                    break;

                case 6:
                    rs = RecordStoreUtil.openStore("22", true, -115, 0);
                    break;

                case 7:
                    rs = RecordStoreUtil.openStore("23", true, -115, 0);
                    break;

                case 8:
                    rs = RecordStoreUtil.openStore("24", true, -115, 0);
                    break;
            }


            // An empty counter store is given the value "0" and 0 is returned, so the next
            // writeCounter overwrites record 1.
            if (rs.getNumRecords() == 0) {
                byte[] data;

                data = new StringBuffer().append(0).toString().getBytes();

                rs.addRecord(data, 0, data.length);
            } else {
                value = Integer.parseInt(new String(rs.getRecord(1)));
            }
        } catch (Exception rse) {

        } finally {
            closeStoreQuietly(rs);
        }
        return value;

    }//read counter


    /**
     * Keeps one string in record 1 of the named store, creating the store or the record as needed.
     */
    public static void saveStringRecord(String name, String value) {
        RecordStore rs = null;
        try {
            rs = RecordStoreUtil.openStore(name, true, -115, 0);

            byte[] data;

            data = value.getBytes();

            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } catch (Exception rse) {

        } finally {
            closeStoreQuietly(rs);
        }
    }//saveStringRecord

    /**
     * Removes every record equal to value and then appends it again, so the store holds value
     * once, under a new and highest record ID. For example, "a","b" becomes "b","a" after
     * replacing "a".
     */
    private static void replaceRecord(String name, String value) {
        //traverse through the values, see if the value exists, delete it, add it again

        RecordStore rs = null;
        RecordEnumeration recs = null;

        try {
            rs = RecordStoreUtil.openStore(name, true, -115, 0);

            recs = rs.enumerateRecords(null, null, false);
            while (recs.hasNextElement()) {
                int id = recs.nextRecordId();
                // Matching compares whole stored strings, so duplicates written earlier are all
                // removed in one pass.
                if (value.compareTo(new String(rs.getRecord(id))) == 0) {
                    rs.deleteRecord(id);
                }
            }
            // The enumeration is refreshed after the deletions; it is destroyed in the finally
            // block.
            recs.rebuild();

            recs.reset();

        } catch (Exception rse) {

        } finally {
            closeStoreQuietly(rs);
            if (recs != null) {
                recs.destroy();
            }
        }



        //add the current value to the record store
        try {
            // The store is opened again because the first block has already closed it, and this
            // step runs even if the deletion pass failed.
            rs = RecordStoreUtil.openStore(name, true, -115, 0);
            rs.addRecord(value.getBytes(), 0, value.getBytes().length);
        } catch (Exception e) {
        } finally {
            closeStoreQuietly(rs);
        }
    }


    /**
     * Store "42" holds a single pair: record 1 is the key and record 2 the value. A non-null value
     * replaces the pair and the method returns null; a null value reads the pair back.
     */
    public static String accessPair(String keyword, String value) {
        RecordStore rs = null;
        String data = null;
        try {
            rs = RecordStoreUtil.openStore("42", true, -115, 0);
            if (value != null) {
                byte[] keyBytes = keyword.getBytes();
                byte[] valueBytes = value.getBytes();

                if (rs.getNumRecords() > 0) {
                    // The existing pair is overwritten rather than added, so at most one key is
                    // kept at a time.
                    rs.setRecord(1, keyBytes, 0, keyBytes.length);
                    rs.setRecord(2, valueBytes, 0, valueBytes.length);
                } else {
                    rs.addRecord(keyBytes, 0, keyBytes.length);
                    rs.addRecord(valueBytes, 0, valueBytes.length);
                }
            } else //not adding, try to retrieve the value
            {
                if (rs.getNumRecords() > 0) {
                    String retrievedKW = new String(rs.getRecord(1));
                    // A stored key that differs from the requested one leaves the result null,
                    // just like an empty store.
                    if (retrievedKW.equals(keyword)) {
                        data = new String(rs.getRecord(2));
                    }
                }
            }

        } catch (Exception rse) {
        } finally {
            closeStoreQuietly(rs);

        }
        return data;
    }


    /**
     * The store is opened without creating it, so a missing store gives an empty Vector instead of
     * a new store.
     */
    static private Vector readAllRecords(String recordName) {
        RecordStore rs = null;
        Vector v = new Vector();

        RecordEnumeration recs = null;

        try {
            rs = RecordStoreUtil.openStore(recordName, false, -115, 0);

            recs = rs.enumerateRecords(null, null, false);
            while (recs.hasNextElement()) {
                // The Vector follows the enumeration's order, which was built with no comparator.
                v.addElement(new String(recs.nextRecord()));

            }

        } catch (Exception rse) {
        } finally {
            closeStoreQuietly(rs);
            if (recs != null) {
                recs.destroy();
            }
        }
        return v;
    }//read all the records

    //Reads the records from the history record store
    public static Vector readHistory() {
        RecordEnumeration recs = null;
        RecordStore rs = null;
        Vector records = new Vector();

        try {
            // Unlike readAllRecords, this creates the history store "41" if it is missing; an
            // empty store gives an empty Vector.
            rs = RecordStoreUtil.openStore("41", true, -115, 0);
            if (rs.getNumRecords() > 0) {
                recs = rs.enumerateRecords(null, null, false);
                while (recs.hasNextElement()) {
                    records.addElement(new String(recs.nextRecord()));
                }

            }

        } catch (Exception rse) {
        } finally {
            closeStoreQuietly(rs);

            if (recs != null) {
                recs.destroy();
            }
        }
        return records;
    }

    /**
     * Writes a record to the history record store, which keeps at most three entries
     *
     * @param msg    the text of the history entry to be written to the store
     * @param bottom unused
     */
    public static void addHistoryEntry(String msg, boolean bottom) {
        RecordEnumeration recs = null;
        RecordStore rs = null;

        // Each entry is stored as "CT:", the current frameCount, another colon and the message;
        // for example, frame 42 and "hi" give "CT:42:hi".
        String historyEntry = "CT" + ":" + frameCount + ":" + msg;

        try {
            rs = RecordStoreUtil.openStore("41", true, -115, 0);
            byte[] data;


            data = historyEntry.getBytes();

            // Once three or more records exist, one record is deleted before each add, so a store
            // holding three stays at three.
            if (rs.getNumRecords() >= 3) {
                //delete the oldest record

                recs = rs.enumerateRecords(null, null, false);
                // The oldest record is the one with the smallest ID.
                int oldId = recs.nextRecordId();
                while (recs.hasNextElement()) oldId = Math.min(oldId, recs.nextRecordId());
                rs.deleteRecord(oldId);


            }

            // The new entry is added even when the store held fewer than three records and no
            // deletion took place.
            rs.addRecord(data, 0, data.length);


        } catch (Exception rse) {
        } finally {

            closeStoreQuietly(rs);

            if (recs != null) {
                recs.destroy();
            }
        }
    }//write to the history record store

/*
 * MainScreen is the app's main canvas. It builds ItemMenu screens, manages soft-key commands,
 * queues alerts and forms for display, and forwards user actions to the network layer. Menus are
 * pushed onto formStack or alertItems, and requests go out through dataLoader (a NetworkClient) or
 * through the tab Controller held in connector. Static fields such as currentState, screenState,
 * settings and the NetworkClient.online flag are read across methods to decide what a menu
 * contains and where an alert returns. The Command fields are assigned only in rebuildCommands, so
 * that method has to run before setSoftKeys or removeAllCommands touch them.
 */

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
    private static boolean hasText(TextBox box) {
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
    private void openExternal(String url) {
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
        // Each step needs its setting to equal 1, its account configured and not yet online, and
        // currentOption not past that stage. The first step alone requires currentOption to be exactly 85. For
        // example, with currentOption 85, video disabled and audio enabled, currentOption becomes
        // 86 and request 206 is sent with argument 4. Calling again without changing currentOption
        // matches and sends the same step again.
        if (readSetting(4) == 1 && this.currentOption == 85 && canRetry && !busyFlag) {
            this.dataLoader.setImState((short)206, 2, 1, false);
            return;
        }
        if (readSetting(5) == 1 && this.currentOption <= 86 && allowPoll && !hasAudioFlag) {
            this.currentOption = 86;
            this.dataLoader.setImState((short)206, 4, 1, false);
            return;
        }
        if (readSetting(3) == 1 && this.currentOption <= 87 && hasVideoFlag && !confirmOpen) {
            this.currentOption = 87;
            this.dataLoader.setImState((short)206, 6, 1, false);
            return;
        }
        if (readSetting(7) == 1 && this.currentOption <= 88 && hasLocationFlag && !blogsEnabled) {
            this.currentOption = 88;
            this.dataLoader.setImState((short)206, 3, 1, false);
            return;
        }
        this.imSetupStep = 4;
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

    public static final void clearSessionStore() {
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
        this.clearChatView();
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
        this.removeCommand(this.backCommand4);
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
        // joins the room of a type-5 tab (FIRE there; label of the join entry of the rooms menu)
        this.joinCommand = new Command(Resources.getString(169), 4, 1);
        // takes the picture on the camera form (its label is the camera entry's, 130, the form's title)
        this.captureCommand = new Command(Resources.getString(130), 4, 1);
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
        this.roomList.clear();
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
        this.menuStack.addElement(menu);
    }

    public final void vibrate(int duration) {
        this.midlet.deviceDisplay.vibrate(duration);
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
        ItemMenu item = this.roomList.getItemAt(this.roomList.getSelectedIndex());
        switch (item.type) {
            case 1: {
                // While the list is busy and the client is online, the selection is refreshed and
                // the whole screen repainted instead of toggling. When offline, the busy flag does
                // not stop the toggle below.
                if (this.roomList.busy) {
                    if (NetworkClient.online) {
                        this.refreshSelection();
                        this.clearChatView();
                        this.setRepaintFlags(Integer.MAX_VALUE);
                        return;
                    }
                }
                ItemMenu list = this.roomList;
                boolean bl = !this.roomList.getItemAt(this.roomList.getSelectedIndex()).expanded;
                list.setExpanded(bl, this.roomList.getSelectedIndex());
                this.copySelectedNames();
                // On the first expand that needs data, a disabled child holding the waiting text
                // from string 238 is shown, or an existing one is reset. The fetch is then
                // requested with flag 1.
                if (item.needsUpdate) {
                    item.needsUpdate = false;
                    ItemMenu found = this.roomList.findItem(item.itemId);
                    if (found == null) {
                        ItemMenu created = new ItemMenu(Resources.getString(238), 3, item.itemId, 44, null, null);
                        created.enabled = false;
                        this.roomList.addItem(created, false);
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
                if (this.roomList.busy) {
                    if (NetworkClient.online) {
                        this.refreshSelection();
                        this.clearChatView();
                        this.setRepaintFlags(Integer.MAX_VALUE);
                        return;
                    }
                }
                // A type 3 item without a URL is handled under the list lock. A removable entry
                // with the same id is dropped, and the item is marked disabled and waiting before
                // the request with flag 0 is sent.
                if (item.url == null) {
                    ItemMenu found;
                    ItemMenu itemMenu = this.roomList;
                    synchronized (itemMenu) {
                        found = this.roomList.getItemById((int)item.itemId);
                        if (found.removable) {
                            this.roomList.removeItem(found.itemId);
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
        this.clearChatView();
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
                                    this.dataLoader.sendMessage((short)item.getId(), item.getName(), item.getIndex(), arg, null, (short)5, -1);
                                }
                            } else {
                                this.dataLoader.sendRoomMessage((short)item.getId(), item.text, arg, item.getChatKind(), null, (short)5, -1);
                            }
                        } else {
                            this.dataLoader.sendMessage((short)item.getId(), item.getName(), item.getIndex(), arg, null, (short)5, -1);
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
                this.menuStack.addElement(MainScreen.buildUploadMenu(26));
            } else {
                if (action.equals("invokeNativeBrowser")) {
                    this.openExternal(arg);
                    return;
                }
                if (action.startsWith("setDisplayPicture")) {
                    this.menuStack.addElement(MainScreen.buildUploadMenu(55));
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
    private static ItemMenu buildUpdateMenu() {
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

    private ItemMenu buildOfflineMenu() {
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
    private static ItemMenu buildUploadMenu(int state) {
        currentState = 55;
        ItemMenu menu;
        if (state != 26) {
            menu = new ItemMenu(28, Resources.getString(292), false);
        } else {
            menu = new ItemMenu(28, Resources.getString(326), false);
        }
        currentState = state;
        menu.addItem(-1, Resources.getString(130), (byte) (Resources.canTakePictures() ? 1 : 2), null, -1, false, null);
        menu.addItem(-1, Resources.getString(129), (byte) (Resources.hasFileSystem() ? 1 : 2), null, -1, false, null);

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
    private static ItemMenu buildChatTargetMenu(ItemMenu source) {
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
        clearChatView();
        setRepaintFlags(Integer.MAX_VALUE);
    }

    /**
     * Unlike showEmptyNotice, this passes the chat view's session and the notice text to the
     * dialog.
     */
    private void showNotice(String text) {
        screenState = 57;
        this.formDialog = new Dialog(Resources.getString(11), 57, text, this.chatView.getSession());
        clearChatView();
        setRepaintFlags(Integer.MAX_VALUE);
    }

    private void showAddContact() {
        screenState = 52;
        // Same pattern as showNotice, but with code 52 and no text.
        this.formDialog = new Dialog(Resources.getString(15), 52, null, this.chatView.getSession());
        clearChatView();
        setRepaintFlags(Integer.MAX_VALUE);
    }

    private void showSearch() {
        screenState = 23;
        // No session and no text are given, so this dialog depends on neither the chat view nor
        // the caller.
        this.formDialog = new Dialog(Resources.getString(158), 23, null, null);
        clearChatView();
        setRepaintFlags(Integer.MAX_VALUE);
    }

    /**
     * Synchronized with showDialog so that activeDialog is replaced and shown atomically. The
     * canvas is made current before show so the type 3 dialog draws over it.
     */
    private synchronized void showProgress(String message) {
        // shown through a local: an answer of the server may close it (activeDialog null) meanwhile
        Dialog progress = this.activeDialog = new Dialog(this, 3, message);
        this.display.setCurrent(this);
        setRepaintFlags(Integer.MAX_VALUE);
        progress.show();
    }

    private synchronized void showStatus(int type, String message) {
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
        lateFlags |= flags;
        repaint();
    }

    public final void showTextInput(String title, String text, int maxSize, int constraints, int state) {
        this.inputBox.setTitle(title);
        // The old contents are cleared first so they cannot conflict with the new constraints or
        // the new maximum size.
        this.inputBox.setString("");

        // If the device rejects the constraints, the exception is ignored and the box keeps its
        // previous constraints.
        try {
            this.inputBox.setConstraints(constraints);
        } catch (Exception ign) {
        }

        this.inputBox.setMaxSize(maxSize);

        // Text longer than maxSize is dropped rather than cut short. For example, maxSize 10 with
        // an 11-character text leaves the box empty, while a 10-character text is kept.
        if (text == null || text.length() <= maxSize) {
            this.inputBox.setString(text);
        } else {
            this.inputBox.setString("");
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
			rs.addRecord(settings.getValue((short) 1).getBytes(), 0, settings.getValue((short) 1).getBytes().length);
		} catch (Exception ex) {
		} finally {
			closeStoreQuietly(rs);
		}
	}

	/**
	 * The session store is emptied first. Then value and time are appended as decimal text, in that
	 * order, so an empty store ends up with value in record 1 and time in record 2. Any exception
	 * empties the store again and makes the result false.
	 */
	public static boolean saveSessionState(int value, long time) {
		RecordStore store = null;
		boolean result = true;
		clearSessionStore();
		try {
			store = RecordStoreUtil.openStore("32", true, -115, 0);
			byte[] bytes = String.valueOf(value).getBytes();
			store.addRecord(bytes, 0, bytes.length);
			bytes = String.valueOf(time).getBytes();
			store.addRecord(bytes, 0, bytes.length);
		} catch (Exception ex) {
			clearSessionStore();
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
            this.pauseCount++;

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
            this.pauseCount--;

            // The <= test means extra resume calls only push the count below zero while busy stays
            // false, and a later pause then needs more than one resume before busy clears.
            if (this.pauseCount <= 0) {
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
    public final ItemMenu topMenu() {
        synchronized (this.menuStack) {
            if (this.menuStack.isEmpty()) {
                return null;
            } else {
                ItemMenu last = (ItemMenu) this.menuStack.lastElement();
                return last;
            }
        }
    }

    public final void handleLink(String target) {
    	// The target is forwarded only while dataLoader's flag 922 is clear; otherwise the call
    	// does nothing.
    	if (!this.dataLoader.isPending((short) 922)) {
    		this.dataLoader.send(target);
    	}
    }

    /**
     * Appends eight entries that take style 2 when NetworkClient.ready is false, followed by a
     * last entry that always has style 1. Unlike the builders below, it does not call finish on
     * the menu.
     */
    private static ItemMenu addCoreCommands(ItemMenu menu) {
    	boolean ready = NetworkClient.online;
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

    private static ItemMenu buildSettingsMenu() {
    	// ready is read once, so the style of each entry reflects the network state when the menu
    	// is built; a later change only shows after a rebuild.
    	boolean ready = NetworkClient.online;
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
    	boolean ready = NetworkClient.online;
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

    private static ItemMenu buildCreditMenu() {
    	boolean ready = NetworkClient.online;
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
    	boolean ready = NetworkClient.online;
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
    private static ItemMenu buildImNetworkMenu(boolean flag, String title) {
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

    public final void commandAction(Command command, Displayable displayable) {
        if (RecordStoreUtil.handleCommand(this, command, displayable)) {
            return;
        }
        if (command != deleteCommand2) {
            if (command != acceptCommand) {
                if (command != callCommand) {
                    if (command != addFriendCommand) {
                        if (command != clearCommand) {
                            if (command != copyCommand2) {
                                if (command == appendCommand) {
                                    String current = chatBox.getString();
                                    String text;
                                    if (!hasText(chatBox)) {
                                        text = new StringBuffer().append(assets.getSelectedCode()).append(" ").toString();
                                        if (text.trim().length() == 0) {
                                            return;
                                        }
                                    } else {
                                        text = current.concat(new StringBuffer().append(assets.getSelectedCode()).append(" ").toString());
                                    }
                                    connector.showChat(connector.activeIndex);
                                    setRepaintFlags(Integer.MAX_VALUE);
                                    chatBox.setString(text);
                                    display.setCurrent(chatBox);
                                    return;
                                }
                                if (command == viewCommand) {
                                    if (currentState != 51) {
                                        if (currentState == 62) {
                                            midlet.exit();
                                            return;
                                        }
                                        if (screenState == 48 && currentState == 32) {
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
                                if (command == cancelCommand2) {
                                    if (currentState != 51) {
                                        if (screenState == 48 && currentState == 32) {
                                            try {
                                                midlet.platformRequest(uploadResult[1]);
                                            } catch (Exception ex) {
                                                showAlert(new StringBuffer().append(Resources.getString(317)).append(ex.getMessage())
                                                        .toString(), currentState, Resources.getString(120), screenState, 2, -1);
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
                                if (command == exitCommand2) {
                                    showMoreOptions();
                                    return;
                                }
                                if (command == joinCommand) {
                                    if (connector.getChatType(connector.activeIndex) == 5) {
                                        showMessage(connector.getChat(connector.activeIndex).roomName, true);
                                    }
                                    setRepaintFlags(Integer.MAX_VALUE);
                                    return;
                                }
                                if (command == backCommand4) {
                                    resetInput();
                                    return;
                                }
                                if (command == statusCommand) {
                                    refreshStatus();
                                    setRepaintFlags(Integer.MAX_VALUE);
                                    return;
                                }
                                if (command == this.backCommand) {
                                    switch (screenState) {
                                        case 1:
                                            screenState = 10;
                                            break;
                                        case 6:
                                            connector.closeChat(connector.activeIndex);
                                            break;
                                        case 7:
                                            screenState = 6;
                                            display.setCurrent(chatBox);
                                            setRepaintFlags(Integer.MAX_VALUE);
                                            break;
                                        case 18:
                                            screenState = this.formDialog.returnState;
                                            break;
                                        case 36:
                                            screenState = 30;
                                            break;
                                        case 45:
                                        case 47:
                                            if (screenState != 47) {
                                                if (screenState == 45) {
                                                    display.setCurrent(this);
                                                    cameraView.close();
                                                    cameraView = null;
                                                }
                                            } else {
                                                mediaSource = null;
                                            }
                                            screenState = 6;
                                            connector.showChat(connector.activeIndex);
                                            break;
                                        case 59:
                                            screenState = 6;
                                            display.setCurrent(chatBox);
                                            break;
                                        default:
                                            break;
                                    }
                                    setRepaintFlags(Integer.MAX_VALUE);
                                    return;
                                }
                                if (command == closeCommand) {
                                    if (!NetworkClient.online && this.dataLoader.busy) {
                                        menuStack.addElement(buildOfflineMenu());
                                    } else if (screenState != 6) {
                                        if (screenState != 10) {
                                            if (screenState == 48) {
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
                                            } else if (screenState == 50) {
                                                if (pollTab.balance < 0) {
                                                    menuStack.addElement(buildPresenceMenu(false));
                                                } else {
                                                    menuStack.addElement(buildPresenceMenu(true));
                                                }
                                            } else if (screenState == 55) {
                                                menuStack.addElement(buildChatMenu());
                                            }
                                        } else {
                                            ItemMenu contact = chatView.contactAt(chatView.selectedIndex());
                                            switch (contact.index) {
                                                case 0:
                                                    menuStack.addElement(buildSubMenu(contact));
                                                    break;
                                                case 1:
                                                    menuStack.addElement(buildAccountMenu(contact, false, false));
                                                    break;
                                                case 6:
                                                    menuStack.addElement(buildHomeMenu());
                                                    break;
                                                case 7:
                                                    menuStack.addElement(buildContextMenu());
                                                    break;
                                                case 8:
                                                    menuStack.addElement(buildListMenu());
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    } else {
                                        menuStack.addElement(buildContactMenu());
                                    }
                                    setRepaintFlags(Integer.MAX_VALUE);
                                    return;
                                }
                                if (command == continueCommand) {
                                    ItemMenu menu = topMenu();
                                    ItemMenu alert = currentAlert();
                                    if (activeDialog == null) {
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
                                                    if (screenState != 14 && screenState != 30) {
                                                        switch (screenState) {
                                                            case 13:
                                                                if (loadStringRecord("25") == null) {
                                                                    screenState = 49;
                                                                    break;
                                                                }
                                                                screenState = 54;
                                                                break;
                                                            case 22:
                                                                if (imSetupStep != 0) {
                                                                    if (imSetupStep == 2) {
                                                                        imSetupStep = 4;
                                                                        screenState = 10;
                                                                    }
                                                                    break;
                                                                }
                                                                continueWithState(3);
                                                                break;
                                                            case 40:
                                                                screenState = 41;
                                                                break;
                                                            case 43:
                                                                screenState = 49;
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
                                                                screenState = 10;
                                                                break;
                                                            case 54:
                                                                screenState = 15;
                                                                break;
                                                            case 57:
                                                                connector.showChat(connector.activeIndex);
                                                                break;
                                                            default:
                                                                connector.showChat(connector.activeIndex);
                                                                break;
                                                        }
                                                    } else {
                                                        screenState = 15;
                                                        popBackStack();
                                                        setRepaintFlags(Integer.MAX_VALUE);
                                                    }
                                                } else {
                                                    switch (menu.id) {
                                                        case 24:
                                                            imSetupStep = 2;
                                                            break;
                                                        case 28:
                                                            if (connector.getChatType(connector.activeIndex) == 7) {
                                                                screenState = 48;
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
                                                        captureStep = 9;
                                                        busyWaiting = false;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                if (screenState != 17) {
                                                    if (screenState == 47) {
                                                        mediaSource = null;
                                                        screenState = 6;
                                                        connector.showChat(connector.activeIndex);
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
                                                    screenState = 17;
                                                    break;
                                                case 13:
                                                    screenState = 41;
                                                    break;
                                                case 15:
                                                    screenState = 40;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            if (screenState == 7 || screenState == 59) {
                                                connector.showChat(connector.activeIndex);
                                            }
                                            display.setCurrent(this);
                                            setRepaintFlags(Integer.MAX_VALUE);
                                        }
                                    } else {
                                        disposeProgressAlert();
                                        this.dataLoader.cancelRequest();
                                        setRepaintFlags(Integer.MAX_VALUE);
                                    }
                                    setRepaintFlags(Integer.MAX_VALUE);
                                    return;
                                }
                                if (command == copyCommand) {
                                    if (screenState == 57 || screenState == 30 || screenState == 52) {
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
                                    if (screenState != 59) {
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
                                                    this.dataLoader.setPresence(menu.valueAt(menu.index), filterMode);
                                                    filterMode = menu.valueAt(menu.index);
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
                                                    connector.openChat(selectedContact, menu.valueAt(menu.index), 1);
                                                    clearChatView();
                                                    setRepaintFlags(Integer.MAX_VALUE);
                                                    return;
                                                case 27:
                                                    currentOption = menu.valueAt(menu.index);
                                                    imSetupStep = 2;
                                                    if (!menu.labelAt(menu.index).equals(Resources.getString(294))) {
                                                        if (menu.labelAt(menu.index).equals(Resources.getString(295))) {
                                                            if (canRetry && busyFlag) {
                                                                this.dataLoader.setImState((short) 302, 2, -1, false);
                                                            }
                                                            if (allowPoll && hasAudioFlag) {
                                                                this.dataLoader.setImState((short) 302, 4, -1, false);
                                                            }
                                                            if (hasVideoFlag && confirmOpen) {
                                                                this.dataLoader.setImState((short) 302, 6, -1, false);
                                                            }
                                                            if (hasLocationFlag && blogsEnabled) {
                                                                this.dataLoader.setImState((short) 302, 3, -1, false);
                                                            }
                                                            clearChatView();
                                                        } else if (!menu.labelAt(menu.index).equals(Resources.getString(14))) {
                                                            if (imSettings != null) {
                                                                if (currentOption != 85) {
                                                                    if (currentOption != 86) {
                                                                        if (currentOption != 87) {
                                                                            if (currentOption == 88) {
                                                                                if (!hasLocationFlag) {
                                                                                    this.formDialog = new Dialog(Resources.getString(19), 22,
                                                                                            Resources.getString(18), null);
                                                                                    screenState = 22;
                                                                                    clearChatView();
                                                                                } else {
                                                                                    menuStack.addElement(buildImAccountMenu());
                                                                                }
                                                                            }
                                                                        } else if (!hasVideoFlag) {
                                                                            this.formDialog = new Dialog(Resources.getString(142), 22,
                                                                                    Resources.getString(141), null);
                                                                            screenState = 22;
                                                                            clearChatView();
                                                                        } else {
                                                                            menuStack.addElement(buildImAccountMenu());
                                                                        }
                                                                    } else if (!allowPoll) {
                                                                        this.formDialog = new Dialog(Resources.getString(345), 22,
                                                                                Resources.getString(344), null);
                                                                        screenState = 22;
                                                                        clearChatView();
                                                                    } else {
                                                                        menuStack.addElement(buildImAccountMenu());
                                                                    }
                                                                } else if (!canRetry) {
                                                                    this.formDialog = new Dialog(Resources.getString(207), 22,
                                                                            Resources.getString(206), null);
                                                                    screenState = 22;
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
                                                        if (canRetry && !busyFlag) {
                                                            this.dataLoader.setImState((short) 206, 2, 1, false);
                                                        }
                                                        if (allowPoll && !hasAudioFlag) {
                                                            this.dataLoader.setImState((short) 206, 4, 1, false);
                                                        }
                                                        if (hasVideoFlag && !confirmOpen) {
                                                            this.dataLoader.setImState((short) 206, 6, 1, false);
                                                        }
                                                        if (hasLocationFlag && !blogsEnabled) {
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
                                                                    pendingContact = connector.getChatType(connector.activeIndex);
                                                                    if (pendingContact == 4) {
                                                                        pendingMessage = connector.getChat(connector.activeIndex).roomName;
                                                                    } else {
                                                                        pendingMessage = connector.getChat(connector.activeIndex).getTarget();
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
                                                        screenState = 47;
                                                        clearChatView();
                                                        mediaSource = new MediaSource(this);
                                                        mediaSource.source = 0;
                                                        mediaSource.start();
                                                        setRepaintFlags(Integer.MAX_VALUE);
                                                        return;
                                                    }
                                                    try {
                                                        screenState = 45;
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
                                                        connector.showChat(connector.activeIndex);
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
                                                                                                ItemMenu chat = connector.getChat(connector.activeIndex);
                                                                                                if (chat.getChatKind() != 3) {
                                                                                                    if (chat.getChatKind() != 2) {
                                                                                                        if (!option.equals(Resources.getString(133))) {
                                                                                                            if (!option.equals(Resources.getString(329))) {
                                                                                                                if (!option.equals(Resources.getString(157))) {
                                                                                                                    if (!option.equals(Resources.getString(45))) {
                                                                                                                        if (option.equals(Resources.getString(32))) {
                                                                                                                            showAlert(Resources.format(Resources.getString(34),
                                                                                                                                    connector.getChat(connector.activeIndex).getUsername()),
                                                                                                                                    currentState, Resources.getString(32), screenState, 3, 107);
                                                                                                                        }
                                                                                                                    } else {
                                                                                                                        openChatWith(chat.getUsername(), chat.getDisplayName());
                                                                                                                    }
                                                                                                                } else if (connector.getChat(connector.activeIndex).getUsername() != null) {
                                                                                                                    this.formDialog = new Dialog(Resources.getString(11), 57,
                                                                                                                            connector.getChat(connector.activeIndex).getUsername(),
                                                                                                                            chatView.getGroups());
                                                                                                                    screenState = 57;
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
                                                                                        menuStack.addElement(buildTabsMenu());
                                                                                        setRepaintFlags(Integer.MAX_VALUE);
                                                                                    }
                                                                                } else {
                                                                                    if (connector.getChat(connector.activeIndex).getChatKind() != 3) {
                                                                                        if (connector.getChat(connector.activeIndex).getChatKind() == 2) {
                                                                                            this.dataLoader.leavingGroups.addElement(connector.getChat(connector.activeIndex).roomName);
                                                                                            this.dataLoader.sendRequest((short) 753, connector.getChat(connector.activeIndex).roomName);
                                                                                        }
                                                                                    } else {
                                                                                        this.dataLoader.leavingRooms.addElement(connector.getChat(connector.activeIndex).roomName);
                                                                                        this.dataLoader.sendRequest((short) 704, connector.getChat(connector.activeIndex).roomName);
                                                                                    }
                                                                                    connector.closeChat(connector.activeIndex);
                                                                                    clearChatView();
                                                                                    setRepaintFlags(Integer.MAX_VALUE);
                                                                                }
                                                                            } else {
                                                                                this.dataLoader.requestRoomInfo(connector.getChat(connector.activeIndex).roomName);
                                                                                clearChatView();
                                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                            }
                                                                        } else {
                                                                            if (connector.getChat(connector.activeIndex).getChatKind() != 3) {
                                                                                if (connector.getChat(connector.activeIndex).getChatKind() == 2) {
                                                                                    openUrl(Resources.buildUrl(Resources.format("/report/groupchat/%s/?v=midlet",
                                                                                            connector.getChat(connector.activeIndex).roomName), null), null,
                                                                                            true, true);
                                                                                }
                                                                            } else {
                                                                                openUrl(Resources.buildUrl(Resources.format("/report/chatroom/%s/?v=midlet",
                                                                                        connector.getChat(connector.activeIndex).roomName), null), null,
                                                                                        true, true);
                                                                            }
                                                                            clearChatView();
                                                                            setRepaintFlags(Integer.MAX_VALUE);
                                                                        }
                                                                    } else {
                                                                        ItemMenu roomsMenu = new ItemMenu(32, Resources.getString(16),
                                                                                false);
                                                                        Vector names = chatView.getRoomNames();
                                                                        if (names.size() <= 0) {
                                                                            showAlert(Resources.getString(219), currentState, Resources.getString(337), screenState, 2, -1);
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
                                                        ItemMenu chat = connector.getChat(connector.activeIndex);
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
                                                        connector.addSystemMessage(connector.getChat(connector.activeIndex).roomName, 5, 3,
                                                                Resources.format(Resources.getString(327), menu.labelAt(menu.index)), 16741120);
                                                        NetworkClient loader = this.dataLoader;
                                                        String user;
                                                        if (connector.getChat(connector.activeIndex).roomName == null) {
                                                            user = connector.getChat(connector.activeIndex).getUsername();
                                                        } else {
                                                            user = null;
                                                        }
                                                        loader.sendInvitation(user, menu.labelAt(menu.index), connector.getChat(connector.activeIndex).roomName);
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
                                                    commandAction(backCommand2, this);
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
                                                        if (entryType == 1) {
                                                            value = (String) contactAliases.elementAt(menu.index);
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
                                                                    for (int index = 0; index < chatView.count(); index++) {
                                                                        ItemMenu contact = chatView.contactAt(index);
                                                                        if (contact.index == 1) {
                                                                            String name;
                                                                            if (!Resources.isEmpty(contact.name)) {
                                                                                name = contact.name;
                                                                            } else {
                                                                                name = contact.displayName;
                                                                            }
                                                                            if (!Resources.isEmpty(contact.mobile)) {
                                                                                // a contact with a number is offered, its number kept at the same place in contactAliases
                                                                                list.addEntry(-1, name, (byte) 1, null, -1, false, null);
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
                                                                    Vector numbers = readAllRecords(recordName);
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
                                                                        showAlert(Resources.getString(351), 58, Resources.getString(243), screenState, 1, -1);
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
                                                        connector.getChat(connector.activeIndex);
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
                                                                    this.formDialog = new Dialog(Resources.getString(11), 57, user, chatView.getGroups());
                                                                    screenState = 57;
                                                                    break;
                                                                case 104:
                                                                    this.dataLoader.sendRoomRequest((short) 706, user, connector.getChat(connector.activeIndex).roomName);
                                                                    break;
                                                                case 105:
                                                                    if (topMenu().codeAt(topMenu().index) == null) {
                                                                        this.dataLoader.sendRoomRequest((short) 709, user,
                                                                                connector.getChat(connector.activeIndex).roomName);
                                                                        break;
                                                                    }
                                                                    this.dataLoader.sendRoomRequest((short) 710, user, connector.getChat(connector.activeIndex).roomName);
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
                                                    connector.showChat(menu.valueAt(menu.index));
                                                    clearChatView();
                                                    setRepaintFlags(Integer.MAX_VALUE);
                                                    return;
                                                case 57:
                                                    showAlert(Resources.format(Resources.getString(350), menu.labelAt(menu.index)), 67, Resources.getString(172), screenState, 9, -1);
                                                    setRepaintFlags(Integer.MAX_VALUE);
                                                    return;
                                                default:
                                                    {
                                                        String target = menu.urlAt(menu.index);
                                                        if (target != null) {
                                                            if (menu.id == 1) {
                                                                selectedContact = chatView.contactAt(chatView.selectedIndex());
                                                                openUrl(new StringBuffer().append(target).append("cid=")
                                                                        .append(selectedContact.id).append("&pres=")
                                                                        .append(selectedContact.presence).toString(), null, true, true);
                                                                return;
                                                            }
                                                            if (menu.id == 2) {
                                                                selectedGroup = chatView.contactAt(chatView.selectedIndex());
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
                                                    selectedContact = chatView.contactAt(chatView.selectedIndex());
                                                    ItemMenu targets = buildChatTargetMenu(selectedContact);
                                                    if (targets.size() <= 1) {
                                                        clearChatView();
                                                        connector.openChat(selectedContact, targets.valueAt(0), 1);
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
                                                openRoomsTab();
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
                                                showMessage(roomList.entryAt(roomList.selectedEntry()).title, false);
                                                return;
                                            }
                                            if (label.equals(Resources.getString(358))) {
                                                openUrl(Resources.buildUrl("/room/%s/settings", roomList.entryAt(roomList.selectedEntry()).title), null, true, true);
                                                return;
                                            }
                                            if (label.equals(Resources.getString(9))) {
                                                menuStack.addElement(buildTabsMenu());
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
                                                    if (connector.getChatType(connector.activeIndex) != 2) {
                                                        if (connector.getChatType(connector.activeIndex) == 8) {
                                                            storeSetting(19, 0);
                                                            if (roomList.flagged) {
                                                                roomList.flagged = false;
                                                                showAlert(Resources.getString(67), -1, Resources.getString(152), screenState, 1, -1);
                                                            }
                                                            roomList.dirty = true;
                                                        }
                                                    } else {
                                                        storeSetting(17, 0);
                                                        this.dataLoader.setStatusFlag((byte) 0);
                                                        if (pollTab.notified) {
                                                            pollTab.notified = false;
                                                            showAlert(Resources.getString(325), -1, Resources.getString(152), screenState, 1, -1);
                                                        }
                                                        pollTab.reset();
                                                    }
                                                    clearChatView();
                                                    connector.closeChat(connector.activeIndex);
                                                    setRepaintFlags(Integer.MAX_VALUE);
                                                    return;
                                                }
                                                if (label.equals(Resources.getString(271))) {
                                                    selectedContact = chatView.contactAt(chatView.selectedIndex());
                                                    showTextInput(Resources.getString(343), null, 320, 0, 8);
                                                    clearChatView();
                                                    return;
                                                }
                                                if (label.equals(Resources.getString(133))) {
                                                    selectedContact = chatView.contactAt(chatView.selectedIndex());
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
                                                    openUrl(Resources.buildUrl("/profile/%s/?v=midlet", chatView.contactAt(chatView.selectedIndex()).name), null,
                                                            true, true);
                                                    return;
                                                }
                                                if (!label.equals(Resources.getString(73))) {
                                                    if (!label.equals(Resources.getString(132))) {
                                                        if (!label.equals(Resources.getString(332))) {
                                                            if (label.equals(Resources.getString(107))) {
                                                                selectedContact = chatView.contactAt(chatView.selectedIndex());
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
                                                                screenState = 9;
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
                                                                    if (currentOption != 85) {
                                                                        if (currentOption != 86) {
                                                                            if (currentOption != 87) {
                                                                                if (currentOption == 88) {
                                                                                    this.formDialog = new Dialog(Resources.getString(19), 22, Resources.getString(18),
                                                                                            null);
                                                                                    Dialog form = this.formDialog;
                                                                                    String handleLogin;
                                                                                    if (imSettings.getText((short) 21) != null) {
                                                                                        handleLogin = imSettings.getText((short) 21);
                                                                                    } else {
                                                                                        handleLogin = "";
                                                                                    }
                                                                                    String password;
                                                                                    if (imSettings.getText((short) 22) != null) {
                                                                                        password = imSettings.getText((short) 22);
                                                                                    } else {
                                                                                        password = "";
                                                                                    }
                                                                                    form.setFields(handleLogin, password);
                                                                                }
                                                                            } else {
                                                                                this.formDialog = new Dialog(Resources.getString(142), 22, Resources.getString(141),
                                                                                        null);
                                                                                Dialog form = this.formDialog;
                                                                                String handleLogin;
                                                                                if (imSettings.getText((short) 24) == null) {
                                                                                    handleLogin = "";
                                                                                } else {
                                                                                    handleLogin = imSettings.getText((short) 24);
                                                                                }
                                                                                String password;
                                                                                if (imSettings.getText((short) 25) != null) {
                                                                                    password = imSettings.getText((short) 25);
                                                                                } else {
                                                                                    password = "";
                                                                                }
                                                                                form.setFields(handleLogin, password);
                                                                            }
                                                                        } else {
                                                                            this.formDialog = new Dialog(Resources.getString(345), 22, Resources.getString(344),
                                                                                    null);
                                                                            Dialog form = this.formDialog;
                                                                            String handleLogin;
                                                                            if (imSettings.getText((short) 18) == null) {
                                                                                handleLogin = "";
                                                                            } else {
                                                                                handleLogin = imSettings.getText((short) 18);
                                                                            }
                                                                            String password;
                                                                            if (imSettings.getText((short) 19) != null) {
                                                                                password = imSettings.getText((short) 19);
                                                                            } else {
                                                                                password = "";
                                                                            }
                                                                            form.setFields(handleLogin, password);
                                                                        }
                                                                    } else {
                                                                        this.formDialog = new Dialog(Resources.getString(207), 22, Resources.getString(206),
                                                                                null);
                                                                        Dialog form = this.formDialog;
                                                                        String handleLogin;
                                                                        if (imSettings.getText((short) 15) == null) {
                                                                            handleLogin = "";
                                                                        } else {
                                                                            handleLogin = imSettings.getText((short) 15);
                                                                        }
                                                                        String password;
                                                                        if (imSettings.getText((short) 16) != null) {
                                                                            password = imSettings.getText((short) 16);
                                                                        } else {
                                                                            password = "";
                                                                        }
                                                                        form.setFields(handleLogin, password);
                                                                    }
                                                                    screenState = 22;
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
                                                                if (connector.getChatType(connector.activeIndex) != 8) {
                                                                    if (connector.getChatType(connector.activeIndex) == 1) {
                                                                        chatView.setBlocked(false, chatView.selectedIndex());
                                                                    }
                                                                } else {
                                                                    removeSelectedRoom();
                                                                }
                                                                clearChatView();
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(77))) {
                                                                if (connector.getChatType(connector.activeIndex) != 8) {
                                                                    if (connector.getChatType(connector.activeIndex) == 1) {
                                                                        chatView.setBlocked(true, chatView.selectedIndex());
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
                                                                selectedContact = chatView.contactAt(chatView.selectedIndex());
                                                                StringBuffer buffer = new StringBuffer()
                                                                        .append(Resources.format(Resources.getString(97), selectedContact.displayName));
                                                                String suffix;
                                                                if (selectedContact.code == null && selectedContact.email == null
                                                                        && selectedContact.link == null && selectedContact.address == null) {
                                                                    suffix = "";
                                                                } else {
                                                                    suffix = Resources.getString(311);
                                                                }
                                                                showAlert(buffer.append(suffix).toString(), currentState, Resources.getString(96), screenState, 3,
                                                                        -1);
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(136))) {
                                                                selectedGroup = chatView.contactAt(chatView.selectedIndex());
                                                                if (selectedGroup.actionType == 0) {
                                                                    currentState = 22;
                                                                    showAlert(Resources.format(Resources.getString(99), selectedGroup.title), currentState, Resources.getString(98), screenState, 3,
                                                                            -1);
                                                                } else {
                                                                    showAlert(Resources.getString(137), currentState, Resources.getString(337), screenState, 2, -1);
                                                                }
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(121))) {
                                                                if (!NetworkClient.online) {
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
                                                                screenState = 1;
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
                                                                showContactDetails(chatView.contactAt(chatView.selectedIndex()));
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
                                                                beginLogin(null);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(13)) || label.equals(Resources.getString(139))) {
                                                                if (!label.equals(Resources.getString(13))) {
                                                                    if (label.equals(Resources.getString(139))) {
                                                                        currentState = 10;
                                                                        selectedGroup = chatView.contactAt(chatView.selectedIndex());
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
                                                                selectedContact = chatView.contactAt(chatView.selectedIndex());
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
                                                                chatView.setShowOffline(false);
                                                                clearChatView();
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(360))) {
                                                                chatView.setShowOffline(true);
                                                                clearChatView();
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(112))) {
                                                                int mode;
                                                                if (configValue == 1) {
                                                                    mode = 0;
                                                                } else {
                                                                    mode = 1;
                                                                }
                                                                configValue = mode;
                                                                storeSetting(11, configValue);
                                                                String title = Resources.getString(112);
                                                                String valueText;
                                                                if (configValue == 1) {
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
                                                                if (!this.enabled) {
                                                                    enabled = true;
                                                                } else {
                                                                    enabled = false;
                                                                }
                                                                this.enabled = enabled;
                                                                int value;
                                                                if (!this.enabled) {
                                                                    value = 0;
                                                                } else {
                                                                    value = 1;
                                                                }
                                                                storeSetting(18, value);
                                                                String title = Resources.getString(240);
                                                                String valueText;
                                                                if (!this.enabled) {
                                                                    valueText = Resources.getString(293);
                                                                } else {
                                                                    valueText = Resources.getString(147);
                                                                }
                                                                setItemValue(title, valueText);
                                                                pollTab.setEnabled(this.enabled);
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(71))) {
                                                                showAlert(Resources.getString(245), 61, Resources.getString(152), screenState, 6, -1);
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(255))) {
                                                                showAlert(Resources.format(Resources.getString(100), getStateTitle()), 30, Resources.getString(255), screenState, 3, -1);
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(50)) || label.equals(Resources.getString(51))) {
                                                                if (label.equals(Resources.getString(51))) {
                                                                    storeSetting(9, 0);
                                                                }
                                                                captureStep = 1;
                                                                if (readSetting(9) == 0) {
                                                                    busyWaiting = true;
                                                                    showProgress(Resources.format(Resources.getString(80),
                                                                            new StringBuffer().append(captureStep * 10)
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
                                                                menuStack.addElement(buildAccountMenu(chatView.contactAt(chatView.selectedIndex()), false, true));
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(6))) {
                                                                menuStack.addElement(buildMainMenu());
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(172))) {
                                                                showProgress(Resources.getString(264));
                                                                this.dataLoader.downloadLanguage("http://www.mobilechat.example/sites/resources/language/l");
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(151))) {
                                                                menuStack.addElement(buildNotificationMenu());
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
                                                                selectedContact = chatView.contactAt(chatView.selectedIndex());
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
                                                                selectedContact = chatView.contactAt(chatView.selectedIndex());
                                                                openUrl(Resources.buildUrl("/buzz/%s",
                                                                        new StringBuffer().append("?cid=")
                                                                        .append(selectedContact.id).append("&pres=")
                                                                        .append(selectedContact.presence).append("&v=midlet").toString()),
                                                                        null, true, true);
                                                                return;
                                                            }
                                                            if (label.equals(Resources.getString(185))) {
                                                                selectedContact = chatView.contactAt(chatView.selectedIndex());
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
                                                        } else if (connector.getChatType(connector.activeIndex) == 1 && chatView.typeAt(chatView.selectedIndex()) == 7) {
                                                            openUrl(chatView.contactAt(chatView.selectedIndex()).reference, null, true, true);
                                                            return;
                                                        }
                                                    } else if (menu.id == 10) {
                                                        removeSelectedRoom();
                                                        clearChatView();
                                                        setRepaintFlags(Integer.MAX_VALUE);
                                                        return;
                                                    }
                                                } else if (menu.id == 46) {
                                                    handleMig33Command(pollTab.getLink());
                                                    return;
                                                }
                                            } else if (connector.getChatType(connector.activeIndex) == 2) {
                                                openUrl(Resources.buildUrl("/my/settings/privacy/update/?v=midlet", null), null, true, true);
                                                return;
                                            }
                                        }
                                    } else if (mediaForm.getSelection() != -1) {
                                        display.setCurrent(chatBox);
                                        connector.getChat(connector.activeIndex).colorIndex = mediaForm.getSelection();
                                        return;
                                    }
                                } else if (command != moreCommand) {
                                    if (command != backCommand2 && command != exitCommand3) {
                                        if (command == helpCommand) {
                                            currentState = 50;
                                            switch (screenState) {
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
                                                                if (screenState == 13) {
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
                                                        if (screenState == 9 && this.formDialog.typeAt(this.formDialog.focusIndex()) == 0
                                                                && this.formDialog.labelAt(this.formDialog.focusIndex()).equals(Resources.getString(197))) {
                                                            break;
                                                        }
                                                        if (screenState == 13 && this.formDialog.typeAt(this.formDialog.focusIndex()) == 0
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
                                                        if (screenState != 9) {
                                                            if (screenState != 15) {
                                                                if (screenState == 22) {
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
                                                            if (this.formDialog.labelAt(this.formDialog.focusIndex()).equals(Resources.getString(227)) && screenState != 30) {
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
                                                        menuStack.addElement(buildStatusMenu2());
                                                    }
                                                    setRepaintFlags(Integer.MAX_VALUE);
                                                    return;
                                                default:
                                                    {
                                                        int constraints = 0;
                                                        currentState = 27;
                                                        if (screenState != 23) {
                                                            if (screenState == 52) {
                                                                if (this.formDialog.labelAt(this.formDialog.focusIndex()).equals(Resources.getString(199))) {
                                                                    constraints = 3;
                                                                }
                                                            } else if (screenState == 17) {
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
                                                            } else if (screenState != 40) {
                                                                if (screenState == 14) {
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
                                            if (screenState != 15 && screenState != 49) {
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
                                                        if (defaultLabel != null) {
                                                            mobile = defaultLabel; // the number of an sms link
                                                        } else if (selectedContact != null && selectedContact.mobile != null) {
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
                                                            synchronized (connector) {
                                                                ItemMenu chat = connector.getChat(connector.activeIndex);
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
                                                            screenState = 6;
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
                                                        connector.openChat(chat, 1, 1);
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
                                            submitForm: switch (screenState) {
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
                                                                screenState = 54;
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
                                                                                                            } else if (screenState != 57) {
                                                                                                                if (screenState == 52) {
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
                                                                                                            if (screenState == 15) {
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
                                                                                                            if (screenState != 9) {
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
                                                                                                                                                        if (hasValue == 0 && socketProxy != 0) {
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
                                                                                                                                                    if (hasValue == 0 && (httpProxy != 0 || socketProxy != 0)) {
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
                                                                                                                                        if (screenState != 9) {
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
                                                                                                            if (screenState != 9) {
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
                                                                                                    if (screenState == 15) {
                                                                                                        userValue = value;
                                                                                                        value = addressValue;
                                                                                                    } else {
                                                                                                        value = addressValue;
                                                                                                    }
                                                                                                }
                                                                                                addressValue = value;
                                                                                            }
                                                                                            if (valid != 0) {
                                                                                                switch (screenState) {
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
                                                                                                            } else {
                                                                                                                // Neither box ticked: back to a direct connection.
                                                                                                                connectionMode = 0;
                                                                                                                NetworkClient.proxyUrl = NetworkClient.proxyHost = NetworkClient.proxyPort = null;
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
                                                                                                        handleLogin(userValue, passwordValue);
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
                                                                                                        if (currentOption != 85) {
                                                                                                            if (currentOption != 86) {
                                                                                                                if (currentOption != 87) {
                                                                                                                    if (currentOption == 88) {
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
                                                                                            alertItems.addElement(errors);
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
                                                                                screenState = 14;
                                                                                break;
                                                                            }
                                                                            if (!skipRefresh) {
                                                                                continueWithState(2);
                                                                            } else {
                                                                                skipRefresh = false;
                                                                            }
                                                                            connector.showChat(connector.activeIndex);
                                                                            break;
                                                                        }
                                                                        screenState = 40;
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
                                                            screenState = 13;
                                                            setRepaintFlags(Integer.MAX_VALUE);
                                                            return;
                                                        }
                                                        if (screenState != 17) {
                                                            if (screenState == 30) {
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
                                                        screenState = 15;
                                                    }
                                                    setRepaintFlags(Integer.MAX_VALUE);
                                                    return;
                                                case 45:
                                                case 47:
                                                    if (screenState == 47 && mediaSource.status == 0) {
                                                        mediaSource.browse();
                                                        setRepaintFlags(Integer.MAX_VALUE);
                                                        return;
                                                    }
                                                    if (currentState == -1) {
                                                        synchronized (connector) {
                                                            ItemMenu chat = connector.getChat(connector.activeIndex);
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
                                                                        if (screenState == 45) {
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
                                                                    if (screenState == 45) {
                                                                        data = cameraView.imageData;
                                                                    } else {
                                                                        data = mediaSource.data;
                                                                    }
                                                                    loader.sendRoomMessage(imType, roomName, Resources.getString(282), chatKind, data, (short) 2, -1);
                                                                }
                                                            } else {
                                                                NetworkClient loader = this.dataLoader;
                                                                short imType = (short) chat.getImType();
                                                                String target = chat.getTarget();
                                                                int contactId = chat.getContactId();
                                                                String caption = Resources.getString(282);
                                                                byte[] data;
                                                                if (screenState != 45) {
                                                                    data = mediaSource.data;
                                                                } else {
                                                                    data = cameraView.imageData;
                                                                }
                                                                loader.sendMessage(imType, target, contactId, caption, data, (short) 2, -1);
                                                            }
                                                        }
                                                        screenState = 6;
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
                                                        if (screenState == 45) {
                                                            data = cameraView.imageData;
                                                        } else {
                                                            data = mediaSource.data;
                                                        }
                                                        loader.uploadPhoto((short) 1, data, photoType, (byte) 0);
                                                        screenState = 48;
                                                        currentState = -1;
                                                        return;
                                                    }
                                                    if (currentState == 55) {
                                                        showProgress(Resources.getString(238));
                                                        NetworkClient loader = this.dataLoader;
                                                        byte[] data;
                                                        if (screenState != 45) {
                                                            data = mediaSource.data;
                                                        } else {
                                                            data = cameraView.imageData;
                                                        }
                                                        loader.uploadPhoto((short) 1, data, (short) -1, (byte) 1);
                                                        screenState = 10;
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
                                                                connector.resetView();
                                                                connector.showChat(connector.findChatOfType(1));
                                                                this.dataLoader.setDisplayPicture(uploadResult[1], MainScreen.settings.getText((short) 3));
                                                                displayPicture = null;
                                                                MainScreen.settings.put(new ItemMenu((short) 3, uploadResult[1]));
                                                                saveSettingsBlob();
                                                                currentState = -1;
                                                                setRepaintFlags(Integer.MAX_VALUE);
                                                                return;
                                                            }
                                                            synchronized (connector) {
                                                                int chatIndex = connector.findChatByName(pendingContact, pendingMessage);
                                                                if (chatIndex == -1) {
                                                                    return;
                                                                }
                                                                ItemMenu chat = connector.getChat(chatIndex);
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
                                                            connector.resetView();
                                                        } else if (!uploadResult[0].equals("0") && !uploadResult[0].equals("1")) {
                                                            if (uploadResult[0].equals("4")) {
                                                                currentState = 32;
                                                                showAlert(Resources.getString(122), 32, Resources.getString(81), screenState, 5, -1);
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
                                                    screenState = 15;
                                                    break;
                                                case 14:
                                                    pendingLogin = null;
                                                    loggedIn = false;
                                                    popBackStack();
                                                    currentState = 0;
                                                    continueWithState(3);
                                                    connector.setAlertEnabled(connector.findChatOfType(2), false);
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
                                                        screenState = 10;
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
                                                        int chatIndex = connector.findChat(selectedContact.name);
                                                        if (chatIndex > 0) {
                                                            connector.closeChat(chatIndex);
                                                        }
                                                        this.dataLoader.sendIdRequest((short) 406, selectedContact.id);
                                                        return;
                                                    }
                                                case 22:
                                                    popBackStack();
                                                    showProgress(Resources.getString(238));
                                                    this.dataLoader.sendIdRequest((short) 409, selectedGroup.groupId);
                                                    return;
                                                case 23:
                                                    popBackStack();
                                                    clearChatView();
                                                    screenState = 41;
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
                                                    popBackStack();
                                                    imSetupStep = 3;
                                                    if (imSettings == null) {
                                                        imSettings = new ItemMenu((short) 906);
                                                    }
                                                    if (currentOption != 85) {
                                                        if (currentOption != 86) {
                                                            if (currentOption != 88) {
                                                                if (currentOption == 87) {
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
                                                this.dataLoader.requestProfile(connector.getChat(connector.activeIndex).getUsername(), true);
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
                            screenState = 6;
                            ItemMenu chat = connector.getChat(connector.activeIndex);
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
                        screenState = 59;
                        display.setCurrent(this);
                        setRepaintFlags(Integer.MAX_VALUE);
                        return;
                    }
                    screenState = 7;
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
                        mainMenu = buildMainMenu();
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
                popBackStack();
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

/*
 * Main canvas screen that, when caching is on, rebuilds an account dialog and edits or removes its
 * entries based on a menu's retry count, title and hint text; with caching off it marks itself
 * busy and shows an alert instead. Static fields hold screen-wide state such as the current screen
 * state, badge text and cache flag. Other methods close connections and leave the game, reset or
 * clear pending state under the instance lock, show a text input, and pass item updates to the
 * controller.
 */


    ////////////////
    // Menu
    ////////////////

	private void buildMenu(ItemMenu menu) {
        if (cacheEnabled) {
            int i = 0;
            // The screen state is set before clearing screens so the new dialog is built under the
            // account-management state.
            screenState = SCREEN_MANAGE_FB;
            clearChatView();
            formDialog = new Dialog(Resources.getString(186), 17, null, null);
            boolean noParticipants = true;

            for(; i < formDialog.getCount(); i++) {
                int type = formDialog.getType(i);
                // Only entries of type 0 or 3 are examined; all other types are left untouched.
                if (type == 0 || type == 3) {
                    if (formDialog.getKey(i) != null && formDialog.getKey(i).equals(Resources.getString(200))) {
                        // With 1 participant and a hint, the value becomes the hint and the label
                        // joins title (preferred) or label with it, e.g. title "Bob" and hint "x"
                        // give "Bob (x)".
                        if (menu.participants == 1 && menu.hintText != null) {
                            formDialog.setValue(i, menu.hintText);
                            if (menu.label != null || menu.title != null) {
                                formDialog.setLabel(i, new StringBuffer().append(menu.title != null ? menu.title : menu.label).append(" (").append(menu.hintText).append(")").toString());
                            }
                        } else if (menu.participants == 1) {
                            // Since title is known non-null here, both value and label become the
                            // title.
                            if (menu.title != null) {
                                formDialog.setValue(i, menu.title == null ? menu.label : menu.title);
                                formDialog.setLabel(i, menu.title == null ? menu.label : menu.title);
                            }
                        } else {
                            // Any other participant count drops the entry and clears noParticipants,
                            // which stops the later type-5 removal.
                            formDialog.removeItem(i--);
                            noParticipants = false;
                        }
                    } else if (formDialog.getKey(i) != null && formDialog.getKey(i).equals(Resources.getString(201))) {
                        formDialog.setValue(i, badgeText);
                        // A badge text of "3" gives the label "+3".
                        formDialog.setLabel(i, new StringBuffer().append("+").append(badgeText).toString());
                        if(noParticipants) {
                            // skip ahead to the next item of type 5 and remove it as well
                            while (formDialog.getType(i) != 5) {
                                i++;
                            }
                            formDialog.removeItem(i);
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
        dropSession(true);
    }

    /**
     * Synchronized so the index and the shared busy flag reset together relative to other locked
     * calls.
     */
    public final synchronized void reset() {
        pauseCount = 0;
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

    // ---- Helpers of the menus and commands above.

    /** Passes a checked exception on unchecked (CLDC has no RuntimeException(Throwable)). */
    private static RuntimeException rethrowUnchecked(Throwable t) {
        if (t instanceof RuntimeException)
            return (RuntimeException) t;
        if (t instanceof Error)
            throw (Error) t;
        return new RuntimeException(t.toString());
    }

    /** The open tabs, as menu 47: choosing one shows it. */
    private ItemMenu buildTabsMenu() {
        ItemMenu menu = new ItemMenu(47, Resources.getString(9), false);
        for (int i = 0; i < connector.countItems(); i++)
            menu.addItem(-1, connector.getChat(i).name, (byte) 1, null, i, false, null);
        menu.finish();
        return menu;
    }

    /** The local echo of a sent line: the text itself. */
    private Object formatMessage(String text, String style) {
        return text;
    }

    /** The bundled configuration (theme bundle); key 5 is the page of the connection help. */
    private ItemMenu getServerConfig() {
        return highlightedItem != null ? highlightedItem : new ItemMenu(false, false);
    }

    /** Invites user to the room of the current tab. */
    private void inviteUser(String user) {
        this.dataLoader.sendInvitation(user, null, connector.getChat(connector.activeIndex).roomName);
    }

    /** Opens (or shows) the private chat with user. */
    private void openChatWith(String user, String displayName) {
        ItemMenu chat = new ItemMenu(user.toLowerCase(), 1, 1, 0);
        chat.setAttribute(57, displayName != null ? displayName : user);
        connector.openChat(chat, 1, 1);
        setRepaintFlags(Integer.MAX_VALUE);
    }

    /** Adds the contact with this user name to no group. */
    private void addContactByName(String name) {
        showProgress(Resources.getString(238));
        this.dataLoader.updateProfile(null, null, name, null, null, null, null, -1, false, null);
    }

    /** FIRE on a chat-list entry of state 8: expands or collapses it. */
    private void openEntry() {
        ItemMenu entry = chatView.entryAt(chatView.currentIndex());
        if (entry != null)
            chatView.setExpanded(entry.closed, chatView.currentIndex());
        setRepaintFlags(2);
    }

    /** Before the login of state 49: the session is dropped without a reconnect. */
    private void prepareLogin() {
        NetworkConnection.closeAll();
        chatView.reset();
    }

    /** Reconnects after a connection error. */
    private void retryConnection() {
        showStatus(1, Resources.getString(308));
        this.dataLoader.sendCommand((short) 2);
    }

    private void refreshRoomList() {
        setRepaintFlags(2);
    }

    /** Drops the selected room from the rooms list. */
    private void removeSelectedRoom() {
        ItemMenu room = roomList.entryAt(roomList.selectedEntry());
        if (room != null)
            roomList.remove(room);
        setRepaintFlags(Integer.MAX_VALUE);
    }

    /** The presence menu (9). */
    private void refreshStatus() {
        menuStack.addElement(buildFilterMenu());
        setRepaintFlags(Integer.MAX_VALUE);
    }

    /** The bundle of a new language: strings and commands follow it. */
    public void reloadLanguage() {
        currentGroup = loadSetting(false);
        // the text boxes trade the commands of the old language for the new ones
        Command[] old = {backCommand2, continueCommand, addFriendCommand, copyCommand2};
        rebuildCommands();
        Command[] now = {backCommand2, continueCommand, addFriendCommand, copyCommand2};
        for (int i = 0; i < old.length; i++) {
            chatBox.removeCommand(old[i]);
            chatBox.addCommand(now[i]);
            inputBox.removeCommand(old[i]);
            if (i < 2) inputBox.addCommand(now[i]);
        }
        setRepaintFlags(Integer.MAX_VALUE);
    }

    /** The two-number form (screen 17) with text. */
    private void showComposer(String text) {
        showTextForm(null, text);
    }

    /** The chat options of the current tab (menu 29). */
    private void showMoreOptions() {
        menuStack.addElement(buildContactMenu());
        setRepaintFlags(Integer.MAX_VALUE);
    }

    private void showVersionInfo() {
        showAlert(appVersion, currentState, Resources.getString(324), screenState, 1, -1);
    }

    /** The contact's details as an alert. */
    private void showContactDetails(ItemMenu contact) {
        if (contact != null)
            showAlert(contact.displayName != null ? contact.displayName : contact.name, currentState, Resources.getString(41), screenState, 1, -1);
    }
}
