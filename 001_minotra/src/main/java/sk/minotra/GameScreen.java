/*
 * Runs one tennis match, or the practice tutorial, on a J2ME canvas. init loads court graphics,
 * sets per-resolution layout constants and simulates ball flights into speed-versus-distance
 * tables. update advances one frame of input, both players' animation states, ball physics,
 * scoring and camera, and paint draws everything from that state. Each hit takes its speed from
 * those tables so that the ball leaves a chosen target zone, and canHit records whose turn it is;
 * every shot flips it. keyPressed drives the serve meter, the pause, instructions and quit menus,
 * and the bracket bookkeeping after a match.
 */
package sk.minotra;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.graphics.BitmapFont;
import sk.minotra.util.Input;
import sk.minotra.util.Rand;
import sk.minotra.util.Rect;
import sk.minotra.text.TextBox;
import sk.minotra.screen.InputListener;

/**
 * Key events arrive through the InputListener callbacks. update ends every call with
 * canvas.repaint(), so a redraw follows each frame of game logic.
 */
public final class GameScreen implements InputListener
{
   private AppMidlet canvas;
   /**
    * Frames left before background music is started again. When it counts down to zero, update
    * calls AppMidlet.sound.play(0, -1); if that returns false, it retries 10 frames later.
    * keyPressed sets it to 10 when sound is switched on from the pause menu.
    */
   public static int timer = 0;
   /**
    * Sentinel for "no value" used by the selection, ball position, ball angle, winner, serve power
    * and landing point. Every test compares against it with ==, so a real coordinate or angle
    * equal to -9999 would be read as absent.
    */
   private static int NONE = -9999;
   // 0 game, 1 pause menu, 2 instructions, 3 quit confirmation
   private static int menuState = 0;
   /**
    * Highlighted row of the pause or quit menu. pause sets NONE on touch devices, so no row is
    * highlighted there.
    */
   private static int menuSelection = GameScreen.NONE;
   /**
    * True while a tie break is played. awardPoint then counts plain point numbers, with
    * gamePoints[0] for the player, instead of the server-relative tennis scoring.
    */
   private boolean tieBreak = false;
   /**
    * Ground position of the ball in court pixels. The drawn ball sits ballHeight pixels higher
    * (see ballScreenY), and its shadow is drawn near the ground point.
    */
   private int ballX = 0;
   private int ballY = 0;
   private int ballHeight = 0;
   private int ballSize = 4;
   /**
    * Forward speed in sixteenths of a pixel per frame. It is zero during a toss, so no landing or
    * bounce is registered then, and each bounce halves it.
    */
   private int ballVelocity = 0;
   /**
    * Sub-pixel remainder of forward travel. Each frame adds ballVelocity minus half the height,
    * moves the whole pixels (>> 4) into travelDistance and keeps the rest (% 16).
    */
   private int distanceFraction = 0;
   /**
    * Vertical speed in sixteenths per frame. gravity is subtracted every frame, and a bounce
    * negates it.
    */
   private int verticalSpeed = 0;
   /**
    * Sub-pixel remainder of height, handled like distanceFraction.
    */
   private int heightFraction = 0;
   private int gravity = 4;
   /**
    * Distance travelled along ballAngle from the launch point. The position is recomputed from
    * originX/originY plus this distance rather than accumulated.
    */
   private int travelDistance = 0;
   /**
    * Launch point of the current flight. It is reset at every hit, toss, serve and feed.
    */
   private int originX = 0;
   private int originY = 0;
   /**
    * Whole-screen rectangle. It ends computeShotSpeed's walk along a path that misses the target,
    * and it detects a tutorial ball leaving the court.
    */
   private Rect courtBounds;
   /**
    * Thin strip just above the opponent's area. The tutorial feed starts from its bottom edge, and
    * the practice image is drawn there.
    */
   private Rect enemyBaseline;
   /**
    * Service boxes on each side, built in init from the player areas: the opponent's boxes at the
    * bottom of its area and the player's at the top of its own.
    */
   private Rect enemyServiceLeft;
   private Rect playerServiceLeft;
   private Rect enemyServiceRight;
   private Rect playerServiceRight;
   /**
    * Zone the last shot must first bounce in. update's first-bounce test uses it to call a fault
    * or an out.
    */
   private Rect activeZone = new Rect(0, 0, 0, 0);
   /**
    * Direction passed to Settings.offsetX/offsetY for the flight. hideBall sets it to NONE, and
    * the camera follows the ball only while it is not NONE.
    */
   private int ballAngle = 90;
   /**
    * Aim for the player's next shot, in the ball-angle measure. A swing start sets it to the
    * reverse of the incoming ball, and adjustAim nudges it within the service-box bounds.
    */
   private int playerAimAngle = 90;
   private int enemyAimAngle = 90;
   /**
    * Starting vertical speeds for groundstrokes and serves. A lob uses twice shotLift, and init
    * doubles both on touch devices.
    */
   private int shotLift = 0;
   private int serveLift = 0;
   /**
    * Height the ball starts from when hit. Serves start at half of it, and playerServeHeight is
    * twice it.
    */
   private int ballHeightStart = 35;
   private int resultMaxHeight = 0;
   private int resultMargin = 0;
   /**
    * Games per set: row 0 holds the opponent's games, row 1 the player's. resetScore replaces it
    * with one column per set of Settings.setCount.
    */
   private int[][] setScore = {{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}};
   private char[][] menuItems;
   private char[][] confirmItems;
   /**
    * Outside a tie break, index 0 holds the server's points and index 1 the receiver's, as indices
    * into pointLabels (4 means advantage). In a tie break, index 0 holds the player's points and
    * index 1 the opponent's.
    */
   private int[] gamePoints = {0, 0};
   /**
    * Labels for the game points. The scoreboard pop-up draws images instead of text at deuce and
    * advantage.
    */
   private String[] pointLabels = {"0", "15", "30", "40", "a"};
   public static String playerLabel = " PLAYER ";
   /**
    * Indexed by Settings.opponent. Index 15 is the player's own entry, matching row 15 of
    * tournamentResults and the ranking check in showResult.
    */
   public static String[] playerNames = {" M.ARRY ", " R.ADEL ", " R.FEDRE ", " N.DJOVAK ", " S.WAV ", " M.CLC ", " T.DOMIN ",
         " K.NIKORI ", " M.RONIK ", " D.GIMITRV ", " Z.ALEX ", " W.TOSG ", " M.GAEL ", " T.ROMAN ", " T.BRDCH ",
         " PLAYER "};
   public static int[] pointTable = {200, 320, 720, 1200, 2000};
   public static int[][] defaultResults = {{4, 4, 4, 3}, {3, 3, 2, 4}, {2, 1, 3, 0}, {2, 1, 1, 2}, {1, 2, 0, 0}, {1, 1, 2, 1},
         {1, 2, 0, 0}, {1, 1, 0, 1}, {0, 1, 1, 0}, {0, 1, 0, 0}, {0, 0, 1, 0}, {0, 0, 1, 1}, {0, 0, 0, 2},
         {0, 0, 1, 0}, {0, 0, 0, 1}, {0, 0, 0, 0}};
   /**
    * One row per player index (15 is the player) and one column per tournament. The values this
    * class writes are 0 when reset, 1 for the players in bracket slots 8-11, 2 for slots 12-13, 3
    * for both finalists and 4 for the winner.
    */
   public static int[][] tournamentResults = {{4, 4, 4, 3}, {3, 3, 2, 4}, {2, 1, 3, 0}, {2, 1, 1, 2}, {1, 2, 0, 0}, {1, 1, 2, 1},
         {0, 2, 0, 0}, {1, 1, 0, 1}, {0, 1, 1, 0}, {1, 1, 0, 0}, {0, 0, 1, 0}, {0, 0, 1, 1}, {0, 0, 0, 2},
         {0, 0, 1, 0}, {0, 0, 0, 1}, {0, 0, 0, 0}};
   /**
    * Tutorial stage: 0-3 are drills and 4 means finished. It indexes tutorialHints and picks which
    * drill counter a good bounce increases.
    */
   public static int stage = 0;
   private static char[] tutorialTitle;
   private static char[] winText;
   private static String[] tutorialHints;
   private TextBox textBox;
   /**
    * Set by other code before init. It swaps the opponent for a practice target and switches
    * scoring off.
    */
   public static boolean tutorialMode = false;
   /**
    * True while a tutorial hint panel is open. It freezes the game part of update, and pause
    * ignores calls while it is set.
    */
   private static boolean showingMessage = false;
   /**
    * Successful drill repetitions per stage. Reaching 5 moves the tutorial to the next stage once
    * the player has repositioned.
    */
   private static int stage0Count = 0;
   private static int stage1Count = 0;
   private static int stage2Count = 0;
   private static int stage3Count = 0;
   private static int tutorialServes = 0;
   /**
    * Frames until the tutorial feeds the next ball. paint hides the ball while it is nonzero.
    */
   private static int hintTimer = 0;
   /**
    * Set when the player changes the aim (stage2Hit) or asks for a lob (stage3Hit) during a swing.
    * A good bounce counts for stage 2 or 3 only if the matching flag is set, and both are cleared
    * on every bounce.
    */
   private static boolean stage2Hit = false;
   private static boolean stage3Hit = false;
   private boolean showingIntro = false;
   /**
    * Turn flag: true when the ball is the player's to hit, false when it is the opponent's. Every
    * shot, serve and toss sets it for the side that must answer.
    */
   private boolean canHit = true;
   /**
    * Bounces since the last hit. The first bounce decides in or out; the second ends the rally.
    */
   private int bounceCount = 0;
   private static Sprite courtSprite;
   private Image shadowImage;
   private Player playerOne;
   private Player playerTwo;
   /**
    * NONE until the first fire press while waiting to serve. After that it sweeps 0..150 until the
    * second press fixes it.
    */
   private int servePower = GameScreen.NONE;
   private int playerServeOffset = 0;
   private int enemyServeHeight = 0;
   private int playerServeHeight = 0;
   private int enemyServeOffset = 0;
   private int enemyServiceDepth = 0;
   private int playerServiceDepth = 0;
   private int backdropX = 0;
   private int sideImageX = 0;
   private int sideImageY = 0;
   private int standX = 0;
   private int standY = 0;
   private int crowdY = 0;
   private int signX1 = 0;
   private int signY1 = 0;
   private int signX2 = 0;
   private int signY2 = 0;
   private int signX3 = 0;
   private int signY3 = 0;
   private int signX4 = 0;
   private int signY4 = 0;
   private int hudMargin = 0;
   /**
    * Base movement speed for the current resolution. The player moves at one and a half times
    * this.
    */
   public static int baseSpeed = 0;
   public static int pointSpacing = 0;
   private int hitWidth;
   private int hitHeight;
   private int hitOffsetY;
   private int playerX;
   private int playerY;
   private int playerW;
   private int playerH;
   private int enemyX;
   private int enemyY;
   private int enemyW;
   private int enemyH;
   /**
    * Vertical translation applied to the court layers in paint. computeShotSpeed adds it to y when
    * testing courtBounds.
    */
   private static int courtOffsetY = 0;
   /**
    * Forward speed of the ball the tutorial feeds to the player.
    */
   private int tossVelocity = 350;
   /**
    * Court height chosen in init from the court sprite height.
    */
   public static int courtHeight = 700;
   /**
    * Round captions indexed by Settings.round.
    */
   private String[] roundNames = {"R16", AppMidlet.strings.get("QUARTERFINAL"), AppMidlet.strings.get("SEMIFINAL"), AppMidlet.strings.get("FINAL")};
   /**
    * Landing point written by stepBall. NONE means the simulated ball is still in the air during
    * buildShotTables.
    */
   private int landX = GameScreen.NONE;
   private int landY = GameScreen.NONE;
   /**
    * Parallel tables built by buildShotTables: entry i is speed 10 * (i + 1) and the distance that
    * speed flies before landing.
    */
   private int[] shotDistances;
   private int[] shotSpeeds;
   private int[] lobDistances;
   private int[] lobSpeeds;
   private int[] serveDistances;
   private int[] serveSpeeds;
   /**
    * Shot type codes for computeShotSpeed; 0 is the lob.
    */
   private int serveShot = 1;
   private int normalShot = 2;
   /**
    * Points served by the current server in a tie break. Service changes when it reaches 2.
    */
   private static int tieBreakServes = 0;
   private int rowHeight = 0;
   private Sprite bannerSprite;
   private int bannerTileWidth;
   private int nameColumnWidth;
   private int bannerHeight;
   private int scoreBoxWidth;
   private int titleFontHeight;
   private int currentSet = 0;
   private int frameCounter = 0;
   /**
    * Amount added to servePower per frame. Its sign flips at 0 and 150.
    */
   private int powerStep = 15;
   /**
    * Serve speed adjustment in the range -5..5, set from the meter for the player or at random for
    * the opponent. serve resets it to 0 after use.
    */
   private int servePenalty = 0;
   /**
    * Frames a fire press stays armed. See the fire handling in update.
    */
   private int swingCooldown = 0;
   /**
    * Set by holding down during a groundstroke. computeShotSpeed consumes it.
    */
   private boolean lobRequested = false;
   /**
    * Frames before the opponent starts its toss. Its value 10 also hides the scoreboard pop-up.
    */
   private int enemyServeDelay = 0;
   /**
    * Aim bounds from angleTo, in its y-down measure. adjustAim and the opponent's returns compare
    * aims against 360 minus these values.
    */
   private int playerAimMin;
   private int playerAimMax;
   private int enemyAimMin;
   private int enemyAimMax;
   /**
    * True while the scoreboard pop-up should slide in or stay. update then grows scoreboardOffset,
    * and paint draws the point box.
    */
   private boolean scoreboardVisible = false;
   private int crowdFrame = 0;
   /**
    * Vertical camera bounds from the stand heights. init computes them only when the upper stand
    * sprite exists.
    */
   private int cameraLimitDown;
   private int cameraLimitUp;
   /**
    * When set, update pins the vertical camera to 0.
    */
   private boolean noBackdrop = false;
   private int bgWidth;
   private int bgHeight;
   private int topLayerHeight;
   private int bottomLayerHeight;
   /**
    * Frames the opponent waits before moving toward the ball after a player shot. The wait is
    * longer on easier difficulty.
    */
   private int enemyReturnDelay;
   private int menuWidth;
   private static int panelX = 0;
   private static int panelY = 0;
   private static int panelWidth = 0;
   private static int panelHeight = 0;
   private static int panelPad = 0;
   private static int textAreaHeight = 0;
   private Rect textRect;
   /**
    * True when the last shot was a serve. The first-bounce test uses it to count faults.
    */
   private boolean serving;
   /**
    * Faults on the current point. A first fault keeps the serve side, and the second one loses the
    * point.
    */
   private int faultCount;
   private int speedTextTimer;
   private String speedText;
   /**
    * Side codes: 0 is the player or left service side, and 1 is the opponent (opponentSide) or
    * right service side (rightSide).
    */
   private int rightSide;
   private boolean powerMeterActive;
   /**
    * Five points ahead of the ball along its path, spaced half the player's reach width apart.
    * chooseSwing and the opponent use them to pick forehand or backhand.
    */
   private int[] trailX;
   private int[] trailY;
   /**
    * Set once a first bounce has decided the point. It blocks further hits until the second bounce
    * calls nextPoint.
    */
   private boolean pointOver;
   private int messageDuration;
   /**
    * NONE during play, 0 when the player has won, opponentSide when the opponent has won.
    */
   private int winner;
   private int resultContentHeight;
   public static boolean repositioning = false;
   /**
    * Current server, and the service side (0 or rightSide) of the next point.
    */
   private int server;
   private int opponentSide;
   private int serveSide;
   /**
    * Copy of the last shot's target rectangle.
    */
   private Rect shotTarget;
   /**
    * Slide offset of the full scoreboard and its speed. The speed doubles every frame while
    * sliding in.
    */
   private int scoreboardOffset;
   private int scoreboardSpeed;
   private int scoreboardX;
   private int scoreboardY;
   private int scoreboardWidth;
   private int scoreboardMargin;
   private int messageTimer;
   /**
    * Text of the centre banner, drawn while messageTimer is above zero. In the tutorial it holds
    * the "n/5" counter instead.
    */
   private char[] messageText;
   private char[] goodText;
   private Rect introRect;
   /**
    * Scroll position of the text shown in the hint, instructions or result panel.
    */
   private int textScroll;
   private int resultWidth;
   private int resultHeight;
   private int resultY;
   private int resultX;
   /**
    * Whether the current panel text overflows. visibleHeight is set by paint for the result panel.
    */
   private boolean scrollable;
   private int visibleHeight;
   private int menuY;
   private static int[] atanTable;

   static {
      // Entry i gives the angle for a ratio of i/45 between the smaller and the larger offset: 0
      // at index 0 and 45 at index 45. Its 46 entries cover every ratio angleTo can compute.
      atanTable = new int[]{0, 1, 2, 3, 5, 6, 7, 8, 10, 11, 12, 13, 14, 16, 17, 18, 19, 20, 21, 22, 23, 25, 26, 27, 28, 29,
            30, 30, 31, 32, 33, 34, 35, 36, 37, 37, 38, 39, 40, 40, 41, 42, 43, 43, 44, 45};
   }

   /**
    * Only stores the canvas and sets defaults. Resources, layout and the shot tables come from
    * init(), which must run before update() or paint().
    */
   public GameScreen(AppMidlet canvas) {
      // winner = NONE here keeps paint from drawing a result panel and update from scrolling one
      // before any match has ended.
      bgWidth = 0;
      bgHeight = 0;
      topLayerHeight = 0;
      bottomLayerHeight = 0;
      enemyReturnDelay = 0;
      menuWidth = 0;
      textRect = new Rect(0, 0, 0, 0);
      serving = false;
      faultCount = 0;
      speedTextTimer = 0;
      speedText = "";
      rightSide = 1;
      powerMeterActive = false;
      trailX = new int[5];
      trailY = new int[5];
      pointOver = false;
      messageDuration = 40;
      winner = NONE;
      resultContentHeight = 0;
      server = 0;
      opponentSide = 1;
      serveSide = 0;
      scoreboardOffset = 0;
      scoreboardSpeed = 0;
      messageTimer = 0;
      messageText = null;
      goodText = null;
      introRect = new Rect(0, 0, 0, 0);
      textScroll = 0;
      resultWidth = 0;
      resultHeight = 0;
      resultY = 0;
      resultX = 0;
      scrollable = false;
      visibleHeight = 0;
      menuY = 0;
      this.canvas = canvas;
   }

   /**
    * Advances the simulated ball one frame in 1/16-pixel fixed point, without bounces, for
    * buildShotTables. Forward gain is ballVelocity minus half the height. For example, velocity 40
    * at height 35 adds 40 - 17 = 23 sixteenths: travelDistance moves by 1 and 7 remain. The height
    * falls the same way: verticalSpeed 14 minus gravity 4 adds 10 sixteenths, not yet a whole
    * pixel. The first frame at or below zero height records the landing point.
    */
   private void stepBall() {
      distanceFraction += ballVelocity - (ballHeight >> 1);
      travelDistance += distanceFraction >> 4;
      distanceFraction %= 16;
      ballX = originX + Settings.offsetX(ballAngle, travelDistance) - (ballSize >> 1);
      ballY = originY - Settings.offsetY(ballAngle, travelDistance) - (ballSize >> 1);
      verticalSpeed -= gravity;
      heightFraction += verticalSpeed;
      ballHeight += heightFraction >> 4;
      heightFraction %= 16;
      // The ballVelocity check keeps a ball with no forward speed from being recorded as a
      // landing.
      if (ballHeight <= 0 && ballVelocity != 0) {
         landX = ballX;
         landY = ballY;
      }
   }

   /**
    * Starts a simulated groundstroke from (0,0) along angle 270 at full start height. The tables
    * therefore measure distance along a path, not court positions.
    */
   private void launchShot(int ballVelocity, int verticalSpeed) {
      resetFractions();
      originY = 0;
      originX = 0;
      ballY = 0;
      ballX = 0;
      this.ballVelocity = ballVelocity;
      travelDistance = 0;
      ballHeight = ballHeightStart;
      this.verticalSpeed = verticalSpeed;
      ballAngle = 270;
   }

