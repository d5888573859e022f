package sk.minotra.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import sk.minotra.EmuHarness;
import sk.minotra.Resources;
import sk.minotra.Scroller;
import sk.minotra.util.Rect;

/** A touch chooses the language, a touch of its own gives the portal's screen back, and the main menu shows its key cursor. */
public class ScrollerTouchTest {

    @Test
    public void chooseLanguageByTouch() throws Exception {
        EmuHarness emu = Scroller.start("memory");
        // the flags lie in two columns of four rows; the third, French, is the first of row 2
        emu.tap(70, 124);
        assertEquals("/lang/fr/", Resources.languagePath);
        assertEquals("SCORE", Resources.texts[0].getText(52));
        assertTrue("the portal keeps its welcome after the release", Scroller.top() instanceof FocusState);
        emu.tap(120, 160);
        emu.waitFor("the main menu", () -> Scroller.top() instanceof MainMenuScreen);
        Object menu = Scroller.top();
        emu.waitFor("the play button's animation", () -> !(Boolean) Scroller.field(menu, "animating"));
        Rect play = ((Rect[]) Scroller.field(menu, "buttons"))[3];
        assertEquals("the key cursor is on play", play.centerX(), ((Rect) Scroller.field(menu, "cursorArea")).x);
    }
}
