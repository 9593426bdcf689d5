/*
 * The sign-in button of a chat whose account is signed out; activating it signs in.
 */
package vft.ui;

public class ChoiceButton extends TextItem
{
	private boolean signedIn;

	public ChoiceButton(String id, String text, Form2 form)
	{
		super(id, text, form);
		setFocusable(true);
		setStyle(6);
	}

	public boolean isSignedIn()
	{
		return signedIn;
	}

	public void activate()
	{
		handleKey(-5, 8);
	}
}
