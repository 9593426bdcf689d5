/*
 * The content of the auto-login form (6): a progress bar.
 */
package vft.ui;

public final class LoginScreen extends Container
{
	private final ProgressBar progress = new ProgressBar("progress");

	public LoginScreen(MainScreen dispatcher)
	{
		super("login", null, dispatcher);
		paddingY = 20;
		addChild(progress);
	}

	public ProgressBar getProgress()
	{
		return progress;
	}
}
