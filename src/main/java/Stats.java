/**
 * Current and maximum value with a mode, as used for player MP.
 */
public final class Stats {

    public int current;
    public int maximum;
    public int mode;
}
