/*
 * Shop screen where the player steps through a fixed table of 11 purchasable levels, buys star
 * upgrades with coins, and views a list of coin packs. The table, the selected index and the
 * transition flag are static, so they outlive any one ShopScreen instance. init must run before
 * any paint method or refreshTexts, because those read the rects, sprites and fonts it creates.
 * refreshTexts rebuilds every string and text-dependent position for the current selectedIndex.
 * paintScreen, paintDetails and paintPrices each draw one view from that state. upgradeCurrent
 * spends coins on the selected item, and saveProgress copies star levels out to Clock.levelStars.
 */
package sk.minotra.enemy;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import sk.minotra.ConfigHolder;
import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.util.Rand;
import sk.minotra.util.Rect;
import sk.minotra.graphics.BitmapFont;
import sk.minotra.graphics.LayerSprite;
import sk.minotra.text.TextBox;
import sk.minotra.menu.MainMenuScreen;
import sk.minotra.menu.MenuScreen;

/**
 * Layout is computed once in init from screen size and font mode; painting then reads rects by
 * fixed index.
 */
public final class ShopScreen {

 /**
  * Coin pack sizes, indexed by optionIndex in addCoins and by row in paintPrices; the four entries
  * match the four rows rects[26] to rects[29].
  */
 private static final int[] coinAmounts = { 10000,
   25000, 60000, 100000 };
 /**
  * Price of each star stage, indexed by an item's current level: a level 0 item costs 10000, level
  * 1 costs 15000 and level 2 costs 50000.
  */
 public static final int[] stageScores = { 10000, 15000,
   50000 };
 /**
  * Price strings paired by index with coinAmounts; shown only when the portal is disabled.
  */
 private final String[] prices = { "0.99", "1.99",
   "2.99", "4.99" };
 /**
  * Per-level labels, rebuilt from text entries on each refreshTexts and indexed by the item's
  * level, 0 to 2.
  */
 private String[] labels;
 /**
  * Layout slots, filled by init and cleared by release. Indices 25 and 32 are never assigned.
  * rects[37] is set only when a font for the heading exists, and rects[38] only when the portal
  * has a first offer.
  */
 public Rect[] rects = new Rect[39];
 private Rect rightRect;
 private Rect leftRect;
 private Rect coinRect;
 /**
  * True until init finishes and again after release; paintDetails draws nothing while it is set.
  */
 private boolean hidden = true;
 /**
  * While true, the constructor rebuilds texts at once, nextLevel and previousLevel do nothing, and
  * paintDetails hides the buy button, progress text and values; saveProgress clears it.
  */
 public static boolean inTransition = false;
 /**
  * Sprite slots filled by init at fixed indices; release disposes each non-null one.
  */
 public LayerSprite[] sprites = new LayerSprite[21];
 /**
  * Index into items, kept in 0 to 10 by nextLevel and previousLevel, which wrap around.
  */
 public static int selectedIndex;
 /**
  * Horizontal spacing between the three star slots, a quarter of the star sprite width.
  */
 private int gap;
 /**
  * Raised one step per advanceAnim call. At 10 the multiplier and highlight appear, and at 20
  * updateAnimation returns it to 0.
  */
 private int animState = 0;
 /**
  * Selected coin pack row, 0 to 3; it chooses both the row the coin marker sits on and the amount
  * addCoins grants.
  */
 public int optionIndex = 0;
 private BitmapFont boldFont;
 private BitmapFont regularFont;
 private BitmapFont fallbackFont;
 public static int lastLevel;
 /**
  * Shared level table, built by the first constructor and kept across instances. Items 0 to 7
  * carry stars; 8 to 10 are bonus items.
  */
 public static LevelItem[] items = new LevelItem[11];
 /**
  * Text drawn over the multiplier image in rects[22].
  */
 private String multiplierLabel = "3X";
 /**
  * Levels a bonus item (id 8 or more) gains per purchase in upgradeCurrent.
  */
 public static int upgradeStep = 3;
 private TextBox infoText = null;
 private TextBox titleText = null;
 private TextBox hintText = null;
 /**
  * Vertical space between coin pack rows, set in init from the board height.
  */
 private int rowSpacing;
 private String coinsText;
 private String progressText;
 private String bottomText;
 private Rect backgroundRect;
 private String heading;
 /**
  * Set by every constructor so that paintScreen sets its info text once, on the next frame.
  */
 private static boolean firstFrame = true;
 /**
  * Pixels rects[17] moves on each updateAnimation call while animState is 10.
  */
 private int scrollSpeed = 1;
 private String valueText;
 private String levelText;
 /**
  * Reused buffer for the info text, emptied before each use in refreshTexts.
  */
 private StringBuffer textBuffer = new StringBuffer();
 /**
  * Only width and height are used; paintDetails draws the box at the info text origin rects[20]
  * with the size refreshTexts gives it.
  */
 private Rect highlightRect;

 /**
  * Fills the shared table when it is still empty, then resets the first-frame flag.
  */
 public ShopScreen() {
  // Tests only the slot at selectedIndex. On the first construction that slot is 0 and empty, so
  // all 11 items are created together. Each name comes from every fourth text entry, 8 to 48.
  // Items 0 to 7 start at stageScores[0]; the bonus items cost 25000, 10000 and 15000.
  if (items[selectedIndex] == null) {
   items[0] = new LevelItem(0, Resources.texts[0]
     .getText(8), stageScores[0]);
   items[1] = new LevelItem(1, Resources.texts[0]
     .getText(12), stageScores[0]);
   items[2] = new LevelItem(2, Resources.texts[0]
     .getText(16), stageScores[0]);
   items[3] = new LevelItem(3, Resources.texts[0]
     .getText(20), stageScores[0]);
   items[4] = new LevelItem(4, Resources.texts[0]
     .getText(24), stageScores[0]);
   items[5] = new LevelItem(5, Resources.texts[0]
     .getText(28), stageScores[0]);
   items[6] = new LevelItem(6, Resources.texts[0]
     .getText(32), stageScores[0]);
   items[7] = new LevelItem(7, Resources.texts[0]
     .getText(36), stageScores[0]);
   items[8] = new LevelItem(8, Resources.texts[0]
     .getText(40), 25000);
   items[9] = new LevelItem(9, Resources.texts[0]
     .getText(44), 10000);
   items[10] = new LevelItem(10, Resources.texts[0]
     .getText(48), 15000);
  }
  // Makes paintScreen set its combined info text again for this instance.
  firstFrame = true;
  // During a transition the texts are rebuilt straight away for the current selectedIndex.
  if (inTransition)
   refreshTexts();
 }

