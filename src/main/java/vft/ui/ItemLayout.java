/*
 * The wrapped lines of one list entry for a width, kept until the entry changes.
 */
package vft.ui;

public final class ItemLayout
{
	private final ListItem item;
	private Object[] lines;
	private int width = -1;
	private boolean onlyOpen;

	public ItemLayout(ListItem item)
	{
		this.item = item;
	}

	public Object[] getLines(int width, boolean onlyOpen, int icons)
	{
		if (lines == null || width != this.width || onlyOpen != this.onlyOpen)
		{
			lines = TextLayoutCache.buildLines(item, width, onlyOpen);
			this.width = width;
			this.onlyOpen = onlyOpen;
		}
		return lines;
	}

	public void invalidate()
	{
		lines = null;
	}
}