   /**
    * Same as launchShot except that the ball starts at half height, as a real serve does.
    */
   private void launchServe(int ballVelocity, int verticalSpeed) {
      resetFractions();
      originY = 0;
      originX = 0;
      ballY = 0;
      ballX = 0;
      this.ballVelocity = ballVelocity;
      travelDistance = 0;
      ballHeight = ballHeightStart >> 1;
      this.verticalSpeed = verticalSpeed;
      ballAngle = 270;
   }

   // Simulates shots of growing speed to record how far each one flies before landing.
   private void buildShotTables() {
      // The first pass only counts how many speeds, starting at 10 and rising by 10, land no lower
      // than AppMidlet.screenHeight, so the arrays can be sized; the second pass replays the same
      // speeds to fill them. The run overwrites the live ball fields, which is why init calls
      // hideBall right after it.
      int count = 0;
      int speed = 10;
      landX = NONE;
      landY = NONE;
      while (true) {
         launchShot(speed, shotLift);
         // stepBall sets landX once the height reaches zero. landX and landY go back to NONE
         // before each launch, so this inner loop ends exactly at that shot's landing.
         while (landX == NONE) {
            stepBall();
         }
         // The first speed landing past the screen height ends the pass and is not stored. Entry i
         // therefore holds speed 10 * (i + 1), in order of rising speed.
         if (landY > AppMidlet.screenHeight) {
            break;
         }
         landX = NONE;
         landY = NONE;
         speed += 10;
         count++;
      }
      shotDistances = new int[count];
      shotSpeeds = new int[count];
      landX = NONE;
      landY = NONE;
      int index = 0;
      int shotSpeed = 10;
      // Replays the counting pass with the same speeds in the same order, so index stays below
      // count.
      while (true) {
         launchShot(shotSpeed, shotLift);
         while (landX == NONE) {
            stepBall();
         }
         if (landY > AppMidlet.screenHeight) {
            break;
         }
         shotDistances[index] = travelDistance;
         shotSpeeds[index] = shotSpeed;
         landX = NONE;
         landY = NONE;
         shotSpeed += 10;
         index++;
      }
      // Serve tables use launchServe and serveLift, so they differ from the groundstroke tables at
      // the same speed.
      int serveCount = 0;
      int serveSpeed = 10;
      landX = NONE;
      landY = NONE;
      while (true) {
         launchServe(serveSpeed, serveLift);
         while (landX == NONE) {
            stepBall();
         }
         if (landY > AppMidlet.screenHeight) {
            break;
         }
         landX = NONE;
         landY = NONE;
         serveSpeed += 10;
         serveCount++;
      }
      serveDistances = new int[serveCount];
      serveSpeeds = new int[serveCount];
      landX = NONE;
      landY = NONE;
      int serveIndex = 0;
      int serveShotSpeed = 10;
      while (true) {
         launchServe(serveShotSpeed, serveLift);
         while (landX == NONE) {
            stepBall();
         }
         if (landY > AppMidlet.screenHeight) {
            break;
         }
         serveDistances[serveIndex] = travelDistance;
         serveSpeeds[serveIndex] = serveShotSpeed;
         landX = NONE;
         landY = NONE;
         serveShotSpeed += 10;
         serveIndex++;
      }
      // Lobs reuse launchShot with twice shotLift. On touch devices shotLift is already doubled by
      // this point.
      int lobCount = 0;
      int lobSpeed = 10;
      landX = NONE;
      landY = NONE;
      while (true) {
         launchShot(lobSpeed, shotLift << 1);
         while (landX == NONE) {
            stepBall();
         }
         if (landY > AppMidlet.screenHeight) {
            break;
         }
         landX = NONE;
         landY = NONE;
         lobSpeed += 10;
         lobCount++;
      }
      lobDistances = new int[lobCount];
      lobSpeeds = new int[lobCount];
      landX = NONE;
      landY = NONE;
      int lobIndex = 0;
      int lobShotSpeed = 10;
      while (true) {
         launchShot(lobShotSpeed, shotLift << 1);
         while (landX == NONE) {
            stepBall();
         }
         if (landY > AppMidlet.screenHeight) {
            // The first lob past the screen height ends the whole method.
            return;
         }
         lobDistances[lobIndex] = travelDistance;
         lobSpeeds[lobIndex] = lobShotSpeed;
         landX = NONE;
         landY = NONE;
         lobShotSpeed += 10;
         lobIndex++;
      }
   }

   // Picks the speed that lets the ball leave the target zone at the right distance.
   private int computeShotSpeed(int shotType, Player hitter) {
      // serving is cleared for every shot and set again only for a serve. update's first-bounce
      // test reads it to count faults.
      serving = false;
      int[] distances = new int[2];
      int[] speeds = new int[2];
      Rect target = new Rect(0, 0, 0, 0);
      // A pending lob request from the player turns a groundstroke into shot type 0, and the
      // request is consumed here. The hit methods must therefore read lobRequested for the lift
      // before calling this. A request pending during a serve is simply cleared.
      if (lobRequested && hitter.getSide() == 0) {
         if (shotType != serveShot) {
            shotType = 0;
         }
         lobRequested = false;
      }
      // A groundstroke aims at the whole area of the other side: the player's area when the
      // opponent hits, the opponent's area otherwise.
      if (shotType == normalShot) {
         distances = shotDistances;
         speeds = shotSpeeds;
         if (hitter.getSide() == 1) {
            target = playerOne.getArea();
         } else {
            target = playerTwo.getArea();
         }
      } else if (shotType == 0) {
         // A lob targets the receiving service boxes as one rectangle twice the left box's width,
         // so it spans both halves.
         distances = lobDistances;
         speeds = lobSpeeds;
         if (hitter.getSide() == 1) {
            target = new Rect(playerServiceLeft.x, playerServiceLeft.y, playerServiceLeft.width << 1, playerServiceLeft.height);
         } else {
            target = new Rect(enemyServiceLeft.x, enemyServiceLeft.y, enemyServiceLeft.width << 1, enemyServiceLeft.height);
         }
      } else if (shotType == serveShot) {
         serving = true;
         distances = serveDistances;
         speeds = serveSpeeds;
         // The serve box follows server and serveSide: the player serving from side 0 aims at the
         // opponent's left box and from rightSide at the right box, and the opponent's serve
         // targets the player's boxes the same way.
         if (server == 0 && serveSide == 0) {
            target = enemyServiceLeft;
         } else if (server == 0 && serveSide == rightSide) {
            target = enemyServiceRight;
         } else if (server == opponentSide && serveSide == 0) {
            target = playerServiceLeft;
         } else if (server == opponentSide && serveSide == rightSide) {
            target = playerServiceRight;
         }
      }
      // update's first-bounce test checks activeZone. shotTarget receives a field-by-field copy
      // rather than sharing the Rect.
      activeZone = target;
      shotTarget.x = activeZone.x;
      shotTarget.y = activeZone.y;
      shotTarget.width = activeZone.width;
      shotTarget.height = activeZone.height;
      int distance = 0;
      int entered = 0;
      // Groundstrokes and serves step back 4 table entries, lobs 1, but not past the first entry:
      // a path that only crosses a corner of the target leaves it before distances[stepBack - 1].
      int stepBack = 4;
      if (shotType == 0) {
         stepBack = 1;
      }
      // Walks the aimed path one unit of travel at a time from the launch point. The ball must
      // first enter the target. At the first point outside after that, the method takes the first
      // table entry that flies farther than the exit distance and steps back stepBack entries. For
      // example, with distances {5, 12, 20, 29, 39} and an exit at 33, index 4 is found: a
      // groundstroke returns speeds[0] and a lob returns speeds[3], both flights shorter than the
      // exit distance.
      while (true) {
         int x = originX + Settings.offsetX(ballAngle, distance) - (ballSize >> 1);
         int y = originY - Settings.offsetY(ballAngle, distance) - (ballSize >> 1);
         if (target.contains(x, y)) {
            entered = 1;
         } else {
            if (!target.contains(x, y) && entered != 0) {
               for (int index = 0; index < distances.length; index++) {
                  if (distances[index] > distance) {
                     if (hitter.getSide() == 0 && shotType != serveShot) {
                        // For the player's groundstrokes and lobs, the opponent is first sent to a
                        // point four units past the exit.
                        sendEnemyTo(originX + Settings.offsetX(ballAngle, distance + 4) - (ballSize >> 1), originY - Settings.offsetY(ballAngle, distance + 4) - (ballSize >> 1));
                     }
                     return speeds[Math.max(index - stepBack, 0)];
                  }
               }
               if (hitter.getSide() == 0 && shotType != serveShot) {
                  sendEnemyTo(originX + Settings.offsetX(ballAngle, distance + 4) - (ballSize >> 1), originY - Settings.offsetY(ballAngle, distance + 4) - (ballSize >> 1));
               }
               // When no entry flies farther than the exit, the second-fastest speed is used. This
               // requires each table to hold at least two entries.
               return speeds[speeds.length - 2];
            }
            // While the path has not yet reached the target, leaving courtBounds (with
            // courtOffsetY added to y) ends the walk with the second-fastest speed.
            if (!courtBounds.contains(x, y + courtOffsetY)) {
               return speeds[speeds.length - 2];
            }
         }
         distance++;
      }
   }

   /**
    * Stores the next server and sets canHit for it: true only when the player serves, since the
    * server makes the first hit.
    */
   private void setServer(int server) {
      this.server = server;
      if (this.server == 0) {
         canHit = true;
         return;
      }
      canHit = false;
   }

