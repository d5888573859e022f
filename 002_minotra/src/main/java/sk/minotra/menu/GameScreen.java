/*
 * Runs one play session as a screen with five states held in `state`: playing, pause menu,
 * results, score message and offer. load builds the hit areas and either resets or refreshes the
 * shared world; update drives the world from held keys each tick and calls layoutResult when the
 * game ends, which swaps the loaded resources for the results set and computes every results
 * position. keyPressed moves between the states, or leaves for other screens after saving record
 * store 0, and paint draws whatever the current state needs. Touch handlers find the touched entry
 * of hitAreas and forward a matching key code to the canvas, so touches run through the same
 * keyPressed and keyReleased paths. Several layouts read MainMenuScreen's static gridArea and
 * titleArea, so MainMenuScreen.layoutBoard must run before positions are derived from them.
 */
package sk.minotra.menu;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import sk.minotra.ConfigHolder;
import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.SoundConfig;
import sk.minotra.util.Input;
import sk.minotra.util.Rect;
import sk.minotra.enemy.Backdrop;
import sk.minotra.enemy.Clock;
import sk.minotra.enemy.EnemySpawner;
import sk.minotra.enemy.Flags;
import sk.minotra.enemy.GameState;
import sk.minotra.enemy.Hud;
import sk.minotra.enemy.Layout;
import sk.minotra.enemy.Sequencer;
import sk.minotra.enemy.ShopScreen;
import sk.minotra.graphics.BitmapFont;
import sk.minotra.graphics.LayerSprite;
import sk.minotra.text.TextBox;

/**
 * Each slot of hitAreas has one role, and selectedIndex doubles as an index into it: 0 is the
 * corner image, 1 to 3 are the pause menu buttons, 4 and 5 are the soft keys of the results,
 * message and offer states, 6 is the central play area, 7 and 8 are the touch arrows, and 9 and 10
 * are the side strips beside the play area.
 */
public final class GameScreen implements Screen {
    /**
     * The canvas receives the synthetic key events built from touches and every screen switch made
     * here.
     */
    private MainCanvas canvas;
    // 0 playing, 1 pause menu, 2 results, 3 result message, 4 offer
    private int state;
    /**
     * Counts update ticks in the results state while newRecord is set; paint puts it back to 0
     * once it reaches 20, which gives the hint its blink cycle.
     */
    private int tickCounter = 0;
    private Rect[] hitAreas = new Rect[13];
    private Rect iconArea;
    /**
     * Static, so it is shared by every instance; it is only assigned in layoutResult and only when
     * bitmap fonts are in use, so it holds whatever the last results layout loaded.
     */
    private static BitmapFont font;
    private BitmapFont numberFont;
    private BitmapFont textFont;
    /**
     * Holds the pause menu cursor (1 to 3) while in state 1, and otherwise the hitAreas index of
     * the last touched area, which pointerDragged and keyReleased use to decide which key to
     * release.
     */
    private int selectedIndex;
    private LayerSprite menuSprite;
    private LayerSprite softKeySprite;
    private LayerSprite actionSprite;
    /**
     * Static, so the sequence position carries over between instances; update steps it in the
     * results state and repaints whenever step returns false.
     */
    private static int[] frameSequence = new int[]{0, 1, 1, 1, 2, 3, 2, 1, 1, 1, 0};
    private static Sequencer sequenceTimer = new Sequencer(frameSequence, 1);
    private Rect spareArea;
    private Rect scoreLabelArea;
    private Rect scoreArea;
    private Rect bestLabelArea;
    private Rect coinArea;
    private Rect badgeArea;
    private Rect hintArea;
    private Rect messageArea;
    private Rect gridArea;
    private Rect countArea;
    private Rect countIconArea;
    private Rect priceArea;
    private LayerSprite gridSprite;
    private String priceText;
    private String countText;
    private Rect leftIconArea;
    private Rect rightIconArea;
    private String scoreLabel;
    private String bestLabel;
    private String hintText;
    /**
     * Set in layoutResult when the score beats the stored best, and it turns on the blinking hint
     * and the sequencer in the results state.
     */
    private boolean newRecord = false;
    /**
     * While false, the first action press after death without item 8 sends the player to the shop
     * instead of the results; the intro path in load and a continue both set it false.
     */
    private boolean canStart = true;
    private boolean showIntro = false;
    private LayerSprite touchSprite;
    /**
     * Time at which play was paused, so resuming can shift Clock.startTime by the paused span.
     */
    private long pauseTime;
    /**
     * Static, shared with paint for states 3 and 4; it is rebuilt each time a message or offer
     * text is laid out.
     */
    private static TextBox textBox = null;
    private static StringBuffer messageBuffer;
    private String titleText;
    private String suffixText;
    private Rect titleArea;
    private boolean animRunning = false;
    /**
     * With a delay of 1, each wobble step waits one tick and moves on the next, so the four steps
     * take eight ticks; the moves (-1,-1), (-1,+1), (+1,+1) and (+1,-1) sum to zero, leaving the
     * button where it started.
     */
    private int animDelay = 1;
    private int animTick = 0;
    private int animStep = 0;
    // one-pixel diagonal steps that wobble the selected menu button
    private int[] animDirections = new int[]{0, 1, 2, 3};

    /**
     * Only stores the intro flag; load reads it and clears it again, so creating the screen does
     * no work of its own.
     */
    public GameScreen(MainCanvas mainCanvas, boolean intro) {
        canvas = mainCanvas;
        if (intro) {
            showIntro = true;
        }
    }

    /**
     * Loads the play assets, places the hit areas, and either starts a new world (intro) or
     * refreshes the current one; the touch branch also creates touchSprite, which the arrow areas
     * depend on.
     */
    public final void load() {
        Resources.loadFonts(new int[]{1, 2, 3});
        Resources.loadImages(new int[]{36, 37, 49, 27, 16, 17, 19, 18, 20, 21, 22, 25, 26, 28, 29, 30, 32, 31, 33, 34, 23, 13, 48, 50, 56});
        Resources.loadSprites(new int[]{6, 5, 8, 19, 25, 26, 27, 7, 4, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 0, 1, 44, 22, 23, 43});
        if (!MainCanvas.touchScreen) {
            Resources.loadImages(new int[]{35, 24});
            Resources.loadSprites(new int[]{20, 21});
        } else {
            Resources.loadSprite(2);
            touchSprite = new LayerSprite(Resources.sprites[2]);
        }
        // Starts on the central play area, so a drag or release before any touch refers to an area
        // that load has just created.
        selectedIndex = 6;
        // Image 56 sets area 0 in the bottom right corner, 25 pixels in from both edges. On a 240
        // wide screen with a 30 wide image, x is 185; the touch version widens the area by 20 to
        // reach x 235, 5 pixels short of the edge, making it easier to hit.
        int width = Resources.images[56].getWidth();
        int height = Resources.images[56].getHeight();
        if (MainCanvas.touchScreen) {
            this.hitAreas[0] = new Rect(MainCanvas.screenWidth - width - 5 - 20, MainCanvas.screenHeight - height - 5 - 20, width + 20, height + 20);
        } else {
            this.hitAreas[0] = new Rect(MainCanvas.screenWidth - width - 5 - 20, MainCanvas.screenHeight - height - 5 - 20, width, height);
        }
        if (MainCanvas.touchScreen) {
            if (this.touchSprite != null) {
                // The left arrow starts three sprite widths left of center and the right arrow two
                // widths right of center, both 5 pixels above the bottom edge. With a 240 wide
                // screen and a 20 wide sprite, the left arrow spans x 60 to 80 and the right one x
                // 160 to 180.
                this.hitAreas[7] = new Rect((MainCanvas.screenWidth >> 1) - (this.touchSprite.getWidth() * 3), MainCanvas.screenHeight - (this.touchSprite.getHeight()) - 5, this.touchSprite.getWidth(), this.touchSprite.getHeight());
                this.hitAreas[8] = new Rect((MainCanvas.screenWidth >> 1) + (this.touchSprite.getWidth() << 1), MainCanvas.screenHeight - (this.touchSprite.getHeight()) - 5, this.touchSprite.getWidth(), this.touchSprite.getHeight());
                if (Resources.images[14] != null) {
                    // The center play area is as wide as sprite 19 and starts half of that
                    // width left of center. When image 14 is loaded, its height stops twice an
                    // arrow button's height short of the bottom.
                    this.hitAreas[6] = new Rect((MainCanvas.screenWidth >> 1) - (Resources.sprites[19].getWidth() / 2), 0, Resources.sprites[19].getWidth(), MainCanvas.screenHeight - (this.hitAreas[8].height << 1));
                } else {
                    this.hitAreas[6] = new Rect((MainCanvas.screenWidth >> 1) - (Resources.sprites[19].getWidth() / 2), 0, Resources.sprites[19].getWidth(), MainCanvas.screenHeight);
                }
                // The side strips flank the play area: with a 240 wide screen and sprite 19 80
                // wide, the left strip covers x 0 to 80, and the right strip starts at x 160 with
                // a width of 120, half the screen.
                this.hitAreas[9] = new Rect(0, 0, (MainCanvas.screenWidth - Resources.sprites[19].getWidth()) >> 1, MainCanvas.screenHeight);
                this.hitAreas[10] = new Rect((MainCanvas.screenWidth + Resources.sprites[19].getWidth()) >> 1, 0, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight);
            }
        } else {
            // Without touch, area 6 covers the screen minus a margin the size of area 0 on the
            // right and the bottom.
            this.hitAreas[6] = new Rect(0, 0, MainCanvas.screenWidth - this.hitAreas[0].width, MainCanvas.screenHeight - this.hitAreas[0].height);
        }

        // An intro starts a fresh world and a fresh record check; clearing showIntro makes the
        // intro happen only once, and paint skips the world while it is still set.
        if (showIntro) {
            newRecord = false;
            ConfigHolder.world.reset();
            showIntro = false;
            canStart = false;
        } else {
            // A non-intro load keeps the current world and only refreshes it, so a session entered
            // again continues where it was.
            ConfigHolder.world.refresh();
        }
        // Clears the purchase flag, so the results branches read it as false unless it is set
        // again after this load.
        MainCanvas.purchased = false;
    }

