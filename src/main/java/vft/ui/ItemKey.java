/*
 * A stand-in row for another row (e.g. its copy in the recent chats group).
 */
package vft.ui;

public final class ItemKey extends ItemView
{
	private final ItemView target;

	public ItemKey(ItemView target)
	{
		super(target.getContact(), target.getUserId(), target.getName());
		this.target = target;
	}

	public ItemView getTarget()
	{
		return target;
	}
}
