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
package com.quavovia.Roshan;

import common.AssetLoader;
import common.BaseCanvas;
import common.RecordStoreUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;
import stx.app.ItemMenu;
import stx.app.SortableEntry;

/**
 * Implements `Runnable` so that the constructor can start `workerThread` with this instance as its
 * body.
 */
public final class MainScreen extends BaseCanvas implements CommandListener, Runnable {
    public static String chatText;
    public static int bottomY;
    public static String statusText;
    /**
     * Pixel width, in `labelFont`, of the same three-character string whose plain-font width goes
     * into `retryCount`.
     */
    public static int boldEllipsisWidth;
    public static byte dialogMode;
    public static Font plainFont;
    public static Graphics screenGraphics;
    public static Hashtable imageCache;
    public static String appVersion;
    public static int frameCount;
    public static Font labelFont;
    public static int screenWidth;
    public static Font boldFont;
    public static int screenHeight;
    public static ItemMenu currentGroup;
    public static int titleBarHeight;
    public static ItemMenu highlightedItem;
    public static int contentBottom;
    public static int contentWidth;
    public static ItemMenu settings;
    public static int retryCount;
    public static int counterWidth;
    public static int itemCount;
    public static int character;
    public static int lineHeight;
    /**
     * The default of 12 is replaced in the constructor by the value of stored setting 12.
     */
    public static int lastRoomId = 12;
    public static int userName;
    /**
     * The default of 25 is replaced in the constructor by a value derived from the measured line
     * height.
     */
    public static int listItemHeight = 25;
    /**
     * Starts at -1, which the constructor sets before anything else.
     */
    private int pendingContact;
    private int captureStep;
    private Main midlet;
    private TextBox inputBox;
    private Thread workerThread;
    private Command[] menuCommands;
    private Command closeCommand;
    /**
     * First word list filled by `setKeywords` and tried first by `findKeywords`; its monitor is
     * also the lock for both.
     */
    private Vector pendingRequests;
    /**
     * Second word list, tried by `findKeywords` only at positions where no `pendingRequests` word
     * matched.
     */
    private Vector menuItems;
    private Vector historyItems;
    private boolean active;
    private boolean isBusy;
    public Vector buddyList;
    public Vector contactList3;
    public Form form;
    public AssetLoader display;
    public Vector history;
    public Vector contacts;
    /**
     * Holds two kinds of value: resource name to `ItemMenu`, and keyword to resource name as a
     * `String`, so readers must check the value type. It also serves as the lock for
     * `addResource`, `getItem` and `clearStoredEntries`.
     */
    public Hashtable cachedValues;
    public Vector contactItems;
    public Vector extraMenuItems;
    public Vector conversations;
    public Vector listItems;
    public Vector chatMenu;
    public ItemMenu assets;
    public Vector archivedItems;
    public Vector deletedItems;
    public Vector formStack;
    public Vector alertItems;
    public Vector listenerList;
    public boolean enabled;
    public boolean isCompact;
    public int filterMode;
    public int heightLimit;
    public int currentOption;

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
                    closeStore(serverStore);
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
                closeStore(serverStore);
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
                closeStore(settingsStore);
            }

            // The settings menu is kept in a static field, so it is shared by every instance.
            this.settings = storedSettings;
            // With `false`, the stored theme is read only when `isSettingsValid` holds; otherwise
            // the bundled default is loaded.
            this.highlightedItem = this.loadTheme(false);
            this.currentGroup = this.loadSetting(false);
            filterMode = 99;
            heightLimit = 99;
            this.cachedValues = new Hashtable();
            this.menuCommands = new Command[2];
            this.pendingRequests = new Vector();
            this.menuItems = new Vector();
            this.historyItems = new Vector();
            this.listenerList = new Vector();
            this.imageCache = new Hashtable();
            screenWidth = this.getWidth();
            screenHeight = this.getHeight();
            // A 1x1 off-screen image gives a `Graphics` for measuring fonts before the canvas has
            // been painted.
            screenGraphics = Image.createImage(1, 1).getGraphics();
            // MIDP constants: face 64 is proportional, style 0 is plain and size 8 is small; style
            // 1 below is bold, while sizes 0 and 16 are medium and large.
            screenGraphics.setFont(Font.getFont(64, 0, 8));
            character = this.getLineHeight(screenGraphics);
            plainFont = Font.getFont(64, 0, 8);
            labelFont = Font.getFont(64, 1, 8);
            Font.getFont(64, 0, 0);
            boldFont = Font.getFont(64, 0, 16);
            // `retryCount` ends up holding a pixel width, not a count.
            retryCount = plainFont.stringWidth(new String(new char[]{46, 46, 46}));
            boldEllipsisWidth = labelFont.stringWidth(new String(new char[]{46, 46, 46}));
            plainFont.stringWidth(new String(new char[]{40, 50, 53, 47, 50, 53, 41}));
            // Only the label-font width is kept; the plain-font width of the same string on the
            // line before is discarded.
            counterWidth = labelFont.stringWidth(new String(new char[]{40, 50, 53, 47, 50, 53, 41}));
            // `itemCount` holds the pixel width of a one-character string in the plain font.
            itemCount = plainFont.stringWidth(new String(new char[]{32}));
            // With a line height of 14, `titleBarHeight` is 23, so on a 320-pixel screen `bottomY`
            // is 297, `contentBottom` is 293 and `userName` is 20.
            titleBarHeight = character + 6 + 3;
            bottomY = screenHeight - titleBarHeight;
            userName = character + 6;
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
            this.formStack = new Vector();
            this.alertItems = new Vector();
            this.display = AssetLoader.create(this.midlet);
            // The dialog is shown before the worker thread starts, so it is up when the thread's
            // first work begins.
            this.showDialog(4, Resources.getString(177));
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
                closeStore(store);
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
                // in `assets`, and type 4 is an image with a payload. Any other type stores no
                // image.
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
                        assets.put(navigationTarget, images[0], name);
                        break;
                    }
                    case 4: {
                        image = (Image)MainScreen.decodeImageWithStream(bytes)[0];
                        assets.put(navigationTarget, image, name);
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
                    // An item with no `aliasOf` is fetched again by its own key and cached under
                    // that key; otherwise it is cached under the requested key.
                    if(item.aliasOf == null) {
                        item = Resources.findItem(item.key);
                        cachedValues.put(item.key, item);
                    }
                    else {
                        cachedValues.put(key, item);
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
     * Replaces both word lists by splitting each trimmed argument on single spaces; a null
     * argument leaves its list empty. The two locks are taken one after the other, never together.
     */
    public final void setKeywords(String text1, String list1) {
        String keywords;
        int index;
        int i;
        synchronized(this.pendingRequests) {
            this.pendingRequests.removeAllElements();
            if(text1 != null) {
                keywords = text1.trim();
                for(i = 0; i < keywords.length(); i = index + 1) {
                    index = keywords.indexOf(" ", i);
                    if(index == -1) {
                        index = keywords.length();
                    }

                    this.pendingRequests.addElement(keywords.substring(i, index));
                }
            }
        }

        synchronized(this.menuItems) {
            this.menuItems.removeAllElements();
            if(list1 != null) {
                keywords = list1.trim();
                for(i = 0; i < keywords.length(); i = index + 1) {
                    index = keywords.indexOf(" ", i);
                    if(index == -1) {
                        index = keywords.length();
                    }

                    this.menuItems.addElement(keywords.substring(i, index));
                }
            }
        }

        // Called after both locks are released, so the rebuild sees both new lists.
        this.rebuildContactList();
    }

}
