/*
 * Checks the two ways out of a paused Scroller run, sharing one emulator started in the class
 * setup. Tests run in name order: a leaves the shop with its left soft key, returning to the
 * GameScreen that launchAndPause asserts at the start of b.
 */
package sk.minotra.enemy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import sk.minotra.EmuHarness;
import sk.minotra.Scroller;
import sk.minotra.menu.GameScreen;
import sk.minotra.menu.MainMenuScreen;
import sk.minotra.menu.MenuScreen;

/** The pause menu's ways out of a run: the shop, and the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScrollerPauseTest {
    private static EmuHarness emu;

    @BeforeClass
    public static void start() throws Exception {
        emu = Scroller.play();
    }

    /**
     * Fire launches the run, and the right soft key pauses it into state 1.
     */
    static void launchAndPause() throws Exception {
        assertTrue(Scroller.top() instanceof GameScreen);
        emu.key(EmuHarness.FIRE);
        emu.key(EmuHarness.SOFT_RIGHT);
        assertEquals(1, Scroller.field(Scroller.top(), "state"));
    }

    @Test
    public void a_pauseThenShop() throws Exception {
        launchAndPause();
        emu.key(EmuHarness.DOWN);
        emu.key(EmuHarness.FIRE);
        assertTrue(Scroller.top() instanceof MenuScreen);
        assertFalse(ShopScreen.inTransition);
        // Leaving for the shop resets the run, so the shop is not opened over a run still in
        // progress.
        assertFalse("the run was reset", GameState.isStarted());
        // the shop's left soft key flies again
        emu.key(EmuHarness.SOFT_LEFT);
    }

    @Test
    public void b_pauseThenMainMenu() throws Exception {
        launchAndPause();
        emu.key(EmuHarness.DOWN);
        // RIGHT is the only difference from the shop path, and it selects the main menu instead of
        // the shop on that row.
        emu.key(EmuHarness.RIGHT);
        emu.key(EmuHarness.FIRE);
        assertTrue(Scroller.top() instanceof MainMenuScreen);
    }
}
