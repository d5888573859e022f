/*
 * Builds arrays of Enemy objects that describe formations, each enemy carrying a rect, a graphic
 * and a kind, for a requested kind and variant. buildLayout is the entry point. Kind 5 and the
 * default branch ask pickLayout for bare Rect positions and wrap them in enemies, while kind 10
 * assembles one of eighteen hand-placed formations from createItem and the buildRows and
 * buildColumns helpers. Graphics come from the images and sprites slots, which the constructor and
 * reloadImages fill from Resources and releaseImages clears, so builders check their slots and
 * return null when one is missing. pickLayout sets the shared imageIndex and useImages fields that
 * the Rect helpers read, so it must run before them.
 */
package sk.minotra.enemy;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.util.Rect;
import sk.minotra.util.Rand;

public final class LayoutBuilder {
    /**
     * Chooses which array the Rect helpers size from: images[imageIndex] when true,
     * sprites[imageIndex] when false. pickLayout sets it to false for kinds 3 and 5 and to true
     * for kinds 4, 6 and 9, so its value depends on the most recent pickLayout call.
     */
    private boolean useImages = true;
    public int[] frameSetA = {7, 8};
    public int[] frameSetB = {10, 12};
    public int[] frameSetC = {9, 11, 13};
    public int[] frameSetD = {0, 2, 16, 17};
    public int[] frameSetE = {3};
    public int[] frameSetF = {1};
    public int[] frameSetG = {14};
    public int[] frameSetH = {15};
    public int[] frameSetI = {15};
    public int[] frameSetJ = {4, 5, 6};
    public int[] frameSetK = {0, 1, 2, 3};
    public int[] frameSetL = {4, 5};
    public int[] frameSetM = {7, 6};
    public int[] frameSetN = {0};
    public int[] frameSetO = {2, 3};
    public int[] frameSetP = {1};
    public int[] frameSetQ = {0, 1};
    public int[] frameSetR = {0};
    public int[] frameSetS = {0};
    public int[] frameSetT = {0, 1};
    /**
     * Four slots copied from Resources entries; slot 1 is the kind-4 graphic for createItem, and
     * pickLayout selects slots 1, 2 or 3 through imageIndex.
     */
    private Image[] images;
    /**
     * Three slots: createItem maps kind 5 to slot 0, kind 3 to slot 1 and kind 2 to slot 2, and
     * pickLayout uses slot 0 for kind 5 and slot 1 for kind 3.
     */
    private Sprite[] sprites;
    /**
     * Slot index that pickLayout sets for the current kind; buildSingle, buildPairs, buildTriple,
     * buildThreeSpaced and appendItem all read it, together with useImages, to size their rects.
     */
    private int imageIndex;

    /**
     * Takes references to the Resources entries that exist at construction time, so Resources must
     * already be loaded; reloadImages repeats the same assignments.
     */
    public LayoutBuilder() {
        this.images = new Image[]{Resources.images[24], Resources.images[23], Resources.images[13], Resources.images[35]};
        this.sprites = new Sprite[]{Resources.sprites[4], Resources.sprites[9], Resources.sprites[7]};
    }

