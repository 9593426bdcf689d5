/*
 * Holds the GUI's current colours and images as static fields that other GUI classes read while
 * painting, and fills them by parsing a binary theme stream. readTheme expects a three-byte
 * version equal to 1, then 24-bit RGB colours, then a fixed sequence of images, so the stream
 * layout and the assignment order must match exactly. load either parses the bundled default at
 * once and refreshes the screen, or hands a URL to a ThemeLoader thread. The package-private
 * helpers give other classes in the package access to URL parsing, the theme name, reloading the
 * default and the error text.
 */
package app.gui;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import platform.RecordStoreUtil;

/** The Theme object contains the theme data of the GUI */
public final class Theme {
    
    /** The background image */
    public static Image backgroundImage;
    
    /** The button image */
    public static Image buttonImage;
    
    /** The check box image */
    public static Image checkImage;
    
    public static Image dividerImage;
    
    /** The panel image */
    public static Image panelImage;
    
    /** The focus image */
    public static Image focusImage;
    
    public static Image gradientImage;
    
    public static Image headerImage;
    
    public static Image iconImage;
    
    public static Image arrowUpImage;
    
    public static Image arrowDownImage;
    
    public static Image scrollTrackImage;
    
    public static Image selectionImage;
    
    public static Image scrollThumbImage;
    
    public static Image menuImage;
    
    public static Image softKeyImage;
    
    public static Image cursorImage;
    
    public static Image cornerImage;
    
    public static Image separatorImage;
    
    public static Image tabImage;
    
    public static Image iconBarImage;
    
    public static Image titleImage;
    
    public static Image shadowImage;
    
    /**
     * Read as a single image only to be cut into the 16x16 frames of sprite.
     */
    private static Image spriteSheetImage;
    public static Image dropdownImage;
    public static Image toggleImage;
    public static Image listItemImage;
    public static Image pressedImage;
    
    public static Image leftEdgeImage;
    public static Image rightEdgeImage;
    public static Image topEdgeImage;
    public static Image bottomEdgeImage;
    public static Image highlightImage;
    
    /**
     * Rebuilt from the sprite sheet on every theme load, so any earlier reference to it keeps the
     * old theme's frames.
     */
    public static Sprite sprite;

    /**
     * Localized texts, resolved once when the class initialises.
     */
    private static final String changingThemeMsg = Lang.get("shGUIMsgChangingTheme"),
                                themeErrorMsg = Lang.get("shGUIMsgThemeErr");
    
    /** The theme's primary color */ 
    public static int primaryColor;
    
    /** The theme's secondary color */ 
    public static int secondaryColor;
    
    /** The theme's border color */
    public static int borderColor;
    
    /** The theme's shadow color */
    public static int shadowColor;
    
    /** The theme's highlight color */
    public static int highlightColor;
    
    /** The theme's disabled state color */
    public static int disabledColor;
    
    /** The theme's hover state color */
    public static int hoverColor;
    
    /** The theme's pressed state color */
    public static int pressedColor;
    
    /** The theme's link color */
    public static int linkColor;
    
    /** The theme's warning color */
    public static int warningColor;
    
    /** The theme's alert color */
    public static int alertColor;
    
    /** The theme's success color */
    public static int successColor;
    
    /** The theme's header color */
    public static int headerColor;
    
    /** The theme's footer color */
    public static int footerColor;
    
    /** The theme's panel color */
    public static int panelColor;
    
    /** The theme's input element color */
    public static int inputColor;
    
    /** The theme's caret color */
    public static int caretColor;
    
    /** The theme's selection color */
    public static int selectionColor;
    
    /** The theme's generic text color */
    public static int textColor;
    
    /** The theme's title color */
    public static int titleColor;
    
    /** The theme's accent color */
    public static int accentColor;
    
    /** The theme's menu text color */
    public static int menuTextColor;
    
    /** The theme's menu background color */
    public static int menuBackColor;
    
    /** The theme's scrollbar color */
    public static int scrollColor;
    
    /** The theme's scroll track color */
    public static int trackColor;
    
