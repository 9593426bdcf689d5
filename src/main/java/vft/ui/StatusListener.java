/*
 * Passes presence changes of the main account and of network accounts on to the account view.
 */
package vft.ui;

import com.ralnerex.messenger.Connector;
import com.ralnerex.messenger.RalnerexAccount;
import com.ralnerex.messenger.Status;

public class StatusListener
{
	private final int mode;
	private final Connector view;
	private RalnerexAccount account;

	public StatusListener(int mode, Connector view)
	{
		this.mode = mode;
		this.view = view;
	}

	public void setAccount(RalnerexAccount account)
	{
		this.account = account;
	}

	public void update(Session contact, Status status, String domain)
	{
	}
}
