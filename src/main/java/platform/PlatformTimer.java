/*
 * The suite's timer: a java.util.Timer whose constructor takes the platform's ignored int pair.
 */
package platform;

import java.util.Timer;

public class PlatformTimer extends Timer
{
	public PlatformTimer(int a, int b)
	{
	}
}
