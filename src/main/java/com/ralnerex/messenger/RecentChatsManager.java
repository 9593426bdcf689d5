/*
 * Keeps chat items in a queue ordered by TimestampOrder and shows up to five of them in a
 * recent-chats group. Last-chat times for chats not yet in the queue are held per account key.
 * restoreMessage applies a cached time when a chat reappears, and cacheChatsForAccount fills the
 * cache from the queue. saveRecentChats and loadRecentChats write and read the cache and queue as
 * a node tree under the storage key recentchats, tagged with the logged-in user.
 */
package com.ralnerex.messenger;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import vft.ui.ActionListener;
import vft.ui.Command;
import vft.ui.Session;
import vft.ui.Container;
import vft.ui.ItemGroup;
import vft.ui.ItemView;
import vft.ui.MessageQueue;
import vft.ui.Node;
import vft.ui.NodeParser;
import vft.ui.Storage;
import vft.ui.TimestampOrder;

public final class RecentChatsManager {
    private final ItemGroup recentChats;
    /**
     * Created lazily, without synchronisation, on the first getInstance call.
     */
    private static RecentChatsManager instance;
    private static final Resources config = Resources.getInstance();

    /**
     * Chat items in TimestampOrder; updateTimestamp removes and re-adds an item so its position
     * follows its new time.
     */
    private final MessageQueue chatQueue = new MessageQueue(
            new TimestampOrder());
    /**
     * Maps an account key to a table of user id to Long last-chat time.
     */
    private Hashtable cacheByAccount;
    /**
     * Timestamp of the last item refreshRecentChats visited; restoreMessage rebuilds the group
     * only for a chat newer than this.
     */
    private long lastTimestamp;

    private RecentChatsManager() {
        recentChats = new ItemGroup(config.getText("%TXT_MOST_RECENT_CHATS%"));
    }

    public static RecentChatsManager getInstance() {
        if (instance == null) {
            instance = new RecentChatsManager();
        }
        return instance;
    }

    public final ItemGroup getRecentChats() {
        return recentChats;
    }

    /**
     * Stamps the chat with the current time and rebuilds the group; null is ignored.
     */
    public final void recordChat(ItemView message) {
        if (message == null) {
            return;
        }

        updateTimestamp(message, System.currentTimeMillis());

        refreshRecentChats();
    }

    /**
     * Rebuilds the group from the head of the queue in batch mode, appending items with a positive
     * timestamp. It stops after five loop passes or at the end of the queue.
     */
    public final void refreshRecentChats() {
        recentChats.setBatchMode(true);
        recentChats.clear();

        ItemView user = (ItemView) chatQueue.firstElement();
        int count = 0;

        while (user != null) {
            // Set on every pass, so it ends as the timestamp of the last item visited.
            lastTimestamp = user.getTimestamp();

            if (user.getTimestamp() > 0) {
                recentChats.append(user);
                user = (ItemView) chatQueue.next(user);
            }

            if (++count >= 5) {
                break;
            }
        }

        recentChats.setBatchMode(false);
        recentChats.refresh();
    }

    public final void setUpdating(boolean batch) {
        recentChats.setBatchMode(batch);
    }

    /**
     * Only a strictly newer time is applied, and the return value reports whether it was. For
     * example, a stored 100 and a new 90 leave the item untouched and return false.
     */
    public final boolean updateTimestamp(ItemView user, long time) {
        boolean updated;
        if (updated = time > user.getTimestamp()) {
            user.setTimestamp(time);
            chatQueue.remove(user);
            chatQueue.add(user);
        }

        return updated;
    }

    /**
     * Creates the outer and per-account tables on demand and keeps the larger time per user; an
     * older or equal time is ignored.
     */
    private void cacheTimestamp(String account, String user, long newTime) {
        cacheByAccount = cacheByAccount == null ? new Hashtable()
                : cacheByAccount;

        Hashtable etr = (Hashtable) cacheByAccount.get(account);

        if (etr == null) {
            etr = new Hashtable(5);
            cacheByAccount.put(account, etr);
        }

        Long time = (Long) etr.get(user);

        if (time == null || time != null && time < newTime) {
            etr.put(user, new Long(newTime));
        }
    }

