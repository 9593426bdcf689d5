/*
 * Shows the main account: its user name and presence state.
 */
package vft.ui;

import com.ralnerex.messenger.RalnerexAccount;

public final class AccountPanel extends Container
{
	private final TextItem user = new TextItem("user", "", null);
	private RalnerexAccount account;

	public AccountPanel(String id, MainScreen dispatcher)
	{
		super(id, null, dispatcher);
		addChild(user);
	}

	public void setAccount(RalnerexAccount account)
	{
		this.account = account;
		refresh();
	}

	public void refresh()
	{
		if (account != null)
			user.setText(account.getUser() + " (" + account.getState().getName() + ")");
	}
}
