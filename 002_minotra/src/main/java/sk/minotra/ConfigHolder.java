package sk.minotra;

import sk.minotra.enemy.GameState;
import sk.minotra.enemy.World;
import sk.minotra.storage.RecordStore;

public final class ConfigHolder {
    /** The profile in slot 0, opened by openConfigStore; the sound settings in slot 1. */
    public static RecordStore[] recordStores = {null, new RecordStore("settings", new SettingsStore())};
    public static GameState configDefaults = new GameState();
    public static World world = new World();

    /**
     * Opens the store only once; later calls keep the existing instance.
     */
    public static void openConfigStore() {
        if (recordStores[0] == null) {
            recordStores[0] = new RecordStore("game.conf", configDefaults);
        }
    }
}
