package sk.minotra.text;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import sk.minotra.graphics.BitmapFont;
import sk.minotra.util.Rect;

/**
 * Text wrapped at spaces to a width, with a line break at each "\n", drawn with a BitmapFont or,
 * without one, with a system Font in a colour.
 */
public final class TextBox {
    private Font systemFont;
    private BitmapFont font;
    private int color;
    private int alignment;
    private int lineSpacing;
    private final Vector lines = new Vector();

    public TextBox(Font systemFont) {
        this.systemFont = systemFont;
    }

    public TextBox(BitmapFont font) {
        this.font = font;
    }

    public void setFont(BitmapFont font) {
        this.font = font;
    }

    /** The colour of the system font; a bitmap font has its own. */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Aligns every line LEFT, HCENTER or RIGHT in the box; 0 leaves it to the anchor of draw.
     */
    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /** Pixels added between two lines; may be negative. */
    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    private int width(String text) {
        return font != null ? font.stringWidth(text) : systemFont.stringWidth(text);
    }

    private int lineHeight() {
        return font != null ? font.getHeight() : systemFont.getHeight();
    }

    /**
     * Breaks the text into lines no wider than the width; a word wider than that gets a line of
     * its own.
     */
    public void setText(String text, int width) {
        lines.removeAllElements();
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = null;
            int wordStart = start;
            while (wordStart <= end) {
                int wordEnd = text.indexOf(' ', wordStart);
                if (wordEnd < 0 || wordEnd > end) {
                    wordEnd = end;
                }
                String word = text.substring(wordStart, wordEnd);
                if (line == null) {
                    line = word;
                } else if (width(line + " " + word) <= width) {
                    line = line + " " + word;
                } else {
                    lines.addElement(line);
                    line = word;
                }
                wordStart = wordEnd + 1;
            }
            lines.addElement(line);
            start = end + 1;
        }
    }

    /** The height of all lines with the spacing between them. */
    public int getHeight() {
        int count = lines.size();
        return count == 0 ? 0 : count * lineHeight() + (count - 1) * lineSpacing;
    }

    /** Draws the text clipped to the rectangle. */
    public void draw(Graphics g, Rect rect, int offset, int anchor) {
        draw(g, rect, offset, anchor, true);
    }

    /**
     * Draws the lines in the rectangle, moved up by the offset, placed by the anchor: LEFT,
     * HCENTER or RIGHT, and TOP, VCENTER or BOTTOM for the whole text. With clip, nothing is
     * drawn outside the rectangle; the clip is restored afterwards.
     */
    public void draw(Graphics g, Rect rect, int offset, int anchor, boolean clip) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        if (clip) {
            g.clipRect(rect.x, rect.y, rect.width, rect.height);
        }
        int horizontal = (alignment != 0 ? alignment : anchor) & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
        int x = rect.x;
        if (horizontal == Graphics.HCENTER) {
            x = rect.centerX();
        } else if (horizontal == Graphics.RIGHT) {
            x = rect.right();
        } else {
            horizontal = Graphics.LEFT;
        }
        int y = rect.y - offset;
        if ((anchor & Graphics.VCENTER) != 0) {
            y += (rect.height - getHeight()) >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y += rect.height - getHeight();
        }
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            if (font != null) {
                font.drawString(g, line, x, y, Graphics.TOP | horizontal);
            } else {
                g.setFont(systemFont);
                g.setColor(color);
                g.drawString(line, x, y, Graphics.TOP | horizontal);
            }
            y += lineHeight() + lineSpacing;
        }
        if (clip) {
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }
}
