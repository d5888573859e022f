/*
 * Runs a shop menu with two states: 0 browses level items and 1 adds a coin-store list of
 * optionCount options. load() fetches resources, initialises the ShopScreen and takes eleven of
 * its rectangles as buttons; these serve both as touch hit areas and as the arrow positions that
 * the wiggle animation moves. Key presses change state, buy or upgrade, and switch to the game,
 * main menu or offer screens. Touches are turned into key codes and passed to canvas.keyPressed,
 * and selectedComponent links a touch to the later drag and release handling. release() drops the
 * shop, and update and paintMenu check for that null.
 */
package sk.minotra.menu;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import sk.minotra.ConfigHolder;
import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.enemy.GameState;
import sk.minotra.enemy.ShopScreen;
import sk.minotra.util.Input;
import sk.minotra.util.Rect;

public final class MenuScreen implements Screen {
    private MainCanvas canvas;
    /**
     * Current mode, 0 or 1; paint, update, keyPressed and pointerPressed all branch on it, and
     * only keyPressed changes it.
     */
    private int state;
    private ShopScreen shop;
    /**
     * Filled by load() with references taken from shop.rects, so moving an arrow here also moves
     * the shop's own rectangle.
     */
    private Rect[] buttons;
    /**
     * Index into buttons of the last touched component, or of the arrow chosen by a left or right
     * action; it defaults to 0 and picks the button that the wiggle moves.
     */
    private int selectedComponent;
    private int lastSlot;
    private int slot;
    /**
     * Static, so the flag outlives this screen and is seen by the next MenuScreen; it is cleared
     * when upgradeCurrent() fails.
     */
    private static boolean slotChanged = false;
    private static boolean costTooLow = false;
    /**
     * Bound for wrapping shop.optionIndex in state 1; the static block sets it to 4, one per
     * option button 7 to 10.
     */
    public static int optionCount;
    // Arrow wiggle animation state
    private boolean animating;
    /**
     * Frames to wait before each wiggle step; with 1 the counter goes 0 to 1 on one call and the
     * step runs on the next, so one step every two calls.
     */
    private int stepDelay;
    private int frameCounter;
    private int pathIndex;
    /**
     * Directions 0 to 3 move by (-1,-1), (-1,+1), (+1,+1), (+1,-1); the sums are zero, so a full
     * pass leaves the button where it started.
     */
    private int[] movePath;

    public MenuScreen(MainCanvas canvas, boolean selectNextLevel) {
        this.buttons = new Rect[11];
        this.animating = false;
        this.stepDelay = 1;
        this.frameCounter = 0;
        this.pathIndex = 0;
        this.movePath = new int[]{0, 1, 2, 3};
        this.canvas = canvas;
        this.shop = new ShopScreen();
        if (selectNextLevel) {
            // With selectNextLevel the shop's selection jumps to the slot that findNextLevel
            // reports.
            this.slot = ShopScreen.findNextLevel();
            ShopScreen.selectedIndex = this.slot;
            // On a new instance lastSlot is still zero, so this compares the found slot with slot
            // 0, and it sets the flag only once while the flag stays set.
            if (this.lastSlot != this.slot && !slotChanged) {
                slotChanged = true;
            } else if (ShopScreen.items[ShopScreen.selectedIndex].price < GameState.coins && !costTooLow) {
                costTooLow = true;
            }
            this.lastSlot = ShopScreen.selectedIndex;
        }
    }

    /**
     * Has to run before paint or touch input: paintMenu draws nothing until these resources exist,
     * and the pointer handlers read buttons.
     */
    public final void load() {
        Resources.loadImages(new int[]{51, 3, 52, 59, 53, 54});
        Resources.loadSprites(new int[]{32, 30, 33, 36, 29, 28, 31, 47, 34, 35, 39, 48, 46});

        // Bitmap fonts 0 and 5 are needed only without the system font; paintMenu checks them
        // under the same condition.
        if (!Resources.useSystemFont) {
            Resources.loadFonts(new int[]{0, 5});
        }

        Resources.loadFont(4);
        Resources.selectTexts(0);
        // layoutBoard gets the real height when the screen is at most 260 high or at most 128
        // wide, and 0 otherwise.
        if (MainCanvas.screenHeight <= 260) {
            MainMenuScreen.layoutBoard(MainCanvas.screenHeight);
        } else if (MainCanvas.screenWidth <= 128) {
            MainMenuScreen.layoutBoard(MainCanvas.screenHeight);
        } else {
            MainMenuScreen.layoutBoard(0);
        }

        if (MainCanvas.portalEnabled) {
            MainCanvas.sortOffers();
        }

        // init() has to come first because every button below is a rectangle owned by the shop.
        this.shop.init();
        // Slots as the touch code maps them: 0 and 1 soft keys, 2 and 3 left and right arrows, 4
        // and 5 confirm, 6 coin store, 7 to 10 coin options.
        this.buttons[0] = this.shop.rects[3];
        this.buttons[1] = this.shop.rects[4];
        this.buttons[2] = this.shop.rects[1];
        this.buttons[3] = this.shop.rects[2];
        this.buttons[4] = this.shop.rects[19];
        this.buttons[5] = this.shop.rects[6];
        this.buttons[6] = this.shop.rects[15];
        this.buttons[7] = this.shop.rects[26];
        this.buttons[8] = this.shop.rects[27];
        this.buttons[9] = this.shop.rects[28];
        this.buttons[10] = this.shop.rects[29];
        new Rect(0, 0, Resources.images[3].getWidth(), Resources.images[3].getHeight());
        // Runs last because it needs both the copied rectangles and the shop's sprites.
        this.layoutArrows();
    }

