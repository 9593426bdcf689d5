/*
 * A TextItem whose subclasses lay their text out themselves (TextItem calls their layoutText).
 */
package vft.ui;

public class CustomTextItem extends TextItem
{
	public CustomTextItem(String name, String text, EventListener form)
	{
		super(name, text, form);
	}
}
