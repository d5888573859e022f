package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sk.minotra.TennisPlay.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The tennis tutorial: from its first lesson through each lesson to the completion text; and a
 * match after it is played to its end.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TennisTutorialTest {

    @BeforeClass
    public static void startGame() throws Exception {
        start("memory");
        toMainMenu(0);
    }

    /** Plays the lesson until the hint of the next one shows, holding the key during strokes. */
    private static void lesson(int stage, int strokeKey) throws Exception {
        assertEquals(stage, GameScreen.stage);
        assertTrue(play(strokeKey, () -> GameScreen.stage == stage + 1 && (Boolean) get(GameScreen.class, "showingMessage")));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void a_eachLessonRunsToTheCompletionText() throws Exception {
        choose(0);
        waitMenu(PLAY);
        choose(2);
        waitMenu(TUTORIAL);
        choose(0);
        lesson(0, 0);
        lesson(1, 0);
        // the wall feeds the ball to the left half, so the stroke aims right, into the court
        lesson(2, EmuHarness.RIGHT);
        lesson(3, EmuHarness.DOWN);
        assertEquals("Well done! You have finished the tutorial.", String.join(" ", (Vector<String>) get(get(match(), "textBox"), "lines")));
        h.key(EmuHarness.SOFT_LEFT);
        waitMenu(MENU);
    }

    @Test
    public void b_aMatchAfterTheTutorialIsNotLeftOnTheLeftSoftKey() throws Exception {
        exhibition(0, 0, 0);
        h.key(EmuHarness.SOFT_LEFT);
        assertEquals(0, shown());
        leaveMatch();
    }
}