 /**
  * Loads fonts, sprites and text boxes, then derives every rect from the screen size, the font
  * mode and the MainMenuScreen areas. It finishes with refreshTexts and updateCoinPosition, which
  * both read rects computed here, and clears hidden last.
  */
 public final void init() {
  boldFont = Resources.fonts[4];
  // Bitmap fonts are loaded only without the system font, so regularFont and fallbackFont stay
  // null with it; later branches test Resources.useSystemFont for this.
  if (!Resources.useSystemFont) {
   regularFont = Resources.fonts[5];
   fallbackFont = Resources.fonts[0];
  }
  sprites[1] = new LayerSprite(Resources.sprites[31]);
  sprites[2] = new LayerSprite(Resources.sprites[31]);
  sprites[3] = new LayerSprite(Resources.sprites[28]);
  sprites[4] = new LayerSprite(Resources.sprites[29]);
  sprites[5] = new LayerSprite(Resources.sprites[32]);
  sprites[7] = new LayerSprite(Resources.sprites[33]);
  sprites[8] = new LayerSprite(Resources.sprites[47]);
  sprites[9] = new LayerSprite(Resources.sprites[34]);
  sprites[10] = new LayerSprite(Resources.sprites[35]);
  sprites[12] = new LayerSprite(Resources.sprites[36]);
  sprites[14] = new LayerSprite(Resources.sprites[39]);
  sprites[15] = new LayerSprite(Resources.sprites[48]);
  sprites[19] = new LayerSprite(Resources.sprites[46]);
  // The three text boxes share one setup per font mode; bitmap fonts on screens up to 220 high use
  // line spacing reduced by 2.
  if (Resources.useSystemFont) {
   infoText = new TextBox(Font.getDefaultFont());
   infoText.setAlignment(0);
   infoText.setLineSpacing(MainCanvas.lineSpacing);
   titleText = new TextBox(Font.getDefaultFont());
   titleText.setAlignment(0);
   titleText.setLineSpacing(MainCanvas.lineSpacing);
   hintText = new TextBox(Font.getDefaultFont());
   hintText.setAlignment(0);
   hintText.setLineSpacing(MainCanvas.lineSpacing);
  } else if (MainCanvas.screenHeight <= 220) {
   infoText = new TextBox(regularFont);
   infoText.setLineSpacing(MainCanvas.lineSpacing - 2);
   titleText = new TextBox(regularFont);
   titleText.setLineSpacing(MainCanvas.lineSpacing - 2);
   hintText = new TextBox(regularFont);
   hintText.setLineSpacing(MainCanvas.lineSpacing - 2);
  } else {
   infoText = new TextBox(regularFont);
   infoText.setLineSpacing(MainCanvas.lineSpacing);
   titleText = new TextBox(regularFont);
   titleText.setLineSpacing(MainCanvas.lineSpacing);
   hintText = new TextBox(regularFont);
   hintText.setLineSpacing(MainCanvas.lineSpacing);
  }

  // Opens the first config store only when it is not already open.
  if (!ConfigHolder.recordStores[0].isOpen()) {
   ConfigHolder.recordStores[0].openConfigStore();
  }
  // Size of sprite 31, reused as the size of both arrow rects rects[1] and rects[2].
  int width = Resources.sprites[31].getWidth();
  int height = Resources.sprites[31].getHeight();
  // Copy of the board area, used later only for its height when spacing the coin pack rows.
  rects[0] = new Rect(MainMenuScreen.boardArea);
  // Softkey rects sit 5 px in from the left and right edges. Their top is height minus 5 above the
  // screen bottom, so 5 px hang off-screen: on a screen 320 high with a 40 px sprite, y is 285 and
  // the bottom is 325.
  rects[3] = new Rect(5, MainCanvas.screenHeight
    - sprites[3].getHeight() + 5, sprites[3].getWidth(), sprites[3]
    .getHeight());
  rects[4] = new Rect(MainCanvas.screenWidth
    - sprites[3].getWidth() - 5, MainCanvas.screenHeight
    - sprites[3].getHeight() + 5, sprites[3].getWidth(), sprites[3]
    .getHeight());
  // Label rects inside the softkeys, offset by MainMenuScreen constants and sized to sprite 4.
  rightRect = new Rect(rects[4].x
    + MainMenuScreen.labelInsetX,
    rects[4].y + MainMenuScreen.labelTop, sprites[4]
      .getWidth(), sprites[4].getHeight());
  leftRect = new Rect(rects[3].x + MainMenuScreen.labelGap,
    rects[3].y + MainMenuScreen.labelTop, sprites[4]
      .getWidth(), sprites[4].getHeight());
  rects[11] = new Rect(MainMenuScreen.titleArea);
  heading = Resources.texts[0].getText(62);
  // Centres the heading, since a - b >> 1 parses as (a - b) / 2: on a screen 240 wide with text
  // 100 wide, x is 70. It is also centred vertically in the title area.
  if (Resources.useSystemFont)
   rects[37] = new Rect(MainCanvas.screenWidth
     - Font.getDefaultFont()
       .stringWidth(heading) >> 1, rects[11].y
     + (rects[11].height - Font.getDefaultFont()
       .getHeight() >> 1), Font.getDefaultFont()
     .stringWidth(heading), Font.getDefaultFont()
     .getHeight());
  else if (fallbackFont != null)
   rects[37] = new Rect(MainCanvas.screenWidth
     - fallbackFont.stringWidth(heading) >> 1, rects[11].y
     + (rects[11].height - fallbackFont.getHeight() >> 1),
     fallbackFont.stringWidth(heading), fallbackFont
       .getHeight());
  // The buy button sits 5 px inside the title area's right edge and rests on its bottom.
  rects[15] = new Rect(rects[11].right()
    - sprites[8].getWidth() - 5, rects[11].bottom()
    - sprites[8].getHeight(), sprites[8].getWidth(),
    sprites[8].getHeight());
  // Image 59 is centred on the buy button.
  rects[14] = new Rect(rects[15].x
    + (rects[15].width - Resources.images[59]
      .getWidth() >> 1), rects[15].y
    + (rects[15].height - Resources.images[59]
      .getHeight() >> 1), Resources.images[59]
    .getWidth(), Resources.images[59].getHeight());
  // The marker over the buy button straddles its right edge by half its width and rises an eighth
  // of its height above it.
  rects[16] = new Rect(
    rects[15].right()
    - (sprites[9].getWidth() >> 1),
    rects[15].y
    - (sprites[9].getHeight() >> 3),
    sprites[9].getWidth(),
    sprites[9].getHeight());
  // When the marker would go above the screen, both it and image 59 move to the top edge.
  if (rects[16].y < 0) {
   rects[14].y = 0;
   rects[16].y = 0;
  }
  // Half of the title height left after one text line and one bold line. For a title 60 high, a
  // font 16 high and a bold font 20 high, it is (60 - 16 - 20) >> 1 = 12.
  int textOffset;
  if (Resources.useSystemFont) {
   textOffset = rects[11].height
     - Font.getDefaultFont().getHeight()
     - boldFont.getHeight() >> 1;
  } else {
   textOffset = rects[11].height - fallbackFont.getHeight()
     - boldFont.getHeight() >> 1;
  }
  // The coin icon sits 5 px left of the buy button, with its bottom raised half of textOffset
  // above the title bottom.
  rects[12] = new Rect(rects[15].x
    - Resources.images[52].getWidth() - 5, rects[11].bottom()
    - Resources.images[52].getHeight() - (textOffset >> 1),
    Resources.images[52].getWidth(), Resources.images[52]
      .getHeight());
  // rects[5].x is the right anchor for the coin count, because paintDetails subtracts the text
  // width from it; the width allows six digits.
  rects[5] = new Rect(rects[12].x - 5, rects[11].bottom()
    - boldFont.getHeight() - textOffset - (textOffset >> 1),
    boldFont.stringWidth(Integer.toString(999999)), boldFont.getHeight());
  // The bottom text starts a sixteenth of the title width in from its left. With the system font
  // it is raised by half of textOffset.
  bottomText = Resources.texts[0].getText(60);
  if (Resources.useSystemFont) {
   rects[36] = new Rect(rects[11].x
     + (rects[11].width >> 4), rects[11].y + (textOffset >> 1),
     Font.getDefaultFont().stringWidth(bottomText),
     Font.getDefaultFont().getHeight());
  } else {
   rects[36] = new Rect(rects[11].x
     + (rects[11].width >> 4), rects[11].y + textOffset,
     fallbackFont.stringWidth(bottomText), fallbackFont.getHeight());
  }
  // Copy of the grid area, used as the outer frame for the item picture, arrows and info text.
  rects[10] = new Rect(MainMenuScreen.gridArea);
  // The item name sits at the grid top on small screens (220 high with the system font, 176 with
  // bitmap fonts) and is centred in the first grid row otherwise. Its x is recomputed per item in
  // refreshTexts.
  if (Resources.useSystemFont) {
   if (MainCanvas.screenHeight <= 220)
    rects[13] = new Rect(MainMenuScreen.gridArea.x + 5,
      rects[10].y, Font.getDefaultFont().stringWidth(
        items[7].name), Font.getDefaultFont()
        .getHeight());
   else
    rects[13] = new Rect(MainMenuScreen.gridArea.x + 5,
      rects[10].y
        + (MainMenuScreen.gridArea.height
          / MainMenuScreen.cellRows - Font
          .getDefaultFont().getHeight() >> 1),
      Font.getDefaultFont().stringWidth(
        items[7].name), Font.getDefaultFont()
        .getHeight());
  } else if (MainCanvas.screenHeight <= 176)
   rects[13] = new Rect(MainMenuScreen.gridArea.x + 5,
     rects[10].y, fallbackFont.stringWidth(items[7].name),
     fallbackFont.getHeight());
  else
   rects[13] = new Rect(
     MainMenuScreen.gridArea.x + 5,
     rects[10].y
       + (MainMenuScreen.gridArea.height
         / MainMenuScreen.cellRows - fallbackFont
         .getHeight() >> 1), fallbackFont
       .stringWidth(items[7].name), fallbackFont.getHeight());
  // The item picture is centred horizontally just below the name.
  rects[6] = new Rect(MainCanvas.screenWidth
    - sprites[5].getWidth() >> 1, rects[13].bottom(), sprites[5]
    .getWidth(), sprites[5].getHeight());
  // Each arrow is centred in the space between the picture and the grid edge on its side. Taller
  // screens also centre it on the picture vertically and add 5 px.
  if (Resources.useSystemFont) {
   if (MainCanvas.screenHeight <= 220) {
    rects[1] = new Rect(
      rects[10].x
        + (rects[6].x - rects[10].x - sprites[1]
          .getWidth() >> 1), rects[6].y, width,
      height);
    rects[2] = new Rect(
      rects[6].right()
        + (rects[10].right() - rects[6].right() - sprites[2]
          .getWidth() >> 1), rects[6].y, width,
      height);
   } else {
    rects[1] = new Rect(
      rects[10].x
        + (rects[6].x - rects[10].x - sprites[1]
          .getWidth() >> 1), rects[6].y
        + (rects[6].height - sprites[1].getHeight() >> 1) + 5,
      width, height);
    rects[2] = new Rect(
      rects[6].right()
        + (rects[10].right() - rects[6].right() - sprites[2]
          .getWidth() >> 1), rects[6].y
        + (rects[6].height - sprites[2].getHeight() >> 1) + 5,
      width, height);
   }
  } else if (MainCanvas.screenHeight <= 176) {
   rects[1] = new Rect(rects[10].x
     + (rects[6].x - rects[10].x - sprites[1].getWidth() >> 1),
     rects[6].y, width, height);
   rects[2] = new Rect(rects[6].right()
     + (rects[10].right() - rects[6].right() - sprites[2].getWidth() >> 1),
     rects[6].y, width, height);
  } else {
   rects[1] = new Rect(
     rects[10].x
       + (rects[6].x - rects[10].x - sprites[1]
         .getWidth() >> 1), rects[6].y
       + (rects[6].height - sprites[1].getHeight() >> 1) + 5,
     width, height);
   rects[2] = new Rect(
     rects[6].right()
       + (rects[10].right() - rects[6].right() - sprites[2]
         .getWidth() >> 1), rects[6].y
       + (rects[6].height - sprites[2].getHeight() >> 1) + 5,
     width, height);
  }
  // The info text box is inset by a quarter grid cell on the left and is half a cell narrower, so
  // the margins match. For a grid 200 wide with 4 columns, the cell is 50, the inset 12 and the
  // width 175. It runs from the picture bottom down to the grid bottom.
  if (Resources.useSystemFont) {
   if (MainCanvas.screenHeight <= 220)
    rects[20] = new Rect(
      rects[10].x
        + (MainMenuScreen.gridArea.width / MainMenuScreen.cellColumns >> 2),
      rects[6].bottom(),
      rects[10].width
        - (MainMenuScreen.gridArea.width / MainMenuScreen.cellColumns >> 1),
      rects[10].bottom() - rects[6].bottom());
   else
    rects[20] = new Rect(
      rects[10].x
        + (MainMenuScreen.gridArea.width / MainMenuScreen.cellColumns >> 2),
      rects[6].bottom() + 5,
      rects[10].width
        - (MainMenuScreen.gridArea.width / MainMenuScreen.cellColumns >> 1),
      rects[10].bottom() - rects[6].bottom());
  } else if (MainCanvas.screenHeight <= 176)
   rects[20] = new Rect(
     rects[10].x
       + (MainMenuScreen.gridArea.width / MainMenuScreen.cellColumns >> 2),
     rects[6].bottom() + 1,
     rects[10].width
       - (MainMenuScreen.gridArea.width / MainMenuScreen.cellColumns >> 1),
     rects[10].bottom() - rects[6].bottom());
  else
   rects[20] = new Rect(
     rects[10].x
       + (MainMenuScreen.gridArea.width / MainMenuScreen.cellColumns >> 2),
     rects[6].bottom() + 5,
     rects[10].width
       - (MainMenuScreen.gridArea.width / MainMenuScreen.cellColumns >> 1),
     rects[10].bottom() - rects[6].bottom());
  // Copy of the info text box; refreshTexts moves its y to just below the wrapped text.
  rects[35] = new Rect(rects[20]);
  // The top of the bottom panel is at the screen bottom on small screens and on system-font
  // screens up to 320 high. On bitmap-font screens up to 320 high it is half its height up, and on
  // larger screens its full height up.
  if (MainCanvas.screenHeight <= 260
    || (MainCanvas.screenHeight <= 320 && Resources.useSystemFont)) {
   rects[18] = new Rect(MainCanvas.screenWidth
     - sprites[10].getWidth() >> 1, MainCanvas.screenHeight,
     sprites[10].getWidth(), sprites[10].getHeight());
  } else if (MainCanvas.screenHeight <= 320) {
   rects[18] = new Rect(MainCanvas.screenWidth
     - sprites[10].getWidth() >> 1, MainCanvas.screenHeight
     - (sprites[10].getHeight() >> 1), sprites[10].getWidth(),
     sprites[10].getHeight());
  } else {
   rects[18] = new Rect(MainCanvas.screenWidth
     - sprites[10].getWidth() >> 1, MainCanvas.screenHeight
     - sprites[10].getHeight(), sprites[10].getWidth(),
     sprites[10].getHeight());
  }
  // Strip three tiles of sprite 12 high whose bottom is the panel's centre; its width is set once
  // the tile count is known.
  int bottomHeight = 3 * sprites[12].getHeight();
  rects[19] = new Rect(MainCanvas.screenWidth >> 1,
    rects[18].centerY() - bottomHeight, 0, bottomHeight);
  // Gap of a quarter star width; paintDetails places slot n at rects[7].x + n * (width + gap).
  gap = sprites[14].getWidth() >> 2;
  // The first of three star slots: with the middle star centred on screen, the first lies one star
  // width and one gap further left.
  if (MainCanvas.screenHeight <= 260
    || (MainCanvas.screenHeight <= 320 && Resources.useSystemFont))
   rects[7] = new Rect(
     (MainCanvas.screenWidth >> 1)
       - (sprites[14].getWidth() >> 1) - sprites[14].getWidth()
       - gap, rects[19].y + 5, sprites[14].getWidth(),
     sprites[14].getHeight());
  else
   rects[7] = new Rect(
     (MainCanvas.screenWidth >> 1)
       - (sprites[14].getWidth() >> 1) - sprites[14].getWidth()
       - gap,
     rects[19].y + (sprites[12].getHeight() >> 1),
     sprites[14].getWidth(),
     sprites[14].getHeight());
  // Tiles needed to cover three stars and four gaps, plus two. With stars 20 wide, a gap of 5 and
  // tiles 16 wide: (60 + 20) / 16 = 5, plus 2 gives 7 tiles, 112 px.
  int slotCount = ((rects[7].width * 3 + (gap << 2)) / sprites[12]
    .getWidth()) + 2;
  // Screens up to 176 wide get one extra tile.
  if (MainCanvas.screenWidth <= 176)
   slotCount++;
  int slotsWidth = slotCount * (sprites[12].getWidth());
  rects[19].width = slotsWidth;
  // Centres the strip now that its width is known.
  rects[19].x = MainCanvas.screenWidth - slotsWidth >> 1;
  // Start position of the animated marker near the strip's right end; updateAnimation restores it
  // here when animState is 0.
  rects[17] = new Rect(rects[19].right()
    - (sprites[9].getWidth() * 3 >> 2), rects[19].y
    - (sprites[9].getHeight() >> 3), sprites[9].getWidth(),
    sprites[9].getHeight());
  // The value icon rests on the strip on larger screens and goes 5 px below the stars on small
  // ones.
  if (MainCanvas.screenHeight > 260
    && (MainCanvas.screenHeight > 320 || !Resources.useSystemFont))
   rects[9] = new Rect(
     (MainCanvas.screenWidth >> 1) + boldFont
       .stringWidth(Integer.toString(88)), rects[19]
       .bottom()
       - sprites[12].getHeight()
       - (Resources.images[52]
         .getHeight() >> 1),
     Resources.images[52].getWidth(),
     Resources.images[52].getHeight());
  else
   rects[9] = new Rect(
     (MainCanvas.screenWidth >> 1) + boldFont
       .stringWidth(Integer.toString(88)), rects[7]
       .bottom() + 5, Resources.images[52].getWidth(),
     Resources.images[52].getHeight());
  // The value text row starts one digit width right of centre. refreshTexts later right-aligns the
  // text to a different x.
  if (MainCanvas.screenHeight > 260
    && (MainCanvas.screenHeight > 320 || !Resources.useSystemFont))
   rects[8] = new Rect(
     (MainCanvas.screenWidth >> 1)
       + boldFont.stringWidth(Integer.toString(8)),
     rects[9].y
       + (rects[9].height - boldFont.getHeight() >> 1),
     boldFont.stringWidth(Integer.toString(999999)),
     boldFont.getHeight());
  else
   rects[8] = new Rect(
     (MainCanvas.screenWidth >> 1)
       + boldFont.stringWidth(Integer.toString(8)), rects[7]
       .bottom() + 5,
     boldFont.stringWidth(Integer.toString(999999)),
     boldFont.getHeight());
  // The first offer's price text is centred on screen at the value row's height; the rect has zero
  // size, since only its position is read.
  if (MainCanvas.portalEnabled
    && MainCanvas.offers[0] != null)
   rects[38] = new Rect(MainCanvas.screenWidth
     - Font.getDefaultFont().stringWidth(
       new StringBuffer().append(
         MainCanvas.offers[0].getPrice()).append(" ")
         .append(MainCanvas.offers[0].getCurrency())
         .toString()) >> 1, rects[8].y, 0, 0);
  // The value icon is moved to the value text's left edge as set here; refreshTexts later changes
  // rects[8].x but leaves rects[9] in place.
  rects[9].x = rects[8].x;
  // The multiplier image is centred horizontally, lowered half a tile on larger screens or 5 px on
  // small ones.
  if (MainCanvas.screenHeight > 260
    && (MainCanvas.screenHeight > 320 || !Resources.useSystemFont))
   rects[21] = new Rect(MainCanvas.screenWidth
     - Resources.images[53].getWidth() >> 1, rects[19].y
     + (sprites[12].getHeight() >> 1), Resources.images[53]
     .getWidth(), Resources.images[53].getHeight());
  else
   rects[21] = new Rect(MainCanvas.screenWidth
     - Resources.images[53].getWidth() >> 1, rects[19].y + 5,
     Resources.images[53].getWidth(), Resources.images[53].getHeight());
  // The multiplier label is centred by its own width and placed vertically on the image.
  rects[22] = new Rect(MainCanvas.screenWidth
    - boldFont.stringWidth(multiplierLabel) >> 1, rects[21].y
    + (rects[21].height - boldFont.getHeight() >> 1),
    boldFont.stringWidth(Integer.toString(999999)), boldFont.getHeight());
  // The level badge image is centred on the picture's bottom-right corner.
  rects[23] = new Rect(rects[6].right()
    - (Resources.images[54].getWidth() >> 1), rects[6].bottom()
    - Resources.images[54].getHeight(),
    Resources.images[54].getWidth(), Resources.images[54]
      .getHeight());
  // The level text row, vertically centred on the badge; refreshTexts centres its x for the
  // current level digits.
  rects[24] = new Rect(rects[23].centerX(), rects[23].centerY()
    - (boldFont.getHeight() >> 1),
    boldFont.stringWidth(Integer.toString(999999)), boldFont.getHeight());
  // The pack row width is rounded down to whole tiles of sprite 19. For a grid 230 wide with 24 px
  // tiles, it is 9 tiles, 216 px, with an inset of 7 on each side.
  int gridWidth = (rects[10].width / sprites[19].getWidth())
    * sprites[19].getWidth();
  int cellHeight = 2 * sprites[19].getHeight();
  // Spacing is the board height minus the title and three rows, divided by 4. With a board 300
  // high, a title 60 high and rows 48 high: (300 - 60 - 144) / 4 = 24.
  rowSpacing = (rects[0].height - rects[11].height - cellHeight * 3) / 4;
  int gridInset = (rects[10].width - gridWidth) >> 1;
  // The four pack rows stack from 5 px below the title top, each rowSpacing below the one before;
  // paintPrices offsets row i by i * (height + rowSpacing) from row 0.
  rects[26] = new Rect(rects[10].x + gridInset,
    rects[11].y + 5, gridWidth, cellHeight);
  rects[27] = new Rect(rects[10].x + gridInset,
    rects[26].bottom() + rowSpacing, gridWidth, cellHeight);
  rects[28] = new Rect(rects[10].x + gridInset,
    rects[27].bottom() + rowSpacing, gridWidth, cellHeight);
  rects[29] = new Rect(rects[10].x + gridInset,
    rects[28].bottom() + rowSpacing, gridWidth, cellHeight);
  // The amount column starts at the screen centre, vertically centred in row 0; its width allows
  // five digits.
  if (Resources.useSystemFont)
   rects[31] = new Rect(MainCanvas.screenWidth >> 1,
     rects[26].y
       + (rects[26].height - Font.getDefaultFont()
         .getHeight() >> 1), boldFont
       .stringWidth(Integer.toString(88888)), Font
       .getDefaultFont().getHeight());
  else
   rects[31] = new Rect(MainCanvas.screenWidth >> 1,
     rects[26].y + (rects[26].height - fallbackFont.getHeight() >> 1),
     boldFont.stringWidth(Integer.toString(88888)), fallbackFont
       .getHeight());
  // Horizontal offset that centres the pack icon between the row's left edge and the amount
  // column, less one text height.
  int iconGap = (rects[31].x - rects[31].height - rects[26].x - sprites[15]
    .getWidth()) >> 1;
  rects[30] = new Rect(rects[26].x + iconGap, rects[26].y
    + (rects[26].height - sprites[15].getHeight() >> 1), sprites[15]
    .getWidth(), sprites[15].getHeight());
  // The price column is sized to a sample price string and centred on the row's right edge, half a
  // text height below the row top.
  if (Resources.useSystemFont) {
   int stringWidth = Font.getDefaultFont().stringWidth(
     "8.88 EUR");
   rects[33] = new Rect(rects[26].right()
     - (stringWidth >> 1), rects[26].y
     + (Font.getDefaultFont().getHeight() >> 1),
     stringWidth, Font.getDefaultFont()
       .getHeight());
  } else {
   int eurWidth = regularFont.stringWidth("8.88 EUR");
   rects[33] = new Rect(rects[26].right()
     - (eurWidth >> 1), rects[26].y
     + (regularFont.getHeight() >> 1), eurWidth,
     regularFont.getHeight());
  }
  // Coin marker sized to image 3; updateCoinPosition sets its position.
  coinRect = new Rect(0, 0, Resources.images[3].getWidth(),
    Resources.images[3].getHeight());
  coinsText = Integer.toString(GameState.coins);
  // Counter such as "(1\11)" for selectedIndex 0; the Java literal "\\" is a single backslash.
  progressText = new StringBuffer().append("(")
    .append(selectedIndex + 1).append("\\")
    .append(items.length).append(")").toString();
  // The progress counter goes at the grid's top-left. With bitmap fonts it sits one line above the
  // item name unless that would rise above the grid top.
  if (Resources.useSystemFont) {
   rects[34] = new Rect(MainMenuScreen.gridArea.x + 5,
     MainMenuScreen.gridArea.y, Font.getDefaultFont()
       .stringWidth(progressText), Font
       .getDefaultFont().getHeight());
  } else if ((rects[13].y - regularFont.getHeight() + 3) < MainMenuScreen.gridArea.y) {
   // overlap detected
   rects[34] = new Rect(MainMenuScreen.gridArea.x + 5,
     MainMenuScreen.gridArea.y + 3,
     regularFont.stringWidth(progressText), regularFont
       .getHeight());
  } else {
   if (MainCanvas.screenHeight > 320) {
    rects[34] = new Rect(
      MainMenuScreen.gridArea.x + 15,
      MainMenuScreen.gridArea.y + 10,
      regularFont.stringWidth(progressText), regularFont
        .getHeight());
   } else {
    rects[34] = new Rect(
      MainMenuScreen.gridArea.x + 10,
      rects[13].y - regularFont.getHeight() + 3,
      regularFont.stringWidth(progressText), regularFont
        .getHeight());
   }
  }

  highlightRect = new Rect(0, 0, 0, 0);

  // The background spans the board columns and as many whole tile rows of sprite 30 as fit the
  // screen height.
  int visibleRows = MainCanvas.screenHeight
    / Resources.sprites[30].getHeight();
  backgroundRect = new Rect(MainMenuScreen.boardArea.x, 0,
    MainMenuScreen.boardColumns
      * Resources.sprites[30].getWidth(),
    visibleRows * Resources.sprites[30].getHeight());
  // Needs the rects above: it repositions rects[13], [24], [8] and [35] and wraps text to
  // rects[20].
  refreshTexts();
  updateCoinPosition();
  hidden = false;
 }

