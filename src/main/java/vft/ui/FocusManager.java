/*
 * Form checking: an element marked invalid is cleared once the user edits it; before a form is sent
 * its empty text fields and a malformed e-mail address are marked invalid.
 */
package vft.ui;

public final class FocusManager
{
	private FocusManager()
	{
	}

	/** The user changed the armed element e: its invalid mark and error text go. */
	public static void disarm(FormElement e)
	{
		e.setArmed(false);
		e.setEditMode(0);
	}

	/** The first input of root that is empty (or, for "email", not an address), marked invalid; null when all are valid. */
	public static Component findInvalid(Component root)
	{
		java.util.Vector items = root.getItems();
		for (int i = 0; i < items.size(); i++)
		{
			Component c = (Component) items.elementAt(i);
			if (c instanceof TextField && c.isVisible() && !(c instanceof Indicator))
			{
				TextField t = (TextField) c;
				String text = t.getText().trim();
				boolean bad = text.length() == 0 || "email".equals(t.toString()) && !isValidEmail(text);
				t.setValidity(bad ? 1 : 2);
				if (bad)
					return t;
			}
			Component found = findInvalid(c);
			if (found != null)
				return found;
		}
		return null;
	}

	/** name@host.domain, with no spaces. */
	public static boolean isValidEmail(String s)
	{
		int at = s.indexOf('@');
		int dot = s.lastIndexOf('.');
		return at > 0 && at == s.lastIndexOf('@') && dot > at + 1 && dot < s.length() - 1 && s.indexOf(' ') < 0;
	}

	/** Clears the marks of the sign-up form (panel 9), which then shows unmarked. */
	public static void reset()
	{
		clear(com.ralnerex.messenger.MessengerManager.getInstance().getScreenManager().getPanel(9).getContent());
	}

	private static void clear(Component root)
	{
		for (int i = 0; i < root.getItems().size(); i++)
		{
			Component c = (Component) root.getItems().elementAt(i);
			if (c instanceof TextField)
				((TextField) c).setValidity(0);
			clear(c);
		}
	}
}
