/**
 * One menu row: text ids for its label, value and help, flag bits and a number. ScreenHost fills
 * rows through set; appendHelp reuses GameDisplay.textBuffer and so overwrites whatever that
 * buffer held.
 */
public final class MenuItem {

    public int labelId;
    public int valueId;
    public int helpId;
    public int flags;
    public int value;

    public final void set(int labelId, int valueId, int flags, int value, int helpId) {
        this.labelId = labelId;
        this.valueId = valueId;
        this.flags = flags;
        this.value = value;
        this.helpId = helpId;
    }

    /**
     * The help text, wrapped to the line width.
     */
    public final void appendHelp(StringBuffer sb) {
        GameDisplay.textBuffer.setLength(0);
        GameDisplay.appendText(helpId, GameDisplay.textBuffer);
        TextUtil.wrap(GameDisplay.textBuffer, GameDisplay.lineWidth, sb);
    }
}
