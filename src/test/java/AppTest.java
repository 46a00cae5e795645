/*
 * Checks that startup reaches main menu screen 3 in front-end state 2, with four rows whose first
 * and last labels are New game and About, audio track 1 playing and pixels lit where rows are
 * drawn.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AppTest {

    @Test
    public void startsOnTheMainMenuWithItsRows() throws Exception {
        Emulator.start();
        assertEquals(3, Emulator.firstScreen);
        Emulator.front();
        assertEquals(2, GameDisplay.state);
        assertEquals(3, MenuScreen.screenId);
        assertEquals(4, MenuScreen.itemCount);
        assertEquals("New game", Emulator.text(MenuScreen.items[0].labelId));
        assertEquals("About", Emulator.text(MenuScreen.items[3].labelId));
        assertEquals(1, Audio.currentTrack());
        assertTrue("rows drawn", Emulator.lit(60, 59, 200, 83));
    }
}