    // A variant of -1 picks one at random.
    public final Enemy[] buildLayout(int kind, int variant, boolean animated) {
        // Returns null when a needed graphic slot is empty or when a layout id has no case. The
        // animated flag is applied only on the default branch; kind 5 forces it to false, and kind
        // 10 leaves the items exactly as createItem built them.
        switch (kind) {
            case 5: {
                // pickLayout for kind 5 sizes its rects from sprites[0], so this is the one slot
                // that must be present.
                if (this.sprites[0] == null) {
                    return null;
                }
                // For kind 5 pickLayout always delegates to buildTriple, so these are three
                // side-by-side rects sharing one y.
                Rect[] rects = pickLayout(kind, variant);
                Enemy[] enemies = new Enemy[rects.length];
                // The result is discarded; the default branch makes the same draw, but there it
                // chooses mirroring.
                Rand.nextInt(10);
                for (int i = 0; i < rects.length; i++) {
                    enemies[i] = new Enemy();
                    // The values are copied into the enemy's own rect, whereas the default branch
                    // hands the Rect object itself to the enemy.
                    enemies[i].rect.copyFrom(rects[i]);
                    enemies[i].image = null;
                    enemies[i].sprite = this.sprites[0];
                    enemies[i].kind = 5;
                    enemies[i].animated = false;
                }
                return enemies;
            }
            case 10: {
                // Ids 0 to 17 each have a case; a random pick comes from an 18-value draw.
                int layoutId = variant;
                if (layoutId == -1) {
                    layoutId = Rand.nextInt(18);
                }
                Enemy[] layout;
                switch (layoutId) {
                    case 0: {
                        // One and a half units between stacked copies; with a unit of 60 this is
                        // 180 >> 1 = 90.
                        int rowStep = Layout.unit() * 3 >> 1;
                        Enemy[] pattern;
                        // Items use kind 4 (images[1]) and kind 2 (sprites[2]), so both must be
                        // present before createItem reads their sizes.
                        if (this.images[1] != null && this.sprites[2] != null) {
                            // Row 2 makes cols 0 to 3, row 1 cols 0 to 2 and row 0 cols 0 to 1,
                            // which is 4 + 3 + 2 = 9 items and fills every slot.
                            Enemy[] items = new Enemy[9];
                            // Spacing is based on the spawner sprite's size, not on the item
                            // graphics, so a step is one spawner width or height plus
                            // EnemySpawner.spacing.
                            int stepX = EnemySpawner.getSprite().getWidth() + EnemySpawner.spacing;
                            int stepY = EnemySpawner.getSprite().getHeight() + EnemySpawner.spacing;
                            int index = 0;
                            // Row 2 sits highest at y = -2 stepY and row 0 at y = 0. The item on
                            // the diagonal (col equal to row) is kind 4, and the rest are kind 2.
                            for (int row = 2; row >= 0; row--) {
                                for (int col = 0; col <= row + 1; col++) {
                                    if (row == col) {
                                        items[index] = this.createItem(4);
                                    } else {
                                        items[index] = this.createItem(2);
                                    }
                                    items[index].rect.y = -row * stepY;
                                    items[index].rect.x = col * stepX;
                                    items[index].rect.show();
                                    // The last column of each row is moved from the left side to
                                    // measure back from the right edge; with a screen width of 240
                                    // and stepX of 30, row 2 col 3 goes to 240 - 90 = 150.
                                    if (row + 1 == col) {
                                        items[index].rect.x = MainCanvas.screenWidth - col * stepX;
                                    }
                                    index++;
                                }
                            }
                            // The pattern built above is the input to the stacking below, so
                            // pattern.length governs the size of the final array.
                            pattern = Layout.finish(items);
                        } else {
                            pattern = null;
                        }
                        if (pattern == null) {
                            layout = null;
                        } else {
                            // Stack three copies of the pattern, every other one mirrored.
                            Enemy[] repeated = new Enemy[pattern.length * 3];
                            int index = 0;
                            for (int copy = 0; copy < 3; copy++) {
                                for (int j = 0; j < pattern.length; j++) {
                                    repeated[index] = new Enemy();
                                    Enemy.copyInto(pattern[j], repeated[index]);
                                    if (copy % 2 == 1) {
                                        // Reflects across the screen by using the item's own
                                        // width: with a screen width of 240, x 30 and width 20 the
                                        // copy lands at 240 - 30 - 20 = 190.
                                        repeated[index].rect.x = MainCanvas.screenWidth - pattern[j].rect.x - pattern[j].rect.width;
                                    } else {
                                        repeated[index].rect.x = pattern[j].rect.x;
                                    }
                                    // Each later copy is one rowStep higher than the previous one,
                                    // so copy 2 is shifted up by two rowSteps.
                                    repeated[index].rect.y = pattern[j].rect.y - copy * rowStep;
                                    index++;
                                }
                            }
                            layout = repeated;
                        }
                        break;
                    }
                    case 1: {
                        if (this.images[1] != null && this.sprites[2] != null) {
                            // The loop builds four rows of three (12 items), and the fixed
                            // placements after it add 8 more, filling the 20 slots.
                            Enemy[] items = new Enemy[20];
                            // The shift binds after the addition, so this is (height + spacing) *
                            // 2; with height 20 and spacing 4 the step is 48.
                            int stepY = EnemySpawner.getSprite().getHeight() + EnemySpawner.spacing << 1;
                            int stepX = EnemySpawner.getSprite().getWidth() + EnemySpawner.spacing;
                            // Subtraction binds before the shift: (240 - 30) >> 1 = 105 centres a
                            // sprite 30 wide on a screen 240 wide.
                            int centerX = MainCanvas.screenWidth - EnemySpawner.getSprite().getWidth() >> 1;
                            // Runs for i = 0, 3, 6 and 9, so i / 3 gives rows 0 to 3 and each pass
                            // fills slots i, i + 1 and i + 2.
                            for (int i = 0; i < 11; i += 3) {
                                items[i + 1] = this.createItem(2);
                                items[i + 1].rect.x = centerX;
                                items[i + 1].rect.y = i / 3 * stepY;
                                items[i] = this.createItem(4);
                                // The left kind-4 item ends stepX short of the centre item,
                                // measured by its own image width.
                                items[i].rect.x = items[i + 1].rect.x - items[i].image.getWidth() - stepX;
                                items[i].rect.y = items[i + 1].rect.y;
                                items[i + 2] = this.createItem(4);
                                // The right kind-4 item starts stepX past the right edge of the
                                // centre sprite.
                                items[i + 2].rect.x = items[i + 1].rect.x + items[i + 1].sprite.getWidth() + stepX;
                                items[i + 2].rect.y = items[i + 1].rect.y;
                            }
                            // Items 12 and 13 flare outward from the last row, which is items 9 to
                            // 11: each is shifted by half its own width past the outer items and
                            // placed one stepY lower.
                            items[12] = this.createItem(4);
                            items[12].rect.x = items[9].rect.x - (items[12].image.getWidth() >> 1);
                            items[12].rect.y = items[9].rect.y + stepY;
                            items[13] = this.createItem(4);
                            items[13].rect.x = items[11].rect.x + (items[13].image.getWidth() >> 1);
                            items[13].rect.y = items[12].rect.y;
                            // Item 14 flares out a further half width on the left, and item 17
                            // does the same on the right, one stepY below items 12 and 13.
                            items[14] = this.createItem(4);
                            items[14].rect.x = items[12].rect.x - (items[14].image.getWidth() >> 1);
                            items[14].rect.y = items[13].rect.y + stepY;
                            items[15] = this.createItem(2);
                            // Items 15 and 16 sit just inside the flared pair on the same row,
                            // each kept stepX away from its neighbour.
                            items[15].rect.x = items[12].rect.x + stepX + items[12].image.getWidth();
                            items[15].rect.y = items[14].rect.y;
                            items[16] = this.createItem(2);
                            items[16].rect.x = items[13].rect.x - stepX - items[16].sprite.getWidth();
                            items[16].rect.y = items[14].rect.y;
                            items[17] = this.createItem(4);
                            items[17].rect.x = items[13].rect.x + (items[17].image.getWidth() >> 1);
                            items[17].rect.y = items[14].rect.y;
                            items[18] = this.createItem(2);
                            // Items 18 and 19 form the last row, one stepY lower, pushed outward
                            // from items 15 and 16 by stepX plus a sprite width.
                            items[18].rect.x = items[15].rect.x + stepX + items[18].sprite.getWidth();
                            items[18].rect.y = items[17].rect.y + stepY;
                            items[19] = this.createItem(2);
                            items[19].rect.x = items[16].rect.x - stepX - items[19].sprite.getWidth();
                            items[19].rect.y = items[18].rect.y;
                            layout = Layout.finish(items);
                        } else {
                            layout = null;
                        }
                        break;
                    }
                    case 2: {
                        if (this.images[1] != null && this.sprites[2] != null) {
                            // Two rows of four come first, then kind-4 items at both edges one row
                            // further down.
                            Enemy[] items = new Enemy[12];
                            int stepY = EnemySpawner.getSprite().getHeight() + EnemySpawner.spacing << 1;
                            int gap = EnemySpawner.spacing;
                            // Runs for i = 0 and 4. Each pass places kind 4 at the left edge and
                            // kind 2 next to it, plus a mirrored pair measured from the right
                            // edge, all on row i / 4.
                            for (int i = 0; i < 5; i += 4) {
                                items[i] = this.createItem(4);
                                items[i].rect.x = EnemySpawner.spacing;
                                items[i].rect.y = i / 4 * stepY;
                                items[i + 1] = this.createItem(2);
                                items[i + 1].rect.x = items[i].rect.x + gap + items[i].image.getWidth();
                                items[i + 1].rect.y = i / 4 * stepY;
                                items[i + 2] = this.createItem(4);
                                // The right edge keeps the same EnemySpawner.spacing margin as the
                                // left edge: x = screen width - spacing - image width.
                                items[i + 2].rect.x = MainCanvas.screenWidth - EnemySpawner.spacing - items[i + 2].image.getWidth();
                                items[i + 2].rect.y = i / 4 * stepY;
                                items[i + 3] = this.createItem(2);
                                items[i + 3].rect.x = items[i + 2].rect.x - gap - items[i + 3].sprite.getWidth();
                                items[i + 3].rect.y = i / 4 * stepY;
                            }
                            // These edge items sit one stepY below item 7, which is on the second
                            // row.
                            for (int i = 8; i < 12; i += 2) {
                                items[i] = this.createItem(4);
                                items[i].rect.x = EnemySpawner.spacing;
                                items[i].rect.y = items[7].rect.y + stepY;
                                items[i + 1] = this.createItem(4);
                                items[i + 1].rect.x = MainCanvas.screenWidth - EnemySpawner.spacing - items[i + 1].image.getWidth();
                                items[i + 1].rect.y = items[7].rect.y + stepY;
                            }
                            layout = Layout.finish(items);
                        } else {
                            layout = null;
                        }
                        break;
                    }
                    case 3: {
                        if (this.images[1] != null && this.sprites[2] != null) {
                            // With a screen width of 240 and an image width of 40 there are 6
                            // columns, so the grid is 6 by 6 and the array holds 36 + 5 = 41
                            // items.
                            int columns = MainCanvas.screenWidth / this.images[1].getWidth();
                            Enemy[] items = new Enemy[columns * columns + 5];
                            int y = 0;
                            int width = this.images[1].getWidth();
                            for (int row = 0; row < columns; row++) {
                                for (int col = 0; col < columns; col++) {
                                    // Cells more than one column right of the diagonal are kind 4
                                    // at row height. Cells left of the diagonal are kind 2,
                                    // dropped by twice the spacing. The diagonal cell and the cell
                                    // just right of it are hidden, which leaves a gap that moves
                                    // one column right on each row.
                                    if (col > row + 1) {
                                        items[col + row * columns] = this.createItem(4);
                                        items[col + row * columns].rect.x = col * width;
                                        items[col + row * columns].rect.y = y;
                                    } else if (col != row && col != row + 1) {
                                        items[col + row * columns] = this.createItem(2);
                                        items[col + row * columns].rect.x = col * width;
                                        items[col + row * columns].rect.y = y + (EnemySpawner.spacing << 1);
                                    } else {
                                        items[col + row * columns] = this.createItem(4);
                                        items[col + row * columns].rect.hide();
                                    }
                                }
                                // Each grid row is one image height plus spacing below the
                                // previous one.
                                y += this.images[1].getHeight() + EnemySpawner.spacing;
                            }
                            // Five kind-2 items continue the stepped diagonal below the grid, one
                            // column further right and one row lower each time.
                            for (int i = 0; i < 5; i++) {
                                items[columns * columns + i] = this.createItem(2);
                                items[columns * columns + i].rect.x = i * width;
                                items[columns * columns + i].rect.y = y + (EnemySpawner.spacing << 1);
                                y += this.images[1].getHeight() + EnemySpawner.spacing;
                            }
                            layout = Layout.finish(items);
                        } else {
                            layout = null;
                        }
                        break;
                    }
                    case 4: {
                        // Uses kind 3 (sprites[1]) and kind 5 (sprites[0]).
                        if (this.sprites[1] != null && this.sprites[0] != null) {
                            Enemy[] items = new Enemy[3];
                            // Items are spaced by the kind-3 sprite width: kind 3 at 0, kind 5 at
                            // width, and kind 3 at twice width.
                            int width = this.sprites[1].getWidth();
                            items[0] = this.createItem(3);
                            items[0].rect.x = 0;
                            items[0].rect.y = 0;
                            items[1] = this.createItem(5);
                            items[1].rect.x = width;
                            items[1].rect.y = 0;
                            items[2] = this.createItem(3);
                            items[2].rect.x = width << 1;
                            items[2].rect.y = 0;
                            layout = Layout.finish(items);
                        } else {
                            layout = null;
                        }
                        break;
                    }
                    case 5: {
                        if (this.sprites[1] != null && this.sprites[0] != null) {
                            // Builds a row of four alternating kind-5 and kind-3 items, a pool
                            // item placed by the row, and two kind-5 items stepping down one unit
                            // at a time.
                            Enemy[] items = new Enemy[7];
                            int width = this.sprites[1].getWidth();
                            int smallWidth = this.sprites[0].getWidth();
                            items[0] = this.createItem(5);
                            items[0].rect.x = 0;
                            items[0].rect.y = 0;
                            items[1] = this.createItem(3);
                            items[1].rect.x = smallWidth;
                            items[1].rect.y = 0;
                            items[2] = this.createItem(1);
                            // The pool is queried with a fixed id; only when it reports a match is
                            // current() copied into the slot.
                            if (Layout.pool.has(14, false)) {
                                Enemy.copyInto(Layout.pool.current(), items[2]);
                                // The additions bind before the shifts: the x base is (smallWidth
                                // + width) * 2, plus half of item 0's extent minus item 2's width.
                                // With smallWidth 20, width 30, an extent of 20 and a width of 10,
                                // x = 100 + 5 = 105.
                                items[2].rect.x = (smallWidth + width << 1)
                                        + (items[0].rect.right() - items[0].rect.x - items[2].rect.width >> 1);
                                // y is half of item 0's vertical extent minus item 2's height,
                                // which centres it against a row that starts at y 0.
                                items[2].rect.y = items[0].rect.bottom() - items[0].rect.y - items[2].rect.height >> 1;
                            } else {
                                // The createItem graphic is cleared and the rect hidden, so the
                                // slot stays filled without showing anything.
                                items[2].image = null;
                                items[2].rect.hide();
                            }
                            items[3] = this.createItem(5);
                            items[3].rect.x = smallWidth + width;
                            items[3].rect.y = 0;
                            items[4] = this.createItem(3);
                            items[4].rect.x = (smallWidth << 1) + width;
                            items[4].rect.y = 0;
                            items[5] = this.createItem(5);
                            items[5].rect.x = items[1].rect.x;
                            // Items 5 and 6 step down one unit each, below items 1 and 4
                            // respectively.
                            items[5].rect.y = items[4].rect.y + Layout.unit();
                            items[6] = this.createItem(5);
                            items[6].rect.x = items[4].rect.x;
                            items[6].rect.y = items[5].rect.y + Layout.unit();
                            layout = Layout.finish(items);
                        } else {
                            layout = null;
                        }
                        break;
                    }
                    case 6: {
                        if (this.sprites[0] != null && this.sprites[2] != null) {
                            // Three bands of four: two kind-5 items meet at the screen centre, and
                            // a kind-2 item hangs one unit lower just outside each of them.
                            Enemy[] items = new Enemy[12];
                            int width = this.sprites[0].getWidth();
                            int half = MainCanvas.screenWidth >> 1;
                            for (int i = 0; i < 12; i += 4) {
                                items[i] = this.createItem(5);
                                items[i].rect.x = half - width;
                                // i takes the values 0, 4 and 8, so (i >> 1) gives band tops at 0,
                                // 2 and 4 units.
                                items[i].rect.y = (i >> 1) * Layout.unit();
                                items[i + 1] = this.createItem(5);
                                items[i + 1].rect.x = half;
                                items[i + 1].rect.y = (i >> 1) * Layout.unit();
                                items[i + 2] = this.createItem(2);
                                // The kind-2 items touch the outer edges of the kind-5 pair, using
                                // their own rect width on the left and the pair's width on the
                                // right.
                                items[i + 2].rect.x = items[i].rect.x - items[i + 2].rect.width;
                                items[i + 2].rect.y = items[i + 1].rect.y + Layout.unit();
                                items[i + 3] = this.createItem(2);
                                items[i + 3].rect.x = items[i + 1].rect.x + items[i + 1].rect.width;
                                items[i + 3].rect.y = items[i + 2].rect.y;
                            }
                            layout = Layout.finish(items);
                        } else {
                            layout = null;
                        }
                        break;
                    }
                    case 7:
                        // Three kind-3 items on top, two kind-2 items in the middle and three
                        // kind-3 items at the bottom; see buildRows.
                        layout = this.buildRows(3, 2, 3);
                        break;
                    case 8:
                        // Two kind-3 items on each of the four sides, with two kind-2 items down
                        // the centre and no bonus slot; see buildColumns.
                        layout = this.buildColumns(2, 2, false);
                        break;
                    case 9: {
                        if (this.sprites[0] != null && this.sprites[2] != null) {
                            // Two thirds of two units; with a unit of 60 this is 120 / 3 = 40.
                            int third = (Layout.unit() << 1) / 3;
                            Enemy[] items = new Enemy[8];
                            items[0] = this.createItem(2);
                            // Subtraction binds before the shift, which centres item 0
                            // horizontally at the top.
                            items[0].rect.x = MainCanvas.screenWidth - items[0].rect.width >> 1;
                            items[0].rect.y = 0;
                            items[1] = this.createItem(2);
                            items[1].rect.x = EnemySpawner.spacing;
                            items[1].rect.y = Layout.unit();
                            items[2] = this.createItem(2);
                            // Draws an index into Clock.soundIds and asks the pool for that id;
                            // the draw happens on every build of this layout, whether or not the
                            // pool matches.
                            if (Layout.pool.has(Clock.soundIds[Rand.nextInt(Clock.soundIds.length)], false)) {
                                Enemy.copyInto(Layout.pool.current(), items[2]);
                                items[2].rect.x = MainCanvas.screenWidth - items[2].rect.width >> 1;
                                // The pool item rests its bottom edge on the y = unit row, centred
                                // between items 1 and 3.
                                items[2].rect.y = Layout.unit() - Layout.pool.current().rect.height;
                            } else {
                                items[2].rect.hide();
                            }
                            items[3] = this.createItem(2);
                            items[3].rect.x = MainCanvas.screenWidth - items[3].rect.width - EnemySpawner.spacing;
                            items[3].rect.y = Layout.unit();
                            items[4] = this.createItem(2);
                            items[4].rect.x = MainCanvas.screenWidth - items[4].rect.width >> 1;
                            items[4].rect.y = Layout.unit() << 1;
                            items[5] = this.createItem(5);
                            items[5].rect.x = MainCanvas.screenWidth - items[5].rect.width >> 1;
                            // The kind-5 item is centred and sits its own height below the unit
                            // row.
                            items[5].rect.y = Layout.unit() + items[5].rect.height;
                            items[6] = this.createItem(2);
                            items[6].rect.x = 0;
                            // Items 6 and 7 are hidden kind-2 markers, a quarter unit above the
                            // top and a quarter unit below twice third, matching the marker pair
                            // that buildRows and buildColumns append.
                            items[6].rect.y = -(Layout.unit() >> 2);
                            items[6].rect.hide();
                            items[7] = this.createItem(2);
                            items[7].rect.x = 0;
                            items[7].rect.y = (third << 1) + (Layout.unit() >> 2);
                            items[7].rect.hide();
                            layout = Layout.finish(items);
                        } else {
                            layout = null;
                        }
                        break;
                    }
                    case 10:
                        // One kind-3 item per side, two centre kind-2 items, and a bonus drawn
                        // from the pool.
                        layout = this.buildColumns(1, 2, true);
                        break;
                    case 11:
                        // One kind-3 item per side, one centre kind-2 item, and a bonus drawn from
                        // the pool.
                        layout = this.buildColumns(1, 1, true);
                        break;
                    case 12:
                        // Two kind-3 items on top, two kind-2 items in the middle and two kind-3
                        // items at the bottom.
                        layout = this.buildRows(2, 2, 2);
                        break;
                    case 13:
                        // A single item in each of the three rows, plus the two hidden markers.
                        layout = this.buildRows(1, 1, 1);
                        break;
                    case 14: {
                        // Same row as layout 4, except that the middle item is kind 4 (images[1])
                        // and not kind 5.
                        if (this.sprites[1] != null && this.images[1] != null) {
                            Enemy[] items = new Enemy[3];
                            int width = this.sprites[1].getWidth();
                            items[0] = this.createItem(3);
                            items[0].rect.x = 0;
                            items[0].rect.y = 0;
                            items[1] = this.createItem(4);
                            items[1].rect.x = width;
                            items[1].rect.y = 0;
                            items[2] = this.createItem(3);
                            items[2].rect.x = width << 1;
                            items[2].rect.y = 0;
                            layout = Layout.finish(items);
                        } else {
                            layout = null;
                        }
                        break;
                    }
                    case 15: {
                        if (this.images[1] != null && this.sprites[1] != null) {
                            // A top row alternates kind 4 and kind 3 at smallWidth and width
                            // offsets, and two more kind-3 items step down one unit each under
                            // items 1 and 3.
                            Enemy[] items = new Enemy[6];
                            int width = this.sprites[1].getWidth();
                            int smallWidth = this.sprites[0].getWidth();
                            items[0] = this.createItem(4);
                            items[0].rect.x = 0;
                            items[0].rect.y = 0;
                            items[1] = this.createItem(3);
                            items[1].rect.x = smallWidth;
                            items[1].rect.y = 0;
                            items[2] = this.createItem(4);
                            items[2].rect.x = smallWidth + width;
                            items[2].rect.y = 0;
                            items[3] = this.createItem(3);
                            items[3].rect.x = (smallWidth << 1) + width;
                            items[3].rect.y = 0;
                            items[4] = this.createItem(3);
                            items[4].rect.x = items[1].rect.x;
                            items[4].rect.y = items[3].rect.y + Layout.unit();
                            items[5] = this.createItem(3);
                            items[5].rect.x = items[3].rect.x;
                            items[5].rect.y = items[4].rect.y + Layout.unit();
                            layout = Layout.finish(items);
                        } else {
                            layout = null;
                        }
                        break;
                    }
                    case 16: {
                        if (this.images[1] != null && this.sprites[2] != null) {
                            // Three rows, each with a centred kind-4 item and two kind-2 items set
                            // gap lower at the quarter and three-quarter marks.
                            Enemy[] items = new Enemy[9];
                            int width = this.images[1].getWidth();
                            int half = MainCanvas.screenWidth >> 1;
                            // Two thirds of a unit; rows are spaced one unit plus this gap apart.
                            int gap = (Layout.unit() << 1) / 3;
                            for (int i = 0; i < 9; i += 3) {
                                items[i] = this.createItem(4);
                                items[i].rect.x = MainCanvas.screenWidth - width >> 1;
                                items[i].rect.y = i / 3 * (Layout.unit() + gap);
                                items[i + 1] = this.createItem(2);
                                // Half of half the screen is the quarter mark, and subtracting the
                                // width makes the left item end there; adding half the screen puts
                                // the right item's end at the three-quarter mark.
                                items[i + 1].rect.x = (half >> 1) - items[i + 1].rect.width;
                                items[i + 1].rect.y = items[i].rect.y + gap;
                                items[i + 2] = this.createItem(2);
                                items[i + 2].rect.x = items[i + 1].rect.x + half;
                                items[i + 2].rect.y = items[i + 1].rect.y;
                            }
                            layout = Layout.finish(items);
                        } else {
                            layout = null;
                        }
                        break;
                    }
                    case 17: {
                        if (this.images[1] != null && this.sprites[2] != null) {
                            // Five rows of four fill slots 0 to 19, and five rows of two fill
                            // slots 20 to 29.
                            Enemy[] items = new Enemy[30];
                            // The shift binds after the addition: (image height + spacing) * 2.
                            int stepY = this.images[1].getHeight() + EnemySpawner.spacing << 1;
                            int quarter = MainCanvas.screenWidth >> 2;
                            int i;
                            // Each row centres a kind-2 item on each quarter line, and two kind-4
                            // items meet at the middle line.
                            for (i = 0; i < 20; i += 4) {
                                items[i] = this.createItem(2);
                                items[i].rect.x = quarter - (EnemySpawner.getSprite().getWidth() >> 1);
                                items[i].rect.y = i / 4 * stepY;
                                items[i + 1] = this.createItem(4);
                                items[i + 1].rect.x = (MainCanvas.screenWidth >> 1) - items[i + 1].rect.width;
                                items[i + 1].rect.y = items[i].rect.y;
                                items[i + 2] = this.createItem(4);
                                items[i + 2].rect.x = MainCanvas.screenWidth >> 1;
                                items[i + 2].rect.y = items[i].rect.y;
                                items[i + 3] = this.createItem(2);
                                items[i + 3].rect.x = quarter * 3 - (EnemySpawner.getSprite().getWidth() >> 1);
                                items[i + 3].rect.y = items[i].rect.y;
                            }
                            // i is 20 after the first loop, so these pairs fill slots 20 to 29.
                            // Each pair is centred on the quarter lines, and they continue below
                            // item 19, the last item of the first block.
                            for (int j = 0; j < 10; j += 2) {
                                items[i + j] = this.createItem(2);
                                items[i + j].rect.x = quarter - (EnemySpawner.getSprite().getWidth() >> 1);
                                items[i + j].rect.y = j / 2 * stepY + (items[19].rect.y + stepY);
                                items[i + j + 1] = this.createItem(2);
                                items[i + j + 1].rect.x = quarter * 3 - (EnemySpawner.getSprite().getWidth() >> 1);
                                items[i + j + 1].rect.y = items[i + j].rect.y;
                            }
                            layout = Layout.finish(items);
                        } else {
                            layout = null;
                        }
                        break;
                    }
                    default:
                        // Reached only for a caller-supplied variant outside 0 to 17, since a
                        // random pick always lands on a case.
                        layout = null;
                        break;
                }
                return layout;
            }
            default: {
                // Kind 3 takes sprites[1], and kinds 4, 6 and 9 images[1], [2] and [3], as
                // pickLayout sets them.
                if (kind == 3 ? this.sprites[1] == null : this.images[kind == 4 ? 1 : kind == 6 ? 2 : 3] == null) {
                    return null;
                }
                // The returned Rect objects become the enemies' rects directly, and each array
                // slot is cleared afterwards.
                Rect[] rects = pickLayout(kind, variant);
                Enemy[] enemies = new Enemy[rects.length];
                // One draw decides mirroring for the whole formation; an odd value sets mirrored
                // on every enemy.
                boolean mirrored = Rand.nextInt(10) % 2 == 1;
                boolean offScreen = false;
                for (int i = 0; i < rects.length; i++) {
                    enemies[i] = new Enemy();
                    // A rect that is hidden is shown and later gets the spawner sprite
                    // with kind 2, whatever kind was requested.
                    if (!rects[i].isShown()) {
                        rects[i].show();
                        offScreen = true;
                    }
                    // The enemy takes this Rect object itself, not a copy, so any show() call
                    // above also affects the enemy.
                    enemies[i].rect = rects[i];
                    switch (kind) {
                        case 3:
                            enemies[i].image = null;
                            enemies[i].sprite = this.sprites[1];
                            enemies[i].frame = 0;
                            break;
                        case 9:
                            // Kind 9 reads Resources directly: the first rect gets
                            // Resources.images[24], the same entry the constructor put in
                            // images[0], and every later rect gets images[35], the one in
                            // images[3]. Each rect is then resized to its image.
                            if (i == 0) {
                                enemies[i].image = Resources.images[24];
                                enemies[i].rect.width = Resources.images[24].getWidth();
                                enemies[i].rect.height = Resources.images[24].getHeight();
                                enemies[i].sprite = null;
                                break;
                            }
                            enemies[i].image = Resources.images[35];
                            enemies[i].rect.width = Resources.images[35].getWidth();
                            enemies[i].rect.height = Resources.images[35].getHeight();
                            enemies[i].sprite = null;
                            break;
                        default:
                            // Covers kinds 4 and 6, whose images slot (1 or 2) was selected by
                            // pickLayout through imageIndex.
                            enemies[i].image = this.images[this.imageIndex];
                            enemies[i].sprite = null;
                            break;
                    }
                    if (offScreen) {
                        enemies[i].image = null;
                        enemies[i].sprite = EnemySpawner.getSprite();
                    }
                    // kind and animated are set on every enemy first, and a rect that was hidden
                    // then has its kind overwritten below.
                    enemies[i].kind = kind;
                    enemies[i].animated = animated;
                    enemies[i].mirrored = mirrored;
                    if (offScreen) {
                        enemies[i].kind = offScreen ? 2 : 4;
                    }
                    // Reset so that the flag applies only to the rect that was hidden, not to the
                    // ones after it.
                    offScreen = false;
                    rects[i] = null;
                }
                return enemies;
            }
        }
    }

