public final class Config {

    // Ten entries a player mode; entry 5 is the mode the HUD shows.
    public static byte[] modeTable = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 1, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 2, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 3, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 4, 0, 0, 0, 0
    };
    public static int option = 0;
    public static Object pending = null;
    public static int[] ranges = {2};
}
