/*
 * Single-choice list: a header TextItem, one row per option drawn with a checked or unchecked
 * image, and an optional footer TextItem. relayout computes the height from the option count, and
 * handleKey moves focusedIndex and commits it to selectedIndex. paint draws the rows and also
 * resets focusedIndex from the focus state. Pointer presses map a y coordinate to a row and then
 * select through the same handleKey path, and getValue reports the chosen option's value.
 */
package vft.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.ralnerex.messenger.MessengerManager;
import com.ralnerex.messenger.Resources;

/**
 * User input form element that displays a bunch of RadioBox buttons. Only one of these options can be selected.
 */
public final class RadioGroup extends StyledWidget
        implements FormElement {

    private TextItem header;
    private TextItem footer;
    /**
     * Width of the radio image, used to place each label after it.
     */
    private final int radioWidth;
    private final Vector options =
            new Vector();
    /**
     * -1 means nothing is chosen; getValue then returns null.
     */
    private int selectedIndex = -1;
    /**
     * Row highlighted by the keys; -1 while the group lacks focus, since paint resets it.
     */
    private int focusedIndex = -1;
    private final Image uncheckedImage;
    private final Image checkedImage;
    /**
     * When set, a selection change is reported to FocusManager.
     */
    private boolean dirty;

    /**
     * Construct a RadioGroup.
     *
     * @param name   name of the Item
     * @param header header to show in the Item
     * @param form   form holding the Item
     */
    public RadioGroup(String name, String header, EventListener form) {
        super(name, form);

        setFocusable(true);
        paddingX = 4;
        // Built without a form, so activating the header fires no form events.
        this.header = new TextItem("", header, null);
        this.header
                .setFocusable(false);
        this.header.setTextColor(0x666666);
        this.header
                .setFontIndex(1);
        this.header.paddingX = 0;
        addChild(
                this.header);
        Resources theme = Resources
                .getInstance();
        checkedImage = theme.getImage("radio_checked_idle");
        uncheckedImage = theme.getImage("radio_clear_idle");
        radioWidth = uncheckedImage
                .getWidth();
    }

    /**
     * Add an option to the radio group.
     *
     * @param name  name of the option, shown to the user
     * @param value the value of the option
     */
    public final void addOption(String name, String value) {
        // No layout here; the height follows at the next relayout.
        options.addElement(new Option(name, value));
    }

    /**
     * Set the Item's width.
     *
     * @param contentWidth new width
     */
    public final void setContentWidth(int contentWidth) {
        super.setContentWidth(contentWidth);
        relayout();
    }

    /**
     * Get the height in px of a single row in the radio button list.
     *
     * @return row height in px
     */
    private static int getRowHeight() {
        Resources theme = Resources
                .getInstance();
        // Row height is font 1's height plus 2 px.
        return theme.getFontHeight(1)
                + 2;
    }

    public final void setHeaderTextColor(int color) {
        header.setTextColor(color);
    }

    public final int getMark() {
        return header.getMark();
    }

    public final void setEditMode(int mark) {
        header.setMark(mark);
        // Only mark 1 shows a background; any other value also removes the footer.
        if (mark == 1) {
            setShowBackground(true);
        } else {
            setError(null);
            setShowBackground(false);
        }
    }

    public final boolean isArmed() {
        return dirty;
    }

    public final void setArmed(boolean dirty) {
        this.dirty = dirty;
    }

    public final void setError(String footer) {
        // Null or empty text removes the footer; otherwise it is created once and then updated in
        // place. Each change relayouts the parent so the container picks up the new height.
        if (footer != null && footer.length() > 0) {
            if (this.footer
                    == null) {
                this.footer = new TextItem("", footer, form);
                this.footer.setFocusable(false);
                this.footer.setTextColor(0x9E0B0F);
                this.footer
                        .setFontIndex(1);
                this.footer.paddingX = 4;
                addChild(this.footer);
            } else {
                this.footer.setText(footer);
            }
            if (getOwner() != null) {
                getOwner().relayout();
            }
        } else {
            if (this.footer != null) {
                removeChild(this.footer);
                this.footer = null;
                if (getOwner() != null) {
                    getOwner().relayout();
                }
            }
        }

    }

    public final void setHeaderSelectedColor(int headerSelectedColor) {
        header.setSelectedColor(headerSelectedColor);
    }

    public final void relayout() {
        super.relayout();
        // calculate option height
        bodyHeight = options.size()
                * getRowHeight();
        // calculate widget height
        if (footer != null) {
            // The footer sits 2 px below the option rows, and the inner height reaches 2 px past
            // the footer.
            footer.contentY = header.contentY + header.height + bodyHeight + 2;
            contentHeight = footer.contentY + footer.height + 2;
        } else {
            contentHeight = header.contentY + header.height + bodyHeight;
        }
        height = contentHeight + 4;
    }

    public final void pointerEvent(final int pointerX, final int pointerY, final int pointerType) {
        // Any pointer event focuses the group first.
        MessengerManager.getInstance()
                .getScreenManager()
                .requestFocus(this);
        if (pointerType == 3) {
            // compute row that was pressed
            int y = paddingY
                    + header.contentY
                    + header.height;
            // Rows are scanned from the header's bottom, and the first row whose lower edge is at
            // or below pointerY becomes focused. A press below all rows keeps the previous
            // focusedIndex, which is then selected.
            for (int i = 0; i < options.size(); i++) {
                y += getRowHeight();
                if (pointerY <= y) {
                    focusedIndex = i;
                    break;
                }
            }
            handleKey(-1, 8);
        }
    }

    protected final boolean handleKey(int keyCode, int action) {
        if (action == 8) {
            // select
            int temp = focusedIndex;
            // focusedIndex was copied first, so the committed row is the one focused when the key
            // arrived; the change is reported before selectedIndex is updated.
            if (dirty) {
                FocusManager.disarm(this);
            }
            selectedIndex = temp;
            return false;
        } else if (action == 2) {
            // previous option, wrapping around
            focusedIndex -= 1;
            if (focusedIndex < 0) {
                focusedIndex = options.size() - 1;
            }
            return false;
        } else if (action == 5) {
            // next option, wrapping around
            focusedIndex += 1;
            focusedIndex %= options.size();
            return false;
        } else if (action == 1) {
            // previous option
            if (focusedIndex > 0) {
                focusedIndex -= 1;
                return false;
            }
        } else if (action == 6) {
            // next option
            if (focusedIndex < options.size() - 1) {
                focusedIndex += 1;
                return false;
            }
        }
        // Keys not handled, including action 1 or 6 at the first or last row, return true
        // unconsumed.
        return true;
    }

    protected final void paint(Graphics g) {
        // focus first option if focused and none is focused yet
        focusedIndex = isFocused() ? (focusedIndex == -1 ? 0 : focusedIndex) :
                -1;
        Resources theme = Resources
                .getInstance();
        super.paint(g);
        // iterate elements and highlight the focused one
        int x = contentX
                + paddingX
                + 4;
        // The first row is centered half a row below the header. Images use anchor 6, the MIDP VCENTER |
        // LEFT combination, so each row is centered on y, as is the focus box rowHeight high.
        int y = contentY
                + paddingY
                + header.contentY
                + header.height
                + getRowHeight() / 2;
        int rowHeight = getRowHeight();
        Option o = null;
        for (int i = 0; i < options.size(); i++) {
            o = (Option) options.elementAt(i);
            boolean selected = i == selectedIndex;
            boolean focused = i == focusedIndex;
            if (isFocused() && focused) {
                Resources
                        .drawBox(g,
                                contentX,
                                y - (rowHeight / 2),
                                width,
                                rowHeight,
                                resources.getColor(Resources.COLOR_FOCUS_BORDER),
                                resources
                                        .getColor(Resources.COLOR_FOCUS_FILL));
            }

            g.drawImage((selected) ? checkedImage :
                            uncheckedImage,
                    x,
                    y,
                    6);

            x += radioWidth + 4;
            // The focused row's label is white on the focus fill; other labels are black.
            theme.setColor(isFocused() && focused ? 0xFFFFFF :
                            0);
            theme.drawString(g,
                    o.getLabel(),
                    x,
                    y,
                    false,
                    true,
                    0);
            // Painted rows are spaced rowHeight apart, as laid out and hit by the pointer.
            y += rowHeight;
            x = contentX
                    + paddingX
                    + 4;
        }
    }

    public final String getValue() {
        if (selectedIndex < 0) {
            return null;
        } else {
            return ((Option) options.elementAt(selectedIndex)).getValue();
        }
    }

}
