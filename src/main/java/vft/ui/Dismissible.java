/*
 * A pop-up (menu or notification) that the dialog manager shows and removes.
 */
package vft.ui;

public interface Dismissible
{
	void relayout();
}
