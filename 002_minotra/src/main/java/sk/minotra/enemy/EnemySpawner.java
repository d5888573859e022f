/*
 * Builds the layouts of collectible coin items, runs a short burst of coins that fly out from the
 * player, and shows small particle effects where items are collected. createPattern turns a
 * pattern number into positioned rectangles using the grid, row, column and repeat helpers, then
 * wraps each rectangle in a kind-2 Enemy. The burst follows a fixed order: start fills the static
 * items and targets, step moves them each frame, hitItems collects them and releases the arrays
 * once every item has settled, and paintItems draws them while active is set. Effects live in a
 * static pool of slots that spawnEffect fills, update expires and scrolls, and paintEffects draws.
 * init must run before any effect is spawned, because effect sizes come from effectSprites.
 */
package sk.minotra.enemy;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Resources;
import sk.minotra.MainCanvas;
import sk.minotra.util.Rand;
import sk.minotra.util.Rect;

/**
 * Almost all state is static, so the instance methods update, start, step and hitItems share one
 * burst and one effect pool across every instance.
 */
public final class EnemySpawner {

	public int [] leftIndices = { 0, 1, 2, 3, 4, 15 };
	public int [] midIndices  = { 5, 6, 7, 9, 11, 12, 14, 16, 17, 19 };
	public int [] rightIndices = { 8, 13, 20 };
	
	// Effects:
	static public Sprite coinSprite = Resources.sprites[ 7 ];
	/**
	 * Holds the two effect sprites that spawnEffect picks by effectIndex; it is null until init
	 * runs and again after release.
	 */
	static private Sprite [] effectSprites;
	/**
	 * The pool is used in groups of three consecutive slots, one group per collected item, so 30
	 * slots hold up to 10 effects at once.
	 */
	static private Enemy [] effectSlots = new Enemy[ 30 ];
	/**
	 * Spawn time per slot; 0 marks a slot that update no longer needs to expire.
	 */
	static private long [] slotTimes = new long[30];
	/**
	 * Pixel gap between neighbouring items, used by every layout helper and pattern case.
	 */
	static public int spacing = 10;

	//
	private int curX;
	private int curY;
	
	/**
	 * Number of items that start() scatters. hitItems() ends the burst when this many have settled.
	 */
	static private int count = 3;


	/**
	 * Set by start and cleared by hitItems once the burst is over; paintItems draws nothing while
	 * it is false.
	 */
	static private boolean active = false;
	/**
	 * Burst items, parallel to targetX and targetY by index; start creates all three arrays and
	 * hitItems sets them to null.
	 */
	static private Enemy [] items;
	static private int [] targetX;
	static private int [] targetY;
	
	private int landed;
	
	// speed:
	private int shift = 1;
	
	// track elapsed time:
	private long startTime = 0;
	
	// enable collisions only after a moment from startTime:
	private boolean settled = false;

	/**
	 * Ping-pong frame order for coin animation; paintItems maps an item's frame 0..5 through it,
	 * so frame 4 shows sprite frame 2.
	 */
	public static int [] frameSeq = { 0, 1, 2, 3, 2, 1 };
	
	// delay to next frame:
	private int frameDelay = 6;
	/**
	 * A single tick counter for all burst items, so step advances the frame of whichever item is
	 * being processed when the counter passes frameDelay.
	 */
	private int frameTick = 0;

	EnemySpawner() {
	}
	
	/**
	 * Reloads the coin sprite and loads both effect sprites; call it before spawnEffect, since
	 * createEffect reads the size of effectSprites[0].
	 */
	public static void init() {
		coinSprite = Resources.sprites[ 7 ];
		effectSprites = new Sprite[ 2 ];
		
		effectSprites[ 0 ] = Resources.sprites[ 43 ];
		effectSprites[ 1 ] = Resources.sprites[ 44 ];
	}

	/**
	 * After this, createPattern and the layout helpers return null, because they check coinSprite
	 * first.
	 */
	public static void release() {
		// release effects:
		coinSprite = null;
		effectSprites = null;		
	}

	public static Sprite getSprite() {
		return coinSprite;
	}

	/**
	 * Effect items take their size from the first effect sprite, so both effect sprites are
	 * assumed to be the same size.
	 */
	static private Enemy createEffect() {
		Enemy effectItem = new Enemy();
		effectItem.rect.width = effectSprites[ 0 ].getWidth();
		effectItem.rect.height = effectSprites[ 0 ].getHeight();
		
		return effectItem;
	}

