/*
 * A receiver of widget events.
 */
package vft.ui;

public interface Form2
{
	void handleEvent(Event e);
}
