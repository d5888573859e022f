/*
 * Holds three sound switches in static fields and stores them as three booleans in a fixed order,
 * which load reads in the same order that save writes them. saveDefaults writes three true values,
 * matching the constructor.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.Persistable;

public final class SettingsStore implements Persistable {
    public static boolean soundEnabled;
    private static boolean musicEnabled;
    private static boolean effectsEnabled;

    public SettingsStore() {
        soundEnabled = true;
        musicEnabled = true;
        effectsEnabled = true;
    }

    /**
     * Reads into the static fields, so every instance shares the loaded values.
     */
    public final void load(DataInputStream dataStream) throws IOException {
        soundEnabled = dataStream.readBoolean();
        musicEnabled = dataStream.readBoolean();
        effectsEnabled = dataStream.readBoolean();
    }

    public final void save(DataOutputStream dataStream) throws IOException {
        dataStream.writeBoolean(soundEnabled);
        dataStream.writeBoolean(musicEnabled);
        dataStream.writeBoolean(effectsEnabled);
    }

    public final void saveDefaults(DataOutputStream dataStream) throws IOException {
        dataStream.writeBoolean(true);
        dataStream.writeBoolean(true);
        dataStream.writeBoolean(true);
    }
}
