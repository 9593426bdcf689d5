/*
 * A receiver of widget events.
 */
package vft.ui;

public interface EventListener
{
	void handleEvent(Event e);
}
