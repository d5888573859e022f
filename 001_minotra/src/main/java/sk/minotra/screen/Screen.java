package sk.minotra.screen;

import javax.microedition.lcdui.Graphics;

/**
 * A screen of the tennis game's menus, as the canvas drives it: entered when shown, left when
 * another screen is shown, moved on once a frame and painted, and handed each key pressed.
 */
public interface Screen {

    void onEnter();

    void onHide();

    void update();

    void paint(Graphics g);

    void onKeyPressed(int key);

    void handleKeys(int key);
}
