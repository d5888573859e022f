package sk.minotra.util;

import java.util.Random;

/** Random numbers and the small integer maths of both games. */
public final class Rand {
    private static final Random random = new Random();

    /** A number from 0 to bound - 1. */
    public static int nextInt(int bound) {
        return random.nextInt(bound);
    }

    /** A number from -spread to spread. */
    public static int randomSpread(int spread) {
        return nextInt((spread << 1) + 1) - spread;
    }

    /** value * size / range, for a value within range; 0 when there is no range. */
    public static int scale(int value, int range, int size) {
        if (range <= 0) {
            return 0;
        }
        return value * size / range;
    }
}
