package sk.minotra.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStoreException;

/**
 * A named record store of the phone that keeps one Persistable in its first record. The record is
 * read at most once, by the first open, so that saving later writes what the program holds and
 * never an older copy read back over it.
 */
public final class RecordStore {
    private final String name;
    private final Persistable data;
    private javax.microedition.rms.RecordStore store;
    private boolean read;

    public RecordStore(String name, Persistable data) {
        this.name = name;
        this.data = data;
    }

    public boolean exists() {
        String[] names = javax.microedition.rms.RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens a new store with the default record, which also counts as read.
     */
    public void create() {
        read = true;
        openConfigStore();
        write(true);
    }

    public void openConfigStore() {
        try {
            if (store == null) {
                store = javax.microedition.rms.RecordStore.openRecordStore(name, true);
            }
            if (!read && store.getNumRecords() > 0) {
                data.load(new DataInputStream(new ByteArrayInputStream(store.getRecord(1))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        read = true;
    }

    public boolean isOpen() {
        return store != null;
    }

    /**
     * Writes the data into the open store.
     */
    public void save() {
        write(false);
    }

    /**
     * Writes the data, then closes the store.
     */
    public void close() {
        save();
        try {
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        store = null;
    }

    private void write(boolean defaults) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (defaults) {
                data.saveDefaults(new DataOutputStream(bytes));
            } else {
                data.save(new DataOutputStream(bytes));
            }
            byte[] record = bytes.toByteArray();
            if (store.getNumRecords() == 0) {
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(1, record, 0, record.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
