/*
 * A node of the widget tree: its place in the parent (contentX, contentY), size, padding, scroll
 * state, children, focus and visibility. Keys go to the focused component (handleKey returns false
 * when it consumed the key); pointer events and painting go down to the children, whose positions
 * are relative to this component's origin. The setters keep the names their callers use:
 * setWidth and setHeight place the component (x and y), setContentWidth sizes its width and lays
 * it out, setPosition sets its height.
 */
package vft.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.ralnerex.messenger.Resources;

public class Component
{
	protected int contentX;
	protected int contentY;
	protected int width;
	protected int height;
	protected int paddingX;
	protected int paddingY;
	protected int innerWidth;
	protected int contentHeight;
	protected int scrollHeight;
	protected int scrollOffset;
	protected int bodyHeight;
	protected boolean hasScrollbar = true;
	/** The form told of this component's events. */
	protected EventListener form;
	protected final Resources resources = Resources.getInstance();
	/** The screen manager that dispatches events of this tree; set when the component is added. */
	protected MainScreen dispatcher;

	private final String id;
	private final Vector children = new Vector();
	private Component owner;
	private boolean focusable;
	private boolean active;
	private boolean visible = true;
	private int alignment;
	private Object data;

	public Component(String id, EventListener owner)
	{
		this.id = id;
		this.form = owner;
	}

	public String toString()
	{
		return id;
	}

	public void setFocusable(boolean focusable)
	{
		this.focusable = focusable;
	}

	public boolean isFocusable()
	{
		return focusable;
	}

	/** The same as setFocusable: whether the user can select the component. */
	public void setSelectable(boolean selectable)
	{
		focusable = selectable;
	}

	/** True while the component holds the focus (or is the active entry of a menu). */
	public boolean isFocused()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public boolean isActive()
	{
		return active;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	/** True when the component takes input, so pointer drags must not scroll its parent. */
	public boolean isInteractive()
	{
		return focusable;
	}

	public boolean hasShadow()
	{
		return false;
	}

	public boolean isHighlightDisabled()
	{
		return false;
	}

	/** Called after the focus changed; components that show focus in their content override it. */
	public void refreshFocus()
	{
	}

	public void setLayout(int alignment)
	{
		this.alignment = alignment;
	}

	/** The user data of the component. */
	public Object getData()
	{
		return data;
	}

	public void setData(Object data)
	{
		this.data = data;
	}

	public Component getOwner()
	{
		return owner;
	}

	public void addChild(Component c)
	{
		children.addElement(c);
		c.owner = this;
		c.setDispatcher(dispatcher);
	}

	public void removeChild(Component c)
	{
		children.removeElement(c);
		c.owner = null;
	}

	/** The children, in order (the vector itself). */
	public Vector getItems()
	{
		return children;
	}

	void setDispatcher(MainScreen d)
	{
		if (d == null)
			return;
		dispatcher = d;
		for (int i = 0; i < children.size(); i++)
			((Component) children.elementAt(i)).setDispatcher(d);
	}

	/** Places the component at x in its parent. */
	public void setWidth(int x)
	{
		contentX = x;
	}

	/** Places the component at y in its parent. */
	public void setHeight(int y)
	{
		contentY = y;
	}

	/** Sets the width; components with a layout of their own redo it. */
	public void setContentWidth(int contentWidth)
	{
		width = contentWidth;
		innerWidth = contentWidth - 2 * paddingX;
	}

	/** Sets the height. */
	public void setPosition(int height)
	{
		this.height = height;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public int getX()
	{
		return contentX;
	}

	public int getY()
	{
		return contentY;
	}

	public void relayout()
	{
		layoutChildren();
	}

	/** Stacks the visible children from the top, each as wide as the inner width. */
	final void layoutChildren()
	{
		int y = paddingY;
		for (int i = 0; i < children.size(); i++)
		{
			Component c = (Component) children.elementAt(i);
			if (!c.visible)
				continue;
			c.contentY = y;
			c.setContentWidth(innerWidth - c.contentX);
			y += c.height;
		}
		scrollHeight = y - paddingY;
	}

	/** The component with this id: this one or the first found below it. */
	public Component find(String id)
	{
		if (id.equals(this.id))
			return this;
		for (int i = 0; i < children.size(); i++)
		{
			Component c = ((Component) children.elementAt(i)).find(id);
			if (c != null)
				return c;
		}
		return null;
	}

	/** x and y relative to this component's origin; goes to the visible child under the point. */
	public void pointerEvent(int x, int y, int type)
	{
		y += scrollOffset;
		for (int i = children.size() - 1; i >= 0; i--)
		{
			Component c = (Component) children.elementAt(i);
			if (c.visible && x >= c.contentX && x < c.contentX + c.width && y >= c.contentY && y < c.contentY + c.height)
			{
				c.pointerEvent(x - c.contentX, y - c.contentY, type);
				return;
			}
		}
	}

	/** Returns false when the key was consumed; this base consumes none. */
	protected boolean handleKey(int keyCode, int action)
	{
		return true;
	}

	/** Paints the visible children inside this component's box. */
	protected void paint(Graphics g)
	{
		if (children.isEmpty())
			return;
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(contentX, contentY, width, height);
		g.translate(contentX, contentY - scrollOffset);
		for (int i = 0; i < children.size(); i++)
		{
			Component c = (Component) children.elementAt(i);
			if (c.visible)
				c.paint(g);
		}
		g.translate(-contentX, scrollOffset - contentY);
		g.setClip(cx, cy, cw, ch);
	}
}