    public final void release() {
        // The shop is released and dropped; update skips shop work and paintMenu draws nothing
        // while it is null.
        this.shop.release();
        this.shop = null;
        Resources.unloadImages(new int[]{0, 4, 5});
        Resources.unloadAll();
        Resources.unloadSprites();
        Resources.unloadFonts();
    }

    public final void onHide() {
        // Opens the config store if needed, so close() always acts on an open store; the same
        // pairing comes before each screen switch below.
        if (!ConfigHolder.recordStores[0].isOpen()) {
            ConfigHolder.recordStores[0].openConfigStore();
        }

        ConfigHolder.recordStores[0].close();
    }

    public final void handleInput() {
        // Calls play(0, -1) only while the sound manager reports that it is playing.
        if (MainCanvas.soundManager.isPlaying()) {
            MainCanvas.soundManager.play(0, -1);
        }
    }

    // Centres the arrow buttons and restarts their wiggle animation
    private void layoutArrows() {
        this.animating = false;
        // Shifting right by one halves the whole gap, because >> binds more loosely than minus.
        // Example: rects[10].x 10, rects[6].x 50, sprite width 20 gives 10 + (20 >> 1) = 20, which
        // centres the left arrow in the gap.
        this.buttons[2].x = this.shop.rects[10].x +
            (this.shop.rects[6].x - this.shop.rects[10].x - this.shop.sprites[1].getWidth() >> 1);
        // Centres the sprite vertically on rects[6], then lowers it 5 pixels; the right arrow
        // below uses the same offset.
        this.buttons[2].y = this.shop.rects[6].y +
            (this.shop.rects[6].height - this.shop.sprites[1].getHeight() >> 1) + 5;
        // Centres the right arrow between the right edges of rects[6] and rects[10].
        this.buttons[3].x = this.shop.rects[6].right() + (
            this.shop.rects[10].right() -
            this.shop.rects[6].right() -
            this.shop.sprites[2].getWidth() >> 1);
        this.buttons[3].y = this.shop.rects[6].y +
            (this.shop.rects[6].height - this.shop.sprites[2].getHeight() >> 1) + 5;
        // The counters restart last, so the next update begins the four-step path at step 0.
        this.animating = true;
        this.frameCounter = 0;
        this.pathIndex = 0;
    }

    public final void update(long time) {
        boolean changed;
        switch(this.state) {
            case 0:
                // State 0 has no break, so after the shop animation it goes on into default and
                // the wiggle also runs in this state.
                changed = false;
                if (this.shop != null) {
                    this.shop.advanceAnim();
                    // Repaints only when updateAnimation reports a change, which saves redraws on
                    // idle frames.
                    if (this.shop.updateAnimation()) {
                        changed = true;
                    }
                }

                if (changed) {
                    this.canvas.repaint();
                }
            default:
                if (this.animating) {
                    // Example with stepDelay 1: call one raises the counter to 1, call two moves a
                    // step and resets it, so the four steps take eight calls.
                    if (this.frameCounter < this.stepDelay) {
                        this.frameCounter++;
                    } else {
                        switch (this.movePath[this.pathIndex]) {
                            case 0:
                                // Moves whichever button selectedComponent names; after a touch
                                // that can be any of the eleven, not only an arrow.
                                this.buttons[this.selectedComponent].x--;
                                this.buttons[this.selectedComponent].y--;
                                break;
                            case 1:
                                this.buttons[this.selectedComponent].x--;
                                this.buttons[this.selectedComponent].y++;
                                break;
                            case 2:
                                this.buttons[this.selectedComponent].x++;
                                this.buttons[this.selectedComponent].y++;
                                break;
                            case 3:
                                this.buttons[this.selectedComponent].x++;
                                this.buttons[this.selectedComponent].y--;
                        }

                        this.pathIndex++;
                        this.frameCounter = 0;
                    }

                    // After the fourth step the net offset is zero and the animation stops until
                    // layoutArrows restarts it.
                    if (this.pathIndex == 4) {
                        this.animating = false;
                    }

                    this.canvas.repaint();
                }
        }
    }

