/*
 * Shows the main account (its user name and presence state; its row's Edit opens its edit form)
 * and the network accounts of the messenger, one selectable row each with its sign-in state.
 */
package vft.ui;

import java.util.Vector;

import com.ralnerex.messenger.RalnerexAccount;

public final class AccountPanel extends Container
{
	private static final String[] STATES = {"%TXT_OFFLINE%", "%TXT_SIGNINGIN%", "%TXT_ONLINE%", "%TXT_FAILED%"};
	private final TextItem user = new TextItem("user", "", null);
	private RalnerexAccount account;

	public AccountPanel(String id, MainScreen dispatcher)
	{
		super(id, null, dispatcher);
		user.setFocusable(true);
		addChild(user);
	}

	public void setAccount(RalnerexAccount account)
	{
		this.account = account;
		user.setData(account);
		refresh();
	}

	/** Adds a network account to the messenger's accounts and shows it. */
	public void addSession(Session s)
	{
		dispatcher.getManager().addAccount(s);
		refresh();
	}

	/** The account of the focused row, or the first account. */
	public Session getSelectedSession()
	{
		Component f = dispatcher == null ? null : dispatcher.getFocusedComponent();
		if (f != null && f.getOwner() == this && f.getData() instanceof Session)
			return (Session) f.getData();
		Vector a = dispatcher.getManager().getAccounts();
		return a.isEmpty() ? null : (Session) a.firstElement();
	}

	public void refresh()
	{
		if (account != null)
			user.setText(account.getUser() + " (" + account.getState().getName() + ")");
		Session selected = getSelectedSession();
		Component focus = null;
		while (getItems().size() > 1)
			removeChild((Component) getItems().lastElement());
		Vector a = dispatcher.getManager().getAccounts();
		for (int i = 0; i < a.size(); i++)
		{
			Session s = (Session) a.elementAt(i);
			int st = s.getStatus();
			TextItem row = new TextItem("session", "`i" + s.getProvider().getIconName() + "` " + s.getUser() + " "
					+ resources.getText(STATES[st < 0 || st > 3 ? 0 : st]), null);
			row.setFocusable(true);
			row.setData(s);
			addChild(row);
			if (s == selected)
				focus = row;
		}
		relayout();
		if (dispatcher != null && dispatcher.getCurrentScreen() != null)
			dispatcher.updateLayout();
		if (focus != null && dispatcher != null && dispatcher.getFocusedComponent() != null
				&& dispatcher.getFocusedComponent().getOwner() == this && dispatcher.getFocusedComponent() != user)
			dispatcher.requestFocus(focus);
	}
}
