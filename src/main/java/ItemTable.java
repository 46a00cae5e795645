/**
 * Table of six packed short item entries, shared as a static array.
 */
public final class ItemTable {

    // group << 8 | kind
    public static short[] entries = {0x08E, 0x090, 0x077, 0x18F, 0x1B4, 0x201};
}
