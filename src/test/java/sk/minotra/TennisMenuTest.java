/*
 * Walks the tennis game's menus in the emulator through TennisPlay and checks menu states, texts
 * and Settings by reflection. The class starts the MIDlet once with no menu walk, so test a
 * answers the splash, language and sound questions itself. Every later test starts on the main
 * menu where the one before it left off, which is why the name order is fixed.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static sk.minotra.TennisPlay.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The tennis game's start and menus, one test a job, in the order a player meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TennisMenuTest {

    @BeforeClass
    public static void startGame() {
        start("memory");
    }

    @Test
    public void a_splashThenLanguageThenSoundQuestionThenMainMenu() throws Exception {
        assertEquals(SPLASH, menu());
        waitMenu(LANGUAGE);
        // Language row 1 gives the German texts checked below, such as "TON" and "SPIELEN".
        choose(1);
        waitMenu(SOUNDS);
        assertEquals("TON", text(MenuScreen.class, "title"));
        // Row 1 of the sound question turns sound off, which shows as "TON AUS" on main menu row
        // 3.
        choose(1);
        waitMenu(MENU);
        assertFalse(AppMidlet.sound.isEnabled());
        assertEquals("SPIELEN", new String(((char[][]) get(MenuScreen.class, "items"))[0]));
        assertEquals("TON AUS", new String(((char[][]) get(MenuScreen.class, "items"))[3]));
    }

    @Test
    public void b_instructions() throws Exception {
        choose(1);
        waitMenu(INSTRUCTIONS);
        String text = (String) get(get(canvas(), "menu"), "infoText");
        // The instructions start with the heading, a blank line, then the no-touch text.
        assertTrue(text, text.startsWith(AppMidlet.strings.get("INST_HEAD") + "\n\n" + AppMidlet.strings.get("INST_NOTOUCH")));
        h.key(EmuHarness.SOFT_RIGHT);
        waitMenu(MENU);
    }

    @Test
    public void c_aboutShowsTheSuiteNameAndVersion() throws Exception {
        choose(2);
        waitMenu(ABOUT);
        String text = (String) get(get(canvas(), "menu"), "infoText");
        assertTrue(text, text.startsWith("Scroller and Tennis\nVer: 1.0.0\n"));
        h.key(EmuHarness.SOFT_RIGHT);
        waitMenu(MENU);
    }

    @Test
    public void d_exhibitionDifficultySetsAndSurfaceLeadToAMatch() throws Exception {
        // Surface row 2 stores Settings.surface 0, so surface rows are not stored as their own
        // index; sets row 1 stores 3.
        exhibition(1, 1, 2);
        assertEquals(0, shown());
        assertTrue(Settings.exhibition);
        assertFalse(GameScreen.tutorialMode);
        assertEquals(1, Settings.difficulty);
        assertEquals(3, Settings.setCount);
        assertEquals("the row shows the sets it sets", "3", new String(((char[][]) get(MenuScreen.class, "setCountNames"))[1]).trim());
        assertEquals(0, Settings.surface);
        leaveMatch();
    }

    @Test
    public void f_quitQuestionNoStaysYesEnds() throws Exception {
        h.key(EmuHarness.SOFT_RIGHT);
        waitMenu(QUIT);
        // Row 0 of the quit question is the answer that keeps the game running and returns to the
        // main menu.
        choose(0);
        waitMenu(MENU);
        h.key(EmuHarness.SOFT_RIGHT);
        waitMenu(QUIT);
        // Before the answer, the harness still reports the tennis MIDlet as the running one.
        assertSame(TennisMidlet.instance, h.midlet());
        h.key(EmuHarness.DOWN);
        // the key ends the MIDlet, whose event queue then drains no more
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(EmuHarness.FIRE);
        h.waitFor("the end", () -> h.midlet() != TennisMidlet.instance);
    }
}
