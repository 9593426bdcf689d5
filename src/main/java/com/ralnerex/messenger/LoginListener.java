/*
 * Receives the server's answer to the main account's login. Accepted (event type 1, data the
 * Vector of IM accounts the server stores for it): the login timeout stops, the account counts as
 * registered, the stored IM accounts join the client's accounts and those with auto sign-in (or
 * still on from before a reconnection) sign in; with no IM account yet the form to add one
 * (panel 18) follows the account's first login of the run (a later one, as after its Skip, leaves
 * the accounts, panel 12). Refused (type 2, data the reason: 0 no
 * connection, 1 unknown user, 2 wrong password, 3 missing details): the connection is dropped and
 * an alert tells why.
 */
package com.ralnerex.messenger;

import java.util.Vector;

import vft.ui.AlertDialog;
import vft.ui.Event;
import vft.ui.EventListener;
import vft.ui.MainScreen;
import vft.ui.Session;

public final class LoginListener implements EventListener
{
	/** Alert texts by reason */
	static final String[] REASONS = {"%TXT_NOCONNECTION%", "%TXT_UNKNOWNUSER%", "%TXT_WRONGPASSWORD%",
			"%TXT_M_NOTALLDETAILS%", "%TXT_USERNAMETAKEN%"};

	private final MessengerCommandHandler handler;
	private final RalnerexAccount account;

	public LoginListener(MessengerCommandHandler handler, RalnerexAccount account)
	{
		this.handler = handler;
		this.account = account;
	}

	public void handleEvent(Event e)
	{
		MessengerManager client = MessengerCommandHandler.getClient(handler);
		MainScreen navigator = MessengerCommandHandler.getNavigator(handler);
		client.setTimer(null);
		if (e.getType() == 2)
		{
			refused(handler, ((Integer) e.getData()).intValue());
			return;
		}
		boolean first = !account.isActive();
		account.setRegistered(true);
		account.setActive(true);
		RecentChatsManager.getInstance().loadRecentChats(account);
		Vector stored = (Vector) e.getData();
		for (int i = 0; i < stored.size(); i++)
		{
			Session s = (Session) stored.elementAt(i);
			Session known = (Session) client.findAccount(s.getUser(), s.getProvider());
			if (known == null)
				client.addAccount(known = s);
			known.setAutoSignIn(s.isAutoSignIn());
			// a new login starts with every IM account signed out on the server: those with auto
			// sign-in sign in, and so do those that were on before (a reconnection)
			if (known.isAutoSignIn() || known.getStatus() == 1 || known.getStatus() == 2)
			{
				client.getConnection().signIn(known, account.getStatus());
				known.setStatus(1);
				known.setFailed(false);
			}
		}
		navigator.getAccountsPanel().refresh();
		if (first && client.getAccounts().isEmpty())
			navigator.showPanel(18, true);
	}

	/** Drops the connection and the pending login and tells the user the reason. */
	static void refused(MessengerCommandHandler handler, int reason)
	{
		MessengerCommandHandler.getClient(handler).getPendingList().removeAllElements();
		MessengerCommandHandler.cancelConnectionOf(handler);
		Resources strings = MessengerCommandHandler.getStrings(handler);
		String text = strings.get(REASONS[reason >= 0 && reason < REASONS.length ? reason : 0]);
		MessengerCommandHandler.getDialogs(handler).show(new AlertDialog("loginfailed", strings.get("%TXT_ALERT%"), text, "warning", 0, handler, null));
	}
}
