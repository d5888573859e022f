package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.storage.Persistable;
import sk.minotra.util.Rand;

/**
 * What both tennis screens share: the match and championship state, the camera, the small
 * trigonometry of ball and players, and the panels and soft-key labels that both draw. An instance
 * is the championship as the record store keeps it.
 */
public final class Settings implements Persistable {
    /** 0 clay, 1 grass, 2 indoor, 3 hard. */
    public static int surface;
    /** 0 easy, 1 medium, 2 hard. */
    public static int difficulty;
    public static boolean exhibition;
    /** Sets of a match, 1, 3 or 5; -9999 while none is chosen. */
    public static int setCount = -9999;
    /** The championship's cup, 0 to 3. */
    public static int tournament;
    /** 0 the first round to 3 the final. */
    public static int round;
    /** The opponent's index in GameScreen.playerNames. */
    public static int opponent;
    public static int season;
    /** Whether the player won the last championship match; the draw follows it. */
    public static boolean lastMatchWon;
    /**
     * The cup's draw: slot i pairs bracket[0][i] with bracket[1][i]. Slots 0-7 are the first round,
     * 8-11 the quarter finals, 12-13 the semi finals and 14 the final; -9999 is not drawn yet.
     */
    public static int[][] bracket = new int[2][15];
    /** Row 0 the players, row 1 their points. */
    public static int[][] ranking = new int[2][16];
    /** 0 once a championship is saved, -9999 before. */
    public static int savedProgress = -9999;
    public static int cameraX;
    public static int cameraY;
    /** Height of the soft-key labels at the bottom of the screen. */
    public static int softkeyHeight;
    /** The cosine of 0 to 90 degrees in 1/1024. */
    private static final int[] cosTable = {1024, 1023, 1023, 1022, 1021, 1020, 1018, 1016, 1014, 1011, 1008, 1005, 1001, 997, 993, 989, 984,
            979, 973, 968, 962, 955, 949, 942, 935, 928, 920, 912, 904, 895, 886, 877, 868, 858, 848, 838, 828, 817,
            806, 795, 784, 772, 760, 748, 736, 724, 711, 698, 685, 671, 658, 644, 630, 616, 601, 587, 572, 557, 542,
            527, 512, 496, 480, 464, 448, 432, 416, 400, 383, 366, 350, 333, 316, 299, 282, 265, 247, 230, 212, 195,
            177, 160, 142, 124, 107, 89, 71, 53, 35, 17, 0};

    private static int cos(int deg) {
        deg = (deg % 360 + 360) % 360;
        if (deg > 180) {
            deg = 360 - deg;
        }
        return deg > 90 ? -cosTable[180 - deg] : cosTable[deg];
    }

    /** dist * cos(deg), for any whole number of degrees. */
    public static int offsetX(int deg, int dist) {
        return dist * cos(deg) / 1024;
    }

    /** dist * sin(deg), for any whole number of degrees. */
    public static int offsetY(int deg, int dist) {
        return dist * cos(deg - 90) / 1024;
    }

    /**
     * A panel: filled, and framed along its edges by sprite 21, whose size is the frame's width and
     * height.
     */
    public static void drawPanel(int x, int y, int width, int height, Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(x, y, width, height);
        g.setColor(0x1c3c5c);
        g.fillRect(x, y, width, height);
        Sprite border = Resources.sprites[21];
        for (int i = 0; i < width; i += border.getWidth()) {
            border.setPosition(x + i, y);
            border.paint(g);
            border.setPosition(x + i, y + height - border.getHeight());
            border.paint(g);
        }
        for (int i = 0; i < height; i += border.getHeight()) {
            border.setPosition(x, y + i);
            border.paint(g);
            border.setPosition(x + width - border.getWidth(), y + i);
            border.paint(g);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * The left soft key's label: icon n of image 4, a row of square icons. 0 start, 1 select, 3
     * exit, 4 back, 5 pause.
     */
    public static void drawLeftSoftkey(int label, Graphics g) {
        drawSoftkey(label, 0, Graphics.LEFT, g);
    }

    /** The right soft key's label, as drawLeftSoftkey. */
    public static void drawRightSoftkey(int label, Graphics g) {
        drawSoftkey(label, AppMidlet.screenWidth, Graphics.RIGHT, g);
    }

    private static void drawSoftkey(int label, int x, int anchor, Graphics g) {
        Image icons = Resources.images[4];
        softkeyHeight = icons.getHeight();
        g.drawRegion(icons, label * softkeyHeight, 0, softkeyHeight, softkeyHeight, Sprite.TRANS_NONE, x,
                AppMidlet.screenHeight, anchor | Graphics.BOTTOM);
    }

    /** Turns the sound on or off; the screens start or stop the music themselves. */
    public static void toggleSound() {
        AppMidlet.sound.setEnabled(!AppMidlet.sound.isEnabled());
    }

    /**
     * Readies an exhibition or championship match: no tutorial lesson is left over, and an
     * exhibition draws its opponent, where the championship's comes from the bracket.
     */
    public static void initMatch() {
        GameScreen.stage = 0;
        if (exhibition) {
            opponent = Rand.nextInt(15);
        }
    }

    public void load(DataInputStream in) throws IOException {
        savedProgress = in.readInt();
        if (savedProgress == -9999) {
            return;
        }
        setCount = in.readInt();
        tournament = in.readInt();
        round = in.readInt();
        season = in.readInt();
        opponent = in.readInt();
        int[][] rows = rows();
        for (int row = 0; row < rows.length; row++) {
            for (int i = 0; i < rows[row].length; i++) {
                rows[row][i] = in.readInt();
            }
        }
        // The ranking is not saved: it follows from the results.
        MenuScreen.updateRanking();
    }

    public void save(DataOutputStream out) throws IOException {
        out.writeInt(savedProgress);
        out.writeInt(setCount);
        out.writeInt(tournament);
        out.writeInt(round);
        out.writeInt(season);
        out.writeInt(opponent);
        int[][] rows = rows();
        for (int row = 0; row < rows.length; row++) {
            for (int i = 0; i < rows[row].length; i++) {
                out.writeInt(rows[row][i]);
            }
        }
    }

    /** A new store holds no championship. */
    public void saveDefaults(DataOutputStream out) throws IOException {
        out.writeInt(-9999);
    }

    /** The saved rows: the bracket's two, then each player's results in the four cups. */
    private static int[][] rows() {
        int[][] rows = new int[2 + 16][];
        rows[0] = bracket[0];
        rows[1] = bracket[1];
        System.arraycopy(GameScreen.tournamentResults, 0, rows, 2, 16);
        return rows;
    }
}