    /**
     * Null means the bundled default theme is active; loadDefaultTheme resets it and setName sets
     * it.
     */
    private static String themeName = null;
    
    
    /**
     * Colours and images are assigned as they are parsed, so a failure partway leaves the new
     * values mixed with the old theme's.
     */
    private static void readTheme(InputStream source) throws IOException {

            // Each value is three big-endian bytes. The version bytes 0, 0, 1 give 1; anything
            // else stops before any field changes.
            if (((source.read() << 16) + (source.read() << 8) + source.read()) != 1) {
                throw new RuntimeException("Incorrect theme version");
            }
            // Bytes 0x12 0x34 0x56 give the colour 0x123456, the RGB form used by
            // Graphics.setColor.
            primaryColor =          (source.read() << 16) + (source.read() << 8) + source.read();
            secondaryColor =        (source.read() << 16) + (source.read() << 8) + source.read();
            // Three bytes, the size of one colour slot, are read and discarded.
            source.read();
            source.read();
            source.read();
            borderColor =           (source.read() << 16) + (source.read() << 8) + source.read();
            shadowColor =           (source.read() << 16) + (source.read() << 8) + source.read();
            highlightColor =        (source.read() << 16) + (source.read() << 8) + source.read();
            disabledColor =         (source.read() << 16) + (source.read() << 8) + source.read();
            hoverColor =            (source.read() << 16) + (source.read() << 8) + source.read();
            pressedColor =          (source.read() << 16) + (source.read() << 8) + source.read();
            linkColor =             (source.read() << 16) + (source.read() << 8) + source.read();
            warningColor =          (source.read() << 16) + (source.read() << 8) + source.read();
            alertColor =            (source.read() << 16) + (source.read() << 8) + source.read();
            successColor =          (source.read() << 16) + (source.read() << 8) + source.read();
            headerColor =           (source.read() << 16) + (source.read() << 8) + source.read();
            footerColor =           (source.read() << 16) + (source.read() << 8) + source.read();
            panelColor =            (source.read() << 16) + (source.read() << 8) + source.read();
            inputColor =            (source.read() << 16) + (source.read() << 8) + source.read();
            caretColor =            (source.read() << 16) + (source.read() << 8) + source.read();
            selectionColor =        (source.read() << 16) + (source.read() << 8) + source.read();
            textColor =             (source.read() << 16) + (source.read() << 8) + source.read();
            titleColor =            (source.read() << 16) + (source.read() << 8) + source.read();
            menuTextColor =         (source.read() << 16) + (source.read() << 8) + source.read();
            accentColor =           (source.read() << 16) + (source.read() << 8) + source.read();
            menuBackColor =         (source.read() << 16) + (source.read() << 8) + source.read();
            scrollColor =           (source.read() << 16) + (source.read() << 8) + source.read();
            trackColor =            (source.read() << 16) + (source.read() << 8) + source.read();
            
            // The images follow the colours in the same stream, in this order. This order differs
            // from the field declarations and must match the file format.
            ImageReader ir = new ImageReader(source);

            backgroundImage =   ir.readImage();
            buttonImage =       ir.readImage();
            checkImage =        ir.readImage();
            panelImage =        ir.readImage();
            gradientImage =     ir.readImage();
            focusImage =        ir.readImage();
            dividerImage =      ir.readImage();
            headerImage =       ir.readImage();
            iconImage =         ir.readImage();
            arrowUpImage =      ir.readImage();
            arrowDownImage =    ir.readImage();
            scrollTrackImage =  ir.readImage();
            selectionImage =    ir.readImage();
            scrollThumbImage =  ir.readImage();
            menuImage =         ir.readImage();
            separatorImage =    ir.readImage();
            iconBarImage =      ir.readImage();
            softKeyImage =      ir.readImage();
            cursorImage =       ir.readImage();
            cornerImage =       ir.readImage();
            titleImage =        ir.readImage();
            tabImage =          ir.readImage();
            listItemImage =     ir.readImage();
            pressedImage =      ir.readImage();
            shadowImage =       ir.readImage();
            spriteSheetImage =  ir.readImage();
            dropdownImage =     ir.readImage();
            leftEdgeImage =     ir.readImage();
            rightEdgeImage =    ir.readImage();
            topEdgeImage =      ir.readImage();
            toggleImage =       ir.readImage();
            bottomEdgeImage =   ir.readImage();
            highlightImage =    ir.readImage();
            
            // Each frame is 16x16, so the sheet's width and height must be multiples of 16.
            sprite = new Sprite(spriteSheetImage, 16, 16);
    }
    
    
    /**
     * Reads the theme bundled as an application resource and marks the active theme as the default
     * by clearing themeName.
     */
    private static void loadDefaultTheme() throws IOException {
        InputStream source = null;
        try {
            source = RecordStoreUtil.openResource(Object.class, "/shm/mobile/shgui/themes/default.shtheme", -123, 0);
            readTheme(source);
            themeName = null;
        }
        finally {
            // If opening the resource failed, source is still null here. The resulting exception
            // is swallowed, so the original IOException is the one that propagates.
            try {
                source.close();
            }
            catch (Exception e) {
            }
        }
    }
    
    
    /**
     * Loads a new theme from an URL
     */
    public static void load(String url) throws IOException {
        // The progress message is shown only after a theme has been loaded once.
        if (Drawing.ready) {
            Drawing.showMessage(changingThemeMsg);
        }
        // A URL load runs on its own thread, so this call returns before any theme data changes.
        if (url != null) {
            new ThemeLoader(url).start();
        }
        else {
            loadDefaultTheme();
            if (Drawing.getCurrent() != null) {
                Drawing.refresh();
            }
            // Setting ready after the first load lets later loads show the changing-theme message.
            System.gc(); 
            Drawing.ready = true;
        }
    }
    
    /**
     * Returns the name of the current theme
     */
    public static String getName() {
        return themeName;
    }
    
    /**
     * Parses a theme read over a read-only Generic Connection Framework connection. It does not
     * update themeName, which setName handles separately.
     */
    static void loadFromUrl(String url) throws IOException {
        StreamConnection sc;
        DataInputStream source = null;
        
            // A failure to open propagates at once, and nothing has been read at that point.
            sc = (StreamConnection) Connector.open(url, Connector.READ);
            try {
                source = sc.openDataInputStream();
                readTheme(source);
            }
            finally {
                // The stream and the connection are closed separately, so a failure closing one
                // still lets the other close; errors from both are ignored.
                try {
                    source.close();
                }
                catch (Exception e) {
                }
                try {
                    sc.close();
                }
                catch (Exception e) {
                }
            }
        
    }
    
    /**
     * Stores the display name returned later by getName.
     */
    static void setName(String name) {
        themeName = name;
    }
    
    /**
     * Package-level access to the default loader, which also clears themeName.
     */
    static void reloadDefault() throws IOException {
        loadDefaultTheme();
    }
    
    /**
     * Returns the localized theme error text resolved when the class loaded.
     */
    static String getErrorMessage() {
        return themeErrorMsg;
    }
}
