/*
 * An entry of the chat container; a chat's data is its ChatHolder.
 */
package vft.ui;

public interface Command
{
	Object getData();
}
