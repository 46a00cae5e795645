/*
 * Tests menu navigation, screen transitions, number entry, help paging and scrolling from the
 * front-end menu, which @Before restores before each test. Most tests drive real keys through
 * Emulator. The rule tests instead fill MenuScreen.items through rows while holding the display
 * lock and call MenuScreen's methods directly, so the frame loop cannot redraw between setup and
 * check.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Before
    public void front() throws Exception {
        Emulator.front();
    }

    /**
     * Packs textBase(50) above the low ten bits and the index in them, the same layout the other
     * text ids use.
     */
    private static int label(int index) {
        return GameDisplay.textBase(50) << 10 | index;
    }

    /**
     * Gives count rows a label and then applies (index, value) pairs from flags. A negative value
     * turns the row into a separator; otherwise the value becomes the row's third field, where 0x1
     * marks it unselectable and 0x10 makes it a number field. rows(5, 1, -1, 2, 0x1, 0, -1) makes
     * rows 0 and 1 separators, makes row 2 unselectable and leaves 3 and 4 normal. Selection and
     * scroll start at 0.
     */
    private static void rows(int count, int... flags) {
        int sep = MenuScreen.separatorKind;
        for (int i = 0; i < count; ++i)
            MenuScreen.items[i].set(label(1), sep, 0, 0, sep);
        for (int i = 0; i < flags.length; i += 2)
            MenuScreen.items[flags[i]].set(flags[i + 1] < 0 ? sep : label(1), sep, Math.max(flags[i + 1], 0), 0, sep);
        MenuScreen.itemCount = count;
        MenuScreen.selectedIndex = 0;
        MenuScreen.scrollOffset = 0;
    }

    /**
     * The frame loop writes textBuffer, so it is read under the lock.
     */
    private static String help() {
        synchronized (App.display) {
            return ScreenHost.textBuffer.toString();
        }
    }

    @Test
    public void movingWrapsAndShowsTheHelpOfTheSelectedRow() throws Exception {
        Emulator.key(Emulator.UP);
        assertEquals(3, MenuScreen.selectedIndex);
        assertEquals("About this game", help());
        Emulator.key(Emulator.DOWN);
        assertEquals(0, MenuScreen.selectedIndex);
        assertEquals("Start a new game", help());
    }

    @Test
    public void openingARowAndADisabledRow() throws Exception {
        Emulator.key(Emulator.DOWN, Emulator.FIRE);
        assertEquals(24, MenuScreen.screenId);
        Emulator.game();
        // In the game the third row of menu 100 opens inventory 300 (SELECT activates the row like
        // FIRE). FIRE on its empty category leaves the screen unchanged.
        Emulator.key(Emulator.FIRE, Emulator.DOWN, Emulator.DOWN, Emulator.SELECT);
        assertEquals(300, MenuScreen.screenId);
        Emulator.key(Emulator.FIRE);
        assertEquals("an empty category is disabled", 300, MenuScreen.screenId);
    }

    @Test
    public void backGoesToEachReturnScreen() throws Exception {
        // Row 2 opens 27, FIRE opens page screen 26, and RIGHT turns to page 1. BACK from 26 keeps
        // the page, while BACK from 27 to front menu 3 resets it to 0.
        Emulator.key(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE, Emulator.FIRE, Emulator.RIGHT);
        assertEquals(26, MenuScreen.screenId);
        assertEquals(1, GameDisplay.messagePage);
        Emulator.key(Emulator.BACK);
        assertEquals(27, MenuScreen.screenId);
        assertEquals("leaving 26 keeps the page", 1, GameDisplay.messagePage);
        Emulator.key(Emulator.BACK);
        assertEquals(3, MenuScreen.screenId);
        assertEquals("leaving 27 resets the page", 0, GameDisplay.messagePage);

        Emulator.game();
        // UP from the first row of menu 100 wraps to the last, which opens 201. Both No and BACK
        // return to menu 100.
        Emulator.key(Emulator.FIRE, Emulator.UP, Emulator.FIRE);
        assertEquals(201, MenuScreen.screenId);
        Emulator.key(Emulator.DOWN, Emulator.FIRE);
        assertEquals("No goes back", 100, MenuScreen.screenId);
        Emulator.key(Emulator.UP, Emulator.FIRE, Emulator.BACK);
        assertEquals("201 returns where it was opened", 100, MenuScreen.screenId);
        Emulator.key(Emulator.UP, Emulator.UP, Emulator.FIRE);
        assertEquals(102, MenuScreen.screenId);
        Emulator.key(Emulator.BACK);
        assertEquals(100, MenuScreen.screenId);
        // addText returning 0 shows that the text list left by 102 was emptied.
        assertEquals("leaving 102 drops its texts", 0, ScreenHost.addText("x"));
        Emulator.key(Emulator.BACK);
        assertEquals(0, MenuScreen.screenId);
    }

    @Test
    public void soundSettingAppliesOnBack() throws Exception {
        // FIRE toggles the first setting to Off, but the track keeps playing until BACK applies
        // it. Turning it On again restarts track 1 and stores 1 in settingValue.
        Emulator.key(Emulator.DOWN, Emulator.FIRE, Emulator.FIRE);
        assertEquals("Off", Emulator.text(MenuScreen.items[0].valueId));
        assertEquals(1, Audio.currentTrack());
        Emulator.key(Emulator.BACK);
        assertEquals(3, MenuScreen.screenId);
        assertEquals("off stops the track", 0, Audio.currentTrack());
        Emulator.key(Emulator.DOWN, Emulator.FIRE, Emulator.FIRE);
        assertEquals("On", Emulator.text(MenuScreen.items[0].valueId));
        Emulator.key(Emulator.BACK);
        assertEquals(1, GameDisplay.settingValue);
        assertEquals("on again plays the menu track", 1, Audio.currentTrack());
    }

    @Test
    public void numberFields() throws Exception {
        Emulator.game();
        // Field 151 right-aligns its digits in ten places, "       123" being seven spaces and
        // three digits, and STAR removes the last digit. POUND refuses fewer than ten digits; STAR
        // on an empty field leaves for menu 100, and ten digits followed by POUND also return
        // there.
        Emulator.key(Emulator.FIRE, Emulator.UP, Emulator.UP, Emulator.UP, Emulator.FIRE);
        assertEquals(151, MenuScreen.screenId);
        Emulator.digits("123");
        assertEquals("       123", MenuScreen.digitInput.toString());
        assertEquals(123, MenuScreen.items[0].value);
        Emulator.key(Emulator.STAR);
        assertEquals("        12", MenuScreen.digitInput.toString());
        Emulator.key(Emulator.POUND);
        assertEquals("151 wants ten digits", 151, MenuScreen.screenId);
        Emulator.key(Emulator.STAR, Emulator.STAR);
        assertEquals(151, MenuScreen.screenId);
        Emulator.key(Emulator.STAR);
        assertEquals("clearing an empty field leaves", 100, MenuScreen.screenId);
        Emulator.key(Emulator.UP, Emulator.UP, Emulator.UP, Emulator.FIRE);
        Emulator.digits("1234567890");
        Emulator.key(Emulator.POUND);
        assertEquals(100, MenuScreen.screenId);

        // With one item in stock, the quantity field 309 opens. BACK discards the typed 42 and
        // leaves savedValue at 0; FIRE stores it.
        GameState.addInventory(0, 0, 5, false);
        Emulator.key(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE, Emulator.FIRE);
        assertEquals(309, MenuScreen.screenId);
        Emulator.digits("42");
        Emulator.key(Emulator.BACK);
        assertEquals("back cancels", 300, MenuScreen.screenId);
        assertEquals(0, MenuScreen.savedValue);
        Emulator.key(Emulator.FIRE);
        Emulator.digits("42");
        Emulator.key(Emulator.FIRE);
        assertEquals(300, MenuScreen.screenId);
        assertEquals(42, MenuScreen.savedValue);
    }

    @Test
    public void helpPagesAndAboutText() throws Exception {
        // Help has four pages, 0 to 3. LEFT on page 0 and RIGHT on page 3 both leave the page
        // where it is.
        Emulator.key(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        assertEquals(27, MenuScreen.screenId);
        assertTrue("title text", Emulator.lit(80, 1, 160, 25));
        Emulator.key(Emulator.FIRE);
        assertEquals(26, MenuScreen.screenId);
        assertTrue("page text", Emulator.lit(0, 95, 240, 120));
        Emulator.key(Emulator.LEFT);
        assertEquals(0, GameDisplay.messagePage);
        Emulator.key(Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT);
        assertEquals("the last page stops", 3, GameDisplay.messagePage);
        Emulator.key(Emulator.LEFT);
        assertEquals(2, GameDisplay.messagePage);

        Emulator.front();
        // The about screen lists more than 13 rows, so a scrollbar is drawn at x 237. At 14 px a
        // character from x 1, every row must stay within 234 px, which allows up to 16 characters.
        // Two DOWNs scroll the view along with the selection.
        Emulator.key(Emulator.UP, Emulator.FIRE);
        assertEquals(17, MenuScreen.screenId);
        assertEquals(5, MenuScreen.layoutType);
        assertTrue("longer than the view", MenuScreen.itemCount > 13);
        assertEquals("Version 1.0", rowText(0));
        for (int row = 0; row < MenuScreen.itemCount; row++)
            assertTrue("clear of the scrollbar", 1 + rowText(row).length() * 14 <= 234);
        assertEquals("scrollbar", 0xAAAAAA, Emulator.pixel(237, 10));
        Emulator.key(Emulator.DOWN, Emulator.DOWN);
        assertEquals(2, MenuScreen.scrollOffset);
        assertEquals(2, MenuScreen.selectedIndex);
        assertTrue("the thumb moved", Emulator.pixel(237, 10) != 0xAAAAAA);
    }

    private static String rowText(int row) {
        StringBuffer sb = new StringBuffer();
        ScreenHost.appendText(MenuScreen.items[row].labelId, sb);
        return sb.toString();
    }

    // ---- the rules the menus rest on ----

    @Test
    public void movingSkipsSeparatorAndUnselectableRowsAcrossTheEnds() throws Exception {
        synchronized (App.display) {
            // From row 3, DOWN goes to 4 and then wraps past separators 0 and 1 and unselectable
            // row 2 back to 3; UP wraps to 4. When no other row is selectable, selectNext keeps
            // row 1.
            rows(5, 1, -1, 2, 0x1, 0, -1);
            MenuScreen.selectedIndex = 3;
            MenuScreen.selectNext();
            assertEquals(4, MenuScreen.selectedIndex);
            MenuScreen.selectNext();
            assertEquals("wraps past the separator at the top", 3, MenuScreen.selectedIndex);
            MenuScreen.selectPrevious();
            assertEquals("wraps to the bottom", 4, MenuScreen.selectedIndex);
            rows(3, 0, -1, 1, 0x1, 2, 0x1);
            MenuScreen.selectedIndex = 1;
            MenuScreen.selectNext();
            assertEquals("nothing selectable keeps the old row", 1, MenuScreen.selectedIndex);
        }
    }

    @Test
    public void pagingStopsAtTheEndsAndScrolls() throws Exception {
        synchronized (App.display) {
            // RIGHT jumps a page, and page records how far that is. Four RIGHTs stop on row 19
            // with offset 20 - page, so the last page of rows ends at row 19. Paging never wraps,
            // but UP from row 0 does, to row 19 with the same offset.
            rows(20);
        }
        Emulator.frame();
        Emulator.key(Emulator.RIGHT);
        int page = MenuScreen.selectedIndex;
        assertTrue(page > 1);
        Emulator.key(Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT);
        assertEquals(19, MenuScreen.selectedIndex);
        assertEquals(20 - page, MenuScreen.scrollOffset);
        Emulator.key(Emulator.RIGHT);
        assertEquals("no wrap", 19, MenuScreen.selectedIndex);
        Emulator.key(Emulator.LEFT, Emulator.LEFT, Emulator.LEFT, Emulator.LEFT, Emulator.LEFT);
        assertEquals(0, MenuScreen.selectedIndex);
        assertEquals(0, MenuScreen.scrollOffset);
        Emulator.key(Emulator.UP);
        assertEquals(19, MenuScreen.selectedIndex);
        assertEquals(20 - page, MenuScreen.scrollOffset);
    }

    @Test
    public void numberFieldShiftsReplacesAndClears() throws Exception {
        synchronized (App.display) {
            // maxDigits is 3. With replaceInput set, the first digit replaces "  7" outright, and
            // after "512" the 3 is refused. Key -8 deletes the last digit, leaving the
            // right-aligned " 51" with value 51. STAR right after replace empties the field and
            // clears replaceInput.
            rows(1, 0, 0x10);
            MenuScreen.maxDigits = 3;
            MenuScreen.digitInput.setLength(0);
            MenuScreen.digitInput.append("  7");
            ScreenHost.replaceInput = true;
            MenuScreen.handleTextKey('5');
            assertEquals("the first digit replaces", "5", MenuScreen.digitInput.toString());
            MenuScreen.handleTextKey('1');
            MenuScreen.handleTextKey('2');
            MenuScreen.handleTextKey('3');
            assertEquals("a full field takes no more", "512", MenuScreen.digitInput.toString());
            MenuScreen.handleTextKey(-8);
            assertEquals(" 51", MenuScreen.digitInput.toString());
            assertEquals(51, MenuScreen.items[0].value);
            ScreenHost.replaceInput = true;
            MenuScreen.handleTextKey(Emulator.STAR);
            assertEquals("clearing after replace empties it", "", MenuScreen.digitInput.toString());
            assertFalse(ScreenHost.replaceInput);
        }
    }

    @Test
    public void parseNumberAndCenterText() {
        // Leading spaces and zeros are ignored. A number above 2147483647, such as 9999999999,
        // yields 0.
        assertEquals(0, MenuScreen.parseNumber(""));
        assertEquals(7, MenuScreen.parseNumber("007"));
        assertEquals(0, MenuScreen.parseNumber("000"));
        assertEquals(12, MenuScreen.parseNumber("  12"));
        assertEquals("above int range", 0, MenuScreen.parseNumber("9999999999"));

        assertEquals("\u0080\u0080\u0080\u0080 abcdef \u0080\u0080\u0080\u0080", MenuScreen.centerText("abcdef").toString());
        assertEquals(17, MenuScreen.centerText("abcde").length());
        assertEquals(17, MenuScreen.centerText(null).length());
        assertEquals("\u0080\u0080\u0080", MenuScreen.centerText("").toString().substring(7, 10));
    }
}