    /**
     * Frees what load and layoutResult created, releases the world, and unloads every loaded
     * image, sprite and font; the hit areas are nulled, so the touch handlers must not run after
     * this.
     */
    public final void release() {
        if (touchSprite != null) {
            touchSprite.dispose();
            touchSprite = null;
        }
        for (int index = 0; index < hitAreas.length; index++) {
            if (hitAreas[index] != null) {
                hitAreas[index] = null;
            }
        }
        if (softKeySprite != null) {
            softKeySprite.dispose();
        }
        if (actionSprite != null) {
            actionSprite.dispose();
        }
        ConfigHolder.world.release();
        Resources.unloadImages();
        Resources.unloadSprites();
        Resources.unloadFonts();
    }

    /**
     * Undoes enterMenu: the menu sprite is disposed and the same images and sprites are unloaded.
     * It is only valid after enterMenu has created menuSprite. Sprite 24 is loaded here and is
     * unloaded again by the next action press during play.
     */
    private void unloadMenuAssets() {
        menuSprite.dispose();
        Resources.loadSprite(24);
        Resources.unloadImages(new int[]{51, 3, 2});
        Resources.unloadSprites(new int[]{30, 33, 38});
    }

    /**
     * Builds the state 3 message by putting the score in place of "[X]" in text 56: "A[X]B" with a
     * score of 120 becomes "A120B". Text 56 must hold "[X]", since a missing marker gives indexOf
     * -1 and substring throws.
     */
    private void buildScoreText() {
        String text = Resources.texts[0].getText(56);
        titleText = Resources.texts[0].getText(63);
        suffixText = Resources.texts[0].getText(66);
        messageBuffer = new StringBuffer();
        int indexOf = text.indexOf("[X]");
        messageBuffer.append(text.substring(0, indexOf)).append(GameState.score).append(text.substring(indexOf + 3, text.length()));
        if (!MainCanvas.skipSuffix) {
            messageBuffer.append(new StringBuffer().append(" ").append(suffixText).toString());
        }
        // With the system font the text is drawn in color 0; with bitmap fonts, font slot 5
        // supplies its own look.
        if (Resources.useSystemFont) {
            textBox = new TextBox(Font.getDefaultFont());
            textBox.setColor(0);
        } else {
            textBox = new TextBox(Resources.fonts[5]);
        }
        // On screens up to 176 wide the board first takes the full screen height, then the text
        // wraps at the grid width less half a cell; on wider screens the text wraps at the width
        // less a whole cell, and the board is then sized to the text height, so setText must come
        // first there. A grid 200 wide with 4 columns wraps at 175 on small screens and at 150 on
        // wide ones.
        if (MainCanvas.screenWidth <= 176) {
            textBox.setLineSpacing(MainCanvas.lineSpacing - 1);
            MainMenuScreen.layoutBoard(MainCanvas.screenHeight);
            textBox.setText(messageBuffer.toString(), MainMenuScreen.gridArea.width - (MainMenuScreen.gridArea.width / MainMenuScreen.cellColumns >> 1));
        } else {
            textBox.setText(messageBuffer.toString(), MainMenuScreen.gridArea.width - (MainMenuScreen.gridArea.width / MainMenuScreen.cellColumns));
            MainMenuScreen.layoutBoard(textBox.getHeight());
        }
        if (Resources.useSystemFont) {
            // Because minus binds tighter than the shift, the x is (screenWidth - width) / 2,
            // which centers the title: 240 wide and a 100 wide title gives x 70. The y centers a
            // line vertically inside MainMenuScreen.titleArea.
            titleArea = new Rect(MainCanvas.screenWidth - Font.getDefaultFont().stringWidth(titleText) >> 1, MainMenuScreen.titleArea.y + ((MainMenuScreen.titleArea.height - Font.getDefaultFont().getHeight()) >> 1), Font.getDefaultFont().stringWidth(titleText), Font.getDefaultFont().getHeight());
        } else {
            titleArea = new Rect(MainCanvas.screenWidth - font.stringWidth(titleText) >> 1, MainMenuScreen.titleArea.y + ((MainMenuScreen.titleArea.height - font.getHeight()) >> 1), font.stringWidth(titleText), font.getHeight());
        }
        // The message is inset from the grid by a quarter cell on small screens and by half a cell
        // on wider ones, matching the wrap widths chosen above.
        if (MainCanvas.screenWidth <= 176) {
            messageArea = new Rect(MainMenuScreen.gridArea.x + (MainMenuScreen.gridArea.width / MainMenuScreen.cellColumns >> 2), MainMenuScreen.gridArea.y + (MainMenuScreen.gridArea.height / MainMenuScreen.cellRows >> 2), MainMenuScreen.gridArea.width - (MainMenuScreen.gridArea.width / MainMenuScreen.cellColumns >> 1), MainMenuScreen.gridArea.height - (MainMenuScreen.gridArea.width / MainMenuScreen.cellColumns >> 1));
        } else {
            messageArea = new Rect(MainMenuScreen.gridArea.x + (MainMenuScreen.gridArea.width / MainMenuScreen.cellColumns >> 1), MainMenuScreen.gridArea.y + (MainMenuScreen.gridArea.height / MainMenuScreen.cellRows >> 1), MainMenuScreen.gridArea.width - (MainMenuScreen.gridArea.width / MainMenuScreen.cellColumns), MainMenuScreen.gridArea.height - (MainMenuScreen.gridArea.height / MainMenuScreen.cellRows));
        }
        // The score message always shows the price of offers[0], while the offer state uses
        // offers[1].
        priceText = new StringBuffer().append(MainCanvas.offers[0].getPrice()).append(" ").append(MainCanvas.offers[0].getCurrency()).toString();
        // A null countArea tells paint to skip the count row and its icon, which only the offer
        // state shows.
        countArea = null;
        // Uses this class's gridArea, set in layoutResult, so that method must have run first. The
        // price is measured with the default font whichever font mode is in use.
        priceArea = new Rect(MainCanvas.screenWidth - Font.getDefaultFont().stringWidth(priceText) >> 1, gridArea.y + ((gridArea.height - Font.getDefaultFont().getHeight()) >> 1), Font.getDefaultFont().stringWidth(priceText), Font.getDefaultFont().getHeight());
    }

