/*
 * The screen manager: the numbered panels and the named forms, the focus within the shown one, the
 * dialogs over it, the soft-key bar with its menu, the chats (panel 0: the contact list and the
 * open chats) and the dispatch of widget events to the application's command handler.
 * Panels: 0 contacts and chats, 1 chat bar, 2 settings, 3 about, 4/22/23/25 information, 6
 * progress (auto-login, service request), 7 language, 8 language loading, 9 sign-up, 10 login,
 * 11 registering, 12 accounts, 14 password recovery, 15/20 camera, 17 emoticon download, 18 add
 * network account, 21 first run, 24 start without account. Its settings live in the record store
 * "settings", which it hands to Settings.
 */
package vft.ui;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import platform.AssetLoader;
import platform.RecordStoreUtil;

import com.ralnerex.messenger.AppMIDlet;
import com.ralnerex.messenger.Conversation;
import com.ralnerex.messenger.Fonts;
import com.ralnerex.messenger.MessengerManager;
import com.ralnerex.messenger.RalnerexAccount;

public class MainScreen extends Component implements EventListener, DismissListener
{
	/**
	 * The soft keys of each panel (by number) and form (by id): "left|right", where right may be a
	 * comma-separated menu; each entry is "command LABEL" (label key %TXT_LABEL%).
	 */
	private static final String[] SOFTKEYS = {
		"chatswitcher", "3 LOGOUT|33 ADDBUDDY,78 CHAT,26 PROFILE,34 DELETE,35 BLOCK,90 PICTURE,96 SMS,4 STATUS,46 SMSINVITE,13 ACCOUNTS,14 SETTINGS,57 MINIMIZE,54 EXIT",
		"3", "|85 BACK", "4", "|85 BACK", "22", "|85 BACK", "23", "|85 BACK", "25", "|85 BACK",
		"6", "|73 CANCEL", "7", "51 OK|85 BACK", "8", "|52 CANCEL", "11", "|70 CANCEL", "17", "88 OK|85 BACK",
		"9", "58 SIGNUP|59 BACK", "14", "109 OK|85 BACK", "18", "79 SIGNIN|77 SKIP",
		"10", "65 SIGNIN|86 FORGOTPASSWORD,62 SIGNUP,105 LANGUAGE,45 ABOUT,47 CONNTEST,54 EXIT",
		"12", "21 CONTACTS|75 SIGNIN,76 SIGNOUT,2 EDIT,66 ADDACCOUNT,67 REMOVE,56 REMOVEALL,55 CANCEL,3 LOGOUT,54 EXIT",
		"15", "87 CAPTURE|85 BACK", "20", "92 CAPTURE|85 BACK", "21", "101 CONTINUE|54 EXIT", "24", "101 CONTINUE|54 EXIT",
		"add_buddy", "20 ADD|21 BACK", "profile", "|27 BACK", "emoselect", "88 DOWNLOAD|17 BACK", "quicktexts", "81 EDIT|25 BACK",
		"invite_buddy", "36 INVITE|37 BACK", "send_sms", "97 SEND|98 BACK", "edit_network", "74 SAVE|13 BACK",
		"edit_presence", "71 SAVE|13 BACK", "edit_ralnerex", "12 SAVE|13 BACK", "nw_not_sup", "|13 BACK",
		"addaccount_ea", "64 ADD|69 BACK", "settings_general_main", "19 SAVE|108 BACK,45 ABOUT", "settings_ea_main", "19 SAVE|108 BACK",
		"aboutpanel", "|102 BACK",
		"chat", "22 REPLY|23 SEND,29 EMOTICONS,40 QUICKTEXTS,30 NUDGE,31 INVITE,41 PARTICIPANTS,42 MESSAGES,103 BACKSPACE,32 CLOSE"};

	/** The menu commands that act on the selected buddy, offered only while one is selected (adding a buddy only while an IM account is signed in) */
	private static final String BUDDY_COMMANDS = ",26,34,35,78,90,96,";

	private final MessengerManager manager;
	private final Hashtable softKeys = new Hashtable();
	private final Hashtable forms = new Hashtable();
	private final Hashtable widgets = new Hashtable();
	private final Hashtable wrappers = new Hashtable();
	private final CommandBar commandBar = new CommandBar();
	private final Vector dialogs = new Vector();
	private final Vector conversations = new Vector();
	private RecordStore store;
	private Screen current;
	private int currentId = -1;
	private int previousId = -1;
	private String shown = "";
	private Component focused;
	/** The focus of the form when the first dialog came over it */
	private Component focusBefore;
	private AccountPanel accountPanel;
	private AccountPanel accountProfile;
	private ChangeListener navigator;
	private ChoiceMenu menu;
	private Event[] keys = new Event[2];
	private String[] keyLabels = new String[2];
	private ChatSwitcher chatSwitcher;
	private ContactsTree contactsTree;
	private ComposeBox chatBar;
	private ChatHeaderBar headerBar;
	private int progress;
	private boolean reconnecting;
	private Session activeSession;
	private String settingsPage;

