/**
 * Static game state shared by the menus and drawing: the hero and its HP, the player's MP stats,
 * gold, stage, unlock and upgrade masks and a five-by-fifteen inventory. reset, run through
 * GameDisplay.switchState when a reset is asked for, gives every field a new game's values (HP
 * 100, MP 50, counts 0) and re-arms the hint, which updateHints then shows once for three seconds.
 * addInventory adds category 4 counts to gold as well, and rebuildMenu shows screen 3.
 */
public final class GameState {

    public static Unit hero;
    public static Stats player;
    public static Unit target;
    public static int gold;
    public static int stage;
    public static int unlockMask;
    public static int upgradeMask;
    public static boolean unlockedAll;
    public static int[][] inventory;
    public static boolean busy;
    public static int flags;
    public static int counter;
    public static int iconIndex;
    public static int[] bonus;
    public static String[] modeNames = {"--", "Fi", "Wa", "Ea", "Ai"};
    private static boolean hintShown;

    /**
     * A new game.
     */
    public static final void reset() {
        hero = new Unit();
        hero.maxHp = hero.hp = 100;
        player = new Stats();
        player.maximum = player.current = 50;
        target = null;
        gold = 0;
        stage = 0;
        unlockMask = 0;
        upgradeMask = 0;
        unlockedAll = false;
        inventory = new int[5][15];
        busy = false;
        flags = 0;
        counter = 0;
        iconIndex = 0;
        bonus = new int[1];
        hintShown = false;
    }

    public static final int mp() {
        return player.current;
    }

    public static final int maxMp() {
        return player.maximum;
    }

    /**
     * Category 4 is money, so its counts also go to gold.
     */
    public static final void addInventory(int category, int index, int count, boolean notify) {
        inventory[category][index] += count;
        if (category == 4)
            gold += count;
    }

    public static final void rebuildMenu() {
        MenuScreen.setScreen(3);
    }

    /**
     * A new game shows the bottom hint arrow for its first three seconds.
     */
    public static final void updateHints() {
        if (!hintShown) {
            hintShown = true;
            MessageBox.hintType = 2;
            MessageBox.hintPosition = 0;
            MessageBox.hintUntil = App.currentTime + 3000;
        }
    }
}
