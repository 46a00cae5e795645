/*
 * Checks the in-game view: the HUD slider and mode text, message queue timing and scrolling, the
 * choice list, the target focus bar, pending texts, and the wrapping and formatting helpers.
 * Before each test, @Before empties MessageBox and its texts, sets option 0 and switches to game
 * state 4. Timing tests then hold the display lock, set the clock with at and draw with render,
 * which blacks out the 240x320 view and paints the chosen MessageBox parts, so pixel samples
 * reflect that exact instant. Input-driven tests use Emulator.key and frame instead.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Game view tests that need exact times hold the display's lock, so the frame loop waits while
 * they set App.currentTime and render themselves.
 */
public class GameViewTest {

    /**
     * Thirty characters: at 100 ms each plus the 150 ms blank, a plain message of this text
     * expires at 3150 ms.
     */
    private static final String longText = "abcdefghijklmnopqrstuvwxyz0123";

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    /**
     * The reset is done under the lock so the running loop cannot draw a half-cleared MessageBox.
     * Option 0 is the plain game view in which choices stay hidden.
     */
    @Before
    public void game() throws Exception {
        synchronized (App.display) {
            MessageBox.init();
            MessageBox.pendingText.setLength(0);
            MessageBox.tempText.setLength(0);
            Config.option = 0;
        }
        Emulator.game();
    }

    /**
     * Sets both clocks to the same value so code reading either one sees the chosen instant.
     */
    private static void at(int time) {
        App.time = App.currentTime = time;
    }

    /** Clears the view and renders the given parts at the given time. */
    private static void render(int time, int parts) {
        at(time);
        GameDisplay.setColor(0);
        GameDisplay.fillRect(0, 0, 240, 320);
        MessageBox.render(parts);
    }

    private static void push(String text, int flags) {
        MessageBox.pushMessage(new StringBuffer(text), flags);
    }

    @Test
    public void newGameShowsTheHudAndTheHint() throws Exception {
        Emulator.front();
        Emulator.key(Emulator.FIRE);
        assertEquals(4, GameDisplay.state);
        assertEquals(0, MenuScreen.screenId);
        assertEquals(2, MessageBox.hintType);
        assertTrue(MessageBox.hintUntil > App.currentTime);
        assertEquals("top panel line", 0x90752D, Emulator.pixel(100, 39));
        Thread.sleep(250);
        Emulator.frame();
        assertEquals("full slider", 0xCC0000, Emulator.pixel(200, 280));
        assertFalse("no mode text", Emulator.lit(85, 295, 112, 319));
        // player.current = 0 empties the slider. The render at t gives it a start, and at t+125,
        // half of 250 ms, the upper sample at y 280 is grey while y 310 is still red. By t+260
        // both are grey.
        synchronized (App.display) {
            int t = App.currentTime;
            GameState.player.current = 0;
            render(t, 2);
            render(t + 125, 2);
            assertEquals("half way", 0x333333, Emulator.pixel(200, 280));
            assertEquals(0xCC0000, Emulator.pixel(200, 310));
            render(t + 260, 2);
            assertEquals("empty after 250 ms", 0x333333, Emulator.pixel(200, 310));
            // The mode text in 85..112 by 295..319 appears only once flags is 1 and mode is 1.
            GameState.flags = 1;
            GameState.player.mode = 1;
            render(t + 300, 2);
            assertTrue("mode text", Emulator.lit(85, 295, 112, 319));
        }
    }