    public final void keyPressed(int key) {
        switch(this.state) {
            case 0:
                // In the transition view only the soft keys work: left opens the first offer at
                // payment step 3, and right starts the game.
                if (ShopScreen.inTransition) {
                    if (Input.isLeftSoftKey(key)) {
                        MainCanvas.sortOffers();
                        MainCanvas.paymentStep = 3;
                        MainCanvas.leaderboard.switchScreen(MainCanvas.offers[0]);
                    } else if (Input.isRightSoftKey(key)) {
                        // When item 8 has type 0, the game starts with false and the selection
                        // reset to 0; otherwise progress is saved and the game starts with true.
                        if (ShopScreen.inTransition && ShopScreen.items[8].type == 0) {
                            ShopScreen.selectedIndex = 0;
                            ShopScreen.inTransition = false;
                            this.canvas.switchScreen(new GameScreen(this.canvas, false));
                        } else {
                            ShopScreen.saveProgress();
                            if (!ConfigHolder.recordStores[0].isOpen()) {
                                ConfigHolder.recordStores[0].openConfigStore();
                            }
                            ConfigHolder.recordStores[0].close();
                            this.canvas.switchScreen(new GameScreen(this.canvas, true));
                        }
                    }
                } else if (Input.isAction(3, key)) {
                    // Left and right actions change level, refresh the shop texts and set the
                    // matching arrow as selected, so layoutArrows wiggles that arrow.
                    ShopScreen.previousLevel();
                    this.shop.refreshTexts();
                    this.selectedComponent = 2;
                    this.layoutArrows();
                } else if (Input.isAction(4, key)) {
                    ShopScreen.nextLevel();
                    this.shop.refreshTexts();
                    this.selectedComponent = 3;
                    this.layoutArrows();
                } else if (Input.isAction(5, key)) {
                    // Items of a type other than 2, or any item while a payment is pending, go
                    // through upgradeCurrent. A true result opens the coin store; a false one
                    // refreshes the texts and clears both static flags.
                    if (ShopScreen.items[ShopScreen.selectedIndex].type != 2 ||
                            MainCanvas.paymentPending) {
                        if (ShopScreen.upgradeCurrent()) {
                            this.state = 1;
                        } else {
                            this.shop.refreshTexts();
                            costTooLow = false;
                            slotChanged = false;
                        }
                    } else {
                        // Type 2 items with no payment pending go to the offer screen at payment
                        // step 4, and the level and option are stored first.
                        MainCanvas.paymentStep = 4;
                        ShopScreen.lastLevel = ShopScreen.selectedIndex;
                        MainCanvas.selectedIndex = this.shop.optionIndex;
                        MainCanvas.leaderboard.switchScreen(MainCanvas.offers[0]);
                    }
                } else if (Input.isLeftSoftKey(key)) {
                    // Progress is saved before the store is closed and the game screen takes over;
                    // sound is stopped afterwards.
                    ShopScreen.saveProgress();
                    if (!ConfigHolder.recordStores[0].isOpen()) {
                        ConfigHolder.recordStores[0].openConfigStore();
                    }
                    ConfigHolder.recordStores[0].close();
                    this.canvas.switchScreen(new GameScreen(this.canvas, true));
                    if (MainCanvas.soundManager.isPlaying()) {
                        MainCanvas.soundManager.stop();
                    }
                } else if (Input.isRightSoftKey(key)) {
                    if (!ConfigHolder.recordStores[0].isOpen()) {
                        ConfigHolder.recordStores[0].openConfigStore();
                    }
                    ConfigHolder.recordStores[0].close();
                    this.canvas.switchScreen(new MainMenuScreen(this.canvas));
                } else if (Canvas.KEY_NUM0 == key) {
                    // KEY_NUM0 opens the coin store directly; touch button 6 sends this key.
                    this.state = 1;
                }
                break;
            case 1:
                if (Input.isAction(1, key)) {
                    // Selection wraps: with optionCount 4, moving up from 0 gives 3 and moving
                    // down from 3 gives 0.
                    if (this.shop.optionIndex > 0) {
                        this.shop.optionIndex--;
                    } else {
                        this.shop.optionIndex = optionCount - 1;
                    }

                    this.shop.updateCoinPosition();
                } else if (Input.isAction(2, key)) {
                    if (this.shop.optionIndex < optionCount - 1) {
                        this.shop.optionIndex++;
                    } else {
                        this.shop.optionIndex = 0;
                    }

                    this.shop.updateCoinPosition();
                } else if (Input.isRightSoftKey(key)) {
                    this.state = 0;
                } else if (Input.isLeftSoftKey(key) || Input.isAction(5, key)) {
                    // With the portal the chosen option opens its offer; without it the coins are
                    // added at once and the screen returns to state 0.
                    if (MainCanvas.portalEnabled) {
                        MainCanvas.paymentStep = 2;
                        MainCanvas.selectedIndex = this.shop.optionIndex;
                        // offers needs at least optionCount entries for this index.
                        MainCanvas.leaderboard.switchScreen(MainCanvas.offers[this.shop.optionIndex]);
                    } else {
                        this.shop.addCoins();
                        this.state = 0;
                    }
                }
        }

        // Repaints after every key in every state, including keys that change nothing.
        this.canvas.repaint();
    }

