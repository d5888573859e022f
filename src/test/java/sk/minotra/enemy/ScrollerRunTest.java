/*
 * Drives one game run through the emulator, from the first key press to a leaderboard submission.
 * The tests run in name order and share the static harness, the running MIDlet and the game's
 * static state, so each test begins where the previous one left off. A test cannot run alone: the
 * crash in f_ is what g_ revives, and h_ leaves the results screen that i_ starts from. The
 * helpers build a formation, read the player's rectangle and read the top screen's state, so the
 * tests can wait on the running game rather than on fixed delays.
 */
package sk.minotra.enemy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.impl.ButtonName;

import portal.api.client.LeaderboardInfo;
import sk.minotra.ConfigHolder;
import sk.minotra.EmuHarness;
import sk.minotra.GameMidlet;
import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.Scroller;
import sk.minotra.menu.GameScreen;
import sk.minotra.menu.MenuScreen;
import sk.minotra.util.Rect;

/** A first run, with a new profile, from the launch to the leaderboard. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScrollerRunTest {
    /**
     * Created once in start() and used by every test, so key presses in one test affect the screen
     * the next test sees.
     */
    private static EmuHarness emu;

    @BeforeClass
    public static void start() throws Exception {
        emu = Scroller.play();
    }

    /** A formation of one piece that covers the whole screen, so the player flies into it at once. */
    static void meet(int kind) {
        // Callers choose the effect through kind: in these tests 2 acts as a coin (f_ expects +10
        // coins) and 3 acts as an obstacle that kills the player.
        Enemy piece = new Enemy();
        piece.kind = kind;
        piece.sprite = Resources.sprites[7];
        piece.rect = new Rect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        Layout.add(new Enemy[] {piece});
    }

    static Rect player() {
        return (Rect) Scroller.field(ConfigHolder.world, "player");
    }

    /**
     * The values follow the asserts in this class: 0 while the run goes on, 1 when paused, 2 on
     * the results and 3 on the score message.
     */
    static int screenState() {
        return (Integer) Scroller.field(Scroller.top(), "state");
    }

    @Test
    public void a_runStartsOnTheFirstAction() throws Exception {
        assertTrue(Scroller.top() instanceof GameScreen);
        assertFalse(GameState.isStarted());
        // The run must not start before this key, which is why isStarted() is checked on both
        // sides of it.
        emu.key(EmuHarness.FIRE);
        assertTrue(GameState.isStarted());
        emu.waitFor("the world to scroll", () -> GameState.progress > 0);
    }

    @Test
    public void b_steeringMovesThePlayer() throws Exception {
        int x = player().x;
        // The key is held rather than tapped so the player keeps moving until waitFor sees the
        // change, and it is released before the opposite key is pressed.
        emu.press(EmuHarness.LEFT);
        emu.waitFor("the player to move left", () -> player().x < x);
        emu.release(EmuHarness.LEFT);
        int left = player().x;
        emu.press(EmuHarness.RIGHT);
        emu.waitFor("the player to move right", () -> player().x > left);
        emu.release(EmuHarness.RIGHT);
    }

    @Test
    public void b_touchOnTheRightArrowSteersRight() throws Exception {
        // Entry 8 of the screen's hit areas is the right arrow. The press and the release go
        // straight to the display so the finger stays down while the test waits.
        Rect arrow = ((Rect[]) Scroller.field(Scroller.top(), "hitAreas"))[8];
        int x = player().x;
        org.microemu.DisplayAccess display = org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.pointerPressed(arrow.centerX(), arrow.centerY());
        emu.waitFor("the player to move right", () -> player().x > x);
        display.pointerReleased(arrow.centerX(), arrow.centerY());
        // The release is synced before the check so that a pause caused by lifting the finger
        // would already show as state 1.
        emu.sync();
        assertEquals("not paused", 0, screenState());
    }

    @Test
    public void c_coinRaisesCoinsAndScore() throws Exception {
        int coins = GameState.coins;
        int score = GameState.score;
        meet(2);
        // A coin adds exactly 10 coins, while the score only has to rise by at least 10, because
        // the run's own progress can add more.
        emu.waitFor("the coin", () -> GameState.coins == coins + 10);
        assertTrue(GameState.score >= score + 10);
    }

    @Test
    public void d_pauseAndResume() throws Exception {
        // startTime is pushed forward by the length of a pause, so a 300 ms pause must move it by
        // at least 300.
        long started = Clock.startTime;
        emu.key(EmuHarness.SOFT_RIGHT);
        assertEquals(1, screenState());
        Thread.sleep(300);
        emu.key(EmuHarness.FIRE);
        assertEquals(0, screenState());
        assertTrue("the pause is left out of the run's time", Clock.startTime >= started + 300);
    }

    @Test
    public void e_pauseWhenHidden() throws Exception {
        long started = Clock.startTime;
        // The wall clock is read around the hidden period so the shift of startTime can be bounded
        // from above as well as from below.
        long hidden = System.currentTimeMillis();
        emu.pause();
        emu.sync();
        assertEquals(1, screenState());
        Thread.sleep(300);
        emu.resume();
        emu.key(EmuHarness.FIRE);
        long shown = System.currentTimeMillis();
        assertEquals(0, screenState());
        assertTrue(Clock.startTime >= started + 300);
        assertTrue("no more than the hidden time is left out", Clock.startTime <= started + shown - hidden);
        // hidden again: paused again
        emu.pause();
        emu.sync();
        assertEquals(1, screenState());
        emu.resume();
        emu.key(EmuHarness.FIRE);
        assertEquals(0, screenState());
    }

    @Test
    public void f_obstacleEndsTheRun() throws Exception {
        // Relies on the run still going after e_; the crash is left unresolved for g_.
        meet(3);
        emu.waitFor("the crash", () -> GameState.isDead());
    }

    @Test
    public void g_continueRevivesWhenOneIsLeft() throws Exception {
        // Setting entry 8 to level 1 makes one continue available; the FIRE on the crashed run
        // spends it, so the level drops back to 0.
        ShopScreen.items[8].level = 1;
        emu.key(EmuHarness.FIRE);
        assertFalse(GameState.isDead());
        assertEquals(0, ShopScreen.items[8].level);
    }

    @Test
    public void h_gameOverLeadsToTheResults() throws Exception {
        // Removes the formations already placed, so the player is not killed again before the next
        // obstacle is added.
        Layout.clear();
        Thread.sleep(2100);
        meet(3);
        emu.waitFor("the crash", () -> GameState.isDead());
        // no continue left: the first crash since the continue offers three for money
        emu.key(EmuHarness.FIRE);
        assertTrue(Scroller.top() instanceof MenuScreen);
        assertTrue(ShopScreen.inTransition);
        // declined: back to the crashed run, whose next action shows the results
        emu.key(EmuHarness.SOFT_RIGHT);
        assertTrue(Scroller.top() instanceof GameScreen);
        emu.key(EmuHarness.FIRE);
        assertEquals(2, screenState());
        assertTrue(GameState.score > 0);
        // On a new profile the first finished run is also the best one, so the two must be equal.
        assertEquals(GameState.score, GameState.bestScore);
    }

    /** From the results to the top-score form. */
    static void topScoreForm() throws Exception {
        // Needs the results screen (state 2). The first soft key shows the score message, and the
        // second replaces the canvas with the top-score form.
        emu.key(EmuHarness.SOFT_LEFT);
        assertEquals("the score message", 3, screenState());
        emu.key(EmuHarness.SOFT_LEFT);
        assertSame(MainCanvas.topScoreForm, Display.getDisplay(GameMidlet.instance).getCurrent());
    }

    @Test
    public void i_topScoreFormBackThenSendTwice() throws Exception {
        topScoreForm();
        // SOFT1 is the form's Back command: the canvas returns on the score message and nothing
        // reaches the leaderboard.
        emu.button(ButtonName.SOFT1);
        assertSame("Back", GameMidlet.canvas, Display.getDisplay(GameMidlet.instance).getCurrent());
        assertEquals(3, screenState());
        assertEquals("nothing sent", 0, MainCanvas.leaderboard.getLeaderboardInfo()[0].getScores().length);
        emu.key(EmuHarness.SOFT_LEFT);
        emu.button(ButtonName.SOFT2);
        assertTrue(Scroller.top() instanceof MenuScreen);
        LeaderboardInfo board = MainCanvas.leaderboard.getLeaderboardInfo()[0];
        assertEquals(String.valueOf(GameState.bestScore), board.getScores()[0]);
        assertEquals("PLAYER", board.getNames()[0]);
        // another run, to its results, and a second Send
        emu.key(EmuHarness.SOFT_LEFT);
        emu.key(EmuHarness.FIRE);
        meet(3);
        emu.waitFor("the crash", () -> GameState.isDead());
        // by touch this time: a tap on the play area offers the continues
        Rect play = ((Rect[]) Scroller.field(Scroller.top(), "hitAreas"))[6];
        emu.tap(play.centerX(), play.centerY());
        assertTrue(Scroller.top() instanceof MenuScreen);
        emu.key(EmuHarness.SOFT_RIGHT);
        emu.key(EmuHarness.FIRE);
        // Makes this run's score the best, so the top-score form is reached with this run's score
        // and a second entry is sent.
        GameState.bestScore = GameState.score;
        topScoreForm();
        emu.button(ButtonName.SOFT2);
        assertTrue(Scroller.top() instanceof MenuScreen);
        assertEquals(2, MainCanvas.leaderboard.getLeaderboardInfo()[0].getScores().length);
    }
}