 /**
  * Undoes init. Afterwards hidden is true and every rect is null, so init must run again before
  * painting or refreshTexts.
  */
 public final void release() {
  for (int idx = 0; idx < rects.length; idx++) {
   rects[idx] = null;
  }
  for (int idx = 0; idx < sprites.length; idx++) {
   if (sprites[idx] != null) {
    sprites[idx].dispose();
    sprites[idx] = null;
   }
  }
  boldFont = null;
  regularFont = null;
  fallbackFont = null;
  hidden = true;
 }

 /**
  * Draws the board with the softkeys, item picture, heading, info text and bottom panel, and adds
  * the multiplier and offer price while animState is 10.
  */
 public final void paintScreen(Graphics graphics) {
  // Loads resource group 2 on every paint before drawing.
  Resources.loadGroup(2);
  MainMenuScreen.drawBoard(graphics, false);
  // Sets the combined info text once per construction; when a payment is pending the box keeps the
  // text from refreshTexts.
  if (firstFrame) {
   if (!MainCanvas.paymentPending)
    infoText.setText(new StringBuffer().append(
      Resources.texts[0].getText(41)).append(" ").append(
      Resources.texts[0].getText(66)).toString(),
      rects[20].width);
   firstFrame = false;
  }
  // Softkey frames here differ from those in paintDetails (8 against 1 for the right label).
  sprites[3].drawFrame(graphics, 0, rects[3]);
  sprites[4].drawFrame(graphics, 0, leftRect);
  sprites[3].drawFrame(graphics, 1, rects[4]);
  sprites[4].drawFrame(graphics, 8, rightRect);
  if (sprites[5] != null)
   sprites[5].drawFrameAt(graphics, items[selectedIndex].id, rects[6].x,
     rects[6].y);
  if (Resources.useSystemFont) {
   graphics.setFont(Font.getDefaultFont());
   graphics.setColor(0x000000);
   // A heading wider than the title area is split at its first space. The first part is centred in
   // the title and the second is centred at the grid top.
   if (Font.getDefaultFont().stringWidth(heading) > MainMenuScreen.titleArea.width) {
    int indexOf = heading.indexOf(" ");
    String firstPart = heading.substring(0, indexOf);
    String secondPart = heading.substring(indexOf + 1,
      heading.length());
    rects[37].x = MainCanvas.screenWidth
      - Font.getDefaultFont().stringWidth(firstPart) >> 1;
    graphics.drawString(firstPart, rects[37].x,
      rects[37].y, Graphics.TOP | Graphics.LEFT);
    int savedY = rects[37].y;
    // rects[37] is moved for the second line only and restored after, so each frame starts from
    // the layout position.
    rects[37].y = MainMenuScreen.gridArea.y;
    rects[37].x = MainCanvas.screenWidth
      - Font.getDefaultFont().stringWidth(secondPart) >> 1;
    graphics.drawString(secondPart, rects[37].x,
      rects[37].y, Graphics.TOP | Graphics.LEFT);
    rects[37].y = savedY;
   } else {
    graphics.drawString(heading, rects[37].x, rects[37].y,
      Graphics.TOP | Graphics.LEFT);
   }
  } else if (fallbackFont != null && rects[37] != null) {
   if (fallbackFont.stringWidth(heading) > MainMenuScreen.titleArea.width) {
    int indexOf = heading.indexOf(" ");
    String firstPart = heading.substring(0, indexOf);
    String secondPart = heading.substring(indexOf + 1,
      heading.length());
    rects[37].x = MainCanvas.screenWidth
      - fallbackFont.stringWidth(firstPart) >> 1;
    fallbackFont.drawString(graphics, firstPart, rects[37]);
    int savedY = rects[37].y;
    rects[37].y = MainMenuScreen.gridArea.y;
    rects[37].x = MainCanvas.screenWidth
      - fallbackFont.stringWidth(secondPart) >> 1;
    fallbackFont.drawString(graphics, secondPart, rects[37]);
    rects[37].y = savedY;
   } else {
    fallbackFont.drawString(graphics, heading, rects[37]);
   }
  }
  // Drawn on every frame with the text set by refreshTexts or by the first-frame block above.
  infoText.draw(graphics, rects[20], 1, Graphics.TOP
    | Graphics.LEFT);
  sprites[10].drawFrame(graphics, 0, rects[18]);
  sprites[12].drawTiled(graphics, rects[19]);
  // multiplier
  if (animState == 10) {
   if (Resources.images[53] != null)
    graphics.drawImage(Resources.images[53], rects[21].x,
      rects[21].y, Graphics.TOP | Graphics.LEFT);
   if (this.boldFont != null)
    this.boldFont.drawString(graphics, multiplierLabel,
      rects[22].x, rects[22].y, Graphics.TOP
        | Graphics.LEFT);
   graphics.setFont(Font.getDefaultFont());
   graphics.setColor(0xFFFFFF);
   // rects[38] exists only when init found a first portal offer.
   if (rects[38] != null && MainCanvas.offers[0] != null)
    graphics.drawString(new StringBuffer().append(
      MainCanvas.offers[0].getPrice()).append(" ").append(
      MainCanvas.offers[0].getCurrency()).toString(),
      rects[38].x, rects[38].y, Graphics.TOP
        | Graphics.LEFT);
  }

 }

