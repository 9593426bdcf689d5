/*
 * Draws a header bar with a name, an optional status text and a presence badge, and scrolls the
 * text leftward when it does not fit. Next to it, a traffic icon carries incoming and outgoing
 * markers for 1000 ticks after markIncoming or markOutgoing. setUserName and setContact build the
 * tokens and widths, and paintBar reads them each frame. A contact registers this bar as its
 * listener until setUserName detaches it. refresh recomputes the width and re-applies whichever
 * source is current.
 */
package vft.ui;

import vft.ui.ItemView;
import com.ralnerex.messenger.Resources;
import com.ralnerex.messenger.TextLine;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChatHeaderBar {
	private final MainScreen host;
	private final Resources theme;
	/**
	 * Switches the bar between the theme gradient and the grey two-part gradient, and changes the
	 * status text colour.
	 */
	private boolean expanded = false;
	private boolean visible = true;
	private int textLeft;
	private int maxWidth;
	private int barHeight;
	private int textBaseline;
	private String userName;
	private String statusText;
	private String stateKey;
	private Object[] nameTokens;
	private Object[] detailTokens;
	private LabelIcon badge;
	private int nameWidth;
	private int detailWidth;
	private int badgeWidth;
	private int scrollX;
	private ItemView contact = null;
	/**
	 * Tick count when scrolling began. It is -1 once the text has scrolled past the left edge and
	 * settled.
	 */
	private int scrollStart;
	private int incomingUntil;
	private int outgoingUntil;
	private final Image incomingIcon;
	private final Image outgoingIcon;
	private final Image trafficIcon;

	public ChatHeaderBar(MainScreen host) {
		this.host = host;
		this.theme = Resources.getInstance();
		incomingIcon = theme.getImage("incoming");
		outgoingIcon = theme.getImage("outgoing");
		trafficIcon = theme.getImage("traffic");
		updateMetrics();
	}

	public final void updateMetrics() {		
		// With a font height of 12, the bar is 16 + 4 = 20 pixels high and the text baseline is
		// 10.
		barHeight = Math.max(14, theme.getFontHeight(1)) + 4;
		textBaseline = barHeight/2;
	}

	public final void setUserName(String userName) {
		// Any attached contact is detached, and its status, badge and widths are cleared, even
		// when the early return below follows.
		if(contact != null) {
			contact.removeListener(this);
			contact = null;
			detailTokens = null;
			detailWidth = 0;
			badgeWidth = 0;
			statusText = "";
			stateKey = "";
			badge = null;
		}

		if(userName == null || userName.equals(this.userName) || host.isBusy()) {
			return;
		}

		this.userName = userName;
		nameTokens = new TextLine(this.userName).toContent(false);
		textLeft = 32;
		updateMaxWidth();

		nameWidth = theme.measureTokens(nameTokens, 1);

		// center the name if it fits, otherwise start scrolling it
		if(nameWidth < maxWidth - textLeft) {
			scrollX = textLeft + ((maxWidth - textLeft - nameWidth) >> 1);
		} else {
			scrollStart = Display.getTicks();
		}
	}

	public final void setContact(ItemView c) {
		if(c != null) {
			this.contact = c;
			this.contact.addListener(this);
			if(contact == null) return;

			String user = contact.getUser();
			String status = contact.getStatus(true);
			String state = contact.getPresence().getIconName();

			// Nothing is rebuilt when the name, status and presence are all unchanged, or while
			// the host is busy.
			if(user == null || (user.equals(userName) && status.equals(statusText)
					&& state.equals(stateKey)) || host.isBusy()) {
				return;
			}

			this.statusText = status;
			this.userName = user;

			// The badge is rebuilt only when the presence label changes.
			if(!state.equals(stateKey)) {
				this.stateKey = state;
				badge = new LabelIcon(stateKey, 1);
			}

			nameTokens = new TextLine(this.userName).toContent(false);
			detailTokens = new TextLine(this.statusText).toContent(false);		
			// textLeft is 42 here, not 32, leaving space left of the text for the badge, which is
			// painted ending at textLeft.
			textLeft = 42;
			updateMaxWidth();

			if(badge != null) {
				badgeWidth = badge.getWidth() + 3;
			} else {
				badgeWidth = 0;
			}

			// The 3 extra pixels separate the name from the status that follows it.
			nameWidth = theme.measureTokens(nameTokens, 1) + 3;
			detailWidth = theme.measureTokens(detailTokens, 0);			
			int w = nameWidth + detailWidth;
			if(w < maxWidth - textLeft) {
				scrollX = textLeft;
			} else {
				scrollStart = Display.getTicks();
			}
		} else {
			setUserName("");
		}
	}

	/**
	 * Key 8 opens the settings screen only while a contact is shown. The key is reported as
	 * handled in every case.
	 */
	public final boolean handleKey(int mapped) {
		if(mapped == 8 && this.contact != null) {
			host.hideOverlay();
			host.navigate("settings_ea", "settings_ea_main");		
			expanded = false;
			host.getPanel().setActive(true);
			host.getPanel().refresh();
			host.updateLayout();
		}
		return true;
	}

	public final boolean paintBar(Graphics g) {
		if(expanded) {
			Resources.fillGradient(g, 0, 0, Display.getWidth(), barHeight,
					theme.getColor(Resources.gradientStart),
					theme.getColor(Resources.gradientEnd));
		} else {
			Resources.fillGradient(g, 0, 0,  Display.getWidth(), barHeight - 4,
					0xffffff, 0xCBC9CA);
			Resources.fillGradient(g, 0, barHeight - 4,  Display.getWidth(), 4,
					0xCBC9CA, 0xF7F7F7);
		}
		
		// The icons go in the 36-pixel strip to the right of maxWidth that updateMaxWidth leaves
		// free. The outgoing icon sits one icon height below the incoming one.
		g.drawImage(trafficIcon, maxWidth+2, (barHeight - 15)/2, Graphics.TOP | Graphics.LEFT);
		if(outgoingUntil > Display.getTicks()) {
			g.drawImage(outgoingIcon, maxWidth+2 + trafficIcon.getWidth(), (barHeight - 15)/2 + incomingIcon.getHeight(), Graphics.TOP | Graphics.LEFT);
		}

		if(incomingUntil > Display.getTicks()) {
			g.drawImage(incomingIcon, maxWidth+2 + trafficIcon.getWidth(), (barHeight - 15)/2, Graphics.TOP | Graphics.LEFT);
		}

		if(nameTokens != null)  {
			// scroll text that does not fit until it has passed the left edge
			if(nameWidth + detailWidth >= maxWidth - textLeft && scrollStart != -1) {
				// elapsed is negative and grows in size, so the text starts at half the screen
				// width and moves one pixel left per 25 ticks. After 2500 ticks it is 100 pixels
				// left of centre. It stops at textLeft once its right end passes textLeft.
				int elapsed = scrollStart - Display.getTicks();
				scrollX = Display.getWidth() / 2 + elapsed / 25;
				if(scrollX + nameWidth + detailWidth < textLeft) {
					scrollX = textLeft;
					scrollStart = -1;
				}
			}
			g.setClip(textLeft, 0, maxWidth - textLeft, barHeight);
			theme.setColor(0);
			theme.drawContent(g, nameTokens, scrollX, textBaseline - 1, false, true, 1);

			if(detailTokens != null) {
				theme.setColor(expanded ? 0xffffff : 0x666666);
				theme.drawContent(g, detailTokens, scrollX + nameWidth, textBaseline - 1, false, true, 0);
			}
			if(badge != null) {
				g.setClip(textLeft - badgeWidth, 0, badgeWidth, barHeight);
				badge.paint(g, textLeft - badgeWidth, ((barHeight - badge.getHeight()) / 2) - 1, Graphics.TOP | Graphics.LEFT);
			}
			// Returns true only when there was text to draw.
			return true;
		} 
		return false;
	}

	public final int getHeight() {
		// A hidden bar reports zero height, so layout gives it no space.
		return visible ? barHeight : 0;
	}

	public final void refresh() {
		updateMaxWidth();
		// Without a contact this updates only maxWidth, because setUserName returns early for an
		// unchanged name.
		if(contact != null) setContact(contact);
		else setUserName(userName);
	}

	private void updateMaxWidth() {
		maxWidth = Display.getWidth() - 36;
	}

	public final void markIncoming() {
		incomingUntil = Display.getTicks() + 1000;
	}

	public final void markOutgoing() {
		outgoingUntil = Display.getTicks() + 1000;
	}

	public final boolean isExpanded() {
		return expanded;
	}

	public final void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final boolean isVisible() {
		return visible;
	}
}
