public final class TextUtil {

    public static final boolean isSeparator(char c) {
        return c == '|' || c == '\n';
    }

    public static final void wrap(StringBuffer src, int width, StringBuffer dst) {
        wrapLines(src, width, dst, 0, '|', null);
    }

    /**
     * Appends src from start to dst, broken into lines of at most width characters joined by
     * separator. A line breaks at its last space, or inside a word that has none. '|' and '\n' in
     * src always break.
     */
    public static final void wrapLines(StringBuffer src, int width, StringBuffer dst, int start, char separator, int[] unused) {
        int lineStart = dst.length();
        int lastSpace = -1;
        for (int i = start; i < src.length(); ++i) {
            char c = src.charAt(i);
            if (isSeparator(c)) {
                dst.append(separator);
                lineStart = dst.length();
                lastSpace = -1;
                continue;
            }
            dst.append(c);
            if (c == ' ')
                lastSpace = dst.length() - 1;
            if (dst.length() - lineStart > width) {
                if (lastSpace >= lineStart) {
                    dst.setCharAt(lastSpace, separator);
                    lineStart = lastSpace + 1;
                } else {
                    dst.insert(dst.length() - 1, separator);
                    lineStart = dst.length() - 1;
                }
                lastSpace = -1;
            }
        }
    }

    public static final int countLines(StringBuffer sb) {
        int lines = 1;
        for (int i = 0; i < sb.length(); ++i)
            if (isSeparator(sb.charAt(i)))
                ++lines;
        return lines;
    }

    public static final int longestLine(StringBuffer sb) {
        int longest = 0;
        int length = 0;
        for (int i = 0; i < sb.length(); ++i) {
            length = isSeparator(sb.charAt(i)) ? 0 : length + 1;
            if (length > longest)
                longest = length;
        }
        return longest;
    }

    /**
     * Replaces each %N with argument N of GameDisplay.addArg. Missing arguments stay as they are.
     */
    public static final void format(StringBuffer sb) {
        for (int i = sb.length() - 2; i >= 0; --i) {
            int n = sb.charAt(i + 1) - '0';
            if (sb.charAt(i) == '%' && n >= 0 && n < GameDisplay.args.size()) {
                sb.delete(i, i + 2);
                sb.insert(i, GameDisplay.args.elementAt(n).toString());
            }
        }
    }

    /**
     * One line: separators become spaces.
     */
    public static final void normalize(StringBuffer sb) {
        for (int i = 0; i < sb.length(); ++i)
            if (isSeparator(sb.charAt(i)))
                sb.setCharAt(i, ' ');
    }
}
