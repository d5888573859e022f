package sk.minotra.enemy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import sk.minotra.EmuHarness;
import sk.minotra.Scroller;

/** Without fuel the player falls, and the run ends on its own once he has left the screen. */
public class ScrollerFuelTest {

    @Test
    public void runOutOfFuelEndsTheRun() throws Exception {
        EmuHarness emu = Scroller.play();
        emu.key(EmuHarness.FIRE);
        Hud.fuel = 1;
        emu.waitFor("the fuel to run out", () -> Flags.gameOverPending);
        assertFalse("out of fuel, not crashed", GameState.isDead());
        emu.waitFor("the results", () -> (Integer) Scroller.field(Scroller.top(), "state") == 2);
        assertEquals(GameState.score, GameState.bestScore);
    }
}
