package sk.minotra.menu;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import sk.minotra.EmuHarness;
import sk.minotra.Resources;
import sk.minotra.Scroller;

/** A touch chooses the language; the touch's release, handed to the portal, gives the screen back. */
public class ScrollerTouchTest {

    @Test
    public void chooseLanguageByTouch() throws Exception {
        EmuHarness emu = Scroller.start("memory");
        // the flags lie in two columns of four rows; the third, French, is the first of row 2
        emu.tap(70, 124);
        assertEquals("/lang/fr/", Resources.languagePath);
        emu.waitFor("the main menu", () -> Scroller.top() instanceof MainMenuScreen);
        assertEquals("SCORE", Resources.texts[0].getText(52));
    }
}