	public MainScreen(MessengerManager manager)
	{
		super("mainscreen", null);
		this.manager = manager;
		dispatcher = this;
		for (int i = 0; i < SOFTKEYS.length; i += 2)
			softKeys.put(SOFTKEYS[i], SOFTKEYS[i + 1]);
	}

	/** Opens the settings store and builds the forms; the start screen shows the splash. */
	public void init()
	{
		try
		{
			if (store == null)
				store = RecordStoreUtil.openStore("settings", true, 9, 0);
		}
		catch (RecordStoreException e)
		{
		}
		EventListener f = this;
		accountPanel = new AccountPanel("accountpanel", this);
		accountProfile = new AccountPanel("profile", this);

		Container c = content("login");
		c.addChild(new TextField("username", "%TXT_USERNAME%", f));
		c.addChild(new TextField("password", "%TXT_PASSWORD%", f));
		c.addChild(new CheckBox("silentlogin", "%TXT_LOGIN_SILENT%", f));
		c.addChild(new CheckBox("remember", "%TXT_REMEMBER%", f));
		c.addChild(button("signin", "%TXT_SIGNIN%", 65));
		addForm(10, "%TXT_LOGIN%", c, null);

		c = content("signup");
		c.addChild(new TextField("username", "%TXT_USERNAME%", f));
		c.addChild(new TextField("password", "%TXT_PASSWORD%", f));
		c.addChild(new TextField("email", "%TXT_EMAIL%", f));
		c.addChild(new CheckBox("newsletter", "%TXT_NEWSLETTER%", f));
		RadioGroup gender = new RadioGroup("gender", "%TXT_GENDER%", f);
		gender.addOption(resources.getText("%TXT_MALE%"), "M");
		gender.addOption(resources.getText("%TXT_FEMALE%"), "F");
		c.addChild(gender);
		c.addChild(new TextField("age", "%TXT_AGE%", f));
		c.addChild(button("gobtn", "%TXT_SIGNUP%", -1));
		addForm(9, "%TXT_SIGNUP%", c, null);

		addForm(6, "%TXT_LOGIN%", new LoginScreen(this), null);

		c = content("addaccount");
		c.addChild(picker(f));
		c.addChild(new TextField("username", "%TXT_USERNAME%", f));
		c.addChild(new TextField("password", "%TXT_PASSWORD%", f));
		c.addChild(button("signinbtn", "%TXT_SIGNIN%", -1));
		addForm(18, "%TXT_ADDACCOUNT%", c, null);

		SplashScreen splash = new SplashScreen();
		splash.setOwner(this);
		addForm(21, "%TXT_WELCOME%", content("firstrun"), splash);

		contactsTree = new ContactsTree(this, f);
		chatSwitcher = new ChatSwitcher(contactsTree, f, this);
		addForm(0, "%TXT_CONTACTS%", chatSwitcher, null);
		widgets.put("contactstree_main", chatSwitcher);

		c = content("accounts");
		c.addChild(new SplashPanel("splash", f));
		c.addChild(accountPanel);
		addForm(12, "%TXT_ACCOUNTS%", c, null);

		c = content("about");
		c.addChild(new ScrollText("text", f));
		addForm(3, "%TXT_ABOUT%", c, null);
		int[] info = {4, 22, 23, 25};
		for (int i = 0; i < info.length; i++)
		{
			c = content("info" + info[i]);
			c.addChild(new ScrollText("text", f));
			addForm(info[i], "%TXT_INFO%", c, null);
		}
		c = content("languages");
		c.addChild(new ChoiceField("language", "%TXT_LANGUAGE%", f));
		addForm(7, "%TXT_LANGUAGE%", c, null);
		c = content("languageload");
		Panel inner = new Panel("innerPanel", f, this);
		inner.addChild(new ImageItem("networks_logo", resources.getImage("networks_logo"), f));
		c.addChild(inner);
		c.addChild(new TextItem("wait", "%TXT_PLEASEWAIT%", null));
		addForm(8, "%TXT_LANGUAGE%", c, null);
		c = content("registering");
		c.addChild(new TextItem("wait", "%TXT_PLEASEWAIT%", null));
		addForm(11, "%TXT_SIGNUP%", c, null);
		c = content("forgot");
		c.addChild(new TextField("username", "%TXT_USERNAME%", f));
		c.addChild(button("forgotbtn", "%TXT_OK%", 109));
		addForm(14, "%TXT_FORGOTPASSWORD%", c, null);
		addForm(15, "%TXT_CAMERA%", new ImageCapture("capture", 93, f, this), null);
		addForm(20, "%TXT_CAMERA%", new ImageCapture("capture", 91, f, this), null);
		c = content("emodownload");
		c.addChild(new ScrollText("scroll", f));
		addForm(17, "%TXT_EMOTICONS%", c, null);
		c = content("start");
		c.addChild(new ImageItem("networks_logo", resources.getImage("networks_logo"), f));
		c.addChild(button("login_btn", "%TXT_LOGIN%", -1));
		c.addChild(button("create_ea_btn", "%TXT_SIGNUP%", -1));
		addForm(24, "%TXT_WELCOME%", c, null);
		addForm(2, "%TXT_SETTINGS%", content("settings"), null);

		EmoticonSelector emo = new EmoticonSelector(f, this);
		widgets.put("emoselect", emo);
		c = content("quicktexts");
		for (int i = 0; i < 5; i++)
			c.addChild(new QuickTextItem(i, "", f));
		widgets.put("quicktexts", c);
		c = content("add_buddy");
		c.addChild(new ChoiceField("buddysession", "%TXT_ACCOUNT%", f));
		c.addChild(new TextField("username", "%TXT_USERNAME%", f));
		c.addChild(new ChoiceField("buddygroup", "%TXT_GROUP%", f));
		widgets.put("add_buddy", c);
		c = content("profile");
		c.addChild(new ProfilePicture("picture", f));
		String[] rows = {"displayname", "passport", "profilestatus", "pmsg_title", "pmsg"};
		for (int i = 0; i < rows.length; i++)
			c.addChild(new TextItem(rows[i], i == 3 ? "%TXT_PERSONALMESSAGE%" : "", null));
		widgets.put("profile", c);
		widgets.put("invite_buddy", content("invite_buddy"));
		SmsPanel sms = new SmsPanel("send_sms", null, this);
		sms.append(new TextField("phonenumber", "%TXT_PHONENUMBER%", f));
		sms.append(new TextField("textmessage", "%TXT_MESSAGE%", f));
		sms.append(new TextItem("sms_warning", "%TXT_SMSWARNING%", null));
		widgets.put("send_sms", sms);

		c = content("edit_ralnerex");
		c.addChild(new TextItem("username", "", null));
		c.addChild(new TextField("password", "%TXT_PASSWORD%", f));
		c.addChild(new TextField("password2", "%TXT_PASSWORD%", f));
		c.addChild(new TextField("email", "%TXT_EMAIL%", f));
		c.addChild(new CheckBox("newsletter", "%TXT_NEWSLETTER%", f));
		widgets.put("edit_ralnerex", c);
		c = content("addaccount_ea");
		c.addChild(picker(f));
		c.addChild(new TextField("username", "%TXT_USERNAME%", f));
		c.addChild(new TextField("password", "%TXT_PASSWORD%", f));
		widgets.put("addaccount_ea", c);
		c = content("edit_network");
		c.addChild(picker(f));
		c.addChild(new TextField("username", "%TXT_USERNAME%", f));
		c.addChild(new TextField("password", "%TXT_PASSWORD%", f));
		c.addChild(new CheckBox("autosignin", "%TXT_AUTOSIGNIN%", f));
		c.addChild(button("signbutton_net", "%TXT_SIGNIN%", -1));
		widgets.put("edit_network", c);
		c = content("edit_presence");
		c.addChild(new TextItem("username", "", null));
		c.addChild(new TextField("password", "%TXT_PASSWORD%", f));
		c.addChild(new CheckBox("autosignin", "%TXT_AUTOSIGNIN%", f));
		c.addChild(button("signbutton_pres", "%TXT_SIGNIN%", -1));
		widgets.put("edit_presence", c);
		c = content("nw_not_sup");
		c.addChild(new TextItem("username", "", null));
		c.addChild(new ScrollText("scroll", f));
		widgets.put("nw_not_sup", c);
		c = content("settings_ea_main");
		// the user's own picture: pressing it takes a new one
		ProfilePicture own = new ProfilePicture("picture", f);
		own.setEditable(true);
		c.addChild(own);
		ChoiceField status = new ChoiceField("status", "%TXT_STATUS%", f);
		for (int i = 0; i < 64 && com.ralnerex.messenger.Status.fromIndex(i, null) != null; i++)
			status.getModel().addLabel(com.ralnerex.messenger.Status.fromIndex(i, null).getName());
		c.addChild(status);
		c.addChild(new TextField("custom", "%TXT_PERSONALMESSAGE%", f));
		c.addChild(new TextField("nick", "%TXT_NICK%", f));
		widgets.put("settings_ea_main", c);
		c = content("settings_general_main");
		String[] boxes = {"hideoffline", "sortby", "showby", "customColor", "directTextInput", "vibra", "showrecentchats", "showdyk"};
		for (int i = 0; i < boxes.length; i++)
			if (i > 0 && i < 4)
			{
				ChoiceField choice = new ChoiceField(boxes[i], "%TXT_" + boxes[i].toUpperCase() + "%", f);
				for (int j = 0; j < (i == 2 ? 3 : 2); j++)
					choice.getModel().addLabel("%TXT_" + boxes[i].toUpperCase() + j + "%");
				c.addChild(choice);
			}
			else
				c.addChild(new CheckBox(boxes[i], "%TXT_" + boxes[i].toUpperCase() + "%", f));
		c.addChild(new StepSlider("sound", "%TXT_VOLUME%", f));
		c.addChild(button("edit_quicktexts", "%TXT_EDIT%", -1));
		widgets.put("settings_general_main", c);
		c = content("aboutpanel");
		c.addChild(new ScrollText("text", f));
		widgets.put("aboutpanel", c);

		current = new Screen(splash);
	}

