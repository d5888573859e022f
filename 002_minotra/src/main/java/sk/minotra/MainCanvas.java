/*
 * Game canvas that runs a frame thread, keeps a stack of screens and routes painting, keys and
 * pointer events to the top screen, or to the leaderboard client while its menu has focus. The
 * focus callbacks flip menuActive, which decides that routing, while busy makes paint draw nothing
 * as the client starts or loads. onPaymentStatus applies a purchase according to paymentStep and
 * then resets it to -1. loadLeaderboard fetches the leaderboard text and word-wraps it into
 * leaderboardRanks for the screens to draw.
 */
package sk.minotra;

import portal.api.client.ClientCallback;
import portal.api.client.ClientListener;
import portal.api.client.LeaderboardInfo;
import portal.api.client.Offer;
import portal.api.client.ServiceClient;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;

import sk.minotra.enemy.GameState;
import sk.minotra.enemy.ShopScreen;
import sk.minotra.graphics.BitmapFont;
import sk.minotra.util.Input;
import sk.minotra.menu.FocusState;
import sk.minotra.menu.GameScreen;
import sk.minotra.menu.LanguageScreen;
import sk.minotra.menu.MainMenuScreen;
import sk.minotra.menu.Screen;
import sk.minotra.audio.AudioPlayer;

public final class MainCanvas extends GameCanvas implements ClientListener, ClientCallback, Runnable {

    public static int screenWidth = 0;

    public static int screenHeight = 0;

    public static int lineSpacing = 0;

    /**
     * run loops only while the current thread is the one stored here, so replacing this reference
     * ends the loop.
     */
    private static Thread gameThread;

    /**
     * Screens in update and paint order; only the last one gets input and is replaced by
     * switchScreen. It stays empty until the first paint pushes LanguageScreen.
     */
    private Vector screenStack = new Vector();

    /**
     * Time of the last update pass; it starts at 0, so the first pass hands the screens the whole
     * clock value as elapsed time.
     */
    private long lastFrameTime;

    /**
     * Makes hideNotify and showNotify act once per transition.
     */
    private boolean paused;

    /**
     * Set while the screens are painted; switchScreen waits on it before releasing the top screen.
     */
    private boolean painting;

    /**
     * Makes paint return at once while switchScreen swaps the top screen.
     */
    private boolean switching;

    /**
     * False until the first paint, which then takes the clip size and pushes the first screen.
     */
    private boolean initialized;

    /**
     * Gates the repaint in run, the busy and menu checks in paint and the consumed release in
     * keyReleased.
     */
    public static boolean portalEnabled = true;

    public static AudioPlayer soundManager;

    public static boolean pointerDown = false;

    public static ServiceClient leaderboard;

    /**
     * True from onLoseFocus until onGainFocus; while set, input and painting go to the leaderboard
     * client.
     */
    private static boolean menuActive;

    /**
     * Offers ordered by sortOffers.
     */
    public static Offer[] offers;

    private static LeaderboardInfo[] topEntries;

    /**
     * The purchase step that onPaymentStatus applies: 1, 2, 3 or 4; -1 means none.
     */
    public static int paymentStep = -1;

    public static Vector leaderboardRanks;

    public static String[] entryNames;

    public static String[] entryScores;

    public static String[] entryDates;

    private static String topText;

    /**
     * Index into offers of the offer whose value step 2 adds to the coins.
     */
    public static int selectedIndex;

    public static Form topScoreForm;

    public static boolean purchased;

    /**
     * While true with portalEnabled, paint draws nothing; only the focus callbacks and a failed
     * client creation clear it.
     */
    private static boolean busy;

    /**
     * Set when the leaderboard took a key press, so that the next release outside the menu is
     * swallowed.
     */
    private static boolean keyHandled;

    public static String playerName;

    public static boolean leaderboardReturned;

    public static boolean portalReturned;

    public static boolean paymentPending;

    public static boolean touchScreen;

    /** When set, the score message and the offer go without text 66 at their end. */
    public static boolean skipSuffix;

    // default screen size, replaced by the real clip size on first paint
    static {
        // The text before the x gives the width 240 and the text after it gives the height 320.
        String screenSize = "240x320";
        try {
            screenWidth = Integer.valueOf(screenSize.substring(0, screenSize.indexOf("x")));
            screenHeight = Integer.valueOf(screenSize.substring(screenSize.indexOf("x") + 1));
        } catch (Exception e) {
        }
    }