    /**
     * Saves first so that nothing is lost if the application is stopped while hidden; during play
     * it also records the pause time and opens the pause menu, so the player returns to a paused
     * game.
     */
    public final void onHide() {
        saveProfile();
        if (state == 0) {
            pauseTime = System.currentTimeMillis();
            enterMenu();
        }
    }

    /**
     * Restarts the game track whenever sound is enabled, using the same -1 argument as every other
     * play call here.
     */
    public final void handleInput() {
        if (MainCanvas.soundManager.isEnabled()) {
            MainCanvas.soundManager.play(SoundConfig.gameTrack, -1);
        }
    }

    /**
     * Frees all play assets and asks for garbage collection before loading the smaller results
     * set, which keeps both sets from being held in memory at once. It then lays out the results
     * rows, the soft keys and the price strip, and updates the best score. It sets state 2 itself,
     * and buildScoreText and the offer layout depend on the gridArea it creates.
     */
    private void layoutResult() {
        MainCanvas.onGameOver();
        Resources.unloadImages();
        Resources.unloadSprites();
        Resources.unloadFonts();
        System.gc();
        Resources.loadImages(new int[]{52, 51, 2});
        Resources.loadSprites(new int[]{28, 29, 36, 30, 33});
        // Font 4 is always loaded for numbers; fonts 5 and 0 are only needed when text is drawn
        // with bitmap fonts instead of the system font.
        Resources.loadFonts(new int[]{4});
        if (!Resources.useSystemFont) {
            Resources.loadFonts(new int[]{5, 0});
        }
        Resources.selectTexts(0);
        this.softKeySprite = new LayerSprite(Resources.sprites[28]);
        this.actionSprite = new LayerSprite(Resources.sprites[29]);
        this.numberFont = Resources.fonts[4];
        if (!Resources.useSystemFont) {
            font = Resources.fonts[0];
            this.textFont = Resources.fonts[5];
        }
        if (Resources.useSystemFont) {
            // The board is sized to hold the coin image, three lines of the title font and one
            // line of the text font.
            MainMenuScreen.layoutBoard((Resources.images[52].getHeight() + (Font.getDefaultFont().getHeight() * 3)) + Font.getDefaultFont().getHeight());
        } else {
            MainMenuScreen.layoutBoard((Resources.images[52].getHeight() + (font.getHeight() * 3)) + this.textFont.getHeight());
        }
        this.scoreLabel = Resources.texts[0].getText(52);
        int stringWidth;
        if (Resources.useSystemFont) {
            stringWidth = Font.getDefaultFont().stringWidth(this.scoreLabel);
        } else {
            stringWidth = font.stringWidth(this.scoreLabel);
        }
        int height;
        if (Resources.useSystemFont) {
            height = Font.getDefaultFont().getHeight();
        } else {
            height = font.getHeight();
        }
        // The grid height left after the number row, three font lines and one text line is split
        // into six gaps. Height 200, number font 20 and system font 14 give (200 - 20 - 42 - 14) /
        // 6 = 20: the coin row sits 30 below the grid top, the hint at 80, and the score label at
        // 114, with the best label one gap below the score row.
        int gap;
        if (Resources.useSystemFont) {
            gap = (MainMenuScreen.gridArea.height - this.numberFont.getHeight() - (Font.getDefaultFont().getHeight() * 3) - Font.getDefaultFont().getHeight()) / 6;
        } else {
            gap = (MainMenuScreen.gridArea.height - this.numberFont.getHeight() - (font.getHeight() * 3) - this.textFont.getHeight()) / 6;
        }
        // Width starts at 0 and x at the center; both are filled in at the end, once the coin
        // count is known as text.
        this.coinArea = new Rect(MainCanvas.screenWidth >> 1, (MainMenuScreen.gridArea.y + gap) + (gap >> 1), 0, this.numberFont.getHeight());
        this.hintText = Resources.texts[0].getText(54);
        if (Resources.useSystemFont) {
            this.hintArea = new Rect(MainCanvas.screenWidth - Font.getDefaultFont().stringWidth(this.hintText) >> 1, (MainMenuScreen.gridArea.y + (gap * 3)) + this.numberFont.getHeight(), Font.getDefaultFont().getHeight(), Font.getDefaultFont().getHeight());
            this.scoreLabelArea = new Rect((MainCanvas.screenWidth - stringWidth) >> 1, ((MainMenuScreen.gridArea.y + (gap << 2)) + Font.getDefaultFont().getHeight()) + this.numberFont.getHeight(), stringWidth, Font.getDefaultFont().getHeight());
        } else {
            this.hintArea = new Rect(MainCanvas.screenWidth - font.stringWidth(this.hintText) >> 1, (MainMenuScreen.gridArea.y + (gap * 3)) + this.numberFont.getHeight(), font.getHeight(), font.getHeight());
            this.scoreLabelArea = new Rect((MainCanvas.screenWidth - stringWidth) >> 1, ((MainMenuScreen.gridArea.y + (gap << 2)) + font.getHeight()) + this.numberFont.getHeight(), stringWidth, font.getHeight());
        }
        this.scoreArea = new Rect(MainCanvas.screenWidth >> 1, this.scoreLabelArea.bottom(), 0, height);
        if (Resources.useSystemFont) {
            this.bestLabelArea = new Rect(MainCanvas.screenWidth >> 1, this.scoreArea.getY() + gap, 0, Font.getDefaultFont().getHeight());
        } else {
            this.bestLabelArea = new Rect(MainCanvas.screenWidth >> 1, this.scoreArea.getY() + gap, 0, this.textFont.getHeight());
        }
        // The badge is centered vertically on the coin row; its x is set later, so that it sits
        // left of the coins with half its width as the gap.
        this.badgeArea = new Rect(MainCanvas.screenWidth >> 1, this.coinArea.centerY() - (Resources.images[52].getHeight() >> 1), Resources.images[52].getWidth(), this.numberFont.getHeight());
        // Soft key areas sit in the bottom corners, 5 pixels in from the sides; their y is
        // screenHeight - height + 5, so each one reaches 5 pixels past the bottom edge.
        this.hitAreas[4] = new Rect(5, MainCanvas.screenHeight - Resources.sprites[28].getHeight() + 5, Resources.sprites[28].getWidth(), Resources.sprites[28].getHeight());
        this.hitAreas[5] = new Rect((MainCanvas.screenWidth - Resources.sprites[28].getWidth()) - 5, MainCanvas.screenHeight - Resources.sprites[28].getHeight() + 5, Resources.sprites[28].getWidth(), Resources.sprites[28].getHeight());
        // The icons are placed inside the soft key areas using MainMenuScreen's label offsets, so
        // they line up with the main menu's soft keys.
        this.leftIconArea = new Rect(this.hitAreas[4].x + MainMenuScreen.labelGap, this.hitAreas[4].y + MainMenuScreen.labelTop, Resources.sprites[29].getWidth(), Resources.sprites[29].getHeight());
        this.rightIconArea = new Rect(this.hitAreas[5].x + MainMenuScreen.labelInsetX, this.hitAreas[5].y + MainMenuScreen.labelTop, Resources.sprites[29].getWidth(), Resources.sprites[29].getHeight());
        this.gridSprite = new LayerSprite(Resources.sprites[36]);
        // The price strip is three grid sprites high, five sprites wide on small screens and four
        // on wider ones. With a 20 by 20 sprite on a small screen it starts 50 above the bottom (5
        // * 20 / 2) and is 60 high; on a wider screen it starts 60 above the bottom.
        if (MainCanvas.screenWidth <= 176) {
            this.gridArea = new Rect((MainCanvas.screenWidth - (5 * this.gridSprite.getWidth())) >> 1, MainCanvas.screenHeight - ((5 * this.gridSprite.getHeight()) >> 1), 5 * this.gridSprite.getWidth(), 3 * this.gridSprite.getHeight());
        } else {
            this.gridArea = new Rect((MainCanvas.screenWidth - (4 * this.gridSprite.getWidth())) >> 1, MainCanvas.screenHeight - (3 * this.gridSprite.getHeight()), 4 * this.gridSprite.getWidth(), 3 * this.gridSprite.getHeight());
        }
        this.state = 2;
        // A new best is stored right away, so the best label built below already shows it.
        if (GameState.score > GameState.bestScore) {
            newRecord = true;
            GameState.bestScore = GameState.score;
        }
        // Without the fonts needed to measure, the widths stay 0 and the rows keep their centered
        // x.
        if (numberFont != null && this.badgeArea != null) {
            if (!Resources.useSystemFont && (font == null || this.textFont == null)) {
                return;
            }
            if (Resources.useSystemFont) {
                this.scoreArea.width = Font.getDefaultFont().stringWidth(Integer.toString(GameState.score));
            } else {
                this.scoreArea.width = font.stringWidth(Integer.toString(GameState.score));
            }
            // Each row is centered by setting x to half of what is left of the screen width. A 240
            // wide screen and a 40 wide score give x 100.
            this.scoreArea.x = (MainCanvas.screenWidth - this.scoreArea.width) >> 1;
            this.bestLabel = new StringBuffer().append(Resources.texts[0].getText(53)).append(" ").append(Integer.toString(GameState.bestScore)).toString();
            if (Resources.useSystemFont) {
                this.bestLabelArea.width = Font.getDefaultFont().stringWidth(this.bestLabel);
            } else {
                this.bestLabelArea.width = this.textFont.stringWidth(this.bestLabel);
            }
            this.bestLabelArea.x = (MainCanvas.screenWidth - this.bestLabelArea.width) >> 1;
            this.coinArea.width = this.numberFont.stringWidth(Integer.toString(GameState.coins));
            this.coinArea.x = (MainCanvas.screenWidth - this.coinArea.width) >> 1;
            // With coins at x 100 and a 16 wide badge, the badge x is 100 - 16 - 8 = 76, leaving
            // an 8 pixel gap.
            this.badgeArea.x = (this.coinArea.x - this.badgeArea.width) - (this.badgeArea.width >> 1);
        }
    }

