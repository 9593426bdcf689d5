/*
 * Paints the soft-key bar at the bottom of the screen: the left and right soft keys' labels.
 */
package app.gui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class SoftKeys
{
	static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	static int height()
	{
		return font.getHeight() + 4;
	}

	/** Draws over the whole bar, whatever clip the caller had set. */
	void draw(Graphics g, String left, String right)
	{
		int w = Drawing.canvas.getWidth(), h = Drawing.canvas.getHeight(), bh = height();
		g.setClip(0, 0, w, h);
		g.setColor(Theme.footerColor);
		g.fillRect(0, h - bh, w, bh);
		g.setColor(Theme.menuTextColor);
		g.setFont(font);
		if (left != null) g.drawString(left, 3, h - 2, Graphics.BOTTOM | Graphics.LEFT);
		if (right != null) g.drawString(right, w - 3, h - 2, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/** -6 for a press on the left half of the bar, -7 on the right half, else 0. */
	static int keyAt(int x, int y)
	{
		if (y < Drawing.canvas.getHeight() - height()) return 0;
		return x < Drawing.canvas.getWidth() / 2 ? -6 : -7;
	}
}
