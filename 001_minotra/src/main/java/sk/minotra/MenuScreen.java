/*
 * Runs the game's front-end menus as a state machine kept in the static state field. onEnter picks
 * layout values from the screen width and loads resources. update advances timers, the slide
 * animation and per-state scrolling each frame, handleKeys turns key codes into choices, and paint
 * draws whichever state is current. Menu changes go through startTransition and nextState: items
 * slide out, and once the title has left the screen update builds the next menu and switches
 * state. Championship data lives in Settings and GameScreen: showBracket fills Settings.bracket
 * round by round, computeScore and sortRanking build Settings.ranking, and completeTournament
 * writes cup results back.
 */
package sk.minotra;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.graphics.BitmapFont;
import sk.minotra.screen.Screen;
import sk.minotra.text.Localization;
import sk.minotra.text.TextBox;
import sk.minotra.util.Input;
import sk.minotra.util.Rand;
import sk.minotra.util.Rect;

/**
 * Menu screen of the game
 */
public final class MenuScreen implements Screen
{
    //Reference to game canvas
    private AppMidlet gameCanvas;
    //States for this screen
    private static final int         STATE_SPLASH      = 0;
    /**
     * The state values only need to be distinct, because update, handleKeys and paint all switch
     * on state, and update also switches on nextState. MENU_START is the continue-or-new-game
     * prompt and MENU_RESET the overwrite prompt, both built in update's transition switch.
     */
    private static final int         STATE_AFTER_SPLASH      = 1;
    private static final int         STATE_LANGUAGE      = 2;
    private static final int         STATE_MENU          = 4;
    private static final int        STATE_MODE          = 5;
    private static final int        STATE_DIFFICULTY         = 6;
    private static final int   STATE_TUTORIAL      = 8;
    private static final int         STATE_SET_COUNT    = 7;
    private static final int    STATE_SURFACE    = 9;
    private static final int        STATE_INSTRUCTIONS = 10;
    private static final int        STATE_ABOUT        = 11;
    private static final int       STATE_QUIT       = 13;
    private static final int     MENU_START      = 14;
    private static final int    MENU_RESET      = 15;
    private static final int         STATE_CHAMPIONSHIP      = 16;
    private static final int    STATE_RANKINGS   = 17;
    private static final int        STATE_INTERNAL_BRACKET = 18;
    private static final int  STATE_MENU_SOUNDS  = 3;
    //Current state of this screen
    private static int         state;
    /**
     * Static, so it survives new MenuScreen instances and later onEnter calls. Only the first
     * onEnter of an application run shows the splash, picks the layout and loads fonts and
     * sprites; every later entry jumps straight to the main menu.
     */
    private static boolean             firstRun = true;
    //Local constants
    
    private static int                   menuTop       = 0;
    
    //Currently selected menu item
    private int                 selectedIndex = 0;
    //Variables used for minor timing, depends on state we're in
    private long stateTimer = 0;
    //Transitions between states
    private boolean     transitioning = false;
    /**
     * Set by handleKeys right after startTransition and read by update only once the slide-out has
     * finished, so writing it after the startTransition call in the same key press is enough.
     */
    private int                  nextState     = 0;
    //Name of current menu
    private static char[]                title         = null;
    //Text for the info panels
    private String               infoText        = "";
    /**
     * Scores that line up with the names in infoText, one per line, drawn right-aligned by
     * rankingArea over the same viewport as the names.
     */
    private String               rankingText = "";
    /**
     * positions, delays and targets always have one more entry than items: index 0 is the title
     * button and index i+1 is items[i]. positions[k] is how far that button is shifted left of x =
     * 0 and targets[k] is its full width, so a position equal to its target means off screen and
     * zero means in place.
     */
    private static char[][]            items;
    private static int[]    delays;
    private static int[]  positions;
    private static int[] targets;
    /**
     * Zero-based row of player 15 in the sorted Settings.ranking, set by sortRanking. paint
     * multiplies it by the font-2 height to place the highlight bar in the rankings list.
     */
    private static int                   userRank;
    /**
     * Title for the language menu and the main menu; it is a fixed string, unlike the titles
     * fetched from AppMidlet.strings.
     */
    public static  char[] appTitle = "TENNIS PRO !".toCharArray();
    /**
     * Title of the match's pause menu, the texts' MENU.
     */
    public static char[] pauseTitle;
    /**
     * Fixed labels for the language menu, usable before any Localization exists. Their order must
     * match the cases of STATE_LANGUAGE in handleKeys, where row 0 loads English and row 5
     * Italian.
     */
    private static char[][] languageNames = { "ENGLISH".toCharArray(), "DEUTSCH".toCharArray(), "ESPA\u00d1OL".toCharArray(),
            "FRAN\u00c7AIS".toCharArray(), "PORTUGUESE".toCharArray(), "ITALIANO".toCharArray() };
    /**
     * Indexed by Settings.tournament when the bracket is painted, so entry k names cup k.
     */
    public static char[][]      cupNames;
    /**
     * Row order of the surface menu only: handleKeys maps rows 0, 1, 2, 3 to Settings.surface
     * values 3, 2, 0, 1, so a row index is not a surface id.
     */
    private static char[][]   surfaceNames;
    private static char[][]   onOffNames;
    private static char[][]     yesNoNames;
    private static char[][]   resumeNames;
    private static  char[][] championshipNames;
    private static  char[][] mainMenuItems;
    private static  char[][] modeNames;
    private static   char[][]  setCountNames;
    private static   char[][]  difficultyNames;

    private static  char[][] tutorialNames;

    /**
     * Rebuilds every localized label array from AppMidlet.strings, so it must run after a
     * Localization is assigned. It creates new arrays rather than editing the old ones, so a menu
     * whose items still point at an old array keeps the old text until that menu is rebuilt.
     */
    private static void loadStrings(){
        pauseTitle = AppMidlet.strings.get("MENU").toCharArray();

        cupNames = new char[][] {
                AppMidlet.strings.get("AUSTRALIAN_CUP").toCharArray(), AppMidlet.strings.get("FRENCH_CUP").toCharArray(),
                AppMidlet.strings.get("BRITISH_CUP").toCharArray(), AppMidlet.strings.get("US_CUP").toCharArray() };

        surfaceNames = new char[][] {
                AppMidlet.strings.get("SURFACE_HARD").toCharArray(), AppMidlet.strings.get("SURFACE_INDOOR").toCharArray(),
                AppMidlet.strings.get("SURFACE_CLAY").toCharArray(), AppMidlet.strings.get("SURFACE_GRASS").toCharArray() };

        onOffNames = new char[][] { AppMidlet.strings.get("ON").toCharArray(), AppMidlet.strings.get("OFF").toCharArray() };

        // NO comes first, so in STATE_QUIT and MENU_RESET row 0 is the way back and row 1 quits or
        // overwrites the championship.
        yesNoNames = new char[][] { AppMidlet.strings.get("NO").toCharArray(), AppMidlet.strings.get("YES").toCharArray() };

        resumeNames = new char[][] { AppMidlet.strings.get("CONTINUE").toCharArray(), AppMidlet.strings.get("NEW_GAME").toCharArray() };

        championshipNames = new char[][] { AppMidlet.strings.get("PLAY").toCharArray(), AppMidlet.strings.get("RANKINGS").toCharArray() };

        // Row 3 is the sound toggle label. It starts as ON here and is later rewritten by onEnter,
        // the sound menu and the toggle in handleKeys to match AppMidlet.sound.
        mainMenuItems = new char[][] { AppMidlet.strings.get("PLAY").toCharArray(), AppMidlet.strings.get("INSTRUCTIONS").toCharArray(),
                AppMidlet.strings.get("ABOUT").toCharArray(),
                (AppMidlet.strings.get("SOUNDS") + " " + AppMidlet.strings.get("ON")).toCharArray() };

        modeNames = new char[][] { AppMidlet.strings.get("EXHIBITION").toCharArray(), AppMidlet.strings.get("CHAMPIONSHIP").toCharArray(),
                AppMidlet.strings.get("TUTORIAL").toCharArray() };

        // The spaces widen the buttons, since measureText uses the character width. handleKeys
        // maps rows 0, 1, 2 to Settings.setCount 1, 3 and 5.
        setCountNames = new char[][] {"  1  ".toCharArray(), "  3  ".toCharArray(), "  5  ".toCharArray() };

        difficultyNames = new char[][] {AppMidlet.strings.get("EASY").toCharArray(), AppMidlet.strings.get("MEDIUM").toCharArray(), AppMidlet.strings.get("HARD").toCharArray() };

        tutorialNames = new char[][] { AppMidlet.strings.get("SERVING").toCharArray(), AppMidlet.strings.get("HITTING").toCharArray(),
                AppMidlet.strings.get("AIMING").toCharArray(), AppMidlet.strings.get("LOBBING").toCharArray() };
    }


    //Layout parameters for bigger screens
    public static int layoutMode = 0;
    /**
     * Vertical inset of the two names inside a bracket slot in drawPlayerSlot; only the 240-wide
     * layout sets it to a non-zero value.
     */
    private static int textOffset = 0;
    /**
     * This default holds on screen widths not listed in onEnter.
     */
    private static int bracketColumnWidth = 50;
    /**
     * Frame-type codes for drawButton: 0 draws a title button, selectedFrame draws a highlighted
     * row, and any other value draws a normal row.
     */
    public static int selectedFrame = 1;
    public static int normalFrame = 2;
    /**
     * Size of one tile of sprite 20, cached in onEnter. drawButton and drawPlayerSlot build their
     * boxes from tiles of this size, and drawMenu spaces rows spriteHeight + 1 apart.
     */
    private static int                 spriteWidth   = 0;
    private static int                 spriteHeight  = 0;
    //The top left position of the bracket on screen
    private static int                 columnX       = 0;
    private static int                 columnY       = 0;
    private static int                 bracketHeight = 0;
    /**
     * Shared by two states: showBracket sets it once from the bracket height, while paint
     * recomputes it every frame for the rankings list, which update reads on the next frame.
     */
    private static boolean             scrollable    = false;
    /**
     * Reused on every paint to describe the text rectangle passed to TextBox.draw, so no Rect is
     * created per frame.
     */
    private Rect           viewport      = new Rect(0,0,0,0);
    //Countdown for retrying to start the sound, counts down to zero if it is larger than zero
    public static int                  musicTimer  = 0;
    //Round IDS
    private static int                 quarterFinalRound     = 1;
    /**
     * These match Settings.round, where round 0 is the first round.
     */
    private static int                 semiFinalRound        = 2;
    private static int                 finalRound            = 3;
    //Used to calculate the viewport for the inner bracket in championship mode
    private static int                 bracketVisibleHeight  = 0;
    //Title of the ranking table
    private char[] rankingTitle;
    //Text area for rankings and instructions
    private TextBox textArea = new TextBox(Resources.fonts[2]);
    /**
     * Second text box, for the score column only; textArea holds the instructions, the about text
     * and the names column of the rankings.
     */
    private TextBox rankingArea = new TextBox(Resources.fonts[2]);
    /**
     * How far the text is scrolled down in pixels. clampScroll bounds it from 0 up to the wrapped
     * text height minus textAreaHeight, and every text state resets it to 0 when it is built.
     */
    private int scrollOffset = 0;
    //Values set at the entrance to rankings and instructions screen
    private static int                 panelX          = 0;
    /**
     * Panel geometry shared by instructions, about, rankings and bracket. Each state's setup
     * recomputes all of these before that state is set, since paint draws from whatever values
     * were stored last.
     */
    private static int                 panelY          = 0;
    private static int                 panelWidth      = 0;
    private static int                 panelHeight     = 0;
    //Panel padding
    private static int                 padding         = 0;
    //Text area viewport
    private static int                 textAreaHeight  = 0;
    //Scrolling offset for outer bracket in championship mode
    private int                        bracketScroll   = 0;

