package sk.minotra.enemy;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.util.Rect;

/**
 * The formations in play. A formation is built in its own coordinates; finish puts it just above
 * the screen, whence the run scrolls it down past the player and off the bottom.
 */
public final class Layout {
    /** The bonus ids of the pickups, by frame of sprite 0: the coin burst, then Clock.soundIds. */
    static final int[] bonuses = {14, 4, 7, 8};
    /** Keeps kind 9's second piece between the walls. */
    public static boolean clampX = true;
    /** The side walls. */
    public static Enemy leftBound = new Enemy();
    public static Enemy rightBound = new Enemy();
    public static Pool pool = new Pool();
    static Vector formations = new Vector();
    private static int tick;

    /** The vertical step of the formations. */
    public static int unit() {
        return MainCanvas.screenHeight / 7;
    }

    /** Moves the rects, hidden ones included, so that the lowest bottom lies on the screen's top. */
    public static Rect[] finish(Rect[] rects) {
        int bottom = Integer.MIN_VALUE;
        for (int i = 0; i < rects.length; i++) {
            bottom = Math.max(bottom, rects[i].bottom());
        }
        for (int i = 0; i < rects.length; i++) {
            rects[i].y -= bottom;
        }
        return rects;
    }

    public static Enemy[] finish(Enemy[] items) {
        Rect[] rects = new Rect[items.length];
        for (int i = 0; i < items.length; i++) {
            rects[i] = items[i].rect;
        }
        finish(rects);
        return items;
    }

    /** True once the rect has left the play at the bottom. */
    public static boolean isSettled(Rect rect) {
        return rect.y >= MainCanvas.screenHeight;
    }

    static void add(Enemy[] formation) {
        formations.addElement(formation);
    }

    static void clear() {
        formations.removeAllElements();
    }

    /** Moves every formation down and drops those that have left the play. */
    static void scroll(int distance) {
        tick++;
        for (int f = formations.size() - 1; f >= 0; f--) {
            Enemy[] formation = (Enemy[]) formations.elementAt(f);
            boolean settled = true;
            for (int i = 0; i < formation.length; i++) {
                formation[i].rect.y += distance;
                settled = settled && isSettled(formation[i].rect);
            }
            if (settled) {
                formations.removeElementAt(f);
            }
        }
    }

    /** The highest point of the formations in play, or the screen's bottom without any. */
    static int top() {
        int top = MainCanvas.screenHeight;
        for (int f = 0; f < formations.size(); f++) {
            Enemy[] formation = (Enemy[]) formations.elementAt(f);
            for (int i = 0; i < formation.length; i++) {
                top = Math.min(top, formation[i].rect.y);
            }
        }
        return top;
    }

    /** True for a piece that is drawn and can be met: active, shown, and with a graphic. */
    static boolean isLive(Enemy item) {
        return item.rect.isActive() && item.rect.isShown() && (item.sprite != null || item.image != null);
    }

    public static void paint(Graphics g) {
        for (int f = 0; f < formations.size(); f++) {
            Enemy[] formation = (Enemy[]) formations.elementAt(f);
            for (int i = 0; i < formation.length; i++) {
                Enemy item = formation[i];
                if (!isLive(item) || item.rect.bottom() < 0 || item.rect.y >= MainCanvas.screenHeight) {
                    continue;
                }
                if (item.sprite != null) {
                    // Coins turn through the ping-pong frames; the other pieces keep their frame.
                    item.sprite.setFrame(item.kind == 2 ? EnemySpawner.frameSeq[tick % 6] : item.frame);
                    item.sprite.setPosition(item.rect.x, item.rect.y);
                    item.sprite.paint(g);
                } else {
                    g.drawImage(item.image, item.rect.x, item.rect.y, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * The bonus pickups that a formation may carry, drawn from sprite 0, a frame each.
     */
    public static final class Pool {
        private final Enemy pickup = new Enemy();

        /**
         * Makes the pickup with the id current, if there is one and its bonus is in play or not,
         * as asked; only the coin burst lasts, the others act at once.
         */
        public boolean has(int id, boolean active) {
            for (int i = 0; i < bonuses.length; i++) {
                if (bonuses[i] == id && Resources.sprites[0] != null && (id == 14 && EnemySpawner.isActive()) == active) {
                    Enemy.reset(pickup);
                    pickup.kind = 1;
                    pickup.sprite = Resources.sprites[0];
                    pickup.frame = i;
                    pickup.rect.width = pickup.sprite.getWidth();
                    pickup.rect.height = pickup.sprite.getHeight();
                    return true;
                }
            }
            return false;
        }

        public Enemy current() {
            return pickup;
        }
    }
}