 /**
  * Detail view of the selected item: buy button, stars or bonus level, price and info text. It is
  * skipped entirely while hidden.
  */
 public final void paintDetails(Graphics graphics) {
  if (hidden)
   return;
  MainMenuScreen.drawBoard(graphics, false);
  if (Resources.useSystemFont) {
   graphics.setFont(Font.getDefaultFont());
   graphics.setColor(0xFFCC00);
   graphics.drawString(bottomText, rects[36].x, rects[36].y,
     Graphics.TOP | Graphics.LEFT);
  } else {
   fallbackFont.drawString(graphics, bottomText, rects[36]);
  }
  sprites[1].drawFrame(graphics, 0, rects[1]);
  sprites[2].drawFrame(graphics, 1, rects[2]);
  sprites[3].drawFrame(graphics, 0, rects[3]);
  sprites[4].drawFrame(graphics, 6, leftRect);
  sprites[3].drawFrame(graphics, 1, rects[4]);
  sprites[4].drawFrame(graphics, 1, rightRect);
  if (Resources.images[52] != null)
   graphics.drawImage(Resources.images[52], rects[12].x,
     rects[12].y, Graphics.TOP | Graphics.LEFT);
  if (boldFont != null)
   boldFont.drawString(graphics, coinsText, rects[5].x
     - boldFont.stringWidth(coinsText), rects[5].y,
     Graphics.TOP | Graphics.LEFT);
  if (sprites[5] != null)
   sprites[5].drawFrameAt(graphics, items[selectedIndex].id, rects[6].x,
     rects[6].y);
  // The buy button frame is 1 when coins strictly exceed the price and 0 otherwise; equal coins
  // give frame 0.
  if (!inTransition) {
   if (items[selectedIndex].price < GameState.coins) {
    sprites[8].drawFrame(graphics, 1, rects[15]);
   } else {
    sprites[8].drawFrame(graphics, 0, rects[15]);
   }
   if (Resources.images[59] != null)
    graphics.drawImage(Resources.images[59], rects[14].x,
      rects[14].y, Graphics.TOP | Graphics.LEFT);
   sprites[9].drawFrame(graphics, 1, rects[16]);
  }
  if (Resources.useSystemFont) {
   graphics.setFont(Font.getDefaultFont());
   graphics.setColor(0x000000);
   graphics.drawString(items[selectedIndex].name, rects[13].x,
     rects[13].y, Graphics.LEFT | Graphics.TOP);
  } else {
   if (fallbackFont != null)
    fallbackFont.drawString(graphics,
      items[selectedIndex].name, rects[13].x,
      rects[13].y, Graphics.LEFT | Graphics.TOP);
  }
  // The counter is hidden during transitions and on screens 128 wide or less.
  if (!inTransition && MainCanvas.screenWidth > 128) {
   if (Resources.useSystemFont) {
    graphics.setFont(Font.getDefaultFont());
    graphics.setColor(0x000000);
    graphics.drawString(progressText, rects[34].x,
      rects[34].y, Graphics.LEFT | Graphics.TOP);
   } else {
    if (this.regularFont != null)
     this.regularFont.drawString(graphics,
       progressText, rects[34].x,
       rects[34].y, Graphics.LEFT
         | Graphics.TOP);
   }
  }
  // Items with id below 8 show stars; bonus items show a level badge and multiplier instead.
  if (items[selectedIndex].id < 8) {

   if (Resources.texts[0] != null && this.infoText != null
     && items[selectedIndex].level <= 3) {
    this.infoText.draw(graphics, rects[20], 1,
      Graphics.TOP | Graphics.LEFT);
    // The highlight box needs animState 10, coins above the price and a level below 3.
    if (animState == 10
      && GameState.coins > items[selectedIndex].price) {
     if (items[selectedIndex].level < 3) {
      graphics.setColor(0xE8B877);
      // Filled and outlined in the same colour at the info text origin, sized by refreshTexts to
      // the leading label.
      graphics.fillRect(rects[20].x, rects[20].y,
        highlightRect.width, highlightRect.height);
      graphics.drawRect(rects[20].x, rects[20].y,
        highlightRect.width, highlightRect.height);
     }
    }
   }
   sprites[10].drawFrame(graphics, 0, rects[18]);
   sprites[12].drawTiled(graphics, rects[19]);
   // Slots below the level use frame 0 and the rest frame 1: at level 2, slots 0 and 1 get frame 0
   // and slot 2 gets frame 1.
   for (int slot = 0; slot < 3; slot++) {
    if (items[selectedIndex].level > slot)
     sprites[14].drawFrameAt(graphics, 0, (rects[7].x)
       + slot * (rects[7].width + gap),
       rects[7].y);
    else
     sprites[14].drawFrameAt(graphics, 1, (rects[7].x)
       + slot * (rects[7].width + gap),
       rects[7].y);
   }
   // With a payment pending, the coin price is shown through level 2. Otherwise it is shown below
   // level 2, and level 2 shows the offer price text.
   if (MainCanvas.paymentPending) {
    if (items[selectedIndex].level <= 2) {
     if (boldFont != null)
      this.boldFont.drawString(graphics, valueText,
        rects[8].x, rects[8].y,
        Graphics.TOP | Graphics.LEFT);
     if (Resources.images[52] != null)
      graphics.drawImage(Resources.images[52],
        rects[9].x, rects[9].y, Graphics.TOP
          | Graphics.LEFT);
    }

   } else {
    if (items[selectedIndex].level < 2) {
     if (boldFont != null)
      this.boldFont.drawString(graphics, valueText,
        rects[8].x, rects[8].y,
        Graphics.TOP | Graphics.LEFT);
     if (Resources.images[52] != null)
      graphics.drawImage(Resources.images[52],
        rects[9].x, rects[9].y, Graphics.TOP
          | Graphics.LEFT);
    } else if (items[selectedIndex].level == 2) {

     // The offer price is centred in the default font on every frame, which overwrites the x set
     // by refreshTexts.
     rects[8].x = MainCanvas.screenWidth
       - Font.getDefaultFont().stringWidth(valueText) >> 1;
     graphics.setFont(Font.getDefaultFont());
     graphics.setColor(0xFFFFFF);
     graphics.drawString(valueText, rects[8].x,
       rects[8].y, Graphics.TOP | Graphics.LEFT);
    }
   }
  } else {
   // Bonus item view: info text, panel and strip, then the badge and value.
   this.infoText.draw(graphics, rects[20], 1,
     Graphics.TOP | Graphics.LEFT);
   sprites[10].drawFrame(graphics, 0, rects[18]);
   sprites[12].drawTiled(graphics, rects[19]);
   // The level badge appears only once the bonus item has been bought at least once.
   if (items[selectedIndex].level > 0) {
    if (Resources.images[54] != null)
     graphics.drawImage(Resources.images[54], rects[23].x,
       rects[23].y, Graphics.TOP | Graphics.LEFT);
    if (boldFont != null)
     boldFont.drawString(graphics, levelText, rects[24].x,
       rects[24].y, Graphics.TOP | Graphics.LEFT);
   }
   if (Resources.images[53] != null)
    graphics.drawImage(Resources.images[53], rects[21].x,
      rects[21].y, Graphics.TOP | Graphics.LEFT);
   if (this.boldFont != null) {
    this.boldFont.drawString(graphics, multiplierLabel,
      rects[22].x, rects[22].y, Graphics.TOP
        | Graphics.LEFT);
    // The price and its icon are hidden during transitions.
    if (!inTransition)
     this.boldFont.drawString(graphics, valueText,
       rects[8].x, rects[8].y, Graphics.TOP
         | Graphics.LEFT);
   }
   if (!inTransition && Resources.images[52] != null) {
    graphics.drawImage(Resources.images[52], rects[9].x,
      rects[9].y, Graphics.TOP | Graphics.LEFT);
   }

  }

  // The marker over the strip is hidden while the pointer is down.
  if (!MainCanvas.pointerDown)
   sprites[9].drawFrame(graphics, 0, rects[17]);
  // For an affordable star item, the next slot (index equal to level) is drawn with frame 0 as a
  // preview except at animState 10; level 3 shows none.
  if (items[selectedIndex].price < GameState.coins
    && items[selectedIndex].id < 8) {
   for (int slot = 0; slot < 3; slot++) {
    if (items[selectedIndex].level < 3)
     if (items[selectedIndex].level == slot) {
      // only animate if not running animation
      if (animState != 10)
       sprites[14].drawFrameAt(graphics, 0,
         (rects[7].x)
           + slot * (rects[7].width + gap),
         rects[7].y);
     }
   }
  }

 }

