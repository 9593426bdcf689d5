/*
 * Edits a date as eight characters in three groups, day (2), month (2) and year (4), stored in the
 * inherited digits buffer. Digit keys write at cursor, pad or reject impossible leading digits and
 * advance the cursor, from which updateFieldFromCursor derives selectedField; other key types move
 * between fields, pad a lone digit with a zero or refill a field with its placeholder letters. Key
 * type 8, or a pointer release, opens a numeric TextBox for the selected field, and commandAction
 * checks its value, writes it into the buffer and restores the saved screen. syncCursor keeps the
 * two in step by placing the cursor at selectedField*2.
 */
package vft.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import platform.AssetLoader;
import platform.RecordStoreUtil;

import com.ralnerex.messenger.AppMIDlet;
import com.ralnerex.messenger.Fonts;
import com.ralnerex.messenger.MessengerManager;
import com.ralnerex.messenger.Resources;

/** A special version of Code Input Box that, allows dates to be entered. The
 * dates are formatted as DDMMYYYY. 
 */
public final class DateInputBox extends CodeInputField implements CommandListener {
    /**
     * Exists only while the editor is shown: created in handleKey and cleared in commandAction.
     */
    private TextBox dateBox;
    /**
     * Created on first use and reused by every later editor, as is cancelCommand.
     */
    private Command okCommand;
    private Command cancelCommand;
    /**
     * The screen that was current when the editor opened, shown again when it closes.
     */
    private Displayable previousScreen;
    /**
     * Index into groupSizes: 0 day, 1 month, 2 year.
     */
    private int selectedField = 0;

    /**
     * Instantiates a new date input box.
     * 
     * @param title
     *            the title
     * @param initialName
     *            the initial name
     * @param listener
     *            the listener
     * @param data
     *            the data
     */
    public DateInputBox(String title, String initialName, EventListener listener,
            String data) {
        // Group sizes 2, 2 and 4 give eight positions: 0-1 day, 2-3 month, 4-7 year.
        super(title, initialName, listener, new int[] { 2, 2, 4 }, data);

        // Each digit cell is as wide as "M" plus 2 pixels; paint and pointerEvent both measure
        // with it.
        cellWidth = Resources.getInstance().textWidth("M", Fonts.DEFAULT, 0) + 2;
    }

