package sk.minotra.game;

import sk.minotra.MainCanvas;
import sk.minotra.enemy.ShopScreen;

/**
 * Made once, by the first main menu: readies what a run reads before the shop has been opened,
 * the shop's items and the portal's offers.
 */
public final class Preloader {

    public Preloader() {
        new ShopScreen();
        if (MainCanvas.doubleBuffered) {
            MainCanvas.sortScores();
        }
    }
}
