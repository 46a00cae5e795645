/**
 * Draws up to length characters of sb from start through GameDisplay.drawSubstring.
 */
public final class TextRenderer {

    public static final void drawScrolling(StringBuffer sb, int x, int y, int anchor, int start, int length) {
        GameDisplay.drawSubstring(sb.toString(), x, y, anchor, start, length);
    }
}
