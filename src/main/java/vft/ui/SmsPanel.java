/*
 * The form that writes an SMS; its title line changes between invitation and plain SMS.
 */
package vft.ui;

public class SmsPanel extends Panel
{
	private final TextItem title = new TextItem("sms_title", "", null);

	public SmsPanel(String id, EventListener owner, MainScreen dispatcher)
	{
		super(id, owner, dispatcher);
		append(title);
	}

	public TextItem getTitleItem()
	{
		return title;
	}
}
