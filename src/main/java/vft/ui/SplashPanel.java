/*
 * The logo over the accounts panel; pressing it (FIRE or a tap) makes the command handler restart
 * the account view (connect again).
 */
package vft.ui;

public class SplashPanel extends ImageItem
{
	public SplashPanel(String id, EventListener form)
	{
		super(id, null, form);
		try
		{
			setImage(javax.microedition.lcdui.Image.createImage("/splash_logo.png"));
		}
		catch (java.io.IOException e)
		{
		}
		setFocusable(true);
	}

	protected boolean handleKey(int keyCode, int action)
	{
		if (action != 8)
			return true;
		if (form != null)
			form.handleEvent(new Event(this, 1, null));
		return false;
	}

	public void pointerEvent(int x, int y, int type)
	{
		if (type == 3)
			handleKey(-5, 8);
	}
}
