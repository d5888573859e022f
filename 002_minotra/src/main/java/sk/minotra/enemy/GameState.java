package sk.minotra.enemy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.storage.Persistable;

/**
 * The run's state, and the profile that the record store "game.conf" keeps: coins, best score,
 * the shop's star levels and the uses left of items 8 to 10, with how often each was bought.
 */
public final class GameState implements Persistable {
    /** 0 before the launch, 1 flying, 2 crashed, 3 over. */
    public static int state;
    public static int score;
    public static int bestScore;
    public static int coins;
    /** Pixels flown in the run. */
    public static int progress;
    /** Whether the particle effects are shown. */
    public static boolean effectsEnabled = true;
    /** The player blinks while a continue keeps him safe. */
    public static boolean playerHidden;
    /** The score of the run that ended last, for the portal's leaderboard. */
    public static int lastScore;

    /** The run's state: not yet launched. The run's score and the profile, coins and best score, stay. */
    public static void reset() {
        state = 0;
        playerHidden = false;
    }

    public static boolean isStarted() {
        return state != 0;
    }

    public static void start() {
        state = 1;
        Clock.startTime = System.currentTimeMillis();
    }

    public static boolean isDead() {
        return state == 2;
    }

    public static boolean isGameOver() {
        return state == 3;
    }

    /** The score at the top left, in font 1, and the coins at the top right, in font 2 after image 48. */
    public static void paintHud(Graphics g) {
        if (Resources.fonts[1] != null) {
            Resources.fonts[1].drawString(g, Integer.toString(score), 4, 4, Graphics.TOP | Graphics.LEFT);
        }
        int x = MainCanvas.screenWidth - 4;
        if (Resources.images[48] != null) {
            g.drawImage(Resources.images[48], x, 4, Graphics.TOP | Graphics.RIGHT);
            x -= Resources.images[48].getWidth() + 2;
        }
        if (Resources.fonts[2] != null) {
            Resources.fonts[2].drawString(g, Integer.toString(coins), x, 4, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /** Reads the profile and hands the star levels and uses on to the shop's items. */
    public final void load(DataInputStream dataStream) throws IOException {
        coins = dataStream.readInt();
        bestScore = dataStream.readInt();
        for (int i = 0; i < ShopScreen.items.length; i++) {
            LevelItem item = ShopScreen.items[i];
            item.level = dataStream.readInt();
            item.type = dataStream.readInt();
            if (i < 8) {
                Clock.levelStars[i] = item.level;
                item.price = ShopScreen.stageScores[Math.min(item.level, 2)];
            }
        }
    }

    public final void save(DataOutputStream dataStream) throws IOException {
        dataStream.writeInt(coins);
        dataStream.writeInt(bestScore);
        for (int i = 0; i < ShopScreen.items.length; i++) {
            dataStream.writeInt(ShopScreen.items[i].level);
            dataStream.writeInt(ShopScreen.items[i].type);
        }
    }

    /** A new profile: no coins, no best score, nothing bought. */
    public final void saveDefaults(DataOutputStream dataStream) throws IOException {
        for (int i = 0; i < 2 + 2 * ShopScreen.items.length; i++) {
            dataStream.writeInt(0);
        }
    }
}