    public final void reloadImages() {
        // Builds fresh arrays from the current Resources entries, which refills slots emptied by
        // releaseImages; Resources must hold the graphics again before this call.
        this.images = new Image[]{Resources.images[24], Resources.images[23], Resources.images[13], Resources.images[35]};
        this.sprites = new Sprite[]{Resources.sprites[4], Resources.sprites[9], Resources.sprites[7]};
    }

    /**
     * Empties every slot but keeps the arrays. After this, the slot checks in buildLayout return
     * null until reloadImages runs.
     */
    public final void releaseImages() {
        for (int i = 0; i < this.images.length; i++) {
            this.images[i] = null;
        }
        for (int i = 0; i < this.sprites.length; i++) {
            this.sprites[i] = null;
        }
    }

    /**
     * Sets imageIndex and useImages for the kind, then returns rects from one of the Rect helpers.
     * Kinds 3 and 4 pick a sub-layout by variant, kinds 5, 6 and 9 have one shape each, and any
     * other kind returns null.
     */
    private Rect[] pickLayout(int kind, int variant) {
        switch (kind) {
            case 3: {
                // Kind 3 sizes from sprites[1], because useImages is false.
                this.imageIndex = 1;
                this.useImages = false;
                int layoutId = variant;
                if (layoutId == -1) {
                    layoutId = Rand.nextInt(8);
                }
                Rect[] rects;
                switch (layoutId) {
                    case 0:
                        rects = this.buildSingle();
                        break;
                    case 1:
                        rects = this.buildTriple(3);
                        break;
                    case 2: {
                        // Two fewer sprites than fit across, centred: 240 / 30 - 2 = 6 and startX
                        // (240 - 180) >> 1 = 30.
                        int count = MainCanvas.screenWidth / this.sprites[this.imageIndex].getWidth() - 2;
                        int startX = MainCanvas.screenWidth - count * this.sprites[this.imageIndex].getWidth() >> 1;
                        Rect[] row = new Rect[count];
                        // The row's y is a draw bounded by half the screen height plus two thirds
                        // of it; for a height of 320 that is 213 plus a value below 160.
                        int y = Rand.nextInt(MainCanvas.screenHeight >> 1) + (MainCanvas.screenHeight << 1) / 3;
                        for (int i = 0; i < count; i++) {
                            // For kind 3 useImages is false, so the sprite branch runs and x steps
                            // by the same sprite width that set count and startX.
                            if (this.useImages) {
                                row[i] = new Rect(startX + i * this.images[this.imageIndex].getWidth(), y,
                                        this.images[this.imageIndex].getWidth(), this.images[this.imageIndex].getHeight());
                            } else {
                                row[i] = new Rect(startX + i * this.sprites[this.imageIndex].getWidth(), y,
                                        this.sprites[this.imageIndex].getWidth(), this.sprites[this.imageIndex].getHeight());
                            }
                        }
                        rects = Layout.finish(row);
                        break;
                    }
                    case 3:
                        rects = this.buildPairs(5);
                        break;
                    case 4:
                        rects = this.buildThreeSpaced(3, false);
                        break;
                    case 5:
                        rects = this.buildPairs(3);
                        break;
                    case 6:
                        rects = this.buildPairs(2);
                        break;
                    case 7:
                        rects = this.buildThreeSpaced(3, true);
                        break;
                    default:
                        rects = this.buildSingle();
                        break;
                }
                return rects;
            }
            case 4: {
                // Kind 4 sizes from images[1], because useImages is true.
                this.imageIndex = 1;
                this.useImages = true;
                int layoutId = variant;
                if (layoutId == -1) {
                    layoutId = Rand.nextInt(4);
                }
                Rect[] rects;
                switch (layoutId) {
                    case 0:
                        rects = this.buildSingle();
                        break;
                    case 1:
                        rects = this.buildTriple(3);
                        break;
                    case 2:
                        rects = this.buildThreeSpaced(3, false);
                        break;
                    case 3: {
                        // Builds a two-step stair on each side of the screen, plus a hidden
                        // centred rect in slot 4.
                        Rect[] stairs = new Rect[5];
                        int baseY = Rand.nextInt(MainCanvas.screenHeight >> 1) + (MainCanvas.screenHeight << 1) / 3;
                        int width;
                        int height;
                        if (this.useImages) {
                            width = this.images[this.imageIndex].getWidth();
                            height = this.images[this.imageIndex].getHeight();
                        } else {
                            width = this.sprites[this.imageIndex].getWidth();
                            height = this.sprites[this.imageIndex].getHeight();
                        }
                        // Each step is one width to the right of and one height above the previous
                        // step.
                        for (int i = 0; i < 2; i++) {
                            stairs[i] = new Rect(i * width, baseY - i * height, width, height);
                        }
                        // Runs before slots 2 and 3 exist, and the mirror stops at the first null,
                        // so only the first two steps flip to the right side; the next two are
                        // then built on the left.
                        mirrorHorizontally(stairs, this.images[this.imageIndex]);
                        for (int i = 2; i < 4; i++) {
                            stairs[i] = new Rect((i - 2) * width, baseY - (i - 2) * height, width, height);
                        }
                        // Centred and sized like the spawner sprite. Its hidden state later makes
                        // buildLayout give it the spawner sprite.
                        stairs[4] = new Rect(MainCanvas.screenWidth - EnemySpawner.getSprite().getWidth() >> 1, baseY,
                                EnemySpawner.getSprite().getWidth(), EnemySpawner.getSprite().getHeight());
                        stairs[4].hide();
                        rects = Layout.finish(stairs);
                        break;
                    }
                    default:
                        rects = this.buildSingle();
                        break;
                }
                return rects;
            }
            case 5: {
                this.imageIndex = 0;
                this.useImages = false;
                if (variant == -1) {
                    // The draw is discarded; kind 5 always uses buildTriple.
                    Rand.nextInt(2);
                }
                return this.buildTriple(3);
            }
            case 6: {
                this.imageIndex = 2;
                this.useImages = true;
                // One placed rect, followed by a hidden rect from appendItem.
                return this.appendItem(this.buildSingle());
            }
            case 9: {
                this.imageIndex = 3;
                this.useImages = true;
                // rects[0] is the single placed rect and rects[1] is the one appendItem added.
                Rect[] rects = this.appendItem(this.buildSingle());
                // When Layout.clampX is set, the added rect is kept between the widths of
                // Layout.leftBound and Layout.rightBound. It is pushed right when it starts inside
                // the left bound, or pulled left when it ends inside the right bound.
                if (Layout.clampX) {
                    if (rects[1].x < Layout.leftBound.rect.width) {
                        rects[1].x = Layout.leftBound.rect.width;
                    } else if (rects[1].right() > MainCanvas.screenWidth - Layout.rightBound.rect.width) {
                        rects[1].x = MainCanvas.screenWidth - Layout.rightBound.rect.width - rects[1].width;
                    }
                }
                // Shows the added rect, so buildLayout does not treat it as an off-screen rect.
                rects[rects.length - 1].show();
                // Lifts the single placed rect by a quarter of the screen height.
                rects[rects.length - 2].y -= MainCanvas.screenHeight >> 2;
                return rects;
            }
            default:
                return null;
        }
    }