    /**
     * Advances one tick: during play it drives the world from held keys and moves to the results
     * when the game ends; in the results it runs the new record blink. In every state it steps the
     * button wobble.
     */
    public final void update(long time) {
        switch (state) {
            case 0:
                // While paymentStep is 3, the world does not advance and nothing is repainted.
                if (MainCanvas.paymentStep == 3) {
                    break;
                }
                ConfigHolder.world.update();
                // Left is checked before right, so holding both moves left; with neither held,
                // stopMoving ends horizontal motion. Vertical moves have no matching stop call.
                if (Input.isHeld(3)) {
                    ConfigHolder.world.moveLeft();
                } else if (Input.isHeld(4)) {
                    ConfigHolder.world.moveRight();
                } else {
                    ConfigHolder.world.stopMoving();
                }
                if (Input.isHeld(1)) {
                    ConfigHolder.world.moveUp();
                } else if (Input.isHeld(2)) {
                    ConfigHolder.world.moveDown();
                }
                // layoutResult switches to state 2 during this same tick, so the repaint below
                // already draws the results.
                if (GameState.isGameOver()) {
                    this.layoutResult();
                }
                this.canvas.repaint();
                break;
            case 2:
                if (this.newRecord) {
                    if (!sequenceTimer.step()) {
                        this.canvas.repaint();
                    }
                    // Repainting on ticks 10 and 20 matches paint's test, where the hint shows up
                    // to tick 10 and the counter wraps at 20, so the blink changes even when the
                    // sequencer does not ask for a repaint.
                    boolean specialFrame = this.tickCounter == 10 || this.tickCounter == 20;
                    if (specialFrame) {
                        this.canvas.repaint();
                    }
                    this.tickCounter++;
                    break;
                }
                break;
        }
        // The wobble moves the selected hit area one pixel per step; layoutMenu restores the
        // positions when a new button is picked, so a wobble cut short leaves no offset.
        if (this.animRunning) {
            if (this.animTick < this.animDelay) {
                this.animTick++;
            } else {
                switch (this.animDirections[this.animStep]) {
                    case 0:
                        this.hitAreas[this.selectedIndex].x--;
                        this.hitAreas[this.selectedIndex].y--;
                        break;
                    case 1:
                        this.hitAreas[this.selectedIndex].x--;
                        this.hitAreas[this.selectedIndex].y++;
                        break;
                    case 2:
                        this.hitAreas[this.selectedIndex].x++;
                        this.hitAreas[this.selectedIndex].y++;
                        break;
                    case 3:
                        this.hitAreas[this.selectedIndex].x++;
                        this.hitAreas[this.selectedIndex].y--;
                        break;
                }
                this.animStep++;
                this.animTick = 0;
            }
            // After the fourth step the wobble stops; it only starts again when layoutMenu runs.
            if (this.animStep == 4) {
                this.animRunning = false;
            }
            this.canvas.repaint();
        }
    }

