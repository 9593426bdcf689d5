/*
 * The uploads under way, one progress bar each. An upload shows this screen; when the last one
 * ends, it goes back to the screen it came from.
 */
package app.gui;

public final class Transfers
	extends Window
{
	Transfers()
	{
		super("titleTransfers");
	}

	public ProgressBar openUpload(String name, int length)
	{
		ProgressBar bar = new ProgressBar(this, name);
		bar.setMax(length);
		add(bar);
		Object current = Drawing.getCurrent();
		if (current != this && current instanceof Window) back = (Window)current;
		Drawing.show(this);
		return bar;
	}

	public void closeUpload(ProgressBar bar)
	{
		remove(bar);
		if (controls.isEmpty() && Drawing.getCurrent() == this) goBack();
	}
}
