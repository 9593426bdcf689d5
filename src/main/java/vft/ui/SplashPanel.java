/*
 * The logo panel of the start screens; any event from it makes the command handler restart the
 * account view.
 */
package vft.ui;

public class SplashPanel extends ImageItem
{
	public SplashPanel(String id, Form2 form)
	{
		super(id, com.ralnerex.messenger.Resources.getInstance().getImage("logo"), form);
	}
}