    public final void paint(Graphics g) {
        // Clears the whole screen to black first, so when paintMenu finds resources missing a
        // black screen is shown.
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        switch(this.state) {
            case 0:
                this.paintMenu(g, false);
                break;
            case 1:
                this.paintMenu(g, true);
        }
    }

    private void paintMenu(Graphics g, boolean coinStore) {
        boolean notReady = false;
        // Any missing resource, or a released shop, leaves notReady true and nothing is drawn.
        if (Resources.images[3] == null || Resources.images[51] == null || Resources.images[52] == null || Resources.images[59] == null || Resources.images[53] == null || Resources.images[54] == null || Resources.sprites[29] == null || Resources.sprites[28] == null || Resources.sprites[30] == null || Resources.sprites[33] == null || Resources.images[51] == null || Resources.sprites[31] == null || Resources.sprites[32] == null || Resources.sprites[47] == null || Resources.sprites[34] == null || Resources.sprites[35] == null || Resources.sprites[36] == null || Resources.sprites[39] == null || Resources.sprites[39] == null || Resources.sprites[48] == null || Resources.sprites[46] == null || Resources.fonts[4] == null || Resources.texts[0] == null || this.shop == null) {
            notReady = true;
        }

        // Fonts 0 and 5 are only required when Resources.useSystemFont is false, matching the condition
        // under which load() fetches them.
        if (!Resources.useSystemFont && (Resources.fonts[0] == null || Resources.fonts[5] == null)) {
            notReady = true;
        }

        if (!notReady) {
            // Sets paymentStep to -1 on every successful paint.
            MainCanvas.paymentStep = -1;
            if (ShopScreen.inTransition) {
                this.shop.paintScreen(g);
            } else {
                this.shop.paintDetails(g);
                // State 1 draws the price list on top of the details.
                if (coinStore) {
                    this.shop.paintPrices(g);
                }
            }
        }
    }

    /**
     * A touch is turned into the same key codes the keypad sends, so it follows the keyPressed
     * path.
     */
    public final void pointerPressed(int x, int y) {
        // Every clickable button that contains the point fires, so overlapping buttons would each
        // send their key.
        for(int i = 0; i < this.buttons.length; i++) {
            boolean clickable = false;
            switch (this.state) {
                case 0:
                    // State 0 accepts buttons 0 to 6; state 1 accepts only button 1 and the option
                    // buttons 7 to 10.
                    if (i == 1 || i == 0 || i == 2 || i == 3 || i == 4 || i == 5 || i == 6) {
                        clickable = true;
                    }
                break;
                case 1:
                    if (i == 1 || i == 7 || i == 8 || i == 9 || i == 10) {
                    clickable = true;
                }
            }
            if (clickable && this.buttons[i].contains(x, y)) {
                this.selectedComponent = i;
                switch (this.selectedComponent) {
                    // Buttons 0 and 1 send the raw codes -6 and -7; keyReleased and pointerDragged
                    // use the same codes for these slots.
                    case 0: this.canvas.keyPressed(-6); break;
                    case 1: this.canvas.keyPressed(-7); break;
                    case 2: this.canvas.keyPressed(Canvas.KEY_NUM4); break;
                    case 3: this.canvas.keyPressed(Canvas.KEY_NUM6); break;
                    case 4:
                    // Buttons 4 and 5 both send KEY_NUM5, which keyPressed treats as the confirm
                    // action.
                    case 5: this.canvas.keyPressed(Canvas.KEY_NUM5); break;
                    case 6: this.canvas.keyPressed(Canvas.KEY_NUM0); break;
                    // Option buttons pick optionIndex 0 to 3, then send KEY_NUM5 as the confirm.
                    case 7:
                        this.shop.optionIndex = 0;
                        this.canvas.keyPressed(Canvas.KEY_NUM5); break;
                    case 8:
                        this.shop.optionIndex = 1;
                        this.canvas.keyPressed(Canvas.KEY_NUM5); break;
                    case 9:
                        this.shop.optionIndex = 2;
                        this.canvas.keyPressed(Canvas.KEY_NUM5); break;
                    case 10:
                        this.shop.optionIndex = 3;
                    this.canvas.keyPressed(Canvas.KEY_NUM5);
                }
            }
        }
    }