    /**
     * Routes each key by state and always repaints at the end, including after a screen switch has
     * been started.
     */
    public final void keyPressed(int keyCode) {
        switch (state) {
            case 0: {
                int code = keyCode;
                // An action press during play handles death first: with item 8 at level 0, the
                // first death opens the shop at item 8, after a save, and the next goes to the
                // results; with item 8 available, the world continues and canStart is cleared. The
                // breaks in these branches leave the whole switch, so the start check below is
                // skipped.
                if (Input.isAction(5, code)) {
                    if (GameState.isDead()) {
                        if (ShopScreen.items[8].level <= 0) {
                            if (this.canStart) {
                                this.layoutResult();
                                break;
                            }
                            if (!ConfigHolder.recordStores[0].isOpen()) {
                                ConfigHolder.recordStores[0].openConfigStore();
                            }
                            ConfigHolder.recordStores[0].save();
                            this.canStart = true;
                            ShopScreen.selectedIndex = 8;
                            this.canvas.switchScreen(new MenuScreen(this.canvas, false));
                            ShopScreen.inTransition = true;
                            break;
                        }
                        ConfigHolder.world.continueGame();
                        this.canStart = false;
                        Flags.gameOverPending = false;
                    } else if (Flags.gameOverPending) {
                        this.layoutResult();
                        this.state = 2;
                        Flags.gameOverPending = false;
                    }
                    // The first action press also starts the game and its music.
                    if (!GameState.isStarted()) {
                        GameState.start();
                        if (MainCanvas.soundManager.isEnabled()) {
                            MainCanvas.soundManager.play(SoundConfig.gameTrack, -1);
                        }
                    }
                    // Sprite 24, loaded by unloadMenuAssets, is freed on every action press during
                    // play.
                    Resources.unloadSprite(24);
                }
                // The right soft key pauses, the same way onHide does.
                if (Input.isRightSoftKey(code)) {
                    this.pauseTime = System.currentTimeMillis();
                    this.enterMenu();
                }
                break;
            }
            // Pause menu navigation: button 1 sits on top, and 2 and 3 share the row below. Codes
            // 3 and 4, which update treats as left and right, swap between 2 and 3, and from 1
            // they go to 2 and 3. Code 1 goes up to 1, and code 2 from 1 goes down to 2. Each move
            // calls layoutMenu to move the cursor and restart the wobble.
            case 1: {
                int code = keyCode;
                switch (this.selectedIndex) {
                    case 1:
                        if (!Input.isAction(3, code)) {
                            if (!Input.isAction(4, code)) {
                                if (Input.isAction(2, code)) {
                                    this.selectedIndex = 2;
                                    this.layoutMenu();
                                    break;
                                } else if (Input.isAction(5, code)) {
                                    // Resume: paused at 10,000 and resumed at 13,000 with a start
                                    // of 5,000, the start becomes 8,000, so the 3,000 spent paused
                                    // is not counted. A start of 0 is left alone.
                                    this.unloadMenuAssets();
                                    long currentTimeMillis = System.currentTimeMillis();
                                    // shift the start time by the time spent paused
                                    if (Clock.startTime != 0L) {
                                        Clock.startTime += currentTimeMillis - this.pauseTime;
                                    }
                                    // Clearing input keeps keys pressed in the menu from acting as
                                    // held keys once play resumes.
                                    Input.clear();
                                    this.state = 0;
                                    break;
                                }
                            } else {
                                this.selectedIndex = 3;
                                this.layoutMenu();
                                break;
                            }
                        } else {
                            this.selectedIndex = 2;
                            this.layoutMenu();
                            break;
                        }
                        break;
                    case 2:
                        if (!Input.isAction(3, code)) {
                            if (!Input.isAction(4, code)) {
                                if (Input.isAction(1, code)) {
                                    this.selectedIndex = 1;
                                    this.layoutMenu();
                                    break;
                                } else if (Input.isAction(5, code)) {
                                    // Both leaving paths decrement items 9 and 10, save record
                                    // store 0 and free the menu assets before switching screen.
                                    decayBoosts();
                                    saveProfile();
                                    this.unloadMenuAssets();
                                    // Button 2 resets the world before going to MenuScreen, so the
                                    // next game starts fresh; button 3 goes to MainMenuScreen
                                    // without a reset.
                                    ConfigHolder.world.reset();
                                    this.canvas.switchScreen(new MenuScreen(this.canvas, false));
                                    if (MainCanvas.soundManager.isEnabled()) {
                                        MainCanvas.soundManager.stop();
                                        MainCanvas.soundManager.play(0, -1);
                                    }
                                    break;
                                }
                            } else {
                                this.selectedIndex = 3;
                                this.layoutMenu();
                                break;
                            }
                        } else {
                            this.selectedIndex = 3;
                            this.layoutMenu();
                            break;
                        }
                        break;
                    case 3:
                        if (!Input.isAction(3, code)) {
                            if (!Input.isAction(4, code)) {
                                if (Input.isAction(1, code)) {
                                    this.selectedIndex = 1;
                                    this.layoutMenu();
                                    break;
                                } else if (Input.isAction(5, code)) {
                                    decayBoosts();
                                    saveProfile();
                                    this.unloadMenuAssets();
                                    this.canvas.switchScreen(new MainMenuScreen(this.canvas));
                                    if (MainCanvas.soundManager.isEnabled()) {
                                        MainCanvas.soundManager.stop();
                                        MainCanvas.soundManager.play(0, -1);
                                    }
                                    break;
                                }
                            } else {
                                this.selectedIndex = 2;
                                this.layoutMenu();
                                break;
                            }
                        } else {
                            this.selectedIndex = 2;
                            this.layoutMenu();
                            break;
                        }
                        break;
                }
                break;
            }
            // Results keys: the left soft key ends the game and chooses the next screen; action 5
            // or the right soft key falls through to the code after this block.
            case 2: {
                int code = keyCode;
                // Action 5 or the right soft key goes to the score message (state 3) when
                // portalEnabled is set; otherwise the key does nothing.
                if (!Input.isAction(5, code) && !Input.isRightSoftKey(code)) {
                    if (Input.isLeftSoftKey(code)) {
                        decayBoosts();
                        saveProfile();
                        ConfigHolder.world.endGame();
                        // Left soft key with portalEnabled: a low score leads to the offer (state
                        // 4), a purchase to MenuScreen, and anything else to the score message
                        // (state 3). Without portalEnabled it goes straight to MenuScreen.
                        if (MainCanvas.portalEnabled) {
                            // With a best of 1000, any score below 500 leads to the offer.
                            if (GameState.score < (GameState.bestScore >> 1)) {
                                String text = Resources.texts[0].getText(61);
                                this.titleText = Resources.texts[0].getText(64);
                                this.suffixText = Resources.texts[0].getText(66);
                                messageBuffer = new StringBuffer();
                                int indexOf = text.indexOf("[X]");
                                // The offer count comes from offers[1]'s value, and the same
                                // number is shown in the message and in the count row.
                                int offerCoins = Integer.valueOf(MainCanvas.offers[1].getValue());
                                this.priceText = new StringBuffer().append(MainCanvas.offers[1].getPrice()).append(" ").append(MainCanvas.offers[1].getCurrency()).toString();
                                // Text 61 must hold "[X]" before "[Y]": the count replaces [X] and
                                // the price replaces [Y]. If either is missing or they are
                                // in the other order, substring throws
                                // StringIndexOutOfBoundsException.
                                int indexOfY = text.indexOf("[Y]");
                                messageBuffer.append(text.substring(0, indexOf)).append(offerCoins).append(text.substring(indexOf + 3, indexOfY)).append(this.priceText).append(text.substring(indexOfY + 3, text.length()));
                                if (!MainCanvas.skipSuffix) {
                                    messageBuffer.append(new StringBuffer().append(" ").append(this.suffixText).toString());
                                }
                                if (Resources.useSystemFont) {
                                    textBox = new TextBox(Font.getDefaultFont());
                                    textBox.setColor(0);
                                } else {
                                    textBox = new TextBox(Resources.fonts[5]);
                                }
                                // The wrap and board order follow buildScoreText, but the message
                                // inset here is a quarter cell across and half a cell down on
                                // every screen size.
                                if (MainCanvas.screenWidth <= 176) {
                                    textBox.setLineSpacing(MainCanvas.lineSpacing - 1);
                                    MainMenuScreen.layoutBoard(MainCanvas.screenHeight);
                                    textBox.setText(messageBuffer.toString(), MainMenuScreen.gridArea.width - (MainMenuScreen.gridArea.width / MainMenuScreen.cellColumns >> 1));
                                } else {
                                    textBox.setText(messageBuffer.toString(), MainMenuScreen.gridArea.width - (MainMenuScreen.gridArea.width / MainMenuScreen.cellColumns));
                                    MainMenuScreen.layoutBoard(textBox.getHeight());
                                }
                                if (Resources.useSystemFont) {
                                    this.titleArea = new Rect(MainCanvas.screenWidth - Font.getDefaultFont().stringWidth(this.titleText) >> 1, MainMenuScreen.titleArea.y + ((MainMenuScreen.titleArea.height - Font.getDefaultFont().getHeight()) >> 1), Font.getDefaultFont().stringWidth(this.titleText), Font.getDefaultFont().getHeight());
                                } else {
                                    this.titleArea = new Rect(MainCanvas.screenWidth - font.stringWidth(this.titleText) >> 1, MainMenuScreen.titleArea.y + ((MainMenuScreen.titleArea.height - font.getHeight()) >> 1), font.stringWidth(this.titleText), font.getHeight());
                                }
                                this.messageArea = new Rect(MainMenuScreen.gridArea.x + (MainMenuScreen.gridArea.width / MainMenuScreen.cellColumns >> 2), MainMenuScreen.gridArea.y + (MainMenuScreen.gridArea.height / MainMenuScreen.cellRows >> 1), MainMenuScreen.gridArea.width - (MainMenuScreen.gridArea.width / MainMenuScreen.cellColumns >> 1), MainMenuScreen.gridArea.height - (MainMenuScreen.gridArea.height / MainMenuScreen.cellRows));
                                int rowGap;
                                // The count and price rows split what is left of the grid strip
                                // into thirds. A strip 90 high with font 14 and number font 20
                                // gives (90 - 14 - 20) / 3 = 18, so the count sits 18 below the
                                // strip top and the price 18 below the count.
                                if (Resources.useSystemFont) {
                                    rowGap = (this.gridArea.height - Font.getDefaultFont().getHeight() - this.numberFont.getHeight()) / 3;
                                } else {
                                    rowGap = (this.gridArea.height - font.getHeight() - this.numberFont.getHeight()) / 3;
                                }
                                // Image 52 is the icon drawn beside the count, and its size sets
                                // the icon area.
                                int width = Resources.images[52].getWidth();
                                int height = Resources.images[52].getHeight();
                                this.countText = Integer.toString(offerCoins);
                                // The count and its icon are centered together: a 240 wide screen,
                                // a 30 wide count and a 16 wide icon give x (240 - 30 - 16) / 2 =
                                // 97. The icon sits 3 pixels right of the count and 3 below the
                                // strip top.
                                this.countArea = new Rect((MainCanvas.screenWidth - this.numberFont.stringWidth(this.countText) - width) >> 1, this.gridArea.y + rowGap, this.numberFont.stringWidth(Integer.toString(offerCoins)), this.numberFont.getHeight());
                                this.countIconArea = new Rect(this.countArea.right() + 3, this.gridArea.y + 3, width, height);
                                // The price is measured and drawn with the default font, whichever
                                // font mode is in use.
                                this.priceArea = new Rect((MainCanvas.screenWidth - Font.getDefaultFont().stringWidth(this.priceText)) >> 1, this.countArea.getY() + rowGap, Font.getDefaultFont().stringWidth(this.priceText), Font.getDefaultFont().getHeight());
                                this.state = 4;
                            } else if (MainCanvas.purchased) {
                                this.canvas.switchScreen(new MenuScreen(this.canvas, true));
                            } else {
                                this.buildScoreText();
                                this.state = 3;
                            }
                        } else {
                            this.canvas.switchScreen(new MenuScreen(this.canvas, true));
                        }
                        // Every left soft key path switches the music back to track 0.
                        if (MainCanvas.soundManager.isEnabled()) {
                            MainCanvas.soundManager.stop();
                            MainCanvas.soundManager.play(0, -1);
                        }
                    }
                    break;
                }
                // The save happens only when portalEnabled is set; without it the key changes
                // nothing.
                if (MainCanvas.portalEnabled) {
                    saveProfile();
                    this.buildScoreText();
                    this.state = 3;
                }
                break;
            }
            // In the score message, the left soft key shows the top score form unless a purchase
            // was made, in which case it goes to MenuScreen like the right soft key.
            case 3: {
                int code = keyCode;
                if (Input.isLeftSoftKey(code)) {
                    if (!MainCanvas.purchased) {
                        MainCanvas.showTopScoreForm();
                        break;
                    }
                    this.canvas.switchScreen(new MenuScreen(this.canvas, true));
                    break;
                }
                if (Input.isRightSoftKey(code)) {
                    this.canvas.switchScreen(new MenuScreen(this.canvas, true));
                }
                break;
            }
            // In the offer, action 5 or the left soft key starts the payment flow for offers[1];
            // the right soft key declines and goes to MenuScreen.
            case 4: {
                int code = keyCode;
                if (Input.isAction(5, code) || Input.isLeftSoftKey(code)) {
                    // The leaderboard is shown for offers[1], the same entry the offer text was
                    // built from.
                    MainCanvas.paymentStep = 2;
                    MainCanvas.selectedIndex = 1;
                    MainCanvas.leaderboard.switchScreen(MainCanvas.offers[MainCanvas.selectedIndex]);
                } else if (Input.isRightSoftKey(code)) {
                    this.canvas.switchScreen(new MenuScreen(this.canvas, true));
                }
                break;
            }
        }
        canvas.repaint();
    }

