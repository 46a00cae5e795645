/*
 * Full-screen canvas that owns the frame loop, input and all drawing. The constructor sizes shared
 * rectangles and touch zones from the screen and loads texts and images into static fields read by
 * the menu and message box. start then runs a thread that, every 40 ms under the canvas lock,
 * updates App's clock, clears if needed, paints the menu screen or the game view, adds overlays
 * and flushes. Key presses are synchronized on the same canvas and touches become key codes, so
 * menu input never runs mid-paint. Text ids are group << 10 | index, drawn on a fixed 14 by 24 px
 * grid.
 */
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameDisplay extends GameCanvas implements Runnable {

    public static Graphics graphics;
    public static int[] viewport;
    public static int[] viewRect;
    public static int[] screenRect;
    public static int[] canvasRect;
    public static int[] clipArea;
    public static int[] menuArea;
    public static int[] mapRect;
    public static int centerX;
    public static int lineWidth;
    public static int menuLineWidth;
    public static int visibleChars;
    public static int wrapWidth;
    public static int choiceWrapWidth;
    public static boolean softKeyBar = false;

    /**
     * Set by requestRepaint and requestUpdate; run clears the canvas while it is set and resets it
     * after each frame.
     */
    public static boolean fullRedraw = true;
    public static int[] bounceOffsets = {0, 2, 4, 2};
    public static Image pointer;
    public static Image leftPointer;
    public static Image alertArrows;

    /**
     * Shared scratch buffer; drawOverlays and MenuItem.appendHelp reset it before use, so no
     * caller can keep text in it across those calls.
     */
    public static StringBuffer textBuffer = new StringBuffer(256);
    public static StringBuffer centerBuffer = new StringBuffer(64);
    public static StringBuffer wrapBuffer = new StringBuffer(1024);
    /**
     * Values for %N placeholders, filled by addArg and read by TextUtil.format through loadText;
     * they stay until clearArgs.
     */
    public static Vector args = new Vector();

    /**
     * switchState callers use 2 (resetState) for the front end and 4 for the game view.
     */
    public static int state = 0;
    public static int resetState = 2;
    public static boolean allowReenter = false;
    /**
     * Help page of screen 26, kept by ScreenHost between 0 and its last page.
     */
    public static int messagePage = 0;
    public static int statusFlags = 0;
    /**
     * Nonzero turns audio on in applySettings; screens 24 and 119 start their toggle from it.
     */
    public static int settingValue = 1;
    public static int cursorX = 0;
    public static int cursorY = 0;

    // Each zone is x, y, width, height and the key code a press there stands for.
    public static int[] touchZones;

    /**
     * Text group holding the names appendName reads.
     */
    private static final int namesGroup = 1;
    // Glyphs of the game's own characters 0x80 to 0x89: fill, HP, MP, marker and strike-out.
    private static final String glyphs = "-    +*> -";
    /**
     * Colour drawString uses; drawColoredString changes it for one call and then restores white.
     */
    private static int textColor = 0xFFFFFFFF;
    /**
     * Loaded texts keyed by Integer(group << 10 | index).
     */
    private static Hashtable texts = new Hashtable();
    private static Random random = new Random();
    private static Font font;
    /**
     * Checked by the frame thread each loop; once false, run ends and destroys the MIDlet.
     */
    private static boolean running = false;
    /**
     * Frames counted since fpsTime; fps keeps the count of the last finished second.
     */
    private static int frames = 0;
    private static int fps = 0;
    private static int fpsTime = 0;

    /**
     * Must run before anything draws: graphics, font and every shared rectangle and image are
     * static fields set only here.
     */
    public GameDisplay() {
        // false keeps keyPressed called for the game keys; true would suppress those key events.
        super(false);
        setFullScreenMode(true);
        graphics = getGraphics();
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
        graphics.setFont(font);

        int w = getWidth();
        int h = getHeight();
        // viewRect and viewport are one array, so a change through either shows in both.
        viewRect = viewport = new int[] {0, 0, w, h};
        screenRect = new int[] {0, 0, w, h};
        canvasRect = new int[] {0, 0, w, h};
        clipArea = new int[] {0, 0, w, h};
        menuArea = new int[] {0, 0, w, h};
        // The map lies between the 40 px top panel and the 36 px bottom HUD.
        mapRect = new int[] {0, 40, w, h - 40 - 36};
        centerX = w / 2;
        // Characters a line at 14 px each; a 240 px screen gives 17.
        lineWidth = visibleChars = wrapWidth = w / 14;
        // Wrapped rows start at x 1 and keep clear of the 6 px scrollbar.
        menuLineWidth = (w - 7) / 14;
        // Choices wrap two characters narrower, 15 on a 240 px screen.
        choiceWrapWidth = lineWidth - 2;
        // Top quarter is key -1, the middle half splits into thirds -3, -5 and -4, and the bottom
        // quarter into -6, -2 and -7 from left to right. pointerPressed takes the first zone that
        // matches.
        touchZones = new int[] {
            0, 0, w, h / 4, -1,
            0, h / 4, w / 3, h / 2, -3,
            w / 3, h / 4, w / 3, h / 2, -5,
            w - w / 3, h / 4, w / 3, h / 2, -4,
            w / 4, h - h / 4, w / 2, h / 4, -2,
            0, h - h / 4, w / 4, h / 4, -6,
            w - w / 4, h - h / 4, w / 4, h / 4, -7
        };

        loadTexts();
        pointer = loadImage("pointer");
        leftPointer = loadImage("leftPointer");
        alertArrows = loadImage("alertArrows");
        ScreenHost.titleImage = loadImage("title");
        MessageBox.statusIcons = loadImage("statusIcons");
        MessageBox.hintIcon = loadImage("hintIcon");
        MessageBox.iconSheet = loadImage("iconSheet");
        MessageBox.barLeft = loadImage("barLeft");
        MessageBox.barCenter = loadImage("barCenter");
        MessageBox.barRight = loadImage("barRight");
        MessageBox.barTile = loadImage("barTile");
        MessageBox.arrowTile = loadImage("arrowTile");
        MessageBox.valueIcon = loadImage("valueIcon");
        MessageBox.panelImage = loadImage("panel");
        // Width of one complete bar: its left, centre and right pieces side by side.
        MessageBox.barImageWidth = MessageBox.barLeft.getWidth() + MessageBox.barCenter.getWidth() + MessageBox.barRight.getWidth();
    }

    /**
     * Images load from the jar root as /name.png; a missing one stops construction with a
     * RuntimeException.
     */
    private static final Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (java.io.IOException e) {
            throw new RuntimeException("missing image " + name);
        }
    }

    /**
     * Each line of text.txt is "group index text". The text is kept under textBase(group) << 10 |
     * index.
     */
    private final void loadTexts() {
        StringBuffer all = new StringBuffer(4096);
        try {
            // Read as UTF-8, one character at a time, into a single buffer before parsing.
            InputStreamReader reader = new InputStreamReader(getClass().getResourceAsStream("/text.txt"), "UTF-8");
            for (int c = reader.read(); c != -1; c = reader.read())
                all.append((char)c);
            reader.close();
        } catch (java.io.IOException e) {
            throw new RuntimeException("missing text.txt");
        }
        String s = all.toString();
        // Each pass handles one line; a last line without '\n' ends at the string's end.
        for (int start = 0, end; start < s.length(); start = end + 1) {
            end = s.indexOf('\n', start);
            if (end < 0)
                end = s.length();
            int first = s.indexOf(' ', start);
            int second = s.indexOf(' ', first + 1);
            // Lines lacking two spaces before their end are skipped; a non-numeric group or index
            // throws NumberFormatException. For example "50 6 On" stores "On" under 50 << 10 | 6 =
            // 51206.
            if (first > start && second > first && second < end)
                texts.put(new Integer(textBase(Integer.parseInt(s.substring(start, first))) << 10 | Integer.parseInt(s.substring(first + 1, second))), s.substring(second + 1, end));
        }
    }

    /**
     * Starts the frame thread; it keeps looping until running is cleared.
     */
    public final void start() {
        running = true;
        new Thread(this).start();
    }

    public static final void setRunning(boolean value) {
        running = value;
    }

    public final void run() {
        while (running) {
            synchronized (this) {
                // Both clocks take one reading a frame, so everything drawn in it sees the same
                // time.
                App.time = App.currentTime = App.readTimer();
                // The game view has no map of its own, so it is cleared every frame.
                if (fullRedraw || MenuScreen.screenId == 0) {
                    graphics.setClip(clipArea[0], clipArea[1], clipArea[2], clipArea[3]);
                    setColor(0xFF000000);
                    fillRect(0, 0, canvasRect[2], canvasRect[3]);
                }
                if (MenuScreen.screenId != 0) {
                    MenuScreen.paint();
                } else {
                    MessageBox.render(3);
                    MessageBox.drawPendingTexts();
                }
                fullRedraw = false;
                drawOverlays();
            }
            // Flushes after the lock is released, so key handling can run during the copy to the
            // screen.
            flushGraphics();
            try {
                // The 40 ms sleep caps the loop near 25 frames a second.
                Thread.sleep(40L);
            } catch (InterruptedException ignored) {}
        }
        // Once running is false, this thread ends the MIDlet; destroyApp only clears the flag.
        App.instance.notifyDestroyed();
    }

    /**
     * fps is refreshed once App.currentTime is 1000 ms past fpsTime; 25 frames counted by then
     * give fps 25.
     */
    private static final void drawOverlays() {
        ++frames;
        if (App.currentTime - fpsTime >= 1000) {
            fps = frames;
            frames = 0;
            fpsTime = App.currentTime;
        }
        if (Options.showTouchZones) {
            setColor(0xFF00FF00);
            for (int i = 0; i < touchZones.length; i += 5)
                drawRect(touchZones[i], touchZones[i + 1], touchZones[i + 2] - 1, touchZones[i + 3] - 1);
        }
        if (Options.showFps) {
            textBuffer.setLength(0);
            textBuffer.append(fps);
            // Anchor 9 is top and right: the count is right-aligned 2 px from the right edge.
            drawText(textBuffer, canvasRect[2] - 2, 1, 9);
        }
    }

    /**
     * Every frame redraws the whole view, so a request only has the canvas cleared first.
     */
    public static final void requestRepaint() {
        fullRedraw = true;
    }

    /**
     * The parts asked for are ignored; the whole view is redrawn as with requestRepaint.
     */
    public static final void requestUpdate(int parts) {
        fullRedraw = true;
    }

    /**
     * Pushes the back buffer now, apart from the frame loop's own flush.
     */
    public static final void flushScreen() {
        App.display.flushGraphics();
    }

    /**
     * A reset starts a new game state. The front end (resetState) then shows the main menu through
     * MenuScreen.refreshMenu, and state 4 the game view.
     */
    public static final void switchState(int newState, boolean reset) {
        if (reset)
            GameState.reset();
        state = newState;
        // Every switch drops to screen 0, where run paints the game view and keys only open menu
        // 100.
        MenuScreen.setScreen(0);
    }

    public static final void applySettings() {
        // Audio follows settingValue: 0 stops the track, anything else lets play start one.
        Audio.setEnabled(settingValue != 0);
    }

    /**
     * Uniform value from 0 to n - 1; n must be positive or Random throws.
     */
    public static final int randomInt(int n) {
        return random.nextInt(n);
    }

    // ---- keys ----

    public static final int keyAction(int keyCode) {
        switch (keyCode) {
            case -1: return 1;
            case -2: return 2;
            case -3: return 3;
            case -4: return 4;
            case -7: return 5;
            case -5: return 6;
            case -6: return 7;
            default: return 0;
        }
    }

    /**
     * Synchronized on the canvas like the painting in run, so menu state never changes mid-frame.
     */
    protected final synchronized void keyPressed(int keyCode) {
        int action = keyAction(keyCode);
        // In the game view only actions 5 to 7 matter, and each opens menu screen 100.
        if (MenuScreen.screenId == 0) {
            if (action >= 5)
                MenuScreen.setScreen(100);
        } else if ((MenuScreen.items[MenuScreen.selectedIndex].flags & 0x10) != 0)
            MenuScreen.handleTextKey(keyCode);
        else if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            // Codes 6969 and 1711 change the rows of screen 200, so it is built again.
            if (MenuScreen.handleKey(keyCode - KEY_NUM0) && MenuScreen.screenId == 200)
                MenuScreen.setScreen(200);
        } else if (action == 1)
            MenuScreen.selectPrevious();
        else if (action == 2)
            MenuScreen.selectNext();
        else if (action == 3)
            MenuScreen.pageUp();
        else if (action == 4)
            MenuScreen.pageDown();
        else if (action == 5)
            MenuScreen.goBack();
        else if (action != 0)
            MenuScreen.selectCurrent();
    }

    /**
     * Presses the key code of the first zone holding the point; a point outside every zone does
     * nothing.
     */
    protected final void pointerPressed(int x, int y) {
        for (int i = 0; i < touchZones.length; i += 5) {
            // Left and top edges are inclusive, right and bottom exclusive; on a 240 px wide
            // screen (120,10) lies in the top zone and becomes key -1.
            if (x >= touchZones[i] && y >= touchZones[i + 1] && x < touchZones[i] + touchZones[i + 2] && y < touchZones[i + 1] + touchZones[i + 3]) {
                keyPressed(touchZones[i + 4]);
                return;
            }
        }
    }

    // ---- text ----

    public static final int textBase(int group) {
        return group;
    }

    public static final void addArg(Object arg) {
        args.addElement(arg);
    }

    public static final void clearArgs() {
        args.removeAllElements();
    }

    /**
     * An unknown id appends nothing, so a missing text shows as blank rather than failing.
     */
    public static final void appendText(int id, StringBuffer sb) {
        String text = (String)texts.get(new Integer(id));
        if (text != null)
            sb.append(text);
    }

    /**
     * Arguments must be added before the call; format runs over all of sb, so placeholders already
     * in it are replaced too.
     */
    public static final void loadText(int group, int index, StringBuffer sb) {
        appendText(textBase(group) << 10 | index, sb);
        TextUtil.format(sb);
    }

    /**
     * The low 10 bits pick a name and the bits above them one of its consecutive variants.
     */
    public static final void appendName(int id, StringBuffer sb) {
        // For example id 2051 = 2 << 10 | 3 gives name 3 + 2 = 5, text 1 << 10 | 5 = 1029.
        appendText(textBase(namesGroup) << 10 | ((id & 0x3FF) + (id >> 10)), sb);
    }

    // ---- drawing; anchors are 1 top, 2 bottom, 4 left, 8 right, 16 h-centre, 32 v-centre ----

    private static final int anchorX(int x, int width, int anchor) {
        if ((anchor & 16) != 0)
            return x - width / 2;
        return (anchor & 8) != 0 ? x - width : x;
    }

    /**
     * Vertical centre (32) wins over bottom (2); otherwise y is the top.
     */
    private static final int anchorY(int y, int height, int anchor) {
        if ((anchor & 32) != 0)
            return y - height / 2;
        return (anchor & 2) != 0 ? y - height : y;
    }

    public static final void setColor(int color) {
        graphics.setColor(color);
    }

    public static final void fillRect(int x, int y, int w, int h) {
        graphics.fillRect(x, y, w, h);
    }

    public static final void drawRect(int x, int y, int w, int h) {
        graphics.drawRect(x, y, w, h);
    }

    public static final void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    /**
     * Anchors are resolved here, so Graphics always gets top-left.
     */
    public static final void drawImage(Image image, int x, int y, int anchor) {
        graphics.drawImage(image, anchorX(x, image.getWidth(), anchor), anchorY(y, image.getHeight(), anchor), Graphics.TOP | Graphics.LEFT);
    }

    public static final void drawRegion(Image image, int srcX, int srcY, int w, int h, int x, int y, int anchor) {
        graphics.drawRegion(image, srcX, srcY, w, h, 0, anchorX(x, w, anchor), anchorY(y, h, anchor), Graphics.TOP | Graphics.LEFT);
    }

    public static final void drawText(StringBuffer sb, int x, int y, int anchor) {
        drawString(sb.toString(), x, y, anchor);
    }

    public static final void drawSubstring(String s, int x, int y, int anchor, int start, int length) {
        // length may run past the end; it is clipped to the string.
        drawString(s.substring(start, Math.min(s.length(), start + length)), x, y, anchor);
    }

    /**
     * Draws from start to the end of s in color, then restores white for later text.
     */
    public static final void drawColoredString(String s, int x, int y, int anchor, int start, int color) {
        textColor = color;
        drawSubstring(s, x, y, anchor, start, s.length());
        textColor = 0xFFFFFFFF;
    }

    /**
     * Text is 14 px a character and 24 px a line, with lines broken at '\n' and '|'.
     */
    public static final void drawString(String s, int x, int y, int anchor) {
        // The caller's colour is saved and restored at the end, so text never changes later fills.
        int color = graphics.getColor();
        graphics.setColor(textColor);
        int lines = 1;
        // The line count sizes the block for vertical anchoring: "A|B" is 2 lines, 48 px, so
        // centring at y 100 starts the block at 76.
        for (int i = 0; i < s.length(); ++i)
            if (TextUtil.isSeparator(s.charAt(i)))
                ++lines;
        // Each line sits centred in its 24 px row by half the spare font height.
        y = anchorY(y, 24 * lines, anchor) + (24 - font.getHeight()) / 2;
        // start <= length lets a trailing separator give a last empty line, matching the count
        // above.
        for (int start = 0, end; start <= s.length(); start = end + 1, y += 24) {
            for (end = start; end < s.length() && !TextUtil.isSeparator(s.charAt(end)); ++end)
                ;
            // Each line is anchored by its own width, so centred lines centre separately.
            int left = anchorX(x, 14 * (end - start), anchor);
            for (int i = start; i < end; ++i) {
                char c = s.charAt(i);
                if (c >= '\u0080' && c <= '\u0089')
                    c = glyphs.charAt(c - '\u0080');
                // Each character is centred in its 14 px cell, so spacing stays fixed whatever the
                // font's widths.
                graphics.drawChar(c, left + 14 * (i - start) + 7, y, Graphics.TOP | Graphics.HCENTER);
            }
        }
        graphics.setColor(color);
    }

    /**
     * Style 0 and any other style fill with different colours; the light outline sits 2 px inside.
     */
    public static final void drawFrame(int x, int y, int w, int h, byte style) {
        setColor(style == 0 ? 0xFF101830 : 0xFF281810);
        fillRect(x, y, w, h);
        setColor(0xFFAAAAAA);
        drawRect(x + 2, y + 2, w - 5, h - 5);
    }

    /**
     * x is the bar's right edge; the thumb spans rows first to last of total, so h 200 and rows 10
     * to 15 of 40 put it at y + 50, 25 px long. A total of 0 throws ArithmeticException.
     */
    public static final void drawScrollbar(int x, int y, int h, int first, int last, int total, int visible) {
        setColor(0xFF444444);
        fillRect(x - 6, y, 6, h);
        setColor(0xFFAAAAAA);
        fillRect(x - 6, y + h * first / total, 6, h * (last - first) / total);
    }
}
