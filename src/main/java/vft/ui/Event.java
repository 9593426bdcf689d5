/*
 * A widget event: its source, type, data and argument.
 */
package vft.ui;

/**
 * Carries one widget event, fixed at construction, from sender to listener: a source (null for
 * login results), a numeric type, data, and an optional argument.
 */
public final class Event
{
	private final Component source;
	private final int type;
	private final Object data;
	private final Object argument;

	public Event(Component source, int type, Object data)
	{
		// The argument stays null here; the camera view's confirm uses the four-field form to pass
		// its snapshot image.
		this(source, type, data, null);
	}

	public Event(Component source, int type, Object data, Object argument)
	{
		this.source = source;
		this.type = type;
		this.data = data;
		this.argument = argument;
	}

	public Object getArgument()
	{
		return argument;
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
