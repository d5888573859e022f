package sk.minotra.menu;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.util.Input;
import sk.minotra.util.Rect;
import sk.minotra.graphics.LayerSprite;
import sk.minotra.text.TextBox;

/**
 * This class provides handling for ListScreen instance, that is a screen, which is showing a list of items(text or images, scoreboard reccords, etc.) By default this class is used for a scoreboard
 * reccords listing, but usage can be adjusted as needed for other purposes.
 * 
 */
public final class ListScreen implements Screen {

    /**
     * This is used to hold reference for canvas object. This allows to separate several screens so that they are running independently of main canvas.
     */
    private MainCanvas canvas;

    /**
     * This is the list of tappable areas on the screen. Myst be filled in load() method.
     */
    private Rect rects[] = new Rect[4];

    /**
     * This is the rect where icon is placed.
     */
    private Rect iconRect;

    /**
     * This is the index of the currently selected tappable area.
     */
    private int selected;
    /**
     * This is the rect where the list is painted.
     */
    private Rect listRect = null;

    /**
     * This is the sprite of the back button.
     **/
    private LayerSprite menuSprite;

    /**
     * This is the sprite of the icon drawn on the back button.
     **/
    private LayerSprite iconSprite;

    /**
     * This is the sprite of the scroll arrows.
     */
    private LayerSprite arrowSprite;

    /**
     * Indicates if the button "up" is currently pressed.
     */
    private boolean upPressed = false;

    /**
     * Indicates if the button "down" is currently pressed.
     */
    private boolean downPressed = false;

    /**
     * This is the TextBox that contains the text to be displayed.
     */
    private static TextBox textBox = null;

    /**
     * This is the current vertical offset of the list when scrolled with keys.
     */
    private int scrollOffset;

    /**
     * This is the y coordinate, sampled from the last pointer event. To be used for drag events.
     */
    private static int dragY = 0;

    /**
     * This is the current scroll velocity, used as flick event occurs.
     */
    private static int dragVelocity = 0;

    /**
     * This is how much the scroll velocity is reduced on each update.
     */
    private static int scrollStep = 2;

    /**
     * This hols the vertical position for the list.
     */
    private int scrollPos = 0;

