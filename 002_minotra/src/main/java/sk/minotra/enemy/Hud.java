package sk.minotra.enemy;

import javax.microedition.lcdui.Graphics;

import sk.minotra.MainCanvas;
import sk.minotra.Resources;

/**
 * The fuel gauge of the run. Flying burns fuel, the bonuses bring more, and the run ends when it
 * runs out.
 */
public final class Hud {
    public static final int FULL = 1000;
    /** What the run's tank holds: FULL, and more with the shop's Fuel tank and Extra fuel. */
    public static int tank = FULL;
    public static int fuel = FULL;

    /** Draws the gauge, image 50, along the left edge, filled from its bottom as far as the fuel goes. */
    public static void paint(Graphics g) {
        if (Resources.images[50] == null) {
            return;
        }
        int width = Resources.images[50].getWidth();
        int height = Resources.images[50].getHeight();
        int y = MainCanvas.screenHeight - height >> 1;
        g.drawImage(Resources.images[50], 2, y, Graphics.TOP | Graphics.LEFT);
        int level = (height - 4) * fuel / tank;
        g.setColor(fuel > tank >> 2 ? 0x33CC33 : 0xCC3333);
        g.fillRect(4, y + height - 2 - level, width - 4, level);
    }
}