	private Panel content(String id)
	{
		return new Panel(id, null, this);
	}

	/** A provider picker listing every network. */
	private static ChoiceField picker(EventListener f)
	{
		ChoiceField p = new ChoiceField("provider", "%TXT_NETWORK%", f);
		for (Enumeration e = Fonts.elements(); e.hasMoreElements();)
			p.getModel().addLabel(((Fonts) e.nextElement()).getId());
		p.refresh();
		return p;
	}

	/** A button; one with a command (>= 0) dispatches it when pressed. */
	private TextItem button(String id, String text, int command)
	{
		TextItem b = new TextItem(id, text, this);
		b.setStyle(6);
		b.setCentered(true);
		b.setFocusable(true);
		if (command >= 0)
			b.setData(new Event(this, command, null));
		return b;
	}

	private void addForm(int id, String title, Container content, SplashScreen splash)
	{
		ScreenForm form = new ScreenForm(id, title, content, splash);
		form.applyLayout();
		forms.put(new Integer(id), form);
	}

	MessengerManager getManager()
	{
		return manager;
	}

	public RecordStore getRecordStore()
	{
		return store;
	}

	public Screen getCurrentScreen()
	{
		return current;
	}

	public ScreenForm getPanel(int id)
	{
		return (ScreenForm) forms.get(new Integer(id));
	}

