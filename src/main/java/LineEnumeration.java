/*
 * Splits a string into display lines no wider than maxWidth pixels as measured by the given Font,
 * and hands them out one at a time through Enumeration. Each nextElement call scans forward from
 * scanPos, returns the text from lineStart to the chosen break, and then moves lineStart there.
 */
import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.microedition.lcdui.Font;

public class LineEnumeration implements Enumeration {

    private Font font;
    private String text;
    private int maxWidth;
    private int scanPos;
    private int textLength;
    private int lineStart = 0;

    public LineEnumeration(Font font, String input, int maxWidth) {
        this.font = font;
        text = input;
        this.maxWidth = maxWidth;
        textLength = text.length();
    }

    public boolean hasMoreElements() {
        if (scanPos < textLength) {
            return true;
        } else {
            return false;
        }
    }

    public Object nextElement() {
        try {
            int startSpace = -1;
            int s = scanPos;
            for (; s < textLength
                    && font.stringWidth(text.substring(scanPos, s)) <= maxWidth; s++) {
                // A space at scanPos itself is recorded but never used as the break, because the
                // later check needs startSpace > scanPos, and a newline only stops the scan past
                // scanPos; this keeps each call advancing.
                if (text.charAt(s) == ' ') {
                    startSpace = s;
                } else if (text.charAt(s) == '\n' && s > scanPos) {
                    startSpace = s;
                    break;
                }
            }
            if (s == textLength) {
                scanPos = s;
            } else if (startSpace > scanPos) {
                // break the line at the last space or newline seen
                scanPos = startSpace;
            } else {
                scanPos = s;
            }

            // The space or newline that caused the break stays at the start of the next line,
            // because scanPos stops on it rather than past it.
            String line = text.substring(lineStart, scanPos);
            lineStart = scanPos;
            return line;
        } catch (IndexOutOfBoundsException ia) {
            throw new NoSuchElementException(ia.getMessage());
        } catch (Exception e) {
            throw new NoSuchElementException(e.getMessage());
        }
    }
}
