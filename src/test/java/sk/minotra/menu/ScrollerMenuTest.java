/*
 * Visits each main-menu entry and its screen on one MIDlet started with the "memory" setting.
 * Tests run in name order and share the harness and the static MainCanvas state. Each test returns
 * to the main menu with play selected so the next test's key presses land as expected. The exit
 * test runs last because it ends the MIDlet.
 */
package sk.minotra.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.launcher.Launcher;

import sk.minotra.EmuHarness;
import sk.minotra.MainCanvas;
import sk.minotra.Scroller;
import sk.minotra.util.Rect;

/** The main menu's screens; each test starts and ends on the main menu, with play selected. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScrollerMenuTest {
    /**
     * Shared by all tests; set once in start(), which also goes through the start screens to the
     * main menu.
     */
    private static EmuHarness emu;

    @BeforeClass
    public static void start() throws Exception {
        emu = Scroller.start("memory");
        Scroller.toMainMenu(emu);
    }

    @Test
    public void a_soundOffAndOn() throws Exception {
        assertTrue(MainCanvas.soundManager.isEnabled());
        // The left soft key toggles sound, so two presses restore it.
        emu.key(EmuHarness.SOFT_LEFT);
        assertFalse(MainCanvas.soundManager.isEnabled());
        emu.key(EmuHarness.SOFT_LEFT);
        assertTrue(MainCanvas.soundManager.isEnabled());
    }

    @Test
    public void b_instructionsScrollAndGoBack() throws Exception {
        emu.key(EmuHarness.LEFT);
        emu.key(EmuHarness.FIRE);
        Object list = Scroller.top();
        assertTrue(list instanceof ListScreen);
        // DOWN is held until the offset rises, then released.
        emu.press(EmuHarness.DOWN);
        emu.waitFor("the text to scroll", () -> (Integer) Scroller.field(list, "scrollOffset") > 0);
        emu.release(EmuHarness.DOWN);
        // a drag up the list moves the text on, and it stays there once the finger is lifted
        int offset = (Integer) Scroller.field(list, "scrollOffset");
        Rect area = (Rect) Scroller.field(list, "listRect");
        // Drags from the centre of the list to 5 pixels below its top and lifts there. The offset
        // is checked after the lift, so it must not snap back.
        emu.drag(area.centerX(), area.centerY(), area.y + 5);
        emu.lift(area.centerX(), area.y + 5);
        assertTrue((Integer) Scroller.field(list, "scrollOffset") > offset);
        emu.key(EmuHarness.SOFT_LEFT);
        assertTrue(Scroller.top() instanceof MainMenuScreen);
    }

    @Test
    public void c_aboutAndBack() throws Exception {
        emu.key(EmuHarness.RIGHT);
        emu.key(EmuHarness.FIRE);
        assertTrue(Scroller.top() instanceof SplashScreen);
        emu.key(EmuHarness.SOFT_LEFT);
        assertTrue(Scroller.top() instanceof MainMenuScreen);
    }

    @Test
    public void d_leaderboardListsTheScores() throws Exception {
        MainCanvas.leaderboard.submitScore(40);
        MainCanvas.leaderboard.submitScore(120);
        emu.key(EmuHarness.UP);
        emu.key(EmuHarness.FIRE);
        // the portal shows its leaderboard, and gives the screen back on a key
        emu.key(EmuHarness.FIRE);
        assertTrue(Scroller.top() instanceof TextListScreen);
        String[] scores = MainCanvas.entryScores.clone();
        // The sort compares strings, so "120" comes before "40" because '1' < '4'. This makes the
        // check independent of the order in which MainCanvas keeps its entries.
        Arrays.sort(scores);
        assertArrayEquals(new String[] {"120", "40"}, scores);
        emu.key(EmuHarness.SOFT_LEFT);
        assertTrue(Scroller.top() instanceof MainMenuScreen);
    }

    @Test
    public void e_exitQuestionStay() throws Exception {
        emu.key(EmuHarness.SOFT_RIGHT);
        assertTrue(Scroller.top() instanceof ExitScreen);
        // The right soft key on the exit question keeps the MIDlet running.
        emu.key(EmuHarness.SOFT_RIGHT);
        assertTrue(Scroller.top() instanceof MainMenuScreen);
    }

    @Test
    public void f_exitQuestionQuit() throws Exception {
        emu.key(EmuHarness.SOFT_RIGHT);
        emu.key(EmuHarness.SOFT_LEFT);
        // After quitting, the emulator shows its launcher in place of the game.
        emu.waitFor("the MIDlet to end", () -> emu.midlet() instanceof Launcher);
    }
}
