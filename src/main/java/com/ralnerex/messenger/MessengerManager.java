/*
 * Holds the single application-wide messenger state: the account list, the message item model, the
 * command dispatcher, screen manager, connector and settings. It also routes account additions and
 * removals to registered listeners. init must run once with a Display before getInstance works.
 * The constructor builds the screens, loads settings, picks a start form by whether stored
 * settings match the current build, and starts the login thread when that form is 6. Whenever the
 * current account changes, its values are copied into the login and profile forms.
 */
package com.ralnerex.messenger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import platform.PlatformTimer;

import vft.ui.AccountItem;
import vft.ui.AccountListener;
import vft.ui.ChangeListener;
import vft.ui.CheckBox;
import vft.ui.Session;
import vft.ui.ContactItem;
import vft.ui.Display;
import vft.ui.EventListener;
import vft.ui.Indicator;
import vft.ui.ItemKey;
import vft.ui.ItemList;
import vft.ui.ItemModel;
import vft.ui.ItemSource;
import vft.ui.ItemView;
import vft.ui.LoginScreen;
import vft.ui.MainScreen;
import vft.ui.PendingBars;
import vft.ui.PlainAccount;
import vft.ui.Screen;
import vft.ui.ScreenForm;
import vft.ui.SecureAccount;
import vft.ui.Snapshot;
import vft.ui.StatusItem;
import vft.ui.StatusListener;
import vft.ui.Storage;
import vft.ui.StyledWidget;
import vft.ui.TextField;

public final class MessengerManager {
    /**
     * Single instance, created by init and cleared by destroy; every static accessor is
     * synchronized on the class.
     */
    private static MessengerManager instance;