    /**
     * MenuScreen constructor
     * @param gameCanvas Main canvas reference
     */
    public MenuScreen(AppMidlet gameCanvas)
    {
        //Save reference to game canvas
        this.gameCanvas = gameCanvas;
    }
    
    /**
     *Called when screen gets shown
     */
    public final void onEnter()
    {
        // The background image is loaded on every entry and unloaded in onHide, so those two calls
        // stay paired.
        Input.gameMode = false;
        Resources.loadImages(new int[] { 11 });
        //Splash screen runs only once
        if (firstRun) {
            //Assign layout modes here based on screen resolution
            if (AppMidlet.screenWidth == 240) {
                // Widths not listed here keep layoutMode 0, textOffset 0 and bracketColumnWidth
                // 50. These values persist because this block runs only once per application run.
                layoutMode = 8;
                textOffset = 2;
                bracketColumnWidth = 50;
            }
            else if (AppMidlet.screenWidth == 176 || AppMidlet.screenWidth == 208) {
                // The 176 and 208 widths share layout 4 with narrower 38-pixel bracket columns.
                layoutMode = 4;
                bracketColumnWidth = 38;
            }
            else if (AppMidlet.screenWidth == 220) {
                layoutMode = 2;
                bracketColumnWidth = 38;
            }
            else if (AppMidlet.screenWidth == 128) {
                layoutMode = 2;
                bracketColumnWidth = 36;
            }
            else if (AppMidlet.screenWidth == 320) {
                layoutMode = 4;
            }
            else if (AppMidlet.screenWidth == 360) {
                // The 360-wide layout reuses mode 8 but forces textOffset to 0 and widens bracket
                // columns to 80 pixels.
                layoutMode = 8;
                textOffset = 0;
                bracketColumnWidth = 80;
            }
            else if (AppMidlet.screenWidth == 480 && AppMidlet.screenHeight > 360) {
                // The two 480 checks run in order: a height above 360 picks layout 10 with
                // 90-pixel columns, otherwise the next branch gives layout 8 and keeps the
                // 50-pixel default.
                layoutMode = 10;
                bracketColumnWidth = 90;
            }
            else if (AppMidlet.screenWidth == 480) {
                layoutMode = 8;
            }
            // Image 10 is the one paint draws in STATE_SPLASH; update unloads it when the splash
            // ends, and only this first entry loads it.
            Resources.loadImages(new int[] { 10 });
            Resources.loadImages(new int[] { 4,28,32 });
            //Load GUI
            Resources.loadSprites(new int[] { 14,18,19,20,21 });
            // Fonts 0 and 4 feed drawButton for title and row buttons, and font 2 is used by
            // drawPlayerSlot and the text boxes; all must be loaded before the first paint that
            // needs them.
            Resources.loadFont(2);
            Resources.loadFont(0);
            Resources.loadFont(4);
            spriteWidth = Resources.sprites[20].getWidth();
            spriteHeight = Resources.sprites[20].getHeight();
            //We only ask for language once ever
            firstRun = false;
        }
        else {
            // On later entries the sound row is rebuilt from the live sound state before the menu
            // is centered, because centerMenu sizes the menu from items.
            mainMenuItems[3] = (AppMidlet.strings.get("SOUNDS") + " " + AppMidlet.strings.get(AppMidlet.sound.isEnabled() ? "ON" : "OFF")).toCharArray();
            items = mainMenuItems;
            centerMenu();
            //If not first run, go to main menu
            title = appTitle;
            state = STATE_MENU;
        }
        // Read again on every entry, so the cached tile size is set even when the first-run block
        // is skipped.
        spriteWidth = Resources.sprites[20].getWidth();
        spriteHeight = Resources.sprites[20].getHeight();
        //With touch nothing is selected at start
        if (AppMidlet.touch) {
            // -9999 matches no row index, so no button is highlighted until the user picks one.
            selectedIndex = -9999;
        }
        // Restores saved Settings on every entry; choosing the championship in handleKeys loads it
        // again before deciding whether a season already exists.
        AppMidlet.loadState();
    }
    
    /**
     * Called when screen disappears
     */
    public final void onHide()
    {
        // Frees only the background image; the fonts and sprites loaded in onEnter stay loaded.
        Resources.unloadImages(new int[] { 11 });
    }
    
    /**
     * Puts menu in center of the screen
     */
    private static void centerMenu()
    {
        //Calculate the start of the menu at the middle of screen
        menuTop = (AppMidlet.screenHeight-getMenuHeight()) >> 1;
        //The language menu starts near the top on the smallest screens
        if (state == STATE_LANGUAGE && AppMidlet.screenWidth == 128) {
            // menuTop centers title plus rows vertically: with a 320-pixel screen, four items and
            // 20-pixel buttons it is (320 - 100) >> 1 = 110. Only the language menu on a 128-wide
            // screen overrides this with a fixed top of 5 pixels.
            menuTop = 5;
        }
    }
    