    /**
     * Places a top row of kind-3 items packed leftward from the right edge, a middle row of kind-2
     * items from the left margin, and a bottom row of kind-3 items from the left margin. Two
     * hidden markers are added, and the whole set is mirrored on an even draw.
     */
    private Enemy[] buildRows(int topCount, int middleCount, int bottomCount) {
        if (this.sprites[1] != null && this.sprites[2] != null) {
            // The extra 2 slots hold the hidden markers; (3, 2, 3) gives 10 slots.
            int total = topCount + middleCount + bottomCount + 2;
            // The rows are two thirds of a unit apart; with a unit of 60 the middle row is at 40
            // and the bottom row at 80.
            int rowStep = (Layout.unit() << 1) / 3;
            Enemy[] items = new Enemy[total];
            int i;
            for (i = 0; i < topCount; i++) {
                items[i] = this.createItem(3);
                // x = screen width - (i + 1) * width, so item 0 touches the right edge and each
                // later item sits one width further left.
                items[i].rect.x = MainCanvas.screenWidth - (i + 1) * this.sprites[1].getWidth();
                items[i].rect.y = 0;
            }
            for (int j = 0; j < middleCount; j++) {
                items[j + i] = this.createItem(2);
                items[j + i].rect.x = EnemySpawner.spacing + j * EnemySpawner.getSprite().getWidth();
                items[j + i].rect.y = rowStep;
            }
            int offset = i + middleCount;
            for (int j = 0; j < bottomCount; j++) {
                items[j + offset] = this.createItem(3);
                items[j + offset].rect.x = EnemySpawner.spacing + j * this.sprites[1].getWidth();
                items[j + offset].rect.y = rowStep << 1;
            }
            items[total - 2] = this.createItem(2);
            items[total - 2].rect.x = 0;
            items[total - 2].rect.y = -(Layout.unit() >> 2);
            items[total - 2].rect.hide();
            items[total - 1] = this.createItem(2);
            items[total - 1].rect.x = 0;
            // items[total - 3] is the last item of the bottom row when bottomCount is positive,
            // and this marker sits a quarter unit below it.
            items[total - 1].rect.y = items[total - 3].rect.y + (Layout.unit() >> 2);
            items[total - 1].rect.hide();
            // An even draw flips every item. Each item uses its own sprite or image width, so with
            // a screen width of 240, x 10 and width 30 the new x is 120 + 80 = 200.
            if (Rand.nextInt(2) % 2 == 0) {
                for (int j = 0; j < items.length && items[j] != null; j++) {
                    if (items[j].usesSprite()) {
                        items[j].rect.x = (MainCanvas.screenWidth >> 1) + ((MainCanvas.screenWidth >> 1) - items[j].rect.x - items[j].sprite.getWidth());
                    }
                    if (items[j].usesImage()) {
                        items[j].rect.x = (MainCanvas.screenWidth >> 1) + ((MainCanvas.screenWidth >> 1) - items[j].rect.x - items[j].image.getWidth());
                    }
                }
            }
            return Layout.finish(items);
        }
        return null;
    }

