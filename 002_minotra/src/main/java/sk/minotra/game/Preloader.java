package sk.minotra.game;

import sk.minotra.ConfigHolder;
import sk.minotra.MainCanvas;
import sk.minotra.enemy.ShopScreen;

/**
 * Made once, by the first main menu: readies what a run reads before the shop has been opened,
 * the shop's items with the saved profile, which the shop's suggestion reads, and the portal's
 * offers.
 */
public final class Preloader {

    public Preloader() {
        new ShopScreen();
        ConfigHolder.openConfigStore();
        if (ConfigHolder.recordStores[0].exists()) {
            ConfigHolder.recordStores[0].openConfigStore();
        }
        if (MainCanvas.portalEnabled) {
            MainCanvas.sortOffers();
        }
    }
}
