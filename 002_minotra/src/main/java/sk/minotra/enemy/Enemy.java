package sk.minotra.enemy;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.util.Rect;

/**
 * A piece of a formation, or a coin of a pattern or of the burst: its place, and the sprite frame
 * or image that draws it. Kinds: 1 bonus, 2 coin, 3 to 9 obstacles.
 */
public final class Enemy {
    public Rect rect = new Rect();
    public Sprite sprite;
    public Image image;
    public int frame;
    public int kind;
    public boolean animated;
    public boolean movable;
    public boolean mirrored;

    public static void reset(Enemy enemy) {
        enemy.rect = new Rect();
        enemy.sprite = null;
        enemy.image = null;
        enemy.frame = 0;
        enemy.kind = 0;
        enemy.animated = false;
        enemy.movable = false;
        enemy.mirrored = false;
    }

    /** Copies everything, the rect's values into dst's own rect. */
    public static void copyInto(Enemy src, Enemy dst) {
        dst.rect.copyFrom(src.rect);
        dst.sprite = src.sprite;
        dst.image = src.image;
        dst.frame = src.frame;
        dst.kind = src.kind;
        dst.animated = src.animated;
        dst.movable = src.movable;
        dst.mirrored = src.mirrored;
    }

    public boolean usesSprite() {
        return sprite != null;
    }

    public boolean usesImage() {
        return sprite == null && image != null;
    }
}
