/*
 * Runs one headless MicroEmulator copy of App for all the tests in a JVM and drives it like a
 * user. start launches it, and each input helper sends an event to App.display and then blocks in
 * frame until the frame loop has moved App.currentTime on. Test-side changes to game state and
 * every read of the canvas's offscreen buffer happen while holding App.display's lock, so a check
 * never sees a frame that is half drawn.
 */
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.app.Headless;

/**
 * Starts the real App once in MicroEmulator's headless device and drives it as a user would:
 * keys, pointer presses and the pixels of the drawn frame.
 */
public final class Emulator {

    /**
     * Negative values go to keyPressed as device key codes; STAR and POUND are the character codes
     * of '*' and '#'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SELECT = -6, BACK = -7, STAR = 42, POUND = 35;
    static int firstScreen;

    /**
     * The synchronized null check on App.display launches the app once per JVM, so every test
     * class can call start. The 240x320 device size matches the rectangles the tests clear and
     * sample.
     */
    static synchronized void start() throws Exception {
        if (App.display == null) {
            Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "App"});
            firstScreen = MenuScreen.screenId;
        }
        frame();
    }

    /** Waits until the loop has drawn a whole frame; fails when it has stopped. */
    static void frame() throws InterruptedException {
        // Two advances are awaited because the first may end a frame that began before the input.
        // Each wait polls up to 400 times at 5 ms, about 2 s, before it fails.
        for (int n = 0; n < 2; ++n) {
            int before = App.currentTime;
            for (int i = 0; i < 400 && App.currentTime == before; ++i)
                Thread.sleep(5);
            assertTrue("the frame loop runs", App.currentTime != before);
        }
    }

    static void key(int... codes) throws InterruptedException {
        for (int code : codes) {
            App.display.keyPressed(code);
            frame();
        }
    }

    /**
     * Each character is sent as its own code, so '1' arrives as key 49.
     */
    static void digits(String s) throws InterruptedException {
        for (int i = 0; i < s.length(); ++i)
            key(s.charAt(i));
    }

    static void touch(int x, int y) throws InterruptedException {
        App.display.pointerPressed(x, y);
        frame();
    }

    static void front() throws InterruptedException {
        synchronized (App.display) {
            GameDisplay.switchState(GameDisplay.resetState, true);
        }
        frame();
    }

    static void game() throws InterruptedException {
        synchronized (App.display) {
            GameDisplay.switchState(4, true);
        }
        frame();
    }

    static String text(int id) {
        StringBuffer sb = new StringBuffer();
        GameDisplay.appendText(id, sb);
        return sb.toString();
    }

    /**
     * Reads GameCanvas's private offscreen buffer through reflection. The mask drops alpha so
     * pixels compare against plain RGB values such as 0xCC0000.
     */
    static int[] pixels(int x, int y, int w, int h) throws Exception {
        Field buffer = GameCanvas.class.getDeclaredField("offscreenBuffer");
        buffer.setAccessible(true);
        int[] rgb = new int[w * h];
        synchronized (App.display) {
            ((Image)buffer.get(App.display)).getRGB(rgb, 0, w, x, y, w, h);
        }
        for (int i = 0; i < rgb.length; ++i)
            rgb[i] &= 0xFFFFFF;
        return rgb;
    }

    static int pixel(int x, int y) throws Exception {
        return pixels(x, y, 1, 1)[0];
    }

    /** Whether any white pixel (text) lies in the box. */
    static boolean lit(int x0, int y0, int x1, int y1) throws Exception {
        // The box is half-open: lit(85, 295, 112, 319) reads 27 by 24 pixels.
        int[] rgb = pixels(x0, y0, x1 - x0, y1 - y0);
        for (int i = 0; i < rgb.length; ++i)
            if (rgb[i] == 0xFFFFFF)
                return true;
        return false;
    }
}
