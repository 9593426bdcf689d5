/*
 * The grouping item of screen type 1: rows grouped by network account.
 */
package vft.ui;

public final class AccountItem extends ItemModel
{
	private final ItemSource source;

	public AccountItem(ItemSource source)
	{
		super("%TXT_CONTACTS%");
		this.source = source;
	}
}
