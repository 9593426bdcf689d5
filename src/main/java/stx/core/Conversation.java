/*
 * One tab of the Controller: its kind (1 contacts, 2 poll tab, 3 room, 5 joinable room, 7 browser,
 * 8 rooms list, else a private chat) and the view holding its lines.
 */
package stx.core;

public class Conversation {
	public int type;
	public ItemMenu view;

	public Conversation(int type, ItemMenu view) {
		this.type = type;
		this.view = view;
	}
}