	/**
	 * Places three particles around the centre of the collected item's rect and staggers their
	 * start times by 100 ms, so paintEffects shows them one after another. Nothing happens when
	 * effects are disabled or when no group of three is free.
	 */
	static public void spawnEffect( Enemy collectedItem, int effectIndex ) {
		Rect rect = collectedItem.rect;

		if ( !GameState.effectsEnabled ) {
			return;
		}
		
		// Only the first slot of each group is checked, so a group is reused once its first
		// particle has expired, even if its later slots are still shown.
		for ( int i = 0; i < effectSlots.length; i += 3 ) {
			if ( effectSlots[ i ] == null || !effectSlots[ i ].rect.isActive() ) {
				slotTimes[ i ] = System.currentTimeMillis();

				if ( effectSlots[ i ] == null ) {
					effectSlots[ i ] = createEffect();
				}

				// First particle sits up and to the left of the centre, second down and to the
				// right, and third centred four heights below.
				effectSlots[ i ].rect.x = rect.centerX() - effectSlots[ i ].rect.width;
				effectSlots[ i ].rect.y = rect.centerY() - effectSlots[ i ].rect.height;

				effectSlots[ i ].rect.activate();
				effectSlots[ i ].frame = 0;
				effectSlots[ i ].sprite = effectSprites[ effectIndex ];
				
				// second and third particles:

				
				slotTimes[ i + 1 ] = slotTimes[ i ] + 100; 
				// Slots are created lazily on first use and then reused, so no allocation happens
				// once the pool is warm.
				if ( effectSlots[ i + 1 ] == null ) {
					effectSlots[ i + 1 ] = createEffect();
				}	
				effectSlots[ i + 1 ].rect.x = rect.centerX() + effectSlots[ i + 1 ].rect.width;
				effectSlots[ i + 1 ].rect.y = rect.centerY() + effectSlots[ i ].rect.height;
				effectSlots[ i + 1 ].rect.activate();
				effectSlots[ i + 1 ].frame = 0;
				effectSlots[ i + 1 ].sprite = effectSprites[ effectIndex ];
				
				slotTimes[ i + 2 ] = slotTimes[ i + 1 ] + 100; 
				if ( effectSlots[ i + 2 ] == null ) {
					effectSlots[ i + 2 ] = createEffect();
				}			
				effectSlots[ i + 2 ].rect.x = rect.centerX();
				effectSlots[ i + 2 ].rect.y = rect.centerY() + ( effectSlots[ i ].rect.height << 2 );
				effectSlots[ i + 2 ].rect.activate();
				effectSlots[ i + 2 ].frame = 0;
				effectSlots[ i + 2 ].sprite = effectSprites[ effectIndex ];
				

				
				// mirror:
				if (Rand.nextInt(2)%2 == 1) {
					// The mirror swaps the horizontal sides of the first two particles; the third
					// stays centred.
					effectSlots[i].rect.x =  rect.centerX() + effectSlots[ i ].rect.width;
					effectSlots[i+1].rect.x =  rect.centerX() - effectSlots[ i+1 ].rect.width;
				}
				
				break;
			}
		}
		return;
	}
	
	/**
	 * Expires each particle 500 ms after its own stamp, so the staggered second and third
	 * particles live until 600 and 700 ms after the spawn. Live particles then scroll with the
	 * world by shiftOffset.
	 */
	public final void update( int shiftOffset ) {
		if ( !GameState.effectsEnabled ) {
			return;
		}
		
		// expire effects after 500 ms:
		long time = System.currentTimeMillis();
		for ( int i = 0; i < effectSlots.length; ++i ) {
			if ( slotTimes[ i ] == 0 ) {
				continue;
			}

			// A future stamp, such as the +100 ms of a later particle, gives a negative difference
			// and so is not expired early.
			if ( time - slotTimes[ i ] > 500 ) {
				slotTimes[ i ] = 0;
				effectSlots[ i ].rect.deactivate();
			}
		}
		// Runs after the expiry pass so that particles deactivated just now are not moved.
		for ( int i = 0; i < effectSlots.length; ++i ) {
			if ( effectSlots[ i ] == null || !effectSlots[ i ].rect.isActive() ) {
				continue;
			}
			
			effectSlots[ i ].rect.y -= shiftOffset;			
		}
	}
	
	static public void paintEffects( Graphics g ) {
		if ( !GameState.effectsEnabled ) {
			return;
		}

		long time = System.currentTimeMillis();
		for ( int i = 0; i < effectSlots.length; ++i ) {
			// The 10 ms threshold also hides particles whose stamp lies in the future, which is
			// what delays the second and third particles by about 100 and 200 ms.
			if ( effectSlots[ i ] == null || effectSlots[ i ].sprite == null || !effectSlots[ i ].rect.isActive() 
					|| time - slotTimes[ i ] <= 10 ) {
				continue;
			}

			effectSlots[ i ].sprite.setFrame( effectSlots[ i ].frame );
			effectSlots[ i ].sprite.setPosition( effectSlots[ i ].rect.x, effectSlots[ i ].rect.y );
			effectSlots[ i ].sprite.paint( g );
		}
	}
	
	/**
	 * Fills every entry with a new coin-sized rect at the origin; the pattern cases then set x and
	 * y by hand.
	 */
	static private void fillRects( Rect [] array ) {
		for ( int i = 0; i < array.length; ++i ) {
			array[ i ] = new Rect();
			array[ i ].width = coinSprite.getWidth();
			array[ i ].height = coinSprite.getHeight();
		}
	} 
	

