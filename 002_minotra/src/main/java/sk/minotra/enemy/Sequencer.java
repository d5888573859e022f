package sk.minotra.enemy;

/**
 * Steps through a list of frames, holding each for a number of steps, and starts again after the
 * last.
 */
public final class Sequencer {
    private final int[] frames;
    private final int delay;
    private int index;
    private int tick;

    public Sequencer(int[] frames, int delay) {
        this.frames = frames;
        this.delay = delay;
    }

    /** Returns true while the frame holds, false when it moves to the next. */
    public boolean step() {
        if (tick < delay) {
            tick++;
            return true;
        }
        tick = 0;
        index = (index + 1) % frames.length;
        return false;
    }
}
