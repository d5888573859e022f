package sk.minotra.menu;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.util.Input;
import sk.minotra.util.Rect;
import sk.minotra.graphics.BitmapFont;
import sk.minotra.graphics.LayerSprite;
import sk.minotra.text.TextBox;

/**
 * This class provides handling for TextListScreen instance, that is a screen, which is showing a list of items(text or images,
 * scoreboard reccords, etc) By default this class is used for a scoreboard reccords listing, but usage can be adjusted as needed
 * for other purposes.
 * 
 */
public final class TextListScreen implements Screen {

    /**
     * Owner canvas. Screen changes, repaints and forwarded key events all go through it.
     */
    private MainCanvas canvas;

    /**
     * This is the list of tappable areas on the screen. Myst be filled in load() method.
     */
    private Rect rects[] = new Rect[4];

    /**
     * This is the label which is showing the name of the screen. This may change over time, so we store it in Rect for better
     * drawing.
     */
    private Rect labelRect;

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
     * This is the other rect where hint is painted. If no hint then not painted
     */
    private Rect hintRect = null;

    /**
     * This is the sprite of the back button.
     */
    private LayerSprite menuSprite;

    /**
     * This is the sprite used for icons on tappable rects.
     **/
    private LayerSprite iconSprite;

    /**
     * This is the sprite used for arrow on diplaying.
     **/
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
     * This represents the current main menu label. Set on load().
     */
    private String label;

    /**
     * Additional string to be showed somewhere(used on scoreboard to show users position)
     */
    private String hint = "";

    /**
     * This is the TextBox that contains the text to be displayed.
     */
    private static TextBox textBox = null;

    /**
     * This is the current vertical offset of the list when scrolled with keys.
     */
    private int scrollOffset;

    /**
     * Represents the default font for this screen. It is retrieved from Resources.
     */
    private BitmapFont textFont;
    private BitmapFont smallFont;

    /**
     * This is the y coordinate, sampled from the last pointer event. To be used for drag events.
     */
    private static int dragY = 0;

    /**
     * This is the current scroll velocity, used as flick event occurs.
     */
    private static int dragVelocity = 0;
    /**
     * This hols the vertical position for the list.
     */
    private int scrollPos = 0;

    /**
     * This is how much the scroll velocity is reduced on each update.
     */
    private static int scrollStep = 2;