	public Panel getSettingsForm(String name)
	{
		return (Panel) widgets.get(name);
	}

	public Panel getForm(String name)
	{
		return (Panel) widgets.get(name);
	}

	/** Shows panel id with the focus on its focus item or first focusable component; remember keeps the one left. */
	public void showPanel(int id, boolean remember)
	{
		if (id == 1)
		{
			// the chat bar counts as panel 1 (quick texts opened from it go back into it)
			if (remember && currentId != 1)
				previousId = currentId;
			currentId = 1;
			AssetLoader.getDisplay(AppMIDlet.getInstance()).setCurrent(getChatBar());
			return;
		}
		// panel 2 is the settings page last shown
		if (id == 2 && settingsPage != null)
		{
			show(wrapper(settingsPage, null), 2, settingsPage, remember);
			return;
		}
		ScreenForm form = getPanel(id);
		if (form == null)
			return;
		show(form, id, form.getContent().toString(), remember);
	}

	public void openPanel(int id, boolean remember)
	{
		showPanel(id, remember);
	}

	private void show(ScreenForm form, int id, String name, boolean remember)
	{
		if (remember && (currentId != id || !name.equals(shown)))
			previousId = currentId;
		closeMenu();
		form.applyLayout();
		current = form;
		currentId = id;
		shown = name;
		setSoftKeys(softKeys.containsKey(name) ? name : String.valueOf(id));
		Component first = form.getFocusItem();
		if (first == null)
		{
			Vector all = new Vector();
			focusables(form.getContent(), all);
			first = all.isEmpty() ? null : (Component) all.elementAt(0);
		}
		requestFocus(first);
	}

	/** Shows the form of tab tab (the contact list form is panel 0). */
	public void showForm(String tab, String form, boolean remember)
	{
		if ("contactstree_main".equals(form))
			showPanel(0, remember);
		else
		{
			if ("quicktexts".equals(form))
				loadGeneralSettings();
			show(wrapper(form, "%TXT_" + form.toUpperCase() + "%"), 0, form, remember);
		}
	}

	/** Shows a settings form (panel 2); the accounts page is the accounts panel, shown afresh. */
	public void showSettings(String tab, String form)
	{
		if ("settings_accounts_main".equals(form))
		{
			accountPanel.refresh();
			showPanel(12, true);
		}
		else
		{
			settingsPage = form;
			show(wrapper(form, "%TXT_" + tab.toUpperCase() + "%"), 2, form, currentId != 2);
		}
	}

