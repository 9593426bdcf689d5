/*
 * An icon shown beside a label, e.g. the notification icon or a presence badge.
 */
package vft.ui;

public class LabelIcon extends Icon
{
	public LabelIcon(String imageKey, int mode)
	{
		super(imageKey, 1, 0);
	}
}
