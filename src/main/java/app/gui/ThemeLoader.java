/*
 * Loads a theme from a URL off the UI thread. The URL becomes the theme's name, so it is stored
 * and loaded again at the next start. On failure the default theme comes back, with an alert.
 */
package app.gui;

final class ThemeLoader
	extends Thread
{
	private final String url;

	ThemeLoader(String url)
	{
		this.url = url;
	}

	public void run()
	{
		try
		{
			Theme.loadFromUrl(url);
			Theme.setName(url);
		} catch (Throwable t)
		{
			try { Theme.reloadDefault(); } catch (Throwable e) {}
			Drawing.showAlert(Theme.getErrorMessage());
		}
		Drawing.ready = true;
		Drawing.refresh();
	}
}
