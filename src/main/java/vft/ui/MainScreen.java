/*
 * The screen manager: the forms by id, the settings widgets by name, the focus within the shown
 * form, the command bar, and the dispatch of widget events to the application's command handler.
 * Forms: 6 auto-login progress, 9 sign-up (no account), 10 login, 18 add network account, 21 first
 * run. Its settings live in the record store "settings", which it hands to Settings.
 */
package vft.ui;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import platform.RecordStoreUtil;

import com.ralnerex.messenger.Fonts;
import com.ralnerex.messenger.MessengerManager;

public class MainScreen extends Component implements Form2
{
	private final MessengerManager manager;
	private final Hashtable forms = new Hashtable();
	private final Hashtable widgets = new Hashtable();
	private final CommandBar commandBar = new CommandBar();
	private RecordStore store;
	private Screen current;
	private int currentId = -1;
	private int previousId = -1;
	private Component focused;
	private AccountPanel accountPanel;
	private AccountPanel accountProfile;
	private ChangeListener navigator;

	public MainScreen(MessengerManager manager)
	{
		super("mainscreen", null);
		this.manager = manager;
		dispatcher = this;
	}

	/** Opens the settings store and builds the forms; the start screen shows the splash. */
	public void init()
	{
		try
		{
			store = RecordStoreUtil.openStore("settings", true, 9, 0);
		}
		catch (RecordStoreException e)
		{
		}
		Form2 f = this;
		accountPanel = new AccountPanel("accountpanel", this);
		accountProfile = new AccountPanel("profile", this);

		Container c = content("login");
		c.addChild(new TextField("username", "%TXT_USERNAME%", f));
		c.addChild(new TextField("password", "%TXT_PASSWORD%", f));
		c.addChild(new CheckBox("silentlogin", "%TXT_LOGIN_SILENT%", f));
		c.addChild(new CheckBox("remember", "%TXT_REMEMBER%", f));
		c.addChild(button("signin", "%TXT_SIGNIN%", f));
		addForm(10, "%TXT_LOGIN%", c, null);

		c = content("signup");
		c.addChild(new TextField("username", "%TXT_USERNAME%", f));
		c.addChild(new TextField("password", "%TXT_PASSWORD%", f));
		c.addChild(new TextField("email", "%TXT_EMAIL%", f));
		c.addChild(new CheckBox("newsletter", "%TXT_NEWSLETTER%", f));
		RadioGroup gender = new RadioGroup("gender", "%TXT_GENDER%", f);
		gender.addOption("%TXT_MALE%", "M");
		gender.addOption("%TXT_FEMALE%", "F");
		c.addChild(gender);
		c.addChild(new TextField("age", "%TXT_AGE%", f));
		c.addChild(button("signup", "%TXT_SIGNUP%", f));
		addForm(9, "%TXT_SIGNUP%", c, null);

		addForm(6, "%TXT_LOGIN%", new LoginScreen(this), null);

		c = content("addaccount");
		c.addChild(picker(f));
		c.addChild(new TextField("username", "%TXT_USERNAME%", f));
		c.addChild(new TextField("password", "%TXT_PASSWORD%", f));
		addForm(18, "%TXT_ADDACCOUNT%", c, null);

		SplashScreen splash = new SplashScreen();
		splash.setOwner(this);
		addForm(21, "%TXT_WELCOME%", content("firstrun"), splash);

		c = content("edit_ralnerex");
		c.addChild(new TextField("password", "%TXT_PASSWORD%", f));
		c.addChild(new TextField("password2", "%TXT_PASSWORD%", f));
		c.addChild(new TextField("email", "%TXT_EMAIL%", f));
		c.addChild(new CheckBox("newsletter", "%TXT_NEWSLETTER%", f));
		widgets.put("edit_ralnerex", c);
		c = content("addaccount_ea");
		c.addChild(picker(f));
		widgets.put("addaccount_ea", c);
		c = content("edit_network");
		c.addChild(picker(f));
		widgets.put("edit_network", c);

		current = new Screen(splash);
	}

