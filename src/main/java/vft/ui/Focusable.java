/*
 * Content that shows whether its widget has the focus (0 no, 1 yes).
 */
package vft.ui;

public interface Focusable
{
	void setFocusState(int state);
}
