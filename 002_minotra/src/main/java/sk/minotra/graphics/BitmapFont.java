package sk.minotra.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.util.Rect;

/**
 * A font drawn from an image of glyphs, all of one size, in rows from the space (code 32) on. A
 * character the image has no glyph for takes its width and draws nothing. Unlike MIDP's
 * drawString, the anchor may be VCENTER.
 */
public final class BitmapFont {
    private final Image glyphs;
    private final int glyphWidth;
    private final int height;
    private final int columns;
    private final int count;

    public BitmapFont(Image glyphs, int glyphWidth, int height) {
        this.glyphs = glyphs;
        this.glyphWidth = glyphWidth;
        this.height = height;
        this.columns = glyphs.getWidth() / glyphWidth;
        this.count = columns * (glyphs.getHeight() / height);
    }

    public int getHeight() {
        return height;
    }

    public int stringWidth(String text) {
        return text.length() * glyphWidth;
    }

    public int charsWidth(char[] text) {
        return text.length * glyphWidth;
    }

    public int charsWidth(char[] text, int offset, int length) {
        return length * glyphWidth;
    }

    /** Draws the text from the top left corner of the rectangle. */
    public void drawString(Graphics g, String text, Rect rect) {
        drawChars(g, text.toCharArray(), rect.x, rect.y, Graphics.TOP | Graphics.LEFT);
    }

    public void drawString(Graphics g, String text, int x, int y, int anchor) {
        drawChars(g, text.toCharArray(), x, y, anchor);
    }

    public void drawChars(Graphics g, char[] text, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= charsWidth(text) >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= charsWidth(text);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= height >> 1;
        } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            y -= height;
        }
        for (int i = 0; i < text.length; i++, x += glyphWidth) {
            int glyph = text[i] - ' ';
            if (glyph >= 0 && glyph < count) {
                g.drawRegion(glyphs, glyph % columns * glyphWidth, glyph / columns * height, glyphWidth, height,
                        Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