    /**
     * Called each frame to update your screen
     */
    public final void update()
    {
        //Minor minor timers
        if (musicTimer > 0) {
            // musicTimer counts down one per frame. When it reaches zero, play is tried, and if it
            // fails the timer is set back to 10, so playback is retried every 10 frames until it
            // starts.
            musicTimer--;
            //Retry starting the sound until it succeeds
            if (musicTimer == 0) {
                if (!AppMidlet.sound.play(0, -1))
                    musicTimer = 10;
            }
        }
        //Do things depending on state
        switch (state) {
            //Splash screen, wait some time, then go on
            case STATE_SPLASH:
                //Just draw splash screen, do nothing else
                if (stateTimer < 50)
                    stateTimer++;
                else {
                    // stateTimer counts frames: it climbs from 0 to 50, so the switch happens on
                    // the 51st update call, and the splash image is freed as it ends.
                    state = STATE_AFTER_SPLASH;
                    Resources.unloadImages(new int[] { 10 });
                    stateTimer = 0;
                }
                break;
            // Shows only the background for three more update calls, then builds the language
            // menu.
            case STATE_AFTER_SPLASH:
                //Just draw splash screen, do nothing else
                if (stateTimer < 2)
                    stateTimer++;
                else {
                    //Ask for language
                    items = languageNames;
                    title = appTitle;
                    // items and title must be set before animateItems, which sizes its arrays from
                    // items and measures title. centerMenu runs after state is set so its
                    // language-menu check applies.
                    animateItems();
                    state = STATE_LANGUAGE;
                    centerMenu();
                    stateTimer = 0;
                }
                break;
            // The menu states only advance the slide-in here; choices arrive through handleKeys.
            case STATE_LANGUAGE:
                slideItems();
                break;
            case STATE_MENU_SOUNDS:
                slideItems();
                break;
            case STATE_MENU:
                slideItems();
                break;
            case STATE_MODE:
                slideItems();
                break;
            case STATE_DIFFICULTY:
                slideItems();
                break;
            case STATE_TUTORIAL:
                slideItems();
                break;
            case STATE_SET_COUNT:
                slideItems();
                break;
            case STATE_SURFACE:
                slideItems();
                break;
            // Action 1, which also moves a menu selection up, scrolls the text back by 4 pixels
            // per frame while held, and action 2 scrolls forward; clampScroll then bounds the
            // result.
            case STATE_INSTRUCTIONS:
                //If update button has been pressed, scroll up/down
                if (Input
                        .isHeld(1)) {
                    scrollOffset -= 4;
                }
                else if (Input
                        .isHeld(2)) {
                    scrollOffset += 4;
                }
                clampScroll();
                break;
            case STATE_ABOUT:
                //If update button has been pressed, scroll up/down
                if (Input
                        .isHeld(1)) {
                    scrollOffset -= 4;
                }
                else if (Input
                        .isHeld(2)) {
                    scrollOffset += 4;
                }
                clampScroll();
                break;
            case STATE_QUIT:
                slideItems();
                break;
            case MENU_START:
                slideItems();
                break;
            case MENU_RESET:
                slideItems();
                break;
            case STATE_CHAMPIONSHIP:
                slideItems();
                break;
            // scrollable for this state is recomputed in paint, so update reads the value from
            // the last painted frame.
            case STATE_RANKINGS:
                //If we are scrollable, handle scrolling
                if (scrollable) {
                    //If update button has been pressed, scroll up/down
                    if (Input
                            .isHeld(1)) {
                        scrollOffset -= 4;
                    }
                    else if (Input
                            .isHeld(2)) {
                        scrollOffset += 4;
                    }
                    clampScroll();
                }
                break;
            // bracketScroll runs the other way from scrollOffset, from 0 down to -(bracketHeight -
            // bracketVisibleHeight), because paint adds it to every slot's y. With a 300-pixel
            // bracket and 200 visible pixels it stays within -100..0.
            case STATE_INTERNAL_BRACKET:
                //Can handle scrolling only if bracket is big enough
                if (scrollable) {
                    if (Input
                            .isHeld(1)) {
                        bracketScroll += 4;
                    }
                    else if (Input
                            .isHeld(2)) {
                        bracketScroll -= 4;
                    }
                    if (bracketScroll > 0) {
                        bracketScroll = 0;
                    }
                    if (Math.abs(bracketScroll) > (bracketHeight-bracketVisibleHeight)) {
                        bracketScroll = -(bracketHeight - bracketVisibleHeight);
                    }
                }
                break;
        }
        //Handle animations
        if (transitioning) {
            //If first element is at it's correct place, it means that transition is over
            if (positions[0] >= targets[0]) {
                // The slide-out is over once the title, which startTransition gives the longest
                // delay, has moved fully off screen; only then is the next menu built and the
                // selection reset.
                if (AppMidlet.touch) {
                    selectedIndex = -9999;
                } else {
                    selectedIndex = 0;
                }
                // Each menu case sets items and title before animateItems and then sets state, so
                // the new arrays match the new rows before the next paint.
                switch (nextState) {
                    case STATE_MENU_SOUNDS:
                        items = onOffNames;
                        title = AppMidlet.strings.get("SOUNDS").toCharArray();
                        animateItems();
                        state = STATE_MENU_SOUNDS;
                        centerMenu();
                        break;
                    case STATE_MENU:
                        showMainMenu();
                        break;
                    case STATE_MODE:
                        items = modeNames;
                        centerMenu();
                        title = AppMidlet.strings.get("PLAY").toCharArray();
                        animateItems();
                        state = STATE_MODE;
                        break;
                    case STATE_DIFFICULTY:
                        items = difficultyNames;
                        centerMenu();
                        title = AppMidlet.strings.get("DIFFICULTY").toCharArray();
                        animateItems();
                        state = STATE_DIFFICULTY;
                        break;
                    case STATE_SET_COUNT:
                        items = setCountNames;
                        centerMenu();
                        title = AppMidlet.strings.get("NUM_OF_SETS").toCharArray();
                        animateItems();
                        state = STATE_SET_COUNT;
                        break;
                    case STATE_TUTORIAL:
                        items = tutorialNames;
                        centerMenu();
                        title = AppMidlet.strings.get("TUTORIAL").toCharArray();
                        animateItems();
                        state = STATE_TUTORIAL;
                        break;
                    case STATE_SURFACE:
                        items = surfaceNames;
                        centerMenu();
                        title = AppMidlet.strings.get("SURFACE").toCharArray();
                        animateItems();
                        state = STATE_SURFACE;
                        break;
                    case STATE_INSTRUCTIONS:
                        //Set panel dimensions
                        Layer panel = Resources.sprites[21];
                        panelX = panel.getWidth();
                        panelY = panel.getHeight();
                        panelWidth = AppMidlet.screenWidth - (panel
                                .getWidth() << 1);
                        panelHeight = AppMidlet.screenHeight - (panel
                                .getHeight() << 1) - (Resources.sprites[14]
                                .getHeight()*5/4);
                        // The panel sprite's size serves as both margin and padding, and 5/4 of
                        // the arrow sprite's height is left free below. With a 240x320 screen, a
                        // 10-pixel panel sprite and a 16-pixel arrow sprite: width 220, height 320
                        // - 20 - 20 = 280, and with a 12-pixel title font the text area is 280 -
                        // 20 - 12 - 8 = 240.
                        padding = panelX;
                        //Calculate text area view port bounds
                        textAreaHeight = panelHeight - (padding << 1) - Resources.fonts[4].getHeight() - (Resources.sprites[14]
                                .getHeight() >> 1);
                        //If this is small resolution, use big letters
                        if (AppMidlet.screenWidth < 240) {
                            infoText = (AppMidlet.strings.get("INST_HEAD").toUpperCase() + "\n\n" + AppMidlet.strings
                                    .get(AppMidlet.touch ? "INST_TOUCH" : "INST_NOTOUCH").toUpperCase()) + "\n\n" + AppMidlet.strings
                                    .get("INST_MENU").toUpperCase();
                        } else {
                            // The text joins a header, the help for touch or for keys, and menu
                            // help, separated by blank lines.
                            infoText = (AppMidlet.strings.get("INST_HEAD") + "\n\n" + AppMidlet.strings
                                    .get(AppMidlet.touch ? "INST_TOUCH" : "INST_NOTOUCH")) + "\n\n" + AppMidlet.strings
                                    .get("INST_MENU");
                        }
                        // Every entry to the instructions starts at the top of the text.
                        scrollOffset = 0;
                        //Set fake menu text
                        items = surfaceNames;
                        centerMenu();
                        //Set menu title
                        title = AppMidlet.strings.get("INSTRUCTIONS").toCharArray();
                        // setText wraps to the panel's inner width; the box height it produces is
                        // what clampScroll and the arrow checks in paint compare against
                        // textAreaHeight.
                        textArea.setFont(Resources.fonts[2]);
                        textArea.setText(infoText, panelWidth - (padding << 1));
                        state = STATE_INSTRUCTIONS;
                        break;
                    case STATE_ABOUT:
                        //Set panel dimensions
                        panel = Resources.sprites[21];
                        panelX = panel.getWidth();
                        panelY = panel.getHeight();
                        panelWidth = AppMidlet.screenWidth - (panel
                                .getWidth() << 1);
                        panelHeight = AppMidlet.screenHeight - (panel
                                .getHeight() << 1) - (Resources.sprites[14]
                                .getHeight()*5/4);
                        padding = panelX;
                        // Name and version come from the MIDlet attributes through getAppProperty.
                        infoText = ((TennisMidlet.instance.getAppProperty("MIDlet-Name") + "\nVer: "
                                + TennisMidlet.instance.getAppProperty("MIDlet-Version")) + "\nAll rights reserved\n\u00a9"
                                + " Acme Studio 2019");
                        if (AppMidlet.screenWidth < 240) {
                            infoText = infoText.toUpperCase();
                        }
                        //Set scroll to top of screen
                        scrollOffset = 0;
                        //Prepare the text area
                        textArea.setFont(Resources.fonts[2]);
                        textArea.setText(infoText, panelWidth - (padding << 1));
                        //The panel fits the whole text
                        textAreaHeight = textArea.getHeight();
                        //Calculate the needed panel height
                        panelHeight = textAreaHeight + (padding << 1) + Resources.fonts[4].getHeight();
                        // The about panel is sized to its text, so clampScroll's upper bound is 0
                        // and the text never scrolls. panelY centers the panel above the arrow
                        // sprite's height: with a 320-pixel screen, a 100-pixel panel and a
                        // 16-pixel sprite it is (320 - 100 - 16) >> 1 = 102.
                        panelY = (AppMidlet.screenHeight - panelHeight - Resources.sprites[14].getHeight()) >> 1;
                        state = STATE_ABOUT;
                        break;
                    case STATE_QUIT:
                        items = yesNoNames;
                        centerMenu();
                        title = AppMidlet.strings.get("QUIT").toCharArray();
                        animateItems();
                        state = STATE_QUIT;
                        break;
                    case MENU_RESET:
                        items = yesNoNames;
                        centerMenu();
                        title = AppMidlet.strings.get("REWRITE").toCharArray();
                        animateItems();
                        state = MENU_RESET;
                        break;
                    case MENU_START:
                        items = resumeNames;
                        centerMenu();
                        title = AppMidlet.strings.get("CHAMPIONSHIP").toCharArray();
                        animateItems();
                        state = MENU_START;
                        break;
                    case STATE_CHAMPIONSHIP:
                        showTournament();
                        break;
                    case STATE_RANKINGS:
                        showRankings();
                        break;
                    case STATE_INTERNAL_BRACKET:
                        showBracket();
                        break;
                }
                // Cleared after the switch, in the same frame the new menu is built, so the
                // slide-in in slideItems starts on the next update.
                transitioning = false;
            }
            //Move elements depending on delays
            for (int i = 0; i < positions.length; i++) {
                // Once an element's delay is zero, its offset is tripled each frame until it
                // reaches its target; when a delay counts down to zero the offset is seeded with
                // 1, because tripling 0 would never move it. With a target of 90 the offsets run
                // 1, 3, 9, 27, 81, 243, so the button leaves on the sixth moving frame.
                if (delays[i] == 0) {
                    if (positions[i] < targets[i]) {
                        positions[i] *= 3;
                    }
                } else {
                    delays[i]--;
                    if (delays[i] == 0) {
                        //Set value to 1 so transiton starts to work
                        positions[i] = 1;
                    }
                }
            }
        }
        // A repaint is requested every frame, whether or not anything moved.
        gameCanvas.repaint();
    }

    /**
     * Draws a button as wide as the text plus four spaces: the right cap (frame 2) at the right
     * end, then middle tiles (frame 1) going left, all clipped to the button rectangle so the
     * leftmost tile is cut at x. The text starts two spaces in and is centered in the tile height;
     * with a 20-pixel tile and a 12-pixel font it sits 4 pixels down.
     */
    public static void drawButton(int x,int y,char[] text,int frameType,Graphics g)
    {
        Sprite leftSprite=null;
        BitmapFont leftFont=null;

        if (frameType == 0)
        {
            leftSprite = Resources.sprites[18];
            leftFont = Resources.fonts[0];
        }
        else if (frameType==selectedFrame)
        {
            leftSprite = Resources.sprites[19];
            leftFont = Resources.fonts[4];
        }
        else
        {
            leftSprite = Resources.sprites[20];
            leftFont = Resources.fonts[4];
        }

        int textInset = leftFont.stringWidth("  ");
        int offset = (spriteHeight-leftFont.getHeight()) >> 1;

        int width = measureText(text, leftFont);

        g.setClip(x, y, width, spriteHeight);
        leftSprite.setFrame(2);
        leftSprite.setPosition(x+width-spriteWidth, y);
        leftSprite.paint(g);

        // Draws width / spriteWidth middle tiles, each one tile further left, starting one tile
        // left of the cap. With width 100 and 16-pixel tiles the cap sits at x + 84 and six tiles
        // cover x + 68 down to x - 12, the last one cut by the clip.
        for (int i=0;i<width/spriteWidth;i++)
        {
            leftSprite.setFrame(1);
            leftSprite.setPosition(x+width-i*spriteWidth-(spriteWidth<<1), y);
            leftSprite.paint(g);
        }

        // The clip is reset to the full screen before the text is drawn and left that way, so
        // later drawing is not confined to this button.
        g.setClip(0,0, AppMidlet.screenWidth,AppMidlet.screenHeight);
        leftFont.drawChars(g, text, x+textInset, y+offset, Graphics.TOP|
                Graphics.LEFT);
    }

    /**
     * Returns the text width plus four spaces in the given font, giving two spaces of inset on
     * each side of the text in drawButton.
     */
    private static int measureText(char[] text, BitmapFont font)
    {
        return font.charsWidth(text)+font.stringWidth("    ");
    }

    /**
     * Draws one bracket match as a tiled box holding two names: player0 against the top edge and
     * player1 against the bottom, both centered. A player of -9999 prints a placeholder for a slot
     * not yet decided. Any match involving player 15 swaps in sprite 19 for the passed sprite.
     */
    private static void drawPlayerSlot(int player0,int player1,Sprite slot,int x,int y,int width,Graphics g)
    {
        if (player0==15 || player1==15)
        {
            slot = Resources.sprites[19];
        }

        slot.setFrame(0);
        slot.setPosition(x, y);
        slot.paint(g);

        slot.setFrame(2);
        slot.setPosition(x+width-spriteWidth, y);
        slot.paint(g);

        // Draws width / spriteWidth - 2 middle tiles between the caps. With width 50 and 16-pixel
        // tiles that is one tile at x + 16, and the extra tile at width - 2 * spriteWidth (x + 18)
        // covers the two pixels the integer division leaves before the right cap.
        for (int i=0;i<width/spriteWidth-2;i++)
        {
            slot.setFrame(1);
            slot.setPosition(x+spriteWidth+i*spriteWidth, y);
            slot.paint(g);
        }
        slot.setPosition(x+width-2*spriteWidth, y);
        slot.paint(g);

        // Any value other than -9999 is used to index GameScreen.playerNames, so it must be a valid player
        // index.
        if (player0!=-9999)
            Resources.fonts[2].drawString(g,GameScreen.playerNames[player0], x+(width>>1), y+textOffset, Graphics.HCENTER|Graphics.TOP);
        else Resources.fonts[2].drawString(g,"?????", x+(width>>1), y+textOffset, Graphics.HCENTER|Graphics.TOP);

        if (player1!=-9999)
            Resources.fonts[2].drawString(g,GameScreen.playerNames[player1], x+(width>>1), y+slot
                    .getHeight()-textOffset, Graphics.HCENTER|Graphics.BOTTOM);
        else Resources.fonts[2].drawString(g,"?????", x+(width>>1), y+slot
                .getHeight()-textOffset, Graphics.HCENTER|Graphics.BOTTOM);
    }