    public final void cacheAccountTimestamp(Session account, String user,
                                            long newTime) {
        cacheTimestamp(account.getKey(), user, newTime);
    }

    /**
     * Walks the queue in order, takes up to five chats whose contact is this account object and
     * stops at the first with timestamp 0. It then caches each chat's time under the account key.
     */
    public final void cacheChatsForAccount(Session account) {
        Vector users = new Vector(5);
        Enumeration etr = chatQueue.elements();

        ItemView user = null;

        while (etr.hasMoreElements()) {
            if ((user = (ItemView) etr.nextElement())
                    .getContact() != account) {
                continue;
            }

            if (user.getTimestamp() == 0) {
                break;
            }

            users.addElement(user);

            if (users.size() >= 5) {
                break;
            }
        }

        user = null;

        for (int i = 0; i < users.size(); ++i) {
            user = (ItemView) users.elementAt(i);
            cacheAccountTimestamp(account, user.getUserId(), user
                    .getTimestamp());
        }
    }

    /**
     * A cached time newer than the item's own moves it within the queue; otherwise the item is
     * added if absent. The group is rebuilt only when the item is newer than the last one visited.
     */
    public final void restoreMessage(ItemView message) {
        if (message == null) {
            return;
        }

        boolean updated = false;

        Hashtable etr = null;

        if (cacheByAccount != null
                && (etr = (Hashtable) cacheByAccount.get(message.getContact()
                .getKey())) != null) {
            Long time = (Long) etr.get(message.getUserId());

            if (time != null) {
                updated = updateTimestamp(message, time.longValue());
            }
        }

        if (!updated && !chatQueue.contains(message)) {
            chatQueue.add(message);
        }

        if (message.getTimestamp() > lastTimestamp) {
            refreshRecentChats();
        }
    }

    public final void removeMessage(ItemView message) {
        removeMessageAndRefresh(message, true);
    }

    /**
     * With refresh false, the group keeps showing the removed item until the next rebuild.
     */
    public final void removeMessageAndRefresh(ItemView message,
                                              boolean refresh) {
        chatQueue.remove(message);

        if (refresh) {
            refreshRecentChats();
        }
    }

    /**
     * Turns one account's cached times into a node named by its key, with one contact child per
     * user; returns null when nothing is cached for it.
     */
    private Node buildAccountNode(Session contact) {
        if (cacheByAccount == null) {
            return null;
        }

        Hashtable etr = null;

        if ((etr = (Hashtable) cacheByAccount
                .get(contact.getKey())) == null) {
            return null;
        }

        Enumeration ids = etr.keys();
        Node account = new Node(contact.getKey(), null, null);

        while (ids.hasMoreElements()) {
            String id = (String) ids.nextElement();
            account.addChild(
                    buildContactNode(id, String.valueOf(etr.get(id))));
        }

        return account;
    }

    /**
     * Both values are stored as strings under userID and lastChat, the attribute names
     * loadRecentChats reads back.
     */
    private static Node buildContactNode(String user, String timestamp) {
        Hashtable params = null;
        (params = new Hashtable()).put("userID", user);
        params.put("lastChat", String.valueOf(timestamp));

        return new Node("contact", null, params);
    }

