/**
 * Debug overlay switches toggled on screen 200 and drawn by GameDisplay each frame.
 */
public final class Options {

    public static boolean showFps = false;
    public static boolean showTouchZones = false;
}
