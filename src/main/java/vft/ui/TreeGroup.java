/*
 * A group row of the contacts tree: it stands for a grouping entry of the list model (an ItemModel
 * inside the buddy list, such as a StatusItem) and opens or closes it; a closed group hides its
 * buddies.
 */
package vft.ui;

public final class TreeGroup
{
	private final ItemModel group;

	public TreeGroup(ItemModel group)
	{
		this.group = group;
	}

	public ItemModel getGroup()
	{
		return group;
	}

	/** Opens the group when closed, closes it when open. */
	public void toggle()
	{
		group.setOpen(!group.isOpen());
	}
}
