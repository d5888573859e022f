package sk.minotra.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Data that a RecordStore keeps in its record.
 */
public interface Persistable {

    void load(DataInputStream dataStream) throws IOException;

    void save(DataOutputStream dataStream) throws IOException;

    /**
     * Writes the record of a new store, without changing the current fields.
     */
    void saveDefaults(DataOutputStream dataStream) throws IOException;
}