    private Enemy[] buildColumns(int perRow, int middleCount, boolean withBonus) {
        if (this.sprites[1] != null && this.sprites[2] != null) {
            // Four groups of perRow kind-3 items, middleCount centre items and three extra slots.
            // (2, 2) gives 8 + 2 + 3 = 13 slots, and (1, 1) gives 4 + 1 + 3 = 8.
            int total = (perRow << 2) + middleCount + 3;
            // Subtraction binds before the shift, which centres the perRow top and bottom items:
            // (240 - 60) >> 1 = 90 for two sprites 30 wide.
            int startX = MainCanvas.screenWidth - perRow * this.sprites[1].getWidth() >> 1;
            Enemy[] items = new Enemy[total];
            // Splits two units, less the centre sprites' heights, into middleCount + 1 gaps. With
            // a unit of 60, two sprites 20 high give (120 - 40) / 3 = 26, so the centre items sit
            // at 26 and 52.
            int gapY = ((Layout.unit() << 1) - middleCount * EnemySpawner.getSprite().getHeight()) / (middleCount + 1);
            int top;
            // The loop counters are declared outside their loops so that each group's end index
            // becomes the next group's start offset.
            for (top = 0; top < perRow; top++) {
                items[top] = this.createItem(3);
                items[top].rect.x = startX + top * this.sprites[1].getWidth();
                items[top].rect.y = 0;
            }
            int leftOffset = top;
            int left;
            for (left = 0; left < perRow; left++) {
                items[left + leftOffset] = this.createItem(3);
                // The left group starts at the left edge and the right group packs leftward from
                // the right edge, both one unit down.
                items[left + leftOffset].rect.x = left * this.sprites[1].getWidth();
                items[left + leftOffset].rect.y = Layout.unit();
            }
            int rightOffset = leftOffset + left;
            int right;
            for (right = 0; right < perRow; right++) {
                items[right + rightOffset] = this.createItem(3);
                items[right + rightOffset].rect.x = MainCanvas.screenWidth - (right + 1) * this.sprites[1].getWidth();
                items[right + rightOffset].rect.y = Layout.unit();
            }
            int bottomOffset = rightOffset + right;
            int bottom;
            for (bottom = 0; bottom < perRow; bottom++) {
                items[bottom + bottomOffset] = this.createItem(3);
                items[bottom + bottomOffset].rect.x = startX + bottom * this.sprites[1].getWidth();
                // The bottom group mirrors the centred top group, two units down.
                items[bottom + bottomOffset].rect.y = Layout.unit() << 1;
            }
            int middleOffset = bottomOffset + bottom;
            for (int i = 0; i < middleCount; i++) {
                items[middleOffset + i] = this.createItem(2);
                items[middleOffset + i].rect.x = MainCanvas.screenWidth - EnemySpawner.getSprite().getWidth() >> 1;
                items[middleOffset + i].rect.y = (i + 1) * gapY;
            }
            items[total - 2] = this.createItem(2);
            items[total - 2].rect.x = 0;
            items[total - 2].rect.y = -(Layout.unit() >> 2);
            items[total - 2].rect.hide();
            items[total - 1] = this.createItem(2);
            items[total - 1].rect.x = 0;
            items[total - 1].rect.y = Layout.unit() + (Layout.unit() >> 2);
            items[total - 1].rect.hide();
            // items[total - 3] is the bonus slot. It is created before the branch, so it is always
            // filled even when it ends up hidden.
            items[total - 3] = this.createItem(2);
            // Without a bonus, or when the pool has nothing for the drawn id, this slot is hidden.
            if (withBonus) {
                if (Layout.pool.has(Clock.soundIds[Rand.nextInt(Clock.soundIds.length)], false)) {
                    Enemy.copyInto(Layout.pool.current(), items[total - 3]);
                    items[total - 3].rect.show();
                    // A bonus from the pool rests its bottom on the unit row and is placed against
                    // the left or right edge by a coin draw.
                    items[total - 3].rect.y = Layout.unit() - items[total - 3].rect.height;
                    if (Rand.nextInt(2) % 2 == 0) {
                        items[total - 3].rect.x = 0;
                    } else {
                        items[total - 3].rect.x = MainCanvas.screenWidth - items[total - 3].rect.width;
                    }
                } else {
                    items[total - 3].rect.hide();
                }
            } else {
                items[total - 3].rect.hide();
            }
            return Layout.finish(items);
        }
        return null;
    }

