/*
 * An entry of the image cache while it is sorted by last access: its key in imageCache, its
 * record store and the access time.
 */
package stx.core;

public class SortableEntry {
	public Object mapKey;
	public String recordName;
	public long sortKey;

	public SortableEntry(String mapKey, String recordName, long sortKey) {
		this.mapKey = mapKey;
		this.recordName = recordName;
		this.sortKey = sortKey;
	}
}