 /**
  * Coin pack view: clears the screen black, draws the background, then one row per pack and the
  * coin marker.
  */
 public final void paintPrices(Graphics graphics) {
  graphics.setClip(0, 0, MainCanvas.screenWidth,
    MainCanvas.screenHeight);
  graphics.setColor(0);
  graphics.fillRect(0, 0, MainCanvas.screenWidth,
    MainCanvas.screenHeight);
  // Without the tile sprite, a flat coloured rectangle stands in as the board.
  if (Resources.sprites[30] == null) {
   graphics.setColor(0x995300);
   graphics.fillRect(backgroundRect.x,
     backgroundRect.y, backgroundRect.width,
     backgroundRect.height);
   graphics.drawRect(backgroundRect.x,
     backgroundRect.y, backgroundRect.width,
     backgroundRect.height);
  } else {
   MainMenuScreen.sprites[1].drawTiled(graphics, backgroundRect);
  }
  // In portal mode the row count follows the offer list and is stored in MenuScreen.optionCount
  // for the menu logic. Without the portal, the existing optionCount is used with the fixed
  // tables.
  if (MainCanvas.portalEnabled) {
   int count;
   MenuScreen.optionCount = count = MainCanvas.offers.length;
   for (int i = 0; i < count; i++) {
    sprites[19].drawTiled(graphics, rects[i + 26]);
    sprites[15].drawFrameAt(graphics, i, rects[30].x, rects[30].y
      + i * (rects[26].height + rowSpacing));
    // The offer value is parsed as a decimal int; Integer.valueOf throws NumberFormatException on
    // non-numeric text.
    int amount = Integer.valueOf(
      MainCanvas.offers[i].getValue()).intValue();
    String amountText = new StringBuffer().append("  ")
      .append(amount).toString();
    String priceText = new StringBuffer()
      .append(MainCanvas.offers[i].getPrice()).append(" ")
      .append(MainCanvas.offers[i].getCurrency()).toString();
    // On screens up to 128 wide the amount starts right after the icon instead of being centred on
    // the column.
    if (MainCanvas.screenWidth <= 128) {
     this.boldFont.drawString(graphics, amountText, rects[30]
       .right()
       - 0, rects[31].y + i
       * (rects[26].height + rowSpacing),
       Graphics.TOP | Graphics.LEFT);
    } else {
     this.boldFont
       .drawString(
         graphics,
         amountText,
         rects[31].x
           - (this.boldFont.stringWidth(amountText) >> 1),
         rects[31].y
           + i
           * (rects[26].height + rowSpacing)
           + (this.boldFont.getHeight() >> 1),
         Graphics.TOP | Graphics.LEFT);
    }
    graphics.setFont(Font.getDefaultFont());
    graphics.setColor(0xFFFFFF);
    graphics
      .drawString(
        priceText,
        rects[26].right()
          - Font
            .getDefaultFont().stringWidth(
              priceText) - 2,
        rects[33].y + i
          * (rects[26].height + rowSpacing),
        Graphics.TOP | Graphics.LEFT);
   }
  } else {
   // Each row shows coinAmounts[i] centred on the amount column and prices[i] with a fixed
   // currency text.
   for (int i = 0; i < MenuScreen.optionCount; i++) {
    sprites[19].drawTiled(graphics, rects[i + 26]);
    sprites[15].drawFrameAt(graphics, i, rects[30].x, rects[30].y
      + i * (rects[26].height + rowSpacing));
    this.boldFont
      .drawString(
        graphics,
        Integer.toString(coinAmounts[i]),
        rects[31].x
          - (this.boldFont.stringWidth(Integer
            .toString(coinAmounts[i])) >> 1),
        rects[31].y
          + i
          * (rects[26].height + rowSpacing),
        Graphics.TOP | Graphics.LEFT);
    // The price is centred on a width measured without the space between amount and currency.
    if (Resources.useSystemFont) {
     graphics.setFont(Font.getDefaultFont());
     graphics.setColor(0x000000);
     graphics.drawString(
       new StringBuffer()
         .append(prices[i]).append(" ")
         .append("EUR").toString(),
       rects[33].x
         - (Font.getDefaultFont()
           .stringWidth(
             new StringBuffer()
               .append(
                 prices[i])
               .append("EUR")
               .toString()) >> 1),
       rects[33].y + i
         * (rects[26].height + rowSpacing),
       Graphics.TOP | Graphics.LEFT);
    } else {
     regularFont.drawString(
       graphics,
       new StringBuffer().append(prices[i])
         .append(" ").append("EUR")
         .toString(),
       rects[33].x
         - (fallbackFont.stringWidth(new StringBuffer()
           .append(prices[i]).append("EUR")
           .toString()) >> 1),
       rects[33].y + i
         * (rects[26].height + rowSpacing),
       Graphics.TOP | Graphics.LEFT);
    }
   }
  }
  sprites[3].drawFrame(graphics, 1, rects[4]);
  sprites[4].drawFrame(graphics, 8, rightRect);
  // The left softkey and the coin marker are hidden while the pointer is down.
  if (!MainCanvas.pointerDown) {
   sprites[3].drawFrame(graphics, 0, rects[3]);
   sprites[4].drawFrame(graphics, 0, leftRect);
   graphics.drawImage(Resources.images[3], coinRect.x,
     coinRect.y, Graphics.TOP | Graphics.LEFT);
  }

 }

