/*
 * Drives the game through Emulator with digit codes and touches: 3666 opens debug screen 200, 1666
 * resets to the main menu, 4332 fills the game state, 6969 and 1711 toggle the fps and touch-zone
 * overlays, and touch zones act as keys. One emulator start serves every test, so each test
 * reaches its own starting screen, and the overlays are switched off after each.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class CodesTest {

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @After
    public void overlaysOff() {
        Options.showFps = false;
        Options.showTouchZones = false;
    }

    /**
     * Enters the game view; fire there opens game menu 100, as any action from 5 up does.
     */
    static void gameMenu() throws Exception {
        Emulator.game();
        Emulator.key(Emulator.FIRE);
        assertEquals(100, MenuScreen.screenId);
    }

    @Test
    public void code3666OpensTheDebugScreen() throws Exception {
        Emulator.front();
        Emulator.digits("3666");
        assertEquals(200, MenuScreen.screenId);
        Emulator.key(Emulator.FIRE);
        assertTrue(Options.showFps);
        assertEquals("On", Emulator.text(MenuScreen.items[0].valueId));
        // Down then fire toggles row 1, the touch-zone overlay.
        Emulator.key(Emulator.DOWN, Emulator.FIRE);
        assertTrue(Options.showTouchZones);
        // 6969 rebuilds screen 200, so row 0 shows Off while the selection stays on row 1.
        Emulator.digits("6969");
        assertFalse(Options.showFps);
        assertEquals("row follows the code", "Off", Emulator.text(MenuScreen.items[0].valueId));
        assertEquals(1, MenuScreen.selectedIndex);
        Emulator.key(Emulator.BACK);
        assertEquals(3, MenuScreen.screenId);
    }

    @Test
    public void code1666ResetsToTheMainMenu() throws Exception {
        gameMenu();
        GameState.gold = 5;
        Emulator.digits("1666");
        assertEquals(GameDisplay.resetState, GameDisplay.state);
        assertEquals(3, MenuScreen.screenId);
        assertEquals(0, GameState.gold);
    }

    @Test
    public void code4332FillsTheGameState() throws Exception {
        gameMenu();
        GameState.hero.setHp(10);
        Emulator.digits("4332");
        assertEquals(2047, GameState.unlockMask);
        assertEquals(511, GameState.upgradeMask);
        assertTrue(GameState.unlockedAll);
        assertEquals(4, GameState.stage);
        assertEquals(100, GameState.hero.hp);
        assertEquals(1000, GameState.gold);
        assertEquals(1, GameState.inventory[0][14]);
        // Two downs select row 2 of menu 100, which leads to inventory screen 300.
        Emulator.key(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        assertEquals(300, MenuScreen.screenId);
        // Row 0 sums category 0 and row 3 category 3; a nonzero sum leaves the row enabled.
        assertEquals("items", 71, MenuScreen.items[0].value);
        assertEquals("potions", 70, MenuScreen.items[3].value);
        assertEquals("enabled", 0, MenuScreen.items[3].flags & 0x4);
    }

    @Test
    public void codes6969And1711ToggleTheOverlays() throws Exception {
        Emulator.front();
        Emulator.digits("6969");
        assertTrue(Options.showFps);
        assertTrue("fps drawn", Emulator.lit(200, 1, 240, 25));
        Emulator.digits("1711");
        assertTrue(Options.showTouchZones);
        // Column 0 carries the top zone's left outline, drawn green over the menu.
        assertEquals("zone outline", 0x00FF00, Emulator.pixel(0, 40));
        Emulator.digits("1711");
        assertFalse(Options.showTouchZones);
        Emulator.digits("6969");
        assertFalse(Options.showFps);
    }

    @Test
    public void touchZonesActAsKeys() throws Exception {
        Emulator.front();
        Emulator.touch(120, 10);
        // Up from the first row gives 3, the last of the main menu's four rows.
        assertEquals("top is up", 3, MenuScreen.selectedIndex);
        Emulator.touch(120, 160);
        // Fire on row 3 of screen 3 leads to screen 17.
        assertEquals("centre is fire", 17, MenuScreen.screenId);
        Emulator.touch(230, 310);
        assertEquals("bottom right is back", 3, MenuScreen.screenId);
        Emulator.game();
        // (10,310) is bottom-left key -6, action 7, which in the game view opens menu 100.
        Emulator.touch(10, 310);
        assertEquals("bottom left opens the game menu", 100, MenuScreen.screenId);
        // (120,310) is bottom-centre key -2, the next row.
        Emulator.touch(120, 310);
        assertEquals("bottom is down", 1, MenuScreen.selectedIndex);
    }
}
