/*
 * Routes every UI event of the messenger client to a reaction. handleEvent sorts events by their
 * source component and sends those whose source is the main screen to handleCommand. handleCommand
 * dispatches on the integer type and, for a fixed set of dialog-result types, on the id of the
 * dialog currently shown. Many branches re-enter handleEvent with a new Event whose source is the
 * navigator, so one gesture can chain into several commands. The handler shares state with the
 * main screen through the chat bar (pending id, item, session, subject), through lastChat, which
 * records where to return after a secondary form, and through addAccountMode. init must run after
 * construction and before the first event, because navigator, settings, accountView and dialogs
 * stay null until it does.
 */
package com.ralnerex.messenger;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import platform.AssetLoader;
import platform.PlatformTimer;
import vft.ui.ActionListener;
import vft.ui.AlertDialog;
import vft.ui.BuddyComparator;
import vft.ui.BuddyGroup;
import vft.ui.ChatSwitcher;
import vft.ui.ChatView;
import vft.ui.CheckBox;
import vft.ui.ChoiceButton;
import vft.ui.ChoiceField;
import vft.ui.Component;
import vft.ui.ContactsTree;
import vft.ui.DismissListener;
import vft.ui.EmoticonSelector;
import vft.ui.Event;
import vft.ui.EventListener;
import vft.ui.FocusManager;
import vft.ui.Icon;
import vft.ui.ImageCapture;
import vft.ui.ImageItem;
import vft.ui.IndefiniteBarView;
import vft.ui.ItemList;
import vft.ui.ItemModel;
import vft.ui.ItemView;
import vft.ui.MainScreen;
import vft.ui.MessageItem;
import vft.ui.MultiTapTextField;
import vft.ui.NotificationPopup;
import vft.ui.Panel;
import vft.ui.PendingBar;
import vft.ui.PendingBars;
import vft.ui.ProfilePicture;
import vft.ui.ProgressBarView;
import vft.ui.ProgressGauge;
import vft.ui.QuickTextItem;
import vft.ui.RadioGroup;
import vft.ui.ScrollText;
import vft.ui.Session;
import vft.ui.SmsPanel;
import vft.ui.SmsSender;
import vft.ui.SortedVector;
import vft.ui.SplashPanel;
import vft.ui.StepSlider;
import vft.ui.TextField;
import vft.ui.TextItem;
import vft.ui.TreeGroup;

/**
 * Implements EventListener so the main screen, dialogs and the components created here can deliver events
 * to handleEvent. client, strings and sessions are fixed at construction; the UI references are
 * set once by init; only addAccountMode and lastChat change afterwards.
 */
public final class MessengerCommandHandler implements EventListener {

	/** Client object */
	private final MessengerManager client;

	/** Reference to global strings object */
	private final Resources strings;

	/** Objects representing accounts */
	private final Vector sessions;

	/** Account screen instance */
	private Connector accountView;

	/** Main screen instance */
	private MainScreen navigator;

	/** Dialog screen instance */
	private DismissListener dialogs;

	/** Application settings */
	private Settings settings;

	/** Account edit mode */
	private boolean addAccountMode = false;

	/** Chat that was shown before a secondary form was opened */
	private ChatView lastChat;
	
	/**
	 * Constructor
	 * 
	 * @param c reference to client
	 */
	public MessengerCommandHandler(MessengerManager c) {
		// The client is kept for the whole lifetime of the handler and supplies the connection,
		// preferences, buddy list and pending list used by nearly every command.
		this.client = c;
		this.strings = Resources.getInstance();
		// sessions is whatever getAccounts returns. The remove-all-accounts command drains it
		// through client.removeSession, so that loop only ends if that call shrinks this same
		// vector.
		this.sessions = c.getAccounts();
	}

	/**
	 * Must be called before any event arrives; until then navigator, settings, accountView and
	 * dialogs are null and every branch that uses them would fail.
	 */
	public final void init(MainScreen navigator, Settings settings, Connector accountView) {
		this.navigator = navigator;
		this.settings = settings;
		this.accountView = accountView;
		// dialogs is taken from the navigator, so dialogs shown here and navigator.getDialogs()
		// refer to the same dialog manager and getCurrentId sees both.
		this.dialogs = navigator.getDialogs();
	}

	/** 
	 * Handles UI events
	 * 
	 * @param event the event
	 */
	public final void handleEvent(Event event) {

		//events without a source
		if (event.getSource() == null) {
			// With no source only the type selects a branch; a type not listed in this block does
			// nothing, and the block always returns without reaching the source-based tests.
			if (event.getType() == 23) {
				// The previous panel is restored first, so the warning is shown over that panel
				// and dismissing it leaves the user there.
				navigator.showPanel(navigator.getPreviousPanel(), true);
				dialogs.show(new AlertDialog("languagenospace", strings.get("%TXT_ALERT%"), strings.get("%TXT_LANG_NOSPACE%"), "warning", 0, this, null));
			} else if (event.getType() == 22) {
				navigator.showPanel(navigator.getPreviousPanel(), true);
				dialogs.show(new AlertDialog("languagefailed", strings.get("%TXT_ALERT%"), strings.get("%TXT_LANGUAGE_FAILED%"), "warning", 0, this, null));
			} else if (event.getType() == 21) {

				// Type 21 restarts the client. The progress is reset to -1 and the screen
				// re-initialised in the loaded language before the connection and data are set up
				// again.
				navigator.setProgress(-1);

				Resources.getInstance().loadStrings();

				navigator.init();
				
				// The connection is created before the picture and profile requests below, which
				// go through the client and run after it.
				client.createConnection();

				settings.load();
				
				client.requestPictures();
				
				client.requestProfile();
				
				// A stored account leads to panel 10. Without one, the logo on panel 8 is cleared
				// and panel 24 is shown instead.
				if (client.getAccount() != null) {
					navigator.showPanel(10, false);
				} else {
					// find can return a component that is not an ImageItem, or null. The
					// instanceof test guards the cast, and null simply fails it.
					Component i = navigator.getPanel(8).getContent().find("innerPanel").find("networks_logo");
					if (i instanceof ImageItem) {
						((ImageItem) i).setImage(null);
					}

					navigator.showPanel(24, true);
				}

			} else if (event.getType() == 34) {
				// The data holds two byte counts, [0] shown as required space and [1] as free
				// space. Each is converted with integer division by 1024, so 153600 shows as 150
				// kB and 1023 as 0 kB.
				int[] data = (int[]) event.getData();

				ScrollText ta = (ScrollText) navigator.getPanel(17).getContent().find("scroll");

				ta.setText("`c000000`" + strings.get("%TXT_SURE_TO_DL%")
							+ "\n\n" + strings.get("%TXT_SPACE_REQ%") + " " + (data[0] / 1024) + " kB" 
							+ "\n" + strings.get("%TXT_FREE_SPACE%") + " "+ (data[1] / 1024) + " kB"); 
				// The confirmation text is set before panel 17 is shown, so the panel opens with
				// the current numbers.
				navigator.showPanel(17, true);
			} else if (event.getType() == 35) {
				// For both emoticon failures the emoticon selector form is shown first, so the
				// alert appears over it.
				navigator.showForm("contactstree", "emoselect", true);
				dialogs.show(new AlertDialog("emopackna", strings.get("%TXT_ALERT%"), strings.get("%TXT_EMO_NA%"), "warning", 0, this, null));
			} else if (event.getType() == 33) {
				navigator.showForm("contactstree", "emoselect", true);
				dialogs.show(new AlertDialog("rmsfull", strings.get("%TXT_ALERT%"), strings.get("%TXT_RMS_FULL%"), "warning", 0, this, null));
			} else if (event.getType() == 31) {
				// The 'emo_dl_started' popup that the download command shows is dismissed before
				// the success popup, so only one of them is visible.
				dialogs.dismiss("emo_dl_started");
				
				// The selector's downloading flag is cleared before it gets a sourceless type-2
				// event and is relaid out, so its content and layout reflect the finished
				// download.
				dialogs.show(new NotificationPopup("emosuccess", "info", strings.get("%TXT_EMO_DL_SUCCESS%"), this, null, dialogs));
				
				((EmoticonSelector) navigator.getForm("emoselect")).setDownloading(false);
				((EmoticonSelector) navigator.getForm("emoselect")).handleEvent(new Event(null, 2, null));
				((EmoticonSelector) navigator.getForm("emoselect")).relayout();
			} else if (event.getType() == 32) {
				((EmoticonSelector) navigator.getForm("emoselect")).setDownloading(false);
				// The failure branch also clears the downloading flag, so a new download can start
				// from the selector.
				dialogs.show(new AlertDialog("emofailed", strings.get("%TXT_ALERT%"), strings.get("%TXT_EMO_DL_FAILED%"), "warning", 0, this, null));
			} else if (event.getType() == 2) {
				// Type 2 sends the chat bar text, which arrives as the event data. Panel 0 is
				// shown first. The pending id, session and item the bar holds were set by
				// openBuddyChat or by the commands that open the bar, and they tell
				// sendChatMessage which chat to use.
				navigator.showPanel(0, false);
				sendChatMessage((String) event.getData(), navigator.getChatBar().getPendingId(), navigator.getChatBar().getSession(), navigator.getChatBar().getItem());
				// The bar is emptied only after the send, because sendChatMessage receives the
				// text as an argument and not from the bar.
				navigator.getChatBar().setString("");
			} else if (event.getType() == 3) {
				navigator.showForm("contactstree", "emoselect", true);
			} else if (event.getType() == 4) {
				navigator.showForm("contactstree", "quicktexts", true);
			} else if (event.getType() == 5) {
				// Type 5 cancels the chat bar: the text is dropped and whatever the bar opened is
				// closed again.
				navigator.getChatBar().setString("");

				// drop an empty chat that is not the contacts tree
				if (!"contactstree".equals(navigator.getChatSwitcher().getCurrentChat().toString()) && navigator.getChatSwitcher().getCurrentChat().getItems().size() == 0) {
					// After the empty chat is removed, the first remaining chat is shown so the
					// switcher never points at a removed view.
					navigator.getChatSwitcher().removeChat(navigator.getChatSwitcher().getCurrentChat());
					navigator.getChatSwitcher().showChat((ChatView) navigator.getChatSwitcher().getChats().firstElement());
				}
				
				String pbId = navigator.getChatBar().getPendingId();
				ItemView item = navigator.getChatBar().getItem();
				// A null pending id with an item means the bar was opened for a buddy by
				// openBuddyChat. Otherwise the conversation is looked up by session and pending
				// id, so a chat with that id must exist.
				if (pbId == null && item != null) {
					// Chat request pending bar
					client.getConnection().setChatOpen(item, false);
				} else {
					// Sending message pending bar
					Conversation conv = (Conversation) navigator.findChat(navigator.getChatBar().getSession(), pbId).getModel();
					// A conversation with fewer than two participants is closed through its buddy
					// item, if it has one. A multi-user conversation is closed as a whole, and
					// only when it has an id. The same closing step ends sendChatMessage.
					if (conv.getParticipants().size() < 2) {
						ItemView buddy = conv.getBuddyItem();
						if (buddy != null) {
							client.getConnection().setChatOpen(buddy, false);
						}
					} else {
						if (conv.getId() != null) {
							client.getConnection().setConversationOpen(conv, false);
						}
					}
				}
			 
				// The panel switch comes last, after the connection has been told the chat is no
				// longer open.
				navigator.showPanel(0, false);
			}

			return;
		}

		//Soft key menu clicked
		if (event.getSource() == navigator) {
			handleCommand(event);

			return;
		}

		//login Image Dialog
		if ((event.getSource() instanceof ImageCapture)) {
			// The previous panel is restored before either confirmation dialog is built, so the
			// dialog is shown over it and not over the capture panel.
			navigator.showPanel(navigator.getPreviousPanel(), true);
			// The data is compared with the ids that the confirm commands pass to
			// ImageCapture.confirm: 'tp_ok' for panel 20 and 'imageok' for panel 15. The argument
			// is the captured Image.
			if (event.getData().equals("tp_ok")) {
				// Panel 20 is the capture used for sending to a buddy (the send-picture command
				// sets its recipient). Its size is shown in kB by integer division, so 51200 bytes
				// reads 50kB.
				ImageCapture uic = (ImageCapture) navigator.getPanel(20).getContent();

				// The dialog id 'tp_ok' is what the dialog-result section of handleCommand matches
				// to upload, retake or restart.
				AlertDialog d = new AlertDialog("tp_ok", strings.get("%TXT_T_HAPPYIMG%"), strings.get("%TXT_SENDTHISIMG%") + " (" + (uic.getImageSize() / 1024) + "kB)", "camera", 6, client.getDefaultListener(), null);
				//set image and center align it
				ImageItem img = new ImageItem("snapshot", (Image) event.getArgument(), this);
				// The snapshot is not focusable, so key focus stays on the dialog's own controls.
				// The content width is set to the dialog width so the layout has the full width to
				// center in.
				img.setFocusable(false);
				img.setLayout(11);
				d.append(img);
				d.setContentWidth(d.getWidth());
				navigator.getDialogs().show(d); 
			} else if (event.getData().equals("imageok")) {

				// The profile picture path uses the id 'imageok'. A later result of type 8 for it
				// uploads the picture; any other type retakes it.
				AlertDialog d = new AlertDialog("imageok", strings.get("%TXT_T_HAPPYIMG%"), strings.get("%TXT_M_HAPPYIMG%"), "camera", 1, client.getDefaultListener(), null);
				//set image and center align it
				ImageItem img = new ImageItem("snapshot", (Image) event.getArgument(), this);
				img.setFocusable(false);
				img.setLayout(11);
				d.append(img);
				d.setContentWidth(d.getWidth());
				navigator.getDialogs().show(d);	
			}

			return;
		}

		//text field changed
		if (event.getSource() instanceof TextField && event.getType() == 2) {
			if (event.getSource().isActive()) {
				navigator.setFocus(event.getSource());
			}
			return;
		}

		//check box changed
		if (event.getSource() instanceof CheckBox && event.getType() == 1) {
			// While the invite form is active, any checkbox toggle only closes the menu. The
			// checked states are read later by inviteToConference.
			if (navigator.isActive("invite_buddy")) {
				navigator.closeMenu();
				return;
			}

			// The warning appears only when the box is being checked and the preference still
			// allows it. Answering the 'silent_warning' dialog with type 10 turns the preference
			// off.
			if ("silentlogin".equals(event.getSource().toString()) && client.getPrefs().showsSilentWarning() && ((CheckBox) event.getSource()).isChecked()) {
				// silent login warning
				AlertDialog d = new AlertDialog("silent_warning", strings.get("%TXT_LOGIN_SILENT%"), strings.get("%TXT_SILENT_WARNING%"), "warning", 7, this, null);			
				navigator.getDialogs().show(d);
			}
			return;
		}
		
		// Slider changes behave like text field changes: focus follows an active slider and
		// nothing is saved until the settings are stored.
		if (event.getSource() instanceof StepSlider && event.getType() == 1) {
			if (event.getSource().isActive()) {
				navigator.setFocus(event.getSource());
			}
			return;
		}
		
		// Text fields reach this point only for types other than 2, since type 2 returned above.
		if (event.getSource() instanceof TextField) {

			//add buddy press
			if (event.getType() == 1 && navigator.isActive("add_buddy")) {
				navigator.closeMenu();
				return;
			}

			// This test sits inside the TextField branch, so it runs only for a ChoiceField that
			// is also a TextField. Type 11 refreshes the dependent login and add-buddy fields.
			if (event.getSource() instanceof ChoiceField && event.getType() == 11) {
				this.updateLoginForm(event);
			}

		} else if (event.getSource() instanceof ProgressGauge && event.getSource().toString().equals("img_upload_pb")) {
			// The gauge named 'img_upload_pb' is created by uploadImage with this handler as
			// listener. Type 1 and type 2 both dismiss the upload dialog; only type 1 first adds
			// the picture to the chat.
			if (event.getType() == 1) {
				// The parent dialog's data is the array built in uploadImage: [0] the image and
				// [1] the recipient's session. Both are passed to addMessage for the recipient's chat.
				navigator.addMessage(navigator.findChat((Session) ((Object[]) ((AlertDialog) event.getSource().getOwner()).getData())[1], ((ItemView) ((ImageCapture) navigator.getPanel(20).getContent()).getRecipient()).getUser()), ((Object[]) ((AlertDialog) event.getSource().getOwner()).getData())[0], ((Object[]) ((AlertDialog) event.getSource().getOwner()).getData())[1]);
				dialogs.dismiss("img_upload");
			} else if (event.getType() == 2) {
				dialogs.dismiss("img_upload");
			}

		} else if (event.getSource() instanceof SplashPanel) {
			// Any event from the splash panel restarts the account view.
			accountView.restart();

		} else if (event.getSource() == navigator.getContactsTree()) {
			//item selected from contacts tree
			if (event.getType() == 32) {
				
				// The tree reports three kinds of selection. A buddy opens a chat, a model item
				// goes back one level, and a group toggles open or closed.
				if (event.getData() instanceof ItemView) {
					//item opened
					ItemView item = (ItemView) event.getData();
				
					// A buddy with any status other than offline always opens a chat. An offline
					// buddy opens one only when both the provider and the screen options allow
					// offline chat.
					boolean openChat = true;
					if (item.getStatus() == Status.OFFLINE) {
						openChat = item.getSession().getProvider().supportsOfflineChat() && navigator.getOptions().allowsOfflineChat();
					}
					
					if (openChat) {
						openBuddyChat(item);
					} 
		
				} else if (event.getData() instanceof ItemModel) {
					
					//back to tree
					navigator.getContactsTree().goBack();
		
				} else if (event.getData() instanceof TreeGroup) {
					TreeGroup treeGroup = (TreeGroup) event.getData();
					treeGroup.toggle();
				}
			} else if (event.getType() == 33) {
				// Type 33 from the contacts tree only closes the menu.
				navigator.closeMenu();
			}
			 

		} else if (event.getSource() instanceof ChatSwitcher) {
			// On type 1 the chat being switched to is collapsed and gets focus: its own focus
			// item, or the chat itself when it has none.
			if (event.getType() == 1) {
				ChatView item = (ChatView) event.getData();
				item.setExpanded(false);
				
				Component bo = item.getFocusItem();
				if (bo == null) {
					bo = item;
				}
				
				navigator.setFocus(bo);
				
				if ((navigator.getChatSwitcher() != null) && (item.getModel() instanceof Conversation)) {

					// For conversations every buddy of the chat is marked read, so the unread
					// state ends as soon as the chat is shown.
					Enumeration en = item.getBuddies().elements();
					while (en.hasMoreElements()) {
						ItemView i = (ItemView) en.nextElement();
						i.setUnread(false);
					}
				}
			}

		} else if (event.getSource() instanceof EmoticonSelector) {

			// Any event from the emoticon selector becomes command 16, which takes the selected
			// code to the chat bar or the target chat.
			handleEvent(new Event(navigator, 16, null));
		
		} else if (event.getSource() instanceof QuickTextItem && event.getType() == 41) {
			// A quick text edit is stored only while the quicktexts form is active.
			// settings.setQuickText overwrites the text at the item's index.
			if (navigator.isActive("quicktexts")) {
				QuickTextItem text = (QuickTextItem) event.getSource();
				settings.setQuickText(text.getIndex(), text.getText());
			}
		
		} else if ((event.getSource() instanceof TextItem)) {
			if (event.getSource() instanceof MessageItem && event.getType() == 11) {
				// A MessageItem reporting type 11 takes focus. The test below still runs for the
				// same event.
				navigator.setFocus(event.getSource());
			}
			if (event.getType() == 1) {

				// Selecting a text item on the quicktexts form either edits it (command 80, when
				// the previous panel is 2) or uses it (command 24). The return keeps the item from
				// also matching the named buttons below.
				if (navigator.isActive("quicktexts")) {
					
					if(navigator.getPreviousPanel() == 2) {
						handleEvent(new Event(navigator, 80, null));
					} else {
						handleEvent(new Event(navigator, 24, null));
					}
					
					return;
				}

				// Named buttons are matched by their toString id and forwarded to the command with
				// the same effect: about to 45, gobtn to 58, signinbtn to 79, edit_quicktexts to
				// 81, create_ea_btn to 62.
				if (event.getSource().toString().equals("about")) {
					handleEvent(new Event(navigator, 45, null));
					return;
				}

				if (event.getSource().toString().equals("gobtn")) {
					handleEvent(new Event(navigator, 58, null));
					return;
				}
				
				if (event.getSource().toString().equals("signinbtn")) {
					handleEvent(new Event(navigator, 79, null));
					return;
				}

				if (event.getSource().toString().equals("edit_quicktexts")) {
					handleEvent(new Event(navigator, 81, null));
					return;
				}

				//network chain
				if (event.getSource().toString().equals("login_btn")) {
					
					((CheckBox) navigator.getPanel(10).getContent().find("remember")).setChecked(true);
					navigator.showPanel(10, true);
					return;
				}

				if (event.getSource().toString().equals("create_ea_btn")) {
					handleEvent(new Event(navigator, 62, null));
					return;
				}

				// Both sign buttons first save their form and stop when saving fails. Only
				// saveNetworkAccount can fail, since savePresenceAccount always returns true.
				if (event.getSource().toString().startsWith("signbutton")) {
					boolean result;
					if (event.getSource().toString().equals("signbutton_net")) {
						result = saveNetworkAccount();
					} else {
						result = savePresenceAccount();
					}

					if (!result) {
						//not success saving account
						return;
					}

					TextItem btn = (TextItem) event.getSource();
					// The button's data is the session that showAccountEdit stored on it. A null
					// session skips signing, but the accounts list is still shown.
					Session fs = (Session) btn.getData();
					if (fs != null) {
						// The label decides the action. showAccountEdit sets it to the localised
						// sign-in text for signed-out sessions, and any other label signs out.
						if (btn.getText().equals(strings.get("%TXT_SIGNIN%"))) {
							signInAccount(fs);
						} else {
							// Providers that clear on sign-out have their session data cleared
							// before signOut. The account view is then refreshed for the session.
							if (fs.getProvider().clearsOnSignOut()) {
								client.clearSession(fs);
							}
							client.getConnection().signOut(fs);
							accountView.refreshSession(fs, true);
						}
					}

					navigator.showSettings("settings_accounts", "settings_accounts_main");

					return;
				}

				//sign in to an account from the chat screen
				if (event.getSource() instanceof ChoiceButton && !((ChoiceButton) event.getSource()).isSignedIn() && navigator.getCurrentPanel() == 0
					&& navigator.getChatSwitcher().getCurrentChat().getModel() instanceof Conversation && !navigator.isMenuOpen()) {
					handleEvent(new Event(navigator, 95, null));
					return;
				}

				// Selecting a message in a conversation on panel 0 opens the chat bar for a reply:
				// command 22 gets the conversation's buddy item as data.
				if (event.getSource() instanceof MessageItem && navigator.getCurrentPanel() == 0
					&& navigator.getChatSwitcher().getCurrentChat().getModel() instanceof Conversation && !navigator.isMenuOpen()) {
					
					Conversation conv = (Conversation) navigator.getChatSwitcher().getCurrentChat().getModel();
					ItemView ci = conv.getBuddyItem();

					handleEvent(new Event(navigator, 22, ci));
					return;
				}
			}
		} else if (event.getSource() instanceof ProfilePicture) {
			//go to profile picture menu
			navigator.showPanel(15, true);
			((ImageCapture) navigator.getPanel(15).getContent()).start();
		} else if (event.getSource() instanceof ActionListener && event.getType() == 23) {
			// A type-23 event from an ActionListener is forwarded as command 23 with the same
			// data. That command sends the text typed into the current chat.
			handleEvent(new Event(navigator, 23, event.getData()));
		}
	}