   public final void init() {
      // Input.gameMode is switched off by pause and back on when play resumes from the pause menu.
      Input.gameMode = true;
      winText = AppMidlet.strings.get("YOU_WIN").toCharArray();
      tutorialTitle = AppMidlet.strings.get("TUTORIAL").toCharArray();
      // Menu texts are built once here. keyPressed rebuilds the sound row whenever sound is
      // toggled.
      menuItems = new char[][]{AppMidlet.strings.get("INSTRUCTIONS").toCharArray(),
            new StringBuffer().append(AppMidlet.strings.get("SOUNDS")).append(" ").append(AppMidlet.strings.get(AppMidlet.sound.isEnabled() ? "ON" : "OFF"))
            .toString().toCharArray(), AppMidlet.strings.get("MAIN_MENU").toCharArray()};
      confirmItems = new char[][]{AppMidlet.strings.get("NO").toCharArray(), AppMidlet.strings.get("YES").toCharArray()};
      // Indexed by stage: four drill hints, then the completion text shown at stage 4.
      tutorialHints = new String[]{new StringBuffer().append(AppMidlet.strings.get("SERVING")).append("\n\n").append(AppMidlet.strings.get("SERVING_NOTOUCH"))
            .toString(),
            new StringBuffer().append(AppMidlet.strings.get("HITTING")).append("\n\n").append(AppMidlet.strings.get("HITTING_NOTOUCH"))
            .toString(),
            new StringBuffer().append(AppMidlet.strings.get("AIMING")).append("\n\n").append(AppMidlet.strings.get("AIMING_NOTOUCH")).toString(),
            new StringBuffer().append(AppMidlet.strings.get("LOBBING")).append("\n\n").append(AppMidlet.strings.get("LOBBING_NOTOUCH"))
            .toString(), AppMidlet.strings.get("TUTORIAL_COMPLETE")};
      // Settings.surface picks the court sprite and backdrop image. A surface outside 0-3 leaves
      // both indices at 0.
      int courtIndex = 0;
      int backdropIndex = 0;
      if (Settings.surface == 0) {
         courtIndex = 5;
         backdropIndex = 13;
      } else if (Settings.surface == 1) {
         courtIndex = 6;
         backdropIndex = 12;
      } else if (Settings.surface == 2) {
         courtIndex = 8;
         backdropIndex = 14;
      } else if (Settings.surface == 3) {
         courtIndex = 7;
         backdropIndex = 15;
      }
      // The previous court sprite is released and a collection requested before the new one is
      // loaded.
      courtSprite = null;
      System.gc();
      Resources.loadSprite(courtIndex);
      Resources.loadSprite(9);
      Resources.loadSprite(10);
      Resources.loadImage(backdropIndex);
      courtSprite = Resources.sprites[courtIndex];
      shadowImage = Resources.images[backdropIndex];
      // Without upper stand sprite 9, the camera limits are not computed and noBackdrop holds the
      // view still vertically. Otherwise the two stand heights are kept for the camera clamp.
      if (Resources.sprites[9] == null) {
         noBackdrop = true;
      } else {
         topLayerHeight = Resources.sprites[9].getHeight();
         bottomLayerHeight = Resources.sprites[10].getHeight();
      }
      // A missing backdrop or court falls back to image 13 and sprite 8.
      if (shadowImage == null) {
         Resources.loadImage(13);
         shadowImage = Resources.images[13];
      }
      if (courtSprite == null) {
         Resources.loadSprite(8);
         courtSprite = Resources.sprites[8];
      }
      // Frame 0 is the court half that paint draws twice, the second time mirrored. Its size gives
      // bgWidth and bgHeight for the camera clamp.
      courtSprite.setFrame(0);
      bgWidth = courtSprite.getWidth();
      bgHeight = courtSprite.getHeight();
      // Layout constants are tuned per screen width, and for width 480 also by height. A
      // resolution not listed keeps the field initial values.
      if (AppMidlet.screenWidth == 240) {
         hitWidth = 30;
         hitHeight = 40;
         hitOffsetY = 0;
         playerX = 52;
         playerY = 175;
         playerW = 135;
         playerH = 113;
         enemyX = 57;
         enemyY = 71;
         enemyW = 126;
         enemyH = 103;
         shotLift = 14;
         serveLift = 10;
         ballHeightStart = 35;
         playerServeOffset = 20;
         enemyServeHeight = ballHeightStart;
         playerServeHeight = ballHeightStart << 1;
         enemyServeOffset = 5;
         enemyServiceDepth = 56;
         playerServiceDepth = 61;
         backdropX = -26;
         pointSpacing = 20;
         sideImageX = -10;
         sideImageY = -10;
         standX = 120;
         standY = 15;
         crowdY = 12;
         signX1 = 1;
         signY1 = 63;
         signX2 = 5;
         signY2 = 110;
         signX3 = 13;
         signY3 = 230;
         signX4 = 18;
         signY4 = 280;
         hudMargin = 3;
         baseSpeed = 200;
         // Among the width-240 screens, only height 260 shifts the court up.
         if (AppMidlet.screenHeight == 260) {
            courtOffsetY = -40;
         }
         // Touch devices get a slower tutorial feed at this resolution.
         if (AppMidlet.touch) {
            tossVelocity = 250;
         } else {
            tossVelocity = 320;
         }
      } else if (AppMidlet.screenWidth == 320) {
         // At width 320, noBackdrop is set, so the camera never moves vertically.
         noBackdrop = true;
         hitWidth = 22;
         hitHeight = 30;
         hitOffsetY = -20;
         playerX = 111;
         playerY = 130;
         playerW = 98;
         playerH = 85;
         enemyX = 114;
         enemyY = 54;
         enemyW = 92;
         enemyH = 75;
         enemyServiceDepth = 41;
         playerServiceDepth = 46;
         shotLift = 14;
         serveLift = 10;
         ballHeightStart = 35;
         playerServeOffset = 8;
         enemyServeHeight = ballHeightStart;
         playerServeHeight = ballHeightStart << 1;
         enemyServeOffset = 5;
         backdropX = 52;
         pointSpacing = 20;
         sideImageX = -10;
         sideImageY = -10;
         standX = 120;
         standY = 15;
         crowdY = 12;
         signX1 = 1;
         signY1 = 55;
         signX2 = 5;
         signY2 = 90;
         signX3 = 13;
         signY3 = 170;
         signX4 = 18;
         signY4 = 210;
         hudMargin = 3;
         baseSpeed = 133;
         courtOffsetY = 0;
         tossVelocity = 250;
      } else if (AppMidlet.screenWidth == 176) {
         hitWidth = 22;
         hitHeight = 30;
         hitOffsetY = -20;
         playerX = 39;
         playerY = 130;
         playerW = 98;
         playerH = 85;
         enemyX = 42;
         enemyY = 54;
         enemyW = 92;
         enemyH = 75;
         enemyServiceDepth = 41;
         playerServiceDepth = 46;
         shotLift = 14;
         serveLift = 10;
         ballHeightStart = 35;
         playerServeOffset = 8;
         enemyServeHeight = ballHeightStart;
         playerServeHeight = ballHeightStart << 1;
         enemyServeOffset = 5;
         backdropX = -20;
         pointSpacing = 20;
         sideImageX = -10;
         sideImageY = -10;
         standX = 120;
         standY = 15;
         crowdY = 12;
         signX1 = 1;
         signY1 = 55;
         signX2 = 5;
         signY2 = 90;
         signX3 = 13;
         signY3 = 170;
         signX4 = 18;
         signY4 = 210;
         hudMargin = 3;
         baseSpeed = 133;
         if (AppMidlet.screenHeight <= 208) {
            courtOffsetY = -25;
         } else {
            courtOffsetY = -20;
         }
         tossVelocity = 250;
      } else if (AppMidlet.screenWidth == 208) {
         hitWidth = 22;
         hitHeight = 30;
         hitOffsetY = -20;
         playerX = 55;
         playerY = 130;
         playerW = 98;
         playerH = 85;
         enemyX = 58;
         enemyY = 54;
         enemyW = 92;
         enemyH = 75;
         enemyServiceDepth = 41;
         playerServiceDepth = 46;
         shotLift = 14;
         serveLift = 10;
         ballHeightStart = 35;
         playerServeOffset = 8;
         enemyServeHeight = ballHeightStart;
         playerServeHeight = ballHeightStart << 1;
         enemyServeOffset = 5;
         backdropX = -20;
         pointSpacing = 20;
         sideImageX = -10;
         sideImageY = -10;
         standX = 120;
         standY = 15;
         crowdY = 12;
         signX1 = 1;
         signY1 = 55;
         signX2 = 5;
         signY2 = 90;
         signX3 = 13;
         signY3 = 170;
         signX4 = 18;
         signY4 = 210;
         hudMargin = 3;
         baseSpeed = 133;
         courtOffsetY = -25;
         tossVelocity = 250;
      } else if (AppMidlet.screenWidth == 128) {
         hitWidth = 18;
         hitHeight = 25;
         hitOffsetY = -10;
         playerX = 28;
         playerY = 97;
         playerW = 70;
         playerH = 60;
         enemyX = 30;
         enemyY = 39;
         enemyW = 68;
         enemyH = 48;
         enemyServiceDepth = 24;
         playerServiceDepth = 29;
         shotLift = 14;
         serveLift = 10;
         ballHeightStart = 35;
         playerServeOffset = 7;
         enemyServeHeight = ballHeightStart;
         playerServeHeight = ballHeightStart << 1;
         enemyServeOffset = 1;
         backdropX = -20;
         pointSpacing = 20;
         sideImageX = -10;
         sideImageY = -10;
         standX = 120;
         standY = 15;
         crowdY = 12;
         signX1 = 1;
         signY1 = 55;
         signX2 = 5;
         signY2 = 90;
         signX3 = 13;
         signY3 = 170;
         signX4 = 18;
         signY4 = 210;
         hudMargin = 1;
         baseSpeed = 100;
         courtOffsetY = -15;
         tossVelocity = 200;
      } else if (AppMidlet.screenWidth == 220) {
         hitWidth = 18;
         hitHeight = 25;
         hitOffsetY = -10;
         playerX = 74;
         playerY = 97;
         playerW = 70;
         playerH = 60;
         enemyX = 76;
         enemyY = 39;
         enemyW = 68;
         enemyH = 48;
         enemyServiceDepth = 24;
         playerServiceDepth = 29;
         shotLift = 14;
         serveLift = 10;
         ballHeightStart = 35;
         playerServeOffset = 7;
         enemyServeHeight = ballHeightStart;
         playerServeHeight = ballHeightStart << 1;
         enemyServeOffset = 1;
         backdropX = -20;
         pointSpacing = 20;
         sideImageX = -10;
         sideImageY = -10;
         standX = 120;
         standY = 15;
         crowdY = 12;
         signX1 = 1;
         signY1 = 55;
         signX2 = 5;
         signY2 = 90;
         signX3 = 13;
         signY3 = 170;
         signX4 = 18;
         signY4 = 210;
         hudMargin = 1;
         baseSpeed = 100;
         courtOffsetY = -15;
         tossVelocity = 160;
      } else if (AppMidlet.screenWidth == 480 && AppMidlet.screenHeight > 360) {
         hitWidth = 45;
         hitHeight = 60;
         hitOffsetY = -30;
         playerX = 104;
         playerY = 350;
         playerW = 271;
         playerH = 230;
         enemyX = 114;
         enemyY = 142;
         enemyW = 252;
         enemyH = 206;
         shotLift = 21;
         serveLift = 15;
         ballHeightStart = 47;
         playerServeOffset = 30;
         enemyServeHeight = ballHeightStart;
         playerServeHeight = ballHeightStart << 1;
         enemyServeOffset = 5;
         enemyServiceDepth = 112;
         playerServiceDepth = 122;
         backdropX = -26;
         pointSpacing = 20;
         sideImageX = -10;
         sideImageY = -10;
         standX = 240;
         standY = 30;
         crowdY = 24;
         signX1 = 1;
         signY1 = 126;
         signX2 = 5;
         signY2 = 220;
         signX3 = 13;
         signY3 = 460;
         signX4 = 18;
         signY4 = 560;
         hudMargin = 3;
         baseSpeed = 400;
         tossVelocity = 400;
      } else if (AppMidlet.screenWidth == 360) {
         hitWidth = 45;
         hitHeight = 60;
         hitOffsetY = -30;
         playerX = 78;
         playerY = 265;
         playerW = 205;
         playerH = 170;
         enemyX = 86;
         enemyY = 107;
         enemyW = 187;
         enemyH = 160;
         shotLift = 21;
         serveLift = 15;
         ballHeightStart = 47;
         playerServeOffset = 30;
         enemyServeHeight = ballHeightStart;
         playerServeHeight = ballHeightStart << 1;
         enemyServeOffset = 5;
         enemyServiceDepth = 86;
         playerServiceDepth = 89;
         backdropX = -26;
         pointSpacing = 20;
         sideImageX = -10;
         sideImageY = -10;
         standX = 240;
         standY = 30;
         crowdY = 24;
         signX1 = 1;
         signY1 = 126;
         signX2 = 5;
         signY2 = 220;
         signX3 = 13;
         signY3 = 460;
         signX4 = 18;
         signY4 = 560;
         hudMargin = 3;
         baseSpeed = 280;
         tossVelocity = 300;
         if (AppMidlet.screenHeight == 400) {
            courtOffsetY = -55;
         }
      } else if (AppMidlet.screenWidth == 480 && (AppMidlet.screenHeight == 320 || AppMidlet.screenHeight == 360)) {
         hitWidth = 30;
         hitHeight = 40;
         hitOffsetY = -20;
         playerX = 172;
         playerY = 175;
         playerW = 135;
         playerH = 113;
         enemyX = 177;
         enemyY = 71;
         enemyW = 126;
         enemyH = 103;
         shotLift = 14;
         serveLift = 10;
         ballHeightStart = 35;
         playerServeOffset = 20;
         enemyServeHeight = ballHeightStart;
         playerServeHeight = ballHeightStart << 1;
         enemyServeOffset = 5;
         enemyServiceDepth = 56;
         playerServiceDepth = 61;
         backdropX = 94;
         pointSpacing = 20;
         sideImageX = -130;
         sideImageY = -10;
         standX = 120;
         standY = 15;
         crowdY = 12;
         signX1 = -119;
         signY1 = 63;
         signX2 = -115;
         signY2 = 110;
         signX3 = -107;
         signY3 = 230;
         signX4 = -102;
         signY4 = 280;
         hudMargin = 3;
         baseSpeed = 200;
         courtOffsetY = 0;
         tossVelocity = 300;
      }
      // Hit boxes grow after the table: width by a third and height by half, e.g. 30x40 becomes
      // 40x60, and with integer division 22x30 becomes 29x45.
      hitWidth += hitWidth / 3;
      hitHeight += hitHeight / 2;
      // Court height comes from the court sprite height. Any other height leaves courtHeight
      // unchanged.
      if (courtSprite.getHeight() == 196) {
         courtHeight = 190;
      } else if (courtSprite.getHeight() == 268) {
         courtHeight = 270;
      } else if (courtSprite.getHeight() == 360) {
         courtHeight = 360;
      } else if (courtSprite.getHeight() == 540) {
         courtHeight = 550;
      } else if (courtSprite.getHeight() == 720) {
         courtHeight = 700;
      }
      // Touch play doubles both lifts before buildShotTables runs, so the tables match the arcs
      // actually played.
      if (AppMidlet.touch) {
         shotLift <<= 1;
         serveLift <<= 1;
      }
      // Loads the HUD images, scoreboard sprites and fonts that paint and drawScoreboard index
      // directly.
      Resources.loadImages(new int[]{24, 26, 27, 29, 30, 31, 33, 34, 35});
      Resources.loadSprites(new int[]{12, 22, 23, 24, 25, 26});
      Resources.loadFonts(new int[]{5});
      Resources.loadFonts(new int[]{6});
      Resources.loadFonts(new int[]{7});
      // rowHeight, the height of sprite 19, spaces menu rows, pads the intro box and sets the
      // default menu width.
      rowHeight = Resources.sprites[19].getHeight();
      bannerSprite = Resources.sprites[20];
      bannerTileWidth = bannerSprite.getWidth();
      goodText = new StringBuffer().append(" ").append(AppMidlet.strings.get("GOOD")).append(" ").toString().toCharArray();
      if (menuWidth == 0) {
         menuWidth = AppMidlet.screenWidth - rowHeight;
      }
      messageText = " 0/5 ".toCharArray();
      // One TextBox serves the intro, hints, instructions and result text. Each setText replaces
      // the previous text.
      textBox = new TextBox(Resources.fonts[2]);
      textBox.setFont(Resources.fonts[2]);
      // The tutorial counters are static, so they are reset here for each new screen.
      stage0Count = 0;
      stage2Count = 0;
      stage1Count = 0;
      stage3Count = 0;
      tutorialServes = 0;
      Resources.loadImages(new int[]{16, 17, 18});
      Resources.loadSprites(new int[]{13});
      // The player moves at one and a half times baseSpeed, e.g. 300 at width 240. In the tutorial
      // the opponent is a plain flipped target, and paint draws image 3 in its place.
      playerOne = new Player("/tennis.anu", 10, 0);
      playerOne.setPosition(AppMidlet.screenWidth, (AppMidlet.screenHeight >> 2) * 3);
      playerOne.setSpeed(baseSpeed + (baseSpeed >> 1));
      if (tutorialMode) {
         Resources.loadImages(new int[]{3});
         playerTwo = new Player("/plain", 1, 1);
         playerTwo.flip();
         playerTwo.setPosition(AppMidlet.screenWidth, AppMidlet.screenHeight >> 2);
      } else {
         playerTwo = new Player("/tennis_enemy.anu", 1, 1);
         playerTwo.flip();
         playerTwo.setPosition(AppMidlet.screenWidth, AppMidlet.screenHeight >> 1);
      }
      repositioning = true;
      // The intro with cup, round and both names appears only in tournament play. Dismissing it
      // with the left soft key slides the scoreboard in.
      if (!Settings.exhibition && !tutorialMode) {
         showingIntro = true;
         textScroll = 0;
         String intro = new StringBuffer().append(new String(MenuScreen.cupNames[Settings.tournament])).append("\n").append(roundNames[Settings.round])
               .append("\n\n").append(playerNames[Settings.opponent]).append("\nvs\n").append(playerLabel).toString();
         // Screens narrower than 240 show all panel text in capitals.
         if (AppMidlet.screenWidth < 240) {
            intro = intro.toUpperCase();
         }
         textBox.setText(intro, AppMidlet.screenWidth - (rowHeight << 2));
      }
      // Player hit boxes sit beside and above the player's anchor, and each reach box is twice a
      // hit box. The opponent's boxes hang below its anchor with left and right swapped, and its
      // reach uses four fifths of the box size, doubled. At width 240 the player's boxes are 40x60
      // and its reaches 80x120, while the opponent's reaches are 64x96.
      int boxWidth = this.hitWidth;
      int boxHeight = this.hitHeight;
      int reachWidth = boxWidth / 5 << 2;
      int reachHeight = boxHeight / 5 << 2;
      int offsetY = this.hitOffsetY;
      courtBounds = new Rect(0, 0, AppMidlet.screenWidth, AppMidlet.screenHeight);
      playerOne.setArea(playerX, playerY, playerW, playerH);
      playerOne.setRightHitBox(0, -boxHeight + offsetY, boxWidth, boxHeight);
      playerOne.setLeftHitBox(-boxWidth, -boxHeight + offsetY, boxWidth, boxHeight);
      playerOne.setLeftReach(-(boxWidth << 1), -(boxHeight << 1) + offsetY, boxWidth << 1, boxHeight << 1);
      playerOne.setRightReach(0, -(boxHeight << 1) + offsetY, boxWidth << 1, boxHeight << 1);
      playerTwo.setArea(enemyX, enemyY, enemyW, enemyH);
      // Service boxes split each area in half. The opponent's lie along the bottom of its area,
      // the player's along the top. At width 240 the opponent's left box is (57, 118, 63, 56) and
      // the player's left box is (52, 175, 67, 61).
      enemyServiceLeft = new Rect(playerTwo.getArea().x, playerTwo.getArea().y + playerTwo.getArea().height - enemyServiceDepth, playerTwo.getArea().width >> 1, enemyServiceDepth);
      enemyServiceRight = new Rect(playerTwo.getArea().x + (playerTwo.getArea().width >> 1), playerTwo.getArea().y + playerTwo.getArea().height - enemyServiceDepth, playerTwo.getArea().width >> 1,
            enemyServiceDepth);
      playerTwo.setRightHitBox(-boxWidth, offsetY, boxWidth, boxHeight);
      playerTwo.setLeftHitBox(0, offsetY, boxWidth, boxHeight);
      playerTwo.setRightReach(-(reachWidth << 1), offsetY, reachWidth << 1, reachHeight << 1);
      playerTwo.setLeftReach(0, offsetY, reachWidth << 1, reachHeight << 1);
      // The strip above the opponent's area is one sixth of its height, e.g. 17 pixels at width
      // 240.
      enemyBaseline = new Rect(0, playerTwo.getArea().y - playerTwo.getArea().height / 6, AppMidlet.screenWidth, playerTwo.getArea().height / 6);
      playerServiceLeft = new Rect(playerOne.getArea().x, playerOne.getArea().y, playerOne.getArea().width >> 1, playerServiceDepth);
      playerServiceRight = new Rect(playerOne.getArea().x + (playerOne.getArea().width >> 1), playerOne.getArea().y, playerOne.getArea().width >> 1, playerServiceDepth);
      // The player serves the first point from side 0. positionForServe walks both players there,
      // and repositioning, set above, keeps the ball idle until they stop.
      setServer(0);
      positionForServe(0);
      ballX = playerOne.getX();
      this.ballY = playerOne.getY();
      originX = playerOne.getX();
      originY = playerOne.getY();
      // ballSize must be known before buildShotTables, because every position in the simulation
      // subtracts half of it.
      ballSize = Resources.sprites[12].getWidth();
      resetScore();
      bannerHeight = Resources.sprites[20].getHeight();
      scoreboardX = hudMargin;
      scoreboardY = hudMargin << 1;
      scoreboardWidth = hudMargin * (2 + Settings.setCount) + 0 * Settings.setCount;
      scoreboardMargin = hudMargin * 3;
      // The point box is twice the width of image 30 (<< 2 >> 1).
      scoreBoxWidth = Resources.images[30].getWidth() << 2 >> 1;
      BitmapFont nameFont;
      // The name column takes the wider of the two names shown on the scoreboard.
      if ((nameFont = Resources.fonts[5]).stringWidth(playerNames[Settings.opponent]) > nameFont.stringWidth(playerLabel)) {
         nameColumnWidth = nameFont.stringWidth(playerNames[Settings.opponent]);
      } else {
         nameColumnWidth = nameFont.stringWidth(playerLabel);
      }
      // The result panel may use the screen height minus two panel borders and five quarters of
      // the arrow sprite's height.
      resultMaxHeight = AppMidlet.screenHeight - (Resources.sprites[21].getHeight() << 1) - Resources.sprites[14].getHeight() * 5 / 4;
      resultMargin = Resources.sprites[21].getHeight() / 4 * 3;
      titleFontHeight = Resources.fonts[4].getHeight();
      // Must follow the lift, start-height and ballSize settings above, which the simulation
      // reads. It leaves the ball fields changed, hence hideBall.
      buildShotTables();
      hideBall();
      winner = NONE;
      menuState = 0;
      // Each camera limit is |half the screen - half the court - one stand height|. For example,
      // screen 320, court 268 and stand 60 give |160 - 134 - 60| = 34.
      if (Resources.sprites[9] != null) {
         cameraLimitDown = Math.abs((AppMidlet.screenHeight >> 1) - (courtSprite.getHeight() >> 1) - Resources.sprites[9].getHeight());
         cameraLimitUp = Math.abs((AppMidlet.screenHeight >> 1) - (courtSprite.getHeight() >> 1) - Resources.sprites[10].getHeight());
      }
      layoutMenu();
      hintTimer = 0;
      // computeShotSpeed writes into shotTarget, so no shot can be computed before init reaches
      // this line.
      shotTarget = new Rect(0, 0, 0, 0);
   }

   /**
    * Starts a fresh score: set 0, each set 0-0 and game points 0-0.
    */
   private void resetScore() {
      currentSet = 0;
      setScore = new int[2][Settings.setCount];
      for (int set = 0; set < Settings.setCount; set++) {
         setScore[0][set] = 0;
         setScore[1][set] = 0;
      }
      gamePoints = new int[]{0, 0};
   }

   /**
    * Releases the court, stand, crowd and ball graphics and drops the player references. init must
    * run again before update or paint.
    */
   public final void dispose() {
      Resources.unloadSprites(new int[]{5, 7, 8, 6, 9, 10});
      Resources.unloadImages(new int[]{16, 17, 18});
      Resources.unloadSprites(new int[]{13});
      Resources.unloadImages(new int[]{24, 26, 27});
      Resources.unloadSprites(new int[]{12});
      courtSprite = null;
      shadowImage = null;
      playerOne = null;
      playerTwo = null;
      System.gc();
   }

   private void updateEnemyFacing() {
      // Picks the opponent's animation from its direction, testing ranges in order so the first
      // match wins: 3 for 256-284, 4 for 76-114, 0 for 115-255, 2 for 0-75 and 285-360, and the
      // default 1 for values outside 0-360. It is skipped in the tutorial, while enemyReturnDelay
      // runs, and during the toss (7) and serve swing (8), so those animations are not cut short.
      if (!tutorialMode && enemyReturnDelay == 0 && playerTwo.getState() != 7 && playerTwo.getState() != 8) {
         int state = 1;
         int direction;
         if ((direction = playerTwo.getDirection()) > 255 && direction < 285) {
            state = 3;
         } else if (direction > 75 && direction < 115) {
            state = 4;
         } else if (direction >= 100 && direction <= 260) {
            state = 0;
         } else if (direction >= 280 && direction <= 360 || direction >= 0 && direction <= 80) {
            state = 2;
         }
         if (state != playerTwo.getState()) {
            playerTwo.setState(state);
         }
      }
   }

   private void updatePlayerFacing() {
      // Uses the same ordered ranges as updateEnemyFacing, with player states 1, 2, 7 and 8 and
      // default 0. A change restarts the animation at frame 0.
      int state = 0;
      int direction;
      if ((direction = playerOne.getDirection()) > 255 && direction < 285) {
         state = 1;
      } else if (direction > 75 && direction < 115) {
         state = 2;
      } else if (direction >= 100 && direction <= 260) {
         state = 7;
      } else if (direction >= 280 && direction <= 360 || direction >= 0 && direction <= 80) {
         state = 8;
      }
      if (state != playerOne.getState()) {
         playerOne.setState(state);
         playerOne.setFrame(0);
      }
   }

   private void placeBallAt(Player holder) {
      // Puts the ball on the holder and makes that spot the launch point for the next flight.
      ballX = holder.getX();
      ballY = holder.getY();
      originX = ballX;
      originY = ballY;
   }

