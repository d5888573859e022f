/*
 * Shows a start-up screen with a centred image, a title and a version line on the menu board, plus
 * one bottom-left button that leads to MainMenuScreen. load works out every rectangle from the
 * image size and the active font, paint draws from those rectangles, and release disposes the
 * icons and unloads the image and font. A tap on the button is sent to game.keyPressed as a key
 * code, and selected lets pointerDragged cancel it and keyReleased forward its release.
 */
package sk.minotra.menu;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.graphics.BitmapFont;
import sk.minotra.graphics.LayerSprite;
import sk.minotra.util.Input;
import sk.minotra.util.Rect;

public final class SplashScreen implements Screen {
	private MainCanvas game;
	/**
	 * Holds a single rectangle, which load sets only when sprite 28 is present.
	 */
	private Rect[] buttonRects = new Rect[1];
	/**
	 * Only ever set to 0, because buttonRects has a single entry.
	 */
	private int selected;
	private String title;
	private String version;
	private LayerSprite iconTop;
	private LayerSprite iconBottom;
	private Rect imageRect, titleRect, versionRect, iconBottomRect;
	/**
	 * Bitmap font for the title and version; it stays null when the system font is in use and is
	 * set back to null by release.
	 */
	private BitmapFont textRenderer;

	public SplashScreen(MainCanvas context) {
		game = context;
	}

	/**
	 * Loads splash screen images and text labels.
	 */
	public final void load() {
		Resources.loadImage(1);

		if (!Resources.useSystemFont) {
			Resources.loadFont(0);
		}

		title = "JUMPING JUSTIN";
		version = "V 1.0.0";

		if (Resources.sprites[28] != null) {
			iconTop = new LayerSprite(Resources.sprites[28]);
			int w = Resources.sprites[28].getWidth();
			int h = Resources.sprites[28].getHeight();

			// The single button uses the same bottom-left placement as ExitScreen.
			buttonRects[0] = new Rect(5, MainCanvas.screenHeight - h + 5,
					w, h);

		}
		if (Resources.sprites[29] != null) {
			iconBottom = new LayerSprite(Resources.sprites[29]);
			int w = Resources.sprites[29].getWidth();
			int h = Resources.sprites[29].getHeight();

			// The label rectangle is offset from the button, so it reads buttonRects[0], which
			// only the sprite 28 block above fills.
			iconBottomRect = new Rect(
					buttonRects[0].x + MainMenuScreen.labelGap,
					buttonRects[0].y + MainMenuScreen.labelTop, w, h);
		}
		int gap;
		int imgW, imgH;
		if (Resources.images[1] != null) {
			imgW = Resources.images[1].getWidth();
			imgH = Resources.images[1].getHeight();
		} else {
			// Without the image, a half-screen box is still reserved and laid out, though paint
			// then draws nothing inside it.
			imgW = MainCanvas.screenWidth >> 1;
			imgH = MainCanvas.screenHeight >> 1;
		}

		if (Resources.useSystemFont) {
			// Splits the grid height left after the image and two text lines by three; with a 200
			// px grid, a 100 px image and a 16 px font the gap is (200 - 100 - 32) / 3 = 22, used
			// above the image and between image and title, leaving 24 px below the version.
			gap = (MainMenuScreen.gridArea.height - imgH - (Font
					.getDefaultFont().getHeight() << 1)) / 3;
		} else {
			textRenderer = Resources.fonts[0];
			gap = (MainMenuScreen.gridArea.height - imgH - (textRenderer
					.getHeight() << 1)) / 3;
		}

		imageRect = new Rect((MainCanvas.screenWidth - imgW) >> 1,
				MainMenuScreen.gridArea.y + gap, imgW, imgH);

		if (Resources.useSystemFont) {
			titleRect = new Rect((MainCanvas.screenWidth - Font
					.getDefaultFont().stringWidth(title)) >> 1, imageRect
					.bottom() + gap, Font.getDefaultFont().stringWidth(
					title), Font.getDefaultFont().getHeight());

			// The version line starts at the title's bottom edge, with no gap between the two
			// lines.
			versionRect = new Rect((MainCanvas.screenWidth - Font
					.getDefaultFont().stringWidth(version)) >> 1, titleRect
					.bottom(), Font.getDefaultFont().stringWidth(version),
					Font.getDefaultFont().getHeight());
		} else {
			titleRect = new Rect((MainCanvas.screenWidth - textRenderer
					.stringWidth(title)) >> 1, imageRect.bottom() + gap,
					textRenderer.stringWidth(title), textRenderer.getHeight());

			versionRect = new Rect((MainCanvas.screenWidth - textRenderer
					.stringWidth(version)) >> 1, titleRect.bottom(),
					textRenderer.stringWidth(version), textRenderer.getHeight());

		}
	}