	/**
	 * Lays out rows by cols coins starting two thirds down the screen. For example, with
	 * screenHeight 320, coin height 16 and spacing 10, the rows sit at y 213, 239 and so on, and
	 * columns start at x 10. It mirrors the grid at random before Layout.finish.
	 */
	static private Rect [] buildGrid( int rows, int cols ) {
		if ( coinSprite == null ) {
			return null;
		}
		Rect [] array = new Rect[ rows * cols ];
		int k = 0;
		for ( int i = 0; i < rows; ++i ) {
			int y = ( MainCanvas.screenHeight << 1 ) / 3 + ( i ) * ( coinSprite.getHeight() + spacing );
			
			for ( int j = 0; j < cols; ++j ) {
				int x = spacing + ( j ) * ( coinSprite.getWidth() + spacing );
				array[ k ] = new Rect( x, y, coinSprite.getWidth(), 
						coinSprite.getHeight() ); 
				++k;
			} 
		}

		// Each of the layout helpers and most pattern cases makes its own independent coin flip
		// for mirroring.
		if (Rand.nextInt(2)%2 == 1) {
			LayoutBuilder.mirrorHorizontally(array, coinSprite);
		}
		
		return Layout.finish(array);
	}
	
	
	// random row: [qty] items, [maxX] width of a row:
	static private Rect [] buildRow( int qty, int maxX ) {

		if ( coinSprite == null ) {
			return null;
		}
		Rect [] array = new Rect[ qty ];

		// The upper half of the screen is split into qty equal bands with one item per band. For
		// qty 5 and screenHeight 320, lot is 32, so item 2 gets a y in 64 plus Rand.nextInt(32).
		int usable = MainCanvas.screenHeight >> 1;
		int lot = usable / qty;
		int width = maxX - coinSprite.getWidth() - spacing;

		for ( int i = 0; i < qty; ++i ) {
			array[ i ] = new Rect( Rand.nextInt( width ), i * lot + Rand.nextInt( lot ), coinSprite.getWidth(), 
					coinSprite.getHeight() );
		}

		// Case 0 mirrors the row. Case 1 moves a quarter-width row to the right side by width, and
		// only when maxX is exactly a quarter of the screen width.
		int mntype = Rand.nextInt(2)%2;
		if (mntype == 0) {
			LayoutBuilder.mirrorHorizontally(array, coinSprite );
		} else if (mntype == 1 && maxX == (MainCanvas.screenWidth>>2)) {
			// make row to starts from right:
			for (int i = 0; i < qty; ++i) {
				array[i].x += width;
			}
		}
		
		return Layout.finish(array);
	}
	

	
	// zig-zag column of 10 items; qty == 3 adds a paired item beside each one:
	private static Rect[] buildColumns(int columnCount, int indentV, int qty) {

		if ( coinSprite == null ) {
			return null;
		}

		// Ten items are always placed, whatever columnCount is; qty 3 doubles the array so that
		// entry i + 10 holds the partner of entry i.
		int columns = 10;

		Rect [] array;
		if (qty == 3) {
			array = new Rect[20];
		} else {
			array = new Rect[10];
		}

		// The items span twice the screen height, one lot per item, so most of the column starts
		// above or below the view.
		int usable = MainCanvas.screenHeight << 1;
		int lot = usable / columns;

		int maxX = MainCanvas.screenWidth - indentV;

		int width = indentV - coinSprite.getWidth()  - spacing;
		int indentHt = maxX / (columns>>1);
		
		for ( int i = 0; i < columns; ++i ) {
			int indentH = 0;
			// The indent climbs for items 0..5 and falls back for 6..9, which gives the zig-zag.
			// With screenWidth 240 and indentV 60, indentHt is 36, so items 3 and 7 both get an
			// indent of 108.
			if (i <= (columns>>1)) {
				indentH = indentHt*i;
			} else {
				indentH = indentHt*((columns)-i);
			}
			array[ i ] = new Rect( indentH + Rand.nextInt( width ), i * lot + Rand.nextInt( lot ), coinSprite.getWidth(), 
					coinSprite.getHeight() );
			if (qty == 3) {
				// The partner sits right of its item, with the gap taken from Flags, and a random
				// drop of up to half a lot.
				array[ i + columns ] = new Rect( array[i].x + array[i].width + Flags.get().pairGap, 
						array[i].y + Rand.nextInt(lot>>1), coinSprite.getWidth(), 
						coinSprite.getHeight() );
			}
		}
		
		return Layout.finish(array);
	}

	
	
	// repeat last pattern:
	private static Rect[] repeatRects(int times, int indent, Rect[] bindings) {
		
		// A null input, from a helper whose coinSprite was missing, passes straight through; times
		// 0 is treated as a single copy.
		if ( bindings == null ) {
			return null;
		} else if ( times == 0 ) {
			times = 1;
		}

		Rect [] rects = new Rect[bindings.length * times];
		int k = 0;
		for (int ln = 0; ln < times; ++ln) {

			for ( int i = 0; i < bindings.length; ++i) {
				rects[k] = new Rect();
				// Odd copies are mirrored across the screen width. For screenWidth 240, an item at
				// x 10 with width 16 goes to x 214.
				if (ln%2 == 1) {
					rects[k].x =  MainCanvas.screenWidth - bindings[i].x - bindings[i].width; // rows are mirror
				} else {
					rects[k].x =  bindings[i].x;
				}
				// Each copy is raised by indent times its index, so copies stack upward; new rects
				// are built, and bindings keeps its values.
				rects[k].y = bindings[i].y - ln*indent;
				rects[k].height = bindings[i].height;
				rects[k].width = bindings[i].width;
				++k;
			}
		}
		
		return rects;
	}