    /**
     * Draw the game menu
     */
    private void drawMenu(Graphics g)
    {
        // The title sits at menuTop and row i at menuTop + (i + 1) * (spriteHeight + 1), each
        // shifted left by its own positions entry so it slides in from the left edge.
        drawButton(-positions[0], menuTop, title, 0, g);

        for (int i=0;i<items.length;i++)
        {
            if (selectedIndex == i)
                drawButton(-positions[i + 1], menuTop + (i + 1) * (spriteHeight + 1), items[i], selectedFrame, g);
            else drawButton(-positions[i + 1], menuTop + (i + 1) * (spriteHeight + 1), items[i], normalFrame, g);


        }
    }
    
    
    /**
     * Slides the menu items into place
     */
    private void slideItems()
    {
        // Slides elements in while no slide-out runs: once its delay is spent, each element loses
        // a third of its offset plus the remainder per frame. From 90 the offsets run 90, 60, 40,
        // 26, 16, 10, 6, 4, 2, 0; the remainder term is what takes 2 to 0, where 2 / 3 alone would
        // be 0 and the button would stay 2 pixels off.
        if (!transitioning)
            for (int i = 0; i < delays.length; i++) {
                if (delays[i] == 0) {
                    if (positions[i] > 0) {
                        positions[i] -= positions[i] / 3 + positions[i] % 3;
                    }
                } else {
                    delays[i]--;
                }
            }
    }
    
    /**
     * Calculates the menu height depending on other values
     */
    private static int getMenuHeight()
    {
        // Counts the title plus every row at one sprite-19 height each; drawMenu adds a 1-pixel
        // gap per row, which this height leaves out.
        return (items.length + 1)*Resources.sprites[19]
                .getHeight();
    }
    
    /**
     * Prepares items for animation
     */
    private static void animateItems()
    {
        //Make arrays big enough
        positions = new int[items.length + 1];
        // Every element starts fully off screen, with its position equal to its target. Row i
        // waits 3 * i frames before slideItems moves it, so with four items the delays are 0, 3,
        // 6, 9, 12 and the rows arrive top to bottom after the title. title and items must be set
        // first.
        delays = new int[items.length + 1];
        targets = new int[items.length + 1];
        //This is for menu title
        targets[0] = measureText(title, Resources.fonts[4]);
        positions[0] = targets[0];
        delays[0] = 0;
        for (int i = 1; i < positions.length; i++) {
            targets[i] = measureText(items[i-1], Resources.fonts[4]);
            positions[i] = targets[i];
            //Let delay increase by 3, so elements appear in
            //seperated by delay squares
            delays[i] = i * 3;
        }
    }
    
    //Ranking-related code
    /**
     * Computes the ranking score
     * @param row Row to calculate the score
     * @return Total round value for the given row
     */
    private static int computeScore(int row)
    {
        // For each of the four cups, tournamentResults[row] holds the round the player reached,
        // used as an index into pointTable. Results {2, 1, 0, 0} give pointTable[2] + pointTable[1]
        // + 2 * pointTable[0]. Every stored value must be a valid pointTable index.
        return GameScreen.pointTable
                [GameScreen.tournamentResults
                [row][0]]+GameScreen.pointTable
                [GameScreen.tournamentResults[row][1]]+GameScreen.pointTable
                [GameScreen.tournamentResults[row][2]]+GameScreen.pointTable
                [GameScreen.tournamentResults[row][3]];
    }
    
    /**
     * Inits the ranking table and sorts it
     */
    public static void updateRanking()
    {
        // Refills Settings.ranking with row 0 as player ids and row 1 as their scores, then sorts
        // both rows together; Settings.ranking needs at least tournamentResults.length columns.
        for (int i = 0; i < GameScreen.tournamentResults.length; i++) {
            Settings.ranking[0][i] = i;
            Settings.ranking[1][i] = computeScore(i);
        }
        sortRanking();
    }
    
    /**
     * Init championship layout
     */
    public static void initTournament()
    {
        // Seeds the ranking from the current results without sorting it, clears every bracket slot
        // to -9999 so showBracket draws a fresh first round, and saves.
        for (int i = 0; i < GameScreen.tournamentResults.length; i++) {
            Settings.ranking[0][i] = i;
            Settings.ranking[1][i] = computeScore(i);
        }
        for (int i = 0; i < Settings.bracket[0].length; i++) {
            Settings.bracket[0][i] = -9999;
            Settings.bracket[1][i] = -9999;
        }
        AppMidlet.saveState();
    }
    
    /**
     * Resets cup, round and points to their initial values
     */
    private static void resetChampionship()
    {
        // Sets the season back to cup 0, round 0, and copies the default results of each player in
        // defaultResults over tournamentResults.
        Settings.tournament = 0;
        Settings.round = 0;
        for (int i = 0; i < GameScreen.defaultResults.length; i++) {
            GameScreen.tournamentResults[i][0] = GameScreen.defaultResults[i][0];
            GameScreen.tournamentResults[i][1] = GameScreen.defaultResults[i][1];
            GameScreen.tournamentResults[i][2] = GameScreen.defaultResults[i][2];
            GameScreen.tournamentResults[i][3] = GameScreen.defaultResults[i][3];
        }
    }
    
    /**
     * Sort ranking descending
     */
    public static void sortRanking()
    {
        // Bubble sort by score, descending, moving ids and scores together and repeating full
        // passes until one makes no swap. Only a strictly lower score moves down, so equal scores
        // keep their order. Scores 10, 30, 20 become 30, 10, 20 and then 30, 20, 10 in the first
        // pass, and the second pass confirms it.
        int swapCount = 1;
        int temp;
        int tempScore;
        while (swapCount > 0) {
            swapCount = 0;
            for (int i = 0; i < Settings.ranking[0].length-1; i++) {
                if (Settings.ranking[1][i] < Settings.ranking[1][i+1]) {
                    temp = Settings.ranking[0][i];
                    tempScore = Settings.ranking[1][i];
                    Settings.ranking[0][i] = Settings.ranking[0][i+1];
                    Settings.ranking[1][i] = Settings.ranking[1][i+1];
                    Settings.ranking[0][i+1] = temp;
                    Settings.ranking[1][i+1] = tempScore;
                    swapCount++;
                }
            }
        }
        // userRank ends as the index where player 15 sits; if no entry is 15, the previous value
        // stays.
        for (int i = 0; i < Settings.ranking[0].length; i++) {
            if (Settings.ranking[0][i] == 15) {
                //Current user rank is i+1
                userRank = i;
            }
        }
    }
    
    //Gives back a random rank that isn't taken yet
    private static int pickRandomSlot(int[] slots)
    {
        // Draws random indexes until one is not marked -9999, so the caller must leave at least
        // one free slot for this to return.
        int rank = Rand.nextInt(slots.length);
        //Repeat until a free slot is found
        while (slots[rank] == -9999) {
            rank = Rand.nextInt(slots.length);
        }
        return rank;
    }
    
    /**
     * Computes the winner based on numbers and who is favorite to win
     * @param p1 Index of player 1
     * @param p2 Index of player 2
     * @return The index of the winning player [0..15]
     */
    public static int pickWinner(int p1, int p2)
    {
        //Always return player 1 (me) as winner
        if (p1==15 && Settings.lastMatchWon) return p1;
        //Always return player 2 as winner (me is autowinner)
        if (p2==15 && Settings.lastMatchWon) return p2;
        //If I'm going to lose, I always lose
        if (p1 == 15 && !Settings.lastMatchWon)
            return p2;
        //If I'm going to lose, I always lose
        if (p2 == 15 && !Settings.lastMatchWon)
            return p1;
        //Decide winner by points and some randomness
        int p1score =
                Rand.nextInt(computeScore(p1)) + computeScore(p1)/4;
        // Matches that involve player 15 never reach this point; their result comes only from
        // Settings.lastMatchWon. Each side here gets a random part plus a quarter of its score as
        // a head start; a score of 40 adds 10.
        int p2score =
                Rand.nextInt(computeScore(p2)) + computeScore(p2)/4;
        // Ties go to p2, since only a strictly higher p1score wins.
        if (p1score > p2score) {
            return p1;
        }
        //If we get here, p2 is the winner
        return p2;
    }
    
    /**
     * Starts the slide-out transition
     */
    private void startTransition()
    {
        // Reverses the delays so the last row leaves first and the title last: with five elements
        // they become 12, 9, 6, 3, 0. The last row's offset is set to 1 at once because its delay
        // is already 0 and tripling 0 would not move it; the others get their 1 in update when
        // their delays run out.
        transitioning = true;
        //Change order of delays
        for (int i = 0; i < positions.length; i++) {
            delays[positions.length-i-1] = i * 3;
        }
        positions[positions.length-1] = 1;
    }
    
    
    //Functions for changing menu and menu rendering order
    /**
     * Sets up main menu items and title, also resets menu animatio
     */
    public static void showMainMenu()
    {
        // Builds the main menu directly, without a slide-out; update's transition switch also
        // comes here for STATE_MENU.
        items = mainMenuItems;
        centerMenu();
        title = appTitle;
        animateItems();
        state = STATE_MENU;
    }
    
    /**
     * Assigns bracket items
     */
    public static void showTournament()
    {
        // Builds the championship menu directly, offering play (the bracket) or the rankings.
        items = championshipNames;
        centerMenu();
        title = AppMidlet.strings.get("CHAMPIONSHIP").toCharArray();
        animateItems();
        state = STATE_CHAMPIONSHIP;
    }