    /**
     * Kind 2 takes sprites[2], kind 3 sprites[1] with frame 0, kind 4 images[1] and kind 5
     * sprites[0]; the rect takes that graphic's size. Any other kind gets only its kind and a
     * shown rect. The matching slot must be non-null, or getWidth throws
     * NullPointerException, which is why the layouts test their slots first.
     */
    private Enemy createItem(int kind) {
        Enemy enemy = new Enemy();
        enemy.kind = kind;
        enemy.rect.show();
        switch (kind) {
            case 2:
                enemy.sprite = this.sprites[2];
                enemy.rect.width = enemy.sprite.getWidth();
                enemy.rect.height = enemy.sprite.getHeight();
                break;
            case 3:
                enemy.sprite = this.sprites[1];
                enemy.rect.width = enemy.sprite.getWidth();
                enemy.rect.height = enemy.sprite.getHeight();
                enemy.frame = 0;
                break;
            case 4:
                enemy.image = this.images[1];
                enemy.rect.width = enemy.image.getWidth();
                enemy.rect.height = enemy.image.getHeight();
                break;
            case 5:
                enemy.sprite = this.sprites[0];
                enemy.rect.width = enemy.sprite.getWidth();
                enemy.rect.height = enemy.sprite.getHeight();
                break;
            default:
                break;
        }
        return enemy;
    }

