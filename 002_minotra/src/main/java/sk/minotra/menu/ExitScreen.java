/*
 * Shows a centred quit question on the shared menu board with a button in each bottom corner, and
 * turns soft keys and taps into shutting down or returning to MainMenuScreen. load builds the text
 * box, the sprites and every layout rectangle, and paint only draws from them, so load has to run
 * before paint. Taps become key codes sent to game.keyPressed, and the button index they store in
 * selected decides which code pointerDragged clears and keyReleased forwards.
 */
package sk.minotra.menu;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import sk.minotra.GameMidlet;
import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.graphics.LayerSprite;
import sk.minotra.text.TextBox;
import sk.minotra.util.Input;
import sk.minotra.util.Rect;

/**
 * The question whether to quit, asked from the main menu. The left soft key shuts the midlet down
 * and the right one goes back to MainMenuScreen.
 */
public final class ExitScreen implements Screen {
	private MainCanvas game;
	/**
	 * Index 0 is the bottom-left button and index 1 the bottom-right one; pointerPressed hit-tests
	 * them in that order.
	 */
	private Rect[] buttonRects = new Rect[2];
	/**
	 * The icons and text box are static, so every instance shares them. load overwrites them and
	 * release nulls the icons.
	 */
	private static LayerSprite[] icons = new LayerSprite[2];
	private Rect leftRect, rightRect;
	/**
	 * Index into buttonRects of the last tapped button; it starts at 0 and is read by
	 * pointerDragged and keyReleased.
	 */
	private int selected;
	private Rect textRect = null;
	private static TextBox textBox = null;

	public ExitScreen(MainCanvas context) {
		game = context;
	}

	/**
	 * Intializes menu icons.
	 */
	public final void load() {
		if (Resources.sprites[28] != null) {
			icons[1] = new LayerSprite(Resources.sprites[28]);
		}
		if (Resources.sprites[29] != null) {
			icons[0] = new LayerSprite(Resources.sprites[29]);
		}

		Resources.loadSprite(0);

		if (Resources.useSystemFont) {
			textBox = new TextBox(Font.getDefaultFont());
			textBox.setColor(0x88888888);
		} else {
			Resources.loadFont(0);
			textBox = new TextBox(Resources.fonts[0]);
		}

		textBox.setText(Resources.texts[0].getText(4),
				MainMenuScreen.gridArea.width);

		if (icons[1] != null) {
			int wd = icons[1].getWidth();
			int ht = icons[1].getHeight();
			// Both buttons sit 5 px in from their side and are shifted 5 px down past the bottom
			// edge; on a 240x320 screen with a 40x40 icon the left one is at (5, 285) and the
			// right one at (195, 285).
			buttonRects[0] = new Rect(5, MainCanvas.screenHeight - ht + 5,
					wd, ht);
			buttonRects[1] = new Rect(MainCanvas.screenWidth - wd - 5,
					MainCanvas.screenHeight - ht + 5, wd, ht);
		}

		if (icons[0] != null) {

			// The labels are placed relative to the buttons, so this reads buttonRects, which the
			// block above fills only when icons[1] exists.
			leftRect = new Rect(buttonRects[0].x + MainMenuScreen.labelGap,
					buttonRects[0].y + MainMenuScreen.labelTop,
					icons[0].getWidth(), icons[0].getHeight());
			rightRect = new Rect(buttonRects[1].x + MainMenuScreen.labelInsetX,
					buttonRects[1].y + MainMenuScreen.labelTop,
					icons[0].getWidth(), icons[0].getHeight());
		}

		final String text = Resources.texts[0].getText(4);
		if (Resources.useSystemFont) {
			// Centres the message across the screen and vertically inside the board grid; a 100 px
			// wide string on a 240 px screen starts at x = (240 - 100) >> 1 = 70.
			textRect = new Rect((MainCanvas.screenWidth - Font.getDefaultFont()
					.stringWidth(text)) >> 1, MainMenuScreen.gridArea.y
					+ ((MainMenuScreen.gridArea.height - textBox.getHeight())
							>> 1), Font.getDefaultFont().stringWidth(text),
					textBox.getHeight());

		} else {
			textRect = new Rect((MainCanvas.screenWidth - Resources.fonts[0]
					.stringWidth(text)) >> 1, MainMenuScreen.gridArea.y
					+ ((MainMenuScreen.gridArea.height - textBox.getHeight())
							>> 1), Resources.fonts[0].stringWidth(text),
					textBox.getHeight());
		}

	}

