/*
 * The camera preview area.
 */
package vft.ui;

public final class Snapshot
{
	private int width;
	private int height;

	public Snapshot()
	{
	}

	/**
	 * Stores both sizes exactly as given; there is no range check, so zero or negative values are
	 * kept.
	 */
	public void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
}
