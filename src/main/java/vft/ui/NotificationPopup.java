/*
 * Shows an icon beside a wrapped message in a white popup near full screen width. It notifies its
 * DismissListener once a display time has passed, counted from its first unscrolled paint.
 * adjustHeight and layoutContents size the message around the icon. paint both draws the popup and
 * drives the timer, so the popup only closes while it keeps being repainted.
 */
package vft.ui;

import com.ralnerex.messenger.MessengerManager;
import com.ralnerex.messenger.Resources;
import javax.microedition.lcdui.Graphics;

public final class NotificationPopup extends Container implements Dismissible {
	private final Icon iconView;
	private final TextItem messageField;
	private final Object data;
	private final DismissListener listener;
	private boolean dismissed = false;
	private int durationMs = 2000;
	private long shownAt;
	
	public NotificationPopup(String key, String iconKey, String message,
			EventListener parent, Object data, DismissListener listener) {
		super(key, parent, MessengerManager.getInstance().getScreenManager());
		this.data = data;
		this.listener = listener;
		this.setColors(0xffffff, 0xffffff, 0xffffff,
				0, 0x333333, Colors.get(Resources.shadowColor), 0);
		iconView = new LabelIcon(iconKey, 1);
		messageField = new TextItem("", message, parent);
		messageField.setFontIndex(2);
		messageField.setSelectable(false);		
		this.addChild(messageField);
		setWidth(2);
		setContentWidth(Display.getWidth() - 4);
	}
	
	protected final void adjustHeight() {
		super.adjustHeight();
		// The height is the content minimum plus 3, but never less than the icon height plus 10. A
		// 16-pixel icon gives at least 26.
		minHeight = minHeight + 3 < iconView.getHeight() + 10 ?
			iconView.getHeight() + 10 : minHeight + 3;
	}
	
	public final void layoutContents() {
		messageField.setContentWidth(width - iconView.getWidth() - 4);
		messageField.setWidth(iconView.getWidth() + 4);
		int h = messageField.getHeight();
		// When the message is shorter than the icon, half the difference is added to 5. Example:
		// an icon of 20 and a message of 10 give 10.
		if(h < iconView.getHeight()) {
			messageField.setHeight(5 + (iconView.getHeight() - h) / 2);
		} else {
			messageField.setHeight(3);
		}
		adjustHeight();
	}	
	
	public final boolean onClick(int x, int y) {
		// A click notifies the listener only after dismiss has been called. Otherwise it returns
		// true.
		if(dismissed) {
			listener.onDismiss(this);
			return false;
		}
		return true;
	}
	
	public final void pointerEvent(int x, int y, int type) {
		super.pointerEvent(x, y, type);
	}
	
	public final void paint(Graphics g) {
		super.paint(g);
		// While scrolled, the icon is shifted by scrollOffset so it moves with the content, and
		// the translation is undone after drawing.
		if(scrolled) g.translate(0, scrollOffset);
		iconView.paint(g, contentX + paddingX + 5, contentY + paddingY + 5, Graphics.TOP | Graphics.LEFT);
		if(scrolled) g.translate(0, -scrollOffset);
		// start the timer on first paint, dismiss once it has run out
		if(!scrolled && shownAt == 0) {
			shownAt = Display.getTicks() + durationMs;
		} else if(!scrolled && shownAt < Display.getTicks()) {
			listener.onDismiss(this);
		}
	}
	
	public final Object getData() {
		return data;
	}
	
	public final void setDuration(int ms) {
		this.durationMs = ms;
	}
	
	public final void dismiss(boolean immediate) {
		dismissed = true;
	}
	
	public final void relayout() {
		setWidth(2);
		setContentWidth(Display.getWidth() - 4);
	}
}