    // Copies the rects and adds a hidden, slightly larger rect at a random x.
    private Rect[] appendItem(Rect[] rects) {
        // The result is one slot longer than the input; the original rects are copied, not shared.
        int count = rects.length + 1;
        Rect[] result = new Rect[count];
        for (int i = 0; i < rects.length; i++) {
            result[i] = new Rect();
            result[i].copyFrom(rects[i]);
        }
        // x is a draw bounded by the screen width minus the image width, and the added rect is 10
        // larger than the image in each dimension. It uses images[imageIndex] regardless of
        // useImages; kinds 6 and 9 both set useImages to true.
        result[count - 1] = new Rect(Rand.nextInt(MainCanvas.screenWidth - this.images[this.imageIndex].getWidth()), 0,
                this.images[this.imageIndex].getWidth() + 10, this.images[this.imageIndex].getHeight() + 10);
        result[count - 1].hide();
        return result;
    }

    // Reflects the rects around the vertical centre line; stops at the first null.
    public static void mirrorHorizontally(Rect[] rects, Sprite sprite) {
        for (int i = 0; i < rects.length; i++) {
            if (rects[i] == null) {
                return;
            }
            // Computes half the width plus half the width minus x minus the sprite width, which
            // for an even screen width equals width - x - sprite width; 240 with x 10 and width 30
            // gives 200.
            rects[i].x = (MainCanvas.screenWidth >> 1) + ((MainCanvas.screenWidth >> 1) - rects[i].x - sprite.getWidth());
        }
    }

