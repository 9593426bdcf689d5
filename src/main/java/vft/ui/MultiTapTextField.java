/*
 * Single-line text input that turns phone keypad codes into characters by multi-tap cycling, and
 * shows a placeholder text while empty. The constructor detects per-device key codes once, into
 * static fields shared by all instances. handleKey interprets each key, and appendChar and
 * deleteLastChar edit the shared StringBuffer. paint draws the field and also expires a pending
 * multi-tap one second after the last press. Because the expiry check lives in paint, a tap
 * sequence only ends once the field is repainted after its deadline.
 */
package vft.ui;

import javax.microedition.lcdui.Graphics;

import com.ralnerex.messenger.Fonts;
import com.ralnerex.messenger.Resources;

/**
 * Text field with multi-tap key input.
 */
public final class MultiTapTextField extends StyledWidget {

    /**
     * Special key codes resolved once per run from the device property; a code not assigned by the
     * detection branch keeps its default of 0.
     */
    private static int shiftKey;
    private static int clearKey;
    private static int spaceKey;
    private static int actionKey;
    private static boolean initialized = false;
    /**
     * True on full-keyboard devices: digit keys are then appended literally instead of cycling
     * through keyTable.
     */
    private static boolean noMultiTap = false;
    private static boolean sonyEricssonDevice = false;

    private ActionListener actionListener;

    /**
     * Row n lists the characters reached by successive presses of digit key n; the last entry is
     * the digit itself, and cycling wraps back to the first entry.
     */
    private static final char[][] keyTable = {
            {' ', '0'},
            {'1', '.', ',', '!', '?'},
            {'a', 'b', 'c', '2'},
            {'d', 'e', 'f', '3'},
            {'g', 'h', 'i', '4'},
            {'j', 'k', 'l', '5'},
            {'m', 'n', 'o', '6'},
            {'p', 'q', 'r', 's', '7'},
            {'t', 'u', 'v', '8'},
            {'w', 'x', 'y', 'z', '9'}
    };

    private StringBuffer textBuffer;
    private boolean upperCase = false;
    private boolean readOnly = false;
    /**
     * Deadline in milliseconds, one second after the last digit press; paint clears lastKey once
     * the clock passes it.
     */
    private long lastKeyTime;
    /**
     * Digit of the key being cycled, or -1 when the next digit press must start a new character.
     */
    private int lastKey = -1;
    /**
     * Position in keyTable[lastKey] of the character currently at the end of the buffer.
     */
    private int tapIndex;
    private int fontHeight;

    /**
     * Construct multi-tap TextField
     *
     * @param name name of the text field
     * @param form the form in which the multitap textfield will be shown
     */
    public MultiTapTextField(String name, EventListener form) {
        super(name, form);
        setStyle(4);
        paddingX = 8;
        paddingY = 3;
        textBuffer = new StringBuffer();
        // Starts with the placeholder text; getText reports it as empty and the first typed
        // character replaces it.
        setText(Resources
                .getInstance()
                .getText("%TXT_DTI_DEFAULT_TEXT%"));

        // key codes are detected once from the device name
        if (!initialized) {
            Resources theme = Resources.getInstance();
            String device = theme.getValue("device");
            boolean blackberry = device.startsWith("blackberry");
            sonyEricssonDevice = device.startsWith("se_");
            boolean nokia = device.startsWith("nokia");
            boolean samsung = device.startsWith("samsung");
            // True when the device name contains any of the listed model substrings.
            boolean fullKeyboard = !(device.indexOf("e61") == -1
                    && device.indexOf("e62") == -1

                    && device.indexOf("e90") == -1
                    && device.indexOf("e70") == -1
                    && device.indexOf("e71") == -1
                    && device.indexOf("e72") == -1
                    && device.indexOf("e80") == -1
                    && device.indexOf("e81") == -1
                    && device.indexOf("5730_xpressmusic") == -1
                    && device.indexOf("n97") == -1);

            // Branch order matters: the first two prefixes win even if the name also matches a
            // full-keyboard model. Only other devices are checked for a full keyboard, which
            // disables multi-tap and maps the clear and action keys.
            if (sonyEricssonDevice) {
                // key codes for Sony Ericsson devices
                shiftKey = 42;
                spaceKey = 35;
                clearKey = -8;
            } else if (samsung) {
                shiftKey = 42;
                spaceKey = 35;
            } else {
                if (fullKeyboard || blackberry) {
                    clearKey = 8;
                    actionKey = 10;
                    noMultiTap = true;
                } else if (nokia) {
                    shiftKey = 35;
                    clearKey = 42;
                } else {
                    shiftKey = 42;
                    spaceKey = 35;
                }
            }
            initialized = true;
        }
    }

