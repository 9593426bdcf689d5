/*
 * Wraps a native text box of up to 1024 characters for writing a message, reports the chosen
 * command to an EventListener as an Event and then shows the screen given at construction again.
 * Send, back, emoticon and quick-text map to event codes 2, 5, 3 and 4, and only send carries the
 * text. Pending id, item and session are holders the caller sets and reads back while the box is in
 * use.
 */
package vft.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

import platform.AssetLoader;
import platform.RecordStoreUtil;

import com.ralnerex.messenger.AppMIDlet;
import com.ralnerex.messenger.MessengerManager;
import com.ralnerex.messenger.Resources;

/**
 * A text box for composing messages. The chosen commands are reported to the
 * listener as events, after which the return screen is shown again.
 */
public final class ComposeBox extends TextBox implements CommandListener {

    /*-[Instance Variables]----------------------------------------*/
    private final Command sendKeyCommand;

    private final Command sendSoftCommand;

    private final Command backCommand;

    private Command emoticonCommand;

    private Command quickTextCommand;

    private Ticker ticker;

    private EventListener listener;

    private Displayable returnScreen;
    
    /**
     * Kept for the caller only; this class never reads it.
     */
    private String tag;
    
    private ItemView message;
    
    private Session attachment;

    /*-[ Constructors ]-------------------------------------------*/
    
    public ComposeBox(EventListener listener, Displayable returnScreen) {
        super("Compose", null, 1024, TextField.ANY);

        this.listener = listener;
        this.returnScreen = returnScreen;
        setCommandListener(this);
        Resources res = Resources.getInstance();

        sendSoftCommand = new Command(res.getText("%TXT_SEND%"), Command.OK, 1);
        // Two send commands are registered, a soft command of type OK and one of type 2, and
        // commandAction treats both as send.
        sendKeyCommand = new Command(res.getText("%TXT_SEND%"), 2, 1);   
        emoticonCommand = new Command(res.getText("%TXT_INSERT_EMOTICON%"), Command.SCREEN, 2);
        quickTextCommand = new Command(res.getText("%TXT_INSERT_QUICKTEXT%"), Command.SCREEN, 3);
        backCommand = new Command(res.getText("%TXT_BACK%"), Command.SCREEN, 4);

        addCommand(sendSoftCommand);
        addCommand(sendKeyCommand);
        addCommand(backCommand);
        addCommand(emoticonCommand);
        addCommand(quickTextCommand);

        // Kept in a field so setSubject can replace its string later.
        ticker= new Ticker("");
        setTicker(ticker);
    }

    /*-[ Overridden Methods ]--------------------------------------*/

    /**
     * Command handler for the TextBox. Reports the chosen command to the
     * listener and returns to the return screen.
     * 
     * @param c
     *            the command
     * @param d
     *            the displayable
     */
    public final void commandAction(Command c, Displayable d) {
    	// Commands handled by RecordStoreUtil end here, with no event and no screen change.
    	if (RecordStoreUtil.handleCommand(this, c, d)) {
            return;
        }
        if(c == sendSoftCommand || c == sendKeyCommand) {
            
            // Every backtick in the text is replaced by an apostrophe, so the sent value never
            // contains one.
            String value= this.getString().replace('`','\'');           
            listener.handleEvent(new Event(
                    null, 2, value));
            
            // The return screen is shown only after the listener has handled the event, so this
            // box is still current while the listener runs.
            AssetLoader.getDisplay(AppMIDlet.getInstance()).setCurrent(returnScreen);            
        } else if(c == backCommand) {
            listener.handleEvent(new Event(
                    null, 5, null));

            AssetLoader.getDisplay(AppMIDlet.getInstance()).setCurrent(returnScreen);
        } else if(c == emoticonCommand) {
            listener.handleEvent(new Event(
                    null, 3, null));

            AssetLoader.getDisplay(AppMIDlet.getInstance()).setCurrent(returnScreen);
        } else if(c == quickTextCommand) {
            listener.handleEvent(new Event(
                    null, 4, null));
            
            AssetLoader.getDisplay(AppMIDlet.getInstance()).setCurrent(returnScreen);
        }
        
    	// Runs after every command not taken by RecordStoreUtil, including unrecognised ones,
    	// switching the main canvas back to full-screen mode.
    	MessengerManager.getInstance().getCanvas().setFullScreenMode(true);    	
    }

    /*-[ Own Methods ]--------------------------------------------*/

    /**
     * Concatenate text to the end of current string.
     * 
     * @param text
     *            the text to append
     */
    public final void insertText(String text) {

        // Rebuilds the whole string; TextBox.setString throws IllegalArgumentException if the
        // result is longer than the 1024-character maximum.
        this.setString(getString() + text);
    }

    /*-[ Accessors/Mutators ]-------------------------------------*/

    /**
     * Sets the ticker's text. The current text will be replaced.
     * 
     * @param text
     *            ticker's text
     */
    public final void setSubject(String text) {
        ticker.setString(text);
    }
    
    public final String getPendingId() {
        return tag;
    }
    
    public final void setPendingId(String data) {
        this.tag= data;
    }

    public final ItemView getItem() {
        return message;
    }

    public final void setItem(ItemView message) {
        this.message = message;
    }

    public final Session getSession() {
        return attachment;
    }

    public final void setSession(Session attachment) {
        this.attachment = attachment;
    }
    

}