	private ScreenForm wrapper(String form, String title)
	{
		ScreenForm w = (ScreenForm) wrappers.get(form);
		if (w == null || w.getContent() != widgets.get(form))
		{
			w = new ScreenForm(-1, title, (Container) widgets.get(form), null);
			wrappers.put(form, w);
		}
		return w;
	}

	public void closeSettings()
	{
		showPanel(previousId == 2 || previousId < 0 ? 0 : previousId, false);
	}

	/** Fills the settings pages and the quick texts with the stored settings and the account's status. */
	public void loadGeneralSettings()
	{
		com.ralnerex.messenger.Settings s = manager.getPrefs();
		Container c = getSettingsForm("settings_general_main");
		((CheckBox) c.find("hideoffline")).setChecked(s.isHideOffline());
		((ChoiceField) c.find("sortby")).setSelectedIndex(s.getSortBy());
		((ChoiceField) c.find("showby")).setSelectedIndex(s.getShowBy());
		((ChoiceField) c.find("customColor")).setSelectedIndex(s.getColorTheme());
		((CheckBox) c.find("directTextInput")).setChecked(s.isDirectInput());
		((StepSlider) c.find("sound")).setStep(s.getVolume());
		((CheckBox) c.find("vibra")).setChecked(s.isVibration());
		((CheckBox) c.find("showrecentchats")).setChecked(s.showsRecentChats());
		((CheckBox) c.find("showdyk")).setChecked(s.showsTips());
		Vector q = getForm("quicktexts").getItems();
		for (int i = 0; i < q.size(); i++)
			((QuickTextItem) q.elementAt(i)).setText(s.getQuickText(i));
		com.ralnerex.messenger.RalnerexAccount a = manager.getAccount();
		c = getSettingsForm("settings_ea_main");
		if (a != null && a.getStatus() != null)
			((ChoiceField) c.find("status")).select(a.getStatus().getName());
	}

	public void setSelectedTab(int tab)
	{
	}

	public void clearHistory()
	{
		previousId = currentId;
	}

	public int getCurrentPanel()
	{
		return currentId;
	}

	public int getPreviousPanel()
	{
		return previousId;
	}

	/** True while the form with this id is shown. */
	public boolean isActive(String form)
	{
		return shown.equals(form);
	}

	public boolean isShowing(String form)
	{
		return shown.equals(form);
	}

	/** On panel 0 the chat shown; on a form the focused entry (a form that is one widget, e.g. the emoticon selector, is its own). */
	public Component getCurrentItem()
	{
		if ("chatswitcher".equals(shown))
			return focused instanceof ChoiceButton ? focused : chatSwitcher.getCurrentChat();
		Component c = current instanceof ScreenForm ? ((ScreenForm) current).getContent() : null;
		return c instanceof EmoticonSelector || focused == null ? c : focused;
	}

	public void setFocus(Component c)
	{
		requestFocus(c);
	}

	public void setProgress(int progress)
	{
		this.progress = progress;
	}

	/** Reconnecting asks the user (dialog "reconnecting"), whose answer makes the command handler connect again; false drops the question. */
	public void setReconnecting(boolean reconnecting)
	{
		this.reconnecting = reconnecting;
		dismiss("reconnecting");
		if (reconnecting)
			show(new AlertDialog("reconnecting", resources.getText("%TXT_ALERT%"), resources.getText("%TXT_RECONNECTING%"), "info", 0, manager.getDefaultListener(), null));
	}

	public boolean isReconnecting()
	{
		return reconnecting;
	}

	public void setActiveSession(Session s)
	{
		activeSession = s;
	}

	/** Signs out of the main account: the IM accounts sign out, the connection goes and the login form shows. */
	public void quit()
	{
		manager.getConnector().signOutAll();
		ItemList c = manager.getConnection();
		if (c != null)
		{
			c.disconnect();
			c.stop(false);
		}
		manager.setConnection(null);
		close(true);
		showPanel(10, false);
	}

	/** The status menu: one entry per status, each sets it (command 19 saves it with the settings). */
	public void showStatusMenu()
	{
		loadGeneralSettings();
		showSettings("settings_ea", "settings_ea_main");
	}

	public void rebuildTree()
	{
		contactsTree.goBack();
	}

	public MainScreen getOptions()
	{
		return this;
	}

	/** Offline buddies may be written to where their network allows it. */
	public boolean allowsOfflineChat()
	{
		return true;
	}

	public ContactsTree getContactsTree()
	{
		return contactsTree;
	}

	/** The soft keys of the view the chat switcher shows: the contact list's or a chat's. */
	public void showChatKeys()
	{
		if ("chatswitcher".equals(shown))
			setSoftKeys(shown);
	}