    /**
     * Handles the new key press.
     * 
     * @param keyCode
     *            the key code
     * @param keyType
     *            the key type
     * @return true, if successful
     */
    protected final boolean handleKey(int keyCode, int keyType) {
        // A digit that passes the checks below is stored and the call returns false; a rejected
        // digit returns true and leaves the buffer unchanged.
        char ch = digitFromKey(keyCode);
        if (Character.isDigit(ch)) {
            // An armed field is disarmed by the first digit typed.
            if (isArmed()) {
                FocusManager.disarm(this);
            }

            switch (cursor) {
            case 0:
                // first day digit
                if (ch > '3') {
                    digits.setCharAt(cursor, '0');
                    digits.setCharAt(cursor + 1, ch);
                    cursor = (cursor + 2) % totalDigits;
                    updateFieldFromCursor();
                    return false;
                }
                break;
            case 1:
                // second day digit
                if (digits.charAt(cursor - 1) == '3' && ch > '1') {
                    return true;
                }
                break;

            case 2:
                // first month digit
                if (ch > '1') {
                    digits.setCharAt(cursor, '0');
                    digits.setCharAt(cursor + 1, ch);
                    cursor = (cursor + 2) % totalDigits;
                    updateFieldFromCursor();
                    return false;
                }
                break;
            case 3:
                // second month digit
                if (digits.charAt(cursor - 1) == '1' && ch > '2') {
                    return true;
                }
                break;
            case 4:
                // first year digit
                if (ch < '1') {
                    return true;
                }
                break;
            case 5:
                // second year digit
                if (digits.charAt(cursor - 1) == '1' && ch < '9') {
                    return true;
                }
                break;
            default:
                break;
            }
            // The cursor wraps from position 7 back to 0, and selectedField is recomputed from the
            // new position.
            digits.setCharAt(cursor, ch);
            cursor = (cursor + 1) % totalDigits;
            updateFieldFromCursor();
            return false;
        } else if (keyType == 2) {
            // At the start of the selected field (cursor equals field*2): when isFieldValid
            // returns true the previous field is selected; otherwise day and month are padded and
            // move back only if padding happened, and the year stays put. Inside a field the
            // cursor just steps back one position.
            if ((selectedField << 1) == cursor) {
                if (isFieldValid(selectedField)) {
                    previousField();

                    return false;
                }
                if (selectedField != 2) {
                    if (padDigit(selectedField)) {
                        previousField();
                        return false;
                    }
                    return true;
                }
            } else {
                // Moves inside the field without changing selectedField.
                cursor = (cursor - 1) % totalDigits;
            }
        } else if (keyType == 5) {
            // Mirrors the branch above but moves forward; nextField wraps from the year back to
            // the day.
            if (isFieldValid(selectedField)) {
                nextField();
                return false;
            }
            if (selectedField != 2) {
                if (padDigit(selectedField)) {
                    nextField();
                    return false;
                }
                return true;
            }
        } else if (keyType == 1 || keyType == 6) {
            // padDigit runs only when isFieldValid returns false, acts on selectedField, and has
            // already written to the buffer when it returns true; only when both checks fail is
            // the field refilled with its placeholder letters.
            if (!isFieldValid(selectedField) && !padDigit(keyCode)) {
                switch (selectedField) {
                case 0:
                    fillField(0, "DD");
                    break;
                case 1:
                    fillField(1, "MM");
                    break;
                case 2:
                    fillField(2, "YYYY");
                    break;
                default:
                    break;
                }
            }
        } else if (keyType == 8) {
            // Opens a native numeric editor for the selected field, prefilled with its current
            // characters.
            int field = selectedField;
            String value = getValue(field);
            AssetLoader res = AssetLoader.getDisplay(AppMIDlet.getInstance());
            // Saved so commandAction can return to it.
            previousScreen = res.getCurrent();

            String dev = Resources.getInstance().getValue("device");
            // The device setting is compared in lower case; a missing setting counts as no match.
            boolean isLG = "lg_kp500".equals((dev != null?dev:"").toLowerCase());

            try {
                // Placeholder letters such as "DD" fail to parse, so the editor opens empty
                // instead of showing them.
                Integer.parseInt(value); 
            } catch (Exception ex) {
                // invalid, ignore input and keep field empty
                value = null;
            }

            switch (selectedField) {
            case 0:
                // Maximum length equals the group size: 2 for day and month, 4 for year.
                dateBox = new TextBox(Resources.getInstance().getText("%TXT_DAY%"), value, groupSizes[0],

                        TextField.NUMERIC);
                break;
            case 1:
        	dateBox = new TextBox(Resources.getInstance().getText("%TXT_MONTH%"), value, groupSizes[1],
                        TextField.NUMERIC);
                break;
            case 2:
        	dateBox = new TextBox(Resources.getInstance().getText("%TXT_YEAR%"), value, groupSizes[2],
                    TextField.NUMERIC);
                break;
            default:
                break;
            }
            // On the matching device the editor accepts one extra character; commandAction trims
            // any excess back to the group size.
            if (isLG) {

                // Device-specific workaround: allow one more character
                dateBox.setMaxSize(dateBox.getMaxSize() + 1);
            }
            okCommand = okCommand == null ? new Command(Resources.getInstance()
                    .getText("%TXT_OK%"), Command.OK, 1) : okCommand;
            cancelCommand = cancelCommand == null ? new Command(Resources.getInstance()
                    .getText("%TXT_CANCEL%"), Command.CANCEL, 2) : cancelCommand;
            dateBox.addCommand(okCommand);
            dateBox.addCommand(cancelCommand);
            dateBox.setCommandListener(this);

            // selectedField is left unchanged while the editor is shown, and commandAction applies
            // the result to it.
            res.setCurrent(dateBox);
        }
        return true;
    }

    private void nextField() {
        // Wraps from the year back to the day and moves the cursor to the new field's first
        // position.
        selectedField = (selectedField + 1) % groupSizes.length;
        syncCursor();
    }

    private void previousField() {
        // Does nothing on the day field, so selection never wraps backwards.
        if (selectedField > 0) {
            selectedField = (selectedField - 1) % groupSizes.length;
            syncCursor();
        }
    }

