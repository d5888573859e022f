/*
 * Draws and drives the main menu: a tiled board with a title and logo, an inner grid with corner
 * icons, four central buttons, and two bottom-corner buttons for sound and exit. layoutBoard()
 * writes the board, title, logo and grid rectangles into static fields, and the static drawBoard()
 * and drawCornerIcons() read them. The corner-icon rectangles are set only in load(), so load()
 * must run first. keyPressed() moves selectedIndex between buttons 0 to 3 through
 * updateSelection(), which re-places those buttons and starts a short wobble that update() plays
 * one step at a time. Touch input is turned into key codes sent to the canvas, so pointer and key
 * paths end in the same keyPressed() branches.
 */
package sk.minotra.menu;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import sk.minotra.ConfigHolder;
import sk.minotra.Resources;
import sk.minotra.MainCanvas;
import sk.minotra.SettingsStore;
import sk.minotra.enemy.GameState;
import sk.minotra.game.Preloader;
import sk.minotra.graphics.LayerSprite;

public final class MainMenuScreen implements Screen {
	private MainCanvas canvas;
	/**
	 * Slots 0 to 2 are drawn from frames 0 to 2 of sprites[0], slot 3 is image 57, slot 4 is the
	 * bottom-left button sent as key -6, and slot 5 is the bottom-right button sent as key -7.
	 */
	private sk.minotra.util.Rect[] buttons = new sk.minotra.util.Rect[6];
	/**
	 * Shared across instances: 0 is the button strip, 1 the board tile, 2 the corner button, 3 the
	 * labels and 4 the grid tile; load() fills only slots that are null.
	 */
	public static LayerSprite[] sprites = new LayerSprite[5];
	public static sk.minotra.util.Rect boardArea;
	public static int boardColumns;
	private static int boardRows;
	public static sk.minotra.util.Rect titleArea;
	public static sk.minotra.util.Rect gridArea;
	public static int cellColumns;
	public static int cellRows;
	private static sk.minotra.util.Rect cursorArea;
	private static sk.minotra.util.Rect logoArea;
	private sk.minotra.util.Rect soundLabelArea;
	private sk.minotra.util.Rect exitLabelArea;
	public static int labelTop = 0;
	public static int labelInsetX = 0;
	public static int labelGap = 0;
	/**
	 * Static, so the Preloader is created only once per run, however many times the menu is
	 * loaded.
	 */
	private static boolean preloaded = false;
	/**
	 * Starts on button 3, which is also where the default case of keyPressed() brings the
	 * selection back.
	 */
	private int selectedIndex = 3;
	public static boolean leaderboardPending = false;
	private static sk.minotra.util.Rect topLeftIcon;
	private static sk.minotra.util.Rect topRightIcon;
	private static sk.minotra.util.Rect bottomLeftIcon;
	private static sk.minotra.util.Rect bottomRightIcon;
	private boolean animating = false;
	private int frameDelay = 1;
	private int frameCounter = 0;
	private int animationStep = 0;
	/**
	 * Each entry is a one-pixel diagonal move applied in update(); the four moves add up to zero,
	 * so the button ends where it started.
	 */
	private int[] animationDirections = new int[]{0, 1, 2, 3};