    /**
     * Set the TextField's width.
     *
     * @param contentWidth new width
     */
    public void setContentWidth(int contentWidth) {
        super.setContentWidth(contentWidth);
        fontHeight = Resources.getInstance().getFontHeight(0);
        // Field height is one text line plus 8 px for padding and border.
        setPosition(fontHeight + 8);
    }

    /**
     * Set the text
     *
     * @param text set the textfield's text
     */
    public void setText(String text) {
        // An empty text also forgets any pending multi-tap, so the next digit starts a fresh
        // character rather than replacing one.
        if ("".equals(text)) {
            lastKey = -1;
        }
        textBuffer.delete(0, textBuffer.length());
        textBuffer.append(text);
    }

    /**
     * Retrieve the textfield's string
     *
     * @return the String entered in the field.
     */
    public String getText() {
        // The placeholder can't be told apart from user text, so a buffer equal to it is reported
        // as empty.
        return isDefaultText() ? "" : textBuffer.toString();
    }

    private boolean isDefaultText() {
        return textBuffer.toString().equals(Resources
                .getInstance()
                .getText("%TXT_DTI_DEFAULT_TEXT%"));
    }

    /**
     * Returns false when the key was consumed and true otherwise, leaving the key to the caller.
     */
    protected boolean handleKey(int keyCode, int action) {
        // ignore all key events if text field is read only
        if (readOnly) {
            return true;
        }
        // Checks run in this order, so a code equal to shiftKey is never treated as a digit or
        // character; shift toggles case for later characters only.
        if (keyCode == shiftKey) {
            upperCase = !upperCase;
            return false;
        } else if (keyCode == clearKey || keyCode == -8) {
            resetMultiTap();
            return false;
        } else if (sonyEricssonDevice && keyCode == spaceKey) {
            appendChar(' ');
            lastKey = -1;
            return false;
        }

        int key = -1;

        // Codes 48 to 57 are the MIDP numeric key codes, mapped here to keyTable rows 0 to 9.
        switch (keyCode) {
            case 48:
                key = 0;
                break;
            case 49:
                key = 1;
                break;
            case 50:
                key = 2;
                break;
            case 51:
                key = 3;
                break;
            case 52:
                key = 4;
                break;
            case 53:
                key = 5;
                break;
            case 54:
                key = 6;
                break;
            case 55:
                key = 7;
                break;
            case 56:
                key = 8;
                break;
            case 57:
                key = 9;
                break;
        }

        // With multi-tap disabled, digit codes fall through to the printable range below and are
        // appended as digits.
        if (noMultiTap) {
            key = -1;
        }

        // Example for key 2: the first press appends 'a' with tapIndex 0. A second press before
        // the deadline sets tapIndex 1, deletes 'a' and appends 'b'. The fourth press gives '2'
        // and the fifth wraps back to 'a'.
        if (key != -1) {
            if (key != lastKey) {
                // single tap
                appendChar(keyTable[key][0]);
                lastKey = key;
                tapIndex = 0;
            } else {
                // multi-tap
                int lastTapIndex = tapIndex;
                tapIndex++;
                tapIndex %= keyTable[key].length;
                // Old and new index differ whenever a row has more than one entry, so the previous
                // tap's character is replaced rather than added to.
                if (lastTapIndex != tapIndex) {
                    deleteLastChar();
                }
                appendChar(keyTable[key][tapIndex]);
            }
            // Every press, first or repeated, pushes the one-second deadline forward.
            lastKeyTime = System
                    .currentTimeMillis() + 1000;
            return false;
        } else if ((keyCode >= 32 && keyCode <= 125)
                && (keyCode != 96) && keyCode != spaceKey) {
            // Printable codes except 96 are appended as themselves, which serves full keyboards;
            // they also end any tap sequence.
            appendChar((char) keyCode);
            lastKey = -1;
            return false;
        } else if (keyCode == spaceKey) {
            appendChar(' ');
            lastKey = -1;
            return false;
        } else if (actionListener != null && keyCode == actionKey) {
            // Reached only with a listener set; the tap sequence is ended so a later digit starts
            // a new character.
            actionListener.onAction();
            lastKey = -1;
            return false;
        }
        return true;
    }

