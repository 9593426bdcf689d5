/*
 * The data of a chat item in the chat container: it gives the chat's buddy item.
 */
package com.ralnerex.messenger;

import vft.ui.ItemView;

public interface ChatHolder
{
	ItemView getChat();
}
