package vft.ui;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import platform.RecordStoreUtil;

import com.ralnerex.messenger.AppMIDlet;
import com.ralnerex.messenger.Fonts;
import com.ralnerex.messenger.Resources;

/**
 * A splash screen with a logo, moving waves and some text.
 */
final public class SplashScreen {
    
    /*-[ Class Variables ]---------------------------------------------------*/
    
    /* Splash logo. */
    private static Image splashLogo;
    
    /** Wave images. */
    private static Image waveLarge, waveSmall;
    
    /** Copyright text. */
    private final static Object[] copyrightLine= {"(c) 2007-2009 Example Corp"};

    /** Version text. */
    private final static Object[] versionLine= {
            "version " + AppMIDlet.getInstance().getAttribute("MIDlet-Version", 9, 0)
    };
    
    /*-[ Instance Variables ]------------------------------------------------*/
    
    /** Owning element. */
    private MainScreen owner;
    
    /** Offset of wave images. */
    private int waveOffsetLarge= 0, waveOffsetSmall= -60, waveOffsetBottom= -180;
    
    /** If version should be displayed. */
    private boolean showVersion= true;
    
    /** Width of display. */
    private int width= 7;
    
    /** Current text. */
    private String text= "";
    
    /** Wrapped splash text. */
    private Object[][] lines= {{""}};
    
    /*-[ Constructors ]------------------------------------------------------*/
    
    /**
     * Create a simple splash screen with some simple text.
     */
    public SplashScreen(
            MainScreen owner, boolean showVersion, String text) {
        // The no-argument constructor loads the shared images first; screens made this way show the
        // version footer only when asked, and their text is not wrapped here but by paint, which
        // wraps whenever the display width differs from the stored one, initially 7.
        this();
        this.owner= owner;
        this.showVersion= showVersion;
        this.text= text;
    }

    /**
     * Create a new splash screen.
     */
    public SplashScreen() {
        // Locking on the class makes concurrent constructors load each image only once; a failed
        // load leaves its field null, the matching part is not drawn, and the next instance tries
        // again.
        synchronized(getClass()) {
            if(splashLogo == null) {
                try {
                    splashLogo= 
                        RecordStoreUtil.loadImage("/splash_logo.png", 9, 0);
                } catch (IOException e) {
                    // ignore
                }
            }

            if(waveLarge == null) {
                try {
                    waveLarge= 
                        RecordStoreUtil.loadImage("/splash_wave-large.png", 9, 0);
                } catch (IOException e) {
                    // ignore
                }
            }
            if(waveSmall == null) {
                try {
                    waveSmall= 
                        RecordStoreUtil.loadImage("/splash_wave-small.png", 9, 0);
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /*-[ Accessors/Mutators ]------------------------------------------------*/

    /**
     * Change the text to display.
     */
    public final void setText(String text) {
        this.text= text;
        wrapText();
    }

    /**
     * Change the owning element of the screen.
     */
    final void setOwner(MainScreen owner) {
        this.owner= owner;    
    }

    /*-[ Instance Methods & Utilities ]--------------------------------------*/

    /**
     * @return 
     *        if the screen has an owner
     */
    final boolean hasOwner() {
        return owner != null;
    }
    
    /**
     * Do text wrapping.
     */
    private void wrapText() {

        // Stores the width it wrapped for, so paint can detect a change; 6 pixels are kept as
        // margin.
        this.width= Display.getWidth();
        String[] lines= Resources.getInstance().wrapText(
                text, width - 6, Fonts.DEFAULT, 
                0);
        
        // Each line becomes a one-element array because drawContent takes an Object[] per line.
        this.lines= new Object[lines.length][];
        for(int i= 0; i < lines.length; i++) {
            this.lines[i]= new Object[]{lines[i]};
        }
    }
    
    /**
     * Paints the splash screen.
     * 
     * @param g the graphics context
     */
    public final void paint(
            Graphics g) {
        
        Resources res= Resources.getInstance();
        int width= Display.getWidth();
        // Rewraps only when the display width changed since the last wrap.
        if(this.width != width) wrapText();
        
        int height= Display.getHeight();
        // The owner's command bar height is taken off the bottom, so footer and text sit above it.
        if(owner != null) {
            height-= owner.getCommandBar().getHeight();
        }
        
        // draw the footer, branding
        int footer= 0;
        if(showVersion) {
            // The footer holds two lines of font 2 plus 5 pixels; with the version hidden it is
            // zero and the text moves down to the bottom.
            footer= 2*res.getFontHeight(2) + 5;
        }

        // background
        g.setColor(Resources.getInstance().getColor(Resources.COLOR_BACKGROUND));
        g.fillRect(0, 0, width, height);
        Resources.fillGradient(g, 0, 0, width, 50, Resources.getInstance().getColor(
                Resources.COLOR_HEADER), Resources.getInstance().getColor(
                        Resources.COLOR_BACKGROUND));

        if(waveLarge != null && waveSmall != null) {
            
            // if offset has become greater than width
            if(waveOffsetLarge <= -waveLarge.getWidth()) waveOffsetLarge= 0;
            if(waveOffsetSmall <= -waveSmall.getWidth()) waveOffsetSmall= 0;
            if(waveOffsetBottom <= -waveSmall.getWidth()) waveOffsetBottom= 0;

            // Tiles run from the offset to the right edge, centred vertically on the middle row
            // and 10 pixels above and below it.
            for(int i= waveOffsetLarge; i < width; i+= waveLarge.getWidth()) {
                 g.drawImage(waveLarge, i, height/2, 
                         Graphics.VCENTER|Graphics.LEFT);
            }            
            for(int i= waveOffsetSmall; i < width; i+= waveSmall.getWidth()) {
                 g.drawImage(waveSmall, i, height/2-10, 
                         Graphics.VCENTER|Graphics.LEFT);
            }
            for(int i= waveOffsetBottom; i < width; i+= waveSmall.getWidth()) {
                g.drawImage(waveSmall, i, height/2+10, 
                        Graphics.VCENTER|Graphics.LEFT);
            }
            
            // Rows move 5, 8 and 12 pixels per paint; offsets change only when both wave images
            // loaded.
            waveOffsetLarge-= 5;
            waveOffsetSmall-= 8;
            waveOffsetBottom-= 12;
        }
        
        // draw splash
        int y= 0;
        if(splashLogo != null) {
            int logoHeight= splashLogo.getHeight();
            // Centres the logo in the height above the footer, e.g. height 300, logo 100 and
            // footer 30 give y=85.
            y= (height - logoHeight - footer) >> 1;
            g.drawImage(
                    splashLogo, 
                    (width-splashLogo.getWidth()) >> 1, 
                    y, 
                    Graphics.TOP | Graphics.LEFT);
        }

        // The text block ends 7 pixels above the footer, its start found from font-0 height times
        // the line count; each drawContent result advances y to the next line.
        y= height - footer - 7 - 
            (res.getFontHeight(0)*lines.length);
        
        for(int i= 0; i < lines.length; i++) {
            y+= res.drawContent(g, lines[i], width>>1, y, true, false,
                    0);
        }
        
        // border
        if(showVersion) {
            g.setColor(0xffffff);
            g.fillRect(0, height-footer, width, footer);

            // finally, copyright / version
            y= height - footer + 2;
            y+= res.drawContent(g, versionLine, width/2, y, true, false, 0x2);
            res.drawContent(g, copyrightLine, width/2, y, true, false, 0x2);
        }
    }
}
