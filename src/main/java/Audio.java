/**
 * Stand-in for the game's sound: MMAPI (javax.microedition.media) is not available here, so no
 * sound is played. Only the track bookkeeping is kept.
 */
public final class Audio {

    public static boolean enabled = true;
    private static int track = 0;

    public static final void play(int newTrack, int loops) {
        if (enabled)
            track = newTrack;
    }

    public static final int currentTrack() {
        return track;
    }

    /**
     * Off stops the track. On lets the next play start one again.
     */
    public static final void setEnabled(boolean on) {
        enabled = on;
        if (!on)
            track = 0;
    }
}