 /**
  * Moves the coin marker onto the selected pack row; while the pointer is down it stays put.
  */
 public final void updateCoinPosition() {
  if (MainCanvas.pointerDown)
   return;
  // The marker sits a quarter row width right of the selected row's centre. optionIndex picks
  // rects[26] to rects[29], so it must be 0 to 3.
  coinRect.x = rects[26 + optionIndex].centerX()
    + ((rects[26].width >> 2));
  coinRect.y = rects[26 + optionIndex].centerY();
 }

 /**
  * Picks the item to suggest. It takes the first unbought item in the fixed priority order, then
  * the first with one star, then two. After that comes an affordable bonus item not yet bought,
  * otherwise 8 + Rand.nextInt(3).
  */
 public static int findNextLevel() {
  // Only an unbuilt table yields -1; items must already hold all 11 entries, or the indexing below
  // fails.
  if (items == null)
   return (-1);
  // first find 0
  int[] values = { items[5].level, items[4].level,
    items[6].level, items[3].level, items[2].level, items[0].level,
    items[1].level, items[7].level,
    };
  // values[idx] is the level of items[priority[idx]], so each loop returns the first item in this
  // order at the level it looks for.
  int[] priority = { 5, 4, 6, 3, 2, 0, 1, 7 };
  for (int idx = 0; idx < values.length; idx++) {
   if (values[idx] == 0) {
    return priority[idx];
   }
  }
  // find non maxed
  for (int idx = 0; idx < values.length; idx++) {
   if (values[idx] == 1) {
    return priority[idx];
   }
  }
  // find non maxed
  for (int idx = 0; idx < values.length; idx++) {
   if (values[idx] == 2) {
    return priority[idx];
   }
  }
  // bonus levels
  if (items[8].price < GameState.coins && items[8].level <= 0)
   return 8;
  // Bonus items are tried in the order 8, 10, 9, each needing coins strictly above its price and
  // no purchase yet.
  if (items[10].price < GameState.coins && items[10].level <= 0)
   return 10;
  if (items[9].price < GameState.coins && items[9].level <= 0)
   return 9;
  // all maxed.. randomly
  return 8 + Rand.nextInt(3);
 }

