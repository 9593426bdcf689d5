/*
 * Row source of list type 0.
 */
package vft.ui;

public final class PlainAccount implements ItemSource
{
	public PlainAccount()
	{
	}
}
