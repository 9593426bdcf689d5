/*
 * A focusable block of wrapped text; `cRRGGBB` tokens in it change the colour.
 */
package vft.ui;

public class ScrollText extends TextItem
{
	public ScrollText(String id, EventListener form)
	{
		super(id, "", form);
		setFocusable(true);
	}
}
