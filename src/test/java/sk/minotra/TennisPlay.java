package sk.minotra;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;

/**
 * Plays the tennis game in the emulator as a player does, for the tennis tests, and reads its
 * state. The menu states are MenuScreen's constants.
 */
final class TennisPlay {
    static final int SPLASH = 0, LANGUAGE = 2, SOUNDS = 3, MENU = 4, PLAY = 5, DIFFICULTY = 6, SETS = 7,
            TUTORIAL = 8, SURFACE = 9, INSTRUCTIONS = 10, ABOUT = 11, QUIT = 13, RESUME = 14,
            CHAMPIONSHIP = 16, RANKINGS = 17, BRACKET = 18;
    static final EmuHarness h = new EmuHarness();

    static void start(String rms) {
        h.start("sk.minotra.TennisMidlet", rms);
    }

    /** A field of the object, or a static one of the class, whatever its access. */
    static Object get(Object owner, String name) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }

    static String text(Object owner, String name) throws Exception {
        return new String((char[]) get(owner, name));
    }

    static int menu() throws Exception {
        return (Integer) get(MenuScreen.class, "state");
    }

    static AppMidlet canvas() throws Exception {
        return (AppMidlet) get(TennisMidlet.instance, "canvas");
    }

    /** The screen shown: 0 the match, 1 the menus. */
    static int shown() throws Exception {
        return (Integer) get(canvas(), "shown");
    }

    static GameScreen match() throws Exception {
        return (GameScreen) get(canvas(), "match");
    }

    static Player player(String name) throws Exception {
        return (Player) get(match(), name);
    }

    static void waitMenu(int state) throws Exception {
        h.waitFor("menu state " + state, () -> {
            try {
                return menu() == state && shown() == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Goes down the menus to the row and selects it. */
    static void choose(int row) throws Exception {
        while ((Integer) get(get(canvas(), "menu"), "selectedIndex") != row) {
            h.key(EmuHarness.DOWN);
        }
        h.key(EmuHarness.FIRE);
    }

    /** Goes down the match's pause menu or question from the first row to the row and selects it. */
    static void select(int row) throws Exception {
        for (int i = 0; i < row; i++) {
            h.key(EmuHarness.DOWN);
        }
        h.key(EmuHarness.FIRE);
    }

    /** Runs the code on the event thread, between the frames and the keys. */
    static void now(Runnable code) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(TennisMidlet.instance).callSerially(() -> {
            code.run();
            done.countDown();
        });
        done.await();
        h.sync();
    }

    /** Runs frames at once, as the frame loop runs them. */
    static void frames(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            Display.getDisplay(TennisMidlet.instance).callSerially(canvas());
        }
        h.sync();
    }

    /** Frames until the condition holds, at most the count. */
    static boolean framesUntil(int count, Check check) throws Exception {
        for (int i = 0; i < count && !check.holds(); i++) {
            frames(1);
        }
        return check.holds();
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /** A point of the match for side 0, the player, or 1, the opponent, as the rally gives it. */
    static void point(int side) throws Exception {
        Method award = GameScreen.class.getDeclaredMethod("awardPoint", int.class);
        award.setAccessible(true);
        GameScreen game = match();
        now(() -> {
            try {
                award.invoke(game, side);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    static void points(int side, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            point(side);
        }
    }

    /** Points for the side until the match is decided. */
    static void win(int side) throws Exception {
        while ((Integer) get(match(), "winner") == -9999) {
            point(side);
        }
    }

    /**
     * Plays as a player does until the condition holds: closes messages with the left soft key,
     * serves with the meter in its middle, runs to the ball and holds fire as it comes, and the
     * stroke key (0 for none) during the stroke. False when that did not come about in a few
     * thousand frames.
     */
    static boolean play(int strokeKey, Check done) throws Exception {
        return play(strokeKey, Integer.MAX_VALUE, done);
    }

    /** As play, and between strokes the player walks up the court until he is past the line y. */
    static boolean play(int strokeKey, int y, Check done) throws Exception {
        Player me = player("playerOne");
        int held = 0;
        boolean up = false;
        for (int frame = 0; frame < 8000; frame++) {
            if (done.holds()) {
                h.release(EmuHarness.FIRE);
                if (held != 0) {
                    h.release(held);
                }
                if (up) {
                    h.release(EmuHarness.UP);
                }
                return true;
            }
            if ((Boolean) get(GameScreen.class, "showingMessage")) {
                h.key(EmuHarness.SOFT_LEFT);
            }
            boolean canHit = (Boolean) get(match(), "canHit");
            int state = me.getState();
            int ballX = (Integer) get(match(), "ballX");
            int key = 0;
            if (canHit && (state == 3 || state == 5 || state > 10)) {
                key = strokeKey;
            } else if (canHit && ballX != -9999 && !GameScreen.repositioning && state != 10) {
                key = ballX < me.getX() - 20 ? EmuHarness.LEFT : ballX > me.getX() + 20 ? EmuHarness.RIGHT : 0;
            }
            boolean walk = me.getY() > y && !GameScreen.repositioning && (state < 3 || state > 5 && state < 9);
            if (walk != up) {
                if (walk) {
                    h.press(EmuHarness.UP);
                } else {
                    h.release(EmuHarness.UP);
                }
                up = walk;
            }
            if (key != held) {
                if (held != 0) {
                    h.release(held);
                }
                if (key != 0) {
                    h.press(key);
                }
                held = key;
            }
            if (state == 10 && !GameScreen.repositioning) {
                serve();
            } else if (canHit && frame % 2 == 0) {
                h.press(EmuHarness.FIRE);
            } else {
                h.release(EmuHarness.FIRE);
            }
            frames(1);
        }
        return false;
    }

    /** Starts the power meter, stops it in its middle, and the player tosses the ball. */
    static void serve() throws Exception {
        h.key(EmuHarness.FIRE);
        framesUntil(20, () -> (Integer) get(match(), "servePower") == 75);
        h.key(EmuHarness.FIRE);
    }

    /** From the splash through the language in that row and sound on to the main menu. */
    static void toMainMenu(int language) throws Exception {
        waitMenu(LANGUAGE);
        choose(language);
        waitMenu(SOUNDS);
        choose(0);
        waitMenu(MENU);
    }

    /** From the main menu to an exhibition match with the rows of difficulty, sets and surface. */
    static void exhibition(int difficulty, int sets, int surface) throws Exception {
        choose(0);
        waitMenu(PLAY);
        choose(0);
        waitMenu(DIFFICULTY);
        choose(difficulty);
        waitMenu(SETS);
        choose(sets);
        waitMenu(SURFACE);
        choose(surface);
    }

    /** Pauses the match and leaves it for the main menu. */
    static void leaveMatch() throws Exception {
        h.key(EmuHarness.SOFT_RIGHT);
        select(2);
        select(1);
        waitMenu(MENU);
    }
}