	/**
	 * Called when buttons and icons need to be unloaded from memory.
	 */
	public final void release() {
		int i;

		for (i = 0; i < buttonRects.length; i++) {
			buttonRects[i] = null;
		}

		if (iconTop != null) {
			iconTop.dispose();
		}
		if (iconBottom != null) {
			iconBottom.dispose();
		}
		// Unloading follows load: image 1 in every case, font 0 only when the bitmap font was
		// loaded.
		Resources.unloadImage(1);

		if (!Resources.useSystemFont) {
			Resources.unloadFont(0);
			textRenderer = null;
		}
	}

	public final void onHide() {
	}

	public final void handleInput() {
		if (MainCanvas.soundManager.isEnabled()) {
			MainCanvas.soundManager.play(0, -1);
		}
	}

	public final void update(long delta) {
	}

	/**
	 * Translates key input to a menu commands.
	 */
	public final void keyPressed(int keyCode) {
		// Only the left soft key acts here; any other key just triggers a repaint.
		if (Input.isLeftSoftKey(keyCode)) {
			game.switchScreen(new MainMenuScreen(game));
		}
		game.repaint();
	}

	/**
	 * Draws background, icons and text.
	 */
	public final void paint(Graphics g) {
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		g.setColor(0x00000000);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		MainMenuScreen.drawBoard(g, true);
		MainMenuScreen.drawCornerIcons(g, true, false, false);

		if (Resources.images[1] != null) {
			g.drawImage(Resources.images[1], imageRect.x, imageRect.y,
					Graphics.TOP | Graphics.LEFT);
		}

		if (Resources.useSystemFont) {
			g.setFont(Font.getDefaultFont());
			g.setColor(0x888888);
			g.drawString(title, titleRect.x, titleRect.y, Graphics.TOP
					| Graphics.LEFT);
			g.drawString(version, versionRect.x, versionRect.y, Graphics.TOP
					| Graphics.LEFT);
		} else {
			// textRenderer is null before load and after release, so the check keeps the bitmap
			// text from being drawn then.
			if (textRenderer != null) {
				textRenderer.drawString(g, title, titleRect);
				textRenderer.drawString(g, version, versionRect);
			}
		}

		if (iconTop != null) {
			iconTop.drawFrame(g, 0, buttonRects[0]);
		}
		if (iconBottom != null) {
			iconBottom.drawFrame(g, 2, iconBottomRect);
		}
	}

	/**
	 * Handles pointer press event.
	 */
	public final void pointerPressed(int x, int y) {
		int i;

		// Every branch sends -6. keyPressed acts only on codes that Input.isLeftSoftKey accepts.
		for (i = 0; i < buttonRects.length; i++) {
			if (buttonRects[i].contains(x, y)) {
				selected = i;
				switch (selected) {
				case 0:
					game.keyPressed(-6);
					break;
				default:
					game.keyPressed(-6);
				}
			}
		}
	}

	public final void pointerDragged(int x, int y) {
		// Leaving the button while it is pressed clears the key in Input, so keyReleased forwards
		// nothing for that tap.
		if (!buttonRects[selected].contains(x, y)) {
			switch (selected) {
			case 0:
				Input.clear(-6);
				break;
			default:
				Input.clear(-6);
			}

		}
	}

	public final void keyReleased(int keyCode) {
		// Both branches do the same thing: the release is forwarded only while Input still reports
		// the key down, whatever keyCode arrived.
		switch (selected) {
		case 0:
			if (Input.isKeyDown(-6)) {
				game.keyReleased(-6);
			}
			break;
		default:
			if (Input.isKeyDown(-6)) {
				game.keyReleased(-6);
			}
		}
	}
}
