/*
 * Implements a drop-down selector: a collapsed box showing the current item, which opens into a
 * scrollable list below it. Keys and pointer presses toggle expansion and move selectedIndex.
 * Opening stores lastSelectedIndex, so cancelling, losing activation or tapping the header
 * restores it, while confirming notifies the ItemListener. updateLayout derives the header and
 * list heights from the fonts, padding and item count, and setPosition then fixes listTop, so
 * layout and setPosition must run before paint draws anything. scrollOffset is kept between
 * listHeight - contentHeight and 0; it shifts rows upward and is mirrored into the ScrollBar.
 */
package app.gui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A popup list which acts in a manner not unlike the standard midlet select
 * element.
 */
public final class PopupList extends Control implements KeyHandler {
    
    /**
     * Soft-key captions, looked up once per class load and drawn only while the list is open.
     */
    private static final String selectLabel = Lang.get("shGUICmdSelect"),
                          cancelLabel = Lang.get("shGUICmdCancel");
    
    private Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL),
                 plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    
    private String title = null;
    
    private ScrollBar scrollBar = new ScrollBar(this);
    
    /**
     * Index into items, or -1 when there is no selection; addItem sets it to 0 for the first item
     * and clear resets it to -1.
     */
    private int selectedIndex = -1;
    private Vector items = new Vector();
    private boolean expanded = false;
    /**
     * headerHeight is the collapsed height and listHeight is the visible part of the open list.
     * contentHeight is the full height of all rows, and scrollOffset is zero or negative. listTop
     * and scrollBarX are the list's top edge and the scroll bar's x relative to left.
     */
    private int headerHeight, listHeight, contentHeight, scrollBarX, scrollOffset, listTop, pressX, pressY;
    /**
     * Every row uses the bold font's height plus 2 pixels, so a 14-pixel font gives 16-pixel rows.
     */
    private final int rowHeight = boldFont.getHeight() + 2;
    
    /**
     * Selection saved when the list was last opened or closed, restored on cancel.
     */
    private int lastSelectedIndex;
    
    private ItemListener listener = null;
    
    /**
     * Set by pointerDragged once movement passes 5 pixels, and cleared on each new pointer press.
     */
    private boolean dragging;
    
    
    /** Creates a new instance of PopupList without a title */
    public PopupList(Window parent) {
        super(parent);
    }
    
    /** Creates a new instance of PopupList */
    public PopupList(Window parent, String title) {
        super(parent);
        // Only the titled constructor sets these insets; the other one keeps whatever Control
        // provides.
        indent = 5;
        padding = 4;
        this.title = title;
        caption = title;
    }
    
    
    /**
     * Only the width is taken; the height always comes from updateLayout. Setting sized enables
     * paint and later layout updates.
     */
    protected final void layout(int width, int height) {
        synchronized (lock) {
            this.width = width;
            updateLayout();
            sized = true;
        }
    }
    
    private void updateLayout() {
        // With a 14-pixel bold font and padding 4, the header is 8 + 14 + 8 = 30 pixels, or 42
        // with a 12-pixel title font.
        height = 8 + boldFont.getHeight() + 2 * padding;
        if (title != null) {
            height += plainFont.getHeight();
        }
        headerHeight = height;
        if (expanded) {
            // The open list may use at most half of the screen below the header. With a screen
            // height of 320 and a header of 42, that is 139 - 8 = 131.
            listHeight = ((display.height - headerHeight) / 2 - 2 * padding);
            // The height is rounded down to whole rows: 131 / 16 = 8 rows, giving 128 + 8 + 4 =
            // 140.
            listHeight = (listHeight / rowHeight) * rowHeight + 2 * padding + 4;
            contentHeight = items.size() * rowHeight + 2 * padding + 4;
            // A short list shrinks to fit. Five items need 80 + 12 = 92 pixels, so listHeight
            // becomes 92. Twenty items need 332, so it stays at 140 and scrolls.
            listHeight = (listHeight > (contentHeight)) ? contentHeight : listHeight;
            height += listHeight;
            scrollBarX = width - 8;
            // The scroll bar takes 4 more pixels of width only when the content overflows.
            if (contentHeight > listHeight) {
                scrollBarX -= 4;
            }
        }
    }
    
    protected final void setPosition(int x, int y) {
        synchronized (lock) {
            super.setPosition(x, y);
            // The list starts 4 pixels above the header's bottom, overlapping the frame of the
            // closed box.
            listTop = y + headerHeight - 4;
        }
    }
    
    
    /**
     * Losing activation while open acts like cancel: the selection saved on opening comes back and
     * the list closes.
     */
    protected final void onActiveChanged(boolean active) {
        super.onActiveChanged(active);
        if (!active && expanded) {
            selectedIndex = lastSelectedIndex;
            setExpanded(false);
        }
    }
    
    /**
     * Works out the selected row's top y and shifts scrollOffset just enough that the row lies
     * between top + headerHeight and top + headerHeight + listHeight - 2 * padding. With rows of
     * 16, listHeight 140, padding 4 and offset 0, row 9 spans 144..160 against a bottom of 132, so
     * the offset becomes -28.
     */
    private void scrollToSelection() {
        int temp = top + headerHeight - padding;
        if ((temp += scrollOffset + padding + selectedIndex * rowHeight) < (top + headerHeight - padding + padding)) {
            scrollOffset += (top + headerHeight - padding + padding) - temp;
        }
        else if ((temp + rowHeight) > (top + headerHeight - padding + listHeight - padding)){
            scrollOffset -= (temp + rowHeight) - (top + headerHeight - padding + listHeight - padding);
        }
        // The scroll bar only holds state while it is visible, which is when the list is open and
        // overflowing.
        if (expanded && contentHeight > listHeight) {
            scrollBar.setOffset(scrollOffset);
        }
    }
    
    /**
     * Callers check the range before calling; an out-of-range index throws instead of being
     * clamped.
     */
    private void selectIndex(int index) {
        if ((index >= 0) && (index < items.size())) {
            selectedIndex = index;
            scrollToSelection();
            repaint();
        }
        else {
            throw new RuntimeException("Index out of bounds.");
        }
    }
    
    private void notifySelected(int index) {
        if (listener != null) {
            listener.itemSelected(index);
        }
    }
    
    private void setExpanded(boolean expanded) {
        // An empty list cannot be opened; the call returns without touching layout or display.
        if (expanded && selectedIndex == -1) {
            return;
        }
        this.expanded = expanded;
        updateLayout();
        // Records the selection at both opening and closing, so a later cancel has a value to
        // restore.
        lastSelectedIndex = selectedIndex;
        if (expanded) {
            scrollToSelection();
        }
        // The control's height changes with expansion, so the whole display is laid out again, not
        // just repainted.
        display.relayout();
        display.repaint();
    }
    
    /** Scrolls the contents of the element vertically */
    public final void scrollBy(int offsetY) {
        // Scrolling is only accepted during a pointer drag, so other calls are ignored.
        if (!dragging) return;
        synchronized (lock) {
            scrollOffset += offsetY;
            // Clamps the offset to the range listHeight - contentHeight through 0. For content of
            // 332 and a list of 140, that is -192..0.
            if (scrollOffset > 0) {
                scrollOffset = 0;
            }
            else {
                if (scrollOffset + contentHeight < listHeight) {
                    scrollOffset = listHeight - contentHeight;
                }
            }
            scrollBar.setOffset(scrollOffset);
        }
        repaint();
    }
    
    
    protected final void paint(Graphics g, boolean isFocused) {
        synchronized (lock) {
            if (!sized) return;
            int y = top + 4,
            h = headerHeight - 8;
            // All drawing is clipped to the control, so the open list cannot draw outside its
            // height.
            g.clipRect(left, top, width, height);
            if (title != null) {
                // Space for the title is always reserved, but the text appears only when the
                // control has focus.
                if (isFocused) {
                    g.setColor(Theme.titleColor);
                    g.setFont(plainFont);
                    g.drawString(title, left + 4, top + 3, Graphics.TOP | Graphics.LEFT);
                }
                y += plainFont.getHeight();
                h -= plainFont.getHeight();
            }
            Drawing.drawFrame(g, Theme.selectionImage, left + 4, y, width - 8, h);
            g.setFont(boldFont);
            g.setColor(Theme.textColor);
            if (selectedIndex != -1) {
                g.drawString(items.elementAt(selectedIndex).toString(), left + 4 + indent, y + padding, Graphics.TOP | Graphics.LEFT);
            }
            if (expanded) {
                Drawing.drawFrame(g, Theme.scrollTrackImage, left + 4, listTop, width - 8, listHeight);
                if (contentHeight > listHeight) {
                    scrollBar.setMetrics(left + scrollBarX, listTop, listHeight - 2, listHeight, contentHeight, scrollOffset);
                    scrollBar.paint(g);
                }
                int cy;
                g.setColor(Theme.textColor);
                // A second clip to the inner list area hides rows that are only partly scrolled
                // into view.
                g.clipRect(left + 12, listTop + padding, scrollBarX - 16, listHeight - 2 * padding);
                cy = listTop + padding + scrollOffset;
                // Rows start scrollOffset above the inner top. The loop stops at the first row
                // that begins below the visible bottom, so rows off the bottom are not drawn.
                for (int c = 0; c < items.size() && cy <= (listTop + listHeight - padding); c++) {
                    if (c == selectedIndex) {
                        Drawing.drawSelection(g, left + 12, cy, scrollBarX - 16, rowHeight);
                    }
                    g.drawString(items.elementAt(c).toString(), left + 12 + indent, cy + rowHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
                    cy += rowHeight;
                }
                // Soft-key labels show only while the list is open, matching the -6 and -7
                // handling in handleKey.
                softKeys.draw(g, selectLabel, cancelLabel);
            }
        }
    }
    
    
    /**
     * Tests the press against regions in order: ending a drag, the scroll-bar strip, the closed
     * box, then the list rows. The first match wins.
     */
    protected final void handlePress(int x, int y) {
        pressX = x;
        pressY = y;
        // A press that follows a drag ends the scroll-bar drag rather than selecting a row.
        if (dragging) {
            scrollBar.endDrag(y);
        }
        else if (expanded && (x > (left + scrollBarX - 2)) && (x < (left + scrollBarX - 2 + 4))) {
            scrollBar.startDrag(y);
        }
        else if ((x > left + 4) && (x < left + width - 4) && (y < top + headerHeight - 4) && (y > top + headerHeight - 2 * padding - boldFont.getHeight() - 4)) {
            // Tapping the header while open discards any row moved to in this session.
            if (expanded) selectedIndex = lastSelectedIndex;
            setExpanded(!expanded);
        }
        else if ((x > (left + 12)) && (x < ((left + width - 24))) && (y > listTop + padding) && (y < (listTop + listHeight - padding))) {
            // Adding rowHeight before dividing and subtracting 1 after keeps positions just above
            // the first row negative instead of truncating to 0. With listTop 100, padding 4,
            // offset 0 and y 125, (125 - 104 + 16) / 16 - 1 = 1, the second row.
            int index = (((y - padding - listTop - scrollOffset + rowHeight) / rowHeight) - 1);
            // Tapping the already selected row confirms it: the list closes and the listener is
            // told. Tapping another row only moves the highlight.
            if (selectedIndex == index) {
                setExpanded(false);
                notifySelected(selectedIndex);
            }
            else {
                if ((index >= 0) && (index < items.size())) {
                    selectIndex(index);
                }
            }
        }
    }
    
    protected final void pointerPressed(int x, int y) {
        dragging = false;
        pressX = x;
        pressY = y;
        scrollBar.startDrag(y);
    }
    
    protected final void pointerDragged(int x, int y) {
        // Dragging starts once the pointer moves more than 5 pixels on either axis while open, and
        // then stays on until the next press.
        if (expanded && (dragging || (x - pressX) > 5 || (x - pressX) < -5 || (y - pressY) > 5 || (y - pressY) < -5)) {
            dragging = true;
            scrollBar.dragTo(y);
        }
    }
    
    
    protected final boolean handleKey(int key) {
        if (!enabled) return false;
        // A child control gets the key first and consumes it by returning true.
        if (child != null && child.processKey(key)) {
            return true;
        }
        // -6 and -7 are the soft keys, -1/-2 up/down, -5 fire, 10/13 enter, 53 the '5' key
        switch (key) {
            // When collapsed, each soft-key case falls through to the next, down to the break
            // under -2, so the key is reported unhandled.
            case -6: if (expanded) {
                setExpanded(false);
                notifySelected(selectedIndex);
                return true;
            }
            case -7: if (expanded) {
                selectedIndex = lastSelectedIndex;
                setExpanded(false);
                return true;
            }
            case -2: if (expanded) {
                if (selectedIndex < items.size() - 1) {
                    selectIndex(selectedIndex + 1);
                }
                return true;
            } break;
            // Fire and enter toggle the list in either state. Closing with them confirms the
            // selection, while an empty list stays closed and the listener still gets -1.
            case -5:
            case 10:
            case 13:
            case Canvas.KEY_NUM5: {
                setExpanded(!expanded);
                if (!expanded) {
                    notifySelected(selectedIndex);
                }
                return true;
            }
            case -1: if (expanded) {
                if (selectedIndex > 0) {
                    selectIndex(selectedIndex - 1);
                }
                return true;
            } break;
        }
        return false;
    }
    
    
    /**
     * Returns the currently selected item's object representation
     */
    public final Object getSelectedItem() {
        // Returns null for an empty list rather than indexing with -1.
        return (selectedIndex != -1 ? items.elementAt(selectedIndex) : null);
    }
    
    /**
     * Gets the selected item's index 
     */
    public final int getSelectedIndex() {
        return selectedIndex;
    }
    
    /**
     * Sets the selected item's index 
     */
    public final void setSelectedIndex(int index) {
        // Sets the index directly: the listener is not notified, lastSelectedIndex is left as is,
        // and an open list is not scrolled.
        this.selectedIndex = index;
        repaint();
    }
    
    
    /**
     * Add an item to the list. The item is specified by an object as its only
     * argument which simply gets converted to a string via Object.toString().
     */
    public final void addItem(Object item) {
        synchronized(lock) {
            items.addElement(item);
            // The first item added becomes the selection, so a non-empty list always has one.
            if (selectedIndex == -1) {
                selectedIndex = 0;
                lastSelectedIndex = 0;
            }
            // Layout needs a width, so before layout it is deferred; layout runs updateLayout
            // itself.
            if (sized) {
                updateLayout();
            }
        }
        // Relayout and repaint run after the lock is released.
        if (sized) {
            display.relayout();
            repaint();
        }
    }
    

    /**
     * Gets the number of items in the list
     */
    public final int getItemCount() {
        return items.size();
    }
    
    /**
     * Removes all the items and with it the current selection also
     */
    public final void clear() {
        // Clearing an already empty list returns early without a repaint.
        if (items.size() == 0) {
            return;
        }
        synchronized (lock) {
            selectedIndex = -1;
            lastSelectedIndex = -1;
            items.removeAllElements();
            if (sized) {
                // The collapsed height does not depend on the items, so layout is redone only when
                // open.
                if (expanded) {
                    updateLayout();
                    display.relayout();
                }
                repaint();
            }
        }
    }
    
    
    /**
     * Sets the selection listener.  This listener is notified of the new
     * selection when a selection is made.
     */
    public final void setListener(ItemListener listener) {
        // Only one listener is kept; a new call replaces the old one, and null stops
        // notifications.
        this.listener = listener;
    }
    
}