    /**
     * Writes one node per account, holding cached times for accounts whose status is not 2 and
     * empty otherwise. It then adds up to five queued chats per listed account and skips chats of
     * accounts not in the list. The root records the user name so that loading can reject another
     * user's data.
     */
    public final void saveRecentChats(RalnerexAccount account) {
        if (account == null) {
            return;
        }

        Node rootNode = new Node("recentchats", null, null);
        rootNode.setAttribute("accountID", account.getUser());
        Session contact = null;
        Node child;

        Vector accounts = MessengerManager.getInstance().getAccounts();

        if (accounts == null) {
            return;
        }

        // Number of chats stored so far per account, at most 5 each
        Hashtable buckets = new Hashtable();

        for (int i = 0; i < accounts.size(); ++i) {
            child = null;

            if ((contact = (Session) accounts.elementAt(i)).getStatus() != 2) {
                child = buildAccountNode(contact);
            }

            rootNode.addChild(child == null ? new Node(contact.getKey(), null,
                    null) : child);
            buckets.put(contact.getKey(), new Integer(0));
        }

        Enumeration etr = chatQueue.elements();

        Integer bucket = null;
        int count;

        while (etr.hasMoreElements()) {
            ItemView message = (ItemView) etr.nextElement();
            String key = message.getContact().getKey();

            if ((bucket = (Integer) buckets.get(key)) == null
                    || (count = bucket.intValue()) >= 5) {
                continue;
            }

            // Each key in buckets was also added above as a child node named by that key.
            child = rootNode.getChild(key);

            child.addChild(buildContactNode(message.getUserId(),
                    String.valueOf(message.getTimestamp())));
            buckets.put(key, new Integer(++count));
        }

        // The bytes use the platform default encoding, as does the reader in loadRecentChats.
        Storage.write("recentchats", rootNode.toString().getBytes());
    }

    /**
     * Reads the stored tree into the timestamp cache; data saved for a different user is deleted
     * instead. Missing or unparsable data leaves the cache unchanged.
     */
    public final void loadRecentChats(RalnerexAccount account) {
        if (account == null) {
            return;
        }

        byte[] raw;

        if ((raw = Storage.read("recentchats")) == null) {
            return;
        }

        Node rootNode = null;

        if ((rootNode = NodeParser.parse(
                new InputStreamReader(new ByteArrayInputStream(raw)))) == null) {
            return;
        }

        String accountName = rootNode.getAttribute("accountID");

        if (!account.getUser().equals(accountName)) {
            Storage.delete("recentchats");
            return;
        }

        Vector accounts = rootNode.getChildren();

        if (accounts != null) {
            Vector contacts;
            String key;
            Node user;

            for (int i = 0; i < accounts.size(); ++i) {
                key = (user = (Node) accounts.elementAt(i)).getName();

                if ((contacts = user.getChildren()) == null) {
                    continue;
                }

                for (int j = 0; j < contacts.size(); ++j) {
                    // A malformed entry, such as a non-numeric lastChat, is skipped and the
                    // remaining entries still load.
                    try {
                        user = (Node) contacts.elementAt(j);

                        cacheTimestamp(key, user.getAttribute("userID"),
                                Long.parseLong(user.getAttribute("lastChat")));
                    } catch (Exception ise) {
                    }
                }

            }
        }
    }

    /**
     * Walks the current container's items and skips any that are not ActionListeners. For the rest
     * it clears the changed flag, and for each loaded item whose data is a ChatHolder with a chat,
     * it records that chat with the current time.
     */
    public final void syncFromSession() {
        Container container = null;

        if ((container = MessengerManager.getInstance().getScreenManager()
                .getCurrentContainer()) == null) {
            return;
        }

        Enumeration etr = container.getItems().elements();

        Command cmd = null;
        ActionListener listener = null;
        ChatHolder session = null;
        Object item = null;

        ItemView message = null;

        while (etr.hasMoreElements()) {
            if (!((cmd = (Command)
                    etr.nextElement()) instanceof ActionListener)) {
                continue;
            }

            if ((listener = (ActionListener) cmd).isChanged()) {
                listener.setChanged(false);
            }

            if (listener.isLoaded()
                    && (item = cmd.getData()) instanceof ChatHolder) {
                session = (ChatHolder) item;

                if ((message = session.getChat()) != null) {
                    recordChat(message);
                }
            }

        }
    }

}