	/**
	 * Updates the account and add buddy forms after the provider or session choice changed
	 */
	private void updateLoginForm(Event event) {
		// Only the 'provider' and 'buddysession' choices change the forms. Any other ChoiceField
		// event leaves them untouched.
		ChoiceField s = (ChoiceField) event.getSource();
		if (s.toString().equals("provider") ||
				s.toString().equals("buddysession")) {
			Component p = ((ChoiceField) event.getSource()).getOwner();

			boolean found = false;

			String def = null;
			Fonts fp = null;

			//selected provider
			if (s.toString().equals("provider")) {
				// The provider is found by a case-insensitive substring match of each Fonts name
				// inside the chosen label, and the loop stops at the first match. For example, a
				// label 'My ABC net' matches a Fonts value named 'abc'. When no name matches,
				// found stays false and only the password step below can run.
				for (Enumeration e = Fonts.elements(); e.hasMoreElements() && !found;) {
					fp = (Fonts) e.nextElement();
					if (((String) event.getData()).toLowerCase().indexOf(fp.toString().toLowerCase()) != -1) {
						found = true;
						def = fp.toString();
					}
				}
			} else {
				// A session choice always yields the session's provider, so found is set without
				// any matching.
				Session m = (Session) s.getModel().getSelected();
				fp = m.getProvider();
				def = fp.toString();
				found = true;
			}

			if (found) {
				// A lookup that returns its own key counts as missing. For a provider named 'xyz'
				// the key '%TXT_IDNAME_XYZ%' is tried first, and '%TXT_IDNAME_DEFAULT%' is used
				// when it comes back unchanged.
				String tmp = "%TXT_IDNAME_" + def.toUpperCase() + "%";
				String tmptext = strings.get(tmp);
				if (tmptext.equals(tmp)) {
					tmptext = strings.get("%TXT_IDNAME_DEFAULT%");
				}

				// The default id follows the same rule but falls back to an empty string, so a
				// provider without one leaves the user name empty.
				tmp = "%TXT_DEFID_" + def.toUpperCase() + "%";
				String defid = strings.get(tmp);
				if (defid.equals(tmp)) {
					defid = "";
				}

				((TextField) p.find("username")).setTitle(tmptext);

				// On the edit_network form a user name already typed is kept. Elsewhere, or when
				// the field is empty, the provider's default id replaces it.
				if (!navigator.isShowing("edit_network") || ((TextField) p.find("username")).getText().equals("")) {
					((TextField) p.find("username")).setText(defid);
				}
			}

			// On the edit form any change of provider empties the password, since the stored one
			// belonged to the previous provider.
			if (navigator.isShowing("edit_network")) {
				((TextField) p.find("password")).setText("");
			}

			if (s.toString().equals("buddysession")) {
				// The group choice of the add-buddy form is rebuilt from the newly selected
				// session's groups, with each group's name as label and the group as data.
				ChoiceField groupChoice = (ChoiceField) navigator.getForm("add_buddy").find("buddygroup");
				groupChoice.getModel().clear();

				Session m = (Session) s.getModel().getSelected();
				//add groups
				for (Enumeration e = m.getGroups(); e.hasMoreElements();) {
					BuddyGroup group = (BuddyGroup) e.nextElement();
					groupChoice.getModel().add(group.getName(), group);
				}

				// With no groups the choice is hidden, and command 20 then sends an empty group
				// id.
				if (groupChoice.getModel().getItems().size() > 0) {
					groupChoice.setSelectedIndex(0);
					groupChoice.setVisible(true);
				} else {
					groupChoice.setVisible(false);
				}
			}
		}
	}

	/**
	 * Sends chat message
	 */
	private void sendChatMessage(String s, String id, Session session, ItemView ci) {
		//convert the text for the provider when needed
		Fonts fp = session.getProvider();
		// Text is converted for providers that need it before the empty check, so the trimmed
		// converted text decides whether anything is sent.
		if (fp != null && fp.convertsEmoticons()) {
			s = Emoticons.forProvider(fp).convert(s);
		}

		// Whitespace-only text sends nothing, but the bar-closing step below still runs.
		if (s.trim().length() > 0) {
			ChatView tree = null;

			// The chat is looked up by pending id, then by the buddy's user, and created when
			// neither exists. ci must be non-null whenever the id lookup fails.
			if (id != null) {
				tree = navigator.findChat(session, id);
			}

			if (tree == null) {
				tree = navigator.findChat(session, ci.getUser());
			}

			if (tree == null) {
				tree = navigator.createChat(ci.getUser(), ci.getSession(), ci.getNick(), false);
			}

			//send
			client.getConnection().sendMessage((Conversation) tree.getModel(), s);
			//first build chat
			navigator.addSentMessage(s, tree);
			navigator.getChatSwitcher().showChat(tree);
		}

		//now the bar
		if (id == null && ci != null) {
			client.getConnection().setChatOpen(ci, false);
		} else {
		
			Conversation conv = (Conversation) navigator.findChat(session, id).getModel();
			if (conv.getParticipants().size() < 2) {
				ItemView item = conv.getBuddyItem();
				if (item != null) {
					client.getConnection().setChatOpen(item, false);
				}
			} else {
				if (conv.getId() != null) {
					client.getConnection().setConversationOpen(conv, false);
				}
			}
		}
		
		// Focus ends on the current chat's focus item, whether or not a message was sent.
		navigator.setFocus(navigator.getChatSwitcher().getCurrentChat().getFocusItem());
	}

