package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.text.Localization;
import sk.minotra.util.Rect;

/**
 * A player on court: a pose and its animation, a position that moves in a direction or towards a
 * target, hit boxes and reach on each side relative to the position, and the half court played
 * in. The animation file holds the index of its sprite sheet in Resources on its first line, then a
 * line for each pose from 0: the pose that follows its last frame (its own number to loop), then
 * its frames of the sheet. Positions and speed are in 1/16 pixel, as the ball's velocity.
 */
public final class Player {
    /** The direction of a player who stands; GameScreen also calls it NONE. */
    public static final int NO_DIRECTION = -9999;
    private final int side;
    private final Sprite sheet;
    private final int[] next;
    private final int[][] frames;
    private int state;
    private int frame;
    private int x;
    private int y;
    private int speed = GameScreen.baseSpeed;
    private int direction = NO_DIRECTION;
    private int targetX = NO_DIRECTION;
    private int targetY;
    private int transform = Sprite.TRANS_NONE;
    private Rect area = new Rect();
    private Rect rightHitBox = new Rect();
    private Rect leftHitBox = new Rect();
    private Rect rightReach = new Rect();
    private Rect leftReach = new Rect();

    /**
     * @param animationFile the animation file of the suite
     * @param state the first pose
     * @param side 0 the player, 1 the opponent
     */
    public Player(String animationFile, int state, int side) {
        this.state = state;
        this.side = side;
        Localization lines = new Localization(this, animationFile);
        int index = Integer.parseInt(lines.getText(0));
        Resources.loadSprite(index);
        sheet = Resources.sprites[index];
        int poses = 0;
        while (!lines.getText(poses + 1).equals("")) {
            poses++;
        }
        next = new int[poses];
        frames = new int[poses][];
        for (int pose = 0; pose < poses; pose++) {
            String line = lines.getText(pose + 1);
            int space = line.indexOf(' ');
            next[pose] = Integer.parseInt(line.substring(0, space));
            frames[pose] = numbers(line.substring(space + 1));
        }
    }

    private static int[] numbers(String line) {
        int count = 1;
        for (int i = 0; i < line.length(); i++) {
            if (line.charAt(i) == ' ') {
                count++;
            }
        }
        int[] numbers = new int[count];
        for (int n = 0, start = 0; n < count; n++) {
            int end = line.indexOf(' ', start);
            if (end < 0) {
                end = line.length();
            }
            numbers[n] = Integer.parseInt(line.substring(start, end));
            start = end + 1;
        }
        return numbers;
    }

    public int getSide() {
        return side;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** The frame of the pose's animation; -1 shows frame 0 after the next update. */
    public int getFrame() {
        return frame;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public int getX() {
        return x >> 4;
    }

    public int getY() {
        return y >> 4;
    }

    public void setPosition(int x, int y) {
        this.x = x << 4;
        this.y = y << 4;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /** Degrees on screen: 0 right, 90 down, 180 left, 270 up; NO_DIRECTION stands. */
    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /** Walks to the point; there the direction becomes NO_DIRECTION. NO_DIRECTION, as x, walks nowhere. */
    public void moveTo(int x, int y) {
        targetX = x;
        targetY = y;
    }

    /** One step towards the target, or else in the direction. */
    public void move() {
        if (targetX != NO_DIRECTION) {
            int dx = (targetX << 4) - x;
            int dy = (targetY << 4) - y;
            int distance = (int) Math.sqrt((double) dx * dx + (double) dy * dy);
            if (distance <= speed) {
                setPosition(targetX, targetY);
                stop();
            } else {
                x += dx * speed / distance;
                y += dy * speed / distance;
            }
        } else if (direction != NO_DIRECTION) {
            x += Settings.offsetX(direction, speed);
            y += Settings.offsetY(direction, speed);
        }
    }

    public void stop() {
        direction = NO_DIRECTION;
        targetX = NO_DIRECTION;
    }

    /** Mirrors the player, as the opponent faces the other way. */
    public void flip() {
        transform = transform == Sprite.TRANS_NONE ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
    }

    /** The half court the player plays in. */
    public Rect getArea() {
        return area;
    }

    public void setArea(int x, int y, int width, int height) {
        area = new Rect(x, y, width, height);
    }

    public Rect getRightHitBox() {
        return rightHitBox;
    }

    public void setRightHitBox(int x, int y, int width, int height) {
        rightHitBox = new Rect(x, y, width, height);
    }

    public Rect getLeftHitBox() {
        return leftHitBox;
    }

    public void setLeftHitBox(int x, int y, int width, int height) {
        leftHitBox = new Rect(x, y, width, height);
    }

    public Rect getRightReach() {
        return rightReach;
    }

    public void setRightReach(int x, int y, int width, int height) {
        rightReach = new Rect(x, y, width, height);
    }

    public Rect getLeftReach() {
        return leftReach;
    }

    public void setLeftReach(int x, int y, int width, int height) {
        leftReach = new Rect(x, y, width, height);
    }

    /** Shows the pose's next frame; after its last, the pose that follows it begins. */
    public void update() {
        if (++frame >= frames[state].length) {
            frame = 0;
            state = next[state];
        }
    }

    /** Draws the frame standing on the position, moved by the camera as the ball is. */
    public void paint(Graphics g) {
        int[] pose = frames[state];
        sheet.setFrame(pose[Math.max(frame, 0) % pose.length]);
        sheet.setTransform(Sprite.TRANS_NONE);
        sheet.defineReferencePixel(sheet.getWidth() >> 1, sheet.getHeight());
        sheet.setTransform(transform);
        sheet.setRefPixelPosition(getX() + Settings.cameraX, getY());
        sheet.paint(g);
    }
}