    /**
     * Items 9 and 10 lose one level each time a game is left, never going below 0: a level of 2
     * becomes 1, then 0, and then stays at 0.
     */
    private static void decayBoosts() {
        if (ShopScreen.items[9].level > 0) {
            ShopScreen.items[9].level--;
        }
        if (ShopScreen.items[10].level > 0) {
            ShopScreen.items[10].level--;
        }
    }

    /**
     * Record store 0 is loaded only if not yet loaded, then written every time.
     */
    private static void saveProfile() {
        if (!ConfigHolder.recordStores[0].isOpen()) {
            ConfigHolder.recordStores[0].openConfigStore();
        }
        ConfigHolder.recordStores[0].save();
    }

    /**
     * Loads the pause assets, selects the top button, sizes the board to three button heights, and
     * creates the three button areas and the cursor area before switching to state 1.
     */
    private void enterMenu() {
        Resources.loadImages(new int[]{3, 51, 2});
        Resources.loadSprites(new int[]{30, 33, 38});
        menuSprite = new LayerSprite(Resources.sprites[38]);
        selectedIndex = 1;
        int width = this.menuSprite.getWidth();
        int height = this.menuSprite.getHeight();
        int x = MainCanvas.screenWidth - width >> 1;
        MainMenuScreen.layoutBoard(height * 3);
        // The space left after two button heights or widths is split into five gaps; the top
        // button sits two vertical gaps below the grid top and is centered across. Button 2 starts
        // two horizontal gaps in from the grid's left edge, and button 3 one gap to its right.
        int gapY = (MainMenuScreen.gridArea.height - (height << 1)) / 5;
        int gapX = (MainMenuScreen.gridArea.width - (width << 1)) / 5;
        this.hitAreas[1] = new Rect(x, MainMenuScreen.gridArea.y + (gapY << 1), width, height);
        this.hitAreas[2] = new Rect(MainMenuScreen.gridArea.x + (gapX << 1), this.hitAreas[1].getY() + gapY, width, height);
        this.hitAreas[3] = new Rect(this.hitAreas[2].getX() + gapX, this.hitAreas[2].y, width, height);
        this.iconArea = new Rect(0, 0, Resources.images[3].getWidth(), Resources.images[3].getHeight());
        // The spare area is created once and kept for later pauses.
        if (this.spareArea == null) {
            this.spareArea = new Rect();
        }
        // layoutMenu places the cursor and starts the wobble, so it must run after the areas above
        // exist.
        this.layoutMenu();
        state = 1;
    }

    /**
     * Puts the three buttons back at their computed positions, undoing any wobble offset; on
     * keypad devices it then moves the cursor image to the selected button and restarts the
     * wobble. It reads MainMenuScreen.gridArea as it was when enterMenu last set it.
     */
    private void layoutMenu() {
        this.animRunning = false;
        int width = this.menuSprite.getWidth();
        int height = this.menuSprite.getHeight();
        int x = MainCanvas.screenWidth - width >> 1;
        int gapY = (MainMenuScreen.gridArea.height - (height << 1)) / 5;
        int gapX = (MainMenuScreen.gridArea.width - (width << 1)) / 5;
        this.hitAreas[1].x = x;
        this.hitAreas[1].y = MainMenuScreen.gridArea.y + (gapY << 1);
        this.hitAreas[2].x = MainMenuScreen.gridArea.x + (gapX << 1);
        this.hitAreas[2].y = this.hitAreas[1].getY() + gapY;
        this.hitAreas[3].x = this.hitAreas[2].getX() + gapX;
        this.hitAreas[3].y = this.hitAreas[2].y;
        // Touch devices show neither the cursor nor the wobble.
        if (MainCanvas.touchScreen) {
            return;
        }
        // The cursor is drawn with TOP|LEFT anchoring, so its top left corner sits at the button's
        // center.
        this.iconArea.x = this.hitAreas[this.selectedIndex].centerX();
        this.iconArea.y = this.hitAreas[this.selectedIndex].centerY();
        this.animRunning = true;
        this.animTick = 0;
        this.animStep = 0;
    }

