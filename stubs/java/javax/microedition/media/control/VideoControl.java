/*
 * Stand-in for the JSR-135 camera/video control, which the host's jars lack. It only lets the
 * calling code compile and run: the host has no camera, so no player ever hands one out.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
	int USE_GUI_PRIMITIVE = 0;
	int USE_DIRECT_VIDEO = 1;

	Object initDisplayMode(int mode, Object arg);

	void setDisplaySize(int width, int height) throws MediaException;

	byte[] getSnapshot(String type) throws MediaException;
}