	/** The bar over a chat: its buddy or title, and the traffic marks. */
	public ChatHeaderBar getHeaderBar()
	{
		if (headerBar == null)
			headerBar = new ChatHeaderBar(this);
		return headerBar;
	}

	public ChatSwitcher getChatSwitcher()
	{
		return chatSwitcher;
	}

	/** The chat bar (a native text box); it reports its commands to the command handler. */
	public ComposeBox getChatBar()
	{
		if (chatBar == null)
			chatBar = new ComposeBox(manager.getDefaultListener(), AssetLoader.getDisplay(AppMIDlet.getInstance()).getCurrent());
		return chatBar;
	}

	public Vector getConversations()
	{
		return conversations;
	}

	public ChatView findChat(Session s, String idOrUser)
	{
		for (int i = 0; i < conversations.size(); i++)
		{
			Conversation c = (Conversation) conversations.elementAt(i);
			if (c.getSession() == s && (c.getId() != null ? c.getId().equals(idOrUser) : c.getBuddy().equals(idOrUser)))
				return c.getView();
		}
		return null;
	}

	/** A new chat: a conference (id) or one with the buddy whose user is id. */
	public ChatView createChat(String id, Session s, String title, boolean conference)
	{
		Conversation c = new Conversation(conference ? id : null, s, conference ? null : id);
		ChatView v = new ChatView(title, c, this);
		c.setView(v);
		conversations.addElement(c);
		chatSwitcher.getChats().addElement(v);
		return v;
	}

	/** A line the user sent (none for null). */
	public void addSentMessage(String text, ChatView chat)
	{
		if (text == null)
			return;
		addMessage(chat, text, manager.getAccount() == null ? null : manager.getAccount().getUser());
		getHeaderBar().markOutgoing();
	}

	/** A line (text or picture) from sender (a user or session; null for an information line). */
	public void addMessage(ChatView chat, Object content, Object sender)
	{
		if (chat == null)
			return;
		String who = sender instanceof Session ? ((Session) sender).getUser() : sender == null ? "" : sender + ": ";
		if (sender instanceof Session)
			who += ": ";
		Component item;
		if (content instanceof String)
			item = new MessageItem(who + content, this);
		else
			item = new ImageItem("picture", (javax.microedition.lcdui.Image) content, this);
		Conversation c = (Conversation) chat.getModel();
		c.getMessages().addElement(item);
		chat.setItems(c.getMessages());
	}

	public ChangeListener getNavigator()
	{
		return navigator;
	}

	/** The contact list view comes with the contact list; until then there is none. */
	public void createNavigator()
	{
	}

	public AccountPanel getAccountsPanel()
	{
		return accountPanel;
	}

	public AccountPanel getAccountProfile()
	{
		return accountProfile;
	}

	/** The container of the open chats (entries of type Command); none until the chats join it. */
	public Container getCurrentContainer()
	{
		return null;
	}

	/** True while the auto-login form is working. */
	public boolean isBusy()
	{
		return currentId == 6;
	}

	/** Closes what lies over the form: the menu. */
	public void hideOverlay()
	{
		closeMenu();
	}

	/** Opens settings page page of form form. */
	public void navigate(String form, String page)
	{
		showSettings(form, page);
	}

	public AccountPanel getPanel()
	{
		return accountPanel;
	}

	/** Lays the shown screen out again. */
	public void updateLayout()
	{
		current.applyLayout();
	}

	public CommandBar getCommandBar()
	{
		return commandBar;
	}

	/* soft keys and menu */

	private void setSoftKeys(String key)
	{
		keys = new Event[2];
		keyLabels = new String[2];
		if ("chatswitcher".equals(key) && chatSwitcher.getCurrentChat() != contactsTree)
			key = "chat";
		String spec = (String) softKeys.get(key);
		if (spec == null)
			return;
		int bar = spec.indexOf('|');
		String left = spec.substring(0, bar), right = spec.substring(bar + 1);
		if (left.length() > 0)
			softKey(0, left);
		if (right.indexOf(',') < 0)
			softKey(1, right);
		else
		{
			keys[1] = new Event(this, -1, right);
			keyLabels[1] = resources.getText("%TXT_MENU%");
		}
	}

	private void softKey(int i, String entry)
	{
		int sp = entry.indexOf(' ');
		keys[i] = new Event(this, Integer.parseInt(entry.substring(0, sp)), null);
		keyLabels[i] = resources.getText("%TXT_" + entry.substring(sp + 1) + "%");
	}

	/** Presses soft key 0 (left) or 1 (right). */
	public void pressSoftKey(int i)
	{
		Event e = keys[i];
		if (e == null)
			return;
		if (e.getType() == -1)
		{
			if (menu != null)
			{
				closeMenu();
				return;
			}
			openMenu((String) e.getData());
			return;
		}
		dispatch(commandEvent(e.getType()));
	}

