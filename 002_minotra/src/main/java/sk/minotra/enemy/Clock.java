package sk.minotra.enemy;

/**
 * The run's time, and the star levels that the shop hands on.
 */
public final class Clock {
    /** When the run started, moved on by each pause; 0 before the start. */
    public static long startTime;
    /** The star levels of items 0 to 7, as the shop was left or the profile read. */
    public static int[] levelStars = new int[8];
    /** Set by the shop when it hands on new star levels. */
    public static boolean changed;
    /** The bonuses that formations may offer, by the sound each plays: rocket, super bonus, propellers. */
    public static int[] soundIds = {4, 7, 8};

    /** Milliseconds of play since the start, pauses left out. */
    public static long elapsed() {
        return startTime == 0 ? 0 : System.currentTimeMillis() - startTime;
    }
}
