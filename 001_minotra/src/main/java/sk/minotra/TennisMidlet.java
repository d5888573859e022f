package sk.minotra;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The tennis game's MIDlet. Its first screen is the menus; it switches between the match, screen
 * 0, and the menus, screen 1.
 */
public final class TennisMidlet extends MIDlet {
    public static TennisMidlet instance;
    private AppMidlet canvas;

    public TennisMidlet() {
        instance = this;
    }

    protected void startApp() {
        if (canvas == null) {
            Resources.init(this, "/tennis/");
            canvas = new AppMidlet();
            showScreen(1, null);
        } else {
            canvas.showNotify();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
        canvas.hideNotify();
    }

    protected void destroyApp(boolean unconditional) {
        canvas.stop();
    }

    /**
     * Leaves the screen shown and enters the one with the index before it returns, so that the
     * caller may set up the new screen at once. Neither screen takes an argument.
     */
    public void showScreen(int index, Object arg) {
        canvas.show(index);
    }

    /** Ends the game. */
    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