    /**
     * The frame thread starts before any screen is stacked; run copes with an empty stack.
     */
    public MainCanvas() {
        // false keeps key events flowing to keyPressed and keyReleased.
        super(false);
        super.setFullScreenMode(true);
        touchScreen = hasPointerEvents();
        gameThread = new Thread(this);
        gameThread.start();
        this.paused = false;
        this.painting = false;
        this.switching = false;
        this.initialized = false;
        lastFrameTime = 0L;
        Input.canvas = this;
        soundManager = new AudioPlayer(1);
        MainCanvas.soundManager.load(SoundConfig.soundFiles, SoundConfig.soundMimeIndices, SoundConfig.soundFlags);
        MainCanvas.soundManager.setVolume(MainCanvas.soundManager.resolve(0), 100);
        MainCanvas.soundManager.setVolume(MainCanvas.soundManager.resolve(SoundConfig.gameTrack), 100);
        // SettingsStore.soundEnabled is read on the next line only after the settings store in
        // slot 1 is opened.
        ConfigHolder.recordStores[1].openConfigStore();
        MainCanvas.soundManager.setEnabled(SettingsStore.soundEnabled);
    }

    /**
     * Releases and removes the top screen, then loads the new one and pushes it. It does nothing
     * for null or an empty stack, so the first screen has to come from paint.
     */
    public final void switchScreen(Screen screen) {
        if (screen == null || this.screenStack.size() == 0) {
            return;
        }
        Input.clear();
        this.switching = true;
        // Busy-waits for a paint already under way; switching keeps a new one from starting.
        while (this.painting) {
            System.out.println("wait");
        }
        ((Screen) this.screenStack.lastElement()).release();
        this.screenStack.removeElement(this.screenStack.lastElement());
        // Runs between releasing the old screen and loading the new one, so the old one's memory
        // can be reclaimed first.
        System.gc();
        screen.load();
        this.screenStack.addElement(screen);
        this.switching = false;
    }

    /**
     * Stops the sound and tells the top screen, once per pause; later calls return early until
     * showNotify clears paused.
     */
    public final void hideNotify() {
        if (this.paused) {
            return;
        }
        this.paused = true;
        MainCanvas.soundManager.stopUnlessActive(false);
        MainCanvas.soundManager.stop();
        if (this.screenStack.size() > 0) {
            ((Screen) this.screenStack.lastElement()).onHide();
        }
    }

    /**
     * Acts only when paused: it calls the top screen's handleInput and asks for a repaint.
     * startApp calls it when the MIDlet resumes.
     */
    public final void showNotify() {
        if (!this.paused) {
            return;
        }
        this.paused = false;
        if (this.screenStack.size() > 0) {
            ((Screen) this.screenStack.lastElement()).handleInput();
        }
        this.repaint();
    }

    /**
     * Polls the clock and, when at least 40 ms have passed, updates every stacked screen with the
     * elapsed time, e.g. 43 when the last pass was 43 ms ago.
     */
    public final void run() {
        while (Thread.currentThread() == gameThread) {
            Thread.yield();
            if (System.currentTimeMillis() - lastFrameTime >= 40L) {
                int i = this.screenStack.size();
                for (int j = 0; j < i; j++) {
                    ((Screen) this.screenStack.elementAt(j)).update(System.currentTimeMillis() - lastFrameTime);
                }
                lastFrameTime = System.currentTimeMillis();
                // While the leaderboard menu has focus, this loop drives its drawing with a
                // repaint that completes each pass.
                if (portalEnabled && menuActive) {
                    GameMidlet.canvas.repaint();
                    GameMidlet.canvas.serviceRepaints();
                }
            }
        }
    }

