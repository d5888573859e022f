/*
 * Plays a Scroller run to a crash, raises the best score so far above the run that the results
 * lead to the coin offer, then answers the offer. The first fire on the offer brings the portal to
 * payment step 2, the second ends it at -1, and the coin count taken before the offer must be
 * unchanged.
 */
package sk.minotra.enemy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import sk.minotra.EmuHarness;
import sk.minotra.MainCanvas;
import sk.minotra.Scroller;
import sk.minotra.menu.GameScreen;

/** A run far below the best ends on the coin offer, which the portal answers unpaid. */
public class ScrollerOfferTest {

    @Test
    public void offerIsRefusedAndGrantsNothing() throws Exception {
        EmuHarness emu = Scroller.play();
        emu.key(EmuHarness.FIRE);
        ScrollerRunTest.meet(3);
        emu.waitFor("the crash", () -> GameState.isDead());
        emu.key(EmuHarness.FIRE);
        emu.key(EmuHarness.SOFT_RIGHT);
        assertTrue(Scroller.top() instanceof GameScreen);
        // The best score is raised before the results are reached, so this run counts as far below
        // it.
        GameState.bestScore = 1000000;
        emu.key(EmuHarness.FIRE);
        emu.key(EmuHarness.SOFT_LEFT);
        assertEquals("the offer", 4, Scroller.field(Scroller.top(), "state"));
        int coins = GameState.coins;
        emu.key(EmuHarness.FIRE);
        assertEquals("the portal asks to pay for the second pack", 2, MainCanvas.paymentStep);
        emu.key(EmuHarness.FIRE);
        assertEquals(-1, MainCanvas.paymentStep);
        assertEquals(coins, GameState.coins);
    }
}