	/**
	 * Opens the chat with a buddy, reusing an existing one
	 */
	private void openBuddyChat(ItemView item) {
		// An existing chat is reused when it matches. Operator precedence groups the test as (same
		// session, no id and same buddy) or (exactly one participant equal to this user). Every
		// conversation is visited, so the last match wins.
		ChatView chat = null;
		for (Enumeration en = navigator.getConversations().elements(); en.hasMoreElements();) {
			Conversation coti = (Conversation) en.nextElement();
			if (coti.getSession() == item.getSession() && coti.getId() == null && coti.getBuddy().equals(item.getUser())
					|| coti.getParticipants().size() == 1 && ((String) coti.getParticipants().firstElement()).equals(item.getUser())) {
				chat = coti.getView();
			}
		}

		// A reused chat is shown and all dialogs are closed. The emoticon target is not updated on
		// this path.
		if (chat != null) {
			navigator.getChatSwitcher().showChat(chat);
			dialogs.close(true);
			return;
		}

		// With direct input a new chat is created and shown with focus at once. Otherwise the chat
		// bar is filled for this buddy with no pending id and panel 1 is shown.
		if (client.getPrefs().isDirectInput()) {
			ChatView newChat = navigator.createChat(item.getUser(), item.getSession(), item.getNick(), false);
			navigator.addSentMessage(null, newChat);
			navigator.getChatSwitcher().showChat(newChat);
			navigator.setFocus(newChat);
		} else {
			navigator.getChatBar().setItem(item);
			navigator.getChatBar().setPendingId(null);
			navigator.getChatBar().setSession(item.getSession());
			navigator.getChatBar().setSubject("");
			navigator.showPanel(1, true);
			// The connection is told the chat is open. sendChatMessage or the cancel event (type
			// 5) tells it the chat is closed again.
			client.getConnection().setChatOpen(item, true);
		}
		((EmoticonSelector) navigator.getForm("emoselect")).setTarget(item.getSession().getProvider(), null);
	}
	
