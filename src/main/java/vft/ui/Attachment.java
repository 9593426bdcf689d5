/*
 * What a composed message goes with (held by ComposeBox for its caller).
 */
package vft.ui;

public class Attachment
{
}
