package sk.minotra.enemy;

import javax.microedition.lcdui.Graphics;

import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.util.Rand;
import sk.minotra.util.Rect;

/**
 * The run. The player, sprite 19, flies up between the side walls: the formations of
 * LayoutBuilder and the coin patterns of EnemySpawner come down towards him, faster as the run
 * goes on. A coin adds to the coins and the score, an obstacle crashes him, a bonus from the pool
 * brings fuel or the coin burst. Without fuel he falls, and the run is over once he has left the
 * screen.
 */
public final class World {
    /** The kinds of formation that LayoutBuilder builds; 9 only with its images, which touch screens lack. */
    private static final int[] kinds = {3, 4, 5, 6, 10, 9};
    private final EnemySpawner spawner = new EnemySpawner();
    private LayoutBuilder builder;
    private final Rect player = new Rect();
    /** Frame of sprite 19: 0 ahead, 1 left, 2 right, 3 crashed. */
    private int facing;
    private int speed;
    private int scrolled;
    /** Ticks that a continue keeps the player safe. */
    private int safeTicks;
    /**
     * What the shop's stars and items 9 and 10 give the run, read where it starts: the speed at the
     * start (Engine) and at the most (Turbo), the steering step sideways (Wings) and up and down
     * (Thrusters), the safe ticks after a continue (Armour), the fuel from a fuel bonus (Fuel pump)
     * and the coins from a coin (Coin bag, doubled by the Coin charm). The tank is Hud.tank.
     */
    private int baseSpeed, topSpeed, sideStep, climbStep, safeTime, refill, coinValue;

    /** A new run, not yet launched, with the player on the launch pad. */
    public void reset() {
        GameState.score = 0;
        GameState.progress = 0;
        GameState.state = 0;
        GameState.playerHidden = false;
        Flags.gameOverPending = false;
        Clock.startTime = 0;
        int[] stars = Clock.levelStars;
        baseSpeed = 2 + stars[0];
        sideStep = 4 + stars[1];
        Hud.tank = Hud.FULL + (Hud.FULL >> 2) * stars[2] + (ShopScreen.items[9].level > 0 ? Hud.FULL >> 1 : 0);
        Hud.fuel = Hud.tank;
        safeTime = 50 + 25 * stars[3];
        refill = (Hud.FULL >> 1) + (Hud.FULL >> 3) * stars[4];
        climbStep = 3 + stars[5];
        coinValue = (10 + 5 * stars[6]) * (ShopScreen.items[10].level > 0 ? 2 : 1);
        topSpeed = 8 + stars[7];
        Layout.clear();
        refresh();
        int wall = Resources.images[37] == null ? 0 : Resources.images[37].getWidth();
        Layout.leftBound.rect = new Rect(0, 0, wall, MainCanvas.screenHeight);
        Layout.rightBound.rect = new Rect(MainCanvas.screenWidth - wall, 0, wall, MainCanvas.screenHeight);
        player.width = Resources.sprites[19].getWidth();
        player.height = Resources.sprites[19].getHeight();
        player.x = MainCanvas.screenWidth - player.width >> 1;
        player.y = MainCanvas.screenHeight - player.height - (MainCanvas.screenHeight >> 3);
        Backdrop.y = player.bottom();
        facing = 0;
        speed = 0;
        safeTicks = 0;
    }

    /** Takes up the spawners' art again after the Resources were reloaded; cheap when they were not. */
    public void refresh() {
        if (builder == null) {
            builder = new LayoutBuilder();
        }
        if (EnemySpawner.getSprite() != Resources.sprites[7]) {
            EnemySpawner.init();
            builder.reloadImages();
        }
    }

    public void release() {
        EnemySpawner.release();
        builder.releaseImages();
    }

    private boolean flying() {
        return GameState.state == 1 && !Flags.gameOverPending;
    }

    public void update() {
        if (GameState.state == 1 && Flags.gameOverPending) {
            player.y += 4;
            if (player.y >= MainCanvas.screenHeight) {
                GameState.state = 3;
            }
        }
        if (!flying()) {
            return;
        }
        speed = Math.min(baseSpeed + (int) (Clock.elapsed() / 15000), topSpeed);
        if (--Hud.fuel <= 0) {
            Hud.fuel = 0;
            Flags.gameOverPending = true;
        }
        Layout.scroll(speed);
        Backdrop.y += speed;
        scrolled += speed;
        GameState.score += (GameState.progress + speed) / 10 - GameState.progress / 10;
        GameState.progress += speed;
        if (Layout.top() >= Layout.unit()) {
            spawn();
        }
        meet();
        if (EnemySpawner.isActive()) {
            spawner.step(-speed);
            if (spawner.hitItems(player)) {
                GameState.coins += coinValue;
            }
        }
        spawner.update(-speed);
        if (safeTicks > 0) {
            safeTicks--;
            GameState.playerHidden = (safeTicks & 4) != 0;
        }
    }