	/** 
	 * Handles commands sent by the main screen
	 * 
	 * @param event command event
	 */
	private void handleCommand(final Event event) {
		// Commands are matched by type in a chain of if blocks that each return. Only the
		// dialog-result types 6 to 11 and 53 reach the dialog section at the end; every other type
		// not matched earlier is ignored.
		if (event.getType() == 107) {
			navigator.showPanel(22, true);
			return;
		}

		if (event.getType() == 104) {
			navigator.showPanel(23, true);
			return;
		}

		//feedback build info
		if (event.getType() == 105) {

			// The version sent with the device info is the MIDlet-Version property with the build
			// appended after a hyphen. For example, version 1.2 and build 345 give '1.2-345'.
			String appBuild = strings.getValue("build");
			String appVersion = AppMIDlet.getInstance().getAttribute("MIDlet-Version", 9, 0);
			appVersion += "-" + appBuild;

			String deviceModel = strings.getValue("device");
			String widthsize = Integer.toString(client.getPrefs().getScreenWidth());
			String heightsize = Integer.toString(client.getPrefs().getScreenHeight());

			// The device info is set on the service client before panel 6 opens and the service
			// request starts, so the request carries it.
			client.getServiceClient().setDeviceInfo(deviceModel, appVersion, widthsize, heightsize);

			navigator.showPanel(6, true);
			client.startServiceRequest();
			return;
		}

		if (event.getType() == 103) {
			ChatView tree = navigator.getChatSwitcher().getCurrentChat();
			// Only chats that implement ActionListener have an input field whose multi-tap state
			// can be reset; for others the command does nothing.
			if (tree instanceof ActionListener) {
				MultiTapTextField emsg = ((ActionListener) tree).getInput();
				emsg.resetMultiTap();
			}
			return;
		}

		// Panel 15 takes the picture and the previous panel returns. Command 93 then asks the
		// capture to confirm with 'imageok'.
		if (event.getType() == 87) {
			((ImageCapture) navigator.getPanel(15).getContent()).capture();

			navigator.showPanel(navigator.getPreviousPanel(), true);
			return;
		}

		if (event.getType() == 93) {
			((ImageCapture) navigator.getPanel(15).getContent()).confirm("imageok");

			return;
		}

		// Panel 20 follows the same capture-then-confirm steps as panel 15, with the 'tp_ok' id
		// and the recipient set by command 90.
		if (event.getType() == 92) {
			((ImageCapture) navigator.getPanel(20).getContent()).capture();

			navigator.showPanel(navigator.getPreviousPanel(), true);
			return;
		}

		if (event.getType() == 91) {
			((ImageCapture) navigator.getPanel(20).getContent()).confirm("tp_ok");

			return;
		}

		if (event.getType() == 86) {
			navigator.showPanel(14, true);
			return;
		}

		if (event.getType() == 85) {
			navigator.showPanel(navigator.getPreviousPanel(), true);
			return;
		}

		//recover password by email
		if (event.getType() == 109) {
			// The trimmed entry must be 5 to 20 characters long. For example, 'ab@c' (4) or a
			// 21-character entry gets the alert, and no request is sent.
			String email = ((TextField) navigator.getPanel(14).getContent().find("username")).getText().trim();
			if (email.length() < 5 || email.length() > 20) {
				AlertDialog d = new AlertDialog("", strings.get("%TXT_INVALIDENTRY%"), Resources.getInstance().get("%TXT_LOGINNAME_LENGTH%"), "warning", 0, this, null);
				navigator.getDialogs().show(d);
				return;
			}

			navigator.showPanel(navigator.getPreviousPanel(), true);
			// The pending list is emptied and a fresh connection created before the request is
			// added, so the password request is the only pending entry.
			Vector pendingList = MessengerManager.getInstance().getPendingList();
			pendingList.removeAllElements();
			MessengerManager.getInstance().createConnection();
			pendingList.addElement(MessengerManager.getInstance().getConnection().requestPassword(email));

			AlertDialog d = new AlertDialog("ea_forgot_go", strings.get("%TXT_FORGOTMAILSENT%"), Resources.getInstance().get("%TXT_FORGOTMAILSENT_M%"), "info", 0, this, null);
			navigator.getDialogs().show(d);
			return;
		}

		if (event.getType() == 83) {
			navigator.showPanel(10, true);
			return;
		}
		if (event.getType() == 84) {
			navigator.showPanel(9, true);
			navigator.setFocus(navigator.getPanel(9).getContent().find("username"));
			return;
		}

		if (event.getType() == 101) {
			dialogs.close(true);
			// The 'ea_choice' dialog is answered in the dialog section: type 8 goes to command 83
			// (panel 10) and any other answer to command 84 (panel 9).
			AlertDialog d = new AlertDialog("ea_choice", strings.get("%TXT_EBUDDYACCOUNT%"), Resources.getInstance().get("%TXT_SUREID%"), "info", 1, this, null);
			navigator.getDialogs().show(d);
			return;
		}

		if (event.getType() == 52) {
			// The service client is aborted before panel 7 opens again.
			client.getServiceClient().abort();
			navigator.showPanel(7, true);
			return;
		}

		if (event.getType() == 51) {
			ChoiceField l = (ChoiceField) navigator.getPanel(7).getContent().find("language");
			// The label of the selected language is shown for confirmation. Its index is reused in
			// the 'confirmlanguage' branch to pick the language code.
			TextItem litem = (TextItem) l.getModel().getItems().elementAt(l.getModel().getSelectedIndex());
			AlertDialog d = new AlertDialog("confirmlanguage", strings.get("%TXT_SURE%"), litem.getText(), "question", 2, this, null);
			 
			dialogs.show(d);
			return;
		}

		//go to language panel
		if (event.getType() == 49) {
			navigator.showPanel(7, true);
			return;
		}

		if (event.getType() == 50) {
			// Dialogs are closed first. If the platform request throws, the exception is swallowed
			// and requestExit, which follows in the same try, is skipped.
			dialogs.close(false);
			 
			//try to open browser app
			try {
				AppMIDlet.getInstance().platformRequest("http://m.messenger.example");
				client.requestExit();
			} catch (Exception e) {
			}
			return;
		}

		if (event.getType() == 55) {
			// Reconnecting is switched off before cancelling, and all accounts are signed out in
			// the account view.
			navigator.setReconnecting(false);

			// cancel connecting tasks
			client.getConnection().cancel(false);

			accountView.signOutAll();
			return;
		}

		if (event.getType() == 56) {
			navigator.setReconnecting(false);

			// remove all accounts
			while (!sessions.isEmpty()) {
				Session session = (Session) sessions.firstElement();
				accountView.refreshSession(session, false);
				
				client.removeSession(session);
			}

			ItemList connection;
			// An existing connection is disconnected and stopped before the client's reference is
			// set to null. With no connection only the reference clearing is skipped.
			if ((connection = client.getConnection()) != null) {
				connection.disconnect();
				connection.stop(false);
				client.setConnection(null); //avoid holding refs on old object
			}

			// The active session is cleared and panel 10 is shown, leaving no account state
			// behind.
			navigator.setActiveSession(null);
			navigator.showPanel(10, true);
			return;
		}

		if (event.getType() == 3) {
			dialogs.close(true);

			//if there is a survey, the user is pointed to it upon signout
			if (client.getSurveyUrl() != null) {
				String txt = strings.get("%TXT_SURVEYSIGNOUT%") + " '" + client.getSurveyName() + "'. " + strings.get("%TXT_PARTICIPATE%");
				dialogs.show(new AlertDialog("surveyexit", strings.get("%TXT_T_SURETOSIGNOUT%"), txt, "warning", 1, this, null));

			} else {
				//find pending bar of the splash panel
				PendingBar barPb = client.getPendingBars().find(1);

				//warning dialog
				AlertDialog d = new AlertDialog("exit", strings.get("%TXT_T_SURETOSIGNOUT%"), strings.get("%TXT_SURETOSIGNOUT%"), "warning", barPb == null ? 1 : 8, this, barPb);
				 
				if (barPb != null) {
					// Bar type 0 gets a progress view and type 1 an indefinite one, both as wide
					// as the dialog. Any other type appends nothing.
					if (barPb.getType() == 0) {
						ProgressBarView pb = new ProgressBarView(barPb);
						pb.setWidth(d.getWidth());
						d.append(pb);
					} else if (barPb.getType() == 1) {
						IndefiniteBarView pb = new IndefiniteBarView(barPb);
						pb.setWidth(d.getWidth());
						d.append(pb);
					}
				}

				dialogs.show(d);
			}
			return;
		}

		if (event.getType() == 38) {
			navigator.showPanel(4, true);
			return;
		}

		if (event.getType() == 5) {
			// Type 5 clears the dialog menu.
			dialogs.setMenu(null);
			
			return;
		}

		if (event.getType() == 77) {
			connectAndShowAccounts();
			return;
		}

		//sign in to selected account
		if (event.getType() == 75) {
			dialogs.close(true);

			Session fs;
			// Signing in needs a session selected in the accounts panel. The menu closes either
			// way.
			if ((fs = navigator.getAccountsPanel().getSelectedSession()) != null) {
				signInAccount(fs);
			}
			navigator.closeMenu();
			return;
		}

		//sign out from selected account
		if (event.getType() == 76) {
			dialogs.close(true);

			Session fs;
			if ((fs = navigator.getAccountsPanel().getSelectedSession()) != null) {
				// Signing out the selected session uses the same steps as the sign-out button:
				// clear if the provider requires it, then signOut, then refresh the view.
				if (fs.getProvider().clearsOnSignOut()) {
					client.clearSession(fs);
				}
				client.getConnection().signOut(fs);
				accountView.refreshSession(fs, true);
			}

			navigator.closeMenu();
			return;
		}

		if (event.getType() == 79) {
			dialogs.close(true);

			// Panel 12 is shown and the accounts list refreshed only when addAccount accepted the
			// entry.
			if (addAccount(false)) {
				navigator.showPanel(12, true);
				navigator.getAccountsPanel().refresh();
			}
			return;
		}

		if (event.getType() == 69) {
			dialogs.close(true);

			navigator.showSettings("settings_accounts", "settings_accounts_main");
			navigator.clearHistory();
			// The add-account form is reset: user name cleared with validity 2, password cleared,
			// and the provider choice back to its first entry.
			TextField t = (TextField) navigator.getSettingsForm("addaccount_ea").find("username");
			t.setText("");
			t.setValidity(2);
			t = (TextField) navigator.getSettingsForm("addaccount_ea").find("password");
			t.setText("");
			ChoiceField l = (ChoiceField) navigator.getSettingsForm("addaccount_ea").find("provider");
			l.setSelectedIndex(0);
			l.update();
			return;
		}

		if (event.getType() == 66) {
			dialogs.close(true);

			// Focus goes to the provider choice, the first field that decides the titles of the
			// others.
			navigator.showSettings("settings_accounts", "addaccount_ea");
			ChoiceField t = (ChoiceField) navigator.getSettingsForm("addaccount_ea").find("provider");
			navigator.setFocus(t);
			return;
		}

		//remove account confirm
		if (event.getType() == 67) {
			dialogs.close(true);

			Session o;
			// The remove confirmation carries the selected session as its data. The
			// 'remove_account' branch reads it back when the answer is type 8.
			if ((o = navigator.getAccountsPanel().getSelectedSession()) != null) {
				String message = strings.get("%TXT_SURETOREMOVE%") + "\n" + o.getUser();
				AlertDialog d = new AlertDialog("remove_account", strings.get("%TXT_T_SURETOREMOVE%"), message, "warning", 1, this, o);
				dialogs.show(d);
			}
			return;
		}

		if (event.getType() == 63) {
			dialogs.close(true);

			// Type 63 adds from panel 18 and type 64 from the settings form. addAccount records
			// which one in addAccountMode.
			addAccount(false);
			return;
		}

		if (event.getType() == 64) {
			dialogs.close(true);

			addAccount(true);
			return;
		}

		if (event.getType() == 57) {
			// The event is tracked and dialogs closed before the display is given a null current
			// screen.
			Tracker.getInstance().track("minimize");
			dialogs.close(true);
			AssetLoader.getDisplay(AppMIDlet.getInstance()).setCurrent(null);
			return;
		}

	   //quit confirm
	   if (event.getType() == 54) {
			dialogs.close(true);

			// The 'terminate' dialog exits the client only when the answer is type 8.
			dialogs.show(new AlertDialog("terminate", strings.get("%TXT_T_SURETOSIGNOUT%"), strings.get("%TXT_SURETOSIGNOUT%"), "warning", 1, this, null));
			return;
	   }

	   if (event.getType() == 4) {
			navigator.showStatusMenu();
			return;
	   }

		//send the text typed into the chat
		if (event.getType() == 23) {
			// Only with direct input and a chat that has its own input is the text taken from that
			// field. The field is cleared and composing reset before sending.
			boolean directInput = client.getPrefs().isDirectInput();
			ChatView tree = navigator.getChatSwitcher().getCurrentChat();
			Conversation coti = null;
			String text = null;
			if (directInput && (tree instanceof ActionListener)) {
				ActionListener oit = (ActionListener) tree;
				text = oit.getInput().getText();
				coti = (Conversation) tree.getModel();
				oit.getInput().setText("");
				oit.setComposing(false);
			}

			// Nothing is sent without such a field. The id passed is the conversation id, or the
			// buddy name for a conversation without one, which is the key sendChatMessage uses.
			if (coti == null)
				return;
			sendChatMessage(text, coti.getId() == null ? coti.getBuddy() : coti.getId(), coti.getSession(), coti.getBuddyItem());
			return;
		}

		//pick from contacts tree
		if (event.getType() == 78) {
			dialogs.close(true);

			// The contact picked from the tree arrives as the event argument and is opened like a
			// tree selection.
			openBuddyChat((ItemView) event.getArgument());
			return;
		}

		//go to chat view
		if (event.getType() == 22) {
			ChatView chat = navigator.getChatSwitcher().getCurrentChat();
			Conversation coti = (Conversation) chat.getModel();
			ItemView eb = null;
			if (event.getData() instanceof ItemView) {
				eb = (ItemView) event.getData();
			}

			// The chat bar is filled from the current conversation. The pending id falls back to
			// the buddy when there is no conversation id, and the item is the event data when it
			// is an ItemView, otherwise null.
			String id = coti.getId() == null ? coti.getBuddy() : coti.getId();
			navigator.getChatBar().setPendingId(id);
			navigator.getChatBar().setItem(eb);
			navigator.getChatBar().setSession(coti.getSession());

			if (chat.getItems().size() > 0 && chat.getItems().lastElement() instanceof MessageItem) {
				// The text of a last chat item that is a message becomes the bar's subject; an
				// empty chat, or one ending in a picture, participants or a button, gets none.
				MessageItem last = (MessageItem) chat.getItems().lastElement();
				navigator.getChatBar().setSubject(last.getText());
			} else {
				navigator.getChatBar().setSubject("");
			}

			((EmoticonSelector) navigator.getForm("emoselect")).setTarget(coti.getSession().getProvider(), null);
			navigator.showPanel(1, true);

			//load last or request
			if (coti.getParticipants().size() >= 2) {
				if (coti.getId() != null) {
					client.getConnection().setConversationOpen(coti, true);
				}
				return;
			}

			//if single user, start now normally
			ItemView ci = coti.getBuddyItem();
			if (ci != null) {
				client.getConnection().setChatOpen(ci, true);
			}
			return;
		}

		if (event.getType() == 14) {
			navigator.loadGeneralSettings();
			navigator.showSettings("settings_general", "settings_general_main");
			return;
		}

		if (event.getType() == 15) {
			navigator.getContactsTree().goBack();
			return;
		}

		if (event.getType() == 17) {
			ChatView chat;
			// With a target chat the emoticon form is left and that chat is shown on panel 0.
			// Without one, panel 1 with the chat bar is shown.
			if ((chat = ((EmoticonSelector) navigator.getCurrentItem()).getTargetChat()) != null) {
				navigator.showForm("contactstree", "contactstree_main", false);
				((ChatSwitcher) navigator.getPanel(0).getContent()).showChat(chat);
				return;
			}
			navigator.showForm("contactstree", "contactstree_main", false);
			navigator.showPanel(1, true);
			return;
		}

		//emoticon selected
		if (event.getType() == 16) {
			// The selected code goes into the chat bar when there is no target chat. With a target
			// it is appended to the chat's input under direct input, or sent at once as a
			// sourceless type-2 event, which sends the bar's pending chat.
			String code = ((EmoticonSelector) navigator.getCurrentItem()).getSelectedText();
			ChatView chat;
			if ((chat = ((EmoticonSelector) navigator.getCurrentItem()).getTargetChat()) == null) {
				navigator.getChatBar().insertText(code);
				navigator.showForm("contactstree", "contactstree_main", false);
				navigator.showPanel(1, true);
				return;
			}
			navigator.showForm("contactstree", "contactstree_main", false);
			((ChatSwitcher) navigator.getPanel(0).getContent()).showChat(chat);
			if (!(chat instanceof ActionListener) || !client.getPrefs().isDirectInput()) {
				handleEvent(new Event(null, 2, code));
				return;
			}
			((ActionListener) chat).getInput().appendText(code);
			navigator.showPanel(0, false);
			navigator.setFocus(chat.getFocusItem());
			return;
		}

		if (event.getType() == 102) {
			// From panel 2 this returns to the general settings; otherwise to the previous panel.
			if (navigator.getCurrentPanel() == 2) {
				navigator.showSettings("settings_general", "settings_general_main");
				return;
			}
			navigator.showPanel(navigator.getPreviousPanel(), true);
			return;
		}

		if (event.getType() == 29) {
			Conversation coti = (Conversation) navigator.getChatSwitcher().getCurrentChat().getModel();
			
			// The chat bar is prepared with no item, so if the emoticon ends up in the bar,
			// sending it uses the pending id. The selector targets this conversation's view.
			String id = coti.getId() == null ? coti.getBuddy() : coti.getId();
			navigator.getChatBar().setPendingId(id);
			navigator.getChatBar().setItem(null);
			navigator.getChatBar().setSession(coti.getSession());
			
			dialogs.close(false);

			((EmoticonSelector) navigator.getForm("emoselect")).setTarget(coti.getSession().getProvider(), coti.getView());
			navigator.showForm("contactstree", "emoselect", true);
			return;
		}

		if (event.getType() == 40) {
			Conversation coti = (Conversation) navigator.getChatSwitcher().getCurrentChat().getModel();

			String id = coti.getId() == null ? coti.getBuddy() : coti.getId();
			navigator.getChatBar().setPendingId(id);
			navigator.getChatBar().setItem(null);
			navigator.getChatBar().setSession(coti.getSession());

			dialogs.close(false);

			// lastChat is recorded so the quick text command can return to this chat after a text
			// is chosen.
			lastChat = navigator.getChatSwitcher().getCurrentChat();

			navigator.showForm("contactstree", "quicktexts", true);
			return;
		}
 
		//send nudge
		if (event.getType() == 30) {
			dialogs.close(false);
			
			Conversation conv = (Conversation) navigator.getChatSwitcher().getCurrentChat().getModel();
			// The nudge is sent first and then shown in the chat as a local line.
			client.getConnection().sendNudge(conv);
			navigator.addMessage(navigator.getChatSwitcher().getCurrentChat(), "`c808080`" + strings.get("%TXT_YOUSENTNUDGE%"), null);

			navigator.closeMenu();
			return;
		}

		//remove conversation
		if (event.getType() == 32) {
			dialogs.close(false);
			
			ChatView tree = navigator.getChatSwitcher().getCurrentChat();
			Conversation coti = (Conversation) tree.getModel();

			if (tree instanceof ActionListener) {
				ActionListener oit = (ActionListener) tree;

				// Composing is reset before the chat goes away, and recent chats get the buddy
				// item recorded.
				if (oit.isComposing()) {
					oit.setComposing(false);
				}

				if (oit.isRecent()) {
					RecentChatsManager.getInstance().recordChat(coti.getBuddyItem());
				}
			}

			// The connection is told about the close only when the provider reports chat closes or
			// the conversation has an id. The conversation leaves the list before its view leaves
			// the switcher.
			if (coti.getSession().getProvider().reportsChatClose() || coti.getId() != null) {
				client.getConnection().closeConversation(coti);
			}

			navigator.getConversations().removeElement(coti);
						
			navigator.getChatSwitcher().removeChat(navigator.getChatSwitcher().getCurrentChat());
			return;
		}

		if (event.getType() == 33) {
			showAddBuddy(event);

			return;
		}

		//delete buddy confirm
		if (event.getType() == 34) {
			dialogs.close(false);

			ItemView item = (ItemView) event.getArgument();
			// The buddy goes into the dialog data and the 'delete' branch reads it back. The user
			// name follows the question on its own line.
			AlertDialog d = new AlertDialog("delete", strings.get("%TXT_T_SURETODELETE%"), strings.get("%TXT_SURETODELETE%") + "\n" + item.getUser(), "warning", 1, this, item);
			dialogs.show(d);
			return;
		}

		if (event.getType() == 35) {
			dialogs.close(false);

			ItemView item = (ItemView) event.getArgument();
			// Blocking toggles: each call flips the flag and sends the whole buddy to the
			// connection.
			item.setBlocked(!item.isBlocked());

			client.getConnection().updateBuddy(item);

			navigator.closeMenu();
			return;
		}

		if (event.getType() == 31) {
			showInviteBuddies();
			return;
		}
 
		if (event.getType() == 26) {

			//view properties
			Panel profile = navigator.getForm("profile");

			TextItem l = (TextItem) profile.find("displayname");
			TextItem l_ID = (TextItem) profile.find("passport");
			TextItem l_STATUS = (TextItem) profile.find("profilestatus");
			TextItem msgTitle = (TextItem) profile.find("pmsg_title");
			TextItem msg = (TextItem) profile.find("pmsg");

			// The buddy is the event argument, and every profile field is overwritten on each
			// call, so nothing from the previous buddy remains.
			ItemView oic = (ItemView) event.getArgument();

			//set picture
			ProfilePicture pi = (ProfilePicture) profile.find("picture");
			pi.setBuddy(oic);
			String url = oic.getPictureUrl();
			// A known picture URL is used directly; otherwise the connection is asked for the
			// picture, and load runs in both cases.
			if (url != null) {
				pi.setUrl(url);
			} else {
				client.getConnection().requestPicture(oic);
			}

			pi.load();
			pi.setEditable(false);
			pi.setLayout(1);
			pi.setStyle(2);

			//set title
			l_STATUS.setText(oic.getStatusText());

			//set nick
			l.setText(oic.getNick());
			l.setTextColor(0x999999);

			//set username
			l_ID.setText(oic.getUser());
			l_ID.setTextColor(0x999999);

			//set message
			String stmsg = oic.getStatusMessage();

			// The status message is shown only when the buddy is neither unauthorized nor pending
			// and the message is non-empty. Otherwise title and text are hidden and the text
			// cleared.
			if (oic.getStatus() != Status.UNAUTHORIZED && oic.getStatus() != Status.PENDING
					&& (stmsg != null) && (stmsg.length() > 0)) {
				msgTitle.setVisible(true);
				msg.setVisible(true);
				msg.setText(stmsg);
				msg.setTextColor(0x999999);
			} else {
				msgTitle.setVisible(false);
				msg.setVisible(false);
				msg.setText("");
			}

			// lastChat lets command 27 return to the chat the profile was opened from.
			lastChat = navigator.getChatSwitcher().getCurrentChat();

			navigator.showForm("contactstree", "profile", true);
			Tracker.getInstance().track("viewprofile");
			
			return;
		}
		
		//send a picture to a buddy
		if (event.getType() == 90) {

			ItemView oic = (ItemView) event.getArgument();

			// The capture is started before the recipient is set. uploadImage later reads the
			// recipient from the same panel 20 capture.
			navigator.showPanel(20, true);
			((ImageCapture) navigator.getPanel(20).getContent()).start();
			
			((ImageCapture) navigator.getPanel(20).getContent()).setRecipient(oic);

			return;
		}
		
		if (event.getType() == 27) {

			ProfilePicture pi = (ProfilePicture) navigator.getForm("profile").find("picture");
			// The picture is cleared when leaving the profile, so the next profile does not show
			// it while its own picture loads.
			pi.setPicture(null); //clear image from profile view
			
			navigator.showForm("contactstree", "contactstree_main", true);
			navigator.getChatSwitcher().showChat(lastChat);

			return;
		}

		if (event.getType() == 21) {
			navigator.showForm("contactstree", "contactstree_main", true);
			return;
		}

		if (event.getType() == 37) {
			//go back to the view
			if (!lastChat.toString().equals("contactstree")) {
				navigator.showForm("contactstree", "contactstree_main", false);
				navigator.getChatSwitcher().showChat(lastChat);
			} else {
				navigator.showForm("contactstree", "contactstree_main", true);
			}
			return;
		}

		if (event.getType() == 36) {
			//invite the selected buddies to a conference
			inviteToConference();

			// After the invitations the contacts form returns and lastChat, recorded by
			// showInviteBuddies, is shown again.
			navigator.showForm("contactstree", "contactstree_main", false);
			navigator.getChatSwitcher().showChat(lastChat);
			
			return;
		}

		if (event.getType() == 39) {
			navigator.showPanel(navigator.getPreviousPanel(), true);
			return;
		}

		if (event.getType() == 41) {
			dialogs.close(false);

			ChatView chat = navigator.getChatSwitcher().getCurrentChat();
			Conversation coti = (Conversation) chat.getModel();

			// The first participant item is the ScrollText that lists names. The chat temporarily
			// shows the conversation's participant items until command 42 restores the messages.
			ScrollText view = (ScrollText) coti.getParticipantItems().firstElement();
			// Integer.toString(0x000000, 16) yields '0', so the text starts with the token '`c0`'
			// before the title.
			StringBuffer text = new StringBuffer("`c" + Integer.toString(
					0x000000, 0x10) + "`" + strings.get("%TXT_PARTICIPANTS%") + "\n\n");

			for (Enumeration en = coti.getParticipants().elements(); en.hasMoreElements();) {
				String user = (String) en.nextElement();

				// Each participant is listed by nick when found in the buddy list for this
				// session, otherwise by raw user name, one per line.
				ItemView item = client.getBuddyList().find(user, coti.getSession());
				text.append(item == null ? user : item.getNick());
				text.append('\n');
			}

			view.setText(text.toString());
			chat.setItems(coti.getParticipantItems());

			//make chat box readonly
			MultiTapTextField emsg;
			// The current chat must implement ActionListener for this cast. Its input is made
			// read-only while the participant list is shown.
			if ((emsg = ((ActionListener) chat).getInput()) != null) {
				emsg.setReadOnly(true);
			}

			navigator.getChatSwitcher().relayout();
			//move focus to the text view
			navigator.setFocus(view);
			chat.setScrollX(0);
			chat.setScrollY(0);

			return;
		}

		if (event.getType() == 42) {
			
			ChatView chat = navigator.getChatSwitcher().getCurrentChat();
			Conversation coti = (Conversation) chat.getModel();

			// The conversation's messages replace the participant list, and the input becomes
			// editable again.
			Vector q = coti.getMessages();
			chat.setItems(q);

			//make chat box editable again
			MultiTapTextField emsg;
			if ((emsg = ((ActionListener) chat).getInput()) != null) {
				emsg.setReadOnly(false);
			}

			navigator.getChatSwitcher().relayout();
			navigator.setFocus(chat.getFocusItem());

			return;
		}

		if (event.getType() == 45) {
			// From panel 2 the about text (the version) opens inside the settings; otherwise panel 3
			// opens with its text focused and relaid out first.
			if (navigator.getCurrentPanel() == 2) {
				((ScrollText) navigator.getSettingsForm("aboutpanel").find("text")).setText(client.getVersion());
				navigator.showSettings("settings_general", "aboutpanel"); 
				return;
			}
		 
			ScrollText dt = (ScrollText) navigator.getPanel(3).getContent().find("text");
			dt.setText(client.getVersion());
			navigator.getPanel(3).setFocusItem(dt);
			navigator.getPanel(3).getContent().relayout();

			navigator.showPanel(3, true);
		
			return;
		}

		//Send SMS invitation
		if (event.getType() == 46) {
			 
			// Type 46 builds the SMS form in invite mode and type 96 in plain message mode; each
			// is tracked under its own name.
			showSmsInvite(event);
			Tracker.getInstance().track("smsinvite");

			return;
		}

		if (event.getType() == 47) {
			 
			client.startServiceRequest();
			navigator.showPanel(6, true);

			return;
		}

		if (event.getType() == 48) {
			// The service request is stopped and aborted, any connection stopped and dropped, and
			// then the failure alert is shown.
			client.stopServiceRequest();
			
			client.getServiceClient().abort();

			ItemList connection;
			if ((connection = client.getConnection()) != null) {
				connection.stop(true);
			}

			client.setConnection(null);

			AlertDialog d = new AlertDialog("connTestFailed", strings.get("%TXT_CT_FAILED1%"), strings.get("%TXT_CT_FAILED2%"), "warning", 5, this, null);
			 
			dialogs.show(d);

			return;
		}
			
		if (event.getType() == 73) {
			cancelConnection();

			return;
		}

		//add buddy
		if (event.getType() == 20) {
			TextField te = (TextField) navigator.getForm("add_buddy").find("username");
			ChoiceField ac = (ChoiceField) navigator.getForm("add_buddy").find("buddysession");
			// The user name is checked by the selected session's provider. An invalid name shows
			// the alert and keeps the form open.
			Session fs = (Session) ac.getModel().getSelected();
			String username = te.getText();

			//validate username
			if (fs.getProvider().isValidUser(username)) {
				ChoiceField s = (ChoiceField) navigator.getForm("add_buddy").find("buddygroup");
				String groupId = "";
				// The group id stays empty when the group choice is hidden or the chosen group's
				// id is empty.
				if (s.isVisible()) {
					BuddyGroup ict = (BuddyGroup) s.getModel().getSelected();
					if (!ict.getId().equals("")) {
						groupId = ict.getId();
					}
				}

				client.getConnection().addBuddy(fs, username, groupId);
			} else {
				dialogs.show(new AlertDialog("invalidbuddy", strings.get("%TXT_T_NOTADDBUDDY%"), strings.get("%TXT_INVALIDENTRY%"), "warning", 0, this, null));
				return;
			}

			navigator.showForm("contactstree", "contactstree_main", true);
			return;
		}

		if (event.getType() == 19) {
			saveGeneralSettings();
			return;
		}

		if (event.getType() == 25) {
			// The quick text items are made non-editable again before the previous panel returns.
			setQuickTextsEditable(false);
			navigator.showForm("contactstree", "contactstree_main", false);
			navigator.showPanel(navigator.getPreviousPanel(), true);
			return;
		}

		//quicktext selected
		if (event.getType() == 24) {
			Tracker.getInstance().track("qtext");
			String text = ((TextItem) navigator.getCurrentItem()).getText();
			// When the previous panel is 1 the text is inserted into the chat bar. Otherwise it
			// goes to lastChat's input under direct input, or is sent at once as a sourceless
			// type-2 event.
			if (navigator.getPreviousPanel() != 1) {
				navigator.showForm("contactstree", "contactstree_main", false);
				if (lastChat != null) {
					navigator.getChatSwitcher().showChat(lastChat);
					if (lastChat instanceof ActionListener && client.getPrefs().isDirectInput()) {
						((ActionListener) lastChat).getInput().appendText(text);
						navigator.getChatSwitcher().showChat(lastChat);
						navigator.showPanel(0, false);
						navigator.setFocus(lastChat.getFocusItem());
						return;
					}
				}
				handleEvent(new Event(null, 2, text));
				return;
			}
			navigator.showForm("contactstree", "contactstree_main", false);
			if (lastChat != null) {
				navigator.getChatSwitcher().showChat(lastChat);
			}
			navigator.getChatBar().insertText(text);
			navigator.showPanel(navigator.getPreviousPanel(), true);
			return;
		}

		if (event.getType() == 2) {
			 
			showAccountEdit(event);
			return;
		}

		//register a new account
		if (event.getType() == 58) {
			Component invalid;
			// findInvalid returns the first invalid component of panel 9. That component gets
			// focus instead of registering; with none, registration proceeds.
			if ((invalid = FocusManager.findInvalid(navigator.getPanel(9).getContent())) == null) {
				settings.saveSettings();
				client.setRegistering(true);
				TextField username = (TextField) navigator.getPanel(9).getContent().find("username");
				TextField password = (TextField) navigator.getPanel(9).getContent().find("password");
				TextField email = (TextField) navigator.getPanel(9).getContent().find("email");
				String login = username.getText();
				String pass = password.getText();
				String mail = email.getText();
				boolean newsletter = ((CheckBox) navigator.getPanel(9).getContent().find("newsletter")).isChecked();
				RadioGroup gender = (RadioGroup) navigator.getPanel(9).getContent().find("gender");
				TextField age = (TextField) navigator.getPanel(9).getContent().find("age");
				Integer years = null;
				// An age that is not a number leaves years null, and the account then gets no
				// birth date.
				try {
					years = new Integer(Integer.parseInt(age.getText()));
				} catch (Exception e) {
				}
				RalnerexAccount account = new RalnerexAccount(login, pass);
				account.setEmail(mail);
				// Gender is 'M' when the radio value is "M", 'F' for any other choice; with no
				// choice it stays unset.
				account.setGender(gender.getValue() == null ? (char) 0 : "M".equals(gender.getValue()) ? 'M' : 'F');
				account.setNewsletter(newsletter);
				if (years != null) {
					// The birth date is derived from today and the age: day and month are today's
					// (Calendar.MONTH is zero-based, hence +1), and the year is the current year
					// minus the age. For example, age 30 in year Y gives Y-30.
					account.setBirthDay(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
					account.setBirthMonth(Calendar.getInstance().get(Calendar.MONTH) + 1);
					account.setBirthYear(Calendar.getInstance().get(Calendar.YEAR) - years.intValue());
				}
				// The account is stored and the preferences saved before the new connection is
				// created. The registration listener is set before login is queued, so it receives
				// the login result.
				client.setAccount(account);
				client.getPrefs().saveSettings();
				Vector pendingList = client.getPendingList();
				pendingList.removeAllElements();
				client.createConnection();
				RegistrationListener listener = new RegistrationListener(this);
				client.setListener(listener);
				pendingList.addElement(client.getConnection().login());
				navigator.showPanel(11, true);
				return;
			}
			navigator.setFocus(invalid);
			return;
		}

		if (event.getType() == 59) {
			navigator.openPanel(10, true);
			return;
		}

		if (event.getType() == 65) {
			logIn();
			return;
		}

		if (event.getType() == 62) {
			Component logo = navigator.getPanel(24).getContent().find("networks_logo");
			if (logo instanceof ImageItem) {
				((ImageItem) logo).setImage(null);
			}
			((CheckBox) navigator.getPanel(10).getContent().find("remember")).setChecked(true);
			navigator.showPanel(9, true);
			return;
		}

		if (event.getType() == 70) {

			// Any connection is stopped and dropped before panel 9 is shown.
			if (client.getConnection() != null) {
				client.getConnection().stop(true);
			}
			client.setConnection(null);
			navigator.showPanel(9, true);
			return;
		}

		if (event.getType() == 72
				|| event.getType() == 13) {
			navigator.showSettings("settings_accounts", "settings_accounts_main");
			return;
		}

		//save settings
		if (event.getType() == 12) {
			// A failed save stays on the edit form, where saveRalnerexAccount has marked the invalid
			// fields.
			if (saveRalnerexAccount()) {
				navigator.showSettings("settings_accounts", "settings_accounts_main");
				return;
			} else {
				navigator.showSettings("settings_accounts", "edit_ralnerex");
				return;
			}
		}
		
		if (event.getType() == 82) {
			navigator.showSettings("settings_accounts", "settings_accounts_main");
			return;
		}
		
		if (event.getType() == 71) {
			// The result is ignored because savePresenceAccount always returns true.
			savePresenceAccount();
			navigator.showSettings("settings_accounts", "settings_accounts_main");
			return;
		}
		
		if (event.getType() == 74) {
			// A failed network save keeps the edit form; saveNetworkAccount has already shown the
			// alert.
			if (saveNetworkAccount()) {
				navigator.showSettings("settings_accounts", "settings_accounts_main");
				return;
			} else {
				return;
			}
		}
		
		//download emoticons
		if (event.getType() == 88) {
			((EmoticonSelector) navigator.getForm("emoselect")).setDownloading(true);
			navigator.showForm("contactstree", "emoselect", true);
			dialogs.show(new NotificationPopup("emo_dl_started", "info", strings.get("%TXT_DOWNLOADING_EMO%"), this, null, dialogs));

			// The downloading flag and the popup are set before the download starts. A sourceless
			// event of type 31 or 32 later clears the flag.
			String serverDetails = Emoticons.getPackUrl(((EmoticonSelector) navigator.getForm("emoselect")).getPack());
			client.getEmoticonLoader().download(this, serverDetails);

			return;
		}

		if (event.getType() == 89) {
			navigator.showForm("contactstree", "emoselect", true);
			return;
		}
		
		//edit quicktexts
		if (event.getType() == 81) {
			// From panel 2 lastChat is cleared and the quick texts become editable. From a chat
			// the current chat is recorded so command 24 can return to it.
			if (navigator.getCurrentPanel() == 2) {
				lastChat = null;
				setQuickTextsEditable(true);
			} else {
				lastChat = navigator.getChatSwitcher().getCurrentChat();
			}
			navigator.showForm("contactstree", "quicktexts", true);
			return;
		}

		if (event.getType() == 80) {
			((QuickTextItem) navigator.getCurrentItem()).edit();
			return;
		}

		if (event.getType() == 95) {
			
			// The current item must be a ChoiceButton. Commands 95 is reached from the
			// ChoiceButton branch of handleEvent.
			ChoiceButton choice = (ChoiceButton) navigator.getCurrentItem();
			choice.activate();
			
			navigator.closeMenu();
			return;
		}

		if (event.getType() == 96) {
			showSmsInvite(event);
			Tracker.getInstance().track("smsoffline");
			return;
		}

		if (event.getType() == 98) {
			navigator.showForm("contactstree", "contactstree_main", true);
			return;
		}

		if (event.getType() == 97) {
			sendSms();
			return;
		}

		if (event.getType() == 99) {
			Object data = event.getData();
			String text;
			// An Integer 46 in the data marks an SMS sent from the invite form, because sendSms
			// passes 46 when the instructions item is present. Any other data gets the plain
			// success text.
			if (data != null && data instanceof Integer && ((Integer) data).intValue() == 46) {
				text = strings.get("%TXT_SMSSUCCESS%");
			} else {
				text = strings.get("%TXT_SEND_SMS_SUCCESS%");
			}
			dialogs.show(new NotificationPopup("smsok", "info", text, this, null, dialogs));
			return;
		}

		if (event.getType() == 100) {
			Object data = event.getData();
			String text;
			if (data != null && data instanceof Integer && ((Integer) data).intValue() == 46) {
				text = strings.get("%TXT_SMSFAILED%");
			} else {
				text = strings.get("%TXT_SEND_SMS_FAIL%");
			}
			dialogs.show(new AlertDialog("smsfailed", strings.get("%TXT_ALERT%"), text, "warning", 0, this, null));
			return;
		}

		if (event.getType() == 106) {
			// The pending bar found by find(0) is cancelled only while the contacts tree is the
			// current item.
			if (navigator.getCurrentItem() instanceof ContactsTree) {
				PendingBar item = client.getPendingBars().find(0);
				PendingBars.cancel(item);
				return;
			}
			return;
		}

		if (event.getType() == 108) {
			navigator.closeSettings();
			return;
		}

		if (event.getType() == 110) {
			navigator.showPanel(25, true);
			return;
		}

		if (event.getType() == 111) {
			navigator.showForm("contactstree", "contactstree_main", true);
			return;
		}

		// Only dialog-result types pass beyond this point. Every command type not matched above
		// ends here.
		if (event.getType() != 8 && event.getType() != 9 && event.getType() != 6 && event.getType() != 7
				&& event.getType() != 53 && event.getType() != 10 && event.getType() != 11) {
			return;
		}

		//dialog results
		String dialogid = dialogs.getCurrentId();

		if (dialogid.equals("ea_choice")) {
			dialogs.close(false);

			if (event.getType() == 8) {
				handleEvent(new Event(navigator, 83, null));
			} else {
				handleEvent(new Event(navigator, 84, null));
			}
			return;
		}
		
		//profile picture confirm
		if (dialogid.equals("imageok")) {
			dialogs.close(false);

			ImageCapture uic = (ImageCapture) navigator.getPanel(15).getContent();
			// Any answer other than 8 retakes the picture. Type 8 clears the old profile picture
			// and uploads the new image data, then restarts the capture.
			if (event.getType() != 8) {
				//take another picture
				navigator.showPanel(15, true);
				uic.start();
				return;
			}

			ProfilePicture pi = (ProfilePicture) navigator.getSettingsForm("settings_ea_main").find("picture");
			//clear old one
			pi.setUrl(null);
			pi.reset();

			byte[] image = uic.getImageData();

			client.getConnection().uploadPicture(image);
			uic.restart();
			return;
		}

		if (dialogid.equals("tp_ok")) {
			dialogs.close(false);

			ImageCapture uic = (ImageCapture) navigator.getPanel(20).getContent();
			// Type 6 uploads, type 53 retakes on panel 20 and type 7 restarts the capture. Other
			// answers only close the dialog.
			if (event.getType() == 6) {
				uploadImage(uic);
			} else if (event.getType() == 53) {
				navigator.showPanel(20, true);

				uic.start();
			} else if (event.getType() == 7) {
				uic.restart();
			}

			return;
		}
		
		if (dialogid.equals("sendingerror")) {
			dialogs.close(false);

			ImageCapture uic = (ImageCapture) navigator.getPanel(20).getContent();
			// Type 53 retries the upload; any other answer restarts the capture.
			if (event.getType() != 53) {
				uic.restart();
			} else {
				uploadImage(uic);
			}

			return;
		}

		if (dialogid.equals("img_upload")) {
			dialogs.close(false);
			
			// Only type 7 cancels a running upload. Every answer closes the dialog.
			if (event.getType() == 7) {
				client.getConnection().cancelUpload();
			}
			 
			return;
		}

		if (dialogid.equals("remove_account")) {
			// The session from the dialog data is refreshed in the view, removed from the client
			// and then from the connection, and its row leaves the accounts panel. The dialog
			// closes on any answer.
			if (event.getType() == 8) {
				Session session = (Session) dialogs.getData();
				accountView.refreshSession(session, false);
				client.removeSession(session);
				client.getConnection().removeSession(session);
				navigator.getAccountsPanel().refresh();
			}

			dialogs.close(false);

			return;
		}

		if (dialogid.equals("updatemessage")) {
			dialogs.close(false);

			// Only type 6 opens the update URL; a failed platform request is ignored.
			if (event.getType() == 6) {
				try {
					AppMIDlet.getInstance().platformRequest(client.getConnection().getUpdateUrl());
				} catch (Exception e) {
				}
			}

			return;
		}
 
		if (dialogid.equals("delete")) {

			ItemView coti;
			if (event.getType() == 8) {
				// A deletion is sent to the connection and then removed locally, and only for type
				// 8 with a non-null buddy.
				if ((coti = (ItemView) dialogs.getData()) != null) {
					client.getConnection().deleteBuddy(coti);
					client.removeBuddy(coti);
				}
			}

			dialogs.close(false);

			return;
		}

		if (dialogid.equals("new")) {
			ItemView coti;
			coti = (ItemView) dialogs.getData();

			// Every answer responds to the request: true only for type 8, false for all other
			// result types.
			client.getConnection().answerRequest(coti.getSession(), coti.getUser(), event.getType() == 8);

			dialogs.close(false);

			return;
		}

		if (dialogid.equals("exit")) {
			// Types 8 and 11 quit. Type 11 first cancels the pending bar the dialog was built
			// with, when there is one.
			if (event.getType() == 8 || event.getType() == 11) {
				Object sel = null;
				if (event.getType() == 11 && (sel = dialogs.getData()) != null && sel instanceof PendingBar) {
					PendingBars.cancel((PendingBar) sel); //cancel connection thread
				}
				
				navigator.quit();
			}

			dialogs.close(false);
			 
			return;
		}

		if (dialogid.equals("surveyexit")) {
			// Quit runs for any answer, and the survey URL is opened only for type 8, after quit
			// has been called.
			navigator.quit();

			if (event.getType() == 8) {
				try {
					AppMIDlet.getInstance().platformRequest(client.getSurveyUrl());
				} catch (Exception e) {
				}
			}

			dialogs.close(false);

			return;
		}

		if (dialogid.equals("terminate")) {
			if (event.getType() == 8) {
				client.requestExit();
			}

			dialogs.close(false);

			return;
		}

		if (dialogid.equals("reconnecting")) {
			// Any answer to the 'reconnecting' dialog closes it and restarts the account view.
			dialogs.close(true);

			accountView.restart();
			return;
		}

		if (dialogid.equals("connectionlost")) {
			// The client stops running for any answer. Type 6 switches reconnecting on; any other
			// answer cancels the connection and signs all accounts out.
			client.setRunning(false);
			
			dialogs.close(true);
			
			if (event.getType() == 6) {
				//reconnect
				navigator.setReconnecting(true);
			} else {
				//sign out was pressed
				client.getConnection().cancel(false);
				
				accountView.signOutAll();
			}
			
			return;
		}

		if (dialogid.equals("signout")) {
			// The session to sign out is the dialog data, and it is signed out only for type 8.
			if (event.getType() == 8) {
				Session fs = (Session) dialogs.getData();

				if (fs.getProvider().clearsOnSignOut()) {
					client.clearSession(fs);
				}

				client.getConnection().signOut(fs);
				accountView.refreshSession(fs, true);
			}

			dialogs.close(false);

			return;
		}

		if (dialogid.equals("rmsfull")) {
			dialogs.close(false);
			
			return;
		}
		
		if (dialogid.equals("emopackna")) {
			dialogs.close(false);
			
			return;
		}
		
		if (dialogid.equals("emofailed")) {
			dialogs.close(false);
			
			return;
		}
		
		if (dialogid.equals("emosuccess")) {
			dialogs.close(false);
			
			return;
		}
		
		if (dialogid.equals("confirmlanguage")) {
			dialogs.close(false);

			// Only type 6 changes the language. The code comes from the service client's list at
			// the index selected on panel 7, and panel 8 is shown while the load thread runs.
			if (event.getType() == 6) {
				ChoiceField l = (ChoiceField) navigator.getPanel(7).getContent().find("language");
				String lang = (String) client.getServiceClient().getLanguages().elementAt(l.getModel().getSelectedIndex());

				final ServiceClient service = client.getServiceClient();

				navigator.showPanel(8, true);

				new LanguageLoadThread(this, service, lang).start();
			}

			return;
		}

		if (dialogid.equals("details")) {
			dialogs.close(false);
			 
			return;
		}

		if (dialogid.equals("silent_warning")) {
			dialogs.close(false);
			 
			if (event.getType() == 10) {
				//do not show the warning again
				client.getPrefs().setSilentWarning(false);
			}

			return;
		}
		
		//conference invitation
		if (dialogid.equals("invitation")) {
			// The dialog data is a Hashtable with 'session', 'room' and 'user' entries. It is read
			// before the dialog is closed.
			Hashtable pm = (Hashtable) dialogs.getData();
			dialogs.close(false);
			 
			Session session = (Session) pm.get("session");
			String cid = (String) pm.get("room");
			String sender = (String) pm.get("user");

			//find item.
			ItemView bi = client.getBuddyList().find(sender, session);

			// Any answer other than 8 declines the invitation and opens nothing.
			if (event.getType() != 8) {
				//cancel
				client.getConnection().declineInvitation(session, cid);
				
				return;
			}

			client.getConnection().acceptInvitation(session, cid);

			ChatView newTree2 = null;

			// The chat for the room is reused or created, titled with the inviter's nick or
			// 'conference'. The inviter is added as a participant, a joined line is added, and the
			// chat is shown.
			if (cid != null) {

				//find tree if exists
				if ((newTree2 = navigator.findChat(session, cid)) == null) {
					//create new tree
					newTree2 = navigator.createChat(cid, session, bi == null ? "conference" : bi.getNick(), true);
				}

				Conversation conference = (Conversation) newTree2.getModel();
				conference.addParticipant(sender, cid);
				
				String astext = bi == null ? sender : bi.getNick();
				astext += " " + strings.get("%TXT_JOINEDROOM%");

				if (astext != null) {
					navigator.addMessage(conference.getView(), "`c808080`" + astext, null);
				}

				//open chat view
				navigator.getChatSwitcher().showChat(newTree2);

			}

			return;
		}

		//dialog and no special response
		dialogs.close(false);
	}

	private boolean saveNetworkAccount() {
		// The provider choice's data is the session that showAccountEdit stored, so it is the
		// session being edited.
		Component bo = navigator.getSettingsForm("edit_network");
		ChoiceField p = (ChoiceField) bo.find("provider");
		
		String username = ((TextField) bo.find("username")).getText();
		String password = ((TextField) bo.find("password")).getText();
		boolean autosignin = ((CheckBox) bo.find("autosignin")).isChecked();

		Session fs = (Session) p.getData();
		Fonts fp;
		// Three cases follow. If the provider index changed, a new session replaces the old one.
		// If the same provider has a user that differs ignoring case, the session is renamed.
		// Otherwise only the password and auto sign-in can change.
		if ((fp = Fonts.fromIndex(p.getModel().getSelectedIndex())) != fs.getProvider()) {
			//create a new session

			Session newfs = new Session(fp, username);
			newfs.setPassword(password);
			newfs.setAutoSignIn(autosignin);

			// validate returns 0 for valid, 1 for an invalid user (the field is marked) and
			// anything else for missing details. Both failures show the alert and keep the old
			// session.
			int result = MessengerManager.validate(newfs);
			if (result != 0) {
				String msg;
				if (result == 1) {
					msg = "INVALID_EMAIL";
					((TextField) bo.find("username")).setValidity(1);
				} else {
					msg = "M_NOTALLDETAILS";
				}

				//display the error message
				dialogs.show(new AlertDialog("details", strings.get("%TXT_INVALIDENTRY%"), strings.get("%TXT_" + msg + "%"), "warning", 0, this, null));
				return false;
			}
			((TextField) bo.find("username")).setValidity(0);

			//remove old and add new
			client.getConnection().removeSession(fs);
			client.removeSession(fs);
			
			// The old session is removed from the connection and the client before the new one is
			// added. The choice's data then points to the new session, so a second save compares
			// against it.
			navigator.getAccountsPanel().addSession(newfs);
			client.getConnection().addSession(newfs, client.getAccount());
			p.setData(newfs);
		} else if (!username.toLowerCase().equals(fs.getUser().toLowerCase())) {
			//username changed
			
			if (!fs.getProvider().isValidUser(username)) {
				((TextField) bo.find("username")).setValidity(1);
				dialogs.show(new AlertDialog("invalidentry", strings.get("%TXT_INVALIDENTRY%"), strings.get("%TXT_INVALID_EMAIL%"), "warning", 0, this, null));
				return false;
			} 
				((TextField) bo.find("username")).setValidity(2);
				
				fs.setAutoSignIn(autosignin);
				// An empty field or the '********' placeholder written by showAccountEdit means no
				// new password, and an empty password is stored.
				if (password.equals("") || password.equals("********")) {
					fs.setPassword("");
				} else {
					fs.setPassword(password);
				}
				
				String newUser = username;
				//change the username
				client.getConnection().updateSession(fs, client.getAccount(), newUser);
				fs.setUser(newUser);
				
		} else {
			//user has not been changed
			if (password.equals("") || password.equals("********")) {
				// With the placeholder, the connection is updated only when auto sign-in changed;
				// a typed password always updates it.
				if (autosignin != fs.isAutoSignIn()) {
					fs.setAutoSignIn(autosignin);
					fs.setPassword("");

					client.getConnection().updateSession(fs, client.getAccount(), null);
				}
			} else {
				//new password, so change it
				fs.setAutoSignIn(autosignin);
				fs.setPassword(password);

				client.getConnection().updateSession(fs, client.getAccount(), null);
			}

		}

		return true;
	}

	private boolean savePresenceAccount() {
		Component bo = navigator.getSettingsForm("edit_presence");
		boolean autosignin = ((CheckBox) bo.find("autosignin")).isChecked();

		TextItem user = (TextItem) bo.find("username");
		Session fs = (Session) user.getData();

		// Any status other than 3 or 0 counts as signed in, matching the sign-out label
		// showAccountEdit shows for such sessions. Then only the auto sign-in flag is saved.
		if (fs.getStatus() != 3 && fs.getStatus() != 0) {
			//signed in, so only the auto sign in flag can change
			if (autosignin != fs.isAutoSignIn()) {
				fs.setAutoSignIn(autosignin);

				client.getConnection().updateSession(fs, client.getAccount(), null);
			}
		} else {
			String oldpass = ((TextField) bo.find("password")).getText();

			// A signed-out session follows the same placeholder rule as the network form: empty or
			// '********' keeps no password.
			if (oldpass.equals("") || oldpass.equals("********")) {
				if (autosignin != fs.isAutoSignIn()) {
					fs.setAutoSignIn(autosignin);
					fs.setPassword("");
					client.getConnection().updateSession(fs, client.getAccount(), null);
				}
			} else {
				//new password, so change it
				fs.setAutoSignIn(autosignin);
				fs.setPassword(oldpass);
				client.getConnection().updateSession(fs, client.getAccount(), null);
			}
		}

		// Always true, so callers treat a presence save as successful.
		return true;
	}

	private void signInAccount(Session fs) {
		// Sign-in uses the account's current status. The session is marked with status 1 and not
		// failed locally right away, before any result arrives. client.getAccount must not be
		// null.
		client.getConnection().signIn(fs, client.getAccount().getStatus());
		
		fs.setStatus(1);
		fs.setFailed(false);

		navigator.closeMenu();
	}

	//make the quicktext items editable (true) or not (false)
	private void setQuickTextsEditable(boolean editable) {
		Vector items;
		Panel q = navigator.getForm("quicktexts");
		items = q.getItems();
		
		// Items other than QuickTextItem on the form are skipped; true makes each quick text
		// editable.
		for (int i = 0; i < items.size(); i++) {
			if (items.elementAt(i) instanceof QuickTextItem) {
				QuickTextItem bx = (QuickTextItem) items.elementAt(i);
				bx.setEditable(editable);
			}
		}
	}
	
	private void showSmsInvite(Event event) {
		SmsPanel sms = (SmsPanel) navigator.getForm("send_sms");
		TextItem smsToBuddy = sms.getTitleItem();
		TextField phoneNumber = (TextField) sms.find("phonenumber");
		phoneNumber.setText("");
		TextField message = (TextField) sms.find("textmessage");
		TextItem smsWarning = (TextItem) sms.find("sms_warning");

		// Both modes reset the phone number and warning colour. The mode decides titles, text and
		// whether the message can be edited.
		smsWarning.setTextColor(0x666666);
		
		Component bo = sms.find("invite_friend_instructions");
		// Invite mode (type 46) inserts the instructions item at index 1 only once and fixes the
		// message text. Other types remove it, and sendSms uses its presence to tag the SMS with
		// 46.
		if (event.getType() == 46) {
			if (bo == null) {
				TextItem ic = new TextItem("invite_friend_instructions", strings.get("%TXT_SMSINSTRUCTION%"), client.getDefaultListener());
				ic.setFocusable(true);
				
				sms.insert(ic, 1);
			}

			phoneNumber.setTitle(strings.get("%TXT_SMSNONUMBER%"));
			smsToBuddy.setText(strings.get("%TXT_SMSAFRIEND%"));
			message.setTitle(strings.get("%TXT_SMS_CONTENT%"));
			message.setText(strings.get("%TXT_SMSTEXT%") + "\"");
			message.setEditable(false);
		} else {
			if (bo != null) {
				sms.remove(bo);
			}
			phoneNumber.setTitle(strings.get("%TXT_PHONE_NUMBER%"));
			smsToBuddy.setText(strings.get("%TXT_SEND_TEXT_MESSAGE%"));
			message.setTitle(strings.get("%TXT_MESSAGE%"));
			message.setText(strings.get("%TXT_SEND_SMS_TXTMESSAGE%"));
			message.setEditable(true);
		}
		//go to panel
		navigator.showForm("contactstree", "send_sms", true);
	}

	private void showAccountEdit(Event event) {
		// An account in the data opens the account edit form. Otherwise the session comes from the
		// event data or the accounts panel selection, and with neither nothing is shown.
		if (event.getData() != null && (event.getData() instanceof RalnerexAccount)) {
			RalnerexAccount account = (RalnerexAccount) event.getData();

			Component bo = navigator.getSettingsForm("edit_ralnerex");
			TextItem ti = (TextItem) bo.find("username");
			ti.setText("`istatus_normal_ralnerex` " + account.getUser());
			((TextItem)bo.find("username")).setFontIndex(1);
			navigator.showSettings("settings_accounts", "edit_ralnerex");
			
		} else {
			boolean ralnerex_exists = false;
			Session fs = null;
			RalnerexAccount ea = client.getAccount();
			if (ea != null) {
				ralnerex_exists = client.getAccount().isRegistered();
			}
			if (event.getData() != null && (event.getData() instanceof Session)) {
				fs = (Session) event.getData();
			}
			if (fs == null) {
				fs = navigator.getAccountsPanel().getSelectedSession();
			}
			
			if (fs == null) {
				return;
			}
			
			// Unsupported networks get an information form. The network name replaces the first
			// '{0}' or, failing that, '(0)' in the text; for example 'A {0} B' with network 'N'
			// becomes 'A N B'. The 3 skipped characters are the placeholder.
			if (fs.getProvider() == Fonts.UNSUPPORTED) {
				Component bo = navigator.getSettingsForm("nw_not_sup");
				TextItem btn = (TextItem) bo.find("username");
				btn.setText(fs.getUser());
				btn.setIcon(new Icon(fs.getProvider().getIconName() + "_grey", 1));
				ScrollText dt = (ScrollText) bo.find("scroll");
				int index;
				String nwname = strings.get("%TXT_NW_NOT_SUP%");
				if ((index = nwname.indexOf("{0}")) == -1) {
					index = nwname.indexOf("(0)");
				}
				if (index != -1) {
					nwname = nwname.substring(0, index) + fs.getNetworkName() + nwname.substring(index + 3);
				}

				dt.setText("\n\n`cfa5800`" + nwname + "\n\n`c282828`" + strings.get("%TXT_NW_SUP%") + " " + Fonts.getSupportedNames());
				navigator.showSettings("settings_accounts", "nw_not_sup");

			} else if (!ralnerex_exists && (fs.getStatus() != 3 && fs.getStatus() != 0 || fs.isValid())) {
				//signed in or valid session: presence form
				Component bo = navigator.getSettingsForm("edit_presence");
				
				((TextItem) bo.find("username")).setText("`i" + fs.getProvider().getIconName() + "` " + fs.getUser());
				((TextItem) bo.find("username")).setFontIndex(1);
				((TextField) bo.find("password")).setText("********");
				((CheckBox) bo.find("autosignin")).setChecked(fs.isAutoSignIn());
				((TextItem) bo.find("signbutton_pres")).setData(fs);

				TextField t = (TextField) bo.find("password");
				// A signed-in session hides the password and labels the button sign-out. A
				// signed-out one shows the password and labels it sign-in, which the sign button
				// handler compares.
				if (fs.getStatus() != 3 && fs.getStatus() != 0) {
					t.setVisible(false);
					((TextItem) bo.find("signbutton_pres")).setText(strings.get("%TXT_SIGNOUT%"));
				} else {
					t.setVisible(true);
					((TextItem) bo.find("signbutton_pres")).setText(strings.get("%TXT_SIGNIN%"));
				}

				((TextItem) bo.find("username")).setData(fs);

				navigator.showSettings("settings_accounts", "edit_presence");
				navigator.clearHistory();

			} else {
				//network form
				Component bo = navigator.getSettingsForm("edit_network");

				ChoiceField pi = ((ChoiceField) bo.find("provider"));
				pi.setData(fs);

				// The provider choice is rebuilt with one labelled entry per Fonts value, and the
				// session's own provider is selected. The choice's index is later read back with
				// Fonts.fromIndex.
				pi.getModel().removeAll();
 
				((TextItem) bo.find("signbutton_net")).setData(fs);
				((TextItem) bo.find("signbutton_net")).setText(strings.get(fs.getStatus() != 3 && fs.getStatus() != 0 ? "%TXT_SIGNOUT%" : "%TXT_SIGNIN%"));
				
				for (Enumeration e = Fonts.elements(); e.hasMoreElements();) {
					Fonts fp = (Fonts) e.nextElement();
					String fontID = "`i" + fp.getIconName() + "` " 
							+ strings.get("%TXT_" + fp.getIconName().toUpperCase() + "%");
					pi.getModel().addLabel(fontID);

					if (fp == fs.getProvider()) {
						pi.select(fontID);
					}
				}
				
				// The user name title uses the same lookup with fallback as updateLoginForm:
				// provider-specific key first, default when the key comes back unchanged.
				String tmp = "%TXT_IDNAME_" + fs.getProvider().toString().toUpperCase() + "%";
				String tmpstr = strings.get(tmp);

				if (tmpstr.equals(tmp)) {
					tmpstr = strings.get("%TXT_IDNAME_DEFAULT%");
				}

				((TextField) bo.find("username")).setTitle(tmpstr);
				((TextField) bo.find("username")).setText(fs.getUser());
				((TextField) bo.find("username")).setValidity(0);

				((TextField) bo.find("password")).setText("********");
				((CheckBox) bo.find("autosignin")).setChecked(fs.isAutoSignIn());

				navigator.showSettings("settings_accounts", "edit_network");
			}
		} 
	}

	private void inviteToConference() {
		//collect info
		Panel invitebuddy = navigator.getForm("invite_buddy");

		String cid;
		Session fs;
		ChatView newTree = null;

		boolean regconf;

		// A new conference starts when lastChat's model is not a conversation or has no id. The
		// first checked buddy's provider supplies the conference id and the invite style. With no
		// box checked nobody is invited.
		if (!(lastChat.getModel() instanceof Conversation) || ((Conversation) lastChat.getModel()).getId() == null) {
			//find selected buddy
			Component p = null;
			ItemView newItemContact = null;

			for (Enumeration e = invitebuddy.getItems().elements(); e.hasMoreElements();) {
				if ((p = (Component) e.nextElement()) instanceof CheckBox) {
					if (((CheckBox) p).isChecked()) {
						newItemContact = (ItemView) ((CheckBox) p).getData();
						break;
					}
				}
			}
			if (newItemContact == null) {
				return;
			}
			Fonts fp = (fs = newItemContact.getSession()).getProvider();

			regconf = fp.supportsMultiInvite();
			cid = fp.getConferenceId(newItemContact);

			// Only providers that open conferences get a chat created and shown right away.
			// Otherwise newTree stays null and no inviting lines are added.
			if (fp.opensConference()) {
				//start new
				newTree = navigator.createChat(cid, fs, newItemContact.getNick(), true);
				navigator.getChatSwitcher().showChat(newTree);
			}
		} else {
			//existing conference
			newTree = lastChat;
			Conversation oldConference = (Conversation) newTree.getModel();
			cid = oldConference.getId();
			fs = oldConference.getSession();
			regconf = fs.getProvider().supportsMultiInvite();
		}
		 
		String allusers = "";

		// Each checked buddy gets an 'inviting' line when there is a chat. Multi-invite providers
		// collect users as 'a,b,' and send one invite; others send one invite per buddy.
		for (Enumeration e = invitebuddy.getItems().elements(); e.hasMoreElements();) {
			Component p = null;
			ItemView newItemContact = null;

			if ((p = (Component) e.nextElement()) instanceof CheckBox) {
				if (((CheckBox) p).isChecked()) {
					newItemContact = (ItemView) ((CheckBox) p).getData();
					if (newTree != null) {
						//show invitation sent.
						navigator.addMessage(newTree, "`c808080`" + strings.get("%TXT_INVITINGCHAT%") + " " + newItemContact.getNick() + "...", null);
					}

					if (regconf) {
						allusers += newItemContact.getUser() + ",";
					} else {
						client.getConnection().invite(fs, cid, newItemContact.getUser(), strings.get("%TXT_JOIN_CONFERENCE%"));
					}
				}
			}
		}

		if (regconf && allusers.length() > 0) {
			// The trailing comma is dropped before the single invite, so 'a,b,' becomes 'a,b'.
			allusers = allusers.substring(0, allusers.length() - 1);
			client.getConnection().invite(fs, cid, allusers, strings.get("%TXT_JOIN_CONFERENCE%"));
		}
	}
	
	private void showInviteBuddies() {
		//backup panel
		lastChat = navigator.getChatSwitcher().getCurrentChat();

		Session fs = null;
		Conversation oldv = null;
		ItemView oTr = null;

		// The session comes from the current conversation or, on the contacts tree, from the
		// selected buddy. In the second case that buddy is pre-checked.
		if (navigator.getChatSwitcher().getCurrentChat().getModel() instanceof Conversation) {
			oldv = (Conversation) navigator.getChatSwitcher().getCurrentChat().getModel();
			fs = oldv.getSession();
		} else if (navigator.isActive("contactstree_main") && navigator.getContactsTree().getSelected() instanceof ItemView) {
			oTr = (ItemView) navigator.getContactsTree().getSelected();
			fs = oTr.getSession();
		}

		//a group with the buddies only
		Panel buddies = navigator.getForm("invite_buddy");
		buddies.removeAll();
 
		SortedVector view = new SortedVector(new BuddyComparator());

		// Only online buddies of that session are offered, sorted by BuddyComparator. Buddies
		// already in a conference that has an id are left out.
		for (Enumeration en = client.getBuddyList().getItems().elements(); en.hasMoreElements();) {
			ItemView ci = (ItemView) en.nextElement();
			//for this session only
			if (ci.getSession() == fs) {
				//doesn't show offline buddies
				if (ci.getStatus() != Status.OFFLINE) {
					//hide users already in the chat
					if (oldv == null || oldv.getId() == null || !oldv.getParticipants().contains(ci.getUser())) {
						view.insert(ci);
					}
				}
			}
		}

		for (Enumeration en = view.elements(); en.hasMoreElements();) {
			ItemView ci = (ItemView) en.nextElement(); 
			boolean chatClosed = false;

			// In a one-to-one chat without id its buddy is pre-checked, so the new conference
			// includes them.
			if (oldv != null && oldv.getId() == null && oldv.getBuddy().equals(ci.getUser())) {
				//buddy of the current chat
				chatClosed = true;
			}

			CheckBox ctc = new CheckBox("", ci.getNick(), this);
			ctc.setData(ci);

			ctc.setContainer(buddies);
			buddies.getItems().addElement(ctc);

			//mark as selected/non selected
			if (ci == oTr || chatClosed) {
				ctc.setChecked(true);
			}
		}

		//add no buddies disclaimer
		if (buddies.getItems().size() == 0) {
			TextItem disclamer = new TextItem("", strings.get("%TXT_NOBUDDIES%"), null);

			disclamer.setLayout(1);
			disclamer.setStyle(8);
			buddies.append(disclamer);
		}

		buddies.relayout();
		navigator.showForm("contactstree", "invite_buddy", true);
	}

	private void sendSms() {
		Panel sms = navigator.getForm("send_sms");
		TextField phoneNumber = (TextField) sms.find("phonenumber");
		TextField message = (TextField) sms.find("textmessage");

		String phone = phoneNumber.getText();
		String msg = message.getText();

		// Both fields must be non-blank, and they are sent trimmed. A blank field shows the alert
		// and the form stays open.
		if (phone != null && !phone.trim().equals("") && msg != null
				&& !msg.trim().equals("")) {

			Integer type = null;
			if (sms.find("invite_friend_instructions") != null) {
				type = new Integer(46);
			}
			SmsSender.send(phone.trim(), msg.trim(), navigator, client.getDefaultListener(),
					type);
		} else {
			//show dialog with error message
			dialogs.show(new AlertDialog("smsfailed", strings.get("%TXT_ALERT%"), strings.get("%TXT_SEND_SMS_EMPTY_FIELDS%"), "warning", 0, this, null));
			return;
		}

		navigator.showForm("contactstree", "contactstree_main", false);
	}

	private void showAddBuddy(Event event) {
		dialogs.close(false);

		Session ms = null;
		String sn = null;

		if (event.getArgument() instanceof Conversation) {
			ms = ((Conversation) event.getArgument()).getSession();
			sn = ((Conversation) event.getArgument()).getBuddy();
		}

		ChoiceField sessionChoice = (ChoiceField) navigator.getForm("add_buddy").find("buddysession");
		TextField user = (TextField) navigator.getForm("add_buddy").find("username");

		sessionChoice.getModel().clear();

		int counter = 0;
		int selection = 0;

		for (Enumeration en = this.sessions.elements(); en.hasMoreElements();) {
			Session sn2 = (Session) en.nextElement();

			//only online sessions that can add buddies
			if (sn2.getStatus() == 2 && sn2.getProvider().supportsAddBuddy()) {

				sessionChoice.getModel().add(sn2.getLabel(), sn2);

				//follow the session of the selected chat
				if (ms == sn2) {
					selection = counter;
				}
				counter++;
			}
		}
		//set index after building
		sessionChoice.setSelectedIndex(selection);
		sessionChoice.update();

		// A conversation argument also fills in its buddy as the user name.
		if (sn != null) {
			user.setText(sn);
		}
 
		navigator.showForm("contactstree", "add_buddy", true);
	}

	private void saveGeneralSettings() {
		Panel settings = navigator.getSettingsForm("settings_general_main");
		ContactsTree contacts = navigator.getContactsTree();

		boolean hideOffline = ((CheckBox) settings.find("hideoffline")).isChecked();
		int sortList = ((ChoiceField) settings.find("sortby")).getModel().getSelectedIndex();
		int showBy = ((ChoiceField) settings.find("showby")).getModel().getSelectedIndex();
		// The contacts view settings are stored first and applied to the tree when it exists,
		// which also gets focus on panel 0.
		this.settings.setContactsView(sortList, showBy, hideOffline);

		//set custom color theme
		int color = ((ChoiceField) settings.find("customColor")).getModel().getSelectedIndex();
		// The colour theme is set in both the settings and the strings only when it changed.
		if (color != this.settings.getColorTheme()) {
			this.settings.setColorTheme(color);
			strings.setColorTheme(color);
		}
		
		if (contacts != null) {
			contacts.setView(sortList, showBy, hideOffline, true);
			navigator.getPanel(0).setFocusItem(contacts);
		}
		
		//Direct Text Input. When switched off, remove the empty chats
		boolean directTextInput = ((CheckBox) settings.find("directTextInput")).isChecked();
		
		// Turning direct input off removes the chats whose input holds no items. They are
		// collected first and removed afterwards, so the enumeration of the conversation list is
		// not changed while it runs.
		if (this.settings.isDirectInput()) {
			if(!directTextInput) {
				Vector views = new Vector(navigator.getConversations().size());
				for (Enumeration en = navigator.getConversations().elements(); en.hasMoreElements();) {
					Conversation coti = (Conversation) en.nextElement();
					ChatView chat = coti.getView();
					
					if ( (chat instanceof ActionListener) && ((ActionListener) chat).getItems().isEmpty() ) {
						views.addElement(coti);
					}
				}
				for (int i = 0; i < views.size(); i++) {
					Conversation coti = (Conversation) views.elementAt(i);
					navigator.getConversations().removeElement(coti);
					navigator.getChatSwitcher().removeChat(coti.getView());
				}
			}
		}
		this.settings.setDirectInput(directTextInput);
			
		//save Sound value in the settings 
		this.settings.setVolume(((StepSlider) settings.find("sound")).getStep());
		//save value in the Sound manager
		SoundManager.getInstance().setVolume(100* this.settings.getVolume() / 10);

		//vibration
		boolean vibration = 
				SoundManager.getInstance().hasVibration() ? ((CheckBox) settings.find("vibra")).isChecked() : false;
		if (this.settings.isVibration() != vibration) {
			this.settings.setVibration(vibration);
			SoundManager.getInstance().setVibration(vibration);
			Tracker.getInstance().track(vibration ? "vibon" : "viboff");
		}
		
		//show recent chats
		boolean showrecentchats = ((CheckBox) settings.find("showrecentchats")).isChecked();

		boolean oldshowrecentchats = this.settings.showsRecentChats();
		this.settings.setShowRecentChats(showrecentchats);
		// The contacts tree is rebuilt only when the recent chats option changed.
		if (oldshowrecentchats != showrecentchats) {
			navigator.rebuildTree();
		}
		
		boolean showdyk = ((CheckBox) settings.find("showdyk")).isChecked();
		if (this.settings.showsTips() != showdyk) {
			this.settings.setShowTips(showdyk);
			Tracker.getInstance().track(showdyk ? "showdyk" : "hidedyk");
		}

		
		//status
		Panel ea = navigator.getSettingsForm("settings_ea_main");

		int status = ((ChoiceField) ea.find("status")).getModel().getSelectedIndex();
		String custom = ((TextField) ea.find("custom")).getText();
		String nick = ((TextField) ea.find("nick")).getText();

		RalnerexAccount account = client.getAccount();
		Status newStatus = Status.fromIndex(status, null);
		if (custom != null) {
			custom = custom.trim();
		}

		//check if anything is changed
		if (account.getStatus() != newStatus || (!account.getPersonalMessage(false).equals(custom) && ((TextField)ea.find("custom")).isModified())) {
			account.setStatus(newStatus);

			//empty string is also a string
			if (custom != null && !custom.equals(strings.get("%TXT_CLICKHERE_PM%"))) {
				account.setPersonalMessage(custom, true);
			} else {
				custom = "";
				account.setPersonalMessage(null, true);
			}
			
			//update status for current account
			client.getConnection().updateStatus(account);

			//update status for other accounts
			for (int i = 0; i < sessions.size(); i++) {
				Session session = (Session) sessions.elementAt(i);
				// Each session gets the provider's status message for the new status; providers
				// that return null are skipped.
				String psmStatus = session.getProvider().getStatusMessage(newStatus, session.getStatus(), custom);
				if (psmStatus != null) {
					client.getConnection().setStatusMessage(session, newStatus, psmStatus);
				}
			}
		}
		
		// An edited nick is sent only to sessions with status 2 whose provider supports nicknames.
		if (((TextField) ea.find("nick")).isModified()) {
			for (int i = 0; i < sessions.size(); i++) {
				Session session = (Session) sessions.elementAt(i);
				if (session.getStatus() == 2
						&& session.getProvider().supportsNickname()) {
					client.getConnection().setNickname(session, nick);
				}
			}
		}
			
		// Settings are saved before the settings screen closes.
		this.settings.saveSettings();

		navigator.closeSettings();
	}
	
	private boolean saveRalnerexAccount() {
		Panel ralnerex = navigator.getSettingsForm("edit_ralnerex");

		//set password for account
		String ebuddypassword = ((TextField) ralnerex.find("password")).getText();
		String ebuddypassword2 = ((TextField) ralnerex.find("password2")).getText();
 
		String ebuddyemail = ((TextField) ralnerex.find("email")).getText();

		boolean ebuddynewsletter = ((CheckBox) ralnerex.find("newsletter")).isChecked();

		//validate email
		String msg2 = null;
		// A null email skips the check and is marked valid. Both errors can be collected, joined
		// by a newline, before one alert is shown.
		if ((ebuddyemail != null) && !FocusManager.isValidEmail(ebuddyemail)) {
			((TextField) ralnerex.find("email")).setValidity(1);
			msg2 = strings.get("%TXT_INVALID_EMAIL%");
		} else {
			((TextField) ralnerex.find("email")).setValidity(2);
		}

		//check new passwords
		if (ebuddypassword == null || ebuddypassword2 == null || !ebuddypassword.equals(ebuddypassword2)) {
			((TextField) ralnerex.find("password")).setValidity(1);
			((TextField) ralnerex.find("password2")).setValidity(1);
			String txt = strings.get("%TXT_INVALID_PASSWORDS%");
			msg2 = (msg2 == null) ? txt : msg2 + "\n" + txt;
		} else {
			((TextField) ralnerex.find("password")).setValidity(2);
			((TextField) ralnerex.find("password2")).setValidity(2);
		}

		if (msg2 != null) {
			dialogs.show(new AlertDialog("invalidentry", strings.get("%TXT_T_NOTSAVEACCOUNT%"), msg2, "warning", 0, this, null));
			return false;
		}

		//Change account properties
		RalnerexAccount account = client.getAccount();

		// Each setter reports whether its value changed. The connection is updated only when at
		// least one did, and is told which ones.
		boolean emailchanged = account.setEmail(ebuddyemail);
		boolean newsletterchanged = account.setNewsletter(ebuddynewsletter);

		boolean passwordchanged = account.setPassword(ebuddypassword);

		if (emailchanged || newsletterchanged || passwordchanged) {
			client.getConnection().updateAccount(account, emailchanged, passwordchanged, newsletterchanged);
		}

		return true;
	}

	private void logIn() {
		TextField username = (TextField) navigator.getPanel(10).getContent().find("username");
		TextField password = (TextField) navigator.getPanel(10).getContent().find("password");

		boolean silent = ((CheckBox) navigator.getPanel(10).getContent().find("silentlogin")).isChecked();

		boolean checked = ((CheckBox) navigator.getPanel(10).getContent().find("remember")).isChecked();

		String login = username.getText().trim();
		String pass = password.getText().trim();

		// Trimmed user and password must both be non-empty; otherwise the details alert is shown
		// and nothing starts.
		if (login.equals("") || pass.equals("")) {
			dialogs.show(new AlertDialog("details", strings.get("%TXT_INVALIDENTRY%"), strings.get("%TXT_M_NOTALLDETAILS%"), "warning", 0, this, null));
			return;
		}

		RalnerexAccount newAccount = new RalnerexAccount(login, pass);
		newAccount.setSilent(silent);

		// Silent login also selects invisible in the status choice of the settings, so the
		// settings show the status the account starts with.
		if (silent) {
			((ChoiceField) navigator.getSettingsForm("settings_ea_main").find("status")).select(Status.INVISIBLE.getName());
			newAccount.setStatus(Status.INVISIBLE);
		}

		newAccount.setRemember(checked);

		// The account is stored and the preferences saved before the connection is created. The
		// login listener is set before login is queued.
		client.setAccount(newAccount);
		client.getPrefs().saveSettings();

		Vector pendingList;
		(pendingList = client.getPendingList()).removeAllElements();
		
		client.createConnection();

		LoginListener w = new LoginListener(this, newAccount);
		client.setListener(w);
		pendingList.addElement(client.getConnection().login());

		navigator.showPanel(12, true);

		// The timeout task runs after 90000 ms (90 seconds). The timer is handed to the client.
		PlatformTimer timer = new PlatformTimer(9, 0);
		timer.schedule(new LoginTimeoutTask(this), 90000L);
		client.setTimer(timer);
	}

	/**
	 * Synchronized on the handler, so a call here and one through cancelConnectionOf never stop
	 * and drop the connection at the same time.
	 */
	private synchronized void cancelConnection() {
		if (client.getConnection() != null) {
			client.getConnection().stop(true);
		}
		client.setConnection(null); //avoid holding refs on old object
		
		// reload current panel
		navigator.showPanel(navigator.getPreviousPanel(), true);
	}

	private void connectAndShowAccounts() {
		client.createConnection();
		// Each pending entry is a Hashtable handed to the new connection. Panel 12 follows when an
		// account exists; otherwise focus state is reset and panel 9 is shown.
		for (Enumeration en = client.getPendingList().elements(); en.hasMoreElements();) {
			Hashtable session = (Hashtable) en.nextElement();
			client.getConnection().connect(session);
		}
		
		if (client.getAccount() != null) {
			navigator.showPanel(12, true);
		} else {
			FocusManager.reset();
			navigator.showPanel(9, true);
		}
	}

	private boolean addAccount(boolean network) {
		// The mode is recorded before validation, so isAddAccountMode reports the last attempt
		// even when it fails.
		addAccountMode = network;

		Panel ic;
		if (network) {
			ic = navigator.getSettingsForm("addaccount_ea");
		} else {
			ic = (Panel) navigator.getPanel(18).getContent();
		}

		TextField username = (TextField) ic.find("username");
		String login = username.getText().trim();

		TextField password = (TextField) ic.find("password");
		String pwd = password.getText().trim();

		ChoiceField p = (ChoiceField) ic.find("provider");

		Fonts provider = Fonts.fromIndex(p.getModel().getSelectedIndex());
		String msg = null;

		Session session = new Session(provider, login);
		session.setPassword(pwd);

		// validate uses the same codes as in saveNetworkAccount: 1 marks the user name invalid,
		// any other non-zero reports missing details.
		int result = MessengerManager.validate(session);
		if (result != 0) {
			if (result == 1) {
				msg = "INVALID_EMAIL";
				username.setValidity(1);
			} else {
				msg = "M_NOTALLDETAILS";
			}

			dialogs.show(new AlertDialog("details", strings.get("%TXT_T_NOTADDNW%"), strings.get("%TXT_" + msg + "%"), "warning", 0, this, null));
			return false;
		}

		// From panel 18 the session is added to the accounts panel and the connection, with focus
		// back on the provider choice. From settings the form is cleared and the first tab shown.
		if (!network) {
			navigator.getPanel(18).setFocusItem(p);
			if (navigator.getCurrentPanel() == 18) {
				navigator.setFocus(p);
			}
			navigator.getAccountsPanel().addSession(session);
			client.getConnection().addSession(session, client.getAccount());
		} else {
			username.setValidity(0);
			username.setText("");
			password.setText("");

			p.setSelectedIndex(0);
			p.update();

			navigator.getAccountsPanel().addSession(session);
			client.getConnection().addSession(session, client.getAccount());
			navigator.setSelectedTab(0);
			navigator.showSettings("settings_accounts", "settings_accounts_main");
		}

		return true;
	}
	
	public final boolean isAddAccountMode() {
		// True when the last addAccount call came from the settings form, false when it came from
		// panel 18.
		return addAccountMode;
	}

	private void uploadImage(ImageCapture uic) {
		ItemView recipient = (ItemView) uic.getRecipient();
 
		// The dialog data is the array [image, recipient session] that the gauge handler in
		// handleEvent reads. The gauge's listener is this handler, so its completion events come
		// back here.
		AlertDialog d = new AlertDialog("img_upload", strings.get("%TXT_T_IM_UPLOADING%"), strings.get("%TXT_M_IM_UPLOADING%"), "camera", 4, client.getDefaultListener(), new Object[]{uic.getImage(), recipient.getSession()});
		ProgressGauge uiGauge = new ProgressGauge("img_upload_pb", this);
		uiGauge.setImage(strings.getImage(0));
		d.append(uiGauge);

		d.setContentWidth(d.getWidth());
		navigator.getDialogs().show(d);
		
		Session session = recipient.getSession();

		// The sending notice names the session's nickname, or its user when there is no nickname.
		String name = session.getNickname() == null ? session.getUser() : session.getNickname();
		client.getConnection().setSending(recipient, name + " " + strings.get("%TXT_IS_SENDING%"));

		// The gauge is handed to sendPicture. The connection reports progress and completion to
		// it, which then reaches handleEvent.
		client.getConnection().sendPicture(uic.getImageData(), recipient, uiGauge);
	}

	/* Accessors used by the helper classes of this package */

	static MessengerManager getClient(MessengerCommandHandler handler) {
		// Static package accessors take the handler as a parameter, so other classes of the
		// package can reach its client, screen, strings, dialogs and connection cancelling without
		// public getters.
		return handler.client;
	}

	static MainScreen getNavigator(MessengerCommandHandler handler) {
		return handler.navigator;
	}

	static void cancelConnectionOf(MessengerCommandHandler handler) {
		handler.cancelConnection();
	}

	static Resources getStrings(MessengerCommandHandler handler) {
		return handler.strings;
	}

	static DismissListener getDialogs(MessengerCommandHandler handler) {
		return handler.dialogs;
	}

}
