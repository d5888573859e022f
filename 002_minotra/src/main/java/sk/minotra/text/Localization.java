package sk.minotra.text;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * The texts of one language, read from a UTF-8 file of the suite with one entry a line. An entry
 * is found by its line number, or by the key before the first '=' of its line. "\n" in an entry
 * stands for a line break.
 */
public final class Localization {
    private final Vector entries = new Vector();

    /**
     * @param owner the MIDlet whose suite holds the file
     * @param path the file, such as "/lang/en/g.csr"
     */
    public Localization(Object owner, String path) {
        InputStream in = owner.getClass().getResourceAsStream(path);
        if (in == null) {
            return;
        }
        try {
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;
            while ((c = reader.read()) != -1) {
                if (c == '\\') {
                    c = reader.read();
                    if (c == 'n') {
                        line.append('\n');
                        continue;
                    }
                    line.append('\\');
                }
                if (c == '\n') {
                    add(line);
                } else if (c != '\r' && c != -1) {
                    line.append((char) c);
                }
            }
            if (line.length() > 0) {
                add(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void add(StringBuffer line) {
        entries.addElement(line.toString());
        line.setLength(0);
    }

    /**
     * The entry on the given line, counted from 0, or "" past the last line.
     */
    public String getText(int index) {
        return index < entries.size() ? (String) entries.elementAt(index) : "";
    }

    /**
     * The value of the entry "key=value", or the key itself when the file has no such entry.
     */
    public String get(String key) {
        for (int i = 0; i < entries.size(); i++) {
            String entry = (String) entries.elementAt(i);
            if (entry.startsWith(key) && entry.length() > key.length() && entry.charAt(key.length()) == '=') {
                return entry.substring(key.length() + 1);
            }
        }
        return key;
    }
}
