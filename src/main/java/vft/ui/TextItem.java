/*
 * Wrapped text label with an optional prefix and a right-aligned icon; for some styles it also
 * acts as a clickable entry. layoutText turns prefix and text into content arrays twice: a wrapped
 * multi-line form and a cropped single-row form. setContentWidth and setText rerun the layout and
 * set the widget height from whichever form is active. paint draws that form in colors chosen from
 * focus and mark, and refreshFocus pushes the focus state into the content elements. Key or
 * pointer activation fires an Event on the owning form. Setters such as setPrefix and setIndent
 * only store values, which take effect at the next layout.
 */
package vft.ui;

import javax.microedition.lcdui.Graphics;

import com.ralnerex.messenger.Fonts;
import com.ralnerex.messenger.MessengerManager;
import com.ralnerex.messenger.Resources;
import com.ralnerex.messenger.TextLine;

/**
 * StyledWidget that contains a piece of wrapped text (optionally with an icon).
 */
public class TextItem extends StyledWidget {

    private String text;
    private String prefix = "";
    private Icon icon;

    /**
     * Color used when unfocused; with selectedColor set, also the color that triggers the two-pass
     * drawing in paint.
     */
    private int textColor = 0;
    private int focusColor = 0xFFFFFF;
    /**
     * -1 disables the two-pass drawing.
     */
    private int selectedColor = -1;
    protected Fonts font;
    /**
     * Single row shown when singleLine is set: the prefix plus the cropped text, or the same array
     * as wrappedLines when the text fits on one line.
     */
    protected Object[][] singleLineLines;
    protected Object[][] wrappedLines;
    protected int singleLineHeight;
    protected int wrappedHeight;

    /**
     * -1 means the height follows the laid-out text; otherwise it is the widget height and text is
     * drawn from the vertical middle.
     */
    private int fixedHeight = -1;
    private boolean singleLine = false;
    private boolean unusedFlag = false;
    private boolean centered = false;
    protected int indent = 0;

    private final Resources theme;

    private int mark = 0;

    /**
     * The font index to use (if any). The default is 0.
     */
    protected int fontIndex = 0;

    private int requiredWidth;
    private Object userData;

    /**
     * Construct a TextItem.
     *
     * @param name name of the Item we are using
     * @param text text to show the user
     * @param form the form holding the Item
     */
    public TextItem(String name, String text, EventListener form) {
        this(name, text, form, Fonts.DEFAULT);
    }

    /**
     * Construct a TextItem.
     *
     * @param name name of the Item we are using
     * @param text text to show the user
     * @param form the form holding the Item
     * @param f    font to use
     */
    public TextItem(String name, String text, EventListener form, Fonts f) {
        super(name, form);
        // a %TXT_...% key stands for its text in the loaded language
        this.text = Resources.getInstance().getText(text);
        setStyle(3);
        paddingX = 8;
        theme = Resources.getInstance();
        font = f;
    }

    /**
     * Set the Item's width.
     *
     * @param contentWidth new width
     */
    public void setContentWidth(int contentWidth) {
        // width is read before the superclass updates it, so layout reruns only when the width
        // actually changes.
        int oldWidth = width;
        super.setContentWidth(contentWidth);

        // don't layout text again if width did not change
        if (oldWidth != contentWidth) {
            if (this instanceof CustomTextItem) {
                ((CustomTextItem) this)
                        .layoutText();
            } else {
                layoutText();
            }
        }
        // Height is the active form's text height plus 3 px, unless a fixed height was set by
        // style 6.
        if (fixedHeight == -1) {
            setPosition((singleLine ? singleLineHeight : wrappedHeight) + 3);
        } else {
            setPosition(fixedHeight);
        }
    }

    public final void setStyle(int style) {
        super.setStyle(style);
        // Style 6 locks the item to one row whose height is frame 0's height plus 4 px; other
        // styles leave earlier height settings unchanged.
        if (style == 6) {
            int h = buttonImages[0].getHeight() + 4;
            fixedHeight = h;
            singleLine = true;
        }
    }

    /**
     * Set the text to be shown to the user.
     *
     * @param text new text
     */
    public final void setText(String text) {
        this.text = text;
        // Focus state is reapplied after layout because layoutText creates new content objects.
        layoutText();
        if (fixedHeight == -1) {
            setPosition((singleLine ? singleLineHeight : wrappedHeight) + 3);
        } else {
            setPosition(fixedHeight);
        }
        refreshFocus();
    }

    /**
     * Set the icon to be shown to the user.
     *
     * @param icon new icon
     */
    public final void setIcon(Icon icon) {
        // The height is not recomputed here; the next setText or setContentWidth sets it.
        this.icon = icon;
        layoutText();
        refreshFocus();
    }