   public final void update() {
      // Music restart countdown: when it reaches zero and play fails, it waits 10 more frames.
      if (timer > 0 && --timer == 0 && !AppMidlet.sound.play(0, -1)) {
         timer = 10;
      }
      // In the instructions view, keys 1 and 2 scroll 4 pixels per frame while held, and
      // clampScroll keeps the position in range.
      if (menuState == 2) {
         if (scrollable) {
            if (Input.isHeld(1)) {
               textScroll -= 4;
            } else if (Input.isHeld(2)) {
               textScroll += 4;
            }
            clampScroll();
         }
      } else if (menuState == 0) {
         // After a match, the result text scrolls between 0 and resultContentHeight -
         // visibleHeight. paint sets visibleHeight, so this limit lags one frame behind.
         if (winner != NONE && scrollable) {
            if (Input.isHeld(1)) {
               textScroll -= 4;
            } else if (Input.isHeld(2)) {
               textScroll += 4;
            }
            if (textScroll < 0) {
               textScroll = 0;
            }
            if (Math.abs(textScroll) > resultContentHeight - visibleHeight) {
               textScroll = resultContentHeight - visibleHeight;
            }
         }
         if (tutorialMode) {
            if (showingMessage) {
               // A hint scrolls only when its text is taller than five menu rows minus the panel
               // padding.
               int limit = Resources.sprites[19].getHeight() * 5;
               if (textBox.getHeight() > limit - (panelPad << 1) && scrollable && showingMessage) {
                  if (Input.isHeld(1)) {
                     textScroll -= 4;
                  } else if (Input.isHeld(2)) {
                     textScroll += 4;
                  }
                  clampScroll();
               }
            }
            // In stages 1-3, the countdown started when repositioning ends launches one feed when
            // it reaches zero, and only while no hint is open.
            if ((stage == 1 || stage == 2 || stage == 3) && !showingMessage && hintTimer > 0 && --hintTimer == 0) {
               // the practice wall feeds a ball towards the player
               this.ballX = AppMidlet.screenWidth >> 1;
               ballY = Settings.cameraY + enemyBaseline.y + enemyBaseline.height;
               originX = ballX;
               originY = ballY;
               ballX = originX;
               ballY = originY;
               // The feed flies at tossVelocity with groundstroke lift, reversed from the last
               // ball angle. canHit lets the player return it.
               ballVelocity = tossVelocity;
               travelDistance = 0;
               ballHeight = ballHeightStart;
               verticalSpeed = shotLift;
               ballAngle = (ballAngle + 180) % 360;
               canHit = true;
            }
         }
         // With a hint open, the rest of the frame (players, ball, camera, scoreboard) is frozen.
         if (!showingMessage) {
            frameCounter++;
            if (messageTimer > 0) {
               messageTimer--;
            }
            // Aim bounds are recomputed every frame because both players move. They run from the
            // player to the left corner of the opponent's left box and the right corner of its
            // right box, and from the opponent to the bottom corners of the player's boxes.
            playerAimMin = angleTo(enemyServiceLeft.y - this.playerOne.getY(), enemyServiceLeft.x - this.playerOne.getX());
            playerAimMax = angleTo(enemyServiceRight.y - this.playerOne.getY(), enemyServiceRight.x + enemyServiceRight.width - this.playerOne.getX());
            enemyAimMin = angleTo(playerServiceLeft.y + playerServiceLeft.height - playerTwo.getY(), playerServiceLeft.x - playerTwo.getX());
            enemyAimMax = angleTo(playerServiceLeft.y + playerServiceLeft.height - playerTwo.getY(), playerServiceRight.x + playerServiceRight.width - playerTwo.getX());
            if (swingCooldown > 0) {
               swingCooldown--;
            }
            // Player control applies only outside the serve states (10 waiting, 4 toss, 9 serve
            // swing) and while not walking to position. newState starts at 0, which is standing.
            if (playerOne.getState() != 4 && playerOne.getState() != 10 && playerOne.getState() != 9 && !repositioning) {
               int newState = 0;
               // On touch devices a moving player keeps its current state unless a key below
               // changes it.
               if (AppMidlet.touch && playerOne.getDirection() != Player.NO_DIRECTION) {
                  newState = playerOne.getState();
               }
               // KEY_NUM1/KEY_NUM7 and KEY_NUM3/KEY_NUM9 are read as the same two sides as keys 3
               // and 4.
               if (!Input.isHeld(3) && !Input.isKeyDown(Canvas.KEY_NUM1) && !Input.isKeyDown(Canvas.KEY_NUM7)) {
                  // With no side key held, key 1 starts running up (state 1) and key 2 down (state
                  // 2). A swing already under way (3, 5, 11, 12, 13) keeps its state.
                  if (!Input.isHeld(4) && !Input.isKeyDown(Canvas.KEY_NUM3) && !Input.isKeyDown(Canvas.KEY_NUM9)) {
                     if (Input.isHeld(1)) {
                        if (playerOne.getState() != 5 && playerOne.getState() != 3) {
                           if (playerOne.getState() != 11 && playerOne.getState() != 12 && playerOne.getState() != 13) {
                              newState = 1;
                           } else {
                              newState = playerOne.getState();
                           }
                        } else {
                           newState = playerOne.getState();
                        }
                     } else if (Input.isHeld(2)) {
                        if (playerOne.getState() != 5 && playerOne.getState() != 3) {
                           if (playerOne.getState() != 11 && playerOne.getState() != 12 && playerOne.getState() != 13) {
                              // Pressing down with the ball already in the right reach, on the
                              // player's turn, selects state 6 instead of running down.
                              if (playerOne.getRightReach().contains(ballX - playerOne.getX(), ballScreenY() - playerOne.getY()) && canHit) {
                                 newState = 6;
                              } else {
                                 newState = 2;
                              }
                           } else {
                              newState = playerOne.getState();
                           }
                        } else {
                           newState = playerOne.getState();
                        }
                     } else if (!Input.isHeld(5) && swingCooldown <= 0) {
                        if (playerOne.getState() == 3) {
                           newState = 3;
                        } else if (playerOne.getState() == 5) {
                           newState = 5;
                        } else if (playerOne.getState() == 11) {
                           newState = 11;
                        } else if (playerOne.getState() == 12) {
                           newState = 12;
                        } else if (playerOne.getState() == 13) {
                           newState = 13;
                        }
                     } else if (!playerOne.getRightReach().contains(ballX - playerOne.getX(), ballScreenY() - playerOne.getY())
                           && !playerOne.getLeftReach().contains(ballX - playerOne.getX(), ballScreenY() - playerOne.getY())) {
                        swingCooldown = 5;
                     } else {
                        newState = chooseSwing();
                        swingCooldown = 0;
                     }
                  } else if (playerOne.getState() != 5 && playerOne.getState() != 3 && playerOne.getState() != 11 && playerOne.getState() != 12
                        && playerOne.getState() != 13 || !canHit) {
                     if (playerOne.getState() == 11 && canHit) {
                        newState = playerOne.getState();
                        adjustAim(-30);
                        if (tutorialMode) {
                           // Any aim change during a swing counts as the drill for tutorial stage
                           // 2.
                           stage2Hit = true;
                        }
                     } else {
                        newState = 8;
                     }
                  } else {
                     newState = playerOne.getState();
                     adjustAim(-15);
                     if (tutorialMode) {
                        stage2Hit = true;
                     }
                  }
               } else if (playerOne.getState() != 5 && playerOne.getState() != 3 && playerOne.getState() != 12 && playerOne.getState() != 13 || !canHit) {
                  if (playerOne.getState() == 11 && canHit) {
                     newState = playerOne.getState();
                     adjustAim(30);
                     if (tutorialMode) {
                        stage2Hit = true;
                     }
                  } else {
                     newState = 7;
                  }
               } else {
                  newState = playerOne.getState();
                  adjustAim(15);
                  if (tutorialMode) {
                     stage2Hit = true;
                  }
               }
               // Touch devices swing without a fire key: a standing player with the ball in either
               // reach keeps its swing or gets one from chooseSwing.
               if (AppMidlet.touch && playerOne.getDirection() == Player.NO_DIRECTION && (playerOne.getRightReach().contains(ballX - playerOne.getX(), ballScreenY() - playerOne.getY())
                     || playerOne.getLeftReach().contains(ballX - playerOne.getX(), ballScreenY() - playerOne.getY()))) {
                  if (playerOne.getState() == 3) {
                     newState = 3;
                  } else if (playerOne.getState() == 5) {
                     newState = 5;
                  } else if (playerOne.getState() == 11) {
                     newState = 11;
                  } else if (playerOne.getState() == 12) {
                     newState = 12;
                  } else if (playerOne.getState() == 13) {
                     newState = 13;
                  } else {
                     newState = chooseSwing();
                     swingCooldown = 0;
                  }
               }
               // Movement states restart their animation at frame 0. A swing start instead aims
               // straight back along the incoming path, e.g. a ball travelling at 270 gives aim
               // 90, and leaves the incoming angle in enemyAimAngle.
               if (newState != playerOne.getState()) {
                  playerOne.setState(newState);
                  if (playerOne.getState() != 3 && playerOne.getState() != 5 && playerOne.getState() != 11 && playerOne.getState() != 12 && playerOne.getState() != 13) {
                     playerOne.setFrame(0);
                  } else {
                     playerAimAngle = (ballAngle + 180) % 360;
                     enemyAimAngle = ballAngle;
                     playerOne.setFrame(-1);
                  }
               }
            } else if (playerOne.getState() == 9) {
               if (Input.isHeld(3)) {
                  adjustAim(1);
               } else if (Input.isHeld(4)) {
                  adjustAim(-1);
               }
            }
            this.playerOne.update();
            // Walking into serve position moves on every device. A touch player also moves while
            // it has a direction, and keypad movement happens further below.
            if (repositioning || playerOne.getDirection() != Player.NO_DIRECTION && AppMidlet.touch) {
               playerOne.move();
            }
            // Each swing has a window of animation frames in which contact is tested: frames 3-6
            // for forehand (3) and backhand (5), frames 1-3 for states 11-13, and frame 2 of the
            // serve swing. A hit needs the ball inside a hit box and the player's turn.
            if (playerOne.getState() == 3 && canHit) {
               int frame;
               if ((frame = playerOne.getFrame()) == 3 || frame == 4 || frame == 5 || frame == 6) {
                  returnForehand(playerOne);
               }
            } else if (playerOne.getState() == 5 && canHit) {
               int frame;
               if ((frame = playerOne.getFrame()) == 3 || frame == 4 || frame == 5 || frame == 6) {
                  returnBackhand(playerOne);
               }
            } else if (playerOne.getState() == 11 && canHit) {
               int frame;
               if ((frame = playerOne.getFrame()) == 1 || frame == 2 || frame == 3) {
                  Player hitter = playerOne;
                  // A state-11 hit starts from the right hit box with the lower serveLift and
                  // ignores lob requests.
                  if ((hitter.getRightHitBox().contains(ballX - hitter.getX(), ballScreenY() - hitter.getY()) || hitter.getLeftHitBox().contains(ballX - hitter.getX(), ballScreenY() - hitter.getY()))
                        && !pointOver) {
                     resetFractions();
                     bounceCount = 0;
                     originY = hitter.getY() + hitter.getRightHitBox().y + (hitter.getRightHitBox().height >> 2) * 3;
                     originX = ballX;
                     ballY = originY;
                     travelDistance = 0;
                     ballHeight = ballHeightStart;
                     verticalSpeed = serveLift;
                     if (hitter.getSide() == 1) {
                        ballAngle = enemyAimAngle;
                     } else {
                        ballAngle = playerAimAngle;
                     }
                     ballVelocity = computeShotSpeed(normalShot, hitter);
                     if (hitter.getSide() == 0) {
                        canHit = false;
                     } else {
                        canHit = true;
                     }
                  }
               }
            } else if (playerOne.getState() == 12 && canHit) {
               int frame;
               if ((frame = playerOne.getFrame()) == 1 || frame == 2 || frame == 3) {
                  returnForehand(playerOne);
               }
            } else if (playerOne.getState() == 13 && canHit) {
               int frame;
               if ((frame = playerOne.getFrame()) == 1 || frame == 2 || frame == 3) {
                  returnForehand(playerOne);
               }
            } else if (playerOne.getState() == 9 && playerOne.getFrame() == 2 && canHit) {
               serve(playerOne);
            }
            // Opponent logic exists only outside the tutorial, where the opponent is a practice
            // target.
            if (!tutorialMode) {
               if (enemyServeDelay > 0) {
                  enemyServeDelay--;
                  // When the serve delay runs out, the opponent starts its toss. Ten frames before
                  // that, the scoreboard pop-up is hidden.
                  if (enemyServeDelay == 0) {
                     playerTwo.setState(7);
                     playerTwo.setFrame(-1);
                     tossBall(playerTwo);
                  } else if (enemyServeDelay == 10) {
                     scoreboardVisible = false;
                     System.gc();
                  }
               }
               // The opponent walks unless it is swinging, tossing or waiting to serve. After each
               // player shot it first stands still for enemyReturnDelay frames, then turns to face
               // its path.
               if (playerTwo.getState() != 5 && playerTwo.getState() != 6 && playerTwo.getState() != 9 && playerTwo.getState() != 7 && playerTwo.getState() != 8
                     && playerTwo.getState() != 11 && playerTwo.getState() != 12) {
                  if (enemyReturnDelay == 0) {
                     playerTwo.move();
                  } else if (enemyReturnDelay > 0) {
                     enemyReturnDelay--;
                     if (enemyReturnDelay == 0) {
                        updateEnemyFacing();
                     }
                  }
               }
               playerTwo.update();
               // The opponent's contact windows are frames 2-6 for states 5 and 6 and frames 1-3
               // for 11 and 12, and they open only when canHit is false, that is on the opponent's
               // turn.
               if (!repositioning) {
                  if (playerTwo.getState() == 5 && !canHit) {
                     int frame;
                     if ((frame = playerTwo.getFrame()) == 2 || frame == 3 || frame == 4 || frame == 5 || frame == 6) {
                        returnForehand(playerTwo);
                     }
                  } else if (playerTwo.getState() == 6 && !canHit) {
                     int frame;
                     if ((frame = playerTwo.getFrame()) == 2 || frame == 3 || frame == 4 || frame == 5 || frame == 6) {
                        returnBackhand(playerTwo);
                     }
                  } else if (playerTwo.getState() == 12 && !canHit) {
                     int frame;
                     if ((frame = playerTwo.getFrame()) == 1 || frame == 2 || frame == 3) {
                        returnForehand(playerTwo);
                     }
                  } else if (playerTwo.getState() == 11 && !canHit) {
                     int frame;
                     if ((frame = playerTwo.getFrame()) == 1 || frame == 2 || frame == 3) {
                        returnForehand(playerTwo);
                     }
                  } else if (playerTwo.getState() == 8 && playerTwo.getFrame() == 2 && !canHit) {
                     serve(playerTwo);
                  }
                  // A swing is chosen only when the opponent has stopped (direction NONE), the
                  // ball is in a reach, it is the opponent's turn and nobody is repositioning.
                  if (playerTwo.getState() != 5 && playerTwo.getState() != 6 && playerTwo.getState() != 7 && playerTwo.getState() != 8 && playerTwo.getState() != 9) {
                     int newState = NONE;
                     if (playerTwo.getDirection() == NONE && (playerTwo.getRightReach().contains(ballX - playerTwo.getX(), ballScreenY() - playerTwo.getY())
                           || playerTwo.getLeftReach().contains(ballX - playerTwo.getX(), ballScreenY() - playerTwo.getY())) && !canHit && !repositioning) {
                        int swing = 5;
                        int leftCount = 0;
                        int rightCount = 0;
                        int chosen;
                        // A ball already in the right hit box gives 11 and one in the left gives
                        // 12. Otherwise the trail points vote: more in the right box gives 5, more
                        // in the left gives 6, and a tie keeps the side of the last trail point
                        // that matched (5 if none did).
                        if (playerTwo.getRightHitBox().contains(ballX - playerTwo.getX(), ballScreenY() - playerTwo.getY())) {
                           chosen = 11;
                        } else if (playerTwo.getLeftHitBox().contains(ballX - playerTwo.getX(), ballScreenY() - playerTwo.getY())) {
                           chosen = 12;
                        } else {
                           for (int index = 0; index < 5; index++) {
                              if (playerTwo.getRightHitBox().contains(trailX[index] - playerTwo.getX(), trailY[index] - playerTwo.getY())) {
                                 rightCount++;
                                 swing = 5;
                              } else if (playerTwo.getLeftHitBox().contains(trailX[index] - playerTwo.getX(), trailY[index] - playerTwo.getY())) {
                                 leftCount++;
                                 swing = 6;
                              }
                           }
                           if (rightCount > leftCount) {
                              swing = 5;
                           } else if (rightCount < leftCount) {
                              swing = 6;
                           }
                           chosen = swing;
                        }
                        newState = chosen;
                     }
                     if (newState != playerTwo.getState() && newState != NONE) {
                        playerTwo.setState(newState);
                        // As for the player, the opponent's swing aims back along the incoming
                        // path, and playerAimAngle takes the incoming angle.
                        enemyAimAngle = (ballAngle + 180) % 360;
                        playerAimAngle = ballAngle;
                        playerTwo.setFrame(-1);
                     }
                  }
               }
            }
            // The meter climbs 0, 15, ..., 150 and then falls back to 0. Since 150 is a multiple
            // of 15, the reversal tests hit exactly.
            if (powerMeterActive) {
               servePower += powerStep;
               if (servePower == 150 || servePower == 0) {
                  powerStep = -powerStep;
               }
            }
            // Once both players have stopped after repositioning, the next point is set up: the
            // player waits in state 10 with the ball, or the opponent waits in 9 and serves after
            // 15 + Rand.nextInt(15) frames.
            if (repositioning && playerTwo.getDirection() == NONE && playerOne.getDirection() == NONE) {
               if (!tutorialMode) {
                  if (server == 0) {
                     playerOne.setState(10);
                     playerOne.moveTo(Player.NO_DIRECTION, Player.NO_DIRECTION);
                     if (!tutorialMode) {
                        playerTwo.setState(1);
                        playerTwo.moveTo(Player.NO_DIRECTION, Player.NO_DIRECTION);
                     }
                     placeBallAt(playerOne);
                     repositioning = false;
                  } else if (server == opponentSide) {
                     enemyServeDelay = 15 + Rand.nextInt(15);
                     if (!tutorialMode) {
                        playerTwo.setState(9);
                        playerTwo.moveTo(Player.NO_DIRECTION, Player.NO_DIRECTION);
                     }
                     playerOne.setState(0);
                     playerOne.moveTo(Player.NO_DIRECTION, Player.NO_DIRECTION);
                     placeBallAt(playerTwo);
                     repositioning = false;
                  }
               } else {
                  // Tutorial progression: a count of 0 opens the current hint, and a count of 5
                  // advances the stage and opens the next hint with a fresh "0/5" counter.
                  if (stage == 0 && stage0Count == 0) {
                     showingMessage = true;
                     showTutorialHint();
                  } else if (stage == 0 && stage0Count == 5) {
                     stage++;
                     showingMessage = true;
                     messageText = " 0/5 ".toCharArray();
                     showTutorialHint();
                  } else if (stage == 1 && stage1Count == 0) {
                     showingMessage = true;
                     showTutorialHint();
                     messageText = " 0/5 ".toCharArray();
                  } else if (stage == 1 && stage1Count == 5) {
                     stage++;
                     showingMessage = true;
                     showTutorialHint();
                     messageText = " 0/5 ".toCharArray();
                  } else if (stage == 2 && stage2Count == 0) {
                     showingMessage = true;
                     showTutorialHint();
                     messageText = " 0/5 ".toCharArray();
                  } else if (stage == 2 && stage2Count == 5) {
                     stage++;
                     showingMessage = true;
                     showTutorialHint();
                     messageText = " 0/5 ".toCharArray();
                  } else if (stage == 3 && stage3Count == 0) {
                     showingMessage = true;
                     showTutorialHint();
                     messageText = " 0/5 ".toCharArray();
                  } else if (stage == 3 && stage3Count == 5) {
                     stage++;
                     showingMessage = true;
                     showTutorialHint();
                     messageText = " 0/5 ".toCharArray();
                  }
                  if (tutorialMode) {
                     // Stage 0 practises serving from state 10. Stages 1-3 start the feed
                     // countdown with the player standing.
                     if (stage == 0) {
                        playerOne.setState(10);
                        playerOne.moveTo(Player.NO_DIRECTION, Player.NO_DIRECTION);
                        placeBallAt(playerOne);
                        repositioning = false;
                     } else if (stage == 1) {
                        playerOne.setState(0);
                        playerOne.moveTo(Player.NO_DIRECTION, Player.NO_DIRECTION);
                        repositioning = false;
                        hintTimer = 20;
                     } else if (stage == 2) {
                        playerOne.setState(0);
                        playerOne.moveTo(Player.NO_DIRECTION, Player.NO_DIRECTION);
                        repositioning = false;
                        hintTimer = 20;
                     } else if (stage == 3) {
                        playerOne.setState(0);
                        playerOne.moveTo(Player.NO_DIRECTION, Player.NO_DIRECTION);
                        repositioning = false;
                        hintTimer = 20;
                     }
                  }
               }
            }
            // Keypad movement maps keys 1-4 and their diagonal pairs to directions 270, 90, 180
            // and 0 (225, 135, 315, 45). It applies only outside swings, serve states and
            // repositioning.
            if (!AppMidlet.touch) {
               if (this.playerOne.getState() != 3 && this.playerOne.getState() != 5 && this.playerOne.getState() != 4 && this.playerOne.getState() != 9
                     && this.playerOne.getState() != 10 && !repositioning && this.playerOne.getState() != 12 && this.playerOne.getState() != 13 && this.playerOne.getState() != 11) {
                  if (Input.isHeld(3) && Input.isHeld(1)) {
                     this.playerOne.setDirection(225);
                  } else if (Input.isHeld(3) && Input.isHeld(2)) {
                     this.playerOne.setDirection(135);
                  } else if (Input.isHeld(4) && Input.isHeld(1)) {
                     this.playerOne.setDirection(315);
                  } else if (Input.isHeld(4) && Input.isHeld(2)) {
                     this.playerOne.setDirection(45);
                  } else if (Input.isHeld(4)) {
                     this.playerOne.setDirection(0);
                  } else if (Input.isHeld(3)) {
                     this.playerOne.setDirection(180);
                  } else if (Input.isHeld(1)) {
                     this.playerOne.setDirection(270);
                  } else if (Input.isHeld(2)) {
                     this.playerOne.setDirection(90);
                  } else {
                     this.playerOne.setDirection(Player.NO_DIRECTION);
                  }
                  this.playerOne.move();
               } else if ((this.playerOne.getState() == 3 || this.playerOne.getState() == 5 || this.playerOne.getState() == 13 || this.playerOne.getState() == 12)
                     && Input.isHeld(2) && canHit) {
                  lobRequested = true;
                  if (tutorialMode) {
                     stage3Hit = true;
                  }
               }
            }
            // Live ball physics: the same fixed-point steps as stepBall, plus bounces. It is
            // skipped while walking into position, after the match and while the ball is hidden.
            if (!repositioning && winner == NONE && this.ballX != NONE) {
               distanceFraction += ballVelocity - (ballHeight >> 1);
               travelDistance += distanceFraction >> 4;
               distanceFraction %= 16;
               ballX = originX + Settings.offsetX(ballAngle, travelDistance) - (ballSize >> 1);
               ballY = originY - Settings.offsetY(ballAngle, travelDistance) - (ballSize >> 1);
               // Trail point i lies i half-reach-widths further along the path. Point 0 is the
               // ball itself.
               for (int index = 0; index < 5; index++) {
                  trailX[index] = originX + Settings.offsetX(ballAngle, travelDistance + index * (playerOne.getRightReach().width >> 1)) - (ballSize >> 1);
                  trailY[index] = originY - Settings.offsetY(ballAngle, travelDistance + index * (playerOne.getRightReach().width >> 1)) - (ballSize >> 1);
               }
               verticalSpeed -= gravity;
               heightFraction += verticalSpeed;
               ballHeight += heightFraction >> 4;
               // On a bounce the vertical speed is reflected and the forward speed halved, e.g.
               // 300 becomes 150 and then 75.
               if (ballHeight <= 0 && ballVelocity != 0) {
                  bounceCount++;
                  verticalSpeed = -verticalSpeed;
                  ballVelocity >>= 1;
                  ballHeight = 0;
                  // A first bounce outside the target zone loses the point for the hitter. On a
                  // serve, the first fault only shows FAULT, and the second, DOUBLE FAULT, gives
                  // the point away.
                  if (bounceCount == 1 && !activeZone.contains(ballX, ballY)) {
                     if (serving) {
                        faultCount++;
                     }
                     // canHit false means the player hit last, so the point goes to the opponent.
                     // State 10 is excluded because the ball rests with the player before a serve.
                     if (!canHit && playerOne.getState() != 10 && bounceCount == 1) {
                        if (!tutorialMode) {
                           messageTimer = 30;
                           if (serving && faultCount == 1) {
                              messageText = " FAULT ".toCharArray();
                           } else if (serving && faultCount == 2) {
                              messageText = " DOUBLE FAULT ".toCharArray();
                           } else {
                              messageText = " OUT ".toCharArray();
                           }
                           if (!serving) {
                              awardPoint(opponentSide);
                           } else if (serving && faultCount == 2) {
                              awardPoint(opponentSide);
                           }
                        }
                        if (!tutorialMode) {
                           // pointOver blocks further hits, so the second bounce replays the point
                           // after a fault or starts the next one.
                           pointOver = true;
                        }
                        playerTwo.stop();
                        playerOne.stop();
                     } else if (canHit && bounceCount == 1) {
                        if (!tutorialMode) {
                           messageTimer = 30;
                           if (serving && faultCount == 1) {
                              messageText = " FAULT ".toCharArray();
                           } else if (serving && faultCount == 2) {
                              messageText = " DOUBLE FAULT ".toCharArray();
                           } else {
                              messageText = " OUT ".toCharArray();
                           }
                           if (!serving) {
                              awardPoint(0);
                           } else if (serving && faultCount == 2) {
                              awardPoint(0);
                           }
                        }
                        if (!tutorialMode) {
                           pointOver = true;
                        }
                        playerTwo.stop();
                        playerOne.stop();
                     }
                  } else if (bounceCount == 1 && tutorialMode && !canHit) {
                     if (serving) {
                        faultCount = 0;
                     }
                     if (stage == 0) {
                        stage0Count++;
                        messageText = new StringBuffer().append(" ").append(stage0Count).append("/5 ").toString().toCharArray();
                        messageTimer = 30;
                     } else if (stage == 1) {
                        stage1Count++;
                        messageText = new StringBuffer().append(" ").append(stage1Count).append("/5 ").toString().toCharArray();
                        messageTimer = 30;
                     } else if (stage == 2 && stage2Hit) {
                        stage2Count++;
                        messageText = new StringBuffer().append(" ").append(stage2Count).append("/5 ").toString().toCharArray();
                        messageTimer = 30;
                     } else if (stage == 3 && stage3Hit) {
                        stage3Count++;
                        messageText = new StringBuffer().append(" ").append(stage3Count).append("/5 ").toString().toCharArray();
                        messageTimer = 30;
                     }
                  }
                  stage2Hit = false;
                  stage3Hit = false;
                  // Second bounce. After a decided point, play simply moves on. Otherwise the side
                  // that hit last wins the rally: the player if canHit is false, the opponent if
                  // it is true.
                  if (bounceCount == 2 && pointOver && !tutorialMode) {
                     nextPoint();
                     hideBall();
                     pointOver = false;
                  } else if (bounceCount == 2 && playerOne.getState() != 10) {
                     if (!canHit) {
                        if (!tutorialMode) {
                           messageTimer = 30;
                           messageText = new StringBuffer().append(" POINT").append(playerLabel).append(" ").toString()
                                 .toCharArray();
                           awardPoint(0);
                        }
                        nextPoint();
                        hideBall();
                     } else {
                        if (!tutorialMode) {
                           messageTimer = 30;
                           messageText = new StringBuffer().append(" POINT").append(playerNames[Settings.opponent]).append(" ").toString()
                                 .toCharArray();
                           awardPoint(opponentSide);
                        }
                        nextPoint();
                        hideBall();
                     }
                  }
                  // A tutorial ball that bounced and left the screen on the player's turn is reset
                  // for the next feed.
                  if (tutorialMode && bounceCount >= 1 && !courtBounds.contains(ballX, ballY) && canHit) {
                     nextPoint();
                     hideBall();
                  }
               }
               heightFraction %= 16;
               // When the tossed ball falls below the serve height, the toss animation becomes the
               // serve swing. The player's serve height is twice the opponent's.
               if (playerOne.getState() == 4 && verticalSpeed < 0 && ballHeight < playerServeHeight) {
                  playerOne.setState(9);
                  playerOne.setFrame(-1);
               } else if (playerTwo.getState() == 7 && verticalSpeed < 0 && ballHeight < enemyServeHeight) {
                  playerTwo.setState(8);
                  playerTwo.setFrame(-1);
               }
            }
            // The camera centres on the ball horizontally, limited to |half screen - bgWidth| each
            // way. For example, screen 240 and bgWidth 160 allow -40..40.
            if (!noBackdrop) {
               if (!repositioning && ballAngle != NONE) {
                  Settings.cameraX = (AppMidlet.screenWidth >> 1) - ballX;
                  // Shift binds looser than subtraction, so this is ((height / 2) - ballScreenY)
                  // >> 4: the view moves only a sixteenth of the offset, e.g. 160 pixels give 10.
                  Settings.cameraY = (AppMidlet.screenHeight >> 1) - ballScreenY() >> 4;
                  if (Settings.cameraX > Math.abs((AppMidlet.screenWidth >> 1) - bgWidth)) {
                     Settings.cameraX = Math.abs((AppMidlet.screenWidth >> 1) - bgWidth);
                  } else if (Math.abs(Settings.cameraX) > Math.abs((AppMidlet.screenWidth >> 1) - bgWidth)) {
                     Settings.cameraX = (AppMidlet.screenWidth >> 1) - bgWidth;
                  }
               } else {
                  // While players walk into position, the camera eases back toward the centre by a
                  // quarter per frame.
                  Settings.cameraX = (Settings.cameraX >> 2) * 3;
                  Settings.cameraY = (Settings.cameraY >> 2) * 3;
               }
               if (Settings.cameraY > cameraLimitDown) {
                  Settings.cameraY = Math.abs((AppMidlet.screenHeight >> 1) - (bgHeight >> 1) - topLayerHeight);
               } else if (Math.abs(Settings.cameraY) > cameraLimitUp) {
                  Settings.cameraY = (AppMidlet.screenHeight >> 1) - (bgHeight >> 1) - bottomLayerHeight;
               }
            } else {
               Settings.cameraY = 0;
            }
            // The crowd animation rises to frame 2 between points and falls back during play, one
            // step every third frame.
            if (!repositioning && crowdFrame > 0 && frameCounter % 3 == 0) {
               crowdFrame--;
            }
            if (repositioning && crowdFrame < 2 && frameCounter % 3 == 0) {
               crowdFrame++;
            }
            // The scoreboard slides in with a doubling speed, so the offset runs 1, 3, 7, 15 and
            // so on, capped at scoreboardMargin + scoreboardY. When hidden it shrinks by a quarter
            // per frame and reaches 0 from any value below 4.
            if (scoreboardVisible) {
               scoreboardOffset += scoreboardSpeed;
               scoreboardSpeed += scoreboardSpeed;
               if (scoreboardOffset > scoreboardMargin + scoreboardY) {
                  scoreboardOffset = scoreboardMargin + scoreboardY;
                  scoreboardSpeed = 0;
               }
            } else if (scoreboardOffset > 0) {
               scoreboardOffset = (scoreboardOffset >> 2) * 3;
            }
         }
      }
      canvas.repaint();
   }