    /**
     * Does the same reflection as the Sprite overload, but measures with the image's width.
     */
    private static void mirrorHorizontally(Rect[] rects, Image image) {
        for (int i = 0; i < rects.length; i++) {
            if (rects[i] == null) {
                return;
            }
            rects[i].x = (MainCanvas.screenWidth >> 1) + ((MainCanvas.screenWidth >> 1) - rects[i].x - image.getWidth());
        }
    }

    /**
     * x is a draw bounded by the screen width minus the graphic's width. y is two thirds of the
     * screen height plus a draw bounded by half of it, so the rect lands low on or below the
     * screen.
     */
    private Rect[] buildSingle() {
        Rect[] rects = new Rect[1];
        if (this.useImages) {
            rects[0] = new Rect(Rand.nextInt(MainCanvas.screenWidth - this.images[this.imageIndex].getWidth()),
                    Rand.nextInt(MainCanvas.screenHeight >> 1) + (MainCanvas.screenHeight << 1) / 3,
                    this.images[this.imageIndex].getWidth(), this.images[this.imageIndex].getHeight());
        } else {
            rects[0] = new Rect(Rand.nextInt(MainCanvas.screenWidth - this.sprites[this.imageIndex].getWidth()),
                    Rand.nextInt(MainCanvas.screenHeight >> 1) + (MainCanvas.screenHeight << 1) / 3,
                    this.sprites[this.imageIndex].getWidth(), this.sprites[this.imageIndex].getHeight());
        }
        // An odd draw mirrors the rect to the opposite side of the screen.
        if (Rand.nextInt(2) % 2 == 1) {
            if (this.useImages) {
                mirrorHorizontally(rects, this.images[this.imageIndex]);
            } else {
                mirrorHorizontally(rects, this.sprites[this.imageIndex]);
            }
        }
        return rects;
    }

    // Places two non-overlapping rects at random in each of the given number of bands.
    private Rect[] buildPairs(int rows) {
        // Two thirds of the screen height split into bands; for a height of 320 and 5 rows this is
        // 640 / 3 = 213, then 213 / 5 = 42.
        int bandHeight = (MainCanvas.screenHeight << 1) / 3 / rows;
        Rect[] rects = new Rect[rows << 1];
        int width;
        int height;
        if (this.useImages) {
            width = this.images[this.imageIndex].getWidth();
            height = this.images[this.imageIndex].getHeight();
        } else {
            width = this.sprites[this.imageIndex].getWidth();
            height = this.sprites[this.imageIndex].getHeight();
        }
        // Each pass fills one band with two rects, at slots i and i + 1.
        for (int i = 0; i < rects.length; i += 2) {
            int maxX = MainCanvas.screenWidth - width;
            int[][] positions = new int[2][2];
            int[] xs = new int[2];
            int[] ys = new int[2];
            Rect candidate = new Rect(0, 0, width, height);
            Rect placed = new Rect(0, 0, width, height);
            // The first position is kept as drawn. The second is compared with the first, which is
            // the only earlier position because j never exceeds 1.
            for (int j = 0; j < 2; j++) {
                int x = Rand.nextInt(maxX);
                int y = Rand.nextInt(bandHeight);
                if (j > 0) {
                    candidate.x = x;
                    candidate.y = y;
                    for (int k = 0; k < j; k++) {
                        placed.x = xs[k];
                        placed.y = ys[k];
                        // Redraws both coordinates until the candidate no longer intersects the
                        // placed rect; the loop ends only once a free position is drawn inside the
                        // band.
                        while (placed.intersects(candidate)) {
                            x = Rand.nextInt(maxX);
                            y = Rand.nextInt(bandHeight);
                            candidate.x = x;
                            candidate.y = y;
                        }
                    }
                }
                xs[j] = x;
                ys[j] = y;
            }
            positions[0] = xs;
            positions[1] = ys;
            // Band index i >> 1 moves the pair down by that many band heights, and a further unit
            // moves the whole set below the top.
            rects[i] = new Rect(positions[0][0], positions[1][0] + (i >> 1) * bandHeight + Layout.unit(), width, height);
            rects[i + 1] = new Rect(positions[0][1], positions[1][1] + (i >> 1) * bandHeight + Layout.unit(), width, height);
        }
        return Layout.finish(rects);
    }

    /**
     * Three rects side by side from x 0 on one shared low y, chosen the same way as in
     * buildSingle.
     */
    private Rect[] buildTriple(int count) {
        Rect[] rects = new Rect[3];
        int y = Rand.nextInt(MainCanvas.screenHeight >> 1) + (MainCanvas.screenHeight << 1) / 3;
        for (int i = 0; i < 3; i++) {
            if (this.useImages) {
                rects[i] = new Rect(i * this.images[this.imageIndex].getWidth(), y,
                        this.images[this.imageIndex].getWidth(), this.images[this.imageIndex].getHeight());
            } else {
                rects[i] = new Rect(i * this.sprites[this.imageIndex].getWidth(), y,
                        this.sprites[this.imageIndex].getWidth(), this.sprites[this.imageIndex].getHeight());
            }
        }
        // An odd draw mirrors the whole group, so it then runs leftward from the right edge.
        if (Rand.nextInt(2) % 2 == 1) {
            if (this.useImages) {
                mirrorHorizontally(rects, this.images[this.imageIndex]);
            } else {
                mirrorHorizontally(rects, this.sprites[this.imageIndex]);
            }
        }
        return Layout.finish(rects);
    }

    /**
     * Three rects step down at y 0, one unit and two units. They run left, centre, right, or with
     * zigzag set they run left, centre, left, and are sized from the slot picked by imageIndex and
     * useImages.
     */
    private Rect[] buildThreeSpaced(int count, boolean zigzag) {
        Rect[] rects = new Rect[3];
        int width;
        int height;
        if (this.useImages) {
            width = this.images[this.imageIndex].getWidth();
            height = this.images[this.imageIndex].getHeight();
        } else {
            width = this.sprites[this.imageIndex].getWidth();
            height = this.sprites[this.imageIndex].getHeight();
        }
        int[] ys = {0, Layout.unit(), Layout.unit() << 1};
        int[] xs;
        if (zigzag) {
            // Subtraction binds before the shift, so the middle x centres the rect: (240 - 40) >>
            // 1 = 100.
            xs = new int[]{0, MainCanvas.screenWidth - width >> 1, 0};
        } else {
            xs = new int[]{0, MainCanvas.screenWidth - width >> 1, MainCanvas.screenWidth - width};
        }
        for (int i = 0; i < 3; i++) {
            rects[i] = new Rect(xs[i % 3], ys[i % 3], width, height);
        }
        // An odd draw mirrors the three rects: the straight diagonal then runs right to left, and
        // the zigzag hugs the right edge.
        if (Rand.nextInt(2) % 2 == 1) {
            if (this.useImages) {
                mirrorHorizontally(rects, this.images[this.imageIndex]);
            } else {
                mirrorHorizontally(rects, this.sprites[this.imageIndex]);
            }
        }
        return Layout.finish(rects);
    }
}
