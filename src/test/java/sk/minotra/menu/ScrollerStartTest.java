package sk.minotra.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import sk.minotra.EmuHarness;
import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.Scroller;
import sk.minotra.util.Input;

/** The scroller's start: the language, then the portal takes the screen and gives it back to the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScrollerStartTest {
    /**
     * Shared by both tests; set once in start().
     */
    private static EmuHarness emu;

    @BeforeClass
    public static void start() throws Exception {
        emu = Scroller.start("memory");
    }

    @Test
    public void a_chooseLanguageByKeys() throws Exception {
        // One step right picks the second language. Text 52 then reads from the German files.
        emu.key(EmuHarness.RIGHT);
        emu.key(EmuHarness.FIRE);
        assertEquals("/lang/de/", Resources.languagePath);
        assertEquals("PUNKTE", Resources.texts[0].getText(52));
    }

    @Test
    public void b_portalHandsTheScreenBackToTheMainMenu() throws Exception {
        assertTrue(Scroller.top() instanceof FocusState);
        assertFalse("no menu buttons while the portal has the screen", MainCanvas.portalReturned);
        emu.key(EmuHarness.FIRE);
        assertFalse("the portal's key is up again", Input.isKeyDown(EmuHarness.FIRE));
        emu.waitFor("the main menu", () -> Scroller.top() instanceof MainMenuScreen);
        assertTrue(MainCanvas.portalReturned);
        Object menu = Scroller.top();
        // The menu opens on index 3, and one UP moves the selection to 1.
        assertEquals(3, Scroller.field(menu, "selectedIndex"));
        emu.key(EmuHarness.UP);
        assertEquals(1, Scroller.field(menu, "selectedIndex"));
    }
}