	/**
	 * patternType -1 picks one at random. Values no case matches fall through to the default row
	 * of 15. movable goes to every item, and one mirror flag is shared by the whole pattern.
	 */
	public final Enemy [] createPattern( int patternType, boolean movable ) {
		if ( coinSprite == null ) {
			return null;
		}

		Rect [] rects = null; 
		Rect [] array;
		// get type:
		if ( patternType == -1 ) {
			// Below progress 1000 only the first four patterns, rows and the zig-zag columns, can
			// be drawn.
			if (GameState.progress < 1000) {
				patternType = Rand.nextInt(4); 
			} else {
				patternType = Rand.nextInt(21);
			}
		}

		
		switch ( patternType ) {

		// row
		case 0:
			rects = buildRow(5, MainCanvas.screenWidth);
			break;

		// row
		case 1:
			rects = buildRow(3+Rand.nextInt(10), MainCanvas.screenWidth>>1);
			break;

		// row
		case 2:
			rects = buildRow(1+Rand.nextInt(5), MainCanvas.screenWidth>>2);
			break;

		case 3:
			rects = repeatRects(Rand.nextInt(3), MainCanvas.screenHeight<<1, buildColumns(10, (MainCanvas.screenWidth>>2), 3));
			break;


		// rows of blocks
		case 4: {
			// Fits as many coin-plus-gap cells as the width allows and centres the rest. With
			// screenWidth 240 and bx 26, rasks is 9, 6 pixels are left over and xoff is 3.
			int bx = coinSprite.getWidth() + spacing;
			int rasks = MainCanvas.screenWidth / bx;
			array = new Rect[ rasks * 3 ];
			int xoff = ( MainCanvas.screenWidth - rasks * bx ) >> 1;
	
			// rows of blocks
			int k = 0;
			for ( int i = 0; i < 3; ++i ) {
				int width = coinSprite.getHeight() + spacing;  
				int y = i * width + ( MainCanvas.screenHeight >> 1 );
				for ( int j = 0; j < rasks; ++j ) {
					int x = j * bx + xoff;
					array[ k ] = new Rect( x, y, coinSprite.getWidth(), 
							coinSprite.getHeight() ); 
					++k;
				} 
			}
			rects = Layout.finish(array);
			break;
		}

		case 5:
			rects = repeatRects(Rand.nextInt(3), MainCanvas.screenHeight>>1, buildGrid(1, 3));
			break;


		case 6:
			rects = repeatRects(Rand.nextInt(3), MainCanvas.screenHeight>>1, buildGrid(2, 2));
			break;


		// laser mirrored liniar
		case 7: {
			// minX, maxY
			int minX = Rand.nextInt(3);
			int maxY = MainCanvas.screenHeight + ( spacing << 3 );
			array = new Rect[ 7 ];

			fillRects(array);
			// Points 0..3 form the upper half of the shape and 4..6 continue it downward; every
			// point then moves 20 pixels right before the optional mirror and repeat.
			int xDelta = (((MainCanvas.screenWidth>>1) - spacing)/10);

			array[ 0 ].x =  MainCanvas.screenWidth>>2;
			array[ 0 ].y = spacing;
			
			array[ 3 ].x = spacing;
			array[ 3 ].y = ( MainCanvas.screenHeight >> 1 ) - coinSprite.getHeight();
			
			// points
			array[ 2 ].x = array[ 3 ].x + xDelta;
			array[ 1 ].x = ((array[ 0 ].x - array[ 2 ].x) >> 1);
			array[ 1 ].y = array[ 0 ].y + xDelta;
			array[ 2 ].y = ((array[ 3 ].y - array[ 0 ].y) >> 1);

			// symmetric:
			array[ 4 ].x = array[ 2 ].x;
			array[ 4 ].y = array[ 3 ].y + array[ 2 ].y;
			
			array[ 5 ].x = array[ 1 ].x;
			array[ 5 ].y = MainCanvas.screenHeight - spacing - xDelta - coinSprite.getHeight();
			
			array[ 6 ].x = array[ 0 ].x;
			array[ 6 ].y = MainCanvas.screenHeight - spacing;

			for (int i = 0; i < array.length; i++) {
				array[i].x += 20;	
			}
			
			// randomly mirror:
			if (Rand.nextInt(2)%2 == 1) {
				LayoutBuilder.mirrorHorizontally(array, coinSprite);
			}

			rects = repeatRects(minX, maxY, Layout.finish(array));
			break;
		}

		// laser liniar
		case 8: {
			// minX, maxY
			int minX = Rand.nextInt(3);
			int maxY = MainCanvas.screenHeight + ( MainCanvas.screenHeight >> 2 );
			array = new Rect[ 3 ];
			// Three items step diagonally from the left edge through the centre to the right edge,
			// going down one Layout.unit per step.
			int [] col = { 0, Layout.unit(), Layout.unit() << 1 };
			int [] row = { spacing, (MainCanvas.screenWidth-coinSprite.getWidth())>>1, 
					MainCanvas.screenWidth - coinSprite.getWidth() - spacing };
			for ( int i = 0; i < array.length; ++i ) {
				array[ i ] = new Rect( row[ i%3 ], col[ i%3 ], coinSprite.getWidth(), 
						coinSprite.getHeight() );
			}
			
			// randomly mirror:
			if(Rand.nextInt(2)%2 == 1) {
				LayoutBuilder.mirrorHorizontally(array, coinSprite );
			}
			
			rects = repeatRects(minX, maxY, Layout.finish(array));
			break;
		}
		
		// laser mirrored in cycle
		case 9: {
			// minX, maxY, X
			int minX = Rand.nextInt(3); 
			int maxY = MainCanvas.screenHeight + ( MainCanvas.screenHeight >> 1 );
			array = new Rect[ 8 ];

			fillRects(array);
			int xDelta = coinSprite.getWidth() + spacing;  
			int yDelta = coinSprite.getHeight() + spacing;  

			// Items 0..2 form a short diagonal at top centre and items 3..7 a chevron near the
			// left side in the lower part of the screen.
			array[ 0 ].x =  ( MainCanvas.screenWidth - coinSprite.getWidth() ) >> 1;
			array[ 0 ].y = 0;
			
			
			array[ 1 ].x = array[ 0 ].x + xDelta;
			array[ 1 ].y = array[ 0 ].y - yDelta;
			
			array[ 2 ].x =  array[ 0 ].x - xDelta;
			array[ 2 ].y =  array[ 0 ].y + yDelta;

			array[ 3 ].x = spacing;
			array[ 3 ].y = MainCanvas.screenHeight - coinSprite.getHeight() - ( MainCanvas.screenHeight >> 2);
			
			array[ 4 ].x = array[ 3 ].x;
			array[ 4 ].y =  array[ 3].y - yDelta;
			
			array[ 5 ].x = array[ 3 ].x;
			array[ 5 ].y = array[ 3 ].y + yDelta;
			
			array[ 6 ].x =  array[ 4 ].x + xDelta;
			array[ 6 ].y =  array[ 4 ].y - yDelta;

			array[ 7 ].x =  array[ 5 ].x + xDelta;
			array[ 7 ].y =  array[ 5 ].y + yDelta;
			
			// randomly mirror:
			if(Rand.nextInt(2)%2 == 1) {
				LayoutBuilder.mirrorHorizontally(array, coinSprite );
			}

			rects = repeatRects(minX, maxY, Layout.finish(array));
			break;
		}
		
		// column with shifting by 2 rows
		case 10: {
			// minX, maxY
			int minX = Rand.nextInt(3); 
			int maxY = MainCanvas.screenHeight;
			array = new Rect[ 6 ];
			
			// One random column of six coins spaced two rows apart; this case has no mirror.
			int colRnd = Rand.nextInt(MainCanvas.screenWidth - coinSprite.getWidth() ); 
			int yDelta = (coinSprite.getHeight() + spacing)<<1;
			for ( int i = 0; i < array.length; ++i ) {
				array[ i ] = new Rect( colRnd, i * yDelta, coinSprite.getWidth(), 
						coinSprite.getHeight() );
			}
			 
			rects = repeatRects(minX, maxY, Layout.finish(array));
			break;
		}
		
		// column with several columns: lines
		case 11: {
			// minX, maxY
			int minX = Rand.nextInt(3); 
			int maxY = MainCanvas.screenHeight;
			array = new Rect[ 4 ];
			
			// Each of the four items moves a quarter width right and three rows down, forming a
			// steep diagonal.
			int systune = (coinSprite.getHeight() + spacing)*3; // shift by 3 row of blocks
			int xStep = MainCanvas.screenWidth >> 2;
			for ( int i = 0; i < array.length; ++i ) {
				array[ i ] = new Rect( i*xStep, i * systune, coinSprite.getWidth(), 
						coinSprite.getHeight() );
			}
			
			// randomly mirror:
			if (Rand.nextInt(2)%2 == 1) {
				LayoutBuilder.mirrorHorizontally(array, coinSprite);
			}

			rects = repeatRects(minX, maxY, Layout.finish(array));
			break;
		}

		// triple line:
		case 12: {
			// minX
			int minX = Rand.nextInt(3); 
			// Raising 0 to 1 gives one or two rows of three coins at left, centre and right.
			if ( minX == 0 ) {
				++minX;
			} 
			array = new Rect[ minX * 3 ];

			int [] xLab = { spacing, (MainCanvas.screenWidth-coinSprite.getWidth())>>1, 
					MainCanvas.screenWidth - coinSprite.getWidth() - spacing };
			int yDelta = coinSprite.getHeight() + spacing;
			// The row y is advanced before the first coin of each row, so the first row lies one
			// yDelta below the random start.
			int yLab = ((MainCanvas.screenHeight << 1)/3) + Rand.nextInt(MainCanvas.screenHeight >> 1);
			for ( int i = 0; i < array.length; ++i ) {
				if ( i%3 == 0) {
					yLab += yDelta;
				}
				array[ i ] = new Rect( xLab[ i%3 ], yLab, coinSprite.getWidth(), 
						coinSprite.getHeight() );
			}
			 
			rects = Layout.finish(array);
			break;
		}

		// mirrored liniar by 2 rasks:
		case 13: {
			array = new Rect[ 10 ];
			int yDelta = (coinSprite.getHeight() + spacing)<<1;
			int xDelta = coinSprite.getWidth() + spacing;
			int indentX = xDelta<<1;
			// The first five items descend by yDelta; indentX drops once, at item 4, so item 4
			// sits one step left of items 0..3.
			for ( int i = 0; i < array.length>>1; ++i ) {
				int yLab = i * yDelta;
				if (i>3) {
					indentX -= xDelta;
				}
				array[i] = new Rect(indentX, yLab, coinSprite.getWidth(), 
						coinSprite.getHeight() );
			}
			
			LayoutBuilder.mirrorHorizontally(array, coinSprite);
			
			// shift by x because all layers has 5 blocks:
			int yOffset = MainCanvas.screenHeight>>2;
			indentX = spacing;
			// The second half starts below a quarter-screen offset, at y = 5 * yDelta + yOffset
			// for item 5; only item 5 keeps x = spacing, and items 6..9 share spacing + xDelta.
			for ( int i = array.length>>1; i < array.length; ++i ) {
				array[ i ] = new Rect( indentX, i * yDelta + yOffset, coinSprite.getWidth(), 
						coinSprite.getHeight() );
				
				if (i<6) {
					indentX += xDelta;
				}				
			}


			// randomly mirror:
			if (Rand.nextInt(2)%2 == 1) {
				LayoutBuilder.mirrorHorizontally(array, coinSprite);
			}
			
			rects = Layout.finish(array);
			break;
		}
		
		// liniar two straight lines:
		case 14: {
			// minX
			int minX = Rand.nextInt(10); 
			// Forces at least 6 pairs, so the pattern has 12 to 18 coins in two columns.
			if ( minX < 6 ) {
				minX = 6;
			} 
			array = new Rect[ minX<<1 ];

			int a = Rand.nextInt( MainCanvas.screenWidth - coinSprite.getWidth() );
			int b = Rand.nextInt( MainCanvas.screenWidth - coinSprite.getWidth() );
			// Columns closer than one coin width are pulled apart: b goes one coin left of a, or
			// to the right edge when a is near either edge.
			if (Math.abs(a-b)<coinSprite.getWidth()) {
				if ((a > coinSprite.getWidth()) && (a<(MainCanvas.screenWidth-coinSprite.getWidth())) ) {
					b = a - coinSprite.getWidth();
				} else {
					b = MainCanvas.screenWidth - coinSprite.getWidth();
				}
			}
			
			// two lines
			int [] xLab = { a, b };
			int yDelta = (coinSprite.getHeight() + spacing)<<1;
			int yLab = 0;
			// Each pair shares y = i * yDelta of its even index, so pair n sits at 2n * yDelta;
			// for example, items 4 and 5 are at 4 * yDelta.
			for ( int i = 0; i < array.length; ++i ) {
				if ( i%2 == 0) {
					yLab = ( i)*yDelta;
				}
				array[ i ] = new Rect( xLab[ i%2 ], yLab, coinSprite.getWidth(), 
						coinSprite.getHeight() );
			}
			 
			rects = Layout.finish(array);
			break;
		}

		// pyramyd and two lines down:
		case 15: {
			array = new Rect[ 11 ];
			int yDelta = (coinSprite.getHeight() + spacing)<<1;
			int xDelta = coinSprite.getWidth() + spacing;
			fillRects(array);
			// Apex 0, pair 1-2 and centre 3 form the pyramid; 4..7 widen the base row to the
			// screen edges and 8..10 run down from the centre.
			array[ 0 ].x = ( MainCanvas.screenWidth - coinSprite.getWidth() ) >> 1;
			array[ 0 ].y = 0;
			
			array[ 1 ].x = array[0].x - xDelta;
			array[ 1 ].y = array[0].y + yDelta;
			
			array[ 2 ].x = array[0].x + xDelta;
			array[ 2 ].y = array[1].y;
			
			array[ 3 ].x = array[0].x;
			array[ 3 ].y = array[2].y + yDelta;
			
			// lines:
			array[ 4 ].x = array[1].x - xDelta;
			array[ 4 ].y = array[3].y;
			
			array[ 5 ].x = array[2].x + xDelta;
			array[ 5 ].y = array[3].y;
			
			// xDelta is also width, by sprite:
			array[ 6 ].x = xDelta;
			array[ 6 ].y = array[3].y;
			
			array[ 7 ].x = MainCanvas.screenWidth - coinSprite.getWidth() - xDelta;
			array[ 7 ].y = array[3].y;
			
			array[ 8 ].x = array[0].x ;
			array[ 8 ].y = array[3].y + yDelta ;

			array[ 9 ].x = array[0].x ;
			array[ 9 ].y = array[8].y	+ yDelta;
			
			array[ 10 ].x = array[0].x ;
			array[ 10 ].y = array[9].y	+ yDelta;
			

			rects = Layout.finish(array);
			break;
		}

		// symmetric:
		case 16: {
			// minX, maxY
			int minX = Rand.nextInt(3); 
			int maxY = MainCanvas.screenHeight;
			array = new Rect[ 3 ];
			int [] col = { 0, Layout.unit(), Layout.unit() << 1 };
			int indentX = spacing + ( MainCanvas.screenWidth >> 2);
			int [] row = { indentX, 
					MainCanvas.screenWidth - coinSprite.getWidth() - indentX, indentX };
			for ( int i = 0; i < array.length; ++i ) {
				array[ i ] = new Rect( row[ i ], col[ i ], coinSprite.getWidth(), 
						coinSprite.getHeight() );
			}
			
			// randomly mirror:
			if(Rand.nextInt(2)%2 == 1) {
				LayoutBuilder.mirrorHorizontally(array, coinSprite );
			}
			
			rects = repeatRects(minX, maxY, Layout.finish(array));
			break;
		}

		// laser liniar minX by Y
		case 17: {
			// minX, maxY
			int minX = Rand.nextInt(3);
			int maxY = MainCanvas.screenHeight<<1;
			rects = repeatRects(minX, maxY, buildColumns(10, (MainCanvas.screenWidth>>1), 17));
			break;
		}

		// 3 blocks by X
		case 18: {
			rects = repeatRects(3, (MainCanvas.screenHeight>>1), buildRow(3, MainCanvas.screenWidth) );
			break;
		}

		// build letters:
		case 19: {
			String name = "HELLO";
			// Each letter is a 4-by-5 cell block where cell i is column i%4 and row i/4; the
			// blocks for successive letters step down by half the screen height.
			array = new Rect[ name.length()*20 ]; // 4x5
			int xIndent = (MainCanvas.screenWidth - (coinSprite.getWidth() << 2)) / 5;
			int ybase = (MainCanvas.screenHeight>>1);
			int yIndent = ( ybase - (coinSprite.getHeight()*5) ) / 6;
			int xOffDelta = (MainCanvas.screenHeight>>1);
			int k = 0;
			for ( int n = 0; n < name.length(); ++n ) {
				// Every cell is created, and cells outside the letter shape are deactivated, not
				// skipped. For 'L', cells with i%4 != 0 below 16 are turned off, which leaves the
				// left column and the bottom row 16..19.
				for ( int i = 0; i < 20; ++i ) {
					array[ k ] = new Rect( (i%4)*(xIndent+coinSprite.getWidth()) + xIndent, 
						((i/4)*(yIndent+coinSprite.getHeight())) + n*xOffDelta, 
							coinSprite.getWidth(), 
						coinSprite.getHeight() );
					
					switch (name.charAt(n)) {
						
					case 'E':
						if ( i == 5 || i == 6 || i == 7 || i == 11 || i == 13 || i == 14 || i == 15 ) {
							array[ k ].deactivate();
						}
						break;
					case 'H':
						if ( i == 1 ||i == 2 || i == 5 ||  i == 6 || i == 13 || i == 14 || i == 17 || i == 18 ) {
							array[ k ].deactivate();
						}
						break;

					case 'L':
						if ( (i%4)!= 0 && i < 16) {
							array[ k ].deactivate();
						} else {
							array[ k ].activate();
						}
						break;
					case 'O':
						if ( i == 0 || i == 3 || i == 5 || i == 6 || i == 9 || i == 10 || i == 13 || i == 14 || i == 16 || i == 19 ) {
							array[ k ].deactivate();
						}
						break;

					case 'X':
						if ( i != 3 && i != 6 && i != 13 && i != 16  ) {
							array[ k ].deactivate();
						} else {
							array[ k ].activate();
						}
						break;
						
					case 'I':
						if ((i%4) == 0 || i == 3 || i == 7 || i == 11 || i == 15 || i == 19) {
							array[ k ].deactivate();
						}
						break;
						

					}
					
					++k;
				}
			}
			rects = Layout.finish(array);
			break;
		}
		
		// grid
		case 20: {
			Rand.nextInt(8);
			// Spreads the leftover space evenly between and around the cells on each axis. For
			// example, 240 wide with 26-pixel cells gives 9 columns and wSpacing (240 - 144) / 10
			// = 9 for 16-wide coins.
			int cols = MainCanvas.screenWidth / (coinSprite.getWidth() + spacing);
			int rows = MainCanvas.screenHeight / (coinSprite.getHeight() + spacing);
			
			int wSpacing = (MainCanvas.screenWidth - (coinSprite.getWidth() * cols))/(cols+1);
			int hSpacing = (MainCanvas.screenHeight - (coinSprite.getHeight() * rows))/(rows+1);
			
			int w = wSpacing + coinSprite.getWidth();
			int h = hSpacing + coinSprite.getHeight();
			array = new Rect[cols*rows];
			int cellx = cols>>1;
			int celly = rows>>1;
			int k = 0;
			for ( int i = 0; i < rows; ++i ) {
				for ( int j = 0; j < cols; ++j ) {
					boolean placed = false;
					// Keeps the middle cell of the top and bottom rows, the middle-row cells at
					// both side edges, and the four cells at the quarter and three-quarter
					// positions. That is at most eight coins out of the whole grid.
					if (cellx==j && (i == 0 || i==rows-1)) {
						placed = true;
					} else if (celly==i && (j == 0 || j==cols-1)) {
						placed = true;
					} else if ((cellx>>1)==j && (celly>>1)==i) {
						placed = true;
					
					} else if ((cellx>>1)*3==j && (celly>>1)==i) {
						placed = true;
					
					} else if ((cellx>>1)==j && (celly>>1)*3==i) {
						placed = true;
					} else if ((cellx>>1)*3==j && (celly>>1)*3==i) {
						placed = true;
					}
					
					if (!placed) {
						continue;
					}
	
					array[k] = new Rect(j*w + wSpacing, i*h, 
							coinSprite.getWidth(), 
							coinSprite.getHeight() ); 
					++k;
				} 
			}	
			
			// Only the k placed cells are copied into an exact-size array, which drops the
			// unfilled tail of array.
			Rect [] bucket = new Rect[k];
			for (int i = 0; i < k; i++) {
				bucket[i] = new Rect();
				bucket[i].copyFrom(array[i]);
			}

			rects = Layout.finish(bucket);
			break;
		}

		// single row of 15:
		default : {
			rects = repeatRects(1, MainCanvas.screenHeight, buildRow(15, MainCanvas.screenWidth));
			break;
		}
		}

		// Any helper that found coinSprite missing yields null here, and the caller gets null too.
		if (rects == null) {
			return null;
		}

		// One mirror flag is drawn once and shared by every item of the pattern.
		boolean mirror = Rand.nextInt(10)%2 ==1;
		Enemy [] items = new Enemy[rects.length];
		for ( int i = 0; i < rects.length; ++i ) {
			items[ i ] = new Enemy();
			items[ i ].rect = rects[i];
			items[ i ].sprite = null;
			items[ i ].kind = 2;
			items[ i ].movable = movable;
			items[ i ].mirrored = mirror;
			items[ i ].sprite = coinSprite;
			items[ i ].frame = 0;
			// Clearing the entry leaves each Rect referenced only by its Enemy.
			rects[i] = null;
		}
		
		return items;
	}

