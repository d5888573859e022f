package sk.minotra;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import sk.minotra.audio.AudioPlayer;
import sk.minotra.screen.InputListener;
import sk.minotra.screen.Screen;
import sk.minotra.storage.RecordStore;
import sk.minotra.text.Localization;
import sk.minotra.util.Input;

/**
 * The tennis game's canvas, despite its name. It runs the frame loop, paints the screen shown and
 * hands it the keys. Its statics are what the two tennis screens share: the screen size, the texts
 * of the chosen language, the sound, and the championship that the record store keeps.
 */
public final class AppMidlet extends Canvas implements Runnable {
    public static int screenWidth;
    public static int screenHeight;
    /** The texts of the language chosen in the menus. */
    public static Localization strings;
    /** Plays the music, track 0. */
    public static AudioPlayer sound;
    /**
     * Whether the game is played by touch. The phone here reports pointer events, but neither
     * tennis screen handles the pointer: by touch the menus would start with no row selected, and
     * the match would wait for the pointer to steer the player. So the game is played with keys.
     */
    public static boolean touch = false;
    private static RecordStore store;
    /** Screen 1. */
    private final Screen menu;
    /**
     * Screen 0, built for each match: its constructor gives the match its defaults (no tie break,
     * no fault, first service side, no intro...), which init does not set again.
     */
    private InputListener match;
    /** The screen shown: 0 the match, 1 the menus, -1 none yet. */
    private int shown = -1;
    private volatile boolean running = true;
    private volatile boolean framePending;
    private boolean hidden;
    private boolean musicStopped;

    public AppMidlet() {
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        Input.canvas = this;
        sound = new AudioPlayer(1);
        sound.load(new String[] {"/tennis.mid"}, new byte[] {0}, new byte[] {0});
        menu = new MenuScreen(this);
        // A frame every 40 ms, run on the event thread between the keys and the paints.
        new Thread() {
            public void run() {
                while (running) {
                    if (!framePending) {
                        framePending = true;
                        Display.getDisplay(TennisMidlet.instance).callSerially(AppMidlet.this);
                    }
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }.start();
    }

    /** Reads the saved championship, when there is one, over the one at hand. */
    public static void loadState() {
        // A new store reads its record at its first open.
        store = new RecordStore("championship", new Settings());
        store.openConfigStore();
    }

    /** Keeps the championship at hand. */
    public static void saveState() {
        Settings.savedProgress = 0;
        store.save();
    }

    /** Leaves the screen shown, then enters screen index: 0 the match, 1 the menus. */
    void show(int index) {
        if (shown == 0) {
            match.dispose();
        } else if (shown == 1) {
            menu.onHide();
        }
        shown = index;
        if (index == 0) {
            match = new GameScreen(this);
            match.init();
        } else {
            menu.onEnter();
        }
    }

    /** Ends the frame loop and the music. */
    void stop() {
        running = false;
        sound.stop();
    }

    /** One frame of the screen shown; it asks for its repaint. */
    public void run() {
        framePending = false;
        if (shown == 0) {
            match.update();
        } else if (shown == 1) {
            menu.update();
        }
    }

    protected void paint(Graphics g) {
        if (shown == 0) {
            match.paint(g);
        } else if (shown == 1) {
            menu.paint(g);
        }
    }

    protected void keyPressed(int key) {
        Input.keyPressed(key);
        if (shown == 0) {
            match.keyPressed(key);
        } else {
            menu.onKeyPressed(key);
            menu.handleKeys(key);
        }
    }

    protected void keyRepeated(int key) {
        if (shown == 0) {
            match.keyRepeated(key);
        }
    }

    protected void keyReleased(int key) {
        Input.keyReleased(key);
    }

    /** A call or another application covers the game: a match pauses, and the music stops. */
    protected void hideNotify() {
        if (hidden) {
            return;
        }
        hidden = true;
        if (shown == 0) {
            GameScreen.pause();
        }
        musicStopped = sound.isPlaying();
        sound.stop();
    }

    /** Back in view: music stopped by hideNotify starts again 10 frames on. */
    protected void showNotify() {
        if (!hidden) {
            return;
        }
        hidden = false;
        if (musicStopped && shown == 0) {
            GameScreen.timer = 10;
        } else if (musicStopped) {
            MenuScreen.musicTimer = 10;
        }
    }
}