    /**
     * Cancel multi-tap mode and remove last character from the text.
     */
    public void resetMultiTap() {
        // Deletes even when no tap sequence is pending, so this also acts as backspace.
        deleteLastChar();
        lastKey = -1;
    }

    private void deleteLastChar() {
        // The placeholder is never shortened; deleting while it is shown does nothing.
        if (!isDefaultText()) {
            if (textBuffer.length() > 0) {
                textBuffer.deleteCharAt(textBuffer.length() - 1);
            }
        }
    }

    private void appendChar(char c) {
        // Typing into the placeholder replaces it instead of appending to it.
        if (isDefaultText()) {
            textBuffer.delete(0, textBuffer.length());
        }
        // Case is applied when the character is added, so toggling shift mid-sequence changes the
        // next cycled character.
        if (upperCase) {
            c = Character.toUpperCase(c);
        }
        textBuffer.append(c);
    }

    /**
     * Append text to the current textfield's text.
     *
     * @param text text to be appended to the current text of the textfield
     */
    public void appendText(String text) {
        if (isDefaultText()) {
            textBuffer.delete(0, textBuffer.length());
        }
        textBuffer.append(text);
    }

    protected void paint(Graphics g) {
        long time = System.currentTimeMillis();

        // multi-tap on the last key has timed out
        if ((lastKey != -1) && (lastKeyTime - time < 0)) {
            lastKey = -1;
        }
        int left = contentX + paddingX;
        int top = contentY + paddingY;
        // Focused editable fields take the theme focus colors; unfocused or read-only fields use
        // fixed colors.
        int border = isFocused() && !readOnly ?
                resources.getColor(Resources.COLOR_FOCUS_BORDER) : 0x6DD0F7;
        int background = isFocused() && !readOnly ? resources
                .getColor(Resources.COLOR_FOCUS_FILL) : 0xB6E7FB;
        Resources
                .drawBox(g,
                        contentX,
                        contentY,
                        width,
                        height,
                        border,
                        background);

        super.paint(g);

        String text = textBuffer.toString();
        int textLength = resources
                .textWidth(text, Fonts.DEFAULT, 0);
        // The visible text area is the inner width plus 2 px.
        int clipWidth = innerWidth + 2;
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipWidth = g.getClipWidth();
        int oldClipHeight = g.getClipHeight();

        // Narrowing the clip to the text area cuts off text scrolled to the left; the clip saved
        // above is restored at the end.
        g.clipRect(left, top, clipWidth, height);
        int firstCharPos = 0;
        // Text wider than the area is shifted left to keep its end and the caret visible; for
        // example, text 120 px wide in a 100 px area shifts by 120 + 3 - 100 = 23 px.
        if (textLength + 3 > clipWidth) {
            firstCharPos = textLength + 3 - clipWidth;
        }
        // Dark text only for user input in a focused, editable field; the placeholder and inactive
        // states are greyed.
        int textColor = isFocused() && !isDefaultText() && !readOnly ? 0 : 0x999999;
        resources.setColor(textColor);
        resources.drawString(g,
                text,
                left - firstCharPos,
                top + 1,
                false,
                false,
                0);

        // draw text caret if we're in focus
        if (isFocused() && !readOnly) {
            // draw when the current time is in the first half of a second
            if (time % 1000 < 500) {
                g.setColor(0);
                // The caret sits 1 px after the last character at the same scroll offset as the
                // text, spanning the box height less 4 px at each end.
                g.drawLine(left - firstCharPos + textLength + 1,
                        contentY + 4,
                        left - firstCharPos + textLength + 1,
                        contentY + height - 4 - 1);

            }

        }
        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    }

    /**
     * Check if text field is in read-only mode
     *
     * @return if the textfield is read only
     */
    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Set flag to read-only mode. In read-only mode no input is allowed.
     *
     * @param readOnly set if it should be read only
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Set the listener to be notified when the user presses the action key. The action key is only mapped on
     * devices with a full keyboard.
     *
     * @param al the ActionListener that should be notified
     */
    public void setActionListener(ActionListener al) {
        actionListener = al;
    }

}