	private Container content(String id)
	{
		Container c = new Container(id, null, this);
		c.paddingY = 4;
		return c;
	}

	/** A provider picker listing every network. */
	private static Indicator picker(Form2 f)
	{
		Indicator p = new Indicator("provider", f);
		for (Enumeration e = Fonts.elements(); e.hasMoreElements();)
			p.getList().addElement(((Fonts) e.nextElement()).getId());
		p.refresh();
		return p;
	}

	private static TextItem button(String id, String text, Form2 f)
	{
		TextItem b = new TextItem(id, text, f);
		b.setStyle(6);
		b.setCentered(true);
		b.setFocusable(true);
		return b;
	}

	private void addForm(int id, String title, Container content, SplashScreen splash)
	{
		ScreenForm form = new ScreenForm(id, title, content, splash);
		form.applyLayout();
		forms.put(new Integer(id), form);
	}

	public RecordStore getRecordStore()
	{
		return store;
	}

	public Screen getCurrentScreen()
	{
		return current;
	}

	public ScreenForm getFormById(int id)
	{
		return (ScreenForm) forms.get(new Integer(id));
	}

	public StyledWidget getWidget(String name)
	{
		return (StyledWidget) widgets.get(name);
	}

	/** Shows form id with the focus on its first focusable component; remember keeps the one left. */
	public void showScreen(int id, boolean remember)
	{
		ScreenForm form = getFormById(id);
		if (remember)
			previousId = currentId;
		form.applyLayout();
		current = form;
		currentId = id;
		Vector all = new Vector();
		focusables(form.getContent(), all);
		requestFocus(all.isEmpty() ? null : (Component) all.elementAt(0));
	}

	public ChangeListener getNavigator()
	{
		return navigator;
	}

	/** The contact list view comes with the contact list; until then there is none. */
	public void createNavigator()
	{
	}

	public AccountPanel getAccountPanel()
	{
		return accountPanel;
	}

	public AccountPanel getAccountProfile()
	{
		return accountProfile;
	}

	/** The container of the open chats; none before a chat is opened. */
	public Container getCurrentContainer()
	{
		return null;
	}

	/** True while the auto-login form is working. */
	public boolean isBusy()
	{
		return currentId == 6;
	}

	/** Closes what lies over the form; no overlays come before the dialogs of the command handler. */
	public void hideOverlay()
	{
	}

	/** Opens settings page page of form form; the settings pages come with the command handler. */
	public void navigate(String form, String page)
	{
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
			if (current instanceof ScreenForm)
				((ScreenForm) current).show(c, Display.getHeight() - commandBar.getHeight());
		}
	}

	/** The form of the screens' widgets: their events go to the command handler. */
	public void handleEvent(Event e)
	{
		dispatch(e);
	}

	/** Hands a widget event to the application's command handler. */
	public void dispatch(Event e)
	{
		Form2 handler = manager.getDispatcher();
		if (handler != null)
			handler.handleEvent(e);
	}

	/** A key goes to the focused component; UP and DOWN it leaves move the focus in the form. */
	void keyPressed(int keyCode, int action)
	{
		if (focused != null && !focused.handleKey(keyCode, action))
			return;
		if ((action == 1 || action == 6) && current instanceof ScreenForm)
		{
			Vector all = new Vector();
			focusables(((ScreenForm) current).getContent(), all);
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
		if (current instanceof ScreenForm)
		{
			ScreenForm form = (ScreenForm) current;
			Container c = form.getContent();
			y += form.getOffset();
			if (c.contains(x, y))
				c.pointerEvent(x - c.contentX, y - c.contentY, type);
		}
	}

	protected void paint(Graphics g)
	{
		current.paint(g);
		if (focused instanceof Indicator && current instanceof ScreenForm)
		{
			int x = 0, y = -((ScreenForm) current).getOffset();
			for (Component p = focused.getOwner(); p != null; p = p.getOwner())
			{
				x += p.contentX;
				y += p.contentY - p.scrollOffset;
			}
			g.translate(x, y);
			((Indicator) focused).paintList(g);
			g.translate(-x, -y);
		}
		commandBar.paint(g);
	}
}