    /**
     * Creates this screen for the given canvas.
     * 
     * @param canvas is the owner canvas.
     */
    public TextListScreen(MainCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Load this screen.
     */
    public void load() {
        // Group 3 and fonts 0 and 5 are unloaded in release, so load and release must stay paired.
        Resources.loadGroup(3);
        if (!Resources.useSystemFont) {
            Resources.loadFonts(new int[] { 0, 5 });
        }
        Resources.selectTexts(0);

        // the layout is built only when all the needed layers are present
        if (Resources.sprites[3] != null && Resources.sprites[29] != null && Resources.sprites[28] != null) {
            // Fonts 0 and 5 come from the ones just loaded. With the system font they stay null,
            // and paint uses the system font branches.
            if (!Resources.useSystemFont) {
                textFont = Resources.fonts[0];
                smallFont = Resources.fonts[5];
            }
            menuSprite = new LayerSprite(Resources.sprites[28]);

            // first draw back button in the bottom left corner of the screen
            int width = Resources.sprites[28].getWidth();
            int height = Resources.sprites[28].getHeight();
            // The back button is shifted 5 px right and down, so its lower 5 px fall past the
            // screen bottom.
            rects[0] = new Rect(5, MainCanvas.screenHeight - height + 5, width, height);
            iconSprite = new LayerSprite(Resources.sprites[29]);
            width = Resources.sprites[29].getWidth();
            height = Resources.sprites[29].getHeight();
            // The icon is placed relative to the back button with the main menu label offsets, so
            // it follows the button.
            iconRect = new Rect(rects[0].x + MainMenuScreen.labelGap, rects[0].y + MainMenuScreen.labelTop, width, height);
            // now place the arrows at the bottom center of the screen

            if (Resources.sprites[3] == null) {
                // there are no arrors.. no scrolling.. just show the bouding area of the list
                listRect = new Rect(MainMenuScreen.gridArea.x + (MainMenuScreen.gridArea.width / MainMenuScreen.cellColumns >> 1),
                        MainMenuScreen.gridArea.y + (MainMenuScreen.gridArea.height / MainMenuScreen.cellRows >> 1),
                        MainMenuScreen.gridArea.width - MainMenuScreen.gridArea.width / MainMenuScreen.cellColumns,
                        MainMenuScreen.gridArea.height - MainMenuScreen.gridArea.height / MainMenuScreen.cellRows);
            } else {
                arrowSprite = new LayerSprite(Resources.sprites[3]);
                width = arrowSprite.getWidth();
                height = arrowSprite.getHeight();
                // The arrows sit side by side at the bottom, each width/8 from the center. A 240
                // px screen and 32 px arrows give x = 84 and x = 124, an 8 px gap.
                rects[1] = new Rect((MainCanvas.screenWidth >> 1) - width - (width >> 3), MainCanvas.screenHeight - height, width, height);
                rects[2] = new Rect((MainCanvas.screenWidth >> 1) + (width >> 3), MainCanvas.screenHeight - height, width, height);
                rects[3] = new Rect(MainMenuScreen.gridArea);

                // if the bottom of the menu is not over the main rects
                if (!(rects[0].y >= rects[3].bottom())) {
                    // When the back button reaches above the bottom of the list touch area, that
                    // area is shortened by the button height.
                    rects[3].height -= rects[0].height;
                }

                // The list keeps half a grid cell of margin on the left and top, since the
                // division runs before the shift, and is one cell narrower. It also leaves the
                // arrow height free at the bottom. A 200 px grid with 4 columns gives an x offset
                // of 25 and a width of 150.
                listRect = new Rect(MainMenuScreen.gridArea.x + (MainMenuScreen.gridArea.width / MainMenuScreen.cellColumns >> 1),
                        MainMenuScreen.gridArea.y + (MainMenuScreen.gridArea.height / MainMenuScreen.cellRows >> 1),
                        MainMenuScreen.gridArea.width - (MainMenuScreen.gridArea.width / MainMenuScreen.cellColumns),
                        MainMenuScreen.gridArea.height - (height + (MainMenuScreen.gridArea.height / MainMenuScreen.cellRows >> 1)));
            }

            label = Resources.texts[0].getText(55);

            // Shift binds looser than minus, so x = (screenWidth - label width) >> 1 centers the
            // title. A 240 px screen and a 100 px label give x = 70.
            if (Resources.useSystemFont) {
                // center title label
                labelRect = new Rect(MainCanvas.screenWidth - Font.getDefaultFont().stringWidth(label) >> 1, MainMenuScreen.titleArea.y
                        + ((MainMenuScreen.titleArea.height - Font.getDefaultFont().getHeight()) >> 1), Font.getDefaultFont()
                        .stringWidth(label), Font.getDefaultFont().getHeight());
                // The hint sits a sixteenth of a cell height below the grid top, for example 4 px
                // for 64 px cells. Its x and width stay 0 until paint measures the hint.
                hintRect = new Rect(0, MainMenuScreen.gridArea.y + (MainMenuScreen.gridArea.height / MainMenuScreen.cellRows >> 4), 0,
                        Font.getDefaultFont().getHeight());
            } else {
                // center title label
                labelRect = new Rect(MainCanvas.screenWidth - textFont.stringWidth(label) >> 1, MainMenuScreen.titleArea.y
                        + ((MainMenuScreen.titleArea.height - textFont.getHeight()) >> 1), textFont.stringWidth(label), textFont
                        .getHeight());
                hintRect = new Rect(0, MainMenuScreen.gridArea.y + (MainMenuScreen.gridArea.height / MainMenuScreen.cellRows >> 4), 0,
                        smallFont.getHeight());
            }
        }

        // the scrolling.. start at the upper position
        scrollOffset = 0;

        // The text box is built even when the layout above was skipped. Without font 5 it falls
        // back to the system font, and only system font boxes get alignment 0.
        if (Resources.useSystemFont) {
            textBox = new TextBox(Font.getDefaultFont());
            textBox.setAlignment(0);
        } else {
            if (Resources.fonts[5] == null) {
                textBox = new TextBox(Font.getDefaultFont());
                textBox.setAlignment(0);
            } else {
                textBox = new TextBox(Resources.fonts[5]);
            }
        }
    }

    /**
     * Release this screen, or in other words free the memory for allocated variables.
     */
    public void release() {
        // Frees what load took: group 3, the sprites, and fonts 0 and 5 when bitmap fonts are
        // used.
        Resources.unloadGroup(3);
        if (arrowSprite != null) {
            arrowSprite.dispose();
        }
        if (!Resources.useSystemFont) {
            Resources.unloadFonts(new int[] { 0, 5 });
        }
        if (menuSprite != null) {
            menuSprite.dispose();
            iconSprite.dispose();
        }
    }

    /**
     * Called when this screen is hiden by other screen. This happens too, if game is interrupted (incoming call, etc.) as when
     * game is restored we have to stop any playing sounds for example.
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
     * Update this screen. Here the flick scrolling of the list is applied.
     * 
     * @param delta represents how much time is between previous and current frame.
     */
    public void update(long delta) {
        // check if a button is pressed
        handleKeys(-9999);

        // Flick glide. The velocity is added first and then cut by scrollStep toward zero. For
        // example, a velocity of 9 moves the list by 9, 7, 5, 3 and 1 px on the next updates, 25
        // px in all, and then stops. dragVelocity is static, so a new screen starts with whatever
        // velocity is left over. This branch checks only the top limit, because a positive
        // velocity raises scrollPos toward 0.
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
            // A negative velocity checks the bottom limit, then the top one. scrollPos may not go
            // below -(contentHeight - listRect.height), so 300 px of text in a 200 px list stops
            // at -100, and text shorter than the list stays at 0.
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
     * Height of the whole list text, used to limit the drag scrolling.
     */
    private int contentHeight;

    /**
     * Check if any down key is pressed and updates the menu accordingly. Here the actual input keys and pointer events involves.
     * 
     * @param additionalKey is another key that can be used by other keys.
     */
    private void handleKeys(int additionalKey) {
        // if a button is pressed
        if (Input.isLeftSoftKey(additionalKey)) {
            // The left soft key leaves for the main menu, and no scrolling happens on that call.
            canvas.switchScreen(new MainMenuScreen(canvas));
        } else if (Input.isHeld(Canvas.UP)) {
            upPressed = true;
            if (Resources.useSystemFont) {
                // Each call moves half a line, for example 8 px with a 16 px font, and stops at 0.
                // update calls this every frame, so holding the key keeps scrolling.
                scrollOffset -= Font.getDefaultFont().getHeight() / 2;
            } else {
                if (Resources.fonts[5] != null) {
                    scrollOffset -= Resources.fonts[5].getHeight() / 2;
                }
            }
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
            scrollPos = -scrollOffset;
        } else if (Input.isHeld(2)) {
            downPressed = true;

            // check if this text can be scrolled, e.g if it's height is more than available area height
            if (textBox != null) {
                // Down scrolling works only when the text is taller than the list. The offset
                // stops at the overflow, so 300 px of text in a 200 px list allows at most 100.
                int extraHeight = textBox.getHeight() - listRect.height;
                if (extraHeight > 0) {
                    // scroll by half a line
                    if (Resources.useSystemFont) {
                        scrollOffset += Font.getDefaultFont().getHeight() / 2;
                    } else {
                        if (Resources.fonts[5] != null) {
                            scrollOffset += Resources.fonts[5].getHeight() / 2;
                        }
                    }
                    if (scrollOffset > extraHeight) {
                        scrollOffset = extraHeight;
                    }
                    scrollPos = -scrollOffset;
                }
            }
        } else {
            // With no arrow held, both flags clear and the arrows draw in their idle frames.
            upPressed = false;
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
        // The whole screen is cleared to black before the board is drawn.
        graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        graphics.setColor(0);// black background over all the screen
        graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        // draw background image
        MainMenuScreen.drawBoard(graphics, false);
        // draw title
        if (Resources.useSystemFont) {
            graphics.setFont(Font.getDefaultFont());
            graphics.setColor(0);
            graphics.drawString(label, labelRect.x, labelRect.y, Graphics.TOP | Graphics.LEFT);
        } else {
            if (label != null && labelRect != null && textFont != null) {
                textFont.drawString(graphics, label, labelRect);
            }
        }

        // The list text and hint are rebuilt only while leaderboardReturned is set. The flag is cleared
        // at the end of this block, so later frames reuse the built text until the flag is set
        // again.
        if (MainCanvas.leaderboardReturned) {
            // fill text with content
            if (textBox != null) {
                String name = "";
                String score = "";
                String result = "";
                if (MainCanvas.entryNames == null) {
                    name = "";
                } else {

                    int nrOfRecords = MainCanvas.entryNames.length;
                    if (nrOfRecords == 0) {
                        name = "";

                    } else {
                        // entryScores and entryDates are read with the same index, so both must be
                        // at least as long as entryNames. A newline follows every line but the
                        // last, so no empty row is added to the text height.
                        for (int i = 0; i < nrOfRecords; i++) {
                            name = MainCanvas.entryNames[i];
                            score = MainCanvas.entryScores[i];
                            String date = MainCanvas.entryDates[i];
                            String row = new String(score);
                            String line = name + " " + score + " " + date;
                            // pad with spaces to center the line
                            String padding = "";
                            if (Resources.useSystemFont) {
                                // Shift binds looser than minus, so leftPadding is half the free
                                // width of the row. Spaces are added until the padding is wider
                                // than that. For example, a 150 px list, a 90 px line and 4 px
                                // spaces give leftPadding 30 and eight spaces (32 px), so lines
                                // sit slightly right of exact center.
                                int leftPadding = listRect.width - Font.getDefaultFont().stringWidth(line) >> 1;
                                while (Font.getDefaultFont().stringWidth(padding) <= leftPadding) {
                                    padding += " ";
                                }
                            } else {
                                int leftPadding = listRect.width - Resources.fonts[5].stringWidth(line) >> 1;
                                while (Resources.fonts[5].stringWidth(padding) <= leftPadding) {
                                    padding += " ";
                                }
                            }
                            row = name + " " + row + " " + date;
                            row = padding + row;
                            result = result + row + (i == nrOfRecords - 1 ? "" : "\n");
                        }
                        name = result;
                    }
                }
                textBox.setText(name, listRect.width);
                // contentHeight bounds drag scrolling in update and keyReleased. It keeps its
                // earlier value, 0 at first, until this block runs.
                contentHeight = textBox.getHeight();
            }

            int nrRanks = 0;

            if (MainCanvas.leaderboardRanks != null) {
                nrRanks = MainCanvas.leaderboardRanks.size();
            }

            hint = "";
            if (nrRanks > 0) {
                for (int i = 0; i < nrRanks; i++) {
                    // Each rank string is appended to hint with no separator.
                    hint = hint + (String) MainCanvas.leaderboardRanks.elementAt(i);
                }
            }

            // get the width of the position value
            if (Resources.useSystemFont) {
                // This is (screenWidth - hint width) >> 1, which centers the hint. A 240 px screen
                // and an 80 px hint give x = 80.
                hintRect.x = MainCanvas.screenWidth - Font.getDefaultFont().stringWidth(hint) >> 1;
                hintRect.width = Font.getDefaultFont().stringWidth(hint);
            } else {
                hintRect.x = MainCanvas.screenWidth - smallFont.stringWidth(hint) >> 1;
                hintRect.width = smallFont.stringWidth(hint);
            }

            MainCanvas.leaderboardReturned = false;
        }

        // draw the list text
        if (textBox != null && listRect != null) {
            // Two positions follow each other. scrollPos comes from dragging, grows more negative
            // as the list moves up, and is negated here. scrollOffset comes from keys and is 0 or
            // positive. Which one is drawn depends only on whether the pointer is down.
            if (MainCanvas.pointerDown) {
                textBox.draw(graphics, listRect, -scrollPos, Graphics.TOP | Graphics.LEFT);
            } else {
                textBox.draw(graphics, listRect, scrollOffset, Graphics.TOP | Graphics.LEFT);
            }
        }

        // The hint gets an orange box one pixel larger than its text on every side.
        graphics.setColor(0xFF9933);
        // draw the bright area for the hint and draw hint
        if (Resources.useSystemFont) {
            if (hint != null && hintRect != null) {
                graphics.fillRect(hintRect.x - 1, hintRect.y - 1, hintRect.width + 2, Font.getDefaultFont().getHeight() + 2);
                graphics.setFont(Font.getDefaultFont());
                graphics.setColor(0);
                graphics.drawString(hint, hintRect.x, hintRect.y, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            if (hint != null && hintRect != null && smallFont != null) {
                graphics.fillRect(hintRect.x - 1, hintRect.y - 1, hintRect.width + 2, smallFont.getHeight() + 2);
                smallFont.drawString(graphics, hint, hintRect);
            }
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
        if (!MainCanvas.pointerDown && arrowSprite != null) {
            // Arrows are hidden while the pointer is down. Held arrows use frames 1 and 0, idle
            // ones 3 and 2.
            if (rects[1] != null && rects[2] != null) {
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
        for (int i = 0; i < rects.length; i++) {
            // The loop does not stop at the first hit. Every rect that holds the point runs its
            // case, and selected ends at the highest such index. The back rect sends -6 and the
            // arrows send KEY_NUM2 and KEY_NUM8, while the list only records the start y in dragY.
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
        // Leaving the selected rect cancels its pending key, so the later release does nothing: -6
        // for the back rect, KEY_NUM5 for the list rect. The arrow rects keep their keys.
        if (!rects[selected].contains(x, y)) {
            switch (selected) {
            case 0:
                Input.clear(-6);
                break;
            case 1:
            case 2:
                // this is drag, we do not consider pressed key as invalid.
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
                    // Both branches give y - dragY, the signed move since the last event. For
                    // example, dragY 100 and y 88 give -12, and scrollPos moves by -12. dragY is
                    // then set to y, so the next event measures only the new move, and update
                    // keeps applying and decaying this velocity.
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
        // The release goes to the canvas only for the key tied to the last selected rect.
        // scrollPos is then clamped, bottom first and top last, so text shorter than the list ends
        // at 0 and not at a positive bound.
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
