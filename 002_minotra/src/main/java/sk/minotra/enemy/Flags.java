package sk.minotra.enemy;

/**
 * Settings of the run's coin patterns, and the run's game-over flag.
 */
public final class Flags {
    /** Set when the run ends while the player is alive; the next action shows the results. */
    public static boolean gameOverPending;
    private static final Flags flags = new Flags();
    /** The gap between the two coins of a pair. */
    public int pairGap = EnemySpawner.spacing;

    public static Flags get() {
        return flags;
    }
}
