/*
 * Base widget that turns a numeric style into padding, size and background drawing, and adds
 * vertical scrolling with a bar on the right. setStyle sets padding and then calls updateSize.
 * updateSize derives innerWidth and contentHeight from width, height and padding, and reserves 4
 * pixels for the scrollbar when content overflows. Every setter for width, height, content width
 * or position reruns updateSize, so these fields stay consistent. paint draws the style's
 * background, then the children, then the scrollbar on top. Pointer drags on the bar or on the
 * content move scrollOffset within 0 to scrollHeight - contentHeight.
 */
package vft.ui;

import com.ralnerex.messenger.MessengerManager;
import com.ralnerex.messenger.Resources;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StyledWidget extends Component
{
	/**
	 * Selects the branch taken in setStyle, updateSize and paint; unknown styles get default
	 * sizing and no background.
	 */
	protected int style = 0x0;
	/**
	 * Shared by all instances and loaded the first time any widget takes style 6.
	 */
	protected static Image[] buttonImages;
	private int thumbLength;
	/**
	 * Computed in paint; style 9 also uses thumbOffset to place its header frame.
	 */
	private int thumbOffset;
	private boolean showBackground = false;
	private boolean selected = false;
	private boolean checked;
	/**
	 * Previous pointer y, used to turn drags into scroll deltas.
	 */
	private int lastPointerY;
	/**
	 * True while the scrollbar strip is reserved; set by updateSize.
	 */
	private boolean scrolling;
	private boolean scrollEnabled = false;
	/**
	 * Total absolute movement of the current content drag; reset by the next non-drag event.
	 */
	private int dragDistance = 0;

	public StyledWidget(String id, EventListener owner)
	{
		super(id, owner);
		setFocusable(false);
		paddingX = 2;
		paddingY = 2;
	}

	/**
	 * Styles not listed keep their previous padding; updateSize runs last so sizes reflect the new
	 * padding.
	 */
	public void setStyle(int style)
	{
		this.style = style;
		switch (style)
		{
			case 0:
			case 1:
				paddingX = 0;
				paddingY = 1;
				break;
			case 5:
				contentX = 4;
				paddingX = 6;
				break;
			case 6:
				// button images are loaded once and shared
				if (buttonImages == null)
				{
					buttonImages = new Image[6];
					Resources res = Resources.getInstance();
					buttonImages[0] = res.getImage("btn_blue_idle_left");
					buttonImages[1] = res.getImage("btn_blue_idle_repeater");
					buttonImages[2] = res.getImage("btn_blue_idle_right");
					buttonImages[3] = res.getImage("btn_blue_hit_left");
					buttonImages[4] = res.getImage("btn_blue_hit_repeater");
					buttonImages[5] = res.getImage("btn_blue_hit_right");
				}
				contentX = 0;
				paddingX = 20;
				paddingY = 0;
				break;
			case 8:
				// Shadowed style-8 widgets need extra horizontal room for the focus box drawn in
				// paint.
				paddingX = hasShadow() ? 8 : 3;
				paddingY = 3;
				break;
			case 9:
				paddingX = 0;
				paddingY = 0;
				break;
			case 10:
				contentX = 4;
				paddingX = 4;
				paddingY = 4;
				break;
			case 11:
				paddingX = paddingY = 0;
				break;
		}
		updateSize();
	}

	public final int getStyle()
	{
		return style;
	}

	protected void updateSize()
	{
		switch (style)
		{
			case 4:
			case 10:
			case 12:
				// These styles reserve padding on both sides, e.g. width 100 and paddingX 4 gives
				// innerWidth 92.
				innerWidth = width - 2 * paddingX;
				contentHeight = height - 2 - paddingY;
				break;
			case 0:
			case 1:
			case 9:
			case 11:
				innerWidth = width - paddingX;
				contentHeight = height - paddingY;
				break;
			case 8:
				innerWidth = width - 4 - paddingX;
				contentHeight = height - 4 - paddingY - 2;
				break;
			default:
				innerWidth = width - 2 - paddingX;
				contentHeight = height - 2 - paddingY;
				break;

		}
		// leave room for the scrollbar when the content does not fit
		if (hasScrollbar && ((scrollHeight > contentHeight && contentHeight > 0) || (scrollEnabled && scrolling)))
		{
			scrolling = true;
			innerWidth -= 4;
		}
		else scrolling = false;
	}

	public void relayout()
	{
		super.relayout();
		// Once a scrollbar becomes needed, the layout is redone with the narrower width; the
		// second pass has scrolling set, so it does not repeat.
		if (hasScrollbar && scrollHeight > contentHeight && contentHeight > 0 && !scrolling)
		{
			updateSize();
			relayout();
		}
		else if (hasScrollbar && scrollHeight < contentHeight && scrolling && !scrollEnabled)
		{
			updateSize();
			relayout();
		}
	}

	public final void setWidth(int width)
	{
		super.setWidth(width);
		updateSize();
	}

	public final void setHeight(int height)
	{
		super.setHeight(height);
		updateSize();
	}

	public void setContentWidth(int contentWidth)
	{
		super.setContentWidth(contentWidth);
		updateSize();
	}

	public void setPosition(int y)
	{
		super.setPosition(y);
		updateSize();
	}

	public void pointerEvent(int x, int y, int type)
	{
		Component focused = MessengerManager.getInstance().getScreenManager().getFocusedComponent();
		// Points right of paddingX + innerWidth - 2 fall on the scrollbar strip.
		if (hasScrollbar && x > paddingX + innerWidth - 2 && scrollHeight > contentHeight && scrollHeight > 0)
		{
			// dragging on the scrollbar itself
			if (type == 1)
			{
				lastPointerY = y;
				return;
			}
			else if (type == 2)
			{
				// Dragging the thumb moves content twice as far as the pointer in the same
				// direction, e.g. 10 pixels down scrolls 20.
				scrollOffset += (y - lastPointerY) << 1;
				lastPointerY = y;
				if (scrollOffset < 0) scrollOffset = 0;
				else if (scrollOffset > scrollHeight - contentHeight) scrollOffset = scrollHeight - contentHeight;
				else return;
			}
		}
		else
		{
			// Content drags scroll only when no other interactive component holds focus, so they
			// do not take input from a focused control.
			if (hasScrollbar && type == 2 && scrollHeight > contentHeight && scrollHeight > 0 && (focused == null || focused == this || (focused != null && !focused.isInteractive())))
			{
				// Content follows the pointer, e.g. dragging up 10 pixels raises scrollOffset by
				// 10.
				scrollOffset -= y - lastPointerY;
				dragDistance += Math.abs(y - lastPointerY);
				lastPointerY = y;
				if (scrollOffset < 0) scrollOffset = 0;
				else if (scrollOffset > scrollHeight - contentHeight) scrollOffset = scrollHeight - contentHeight;
				else return;
			}
			else
			{
				lastPointerY = y;
				// a short drag still counts as a tap
				if (dragDistance < 5) super.pointerEvent(x, y, type);
				dragDistance = 0;
			}
		}
	}

	protected void paint(Graphics g)
	{
		switch (style)
		{
			case 0:
			case 1:
			case 11:
				if (showBackground)
				{
					g.setColor(0xffffff);
					g.fillRect(contentX, contentY, width, height);
				}
				break;
			case 2:
				g.setColor(0xe1e1e3);
				g.drawRect(contentX, contentY, width - 1, height - 1);
				g.setColor(isFocused() ? Colors.get(Resources.COLOR_TOP) : 0xffffff);
				g.fillRect(contentX + 1, contentY + 1, width - 2, height - 2);
				break;
			case 3:
			case 7:
				if (showBackground||isFocused())
				{
					g.setColor(0xffffff);
					g.fillRect(contentX, contentY, width, height);
				}
				if (isFocused() && !selected) Resources.drawFrame(g, contentX, contentY, width, height, Colors.get(Resources.COLOR_TOP), Colors.get(Resources.COLOR_BOTTOM));
				break;
			case 4:
			case 12:
				// The owner's focus draws a frame; inside an Indicator whose bar is visible, the
				// frame is grey.
				if(getOwner() != null && getOwner().isFocused())
					if(getOwner() instanceof Indicator &&((Indicator)getOwner()).getBar().isVisible())
					Resources.drawFrame(g, contentX, contentY, width, height, 0xb0b0b0, 0x5c5c5c);
					else
				Resources.drawFrame(g, contentX, contentY, width, height, Colors.get(Resources.COLOR_TOP), Colors.get(Resources.COLOR_BOTTOM));
				// The white box sits 4 pixels left of the content and is innerWidth + 7 wide.
				int x = contentX + paddingX - 4;
				int y = contentY + 2;
				int w = innerWidth + 7;
				int h = height - 5;
				g.setColor(0xffffff);
				g.fillRect(x + 1, y + 1, w - 1, h - 1);
				g.setColor(0x666666);
				// style 4 draws a plain box, style 12 one with cut corners
				if (style == 4) g.drawRect(x, y , w, h);
				else
				{
					g.drawLine(x + 2, y, x + w - 2, y);
					g.drawLine(x + 2, y + h, x + w - 2, y + h);
					g.drawLine(x, y + 2, x, y + h - 2);
					g.drawLine(x + w, y + 2, x + w, y + h - 2);
				}
				break;
			case 8:
				if (showBackground)
				{
					g.setColor(0xffffff);
					g.fillRect(contentX, contentY, width, height);
				}
				if (hasShadow() && isFocused())
				{
					g.setColor(0xeff5f7);
					g.fillRect(contentX + 4, contentY + 2, paddingX + innerWidth - 4, height - 4);
					g.setColor(0x6dd0f7);
					g.drawRect(contentX + 4, contentY + 2, paddingX + innerWidth - 4, height - 4);
					g.setColor(0x999999);
					g.drawLine(contentX + paddingX + innerWidth + 1, contentY + 3, contentX + paddingX + innerWidth + 1, contentY + height - 1);
					g.drawLine(contentX + 5, contentY + height - 1, contentX + paddingX + innerWidth + 1, contentY + height - 1);
				}
				break;
			case 5:
				int topColor;
				int bottomColor;
				if (isFocused())
				{
					topColor = 0xcccccc;
					bottomColor = 0x888888;
				}
				else
				{
					topColor = 0xfefefe;
					bottomColor = 0xbebebe;
				}
				int lengthfill=width;
				if(this instanceof TextItem)
					lengthfill=((TextItem)this).getRequiredWidth()+10;
				Resources.drawFrame(g, contentX + 1, contentY + 1, lengthfill-3, height - 2, topColor, bottomColor);
				g.setColor(0x666666);
				g.drawLine(contentX, contentY + 2, contentX + 2, contentY);
				g.drawLine(contentX + 3, contentY, contentX + lengthfill-3, contentY);
				g.drawLine(contentX + lengthfill-3, contentY, contentX + lengthfill-2, contentY + 1);
				g.drawLine(contentX, contentY + 3, contentX, contentY + height - 3);
				g.drawLine(contentX + lengthfill-1, contentY + 2, contentX + lengthfill-1, contentY + height - 4);
				g.drawLine(contentX + 1, contentY + height - 2, contentX + 2, contentY + height - 1);
				g.drawLine(contentX + 3, contentY + height - 1, contentX + lengthfill-3, contentY + height - 1);
				g.drawLine(contentX + lengthfill-1, contentY + height - 3, contentX + lengthfill-3, contentY + height - 1);
				break;
			case 9:
				g.setColor(0xffffff);
				g.fillRect(contentX, contentY, width, height);
				Resources.drawFrame(g, contentX, contentY - thumbOffset, width, height / 3, Colors.get(Resources.HEADER_TOP), Colors.get(Resources.HEADER_BOTTOM));
				break;
			case 10:
				if (showBackground||isFocused())
				{
					g.setColor(0xffffff);
					g.fillRect(contentX, contentY, width, height);
				}
				if (isFocused() && !selected) Resources.drawFrame(g, contentX - 4, contentY, width, height, Colors.get(Resources.COLOR_TOP), Colors.get(Resources.COLOR_BOTTOM));
				g.setColor(0xe0e0e0);
				g.fillRect(contentX, contentY + 2, innerWidth,height - 4);
				g.setColor(0x666666);
				g.drawRect(contentX, contentY + 2, innerWidth, height - 5);
				break;
			case 6:
				int imgWidth = width;
				int imgX = contentX;
				if (this instanceof TextItem)
				{
					imgWidth = ((TextItem) this).getRequiredWidth() + 40;
					// A centred TextItem places the button in the middle of the owner's width,
					// shifted 2 pixels left.
					if (((TextItem) this).isCentered()) imgX = (getOwner().getWidth() - imgWidth) / 2 - 2;
				}
				if (isFocused()) Resources.drawFrame(g, contentX, contentY, width, height - 2, Colors.get(Resources.COLOR_TOP), Colors.get(Resources.COLOR_BOTTOM));
				// images 0-2 are the idle button, 3-5 the pressed one
				int start = (isFocused()) ? 3 : 0;
				int leftImgW = buttonImages[start].getWidth();
				int rightImgW = buttonImages[start + 2].getWidth();
				g.drawImage(buttonImages[start], imgX, contentY + 2, Graphics.TOP | Graphics.LEFT);
				// The repeater tile fills between the caps, e.g. imgWidth 100 with caps 10 and 12
				// tiles 78 pixels.
				Resources.drawTiled(buttonImages[start + 1], imgX + leftImgW, contentY + 2, imgWidth - leftImgW - rightImgW, g);
				g.drawImage(buttonImages[start + 2], imgX + leftImgW + (imgWidth - leftImgW - rightImgW), contentY + 2, Graphics.TOP | Graphics.LEFT);
				break;
		}

		super.paint(g);


		if (hasScrollbar && ((scrollHeight > contentHeight && scrollHeight != 0) || (scrollEnabled && scrolling && scrollHeight > contentHeight)))
		{
			int sLength = scrollHeight - contentHeight;
			// The thumb is proportional, e.g. contentHeight 100 and scrollHeight 400 give 25; at
			// offset 300 it sits 75 down. Its minimum length is a sixteenth of the display width.
			thumbLength = (contentHeight * contentHeight) / scrollHeight;
			if (thumbLength < (Display.getWidth()>>4)) thumbLength = (Display.getWidth()>>4);
			thumbOffset = ((contentHeight - thumbLength) * scrollOffset) / sLength;
			g.setColor(0xffffff);
			// A 5-pixel strip at the right edge, outlined grey, with a 3-pixel black thumb inside.
			g.fillRect(contentX + width - 5, contentY, 5, height);
			g.setColor(0xacacac);
			g.drawLine(contentX + width - 5, contentY, contentX + width - 5, contentY + height);
			g.drawLine(contentX + width - 5, contentY, contentX + width - 1, contentY);
			g.drawLine(contentX + width - 1, contentY, contentX + width - 1, contentY + height);
			g.setColor(0x00);
			g.fillRect(contentX + width - 4, contentY + 1 + thumbOffset, 3, thumbLength);
		}
	}

	public final void setShowBackground(boolean showBackground)
	{
		this.showBackground = showBackground;
	}

	public final void enableScrolling(boolean scrollEnabled)
	{
		this.scrollEnabled = scrollEnabled;
	}

	public final boolean isSelected()
	{
		return selected;
	}

	public final void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public final boolean isChecked()
	{
		return checked;
	}

	public final void setChecked(boolean checked)
	{
		this.checked = checked;
	}
}
