package sk.minotra.menu;

import javax.microedition.lcdui.Graphics;

/**
 * This is the interface for Screen objects. 
 *
 */
public interface Screen
{

    /**
     * Update the contents of this screen. 
     * @param delta represents how much time is between previous and current frame.
     */
    public void update(long delta);
    /**
     * Method used for drawig screen elements.
     * @param g represents the Graphics object to draw elements on.
     */
    public void paint(Graphics g);

    /**
     * Method used for handling key pressing. 
     * @param keycode represents the key code of the key pressed.
     */
    public void keyPressed(int keycode);

    /**
     * Method used for handling pointer pressing. 
     * @param x represents the x coordinate of the pointer.
     * @param y represents the y coordinate of the pointer.
     */
    public void pointerPressed(int x, int y);

    /**
     * Method used for handling pointer dragging. 
     * @param x represents the x coordinate of the pointer.
     * @param y represents the y coordinate of the pointer.
     */
    public void pointerDragged(int x, int y);

    /**
     * Method used for handling key releasing.
     *@param keyCode released key
     */
    public void keyReleased(int keyCode);

    /**
     * Method for releasing allocated memory for this screen.
     */
    public void release();
    /**
     * Method for loading resources and memory for this screen.
     */
    public void load();

    /**
     * Called when this screen is hiden by other screen. This happens too, if game is interrupted (incoming call, etc) as when game is restored we have to stop any playing sounds for example.
     */
    public void onHide();
    /**
     * Method used for handling device buttons.
     */
    public void handleInput();
}
