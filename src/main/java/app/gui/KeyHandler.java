/*
 * What a ScrollBar moves: its owner, scrolled by the bar's drag.
 */
package app.gui;

public interface KeyHandler
{
	void scrollBy(int offsetY);
}