    /**
     * Returns the instance without creating it, and throws IllegalStateException until init has
     * run or after destroy.
     */
    public static synchronized MessengerManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("getInstance(AppCanvas ac) should be called first");
        }
        return instance;
    }

    /**
     * Creates the instance on the first call only; later calls ignore their Display argument and
     * return the existing instance.
     */
    public static synchronized MessengerManager init(Display c) {
        if (instance == null) {
            instance = new MessengerManager(c);
        }
        return instance;
    }

    public static synchronized boolean isInstanceCreated() {
        return instance != null;
    }

    /**
     * Drops the dispatcher, screen manager and connector references before clearing the instance,
     * so a later init builds a fresh manager; the old instance's other fields keep their values.
     */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.dispatcher = null;
            instance.screenManager = null;
            instance.connector = null;
            instance = null;
        }
    }

    /**
     * Session objects, one per added account; addAccount checks for duplicates while holding this
     * vector's monitor.
     */
    private final Vector accounts;

    /**
     * Item model rebuilt by buildScreen, with one grouping item chosen by screen type followed by
     * the items it held before.
     */
    private final ItemModel messageList;

    private EventListener dispatcher;

    private MainScreen screenManager;

    private Connector connector;

    private final Display canvas;

    private final Settings settings;

    private final Notifier notifier;

    /**
     * AccountListener objects told of every account add and remove, each held once.
     */
    private final Vector listeners;

    private Snapshot snapshot;

    private final Vector pendingList;
    private final Presence presence;
    private final boolean videoCaptureSupported;
    private boolean exitRequested;
    /**
     * Monitor object that this class only hands out through getLock.
     */
    private final Object lock;
    /**
     * Contacts parked by cacheAccount under "network:lowercase user"; takeCachedAccount sets it
     * back to null once the last entry is taken, so null means empty.
     */
    private Hashtable cachedAccounts;
    private Tasks.Task activeTask;
    private volatile boolean paused = false;

    private MessengerManager(Display c) {
        canvas = c;

        // Video capture counts as supported only when the platform reports capture support, lists
        // snapshot encodings and the resource value pictaking is "1"; all three must hold.
        String encodings = System.getProperty("video.snapshot.encodings");

        videoCaptureSupported = "true".equals(
                System.getProperty("supports.video.capture"))
                && encodings != null
                && "1".equals(Resources.getInstance().getValue("pictaking"));

        // An empty byte array is the smallest object that can serve as a monitor.
        lock = new byte[0];
        exitRequested = false;

        listeners = new Vector();
        accounts = new Vector();
        messageList = new ItemModel();

        // The dispatcher and screen manager are created and initialised before settings, because
        // Settings takes the screen manager's record store.
        dispatcher = new MessengerCommandHandler(this);
        screenManager = new MainScreen(this);

        screenManager.init();

        connector = new Connector(this);

        settings = new Settings(this, screenManager.getRecordStore());
        settings.load();

        snapshot = new Snapshot();
        // The snapshot area is 90% of the display width and half its height, so a 240x320 display
        // gives 216 by 160.
        snapshot.setSize(90 * Display.getWidth() / 100, Display.getHeight() / 2);

        // The current screen is initialised before refreshUi, which applies its layout.
        screenManager.getCurrentScreen().init();

        refreshUi();

        // If a navigator already exists, only its configuration changes; otherwise the item model
        // is rebuilt directly from the stored screen and list types.
        if (screenManager.getNavigator() != null) {
            screenManager.getNavigator().configure(settings.getScreenType(),
                    settings.getListType(), settings.getStyle());
        } else {
            buildScreen(settings.getScreenType(), settings.getListType());
        }

        // The build resource must parse as an int, otherwise NumberFormatException aborts
        // construction.
        final int build = Integer.parseInt(Resources.getInstance().getValue(
                "build"));

        // The version text has the form "version <MIDlet-Version> build <build>".
        version = new StringBuffer().append("version ").append(
                AppMIDlet.getInstance().getAttribute(
                        "MIDlet-Version", 9, 0)).append(" build ")
                .append(build).toString();

        ((MessengerCommandHandler) dispatcher).init(screenManager, settings,
                connector);

        int formId;

        // Stored settings from the same build are reused: the resource cache is reset, and the
        // start form is 10 when a current account is known (its forms filled first) or 9
        // otherwise. Any other case wipes storage and settings and starts at form 21 or 6,
        // depending on whether the current screen is initialised.
        if (settings.hasStored()
                && settings.getStoredBuild() == build) {
            Resources.getInstance().resetCache();

            if (getAccount() != null) {
                fillLoginForms();
                formId = 10;
            } else {
                formId = 9;
            }

        } else {
            Storage.initStorage();

            settings.clear();

            if (!screenManager.getCurrentScreen().isInitialized()) {
                formId = 21;
            } else {
                formId = 6;
            }
        }

        // The start form is shown before pendingList, notifier and presence are assigned, so code
        // run from showScreen sees those fields as null.
        screenManager.showPanel(formId, true);

        pendingList = new Vector();
        notifier = new Notifier();
        presence = new Presence();

        // Only form 6 starts logging in straight away.
        if (formId == 6) {
            startLoginThread();
        }
    }

    private final String version;

    public final Snapshot getSnapshot() {
        return snapshot;
    }

    /**
     * A null current screen fails the instanceof test and is skipped, but the account panel is
     * refreshed in every case.
     */
    public final void refreshUi() {
        Screen scr;

        if ((scr = screenManager.getCurrentScreen()) instanceof Screen) {
            ((Screen) scr).applyLayout();
        }

        screenManager.getAccountsPanel().refresh();
    }

    /**
     * Deletes /standard.eep and then every path that settings lists, in list order.
     */
    public final void purgeStorage() {
        FileUtil.remove("/standard.eep", false);

        Vector fileNames = settings.getFileNames();

        for (int i = 0; i < fileNames.size(); ++i) {
            String path;
            FileUtil.remove(path = (String) fileNames.elementAt(i), true);
        }
    }

    // Returns 2 for an empty user or password, 1 if the network rejects the user, else 0.
    public static int validate(Session contact) {
        // The user and password must not be null, since their lengths are read directly.
        String username = contact.getUser();
        String password = contact.getPassword();
        Fonts network = contact.getNetwork();

        // For example, an empty password returns 2 before the network is consulted.
        if (username.length() < 1 || password.length() < 1) {
            return 2;
        } else if (!network.exists(username)) {
            return 1;
        }

        return 0;
    }

    /**
     * Acts only while the current account exists, is active and not OFFLINE, and a status listener
     * is set. Every account whose network is connected goes through notifyAccount, then the
     * current account is set to ONLINE and passed to the listener.
     */
    public final void goOffline() {
        if (currentAccount != null
                && currentAccount.getState() != Status.OFFLINE
                && currentAccount.isActive() && statusListener != null) {
            for (int i = 0; i < accounts.size(); ++i) {
                Session contact;

                if ((contact = (Session) accounts.elementAt(i)).getNetwork()
                        .isConnected()) {
                    notifyAccount(contact);
                }
            }

            currentAccount.setState(Status.ONLINE);
            statusListener.setAccount(currentAccount);
        }
    }

    /**
     * Sends an ONLINE update only when the contact's domain ends with the current account's domain
     * and that account is active, not OFFLINE and has a listener. currentAccount must be non-null
     * here, as goOffline checks before calling.
     */
    public final void notifyAccount(Session contact) {
        if (currentAccount.isActive()
                && contact.getDomain().endsWith(
                currentAccount.getDomain(false))
                && currentAccount.getState() != Status.OFFLINE
                && statusListener != null) {
            statusListener.update(contact, Status.ONLINE, currentAccount
                    .getDomain(false));
        }
    }

    public final void rebuildLayout() {
        buildScreen(settings.getScreenType(), settings.getListType());
    }

    /**
     * List type 0 uses a plain account source and 1 a secure one, and screen types 0, 1 and 2 pick
     * the grouping item. Other values leave the source null or add no grouping item. Batch mode
     * stays on from the clear until all old items are reinserted, and the navigator refresh comes
     * after it ends.
     */
    public final void buildScreen(int scr, int list) {
        ItemSource groupSource = null;

        switch (list) {
            case 0:
                groupSource = new PlainAccount();
                break;

            case 1:
                groupSource = new SecureAccount();
                break;
        }

        // The old items are fetched before clear so they can be reinserted after the new grouping
        // item.
        Vector buckets = messageList.getItems();
        messageList.clear();
        messageList.setBatchMode(true);

        switch (scr) {
            case 0:
                messageList.add(new StatusItem(groupSource));
                break;

            case 1:
                messageList.add(new AccountItem(groupSource));
                break;

            case 2:
                messageList.add(new ContactItem(groupSource));
                break;
        }

        Enumeration etr = buckets.elements();

        while (etr.hasMoreElements()) {
            messageList.insert((ItemView) etr.nextElement());
        }

        messageList.setBatchMode(false);

        if (screenManager.getNavigator() != null) {
            screenManager.getNavigator().refresh();
        }
    }

    public final boolean isExiting() {
        return exitRequested;
    }

    public final void requestExit() {
        exitRequested = true;
    }

    public final Display getCanvas() {
        return canvas;
    }

    public final MainScreen getScreenManager() {
        return screenManager;
    }

    private RalnerexAccount currentAccount;
    private StatusListener statusListener;

    /**
     * The current account and status listener are read and written under the instance monitor.
     */
    public final synchronized RalnerexAccount getAccount() {
        return currentAccount;
    }

    /**
     * Also copies the account's values into the login, edit, profile and panel views through
     * fillLoginForms; a null account leaves those views unchanged.
     */
    public final synchronized void setAccount(RalnerexAccount currentAccount) {
        this.currentAccount = currentAccount;
        fillLoginForms();
    }


    public final synchronized StatusListener getStatusListener() {
        return statusListener;
    }

    public final synchronized void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }

    /**
     * Creates a listener with 2 and the connector only when none is set, so repeated calls keep
     * the first one.
     */
    public final void ensureStatusListener() {
        if (statusListener == null) {
            statusListener = new StatusListener(2,
                    connector);
        }
    }

    public final Settings getPrefs() {
        return settings;
    }

    public final Connector getConnector() {
        return connector;
    }

    public final EventListener getDefaultListener() {
        return dispatcher;
    }

    public final Vector getAccounts() {
        return accounts;
    }

    /**
     * True at the first account with status 2 whose network reports logged in; an empty list gives
     * false.
     */
    public final boolean hasActiveAccount() {
        boolean ready = false;
        int error;

        Enumeration etr = accounts.elements();

        while (etr.hasMoreElements()) {
            Session contact = (Session) etr.nextElement();

            if ((error = contact.getStatus()
                    ) == 2
                    && contact.getNetwork().isLoggedIn()) {
                ready = true;
                break;
            }
        }

        return ready;
    }

    /**
     * False at the first account with status 2 or 1; an empty list gives true.
     */
    public final boolean allAccountsIdle() {
        boolean allIdle = true;
        int error;

        Enumeration etr = accounts.elements();

        while (etr.hasMoreElements()) {
            Session contact = (Session) etr.nextElement();

            if ((error = contact.getStatus()
                    ) == 2
                    || error == 1) {
                allIdle = false;
                break;
            }
        }

        return allIdle;
    }

    /**
     * Compares user names case-insensitively and networks by identity, and returns the first match
     * or null.
     */
    public final Session findAccount(String id, Fonts network) {
        Enumeration etr = accounts.elements();

        while (etr.hasMoreElements()) {
            Session contact;

            if ((contact = (Session) etr.nextElement()).getUser()
                    .toLowerCase().equals(id.toLowerCase())
                    && contact.getNetwork() == network) {
                return contact;
            }
        }

        return null;
    }

    /**
     * A navigator is created first if none exists. Listeners are notified even when the contact
     * was already present, so a repeated add repeats onAccountAdded without adding a second copy.
     */
    public final void addAccount(Session contact) {
        ChangeListener navigator;

        if ((navigator = screenManager.getNavigator()) == null) {
            screenManager.createNavigator();
        }

        synchronized (accounts) {
            if (!accounts.contains(contact)) {
                accounts.addElement(contact);
            }
        }

        Enumeration etr = listeners.elements();

        while (etr.hasMoreElements()) {
            ((AccountListener) etr.nextElement()).onAccountAdded(contact);
        }
    }

    /**
     * Listeners are notified whether or not the contact was in the list.
     */
    public final void removeSession(Session contact) {
        accounts.removeElement(contact);

        Enumeration etr = listeners.elements();

        while (etr.hasMoreElements()) {
            ((AccountListener) etr.nextElement()).onAccountRemoved(contact);
        }
    }

    public final void addListener(AccountListener listener) {
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public final void removeListener(AccountListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * An ItemKey is unwrapped to its item, which is dropped from the recent-chats queue before
     * being added to the message list.
     */
    public final void addMessage(ItemView message) {
        if (message instanceof ItemKey) {
            message = ((ItemKey) message).getTarget();
        }

        RecentChatsManager.getInstance().removeMessage(message);
        messageList.add(message);
    }

    // Cached accounts are keyed by "network:username" with the user name in lower case.
    public final Session takeCachedAccount(String network, String username) {
        // A null table means nothing is cached.
        if (cachedAccounts == null) {
            return null;
        }

        Session contact = (Session) cachedAccounts.remove(new StringBuffer()
                .append(network).append(":").append(username.toLowerCase())
                .toString());

        // Dropping the table once it is empty keeps the null-means-empty rule that the check above
        // relies on.
        if (cachedAccounts.isEmpty()) {
            cachedAccounts = null;
        }

        return contact;
    }

    /**
     * A null username is ignored, and an existing entry for the same key is replaced; network "X"
     * with user "Bob" is stored under "X:bob".
     */
    public final void cacheAccount(String network, String username,
                                   Session contact) {
        if (username != null) {
            cachedAccounts = (cachedAccounts == null) ? new Hashtable()
                    : cachedAccounts;
            cachedAccounts.put(new StringBuffer().append(network).append(":")
                    .append(username.toLowerCase()).toString(), contact);
        }
    }

    public final String getVersion() {
        return version;
    }

    public final Object getLock() {
        return lock;
    }

    public final synchronized boolean isPaused() {
        return paused;
    }

    public final synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

    public final synchronized Notifier getNotifier() {
        return notifier;
    }

    public final synchronized Presence getPresence() {
        return presence;
    }

    public final Vector getPendingList() {
        return pendingList;
    }

    private volatile boolean synced = false;

    /**
     * Copies the current account's user, password and two flags into login form 10, and its
     * password (twice), email and newsletter flag into the account edit widget. It then hands the
     * account to the profile and account panel. Each named item must have the type it is cast to.
     * With no current account nothing changes.
     */
    public final void fillLoginForms() {

        if (currentAccount != null) {

            ScreenForm form;
            StyledWidget widget;

            form = screenManager.getPanel(10);

            ((TextField) form.getContent().find("username")).setText(
                    currentAccount.getUser());
            ((TextField) form.getContent().find("password")).setText(
                    currentAccount.getPassword());
            ((CheckBox) form.getContent().find("silentlogin")).setChecked(
                    currentAccount.isSilentLogin());
            ((CheckBox) form.getContent().find("remember")).setChecked(
                    currentAccount.isRemember());

            widget = screenManager.getSettingsForm("edit_ralnerex");

            ((TextField) widget.find("password")).setText(
                    currentAccount.getPassword());
            ((TextField) widget.find("password2")).setText(
                    currentAccount.getPassword());
            ((TextField) widget.find("email")).setText(
                    currentAccount.getEmail());
            ((CheckBox) widget.find("newsletter")).setChecked(
                    currentAccount.isNewsletter());

            screenManager.getAccountProfile().setAccount(currentAccount);
            screenManager.getAccountsPanel().setAccount(currentAccount);

        }

    }

    /**
     * Purges stored files, then refills three provider selectors (two widgets and form 18) with
     * every network id in Fonts enumeration order. Each selector is set to its first entry and
     * refreshed.
     */
    public final void resetAccountForms() {
        purgeStorage();

        // The array size must match the three lookups below, or the index runs past the end.
        Indicator[] providers = new Indicator[3];

        int count = 0;

        providers[count++] = (Indicator) screenManager.getSettingsForm(
                "addaccount_ea").find("provider");

        providers[count++] = (Indicator) screenManager.getSettingsForm(
                "edit_network").find("provider");

        ScreenForm form = screenManager.getPanel(18);

        providers[count++] = (Indicator) form.getContent().find("provider");

        Indicator current;

        for (int i = 0; i < providers.length; ++i) {
            current = providers[i];
            current.getList().clear();
        }

        Enumeration etr = Fonts.elements();

        while (etr.hasMoreElements()) {
            Fonts network = (Fonts) etr.nextElement();

            for (int i = 0; i < providers.length; ++i) {
                current = providers[i];
                current.getList().add(network.getId());
            }
        }

        for (int i = 0; i < providers.length; ++i) {
            current = providers[i];
            current.setSelection(0);
            current.refresh();
        }

        // The pending action is cleared after it runs, so each value from setPendingAction runs at
        // most once.
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    public final ItemModel getMessageList() {
        return messageList;
    }

    private LoginThread loginThread;

    /**
     * Resets the progress bar of login form 6 to zero and aborts any running login thread before
     * starting the new one, so only one thread started here is kept at a time.
     */
    public final synchronized void startLoginThread() {
        LoginScreen screen = (LoginScreen) screenManager.getPanel(6)
                .getContent();

        screen.getProgress().setValue(0);

        stopLoginThread();

        loginThread = new LoginThread(this, screen);
        loginThread.start();
    }

    /**
     * Synchronized with startLoginThread, so an abort and a replacement cannot interleave.
     */
    public final synchronized void stopLoginThread() {
        if (loginThread != null) {
            loginThread.abort();
            loginThread = null;
        }
    }


    public final boolean isSynced() {
        return synced;
    }

    public final void setSynced(boolean synced) {
        this.synced = synced;
    }

    public final boolean isVideoCaptureSupported() {
        return videoCaptureSupported;
    }

    private String savedUser, savedKey;

    public final String getSavedUser() {
        return savedUser;
    }

    public final String getSavedKey() {
        return savedKey;
    }

    public final void setCredentials(String user, String key) {
        savedUser = user;
        savedKey = key;
    }

    private Runnable pendingAction;

    public final void setPendingAction(Runnable pendingAction) {
        this.pendingAction = pendingAction;
    }

    public final Tasks.Task getActiveTask() {
        return activeTask;
    }

    /**
     * Cancels and drops the previous task before storing the new one; passing null only cancels.
     */
    public final void setActiveTask(Tasks.Task task) {
        cancelActiveTask();

        this.activeTask = task;
    }

    public final synchronized void cancelActiveTask() {
        if (activeTask != null) {
            activeTask.cancel();
            activeTask = null;
        }
    }

    /*-[ The connection and what the command handler reaches through the manager ]-*/

    private ItemList connection;
    private EventListener listener;
    private boolean registering;
    private boolean running;
    private PlatformTimer timer;
    private String surveyUrl;
    private String surveyName;
    private final ServiceClient serviceClient = new ServiceClient();
    private final EmoticonLoader emoticonLoader = new EmoticonLoader();
    private final PendingBars pendingBars = new PendingBars();

    /** A new connection to the messenger server (it connects at its first request); the one before stops. */
    public final void createConnection() {
        if (connection != null) {
            connection.stop(false);
        }
        connection = new ItemList(this);
    }

    public final ItemList getConnection() {
        return connection;
    }

    public final void setConnection(ItemList connection) {
        this.connection = connection;
    }

    /** Asks the server for the pictures of the buddies that have none yet. */
    public final void requestPictures() {
        if (connection == null) {
            return;
        }
        Vector items = messageList.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.elementAt(i) instanceof ItemView && ((ItemView) items.elementAt(i)).getPictureUrl() == null) {
                connection.requestPicture((ItemView) items.elementAt(i));
            }
        }
    }

    /** Shows the main account on the accounts panel. */
    public final void requestProfile() {
        screenManager.getAccountsPanel().setAccount(getAccount());
    }

    /** The login or registration listener: told the server's answer. */
    public final void setListener(EventListener listener) {
        this.listener = listener;
    }

    public final EventListener getListener() {
        return listener;
    }

    public final void setRegistering(boolean registering) {
        this.registering = registering;
    }

    public final boolean isRegistering() {
        return registering;
    }

    public final void setRunning(boolean running) {
        this.running = running;
    }

    /** The login timeout's timer; a new one (or null) cancels the one before. */
    public final synchronized void setTimer(PlatformTimer timer) {
        if (this.timer != null && this.timer != timer) {
            this.timer.cancel();
        }
        this.timer = timer;
    }

    /** The buddies of all accounts (the list model). */
    public final ItemModel getBuddyList() {
        return messageList;
    }

    public final void removeBuddy(ItemView b) {
        messageList.remove(b);
    }

    /** Drops the buddies of a network account that forgets them at sign-out. */
    public final void clearSession(Session s) {
        Vector items = messageList.getItems();
        RecentChatsManager.getInstance().cacheChatsForAccount(s);
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.elementAt(i) instanceof ItemView && ((ItemView) items.elementAt(i)).getSession() == s) {
                RecentChatsManager.getInstance().removeMessage((ItemView) items.elementAt(i));
                messageList.remove((ItemView) items.elementAt(i));
            }
        }
    }

    public final ServiceClient getServiceClient() {
        return serviceClient;
    }

    /** Sends the device information and fetches the language list, then shows it; failing, it reports command 48. */
    public final void startServiceRequest() {
        serviceClient.start(new Runnable() {
            public void run() {
                vft.ui.ChoiceField l = (vft.ui.ChoiceField) screenManager.getPanel(7).getContent().find("language");
                l.getModel().clear();
                Vector langs = serviceClient.getLanguages();
                for (int i = 0; i < langs.size(); i++) {
                    l.getModel().add((String) langs.elementAt(i), langs.elementAt(i));
                }
                if (screenManager.getCurrentPanel() == 6) {
                    screenManager.showPanel(7, false);
                }
            }
        }, new Runnable() {
            public void run() {
                dispatcher.handleEvent(new vft.ui.Event(screenManager, 48, null));
            }
        });
    }

    /** Ends the running service request. */
    public final void stopServiceRequest() {
        serviceClient.abort();
    }

    public final EmoticonLoader getEmoticonLoader() {
        return emoticonLoader;
    }

    public final PendingBars getPendingBars() {
        return pendingBars;
    }

    public final String getSurveyUrl() {
        return surveyUrl;
    }

    public final String getSurveyName() {
        return surveyName;
    }

}
