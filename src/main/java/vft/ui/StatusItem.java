/*
 * The grouping item of screen type 0: rows grouped by status.
 */
package vft.ui;

public final class StatusItem extends ItemModel
{
	private final ItemSource source;

	public StatusItem(ItemSource source)
	{
		super("%TXT_CONTACTS%");
		this.source = source;
	}
}
