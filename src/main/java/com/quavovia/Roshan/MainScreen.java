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
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import stx.ui.Controller;
import stx.ui.Dialog;
import stx.ui.Displayer;
import stx.ui.ItemMenu;
import stx.ui.Navigator;
import stx.ui.ODBUpdater;
import stx.ui.PollThread;
import stx.ui.SortableEntry;

/**
 * Canvas that paints the app and is also declared as a CommandListener and a Runnable; most of its
 * state is static and shared with the rest of the program.
 */
public final class MainScreen extends BaseCanvas implements CommandListener, Runnable {

	// pending repaint flags; Integer.MAX_VALUE repaints everything
	private static int lastAction;
	private static int lastKeyCode;
	private static String[] menuLabels;
	/**
	 * Compared with the selection returned by assets.render in state 7; a download starts only
	 * when the two differ.
	 */
	private static String lastPhone;
	private static String lastNumber;
	private static String footerText;
	private static Vector pendingItems;
	private static boolean busy;
	public static String userName;
	public static boolean hasVideoFlag;
	public static int bottomY;
	public static ItemMenu settings;
	public static String keyLabel;
	public static int boldEllipsisWidth;
	public static boolean confirmed;
	public static byte dialogMode;
	public static Font plainFont;
	public static Graphics screenGraphics;
	public static Hashtable imageCache;
	public static Image splashImage;
	public static boolean cacheEnabled = true;
	public static String appVersion;
	public static int lastStatus;
	public static Font boldFont;
	public static int screenWidth;//canvas width
	public static String defaultChannel;
	public static boolean hasAudioFlag;
	public static Font labelFont;
	public static String currentUser;
	public static boolean hasFocus;
	public static int screenHeight;//canvas height
	public static ItemMenu highlightedItem;
	public static String baseUrl;
	public static boolean allowPoll;
	public static int titleBarHeight;
	public static ItemMenu dragItem;
	public static String defaultLabel;
	public static int lastRoomId;
	public static boolean isNotified;
	public static String hintText2;
	public static int retryCount;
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
	public static int listItemHeight = 25;
	public static int itemCount;
	/**
	 * Selects which base screen paint draws and which soft keys it sets.
	 */
	public static int screenState;
	public static int cursorY;
	public static int heightLimit;
	/**
	 * Passed as the second argument to showAlert when a history entry is shown.
	 */
	public static int currentState;

	/**
	 * With the other Command fields, assigned by paint to the soft keys; the left one chosen is
	 * remembered in backCommand3.
	 */
	private Command exitCommand3;
	private Command backCommand3;
	private ItemMenu mediaScreen;
	private int pendingContact;
	private int lastIndex;
	private int captureStep;
	private Command backCommand;
	private Main midlet;
	private SortableEntry download;
	private Displayer itemList;
	private ItemMenu contactItem;
	private NetworkClient dataLoader;
	private TextBox inputBox;
	private Thread worker;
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
	private Vector pendingRequests;
	private Vector listItems;
	private Command optionsCommand;
	private Vector extraMenuItems;
	private Command cancelCommand;
	private Vector historyItems;
	private Command clearCommand;
	private Command moreCommand;
	private boolean active;
	private Command exitCommand4;
	private boolean busyWaiting;
	private Command exitCommand2;
	private boolean isBusy;
	private boolean isHidden;
	public Vector deletedItems;
	public Vector contacts;
	public long lastUpdateTime;
	public Form form;
	public AssetLoader display;
	public Vector audioTypes;
	public PollThread contactList;
	public Navigator groupView;
	public ODBUpdater chatView;
	public Dialog activeDialog;
	public Controller connector;
	public Dialog dialog;
	public Vector selectedIds;
	public Hashtable profileCache;
	public ItemMenu currentMenu;
	public Dialog menuDialog;
	public Vector loadingItems;
	public Dialog errorAlert;
	public Vector archivedItems;
	public Vector chatItems;
	public ItemMenu roomList;
	public Vector groupItems;
	public Vector historyList;
	public ItemMenu assets;
	public Vector inviteItems;
	public ItemMenu chatMenu;
	public Vector contactItems;
	public ItemMenu hoverItem;
	public Vector formStack;
	public Vector alertItems;
	public Vector listenerList;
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
	public int currentOption;
	public int selectedIndex;

	static {
		dialogMode = 1;
		defaultLabel = "";
		hintText2 = "";
	}