    /**
     * Fills the bracket only for the current Settings.round and only while that round's first slot
     * is still -9999, so reopening it shows the same pairings. Slots 0-7 hold round one, 8-11 the
     * quarterfinals, 12-13 the semifinals and 14 the final, with bracket[0] and bracket[1] the two
     * sides of each match. It then saves, computes layout and enters STATE_INTERNAL_BRACKET.
     */
    public static void showBracket()
    {
        sortRanking();
        int cround = Settings.round;
        sortRanking();
        //Save ranks to a local array
        int[] ranks = new int[16];
        // This works on a copy, so marking picked entries -9999 leaves Settings.ranking
        // untouched. Only the first 16 entries are copied, so rankings must hold at least 16
        // players.
        for (int i = 0; i < ranks.length; i++) {
            ranks[i] = Settings.ranking[0][i];
        }
        //Fill in opponents only if they're -9999,
        // so opponents stay the same when rewinding
        if (cround == 0) {
            // Round one draws eight pairs from the 16 ranked players, and match 0 keeps drawing
            // until player 15 comes up, so player 15 always takes the top side of the first match.
            if (Settings.bracket[0][0] == -9999) {
                //Init first round
                for (int i = 0; i < 8; i++) {
                    //Pick free rank
                    int player1 = pickRandomSlot(ranks);
                    //The player always plays the first match
                    while (i == 0 && ranks[player1] != 15) {
                        player1 = pickRandomSlot(ranks);
                    }
                    //Assign it to Opponent1 and remove it
                    Settings.bracket[0][i] = ranks[player1];
                    // Marking a picked slot -9999 removes it from later draws, so each of the 16
                    // players fills exactly one slot.
                    ranks[player1] = -9999;
                    //Pick another free rank
                    int player2 = pickRandomSlot(ranks);
                    //No need to worry about being at same position, because
                    // it can't be the same as player1
                    Settings.bracket[1][i] = ranks[player2];
                    ranks[player2] = -9999;
                    //If we're in, remember our opponent
                    if (Settings.bracket[0][i] == 15)
                        Settings.opponent =
                                Settings.bracket[1][i];
                    else if (Settings.bracket[1][i] == 15)
                        Settings.opponent =
                                Settings.bracket[0][i];
                }
            }
        } else if (cround == quarterFinalRound) {
            //Init second round (quarterfinal)
            if (Settings.bracket[0][8] == -9999) {
                // The winner of match 2i goes to the top of quarterfinal slot 8 + i and the winner
                // of match 2i + 1 to its bottom; slot 9, for example, pairs the winners of matches
                // 2 and 3.
                for (int i = 0; i < 4; i++) {
                    Settings.bracket[0][i+8] = pickWinner(Settings.bracket[0][i << 1], Settings.bracket[1][i << 1]);
                    Settings.bracket[1][i+8] = pickWinner(Settings.bracket[0][(i << 1)+1], Settings.bracket[1][(i << 1)+1]);
                    if (Settings.bracket[0][i+8] == 15)
                        Settings.opponent =
                                Settings.bracket[1][i+8];
                    else if (Settings.bracket[1][i+8] == 15)
                        Settings.opponent =
                                Settings.bracket[0][i+8];
                }
            }
        } else if (cround == semiFinalRound) {
            if (Settings.bracket[0][12] == -9999) {
                //Init winners of previous round
                for (int i = 0; i < 2; i++) {
                    // Same pattern one level up: slot 12 pairs the winners of quarterfinals 8 and
                    // 9, and slot 13 those of 10 and 11.
                    int pos = pickWinner(Settings.bracket[0][8+(i << 1)], Settings.bracket[1][8+(i << 1)]);
                    //Position the winner
                    Settings.bracket[0][i+12] = pos;
                    //Pick other winner
                    pos = pickWinner(Settings.bracket[0][8+(i << 1)+1], Settings.bracket[1][8+(i << 1)+1]);
                    //Position winner underneath first one
                    Settings.bracket[1][i+12] = pos;
                    //Check if we're in
                    if (Settings.bracket[0][i+12] == 15)
                        Settings.opponent =
                                Settings.bracket[1][i+12];
                    else if (Settings.bracket[1][i+12] == 15)
                        Settings.opponent =
                                Settings.bracket[0][i+12];
                }
            }
        } else if (cround == finalRound) {
            if (Settings.bracket[0][14] == -9999) {
                //init final
                Settings.bracket[0][14] = pickWinner(Settings.bracket[0][12], Settings.bracket[1][12]);
                // The final pairs the winners of semifinals 12 and 13; unlike the earlier rounds,
                // the opponent lookup after it runs even when slot 14 was already filled.
                Settings.bracket[1][14] = pickWinner(Settings.bracket[0][13], Settings.bracket[1][13]);
            }
            if (Settings.bracket[0][14] == 15)
                Settings.opponent =
                        Settings.bracket[1][14];
            else if (Settings.bracket[1][14] == 15)
                Settings.opponent =
                        Settings.bracket[0][14];
        }
    // Saved before layout so the new pairings persist even if the player leaves the menu.
    AppMidlet.saveState();
    //Prepare drawing values
    columnX = 0;
    columnY = 0;
    // Eight slots of sprite-20 height plus seven gaps of a quarter height each: with 20-pixel
    // slots that is 160 + 35 = 195 pixels.
    bracketHeight = (8 * Resources.sprites[20]
            .getHeight()) + (7 * (Resources.sprites[20].getHeight() >> 2));
    Layer panel = Resources.sprites[21];
    // The bracket panel uses a quarter of the panel sprite's size as its margin, a smaller margin
    // than the text screens.
    panelX = panel.getWidth() >> 2;
    panelY = panel.getHeight() >> 2;
    panelWidth = AppMidlet.screenWidth - (panelX << 1);
    panelHeight = AppMidlet.screenHeight-(panelY << 1)-(Resources.sprites[14]
            .getHeight()*5/4);
    padding = panelX;
    //Set the view port
    bracketVisibleHeight = (panelHeight - (Resources.fonts[4].getHeight() << 1)) - Settings.softkeyHeight - (Settings.softkeyHeight >> 1);
    // Scrolling is enabled only when the bracket is at least as tall as the panel minus two font
    // heights for the cup name. bracketVisibleHeight also subtracts 1.5 softkey heights, the band
    // where paint places the scroll arrows.
    if (bracketHeight < (panelHeight - (Resources.fonts[4].getHeight() << 1))) {
        scrollable = false;
    } else {
        scrollable = true;
    }
    animateItems();
    state = STATE_INTERNAL_BRACKET;
    }

    /**
     * Writes the finished cup into column Settings.tournament of tournamentResults: players 0 to
     * 14 are reset to 0, the eight quarterfinalists get 1 and the four semifinalists 2. These
     * values later index GameScreen.pointTable in computeScore; this method sets no value above 2.
     */
    public static void completeTournament()
    {
        //Reset all points
        for (int i = 0; i < 15; i++) {
            GameScreen.tournamentResults
                    [i][Settings.tournament] = 0;
        }
        //8 players won at least the first round
        for (int i = 0; i < 4; i++) {
            GameScreen.tournamentResults
                    [Settings.bracket[0][i+8]][Settings.tournament] = 1;
            GameScreen.tournamentResults
                    [Settings.bracket[1][i+8]][Settings.tournament] = 1;
        }
        //4 won second round
        for (int i = 0; i < 2; i++) {
            GameScreen.tournamentResults
                    [Settings.bracket[0][i+12]][Settings.tournament] = 2;
            GameScreen.tournamentResults
                    [Settings.bracket[1][i+12]][Settings.tournament] = 2;
        }
    }
    
    /**
     * Builds the ranking texts; the year in the title grows with Settings.season.
     */
    private void showRankings()
    {
        //Edit content based on year
        rankingTitle = (AppMidlet.strings.get("RANKINGS") +
                            " " + (2019 +
                                           Settings.season)).toCharArray();
        //Set panel dimensions
        Layer panel = Resources.sprites[21];
        // The heading adds Settings.season to a fixed base year, so each season advances it by
        // one; the panel geometry is the same as the instructions screen.
        panelX = panel.getWidth();
        panelY = panel.getHeight();
        panelWidth = AppMidlet.screenWidth - (panel
                .getWidth() << 1);
        panelHeight = AppMidlet.screenHeight - (panel
                .getHeight() << 1) - (Resources.sprites[14]
                .getHeight()*5/4);
        padding = panelX;
        //Calculate text area view port bounds
        textAreaHeight = panelHeight - (padding << 1) - Resources.fonts[4].getHeight() - (Resources.sprites[14]
                .getHeight() >> 1);
        // Line i of each text holds place i + 1: the name with its place in infoText and the score
        // in rankingText, drawn left- and right-aligned over the same viewport.
        infoText = "";
        rankingText = "";
        // Sorted here so the names and userRank reflect the latest scores before the texts are
        // built.
        sortRanking();
        for (int i = 0; i < GameScreen.playerNames.length;
             i++) {
            infoText += (i+1) + ". " + GameScreen.playerNames[Settings.ranking[0][i]] + "\n";
            rankingText += Settings.ranking[1][i] + "\n";
        }
        scrollOffset = 0;
        //Set fake menu text
        items = surfaceNames;
        centerMenu();
        //Set menu title
        title = AppMidlet.strings.get("INSTRUCTIONS").toCharArray();
        textArea.setFont(Resources.fonts[2]);
        textArea.setText(infoText, panelWidth - (padding << 1));
        rankingArea.setFont(Resources.fonts[2]);
        rankingArea.setText(rankingText, panelWidth - (padding << 1));
        state = STATE_RANKINGS;
    }
    
    
    /**
     * Does some checks on scroll offset, keeps it in good bounds
     */
    private void clampScroll()
    {
        // Bounds scrollOffset from 0 to the wrapped text height minus the visible height; a
        // 300-pixel text in a 240-pixel view stays within 0..60.
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        if (Math.abs(scrollOffset) > (textArea.getHeight()-textAreaHeight)) {
            scrollOffset = textArea.getHeight()-textAreaHeight;
        }
    }
    
    /**
     * Called when key event is happening
     * @param key Code of pressed key
     */
    public final void onKeyPressed(int key)
    {
        if (Input.isAction(5, key) || Input.isAction(1, key) || Input.isAction(2, key)) {
            //Key states are only queried here
        }
    }
    