	public static Enemy [] getItems() {
		return items;
	}

	static public void paintItems( Graphics g ) {
		// Items are drawn only between start and the cleanup in hitItems, while the static array
		// exists.
		if ( !active ) return;
		for ( int i = 0; i < items.length; ++i ) {
			if ( items[ i ] != null && items[ i ].rect.isActive() && items[ i ].sprite != null ) {

				// Coins go through frameSeq, while other kinds use their frame as the sprite frame
				// directly.
				if (items[ i ].kind == 2) {
					items[ i ].sprite.setFrame( frameSeq[ items[ i ].frame ] );
				} else {
					items[ i ].sprite.setFrame( items[ i ].frame );
				}
				
				items[ i ].sprite.setPosition( items[ i ].rect.x, items[ i ].rect.y );
				items[ i ].sprite.paint( g );		
			}
		}
	}

	
	/**
	 * Spawns count items at the player's centre, each aimed at a random x and a random y inside
	 * its own third of the upper half of the screen. For screenHeight 320, blockHeight is 53, so
	 * item 1 aims between y 53 and 105. Items start inactive, which keeps them from being
	 * collected during the first moments.
	 */
	public final void start(Rect player, int shiftOffset) {
		curX = player.centerX();
		curY = player.centerY();

		count = 3;

		targetX = new int[count];
        targetY = new int[count];
        
        items = new Enemy[ count ];

        int blockHeight = ( MainCanvas.screenHeight >> 1) / count;
		for ( int i = 0; i < count; ++i ) {
			// random target:
			targetX[i] = Rand.nextInt( MainCanvas.screenWidth - coinSprite.getWidth() );
			targetY[i] = Rand.nextInt( blockHeight ) + i*blockHeight;
			
			if (items[ i ] == null) {
				items[ i ] = new Enemy();
			}
			Enemy.reset(items[ i ]);
			
			items[ i ].rect.x = curX;
			items[ i ].rect.y = curY;
			
			items[ i ].rect.width = coinSprite.getWidth();
			items[ i ].rect.height = coinSprite.getHeight();
			
			items[ i ].sprite = coinSprite;
			items[ i ].kind = 2;

			// Kept inactive until step switches them on 100 ms after startTime.
			items[ i ].rect.deactivate();
			items[ i ].frame = 0;
		}
		
		landed = 0;
		// shift is the exponent of the step size in step; 5 moves an item 32 pixels along its
		// longer axis per call.
		shift = 5;

		startTime = System.currentTimeMillis();
		settled = false;

		active = true;
	}
	