	/**
	 * Exits without drawing when lastAction is 0; every path that runs to the end resets
	 * lastAction to 0.
	 */
	public final void paint(Graphics g) {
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
			if ((!listenerList.isEmpty() || !historyItems.isEmpty()) && activeDialog == null && dialog == null && alertItems.isEmpty() && formStack.isEmpty() && display.getCurrent() != inputBox && display.getCurrent() != chatBox && (screenState == 10 || screenState == 6 || screenState == 50)) {
				String text;
				// Listener items take priority over history items, and only the first one is
				// considered per paint.
				if (!listenerList.isEmpty()) {
					ItemMenu itemMenu = (ItemMenu)listenerList.firstElement();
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
							switch (itemMenu.code) {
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
				if (lastAction != Integer.MAX_VALUE && (!alertItems.isEmpty() || !formStack.isEmpty() || activeDialog != null) && (lastAction & 4) == 0 && (lastAction & 0x10) == 0 && (lastAction & 8) == 0) {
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
							contactList.draw(g);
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
							groupView.draw(g);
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
							if (roomList.count() == 0 && !dataLoader.isRunning((short)713)) {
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
					if (itemList.count >= 1) {
						itemList.draw(g);
						barY = screenHeight;
					}
				} else if (screenState == 47) {
					download.draw(g);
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
						mediaScreen.render(g);
					}
					barY = screenHeight;
					if (lastAction != Integer.MAX_VALUE) {update = false;}
				} else {
					// menuDialog is rebuilt only when it is missing or was built for another
					// state, since its type holds the state it was made for.
					if (menuDialog == null || menuDialog.type != screenState) {
						switch (screenState) {
						case 1: 
							menuDialog = new Dialog(Resources.getString(3), screenState, null, null);
							break;
						case 9: 
							menuDialog = new Dialog(Resources.getString(87), screenState, null, null);
							break;
						case 17: 
							menuDialog = new Dialog(Resources.getString(186), screenState, null, null);
							break;
						case 43: 
							menuDialog = new Dialog(Resources.getString(340), screenState, null, null);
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
							menuDialog = new Dialog(title, screenState, getStateTitle(), null);
							break;
						case 41: 
							menuDialog = new Dialog(Resources.getString(8), screenState, null, null);
							break;
						case 52: 
							menuDialog = new Dialog(Resources.getString(15), screenState, null, chatView.currentItem());
							break;
						case 57: 
							menuDialog = new Dialog(Resources.getString(11), screenState, null, chatView.currentItem());
							break;
						case 30: 
							menuDialog = new Dialog(Resources.getString(248), screenState, null, null);
							break;
						case 23: 
							menuDialog = new Dialog(Resources.getString(158), screenState, null, null);
							break;
						case 40: 
							menuDialog = new Dialog(Resources.getString(262), screenState, null, null);
							break;
						case 13: case 54: 
							menuDialog = new Dialog(Resources.getString(86), screenState, null, null);
							break;
						case 14: 
							menuDialog = new Dialog(Resources.getString(126), screenState, null, null);
							break;
						case 15: 
							// State 15 shows an info alert here instead of building a Dialog.
							showInfoAlert();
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
						menuDialog.draw(g);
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
					if (!formStack.isEmpty()) {
						synchronized (formStack) {
							// A full repaint draws every stacked form, each 10 pixels further
							// right: three forms land at x 3, 13 and 23. A partial repaint draws
							// only the topmost.
							for (int index = 0; index < formStack.size(); ++index) {
								if (index == formStack.size() - 1) {
									// Clears the screen under the topmost form so the earlier
									// forms and base screen are redrawn cleanly.
									if (lastAction == Integer.MAX_VALUE) {
										g.setClip(0, 0, screenWidth, screenHeight);
										Resources.drawFill(g, 0, 0, screenWidth, screenHeight);
									}
									((ItemMenu)formStack.elementAt(index)).draw(g, left, top);
								} else if (lastAction == Integer.MAX_VALUE) {
									((ItemMenu)formStack.elementAt(index)).draw(g, left, top);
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
					ItemMenu pendingEvent = lastPendingEvent();
					ItemMenu backItem = peekBackStack();
					if (activeDialog == null) {
						if (backItem != null) {
							// The left command set for each kind2 is also stored in backCommand3.
							switch (backItem.kind2) {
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
									if (!NetworkClient.ready) {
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
									if (menuDialog.getKind(menuDialog.selectedRow()) == 5 || menuDialog.getKind(menuDialog.selectedRow()) == 10) {
										if (screenState == 15) {
											setSoftKeys(exitCommand3, exitCommand);
										} else if (screenState == 41) {
											setSoftKeys(exitCommand3, null);
										} else {
											setSoftKeys(exitCommand3, continueCommand);
										}
										backCommand3 = exitCommand3;
									} else if (screenState == 9 && menuDialog.getText(menuDialog.selectedRow()).compareTo(Resources.getString(197)) == 0) {
										setSoftKeys(continueCommand, null);
									} else if ((screenState == 57 || screenState == 52 || screenState == 30) && menuDialog.getKind(menuDialog.selectedRow()) == 12) {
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
										if (!NetworkClient.ready) {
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
											setSoftKeys(closeCommand, exitCommand4);
											backCommand3 = exitCommand4;
										}
										break;
									default: 
										if (!NetworkClient.ready) {
											setSoftKeys(closeCommand, null);
											backCommand3 = closeCommand;
										} else {
											setSoftKeys(closeCommand, exitCommand4);
											backCommand3 = exitCommand4;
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
									if (!groupView.atTop) {
										if (groupView.stack.size() <= 1) {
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
									if (itemList.count == 2) {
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
									if (download.mode != 0) {
										if (download.target == null) {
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
}