   public static void pause() {
      // Ignored while a tutorial hint is open. Touch devices start with no highlighted row,
      // keypads with the first row.
      if (showingMessage) {
         return;
      }
      if (AppMidlet.touch) {
         menuSelection = NONE;
      } else {
         menuSelection = 0;
      }
      menuState = 1;
      Input.gameMode = false;
   }

   // Sends the opponent towards the spot where the ball will arrive.
   private void sendEnemyTo(int x, int y) {
      // Easy difficulty makes the opponent wait up to 20 frames before running, medium 15, hard
      // 10.
      if (!tutorialMode) {
         if (Settings.difficulty == 0) {
            enemyReturnDelay = Rand.nextInt(20);
         } else if (Settings.difficulty == 1) {
            enemyReturnDelay = Rand.nextInt(15);
         } else if (Settings.difficulty == 2) {
            enemyReturnDelay = Rand.nextInt(10);
         }
         playerTwo.stop();
         playerTwo.setDirection(angleTo(y - playerTwo.getY(), x - playerTwo.getX()));
         updateEnemyFacing();
         int targetX;
         // The run target is offset by half the hit box width toward the ball's side, so the ball
         // arrives beside the opponent rather than at its centre.
         if (ballX < playerTwo.getX()) {
            targetX = x + (playerTwo.getRightHitBox().width >> 1);
         } else {
            targetX = x - (playerTwo.getRightHitBox().width >> 1);
         }
         playerTwo.moveTo(targetX, y);
      }
   }

   private void tossBall(Player server) {
      // Starts the toss at three quarters of the way down the server's left hit box, with no
      // forward speed and a strong upward speed of 80, so update registers no bounce until the
      // serve itself.
      originY = server.getY() + server.getLeftHitBox().y + (server.getLeftHitBox().height >> 2) * 3;
      originX = server.getX();
      ballY = originY;
      ballVelocity = 0;
      travelDistance = 0;
      ballHeight = ballHeightStart;
      verticalSpeed = 80;
      // The serve angle is preset here because serve calls computeShotSpeed before it copies the
      // aim into ballAngle.
      if (server.getSide() == 1) {
         ballAngle = enemyAimAngle;
      } else {
         ballAngle = playerAimAngle;
      }
      heightFraction = 0;
      distanceFraction = 0;
      // canHit is set to the server's side so that side's serve-swing window opens.
      if (server.getSide() == 0) {
         canHit = true;
         return;
      }
      canHit = false;
   }

   private void showTutorialHint() {
      Layer layer;
      // Hint panel geometry: inset by the border sprite on each side, leaving room below for the
      // arrow sprite. textAreaHeight also subtracts the title font and the padding.
      panelX = (layer = Resources.sprites[21]).getWidth();
      panelY = layer.getHeight();
      panelWidth = AppMidlet.screenWidth - (layer.getWidth() << 1);
      panelHeight = AppMidlet.screenHeight - (layer.getHeight() << 1) - Resources.sprites[14].getHeight() * 5 / 4;
      panelPad = panelX;
      textAreaHeight = panelHeight - (panelPad << 1) - Resources.fonts[4].getHeight() - (Resources.sprites[14].getHeight() >> 1);
      textScroll = 0;
      if (AppMidlet.screenWidth < 240) {
         textBox.setText(tutorialHints[stage].toUpperCase(), panelWidth - (panelPad << 1));
      } else {
         textBox.setText(tutorialHints[stage], panelWidth - (panelPad << 1));
      }
      // Short text shrinks the panel to fit and turns scrolling off.
      if (textAreaHeight >= textBox.getHeight()) {
         scrollable = false;
         panelHeight -= textAreaHeight - textBox.getHeight();
         return;
      }
      scrollable = true;
   }

   private void resetFractions() {
      // Clears the sub-pixel remainders so a new flight does not inherit movement from the
      // previous one.
      distanceFraction = 0;
      heightFraction = 0;
   }

   private void serve(Player server) {
      // Launches a serve from three quarters of the way down the server's left hit box, at half
      // start height with serveLift.
      resetFractions();
      bounceCount = 0;
      originY = server.getY() + server.getLeftHitBox().y + (server.getLeftHitBox().height >> 2) * 3;
      originX = server.getX();
      ballY = originY;
      // computeShotSpeed reads the ballAngle set by tossBall; the current aim is copied into
      // ballAngle only below.
      ballVelocity = computeShotSpeed(serveShot, server);
      if (server.getSide() == 1) {
         // The opponent's adjustment is a random spread that shrinks as Settings.difficulty rises.
         servePenalty = Rand.randomSpread(4 - Settings.difficulty);
      }
      // Each penalty step changes the speed by a thirtieth. For example, speed 300 with meter 150
      // (penalty 5) becomes 250, and with meter 0 (penalty -5) it becomes 350.
      ballVelocity -= servePenalty * (ballVelocity / 30);
      speedTextTimer = 40;
      if (server.getSide() == 0) {
         // The shown speed runs from 210 km/h at meter 0 down to 180 at meter 150, matching the
         // faster serve at the low end.
         speedText = new StringBuffer().append(" ").append(180 + (150 - servePower) / 5).append("KM ").toString();
      } else {
         speedText = new StringBuffer().append(" ").append(180 + Rand.randomSpread(4 - Settings.difficulty) * 10).append("KM ").toString();
      }
      servePenalty = 0;
      travelDistance = 0;
      ballHeight = ballHeightStart >> 1;
      verticalSpeed = serveLift;
      if (server.getSide() == 1) {
         ballAngle = enemyAimAngle;
      } else {
         ballAngle = playerAimAngle;
      }
      if (server.getSide() == 0) {
         canHit = false;
      } else {
         // After the opponent serves, the player's aim is held to 75..105 degrees.
         if (playerAimAngle > 105) {
            playerAimAngle = 105;
         } else if (playerAimAngle < 75) {
            playerAimAngle = 75;
         }
         canHit = true;
      }
      if (tutorialMode) {
         tutorialServes++;
      }
   }

   public final void keyRepeated(int key) {
      if ((tutorialMode || menuState == 1) && !Input.isAction(1, key)) {
         Input.isAction(2, key);
      }
   }

   public final void keyPressed(int key) {
      // During play, fire acts only while waiting to serve and while neither the scoreboard nor
      // the intro is showing. The first press starts the meter, and the second fixes servePenalty
      // and starts the toss.
      if (menuState == 0) {
         if (!showingMessage) {
            if (!scoreboardVisible) {
               if (Input.isAction(5, key) && !showingIntro) {
                  if (playerOne.getState() == 10 && servePower == NONE) {
                     powerMeterActive = true;
                     powerStep = 15;
                     servePower = 0;
                  } else if (playerOne.getState() == 10) {
                     powerMeterActive = false;
                     // Penalty = power / 15 - 5, e.g. 150 gives 5, 75 gives 0 and 0 gives -5.
                     servePenalty = servePower / 15 - 5;
                     playerOne.setState(4);
                     playerOne.setFrame(-1);
                     tossBall(playerOne);
                  }
               }
            } else if (scoreboardOffset == scoreboardMargin + scoreboardY) {
               scoreboardVisible = false;
               System.gc();
            }
         }
         // The left soft key closes a hint or the intro; closing the intro slides the scoreboard
         // in. After a match or the finished tutorial, it returns to the menus.
         if (Input.isLeftSoftKey(key)) {
            showingMessage = false;
            if (showingIntro) {
               showingIntro = false;
               scoreboardOffset = 0;
               scoreboardVisible = true;
               scoreboardSpeed = 1;
            } else if (winner != NONE || stage == 4) {
               if (!tutorialMode && !Settings.exhibition && winner == 0) {
                  TennisMidlet.instance.showScreen(1, null);
                  Settings.lastMatchWon = true;
                  // Winning the final resets the round, records the player as champion (4) and the
                  // opponent as finalist (3), and moves to the next of four tournaments. After the
                  // fourth, it wraps to the first and starts a new season.
                  if (Settings.round == 3) {
                     Settings.round = 0;
                     MenuScreen.completeTournament();
                     tournamentResults[15][Settings.tournament] = 4;
                     tournamentResults[Settings.opponent][Settings.tournament] = 3;
                     if (Settings.tournament == 3) {
                        Settings.tournament = 0;
                        Settings.season++;
                        MenuScreen.initTournament();
                     } else {
                        Settings.tournament++;
                        MenuScreen.initTournament();
                     }
                     MenuScreen.showTournament();
                  } else {
                     Settings.round++;
                     MenuScreen.showBracket();
                  }
               } else if (!tutorialMode && !Settings.exhibition && winner == opponentSide) {
                  TennisMidlet.instance.showScreen(1, null);
                  Settings.lastMatchWon = false;
                  // After a loss, this tournament's column is cleared and the rest of the draw is
                  // decided with MenuScreen.pickWinner.
                  for (int player = 0; player < 16; player++) {
                     tournamentResults[player][Settings.tournament] = 0;
                  }
                  // the rest of the draw is played out without the player
                  if (Settings.round == 0) {
                     // Bracket column i is a match between bracket[0][i] and bracket[1][i]. The
                     // winners of matches 2m and 2m+1 meet in match 8+m, quarter-final winners
                     // fill 12-13, and the final is 14.
                     for (int match = 0; match < 4; match++) {
                        Settings.bracket[0][match + 8] = MenuScreen.pickWinner(Settings.bracket[0][match << 1], Settings.bracket[1][match << 1]);
                        Settings.bracket[1][match + 8] = MenuScreen.pickWinner(Settings.bracket[0][(match << 1) + 1], Settings.bracket[1][(match << 1) + 1]);
                     }
                     Settings.round++;
                  }
                  // Players in slots 8-11 get 1, slots 12-13 get 2, both finalists 3 and the
                  // winner 4, whichever round the player lost in.
                  for (int match = 0; match < 4; match++) {
                     tournamentResults[Settings.bracket[0][match + 8]][Settings.tournament] = 1;
                     tournamentResults[Settings.bracket[1][match + 8]][Settings.tournament] = 1;
                  }
                  // Each later round is simulated only if the player lost before it, so results
                  // the player already played are kept.
                  if (Settings.round == 1) {
                     for (int match = 0; match < 2; match++) {
                        Settings.bracket[0][match + 12] = MenuScreen.pickWinner(Settings.bracket[0][8 + (match << 1)], Settings.bracket[1][8 + (match << 1)]);
                        Settings.bracket[1][match + 12] = MenuScreen.pickWinner(Settings.bracket[0][8 + (match << 1) + 1], Settings.bracket[1][8 + (match << 1) + 1]);
                     }
                     Settings.round++;
                  }
                  for (int match = 0; match < 2; match++) {
                     tournamentResults[Settings.bracket[0][match + 12]][Settings.tournament] = 2;
                     tournamentResults[Settings.bracket[1][match + 12]][Settings.tournament] = 2;
                  }
                  if (Settings.round == 2) {
                     Settings.bracket[0][14] = MenuScreen.pickWinner(Settings.bracket[0][12], Settings.bracket[1][12]);
                     Settings.bracket[1][14] = MenuScreen.pickWinner(Settings.bracket[0][13], Settings.bracket[1][13]);
                  }
                  tournamentResults[Settings.bracket[0][14]][Settings.tournament] = 3;
                  tournamentResults[Settings.bracket[1][14]][Settings.tournament] = 3;
                  tournamentResults[MenuScreen.pickWinner(Settings.bracket[0][14], Settings.bracket[1][14])][Settings.tournament] = 4;
                  Settings.round = 0;
                  MenuScreen.updateRanking();
                  // The ranking is updated and the state saved before the next tournament is set
                  // up.
                  AppMidlet.saveState();
                  if (!Settings.exhibition) {
                     Settings.round = 0;
                     if (Settings.tournament == 3) {
                        Settings.tournament = 0;
                        Settings.season++;
                        MenuScreen.initTournament();
                     } else {
                        Settings.tournament++;
                        MenuScreen.initTournament();
                     }
                     MenuScreen.showTournament();
                  }
               } else {
                  // Exhibition and tutorial endings go straight back to the menu screen.
                  // Tournament play shows the tournament view and the tutorial the main menu.
                  TennisMidlet.instance.showScreen(1, null);
                  if (!Settings.exhibition) {
                     if (!tutorialMode) {
                        MenuScreen.showTournament();
                     } else {
                        MenuScreen.showMainMenu();
                     }
                  }
               }
            }
         }
         if (Input.isRightSoftKey(key)) {
            // The right soft key pauses only during live play with no panel open.
            if (winner == NONE && !showingMessage && menuState == 0) {
               pause();
               layoutMenu();
               return;
            }
            if (menuState == 1) {
               menuState = 0;
               return;
            }
         }
      } else {
         if (menuState == 1) {
            // Up and down wrap around the menu rows.
            if (Input.isAction(1, key)) {
               if (menuSelection > 0) {
                  menuSelection--;
                  return;
               }
               menuSelection = menuItems.length - 1;
               return;
            }
            if (Input.isAction(2, key)) {
               if (menuSelection < menuItems.length - 1) {
                  menuSelection++;
                  return;
               }
               menuSelection = 0;
               return;
            }
            // Only fire or the left soft key selects a row. The right soft key resumes play.
            if (!Input.isAction(5, key) && !Input.isLeftSoftKey(key)) {
               if (Input.isRightSoftKey(key)) {
                  menuState = 0;
                  Input.gameMode = true;
               }
               return;
            }
            switch (menuSelection) {
               case 0:
                  {
                     Layer layer;
                     // Instructions open in the same panel layout as a tutorial hint, shrunk to
                     // fit when the text is short.
                     panelX = (layer = Resources.sprites[21]).getWidth();
                     panelY = layer.getHeight();
                     panelWidth = AppMidlet.screenWidth - (layer.getWidth() << 1);
                     panelHeight = AppMidlet.screenHeight - (layer.getHeight() << 1) - Resources.sprites[14].getHeight() * 5 / 4;
                     panelPad = panelX;
                     textAreaHeight = panelHeight - (panelPad << 1) - Resources.fonts[4].getHeight() - (Resources.sprites[14].getHeight() >> 1);
                     String text = new StringBuffer().append(AppMidlet.strings.get("INST_HEAD")).append("\n\n")
                           .append(AppMidlet.strings.get(AppMidlet.touch ? "INST_TOUCH" : "INST_NOTOUCH")).toString();
                     if (AppMidlet.screenWidth < 240) {
                        text = text.toUpperCase();
                     }
                     textBox.setText(text, panelWidth - (panelPad << 1));
                     if (textAreaHeight >= textBox.getHeight()) {
                        scrollable = false;
                        panelHeight -= textAreaHeight - textBox.getHeight();
                     } else {
                        scrollable = true;
                     }
                     menuState = 2;
                     return;
                  }
               case 1:
                  // Toggling sound rebuilds the row text. Turning it on sets timer so update
                  // restarts the music after 10 frames, and turning it off stops playback at once.
                  Settings.toggleSound();
                  if (AppMidlet.sound.isEnabled()) {
                     menuItems[1] = new StringBuffer().append(AppMidlet.strings.get("SOUNDS")).append(" ").append(AppMidlet.strings.get("ON"))
                           .toString().toCharArray();
                     timer = 10;
                     return;
                  }
                  menuItems[1] = new StringBuffer().append(AppMidlet.strings.get("SOUNDS")).append(" ").append(AppMidlet.strings.get("OFF"))
                        .toString().toCharArray();
                  AppMidlet.sound.stop();
                  return;
               case 2:
                  // The main-menu row opens a yes/no confirmation with "No" highlighted.
                  menuSelection = 0;
                  menuState = 3;
                  layoutMenu();
                  break;
               case 5:
                  menuState = 0;
                  Input.gameMode = true;
                  return;
               default:
                  break;
            }
            return;
         }
         if (menuState == 3) {
            // In the confirmation, "No" or the right soft key returns to the pause menu and "Yes"
            // leaves for the main menu.
            if (Input.isAction(1, key)) {
               if (menuSelection > 0) {
                  menuSelection--;
                  return;
               }
               menuSelection = confirmItems.length - 1;
               return;
            }
            if (Input.isAction(2, key)) {
               if (menuSelection < confirmItems.length - 1) {
                  menuSelection++;
                  return;
               }
               menuSelection = 0;
               return;
            }
            if (!Input.isAction(5, key) && !Input.isLeftSoftKey(key)) {
               if (Input.isRightSoftKey(key)) {
                  pause();
                  layoutMenu();
               }
            } else {
               if (menuSelection == 0) {
                  pause();
                  layoutMenu();
                  return;
               }
               if (menuSelection == 1) {
                  TennisMidlet.instance.showScreen(1, null);
                  MenuScreen.showMainMenu();
                  return;
               }
            }
            return;
         }
         // The right soft key leaves the instructions for the pause menu.
         if (menuState == 2 && Input.isRightSoftKey(key)) {
            menuState = 1;
         }
      }
   }