	/** The command with the selected buddy or account as its argument and data. */
	private Event commandEvent(int type)
	{
		Object arg = null;
		if ("chatswitcher".equals(shown))
		{
			arg = contactsTree.getSelected();
			if (!(arg instanceof ItemView))
				arg = null;
		}
		else if (currentId == 12)
			arg = type == 2 && focused != null && focused.getData() instanceof RalnerexAccount ? focused.getData() : accountPanel.getSelectedSession();
		return new Event(this, type, arg, arg);
	}

	private void openMenu(String spec)
	{
		Vector labels = new Vector(), actions = new Vector();
		int from = 0;
		while (from < spec.length())
		{
			int to = spec.indexOf(',', from);
			if (to < 0)
				to = spec.length();
			String entry = spec.substring(from, to);
			int sp = entry.indexOf(' ');
			Event e = commandEvent(Integer.parseInt(entry.substring(0, sp)));
			from = to + 1;
			if (e.getArgument() == null && BUDDY_COMMANDS.indexOf("," + e.getType() + ",") >= 0 || e.getType() == 33 && !anyOnline())
				continue;
			labels.addElement(resources.getText("%TXT_" + entry.substring(sp + 1) + "%"));
			actions.addElement(e);
		}
		String[] l = new String[labels.size()];
		labels.copyInto(l);
		Event[] a = new Event[actions.size()];
		actions.copyInto(a);
		ChoiceMenu m = new ChoiceMenu("menu", l, a, this, true, 0, this);
		m.fitToScreen();
		m.setWidth(Display.getWidth() - m.getWidth());
		m.setHeight(Display.getHeight() - commandBar.getHeight() - m.getHeight());
		setMenu(m);
	}

	/** True when an IM account is signed in (buddies can be added to it). */
	private boolean anyOnline()
	{
		Vector a = manager.getAccounts();
		for (int i = 0; i < a.size(); i++)
			if (((Session) a.elementAt(i)).getStatus() == 2)
				return true;
		return false;
	}

	public boolean isMenuOpen()
	{
		return menu != null;
	}

	public void closeMenu()
	{
		menu = null;
	}

	/* the dialog manager */

	public DismissListener getDialogs()
	{
		return this;
	}

	public void setMenu(ChoiceMenu m)
	{
		menu = m;
	}

	public void show(Dismissible d)
	{
		if (dialogs.isEmpty())
			focusBefore = focused;
		dialogs.addElement(d);
		Component c = (Component) d;
		c.setDispatcher(this);
		c.setHeight((Display.getHeight() - commandBar.getHeight() - c.getHeight()) / 2);
		Vector all = new Vector();
		focusables(c, all);
		if (!all.isEmpty())
			requestFocus((Component) all.elementAt(0));
	}

	public void onDismiss(Dismissible d)
	{
		remove(d);
	}

	private void remove(Object d)
	{
		if (!dialogs.removeElement(d) || !dialogs.isEmpty() || !(current instanceof ScreenForm))
			return;
		Vector all = new Vector();
		focusables(((ScreenForm) current).getContent(), all);
		requestFocus(all.contains(focusBefore) ? focusBefore : all.isEmpty() ? null : (Component) all.elementAt(0));
	}

	public void dismiss(String id)
	{
		for (int i = dialogs.size() - 1; i >= 0; i--)
			if (dialogs.elementAt(i).toString().equals(id))
				remove(dialogs.elementAt(i));
	}

	public void close(boolean all)
	{
		if (dialogs.isEmpty())
			return;
		if (all)
			dialogs.setSize(1);
		remove(dialogs.lastElement());
	}

	public String getCurrentId()
	{
		return dialogs.isEmpty() ? "" : dialogs.lastElement().toString();
	}

	public Object getData()
	{
		return dialogs.isEmpty() ? null : ((Component) dialogs.lastElement()).getData();
	}

	/** The top dialog, or null. */
	public Component getTopDialog()
	{
		return dialogs.isEmpty() ? null : (Component) dialogs.lastElement();
	}

	/* focus, keys, pointer, events */

	public Component getFocusedComponent()
	{
		return focused;
	}

	public void requestFocus(Component c)
	{
		if (focused != null)
		{
			focused.setActive(false);
			focused.refreshFocus();
		}
		focused = c;
		if (c != null)
		{
			c.setActive(true);
			c.refreshFocus();
			if (current instanceof ScreenForm && dialogs.isEmpty())
				((ScreenForm) current).show(c, Display.getHeight() - commandBar.getHeight());
		}
	}

