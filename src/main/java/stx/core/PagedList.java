/*
 * The list of screen 50: a cursor over a number of rows, moved by lines and pages.
 */
package stx.core;

public class PagedList {
	public int cursorIndex, size;

	private boolean go(int i) {
		int c = Math.max(0, Math.min(size - 1, i));
		boolean moved = c != cursorIndex;
		cursorIndex = Math.max(0, c);
		return moved;
	}
	public boolean selectNext() { return go(cursorIndex + 1); }
	public boolean selectPrevious() { return go(cursorIndex - 1); }
	public void pageUp() { go(cursorIndex - 5); }
	public void pageDown() { go(cursorIndex + 5); }
	public void goHome() { go(0); }
	public void goEnd() { go(size - 1); }
}
