/*
 * The contact list: the entries of the list model (groups and buddies), one a row, with a selection
 * that UP and DOWN move. FIRE on a row tells the form 32 with the entry (a buddy, a group to toggle,
 * or the model itself to go back); RIGHT-soft closing of its menu is 33.
 */
package vft.ui;

import javax.microedition.lcdui.Graphics;


public class ContactsTree extends ChatView
{
	private int selected;
	private int sortBy;
	private int showBy;
	private CompositeList list;
	private TextLayoutCache layouts;

	public ContactsTree(MainScreen dispatcher, EventListener form)
	{
		super("contactstree", null, dispatcher);
		this.form = form;
	}

	/** The buddies, headed by the recent chats while they are shown. */
	private ItemModel model()
	{
		ItemModel m = dispatcher.getManager().getMessageList();
		if (m == null || !dispatcher.getManager().getPrefs().showsRecentChats())
			return m;
		if (list == null)
			list = new CompositeList(com.ralnerex.messenger.RecentChatsManager.getInstance().getRecentChats(), m);
		return list;
	}

	/** The rows shown: the model's open entries, less the offline buddies while the settings hide them. */
	private java.util.Vector rows(ItemModel m)
	{
		boolean hideOffline = dispatcher.getManager().getPrefs().isHideOffline();
		java.util.Vector v = new java.util.Vector();
		for (int i = 0; m != null && i < m.size(true); i++)
		{
			Object o = m.getItemAt(i, true);
			if (!hideOffline || !(o instanceof ItemView) || ((ItemView) o).getStatus() != com.ralnerex.messenger.Status.OFFLINE)
				v.addElement(o);
		}
		return v;
	}

	/** The entry of the selected row, or null. */
	public Object getSelected()
	{
		java.util.Vector r = rows(model());
		return selected >= 0 && selected < r.size() ? r.elementAt(selected) : null;
	}

	/** Back to the top of the list. */
	public void goBack()
	{
		selected = 0;
		scrollOffset = 0;
	}

	public void setView(int sortBy, int showBy, boolean hideOffline, boolean refresh)
	{
		this.sortBy = sortBy;
		this.showBy = showBy;
		if (refresh)
			goBack();
	}

	private int rowHeight()
	{
		return resources.getFontHeight(0) + 4;
	}

	protected boolean handleKey(int keyCode, int action)
	{
		ItemModel m = model();
		int n = rows(m).size();
		if (action == 1 || action == 6)
		{
			if (n > 0)
				selected = (selected + (action == 1 ? n - 1 : 1)) % n;
			int y = selected * rowHeight();
			if (y < scrollOffset)
				scrollOffset = y;
			if (y + rowHeight() > scrollOffset + height)
				scrollOffset = y + rowHeight() - height;
			return false;
		}
		if (action == 8)
		{
			Object o = getSelected();
			if (o != null && form != null)
				form.handleEvent(new Event(this, 32, o instanceof ItemView ? o : o instanceof ItemModel && o != m ? (Object) new TreeGroup((ItemModel) o) : m));
			return false;
		}
		return super.handleKey(keyCode, action);
	}

	public void pointerEvent(int x, int y, int type)
	{
		if (type != 3)
			return;
		int row = (y + scrollOffset) / rowHeight();
		if (row == selected)
			handleKey(-5, 8);
		else
			selected = row;
	}

	public void paint(Graphics g)
	{
		ItemModel m = model();
		g.setColor(0xffffff);
		g.fillRect(contentX, contentY, width, height);
		if (m == null)
			return;
		if (layouts == null)
			layouts = new TextLayoutCache(m);
		int rh = rowHeight();
		java.util.Vector r = rows(m);
		int n = r.size();
		for (int i = scrollOffset / rh; i < n && i * rh - scrollOffset < height; i++)
		{
			Object o = r.elementAt(i);
			int y = contentY + i * rh - scrollOffset;
			if (i == selected)
			{
				g.setColor(Colors.get(com.ralnerex.messenger.Resources.COLOR_TOP));
				g.fillRect(contentX, y, width, rh);
			}
			Object[] line = layouts.layoutLines((ListItem) o, width - 8, true, 0);
			// a row wrapped into lines is drawn as one line
			java.util.Vector v = new java.util.Vector();
			for (int k = 0; line != null && k < line.length; k++)
				if (line[k] instanceof Object[])
					for (int j = 0; j < ((Object[]) line[k]).length; j++)
						v.addElement(((Object[]) line[k])[j]);
				else
					v.addElement(line[k]);
			line = new Object[v.size()];
			v.copyInto(line);
			resources.setColor(0);
			resources.drawContent(g, line, contentX + 4, y + 2, false, false, TextLayoutCache.treeFlag((ListItem) o));
		}
	}
}