    /**
     * Skips painting during a screen switch. With portalEnabled it also skips while busy, and
     * lets the leaderboard paint while its menu is active.
     */
    public final void paint(Graphics graphics) {
        if (this.switching) {
            return;
        }
        if (portalEnabled) {
            if (busy) {
                return;
            }
            if (menuActive) {
                leaderboard.paint(graphics);
                return;
            }
        }
        // The first paint that gets this far takes the real clip size and pushes LanguageScreen as
        // the bottom screen, since switchScreen cannot start from an empty stack.
        if (!this.initialized) {
            MainCanvas.screenHeight = graphics.getClipHeight();
            MainCanvas.screenWidth = graphics.getClipWidth();
            this.initialized = true;
            Screen screen = new LanguageScreen(this);
            Input.clear();
            screen.load();
            this.screenStack.addElement(screen);
        }
        if (this.screenStack.size() > 0) {
            // Keeps switchScreen waiting until every screen has drawn.
            this.painting = true;
            int k = this.screenStack.size();
            for (int l = 0; l < k; l++) {
                ((Screen) this.screenStack.elementAt(l)).paint(graphics);
            }

            this.painting = false;
        }
    }

    /**
     * Input records every press first. While the menu has focus, the key becomes a leaderboard
     * code: action 5 gives 68, actions 1 to 4 give 64 to 67, the right soft key 70, the left one
     * 69 and any other key -1.
     */
    public final void keyPressed(int keyCode) {
        Input.keyPressed(keyCode);
        if (menuActive) {
            int code = -1;
            if (Input.isAction(5, keyCode)) {
                code = 68;
            } else if (Input.isAction(1, keyCode)) {
                code = 64;
            } else if (Input.isAction(2, keyCode)) {
                code = 65;
            } else if (Input.isAction(3, keyCode)) {
                code = 66;
            } else if (Input.isAction(4, keyCode)) {
                code = 67;
            } else if (Input.isRightSoftKey(keyCode)) {
                code = 70;
            } else if (Input.isLeftSoftKey(keyCode)) {
                code = 69;
            }
            // Without a client the code is dropped, but the press still never reaches the screens.
            if (leaderboard != null) {
                leaderboard.keyPressed(code);
                keyHandled = true;
            }
            return;
        }
        if (this.screenStack.size() > 0) {
            ((Screen) this.screenStack.lastElement()).keyPressed(keyCode);
        }
    }

    public final void keyReleased(int keyCode) {
        // Input forgets the key before anything else hears of the release, so a screen's touch
        // release, which hands the key back here while it is down, finds it up.
        Input.keyReleased(keyCode);
        // Releases while the menu has focus go no further.
        if (menuActive) {
            return;
        }
        // The release of a press the leaderboard took is swallowed once and only repaints, so a
        // screen never sees a release without its press.
        if (portalEnabled && keyHandled) {
            keyHandled = false;
            GameMidlet.canvas.repaint();
            GameMidlet.canvas.serviceRepaints();
            return;
        }
        if (this.screenStack.size() > 0) {
            ((Screen) this.screenStack.lastElement()).keyReleased(keyCode);
        }
    }

    public final void pointerPressed(int x, int y) {
        // Set before the menu check, so it follows the pointer in both modes.
        pointerDown = true;
        if (menuActive) {
            leaderboard.pointerPressed(x, y);
            return;
        }
        if (this.screenStack.size() > 0) {
            ((Screen) this.screenStack.lastElement()).pointerPressed(x, y);
        }
        // Only a press handled by a screen leads to this repaint; the menu path returns first.
        this.repaint();
    }

    public final void pointerDragged(int x, int y) {
        if (menuActive) {
            leaderboard.pointerDragged(x, y);
            return;
        }
        if (this.screenStack.size() > 0) {
            ((Screen) this.screenStack.lastElement()).pointerDragged(x, y);
        }
    }

    public final void pointerReleased(int x, int y) {
        pointerDown = false;
        if (menuActive) {
            leaderboard.pointerReleased(x, y);
            return;
        }

        if (this.screenStack.size() > 0) {
            ((Screen) this.screenStack.lastElement()).keyReleased(x);
        }
    }

    /**
     * Creates the client once; a null result lets a later call retry. With a client busy stays
     * true, so paint skips until a focus callback clears it; without one it is cleared at once.
     */
    public static void initLeaderboard() {
        if (leaderboard != null) {
            return;
        }
        busy = true;
        // The client gets the numeric language from languageId.
        leaderboard = ServiceClient.create(GameMidlet.instance, languageId());
        if (leaderboard != null) {
            leaderboard.setCallback(GameMidlet.canvas);
            leaderboard.setListener(GameMidlet.canvas);
            leaderboard.initialize();
            // playerName starts as the name the client reports; showTopScoreForm offers it for
            // editing.
            playerName = leaderboard.getPlayerName();
        } else {
            busy = false;
        }
        GameMidlet.canvas.repaint();
        GameMidlet.canvas.serviceRepaints();
    }