   private void adjustAim(int delta) {
      // Keeps the aim between the two service-box corners after mirroring the bounds through 360.
      // For example, bounds 240 and 300 allow aims 60..120, and 130 is pulled back to 120.
      playerAimAngle += delta;
      if (Math.abs(playerAimAngle - 360) < playerAimMin) {
         playerAimAngle = Math.abs(playerAimMin - 360);
      }
      if (Math.abs(playerAimAngle - 360) > playerAimMax) {
         playerAimAngle = Math.abs(playerAimMax - 360);
      }
   }

   private void positionForServe(int side) {
      // Walks both players to their serve positions for the given side. The server stands just
      // beside the centre mark, and the receiver at a quarter or three quarters across its own
      // area, cross-court. It also sets the starting aim: 100 or 80 for the player, 260 or 280 for
      // the opponent.
      if (server == 0) {
         canHit = true;
         if (side == 0) {
            if (!tutorialMode) {
               int x = playerTwo.getArea().x + (playerTwo.getArea().width >> 2);
               int y = playerTwo.getArea().y - enemyServeOffset;
               playerTwo.setFrame(0);
               playerTwo.stop();
               playerTwo.setDirection(angleTo(y - playerTwo.getY(), x - playerTwo.getX()));
               updateEnemyFacing();
               playerTwo.moveTo(x, y);
            }
            int x = (AppMidlet.screenWidth >> 1) + ballSize;
            int y = playerOne.getArea().y + playerOne.getArea().height + playerServeOffset;
            playerOne.setFrame(0);
            playerOne.stop();
            playerOne.setDirection(angleTo(y - playerOne.getY(), x - playerOne.getX()));
            updatePlayerFacing();
            playerOne.moveTo(x, y);
            playerAimAngle = 100;
         } else {
            if (!tutorialMode) {
               int x = playerTwo.getArea().x + (playerTwo.getArea().width >> 2) * 3;
               int y = playerTwo.getArea().y - enemyServeOffset;
               playerTwo.setFrame(0);
               playerTwo.stop();
               playerTwo.setDirection(angleTo(y - playerTwo.getY(), x - playerTwo.getX()));
               updateEnemyFacing();
               playerTwo.moveTo(x, y);
            }
            int x = (AppMidlet.screenWidth >> 1) - ballSize;
            int y = playerOne.getArea().y + playerOne.getArea().height + playerServeOffset;
            playerOne.setFrame(0);
            playerOne.stop();
            playerOne.setDirection(angleTo(y - playerOne.getY(), x - playerOne.getX()));
            updatePlayerFacing();
            playerOne.moveTo(x, y);
            playerAimAngle = 80;
         }
      } else if (server == opponentSide) {
         canHit = false;
         if (side == 0) {
            int x = playerOne.getArea().x + (playerOne.getArea().width >> 2);
            int y = playerOne.getArea().y + playerOne.getArea().height + playerServeOffset;
            playerOne.setFrame(0);
            playerOne.stop();
            playerOne.setDirection(angleTo(y - playerOne.getY(), x - playerOne.getX()));
            updatePlayerFacing();
            playerOne.moveTo(x, y);
            if (!tutorialMode) {
               int enemyTargetX = (AppMidlet.screenWidth >> 1) + ballSize;
               int enemyTargetY = playerTwo.getArea().y - enemyServeOffset;
               playerTwo.setFrame(0);
               playerTwo.stop();
               playerTwo.setDirection(angleTo(enemyTargetY - playerTwo.getY(), enemyTargetX - playerTwo.getX()));
               updateEnemyFacing();
               playerTwo.moveTo(enemyTargetX, enemyTargetY);
            }
            enemyAimAngle = 260;
         } else {
            int x = playerOne.getArea().x + (playerOne.getArea().width >> 2) * 3;
            int y = playerOne.getArea().y + playerOne.getArea().height + playerServeOffset;
            playerOne.setFrame(0);
            playerOne.stop();
            playerOne.setDirection(angleTo(y - playerOne.getY(), x - playerOne.getX()));
            updatePlayerFacing();
            playerOne.moveTo(x, y);
            if (!tutorialMode) {
               int enemyTargetX = (AppMidlet.screenWidth >> 1) - ballSize;
               int enemyTargetY = playerTwo.getArea().y - enemyServeOffset;
               playerTwo.setFrame(0);
               playerTwo.stop();
               playerTwo.setDirection(angleTo(enemyTargetY - playerTwo.getY(), enemyTargetX - playerTwo.getX()));
               updateEnemyFacing();
               playerTwo.moveTo(enemyTargetX, enemyTargetY);
            }
            enemyAimAngle = 280;
         }
      }
      // Clears the meter, so the next fire press starts a new one.
      servePower = NONE;
      powerMeterActive = false;
   }

   private void hideBall() {
      // ballX = NONE stops update's ball physics, and ballAngle = NONE stops the camera from
      // following the ball.
      ballX = NONE;
      ballY = NONE;
      ballHeight = 0;
      heightFraction = 0;
      verticalSpeed = 0;
      travelDistance = 0;
      ballVelocity = 0;
      ballAngle = NONE;
      bounceCount = 0;
   }

   // pointWinner: 0 for the player, opponentSide for the opponent
   private void awardPoint(int pointWinner) {
      // Each decided point clears the fault count.
      faultCount = 0;
      if (!tieBreak) {
         if (!tutorialMode) {
            // Points are stored from the server's view: gamePoints[0] rises when the server wins,
            // gamePoints[1] when the receiver wins.
            if (pointWinner == 0) {
               if (server == 0) {
                  gamePoints[0]++;
               } else {
                  gamePoints[1]++;
               }
            } else if (server == opponentSide) {
               gamePoints[0]++;
            } else {
               gamePoints[1]++;
            }
            // Deuce is kept at 3-3. From 4-3 (advantage), a receiver point makes 4-4, which drops
            // back to 3-3.
            if (gamePoints[0] == 4 && gamePoints[1] == 4) {
               gamePoints[0] = 3;
               gamePoints[1] = 3;
            }
            // A side wins the game at 4 with the other below 3, or at 5 after winning from
            // advantage. The games go to setScore row 1 for the player and row 0 for the opponent,
            // and the serve passes to the other side.
            if (gamePoints[0] == 4 && gamePoints[1] < 3 || gamePoints[0] == 5) {
               gamePoints[0] = 0;
               gamePoints[1] = 0;
               messageTimer = messageDuration;
               if (server == 0) {
                  messageText = new StringBuffer().append(" GAME").append(playerLabel).append(" ").toString().toCharArray();
                  setServer(opponentSide);
                  setScore[1][currentSet]++;
               } else {
                  messageText = new StringBuffer().append(" GAME").append(playerNames[Settings.opponent]).append(" ").toString().toCharArray();
                  setScore[0][currentSet]++;
                  setServer(0);
               }
            } else if (gamePoints[1] == 4 && gamePoints[0] < 3 || gamePoints[1] == 5) {
               gamePoints[0] = 0;
               gamePoints[1] = 0;
               messageTimer = messageDuration;
               if (server == opponentSide) {
                  messageText = new StringBuffer().append(" GAME").append(playerLabel).append(" ").toString().toCharArray();
                  setServer(0);
                  setScore[1][currentSet]++;
               } else {
                  messageText = new StringBuffer().append(" GAME").append(playerNames[Settings.opponent]).append(" ").toString().toCharArray();
                  setScore[0][currentSet]++;
                  setServer(opponentSide);
               }
            }
            int setOver = 0;
            // At 6-6 in games, a tie break starts with tieBreakServes at 1, so the serve changes
            // after its first point.
            if (setScore[0][currentSet] == 6 && setScore[1][currentSet] == 6 && !tieBreak) {
               tieBreak = true;
               tieBreakServes = 1;
               messageTimer = 50;
               messageText = " TIE BREAK ".toCharArray();
            }
            // A set ends at 6 or 7 games with a lead of two, e.g. 6-4 or 7-5. From 6-6 on, the tie
            // break decides it instead.
            if ((setScore[0][currentSet] == 6 || setScore[1][currentSet] == 6) && Math.abs(setScore[0][currentSet] - setScore[1][currentSet]) >= 2) {
               setOver = 1;
            }
            if ((setScore[0][currentSet] == 7 || setScore[1][currentSet] == 7) && Math.abs(setScore[0][currentSet] - setScore[1][currentSet]) >= 2) {
               setOver = 1;
            }
            if (setScore[0][currentSet] >= 6 && setScore[1][currentSet] >= 6 && Math.abs(setScore[0][currentSet] - setScore[1][currentSet]) >= 2) {
               setOver = 1;
            }
            if (setOver != 0) {
               messageTimer = messageDuration;
               if (setScore[1][currentSet] > setScore[0][currentSet]) {
                  messageText = new StringBuffer().append(" SET").append(playerLabel).append(" ").toString().toCharArray();
               } else {
                  messageText = new StringBuffer().append(" SET").append(playerNames[Settings.opponent]).append(" ").toString().toCharArray();
               }
               // Match end is checked once enough sets have been played, e.g. from set index 1
               // when Settings.setCount is 3.
               if (currentSet >= Settings.setCount / 2) {
                  checkMatchOver();
               }
               // The next set starts only while the match is undecided and sets remain.
               if (currentSet < Settings.setCount - 1 && winner == NONE) {
                  currentSet++;
               }
            }
            return;
         }
      } else if (tieBreak) {
         // Tie break points are plain counts, with index 0 for the player.
         if (pointWinner == 0) {
            gamePoints[0]++;
         } else {
            gamePoints[1]++;
         }
         // The serve changes after the first point and then after every second point, as
         // tieBreakServes counts 1, 2 (change, reset to 0), 1, 2 and so on.
         if (++tieBreakServes == 2) {
            if (server == 0) {
               setServer(opponentSide);
            } else {
               setServer(0);
            }
            tieBreakServes = 0;
         }
         // The tie break ends at 7 or more with a lead of two. The set's winner gains the deciding
         // game, and the match check follows.
         if ((gamePoints[0] >= 7 || gamePoints[1] >= 7) && Math.abs(gamePoints[0] - gamePoints[1]) >= 2) {
            if (gamePoints[0] > gamePoints[1]) {
               setScore[1][currentSet]++;
               messageText = new StringBuffer().append(" SET").append(playerLabel).append(" ").toString().toCharArray();
            } else {
               setScore[0][currentSet]++;
               messageText = new StringBuffer().append(" SET").append(playerNames[Settings.opponent]).append(" ").toString().toCharArray();
            }
            gamePoints[0] = 0;
            gamePoints[1] = 0;
            tieBreak = false;
            checkMatchOver();
            if (currentSet < Settings.setCount - 1 && winner == NONE) {
               currentSet++;
            }
         }
      }
   }

   private void showResult() {
      Layer layer;
      // Uses the same panel geometry as a hint.
      panelX = (layer = Resources.sprites[21]).getWidth();
      panelY = layer.getHeight();
      panelWidth = AppMidlet.screenWidth - (layer.getWidth() << 1);
      panelHeight = AppMidlet.screenHeight - (layer.getHeight() << 1) - Resources.sprites[14].getHeight() * 5 / 4;
      panelPad = panelX;
      textAreaHeight = panelHeight - (panelPad << 1) - Resources.fonts[4].getHeight() - (Resources.sprites[14].getHeight() >> 1);
      int worldChampion = 0;
      // Winning the final updates the tournament results, ranking and save at once, and marks the
      // player world champion when ranking[0][0] is index 15.
      if (!tutorialMode && !Settings.exhibition && winner == 0) {
         if (Settings.round == 3) {
            MenuScreen.completeTournament();
            tournamentResults[15][Settings.tournament] = 4;
            tournamentResults[Settings.opponent][Settings.tournament] = 3;
            MenuScreen.updateRanking();
            AppMidlet.saveState();
            if (Settings.ranking[0][0] == 15) {
               worldChampion = 1;
            }
         }
      } else if (!tutorialMode && !Settings.exhibition && winner == opponentSide) {
         Settings.lastMatchWon = false;
      }
      textScroll = 0;
      String text = "";
      // The text depends on exhibition difficulty or the round reached. A loss picks LOST_1 or
      // LOST_2 at random.
      if (winner == 0) {
         winText = AppMidlet.strings.get("YOU_WIN").toCharArray();
         if (Settings.exhibition) {
            if (Settings.difficulty == 0) {
               text = new StringBuffer().append(AppMidlet.strings.get("WIN_BASE")).append(AppMidlet.strings.get("WIN_EASY")).toString();
            } else if (Settings.difficulty == 1) {
               text = new StringBuffer().append(AppMidlet.strings.get("WIN_BASE")).append(AppMidlet.strings.get("WIN_MEDIUM")).toString();
            } else if (Settings.difficulty == 2) {
               text = new StringBuffer().append(AppMidlet.strings.get("WIN_BASE")).append(AppMidlet.strings.get("WIN_HARD")).toString();
            }
         } else if (Settings.round == 0) {
            text = AppMidlet.strings.get("WIN_CHAMP_1");
         } else if (Settings.round == 1) {
            text = AppMidlet.strings.get("WIN_CHAMP_2");
         } else if (Settings.round == 2) {
            text = AppMidlet.strings.get("WIN_CHAMP_3");
         } else if (Settings.round == 3) {
            text = AppMidlet.strings.get("WIN_CHAMP_4");
         }
         if (worldChampion != 0) {
            text = AppMidlet.strings.get("WORLD_1");
         }
      } else {
         winText = AppMidlet.strings.get("YOU_LOST").toCharArray();
         if (Settings.exhibition) {
            text = AppMidlet.strings.get(new StringBuffer().append("LOST_").append(1 + Rand.nextInt(2)).toString());
         } else {
            text = AppMidlet.strings.get(new StringBuffer().append("LOST_").append(1 + Rand.nextInt(2)).toString());
         }
         if (worldChampion != 0) {
            text = new StringBuffer().append(text).append(AppMidlet.strings.get("WORLD_1")).toString();
         }
      }
      if (AppMidlet.screenWidth < 240) {
         text = text.toUpperCase();
      }
      textBox.setText(text, panelWidth - (panelPad << 1));
      // The content height covers the title, the text and, after a win, the trophy image. paint
      // compares it with the panel to decide whether to scroll.
      if (winner == 0) {
         resultContentHeight = textBox.getHeight() + (titleFontHeight << 1) + (titleFontHeight >> 1) + Resources.images[33].getHeight();
      } else {
         resultContentHeight = textBox.getHeight() + (titleFontHeight << 1) + (titleFontHeight >> 1);
      }
      panelY = layer.getHeight();
      // Both players walk to the screen centre for the closing scene.
      int centerX = AppMidlet.screenWidth >> 1;
      int centerY = AppMidlet.screenHeight >> 1;
      playerTwo.setFrame(0);
      playerTwo.stop();
      playerTwo.setDirection(angleTo(centerY - playerTwo.getY(), centerX - playerTwo.getX()));
      updateEnemyFacing();
      playerTwo.moveTo(centerX, centerY);
      playerOne.setFrame(0);
      playerOne.stop();
      playerOne.setDirection(angleTo(centerY - playerOne.getY(), centerX - playerOne.getX()));
      updatePlayerFacing();
      playerOne.moveTo(centerX, centerY);
   }

   private void checkMatchOver() {
      // Counts the sets played so far: those the opponent leads go to the opponent, and all others
      // to the player. A side needs Settings.setCount / 2 + 1 sets, e.g. 2 of 3, which sets winner
      // and opens the result.
      winner = NONE;
      int opponentSets = 0;
      int playerSets = 0;
      for (int set = 0; set <= currentSet; set++) {
         if (setScore[0][set] > setScore[1][set]) {
            opponentSets++;
         } else {
            playerSets++;
         }
      }
      if (opponentSets == Settings.setCount / 2 + 1) {
         winner = opponentSide;
         showResult();
         return;
      }
      if (playerSets == Settings.setCount / 2 + 1) {
         winner = 0;
         showResult();
      }
   }