    /**
     * Do the text layout.
     */
    protected void layoutText() {
        // An icon reserves its width plus 7 px of each line.
        int iconWidth = icon != null ? (icon.getWidth() + 7) : 0;

        // wrap the full text
        String[] wrapped = theme.wrapText(prefix + text, innerWidth
                - indent
                - iconWidth,
                font,
                fontIndex);
        // Each wrapped line becomes content objects, and their heights are summed into the text
        // block height.
        wrappedLines = new Object[wrapped.length][];
        wrappedHeight = 0;
        for (int i = 0; i < wrapped.length; i++) {
            wrappedLines[i] = new TextLine(wrapped[i],
                    font).toContent(true);
            wrappedHeight += theme.getContentHeight(wrappedLines[i],
                    fontIndex);
        }

        // build cropped version if text was wrapped
        if (wrapped.length > 1) {
            // Room for the cropped text on one row: inner width less indent, the font's margin,
            // the prefix width and the icon space.
            int croppedWidth = innerWidth
                    - indent
                    - Resources.MARGINS[fontIndex]
                    - theme.textWidth(prefix,
                    font,
                    fontIndex)
                    - iconWidth;

            theme
                    .wrapText(text,
                            croppedWidth,
                            font,
                            fontIndex);
            // Only the text is cropped; the prefix is prepended uncropped, so it always stays
            // visible on the single row.
            Object[] croppedContent = TextLine.cropContent(fontIndex,
                    theme,
                    croppedWidth,
                    text,
                    font);

            singleLineLines = new Object[1][];
            Object[] prefixContent = new TextLine(prefix,
                    font)
                    .toContent(false);
            // Prefix content followed by cropped content, joined into the one row.
            singleLineLines[0] = new Object[prefixContent.length + croppedContent.length];
            System.arraycopy(prefixContent, 0, singleLineLines[0], 0, prefixContent.length);
            System.arraycopy(croppedContent, 0, singleLineLines[0], prefixContent.length, croppedContent.length);

            singleLineHeight = theme
                    .getContentHeight(singleLineLines[0],
                            fontIndex);

            // An icon can make the row taller than its text; in this branch only the single-row
            // height accounts for it.
            if (icon != null) {
                singleLineHeight = Math.max(icon.getHeight(), singleLineHeight);
            }
            // Text that needed wrapping claims the whole inner width.
            requiredWidth = innerWidth;
        } else {
            if (icon != null) {
                wrappedHeight = Math.max(icon.getHeight(), wrappedHeight);
            }
            // Text that fits on one line shares one array for both forms, so both heights include
            // the icon.
            singleLineLines = wrappedLines;
            singleLineHeight = wrappedHeight;
            // Example: indent 0, an icon 16 px wide and content 50 px wide give 0 + 23 + 50 = 73
            // px.
            requiredWidth = indent
                    + iconWidth
                    + theme.measureTokens(singleLineLines[0],
                    fontIndex);
        }
    }

    public void refreshFocus() {
        super.refreshFocus();
        int focus = isFocused() ? 1 : 0;
        // Only the form that paint draws is updated, with state 1 when focused and 0 otherwise.
        if (singleLine && singleLineLines != null) {

            for (int i = 0; i < singleLineLines[0].length; i++) {
                if (singleLineLines[0][i] instanceof Focusable) {
                    ((Focusable) singleLineLines[0][i]).setFocusState(focus);
                }
            }
        } else if (wrappedLines != null) {
            for (int i = 0; i < wrappedLines.length; i++) {
                for (int k = 0; k < wrappedLines[i].length; k++) {
                    if (wrappedLines[i][k] instanceof Focusable) {
                        ((Focusable) wrappedLines[i][k]).setFocusState(focus);
                    }
                }
            }
        }
        // Style 4 leaves the icon's focus state unchanged.
        if ((icon != null) && style != 4) {
            ((Focusable) icon).setFocusState(focus);
        }
    }

    public void pointerEvent(int pointerX, int pointerY, int pointerType) {
        // A press of type 3, or type 1 on styles 5 and 6, first only moves focus here. Once
        // focused, type 3 activates through handleKey, and type 1 on those styles fires an Event
        // with no data.
        if ((pointerType == 3 ||
                ((pointerType == 1) && ((
                        style == 5) || (
                        style == 6))))
                && !isFocused()
                && isFocusable()) {
            MessengerManager.getInstance()
                    .getScreenManager().requestFocus(this);
        } else if ((pointerType == 3) && isFocused()) {
            // pass a fire action
            handleKey(-1, 8);
        } else if ((pointerType == 1) && (
                (style == 5) || (style == 6))) {
            form.handleEvent(new Event(this,
                    1,
                    null));
        }
    }

    protected boolean handleKey(int keyCode, int action) {
        // action 8 sends the form a type-1 Event carrying the text and consumes the key; any other
        // value, or a missing form, returns true unconsumed.
        if (action == 8 && form != null) {
            form.handleEvent(new Event(this,
                    1,
                    text));
            return false;
        }
        return true;
    }

