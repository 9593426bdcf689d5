/*
 * Joins an ItemGroup and an ItemModel into one list, with the group as its head item followed by
 * the model's items. Both parts take this list as owner and share every listener added here. Size
 * and index math treat the group as one header at index 0, followed by its own items when open,
 * and then the model. The whole list reports size zero while the model is empty.
 */
package vft.ui;

import java.util.Vector;

public final class CompositeList extends ItemModel {
	private ItemGroup first;
	private ItemModel second;
	
	public CompositeList(ItemGroup g, ItemModel m) {
		this.first = g;
		first.setOwner(this);
		this.second = m;
		second.setOwner(this);
	}	
	
	public final int kind() {
		return 0;
	}
	
	public final boolean isEmptyList() {
		return second.isEmptyList();
	}
	
	/**
	 * Keys and separators are counted inside the group. Any other item is counted in the model,
	 * offset by the group's size unless the group is empty.
	 */
	public final int countItems(ListItem item, boolean onlyOpen) {
		boolean isEmptyGroup = first.isEmpty();		
		if (!isEmptyGroup && item == first) return 0;
		if(item instanceof ItemKey || item instanceof Separator) {
			return first.countItems(item, onlyOpen);
		} else {
			return isEmptyGroup ? second.countItems(item, onlyOpen) : 
				first.size(onlyOpen) + second.countItems(item, onlyOpen);
		}
	}
	
	public final ListItem getNextItem(ListItem item) {
		if(item == first) return second.getHead();
		return second.getNextItem(item);
	}
	
	public final ListItem getPreviousItem(ListItem item) {
		if(item == first) return null;
		return second.getPreviousItem(item);
	}
	
	public final void addChangeListener(ChangeListener l) {
		first.addChangeListener(l);
		second.addChangeListener(l);
	}
	
	public final void addListener(TextLayoutCache l) {
		first.addListener(l);
		second.addListener(l);
	}
	
	public final int size(boolean onlyOpen) {
		int sz;
		// The group is counted only when the model has items, so an empty model hides the header
		// too.
		if((sz = second.size(onlyOpen)) > 0 && !first.isEmpty()) 
			sz += 1 + (first.isOpen() || !onlyOpen ? first.size(onlyOpen) : 0);
		return sz;
	}

	public final ListItem getHead() {
		return first;
	}
	
	public final ListItem getTail(boolean openOnly) {
		return second.getTail(openOnly);
	}
	
	public final Vector getItems() {
		Vector vec = second.getItems();
		// The group is put at index 0 of the vector returned by the model.
		vec.insertElementAt(first, 0);
		return vec;
	}
	
	public final ItemView findEntry(ItemKey key) {
		Vector v = first.getEntries();
		int i = v.indexOf(key);
		// Falls back to the key's default view when the group has no matching entry.
		return i != -1 ? (ItemView) v.elementAt(i) : key.getTarget();
	}

	public final ListItem getItemAt(int index, boolean onlyOpen) {
		if(index >= size(onlyOpen)) return null;
		if(first.isEmpty()) return second.getItemAt(index, onlyOpen);
		int offset = 0;
		if(index == 0) return first;
		offset++;
		// an open group contributes its own items before the second model
		if(first.isOpen()) {
			int sz = first.size(false);
			if(index-1 < sz) {
				return first.getItemAt(index-1, false);
			}
			offset += sz;
		}
		return second.getItemAt(index - offset, onlyOpen);
	}
}