    /**
     * Status 2 drops the pending step with no change. Any other status applies the step: 2 adds
     * the selected offer's value to the coins, 3 sets shop item 8 and starts a new GameScreen, 4
     * raises level and type of the last shop item by one, and 1 sets purchased. Every step from 1
     * to 4 sets paymentPending.
     */
    public final void onPaymentStatus(int status) {
        System.out.println(new StringBuffer().append("notifyPaymentStatus : ").append(status).toString());
        if (status == 2) {
            paymentStep = -1;
            return;
        }
        if (paymentStep == 2) {
            // An offer value of "50" adds 50 coins.
            GameState.coins += Integer.valueOf(offers[selectedIndex].getValue());
            paymentPending = true;
        }
        if (paymentStep == 3) {
            paymentPending = true;
            ShopScreen.selectedIndex = 0;
            ShopScreen.inTransition = false;
            ShopScreen.items[8].level = ShopScreen.upgradeStep;
            ShopScreen.items[8].type = 1;
            switchScreen(new GameScreen(this, false));
            ConfigHolder.configDefaults.reset();
        }
        if (paymentStep == 4) {
            paymentPending = true;
            ShopScreen.items[ShopScreen.lastLevel].level++;
            ShopScreen.items[ShopScreen.lastLevel].type++;
        }
        if (paymentStep == 1) {
            paymentPending = true;
            purchased = true;
        }
        paymentStep = -1;
    }

    /**
     * A run has ended: its score is the one to submit to the leaderboard.
     */
    public static void onGameOver() {
        GameState.lastScore = GameState.score;
    }

    /**
     * Orders offers by id: slot j gets the offer whose id is the string j+1, e.g. id "1" to slot
     * 0. Slots with no matching id stay null. An empty list leaves offers null.
     */
    public static void sortOffers() {
        Offer[] info = leaderboard.getOffers();
        int i = info.length;
        MainCanvas.offers = new Offer[i];
        if (offers.length == 0) {
            MainCanvas.offers = null;
            return;
        }
        for (int j = 0; j < i; j++) {
            // Scans every offer for each slot; with duplicate ids the later match wins, and an id
            // above the offer count, such as "5" among four offers, has no slot and is dropped.
            for (int k = 0; k < i; k++) {
                if (info[k].getId().compareTo(String.valueOf(j + 1)) == 0) {
                    MainCanvas.offers[j] = info[k];
                }
            }

        }
    }

    /**
     * Sets paymentStep to 1, then shows a form with the leaderboard's first info text, if there is
     * one, a name field and Back and Send commands handled by TopScoreListener.
     */
    public static void showTopScoreForm() {
        paymentStep = 1;
        MainCanvas.topScoreForm = new Form("TOP SCORE");
        Command backCommand = new Command("Back", Command.BACK, 1);
        Command sendCommand = new Command("Send", Command.OK, 1);
        LeaderboardInfo[] topInfo;
        if ((topInfo = leaderboard.getLeaderboardInfo()) != null) {
            MainCanvas.topScoreForm.append(topInfo[0].getText());
        }
        TextField nameField;
        (nameField = new TextField("TEQUILA PLANET name", MainCanvas.playerName, 32, TextField.ANY)).setMaxSize(15);
        MainCanvas.topScoreForm.append(nameField);
        MainCanvas.topScoreForm.addCommand(backCommand);
        MainCanvas.topScoreForm.addCommand(sendCommand);
        TopScoreListener listener = new TopScoreListener(backCommand, sendCommand, nameField);
        MainCanvas.topScoreForm.setCommandListener(listener);
        Display.getDisplay(GameMidlet.instance).setCurrent(MainCanvas.topScoreForm);
    }