    protected void paint(Graphics g) {
        super.paint(g);
        int tmpTxtColor = this.textColor;

        // With highlighting disabled the color stays at textColor regardless of focus.
        if (isHighlightDisabled()) {
            theme.setColor(this.textColor);
        } else {
            // Focused items use a fixed color for style 6 and focusColor otherwise; unfocused
            // items use a fixed color when mark is 1 and textColor otherwise.
            tmpTxtColor = isFocused() ?
                    ((style == 6) ? 0x29ADE7 : this.focusColor) :
                    ((mark == 1) ? 0x9E0B0F : this.textColor);
            theme.setColor(tmpTxtColor);
        }
        int textY = contentY
                + paddingY;
        if (fixedHeight != -1) {
            // Fixed-height items start at the vertical middle, matching the flag passed to
            // drawContent.
            textY += (fixedHeight / 2);
        }
        Object[][] textPart = singleLine ? singleLineLines : wrappedLines;
        boolean selected = false;
        if (textPart != null) {
            for (int i = 0; i < textPart.length; i++) {
                // With a selected color set and the text in its plain color, each line is drawn
                // first in selectedColor, then again 1 px lower and 1 px right in the plain color.
                if (selectedColor != -1 && tmpTxtColor == textColor) {
                    theme.setColor(selectedColor);
                    if (style == 6 && centered) {
                        theme.drawContent(g,
                                textPart[i],
                                contentX + (paddingX + innerWidth) / 2,
                                textY,
                                centered,
                                (fixedHeight != -1),
                                fontIndex);
                    } else if (centered) {
                        theme.drawContent(g,
                                textPart[i],
                                contentX + paddingX + indent + (innerWidth >> 1),
                                textY,
                                centered,
                                (fixedHeight != -1),
                                fontIndex);
                    } else {
                        theme.drawContent(g,
                                textPart[i],
                                contentX + paddingX + indent,
                                textY,
                                centered,
                                (fixedHeight != -1),
                                fontIndex);
                    }
                    theme.setColor(tmpTxtColor);
                    // This extra pixel accumulates, so each line sits 1 px lower than the previous
                    // lines' heights alone would place it.
                    textY++;
                    selected = true;
                }

                // drawContent returns the height drawn, which advances textY to the next line.
                // Style 6 centers on contentX + (paddingX + innerWidth) / 2 and ignores indent, while
                // other centered items center within the indented inner area.
                if (style == 6 && centered) {
                    textY += theme
                            .drawContent(g,
                                    textPart[i],
                                    contentX + (paddingX + innerWidth) / 2
                                            + ((selected) ? 1 : 0),
                                    textY,
                                    centered,
                                    (fixedHeight != -1),
                                    fontIndex);
                } else if (centered) {
                    textY += theme
                            .drawContent(g,
                                    textPart[i],
                                    contentX
                                            + paddingX
                                            + indent
                                            + (innerWidth >> 1)
                                            +
                                            ((selected)
                                                    ? 1
                                                    : 0),
                                    textY,
                                    centered,
                                    (fixedHeight != -1),
                                    fontIndex);
                } else {
                    textY += theme
                            .drawContent(g,
                                    textPart[i],
                                    contentX
                                            + paddingX
                                            + indent
                                            +
                                            ((selected)
                                                    ? 1
                                                    : 0),
                                    textY,
                                    centered,
                                    (fixedHeight != -1),
                                    fontIndex);
                }
            }
        }
        if (icon != null) {
            // The icon is right-aligned 2 px inside the inner area and vertically centered; anchor
            // 20 is the MIDP TOP | LEFT combination.
            icon.paint(g,
                    contentX
                            + paddingX
                            + innerWidth
                            - icon
                            .getWidth()
                            - 2,
                    contentY
                            + paddingY
                            + ((contentHeight
                            - icon.getHeight()) >> 1),
                    20);
        }
    }

    /**
     * Get the Item's text.
     */
    public final String getText() {
        return text;
    }

    /**
     * Set the prefix shown before the text.
     */
    public final void setPrefix(String pref) {
        // No layout here; the new prefix appears after the next layoutText.
        prefix = pref;
    }

    public final int getTextColor() {
        return textColor;
    }

    public final void setTextColor(int newTextColor) {
        textColor = newTextColor;
    }

    /**
     * Sets the text color used while focused.
     */
    public final void setFocusColor(int newfocusColor) {
        focusColor = newfocusColor;
    }

    /**
     * Takes effect only at the next layout.
     */
    public final void setIndent(int indent) {
        this.indent = indent;
    }

    public final void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }

    public final boolean isCentered() {
        return centered;
    }

    public final void setCentered(boolean centered) {
        this.centered = centered;
    }

    public final int getMark() {
        return mark;
    }

    public final void setMark(int mark) {
        this.mark = mark;
    }

    /**
     * Content laid out earlier keeps the measurements of the old index until the next layout.
     */
    public final void setFontIndex(int fontIndex) {
        this.fontIndex = fontIndex;
    }

    /**
     * Get width of the item
     */
    public final int getRequiredWidth() {
        // Set by layoutText: the full inner width for wrapped text, otherwise the natural width of
        // the single line.
        return requiredWidth;
    }

    /**
     * Get user data of the item
     */

    public Object getData() {
        return userData;
    }

    /**
     * Set user data of the item
     */

    public void setData(Object o) {
        userData = o;
    }

    /**
     * Set Color for the selected text
     */
    public final void setSelectedColor(int newSelectedColor) {
        selectedColor = newSelectedColor;
    }

}
