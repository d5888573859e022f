package sk.minotra.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.util.Rect;

/**
 * Draws the frames of a MIDP Sprite by number, at a point or in a rectangle, or tiles a rectangle
 * with its first frame.
 */
public final class LayerSprite {
    private Sprite sprite;

    public LayerSprite(Sprite sprite) {
        this.sprite = sprite;
    }

    /** The width of one frame. */
    public int getWidth() {
        return sprite.getWidth();
    }

    /** The height of one frame. */
    public int getHeight() {
        return sprite.getHeight();
    }

    /** Draws the frame at the top left corner of the rectangle. */
    public void drawFrame(Graphics g, int frame, Rect rect) {
        drawFrameAt(g, frame, rect.x, rect.y);
    }

    public void drawFrameAt(Graphics g, int frame, int x, int y) {
        sprite.setFrame(frame);
        sprite.setPosition(x, y);
        sprite.paint(g);
    }

    /** Covers the rectangle with the first frame, cut at its edges. */
    public void drawTiled(Graphics g, Rect rect) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(rect.x, rect.y, rect.width, rect.height);
        for (int y = rect.y; y < rect.bottom(); y += getHeight()) {
            for (int x = rect.x; x < rect.right(); x += getWidth()) {
                drawFrameAt(g, 0, x, y);
            }
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public void dispose() {
        sprite = null;
    }
}
