package sk.minotra.menu;

import javax.microedition.lcdui.Graphics;

import sk.minotra.MainCanvas;

/**
 * The step between the language and the main menu: the game portal's client is started and takes
 * the screen, and once it gives the screen back the main menu opens.
 */
public final class FocusState implements Screen {
    /** True from the hand-over until the portal gives the screen back. */
    public static boolean pending;
    private MainCanvas canvas;

    public FocusState(MainCanvas canvas) {
        this.canvas = canvas;
    }

    public final void load() {
        pending = true;
        MainCanvas.initLeaderboard();
    }

    public final void update(long delta) {
        if (!pending) {
            canvas.switchScreen(new MainMenuScreen(canvas));
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    public final void keyPressed(int keyCode) {
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerDragged(int x, int y) {
    }

    public final void keyReleased(int keyCode) {
    }

    public final void release() {
    }

    public final void onHide() {
    }

    public final void handleInput() {
    }
}