	/**
	 * Called when menu icons should be removed from memory.
	 */
	public final void release() {
		// The bitmap font is loaded only when the system font is off, so it is unloaded under the
		// same condition.
		if (!Resources.useSystemFont) {
			Resources.unloadFont(0);
			Resources.unloadSprites();
		}
		if (icons[1] != null) {
			icons[1].dispose();
			icons[1] = null;
		}
		if (icons[0] != null) {
			icons[0].dispose();
			icons[0] = null;
		}
	}

	public final void onHide() {
	}

	public final void handleInput() {
		// Runs on every input pass and asks the shared sound manager to play entry 0 only while
		// sound is enabled.
		if (MainCanvas.soundManager.isEnabled()) {
			MainCanvas.soundManager.play(0, -1);
		}
	}

	public final void update(long delta) {
	}

	/**
	 * Translates key input to menu commands.
	 */
	public final void keyPressed(int keyCode) {
		if (Input.isRightSoftKey(keyCode)) {
			game.switchScreen(new MainMenuScreen(game));
		} else if (Input.isLeftSoftKey(keyCode)) {
			GameMidlet.shutdown();
		}

		// Repaints after every key, including keys that neither branch handles.
		game.repaint();
	}

	/**
	 * Draws menu buttons and text message.
	 */
	public final void paint(Graphics g) {
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		g.setColor(0x00000000);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

		MainMenuScreen.drawBoard(g, true);
		textBox.draw(g, textRect, 0, Graphics.TOP | Graphics.LEFT);

		if (icons[1] != null) {
			icons[1].drawFrame(g, 1, buttonRects[1]);
			icons[1].drawFrame(g, 0, buttonRects[0]);
		}
		if (icons[0] != null) {
			icons[0].drawFrame(g, 8, rightRect);
			icons[0].drawFrame(g, 0, leftRect);
		}
	}

	/**
	 * Handles pointer pressed event.
	 */
	public final void pointerPressed(int x, int y) {
		int i;

		// Each button maps to a fixed key code passed to game.keyPressed, so a tap travels the
		// same path as a hardware key.
		for (i = 0; i < buttonRects.length; i++) {
			if (buttonRects[i].contains(x, y)) {
				selected = i;
				switch (selected) {
				case 0:
					game.keyPressed(-6);
					break;
				case 1:
					game.keyPressed(-7);
					break;
				default:
					game.keyPressed(Canvas.KEY_NUM5);
				}
			}
		}
	}

	/**
	 * Handles pointer dragged event.
	 */
	public final void pointerDragged(int x, int y) {
		// Dragging off the tapped button clears its key in Input, so the later keyReleased finds
		// it up and forwards nothing, which cancels the tap.
		if (!buttonRects[selected].contains(x, y)) {
			switch (selected) {
			case 0:
				Input.clear(-6);
				break;
			case 1:
				Input.clear(-7);
				break;
			default:
				Input.clear(Canvas.KEY_NUM5);
			}
		}
	}

	public final void keyReleased(int keyCode) {
		// The keyCode argument is ignored; the code to release comes from selected and is
		// forwarded only while Input still reports it down.
		switch (selected) {
		case 0:
			if (Input.isKeyDown(-6)) {
				game.keyReleased(-6);
			}
			break;
		case 1:
			if (Input.isKeyDown(-7)) {
				game.keyReleased(-7);
			}
			break;
		default:
			if (Input.isKeyDown(Canvas.KEY_NUM5)) {
				game.keyReleased(Canvas.KEY_NUM5);
			}
		}
	}
}