    /**
     * Draws the current state; states 0, 2, 3 and 4 clear the whole screen to black first.
     */
    public final void paint(Graphics graphics) {
        switch (state) {
            case 0:
                graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                // The world is refreshed before every frame and drawn back to front: background,
                // scenery, items, backdrop, corner image, player, HUD, effects, layout, foreground
                // and game HUD, then the touch arrows, with the overlay last.
                if (!this.showIntro) {
                    ConfigHolder.world.refresh();
                    ConfigHolder.world.paintBackground(graphics);
                    ConfigHolder.world.paintScenery(graphics);
                    EnemySpawner.paintItems(graphics);
                    Backdrop.paint(graphics);
                    if (Resources.images[56] != null) {
                        // The image is drawn 20 pixels right of and below the area's corner.
                        graphics.drawImage(Resources.images[56], this.hitAreas[0].x + 20, this.hitAreas[0].y + 20, Graphics.TOP | Graphics.LEFT);
                    }
                    // A dead player is drawn without effects; a hidden live player is not drawn at
                    // all.
                    if (GameState.isDead()) {
                        ConfigHolder.world.paintPlayer(graphics);
                    } else if (!GameState.playerHidden) {
                        ConfigHolder.world.paintPlayer(graphics);
                        ConfigHolder.world.paintPlayerEffects(graphics);
                    }
                    Hud.paint(graphics);
                    EnemySpawner.paintEffects(graphics);
                    Layout.paint(graphics);
                    ConfigHolder.world.paintForeground(graphics);
                    GameState.paintHud(graphics);
                    if (MainCanvas.touchScreen && this.touchSprite != null) {
                        this.touchSprite.drawFrame(graphics, 0, this.hitAreas[7]);
                        this.touchSprite.drawFrame(graphics, 1, this.hitAreas[8]);
                    }
                    ConfigHolder.world.paintOverlay(graphics);
                    break;
                }
                break;
            // The pause menu draws the board and its three buttons, one frame each, without
            // clearing the screen first.
            case 1:
                MainMenuScreen.drawBoard(graphics, true);
                this.menuSprite.drawFrame(graphics, 0, this.hitAreas[1]);
                this.menuSprite.drawFrame(graphics, 1, this.hitAreas[2]);
                this.menuSprite.drawFrame(graphics, 2, this.hitAreas[3]);
                if (!MainCanvas.touchScreen) {
                    graphics.drawImage(Resources.images[3], this.iconArea.x, this.iconArea.y, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                break;
            case 2:
                graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                MainMenuScreen.drawBoard(graphics, true);
                if (Resources.useSystemFont) {
                    graphics.setFont(graphics.getFont());
                    graphics.setColor(0);
                    graphics.drawString(this.scoreLabel, this.scoreLabelArea.x, this.scoreLabelArea.y, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString(Integer.toString(GameState.score), this.scoreArea.x, this.scoreArea.y, Graphics.TOP | Graphics.LEFT);
                } else if (font != null && this.scoreLabelArea != null) {
                    font.drawString(graphics, this.scoreLabel, this.scoreLabelArea);
                    font.drawString(graphics, Integer.toString(GameState.score), this.scoreArea);
                }
                if (Resources.useSystemFont) {
                    graphics.setFont(graphics.getFont());
                    graphics.setColor(0);
                    graphics.drawString(this.bestLabel, this.bestLabelArea.x, this.bestLabelArea.y, Graphics.TOP | Graphics.LEFT);
                } else if (this.textFont != null && this.bestLabelArea != null) {
                    this.textFont.drawString(graphics, this.bestLabel, this.bestLabelArea);
                }
                if (this.numberFont != null && this.coinArea != null) {
                    this.numberFont.drawString(graphics, Integer.toString(GameState.coins), this.coinArea);
                }
                if (Resources.images[52] != null && this.badgeArea != null) {
                    graphics.drawImage(Resources.images[52], this.badgeArea.x, this.badgeArea.y, Graphics.TOP | Graphics.LEFT);
                }
                // The hint is drawn up to tick 10 and hidden from 11 to 19, and tick 20 wraps the
                // counter to 0; update repaints on ticks 10 and 20 so the changes show.
                if (this.newRecord) {
                    // the hint blinks: shown for ten ticks, hidden for ten
                    if (this.tickCounter <= 10) {
                        if (Resources.useSystemFont) {
                            graphics.setFont(graphics.getFont());
                            graphics.setColor(0);
                            graphics.drawString(this.hintText, this.hintArea.x, this.hintArea.y, Graphics.TOP | Graphics.LEFT);
                        } else if (font != null && this.hintArea != null) {
                            font.drawString(graphics, this.hintText, this.hintArea);
                        }
                    } else if (this.tickCounter >= 20) {
                        this.tickCounter = 0;
                    }
                }
                if (this.softKeySprite != null && this.hitAreas[4] != null) {
                    this.softKeySprite.drawFrame(graphics, 0, this.hitAreas[4]);
                    this.softKeySprite.drawFrame(graphics, 1, this.hitAreas[5]);
                }
                if (this.actionSprite != null && this.leftIconArea != null) {
                    this.actionSprite.drawFrame(graphics, 0, this.leftIconArea);
                    // The right soft key shows icon frame 7 in the results, and frame 8 in the
                    // message and offer states.
                    this.actionSprite.drawFrame(graphics, 7, this.rightIconArea);
                }
                break;
            // The message and the offer share one layout: title, wrapped text, tiled price strip,
            // an optional count row, the price, and the soft keys.
            case 3:
            case 4:
                graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                MainCanvas.paymentStep = -1;
                MainMenuScreen.drawBoard(graphics, false);
                if (Resources.useSystemFont) {
                    graphics.setFont(graphics.getFont());
                    graphics.setColor(0);
                    // a title too wide for one line is split at its first space
                    if (Font.getDefaultFont().stringWidth(this.titleText) > MainMenuScreen.titleArea.width) {
                        int indexOf = this.titleText.indexOf(" ");
                        String firstLine = this.titleText.substring(0, indexOf);
                        String secondLine = this.titleText.substring(indexOf + 1, this.titleText.length());
                        this.titleArea.x = MainCanvas.screenWidth - Font.getDefaultFont().stringWidth(firstLine) >> 1;
                        graphics.drawString(firstLine, this.titleArea.x, this.titleArea.y, Graphics.TOP | Graphics.LEFT);
                        int savedY = this.titleArea.y;
                        this.titleArea.y = MainMenuScreen.gridArea.y;
                        this.titleArea.x = MainCanvas.screenWidth - Font.getDefaultFont().stringWidth(secondLine) >> 1;
                        graphics.drawString(secondLine, this.titleArea.x, this.titleArea.y, Graphics.TOP | Graphics.LEFT);
                        this.titleArea.y = savedY;
                    } else {
                        graphics.drawString(this.titleText, this.titleArea.x, this.titleArea.y, Graphics.TOP | Graphics.LEFT);
                    }
                } else if (font.stringWidth(this.titleText) > MainMenuScreen.titleArea.width) {
                    int indexOf = this.titleText.indexOf(" ");
                    String firstLine = this.titleText.substring(0, indexOf);
                    String secondLine = this.titleText.substring(indexOf + 1, this.titleText.length());
                    this.titleArea.x = MainCanvas.screenWidth - font.stringWidth(firstLine) >> 1;
                    font.drawString(graphics, firstLine, this.titleArea);
                    int savedY = this.titleArea.y;
                    this.titleArea.y = MainMenuScreen.gridArea.y;
                    this.titleArea.x = MainCanvas.screenWidth - font.stringWidth(secondLine) >> 1;
                    font.drawString(graphics, secondLine, this.titleArea);
                    this.titleArea.y = savedY;
                } else {
                    font.drawString(graphics, this.titleText, this.titleArea);
                }
                // The price is drawn in white (0xFFFFFF) on the tiled strip, in the default font
                // in both font modes.
                textBox.draw(graphics, this.messageArea, 0, Graphics.TOP | Graphics.LEFT);
                this.gridSprite.drawTiled(graphics, this.gridArea);
                if (this.countArea != null) {
                    this.numberFont.drawString(graphics, this.countText, this.countArea);
                    graphics.drawImage(Resources.images[52], this.countIconArea.x, this.countIconArea.y, Graphics.TOP | Graphics.LEFT);
                }
                graphics.setFont(graphics.getFont());
                graphics.setColor(16777215);
                graphics.drawString(this.priceText, this.priceArea.x, this.priceArea.y, Graphics.TOP | Graphics.LEFT);
                if (this.softKeySprite != null && this.hitAreas[4] != null) {
                    this.softKeySprite.drawFrame(graphics, 0, this.hitAreas[4]);
                    this.softKeySprite.drawFrame(graphics, 1, this.hitAreas[5]);
                }
                if (this.actionSprite != null && this.leftIconArea != null) {
                    this.actionSprite.drawFrame(graphics, 0, this.leftIconArea);
                    this.actionSprite.drawFrame(graphics, 8, this.rightIconArea);
                    break;
                }
                break;
        }
    }

    /**
     * Only the first area that contains the point and belongs to the current state receives the
     * touch, and its index goes into selectedIndex, so the later release finds the same key.
     */
    public final void pointerPressed(int x, int y) {
        // Touches are turned into key events on the canvas so they share the keyboard path.
        int found = 0;
        int idx = 0;
        while (idx < hitAreas.length) {
            int inState = 0;
            int area = idx;
            int active;
            // only the areas that belong to the current state react
            switch (this.state) {
                case 0:
                    if (area == 0 || area == 6 || area == 7 || area == 8 || area == 10 || area == 9) {
                        inState = 1;
                    }
                    active = inState;
                    break;
                case 1:
                    if (area == 1 || area == 2 || area == 3) {
                        inState = 1;
                    }
                    active = inState;
                    break;
                case 2:
                    if (area == 4 || area == 5) {
                        inState = 1;
                    }
                    active = inState;
                    break;
                case 3:
                case 4:
                    if (area == 4 || area == 5) {
                        inState = 1;
                    }
                    active = inState;
                    break;
                default:
                    active = 0;
                    break;
            }
            // The first active area that contains the point wins and later areas are skipped, so
            // where areas overlap the lower index takes the touch. With a screen 240 wide and
            // sprite 19 80 wide, area 6 spans x 80 to 160, between areas 9 and 10. Once an area
            // has taken the touch, a screen switch it caused may have released the areas.
            if (found == 0 && active != 0 && hitAreas[idx].contains(x, y)) {
                selectedIndex = idx;
                found = 1;
                // Each area forwards one key code: 0 and 5 send -7 and area 4 sends -6, the same
                // codes the drag and release handlers clear. Areas 1 to 3 and 6 send KEY_NUM5; 7
                // and 9 send KEY_NUM4; 8 and 10 send KEY_NUM6. For a pause button the cursor is
                // moved before the key, so keyPressed acts on the tapped button.
                switch (selectedIndex) {
                    case 0:
                    case 5:
                        canvas.keyPressed(-7);
                        break;
                    case 1:
                        selectedIndex = 1;
                        canvas.keyPressed(Canvas.KEY_NUM5);
                        break;
                    case 2:
                        selectedIndex = 2;
                        canvas.keyPressed(Canvas.KEY_NUM5);
                        break;
                    case 3:
                        selectedIndex = 3;
                        canvas.keyPressed(Canvas.KEY_NUM5);
                        break;
                    case 4:
                        canvas.keyPressed(-6);
                        break;
                    case 6:
                        canvas.keyPressed(Canvas.KEY_NUM5);
                        break;
                    case 7:
                    case 9:
                        // Clearing input first keeps the opposite direction from staying held when
                        // the player switches sides.
                        Input.clear();
                        canvas.keyPressed(Canvas.KEY_NUM4);
                        break;
                    case 8:
                    case 10:
                        Input.clear();
                        canvas.keyPressed(Canvas.KEY_NUM6);
                        break;
                }
            }
            idx++;
        }
    }

    /**
     * A drag within 5 pixels of the left, right or top edge releases a held direction key: on a
     * 240 wide screen, x 235 or more releases KEY_NUM6 and x 5 or less releases KEY_NUM4. Leaving
     * the touched area then clears or releases that area's key. selectedIndex must name an area
     * that exists.
     */
    public final void pointerDragged(int x, int y) {
        if (x >= MainCanvas.screenWidth - 5 && Input.isKeyDown(Canvas.KEY_NUM6)) {
            canvas.keyReleased(Canvas.KEY_NUM6);
        }
        if (x <= 5 && Input.isKeyDown(Canvas.KEY_NUM4)) {
            canvas.keyReleased(Canvas.KEY_NUM4);
        }
        if (y <= 5) {
            if (Input.isKeyDown(Canvas.KEY_NUM4)) {
                canvas.keyReleased(Canvas.KEY_NUM4);
            }
            if (Input.isKeyDown(Canvas.KEY_NUM6)) {
                canvas.keyReleased(Canvas.KEY_NUM6);
            }
        }
        if (!hitAreas[selectedIndex].contains(x, y)) {
            switch (selectedIndex) {
                case 0:
                case 5:
                    Input.clear(-7);
                    break;
                // Pause buttons get a real release event through the canvas, while other areas
                // only have their key cleared in Input.
                case 1:
                    selectedIndex = 1;
                    canvas.keyReleased(Canvas.KEY_NUM5);
                    break;
                case 2:
                    selectedIndex = 2;
                    canvas.keyReleased(Canvas.KEY_NUM5);
                    break;
                case 3:
                    selectedIndex = 3;
                    canvas.keyReleased(Canvas.KEY_NUM5);
                    break;
                case 4:
                    Input.clear(-6);
                    break;
                case 6:
                    Input.clear(Canvas.KEY_NUM5);
                    break;
                case 7:
                case 9:
                    Input.clear(Canvas.KEY_NUM4);
                    break;
                case 8:
                case 10:
                    Input.clear(Canvas.KEY_NUM6);
                    break;
            }
        }
    }

    /**
     * The keyCode argument is not read; the key released is the one bound to the last touched
     * area, and only while Input still reports it as down, so a key already cleared by a drag is
     * not released twice.
     */
    public final void keyReleased(int keyCode) {
        switch (selectedIndex) {
            case 0:
            case 5:
                if (Input.isKeyDown(-7)) {
                    canvas.keyReleased(-7);
                    return;
                }
                return;
            case 1:
            case 2:
            case 3:
                if (Input.isKeyDown(Canvas.KEY_NUM5)) {
                    canvas.keyReleased(Canvas.KEY_NUM5);
                    return;
                }
                return;
            case 4:
                if (Input.isKeyDown(-6)) {
                    canvas.keyReleased(-6);
                    return;
                }
                return;
            case 6:
                if (Input.isKeyDown(Canvas.KEY_NUM5)) {
                    canvas.keyReleased(Canvas.KEY_NUM5);
                    return;
                }
                return;
            case 7:
            case 9:
                if (Input.isKeyDown(Canvas.KEY_NUM4)) {
                    canvas.keyReleased(Canvas.KEY_NUM4);
                    return;
                }
                return;
            case 8:
            case 10:
                if (Input.isKeyDown(Canvas.KEY_NUM6)) {
                    canvas.keyReleased(Canvas.KEY_NUM6);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