 /**
  * Returns true while animState is 10 or 20 and moves the strip marker only for an affordable item
  * below level 3.
  */
 public final boolean updateAnimation() {
  boolean animated;
  // At 20 the state drops to 0 before the move step, so the 0 branch below snaps the marker back
  // at once. At 10 the marker rises scrollSpeed px per call, and at other values it stays where it
  // is.
  if (animState == 10 || animState == 20) {
   animated = true;
   if (animState == 20) {
    animState = 0;
   }
  } else {
   animated = false;
  }
  if (items[selectedIndex].price < GameState.coins
    && items[selectedIndex].level < 3) {
   if (animState == 20) {
    rects[17].y = rects[17].y + scrollSpeed;
   } else if (animState == 10) {
    rects[17].y = rects[17].y - scrollSpeed;
   } else if (animState == 0) {
    rects[17].x = rects[19].right()
      - (sprites[9].getWidth() * 3 >> 2);
    rects[17].y = rects[19].y
      - (sprites[9].getHeight() >> 3);
   }
  }
  return animated;
 }

 /**
  * Rebuilds all text for selectedIndex: counter, name position, info text, value and level
  * strings, and the positions that depend on their widths. Call it after selectedIndex, a level or
  * the coin total changes.
  */
 public final void refreshTexts() {
  progressText = new StringBuffer().append("(")
    .append(selectedIndex + 1).append("\\")
    .append(items.length).append(")").toString();
  if (Resources.useSystemFont) {
   // The name is centred on screen. With the system font on screens up to 320 high, it moves right
   // of the counter when the two would overlap.
   rects[13].x = MainCanvas.screenWidth
     - Font.getDefaultFont().stringWidth(
       items[selectedIndex].name) >> 1;
   if (rects[13].x < rects[34].x
     + Font.getDefaultFont().stringWidth(progressText)
     && MainCanvas.screenHeight <= 320)
    rects[13].x = rects[34].x
      + Font.getDefaultFont().stringWidth(
        progressText) + 1;
  } else
   rects[13].x = MainCanvas.screenWidth
     - fallbackFont.stringWidth(items[selectedIndex].name) >> 1;
  // Rebuilt each time, so labels follow the current text resources.
  labels = new String[] { Resources.texts[0].getText(57),
    Resources.texts[0].getText(58), Resources.texts[0].getText(59), };
  if (Resources.texts[0] != null && this.infoText != null) {
   // Each item owns four consecutive text entries starting at 9: item 3 at level 1 reads entry 9 +
   // 12 + 1 = 22.
   int baseIndex = 9 + (selectedIndex << 2);
   if (items[selectedIndex].id < 8) {
    // At level 0 the highlight is one line plus line spacing high and covers labels[0].
    if (items[selectedIndex].level == 0) {
     String text = Resources.texts[0]
       .getText(baseIndex
         + items[selectedIndex].level);
     if (Resources.useSystemFont) {
      // The highlight box is sized to the leading label. At level 0 its height also adds
      // MainCanvas.lineSpacing.
      highlightRect.width = Font
        .getDefaultFont().stringWidth(
          labels[0]);
      highlightRect.height = Font.getDefaultFont()
        .getHeight()
        + MainCanvas.lineSpacing;
     } else {
      highlightRect.width = regularFont
        .stringWidth(labels[0]);
      highlightRect.height = regularFont.getHeight()
        + MainCanvas.lineSpacing;
     }
     infoText.setText(
       new StringBuffer().append(labels[0])
         .append(" ").append(text)
         .toString(), rects[20].width);
    } else if (items[selectedIndex].level < 3) {

     // Levels 1 and 2 read the entry offset by the level, using the matching label and a one-line
     // highlight.
     String text = Resources.texts[0]
       .getText(baseIndex
         + items[selectedIndex].level);
     textBuffer.delete(0, textBuffer.length());
     if (Resources.useSystemFont) {
      highlightRect.width = Font
        .getDefaultFont().stringWidth(
          labels[items[selectedIndex].level]);
      highlightRect.height = Font.getDefaultFont()
        .getHeight();
     } else {
      highlightRect.width = regularFont
        .stringWidth(labels[items[selectedIndex].level]);
      highlightRect.height = regularFont.getHeight();
     }
     textBuffer.append(
       labels[items[selectedIndex].level])
       .append(" ").append(text);
     // At level 2 with no payment pending, one more text entry is appended.
     if (items[selectedIndex].level == 2
       && !MainCanvas.paymentPending) {
      textBuffer.append(new StringBuffer()
        .append(" ").append(
          Resources.texts[0].getText(65))
        .toString());
     }
     infoText.setText(textBuffer.toString(),
       rects[20].width);

    } else {
     // Level 3 and above reuse the level 2 entry with labels[2].
     String text = Resources.texts[0]
       .getText(baseIndex + 2);
     textBuffer.delete(0, textBuffer.length());
     textBuffer.append(labels[2]).append(" ")
       .append(text);
     infoText.setText(textBuffer.toString(),
       rects[20].width);
    }
   } else {
    // Bonus items show the entry at offset 1 without any label.
    String text = Resources.texts[0]
      .getText(baseIndex + 1);
    infoText.setText(text, rects[20].width);
   }
  }
  // Star items show the next stage price or the offer price; bonus items show their coin price.
  // When no branch matches, valueText keeps its previous string.
  if (items[selectedIndex].id < 8) {
   if (MainCanvas.paymentPending) {
    if (items[selectedIndex].level <= 2)
     valueText = Integer
       .toString(stageScores[items[selectedIndex].level]);
   } else {
    // Without a pending payment, levels 0 and 1 show a coin price and level 2 shows the first
    // offer's price and currency.
    if (items[selectedIndex].level < 2) {
     valueText = Integer
       .toString(stageScores[items[selectedIndex].level]);
    } else if (items[selectedIndex].level == 2 && MainCanvas.offers[0] != null) {
     // Reads MainCanvas.offers[0]; this branch runs only when no payment is pending.
     valueText = new StringBuffer()
       .append(
         MainCanvas.offers[0].getPrice())
       .append(" ").append(
         MainCanvas.offers[0].getCurrency())
       .toString();
    }
   }
  } else {
   valueText = Integer.toString(items[selectedIndex].price);
  }
  // The badge shows the raw level, which rises by upgradeStep per bonus purchase.
  levelText = Integer.toString(items[selectedIndex].level);
  // Centres the level text on the badge.
  rects[24].x = rects[23].centerX()
    - (this.boldFont.stringWidth(levelText) >> 1);
  // Right-aligns the value so it ends one digit width right of centre. At screen width 240, with a
  // digit 10 wide and a value 50 wide, x is 120 + 10 - 50 = 80.
  rects[8].x = (MainCanvas.screenWidth >> 1)
    + boldFont.stringWidth(Integer.toString(8))
    - boldFont.stringWidth(valueText);
  // rects[35] starts just below the wrapped info text.
  rects[35].y = rects[20].y + infoText.getHeight();
  coinsText = Integer.toString(GameState.coins);
 }

