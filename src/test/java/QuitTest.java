/*
 * Checks that typing 3366 on the front-end menu changes nothing, while typing it in the game menu
 * stops the frame loop and destroys the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Ends the game, so it runs in a JVM of its own (see pom.xml).
 */
public class QuitTest {

    @Test
    public void code3366EndsTheGameOnlyInAFramedMenu() throws Exception {
        Emulator.start();
        Emulator.front();
        Emulator.digits("3366");
        assertEquals("a front-end menu goes on", 3, MenuScreen.screenId);
        CodesTest.gameMenu();
        Emulator.digits("336");
        // The last digit skips Emulator.key, whose frame wait would fail once the loop has
        // stopped. An unchanged currentTime after 300 ms shows the loop ended.
        App.display.keyPressed('6');
        int stopped = App.currentTime;
        Thread.sleep(300);
        assertEquals("the loop stopped", stopped, App.currentTime);
        assertNotSame("the MIDlet is destroyed", App.instance, MIDletBridge.getCurrentMIDlet());
    }
}
