package sk.minotra.enemy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import sk.minotra.EmuHarness;
import sk.minotra.GameMidlet;
import sk.minotra.MainCanvas;
import sk.minotra.Scroller;
import sk.minotra.menu.GameScreen;
import sk.minotra.menu.MainMenuScreen;
import sk.minotra.menu.MenuScreen;

/** The shop of a saved profile, and every payment, which the portal answers unpaid. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScrollerShopTest {
    /**
     * Shared by all tests; set once in start().
     */
    private static EmuHarness emu;

    @BeforeClass
    public static void start() throws Exception {
        // the first play makes the profile and starts a run; the pause menu leads back
        emu = Scroller.play();
        emu.key(EmuHarness.SOFT_RIGHT);
        emu.key(EmuHarness.DOWN);
        emu.key(EmuHarness.RIGHT);
        emu.key(EmuHarness.FIRE);
        assertTrue(Scroller.top() instanceof MainMenuScreen);
    }

    /**
     * The asserts below use 0 for the item list and 1 for the coin store.
     */
    static int shopState() {
        return (Integer) Scroller.field(Scroller.top(), "state");
    }

    @Test
    public void a_playWithSavedProfileOpensTheShopOnTheSuggestedItem() throws Exception {
        // With a saved profile, play opens the shop straight away and not in its continue-offer
        // mode.
        emu.key(EmuHarness.FIRE);
        assertTrue(Scroller.top() instanceof MenuScreen);
        assertFalse(ShopScreen.inTransition);
        assertEquals("the first unbought item in the shop's order", 5, ShopScreen.selectedIndex);
    }

    @Test
    public void b_browse() throws Exception {
        emu.key(EmuHarness.RIGHT);
        assertEquals(6, ShopScreen.selectedIndex);
        emu.key(EmuHarness.LEFT);
        assertEquals(5, ShopScreen.selectedIndex);
    }

    @Test
    public void c_upgradeWithCoinsEqualToThePrice() throws Exception {
        // The balance exactly equals the first level's price, so the purchase leaves 0 coins and
        // shows the next price, 15000.
        GameState.coins = 10000;
        emu.key(EmuHarness.FIRE);
        assertEquals(1, ShopScreen.items[5].level);
        assertEquals(0, GameState.coins);
        assertEquals(15000, ShopScreen.items[5].price);
    }

    @Test
    public void d_upgradeWithTooFewCoinsOpensTheCoinStore() throws Exception {
        // One coin short of 15000, so nothing is bought and the coin store opens instead.
        GameState.coins = 14999;
        emu.key(EmuHarness.FIRE);
        assertEquals(1, shopState());
        assertEquals(1, ShopScreen.items[5].level);
        assertEquals(14999, GameState.coins);
    }

    @Test
    public void e_buyingCoinsIsRefused() throws Exception {
        emu.key(EmuHarness.FIRE);
        assertEquals(2, MainCanvas.paymentStep);
        emu.key(EmuHarness.FIRE);
        assertEquals(14999, GameState.coins);
        emu.key(EmuHarness.SOFT_RIGHT);
        assertEquals(0, shopState());
    }

    @Test
    public void f_paidThirdStarIsRefused() throws Exception {
        // The second level costs exactly 15000 and is bought with coins. The third level goes to
        // the portal even with 100000 coins, and the unpaid answer leaves both the level and the
        // balance as they were.
        GameState.coins = 15000;
        emu.key(EmuHarness.FIRE);
        assertEquals(2, ShopScreen.items[5].level);
        GameState.coins = 100000;
        emu.key(EmuHarness.FIRE);
        assertEquals("the third star asks the portal", 4, MainCanvas.paymentStep);
        emu.key(EmuHarness.FIRE);
        assertEquals(2, ShopScreen.items[5].level);
        assertEquals(100000, GameState.coins);
    }

    @Test
    public void g_bonusItemBoughtThreeTimesWithCoins() throws Exception {
        // Four steps right from index 5 land on index 9.
        for (int i = 0; i < 4; i++) {
            emu.key(EmuHarness.RIGHT);
        }
        assertEquals("Extra fuel", 9, ShopScreen.selectedIndex);
        // Three purchases use up exactly 30000 coins, and no payment step is left open.
        GameState.coins = 30000;
        for (int i = 0; i < 3; i++) {
            emu.key(EmuHarness.FIRE);
        }
        assertEquals(-1, MainCanvas.paymentStep);
        assertEquals(9, ShopScreen.items[9].level);
        assertEquals(0, GameState.coins);
    }

    @Test
    public void h_playFromTheShopWithExtraFuelAndBackToTheMainMenu() throws Exception {
        emu.key(EmuHarness.SOFT_LEFT);
        assertTrue(Scroller.top() instanceof GameScreen);
        // The bought upgrade shows as a fuel value above Hud.FULL at the start of the run.
        assertTrue("a bigger tank", Hud.fuel > Hud.FULL);
        emu.key(EmuHarness.SOFT_RIGHT);
        emu.key(EmuHarness.DOWN);
        emu.key(EmuHarness.FIRE);
        assertTrue(Scroller.top() instanceof MenuScreen);
        emu.key(EmuHarness.SOFT_RIGHT);
        assertTrue(Scroller.top() instanceof MainMenuScreen);
    }

    @Test
    public void i_paidContinuesAreRefused() throws Exception {
        // Opens the shop, plays and launches a run, then crashes it. With no continue left, FIRE
        // brings up the continue offer.
        emu.key(EmuHarness.FIRE);
        emu.key(EmuHarness.SOFT_LEFT);
        emu.key(EmuHarness.FIRE);
        ScrollerRunTest.meet(3);
        emu.waitFor("the crash", () -> GameState.isDead());
        emu.key(EmuHarness.FIRE);
        assertTrue(ShopScreen.inTransition);
        emu.key(EmuHarness.SOFT_LEFT);
        // Buying continues asks the portal (step 3). The unpaid answer grants none and leaves the
        // offer on screen for j_.
        assertEquals(3, MainCanvas.paymentStep);
        emu.key(EmuHarness.FIRE);
        assertEquals(0, ShopScreen.items[8].level);
        assertTrue(ShopScreen.inTransition);
    }

    @Test
    public void j_continuesAreGrantedWhenThePortalPays() throws Exception {
        int score = GameState.score;
        int coins = GameState.coins;
        int best = GameState.bestScore;
        // Asks the portal again from the offer left open by i_.
        emu.key(EmuHarness.SOFT_LEFT);
        // the portal answers paid, as a test alone may make it
        GameMidlet.canvas.onPaymentStatus(0);
        emu.key(EmuHarness.FIRE);
        // Three continues are granted. The run is not restarted, and score, coins and best score
        // keep their values.
        assertEquals(3, ShopScreen.items[8].level);
        assertTrue("back to the run, to be launched again", Scroller.top() instanceof GameScreen);
        assertFalse(GameState.isStarted());
        assertEquals("the run's score stays", score, GameState.score);
        assertEquals("the profile stays", coins, GameState.coins);
        assertEquals(best, GameState.bestScore);
        emu.key(EmuHarness.FIRE);
        // The obstacle added in i_ is still on the field, so the relaunched run crashes into it
        // and FIRE spends one continue.
        emu.waitFor("the crash into what is still there", () -> GameState.isDead());
        emu.key(EmuHarness.FIRE);
        assertFalse(GameState.isDead());
        assertEquals(2, ShopScreen.items[8].level);
    }
}