	/** The form of the screens' widgets: a command button dispatches its command, the rest go to the command handler. */
	public void handleEvent(Event e)
	{
		if (e.getType() == 1 && e.getSource() instanceof TextItem && e.getSource().getData() instanceof Event)
			dispatch((Event) e.getSource().getData());
		else
			dispatch(e);
	}

	/** Hands a widget event to the application's command handler. */
	public void dispatch(Event e)
	{
		if (e.getSource() == this)
			closeMenu();
		EventListener handler = manager.getDefaultListener();
		if (handler != null)
			handler.handleEvent(e);
	}

	/** Soft keys press their command; other keys go to the menu, the top dialog or the focused component, and UP and DOWN it leaves move the focus. */
	void keyPressed(int keyCode, int action)
	{
		if (keyCode == -6 || keyCode == -7)
		{
			if (dialogs.isEmpty())
				pressSoftKey(keyCode == -6 ? 0 : 1);
			return;
		}
		if (menu != null)
		{
			menu.handleKey(keyCode, action);
			return;
		}
		if (focused != null && !focused.handleKey(keyCode, action))
			return;
		Component root = dialogs.isEmpty() ? (current instanceof ScreenForm ? ((ScreenForm) current).getContent() : null) : getTopDialog();
		if ((action == 1 || action == 6) && root != null)
		{
			Vector all = new Vector();
			focusables(root, all);
			if (all.isEmpty())
				return;
			int i = all.indexOf(focused) + (action == 1 ? -1 : 1);
			if (i >= 0 && i < all.size())
				requestFocus((Component) all.elementAt(i));
		}
	}

	private static void focusables(Component c, Vector out)
	{
		Vector items = c.getItems();
		for (int i = 0; i < items.size(); i++)
		{
			Component k = (Component) items.elementAt(i);
			if (!k.isVisible())
				continue;
			if (k.isFocusable())
				out.addElement(k);
			else
				focusables(k, out);
		}
	}

	public void pointerEvent(int x, int y, int type)
	{
		if (y >= Display.getHeight() - commandBar.getHeight())
		{
			if (type == 3 && dialogs.isEmpty())
				pressSoftKey(x < Display.getWidth() / 2 ? 0 : 1);
			return;
		}
		if (menu != null)
		{
			menu.pointerEvent(x, y, type);
			return;
		}
		Component d = getTopDialog();
		if (d != null)
		{
			d.pointerEvent(x - d.contentX, y - d.contentY, type);
			return;
		}
		if (current instanceof ScreenForm)
		{
			ScreenForm form = (ScreenForm) current;
			Container c = form.getContent();
			y += form.getOffset();
			if (focused instanceof Indicator && ((Indicator) focused).getBar().isVisible())
			{
				// the open list is drawn below the picker, over what follows it: the picker takes the tap
				for (Component p = focused; p != null; p = p.getOwner())
				{
					x -= p.contentX;
					y -= p.contentY - (p == focused ? 0 : p.scrollOffset);
				}
				focused.pointerEvent(x, y, type);
			}
			else if (c.contains(x, y))
				c.pointerEvent(x - c.contentX, y - c.contentY, type);
		}
	}

	protected void paint(Graphics g)
	{
		current.paint(g);
		ChatView chat = chatSwitcher == null ? null : chatSwitcher.getCurrentChat();
		if ("chatswitcher".equals(shown) && chat.getModel() instanceof Conversation)
		{
			ItemView b = ((Conversation) chat.getModel()).getBuddyItem();
			if (b != null)
				getHeaderBar().setContact(b);
			else
				getHeaderBar().setUserName(chat.toString());
			getHeaderBar().paintBar(g);
			g.setClip(0, 0, Display.getWidth(), Display.getHeight());
		}
		Component open = focused instanceof Indicator ? focused : null;
		if (open != null && current instanceof ScreenForm && dialogs.isEmpty())
		{
			int x = 0, y = -((ScreenForm) current).getOffset();
			for (Component p = open.getOwner(); p != null; p = p.getOwner())
			{
				x += p.contentX;
				y += p.contentY - p.scrollOffset;
			}
			g.translate(x, y);
			((Indicator) open).paintList(g);
			g.translate(-x, -y);
		}
		for (int i = 0; i < dialogs.size(); i++)
			((Component) dialogs.elementAt(i)).paint(g);
		if (menu != null)
			menu.paint(g);
		commandBar.paint(g);
		resources.setColor(0xffffff);
		if (keyLabels[0] != null)
			resources.drawString(g, keyLabels[0], 2, Display.getHeight() - commandBar.getHeight() + 2, false, false, 2);
		if (keyLabels[1] != null)
			resources.drawString(g, keyLabels[1], Display.getWidth() - 2 - resources.textWidth(keyLabels[1], null, 2), Display.getHeight() - commandBar.getHeight() + 2, false, false, 2);
	}
}
