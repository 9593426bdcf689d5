/*
 * A separating line between parts of the contact list.
 */
package vft.ui;

public final class Separator extends ListItem
{
}
