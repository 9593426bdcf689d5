/*
 * A form of the messenger's screens: a box of components that the command handler fills, empties
 * and reads back by id.
 */
package vft.ui;

public class Panel extends Container
{
	public Panel(String id, EventListener owner, MainScreen dispatcher)
	{
		super(id, owner, dispatcher);
		paddingY = 4;
	}

	public void append(Component c)
	{
		addChild(c);
	}

	public void insert(Component c, int index)
	{
		addChild(c);
		getItems().removeElement(c);
		getItems().insertElementAt(c, index);
	}

	public void remove(Component c)
	{
		removeChild(c);
	}

	public void removeAll()
	{
		removeItems();
	}
}