   private void nextPoint() {
      // Does nothing once the match is decided. Otherwise it sets the turn for the server, slides
      // the scoreboard in outside the tutorial and walks both players into position.
      if (winner == NONE) {
         if (server == 0) {
            canHit = true;
         } else {
            canHit = false;
         }
         repositioning = true;
         if (!tutorialMode) {
            scoreboardOffset = 0;
            scoreboardVisible = true;
            scoreboardSpeed = 1;
         }
         // The serve side alternates only when no fault is pending, so a second serve comes from
         // the same side as the first.
         if (faultCount == 0) {
            if (serveSide == 0) {
               serveSide = rightSide;
            } else {
               serveSide = 0;
            }
         }
         positionForServe(serveSide);
      }
   }

   // Picks the player's stroke from where the ball is and where it is heading.
   private int chooseSwing() {
      // Returns the swing for the ball's position. State 11 is for an unbounced ball in reach
      // while the player stands in their own service box; 12 and 13 for a ball already in the
      // right or left hit box.
      int swing = 0;
      int leftCount = 0;
      int rightCount = 0;
      if (bounceCount == 0 && (playerOne.getRightReach().contains(ballX - playerOne.getX(), ballScreenY() - playerOne.getY()) || playerOne.getLeftReach().contains(ballX - playerOne.getX(), ballScreenY() - playerOne.getY()))
            && (playerServiceLeft.contains(playerOne.getX(), playerOne.getY()) || playerServiceRight.contains(playerOne.getX(), playerOne.getY()))) {
         return 11;
      }
      if (playerOne.getRightHitBox().contains(ballX - playerOne.getX(), ballScreenY() - playerOne.getY())) {
         return 12;
      }
      if (playerOne.getLeftHitBox().contains(ballX - playerOne.getX(), ballScreenY() - playerOne.getY())) {
         return 13;
      }
      // Otherwise the five trail points vote: more in the right box gives forehand 3, more in the
      // left gives backhand 5. A tie keeps the side of the last matching point, and no match at
      // all gives 0.
      for (int index = 0; index < 5; index++) {
         if (playerOne.getRightHitBox().contains(trailX[index] - playerOne.getX(), trailY[index] - playerOne.getY())) {
            rightCount++;
            swing = 3;
         } else if (playerOne.getLeftHitBox().contains(trailX[index] - playerOne.getX(), trailY[index] - playerOne.getY())) {
            leftCount++;
            swing = 5;
         }
      }
      if (rightCount > leftCount) {
         swing = 3;
      } else if (rightCount < leftCount) {
         swing = 5;
      }
      return swing;
   }