    /**
     * Handles a key event
     * @param key Code of the key
     */
    public final void handleKeys(int key)
    {
        //Ignore keys if transition is currently in progress
        while (!transitioning || state == STATE_RANKINGS || state == STATE_INTERNAL_BRACKET) {
            // The loop body runs once per key, or twice when the left softkey turns the key into
            // fire and continues. Keys are ignored during a slide-out except in the rankings and
            // bracket states. Fire (action 5) acts on selectedIndex per state, actions 1 and 2
            // move the selection with wraparound, and the right softkey steps back.
            if (Input.isAction(5, key)) {
                switch (state) {
                    case STATE_MENU_SOUNDS:
                        // Row 0 turns sound on and starts playback at once, row 1 turns it off;
                        // both rewrite the main menu's sound label before returning to the main
                        // menu.
                        switch (selectedIndex) {
                            case 0:
                                AppMidlet.sound.setEnabled(true);
                                AppMidlet.sound.play(0, -1);
                                mainMenuItems[3] = (AppMidlet.strings.get("SOUNDS") + " " + AppMidlet.strings.get("ON")).toCharArray();
                                startTransition();
                                nextState = STATE_MENU;
                                break;
                            case 1:
                                AppMidlet.sound.setEnabled(false);
                                mainMenuItems[3] = (AppMidlet.strings.get("SOUNDS") + " " + AppMidlet.strings.get("OFF")).toCharArray();
                                startTransition();
                                nextState = STATE_MENU;
                                break;
                        }
                        break;
                    case STATE_LANGUAGE:
                        switch (selectedIndex) {
                            case 0:
                                // Rows match the order of languageNames. loadStrings must run
                                // after the new Localization is assigned, because it reads
                                // AppMidlet.strings.
                                AppMidlet.strings = new Localization(TennisMidlet.instance,"/lang/en/g.csr");
                                loadStrings();
                                break;
                            case 1:
                                AppMidlet.strings = new Localization(TennisMidlet.instance,"/lang/de/g.csr");
                                loadStrings();
                                break;
                            case 2:
                                AppMidlet.strings = new Localization(TennisMidlet.instance,"/lang/es/g.csr");
                                loadStrings();
                                break;
                            case 3:
                                AppMidlet.strings = new Localization(TennisMidlet.instance,"/lang/fr/g.csr");
                                loadStrings();
                                // Choosing French also renames the user's entry, which is the last
                                // one in GameScreen.playerNames.
                                GameScreen.playerNames[GameScreen.playerNames.length-1]=" JOUEUR ";
                                GameScreen.playerLabel=" JOUEUR ";
                                break;
                            case 4:
                                AppMidlet.strings = new Localization(TennisMidlet.instance,"/lang/pt/g.csr");
                                loadStrings();
                                break;
                            case 5:
                                AppMidlet.strings = new Localization(TennisMidlet.instance,"/lang/it/g.csr");
                                loadStrings();
                                break;
                        }
                        // The sound menu follows any language choice, built by update after the
                        // slide-out.
                        startTransition();
                        nextState = STATE_MENU_SOUNDS;
                        break;
                    case STATE_MENU:
                        // Row 3 toggles sound in place without a transition. In this state items
                        // is mainMenuItems, so both writes below hit the same array and the label
                        // changes immediately.
                        switch (selectedIndex) {
                            case 0:
                                startTransition();
                                nextState = STATE_MODE;
                                break;
                            case 1:
                                startTransition();
                                nextState = STATE_INSTRUCTIONS;
                                break;
                            case 2:
                                startTransition();
                                nextState = STATE_ABOUT;
                                break;
                            case 3:
                                Settings.toggleSound();
                                if (AppMidlet.sound.isEnabled()) {
                                    items[3] = (AppMidlet.strings.get("SOUNDS") + " " + AppMidlet.strings.get("ON")).toCharArray();
                                    mainMenuItems[3] =
                                            (AppMidlet.strings.get("SOUNDS") + " " + AppMidlet.strings.get("ON")).toCharArray();
                                    // Playback starts when musicTimer runs out in update, which
                                    // keeps retrying every 10 frames until play succeeds.
                                    musicTimer = 10;
                                } else {
                                    items[3] = (AppMidlet.strings.get("SOUNDS") + " " + AppMidlet.strings.get("OFF")).toCharArray();
                                    mainMenuItems[3] =
                                            (AppMidlet.strings.get("SOUNDS") + " " + AppMidlet.strings.get("OFF")).toCharArray();
                                    AppMidlet.sound.stop();
                                }
                                break;
                        }
                        break;
                    case STATE_MODE:
                        // Exhibition records the mode and asks for difficulty. Championship
                        // reloads saved state; with no saved progress or no set count it starts a
                        // fresh season and asks for the set count, otherwise it offers continue or
                        // new game.
                        switch (selectedIndex) {
                            case 0:
                                Settings.exhibition = true;
                                startTransition();
                                nextState = STATE_DIFFICULTY;
                                break;
                            case 1:
                                AppMidlet.loadState();
                                Settings.exhibition = false;
                                startTransition();
                                System.out.println("num of sets "+Settings.setCount);
                                if (Settings.savedProgress==-9999 || Settings.setCount==-9999) {
                                    resetChampionship();
                                    //Init seeding
                                    initTournament();
                                    nextState = STATE_SET_COUNT;
                                } else {
                                    nextState = MENU_START;
                                }
                                break;
                            case 2:
                                startTransition();
                                nextState = STATE_TUTORIAL;
                                break;
                        }
                        break;
                    case STATE_DIFFICULTY:
                        // Each row index is stored directly as Settings.difficulty, so rows 0, 1,
                        // 2 become difficulty 0, 1, 2.
                        switch (selectedIndex) {
                            case 0:
                                Settings.difficulty = selectedIndex;
                                startTransition();
                                nextState = STATE_SET_COUNT;
                                break;
                            case 1:
                                Settings.difficulty = selectedIndex;
                                startTransition();
                                nextState = STATE_SET_COUNT;
                                break;
                            case 2:
                                Settings.difficulty = selectedIndex;
                                startTransition();
                                nextState = STATE_SET_COUNT;
                                break;
                        }
                        break;
                    case STATE_SET_COUNT: {
                        // This local shadows the field, so the field is written as
                        // this.nextState.
                        int nextState = Settings.exhibition ? STATE_SURFACE : STATE_CHAMPIONSHIP;
                        // The local nextState picks the surface menu for exhibition and the
                        // championship menu otherwise; each row then sets 1, 3 or 5 sets.
                        switch (selectedIndex) {
                            case 0:
                                Settings.setCount = 1;
                                startTransition();
                                this.nextState
                                        = nextState;
                                break;
                            case 1:
                                Settings.setCount = 3;
                                startTransition();
                                this.nextState
                                        = nextState;
                                break;
                            case 2:
                                Settings.setCount = 5;
                                startTransition();
                                this.nextState
                                        = nextState;
                                break;
                        }
                        break;
                    }
                    case STATE_TUTORIAL:
                        // Each row switches screens at once through showScreen(0, null), with no
                        // slide-out, on surface 1 and a single set; the row index becomes
                        // GameScreen.stage.
                        switch (selectedIndex) {
                            case 0:
                                Settings.surface = 1;
                                GameScreen.tutorialMode = true;
                                GameScreen.stage =
                                        0;
                                Settings.setCount = 1;
                                TennisMidlet.instance.showScreen(0, null);
                                break;
                            case 1:
                                Settings.surface = 1;
                                GameScreen.tutorialMode = true;
                                Settings.setCount = 1;
                                GameScreen.stage =
                                        1;
                                TennisMidlet.instance.showScreen(0, null);
                                break;
                            case 2:
                                Settings.surface = 1;
                                GameScreen.tutorialMode = true;
                                Settings.setCount = 1;
                                GameScreen.stage =
                                        2;
                                TennisMidlet.instance.showScreen(0, null);
                                break;
                            case 3:
                                Settings.surface = 1;
                                GameScreen.tutorialMode = true;
                                Settings.setCount = 1;
                                GameScreen.stage =
                                        3;
                                TennisMidlet.instance.showScreen(0, null);
                                break;
                        }
                        break;
                    case STATE_SURFACE:
                        // Rows map to surface values 3, 2, 0, 1; initMatch is called after the
                        // surface is set and before the screen switch.
                        switch (selectedIndex) {
                            case 0:
                                Settings.surface = 3;
                                Settings.initMatch();
                                GameScreen.tutorialMode = false;
                                TennisMidlet.instance.showScreen(0, null);
                                break;
                            case 1:
                                Settings.surface = 2;
                                Settings.initMatch();
                                GameScreen.tutorialMode = false;
                                TennisMidlet.instance.showScreen(0, null);
                                break;
                            case 2:
                                Settings.surface = 0;
                                Settings.initMatch();
                                GameScreen.tutorialMode = false;
                                TennisMidlet.instance.showScreen(0, null);
                                break;
                            case 3:
                                Settings.surface = 1;
                                Settings.initMatch();
                                GameScreen.tutorialMode = false;
                                TennisMidlet.instance.showScreen(0, null);
                                break;
                        }
                        break;
                    case STATE_QUIT:
                        // Row 0 goes back to the main menu; row 1 ends the program through
                        // TennisMidlet.quit.
                        switch (selectedIndex) {
                            case 0:
                                //Go back to main menu
                                startTransition();
                                nextState = STATE_MENU;
                                break;
                            case 1:
                                //Exit program
                                TennisMidlet.quit();
                                break;
                        }
                        break;
                    case MENU_RESET:
                        // Row 0 returns to the play menu. Row 1 reloads saved state, resets cups
                        // and results, reseeds and asks for the set count, overwriting any season
                        // in progress.
                        switch (selectedIndex) {
                            case 0:
                                //Go back to play menu
                                startTransition();
                                nextState = STATE_MODE;
                                break;
                            case 1:
                                AppMidlet.loadState();
                                Settings.exhibition = false;
                                startTransition();
                                resetChampionship();
                                //Init seeding
                                initTournament();
                                nextState = STATE_SET_COUNT;
                                break;
                        }
                        break;
                    case MENU_START:
                        // Row 0 continues to the championship menu; row 1 asks whether to
                        // overwrite the saved season.
                        switch (selectedIndex) {
                            case 0:
                                startTransition();
                                nextState = STATE_CHAMPIONSHIP;
                                break;
                            case 1:
                                startTransition();
                                nextState = MENU_RESET;
                                break;
                        }
                        break;
                    case STATE_CHAMPIONSHIP:
                        // Row 0 opens the bracket, which update builds through showBracket; row 1
                        // opens the rankings.
                        switch (selectedIndex) {
                            case 0:
                                startTransition();
                                nextState = STATE_INTERNAL_BRACKET;
                                break;
                            case 1:
                                startTransition();
                                nextState = STATE_RANKINGS;
                                break;
                        }
                        break;
                    case STATE_INTERNAL_BRACKET:
                        // Fire in the bracket starts the current match. The cup picks the surface:
                        // cup 0 gets 3, cup 1 gets 0, cup 2 gets 1 and any other cup 2.
                        if ((Settings.tournament==0)) Settings.surface=3;
                        else if ((Settings.tournament==1)) Settings.surface=0;
                        else if (Settings.tournament==2) Settings.surface=1;
                        else Settings.surface=2;
                        Settings.exhibition=false;
                        // Difficulty starts at 0 and rises by cup and round: cup 0 reaches 1 only
                        // in the final, cup 2 reaches 2 in the final, and cup 3 starts at 1 and
                        // reaches 2 from the semifinal. A round outside 0-3 keeps 0.
                        Settings.difficulty=0;
                        //Set oponent ranking based on mode and round
                        if (Settings.tournament==0)
                        {
                            if (Settings.round==0) Settings.difficulty=0;
                            else if (Settings.round==1) Settings.difficulty=0;
                            else if (Settings.round==2) Settings.difficulty=0;
                            else if (Settings.round==3) Settings.difficulty=1;
                        }
                        else if (Settings.tournament==1)
                        {
                            if (Settings.round==0) Settings.difficulty=0;
                            else if (Settings.round==1) Settings.difficulty=1;
                            else if (Settings.round==2) Settings.difficulty=1;
                            else if (Settings.round==3) Settings.difficulty=1;
                        }
                        else if (Settings.tournament==2)
                        {
                            if (Settings.round==0) Settings.difficulty=0;
                            else if (Settings.round==1) Settings.difficulty=1;
                            else if (Settings.round==2) Settings.difficulty=1;
                            else if (Settings.round==3) Settings.difficulty=2;
                        }
                        else if (Settings.tournament==3)
                        {
                            if (Settings.round==0) Settings.difficulty=1;
                            else if (Settings.round==1) Settings.difficulty=1;
                            else if (Settings.round==2) Settings.difficulty=2;
                            else if (Settings.round==3) Settings.difficulty=2;
                        }
                        // initMatch runs after surface and difficulty are set, and the state is
                        // saved before the screen switch.
                        Settings.initMatch();
                        GameScreen.tutorialMode=false;
                        AppMidlet
                                .saveState();
                        TennisMidlet.instance.showScreen(0, null);
                        break;
                }
                return;
            } else if (Input.isAction
                    (1, key)) {
                if (items != null) {
                    // Selection wraps: up from row 0 goes to the last row, and down from the last
                    // row goes to row 0.
                    if (selectedIndex > 0)
                        selectedIndex--;
                    else selectedIndex = items.length-1;
                }
                return;
            } else if (Input.isAction(2,
                        key)) {
                if (items != null) {
                    if (selectedIndex < items.length-1)
                        selectedIndex++;
                    else selectedIndex = 0;
                }
                return;
            } else if (Input.isLeftSoftKey(key)) {
                //Handle it like the fire key (KEY_NUM5)
                key = Canvas.KEY_NUM5;
                // continue reruns the checks with KEY_NUM5, so the left softkey takes the fire
                // branch when Input maps that key to action 5.
                continue;
            } else if (Input.isRightSoftKey(key)) {
                System.out.println("released right code");
                // Each state steps back to its parent menu. The difficulty menu also sets
                // Settings.difficulty to -9999, and the set count menu goes back to difficulty in
                // exhibition or to the mode menu in a championship. The language and sound menus
                // have no case, so the right softkey does nothing there.
                switch (state) {
                    case STATE_MENU:
                        startTransition();
                        nextState = STATE_QUIT;
                        break;
                    case STATE_MODE:
                        //Go back to main menu
                        startTransition();
                        nextState = STATE_MENU;
                        break;
                    case STATE_DIFFICULTY:
                        Settings.difficulty = -9999;
                        startTransition();
                        nextState = STATE_MODE;
                        break;
                    case STATE_SET_COUNT:
                        startTransition();
                        if (Settings.exhibition) nextState = STATE_DIFFICULTY;
                        else nextState = STATE_MODE;
                        break;
                    case STATE_TUTORIAL:
                        startTransition();
                        nextState = STATE_MODE;
                        break;
                    case STATE_SURFACE:
                        startTransition();
                        nextState = STATE_SET_COUNT;
                        break;
                    case STATE_QUIT:
                        startTransition();
                        nextState = STATE_MENU;
                        break;
                    case STATE_CHAMPIONSHIP:
                        startTransition();
                        nextState = STATE_MODE;
                        break;
                    case STATE_INSTRUCTIONS:
                        //Go back to main menu
                        startTransition();
                        nextState = STATE_MENU;
                        break;
                    case STATE_ABOUT:
                        //Go back to main menu
                        startTransition();
                        nextState = STATE_MENU;
                        break;
                    case STATE_RANKINGS:
                        startTransition();
                        nextState = STATE_CHAMPIONSHIP;
                        break;
                    case STATE_INTERNAL_BRACKET:
                        startTransition();
                        nextState = STATE_CHAMPIONSHIP;
                        break;
                    case MENU_START:
                        startTransition();
                        nextState = STATE_MODE;
                        break;
                    case MENU_RESET:
                        startTransition();
                        nextState = STATE_MODE;
                        break;
                }
                return;
            }
            // Keys that match no action are dropped.
            return;
        }
    }
    
