package sk.minotra.util;

/**
 * A rectangle with public fields. The scroller's formations also mark a rectangle inactive (taken,
 * or not yet in play) and hidden (a marker or a free slot of a formation); a new one is active and
 * shown.
 */
public final class Rect {
    public int x;
    public int y;
    public int width;
    public int height;
    private boolean active = true;
    private boolean hidden;

    public Rect() {
    }

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Rect(Rect other) {
        copyFrom(other);
    }

    public void copyFrom(Rect other) {
        x = other.x;
        y = other.y;
        width = other.width;
        height = other.height;
        active = other.active;
        hidden = other.hidden;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int centerX() {
        return x + (width >> 1);
    }

    public int centerY() {
        return y + (height >> 1);
    }

    public int right() {
        return x + width;
    }

    public int bottom() {
        return y + height;
    }

    public boolean contains(int px, int py) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    public boolean intersects(Rect other) {
        return other.x < x + width && x < other.x + other.width && other.y < y + height && y < other.y + other.height;
    }

    public boolean isActive() {
        return active;
    }

    public void activate() {
        active = true;
    }

    public void deactivate() {
        active = false;
    }

    public void hide() {
        hidden = true;
    }

    /** Shows a hidden rectangle again. */
    public void show() {
        hidden = false;
    }

    public boolean isShown() {
        return !hidden;
    }
}
