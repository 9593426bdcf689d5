/*
 * The grouping item of screen type 2: rows grouped by contact.
 */
package vft.ui;

public final class ContactItem extends ItemModel
{
	private final ItemSource source;

	public ContactItem(ItemSource source)
	{
		super("%TXT_CONTACTS%");
		this.source = source;
	}
}
