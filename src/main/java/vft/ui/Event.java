/*
 * A widget event: its source, type and data.
 */
package vft.ui;

public final class Event
{
	private final Component source;
	private final int type;
	private final Object data;

	public Event(Component source, int type, Object data)
	{
		this.source = source;
		this.type = type;
		this.data = data;
	}

	public Component getSource()
	{
		return source;
	}

	public int getType()
	{
		return type;
	}

	public Object getData()
	{
		return data;
	}
}
