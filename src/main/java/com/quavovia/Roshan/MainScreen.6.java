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
package com.quavovia.Roshan;

import common.BaseCanvas;
import common.RecordStoreUtil;
import stx.core.ItemMenu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

public final class MainScreen extends BaseCanvas implements CommandListener, Runnable {

    public static String userName;

    public static Graphics screenGraphics;
    private Command closeCommand;
    private TextBox chatBox;
    /**
     * Image path -> name of the record store holding the image ("" for entries without image)
     */
    public static Hashtable imageCache;
    public static Image splashImage;
    public static boolean cacheEnabled = true;
    public static String appVersion;
    public static int frameCount;

    public static javax.microedition.lcdui.Font  labelFont;

    public Vector contacts;
    public static String baseUrl;

    /**
     * Set and read only by other code; nothing shown here uses it.
     */
    public static boolean busyFlag;
    /**
     * Points to the bundle most recently saved by saveSetting.
     */
    public static ItemMenu currentGroup;

    /**
     * Gives the default for setting 5 the first time readSetting finds that store empty.
     */
    public static boolean allowPoll;
    /**
     * Key 6 holds the language code that the stored bundle must match in loadSetting, and
     * saveSettingsBlob is called after each change to it.
     */
    public static ItemMenu settings;

    public static int errorCode;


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
                    // with false only once imageCache is empty.
                    closeStoreQuietly(rs);

                    /**
                     * Free some space if possible
                     */
                    if (!imageCache.isEmpty()) {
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

                    if (!imageCache.isEmpty()) {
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


            // Only setting 10 can create its first record here. For every other setting, record 1
            // must already exist, and readSetting creates it with a default the first time the
            // setting is read.
            if (setting == 10 && rs.getNumRecords() == 0) {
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
    public static void writeRecord(String name, String value) {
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
    }//writeRecord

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
                // The record deleted is whichever ID the unsorted enumeration returns first.
                int oldId = recs.nextRecordId();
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


}