	/**
	 * Moves each item a fixed length toward its target along the straight line. With shift 5, dx
	 * 100 and dy 50: newX = (100 << 10) / (100 << 5) = 32 and newY = 16.
	 */
	public final void step(int shiftOffset) {
		if (!settled) {
			if (System.currentTimeMillis() - startTime > 100) {
				for ( int i = 0; i < items.length; ++i ) {
					items[ i ].rect.activate();
				}
				settled = true;	
			}
		}
		
		for (int i = 0; i < count; i++) {
			
			curX = items[i].rect.x;
			curY = items[i].rect.y;

			int x = targetX[i];
			int y = targetY[i];

			int collectedSpeed = shift;
			
            int dx = x - curX;
			int dy = y - curY;
			int newX = 0;
			int newY = 0;

			// bigest distanse:
            int dist = 0;
			if(Math.abs(dx) > Math.abs(dy)){
			      dist = Math.abs(dx);
			} else {
			      dist = Math.abs(dy);
			}

			// The division is safe because dist is nonzero whenever both coordinates differ; when
			// either coordinate already matches, no step is taken.
			if ( curX != x && curY != y ) {
				// scale the delta by the speed shift and divide by the biggest distance
				newX = (dx << collectedSpeed << collectedSpeed) / (dist << collectedSpeed);
				newY = (dy << collectedSpeed << collectedSpeed) / (dist << collectedSpeed);
			}


			curX += newX;
			curY += newY;
			
			// Don't over-shoot the target
			if(Math.abs(dx) < Math.abs(newX) || Math.abs(dy) < Math.abs(newY) ){
				curX = x;
				curY = y;
			}
			
			
			// If y did not change, the item scrolls with the world by shiftOffset instead.
			if (curY == items[i].rect.y) {
				// An item that did not move vertically scrolls with the world, so settled coins
				// drift like the rest of the level.
				items[i].rect.y -= shiftOffset;
			} else {
				items[i].rect.y = curY;
			}

			
			items[i].rect.x = curX;

        
			// Because frameTick is shared, each item's turn in the loop adds one tick, and the
			// item reached when the count passes frameDelay advances from frame 5 back to 0.
			if (frameTick < frameDelay) {
            	++frameTick;
            } else {
            	if (items[i].frame < 5) {
            		++items[i].frame;
            	} else {
            		items[i].frame = 0;
            	}
            	frameTick = 0;
            }

			// The result is not used here; hitItems does the settled count that ends the burst.
			Layout.isSettled(items[ i ].rect);
		}
	}
	
	
	/**
	 * Collects every active item touching collider, scores 10 points and shows effect 0 for each.
	 * It returns whether any was taken, then ends the burst once Layout.isSettled holds for all
	 * count items.
	 */
	public final boolean hitItems( Rect collider ) {
		boolean itemCollected = false;

		for ( int i = 0; i < items.length; ++i ) {
			if ( items[ i ].rect.intersects( collider ) && items[ i ].rect.isActive() ) {
				items[ i ].rect.deactivate();
				
				GameState.score += 10;
				
				EnemySpawner.spawnEffect( items[ i ], 0 );
				itemCollected = true;	
			}
		}

		landed = 0;
		
		// The landed count is rebuilt from zero on each call, so it reflects only the current
		// positions.
		for ( int i = 0; i < items.length; ++i ) {
			if (Layout.isSettled(items[i].rect)) {
				++landed;
			}
		}
	
		// Dropping the arrays and clearing active makes paintItems stop and getItems return null;
		// start must run again before step or hitItems are called.
		if (landed == count) {
			for (int i = 0; i < items.length; i++) {
				items[i] = null;
			}
			
			targetX = null;
			targetY = null;
			items= null;
			active = false;
		}

		
		return itemCollected;
	}

	/**
	 * True from start until hitItems finds every burst item settled.
	 */
	public static boolean isActive() {
		return active;
	}
	
}