    /**
     * Creates this screen for the given canvas.
     * 
     * @param canvas is the owner canvas.
     */
    public ListScreen(MainCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Load this screen.
     */
    public void load() {
        Resources.loadGroup(3);

        // the layout is built only when all the needed layers are present
        if (Resources.sprites[3] != null && Resources.sprites[29] != null && Resources.sprites[28] != null) {
            // first draw back button in the bottom left corner of the screen
            menuSprite = new LayerSprite(Resources.sprites[28]);
            // Here menuSprite holds the back button (layer 28) and iconSprite the icon drawn over
            // it (layer 29). arrowSprite holds the scroll arrows (layer 3).
            int width = Resources.sprites[28].getWidth();
            int height = Resources.sprites[28].getHeight();

            // create the rect for back button
            rects[0] = new Rect(5, MainCanvas.screenHeight - height + 5, width, height);

            // create the icon sprite for back button
            iconSprite = new LayerSprite(Resources.sprites[29]);
            width = Resources.sprites[29].getWidth();
            height = Resources.sprites[29].getHeight();
            iconRect = new Rect(rects[0].x + MainMenuScreen.labelGap, rects[0].y + MainMenuScreen.labelTop, width, height);

            // the list area
            rects[3] = new Rect(MainMenuScreen.gridArea);

            // if the bottom of the menu is not over the main rects
            if (!(rects[0].y >= rects[3].bottom())) {
                rects[3].height -= rects[0].height;
            }

            // now place the arrows at the bottom center of the screen
            arrowSprite = new LayerSprite(Resources.sprites[3]);
            width = arrowSprite.getWidth();
            height = arrowSprite.getHeight();
            rects[1] = new Rect((MainCanvas.screenWidth >> 1) - width - (width >> 3), MainCanvas.screenHeight - height, width, height);
            rects[2] = new Rect((MainCanvas.screenWidth >> 1) + (width >> 3), MainCanvas.screenHeight - height, width, height);
            listRect = new Rect(MainMenuScreen.gridArea.x + (MainMenuScreen.gridArea.width / MainMenuScreen.cellColumns >> 1),
                    MainMenuScreen.gridArea.y + (MainMenuScreen.gridArea.height / MainMenuScreen.cellRows >> 1), MainMenuScreen.gridArea.width
                            - (MainMenuScreen.gridArea.width / MainMenuScreen.cellColumns), MainMenuScreen.gridArea.height
                            - (height + (MainMenuScreen.gridArea.height / MainMenuScreen.cellRows >> 1)));
        }

        // The text is fixed at load. String 2 of text set 0 is set once with the list width, and
        // contentHeight is taken from it for the drag limits, so listRect must exist by now.
        Resources.selectTexts(0);
        // Only the system font box gets alignment 0. Font 5 is loaded here and unloaded in
        // release.
        if (Resources.useSystemFont) {
            textBox = new TextBox(Font.getDefaultFont());
            textBox.setAlignment(0);
        } else {
            Resources.loadFont(5);
            textBox = new TextBox(Resources.fonts[5]);
        }
        scrollOffset = 0;
        textBox.setText(Resources.texts[0].getText(2), listRect.width);
        contentHeight = textBox.getHeight();
    }

    /**
     * Release this screen, or in other words free the memory for allocated variables.
     */
    public void release() {
        // Each sprite is nulled after dispose, so a second release disposes nothing twice. The
        // font cache is flushed after font 5 is unloaded.
        Resources.unloadGroup(3);
        if (arrowSprite != null) {
            arrowSprite.dispose();
            arrowSprite = null;
        }
        if (!Resources.useSystemFont) {
            Resources.unloadFont(5);
            Resources.flushCache();
        }
        if (menuSprite != null) {
            menuSprite.dispose();
            menuSprite = null;
        }
        if (iconSprite != null) {
            iconSprite.dispose();
            iconSprite = null;
        }

    }

    /**
     * Called when this screen is hiden by other screen. This happens too, if game is interrupted (incoming call, etc.) as when game is restored we have to stop any playing sounds for example.
     */
    public void onHide() {
        // we want to stop all the currently played sounds
        if (MainCanvas.soundManager.isPlaying()) {
            // Sound is stopped only while something is playing.
            MainCanvas.soundManager.stop(0, -1);
        }
    }

    /**
     * Handle the input for the phone buttons.
     */
    public void handleInput() {
        // dummy for this class
    }

    /**
     * Height of the whole list text, used to limit the drag scrolling.
     */
    private int contentHeight;

    /**
     * Update this screen. Here the flick scrolling of the list is applied.
     * 
     * @param delta represents how much time is between previous and current frame.
     */
    public void update(long delta) {
        // check if a button is pressed
        handleKeys(-9999);


        // Flick glide, as in update elsewhere. The velocity is added and then cut by scrollStep
        // per frame, so a velocity of 9 moves 9, 7, 5, 3 and 1 px, then stops. Only the top limit
        // applies here.
        if (dragVelocity > 0) {
            scrollPos += dragVelocity;
            // and reduce the speed
            dragVelocity -= scrollStep;
            if (dragVelocity < 0) {
                // stop scroll
                dragVelocity = 0;
            }

            // check to not move too up
            if (scrollPos > 0) {
                // position
                scrollPos = 0;
                // stop scroll
                dragVelocity = 0;
            }

        } else if (dragVelocity < 0) {
            // A negative velocity stops at -(contentHeight - listRect.height). For example, 300 px
            // of text in a 200 px list stops at -100.
            scrollPos += dragVelocity;
            // and reduce the speed
            dragVelocity += scrollStep;
            if (dragVelocity > 0) {
                // stop scroll
                dragVelocity = 0;
            }

            // check to not move too far down
            if (scrollPos < -(contentHeight - listRect.height)) {
                // position
                scrollPos = -(contentHeight - listRect.height);
                // stop scroll
                dragVelocity = 0;
            }
            // text shorter than the list stays at the top
            if (scrollPos > 0) {
                scrollPos = 0;
            }
        }
        // the keys' offset follows the drag and the glide
        scrollOffset = -scrollPos;
        // we are animated, have to repaint every frame
        canvas.repaint();
    }

    /**
     * Here the key presses are handled and the position of menu items is updated, as key is pressed. based on key press.
     * 
     * @param additionalKey is another key that can be used by other keys.
     */
    private void handleKeys(int additionalKey) {
        // if a button is pressed
        if (Input.isLeftSoftKey(additionalKey)) {
            // The return skips all scroll handling once the screen switch is requested.
            canvas.switchScreen(new MainMenuScreen(canvas));
            return;
        } else if (Input.isHeld(Canvas.UP)) {
            upPressed = true;
            if (Resources.useSystemFont) {
                scrollOffset -= Font.getDefaultFont().getHeight() / 2;
            } else {
                // For the non-negative heights here, >> 1 equals / 2, which is half a line per
                // call. The offset never goes below 0.
                scrollOffset -= Resources.fonts[5].getHeight() >> 1;
            }
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
            scrollPos = -scrollOffset;
        } else if (Input.isHeld(2)) {
            downPressed = true;
            // check if this text can be scrolled, e.g if it's height is more than available area height
            int extraHeight = textBox.getHeight() - listRect.height;
            if (extraHeight > 0) {
                // scroll by half a line
                if (Resources.useSystemFont) {
                    scrollOffset += Font.getDefaultFont().getHeight() / 2;
                } else {
                    scrollOffset += Resources.fonts[5].getHeight() >> 1;
                }
                if (scrollOffset > extraHeight) {
                    scrollOffset = extraHeight;
                }
                scrollPos = -scrollOffset;
            }
        } else {
            // With no arrow held, both flags clear and the arrows draw idle frames.
            this.upPressed = false;
            downPressed = false;
        }

    }

    /**
     * Here the key presses are handled and the position of menu items is updated, as key is pressed. based on key press.
     * 
     * @param keyCode is the integer value of the key, as defined in Canvas class or positive value of user input ie ASCII values.
     */
    public void keyPressed(int keyCode) {
        handleKeys(keyCode);
        // repaint after handling the key
        canvas.repaint();
    }

    /**
     * Paint this screen.
     * 
     * @param graphics is the Graphics object to use by this screen.
     */
    public void paint(Graphics graphics) {
        // The whole screen is cleared to black before the board and corner icons are drawn.
        graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        graphics.setColor(0);// black background over all the screen
        graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        // draw background image
        MainMenuScreen.drawBoard(graphics, true);
        MainMenuScreen.drawCornerIcons(graphics, false, false, false);
        // draw the list text
        if (MainCanvas.pointerDown) {
            // A drag uses scrollPos, which is negated because it grows more negative as the list
            // moves up. Keys use scrollOffset, which is 0 or positive. Each follows the other.
            textBox.draw(graphics, listRect, -scrollPos, Graphics.TOP | Graphics.LEFT);
        } else {
            textBox.draw(graphics, listRect, scrollOffset, Graphics.TOP | Graphics.LEFT);
        }

        // draw back button
        if (menuSprite != null) {
            // The back button is drawn before its icon, so the icon stays on top.
            menuSprite.drawFrame(graphics, 0, rects[0]);
        }
        if (iconSprite != null) {
            iconSprite.drawFrame(graphics, 2, iconRect);
        }

        // and now arrows
        if (!MainCanvas.pointerDown) {
            // Arrows are hidden while the pointer is down. Held arrows use frames 1 and 0, idle
            // ones 3 and 2.
            if (arrowSprite != null) {
                if (upPressed) {
                    arrowSprite.drawFrame(graphics, 1, rects[1]);
                } else {
                    arrowSprite.drawFrame(graphics, 3, rects[1]);
                }
                if (downPressed) {
                    arrowSprite.drawFrame(graphics, 0, rects[2]);
                } else {
                    arrowSprite.drawFrame(graphics, 2, rects[2]);
                }
            }
        }
    }

    /**
     * Handler for pointer pressed events occured on this screen.
     * 
     * @param x is the x coordinate of the pressed pointer.
     * @param y is the y coordinate of the pressed pointer.
     */
    public void pointerPressed(int x, int y) {
        // The loop does not stop at the first hit, so selected ends at the highest index whose
        // rect holds the point. The list rect only records the start y in dragY.
        for (int i = 0; i < rects.length; i++) {
            if (rects[i].contains(x, y)) {
                selected = i;
                switch (selected) {
                case 0:
                    canvas.keyPressed(-6);
                    break;
                case 1:
                    canvas.keyPressed(Canvas.KEY_NUM2);
                    break;
                case 2:
                    canvas.keyPressed(Canvas.KEY_NUM8);
                    break;
                case 3:
                    // list
                    dragY = y;
                    break;
                default:
                    canvas.keyPressed(Canvas.KEY_NUM5);
                    break;
                }

            }
        }

    }

    /**
     * Handler for pointer drag occured on this screen.
     * 
     * @param x is the x coordinate of the dragged pointer.
     * @param y is the y coordinate of the dragged pointer.
     */
    public void pointerDragged(int x, int y) {
        // Leaving the selected rect cancels its pending key. The back rect cancels -6, and every
        // other rect, arrows and list included, cancels KEY_NUM5.
        if (!rects[selected].contains(x, y)) {
            switch (selected) {
            case 0:
                Input.clear(-6);
                break;
            default:
                Input.clear(Canvas.KEY_NUM5);
                break;
            }
        }
        if (rects[selected].contains(x, y)) {

            switch (selected) {
            case 3:
                // scroll the list by the dragged distance
                if (y < dragY) {
                    // Both branches give y - dragY, so dragY 100 and y 88 move scrollPos by -12.
                    // dragY is then set to y, so each event adds only its own move.
                    dragVelocity = -(dragY - y);
                } else {
                    dragVelocity = y - dragY;
                }
                scrollPos += dragVelocity;
                dragY = y;
                break;
            default:
                break;
            }
        }

    }

    /**
     * Handler for pointer released events occured on this screen.
     * 
     * @param keyCode is the key released.
     */
    public void keyReleased(int keyCode) {
        // Only the key tied to the last selected rect is forwarded. The bottom clamp runs before
        // the top one, so text shorter than the list ends at 0.
        switch (selected) {
        case 0:
            if (Input.isKeyDown(-6)) {
                canvas.keyReleased(-6);
            }
            break;
        case 1:
            if (Input.isKeyDown(Canvas.KEY_NUM2)) {
                canvas.keyReleased(Canvas.KEY_NUM2);
            }
            break;
        case 2:
            if (Input.isKeyDown(Canvas.KEY_NUM8)) {
                canvas.keyReleased(Canvas.KEY_NUM8);
            }

            break;
        default:
            if (Input.isKeyDown(Canvas.KEY_NUM5)) {
                canvas.keyReleased(Canvas.KEY_NUM5);
            }
            break;
        }
        // check to not move over the items
        if (scrollPos < -(contentHeight - listRect.height)) {
            // position
            scrollPos = -(contentHeight - listRect.height);
            // stop scroll
            dragVelocity = 0;
        }

        // check to not move too up
        if (scrollPos > 0) {
            // position
            scrollPos = 0;
            // stop scroll
            dragVelocity = 0;
        }
        scrollOffset = -scrollPos;
    }

}
