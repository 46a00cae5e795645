/*
 * Builds and drives the menu screens from a static table. buildScreen looks up a screen id, loads
 * its rows into MenuScreen's shared items with label and help ids from text group 50, then fills
 * screen-specific values such as on/off states, inventory sums or blank digit input; targetScreen
 * tells where a row leads. changeItem, onSelect and the page handlers react to rows and keys of
 * particular screens. Value texts made at run time go into a list whose index serves as a value id
 * until onLeave clears it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ScreenHost {

    public static StringBuffer textBuffer = new StringBuffer(256);
    public static StringBuffer valueBuffer = new StringBuffer(32);
    /**
     * Set when a text-entry row (flag 0x10) is selected.
     */
    public static boolean replaceInput = false;
    /**
     * Set once the audio toggle is flipped.
     */
    public static boolean settingsChanged = false;
    /**
     * Audio choice being edited on screens 24 and 119: 1 on, 0 off.
     */
    public static int chosenSetting = 1;
    public static Image titleImage;

    /**
     * Pages of help screen 26; messagePage stays in 0 to 3.
     */
    private static final int helpPages = 4;
    /**
     * Run-time value texts; an index here is the id addText returned.
     */
    private static Vector texts = new Vector();

    // Per screen: id, return screen, layout, then for each row its label (text 50/n, help text
    // 50/n+100), target screen and flags.
    private static final short[][] screens = {
        {3, -1, 0,     1, -1, 0x28,   2, 24, 0x8,   3, 27, 0x8,   4, 17, 0x8},
        {24, 3, 1,     5, -1, 0x20},
        {119, 100, 1,  5, -1, 0x20},
        {27, 3, 0,     19, 26, 0x8},
        {26, 27, 0},
        {17, 3, 5},
        {102, 100, 5},
        {200, 3, 1,    8, -1, 0x20,   9, -1, 0x20},
        {100, 0, 0,    10, 0, 0x8,   11, 500, 0x8,   12, 300, 0x8,   2, 119, 0x8,   13, 151, 0x8,   4, 102, 0x8,   14, 201, 0x8},
        {500, 100, 0,  10, 0, 0x8},
        {300, 100, 1},
        {309, 300, 1,  17, 300, 0x10},
        {151, 100, 1,  18, 100, 0x10},
        {201, 100, 0,  15, -1, 0x28,   16, -1, 0x28}
    };

    /**
     * Linear search; an unknown id returns null, so callers must pass a listed id.
     */
    private static final short[] find(int id) {
        for (int i = 0; i < screens.length; ++i)
            if (screens[i][0] == id)
                return screens[i];
        return null;
    }

    /**
     * Id of a text in group 50; index 6 gives 51206.
     */
    private static final int label(int index) {
        return GameDisplay.textBase(50) << 10 | index;
    }

    /**
     * Text 50/6 for on, 50/7 for off.
     */
    private static final int onOff(boolean on) {
        return label(on ? 6 : 7);
    }

    public static final void buildScreen(int id) {
        short[] screen = find(id);
        // A rebuild of the same screen keeps the selection; another screen starts at the top.
        if (id != MenuScreen.previousScreenId) {
            MenuScreen.selectedIndex = 0;
            MenuScreen.scrollOffset = 0;
        }
        // Screen 201 keeps the return screen the previous screen set.
        if (id != 201)
            MenuScreen.returnScreenId = screen[1];
        MenuScreen.layoutType = screen[2];
        // Only screens below 100 that are not layout 5 use the title image as cursor icon.
        MenuScreen.cursorIcon = (id < 100 && screen[2] != 5) ? titleImage : null;
        MenuScreen.itemCount = 0;
        // Rows go in table order; each starts with separatorKind as value id and 0 as value until
        // a case below changes them.
        for (int i = 3; i < screen.length; i += 3)
            MenuScreen.items[MenuScreen.itemCount++].set(label(screen[i]), MenuScreen.separatorKind, screen[i + 2], 0, label(screen[i] + 100));

        switch (id) {
            case 24:
            case 119:
                chosenSetting = GameDisplay.settingValue;
                MenuScreen.items[0].valueId = onOff(chosenSetting != 0);
                break;
            case 200:
                // Opened from the game view, back leads to game menu 100 instead of 3.
                if (GameDisplay.state == 4)
                    MenuScreen.returnScreenId = 100;
                MenuScreen.items[0].valueId = onOff(Options.showFps);
                MenuScreen.items[1].valueId = onOff(Options.showTouchZones);
                break;
            case 26:
                // Screen 26 gets one row whose every text id is separatorKind.
                MenuScreen.items[MenuScreen.itemCount++].set(MenuScreen.separatorKind, MenuScreen.separatorKind, 0, 0, MenuScreen.separatorKind);
                break;
            case 17:
            case 102:
                textBuffer.setLength(0);
                // Text 50/40, after %N formatting, becomes the rows through MenuScreen.loadItems.
                GameDisplay.loadText(50, 40, textBuffer);
                MenuScreen.loadItems(0, textBuffer);
                break;
            case 300:
                // Old value texts are cleared first, so the counts below get ids from 0.
                onLeave();
                // One row a category, with the sum of its counts. An empty category is disabled.
                for (int category = 0; category < 4; ++category) {
                    int count = 0;
                    for (int idx = 0; idx < GameState.inventory[category].length; ++idx)
                        count += GameState.inventory[category][idx];
                    // Only categories 0 to 3 are listed; category 4, which also feeds gold, gets
                    // no row. The row's value is the sum.
                    MenuScreen.items[MenuScreen.itemCount++].set(label(20 + category), addText(String.valueOf(count)), count == 0 ? 0x2004 : 0x2000, count, MenuScreen.separatorKind);
                }
                break;
            case 309:
            case 151:
                // Screen 309 takes up to 3 digits and 151 up to 10; the input starts as that many
                // spaces.
                MenuScreen.maxDigits = (id == 309) ? 3 : 10;
                MenuScreen.digitInput.setLength(0);
                while (MenuScreen.digitInput.length() < MenuScreen.maxDigits)
                    MenuScreen.digitInput.append(' ');
                break;
            default:
                break;
        }
    }

    /**
     * Every row of screen 300 opens 309; otherwise row n reads entry 4 + 3n, so row 2 of screen 3
     * reads entry 10, screen 27. Past the last row it is -1.
     */
    public static final int targetScreen(int id, int index) {
        if (id == 300)
            return 309;
        short[] screen = find(id);
        int i = 4 + index * 3;
        return (i < screen.length) ? screen[i] : -1;
    }

    /**
     * Rows with flag 0x20: toggles change in place, the others are actions.
     */
    public static final void changeItem(int id, int index) {
        switch (id) {
            case 3:
                // On screen 3 this starts a new game in the game view, state 4.
                GameDisplay.switchState(4, true);
                break;
            case 24:
            case 119:
                // Flips between 1 and 0; settingValue is left alone here, settingsChanged only
                // records the change.
                chosenSetting ^= 1;
                settingsChanged = true;
                MenuScreen.items[index].valueId = onOff(chosenSetting != 0);
                break;
            case 200:
                if (index == 0)
                    Options.showFps = !Options.showFps;
                else
                    Options.showTouchZones = !Options.showTouchZones;
                MenuScreen.items[index].valueId = onOff(index == 0 ? Options.showFps : Options.showTouchZones);
                break;
            case 201:
                // On screen 201, row 0 resets to the front end and row 1 goes back.
                if (index == 0)
                    GameDisplay.switchState(GameDisplay.resetState, true);
                else
                    MenuScreen.goBack();
                break;
            default:
                break;
        }
    }

    public static final void onSelect(int id, int index) {
        // Selecting a text-entry row marks its input for replacing.
        if ((MenuScreen.items[index].flags & 0x10) != 0)
            replaceInput = true;
    }

    /**
     * Only help screen 26 pages; it returns true even at the first page, so the key still counts
     * as used.
     */
    public static final boolean onPageUp(int id) {
        if (id != 26)
            return false;
        if (GameDisplay.messagePage > 0)
            --GameDisplay.messagePage;
        return true;
    }

    public static final boolean onPageDown(int id) {
        if (id != 26)
            return false;
        // Stops at the last page, helpPages - 1.
        if (GameDisplay.messagePage < helpPages - 1)
            ++GameDisplay.messagePage;
        return true;
    }

    public static final void onLeave() {
        texts.removeAllElements();
    }

    /**
     * Returns the new text's index, the id appendText takes back.
     */
    public static final int addText(String text) {
        texts.addElement(text);
        return texts.size() - 1;
    }

    /**
     * id must come from addText since the last onLeave, or elementAt throws.
     */
    public static final void appendText(int id, StringBuffer sb) {
        sb.append((String)texts.elementAt(id));
    }
}
