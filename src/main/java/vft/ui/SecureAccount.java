/*
 * Row source of list type 1.
 */
package vft.ui;

public final class SecureAccount implements ItemSource
{
	public SecureAccount()
	{
	}
}
