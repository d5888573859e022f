package sk.minotra.screen;

import javax.microedition.lcdui.Graphics;

/**
 * The tennis match as the canvas drives it: init when shown, dispose when left, moved on once a
 * frame and painted, and handed each key pressed or repeated.
 */
public interface InputListener {

    void init();

    void dispose();

    void update();

    void paint(Graphics g);

    void keyPressed(int key);

    void keyRepeated(int key);
}