    /** Sends the next formation in above the screen: coins or obstacles, half the time each. */
    private void spawn() {
        Enemy[] formation;
        if (Rand.nextInt(2) == 0) {
            formation = spawner.createPattern(-1, false);
        } else {
            int count = Resources.images[24] != null && Resources.images[35] != null ? kinds.length : kinds.length - 1;
            formation = builder.buildLayout(kinds[Rand.nextInt(count)], -1, false);
        }
        if (formation != null) {
            Layout.add(Layout.finish(formation));
        }
    }

    /** What the player flies into: a coin, a bonus or an obstacle. */
    private void meet() {
        for (int f = 0; f < Layout.formations.size() && flying(); f++) {
            Enemy[] formation = (Enemy[]) Layout.formations.elementAt(f);
            for (int i = 0; i < formation.length && flying(); i++) {
                Enemy item = formation[i];
                if (!Layout.isLive(item) || !item.rect.intersects(player)) {
                    continue;
                }
                if (item.kind == 2) {
                    item.rect.deactivate();
                    GameState.coins += coinValue;
                    GameState.score += 10;
                    EnemySpawner.spawnEffect(item, 1);
                } else if (item.kind == 1) {
                    item.rect.deactivate();
                    bonus(Layout.bonuses[item.frame]);
                } else if (safeTicks == 0) {
                    GameState.state = 2;
                    facing = 3;
                    GameState.playerHidden = false;
                    play(3);
                }
            }
        }
    }

    private void bonus(int id) {
        if (id == 14) {
            spawner.start(player, -speed);
        } else {
            Hud.fuel = Math.min(Hud.fuel + refill, Hud.tank);
            play(id);
        }
    }

    private void play(int track) {
        if (MainCanvas.soundManager.isEnabled()) {
            MainCanvas.soundManager.play(track, -1);
        }
    }

    public void moveLeft() {
        if (flying()) {
            player.x = Math.max(player.x - sideStep, Layout.leftBound.rect.right());
            facing = 1;
        }
    }

    public void moveRight() {
        if (flying()) {
            player.x = Math.min(player.x + sideStep, Layout.rightBound.rect.x - player.width);
            facing = 2;
        }
    }

    public void stopMoving() {
        if (flying()) {
            facing = 0;
        }
    }

    public void moveUp() {
        if (flying()) {
            player.y = Math.max(player.y - climbStep, MainCanvas.screenHeight / 3);
        }
    }

    public void moveDown() {
        if (flying()) {
            player.y = Math.min(player.y + climbStep, MainCanvas.screenHeight - player.height - 4);
        }
    }

    /** Uses up one of item 8's continues: the player flies on, safe for two seconds and more with Armour. */
    public void continueGame() {
        ShopScreen.items[8].level--;
        GameState.state = 1;
        Flags.gameOverPending = false;
        facing = 0;
        safeTicks = safeTime;
    }

    /** The run is left for good: its formations go. */
    public void endGame() {
        Layout.clear();
    }

    /** The sky, and image 36 tiled over it, moving at half the speed of the formations. */
    public void paintBackground(Graphics g) {
        g.setColor(0x4A7AB0);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        tile(g, Resources.images[36], 0, MainCanvas.screenWidth, scrolled >> 1);
    }

    /** The side walls, image 37 tiled down both edges. */
    public void paintScenery(Graphics g) {
        tile(g, Resources.images[37], Layout.leftBound.rect.x, Layout.leftBound.rect.right(), scrolled);
        tile(g, Resources.images[37], Layout.rightBound.rect.x, Layout.rightBound.rect.right(), scrolled);
    }

    private static void tile(Graphics g, javax.microedition.lcdui.Image image, int left, int right, int offset) {
        if (image == null) {
            return;
        }
        for (int y = offset % image.getHeight() - image.getHeight(); y < MainCanvas.screenHeight; y += image.getHeight()) {
            for (int x = left; x < right; x += image.getWidth()) {
                g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public void paintPlayer(Graphics g) {
        Resources.sprites[19].setFrame(facing);
        Resources.sprites[19].setPosition(player.x, player.y);
        Resources.sprites[19].paint(g);
    }

    /** The flame of sprite 25 under the player while he flies. */
    public void paintPlayerEffects(Graphics g) {
        if (flying() && Resources.sprites[25] != null) {
            Resources.sprites[25].setFrame((scrolled >> 3) % Resources.sprites[25].getFrameSequenceLength());
            Resources.sprites[25].setPosition(player.centerX() - (Resources.sprites[25].getWidth() >> 1), player.bottom());
            Resources.sprites[25].paint(g);
        }
    }

    /** Image 27 on the crashed player. */
    public void paintForeground(Graphics g) {
        if (GameState.isDead() && Resources.images[27] != null) {
            g.drawImage(Resources.images[27], player.centerX(), player.centerY(), Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    /** The signs in the middle of the screen: image 16 before the launch, 18 after a crash, 17 without fuel. */
    public void paintOverlay(Graphics g) {
        int sign = GameState.state == 0 ? 16 : GameState.isDead() ? 18 : Flags.gameOverPending ? 17 : -1;
        if (sign >= 0 && Resources.images[sign] != null) {
            g.drawImage(Resources.images[sign], MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1,
                    Graphics.VCENTER | Graphics.HCENTER);
        }
    }
}
