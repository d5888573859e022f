package sk.minotra.enemy;

import javax.microedition.lcdui.Graphics;

import sk.minotra.MainCanvas;
import sk.minotra.Resources;

/**
 * The launch pad, image 49, under the player at the start; it scrolls away once the
 * run is launched.
 */
public final class Backdrop {
    /** The pad's top. */
    public static int y;

    public static void paint(Graphics g) {
        if (Resources.images[49] != null && y < MainCanvas.screenHeight) {
            g.drawImage(Resources.images[49], MainCanvas.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
