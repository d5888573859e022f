/*
 * Drives a tennis match in the emulator through the shared TennisPlay helpers and checks the
 * game's private fields, read by reflection. The class setup starts the MIDlet once and walks to
 * the main menu in the first language with sound on. Tests run in name order, and each one opens
 * an exhibition from the main menu and ends back on it, because the next test starts there.
 * Scoring is driven by awarding points directly, so no rally has to be played.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sk.minotra.TennisPlay.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The tennis match: one test a job, then the scoring rules they rest on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TennisMatchTest {

    @BeforeClass
    public static void startGame() throws Exception {
        start("memory");
        // Language row 0 and sound row 0 leave the sound on, which test b relies on when its first
        // toggle turns it off.
        toMainMenu(0);
    }

    private static int[][] sets() throws Exception {
        return (int[][]) get(match(), "setScore");
    }

    private static int[] gamePoints() throws Exception {
        return (int[]) get(match(), "gamePoints");
    }

    private static String banner() throws Exception {
        return text(match(), "messageText");
    }

    /** Games won by the side, each of four points from love. */
    private static void games(int side, int count) throws Exception {
        // Four straight points from love win a game with no deuce, so games(0, 5) awards 20
        // points.
        points(side, 4 * count);
    }

    @Test
    public void a_serveWithThePowerMeterMoveAndStrokes() throws Exception {
        exhibition(0, 0, 0);
        Player me = player("playerOne");
        // State 10 is the state in which play() serves, so this waits until the player is ready to
        // serve and has finished repositioning.
        assertTrue(framesUntil(200, () -> me.getState() == 10 && !GameScreen.repositioning));
        h.key(EmuHarness.FIRE);
        assertTrue((Boolean) get(match(), "powerMeterActive"));
        // 75 is the same stop value that serve() uses; the following fire stops the meter there
        // and the player enters state 4.
        framesUntil(20, () -> (Integer) get(match(), "servePower") == 75);
        h.key(EmuHarness.FIRE);
        assertEquals(4, me.getState());
        assertTrue(framesUntil(100, () -> !(Boolean) get(match(), "canHit")));
        // A serve stopped at power 75 is shown as this speed.
        assertEquals(" 195KM ", get(match(), "speedText"));
        int x = me.getX();
        h.press(EmuHarness.RIGHT);
        frames(3);
        h.release(EmuHarness.RIGHT);
        assertTrue(me.getX() > x);
        // the ball comes back: the player plays it back with a stroke
        boolean[] came = {false};
        // came latches the first frame in which the ball can be hit, so the check passes only when
        // that window has closed again with the player out of state 9.
        assertTrue(play(0, () -> {
            boolean canHit = (Boolean) get(match(), "canHit");
            came[0] |= canHit;
            return came[0] && !canHit && me.getState() != 9;
        }));
        leaveMatch();
    }

    @Test
    public void b_pauseMenuInstructionsSoundAndMainMenuAfterTheQuestion() throws Exception {
        exhibition(0, 0, 0);
        h.pause();
        // Pausing opens menuState 1, and resuming leaves the match paused in that menu rather than
        // back in play.
        assertEquals(1, get(GameScreen.class, "menuState"));
        h.resume();
        assertEquals(1, get(GameScreen.class, "menuState"));
        h.key(EmuHarness.SOFT_RIGHT);
        assertEquals(0, get(GameScreen.class, "menuState"));
        h.key(EmuHarness.SOFT_RIGHT);
        select(0);
        assertEquals(2, get(GameScreen.class, "menuState"));
        // The text box wraps the instructions into lines, so only its first line is checked, as a
        // prefix of the heading.
        assertTrue(AppMidlet.strings.get("INST_HEAD").startsWith((String) ((Vector<?>) get(get(match(), "textBox"), "lines")).get(0)));
        h.key(EmuHarness.SOFT_RIGHT);
        select(1);
        assertFalse(AppMidlet.sound.isEnabled());
        // Row 1 relabels itself with the new setting; fire on the same row turns the sound back
        // on.
        assertEquals("SOUNDS OFF", new String(((char[][]) get(match(), "menuItems"))[1]));
        h.key(EmuHarness.FIRE);
        assertTrue(AppMidlet.sound.isEnabled());
        assertEquals(10, GameScreen.timer);
        select(1);
        // Row 1 here opens the question (state 3), and its row 0 returns to the pause menu while
        // the match stays shown.
        assertEquals(3, get(GameScreen.class, "menuState"));
        select(0);
        assertEquals(1, get(GameScreen.class, "menuState"));
        assertEquals(0, shown());
        // Row 2 then row 1 is the same path leaveMatch takes out of the match.
        select(2);
        select(1);
        waitMenu(MENU);
        assertEquals("TENNIS PRO !", text(MenuScreen.class, "title"));
    }

    @Test
    public void c_resultPanelForAWinAndALossThenTheMenus() throws Exception {
        exhibition(0, 0, 0);
        // win awards points until winner leaves -9999, so one side takes every point.
        win(0);
        assertEquals("YOU WIN", text(GameScreen.class, "winText"));
        assertTrue(((String) ((Vector<?>) get(get(match(), "textBox"), "lines")).get(0)).startsWith("You beat an easy opponent."));
        h.key(EmuHarness.SOFT_LEFT);
        waitMenu(MENU);
        assertEquals("TENNIS PRO !", text(MenuScreen.class, "title"));
        exhibition(0, 0, 0);
        win(1);
        assertEquals("YOU LOST", text(GameScreen.class, "winText"));
        h.key(EmuHarness.SOFT_LEFT);
        waitMenu(MENU);
    }

    @Test
    public void d_scoringPointsDeuceGamesTieBreakAndSets() throws Exception {
        exhibition(0, 1, 0);
        points(0, 3);
        // Three points index label "40" in pointLabels.
        assertEquals("40", ((String[]) get(match(), "pointLabels"))[gamePoints()[0]]);
        points(1, 3);
        point(0);
        assertEquals(4, gamePoints()[0]);
        // From advantage at 4-3, a point for the other side returns both to 3 rather than going to
        // 4-4, so deuce stays at 3-3.
        point(1);
        assertEquals(3, gamePoints()[0]);
        assertEquals(3, gamePoints()[1]);
        points(0, 2);
        assertEquals(1, sets()[1][0]);
        assertEquals(" GAME PLAYER  ", banner());
        games(0, 5);
        // a set won in games: a best of three goes on, and the banner names the set's winner
        assertEquals(-9999, get(match(), "winner"));
        assertEquals(1, get(match(), "currentSet"));
        assertEquals(" SET PLAYER  ", banner());
        // Alternating games from side 0 end the second set at 6-6, which starts the tie break.
        for (int game = 0; game < 12; game++) {
            games(game % 2, 1);
        }
        assertTrue((Boolean) get(match(), "tieBreak"));
        assertEquals(" TIE BREAK ", banner());
        point(1);
        // Tie break points count from 0 in gamePoints; seven straight points for side 1 take it
        // and score the set as 7.
        assertEquals(1, gamePoints()[1]);
        points(1, 6);
        assertEquals(7, sets()[0][1]);
        assertEquals(-9999, get(match(), "winner"));
        assertEquals(2, get(match(), "currentSet"));
        games(0, 6);
        // Side 0 has now won two of three sets, and currentSet stays at the last set played.
        assertEquals(0, get(match(), "winner"));
        assertEquals(2, get(match(), "currentSet"));
        h.key(EmuHarness.SOFT_LEFT);
        waitMenu(MENU);
    }

    @Test
    public void e_playAtTheNetGoesOnStrokeAfterStroke() throws Exception {
        exhibition(0, 1, 0);
        Player me = player("playerOne");
        int[] strokes = {0};
        boolean[] turn = {false};
        // the player walks up to the net between strokes, and two hundred of his strokes there go off
        assertTrue(play(0, 200, () -> {
            boolean canHit = (Boolean) get(match(), "canHit");
            // turn holds the previous frame's canHit, so a stroke is counted once, when the
            // hittable window closes while the player is above y 200.
            if (turn[0] && !canHit && me.getY() < 200) {
                strokes[0]++;
            }
            turn[0] = canHit;
            return strokes[0] == 200;
        }));
        leaveMatch();
    }
}
