/*
 * MIDlet entry point: startApp builds the single GameDisplay canvas, makes it current, sets up the
 * message box and menu, enters the front-end state with a fresh game, then starts the frame
 * thread. destroyApp only clears the running flag, and that thread then ends the MIDlet itself.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class App extends MIDlet {

    public static App instance;
    public static GameDisplay display;
    public static int time;
    public static int currentTime;
    private static long startTime;

    protected final void startApp() {
        // A repeated startApp, such as after a pause, keeps the existing display and frame thread.
        if (display != null)
            return;
        instance = this;
        startTime = System.currentTimeMillis();
        display = new GameDisplay();
        Display.getDisplay(this).setCurrent(display);
        MessageBox.init();
        MenuScreen.reset();
        GameDisplay.switchState(GameDisplay.resetState, true);
        display.start();
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        GameDisplay.setRunning(false);
    }

    /**
     * Milliseconds since startApp; the int cast wraps after about 24.8 days.
     */
    public static final int readTimer() {
        return (int)(System.currentTimeMillis() - startTime);
    }
}