    /**
     * Maps the language resource path to the client's language number, e.g. "/lang/fr/" gives 6;
     * any other path gives 1, the same as "/lang/en/".
     */
    public static int languageId() {
        if (Resources.languagePath.compareTo("/lang/de/") == 0) {
            return 2;
        }
        if (Resources.languagePath.compareTo("/lang/en/") == 0) {
            return 1;
        }
        if (Resources.languagePath.compareTo("/lang/es/") == 0) {
            return 4;
        }
        if (Resources.languagePath.compareTo("/lang/fr/") == 0) {
            return 6;
        }
        if (Resources.languagePath.compareTo("/lang/it/") == 0) {
            return 3;
        }
        if (Resources.languagePath.compareTo("/lang/pt/") == 0) {
            return 8;
        }
        return 1;
    }

    /**
     * Sets busy, refreshes the client and repaints, then wraps the first info text into
     * leaderboardRanks. busy is cleared here only when there is no client; otherwise a focus
     * callback clears it.
     */
    public static void loadLeaderboard() {
        busy = true;
        if (leaderboard == null) {
            busy = false;
            return;
        }
        leaderboard.refresh();
        GameMidlet.canvas.repaint();
        GameMidlet.canvas.serviceRepaints();
        if ((topEntries = leaderboard.getLeaderboardInfo()) != null) {
            topText = topEntries[0].getText();
            entryNames = topEntries[0].getNames();
            entryScores = topEntries[0].getScores();
            entryDates = topEntries[0].getDates();
            Resources.loadFont(5);
            // word-wrap the leaderboard text to the screen width
            String text = topText;
            // Each line must stay narrower than the screen width minus 20 in font 5, e.g. under
            // 220 pixels on a screen 240 wide.
            int maxWidth = MainCanvas.screenWidth - 20;
            BitmapFont font = Resources.fonts[5];
            char[] chars = text.toCharArray();
            Vector lines = new Vector();
            int length = chars.length;
            int lineStart = 0;
            int lastBreak = 0;
            // Only spaces and newlines are break points, so a word wider than the limit is never
            // split.
            for (int pos = 0; pos < length; pos++) {
                if (chars[pos] == ' ' || chars[pos] == '\n') {
                    // If the text up to this break still fits, a newline ends the line here and a
                    // space becomes the latest break.
                    if (font.charsWidth(chars, lineStart, pos - lineStart) < maxWidth) {
                        if (chars[pos] == '\n') {
                            lines.addElement(new String(chars, lineStart, pos - lineStart));
                            lastBreak = lineStart = pos + 1;
                        } else {
                            lastBreak = pos;
                        }
                    } else if (lastBreak != 0) {
                        lines.addElement(new String(chars, lineStart, lastBreak - lineStart));
                        if (chars[pos] == '\n') {
                            pos--;
                        }
                        lineStart = lastBreak;
                        lastBreak = pos + 1;
                    } else {
                        lines.addElement(new String(chars, lineStart, pos - lineStart));
                        lastBreak = lineStart = pos + 1;
                    }
                }
            }
            // The rest after the last line is added whole if it fits, otherwise split at the last
            // break, with the character there dropped.
            if (lineStart < length) {
                if (font.charsWidth(chars, lineStart, chars.length - lineStart) < maxWidth) {
                    lines.addElement(new String(chars, lineStart, length - lineStart));
                } else {
                    lines.addElement(new String(chars, lineStart, lastBreak - lineStart));
                    lines.addElement(new String(chars, lastBreak + 1, chars.length - lastBreak - 1));
                }
            }
            System.gc();
            // The Vector is published only once it is complete.
            leaderboardRanks = lines;
        }
    }

    /**
     * Input and painting return to the screens. Pending flags from MainMenuScreen and FocusState
     * become leaderboardReturned and portalReturned.
     */
    public final void onGainFocus() {
        System.out.println("gainFocus()");
        menuActive = false;
        busy = false;
        if (MainMenuScreen.leaderboardPending) {
            MainMenuScreen.leaderboardPending = false;
            leaderboardReturned = true;
        }
        if (FocusState.pending) {
            FocusState.pending = false;
            portalReturned = true;
        }
    }

    /**
     * The leaderboard takes over input and painting; clearing busy lets paint hand each frame to
     * leaderboard.paint, which run keeps repainting.
     */
    public final void onLoseFocus() {
        System.out.println("loseFocus()");
        menuActive = true;
        busy = false;
    }
}