    public final void pointerDragged(int x, int y) {
        // When a drag leaves the selected button, the key it holds is cleared in Input, so
        // keyReleased finds it up and forwards no release.
        if (!this.buttons[this.selectedComponent].contains(x, y)) {
            switch (this.selectedComponent) {
                case 0: Input.clear(-6); break;
                case 1: Input.clear(-7); break;
                case 2: Input.clear(Canvas.KEY_NUM4); break;
                case 3: Input.clear(Canvas.KEY_NUM6); break;
                case 4:
                case 5: Input.clear(Canvas.KEY_NUM5); break;
                case 6: Input.clear(Canvas.KEY_NUM0); break;
                case 7: this.shop.optionIndex = 0; Input.clear(Canvas.KEY_NUM5); break;
                case 8: this.shop.optionIndex = 1; Input.clear(Canvas.KEY_NUM5); break;
                case 9: this.shop.optionIndex = 2; Input.clear(Canvas.KEY_NUM5); break;
                case 10: this.shop.optionIndex = 3; Input.clear(Canvas.KEY_NUM5);
            }
        }
    }

    public final void keyReleased(int key) {
        // The key argument is ignored; the key to release is taken from selectedComponent, the
        // last touched button.
        System.out.println("selectedCompId: " + this.selectedComponent);
        switch(this.selectedComponent) {
            case 0:
                // A release is forwarded only while Input still reports the key as down, so a key
                // cleared by a drag is never released twice.
                if (Input.isKeyDown(-6)) {
                    this.canvas.keyReleased(-6);
                }
                break;
            case 1:
                if (Input.isKeyDown(-7)) {
                    this.canvas.keyReleased(-7);
                }
                break;
            case 2:
                if (Input.isKeyDown(Canvas.KEY_NUM4)) {
                    this.canvas.keyReleased(Canvas.KEY_NUM4);
                }
                break;
            case 3:
                if (Input.isKeyDown(Canvas.KEY_NUM6)) {
                    this.canvas.keyReleased(Canvas.KEY_NUM6);
                }
                break;
            case 4:
            case 5:
                if (Input.isKeyDown(Canvas.KEY_NUM5)) {
                    this.canvas.keyReleased(Canvas.KEY_NUM5);
                }
                break;
            case 6:
                if (Input.isKeyDown(Canvas.KEY_NUM0)) {
                    this.canvas.keyReleased(Canvas.KEY_NUM0);
                }
                break;
            case 7:
                // Option buttons set optionIndex again before releasing, matching the index that
                // pointerPressed chose.
                this.shop.optionIndex = 0;
                if (Input.isKeyDown(Canvas.KEY_NUM5)) {
                    this.canvas.keyReleased(Canvas.KEY_NUM5);
                }
                break;
            case 8:
                this.shop.optionIndex = 1;
                if (Input.isKeyDown(Canvas.KEY_NUM5)) {
                    this.canvas.keyReleased(Canvas.KEY_NUM5);
                }
                break;
            case 9:
                this.shop.optionIndex = 2;
                if (Input.isKeyDown(Canvas.KEY_NUM5)) {
                    this.canvas.keyReleased(Canvas.KEY_NUM5);
                }
                break;
            case 10:
                this.shop.optionIndex = 3;
                if (Input.isKeyDown(Canvas.KEY_NUM5)) {
                    this.canvas.keyReleased(Canvas.KEY_NUM5);
                }
        }
    }

    static {
        // Four options, matching option buttons 7 to 10, which set optionIndex 0 to 3.
        optionCount = 4;
    }
}