   /**
    * Court layers are drawn with g translated by courtOffsetY, and the translation is undone
    * before the HUD. The court and both stand layers are each drawn as a left half plus a mirrored
    * right half.
    */
   public final void paint(Graphics g) {
      // The screen is cleared to black before and after the court translation, and the clip is
      // reset to the whole screen.
      g.setColor(0);
      g.fillRect(0, 0, AppMidlet.screenWidth, AppMidlet.screenHeight);
      g.setClip(0, 0, AppMidlet.screenWidth, AppMidlet.screenHeight);
      g.translate(0, courtOffsetY);
      g.setColor(0);
      g.fillRect(0, 0, AppMidlet.screenWidth, AppMidlet.screenHeight);
      // The upper stand sits directly above the court and the lower one directly below it, both
      // following the camera.
      if (Resources.sprites[9] != null) {
         Resources.sprites[9].setFrame(0);
         Resources.sprites[9].setTransform(Sprite.TRANS_NONE);
         Resources.sprites[9].setPosition((AppMidlet.screenWidth >> 1) - courtSprite.getWidth() + Settings.cameraX,
               0 + Settings.cameraY - Resources.sprites[9].getHeight());
         Resources.sprites[9].paint(g);
         Resources.sprites[9].setFrame(0);
         Resources.sprites[9].setTransform(Sprite.TRANS_MIRROR);
         Resources.sprites[9].setPosition((AppMidlet.screenWidth >> 1) + Settings.cameraX, 0 + Settings.cameraY - Resources.sprites[9].getHeight());
         Resources.sprites[9].paint(g);
      }
      courtSprite.setTransform(Sprite.TRANS_NONE);
      courtSprite.setPosition((AppMidlet.screenWidth >> 1) - courtSprite.getWidth() + Settings.cameraX, 0 + Settings.cameraY);
      courtSprite.paint(g);
      courtSprite.setTransform(Sprite.TRANS_MIRROR);
      courtSprite.setPosition((AppMidlet.screenWidth >> 1) + Settings.cameraX, 0 + Settings.cameraY);
      courtSprite.paint(g);
      if (Resources.sprites[10] != null) {
         Resources.sprites[10].setFrame(0);
         Resources.sprites[10].setTransform(Sprite.TRANS_NONE);
         Resources.sprites[10].setPosition((AppMidlet.screenWidth >> 1) - courtSprite.getWidth() + Settings.cameraX, 0 + Settings.cameraY + courtSprite.getHeight());
         Resources.sprites[10].paint(g);
         Resources.sprites[10].setFrame(0);
         Resources.sprites[10].setTransform(Sprite.TRANS_MIRROR);
         Resources.sprites[10].setPosition((AppMidlet.screenWidth >> 1) + Settings.cameraX, 0 + Settings.cameraY + courtSprite.getHeight());
         Resources.sprites[10].paint(g);
      }
      // Backdrop, side stands, three crowd copies a third of the court width apart and four signs
      // are drawn only outside the tutorial, and only when image 16 loaded.
      if (!tutorialMode) {
         if (shadowImage != null) {
            g.drawImage(shadowImage, backdropX + Settings.cameraX, Settings.cameraY + (courtSprite.getHeight() >> 1), Graphics.LEFT | Graphics.VCENTER);
         }
         if (Resources.images[16] != null) {
            g.drawImage(Resources.images[16], sideImageX + Settings.cameraX + AppMidlet.screenWidth, Settings.cameraY + (courtSprite.getHeight() >> 1) + sideImageY, Graphics.LEFT | Graphics.VCENTER);
            g.drawImage(Resources.images[17], -standX + Settings.cameraX + (AppMidlet.screenWidth >> 1), Settings.cameraY + standY, Graphics.HCENTER | Graphics.TOP);
            g.drawImage(Resources.images[17], standX + Settings.cameraX + (AppMidlet.screenWidth >> 1), Settings.cameraY + standY, Graphics.HCENTER | Graphics.TOP);
            int crowdWidth = Resources.sprites[13].getWidth();
            Resources.sprites[13].setFrame(crowdFrame);
            Resources.sprites[13].setPosition((AppMidlet.screenWidth - crowdWidth >> 1) + Settings.cameraX, Settings.cameraY + crowdY);
            Resources.sprites[13].paint(g);
            Resources.sprites[13].setFrame(crowdFrame);
            Resources.sprites[13].setPosition((AppMidlet.screenWidth - crowdWidth >> 1) + Settings.cameraX - courtSprite.getWidth() / 3, Settings.cameraY + crowdY);
            Resources.sprites[13].paint(g);
            Resources.sprites[13].setFrame(crowdFrame);
            Resources.sprites[13].setPosition((AppMidlet.screenWidth - crowdWidth >> 1) + Settings.cameraX + courtSprite.getWidth() / 3, Settings.cameraY + crowdY);
            Resources.sprites[13].paint(g);
            g.drawImage(Resources.images[18], Settings.cameraX + AppMidlet.screenWidth + signX1, Settings.cameraY + signY1, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(Resources.images[18], Settings.cameraX + AppMidlet.screenWidth + signX2, Settings.cameraY + signY2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(Resources.images[18], Settings.cameraX + AppMidlet.screenWidth + signX3, Settings.cameraY + signY3, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(Resources.images[18], Settings.cameraX + AppMidlet.screenWidth + signX4, Settings.cameraY + signY4, Graphics.HCENTER | Graphics.VCENTER);
         }
      }
      // The ball is hidden while a serve is being prepared, while players walk into position and
      // while a tutorial feed counts down.
      if (playerOne.getState() != 10 && playerTwo.getState() != 9 && !repositioning && hintTimer == 0) {
         // shadow first, then the ball itself
         Resources.sprites[12].setFrame(1);
         // The shadow lies on the ground point shifted left by half the height, so a higher ball
         // casts its shadow farther away.
         Resources.sprites[12].setPosition(ballX - (ballHeight >> 1) + Settings.cameraX - (ballSize >> 1), ballScreenY() + ballHeight - (ballSize >> 1));
         Resources.sprites[12].paint(g);
         Resources.sprites[12].setFrame(0);
         Resources.sprites[12].setPosition(ballX + Settings.cameraX - (ballSize >> 1), ballScreenY() - (ballSize >> 1));
         Resources.sprites[12].paint(g);
      }
      if (tutorialMode) {
         g.drawImage(Resources.images[3], (AppMidlet.screenWidth >> 1) + Settings.cameraX, Settings.cameraY + enemyBaseline.y + enemyBaseline.height, Graphics.HCENTER | Graphics.BOTTOM);
      } else {
         playerTwo.paint(g);
      }
      playerOne.paint(g);
      // The meter is drawn above the player's left hit box and kept on screen. Subtracting
      // courtOffsetY cancels the court translation, and the marker sits at Rand.scale(servePower,
      // 150, meterHeight) below the meter top.
      if (powerMeterActive) {
         int meterHeight = Resources.images[26].getHeight();
         int meterY = playerOne.getY() - playerOne.getLeftHitBox().height;
         int level = Rand.scale(servePower, 150, meterHeight);
         if (meterY + meterHeight > AppMidlet.screenHeight) {
            meterY = AppMidlet.screenHeight - meterHeight;
         }
         g.drawImage(Resources.images[26], playerOne.getX() - playerOne.getLeftHitBox().width, meterY - courtOffsetY, 0);
         g.drawImage(Resources.images[27], playerOne.getX() - playerOne.getLeftHitBox().width, meterY + level - courtOffsetY, Graphics.RIGHT | Graphics.VCENTER);
      }
      // Everything after this line is HUD, drawn without the court offset.
      g.translate(0, -courtOffsetY);
      BitmapFont bannerFont = Resources.fonts[2];
      // The banner is built from frame 0 (left cap), frame 1 tiles clipped between the caps and
      // frame 2 (right cap), centred vertically with the text on top.
      if (messageTimer > 0 && !tutorialMode) {
         char[] text = messageText;
         int textWidth = bannerFont.charsWidth(text);
         int bannerY = AppMidlet.screenHeight - bannerHeight >> 1;
         int tiles = textWidth / bannerTileWidth;
         if (tutorialMode && messageTimer == 0) {
            bannerY = 0;
         }
         bannerSprite.setFrame(1);
         g.setClip((AppMidlet.screenWidth - textWidth >> 1) + bannerTileWidth, bannerY, textWidth - (bannerTileWidth << 1), bannerHeight);
         for (int tile = 0; tile < tiles; tile++) {
            bannerSprite.setPosition((AppMidlet.screenWidth - textWidth >> 1) + bannerTileWidth * tile, bannerY);
            bannerSprite.paint(g);
         }
         g.setClip(0, 0, AppMidlet.screenWidth, AppMidlet.screenHeight);
         bannerSprite.setFrame(0);
         bannerSprite.setPosition(AppMidlet.screenWidth - textWidth >> 1, bannerY);
         bannerSprite.paint(g);
         bannerSprite.setFrame(2);
         bannerSprite.setPosition((AppMidlet.screenWidth - textWidth >> 1) + textWidth - bannerTileWidth, bannerY);
         bannerSprite.paint(g);
         bannerFont.drawChars(g, text, AppMidlet.screenWidth >> 1, bannerY + (bannerHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
      } else if (tutorialMode) {
         char[] praise = goodText;
         int textWidth;
         int tiles = (textWidth = bannerFont.charsWidth(messageText)) / bannerTileWidth;
         bannerSprite.setFrame(1);
         g.setClip((AppMidlet.screenWidth - textWidth >> 1) + bannerTileWidth, 0, textWidth - (bannerTileWidth << 1), bannerHeight);
         for (int tile = 0; tile < tiles; tile++) {
            bannerSprite.setPosition((AppMidlet.screenWidth - textWidth >> 1) + bannerTileWidth * tile, 0);
            bannerSprite.paint(g);
         }
         g.setClip(0, 0, AppMidlet.screenWidth, AppMidlet.screenHeight);
         bannerSprite.setFrame(0);
         bannerSprite.setPosition(AppMidlet.screenWidth - textWidth >> 1, 0);
         bannerSprite.paint(g);
         bannerSprite.setFrame(2);
         bannerSprite.setPosition((AppMidlet.screenWidth - textWidth >> 1) + textWidth - bannerTileWidth, 0);
         bannerSprite.paint(g);
         bannerFont.drawChars(g, messageText, AppMidlet.screenWidth >> 1, 0 + (bannerHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
         if (messageTimer > 0) {
            int praiseWidth = bannerFont.charsWidth(praise);
            int bannerY = AppMidlet.screenHeight - bannerHeight >> 1;
            int praiseTiles = praiseWidth / bannerTileWidth;
            bannerSprite.setFrame(1);
            g.setClip((AppMidlet.screenWidth - praiseWidth >> 1) + bannerTileWidth, bannerY, praiseWidth - (bannerTileWidth << 1), bannerHeight);
            for (int tile = 0; tile < praiseTiles; tile++) {
               bannerSprite.setPosition((AppMidlet.screenWidth - praiseWidth >> 1) + bannerTileWidth * tile, bannerY);
               bannerSprite.paint(g);
            }
            g.setClip(0, 0, AppMidlet.screenWidth, AppMidlet.screenHeight);
            bannerSprite.setFrame(0);
            bannerSprite.setPosition(AppMidlet.screenWidth - praiseWidth >> 1, bannerY);
            bannerSprite.paint(g);
            bannerSprite.setFrame(2);
            bannerSprite.setPosition((AppMidlet.screenWidth - praiseWidth >> 1) + praiseWidth - bannerTileWidth, bannerY);
            bannerSprite.paint(g);
            bannerFont.drawChars(g, praise, AppMidlet.screenWidth >> 1, bannerY + (bannerHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
         }
      }
      // The scoreboard pop-up shows the game points, left for the server and right for the
      // receiver. It is not shown during a tie break.
      if (!tutorialMode) {
         if (scoreboardVisible && !tieBreak) {
            Sprite rightTile = Resources.sprites[19];
            Sprite leftTile = Resources.sprites[20];
            // At deuce both halves use sprite 20 and one centred image replaces the labels. At
            // advantage, image 31 marks the side with 4 points.
            if (gamePoints[0] == 3 && gamePoints[1] == 3) {
               rightTile = leftTile;
            }
            int tileWidth = rightTile.getWidth();
            int tiles = (scoreBoxWidth >> 1) / tileWidth + 1;
            g.setClip(scoreboardX + tileWidth, 0, scoreBoxWidth - (tileWidth << 1), AppMidlet.screenHeight);
            rightTile.setFrame(1);
            leftTile.setFrame(1);
            int boxY = AppMidlet.screenHeight - rightTile.getHeight() - scoreboardY;
            for (int tile = 0; tile < tiles; tile++) {
               leftTile.setPosition(scoreboardX + (scoreBoxWidth >> 1) - tileWidth - tileWidth * tile, boxY);
               leftTile.paint(g);
               rightTile.setPosition(scoreboardX + (scoreBoxWidth >> 1) + tileWidth * tile, boxY);
               rightTile.paint(g);
            }
            g.setClip(0, 0, AppMidlet.screenWidth, AppMidlet.screenHeight);
            leftTile.setFrame(0);
            leftTile.setPosition(scoreboardX, boxY);
            leftTile.paint(g);
            rightTile.setFrame(2);
            rightTile.setPosition(scoreboardX + scoreBoxWidth - tileWidth, boxY);
            rightTile.paint(g);
            if (gamePoints[0] == 3 && gamePoints[1] == 3) {
               g.drawImage(Resources.images[30], scoreboardX + (scoreBoxWidth >> 1), boxY + (rightTile.getHeight() >> 1), Graphics.HCENTER | Graphics.VCENTER);
            } else if (gamePoints[0] == 4) {
               g.drawImage(Resources.images[31], scoreboardX + (scoreBoxWidth >> 2), boxY + (rightTile.getHeight() >> 1), Graphics.HCENTER | Graphics.VCENTER);
               Resources.fonts[7].drawString(g, pointLabels[gamePoints[1]], scoreboardX + scoreBoxWidth - (scoreBoxWidth >> 2),
                     boxY + (rightTile.getHeight() >> 1), Graphics.HCENTER | Graphics.VCENTER);
            } else if (gamePoints[1] == 4) {
               Resources.fonts[7].drawString(g, pointLabels[gamePoints[0]], scoreboardX + (scoreBoxWidth >> 2), boxY + (rightTile.getHeight() >> 1),
                     Graphics.HCENTER | Graphics.VCENTER);
               g.drawImage(Resources.images[31], scoreboardX + scoreBoxWidth - (scoreBoxWidth >> 2), boxY + (rightTile.getHeight() >> 1),
                     Graphics.HCENTER | Graphics.VCENTER);
            } else {
               Resources.fonts[7].drawString(g, pointLabels[gamePoints[0]], scoreboardX + (scoreBoxWidth >> 2), boxY + (rightTile.getHeight() >> 1),
                     Graphics.HCENTER | Graphics.VCENTER);
               Resources.fonts[7].drawString(g, pointLabels[gamePoints[1]], scoreboardX + scoreBoxWidth - (scoreBoxWidth >> 2),
                     boxY + (rightTile.getHeight() >> 1), Graphics.HCENTER | Graphics.VCENTER);
            }
         }
         // The full scoreboard is drawn whenever it has slid in at all.
         if (scoreboardOffset != 0) {
            drawScoreboard(scoreboardX, scoreboardY, g);
         }
      }
      // The serve speed box sits in the top-right corner and is counted down one step per paint
      // call.
      if (speedTextTimer > 0) {
         int textWidth = Resources.fonts[5].stringWidth(speedText);
         Sprite box;
         (box = Resources.sprites[26]).setFrame(1);
         for (int tile = 0; tile < textWidth / box.getWidth() - 2; tile++) {
            box.setPosition(AppMidlet.screenWidth - textWidth - hudMargin + (tile + 1) * box.getWidth(), hudMargin);
            box.paint(g);
         }
         box.setPosition(AppMidlet.screenWidth - (box.getWidth() << 1) - hudMargin, hudMargin);
         box.paint(g);
         box.setFrame(0);
         box.setPosition(AppMidlet.screenWidth - textWidth - hudMargin, hudMargin);
         box.paint(g);
         box.setFrame(2);
         box.setPosition(AppMidlet.screenWidth - box.getWidth() - hudMargin, hudMargin);
         box.paint(g);
         Resources.fonts[5].drawString(g, speedText, AppMidlet.screenWidth - (textWidth >> 1) - hudMargin, hudMargin + (box.getHeight() >> 1), Graphics.HCENTER | Graphics.VCENTER);
         speedTextTimer--;
      }
      // The hint panel shows the tutorial title, the scrolled text, arrow sprites when more text
      // lies above or below, and a scroll marker when the text overflows.
      if (showingMessage) {
         Settings.drawPanel(panelX, panelY, panelWidth, panelHeight, g);
         Resources.fonts[4].drawChars(g, tutorialTitle, AppMidlet.screenWidth >> 1, panelY + (panelPad >> 1), Graphics.HCENTER | Graphics.TOP);
         textRect.x = panelX + panelPad;
         textRect.y = panelY + panelPad + Resources.fonts[4].getHeight();
         textRect.width = panelWidth - (panelPad << 1);
         textRect.height = textAreaHeight;
         textBox.draw(g, textRect, textScroll, Graphics.TOP | Graphics.LEFT, true);
         Resources.sprites[14].setFrame(6);
         if (textScroll > 0) {
            Resources.sprites[14].setTransform(Sprite.TRANS_ROT180);
            Resources.sprites[14].setPosition((AppMidlet.screenWidth >> 1) - Resources.sprites[14].getWidth(),
                  panelY + panelHeight - panelPad - (Resources.sprites[14].getHeight() >> 2));
            Resources.sprites[14].paint(g);
         }
         if (textScroll > -textBox.getHeight() + textAreaHeight) {
            Resources.sprites[14].setTransform(Sprite.TRANS_NONE);
            Resources.sprites[14].setPosition(AppMidlet.screenWidth >> 1, panelY + panelHeight - panelPad - (Resources.sprites[14].getHeight() >> 2));
            Resources.sprites[14].paint(g);
         }
         if (textBox.getHeight() > textAreaHeight) {
            g.drawImage(Resources.images[28], panelX + panelWidth - (panelPad >> 1), textRect.y + Rand.scale(textScroll, textBox.getHeight() - textAreaHeight, textAreaHeight),
                  Graphics.HCENTER | Graphics.TOP);
         }
         // On the final stage the left soft key shows the finishing label, otherwise the ordinary
         // one.
         if (stage == 4) {
            Settings.drawLeftSoftkey(1, g);
         } else {
            Settings.drawLeftSoftkey(0, g);
         }
      }
      // The intro box is centred above the soft-key bar and sized to its text.
      if (showingIntro) {
         int boxWidth = AppMidlet.screenWidth - rowHeight;
         int boxHeight = textBox.getHeight() + (rowHeight >> 1);
         int boxX = AppMidlet.screenWidth - boxWidth >> 1;
         int boxY = AppMidlet.screenHeight - boxHeight - Settings.softkeyHeight >> 1;
         Settings.drawPanel(boxX, boxY, boxWidth, boxHeight, g);
         introRect.x = rowHeight >> 1;
         introRect.y = boxY + (rowHeight >> 2);
         introRect.width = boxWidth - (rowHeight >> 1);
         introRect.height = textBox.getHeight();
         textBox.draw(g, introRect, 0, Graphics.HCENTER | Graphics.TOP, false);
         Settings.drawLeftSoftkey(0, g);
      }
      // The result panel shrinks to its content and centres vertically. Otherwise it takes its
      // maximum height and scrolls, clipping the text to visibleHeight.
      if (winner != NONE) {
         scrollable = false;
         resultWidth = AppMidlet.screenWidth - (resultMargin << 1);
         resultHeight = resultMaxHeight;
         resultX = resultMargin;
         resultY = resultMargin;
         if (resultContentHeight < resultHeight) {
            resultHeight = resultContentHeight + titleFontHeight;
            resultY = AppMidlet.screenHeight - resultHeight - Settings.softkeyHeight >> 1;
         } else {
            scrollable = true;
         }
         Settings.drawPanel(resultX, resultY, resultWidth, resultHeight, g);
         Image border;
         if (winner == 0) {
            border = Resources.images[34];
         } else {
            border = Resources.images[35];
         }
         int borderHeight = border.getHeight();
         // Border images repeat down both sides, centred over the panel height minus two image
         // heights.
         int borderCount = (resultHeight - (borderHeight << 1)) / borderHeight;
         int borderY = resultY + (resultHeight - borderCount * borderHeight >> 1);
         for (int index = 0; index < borderCount; index++) {
            g.drawImage(border, resultX + borderHeight, borderY + borderHeight * index, Graphics.TOP | Graphics.LEFT);
            g.drawImage(border, resultX + resultWidth - borderHeight, borderY + borderHeight * index, Graphics.TOP | Graphics.RIGHT);
         }
         if (scrollable) {
            visibleHeight = resultHeight - (titleFontHeight >> 1) - Settings.softkeyHeight - (Settings.softkeyHeight >> 1);
            g.setClip(0, resultY + (titleFontHeight >> 1), AppMidlet.screenWidth, visibleHeight);
         }
         Resources.fonts[4].drawChars(g, winText, AppMidlet.screenWidth >> 1, resultY + (titleFontHeight >> 1) - textScroll, Graphics.HCENTER | Graphics.TOP);
         textRect.x = panelX + panelPad;
         textRect.y = resultY + titleFontHeight + (titleFontHeight >> 1) - textScroll;
         textRect.width = panelWidth - (panelPad << 1);
         textRect.height = textAreaHeight;
         textBox.draw(g, textRect, 0, Graphics.TOP | Graphics.LEFT, false);
         int trophyHeight = Resources.images[33].getHeight();
         int trophyY = textRect.y + textBox.getHeight() + (titleFontHeight >> 1);
         if (winner == 0) {
            g.drawImage(Resources.images[33], AppMidlet.screenWidth >> 1, trophyY, Graphics.HCENTER | Graphics.TOP);
         } else {
            trophyHeight = 0;
         }
         // The final scoreboard is centred with the width stored by its last drawing, below the
         // trophy or directly below the text after a loss.
         drawScoreboard(AppMidlet.screenWidth - scoreboardWidth >> 1, trophyY + trophyHeight + (titleFontHeight >> 1), g);
         g.setClip(0, 0, AppMidlet.screenWidth, AppMidlet.screenHeight);
         if (scrollable) {
            Resources.sprites[14].setFrame(6);
            if (textScroll > 0) {
               Resources.sprites[14].setTransform(Sprite.TRANS_ROT180);
               Resources.sprites[14].setPosition((AppMidlet.screenWidth >> 1) - Resources.sprites[14].getWidth(),
                     resultY + resultHeight - Settings.softkeyHeight - (Settings.softkeyHeight >> 2));
               Resources.sprites[14].paint(g);
            }
            if (Math.abs(textScroll) < resultContentHeight - visibleHeight) {
               Resources.sprites[14].setTransform(Sprite.TRANS_NONE);
               Resources.sprites[14].setPosition(AppMidlet.screenWidth >> 1, resultY + resultHeight - Settings.softkeyHeight - (Settings.softkeyHeight >> 2));
               Resources.sprites[14].paint(g);
            }
         }
         Settings.drawLeftSoftkey(1, g);
      }
      // During live play the only overlay is the pause soft key.
      if (winner == NONE && menuState == 0 && !showingIntro && !showingMessage) {
         Settings.drawRightSoftkey(5, g);
         return;
      }
      // Pause menu rows sit one row height plus a pixel apart, under the pause title.
      if (menuState == 1) {
         MenuScreen.drawButton(0, menuY, MenuScreen.pauseTitle, 0, g);
         for (int item = 0; item < menuItems.length; item++) {
            if (menuSelection == item) {
               MenuScreen.drawButton(0, menuY + (rowHeight + 1) * (item + 1), menuItems[item], MenuScreen.selectedFrame, g);
            } else {
               MenuScreen.drawButton(0, menuY + (rowHeight + 1) * (item + 1), menuItems[item], MenuScreen.normalFrame, g);
            }
         }
         if (!AppMidlet.touch) {
            Settings.drawLeftSoftkey(1, g);
         }
         Settings.drawRightSoftkey(4, g);
         return;
      }
      // The instructions use the hint panel layout, titled with the first menu item.
      if (menuState == 2) {
         Settings.drawPanel(panelX, panelY, panelWidth, panelHeight, g);
         Resources.fonts[4].drawChars(g, menuItems[0], AppMidlet.screenWidth >> 1, panelY + (panelPad >> 1), Graphics.HCENTER | Graphics.TOP);
         textRect.x = panelX + panelPad;
         textRect.y = panelY + panelPad + Resources.fonts[4].getHeight();
         textRect.width = panelWidth - (panelPad << 1);
         textRect.height = textAreaHeight;
         textBox.draw(g, textRect, textScroll, Graphics.TOP | Graphics.LEFT, true);
         if (scrollable) {
            Resources.sprites[14].setFrame(6);
            if (textScroll > 0) {
               Resources.sprites[14].setTransform(Sprite.TRANS_ROT180);
               Resources.sprites[14].setPosition((AppMidlet.screenWidth >> 1) - Resources.sprites[14].getWidth(),
                     panelY + panelHeight - panelPad - (Resources.sprites[14].getHeight() >> 2));
               Resources.sprites[14].paint(g);
            }
            Resources.sprites[14].setTransform(Sprite.TRANS_NONE);
            if (Math.abs(textScroll) != textBox.getHeight() - textAreaHeight) {
               Resources.sprites[14].setPosition(AppMidlet.screenWidth >> 1, panelY + panelHeight - panelPad - (Resources.sprites[14].getHeight() >> 2));
               Resources.sprites[14].paint(g);
            }
            g.drawImage(Resources.images[28], panelX + panelWidth - (panelPad >> 1),
                  textRect.y + Rand.scale(textScroll, textBox.getHeight() - textAreaHeight, textAreaHeight), Graphics.HCENTER | Graphics.TOP);
         }
         Settings.drawRightSoftkey(4, g);
         return;
      }
      // The confirmation repeats the main-menu row as its title, with the two answers below it.
      if (menuState == 3) {
         MenuScreen.drawButton(0, menuY, menuItems[2], 0, g);
         for (int item = 0; item < confirmItems.length; item++) {
            if (menuSelection == item) {
               MenuScreen.drawButton(0, menuY + rowHeight * (item + 1), confirmItems[item], MenuScreen.selectedFrame, g);
            } else {
               MenuScreen.drawButton(0, menuY + rowHeight * (item + 1), confirmItems[item], MenuScreen.normalFrame, g);
            }
         }
         if (!AppMidlet.touch) {
            Settings.drawLeftSoftkey(1, g);
         }
         Settings.drawRightSoftkey(4, g);
      }
   }

   private void drawScoreboard(int x, int y, Graphics g) {
      // Draws two rows, opponent on top and player below, each with a name column, one games cell
      // per set and, during play, a points cell with the serve marker.
      BitmapFont nameFont = Resources.fonts[5];
      Sprite cell;
      int cellWidth = (cell = Resources.sprites[22]).getWidth();
      int cellHeight = cell.getHeight();
      // Only after the match does a frame of sprite 25 surround the board.
      if (winner != NONE) {
         int frameWidth = Resources.sprites[25].getWidth();
         int frameY = y - (Resources.sprites[25].getHeight() - (cellHeight << 1) >> 1);
         int frameSpan = (AppMidlet.screenWidth >> 1) - x << 1;
         Resources.sprites[25].setFrame(0);
         Resources.sprites[25].setPosition(x - frameWidth, frameY);
         Resources.sprites[25].paint(g);
         Resources.sprites[25].setFrame(2);
         Resources.sprites[25].setPosition(x + nameColumnWidth + (currentSet + 1) * Resources.sprites[24].getWidth(), frameY);
         Resources.sprites[25].paint(g);
         Resources.sprites[25].setFrame(1);
         Resources.sprites[25].setPosition(x - frameWidth + nameColumnWidth + (currentSet + 1) * Resources.sprites[24].getWidth(), frameY);
         Resources.sprites[25].paint(g);
         for (int tile = 0; tile < frameSpan / frameWidth; tile++) {
            Resources.sprites[25].setPosition(x + frameWidth * tile, frameY);
            Resources.sprites[25].paint(g);
         }
      }
      cell.setFrame(1);
      for (int tile = 0; tile < nameColumnWidth / cellWidth; tile++) {
         cell.setPosition(x + tile * cellWidth, y);
         cell.paint(g);
         cell.setPosition(x + tile * cellWidth, y + cellHeight);
         cell.paint(g);
      }
      cell.setPosition(x + nameColumnWidth - cellWidth, y);
      cell.paint(g);
      cell.setPosition(x + nameColumnWidth - cellWidth, y + cellHeight);
      cell.paint(g);
      cell.setFrame(0);
      cell.setPosition(x, y);
      cell.paint(g);
      cell.setPosition(x, y + cellHeight);
      cell.paint(g);
      nameFont.drawChars(g, playerNames[Settings.opponent].toCharArray(), x, y + (cellHeight >> 1), Graphics.LEFT | Graphics.VCENTER);
      nameFont.drawChars(g, playerLabel.toCharArray(), x, y + cellHeight + (cellHeight >> 1), Graphics.LEFT | Graphics.VCENTER);
      // Finished sets use sprite 23 and the current set sprite 24. The games count is used
      // directly as the frame number.
      for (int set = 0; set <= currentSet; set++) {
         if (currentSet != set) {
            Resources.sprites[23].setFrame(setScore[0][set]);
            Resources.sprites[23].setPosition(x + nameColumnWidth + set * Resources.sprites[23].getWidth(), y);
            Resources.sprites[23].paint(g);
            Resources.sprites[23].setFrame(setScore[1][set]);
            Resources.sprites[23].setPosition(x + nameColumnWidth + set * Resources.sprites[23].getWidth(), y + cellHeight);
            Resources.sprites[23].paint(g);
         } else {
            Resources.sprites[24].setFrame(setScore[0][set]);
            Resources.sprites[24].setPosition(x + nameColumnWidth + set * Resources.sprites[23].getWidth(), y);
            Resources.sprites[24].paint(g);
            Resources.sprites[24].setFrame(setScore[1][set]);
            Resources.sprites[24].setPosition(x + nameColumnWidth + set * Resources.sprites[23].getWidth(), y + cellHeight);
            Resources.sprites[24].paint(g);
         }
      }
      int pointsWidth = Resources.sprites[24].getWidth();
      int pointsX = x + nameColumnWidth + (currentSet + 1) * Resources.sprites[24].getWidth();
      // The width is stored as a side effect, so the next centred drawing in paint uses the
      // current set count.
      scoreboardWidth = nameColumnWidth + (currentSet + 1) * Resources.sprites[24].getWidth();
      if (winner == NONE) {
         g.drawImage(Resources.images[29], pointsX, y, 0);
         g.drawImage(Resources.images[29], pointsX, y + cellHeight, 0);
         if (!tieBreak) {
            // Outside a tie break each row maps to server-relative points: the opponent's row
            // shows index 1 when the player serves. In a tie break the rows show the plain counts.
            Resources.fonts[6].drawString(g, pointLabels[gamePoints[server == 0 ? 1 : 0]], pointsX + (pointsWidth >> 1), y + (cellHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
            Resources.fonts[6].drawString(g, pointLabels[gamePoints[server == 0 ? 0 : 1]], pointsX + (pointsWidth >> 1), y + cellHeight + (cellHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
         } else {
            Resources.fonts[6].drawString(g, new StringBuffer().append("").append(gamePoints[1]).toString(), pointsX + (pointsWidth >> 1),
                  y + (cellHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
            Resources.fonts[6].drawString(g, new StringBuffer().append("").append(gamePoints[0]).toString(), pointsX + (pointsWidth >> 1),
                  y + cellHeight + (cellHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
         }
         // marks the serving side
         if (server == 0) {
            g.drawImage(Resources.images[24], pointsX + Resources.images[29].getWidth() + hudMargin, y + cellHeight + (cellHeight >> 1), Graphics.LEFT | Graphics.VCENTER);
            return;
         }
         g.drawImage(Resources.images[24], pointsX + Resources.images[29].getWidth() + hudMargin, y + (cellHeight >> 1), Graphics.LEFT | Graphics.VCENTER);
      }
   }

   private void clampScroll() {
      // Keeps the scroll between 0 and the text height minus the visible area.
      if (textScroll < 0) {
         textScroll = 0;
      }
      if (Math.abs(textScroll) > textBox.getHeight() - textAreaHeight) {
         textScroll = textBox.getHeight() - textAreaHeight;
      }
   }

   private void layoutMenu() {
      // Centres the menu vertically for its items plus a title row. For example, 3 items,
      // rowHeight 20 and screen 320 give (320 - 80) / 2 = 120.
      menuY = AppMidlet.screenHeight - (menuItems.length + 1) * rowHeight >> 1;
   }

   // Angle in degrees from a table lookup; -300 when both offsets are zero.
   private static int angleTo(int dy, int dx) {
      // Looks up the angle from the smaller-to-larger offset ratio, then mirrors it into the right
      // quadrant with y growing downward. Traces: dy 10, dx 0 gives 90; dy 0, dx -10 gives 180; dy
      // -10, dx -10 gives 225; dy -10, dx 10 gives 315.
      int swapped = 0;
      int absY = Math.abs(dy);
      int absX = Math.abs(dx);
      if (absY > absX) {
         int temp = absX;
         absX = absY;
         absY = temp;
         swapped = 1;
      } else if (absX == 0) {
         // This branch is reached only when both offsets are zero.
         return -300;
      }
      // The ratio scales the smaller offset to 0..45, e.g. 10 over 10 gives index 45 and angle 45.
      int ratio = absY * 45 / absX;
      int angle = atanTable[ratio];
      if (swapped != 0) {
         angle = 90 - angle;
      }
      if (dx < 0 && dy < 0) {
         angle += 180;
      } else if (dy < 0) {
         angle = 90 - angle;
         angle += 270;
      } else if (dx < 0) {
         angle = 90 - angle;
         angle += 90;
      }
      // A tiny negative dy such as -1 against dx 100 gives 0 + 270 + 90 = 360, which is folded
      // back to 0.
      if (angle == 360) {
         angle = 0;
      }
      return angle;
   }

   private int ballScreenY() {
      // The ball is drawn ballHeight pixels above its ground point. Hit and reach tests use this
      // drawn position.
      return ballY - ballHeight;
   }

   private void returnForehand(Player hitter) {
      // A contact happens only while the ball is in either hit box and the point is still open.
      // The shot leaves from three quarters of the way down the right hit box, at full start
      // height.
      if ((hitter.getRightHitBox().contains(ballX - hitter.getX(), ballScreenY() - hitter.getY()) || hitter.getLeftHitBox().contains(ballX - hitter.getX(), ballScreenY() - hitter.getY())) && !pointOver) {
         resetFractions();
         bounceCount = 0;
         originY = hitter.getY() + hitter.getRightHitBox().y + (hitter.getRightHitBox().height >> 2) * 3;
         originX = ballX;
         ballY = originY;
         travelDistance = 0;
         ballHeight = ballHeightStart;
         // A player lob doubles the lift. The request itself stays set until computeShotSpeed
         // clears it below.
         if (lobRequested && hitter.getSide() == 0) {
            verticalSpeed = shotLift << 1;
         } else {
            verticalSpeed = shotLift;
         }
         if (hitter.getSide() == 1) {
            // The opponent's aim gets a random spread that grows with difficulty, then is held
            // between its mirrored service-box bounds.
            enemyAimAngle += Rand.randomSpread(10 + Settings.difficulty * 10);
            if (enemyAimAngle < Math.abs(enemyAimMin - 360)) {
               enemyAimAngle = Math.abs(enemyAimMin - 360);
            }
            if (enemyAimAngle > Math.abs(enemyAimMax - 360)) {
               enemyAimAngle = Math.abs(enemyAimMax - 360);
            }
            ballAngle = enemyAimAngle;
         } else {
            ballAngle = playerAimAngle;
         }
         // The speed is chosen after origin and angle are set, since computeShotSpeed walks the
         // path from them. canHit then passes the turn to the other side.
         ballVelocity = computeShotSpeed(normalShot, hitter);
         if (hitter.getSide() == 0) {
            canHit = false;
            return;
         }
         canHit = true;
      }
   }

   private void returnBackhand(Player hitter) {
      // Same contact and aiming rules as returnForehand, but the shot starts from the left hit box
      // and the opponent's spread grows faster with difficulty (15 per level instead of 10).
      if ((hitter.getRightHitBox().contains(ballX - hitter.getX(), ballScreenY() - hitter.getY()) || hitter.getLeftHitBox().contains(ballX - hitter.getX(), ballScreenY() - hitter.getY())) && !pointOver) {
         resetFractions();
         bounceCount = 0;
         bounceCount = 0;
         originY = hitter.getY() + hitter.getLeftHitBox().y + (hitter.getLeftHitBox().height >> 2) * 3;
         originX = ballX;
         ballY = originY;
         travelDistance = 0;
         ballHeight = ballHeightStart;
         if (lobRequested && hitter.getSide() == 0) {
            verticalSpeed = shotLift << 1;
         } else {
            verticalSpeed = shotLift;
         }
         if (hitter.getSide() == 1) {
            enemyAimAngle += Rand.randomSpread(10 + Settings.difficulty * 15);
            if (enemyAimAngle < Math.abs(enemyAimMin - 360)) {
               enemyAimAngle = Math.abs(enemyAimMin - 360);
            }
            if (enemyAimAngle > Math.abs(enemyAimMax - 360)) {
               enemyAimAngle = Math.abs(enemyAimMax - 360);
            }
            ballAngle = enemyAimAngle;
         } else {
            ballAngle = playerAimAngle;
         }
         ballVelocity = computeShotSpeed(normalShot, hitter);
         if (hitter.getSide() == 0) {
            canHit = false;
            return;
         }
         canHit = true;
      }
   }
}