	public MainMenuScreen(MainCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * Loads all of the necessary resources and calculates the size of the game grid. 
	 */
	public final void load() {
		// Images 60 to 63 are optional corner icons; each is checked for null before use.
		Resources.loadImages(new int[]{51, 57, 2, 3, 60, 61, 62, 63});
		Resources.loadSprites(new int[]{30, 33, 28, 29, 40});
		if(sprites[0] == null) {
			sprites[0] = new LayerSprite(Resources.sprites[40]);
		}
		if(sprites[1] == null) {
			sprites[1] = new LayerSprite(Resources.sprites[30]);
		}
		if(sprites[4] == null) {
			sprites[4] = new LayerSprite(Resources.sprites[33]);
		}
		if(sprites[2] == null) {
			sprites[2] = new LayerSprite(Resources.sprites[28]);
		}
		if(sprites[3] == null) {
			sprites[3] = new LayerSprite(Resources.sprites[29]);
		}
		Resources.loadFont(0);
		// Layout is computed only when these resources are present, so buttons, cursorArea and the
		// icon rectangles stay unset otherwise.
		if(sprites[0] != null && Resources.images[57] != null && sprites[2] != null && Resources.images[3] != null) {
			if(MainCanvas.screenHeight <= 168) {
				MainCanvas.lineSpacing = -3;
			}
			int cellWidth = sprites[0].getWidth();
			int cellHeight = sprites[0].getHeight();
			int width = Resources.images[57].getWidth();
			int height = Resources.images[57].getHeight();
			this.buttons[1] = new sk.minotra.util.Rect(0, 0, cellWidth, cellHeight);
			this.buttons[2] = new sk.minotra.util.Rect(0, 0, cellWidth, cellHeight);
			this.buttons[0] = new sk.minotra.util.Rect(0, 0, cellWidth, cellHeight);
			this.buttons[3] = new sk.minotra.util.Rect(0, 0, width, height);
			// The board must hold two play-button heights, one row of small buttons and an eighth
			// of the play button's height as a gap; with 40-pixel play and 30-pixel small buttons
			// that is 80 + 30 + 5 = 115.
			layoutBoard(height * 2 + cellHeight + (this.buttons[3].height >> 3));
			width = sprites[2].getWidth();
			height = sprites[2].getHeight();
			// The bottom-corner buttons sit 5 pixels in from the side and extend 5 pixels below
			// the screen's bottom edge.
			this.buttons[4] = new sk.minotra.util.Rect(5, MainCanvas.screenHeight - height + 5, width, height);
			this.buttons[5] = new sk.minotra.util.Rect(MainCanvas.screenWidth - width - 5, MainCanvas.screenHeight - height + 5, width, height);
			labelTop = sprites[2].getHeight() >> 3;
			labelInsetX = sprites[2].getWidth() >> 4;
			labelGap = sprites[2].getWidth() >> 2;
			// Label rectangles sit inside their buttons, offset by fractions of the button
			// sprite's size.
			this.soundLabelArea = new sk.minotra.util.Rect(this.buttons[4].x + labelGap, this.buttons[4].y + labelTop, sprites[3].getWidth(), sprites[3].getHeight());
			this.exitLabelArea = new sk.minotra.util.Rect(this.buttons[5].x + labelInsetX, this.buttons[5].y + labelTop, sprites[3].getWidth(), sprites[3].getHeight());
			cursorArea = new sk.minotra.util.Rect(0, 0, Resources.images[3].getWidth(), Resources.images[3].getHeight());
			int gridCellWidth = sprites[4].getWidth();
			int gridCellHeight = sprites[4].getHeight();
			int iconWidth;
			int iconHeight;
			if(Resources.images[60] != null) {
				iconWidth = Resources.images[60].getWidth();
				iconHeight = Resources.images[60].getHeight();
				// Each corner icon is inset by a quarter of a grid tile from its corner of
				// gridArea.
				topLeftIcon = new sk.minotra.util.Rect(gridArea.x + (gridCellWidth >> 2), gridArea.y + (gridCellHeight >> 2), iconWidth, iconHeight);
			}
			if(Resources.images[61] != null) {
				iconWidth = Resources.images[61].getWidth();
				iconHeight = Resources.images[61].getHeight();
				topRightIcon = new sk.minotra.util.Rect(gridArea.right() - (gridCellWidth >> 2) - iconWidth, gridArea.y + (gridCellHeight >> 2), iconWidth, iconHeight);
			}
			if(Resources.images[62] != null) {
				iconWidth = Resources.images[62].getWidth();
				iconHeight = Resources.images[62].getHeight();
				bottomLeftIcon = new sk.minotra.util.Rect(gridArea.x + (gridCellWidth >> 2), gridArea.bottom() - (gridCellHeight >> 2) - iconHeight, iconWidth, iconHeight);
			}
			if(Resources.images[63] != null) {
				iconWidth = Resources.images[63].getWidth();
				iconHeight = Resources.images[63].getHeight();
				bottomRightIcon = new sk.minotra.util.Rect(gridArea.right() - (gridCellWidth >> 2) - iconWidth, gridArea.bottom() - (gridCellHeight >> 2) - iconHeight, iconWidth, iconHeight);
			}
			// Places buttons 0 to 3 and the cursor; until this runs they all sit at 0,0.
			this.updateSelection();
		}
		if(!preloaded) {
			preloaded = true;
			// The Preloader object is not kept; only its construction is needed.
			new Preloader();
		}

	}

	public final void release() {
		// Frees only image 57 and the button strip; the board, grid, corner and label sprites
		// stay, so the static board layout and drawBoard() keep their sprites. load() recreates
		// sprites[0] because it is set to null here.
		Resources.unloadImage(57);
		Resources.unloadSprites(new int[]{40});
		if(sprites[0] != null) {
			sprites[0].dispose();
			sprites[0] = null;
		}

	}

	public final void onHide() {
	}

	public final void handleInput() {
		// Starts sound 0 with argument -1 while sound is enabled, the same call keyPressed() makes
		// when sound is switched on.
		if(MainCanvas.soundManager.isEnabled()) {
			MainCanvas.soundManager.play(0, -1);
		}

	}

	/**
	 * Calculates the position of the game grid.
	 * @param contentHeight height of the content the board has to hold, or 0 to fill the screen
	 */
	public static void layoutBoard(int contentHeight) {
		// Needs the board tile, the title image and the grid sprite; without them every static
		// area keeps its previous value.
		if(Resources.sprites[30] != null && Resources.images[51] != null && Resources.sprites[33] != null) {
			int cellWidth = Resources.sprites[30].getWidth();
			int cellHeight = Resources.sprites[30].getHeight();
			if(contentHeight != 0) {
				// Rows cover the content plus the title and two more rows; for example, 115 of
				// content, a 20-pixel title and 32-pixel tiles give (115 + 20) / 32 + 2 = 6.
				boardRows = (contentHeight + Resources.images[51].getHeight()) / cellHeight + 2;
			} else if(Resources.sprites[28] != null) {
				boardRows = (MainCanvas.screenHeight - Resources.sprites[28].getHeight()) / cellHeight;
			} else {
				boardRows = MainCanvas.screenHeight / cellHeight;
			}
			// A screen-sized content height on a screen 128 or less wide gets one extra column to
			// cover the rounding gap.
			if(MainCanvas.screenWidth <= 128 && contentHeight == MainCanvas.screenHeight) {
				boardColumns = MainCanvas.screenWidth / cellWidth + 1;
			} else {
				boardColumns = MainCanvas.screenWidth / cellWidth;
			}
			int top;
			if(Resources.sprites[28] != null) {
				// The board is centred in the height left above the corner-button sprite; with a
				// 320-pixel screen, a 40-pixel corner sprite and six 32-pixel rows, top = (320 -
				// 40 - 192) >> 1 = 44.
				top = (MainCanvas.screenHeight - Resources.sprites[28].getHeight() - boardRows * cellHeight) >> 1;
			} else {
				// The shift binds after the subtraction, so this halves the whole leftover height.
				top = MainCanvas.screenHeight - boardRows * cellHeight >> 1;
			}

			if(top < 0) {
				// If the rows do not fit, the board is cut to as many rows as fit the full screen
				// and centred again.
				boardRows = MainCanvas.screenHeight / cellHeight;
				top = MainCanvas.screenHeight - boardRows * cellHeight >> 1;
			}

			// The following size-specific adjustments may make the board wider or taller than the
			// screen; offsetX then goes negative and the board overhangs both sides equally.
			if(MainCanvas.screenWidth <= 176 && MainCanvas.screenWidth > 128) {
				boardColumns++;
			}

			if(MainCanvas.screenHeight <= 176) {
				top = -2;
			}

			if(Resources.alternativeLayout) {
				if(MainCanvas.screenWidth <= 128) {
					boardRows++;
				}

				if(MainCanvas.screenHeight >= 260 && MainCanvas.screenHeight <= 320) {
					boardColumns++;
				}
			}

			int offsetX = MainCanvas.screenWidth - boardColumns * cellWidth >> 1;
			boardArea = new sk.minotra.util.Rect(offsetX, top, cellWidth * boardColumns, cellHeight * boardRows);
			titleArea = new sk.minotra.util.Rect(MainCanvas.screenWidth - Resources.images[51].getWidth() >> 1, boardArea.y + (Resources.sprites[30].getHeight() - Resources.images[51].getHeight() >> 1), Resources.images[51].getWidth(), Resources.images[51].getHeight());
			if(Resources.images[2] != null) {
				logoArea = new sk.minotra.util.Rect(MainCanvas.screenWidth - Resources.images[2].getWidth() >> 1, titleArea.y + (titleArea.height - Resources.images[2].getHeight() >> 1), Resources.images[2].getWidth(), Resources.images[2].getHeight());
			}

			// The inner grid uses the grid tile from sprites[4], so load() must have created that
			// sprite before this runs.
			cellWidth = sprites[4].getWidth();
			cellHeight = sprites[4].getHeight();
			cellColumns = boardArea.width / cellWidth;
			// Grid rows fill only the height below the title, and leftover pixels in each
			// direction are split evenly to centre the grid under the title.
			cellRows = (boardArea.height - titleArea.height) / cellHeight;
			offsetX = boardArea.width - cellWidth * cellColumns >> 1;
			int offsetY = boardArea.bottom() - titleArea.bottom() - cellHeight * cellRows >> 1;
			gridArea = new sk.minotra.util.Rect(boardArea.x + offsetX, titleArea.bottom() + offsetY, cellWidth * cellColumns, cellHeight * cellRows);
		}

	}

	/**
	 * Nudges the selected button along a small diamond path after a selection change.
	 */
	public final void update(long time) {
		// Each step waits frameDelay + 1 calls; with frameDelay 1, the moves happen on calls 2, 4,
		// 6 and 8, and animation stops after the fourth.
		if(this.animating) {
			if(this.frameCounter < this.frameDelay) {
				this.frameCounter++;
			} else {
				switch(this.animationDirections[this.animationStep]) {
				case 0:
					this.buttons[this.selectedIndex].x--;
					this.buttons[this.selectedIndex].y--;
					break;
				case 1:
					this.buttons[this.selectedIndex].x--;
					this.buttons[this.selectedIndex].y++;
					break;
				case 2:
					this.buttons[this.selectedIndex].x++;
					this.buttons[this.selectedIndex].y++;
					break;
				case 3:
					this.buttons[this.selectedIndex].x++;
					this.buttons[this.selectedIndex].y--;
					break;
				default:
					break;
				}

				this.animationStep++;
				this.frameCounter = 0;
			}

			if(this.animationStep == 4) {
				this.animating = false;
			}

			// Repaints on every call while animating, including the waiting calls.
			this.canvas.repaint();
		}

	}

	public final void keyPressed(int keyCode) {
		int key = keyCode;
		// The sound toggle is written to SettingsStore and saved through record store 1 right
		// away, so the choice persists.
		if(sk.minotra.util.Input.isLeftSoftKey(keyCode)) {
			if(MainCanvas.soundManager.isEnabled()) {
				MainCanvas.soundManager.setEnabled(false);
				MainCanvas.soundManager.stop();
			} else {
				MainCanvas.soundManager.setEnabled(true);
				MainCanvas.soundManager.play(0, -1);
			}
			SettingsStore.soundEnabled = MainCanvas.soundManager.isEnabled();
			ConfigHolder.recordStores[1].save();
		} else if(sk.minotra.util.Input.isRightSoftKey(key)) {
			this.canvas.switchScreen(new ExitScreen(this.canvas));
		} else {
			// Each case maps a direction action to the next selected button, and action 5 opens
			// that button's screen; button 1 acts only when portalEnabled is set.
			switch(this.selectedIndex) {
			case 0:
				if(sk.minotra.util.Input.isAction(2, key)) {
					this.selectedIndex = 3;
					this.updateSelection();
				} else if(sk.minotra.util.Input.isAction(4, key)) {
					this.selectedIndex = 1;
					this.updateSelection();
				} else if(sk.minotra.util.Input.isAction(3, key)) {
					this.selectedIndex = 3;
					this.updateSelection();
				} else if(sk.minotra.util.Input.isAction(5, key)) {
					this.canvas.switchScreen(new ListScreen(this.canvas));
				}
				break;
			case 1:
				if(sk.minotra.util.Input.isAction(2, key)) {
					this.selectedIndex = 3;
					this.updateSelection();
				} else if(sk.minotra.util.Input.isAction(4, key)) {
					this.selectedIndex = 2;
					this.updateSelection();
				} else if(sk.minotra.util.Input.isAction(3, key)) {
					this.selectedIndex = 0;
					this.updateSelection();
				} else if(sk.minotra.util.Input.isAction(5, key) && MainCanvas.portalEnabled) {
					MainCanvas.loadLeaderboard();
					leaderboardPending = true;
					this.canvas.switchScreen(new TextListScreen(this.canvas));
				}
				break;
			case 2:
				if(sk.minotra.util.Input.isAction(2, key)) {
					this.selectedIndex = 3;
					this.updateSelection();
				} else if(sk.minotra.util.Input.isAction(4, key)) {
					this.selectedIndex = 3;
					this.updateSelection();
				} else if(sk.minotra.util.Input.isAction(3, key)) {
					this.selectedIndex = 1;
					this.updateSelection();
				} else if(sk.minotra.util.Input.isAction(5, key)) {
					this.canvas.switchScreen(new SplashScreen(this.canvas));
				}
				break;
			case 3:
				if(sk.minotra.util.Input.isAction(1, key)) {
					this.selectedIndex = 1;
					this.updateSelection();
				} else if(sk.minotra.util.Input.isAction(4, key)) {
					this.selectedIndex = 2;
					this.updateSelection();
				} else if(sk.minotra.util.Input.isAction(3, key)) {
					this.selectedIndex = 0;
					this.updateSelection();
				} else if(sk.minotra.util.Input.isAction(5, key)) {
					// Menu images and sprites are freed before leaving for the game. When record
					// store 0 does not exist yet, it is created and the game state is reset before
					// going straight to GameScreen; otherwise MenuScreen opens.
					Resources.unloadImages(new int[]{51, 57, 3, 2});
					Resources.unloadSprites(new int[]{30, 33, 28, 29, 40});
					ConfigHolder.openConfigStore();
					if(!ConfigHolder.recordStores[0].exists()) {
						ConfigHolder.recordStores[0].create();
						GameState.reset();
						this.canvas.switchScreen(new GameScreen(this.canvas, true));
					} else {
						this.canvas.switchScreen(new MenuScreen(this.canvas, true));
					}
				}
				break;
			default:
				// After a touch on a corner button, a key brings the selection back to play.
				this.selectedIndex = 3;
				this.updateSelection();
			}
		}

		this.canvas.repaint();
	}

	private void updateSelection() {
		// Stops any running wobble first; recomputing every position below also undoes a partly
		// applied one.
		this.animating = false;
		if(MainCanvas.screenWidth <= 128) {
			// On screens 128 or less wide, fixed values are used: the play button sits 13 pixels
			// above the grid centre and buttons 0 and 2 overlap it by 10 pixels.
			this.buttons[3].x = MainCanvas.screenWidth - this.buttons[3].width >> 1;
			if(gridArea != null) {
				this.buttons[3].y = gridArea.centerY() - 13;
			} else {
				this.buttons[3].y = (MainCanvas.screenHeight >> 1) - 13;
			}

			this.buttons[1].x = MainCanvas.screenWidth - this.buttons[1].width >> 1;
			this.buttons[1].y = this.buttons[3].y - this.buttons[1].height;
			this.buttons[2].x = this.buttons[3].right() - 10;
			this.buttons[2].y = this.buttons[1].centerY();
			this.buttons[0].x = this.buttons[3].x - this.buttons[0].width + 10;
			this.buttons[0].y = this.buttons[1].centerY();
		} else {
			// Elsewhere the gap is an eighth of the play button's height, for example 5 for a
			// 40-pixel image. Button 1 sits centred above the play button, and buttons 0 and 2
			// overlap its sides at button 1's centre height.
			int spacing = this.buttons[3].height >> 3;
			this.buttons[3].x = MainCanvas.screenWidth - this.buttons[3].width >> 1;
			if(gridArea != null) {
				this.buttons[3].y = gridArea.centerY() - spacing;
			} else {
				this.buttons[3].y = (MainCanvas.screenHeight >> 1) - spacing;
			}

			this.buttons[1].x = MainCanvas.screenWidth - this.buttons[1].width >> 1;
			this.buttons[1].y = this.buttons[3].y - spacing - this.buttons[1].height;
			this.buttons[2].x = this.buttons[3].right() - spacing;
			this.buttons[2].y = this.buttons[1].centerY();
			this.buttons[0].x = this.buttons[3].x - this.buttons[0].width + spacing;
			this.buttons[0].y = this.buttons[1].centerY();
		}

		// With the pointer down, the cursor is not drawn, so it is not moved and no wobble starts.
		if(!MainCanvas.pointerDown) {
			cursorArea.x = this.buttons[this.selectedIndex].centerX();
			cursorArea.y = this.buttons[this.selectedIndex].centerY();
			this.animating = true;
			this.frameCounter = 0;
			this.animationStep = 0;
		}

	}

	/**
	 * Draws the icons located in the corners of the grid area.
	 * @param drawTopLeft whether to draw the top-left icon
	 * @param drawBottomLeft whether to draw the bottom-left icon
	 * @param drawBottomRight whether to draw the bottom-right icon
	 */
	public static void drawCornerIcons(Graphics graphics, boolean drawTopLeft, boolean drawBottomLeft, boolean drawBottomRight) {
		if(Resources.images[60] != null && drawTopLeft) {
			// The icon rectangles are set in load(), so that must run first.
			graphics.drawImage(Resources.images[60], topLeftIcon.x, topLeftIcon.y, Graphics.TOP | Graphics.LEFT);
		}

		// Unlike the other three, the top-right icon has no flag and is drawn whenever its image
		// is loaded.
		if(Resources.images[61] != null) {
			graphics.drawImage(Resources.images[61], topRightIcon.x, topRightIcon.y, Graphics.TOP | Graphics.LEFT);
		}

		if(Resources.images[62] != null && drawBottomLeft) {
			graphics.drawImage(Resources.images[62], bottomLeftIcon.x, bottomLeftIcon.y, Graphics.TOP | Graphics.LEFT);
		}

		if(Resources.images[63] != null && drawBottomRight) {
			graphics.drawImage(Resources.images[63], bottomRightIcon.x, bottomRightIcon.y, Graphics.TOP | Graphics.LEFT);
		}

	}
	
	/**
	 * Draws the main menu screen items, including menu buttons and other ui elements.
	 */
	public final void paint(Graphics graphics) {
		graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		graphics.setColor(0);
		graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		drawBoard(graphics, true);
		drawCornerIcons(graphics, true, true, true);
		// Buttons, cursor and corner controls are drawn only when portalEnabled is off, or once
		// portalReturned is set.
		if(!MainCanvas.portalEnabled || MainCanvas.portalReturned) {
			for(int i = 0; i < 3; ++i) {
				if(sprites[0] != null) {
					sprites[0].drawFrame(graphics, i, this.buttons[i]);
				}
			}

			if(Resources.images[57] != null) {
				graphics.drawImage(Resources.images[57], this.buttons[3].x, this.buttons[3].y, Graphics.TOP | Graphics.LEFT);
			}

			if(!MainCanvas.pointerDown && Resources.images[3] != null) {
				graphics.drawImage(Resources.images[3], cursorArea.x, cursorArea.y, Graphics.TOP | Graphics.LEFT);
			}

			if(MainCanvas.soundManager.isEnabled()) {
				if(sprites[2] != null) {
					sprites[2].drawFrame(graphics, 0, this.buttons[4]);
				}

				if(sprites[3] != null) {
					sprites[3].drawFrame(graphics, 5, this.soundLabelArea);
				}
			} else {
				if(sprites[2] != null) {
					sprites[2].drawFrame(graphics, 0, this.buttons[4]);
				}

				if(sprites[3] != null) {
					sprites[3].drawFrame(graphics, 4, this.soundLabelArea);
				}
			}

			if(sprites[2] != null) {
				sprites[2].drawFrame(graphics, 1, this.buttons[5]);
			}

			if(sprites[3] != null) {
				sprites[3].drawFrame(graphics, 3, this.exitLabelArea);
			}

		}
	}
	
    /**
     * Draws the game board.
     * @param g <CODE>Graphics</CODE> instance of the menu screen.
     * @param drawLogo whether to draw the logo image
     */
    public static void drawBoard(Graphics g, boolean drawLogo) {
        // Without the board tile, a flat filled and outlined rectangle stands in; the grid below
        // falls back the same way.
        if (Resources.sprites[30] == null) {
            g.setColor(0x995300);
            g.fillRect(boardArea.x, boardArea.y, boardArea.width, boardArea.height);
            g.drawRect(boardArea.x, boardArea.y, boardArea.width, boardArea.height);
        } else {
            // Uses the areas set by layoutBoard(), which must have run before any caller draws.
            sprites[1].drawTiled(g, boardArea);
        }

        if (Resources.images[51] != null) {
            g.drawImage(Resources.images[51], titleArea.x, titleArea.y, Graphics.TOP | Graphics.LEFT);
        }

        if (Resources.images[2] != null && drawLogo) {
            g.drawImage(Resources.images[2], logoArea.x, logoArea.y, Graphics.TOP | Graphics.LEFT);
        }

        if (Resources.sprites[33] == null) {
            g.setColor(0xe8b877);
            g.fillRect(gridArea.x, gridArea.y, gridArea.width, gridArea.height);
            g.drawRect(gridArea.x, gridArea.y, gridArea.width, gridArea.height);

        } else {
            sprites[4].drawTiled(g, gridArea);
        }
    }

	public final void pointerPressed(int x, int y) {
		// Every button is tested; each hit sets selectedIndex and sends the mapped key to the
		// canvas, so the corner buttons reach the soft-key branches of keyPressed() and the others
		// send KEY_NUM5.
		for(int i = 0; i < this.buttons.length; ++i) {
			if(this.buttons[i].contains(x, y)) {
				this.selectedIndex = i;
				switch(this.selectedIndex) {
				case 4:
					this.canvas.keyPressed(-6);
					break;
				case 5:
					this.canvas.keyPressed(-7);
					break;
				default:
					this.canvas.keyPressed(Canvas.KEY_NUM5);
				}
			}
		}

	}

	public final void pointerDragged(int x, int y) {
		// Dragging off the pressed button clears the key that the press sent, which is chosen from
		// selectedIndex the same way.
		if(!this.buttons[this.selectedIndex].contains(x, y)) {
			switch(this.selectedIndex) {
			case 4:
				sk.minotra.util.Input.clear(-6);
				break;
			case 5:
				sk.minotra.util.Input.clear(-7);
				break;
			default:
				sk.minotra.util.Input.clear(Canvas.KEY_NUM5);
			}
		}

	}

	public final void keyReleased(int keyCode) {
		// Only a key that is still held is released through the canvas, so a press cancelled by
		// dragging sends no release.
		switch(this.selectedIndex) {
		case 4:
			if(sk.minotra.util.Input.isKeyDown(-6)) {
				this.canvas.keyReleased(-6);
			}
			break;
		case 5:
			if(sk.minotra.util.Input.isKeyDown(-7)) {
				this.canvas.keyReleased(-7);
			}
			break;
		default:
			if(sk.minotra.util.Input.isKeyDown(Canvas.KEY_NUM5)) {
				this.canvas.keyReleased(Canvas.KEY_NUM5);
			}
		}

	}
}