    /**
     * Called when graphics need to get updated
     * @param g Graphics object to draw to
     */
    public final void paint(Graphics g)
    {
        // Every frame starts from a full-screen clip and black color before the state's own
        // drawing.
        g.setClip(0, 0
                , AppMidlet.screenWidth, AppMidlet.screenHeight);
        g.setColor(0);
        switch (state) {
            case STATE_SPLASH:
                g.setColor(0);
                g.fillRect(0, 0, AppMidlet.screenWidth, AppMidlet.screenHeight);
                // The splash image is centered on a black fill; it exists only until update
                // unloads it at the end of the splash.
                g.drawImage(Resources.images[10], AppMidlet.screenWidth >> 1,
                        AppMidlet.screenHeight >> 1,
                        Graphics.HCENTER | Graphics.VCENTER);
                break;
            case STATE_AFTER_SPLASH:
                drawBackground(g);
                break;
            case STATE_INSTRUCTIONS:
                drawBackground(g);
                Settings.drawPanel(panelX, panelY, panelWidth, panelHeight, g);
                // The heading reuses the main menu's instructions label, centered half a padding
                // below the panel top; the text viewport starts one title-font height lower.
                Resources.fonts[4].drawChars(g, mainMenuItems[1], AppMidlet.screenWidth >> 1, panelY+(padding >> 1),
                        Graphics.HCENTER | Graphics.TOP);
                //Draw the text area
                viewport.x  = panelX + padding;
                viewport.y = panelY+padding+Resources.fonts[4].getHeight();
                viewport.width = panelWidth-(padding << 1);
                viewport.height = textAreaHeight;
                textArea.draw(g, viewport, scrollOffset,
                        Graphics.TOP | Graphics.LEFT, true);
                //Draw keyboard scrolling arrows at the middle bottom of area if needed
                Resources.sprites[14].setFrame(6);
                //Draw the up arrow
                if (scrollOffset > 0) {
                    // The up arrow is the same sprite frame rotated 180 degrees and placed one
                    // sprite width left of center, and the down arrow starts at center, so the
                    // pair sits side by side near the panel bottom.
                    Resources.sprites[14].setTransform(Sprite.TRANS_ROT180);
                    Resources.sprites[14].setPosition((AppMidlet.screenWidth >> 1) - Resources.sprites[14].getWidth(), panelY+panelHeight-padding-(Resources.sprites[14]
                            .getHeight() >> 2));
                    Resources.sprites[14].paint(g);
                }
                //Draw the down arrow
                Resources.sprites[14].setTransform(Sprite.TRANS_NONE);
                // The down arrow shows while more text lies below the visible part.
                if (scrollOffset < textArea.getHeight()-textAreaHeight) {
                    Resources.sprites[14].setPosition(AppMidlet.screenWidth >> 1, panelY+panelHeight-padding-(Resources.sprites[14].getHeight() >> 2));
                    Resources.sprites[14].paint(g);
                }
                //Draw scrollbar at the right hand side of frame
                g.drawImage(Resources.images[28], panelX+panelWidth-(padding >> 1),
                        viewport.y+Rand.scale
                        (scrollOffset, textArea.getHeight()-textAreaHeight, (textAreaHeight)),
                        Graphics.HCENTER
                        | Graphics.TOP);
                Settings.drawRightSoftkey(4, g);
                break;
            case STATE_ABOUT:
                drawBackground(g);
                Settings.drawPanel(panelX, panelY, panelWidth, panelHeight, g);
                // The about heading reuses the main menu's about label, and its text is drawn
                // centered rather than left-aligned.
                Resources.fonts[4].drawChars(g, mainMenuItems[2], AppMidlet.screenWidth >> 1, panelY+(padding >> 1),
                        Graphics.HCENTER | Graphics.TOP);
                //Draw the text area
                viewport.x  = panelX + padding;
                viewport.y = panelY+padding+Resources.fonts[4].getHeight();
                viewport.width = panelWidth-(padding << 1);
                viewport.height = textAreaHeight;
                textArea.draw(g, viewport, scrollOffset,
                        Graphics.HCENTER | Graphics.TOP, true);
                Settings.drawRightSoftkey(4, g);
                break;
            case MENU_START:
                drawBackground(g);
                drawMenu(g);
                // Touch devices get no left softkey label; the right label is drawn here and in
                // most menu states, but not in the language and sound menus.
                if (!AppMidlet.touch) {
                    Settings.drawLeftSoftkey(1, g);
                }
                Settings.drawRightSoftkey(4, g);
                break;
            case MENU_RESET:
                drawBackground(g);
                drawMenu(g);
                if (!AppMidlet.touch) {
                    Settings.drawLeftSoftkey(1, g);
                }
                Settings.drawRightSoftkey(4, g);
                break;
            case STATE_QUIT:
                drawBackground(g);
                drawMenu(g);
                if (!AppMidlet.touch) {
                    Settings.drawLeftSoftkey(1, g);
                }
                Settings.drawRightSoftkey(4, g);
                break;
            case STATE_CHAMPIONSHIP:
                drawBackground(g);
                drawMenu(g);
                if (!AppMidlet.touch) {
                    Settings.drawLeftSoftkey(1, g);
                }
                Settings.drawRightSoftkey(4, g);
                break;
            case STATE_TUTORIAL:
                drawBackground(g);
                drawMenu(g);
                if (!AppMidlet.touch) {
                    Settings.drawLeftSoftkey(0, g);
                }
                Settings.drawRightSoftkey(4, g);
                break;
            case STATE_SURFACE:
                drawBackground(g);
                drawMenu(g);
                if (!AppMidlet.touch) {
                    Settings.drawLeftSoftkey(0, g);
                }
                Settings.drawRightSoftkey(4, g);
                break;
            case STATE_SET_COUNT:
                drawBackground(g);
                drawMenu(g);
                if (!AppMidlet.touch) {
                    Settings.drawLeftSoftkey(1, g);
                }
                Settings.drawRightSoftkey(4, g);
                break;
            case STATE_MODE:
                drawBackground(g);
                drawMenu(g);
                if (!AppMidlet.touch) {
                    Settings.drawLeftSoftkey(1, g);
                }
                Settings.drawRightSoftkey(4, g);
                break;
            case STATE_DIFFICULTY:
                drawBackground(g);
                drawMenu(g);
                if (!AppMidlet.touch) {
                    Settings.drawLeftSoftkey(1, g);
                }
                Settings.drawRightSoftkey(4, g);
                break;
            case STATE_MENU_SOUNDS:
                drawBackground(g);
                drawMenu(g);
                if (!AppMidlet.touch) {
                    Settings.drawLeftSoftkey(1, g);
                }
                break;
            case STATE_LANGUAGE:
                drawBackground(g);
                drawMenu(g);
                if (!AppMidlet.touch) {
                    Settings.drawLeftSoftkey(1, g);
                }
                break;
            case STATE_MENU:
                drawBackground(g);
                drawMenu(g);
                if (!AppMidlet.touch) {
                    Settings.drawLeftSoftkey(1, g);
                }
                // Only the main menu draws right label 3; the other states use 4.
                Settings.drawRightSoftkey(3, g);
                break;
            case STATE_INTERNAL_BRACKET:
                drawBackground(g);
                //Choose correct panel
                if (scrollable) {
                    // A bracket that fits gets a panel shrunk to its height plus 2.5 font heights
                    // for the cup name; a scrolling one uses the full panel.
                    Settings.drawPanel(panelX, panelY, panelWidth, panelHeight, g);
                } else {
                    Settings.drawPanel(panelX, panelY, panelWidth, bracketHeight+(Resources.fonts[4].getHeight() << 1)+(Resources.fonts[4].getHeight() >> 1), g);
                }
                // Column width is bracketColumnWidth, which onEnter sets per screen width.
                int columnWidth = bracketColumnWidth;
                columnY = panelY+(Resources.fonts[4].getHeight() << 1);
                // columnX centers three columns: half a slot height, two slot heights of spacing
                // and three column widths, subtracted from the panel width and halved. With a
                // 228-pixel panel, 20-pixel slots and 50-pixel columns it is (228 - 10 - 40 - 150)
                // >> 1 = 14. The final shares the semifinal column.
                columnX = (panelWidth-(Resources.sprites[20]
                        .getHeight() >> 1)-((Resources.sprites[20].getHeight() << 1)+(columnWidth
                        * 3))) >> 1;
                int tempX;
                int tempY;
                //Anchor the first column at the left of the panel
                tempX = panelX + (Resources.sprites[20].getHeight() >> 2) + columnX;
                // Screens narrower than 176 ignore the centering and start the first column at x =
                // 6.
                if (AppMidlet.screenWidth < 176)
                    tempX = 6;
                //Adjust the Y position
                tempY = columnY+bracketScroll;
                //Draw bracket name
                Resources.fonts[4].drawChars(g, cupNames[Settings.tournament], AppMidlet.screenWidth >> 1, columnY-(Resources.fonts[4].getHeight() >> 1)-Resources.fonts[4].getHeight(), Graphics.HCENTER
                        | Graphics.TOP);
                //Apply clip when scrolling
                if (scrollable) {
                    // When scrolling, the clip hides slots above the cup-name area and below the
                    // visible height.
                    g.setClip(0, panelY+(Resources.fonts[4].getHeight() << 1), AppMidlet.screenWidth, bracketVisibleHeight);
                }
                //Draw first round
                for (int i = 0; i < 8; i++) {
                    drawPlayerSlot(Settings.bracket[0][i], Settings.bracket[1][i], Resources.sprites[20], tempX, tempY, columnWidth, g);
                    // First-round slots step down 1.25 slot heights each, so the eight slots span
                    // bracketHeight.
                    tempY += Resources.sprites[20].getHeight()+(Resources.sprites[20]
                            .getHeight() >> 2);
                }

                if (AppMidlet.screenWidth < 176) {
                    tempX += columnWidth+(Resources.sprites[20]
                            .getHeight() >> 2);
                } else {
                    tempX += columnWidth+Resources.sprites[20].getHeight();
                }
                //Between rounds we're twice as lower + half the bracket column lenght
                tempY = columnY+((Resources.sprites[20].getHeight()+(Resources.sprites[20].getHeight() >> 2)) >> 1)+bracketScroll;
                //Draw quarter final
                for (int i = 0; i < 4; i++) {
                    // Quarterfinal slot k sits at half a step plus 2k steps, midway between
                    // first-round matches 2k and 2k + 1 that feed it. On screens 176 wide or more,
                    // a light bar with a dark one-pixel line inside links it leftward.
                    drawPlayerSlot(Settings.bracket[0][i+8], Settings.bracket[1][i+8], Resources.sprites[20], tempX, tempY, columnWidth, g);
                    if (AppMidlet.screenWidth>=176) {
                        g.setColor(0xFEFEFE);
                        g.fillRect(tempX-Resources.sprites[20].getHeight()+3,
                                tempY+(Resources.sprites[20].getHeight() >> 1)-1, Resources.sprites[20].getHeight()-6, 3);
                        g.setColor(102, 102, 102);
                        g.fillRect(tempX-Resources.sprites[20].getHeight()+3,
                                tempY+(Resources.sprites[20].getHeight() >> 1), Resources.sprites[20].getHeight()-6, 1);
                    }
                    tempY += (Resources.sprites[20].getHeight() << 1)+(Resources.sprites[20]
                            .getHeight() >> 1);
                }

                if (AppMidlet.screenWidth < 176) {
                    tempX += columnWidth+(Resources.sprites[20]
                            .getHeight() >> 2);
                } else {
                    tempX += columnWidth+Resources.sprites[20].getHeight();
                }
                // Semifinals start 1.75 slot heights down and step 5 heights, close to midway
                // between their two quarterfinals: with 20-pixel slots they sit at 35 and 135.
                tempY = columnY+Resources.sprites[20]
                        .getHeight()+(Resources.sprites[20].getHeight() >> 1)+(Resources.sprites[20]
                        .getHeight() >> 2)+bracketScroll;
                //Draw semi final
                for (int i = 0; i < 2; i++) {
                    drawPlayerSlot(Settings.bracket[0][i+12], Settings.bracket[1][i+12], Resources.sprites[20], tempX, tempY, columnWidth, g);
                    g.setColor(0xFEFEFE);
                    g.fillRect(tempX-Resources.sprites[20].getHeight()+3,
                            tempY+(Resources.sprites[20].getHeight() >> 1)-1, Resources.sprites[20].getHeight()-6, 3);
                    g.setColor(102, 102, 102);
                    g.fillRect(tempX-Resources.sprites[20].getHeight()+3,
                            tempY+(Resources.sprites[20].getHeight() >> 1), Resources.sprites[20].getHeight()-6, 1);
                    tempY += (Resources.sprites[20].getHeight() << 2)+Resources.sprites[20]
                            .getHeight();
                }

                // The final's y is (h + h/4) / 2 + 3h + h/2 + h/8 with integer shifts: for h = 20
                // that is 12 + 60 + 10 + 2 = 84, near the midpoint 85 of the semifinals at 35 and
                // 135.
                tempY = columnY+(Resources.sprites[20].getHeight()+(Resources.sprites[20]
                        .getHeight() >> 2) >> 1)+Resources.sprites[20]
                        .getHeight()*3+(Resources.sprites[20].getHeight() >> 1)+(Resources.sprites[20]
                        .getHeight() >> 2 >> 1)+bracketScroll;
                //Draw final
                drawPlayerSlot(Settings.bracket[0][14], Settings.bracket[1][14], Resources.sprites[20], tempX, tempY, columnWidth, g);
                // Image 32 is drawn right-aligned just left of the final slot, vertically centered
                // on it.
                g.drawImage(Resources.images[32], tempX-3, tempY+(Resources.sprites[20]
                        .getHeight() >> 1), Graphics.RIGHT
                        | Graphics.VCENTER);
                // Two vertical bars join the final to the semifinals. With h = 20 and the final at
                // 84, the upper one covers 59 to 79 below the upper semifinal ending at 55, and
                // the lower one covers 109 to 129 above the lower semifinal at 135.
                g.setColor(0xFEFEFE);
                //vertical lines
                g.fillRect(tempX+(columnWidth >> 1)-1,
                        tempY-(Resources.sprites[20].getHeight() >> 2)-Resources.sprites[20]
                                .getHeight(), 3, Resources.sprites[20]
                                .getHeight());
                g.setColor(102, 102, 102);
                g.fillRect(tempX+(columnWidth >> 1),
                        tempY-(Resources.sprites[20].getHeight() >> 2)-Resources.sprites[20]
                                .getHeight(), 1, Resources.sprites[20]
                                .getHeight());

                g.setColor(0xFEFEFE);
                //vertical lines
                g.fillRect(tempX+(columnWidth >> 1)-1,
                        tempY+(Resources.sprites[20].getHeight() >> 2)+Resources.sprites[20].getHeight(), 3, Resources.sprites[20].getHeight());
                g.setColor(102, 102, 102);
                g.fillRect(tempX+(columnWidth >> 1),
                        tempY+(Resources.sprites[20].getHeight() >> 2)+Resources.sprites[20].getHeight(), 1, Resources.sprites[20].getHeight());

                // The clip is reset before the arrows and softkeys so they draw outside the
                // scrolled area.
                g.setClip(0, 0, AppMidlet.screenWidth, AppMidlet.screenHeight);
                if (scrollable) {
                    Resources.sprites[14].setFrame(6);
                    //Draw the up arrow
                    if (bracketScroll < 0) {
                        Resources.sprites[14].setTransform(Sprite.TRANS_ROT180);
                        Resources.sprites[14].setPosition((AppMidlet.screenWidth >> 1)-Resources.sprites[14]
                                .getWidth(),
                                panelY+panelHeight-Settings.softkeyHeight-(Settings.softkeyHeight >> 2));
                        Resources.sprites[14].paint(g);
                    }
                    //Draw the down arrow
                    if (Math.abs(bracketScroll) < bracketHeight-bracketVisibleHeight) {
                        Resources.sprites[14].setTransform(Sprite.TRANS_NONE);
                        Resources.sprites[14].setPosition(AppMidlet.screenWidth >> 1,
                                panelY+panelHeight-Settings.softkeyHeight-(Settings.softkeyHeight >> 2));
                        Resources.sprites[14].paint(g);
                    }
                }
                Settings.drawLeftSoftkey(0, g);
                Settings.drawRightSoftkey(4, g);
                break;
            case STATE_RANKINGS:
                drawBackground(g);
                Settings.drawPanel(panelX, panelY, panelWidth, panelHeight, g);
                //Draw the text area
                viewport.x  = panelX + padding;
                viewport.y = panelY+padding+Resources.fonts[4].getHeight();
                viewport.width = panelWidth-(padding << 1);
                viewport.height = textAreaHeight;
                //Draw menu name
                Resources.fonts[4].drawChars(g, rankingTitle, AppMidlet.screenWidth >> 1, panelY+(padding >> 1),
                        Graphics.HCENTER | Graphics.TOP);
                //Handle scrolling
                if (viewport.height < textArea.getHeight()) {
                    // Scrolling is decided each frame from the wrapped name column against the
                    // viewport; update reads this value on the next frame.
                    scrollable = true;
                } else {
                    scrollable = false;
                }
                //Draw highlight to current row
                g.setClip(0, viewport.y, AppMidlet.screenWidth, viewport.height);
                g.setColor(0xFFFFFF);
                // The highlight bar is one font-2 line tall at userRank lines down, shifted by the
                // scroll and clipped to the viewport. It is drawn before the text so the names
                // show on top, and it lines up as long as each ranking line is one font-2 line.
                g.fillRect(viewport.x-(padding >> 1),
                        viewport.y-scrollOffset+Resources.fonts[2].getHeight()*userRank,
                        viewport.width+padding,
                        Resources.fonts[2].getHeight());
                g.setClip(0, 0, AppMidlet.screenWidth, AppMidlet.screenHeight);
                textArea.draw(g, viewport, scrollOffset,
                        Graphics.LEFT | Graphics.TOP, true);
                // The score column shares the viewport and scroll offset, right-aligned, so scores
                // stay on the same rows as the names.
                rankingArea.draw(g, viewport, scrollOffset,
                        Graphics.RIGHT | Graphics.TOP, true);
                //Draw scroll option
                if (scrollable) {
                    Resources.sprites[14].setFrame(6);
                    //Draw the up arrow
                    if (scrollOffset > 0) {
                        Resources.sprites[14].setTransform(Sprite.TRANS_ROT180);
                        Resources.sprites[14].setPosition((AppMidlet.screenWidth >> 1)-Resources.sprites[14]
                                .getWidth(),
                                panelY+panelHeight-padding-(Resources.sprites[14].getHeight() >> 2));
                        Resources.sprites[14].paint(g);
                    }
                    Resources.sprites[14].setTransform(Sprite.TRANS_NONE);
                    if (scrollOffset < textArea.getHeight()-textAreaHeight) {
                        Resources.sprites[14].setPosition(AppMidlet.screenWidth >> 1,
                                panelY+panelHeight-padding-(Resources.sprites[14].getHeight() >> 2));
                        Resources.sprites[14].paint(g);
                    }
                    //Draw scrollbar at the right hand side of frame
                    g.drawImage(Resources.images[28], panelX+panelWidth-(padding >> 1),
                            viewport.y+Rand.scale
                                    (scrollOffset, textArea.getHeight()-textAreaHeight, (textAreaHeight)),
                            Graphics.HCENTER
                                    | Graphics.TOP);
                }
                Settings.drawRightSoftkey(4, g);
                break;
        }
    }
    
    
    /**
     * Draw the background
     */
    private static void drawBackground(Graphics g)
    {
        // Falls back to a solid fill when the background image isn't loaded, as between onHide and
        // the next onEnter.
        if (Resources.images[11] != null) {
            g.drawImage(Resources.images[11], 0, 0, 0);
        } else {
            g.setColor(0x233644);
            g.fillRect(0, 0, AppMidlet.screenWidth, AppMidlet.screenHeight);
        }
    }
}
