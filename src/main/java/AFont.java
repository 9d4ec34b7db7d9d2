import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the program's text with the device's default font, the font the
 * help text is wrapped with.
 */
public class AFont {

	public void drawString(Graphics g, String text, int x, int y, int anchor,
			int type) {
		g.setFont(Font.getDefaultFont());
		g.drawString(text, x, y, anchor);
	}

	public static int stringWidth(String text, int type) {
		return Font.getDefaultFont().stringWidth(text);
	}
}