    @Test
    public void gameMenuStatusInventoryAndQuit() throws Exception {
        // SELECT and BACK both open game menu 100, and its first row, Continue, returns to screen
        // 0. The following picks reach status (500) and inventory (300); both draw the HP/MP line
        // at the top and the gold line near the bottom.
        Emulator.key(Emulator.SELECT);
        assertEquals(100, MenuScreen.screenId);
        Emulator.key(Emulator.FIRE);
        assertEquals("Continue", 0, MenuScreen.screenId);
        Emulator.key(Emulator.BACK, Emulator.DOWN, Emulator.FIRE);
        assertEquals(500, MenuScreen.screenId);
        assertTrue("HP/MP line", Emulator.lit(40, 14, 200, 34));
        assertTrue("gold line", Emulator.lit(40, 237, 200, 257));
        Emulator.key(Emulator.BACK, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        assertEquals(300, MenuScreen.screenId);
        assertTrue("HP/MP line", Emulator.lit(40, 14, 200, 34));
        assertTrue("gold line", Emulator.lit(40, 237, 200, 257));
        GameState.addInventory(4, 0, 7, false);
        // The quit confirmation's second row answers No and leaves menu 100 open. Confirming
        // instead ends in the front-end state on screen 3, with a new game state whose gold is 0.
        Emulator.key(Emulator.BACK, Emulator.UP, Emulator.FIRE, Emulator.DOWN, Emulator.FIRE);
        assertEquals("No", 100, MenuScreen.screenId);
        Emulator.key(Emulator.UP, Emulator.FIRE, Emulator.FIRE);
        assertEquals(GameDisplay.resetState, GameDisplay.state);
        assertEquals(3, MenuScreen.screenId);
        assertEquals("a new game state", 0, GameState.gold);
    }

    @Test
    public void messagesQueueAndTime() throws Exception {
        // Five messages fill the queue, and push "six" drops the oldest. That leaves 161, 162
        // (0x2), 78, "five" and "six" (0x20), which puts flag 0x2 at index 1 and 0x20 at index 4.
        synchronized (App.display) {
            int t = App.currentTime;
            at(t);
            MessageBox.showMessage((short)163);
            MessageBox.showMessage((short)0, (short)161);
            MessageBox.showMessage((short)162, 0x2);
            MessageBox.showMessage((short)0, (short)78, 0);
            MessageBox.showMessage(new StringBuffer("five"));
            assertEquals(5, MessageBox.messageCount);
            push("six", 0x20);
            assertEquals("a queue of five", 5, MessageBox.messageCount);
            assertEquals("the oldest dropped", 0x2, MessageBox.messageFlags[1]);
            assertEquals(0x20, MessageBox.messageFlags[4]);

            // Flag 0x1 empties the queue before adding, so one message remains. It lasts twice
            // 1200 ms plus the 150 ms blank, 2550 ms, so it is present at 2549 and gone at 2551.
            push("short", 0x1);
            assertEquals("0x1 clears", 1, MessageBox.messageCount);
            render(t + 2549, 1);
            assertEquals("a clearing message stays twice 1200 ms", 1, MessageBox.messageCount);
            render(t + 2551, 1);
            assertEquals(0, MessageBox.messageCount);

            at(t);
            // A short plain message lasts 1200 + 150 = 1350 ms.
            push("short", 0);
            render(t + 1349, 1);
            assertEquals(1, MessageBox.messageCount);
            render(t + 1351, 1);
            assertEquals("1200 ms and 150 ms blank", 0, MessageBox.messageCount);

            at(t);
            // 30 characters times 100 ms plus 150 gives 3150 ms.
            push(longText, 0);
            render(t + 3149, 1);
            assertEquals(1, MessageBox.messageCount);
            render(t + 3151, 1);
            assertEquals("100 ms a character", 0, MessageBox.messageCount);

            at(t);
            // With flag 0x2 the same long text expires after 1500 ms, not 3000. isMessageExpired
            // is asked directly, without a render.
            push(longText, 0x2);
            at(t + 1500);
            assertFalse(MessageBox.isMessageExpired());
            at(t + 1501);
            assertTrue("boxed is capped at 1500 ms", MessageBox.isMessageExpired());
        }
    }

    @Test
    public void longMessagesScrollAfter750ms() throws Exception {
        synchronized (App.display) {
            int t = App.currentTime;
            at(t);
            // The first render at t+100 is the reference. The band is unchanged at t+849 and moved
            // at t+950, which fits a 750 ms hold counted from that first drawing.
            push(longText, 0);
            render(t + 100, 1);
            int[] still = Emulator.pixels(0, 9, 240, 24);
            assertTrue(Emulator.lit(0, 9, 240, 33));
            render(t + 849, 1);
            assertTrue(Arrays.equals(still, Emulator.pixels(0, 9, 240, 24)));
            render(t + 950, 1);
            assertFalse("scrolled", Arrays.equals(still, Emulator.pixels(0, 9, 240, 24)));
        }
    }

    @Test
    public void begunMessagesAreCommittedWithTheirFlags() throws Exception {
        synchronized (App.display) {
            int t = App.currentTime;
            at(t);
            // beginMessage hands out a buffer that counts only after commitMessage.
            // getNextMessageBuffer commits with flags 0, and beginMessage(0x1) empties the queue
            // at once, before any commit.
            MessageBox.beginMessage(0x2).append("hi");
            assertEquals(0, MessageBox.messageCount);
            MessageBox.commitMessage();
            MessageBox.getNextMessageBuffer().append("there");
            MessageBox.commitMessage();
            assertEquals(2, MessageBox.messageCount);
            assertEquals(0x2, MessageBox.messageFlags[0]);
            assertEquals(0, MessageBox.messageFlags[1]);
            at(t + 1201);
            assertTrue(MessageBox.isMessageExpired());
            MessageBox.beginMessage(0x1);
            assertEquals("0x1 clears", 0, MessageBox.messageCount);
        }
    }

    @Test
    public void choicesKeepThreeAndExpire() throws Exception {
        // Choices are added at t, t+1000, t+2000 and t+2500, and the fourth pushes out "one". At
        // t+4001 the t+1000 choice is more than 3 s old and goes. A second check keeps two, since
        // the t+2000 choice is only 2001 ms old.
        synchronized (App.display) {
            int t = App.currentTime;
            at(t);
            MessageBox.showChoice(new StringBuffer("one"));
            at(t + 1000);
            MessageBox.showChoice((short)163);
            at(t + 2000);
            MessageBox.showChoice((short)0, (short)161);
            at(t + 2500);
            MessageBox.showChoice(new StringBuffer("four"));
            assertEquals(3, MessageBox.choiceCount);
            at(t + 4001);
            MessageBox.checkChoiceTimeout();
            assertEquals("the oldest expires after 3 s", 2, MessageBox.choiceCount);
            MessageBox.checkChoiceTimeout();
            assertEquals(2, MessageBox.choiceCount);
            // An empty buffer removes every choice instead of adding one.
            MessageBox.showChoice(new StringBuffer());
            assertEquals("empty clears", 0, MessageBox.choiceCount);

            MessageBox.showChoice(new StringBuffer("one"));
            render(t + 4001, 2);
            assertEquals("hidden in the plain game view", 0, Emulator.pixel(225, 175));
            Config.option = 1;
            render(t + 4001, 2);
            assertEquals("popup", 0x6633CC, Emulator.pixel(225, 175));
            MessageBox.clearChoices();
            assertEquals(0, MessageBox.choiceCount);
        }
    }

    @Test
    public void targetNameBoxesAndFocusBar() throws Exception {
        synchronized (App.display) {
            int t = App.currentTime;
            // A category 2 unit at full health draws its name right of the icon and a green bar.
            // At 10 of 100 (a third or less) the bar is red and too short to reach x 84; at 50 it
            // is orange. Each change is drawn at +1 and again about 300 ms later, and the sample
            // comes from the later render.
            Unit unit = new Unit();
            unit.type.category = 2;
            unit.type.baseNameId = 99;
            unit.nameId = 1;
            unit.info.stats.maximum = unit.info.stats.current = 100;
            GameState.target = unit;
            render(t, 1);
            assertSame(unit, MessageBox.focusedUnit);
            assertTrue("name after the icon", Emulator.lit(27, 9, 100, 33));
            assertEquals("a full bar is green", 0x00FF00, Emulator.pixel(72, 50));
            unit.info.stats.current = 10;
            render(t + 1, 1);
            render(t + 300, 1);
            assertEquals("a third or less is red", 0xFF0000, Emulator.pixel(72, 50));
            assertEquals(0, Emulator.pixel(72 + 4 * 3, 50));
            unit.info.stats.current = 50;
            render(t + 301, 1);
            render(t + 600, 1);
            assertEquals("between is orange", 0xFF8800, Emulator.pixel(72, 50));

            // Category 12 with status 0x40000 and info flag 0x100 draws a grey box at (120, 56),
            // as does category 7 with subtype 2.
            unit.type.category = 12;
            unit.statusFlags = 0x40000;
            unit.info.flags = 0x100;
            render(t + 601, 1);
            assertEquals("boxed", 0xAAAAAA, Emulator.pixel(120, 56));

            unit.type.category = 7;
            unit.type.subtype = 1;
            unit.statusFlags = 4;
            render(t + 602, 1);
            assertTrue("kind 143 of group 1", Emulator.lit(60, 9, 170, 33));
            // For category 7 subtype 1, status 5 moves the drawn name to x 2..44, and the 60..170
            // band stays dark.
            unit.statusFlags = 5;
            render(t + 603, 1);
            assertTrue(Emulator.lit(2, 9, 44, 33));
            assertFalse("another kind", Emulator.lit(60, 9, 170, 33));
            unit.type.subtype = 2;
            render(t + 604, 1);
            assertEquals("boxed", 0xAAAAAA, Emulator.pixel(120, 56));
        }
        StringBuffer sb = new StringBuffer();
        // The id packs 3 above the low ten bits and 10 in them: 3 << 10 | 10 = 3082.
        GameDisplay.appendName(10 | 3 << 10, sb);
        assertEquals("a variant of the name", "Merchant", sb.toString());
    }

    @Test
    public void pendingTexts() throws Exception {
        synchronized (App.display) {
            // pendingText is drawn at the top centre. With three tempText lines the first line
            // sits at y 250..268, and a single line sits at 274..292.
            MessageBox.pendingText.append("TOP");
            MessageBox.tempText.append("a\nb\nc");
        }
        Emulator.frame();
        assertTrue(Emulator.lit(99, 1, 141, 25));
        assertTrue("three lines start 72 px up", Emulator.lit(110, 250, 130, 268));
        synchronized (App.display) {
            MessageBox.tempText.setLength(0);
            MessageBox.tempText.append("a");
        }
        Emulator.frame();
        assertFalse(Emulator.lit(110, 250, 130, 268));
        assertTrue(Emulator.lit(110, 274, 130, 292));
    }

    // ---- the text rules ----

    @Test
    public void wrapCountAndFormat() {
        StringBuffer out = new StringBuffer();
        // Width 7 breaks "aaa bbb ccc" at a space and marks the break with '|'.
        TextUtil.wrap(new StringBuffer("aaa bbb ccc"), 7, out);
        assertEquals("aaa bbb|ccc", out.toString());
        out.setLength(0);
        // With 1 as the fourth argument the leading x is absent from the output. A '|' in the
        // input becomes a line break, and an over-long word is cut every 4 characters.
        TextUtil.wrapLines(new StringBuffer("xabcdefghij k|l"), 4, out, 1, '\n', null);
        assertEquals("a word longer than a line breaks inside", "abcd\nefgh\nij k\nl", out.toString());
        assertEquals(4, TextUtil.countLines(out));
        assertEquals(4, TextUtil.longestLine(out));
        // normalize turns every line break into a space.
        TextUtil.normalize(out);
        assertEquals("abcd efgh ij k l", out.toString());

        // %0 takes the only argument, and %1, which has no argument, is left as it stands.
        GameDisplay.clearArgs();
        GameDisplay.addArg(Integer.valueOf(5));
        StringBuffer sb = new StringBuffer("%0 and %1");
        TextUtil.format(sb);
        assertEquals("5 and %1", sb.toString());
    }
}