    /*
     * Pads a single digit in the selected field with a leading zero.
     * 
     * @param keyCode the key code
     * 
     * @return true, if the field was padded
     */
    private boolean padDigit(int keyCode) {
        boolean padded = false;
        // fs is the field's first position, field*2: 0, 2 or 4; only positions fs and fs+1 are
        // examined.
        int fs = selectedField << 1;
        char k = digits.charAt(fs);
        // A digit followed by a non-digit, e.g. "3M", becomes "03"; a full or empty pair is left
        // alone and false is returned.
        if (Character.isDigit(k) && !Character.isDigit(digits.charAt(fs + 1))) {
            digits.setCharAt(fs, '0');
            digits.setCharAt(fs + 1, k);
            padded = true;
        }
        return padded;
    }

    /**
     * Checks if is valid field.
     * 
     * @param index
     *            the index
     * @param date
     *            the date
     * @return true, if is valid field
     */
    private static boolean isValidField(int index, String date) {
        int value;
        try {
            // Text that does not parse, including placeholder letters, is invalid; otherwise day
            // accepts up to 31, month up to 12 and year from 1900 up.
            value = Integer.parseInt(date);
            switch (index) {
            case 0:
                if (value > 31) {
                    return false;
                }
                break;
            case 1:
        	if (value > 12) {
        	    return false;
        	}
        	break;
            case 2:
        	if (value < 1900) {
        	    return false;
        	}
        	break;
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Checks the value of a field.
     * 
     * @param field
     *            the field
     * @return true, if the field holds a valid value
     */
    private boolean isFieldValid(int field) {
	// Returns isValidField's result for the field's current text.
	return isValidField(field, getValue(field));
    }

    /**
     * Gets the value of the field.
     * 
     * @param field
     *            the field
     * @return the value
     */
    private String getValue(int field) {
        // The substrings follow the 2-2-4 layout of the buffer; an index outside 0 to 2 gives
        // null.
        String data = null;
        switch (field) {
        case 0:
            data = digits.toString().substring(0, 2);
            break;
        case 1:
            data = digits.toString().substring(2, 4);
            break;
        case 2:
            data = digits.toString().substring(4, 8);
            break;
        }
        return data;
    }

    private void fillField(int field, String value) {
        // Writing starts at selectedField*2, and every caller passes selectedField as field; one
        // character goes into each position for the whole value, e.g. "YYYY" fills positions 4 to
        // 7.
        int pos = selectedField << 1;
        for (int i = 0; i < value.length(); i++) {
            digits.setCharAt(pos, value.charAt(i));
            pos++;
        }
    }

    private void syncCursor() {
        // Cursor goes to the first position of the selected field: 0, 2 or 4.
        cursor = selectedField << 1;
    }

    private void updateFieldFromCursor() {
        // Walks the running totals 2, 4 and 8 and stops at the first group whose end lies past the
        // cursor, e.g. cursor 5 passes 2 and 4 and selects field 2.
        int total = 0;
        for (int i = 0; i < groupSizes.length; i++) {
            total += groupSizes[i];
            if (cursor < total) {
                selectedField = i;
                return;
            }
        }
    }

    /**
     * Paints the date input box.
     * 
     * @param g
     *            the graphics context
     */
    protected final void paint(Graphics g) {
        super.paint(g);

        int rowWidth = width;
        int px = contentX + paddingX;
        int py = contentY + paddingY + inputLabel.height + 2;

        /** If the field has focus draw a highlight. */
        if (isFocused()) {
            // Focused fields get a gradient behind the row; an unfocused field has its cursor
            // reset to the selected field's start on every paint.
            Resources.fillGradient(g, contentX, py - 2, rowWidth, rowHeight + 5, resources
                    .getColor(Resources.gradientStart), resources.getColor(Resources.gradientEnd));
        } else {
            syncCursor();
        }
        Resources res = Resources.getInstance();
        int i = 0;

        /** Blinking cursor state. */
        boolean flash = (Display.getTicks() & 0x200) == 0;

        for (int group = 0; group < groupSizes.length; group++) {
            /** Draw the cell border. */
            final int digiGroupSize = groupSizes[group];
            // Box width is digit count times cell width plus 2, so the year box holds four cells
            // and day and month two.
            int cellWidth = digiGroupSize * this.cellWidth + 2;

            g.setColor(0xffffff);
            g.fillRect(px + 1, py + 1, cellWidth - 1, rowHeight - 1);
            // While focused, the selected group's border alternates between highlight and grey
            // with the flash phase, and in the highlight phase a second rectangle is drawn one
            // pixel outside it.
            g.setColor(isFocused() ? ((selectedField == group) && flash
                    ? 0xfa5800
                    : 0x666666)
                    : 0x666666);
            g.drawRect(px, py, cellWidth, rowHeight);

            if (isFocused() && selectedField == group && flash) {
                g.drawRect(px - 1, py - 1, cellWidth + 2, rowHeight + 2);
            }
            px += 4;

            for (int c2 = 0; c2 < digiGroupSize; c2++) {
                // i runs across all groups so it can be compared with cursor: the cursor character
                // is highlighted when focused, typed digits are drawn darker than placeholder
                // letters.
                if (isFocused() && i == cursor) {
                    res.setColor(0xfa5800);
                } else if (Character.isDigit(digits.charAt(i))) {
                    res.setColor(0x666666);
                } else {
                    res.setColor(0x999999);
                }
                res.drawChar(g, digits.charAt(i++), px, py);
                px += this.cellWidth;
            }
            px += 6;
        }
    }

    /**
     * Selects the field under the pointer and opens the editor on release.
     */
    public final void pointerEvent(int x, int y, int type) {    	
    	  MessengerManager.getInstance().getScreenManager().requestFocus(this);
          // The day box is taken to end two cells plus 2 pixels from the left edge and the month
          // box a further two cells plus 8 pixels on; anything beyond selects the year. The cursor
          // goes to the first position of the field chosen.
          int gx = contentX + paddingX;
          gx += 2 * cellWidth + 2;
          if (x < gx) {
              selectedField = 0;
          } else if (x < gx + 2 * cellWidth + 1 + 5 + 2) {
              selectedField = 1;
          } else {
              selectedField = 2;
          }
          syncCursor();
          // Type 3 opens the editor for the field just chosen, the same as key type 8.
          if (type == 3) {
              handleKey(-1, 8);
          }    	
    }

    /**
     * Handles Commands Date Box Opened from this field.
     * 
     * @param c
     *            the command
     * @param d
     *            the displayable
     */
    public final void commandAction(Command c, Displayable d) {
        // RecordStoreUtil gets the command first; if it handles it, the editor stays up.
        if (RecordStoreUtil.handleCommand(this, c, d)) {
            return;
        }
        // Any command other than OK skips to restoring the saved screen and leaves the buffer
        // unchanged.
        if (c.getCommandType() == Command.OK) {
            String value = dateBox.getString();

            /**
             * Check the length of the string entered in date box before
             * proceeding.
             */
            int size = groupSizes[selectedField];
            int valueLength = value.length();
            // Overlong input is cut to the group size; valueLength keeps the original length, so a
            // year typed as "20245" is stored as "2024" and still passes the length check below.
            if ((valueLength > size)) {
                value = value.substring(0, size);
                dateBox.setString(value);
            }
            /**
             * Only if the data for YYYY is not less than 4 chars will be treated
             * as valid.
             */
            if (selectedField == 2 && valueLength < 4) {
                return;
            } else if ((selectedField == 0 || selectedField == 1)
        	    && valueLength == 1) {
                value = "0" + value;
            }
            /**
             * Check if the entered value is a valid value for the current field.
             */
            if (!isValidField(selectedField, value)) {
                return;
            }

            if (isArmed()) {
                FocusManager.disarm(this);
            }

            // Writes the value and advances selection, so after the month the year is selected.
            fillField(selectedField, value);
            nextField();
        }
        AssetLoader res = AssetLoader.getDisplay(AppMIDlet.getInstance());
        // Runs for OK and for any other command, restoring the screen saved when the editor
        // opened.
        res.setCurrent(previousScreen);

        /**
         * Clean up memory by setting all objects to null, since all the
         * references created in handleKey are obsolete.
         */
        previousScreen = null;
        dateBox = null;
    }
}
