package sk.minotra;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.graphics.BitmapFont;
import sk.minotra.text.Localization;

/**
 * The art and texts of the running game, addressed by index as the screens use them. Each game
 * keeps its files in a folder of its own: image n is "i<n>.png", sprite sheet n "s<n>.png" and the
 * glyphs of font n "f<n>.png". The folder's "table.txt" gives what an index alone cannot, a line
 * each: "s<n> <frame width> <frame height>", "f<n> <glyph width> <glyph height>" and
 * "g<n> <file>..." for the files of group n, such as "g3 s3 i2". Text set n is the file
 * "<n>.csr" in languagePath. A loaded file stays until it is unloaded; a file that is not there
 * leaves its entry null.
 */
public final class Resources {
    public static Image[] images = new Image[64];
    public static Sprite[] sprites = new Sprite[49];
    public static BitmapFont[] fonts = new BitmapFont[8];
    public static Localization[] texts = new Localization[1];
    public static boolean useSystemFont;
    public static boolean alternativeLayout;
    public static String languagePath = "/lang/en/";
    private static Object owner;
    private static String folder;
    private static Hashtable table;

    /**
     * Called by a MIDlet before its first screen loads.
     *
     * @param midlet the MIDlet, whose suite holds the files
     * @param gameFolder the folder of its art, such as "/scroller/"
     */
    public static void init(Object midlet, String gameFolder) {
        owner = midlet;
        folder = gameFolder;
        table = new Hashtable();
        Localization lines = new Localization(owner, folder + "table.txt");
        for (int i = 0; !lines.getText(i).equals(""); i++) {
            String line = lines.getText(i);
            int space = line.indexOf(' ');
            table.put(line.substring(0, space), line.substring(space + 1));
        }
    }

    private static Image image(String name) {
        try {
            return Image.createImage(folder + name + ".png");
        } catch (IOException e) {
            return null;
        }
    }

    /** The two numbers of a table line, or null when the table has none for the key. */
    private static int[] size(String key) {
        String value = (String) table.get(key);
        if (value == null) {
            return null;
        }
        int space = value.indexOf(' ');
        return new int[] {Integer.parseInt(value.substring(0, space)), Integer.parseInt(value.substring(space + 1))};
    }

    public static void loadImage(int index) {
        if (images[index] == null) {
            images[index] = image("i" + index);
        }
    }

    public static void loadImages(int[] indices) {
        files('i', indices, true);
    }

    public static void loadSprite(int index) {
        if (sprites[index] == null) {
            Image sheet = image("s" + index);
            int[] frame = size("s" + index);
            if (sheet != null) {
                sprites[index] = frame == null ? new Sprite(sheet) : new Sprite(sheet, frame[0], frame[1]);
            }
        }
    }

    public static void loadSprites(int[] indices) {
        files('s', indices, true);
    }

    public static void loadFont(int index) {
        if (fonts[index] == null) {
            Image glyphs = image("f" + index);
            int[] glyph = size("f" + index);
            if (glyphs != null && glyph != null) {
                fonts[index] = new BitmapFont(glyphs, glyph[0], glyph[1]);
            }
        }
    }

    public static void loadFonts(int[] indices) {
        files('f', indices, true);
    }

    /** Loads text set n of the current language, unless it is loaded. */
    public static void selectTexts(int set) {
        if (texts[set] == null) {
            texts[set] = new Localization(owner, languagePath + set + ".csr");
        }
    }

    /**
     * Switches to the language with the given code, such as "de", and loads its text set 0.
     */
    public static void setLanguage(String code) {
        languagePath = "/lang/" + code + "/";
        for (int i = 0; i < texts.length; i++) {
            texts[i] = null;
        }
        selectTexts(0);
    }

    public static void loadGroup(int group) {
        group(group, true);
    }

    public static void unloadGroup(int group) {
        group(group, false);
    }

    private static void group(int group, boolean load) {
        String files = (String) table.get("g" + group);
        while (files != null) {
            int end = files.indexOf(' ');
            String file = end < 0 ? files : files.substring(0, end);
            files = end < 0 ? null : files.substring(end + 1);
            file(file.charAt(0), Integer.parseInt(file.substring(1)), load);
        }
    }

    private static void files(char kind, int[] indices, boolean load) {
        for (int i = 0; i < indices.length; i++) {
            file(kind, indices[i], load);
        }
    }

    /** Loads or unloads an image ('i'), a sprite ('s') or a font ('f'). */
    private static void file(char kind, int index, boolean load) {
        if (!load) {
            (kind == 'i' ? images : kind == 's' ? sprites : fonts)[index] = null;
        } else if (kind == 'i') {
            loadImage(index);
        } else if (kind == 's') {
            loadSprite(index);
        } else {
            loadFont(index);
        }
    }

    public static void unloadImage(int index) {
        images[index] = null;
    }

    public static void unloadImages(int[] indices) {
        files('i', indices, false);
    }

    public static void unloadImages() {
        clear(images);
    }

    public static void unloadSprite(int index) {
        sprites[index] = null;
    }

    public static void unloadSprites(int[] indices) {
        files('s', indices, false);
    }

    public static void unloadSprites() {
        clear(sprites);
    }

    public static void unloadFont(int index) {
        fonts[index] = null;
    }

    public static void unloadFonts(int[] indices) {
        files('f', indices, false);
    }

    public static void unloadFonts() {
        clear(fonts);
    }

    /** Unloads every image, sprite and font; the texts stay. */
    public static void unloadAll() {
        unloadImages();
        unloadSprites();
        unloadFonts();
    }

    /** Lets the phone reclaim the memory of what was unloaded. */
    public static void flushCache() {
        System.gc();
    }

    private static void clear(Object[] entries) {
        for (int i = 0; i < entries.length; i++) {
            entries[i] = null;
        }
    }
}
