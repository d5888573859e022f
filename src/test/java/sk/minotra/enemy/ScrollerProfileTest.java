package sk.minotra.enemy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sk.minotra.EmuHarness;
import sk.minotra.MainCanvas;
import sk.minotra.Scroller;
import sk.minotra.menu.MainMenuScreen;

/**
 * Coins, best score, star levels and the sound setting are back after the MIDlet ended, from the
 * record stores' files, and the shop suggests its item from them.
 */
public class ScrollerProfileTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /**
     * In a JVM of its own: "earn" plays a first run to its results and buys a star in the shop,
     * then leaves for the main menu and turns the sound off; "read" opens the shop and prints the
     * item it suggests. Both print the profile and whether the sound is on.
     */
    public static void main(String[] args) throws Exception {
        EmuHarness emu = Scroller.start("file");
        Scroller.toMainMenu(emu);
        emu.key(EmuHarness.FIRE);
        if (args[0].equals("earn")) {
            emu.key(EmuHarness.FIRE);
            emu.waitFor("some score", () -> GameState.score > 0);
            ScrollerRunTest.meet(3);
            emu.waitFor("the crash", () -> GameState.isDead());
            emu.key(EmuHarness.FIRE);
            emu.key(EmuHarness.SOFT_RIGHT);
            emu.key(EmuHarness.FIRE);
            emu.key(EmuHarness.SOFT_LEFT);
            emu.key(EmuHarness.SOFT_RIGHT);
            GameState.coins = 25001;
            emu.key(EmuHarness.FIRE);
            emu.key(EmuHarness.SOFT_RIGHT);
            emu.waitFor("the main menu", () -> Scroller.top() instanceof MainMenuScreen);
            emu.key(EmuHarness.SOFT_LEFT);
        }
        System.out.println("PROFILE " + GameState.coins + " " + GameState.bestScore + " " + ShopScreen.items[5].level
                + " " + MainCanvas.soundManager.isEnabled() + (args[0].equals("read") ? " suggests " + ShopScreen.selectedIndex : ""));
        System.exit(0);
    }

    private String profile(String run) throws Exception {
        String output = EmuHarness.fork(ScrollerProfileTest.class, home.getRoot(), run);
        Matcher matcher = Pattern.compile("PROFILE .*").matcher(output);
        assertTrue(output, matcher.find());
        return matcher.group();
    }

    @Test
    public void profileIsKeptAcrossRuns() throws Exception {
        String earned = profile("earn");
        assertTrue(earned, earned.matches("PROFILE 15001 [1-9][0-9]* 1 false"));
        // item 5 has its star, so the next in the shop's order
        assertEquals(earned + " suggests 4", profile("read"));
    }
}