 /**
  * Ends the shop: clears the transition, sets GameState.state to 0, copies the star levels of
  * items 0 to 7 into Clock.levelStars and marks them changed.
  */
 public static void saveProgress() {
  inTransition = false;
  GameState.state = 0;
  // Only the eight star items are saved; bonus item levels stay in the static table.
  for (int idx = 0; idx < 8; idx++) {
   Clock.levelStars[idx] = items[idx].level;
  }
  Clock.changed = true;
 }

 /**
  * Steps the animation state used by updateAnimation and the paint methods.
  */
 public final void advanceAnim() {
  animState++;
 }

 /**
  * Grants the pack under optionIndex and refreshes the coin string drawn by paintDetails.
  */
 public final void addCoins() {
  // optionIndex must be 0 to 3 to index coinAmounts.
  GameState.coins = GameState.coins + coinAmounts[optionIndex];
  coinsText = Integer.toString(GameState.coins);
 }

 /**
  * Returns true only when coins are below the price, leaving everything unchanged; otherwise
  * returns false.
  */
 public static boolean upgradeCurrent() {
  // Coins equal to the price are enough here, although the paint and findNextLevel checks need
  // strictly more.
  if (GameState.coins < items[selectedIndex].price) {
   return true;
  }
  // A star item below level 3 gains one level and one type and pays its old price. A level 3 item
  // changes nothing but still returns false.
  if (items[selectedIndex].id < 8) {
   if (items[selectedIndex].level <= 2) {
    items[selectedIndex].level++;
    GameState.coins -= items[selectedIndex].price;
    items[selectedIndex].type++;
    // The price moves to the next stage while one remains. From level 0: pay 10000, then 15000,
    // then 50000; at level 3 the price stays 50000.
    if (items[selectedIndex].level <= 2)
     items[selectedIndex].price = stageScores[items[selectedIndex].level];
   }
  } else {
   // A bonus item gains upgradeStep levels and pays its fixed price, which never changes.
   items[selectedIndex].level += upgradeStep;
   GameState.coins -= items[selectedIndex].price;
  }
  return false;
 }

 /**
  * Wraps 10 to 0; texts are not rebuilt here, so refreshTexts has to follow.
  */
 public static void nextLevel() {
  if (inTransition) return;
  // The bound 10 matches the 11 table entries.
  if (selectedIndex < 10)
   selectedIndex++;
  else
   selectedIndex = 0;
 }

 /**
  * Wraps 0 to 10 and is ignored during a transition, like nextLevel.
  */
 public static void previousLevel() {
  if (inTransition) return;
  if (selectedIndex > 0)
   selectedIndex--;
  else
   selectedIndex = 10;
 }
}
