package sk.minotra;

import java.lang.reflect.Field;
import java.util.Vector;

import sk.minotra.menu.LanguageScreen;
import sk.minotra.menu.MainMenuScreen;

/** Drives the scroller as a player does, up to its main menu. */
public final class Scroller {

    /** Starts the scroller and waits for its first screen, the language choice. */
    public static EmuHarness start(String rms) throws Exception {
        EmuHarness emu = new EmuHarness();
        emu.start("sk.minotra.GameMidlet", rms);
        emu.waitFor("the language screen", () -> top() instanceof LanguageScreen);
        return emu;
    }

    /** The screen on top of the canvas's stack. */
    public static Object top() {
        Vector<?> stack = (Vector<?>) field(GameMidlet.canvas, "screenStack");
        return stack == null || stack.isEmpty() ? null : stack.lastElement();
    }

    /** A field of an object, private ones too. */
    public static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the scroller and goes on, with a new profile, into its first run, not yet launched. */
    public static EmuHarness play() throws Exception {
        EmuHarness emu = start("memory");
        toMainMenu(emu);
        emu.key(EmuHarness.FIRE);
        return emu;
    }

    /** English, then any key gives the portal's welcome back: the main menu. */
    public static void toMainMenu(EmuHarness emu) throws Exception {
        emu.key(EmuHarness.FIRE);
        emu.key(EmuHarness.FIRE);
        emu.waitFor("the main menu", () -> top() instanceof MainMenuScreen);
    }
}
