/*
 * Shows eight language flags in a grid of two columns and four rows, and moves a cursor image
 * between them with keys or picks one by touch. load() must run before paint(), because it loads
 * the images and computes the flag rectangles and cursor area that paint() and the input handlers
 * read. keyPressed() changes selectedIndex one cell at a time. On the confirm action it applies
 * languageCodes[selectedIndex] and switches to a FocusState screen. Pointer presses reuse that
 * path by feeding key '5' to the canvas, and dragging off the chosen flag clears that key.
 */
package sk.minotra.menu;

import javax.microedition.lcdui.Graphics;

import sk.minotra.Resources;
import sk.minotra.MainCanvas;

/**
 * The game's language selection screen.
 */
public final class LanguageScreen implements Screen {
    private MainCanvas canvas;
    /** ID array for the Flag resource image. */
    private static int[] flagImageIds = {5, 6, 7, 8, 9, 10, 11, 12};
    /** Language code array. */
    private static String[] languageCodes = {"en", "de", "fr", "it", "es", "pt", "ru", "sk"};
    /** Array containing the clickable regions of each language flag element. */
    private sk.minotra.util.Rect[] itemAreas = new sk.minotra.util.Rect[LanguageScreen.flagImageIds.length];
    /** The graphics cursor. */
    private sk.minotra.util.Rect cursorArea;
    /** Index of the currently selected language flag. */
    private int selectedIndex;

    public LanguageScreen(MainCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Loads all of the flag images and calculates language flag positioning.
     */
    public final void load() {
        // Image 3 is the cursor drawn in paint(); release() unloads this same list.
        Resources.loadImages(new int[]{5, 6, 7, 8, 9, 10, 11, 12, 3});
        int flagImageWidth = Resources.images[5].getWidth();
        int flagImageHeight = Resources.images[5].getHeight();
        // Every flag is assumed to be the size of image 5. The leftover width is split into three
        // equal gaps around two columns, and the leftover height into five gaps around four rows;
        // for example, a 240-wide screen with 80-wide flags gives (240 - 160) / 3 = 26.
        int flagXSpacing = (MainCanvas.screenWidth - (flagImageWidth << 1)) / 3;
        int flagYSpacing = (MainCanvas.screenHeight - (flagImageHeight << 2)) / 5;

        for (int index = 0; index < flagImageIds.length; ++index) {
            // Column is index % 2 and row is index / 2; with the numbers above, index 3 lands at x
            // = 26 + 1 * (80 + 26) = 132 in the second row.
            this.itemAreas[index] = new sk.minotra.util.Rect(flagXSpacing + index % 2 * (flagImageWidth + flagXSpacing), flagYSpacing + index / 2 * (flagImageHeight + flagYSpacing), flagImageWidth, flagImageHeight);
        }

        this.cursorArea = new sk.minotra.util.Rect(0, 0, Resources.images[3].getWidth(), Resources.images[3].getHeight());
        // Each load starts on the first flag, and moveCursor() then places the cursor there.
        selectedIndex = 0;
        moveCursor();
    }

    /**
     * Frees memory and unloads resources.
     */
    public final void release() {
        Resources.unloadImages(new int[]{5, 6, 7, 8, 9, 10, 11, 12, 3});
    }

    public final void onHide() {
    }

    public final void handleInput() {
    }

    /**
     * Helper function that moves the in-game cursor over the selected item.
     */
    private void moveCursor() {
        // While the pointer is down, paint() hides the cursor, so its position is left unchanged.
        if (MainCanvas.pointerDown) {
            return;
        }
        // The cursor image's top-left corner goes to the flag's centre, not over the whole flag.
        cursorArea.x = itemAreas[selectedIndex].centerX();
        cursorArea.y = itemAreas[selectedIndex].centerY();
    }

    public final void update(long time) {
    }


    public final void keyPressed(int key) {
        // Actions 3 and 4 switch between the two columns of a row, and actions 1 and 2 step two
        // indices to move a row, staying within rows 0 to 3; at an edge nothing changes.
        if (sk.minotra.util.Input.isAction(3, key)) {
            if (selectedIndex % 2 == 1) {
                --selectedIndex;
                this.moveCursor();
            }
        } else if (sk.minotra.util.Input.isAction(4, key)) {
            if (selectedIndex % 2 == 0) {
                ++selectedIndex;
                this.moveCursor();
            }
        } else if (sk.minotra.util.Input.isAction(1, key)) {
            if (selectedIndex / 2 > 0) {
                selectedIndex -= 2;
                this.moveCursor();
            }
        } else if (sk.minotra.util.Input.isAction(2, key)) {
            if (selectedIndex / 2 < 3) {
                selectedIndex += 2;
                this.moveCursor();
            }
        } else if (sk.minotra.util.Input.isAction(5, key)) {
            // Confirming applies the chosen code and, if a leaderboard object exists, passes it
            // the canvas's new language id before leaving this screen.
            Resources.setLanguage(languageCodes[selectedIndex]);
            if (MainCanvas.leaderboard != null) {
                MainCanvas.leaderboard.setLanguage(MainCanvas.languageId());
            }
            canvas.switchScreen(new FocusState(canvas));
        }
        // Repaints after every key, even one that changed nothing.
        canvas.repaint();
    }

    public final void paint(Graphics graphics) {
        graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        for (int index = 0; index < flagImageIds.length; ++index) {
            graphics.drawImage(Resources.images[flagImageIds[index]], itemAreas[index].x, itemAreas[index].y, Graphics.TOP | Graphics.LEFT);
        }

        if (!MainCanvas.pointerDown) {
            graphics.drawImage(Resources.images[3], cursorArea.x, cursorArea.y, Graphics.TOP | Graphics.LEFT);
        }

    }

    public final void pointerPressed(int mouseX, int mouseY) {
        // A touch selects the flag under it and feeds key '5' to the canvas, so selection then
        // follows the same path as pressing confirm.
        for (int index = 0; index < itemAreas.length; ++index) {
            if (itemAreas[index].contains(mouseX, mouseY)) {
                selectedIndex = index;
                canvas.keyPressed('5');
            }
        }

    }

    public final void pointerDragged(int mouseX, int mouseY) {
        // Moving the pointer off the flag chosen by the press clears key '5', so that press no
        // longer counts as held.
        if (!itemAreas[selectedIndex].contains(mouseX, mouseY)) {
            sk.minotra.util.Input.clear('5');
        }

    }

    public final void keyReleased(int key) {
        // The release is forwarded only while '5' is still held, so a press cancelled by dragging
        // off the flag sends no release.
        if (sk.minotra.util.Input.isKeyDown('5')) {
            canvas.keyReleased('5');
        }

    }
}
