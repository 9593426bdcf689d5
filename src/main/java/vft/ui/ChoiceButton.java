/*
 * The sign-in button of a chat whose account (its data, a Session) is signed out; activating it
 * signs the account in with the main account's status.
 */
package vft.ui;

public class ChoiceButton extends TextItem
{
	public ChoiceButton(String id, String text, EventListener form)
	{
		super(id, text, form);
		setFocusable(true);
		setStyle(6);
	}

	public boolean isSignedIn()
	{
		return ((Session) getData()).getStatus() == 1 || ((Session) getData()).getStatus() == 2;
	}

	public void activate()
	{
		com.ralnerex.messenger.MessengerManager m = com.ralnerex.messenger.MessengerManager.getInstance();
		m.getConnection().signIn((Session) getData(), m.getAccount().getStatus());
		((Session) getData()).setStatus(1);
		((Session) getData()).setFailed(false);
		if (getOwner() instanceof ChatView)
			((ChatView) getOwner()).showSignIn();
	}
}
