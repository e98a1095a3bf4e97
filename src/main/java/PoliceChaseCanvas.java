/*
 * Runs a top-down police chase game on a fixed 176x208 full-screen canvas, where one thread loops
 * over rendering, per-screen updates and input until the player quits. keyPressed and keyReleased
 * only record the last key, and the loop calls processInput on every pass while a key is held,
 * throttled by keyCooldown. screenState selects the title, init, menu, level select, game or pause
 * screen, and needsInit tells the next render of a screen to load its images first. Inside a
 * mission, missionPhase runs from the READY intro (0) to driving (3) and ends in complete (1) or
 * failed (2). The road is two 10x7 tile blocks that scroll down and are refilled from per-mission
 * layout sequences, and sound, unlocked missions and top scores are kept in a record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public class PoliceChaseCanvas extends GameCanvas implements Runnable {
  /**
   * Record store used by loadProgress and saveProgress; openRecordStore refuses names longer than
   * 32 characters, and this one is well under that.
   */
  private final String recordStoreName = "huntdata";
  private huntMIDlet midlet;
  private boolean soundOn;                  // Whether background music is enabled
  /**
   * Counts loop passes and wraps from 9999 back to 0; animations and the countdown step when it is
   * a multiple of 2, 5 or 18.
   */
  private int frameCounter = 0;
  /**
   * Declared volatile so the loop thread sees the value that hideNotify and showNotify write from
   * the platform's event calls; while it is true the loop neither renders nor updates.
   */
  private volatile boolean paused = false;
  private Thread gameThread;
  /**
   * Holds one of the state constants below and selects what renderFrame draws, what the run loop
   * updates and how processInput reads keys.
   */
  private int screenState = 0;
  /**
   * Sub-screen of the main menu state: 0 is the button list, 1 high scores, 2 help and 3 about,
   * matching the cases in renderFrame and processInput.
   */
  private int menuState = 0;
  /**
   * Index 0 to 5 matching the menu constants; moving past either end wraps to the other end.
   */
  private int menuCursor = 0;
  /**
   * True from keyPressed until keyReleased, and processInput runs once per pass while it is set,
   * so holding a key repeats its action as often as keyCooldown allows.
   */
  private boolean keyHeld;
  private int lastKey;
  /**
   * Milliseconds the loop sleeps after each flushed frame.
   */
  private final int tickInterval = 10;
  /**
   * Pass count before the next key action is accepted. Most input branches act only at 0, and the
   * loop decrements it after processInput, so a value n set during a pass blocks the next n - 1
   * passes: 10 skips nine passes, while 1 blocks none.
   */
  private int keyCooldown = 0;

  private final int baseLevel = 0, stepOne = 1, stepTwo = 2, stepThree = 3;

  private final int stateTitle = 0;       // Logo / intro screen
  private final int stateInit = 1;        // One-time initialization
  private final int stateLevelSelect = 2; // Mission selection
  private final int stateGame = 3;        // Active gameplay
  private final int stateMenu = 6;        // Main menu
  private final int statePause = 7;       // Pause menu
  /**
   * Positions of the main menu cursor. The menu draws menuLabelsImage shifted up 18 px per
   * position behind an 18 px clip, so exactly one label shows.
   */
  private final int menuStart = 0;
  private final int menuSound = 1;
  private final int menuHelp = 2;
  private final int menuAbout = 3;
  private final int menuScores = 4;
  private final int menuQuit = 5;
  private Random random = new Random();
  /**
   * Off-screen graphics of the GameCanvas; every draw goes here and flushGraphics at the end of
   * each loop pass puts it on screen.
   */
  private Graphics screenGraphics;
  /**
   * Set to 176 and 208 in the constructor instead of being read from the device, and every layout
   * coordinate in this class assumes them.
   */
  private final int screenWidth;
  private final int screenHeight;
  /**
   * Reassigned by every openRecordStore call and closed again after each load or save, so it holds
   * no open store between calls.
   */
  private RecordStore recordStore;
  private Image pauseImage;
  private Image pauseCursorImage;
  private Image soundIconPauseImage;
  /**
   * Pause menu row 0 to 3: resume, sound toggle, help and quit, as handled in processInput; the
   * cursor image is drawn 18 px lower per row.
   */
  private int pauseCursor;
  /**
   * True while the pause screen shows the help pages in place of the pause menu.
   */
  private boolean inHelp;
  /**
   * Incremented every other loop pass on the title screen, and the splash stays until it reaches
   * 40, which is about 80 passes.
   */
  private int titleFrames = 0;
  private Image splashImage;                // Splash screen image
  private boolean needsInit;                // True when screen resources need (re-)loading
  private Image menuBackground;             // Main menu background art
  private Image buttonImage;
  private Image soundIconImage;
  private Image aboutBackground;            // Background image for the about screen
  private Image panelBackground;            // High-score / help panel background
  private int helpPage;                     // Current help page index (0-3)
  private int mission;                      // Current mission number
  /**
   * Persisted with the scores. It limits how far the level select arrows move and is raised after
   * each completed mission, never above 4.
   */
  private int unlockedMissions;             // Highest mission player has unlocked
  private Image levelSelectImage;
  private Image levelRoundImage;
  private Image levelArrowsImage;
  private Image levelTargetImage;
  private boolean leftHighlight;            // Whether left arrow is highlighted
  private boolean rightHighlight;           // Whether right arrow is highlighted
  /**
   * Indexed by mission - 1 on the level select screen, so mission must stay between 1 and 4 there.
   */
  private final String[] targetNames = {"red taxi", "police car", "truck", "red roaster"};
  private final String[] weaponNames = {"nails", "boxes", "nails & boxes", "nails & bombs"};
  /**
   * Counts passes while the READY banner rests at x -18; reaching 10 moves startPhase to 1.
   */
  private int readyHoldCounter;
  /**
   * Counts passes while the complete or failed banner rests at y 65. At 30 the complete branch
   * saves scores and moves on, and the failed branch shows its QUIT and RETRY labels.
   */
  private int bannerHoldCounter;
  /**
   * Drives both explosion animations: it rises every other pass, the frame alternates with its
   * parity, and the animation stops once it passes 4.
   */
  private int explosionCounter;
  private int totalScore;                   // Cumulative score across missions
  private int[] topScores = {0, 0, 0, 0};   // Stores top 4 game scores
  /**
   * One score per mission of the current run; level select resets it to zeros whenever a mission
   * is started from there, so only missions won in a row add up.
   */
  private int[] missionScores = {0, 0, 0, 0};
  /**
   * 0 is the READY intro, 1 mission complete, 2 mission failed, and any other value (3 in
   * practice) is driving, which is the default branch of the run loop.
   */
  private int missionPhase;                 // Sub-state within a mission
  /**
   * Gates in processInput; all are false during the intro and the end banners, and during driving
   * the tile checks under the player turn them on and off every pass.
   */
  private boolean canAccelerate, canDecelerate, canMoveLeft;
  private boolean canMoveRight, canActivateRocket;
  /**
   * 0 while the fleeing car leaves and the READY banner drops in, 1 once the banner has held and
   * is leaving.
   */
  private int startPhase;
  private int readyBannerY;                 // Y position of the banner
  private final int slideStartY = -72;      // Starting Y of banner
  private final int readyY = 30;            // Ready position of banner
  /**
   * Stepped from 102 down to -18 and used only to time the banner's hold; the READY text is drawn
   * at fixed x 88.
   */
  private int readyBannerX;
  private Image playerImage;
  private final int hitLineY = 155;         // Collision detection line
  /**
   * Left edge of the player car; the tile columns tested for walls and the collision boxes are all
   * derived from it.
   */
  private int playerX;
  private int speed;                        // Current game speed
  /**
   * Player sprite frame, toggled between 1 and 2 every 5 driving passes.
   */
  private int flashFrame;
  private final int playerWidth = 17;
  private final int playerHeight = 27;      // Player image height
  private int maxSpeed;                     // Maximum allowed speed
  private int fireWidth = 17;               // Rocket flame frame size
  private int fireHeight = 26;
  private Image fireImage;
  private int fireFrame;                    // Current flame animation frame
  /**
   * Counts down by one every 5 driving passes while the rocket burns, and the gauge shows
   * rocketTimer / 3 + 1, so 18 gives frame 6 after the first step (17 / 3 + 1) and 2 gives frame
   * 1.
   */
  private int rocketTimer;                  // Remaining rocket duration
  private int hasRocket;                    // Whether the player can activate the rocket
  private int rocketGaugeWidth = 8;         // Rocket gauge frame size
  private int rocketGaugeHeight = 28;
  private int rocketGaugeX = 164;
  private int rocketGaugeY = 178;
  private Image rocketGaugeImage;
  private int rocketGaugeFrame;
  private int savedSpeed;                   // Stores base speed during rocket boost
  /**
   * While true, speed is held at the boosted 15 set in processInput, braking is ignored and the
   * flame sprite is drawn; any crash or blocking tile ends it early.
   */
  private boolean rocketActive;
  private int smokeWidth = 17;
  private int smokeHeight = 6;
  private Image smokeImage;                 // Player trail smoke
  private int smokeFrame;
  /**
   * Set by the mission 1 and 2 tile checks when the player is on a slow roadside tile, and drawn
   * as trail smoke behind the car.
   */
  private boolean smokeVisible;
  private Image sparkImage;                 // Hit spark
  private int sparkDirection;               // 1=left, 2=front, 3=right
  private int sparkWidth = 17;
  private int sparkHeight = 17;
  private boolean sparkVisible;
  private Image npcImage;
  private Image tallNpcImage;
  private int obstacleWidth = 17;
  private int obstacleHeight = 26;
  private int tallNpcWidth = 19;
  private int tallNpcHeight = 44;
  /**
   * Scratch values filled by spawnObstacle and copied into a new traffic entry.
   */
  private int obstacleSpawnX;
  private int obstacleSpawnY;
  private int obstacleVariant;
  private int obstacleDrag;
  /**
   * One flag shared by every traffic car, so one car steering around the last road item keeps the
   * others steering too until the flag clears.
   */
  private boolean npcAvoidingItem;
  /**
   * Traffic entries are int[4] {x, y, variant, drag}; each moves down by speed - drag per pass and
   * is dropped once below the screen or above y -50.
   */
  private Vector npcCars = new Vector();
  /**
   * Set when the fleeing car's box overlaps traffic or a road item; while set it shifts 5 px per
   * pass away from that object until 25 px clear.
   */
  private boolean targetAvoidingTraffic;
  private boolean targetAvoidingItem;
  private Image targetImage;
  /**
   * Y of the fleeing car sprite in the READY intro, moved from 50 up to -30 before the banner
   * drops.
   */
  private int readyTargetY;
  private int targetX;
  private int targetY;
  /**
   * Subtracted from the player's speed to move targetY each pass, so equal speeds keep the gap
   * constant.
   */
  private int targetVelocity;
  /**
   * Hits left on the fleeing car, from 3 down to 0; each level picks its damage frame, and 0 makes
   * the car slow to a stop and completes the mission.
   */
  private int lives;
  private int targetFrameBase;
  private int targetFrame;
  private boolean targetBraking;
  /**
   * Velocity used while the fleeing car is far ahead; loadImages sets it to 10, below the 15 it
   * sprints at.
   */
  private int maxTargetVelocity;
  private final int targetWidth = 17;
  private final int targetHeight = 26;
  private final int roadItemWidth = 20;
  private final int roadItemHeight = 15;
  /**
   * Position of the last road item visited in the current render, read by the traffic avoidance
   * test further down the same render.
   */
  private int lastRoadItemX;
  private int lastRoadItemY;
  private int speedGaugeWidth = 28;
  private int speedGaugeHeight = 28;
  private int speedGaugeX = 135;
  private int speedGaugeY = 178;
  private Image speedGauge;
  private Image speedPanelBg;
  private int speedGaugeFrame;
  private int scrollBarX = 165;
  private int scrollBarY = 40;
  private Image barImage;
  private Image dotImage;
  /**
   * Screen Y of the fleeing car's marker on the distance bar, computed each driving pass from
   * targetY; below 40 the mission fails.
   */
  private int dotY;
  private Image digitsImage;
  /**
   * Each countdown digit is kept as its value plus one, which is also its frame in digitsImage, so
   * 10 and 10 show 99 and the score formula subtracts the one back.
   */
  private int timerTens;
  private int timerOnes;
  /**
   * Becomes 10 when the tens digit shows 0, moving both digits to frames 11 to 20 of the digit
   * strip; it is set after drawing, so it takes effect on the next pass.
   */
  private int digitOffset;
  private Image banner;
  private Image medalImage;
  /**
   * Drops from -17 in steps of 10 and is clamped at 65, where the complete or failed banner rests.
   */
  private int missionBannerY;
  private Image roadItemImage;
  private int roadItemSpawnX;
  private int roadItemSpawnY;
  private int roadItemType;
  /**
   * Road items are int[3] {x, y, type}; type is also the frame drawn from roadItemImage, and items
   * move down by the player's speed so they stay fixed to the road.
   */
  private Vector roadItems = new Vector();
  private Image propImage;
  private Image mineImage;
  /**
   * Shared by every mine on screen: advances once per render and then stays at 3.
   */
  private int mineFrame;
  private int pickupWidth = 16;
  private int pickupHeight = 16;
  private int pickupSpawnX;
  private int pickupSpawnY;
  private int pickupKind;
  /**
   * Pickups are int[6] {x, y, kind, leftStop, rightStop, direction}; mines (kind 3) slide toward
   * leftStop or rightStop as chosen by direction.
   */
  private Vector pickups = new Vector();
  private int explosionWidth = 25;
  private int explosionHeight = 25;
  private Image explosionImage;
  private int explosionFrame;
  /**
   * True while the explosion plays over the fleeing car after a hit.
   */
  private boolean crashing;
  /**
   * True while the explosion plays over the player after a mine.
   */
  private boolean finishing;
  private Image mapImage1;
  private Image mapImage2;
  private Image mapImage3;
  private Image mapImage4;
  /**
   * X of tile column 0, used both for drawing tiles and for turning playerX into a column.
   */
  private final int startOffset = 0;
  private int roadY1;                       // Y of the front road block
  private int roadY2;                       // Y of the back road block
  /**
   * Ten 25 px rows; a block is recycled once its top passes the screen bottom.
   */
  private int roadHeight = 250;             // Road block height
  private int tileWidth = 25;
  private int tileHeight = 25;
  /**
   * Tiles cropped from each mission's strip. A layout value v draws tiles[v - 1], so layout values
   * must be 1 to 33, 34, 39 and 24 for missions 1 to 4.
   */
  private Image[] tiles1 = new Image[33];
  private Image[] tiles2 = new Image[34];
  private Image[] tiles3 = new Image[39];
  private Image[] tiles4 = new Image[24];
  /**
   * Tile layouts of the two scrolling blocks, 10 rows of 7 columns, each 25 px, so a block is 175
   * px wide and 250 px tall.
   */
  private int[][] roadFront = new int[10][7];
  private int[][] roadBack = new int[10][7];
  /**
   * Order in which layout tables refill the road: value k picks the (k + 1)th table of the
   * mission, so mission 1 maps 0 to t1 and 6 to t7, and mission 4 maps 0 to t20.
   */
  private final int[] level1Sequence = {6, 4, 3, 3, 2, 0, 3};
  private final int[] level2Sequence = {0, 1, 2, 3, 4, 5, 6};
  private final int[] level3Sequence = {0, 1, 2, 3, 4, 5};
  private final int[] level4Sequence = {0, 1, 2, 3, 4, 5, 5};
  /**
   * Shared position in the mission's sequence for both blocks, so the blocks take consecutive
   * entries alternately; loadImages starts it at 1.
   */
  private int roadIndex;
  //level 1
  private final int[][] t1 =
  {
	  {23,1,33,33,33,4,31},
	  {19,1,33,33,33,7,32},
	  {23,13,33,33,33,6,26},
	  {19,14,10,33,33,4,27},
	  {23,15,1,33,33,6,28},
	  {20,14,2,33,33,6,29},
	  {21,14,9,33,33,7,30},
	  {22,15,1,33,33,4,29},
	  {25,14,2,33,33,7,30},
	  {24,14,9,33,33,6,29},
  };
  /**
   * Layout tables are 10 rows by 7 columns of 1-based tile numbers, drawn top row first. For
   * mission 1 the tile checks treat 32 and above as open road, 19 to 31 as walls and lower values
   * as slow roadside, so the 33 columns here are the open lanes.
   */
  private final int[][] t2 =
  {
	  {23,15,2,33,33,4,31},
	  {19,15,2,33,33,7,32},
	  {23,14,9,33,33,4,26},
	  {19,14,1,33,33,6,27},
	  {23,14,2,33,33,7,28},
	  {20,15,9,33,33,4,29},
	  {21,14,1,33,33,6,30},
	  {22,14,1,33,33,6,29},
	  {25,15,9,33,33,7,30},
	  {24,15,2,33,33,4,29},
  };
  private final int[][] t3 =
  {
	  {23,14,2,33,33,7,31},
	  {19,14,9,33,33,6,32},
	  {23,14,2,33,33,6,26},
	  {19,15,2,33,33,7,27},
	  {23,14,16,33,33,4,28},
	  {20,17,33,33,33,7,29},
	  {21,1,33,33,33,4,30},
	  {22,2,33,33,33,4,29},
	  {25,2,33,33,33,6,30},
	  {24,3,33,33,33,6,29},
  };
  private final int[][] t4 =
  {
	  {23,3,33,33,33,4,31},
	  {19,2,33,33,33,7,32},
	  {23,1,33,33,33,6,26},
	  {19,3,33,33,33,7,27},
	  {23,3,33,33,33,4,28},
	  {20,3,33,33,33,6,29},
	  {21,1,33,33,33,7,30},
	  {22,2,33,33,33,4,29},
	  {25,2,33,33,33,4,30},
	  {24,2,33,33,33,7,29},
  };
  private final int[][] t5 =
  {
	  {23,3,33,33,33,6,31},
	  {19,3,33,33,33,4,32},
	  {23,2,33,33,33,12,26},
	  {19,2,33,33,11,15,27},
	  {23,2,33,33,8,14,28},
	  {20,3,33,33,7,15,29},
	  {21,2,33,33,8,15,30},
	  {22,3,33,33,7,14,29},
	  {25,2,33,33,8,14,30},
	  {24,3,33,33,7,14,29},
  };
  private final int[][] t6 =
  {
	  {23,1,33,33,8,15,31},
	  {19,2,33,33,8,14,32},
	  {23,2,33,33,4,15,26},
	  {19,3,33,33,8,15,27},
	  {23,3,33,33,4,15,28},
	  {20,1,33,33,8,14,29},
	  {21,1,33,33,4,14,30},
	  {22,2,33,33,4,14,29},
	  {25,3,33,33,8,15,30},
	  {24,1,33,33,4,14,29},
  };
  /**
   * loadImages starts mission 1 with t7 in the front block and t5 in the back block before the
   * sequence takes over.
   */
  private final int[][] t7 =
  {
	  {23,3,33,33,8,15,31},
	  {19,3,33,33,7,15,32},
	  {23,2,33,33,5,15,26},
	  {19,2,33,33,33,18,27},
	  {23,2,33,33,33,7,28},
	  {20,3,33,33,33,7,29},
	  {21,1,33,33,33,6,30},
	  {22,1,33,33,33,7,29},
	  {25,3,33,33,33,7,30},
	  {24,2,33,33,33,6,29},
  };
  //level 2
  private final int[][] t8 =
  {
	  {20,33,32,31,32,34,19},
	  {10,16,32,32,32,34,19},
	  {11,17,32,32,32,34,19},
	  {12,18,32,32,32,34,19},
	  {13,29,32,31,32,34,19},
	  {20,33,32,31,32,34,19},
	  {14,33,32,31,32,34,24},
	  {15,33,32,31,32,34,25},
	  {20,33,32,32,32,34,19},
	  {20,33,32,32,32,34,19},
  };
  /**
   * Mission 2 tables: the tile checks treat 31 and above as open road, 10 to 30 as walls and lower
   * values as slow ground.
   */
  private final int[][] t9 =
  {
	  {20,33,32,32,32,34,19},
	  {20,33,32,32,32,34,19},
	  {20,33,32,31,32,34,19},
	  {20,33,32,31,32,34,19},
	  {20,33,32,31,32,34,19},
	  {14,5,2,32,32,34,24},
	  {15,33,3,32,32,34,25},
	  {20,5,2,32,32,34,19},
	  {20,33,3,31,32,34,19},
	  {20,33,32,31,32,34,19},
  };
  private final int[][] t10 =
  {
	  {20,33,32,31,32,34,19},
	  {20,33,32,31,32,34,19},
	  {20,33,32,31,32,26,21},
	  {20,33,32,32,32,27,11},
	  {20,33,32,32,32,28,22},
	  {20,33,32,32,32,30,23},
	  {14,33,32,31,32,34,24},
	  {15,33,32,31,32,34,25},
	  {20,33,32,31,32,34,19},
	  {20,33,32,32,32,34,19},
  };
  private final int[][] t11 =
  {
	  {20,33,32,31,8,6,19},
	  {20,33,32,31,9,34,19},
	  {20,33,32,32,32,34,19},
	  {20,33,32,32,32,34,19},
	  {20,33,32,31,32,34,19},
	  {20,33,32,31,32,34,19},
	  {20,33,32,31,32,34,19},
	  {14,33,32,32,32,34,24},
	  {15,33,32,32,32,34,25},
	  {20,33,32,32,32,34,19},
  };
  private final int[][] t12 =
  {
	  {20,33,32,32,32,34,19},
	  {20,33,32,32,8,6,19},
	  {20,33,32,32,9,34,19},
	  {20,33,32,31,32,34,19},
	  {20,33,32,31,32,34,19},
	  {20,33,32,31,32,34,19},
	  {20,33,32,32,8,6,19},
	  {20,33,32,32,9,34,19},
	  {14,33,32,32,8,6,24},
	  {15,33,32,31,9,34,25},
  };
  private final int[][] t13 =
  {
	  {20,33,32,31,8,6,19},
	  {20,33,32,31,9,34,19},
	  {20,33,32,32,32,34,19},
	  {20,33,32,32,32,34,19},
	  {20,33,32,32,32,34,19},
	  {20,33,32,32,32,34,19},
	  {20,33,32,31,32,34,19},
	  {20,33,32,31,32,34,19},
	  {14,33,32,31,32,34,24},
	  {15,33,32,32,32,34,25},
  };
  //level 3
  private final int[][] t14 =
  {
	  {2,3,39,33,39,17,16},
	  {13,28,39,33,39,34,27},
	  {13,39,39,33,39,39,27},
	  {13,39,39,39,39,39,27},
	  {13,39,39,39,39,39,27},
	  {6,29,39,39,39,35,20},
	  {7,30,39,39,39,36,21},
	  {8,31,39,33,39,37,22},
	  {13,39,39,33,39,39,27},
	  {13,39,39,33,39,39,27},
  };
  /**
   * Mission 3 tables: 28 and above is open road and everything lower is a wall; there is no slow
   * ground in this mission.
   */
  private final int[][] t15 =
  {
	  {14,8,31,39,39,27,14},
	  {14,13,39,39,39,27,14},
	  {14,13,39,39,39,27,14},
	  {14,13,39,39,39,27,14},
	  {14,13,39,33,39,27,14},
	  {14,13,39,33,39,27,14},
	  {14,6,29,39,35,20,14},
	  {14,7,30,39,36,21,14},
	  {14,8,31,39,37,22,14},
	  {14,1,39,39,39,15,14},
  };
  private final int[][] t16 =
  {
	  {14,8,31,33,39,39,27},
	  {14,13,39,33,39,39,27},
	  {14,13,39,39,39,39,27},
	  {14,13,39,39,39,39,26},
	  {14,13,39,39,39,39,27},
	  {14,12,39,39,39,39,27},
	  {14,13,39,39,39,39,27},
	  {14,13,39,33,39,38,23},
	  {14,6,29,33,39,25,24},
	  {14,7,30,33,39,27,14},
  };
  private final int[][] t17 =
  {
	  {6,29,39,39,39,15,14},
	  {7,30,39,39,39,17,16},
	  {8,31,39,39,39,34,18},
	  {13,39,39,33,39,39,18},
	  {13,39,39,39,39,39,18},
	  {9,32,39,39,39,39,18},
	  {10,11,39,39,39,35,20},
	  {14,12,39,39,39,36,21},
	  {14,6,29,39,39,37,22},
	  {14,7,30,33,39,39,27},
  };
  private final int[][] t18 =
  {
	  {14,8,31,39,39,26,14},
	  {14,13,39,33,39,27,14},
	  {14,13,39,33,39,27,14},
	  {14,4,39,39,35,20,14},
	  {2,3,39,39,36,21,14},
	  {1,28,39,39,37,22,14},
	  {13,39,39,39,39,27,14},
	  {13,39,39,39,39,27,14},
	  {13,39,39,39,39,27,14},
	  {13,39,39,39,39,27,14},
  };
  private final int[][] t19 =
  {
	  {13,39,39,39,39,39,27},
	  {13,39,39,39,39,39,19},
	  {13,39,39,39,39,35,20},
	  {13,39,39,33,39,36,21},
	  {9,32,39,33,39,37,22},
	  {10,11,39,33,39,39,27},
	  {14,12,39,39,39,39,27},
	  {14,13,39,39,39,39,27},
	  {14,6,29,39,39,38,23},
	  {14,7,30,39,39,25,24},
  };
  //level 4
  private final int[][] t20 =
  {
	  {4,8,20,21,22,24,17},
	  {5,9,20,21,22,24,16},
	  {6,10,20,21,22,24,15},
	  {1,11,20,21,22,24,14},
	  {2,23,20,21,22,24,19},
	  {3,23,20,21,22,24,18},
	  {4,23,20,21,22,24,17},
	  {5,23,20,21,22,24,16},
	  {5,23,20,21,22,24,15},
	  {6,23,20,21,22,24,14},
  };
  /**
   * Mission 4 tables: 20 and above is open road and everything lower is a wall.
   */
  private final int[][] t21 =
  {
	  {6,23,20,21,22,9,15},
	  {1,23,20,21,22,13,14},
	  {2,23,20,21,22,12,19},
	  {3,23,20,21,22,24,18},
	  {4,23,20,21,22,24,17},
	  {5,23,20,21,22,24,16},
	  {6,23,20,21,22,24,15},
	  {1,23,20,21,22,24,14},
	  {2,7,20,21,22,24,19},
	  {3,8,20,21,22,24,18},
  };
  private final int[][] t22 =
  {
	  {2,23,20,21,22,12,17},
	  {3,23,20,21,22,24,16},
	  {4,23,20,21,22,7,15},
	  {5,23,20,21,22,8,14},
	  {6,23,20,21,22,8,19},
	  {1,23,20,21,22,8,18},
	  {2,23,20,21,22,8,19},
	  {3,23,20,21,22,8,18},
	  {4,23,20,21,22,8,17},
	  {5,23,20,21,22,8,16},
  };
  private final int[][] t23 =
  {
	  {4,11,20,21,22,24,15},
	  {5,23,20,21,22,24,14},
	  {6,23,20,21,22,24,19},
	  {1,23,20,21,22,24,18},
	  {2,23,20,21,22,24,17},
	  {3,23,20,21,22,24,16},
	  {4,23,20,21,22,24,15},
	  {5,23,20,21,22,24,14},
	  {6,23,20,21,22,24,19},
	  {1,23,20,21,22,13,18},
  };
  private final int[][] t24 =
  {
	  {5,10,20,21,22,24,14},
	  {6,11,20,21,22,24,19},
	  {1,7,20,21,22,24,17},
	  {3,8,20,21,22,24,16},
	  {4,8,20,21,22,24,15},
	  {5,8,20,21,22,24,14},
	  {6,8,20,21,22,24,19},
	  {1,9,20,21,22,24,18},
	  {2,23,20,21,22,24,17},
	  {3,10,20,21,22,24,16},
  };
  private final int[][] t25 =
  {
	  {1,23,20,21,22,24,19},
	  {2,23,20,21,22,24,18},
	  {3,23,20,21,22,24,17},
	  {4,23,20,21,22,24,16},
	  {5,23,20,21,22,24,14},
	  {6,23,20,21,22,24,19},
	  {1,23,20,21,22,24,18},
	  {2,23,20,21,22,24,17},
	  {3,23,20,21,22,24,16},
	  {4,23,20,21,22,24,15},
  };
  private Image menuLabelsImage;
  public SoundPlayer musicPlayer;
  private final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
  /**
   * Set by the Quit menu entry; the run loop stops, and midlet.showExitAd() is called once it has
   * left the loop.
   */
  private boolean exitRequested;

  /**
   * Raw key codes compared with lastKey; the negative ones are device codes and are accepted next
   * to the digit characters '2', '4', '5', '6' and '8' in the same switches.
   */
  private final int keySelect = -21, keyBack = -22, keyFire = -20, keyAccelerate = -1, keyBrake = -6, keyLeft = -2, keyRight = -5;

  /**
   * Returns null instead of throwing when the resource cannot be read, so screens load without a
   * try block and every drawing call depends on the image being present.
   */
  private Image loadImage(String path)
  {
    try
    {
      return Image.createImage(path);
    }
    catch (Exception e)
    {
      return null;
    }
  }

  // Copies one 25x25 tile out of a tile strip
  private Image cropTile(Image source, int x, int y)
  {
    // Drawing the strip at a negative x into a fresh 25x25 image keeps only the part that lands
    // inside it, so x = -25 * i copies the (i + 1)th tile.
    Image tile = Image.createImage(tileWidth, tileHeight);
    tile.getGraphics().drawImage(source, x, y, 0);
    return tile;
  }

  // Draws frame number "frame" (1-based) of a horizontal sprite strip
  private void drawSprite(Graphics g, Image image, int x, int y, int w, int h, int frame)
  {
    // The clip is left set after drawing, so later calls that need the whole screen, such as text,
    // reset it first. Frame 3 of a 17 px strip at x 80 draws the strip at x 46 so only its third
    // frame falls inside the clip.
    g.setClip(x, y, w, h);
    g.drawImage(image, x - (frame - 1) * w, y, 0);
  }

  private int randomBelow(int bound)
  {
    // Folds a negative draw to positive before the remainder, so randomBelow(3) yields 0, 1 or 2
    // and callers can map results straight to lanes.
    int num = random.nextInt();
    if (num < 0)
    {
      num *= -1;
    }
    return num % bound;
  }

  // 1: right edge of the first box inside the second, 2: left edge inside, 3: other overlap,
  // 0: none. The offset is not read.
  private int checkCollision(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2, int offset)
  {
    int result = 0;
    // The tests run in order, so a box fully inside the second one reports 1. Example: player at x
    // 80, y 155, 17x27 (bottom 182) against an item at x 79, y 170, 20x15: the right edge 97 lies
    // in 79..99 and the bottom 182 in 170..185, giving 1. A target at x 80, y 140 fails both edge
    // tests on the bottom but overlaps in both axes, giving 3.
    if (x1 + w1 >= x2 && x1 + w1 <= x2 + w2 && y1 + h1 >= y2 && y1 + h1 <= y2 + h2)
    {
      result = 1;
    }
    else if (x1 <= x2 + w2 && x1 >= x2 && y1 + h1 >= y2 && y1 + h1 <= y2 + h2)
    {
      result = 2;
    }
    else if (x2 + w2 >= x1 && x2 <= x1 + w1)
    {
      if (y2 + h2 >= y1 && y2 <= y1 + h1)
      {
        result = 3;
      }
    }
    return result;
  }

  // True when the boxes overlap horizontally and the vertical gap is at least "margin"
  private boolean isCollision(int margin, int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
  {
    boolean result = false;
    // Horizontal overlap means the first box's right edge or its left edge falls within the second
    // box's x range; for the fleeing car at x 80 (right edge 97) and an item at x 79 width 20, 97
    // lies in 79..99.
    if (y1 + h1 - y2 + h2 >= margin && (x1 + w1 >= x2 && x1 + w1 <= x2 + w2 || x1 <= x2 + w2 && x1 >= x2))
    {
      result = true;
    }
    return result;
  }

  private void spawnRoadItem()
  {
    // Items appear at y -45, above the screen, and scroll into view as the player drives.
    roadItemSpawnY = -45;
    // roll is 0 to 99, and the ranges give each mission its mix. Mission 1 makes types 1, 2, 3, 4
    // and 5 with chances 30, 25, 10, 30 and 5 percent. Type 5 (rocket refill) and type 2 (extra
    // time) exist in every mission, while types 6 and 7 appear only from mission 2 and mission 3.
    // For a mission outside 1 to 4 the previous type is reused.
    int roll = randomBelow(100);
    if (mission == 1)
    {
      if (roll >= 0 && roll < 30)
      {
        roadItemType = 1;
      }
      else if (roll >= 30 && roll < 55)
      {
        roadItemType = 2;
      }
      else if (roll >= 55 && roll < 65)
      {
        roadItemType = 3;
      }
      else if (roll >= 65 && roll < 95)
      {
        roadItemType = 4;
      }
      else
      {
        roadItemType = 5;
      }
    }
    else if (mission == 2)
    {
      if (roll >= 0 && roll < 30)
      {
        roadItemType = 1;
      }
      else if (roll >= 30 && roll < 55)
      {
        roadItemType = 2;
      }
      else if (roll >= 55 && roll < 70)
      {
        roadItemType = 5;
      }
      else
      {
        roadItemType = 6;
      }
    }
    else if (mission == 3)
    {
      if (roll >= 0 && roll < 20)
      {
        roadItemType = 2;
      }
      else if (roll >= 20 && roll < 30)
      {
        roadItemType = 5;
      }
      else if (roll >= 30 && roll < 60)
      {
        roadItemType = 6;
      }
      else
      {
        roadItemType = 7;
      }
    }
    else if (mission == 4)
    {
      if (roll >= 0 && roll < 20)
      {
        roadItemType = 1;
      }
      else if (roll >= 20 && roll < 40)
      {
        roadItemType = 2;
      }
      else if (roll >= 40 && roll < 50)
      {
        roadItemType = 5;
      }
      else if (roll >= 50 && roll < 70)
      {
        roadItemType = 6;
      }
      else
      {
        roadItemType = 7;
      }
    }

    // Type 4 is placed at x 29 for lanes 0 and 1 and x 129 for lane 2, so two spawns in three land
    // at 29. Other types use the three lane x values 54, 79 and 104, 25 px apart.
    int lane = randomBelow(3);
    if (roadItemType == 4)
    {
      if (lane == 0)
      {
        roadItemSpawnX = 29;
      }
      else if (lane == 1)
      {
        roadItemSpawnX = 29;
      }
      else if (lane == 2)
      {
        roadItemSpawnX = 129;
      }
    }
    else if (lane == 0)
    {
      roadItemSpawnX = 54;
    }
    else if (lane == 1)
    {
      roadItemSpawnX = 79;
    }
    else if (lane == 2)
    {
      roadItemSpawnX = 104;
    }

    int[] item = {roadItemSpawnX, roadItemSpawnY, roadItemType};
    roadItems.addElement(item);
  }

  private void spawnObstacle()
  {
    // New traffic starts at y -30 in one of the three lanes used by road items.
    obstacleSpawnY = -30;
    int lane = randomBelow(3);
    if (lane == 0)
    {
      obstacleSpawnX = 54;
    }
    else if (lane == 1)
    {
      obstacleSpawnX = 79;
    }
    else if (lane == 2)
    {
      obstacleSpawnX = 104;
    }

    if (mission == 1)
    {
      // The variant range grows with the mission, 2, 2, 3 and 4 choices. In missions 3 and 4 the
      // highest variant is drawn with the tall sprite, and the render selects the frame per
      // mission.
      obstacleVariant = randomBelow(2);
    }
    else if (mission == 2)
    {
      obstacleVariant = randomBelow(2);
    }
    else if (mission == 3)
    {
      obstacleVariant = randomBelow(3);
    }
    else if (mission == 4)
    {
      obstacleVariant = randomBelow(4);
    }

    // Traffic moves down by speed - 6 per pass: at speed 12 it comes down 6 px, and at speed 4 it
    // climbs 2 px and is dropped once above y -50.
    obstacleDrag = 6;
    int[] item = {obstacleSpawnX, obstacleSpawnY, obstacleVariant, obstacleDrag};
    npcCars.addElement(item);
  }

  // Item dropped by the fleeing car
  private void spawnPickup()
  {
    // The pickup starts just inside the fleeing car's box, at its x + 2 and y + 6, so it appears
    // to drop from it.
    pickupSpawnX = targetX + 2;
    pickupSpawnY = targetY + 6;
    // Kind per mission: 1 pushes and stops the player, 2 caps maxSpeed at 11, and 3 is a mine that
    // fails the mission. Mission 3 mixes kinds 1 and 2, and mission 4 mixes 2 and 3 evenly.
    if (mission == 1)
    {
      pickupKind = 2;
    }
    else if (mission == 2)
    {
      pickupKind = 1;
    }
    else if (mission == 3)
    {
      pickupKind = randomBelow(2) + 1;
    }
    else if (mission == 4)
    {
      if (randomBelow(2) == 1)
      {
        pickupKind = 3;
      }
      else
      {
        pickupKind = 2;
      }
    }

    int direction;
    // Direction 0 when the player is wholly left of the fleeing car, else 1. Mines then slide
    // toward the player's side: from spawn x 82 to 72 on the left, or to 105 on the right.
    if (playerX + playerWidth < targetX)
    {
      direction = 0;
    }
    else
    {
      direction = 1;
    }

    int[] item = {pickupSpawnX, pickupSpawnY, pickupKind, pickupSpawnX - 10, pickupSpawnX + 23, direction};
    pickups.addElement(item);
  }

  private RecordStore openRecordStore(String name)
  {
    // Cleared first so a failed open leaves the field null, not pointing at a store closed
    // earlier.
    recordStore = null;
    if (name.length() > 32)
    {
      return null;
    }
    try
    {
      // The second argument creates the store on first use, so loading on a fresh install opens an
      // empty store with no records.
      recordStore = RecordStore.openRecordStore(name, true);
      return recordStore;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /**
   * Reads every record in id order and lets each overwrite the fields, so the newest record saved
   * is what remains. If the open failed, the null store throws on the first call and the catch
   * keeps the current values.
   */
  private void loadProgress()
  {
    recordStore = openRecordStore(recordStoreName);
    int id = 1;
    try
    {
      for (; id <= recordStore.getNumRecords(); id++)
      {
        byte[] record = recordStore.getRecord(id);
        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(record));
        soundOn = stream.readBoolean();
        unlockedMissions = stream.readInt();
        topScores[0] = stream.readInt();
        topScores[1] = stream.readInt();
        topScores[2] = stream.readInt();
        topScores[3] = stream.readInt();
        stream.close();
      }
      recordStore.closeRecordStore();
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Appends a new record on every save instead of replacing one; loadProgress relies on the last
   * record holding the newest data. The write order must match the read order in loadProgress, and
   * any failure, including a null store, is swallowed.
   */
  private void saveProgress()
  {
    recordStore = openRecordStore(recordStoreName);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream stream = new DataOutputStream(bytes);
    try
    {
      stream.writeBoolean(soundOn);
      stream.writeInt(unlockedMissions);
      stream.writeInt(topScores[0]);
      stream.writeInt(topScores[1]);
      stream.writeInt(topScores[2]);
      stream.writeInt(topScores[3]);
      byte[] data = bytes.toByteArray();
      recordStore.addRecord(data, 0, data.length);
      stream.close();
      recordStore.closeRecordStore();
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Nothing in this class starts the loop, so the owner calls this once after creating the canvas.
   */
  public final void startGameThread()
  {
    gameThread = new Thread(this);
    gameThread.start();
  }

  /**
   * Called by the platform when the canvas leaves the screen. A running game is switched to the
   * pause menu so it never resumes unattended, and the loop stops drawing until showNotify.
   */
  public void hideNotify()
  {
    paused = true;
    if (screenState == stateGame)
    {
      pauseCursor = 0;
      screenState = statePause;
    }
    if (soundOn)
    {
      musicPlayer.stop(0);
    }
  }

  /**
   * Clears the pause flag and calls musicPlayer.play(0) only if hideNotify had paused the loop, so
   * a first show does neither; a game that was running stays on its pause screen.
   */
  public void showNotify()
  {
    if (paused)
    {
      paused = false;
      if (soundOn)
      {
        musicPlayer.play(0);
      }
    }
  }

  public PoliceChaseCanvas(huntMIDlet midlet)
  {
    // Passing false keeps key events flowing to keyPressed and keyReleased, which is how all input
    // reaches this class.
    super(false);
    setFullScreenMode(true);
    this.midlet = midlet;
    screenGraphics = getGraphics();
    needsInit = true;
    screenWidth = 176;
    screenHeight = 208;
    soundOn = true;
    musicPlayer = new SoundPlayer();
    // The music player is set up once here and only started and stopped afterwards by play(0) and
    // stop(0) calls.
    musicPlayer.loadPlayer("/res/lv1.mid", true, true, 0);
  }

  /**
   * Runs once from the init state: loads saved progress, makes sure at least mission 1 is unlocked
   * (a fresh store leaves 0), and puts level select on mission 1.
   */
  private final void initMission()
  {
    loadProgress();
    if (unlockedMissions < 1)
    {
      unlockedMissions = 1;
    }
    helpPage = 0;
    mission = 1;
    rightHighlight = false;
    leftHighlight = false;
  }

  /**
   * Drops every in-game sprite and only the tile array of the current mission, then asks for
   * garbage collection. Because it reads mission, it must run before mission changes, as the
   * mission complete branch does before incrementing it.
   */
  private void releaseLevelImages()
  {
    targetImage = null;
    playerImage = null;
    fireImage = null;
    rocketGaugeImage = null;
    speedPanelBg = null;
    speedGauge = null;
    smokeImage = null;
    barImage = null;
    dotImage = null;
    digitsImage = null;
    banner = null;
    medalImage = null;
    roadItemImage = null;
    sparkImage = null;
    tallNpcImage = null;
    npcImage = null;
    propImage = null;
    mineImage = null;
    explosionImage = null;
    switch (mission)
    {
    case 1:
      for (int i = 0; i < 33; i++)
      {
        tiles1[i] = null;
      }
      break;
    case 2:
      for (int i = 0; i < 34; i++)
      {
        tiles2[i] = null;
      }
      break;
    case 3:
      for (int i = 0; i < 39; i++)
      {
        tiles3[i] = null;
      }
      break;
    case 4:
      for (int i = 0; i < 24; i++)
      {
        tiles4[i] = null;
      }
      break;
    default:
      break;
    }
    System.gc();
  }

  /**
   * Loads sprites and the current mission's tiles and resets all per-mission state, so setting
   * needsInit and letting the game render call this is how a mission starts, restarts on retry and
   * advances.
   */
  private void loadImages()
  {
    targetImage = loadImage("/res/enemy.png");
    playerImage = loadImage("/res/play.png");
    fireImage = loadImage("/res/penfire.png");
    rocketGaugeImage = loadImage("/res/sudu.png");
    speedPanelBg = loadImage("/res/biaobeijing.png");
    speedGauge = loadImage("/res/speedbiao.png");
    smokeImage = loadImage("/res/yan.png");
    barImage = loadImage("/res/tiao.png");
    dotImage = loadImage("/res/dian.png");
    digitsImage = loadImage("/res/shuzi.png");
    banner = loadImage("/res/wl.png");
    medalImage = loadImage("/res/jiangzhang.png");
    roadItemImage = loadImage("/res/luzhang.png");
    sparkImage = loadImage("/res/fireflower.png");
    npcImage = loadImage("/res/npc.png");
    tallNpcImage = loadImage("/res/npc1.png");
    propImage = loadImage("/res/prop.png");
    mineImage = loadImage("/res/lei.png");
    explosionImage = loadImage("/res/bomb.png");

    switch (mission)
    {
    case 1:
      mapImage1 = loadImage("/res/map1.png");
      for (int i = 0; i < 33; i++)
      {
        // Each tile is cut from the strip by its index, and the strip image is dropped right after
        // so only the 25x25 tiles stay in memory.
        tiles1[i] = cropTile(mapImage1, -tileWidth * i, 0);
      }
      mapImage1 = null;
      for (int i = 0; i < 10; i++)
      {
        for (int j = 0; j < 7; j++)
        {
          roadFront[i][j] = t7[i][j];
          roadBack[i][j] = t5[i][j];
        }
      }
      // The fleeing car starts further ahead each mission, -550, -650, -750 and -850; for mission
      // 4 the distance dot starts at 115 - 1005 / 100 = 105.
      targetY = -550;
      // First fleeing car frame per mission: three damage frames each, so 1, 4, 7, 10.
      targetFrameBase = 1;
      break;
    case 2:
      mapImage2 = loadImage("/res/map2.png");
      for (int i = 0; i < 34; i++)
      {
        tiles2[i] = cropTile(mapImage2, -tileWidth * i, 0);
      }
      mapImage2 = null;
      for (int i = 0; i < 10; i++)
      {
        for (int j = 0; j < 7; j++)
        {
          roadFront[i][j] = t8[i][j];
          roadBack[i][j] = t9[i][j];
        }
      }
      targetY = -650;
      targetFrameBase = 4;
      break;
    case 3:
      mapImage3 = loadImage("/res/map3.png");
      for (int i = 0; i < 39; i++)
      {
        tiles3[i] = cropTile(mapImage3, -tileWidth * i, 0);
      }
      mapImage3 = null;
      for (int i = 0; i < 10; i++)
      {
        for (int j = 0; j < 7; j++)
        {
          roadFront[i][j] = t14[i][j];
          roadBack[i][j] = t15[i][j];
        }
      }
      targetY = -750;
      targetFrameBase = 7;
      break;
    case 4:
      mapImage4 = loadImage("/res/map4.png");
      for (int i = 0; i < 24; i++)
      {
        tiles4[i] = cropTile(mapImage4, -tileWidth * i, 0);
      }
      mapImage4 = null;
      for (int i = 0; i < 10; i++)
      {
        for (int j = 0; j < 7; j++)
        {
          roadFront[i][j] = t20[i][j];
          roadBack[i][j] = t21[i][j];
        }
      }
      targetY = -850;
      targetFrameBase = 10;
      break;
    default:
      break;
    }

    // Driving inputs stay off through the READY intro; the intro's end, or key '5', turns them on
    // together with missionPhase 3.
    canActivateRocket = false;
    canMoveRight = false;
    canMoveLeft = false;
    canDecelerate = false;
    canAccelerate = false;
    explosionCounter = 0;
    bannerHoldCounter = 0;
    readyHoldCounter = 0;
    missionPhase = 0;
    readyBannerY = slideStartY;
    startPhase = 0;
    readyBannerX = 102;
    missionBannerY = -17;
    playerX = 80;
    speed = 0;
    maxSpeed = 12;
    flashFrame = 1;
    speedGaugeFrame = 1;
    rocketActive = false;
    // The player starts each mission with one full rocket: hasRocket 1, 18 timer steps and gauge
    // frame 6.
    rocketTimer = 18;
    rocketGaugeFrame = 6;
    hasRocket = 1;
    smokeFrame = 1;
    sparkVisible = false;
    smokeVisible = false;
    dotY = 115;
    // Both digits start at 10, which shows 99 because each holds its value plus one.
    timerOnes = 10;
    timerTens = 10;
    targetAvoidingTraffic = false;
    targetAvoidingItem = false;
    npcAvoidingItem = false;
    digitOffset = 0;
    targetX = 80;
    // Three hits on the fleeing car win the mission.
    lives = 3;
    targetFrame = targetFrameBase;
    targetVelocity = 10;
    maxTargetVelocity = 10;
    targetBraking = false;
    readyTargetY = 50;
    explosionFrame = 1;
    crashing = false;
    finishing = false;
    roadIndex = 1;
    // 208 - 250 = -42 puts the front block's bottom on the screen bottom, and the back block sits
    // directly above it at -292.
    roadY1 = screenHeight - roadHeight;
    roadY2 = screenHeight - roadHeight - roadHeight;
    if (soundOn)
    {
      musicPlayer.play(0);
    }
  }

  /**
   * Draws the current screen and, for the title, init and mission-complete screens, also moves to
   * the next state. Game-time collisions with road items, pickups and traffic are resolved here
   * while drawing, so the run loop's movement step works on their results.
   */
  public final void renderFrame()
  {
    // Clears 220 px, more than the 208 px screen height, and leaves the colour black for states
    // that draw text without setting one.
    screenGraphics.setClip(0, 0, screenWidth, 220);
    screenGraphics.setColor(0);
    screenGraphics.fillRect(0, 0, screenWidth, 220);
    screenGraphics.setFont(font);

    switch (screenState)
    {
    case stateTitle:
      // The first pass only loads the splash and draws nothing, so the image is ready before the
      // next pass draws it.
      if (needsInit)
      {
        splashImage = loadImage("/res/sp.png");
        needsInit = false;
        break;
      }
      if (titleFrames < 40)
      {
        screenGraphics.setColor(255, 255, 255);
        screenGraphics.fillRect(0, 0, screenWidth, 220);
        screenGraphics.drawImage(splashImage, (screenWidth - splashImage.getWidth()) / 2, (screenHeight - splashImage.getHeight()) / 2, 0);
        break;
      }
      // needsInit is set for the next state before switching, so the init state runs initMission
      // on its first pass.
      needsInit = true;
      screenState = stateInit;
      splashImage = null;
      break;

    // Runs initMission once, then goes straight to the menu with needsInit set so the menu images
    // load on the next pass.
    case stateInit:
      if (needsInit)
      {
        initMission();
        needsInit = false;
      }
      needsInit = true;
      screenState = stateMenu;
      break;

    case stateLevelSelect:
      if (needsInit)
      {
        levelSelectImage = loadImage("/res/xuanguan.png");
        levelRoundImage = loadImage("/res/round.png");
        levelArrowsImage = loadImage("/res/niu.png");
        levelTargetImage = loadImage("/res/enemy.png");
        needsInit = false;
      }
      screenGraphics.drawImage(levelSelectImage, 0, 0, 0);
      // A highlighted arrow is drawn for just this pass and then reset, so pressing left or right
      // flashes it once.
      if (!leftHighlight)
      {
        drawSprite(screenGraphics, levelArrowsImage, 45, 55, 13, 13, 1);
      }
      else
      {
        drawSprite(screenGraphics, levelArrowsImage, 45, 55, 13, 13, 3);
        leftHighlight = false;
      }
      if (!rightHighlight)
      {
        drawSprite(screenGraphics, levelArrowsImage, 120, 55, 13, 13, 2);
      }
      else
      {
        drawSprite(screenGraphics, levelArrowsImage, 120, 55, 13, 13, 4);
        rightHighlight = false;
      }
      // Fleeing car frame 3m - 2 is the first frame for mission m, matching targetFrameBase
      // (1, 4, 7, 10).
      drawSprite(screenGraphics, levelTargetImage, 80, 50, targetWidth, targetHeight, mission + (mission - 1) * 2);
      // The round picture uses frame number mission, one 66x78 frame per mission.
      drawSprite(screenGraphics, levelRoundImage, 25, 105, 66, 78, mission);
      // drawSprite left a small clip in place, so the text needs the full screen clip back.
      screenGraphics.setClip(0, 0, screenWidth, screenHeight);
      screenGraphics.setColor(255, 255, 255);
      switch (mission)
      {
      case 1:
        screenGraphics.drawString("MISSION ONE", 88, 25, Graphics.TOP | Graphics.HCENTER);
        break;
      case 2:
        screenGraphics.drawString("MISSION TWO", 88, 25, Graphics.TOP | Graphics.HCENTER);
        break;
      case 3:
        screenGraphics.drawString("MISSION THREE", 88, 25, Graphics.TOP | Graphics.HCENTER);
        break;
      case 4:
        screenGraphics.drawString("MISSION FOUR", 88, 25, Graphics.TOP | Graphics.HCENTER);
        break;
      default:
        break;
      }
      screenGraphics.drawString("TARGET:", 92, 105, 0);
      // targetNames and weaponNames are read with mission - 1, which holds because level select
      // keeps mission between 1 and unlockedMissions.
      screenGraphics.drawString(targetNames[mission - 1], 92, 120, 0);
      screenGraphics.drawString("WEAPON:", 92, 145, 0);
      if (mission == 1)
      {
        screenGraphics.drawString(weaponNames[mission - 1], 92, 160, 0);
      }
      else
      {
        if (mission == 2)
        {
          screenGraphics.drawString(weaponNames[mission - 1], 92, 160, 0);
        }
        else
        {
          if (mission == 3)
          {
            screenGraphics.drawString(weaponNames[mission - 1], 92, 160, 0);
          }
          else
          {
            if (mission == 4)
            {
              screenGraphics.drawString(weaponNames[mission - 1], 92, 160, 0);
            }
          }
        }
      }
      break;

    case stateGame:
      // Any entry to the game state with needsInit set, including retry and the next mission, goes
      // through loadImages and starts from a fresh mission state.
      if (needsInit)
      {
        loadImages();
        needsInit = false;
      }
      // back road block
      for (int i = 0; i < 10; i++)
      {
        // Tile (i, j) is drawn at x j * 25 and y block top + i * 25. The back block is drawn
        // first, and the front block, drawn after it, covers any seam where the two meet.
        for (int j = 0; j < 7; j++)
        {
          switch (mission)
          {
          case 1:
            screenGraphics.drawImage(tiles1[roadBack[i][j] - 1], startOffset + j * tileWidth, roadY2 + i * tileHeight, 0);
            break;
          case 2:
            screenGraphics.drawImage(tiles2[roadBack[i][j] - 1], startOffset + j * tileWidth, roadY2 + i * tileHeight, 0);
            break;
          case 3:
            screenGraphics.drawImage(tiles3[roadBack[i][j] - 1], startOffset + j * tileWidth, roadY2 + i * tileHeight, 0);
            break;
          case 4:
            screenGraphics.drawImage(tiles4[roadBack[i][j] - 1], startOffset + j * tileWidth, roadY2 + i * tileHeight, 0);
            break;
          default:
            break;
          }
        }
      }
      // front road block
      for (int i = 0; i < 10; i++)
      {
        for (int j = 0; j < 7; j++)
        {
          switch (mission)
          {
          case 1:
            screenGraphics.drawImage(tiles1[roadFront[i][j] - 1], startOffset + j * tileWidth, roadY1 + i * tileHeight, 0);
            break;
          case 2:
            screenGraphics.drawImage(tiles2[roadFront[i][j] - 1], startOffset + j * tileWidth, roadY1 + i * tileHeight, 0);
            break;
          case 3:
            screenGraphics.drawImage(tiles3[roadFront[i][j] - 1], startOffset + j * tileWidth, roadY1 + i * tileHeight, 0);
            break;
          case 4:
            screenGraphics.drawImage(tiles4[roadFront[i][j] - 1], startOffset + j * tileWidth, roadY1 + i * tileHeight, 0);
            break;
          default:
            break;
          }
        }
      }

      if (smokeVisible)
      {
        // Smoke sits at y 182, the bottom edge of the 27 px player car drawn at 155.
        drawSprite(screenGraphics, smokeImage, playerX, 182, smokeWidth, smokeHeight, smokeFrame);
      }

      // road items thrown by the fleeing car
      for (int n = 0; n < roadItems.size(); n++)
      {
        // Each item's position is recorded so the traffic loop below can steer around the last
        // item visited.
        int[] item = (int[]) roadItems.elementAt(n);
        lastRoadItemX = item[0];
        lastRoadItemY = item[1];
        // Items are dropped once their top is below the screen; the loop still finishes this
        // pass's tests with the item already in hand.
        if (item[1] > screenHeight)
        {
          roadItems.removeElementAt(n);
        }
        // The collision side selects pushes and spark placement, while the item type selects the
        // effect. Type 1 slows, 2 adds time, 3 is pushed away, and 4, 6 and 7 push the player
        // back. Type 5 refills the rocket. Types 3, 4, 6 and 7 also stop the car and end any
        // rocket.
        switch (checkCollision(playerX, hitLineY, playerWidth, playerHeight, item[0], item[1], roadItemWidth, roadItemHeight, speed))
        {
        case 1:
          switch (item[2])
          {
          case 1:
            // Slows by 2 for every pass spent over the item, from 8 to 6 and then 4, and never
            // below 4, since it only applies above 5.
            if (!rocketActive && speed > 5)
            {
              speed -= 2;
            }
            break;
          case 2:
            // One pickup adds ten to the countdown, from 5x to 6x, and the tens digit never goes
            // past 10, which shows 9x.
            if (timerTens < 10)
            {
              timerTens++;
            }
            roadItems.removeElementAt(n);
            break;
          case 3:
            speed = 0;
            sparkDirection = 1;
            sparkVisible = true;
            // Ending the rocket this way leaves gauge frame 1 with timer 0, the exact state a type
            // 5 refill checks for.
            if (rocketActive)
            {
              rocketGaugeFrame = 1;
              rocketActive = false;
              fireFrame = 1;
              rocketTimer = 0;
            }
            // The item is pushed right 5 px per pass until its left edge passes 176 - 25 - 20 =
            // 131, where it would reach the roadside, and is then removed.
            if (item[0] > screenWidth - tileWidth - roadItemWidth)
            {
              roadItems.removeElementAt(n);
              break;
            }
            item[0] += 5;
            break;
          case 4:
            speed = 0;
            sparkDirection = 1;
            sparkVisible = true;
            if (rocketActive)
            {
              rocketGaugeFrame = 1;
              rocketActive = false;
              fireFrame = 1;
              rocketTimer = 0;
            }
            playerX -= 5;
            break;
          case 5:
            // A refill is granted only once the rocket has been used and spent; either way the
            // item is consumed.
            if (hasRocket == 0 && rocketGaugeFrame == 1 && rocketTimer == 0)
            {
              hasRocket = 1;
              rocketGaugeFrame = 6;
              rocketTimer = 18;
              roadItems.removeElementAt(n);
              break;
            }
            roadItems.removeElementAt(n);
            break;
          case 6:
            speed = 0;
            sparkDirection = 1;
            sparkVisible = true;
            if (rocketActive)
            {
              rocketGaugeFrame = 1;
              rocketActive = false;
              fireFrame = 1;
              rocketTimer = 0;
            }
            playerX -= 5;
            break;
          case 7:
            speed = 0;
            sparkDirection = 1;
            sparkVisible = true;
            if (rocketActive)
            {
              rocketGaugeFrame = 1;
              rocketActive = false;
              fireFrame = 1;
              rocketTimer = 0;
            }
            playerX -= 5;
            break;
          default:
            break;
          }
          break;

        case 2:
          switch (item[2])
          {
          case 1:
            if (!rocketActive && speed > 5)
            {
              speed -= 2;
            }
            break;
          case 2:
            if (timerTens < 10)
            {
              timerTens++;
            }
            roadItems.removeElementAt(n);
            break;
          case 3:
            speed = 0;
            sparkDirection = 3;
            sparkVisible = true;
            if (rocketActive)
            {
              rocketGaugeFrame = 1;
              rocketActive = false;
              fireFrame = 1;
              rocketTimer = 0;
            }
            // Pushed left until its left edge is within the first 25 px tile column, then removed.
            if (item[0] < tileWidth)
            {
              roadItems.removeElementAt(n);
              break;
            }
            item[0] -= 5;
            break;
          case 4:
            speed = 0;
            sparkDirection = 3;
            sparkVisible = true;
            if (rocketActive)
            {
              rocketGaugeFrame = 1;
              rocketActive = false;
              fireFrame = 1;
              rocketTimer = 0;
            }
            playerX += 5;
            break;
          case 5:
            if (hasRocket == 0 && rocketGaugeFrame == 1 && rocketTimer == 0)
            {
              hasRocket = 1;
              rocketGaugeFrame = 6;
              rocketTimer = 18;
              roadItems.removeElementAt(n);
              break;
            }
            roadItems.removeElementAt(n);
            break;
          case 6:
            speed = 0;
            sparkDirection = 3;
            sparkVisible = true;
            if (rocketActive)
            {
              rocketGaugeFrame = 1;
              rocketActive = false;
              fireFrame = 1;
              rocketTimer = 0;
            }
            playerX += 5;
            break;
          case 7:
            speed = 0;
            sparkDirection = 3;
            sparkVisible = true;
            if (rocketActive)
            {
              rocketGaugeFrame = 1;
              rocketActive = false;
              fireFrame = 1;
              rocketTimer = 0;
            }
            playerX += 5;
            break;
          default:
            break;
          }
          break;

        case 3:
          switch (item[2])
          {
          case 1:
            if (!rocketActive && speed > 5)
            {
              speed -= 2;
            }
            break;
          case 2:
            if (timerTens < 10)
            {
              timerTens++;
            }
            roadItems.removeElementAt(n);
            break;
          case 3:
            speed = 0;
            sparkDirection = 2;
            sparkVisible = true;
            if (rocketActive)
            {
              rocketGaugeFrame = 1;
              rocketActive = false;
              fireFrame = 1;
              rocketTimer = 0;
            }
            // A hit from behind parks the item at y 133, with its bottom at 148, just ahead of the
            // car's front at 155.
            item[1] = 133;
            break;
          case 4:
            speed = 0;
            sparkDirection = 2;
            sparkVisible = true;
            if (rocketActive)
            {
              rocketGaugeFrame = 1;
              rocketActive = false;
              fireFrame = 1;
              rocketTimer = 0;
            }
            // The player is pushed away from the item, right if its left edge is at or past the
            // item's left edge, otherwise left when its right edge is inside the item's right
            // edge.
            if (playerX >= item[0])
            {
              playerX += 5;
              break;
            }
            if (playerX + playerWidth <= item[0] + roadItemWidth)
            {
              playerX -= 5;
            }
            break;
          case 5:
            if (hasRocket == 0 && rocketGaugeFrame == 1 && rocketTimer == 0)
            {
              hasRocket = 1;
              rocketGaugeFrame = 6;
              rocketTimer = 18;
              roadItems.removeElementAt(n);
              break;
            }
            roadItems.removeElementAt(n);
            break;
          case 6:
            speed = 0;
            sparkDirection = 2;
            sparkVisible = true;
            if (rocketActive)
            {
              rocketGaugeFrame = 1;
              rocketActive = false;
              fireFrame = 1;
              rocketTimer = 0;
            }
            if (playerX >= item[0])
            {
              playerX += 5;
              break;
            }
            if (playerX + playerWidth <= item[0] + roadItemWidth)
            {
              playerX -= 5;
            }
            break;
          case 7:
            speed = 0;
            sparkDirection = 2;
            sparkVisible = true;
            if (rocketActive)
            {
              rocketGaugeFrame = 1;
              rocketActive = false;
              fireFrame = 1;
              rocketTimer = 0;
            }
            if (playerX >= item[0])
            {
              playerX += 5;
              break;
            }
            if (playerX + playerWidth <= item[0] + roadItemWidth)
            {
              playerX -= 5;
            }
            break;
          default:
            break;
          }
          break;

        default:
          break;
        }

        // fleeing car steers around the item
        if (isCollision(0, targetX, targetY, targetWidth, targetHeight, item[0], item[1], roadItemWidth, roadItemHeight))
        {
          targetAvoidingItem = true;
        }
        // The item's side of the screen decides the direction: an item at x 54 (left of the 88 px
        // centre) pushes the car right 5 px per pass until its x exceeds 79, and then the flag
        // clears. The flag is shared, so it keeps steering while later items in this loop are
        // visited.
        if (targetAvoidingItem)
        {
          if (item[0] <= screenWidth / 2)
          {
            if (targetX <= item[0] + 25)
            {
              targetX += 5;
            }
            else
            {
              targetAvoidingItem = false;
            }
          }
          else if (targetX > item[0] - 25)
          {
            targetX -= 5;
          }
          else
          {
            targetAvoidingItem = false;
          }
        }
        // Road items use their type as the frame number in their strip.
        drawSprite(screenGraphics, roadItemImage, item[0], item[1], roadItemWidth, roadItemHeight, item[2]);
      }

      // pickups dropped by the fleeing car
      for (int n = 0; n < pickups.size(); n++)
      {
        int[] item = (int[]) pickups.elementAt(n);
        // Pickups below the screen are dropped here just as road items are.
        if (item[1] > screenHeight)
        {
          pickups.removeElementAt(n);
        }
        switch (checkCollision(playerX, hitLineY, playerWidth, playerHeight, item[0], item[1], pickupWidth, pickupHeight, speed))
        {
        case 1:
          switch (item[2])
          {
          // Kind 1 behaves like a pushed road block, moving right 5 px per pass until its right
          // side would pass 176 - 25 = 151, then it is removed.
          case 1:
            speed = 0;
            sparkDirection = 1;
            sparkVisible = true;
            if (rocketActive)
            {
              rocketGaugeFrame = 1;
              rocketActive = false;
              fireFrame = 1;
              rocketTimer = 0;
            }
            if (item[0] + 13 <= screenWidth - tileWidth)
            {
              item[0] += 5;
              break;
            }
            pickups.removeElementAt(n);
            break;
          // Only caps maxSpeed at 11 and keeps the pickup on the road. In missions 1 and 2 the
          // tile checks rewrite maxSpeed every driving pass, while in missions 3 and 4 the cap
          // stays until loadImages sets 12 again.
          case 2:
            sparkDirection = 2;
            sparkVisible = true;
            maxSpeed = 11;
            break;
          // A mine fails the mission: both cars stop, the explosion plays over the player, and the
          // failed banner starts dropping.
          case 3:
            speed = 0;
            targetVelocity = 0;
            finishing = true;
            pickups.removeElementAt(n);
            missionPhase = 2;
            break;
          default:
            break;
          }
          break;

        case 2:
          switch (item[2])
          {
          case 1:
            speed = 0;
            sparkDirection = 3;
            sparkVisible = true;
            if (rocketActive)
            {
              rocketGaugeFrame = 1;
              rocketActive = false;
              fireFrame = 1;
              rocketTimer = 0;
            }
            if (item[0] >= tileWidth)
            {
              item[0] -= 5;
              break;
            }
            pickups.removeElementAt(n);
            break;
          case 2:
            sparkDirection = 2;
            sparkVisible = true;
            maxSpeed = 11;
            break;
          case 3:
            speed = 0;
            targetVelocity = 0;
            finishing = true;
            pickups.removeElementAt(n);
            missionPhase = 2;
            break;
          default:
            break;
          }
          break;

        case 3:
          switch (item[2])
          {
          case 1:
            speed = 0;
            sparkDirection = 2;
            sparkVisible = true;
            if (rocketActive)
            {
              rocketGaugeFrame = 1;
              rocketActive = false;
              fireFrame = 1;
              rocketTimer = 0;
            }
            // A hit from behind parks the pickup at y 130, its 16 px bottom at 146, just ahead of
            // the car.
            item[1] = 130;
            break;
          case 2:
            sparkDirection = 2;
            sparkVisible = true;
            maxSpeed = 11;
            break;
          case 3:
            speed = 0;
            targetVelocity = 0;
            finishing = true;
            pickups.removeElementAt(n);
            missionPhase = 2;
            break;
          default:
            break;
          }
          break;

        default:
          break;
        }

        // Mines animate from the shared mineFrame; other kinds use their kind as the frame in
        // propImage.
        if (item[2] == 3) // mine
        {
          drawSprite(screenGraphics, mineImage, item[0], item[1], pickupWidth, pickupHeight, mineFrame);
          if (mineFrame > 2)
          {
            mineFrame = 3;
          }
          else
          {
            mineFrame++;
          }
        }
        else
        {
          drawSprite(screenGraphics, propImage, item[0], item[1], pickupWidth, pickupHeight, item[2]);
        }
      }

      // other traffic
      for (int n = 0; n < npcCars.size(); n++)
      {
        int[] item = (int[]) npcCars.elementAt(n);
        // Traffic is dropped below the screen and also above y -50, which happens when a slow
        // player lets it climb away.
        if (item[1] > screenHeight || item[1] < -50)
        {
          npcCars.removeElementAt(n);
        }
        switch (mission)
        {
        case 1:
          // Traffic is tested with the player box one pixel higher, at y 154, and uses the 17x26
          // box for every variant, including the tall one.
          switch (checkCollision(playerX, 154, playerWidth, playerHeight, item[0], item[1], obstacleWidth, obstacleHeight, speed - item[3]))
          {
          case 1:
            // Hitting traffic caps the speed at 5 instead of stopping the car, so 12 drops to 5
            // while 4 stays 4.
            if (speed > 5)
            {
              speed = 5;
            }
            sparkDirection = 1;
            sparkVisible = true;
            if (rocketActive)
            {
              rocketGaugeFrame = 1;
              rocketActive = false;
              fireFrame = 1;
              rocketTimer = 0;
            }
            playerX -= 5;
            break;
          case 2:
            if (speed > 5)
            {
              speed = 5;
            }
            sparkDirection = 3;
            sparkVisible = true;
            if (rocketActive)
            {
              rocketGaugeFrame = 1;
              rocketActive = false;
              fireFrame = 1;
              rocketTimer = 0;
            }
            playerX += 5;
            break;
          case 3:
            if (speed > 5)
            {
              speed = 5;
            }
            sparkDirection = 2;
            sparkVisible = true;
            if (rocketActive)
            {
              rocketGaugeFrame = 1;
              rocketActive = false;
              fireFrame = 1;
              rocketTimer = 0;
            }
            if (playerX >= item[0])
            {
              playerX += 5;
              break;
            }
            if (playerX + playerWidth <= item[0] + 20)
            {
              playerX -= 5;
            }
            break;
          default:
            break;
          }
          break;

        case 2:
          switch (checkCollision(playerX, 154, playerWidth, playerHeight, item[0], item[1], obstacleWidth, obstacleHeight, speed - item[3]))
          {
          case 1:
            if (speed > 5)
            {
              speed = 5;
            }
            sparkDirection = 1;
            sparkVisible = true;
            if (rocketActive)
            {
              rocketGaugeFrame = 1;
              rocketActive = false;
              fireFrame = 1;
              rocketTimer = 0;
            }
            playerX -= 5;
            break;
          case 2:
            if (speed > 5)
            {
              speed = 5;
            }
            sparkDirection = 3;
            sparkVisible = true;
            if (rocketActive)
            {
              rocketGaugeFrame = 1;
              rocketActive = false;
              fireFrame = 1;
              rocketTimer = 0;
            }
            playerX += 5;
            break;
          case 3:
            if (speed > 5)
            {
              speed = 5;
            }
            sparkDirection = 2;
            sparkVisible = true;
            if (rocketActive)
            {
              rocketGaugeFrame = 1;
              rocketActive = false;
              fireFrame = 1;
              rocketTimer = 0;
            }
            if (playerX >= item[0])
            {
              playerX += 5;
              break;
            }
            if (playerX + playerWidth <= item[0] + 20)
            {
              playerX -= 5;
            }
            break;
          default:
            break;
          }
          break;

        case 3:
          // In mission 3, variants below 2 and the tall variant 2 run the same collision handling;
          // only the branch taken differs.
          if (item[2] < 2)
          {
            switch (checkCollision(playerX, 154, playerWidth, playerHeight, item[0], item[1], obstacleWidth, obstacleHeight, speed - item[3]))
            {
            case 1:
              if (speed > 5)
              {
                speed = 5;
              }
              sparkDirection = 1;
              sparkVisible = true;
              if (rocketActive)
              {
                rocketGaugeFrame = 1;
                rocketActive = false;
                fireFrame = 1;
                rocketTimer = 0;
              }
              playerX -= 5;
              break;
            case 2:
              if (speed > 5)
              {
                speed = 5;
              }
              sparkDirection = 3;
              sparkVisible = true;
              if (rocketActive)
              {
                rocketGaugeFrame = 1;
                rocketActive = false;
                fireFrame = 1;
                rocketTimer = 0;
              }
              playerX += 5;
              break;
            case 3:
              if (speed > 5)
              {
                speed = 5;
              }
              sparkDirection = 2;
              sparkVisible = true;
              if (rocketActive)
              {
                rocketGaugeFrame = 1;
                rocketActive = false;
                fireFrame = 1;
                rocketTimer = 0;
              }
              if (playerX >= item[0])
              {
                playerX += 5;
                break;
              }
              if (playerX + playerWidth <= item[0] + 20)
              {
                playerX -= 5;
              }
              break;
            default:
              break;
            }
            break;
          }
          switch (checkCollision(playerX, 154, playerWidth, playerHeight, item[0], item[1], obstacleWidth, obstacleHeight, speed - item[3]))
          {
          case 1:
            if (speed > 5)
            {
              speed = 5;
            }
            sparkDirection = 1;
            sparkVisible = true;
            if (rocketActive)
            {
              rocketGaugeFrame = 1;
              rocketActive = false;
              fireFrame = 1;
              rocketTimer = 0;
            }
            playerX -= 5;
            break;
          case 2:
            if (speed > 5)
            {
              speed = 5;
            }
            sparkDirection = 3;
            sparkVisible = true;
            if (rocketActive)
            {
              rocketGaugeFrame = 1;
              rocketActive = false;
              fireFrame = 1;
              rocketTimer = 0;
            }
            playerX += 5;
            break;
          case 3:
            if (speed > 5)
            {
              speed = 5;
            }
            sparkDirection = 2;
            sparkVisible = true;
            if (rocketActive)
            {
              rocketGaugeFrame = 1;
              rocketActive = false;
              fireFrame = 1;
              rocketTimer = 0;
            }
            if (playerX >= item[0])
            {
              playerX += 5;
              break;
            }
            if (playerX + playerWidth <= item[0] + 20)
            {
              playerX -= 5;
            }
            break;
          default:
            break;
          }
          break;

        case 4:
          if (item[2] < 3)
          {
            switch (checkCollision(playerX, 154, playerWidth, playerHeight, item[0], item[1], obstacleWidth, obstacleHeight, speed - item[3]))
            {
            case 1:
              if (speed > 5)
              {
                speed = 5;
              }
              sparkDirection = 1;
              sparkVisible = true;
              if (rocketActive)
              {
                rocketGaugeFrame = 1;
                rocketActive = false;
                fireFrame = 1;
                rocketTimer = 0;
              }
              playerX -= 5;
              break;
            case 2:
              if (speed > 5)
              {
                speed = 5;
              }
              sparkDirection = 3;
              sparkVisible = true;
              if (rocketActive)
              {
                rocketGaugeFrame = 1;
                rocketActive = false;
                fireFrame = 1;
                rocketTimer = 0;
              }
              playerX += 5;
              break;
            case 3:
              if (speed > 5)
              {
                speed = 5;
              }
              sparkDirection = 2;
              sparkVisible = true;
              if (rocketActive)
              {
                rocketGaugeFrame = 1;
                rocketActive = false;
                fireFrame = 1;
                rocketTimer = 0;
              }
              if (playerX >= item[0])
              {
                playerX += 5;
                break;
              }
              if (playerX + playerWidth <= item[0] + 20)
              {
                playerX -= 5;
              }
              break;
            default:
              break;
            }
            break;
          }
          switch (checkCollision(playerX, 154, playerWidth, playerHeight, item[0], item[1], obstacleWidth, obstacleHeight, speed - item[3]))
          {
          case 1:
            if (speed > 5)
            {
              speed = 5;
            }
            sparkDirection = 1;
            sparkVisible = true;
            if (rocketActive)
            {
              rocketGaugeFrame = 1;
              rocketActive = false;
              fireFrame = 1;
              rocketTimer = 0;
            }
            playerX -= 5;
            break;
          case 2:
            if (speed > 5)
            {
              speed = 5;
            }
            sparkDirection = 3;
            sparkVisible = true;
            if (rocketActive)
            {
              rocketGaugeFrame = 1;
              rocketActive = false;
              fireFrame = 1;
              rocketTimer = 0;
            }
            playerX += 5;
            break;
          case 3:
            if (speed > 5)
            {
              speed = 5;
            }
            sparkDirection = 2;
            sparkVisible = true;
            if (rocketActive)
            {
              rocketGaugeFrame = 1;
              rocketActive = false;
              fireFrame = 1;
              rocketTimer = 0;
            }
            if (playerX >= item[0])
            {
              playerX += 5;
              break;
            }
            if (playerX + playerWidth <= item[0] + 20)
            {
              playerX -= 5;
            }
            break;
          default:
            break;
          }
          break;

        default:
          break;
        }

        // fleeing car steers around traffic
        if (isCollision(0, targetX, targetY, targetWidth, targetHeight, item[0] - 1, item[1], tallNpcWidth, tallNpcHeight))
        {
          targetAvoidingTraffic = true;
        }
        // Same steering rule as for road items but against the tall traffic box shifted 1 px left,
        // so the fleeing car gives every traffic car the room of the tall one.
        if (targetAvoidingTraffic)
        {
          if (item[0] <= screenWidth / 2)
          {
            if (targetX <= item[0] + 25)
            {
              targetX += 5;
            }
            else
            {
              targetAvoidingTraffic = false;
            }
          }
          else if (targetX > item[0] - 25)
          {
            targetX -= 5;
          }
          else
          {
            targetAvoidingTraffic = false;
          }
        }

        // traffic steers around the last road item
        if (isCollision(0, item[0], item[1], tallNpcWidth, tallNpcHeight, lastRoadItemX, lastRoadItemY, roadItemWidth, roadItemHeight))
        {
          npcAvoidingItem = true;
        }
        // Traffic steers 5 px per pass away from the last road item, to the right until its x
        // exceeds the item's x + 16, or to the left until its right edge is left of the item.
        if (npcAvoidingItem)
        {
          if (lastRoadItemX <= screenWidth / 2)
          {
            if (item[0] <= lastRoadItemX + 16)
            {
              item[0] += 5;
            }
            else
            {
              npcAvoidingItem = false;
            }
          }
          else if (item[0] + obstacleWidth >= lastRoadItemX)
          {
            item[0] -= 5;
          }
          else
          {
            npcAvoidingItem = false;
          }
        }

        // The traffic sprite frame depends on mission and variant, so the same variant number
        // looks different per mission; only missions 3 and 4 use the tall sprite.
        switch (mission)
        {
        case 1:
          if (item[2] == 0)
          {
            drawSprite(screenGraphics, npcImage, item[0], item[1], obstacleWidth, obstacleHeight, 1);
            break;
          }
          if (item[2] == 1)
          {
            drawSprite(screenGraphics, npcImage, item[0], item[1], obstacleWidth, obstacleHeight, 2);
          }
          break;
        case 2:
          if (item[2] == 0)
          {
            drawSprite(screenGraphics, npcImage, item[0], item[1], obstacleWidth, obstacleHeight, 2);
            break;
          }
          if (item[2] == 1)
          {
            drawSprite(screenGraphics, npcImage, item[0], item[1], obstacleWidth, obstacleHeight, 3);
          }
          break;
        case 3:
          if (item[2] == 0)
          {
            drawSprite(screenGraphics, npcImage, item[0], item[1], obstacleWidth, obstacleHeight, 1);
            break;
          }
          if (item[2] == 1)
          {
            drawSprite(screenGraphics, npcImage, item[0], item[1], obstacleWidth, obstacleHeight, 2);
            break;
          }
          if (item[2] == 2)
          {
            drawSprite(screenGraphics, tallNpcImage, item[0], item[1], tallNpcWidth, tallNpcHeight, 1);
          }
          break;
        case 4:
          if (item[2] == 0)
          {
            drawSprite(screenGraphics, npcImage, item[0], item[1], obstacleWidth, obstacleHeight, 4);
            break;
          }
          if (item[2] == 1)
          {
            drawSprite(screenGraphics, npcImage, item[0], item[1], obstacleWidth, obstacleHeight, 2);
            break;
          }
          if (item[2] == 2)
          {
            drawSprite(screenGraphics, npcImage, item[0], item[1], obstacleWidth, obstacleHeight, 3);
            break;
          }
          if (item[2] == 3)
          {
            drawSprite(screenGraphics, tallNpcImage, item[0], item[1], tallNpcWidth, tallNpcHeight, 1);
          }
          break;
        default:
          break;
        }
      }

      // The fleeing car and then the player are drawn after road objects so they appear on top.
      drawSprite(screenGraphics, targetImage, targetX, targetY, targetWidth, targetHeight, targetFrame);
      drawSprite(screenGraphics, playerImage, playerX, hitLineY, playerWidth, playerHeight, flashFrame);

      // A spark shows for the single pass after a hit and is cleared once drawn; the front spark
      // sits at y 147, above the car's nose.
      if (sparkVisible)
      {
        if (sparkDirection == 1)
        {
          drawSprite(screenGraphics, sparkImage, playerX + 2, hitLineY, sparkWidth, sparkHeight, 1);
        }
        else if (sparkDirection == 2)
        {
          drawSprite(screenGraphics, sparkImage, playerX, 147, sparkWidth, sparkHeight, 2);
        }
        else if (sparkDirection == 3)
        {
          drawSprite(screenGraphics, sparkImage, playerX - 3, hitLineY, sparkWidth, sparkHeight, 3);
        }
        sparkVisible = false;
      }

      if (rocketActive)
      {
        drawSprite(screenGraphics, fireImage, playerX, 177, fireWidth, fireHeight, fireFrame);
        // When the run loop has counted the timer down, the boost ends and the speed from before
        // the rocket comes back. Crashes end the rocket elsewhere and set their own speed, so they
        // skip this restore.
        if (rocketTimer < 1)
        {
          rocketActive = false;
          fireFrame = 1;
          rocketTimer = 0;
          rocketGaugeFrame = 1;
          speed = savedSpeed;
        }
      }

      if (crashing)
      {
        drawSprite(screenGraphics, explosionImage, targetX - 4, targetY + 1, explosionWidth, explosionHeight, explosionFrame);
      }
      if (finishing)
      {
        drawSprite(screenGraphics, explosionImage, playerX - 4, 156, explosionWidth, explosionHeight, explosionFrame);
      }

      // speedometer
      if (speed <= 12)
      {
        // Speeds 0 to 2 show frame 1, and each further 3 adds one frame up to 5 at 12; the
        // rocket's 15 falls to the else branch and also shows 5.
        speedGaugeFrame = speed / 3 + 1;
      }
      else
      {
        speedGaugeFrame = 5;
      }
      // Clips to the 59x34 panel in the bottom right corner, from x 117 and y 174 to the screen
      // edges.
      screenGraphics.setClip(117, 174, 59, 34);
      screenGraphics.drawImage(speedPanelBg, 117, 174, 0);
      drawSprite(screenGraphics, speedGauge, speedGaugeX, speedGaugeY, speedGaugeWidth, speedGaugeHeight, speedGaugeFrame);
      drawSprite(screenGraphics, rocketGaugeImage, rocketGaugeX, rocketGaugeY, rocketGaugeWidth, rocketGaugeHeight, rocketGaugeFrame);

      // distance bar
      screenGraphics.setClip(scrollBarX, scrollBarY, 4, 80);
      // The bar spans y 40 to 120. Dot frame 1 at y 118 marks the player and dot frame 2 at dotY
      // the fleeing car, so a dot near 40 means the car is far ahead.
      screenGraphics.drawImage(barImage, scrollBarX, scrollBarY, 0);
      drawSprite(screenGraphics, dotImage, scrollBarX - 1, 118, 7, 8, 1);
      drawSprite(screenGraphics, dotImage, scrollBarX - 1, dotY, 7, 8, 2);

      // countdown
      drawSprite(screenGraphics, digitsImage, 80, 5, 8, 12, timerTens + digitOffset);
      // Digit frames are the stored value plus one plus the offset chosen on the previous pass.
      drawSprite(screenGraphics, digitsImage, 90, 5, 8, 12, timerOnes + digitOffset);
      if (timerTens == 1)
      {
        digitOffset = 10;
      }
      else
      {
        digitOffset = 0;
      }

      switch (missionPhase)
      {
      case 0: // ready
        // The banner text turns light only once it rests at y 30; before that it uses the black
        // left by the clear at the top of this method.
        if (readyBannerY == readyY)
        {
          screenGraphics.setColor(193, 248, 246);
        }
        screenGraphics.setClip(0, 0, screenWidth, screenHeight);
        // Text sits 20 px below the banner's y, so it starts hidden at -52 and rests at y 50.
        screenGraphics.drawString("READY", 88, readyBannerY + 20, Graphics.TOP | Graphics.HCENTER);
        drawSprite(screenGraphics, targetImage, 80, readyTargetY, targetWidth, targetHeight, targetFrame);
        break;

      // Mission complete: clears all spawned objects and disables driving. It then records this
      // mission's score, sums the run's four for the total (mission select starts a run with none)
      // and unlocks the next mission up to 4, never locking one already unlocked.
      case 1: // mission complete
        speed = 0;
        if (roadItems.size() != 0)
        {
          roadItems.removeAllElements();
        }
        if (npcCars.size() != 0)
        {
          npcCars.removeAllElements();
        }
        if (pickups.size() != 0)
        {
          pickups.removeAllElements();
        }
        canActivateRocket = false;
        canMoveRight = false;
        canMoveLeft = false;
        canDecelerate = false;
        canAccelerate = false;
        drawSprite(screenGraphics, banner, 51, missionBannerY, 74, 17, 1);
        // Score is the countdown left when the mission ends, e.g. tens 6 and ones 4 give 5 * 10 +
        // 3 = 53. It is recomputed on every pass of this phase, but the countdown no longer runs
        // here, so the result does not change.
        missionScores[mission - 1] = (timerTens - 1) * 10 + (timerOnes - 1);
        totalScore = missionScores[0] + missionScores[1] + missionScores[2] + missionScores[3];
        if (mission < 4)
        {
          // Replaying an earlier mission never lowers the unlocked count.
          unlockedMissions = Math.max(unlockedMissions, mission + 1);
        }
        else
        {
          unlockedMissions = 4;
        }
        // Scores and the medal appear only once the banner rests at y 65.
        if (missionBannerY == 65)
        {
          screenGraphics.setClip(0, 0, screenWidth, screenHeight);
          screenGraphics.setColor(255, 255, 255);
          screenGraphics.drawString("SCORE", 60, 90, 0);
          screenGraphics.drawString(Integer.toString(missionScores[mission - 1]), 100, 90, 0);
          if (mission == 4)
          {
            screenGraphics.drawString("TOTAL", 60, 150, 0);
            screenGraphics.drawString(Integer.toString(totalScore), 100, 150, 0);
          }
          // Medal frame by total: 80 and above gets 3, 60 to 79 gets 2, 40 to 59 gets 1, and below
          // 40 no medal is drawn.
          if (totalScore >= 80)
          {
            drawSprite(screenGraphics, medalImage, 78, 120, 20, 20, 3);
          }
          else if (totalScore >= 60 && totalScore < 80)
          {
            drawSprite(screenGraphics, medalImage, 78, 120, 20, 20, 2);
          }
          else if (totalScore >= 40 && totalScore < 60)
          {
            drawSprite(screenGraphics, medalImage, 78, 120, 20, 20, 1);
          }
          // After the banner has held 30 passes, the total is inserted into the four top scores.
          // It raises the run's total from its last win where the table holds it, else replaces
          // the lowest entry when higher, and one bubble pass moves it into place. For example,
          // {50,40,30,20} with 45 becomes {50,45,40,30}, and a next win raising it to 60 gives
          // {60,50,40,30}.
          if (bannerHoldCounter >= 30)
          {
            int slot = 3;
            for (int i = 0; i < 4; i++)
            {
              if (topScores[i] == totalScore - missionScores[mission - 1])
              {
                slot = i;
              }
            }
            if (totalScore > topScores[slot])
            {
              topScores[slot] = totalScore;
            }
            for (int i = 2; i >= 0; i--)
            {
              if (topScores[i + 1] > topScores[i])
              {
                int temp = topScores[i];
                topScores[i] = topScores[i + 1];
                topScores[i + 1] = temp;
              }
            }
            // Saving also stores the raised unlocked count and the current sound setting.
            saveProgress();
            // Setting needsInit makes the next game render run loadImages, which resets
            // missionPhase and bannerHoldCounter to 0, so this block runs once per win.
            needsInit = true;
            if (mission < 4)
            {
              // The current mission's tiles are freed before mission increments, because
              // releaseLevelImages picks the tile array by mission.
              releaseLevelImages();
              mission++;
            }
            else
            {
              // After mission 4 the game returns to the menu, whose images reload since needsInit
              // is set.
              needsInit = true;
              screenState = stateMenu;
              menuState = 0;
              releaseLevelImages();
            }
          }
        }
        break;

      case 2: // mission failed
        if (rocketActive)
        {
          rocketActive = false;
          fireFrame = 1;
          rocketTimer = 24;
          rocketGaugeFrame = 1;
        }
        speed = 0;
        if (roadItems.size() != 0)
        {
          roadItems.removeAllElements();
        }
        if (npcCars.size() != 0)
        {
          npcCars.removeAllElements();
        }
        if (pickups.size() != 0)
        {
          pickups.removeAllElements();
        }
        canActivateRocket = false;
        canMoveRight = false;
        canMoveLeft = false;
        canDecelerate = false;
        canAccelerate = false;
        drawSprite(screenGraphics, banner, 51, missionBannerY, 74, 17, 2);
        // The labels only appear after the 30-pass hold, but processInput accepts retry (keyBack)
        // and quit (keySelect) as soon as missionPhase is 2.
        if (bannerHoldCounter >= 30)
        {
          screenGraphics.setClip(0, 0, screenWidth, screenHeight);
          screenGraphics.setColor(255, 255, 255);
          screenGraphics.fillRect(2, 188, 35, 20);
          screenGraphics.fillRect(140, 188, 35, 20);
          screenGraphics.setColor(0, 0, 0);
          screenGraphics.drawString("QUIT", 2, 188, 0);
          screenGraphics.drawString("RETRY", 140, 188, 0);
        }
        break;

      default:
        break;
      }
      break;

    case stateMenu:
      // Menu images load on the first menu pass after each entry; starting a mission frees four of
      // them again.
      if (needsInit)
      {
        menuBackground = loadImage("/res/menuback.png");
        buttonImage = loadImage("/res/anniu.png");
        aboutBackground = loadImage("/res/beijing.png");
        panelBackground = loadImage("/res/beijing1.png");
        medalImage = loadImage("/res/jiangzhang.png");
        soundIconImage = loadImage("/res/kg.png");
        menuLabelsImage = loadImage("/res/menu.png");
        needsInit = false;
      }
      switch (menuState)
      {
      case 0:
        screenGraphics.drawImage(menuBackground, 0, 0, 0);
        screenGraphics.setClip(0, 0, screenWidth, screenHeight);
        screenGraphics.drawImage(buttonImage, 38, 145, 0);
        screenGraphics.setClip(60, 158, 57, 18);
        // The labels image moves up 18 px per cursor step behind the 18 px clip, so one label
        // shows at a time.
        screenGraphics.drawImage(menuLabelsImage, 60, 158 - menuCursor * 18, 0);
        // The sound on or off icon is drawn only while the cursor is on the sound entry.
        if (menuCursor == menuSound)
        {
          if (soundOn)
          {
            drawSprite(screenGraphics, soundIconImage, 105, 158, 12, 12, 1);
          }
          else
          {
            drawSprite(screenGraphics, soundIconImage, 105, 158, 12, 12, 2);
          }
        }
        break;

      case 1: // high scores
        screenGraphics.drawImage(panelBackground, 0, 0, 0);
        screenGraphics.setColor(200, 250, 0);
        screenGraphics.drawString("HERO", 60, 10, 0);
        screenGraphics.setColor(255, 255, 255);
        screenGraphics.drawString("1ST", 10, 50, 0);
        screenGraphics.drawString("2ND", 10, 80, 0);
        screenGraphics.drawString("3RD", 10, 110, 0);
        screenGraphics.drawString("4TH", 10, 140, 0);
        // Scores are kept in descending order by the insertion in the mission complete branch, so
        // 1ST is the highest.
        screenGraphics.drawString(Integer.toString(topScores[0]), 80, 50, 0);
        screenGraphics.drawString(Integer.toString(topScores[1]), 80, 80, 0);
        screenGraphics.drawString(Integer.toString(topScores[2]), 80, 110, 0);
        screenGraphics.drawString(Integer.toString(topScores[3]), 80, 140, 0);
        break;

      case 2: // help
        screenGraphics.drawImage(panelBackground, 0, 0, 0);
        // helpPage 0 to 3 selects one of four fixed text pages drawn line by line at 17 px
        // spacing.
        if (helpPage == 0)
        {
          screenGraphics.setColor(200, 250, 0);
          screenGraphics.drawString("Game rules:", 0, 0, 0);
          screenGraphics.setColor(255, 255, 255);
          screenGraphics.drawString("The player controls a police ", 0, 17, 0);
          screenGraphics.drawString("car,which shall chase and hit ", 0, 34, 0);
          screenGraphics.drawString("the lawbreakers'car for three ", 0, 51, 0);
          screenGraphics.drawString("times in regulated time.If the ", 0, 68, 0);
          screenGraphics.drawString("players failed to pursue law-", 0, 85, 0);
          screenGraphics.drawString("-breakers' car or the distance", 0, 102, 0);
          screenGraphics.drawString("between them is out of the ", 0, 119, 0);
          screenGraphics.drawString("limited range,game is over.", 0, 136, 0);
          screenGraphics.drawString("There are properties to ex-", 0, 153, 0);
          screenGraphics.drawString("-tend racing time and to ", 0, 170, 0);
          screenGraphics.drawString("stimulate the speed in the ", 0, 187, 0);
          break;
        }
        if (helpPage == 1)
        {
          screenGraphics.setColor(255, 255, 255);
          screenGraphics.drawString("racing channel.There is a table", 0, 0, 0);
          screenGraphics.drawString("about speed and the rocket ", 0, 17, 0);
          screenGraphics.drawString("stimulator on the right corner ", 0, 34, 0);
          screenGraphics.drawString("of screen.Press button 3 to ", 0, 51, 0);
          screenGraphics.drawString("start the rocket stimulator,", 0, 68, 0);
          screenGraphics.drawString("which can only be obtained ", 0, 85, 0);
          screenGraphics.drawString("after the former one is used ", 0, 102, 0);
          screenGraphics.drawString("up.In driving player will come ", 0, 119, 0);
          screenGraphics.drawString("cross stake,stone,water,road-", 0, 136, 0);
          screenGraphics.drawString("-block,shaft cover of city ", 0, 153, 0);
          screenGraphics.drawString("water network and so on.The ", 0, 170, 0);
          screenGraphics.drawString("lawbreakers'car will throw ", 0, 187, 0);
          break;
        }
        if (helpPage == 2)
        {
          screenGraphics.setColor(255, 255, 255);
          screenGraphics.drawString("down nails,boxes and bombs,", 0, 0, 0);
          screenGraphics.drawString("etc.once their cars enter ", 0, 17, 0);
          screenGraphics.drawString("player's sight.", 0, 34, 0);
          screenGraphics.setColor(200, 250, 0);
          screenGraphics.drawString("Operation instruction:", 0, 51, 0);
          screenGraphics.setColor(255, 255, 255);
          screenGraphics.drawString("button 2 for accelerating", 0, 68, 0);
          screenGraphics.drawString("button 4 for moving left", 0, 85, 0);
          screenGraphics.drawString("button 6 for moving right", 0, 102, 0);
          screenGraphics.drawString("button 3 for activating the ", 0, 119, 0);
          screenGraphics.drawString("rocket stimulator", 0, 136, 0);
          screenGraphics.setColor(200, 250, 0);
          screenGraphics.drawString("Items instruction:", 0, 153, 0);
          screenGraphics.setColor(255, 255, 255);
          screenGraphics.drawString("clock: extends countdown time", 0, 170, 0);
          screenGraphics.drawString("rocket stimulator: it can main-", 0, 187, 0);
          break;
        }
        if (helpPage == 3)
        {
          screenGraphics.setColor(255, 255, 255);
          screenGraphics.drawString("-tain an fastest speed for 6 ", 0, 0, 0);
          screenGraphics.drawString("second and disappear after ", 0, 17, 0);
          screenGraphics.drawString("hitting something.", 0, 34, 0);
          screenGraphics.drawString("bombs: game is over if being ", 0, 51, 0);
          screenGraphics.drawString("hit by the bomb", 0, 68, 0);
          screenGraphics.drawString("roadblock: block the police ", 0, 85, 0);
          screenGraphics.drawString("car.", 0, 102, 0);
          screenGraphics.drawString("shaft cover of city water ", 0, 119, 0);
          screenGraphics.drawString("network: block the police car.", 0, 136, 0);
          screenGraphics.drawString("boxes: block the police car", 0, 153, 0);
          screenGraphics.drawString("nails: minimize the speed", 0, 170, 0);
        }
        break;

      case 3: // about
        screenGraphics.drawImage(aboutBackground, 0, 0, 0);
        break;

      default:
        break;
      }
      break;

    case statePause:
      // The first pass into pause only loads its images and draws nothing else; they stay loaded
      // until Quit from the pause menu clears them.
      if (pauseImage == null)
      {
        pauseImage = loadImage("/res/pause.png");
        pauseCursorImage = loadImage("/res/dj.png");
        soundIconPauseImage = loadImage("/res/kg.png");
        break;
      }
      // The pause menu is drawn over the black clear done at the top of this method, not over the
      // game scene.
      screenGraphics.drawImage(pauseImage, 38, 60, 0);
      // The cursor moves 18 px per row from y 65, matching pauseCursor 0 to 3.
      screenGraphics.drawImage(pauseCursorImage, 45, 65 + pauseCursor * 18, 0);
      if (soundOn)
      {
        drawSprite(screenGraphics, soundIconPauseImage, 115, 83, 12, 12, 1);
      }
      else
      {
        drawSprite(screenGraphics, soundIconPauseImage, 115, 83, 12, 12, 2);
      }
      // Help inside pause blacks out the whole screen, pause menu included, and draws the same
      // four pages as the main menu help.
      if (inHelp)
      {
        screenGraphics.setClip(0, 0, screenWidth, screenHeight);
        screenGraphics.setColor(0, 0, 0);
        screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
        screenGraphics.setColor(255, 255, 255);
        if (helpPage == 0)
        {
          screenGraphics.setColor(200, 250, 0);
          screenGraphics.drawString("Game rules:", 0, 0, 0);
          screenGraphics.setColor(255, 255, 255);
          screenGraphics.drawString("The player controls a police ", 0, 17, 0);
          screenGraphics.drawString("car,which shall chase and hit ", 0, 34, 0);
          screenGraphics.drawString("the lawbreakers'car for three ", 0, 51, 0);
          screenGraphics.drawString("times in regulated time.If the ", 0, 68, 0);
          screenGraphics.drawString("players failed to pursue law-", 0, 85, 0);
          screenGraphics.drawString("-breakers' car or the distance", 0, 102, 0);
          screenGraphics.drawString("between them is out of the ", 0, 119, 0);
          screenGraphics.drawString("limited range,game is over.", 0, 136, 0);
          screenGraphics.drawString("There are properties to ex-", 0, 153, 0);
          screenGraphics.drawString("-tend racing time and to ", 0, 170, 0);
          screenGraphics.drawString("stimulate the speed in the ", 0, 187, 0);
          break;
        }
        if (helpPage == 1)
        {
          screenGraphics.setColor(255, 255, 255);
          screenGraphics.drawString("racing channel.There is a table", 0, 0, 0);
          screenGraphics.drawString("about speed and the rocket ", 0, 17, 0);
          screenGraphics.drawString("stimulator on the right corner ", 0, 34, 0);
          screenGraphics.drawString("of screen.Press button 3 to ", 0, 51, 0);
          screenGraphics.drawString("start the rocket stimulator,", 0, 68, 0);
          screenGraphics.drawString("which can only be obtained ", 0, 85, 0);
          screenGraphics.drawString("after the former one is used ", 0, 102, 0);
          screenGraphics.drawString("up.In driving player will come ", 0, 119, 0);
          screenGraphics.drawString("cross stake,stone,water,road-", 0, 136, 0);
          screenGraphics.drawString("-block,shaft cover of city ", 0, 153, 0);
          screenGraphics.drawString("water network and so on.The ", 0, 170, 0);
          screenGraphics.drawString("lawbreakers'car will throw ", 0, 187, 0);
          break;
        }
        if (helpPage == 2)
        {
          screenGraphics.setColor(255, 255, 255);
          screenGraphics.drawString("down nails,boxes and bombs,", 0, 0, 0);
          screenGraphics.drawString("etc.once their cars enter ", 0, 17, 0);
          screenGraphics.drawString("player's sight.", 0, 34, 0);
          screenGraphics.setColor(200, 250, 0);
          screenGraphics.drawString("Operation instruction:", 0, 51, 0);
          screenGraphics.setColor(255, 255, 255);
          screenGraphics.drawString("button 2 for accelerating", 0, 68, 0);
          screenGraphics.drawString("button 4 for moving left", 0, 85, 0);
          screenGraphics.drawString("button 6 for moving right", 0, 102, 0);
          screenGraphics.drawString("button 3 for activating the ", 0, 119, 0);
          screenGraphics.drawString("rocket stimulator", 0, 136, 0);
          screenGraphics.setColor(200, 250, 0);
          screenGraphics.drawString("Items instruction:", 0, 153, 0);
          screenGraphics.setColor(255, 255, 255);
          screenGraphics.drawString("clock: extends countdown time", 0, 170, 0);
          screenGraphics.drawString("rocket stimulator: it can main-", 0, 187, 0);
          break;
        }
        if (helpPage == 3)
        {
          screenGraphics.setColor(255, 255, 255);
          screenGraphics.drawString("-tain an fastest speed for 6 ", 0, 0, 0);
          screenGraphics.drawString("second and disappear after ", 0, 17, 0);
          screenGraphics.drawString("hitting something.", 0, 34, 0);
          screenGraphics.drawString("bombs: game is over if being ", 0, 51, 0);
          screenGraphics.drawString("hit by the bomb", 0, 68, 0);
          screenGraphics.drawString("roadblock: block the police ", 0, 85, 0);
          screenGraphics.drawString("car.", 0, 102, 0);
          screenGraphics.drawString("shaft cover of city water ", 0, 119, 0);
          screenGraphics.drawString("network: block the police car.", 0, 136, 0);
          screenGraphics.drawString("boxes: block the police car", 0, 153, 0);
          screenGraphics.drawString("nails: minimize the speed", 0, 170, 0);
        }
      }
      break;

    default:
      break;
    }
  }

  /**
   * Each unpaused pass renders, updates the current screen, handles a held key, counts down
   * keyCooldown, advances frameCounter, flushes the frame and sleeps. Leaving the loop by
   * exitRequested or an interrupt leads to midlet.showExitAd().
   */
  public void run()
  {
    try
    {
      while (!exitRequested)
      {
        if (!paused)
        {
          // Rendering comes first, so collisions are resolved at positions left by the previous
          // pass before this pass moves anything.
          renderFrame();
          switch (screenState)
          {
          case stateTitle:
            // The title counter rises on even passes only, which doubles how long the splash
            // stays.
            if (frameCounter % 2 == 0)
            {
              titleFrames++;
            }
            break;

          case stateGame:
            switch (missionPhase)
            {
            case 0: // ready animation
              // Ready intro: the fleeing car slides up off the screen at 10 px per pass. Then
              // the READY banner drops to y 30, slides left to x -18 and holds for 10 passes.
              // After that it slides away and driving starts (missionPhase 3).
              if (startPhase == 0)
              {
                if (readyTargetY > -30)
                {
                  readyTargetY -= 10;
                }
                else
                {
                  readyTargetY = -30;
                }
                if (readyTargetY == -30)
                {
                  if (readyBannerY < readyY)
                  {
                    readyBannerY += 10;
                  }
                  else
                  {
                    readyBannerY = readyY;
                  }
                }
              }
              else if (startPhase == 1)
              {
                if (readyBannerY > slideStartY)
                {
                  readyBannerY -= 10;
                  readyBannerX -= 10;
                }
                else
                {
                  readyBannerY = slideStartY;
                  missionPhase = 3;
                  canActivateRocket = true;
                  canMoveRight = true;
                  canMoveLeft = true;
                  canDecelerate = true;
                  canAccelerate = true;
                }
              }
              if (readyBannerY == readyY)
              {
                if (readyBannerX > -18)
                {
                  readyBannerX -= 2;
                }
                else
                {
                  readyBannerX = -18;
                }
              }
              if (readyBannerX == -18)
              {
                readyHoldCounter++;
              }
              if (readyHoldCounter == 10)
              {
                startPhase = 1;
              }
              break;

            // The complete banner drops 10 px per pass: -17, -7, 3, and so on up to 63, then 73,
            // which is clamped to 65 on the next pass, and then the hold count begins.
            case 1:
              if (missionBannerY < 65)
              {
                missionBannerY += 10;
              }
              else
              {
                missionBannerY = 65;
              }
              if (missionBannerY == 65)
              {
                bannerHoldCounter++;
              }
              break;

            // The failed banner uses the same drop and hold as the complete banner.
            case 2:
              if (missionBannerY < 65)
              {
                missionBannerY += 10;
              }
              else
              {
                missionBannerY = 65;
              }
              if (missionBannerY == 65)
              {
                bannerHoldCounter++;
              }
              break;

            default: // driving
            {
              // Every 18 passes one second is taken off. When the ones digit is at 1 (shows 0) it
              // becomes 10 (shows 9) and the tens digit drops, so 5 and 1 (40) become 4 and 10
              // (39).
              if (frameCounter % 18 == 0)
              {
                if (timerOnes < 2)
                {
                  timerOnes = 11;
                }
                timerOnes--;
                if (timerOnes >= 10)
                {
                  timerTens--;
                }
              }
              // The mission fails when the countdown shows 00, stored as 1 and 1, or when the
              // fleeing car's dot has climbed above y 40.
              if (timerTens == 1 && timerOnes == 1 || dotY < 40)
              {
                missionPhase = 2;
              }
              // Every 5 passes the player flash toggles, the rocket flame and smoke advance
              // through frames 1 to 4, and the rocket timer drops by one.
              if (frameCounter % 5 == 0)
              {
                if (flashFrame > 1)
                {
                  flashFrame = 1;
                }
                else
                {
                  flashFrame++;
                }
                if (rocketActive)
                {
                  if (fireFrame > 3)
                  {
                    fireFrame = 1;
                  }
                  else
                  {
                    fireFrame++;
                  }
                  rocketTimer--;
                  // The gauge follows the timer: 12 gives frame 5 and 0 gives frame 1.
                  rocketGaugeFrame = rocketTimer / 3 + 1;
                }
                if (smokeVisible)
                {
                  if (smokeFrame > 3)
                  {
                    smokeFrame = 1;
                  }
                  else
                  {
                    smokeFrame++;
                  }
                }
              }
              if (crashing)
              {
                if (frameCounter % 2 == 0)
                {
                  explosionCounter++;
                }
                // The explosion alternates frames 1 and 2 and stops once the counter passes 4; the
                // counter is left at 1 rather than 0 for the next explosion.
                explosionFrame = explosionCounter % 2 + 1;
                if (explosionCounter > 4)
                {
                  crashing = false;
                  explosionFrame = 1;
                  explosionCounter = 1;
                }
              }
              if (finishing)
              {
                if (frameCounter % 2 == 0)
                {
                  explosionCounter++;
                }
                explosionFrame = explosionCounter % 2 + 1;
                if (explosionCounter > 4)
                {
                  finishing = false;
                  explosionFrame = 1;
                  explosionCounter = 1;
                  missionPhase = 3;
                }
              }

              // Maps the fleeing car's screen Y onto the distance bar. For example, with
              // targetY = -550 this gives 115 - 705 / 100 = 108. The dot climbs as the car
              // pulls away, and below 40 the mission is failed.
              dotY = 115 - (hitLineY - targetY) / 100;

              // player hits the fleeing car
              switch (checkCollision(playerX, hitLineY, playerWidth, playerHeight, targetX, targetY, targetWidth, targetHeight, speed - targetVelocity))
              {
              case 1:
                // A hit from any side costs the fleeing car one life, drops the player to speed 3,
                // ends any rocket and starts the explosion over the fleeing car. The player
                // bounces 5 px sideways, or 10 px on a hit from behind.
                targetBraking = false;
                speed = 3;
                sparkDirection = 1;
                sparkVisible = true;
                if (lives > 0)
                {
                  lives--;
                }
                if (rocketActive)
                {
                  rocketGaugeFrame = 1;
                  rocketActive = false;
                  fireFrame = 1;
                  rocketTimer = 0;
                }
                crashing = true;
                playerX += 5;
                break;
              case 2:
                targetBraking = false;
                speed = 3;
                sparkDirection = 3;
                sparkVisible = true;
                if (lives > 0)
                {
                  lives--;
                }
                if (rocketActive)
                {
                  rocketGaugeFrame = 1;
                  rocketActive = false;
                  fireFrame = 1;
                  rocketTimer = 0;
                }
                crashing = true;
                playerX -= 5;
                break;
              case 3:
                targetBraking = false;
                speed = 3;
                sparkDirection = 2;
                sparkVisible = true;
                if (playerX >= targetX)
                {
                  playerX += 10;
                }
                else if (playerX + playerWidth <= targetX + targetWidth)
                {
                  playerX -= 10;
                }
                if (lives > 0)
                {
                  lives--;
                }
                if (rocketActive)
                {
                  rocketGaugeFrame = 1;
                  rocketActive = false;
                  fireFrame = 1;
                  rocketTimer = 0;
                }
                crashing = true;
                break;
              default:
                break;
              }

              // The fleeing car's frame shows the damage: each lost life moves one frame along
              // from targetFrameBase.
              switch (lives)
              {
              // After the third hit the fleeing car slows by 10 per pass. When it reaches 0 the
              // mission ends. The last assignment, 1, wins, so this counts as mission complete,
              // not failed.
              case 0:
                // With no lives left the car shows its last damage frame, base + 2.
                targetFrame = targetFrameBase + 2;
                if (targetVelocity > 0)
                {
                  targetVelocity -= 10;
                  break;
                }
                targetVelocity = 0;
                speed = 0;
                missionPhase = 2;
                canActivateRocket = false;
                canMoveRight = false;
                canMoveLeft = false;
                canDecelerate = false;
                canAccelerate = false;
                missionPhase = 1;
                break;
              case 1:
                // With one life left the frame flips between base + 1 and base + 2 each pass. With
                // two lives it flips between base and base + 1, so for mission 2 it shows 4, 5, 4,
                // 5.
                if (targetFrame > targetFrameBase + 1)
                {
                  targetFrame = targetFrameBase + 1;
                  break;
                }
                targetFrame++;
                break;
              case 2:
                if (targetFrame > targetFrameBase)
                {
                  targetFrame = targetFrameBase;
                  break;
                }
                targetFrame++;
                break;
              case 3:
                targetFrame = targetFrameBase;
                break;
              default:
                break;
              }

              // targetY is the fleeing car's screen Y. It moves by the speed difference, so a
              // faster player brings it down towards the player at y 155.
              targetY += speed - targetVelocity;
              // Fleeing car speed rule while it still has lives. Once it is near the top of the
              // screen (bottom edge above y -10) it slows to maxTargetVelocity and starts braking.
              // While braking near the player it runs 2 slower than a player going faster than 4.
              // Otherwise it sprints at 15.
              if (lives != 0)
              {
                if (targetY + targetHeight > -10)
                {
                  if (targetBraking && speed > 4)
                  {
                    // A braking car near the player runs 2 below the player's speed, so at speed 9
                    // it moves at 7 and comes 2 px closer each pass.
                    targetVelocity = speed - 2;
                  }
                  else if (!targetBraking)
                  {
                    targetVelocity = 15;
                  }
                  else
                  {
                    targetVelocity = maxTargetVelocity;
                  }
                }
                else
                {
                  targetVelocity = maxTargetVelocity;
                  targetBraking = true;
                }
              }
              // Once the car's bottom passes y 160, near the player's front at 155, braking stops
              // and the next speed choice makes it sprint at 15 again.
              if (targetY + targetHeight > 160)
              {
                targetBraking = false;
              }

              // Only one road item exists at a time; a new one spawns as soon as the last is gone.
              if (roadItems.size() < 1)
              {
                spawnRoadItem();
              }
              for (int n = 0; n < roadItems.size(); n++)
              {
                ((int[]) roadItems.elementAt(n))[1] += speed;
              }
              // Traffic spawns only while the fleeing car is above y -20 and no other traffic is
              // present.
              if (npcCars.size() < 1 && targetY < -20)
              {
                spawnObstacle();
              }
              for (int n = 0; n < npcCars.size(); n++)
              {
                int[] item = (int[]) npcCars.elementAt(n);
                item[1] += speed - item[3];
              }
              // A pickup drops only when none is on the road, no traffic is present and the
              // fleeing car is on screen with its top between 0 and 73.
              if (pickups.size() < 1 && targetY > 0 && npcCars.size() == 0 && targetY + targetHeight < 100)
              {
                spawnPickup();
              }
              for (int n = 0; n < pickups.size(); n++)
              {
                int[] item = (int[]) pickups.elementAt(n);
                if (item[2] == 3)
                {
                  // mines slide sideways towards their target x
                  if (item[5] == 0)
                  {
                    // Mines slide 3 px per pass toward their stop and snap to it once past: from
                    // 82 toward 72 they go 79, 76, 73, 70 and then 72.
                    if (item[0] > item[3])
                    {
                      item[0] -= 3;
                    }
                    else
                    {
                      item[0] = item[3];
                    }
                    item[1] += speed;
                  }
                  else
                  {
                    if (item[0] < item[4])
                    {
                      item[0] += 3;
                    }
                    else
                    {
                      item[0] = item[4];
                    }
                    item[1] += speed;
                  }
                }
                else
                {
                  item[1] += speed;
                }
              }

              // Both blocks move down by the speed, so a stopped car leaves the road still.
              roadY1 += speed;
              roadY2 += speed;
              // Once the front block's top passes the screen bottom it is refilled with the next
              // layout and placed above the back block; only one block is recycled per pass.
              if (roadY1 > screenHeight)
              {
                switch (mission)
                {
                case 1:
                  // The index wraps to 0 after the sequence's last entry. Mission 1 starts at
                  // index 1, so the first recycled block takes level1Sequence[2] = 3, which is t4.
                  if (roadIndex > level1Sequence.length - 2)
                  {
                    roadIndex = 0;
                  }
                  else
                  {
                    roadIndex++;
                  }
                  switch (level1Sequence[roadIndex])
                  {
                  case 0:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadFront[i][j] = t1[i][j];
                      }
                    }
                    break;
                  case 1:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadFront[i][j] = t2[i][j];
                      }
                    }
                    break;
                  case 2:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadFront[i][j] = t3[i][j];
                      }
                    }
                    break;
                  case 3:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadFront[i][j] = t4[i][j];
                      }
                    }
                    break;
                  case 4:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadFront[i][j] = t5[i][j];
                      }
                    }
                    break;
                  case 5:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadFront[i][j] = t6[i][j];
                      }
                    }
                    break;
                  case 6:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadFront[i][j] = t7[i][j];
                      }
                    }
                    break;
                  default:
                    break;
                  }
                  break;
                case 2:
                  if (roadIndex > level2Sequence.length - 2)
                  {
                    roadIndex = 0;
                  }
                  else
                  {
                    roadIndex++;
                  }
                  switch (level2Sequence[roadIndex])
                  {
                  case 0:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadFront[i][j] = t8[i][j];
                      }
                    }
                    break;
                  case 1:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadFront[i][j] = t9[i][j];
                      }
                    }
                    break;
                  case 2:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadFront[i][j] = t10[i][j];
                      }
                    }
                    break;
                  case 3:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadFront[i][j] = t11[i][j];
                      }
                    }
                    break;
                  case 4:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadFront[i][j] = t12[i][j];
                      }
                    }
                    break;
                  case 5:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadFront[i][j] = t13[i][j];
                      }
                    }
                    break;
                  default:
                    break;
                  }
                  break;
                case 3:
                  if (roadIndex > level3Sequence.length - 2)
                  {
                    roadIndex = 0;
                  }
                  else
                  {
                    roadIndex++;
                  }
                  switch (level3Sequence[roadIndex])
                  {
                  case 0:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadFront[i][j] = t14[i][j];
                      }
                    }
                    break;
                  case 1:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadFront[i][j] = t15[i][j];
                      }
                    }
                    break;
                  case 2:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadFront[i][j] = t16[i][j];
                      }
                    }
                    break;
                  case 3:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadFront[i][j] = t17[i][j];
                      }
                    }
                    break;
                  case 4:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadFront[i][j] = t18[i][j];
                      }
                    }
                    break;
                  case 5:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadFront[i][j] = t19[i][j];
                      }
                    }
                    break;
                  default:
                    break;
                  }
                  break;
                case 4:
                  if (roadIndex > level4Sequence.length - 2)
                  {
                    roadIndex = 0;
                  }
                  else
                  {
                    roadIndex++;
                  }
                  switch (level4Sequence[roadIndex])
                  {
                  case 0:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadFront[i][j] = t20[i][j];
                      }
                    }
                    break;
                  case 1:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadFront[i][j] = t21[i][j];
                      }
                    }
                    break;
                  case 2:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadFront[i][j] = t22[i][j];
                      }
                    }
                    break;
                  case 3:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadFront[i][j] = t23[i][j];
                      }
                    }
                    break;
                  case 4:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadFront[i][j] = t24[i][j];
                      }
                    }
                    break;
                  case 5:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadFront[i][j] = t25[i][j];
                      }
                    }
                    break;
                  default:
                    break;
                  }
                  break;
                default:
                  break;
                }
                // 250 px above the back block's top leaves no gap: with roadY2 at -41 the front
                // block moves to -291.
                roadY1 = roadY2 - roadHeight;
              }
              else if (roadY2 > screenHeight)
              {
                // Same refill for the back block, using the shared roadIndex, and it is placed
                // directly above the front block.
                switch (mission)
                {
                case 1:
                  if (roadIndex > level1Sequence.length - 2)
                  {
                    roadIndex = 0;
                  }
                  else
                  {
                    roadIndex++;
                  }
                  switch (level1Sequence[roadIndex])
                  {
                  case 0:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadBack[i][j] = t1[i][j];
                      }
                    }
                    break;
                  case 1:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadBack[i][j] = t2[i][j];
                      }
                    }
                    break;
                  case 2:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadBack[i][j] = t3[i][j];
                      }
                    }
                    break;
                  case 3:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadBack[i][j] = t4[i][j];
                      }
                    }
                    break;
                  case 4:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadBack[i][j] = t5[i][j];
                      }
                    }
                    break;
                  case 5:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadBack[i][j] = t6[i][j];
                      }
                    }
                    break;
                  case 6:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadBack[i][j] = t7[i][j];
                      }
                    }
                    break;
                  default:
                    break;
                  }
                  break;
                case 2:
                  if (roadIndex > level2Sequence.length - 2)
                  {
                    roadIndex = 0;
                  }
                  else
                  {
                    roadIndex++;
                  }
                  switch (level2Sequence[roadIndex])
                  {
                  case 0:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadBack[i][j] = t8[i][j];
                      }
                    }
                    break;
                  case 1:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadBack[i][j] = t9[i][j];
                      }
                    }
                    break;
                  case 2:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadBack[i][j] = t10[i][j];
                      }
                    }
                    break;
                  case 3:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadBack[i][j] = t11[i][j];
                      }
                    }
                    break;
                  case 4:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadBack[i][j] = t12[i][j];
                      }
                    }
                    break;
                  case 5:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadBack[i][j] = t13[i][j];
                      }
                    }
                    break;
                  default:
                    break;
                  }
                  break;
                case 3:
                  if (roadIndex > level3Sequence.length - 2)
                  {
                    roadIndex = 0;
                  }
                  else
                  {
                    roadIndex++;
                  }
                  switch (level3Sequence[roadIndex])
                  {
                  case 0:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadBack[i][j] = t14[i][j];
                      }
                    }
                    break;
                  case 1:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadBack[i][j] = t15[i][j];
                      }
                    }
                    break;
                  case 2:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadBack[i][j] = t16[i][j];
                      }
                    }
                    break;
                  case 3:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadBack[i][j] = t17[i][j];
                      }
                    }
                    break;
                  case 4:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadBack[i][j] = t18[i][j];
                      }
                    }
                    break;
                  case 5:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadBack[i][j] = t19[i][j];
                      }
                    }
                    break;
                  default:
                    break;
                  }
                  break;
                case 4:
                  if (roadIndex > level4Sequence.length - 2)
                  {
                    roadIndex = 0;
                  }
                  else
                  {
                    roadIndex++;
                  }
                  switch (level4Sequence[roadIndex])
                  {
                  case 0:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadBack[i][j] = t20[i][j];
                      }
                    }
                    break;
                  case 1:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadBack[i][j] = t21[i][j];
                      }
                    }
                    break;
                  case 2:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadBack[i][j] = t22[i][j];
                      }
                    }
                    break;
                  case 3:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadBack[i][j] = t23[i][j];
                      }
                    }
                    break;
                  case 4:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadBack[i][j] = t24[i][j];
                      }
                    }
                    break;
                  case 5:
                    for (int i = 0; i < 10; i++)
                    {
                      for (int j = 0; j < 7; j++)
                      {
                        roadBack[i][j] = t25[i][j];
                      }
                    }
                    break;
                  default:
                    break;
                  }
                  break;
                default:
                  break;
                }
                roadY2 = roadY1 - roadHeight;
              }

              // tile under the player's left and right edge
              int leftColumn = (playerX - startOffset) / tileWidth;
              // Columns under the car's edges: at playerX 80 the left edge is in column 80 / 25 =
              // 3 and the right edge 97 is also in column 3.
              int rightColumn = (playerX + playerWidth - startOffset) / tileWidth;
              // Picks the block that covers the car's front at y 155: with roadY1 at -42 the front
              // block covers it, in row (155 + 42) / 25 = 7.
              if (roadY1 + roadHeight > hitLineY && roadY1 <= hitLineY)
              {
                int row = (hitLineY - roadY1) / tileHeight;
                // On the left half the left-edge column is tested, on the right half the
                // right-edge column, so walls are found on the side the car is nearer to.
                if (playerX <= screenWidth / 2)
                {
                  switch (mission)
                  {
                  case 1:
                    // Open road restores all moves and the full maxSpeed of 12.
                    if (roadFront[row][leftColumn] >= 32)
                    {
                      canMoveLeft = true;
                      canMoveRight = true;
                      canAccelerate = true;
                      canDecelerate = true;
                      smokeVisible = false;
                      maxSpeed = 12;
                      break;
                    }
                    // A wall tile stops the car, blocks steering further into it and acceleration,
                    // and ends any rocket; steering away and braking stay allowed.
                    if (roadFront[row][leftColumn] < 32 && roadFront[row][leftColumn] >= 19)
                    {
                      canMoveLeft = false;
                      canMoveRight = true;
                      canAccelerate = false;
                      canDecelerate = true;
                      speed = 0;
                      smokeVisible = false;
                      if (rocketActive)
                      {
                        rocketActive = false;
                        fireFrame = 1;
                        rocketTimer = 0;
                        rocketGaugeFrame = 1;
                      }
                      break;
                    }
                    // Slow ground shows smoke and caps the speed at 9, unless the rocket is
                    // burning, which keeps its boost.
                    canMoveLeft = true;
                    canMoveRight = true;
                    canAccelerate = true;
                    canDecelerate = true;
                    smokeVisible = true;
                    if (!rocketActive)
                    {
                      maxSpeed = 9;
                      if (speed > maxSpeed)
                      {
                        speed = maxSpeed;
                      }
                    }
                    break;
                  case 2:
                    if (roadFront[row][leftColumn] >= 31)
                    {
                      canMoveLeft = true;
                      canMoveRight = true;
                      canAccelerate = true;
                      canDecelerate = true;
                      smokeVisible = false;
                      maxSpeed = 12;
                      break;
                    }
                    if (roadFront[row][leftColumn] < 31 && roadFront[row][leftColumn] >= 10)
                    {
                      canMoveLeft = false;
                      canMoveRight = true;
                      canAccelerate = false;
                      canDecelerate = true;
                      speed = 0;
                      smokeVisible = false;
                      if (rocketActive)
                      {
                        rocketActive = false;
                        fireFrame = 1;
                        rocketTimer = 0;
                        rocketGaugeFrame = 1;
                      }
                      break;
                    }
                    canMoveLeft = true;
                    canMoveRight = true;
                    canAccelerate = true;
                    canDecelerate = true;
                    smokeVisible = true;
                    if (!rocketActive)
                    {
                      maxSpeed = 9;
                      if (speed > maxSpeed)
                      {
                        speed = maxSpeed;
                      }
                    }
                    break;
                  case 3:
                    // Mission 3 has only open road and walls, and neither branch writes maxSpeed.
                    if (roadFront[row][leftColumn] >= 28)
                    {
                      canMoveLeft = true;
                      canMoveRight = true;
                      canAccelerate = true;
                      canDecelerate = true;
                      smokeVisible = false;
                      break;
                    }
                    if (roadFront[row][leftColumn] < 28)
                    {
                      canMoveLeft = false;
                      canMoveRight = true;
                      canAccelerate = false;
                      canDecelerate = true;
                      speed = 0;
                      smokeVisible = false;
                      if (rocketActive)
                      {
                        rocketActive = false;
                        fireFrame = 1;
                        rocketTimer = 0;
                        rocketGaugeFrame = 1;
                      }
                    }
                    break;
                  case 4:
                    if (roadFront[row][leftColumn] >= 20)
                    {
                      canMoveLeft = true;
                      canMoveRight = true;
                      canAccelerate = true;
                      canDecelerate = true;
                      smokeVisible = false;
                      break;
                    }
                    if (roadFront[row][leftColumn] < 20)
                    {
                      canMoveLeft = false;
                      canMoveRight = true;
                      canAccelerate = false;
                      canDecelerate = true;
                      speed = 0;
                      smokeVisible = false;
                      if (rocketActive)
                      {
                        rocketActive = false;
                        fireFrame = 1;
                        rocketTimer = 0;
                        rocketGaugeFrame = 1;
                      }
                    }
                    break;
                  default:
                    break;
                  }
                }
                else
                {
                  switch (mission)
                  {
                  case 1:
                    // Mirror of the left-half checks, except that a wall blocks moving right
                    // instead of left.
                    if (roadFront[row][rightColumn] >= 32)
                    {
                      canMoveLeft = true;
                      canMoveRight = true;
                      canAccelerate = true;
                      canDecelerate = true;
                      smokeVisible = false;
                      maxSpeed = 12;
                      break;
                    }
                    if (roadFront[row][rightColumn] < 32 && roadFront[row][rightColumn] >= 19)
                    {
                      canMoveLeft = true;
                      canMoveRight = false;
                      canAccelerate = false;
                      canDecelerate = true;
                      speed = 0;
                      smokeVisible = false;
                      if (rocketActive)
                      {
                        rocketActive = false;
                        fireFrame = 1;
                        rocketTimer = 0;
                        rocketGaugeFrame = 1;
                      }
                      break;
                    }
                    canMoveLeft = true;
                    canMoveRight = true;
                    canAccelerate = true;
                    canDecelerate = true;
                    smokeVisible = true;
                    if (!rocketActive)
                    {
                      maxSpeed = 9;
                      if (speed > maxSpeed)
                      {
                        speed = maxSpeed;
                      }
                    }
                    break;
                  case 2:
                    if (roadFront[row][rightColumn] >= 31)
                    {
                      canMoveLeft = true;
                      canMoveRight = true;
                      canAccelerate = true;
                      canDecelerate = true;
                      smokeVisible = false;
                      maxSpeed = 12;
                      break;
                    }
                    if (roadFront[row][rightColumn] < 31 && roadFront[row][rightColumn] >= 10)
                    {
                      canMoveLeft = true;
                      canMoveRight = false;
                      canAccelerate = false;
                      canDecelerate = true;
                      speed = 0;
                      smokeVisible = false;
                      if (rocketActive)
                      {
                        rocketActive = false;
                        fireFrame = 1;
                        rocketTimer = 0;
                        rocketGaugeFrame = 1;
                      }
                      break;
                    }
                    canMoveLeft = true;
                    canMoveRight = true;
                    canAccelerate = true;
                    canDecelerate = true;
                    smokeVisible = true;
                    if (!rocketActive)
                    {
                      maxSpeed = 9;
                      if (speed > maxSpeed)
                      {
                        speed = maxSpeed;
                      }
                    }
                    break;
                  case 3:
                    if (roadFront[row][rightColumn] >= 28)
                    {
                      canMoveLeft = true;
                      canMoveRight = true;
                      canAccelerate = true;
                      canDecelerate = true;
                      smokeVisible = false;
                      break;
                    }
                    if (roadFront[row][rightColumn] < 28)
                    {
                      canMoveLeft = true;
                      canMoveRight = false;
                      canAccelerate = false;
                      canDecelerate = true;
                      speed = 0;
                      smokeVisible = false;
                      if (rocketActive)
                      {
                        rocketActive = false;
                        fireFrame = 1;
                        rocketTimer = 0;
                        rocketGaugeFrame = 1;
                      }
                    }
                    break;
                  case 4:
                    if (roadFront[row][rightColumn] >= 20)
                    {
                      canMoveLeft = true;
                      canMoveRight = true;
                      canAccelerate = true;
                      canDecelerate = true;
                      smokeVisible = false;
                      break;
                    }
                    if (roadFront[row][rightColumn] < 20)
                    {
                      canMoveLeft = true;
                      canMoveRight = false;
                      canAccelerate = false;
                      canDecelerate = true;
                      speed = 0;
                      smokeVisible = false;
                      if (rocketActive)
                      {
                        rocketActive = false;
                        fireFrame = 1;
                        rocketTimer = 0;
                        rocketGaugeFrame = 1;
                      }
                    }
                    break;
                  default:
                    break;
                  }
                }
                // Leaves the driving case so the back block is not tested on the same pass.
                break;
              }

              // Otherwise the back block must cover y 155: with roadY1 at 160 and roadY2 at -90
              // the row is (155 + 90) / 25 = 9.
              int row = (hitLineY - roadY2) / tileHeight;
              if (playerX <= screenWidth / 2)
              {
                switch (mission)
                {
                case 1:
                  if (roadBack[row][leftColumn] >= 32)
                  {
                    canMoveLeft = true;
                    canMoveRight = true;
                    canAccelerate = true;
                    canDecelerate = true;
                    smokeVisible = false;
                    maxSpeed = 12;
                    break;
                  }
                  if (roadBack[row][leftColumn] < 32 && roadBack[row][leftColumn] >= 19)
                  {
                    canMoveLeft = false;
                    canMoveRight = true;
                    canAccelerate = false;
                    canDecelerate = true;
                    speed = 0;
                    smokeVisible = false;
                    if (rocketActive)
                    {
                      rocketActive = false;
                      fireFrame = 1;
                      rocketTimer = 0;
                      rocketGaugeFrame = 1;
                    }
                    break;
                  }
                  canMoveLeft = true;
                  canMoveRight = true;
                  canAccelerate = true;
                  canDecelerate = true;
                  smokeVisible = true;
                  if (!rocketActive)
                  {
                    maxSpeed = 9;
                    if (speed > maxSpeed)
                    {
                      speed = maxSpeed;
                    }
                  }
                  break;
                case 2:
                  if (roadBack[row][leftColumn] >= 31)
                  {
                    canMoveLeft = true;
                    canMoveRight = true;
                    canAccelerate = true;
                    canDecelerate = true;
                    smokeVisible = false;
                    maxSpeed = 12;
                    break;
                  }
                  if (roadBack[row][leftColumn] < 31 && roadBack[row][leftColumn] >= 10)
                  {
                    canMoveLeft = false;
                    canMoveRight = true;
                    canAccelerate = false;
                    canDecelerate = true;
                    speed = 0;
                    smokeVisible = false;
                    if (rocketActive)
                    {
                      rocketActive = false;
                      fireFrame = 1;
                      rocketTimer = 0;
                      rocketGaugeFrame = 1;
                    }
                    break;
                  }
                  canMoveLeft = true;
                  canMoveRight = true;
                  canAccelerate = true;
                  canDecelerate = true;
                  smokeVisible = true;
                  if (!rocketActive)
                  {
                    maxSpeed = 9;
                    if (speed > maxSpeed)
                    {
                      speed = maxSpeed;
                    }
                  }
                  break;
                case 3:
                  if (roadBack[row][leftColumn] >= 28)
                  {
                    canMoveLeft = true;
                    canMoveRight = true;
                    canAccelerate = true;
                    canDecelerate = true;
                    smokeVisible = false;
                    break;
                  }
                  if (roadBack[row][leftColumn] < 28)
                  {
                    canMoveLeft = false;
                    canMoveRight = true;
                    canAccelerate = false;
                    canDecelerate = true;
                    speed = 0;
                    smokeVisible = false;
                    if (rocketActive)
                    {
                      rocketActive = false;
                      fireFrame = 1;
                      rocketTimer = 0;
                      rocketGaugeFrame = 1;
                    }
                  }
                  break;
                case 4:
                  if (roadBack[row][leftColumn] >= 20)
                  {
                    canMoveLeft = true;
                    canMoveRight = true;
                    canAccelerate = true;
                    canDecelerate = true;
                    smokeVisible = false;
                    break;
                  }
                  if (roadBack[row][leftColumn] < 20)
                  {
                    canMoveLeft = false;
                    canMoveRight = true;
                    canAccelerate = false;
                    canDecelerate = true;
                    speed = 0;
                    smokeVisible = false;
                    if (rocketActive)
                    {
                      rocketActive = false;
                      fireFrame = 1;
                      rocketTimer = 0;
                      rocketGaugeFrame = 1;
                    }
                  }
                  break;
                default:
                  break;
                }
              }
              else
              {
                switch (mission)
                {
                case 1:
                  if (roadBack[row][rightColumn] >= 32)
                  {
                    canMoveLeft = true;
                    canMoveRight = true;
                    canAccelerate = true;
                    canDecelerate = true;
                    smokeVisible = false;
                    maxSpeed = 12;
                    break;
                  }
                  if (roadBack[row][rightColumn] < 32 && roadBack[row][rightColumn] >= 19)
                  {
                    canMoveLeft = true;
                    canMoveRight = false;
                    canAccelerate = false;
                    canDecelerate = true;
                    speed = 0;
                    smokeVisible = false;
                    if (rocketActive)
                    {
                      rocketActive = false;
                      fireFrame = 1;
                      rocketTimer = 0;
                      rocketGaugeFrame = 1;
                    }
                    break;
                  }
                  canMoveLeft = true;
                  canMoveRight = true;
                  canAccelerate = true;
                  canDecelerate = true;
                  smokeVisible = true;
                  if (!rocketActive)
                  {
                    maxSpeed = 9;
                    if (speed > maxSpeed)
                    {
                      speed = maxSpeed;
                    }
                  }
                  break;
                case 2:
                  if (roadBack[row][rightColumn] >= 31)
                  {
                    canMoveLeft = true;
                    canMoveRight = true;
                    canAccelerate = true;
                    canDecelerate = true;
                    smokeVisible = false;
                    maxSpeed = 12;
                    break;
                  }
                  if (roadBack[row][rightColumn] < 31 && roadBack[row][rightColumn] >= 10)
                  {
                    canMoveLeft = true;
                    canMoveRight = false;
                    canAccelerate = false;
                    canDecelerate = true;
                    speed = 0;
                    smokeVisible = false;
                    if (rocketActive)
                    {
                      rocketActive = false;
                      fireFrame = 1;
                      rocketTimer = 0;
                      rocketGaugeFrame = 1;
                    }
                    break;
                  }
                  canMoveLeft = true;
                  canMoveRight = true;
                  canAccelerate = true;
                  canDecelerate = true;
                  smokeVisible = true;
                  if (!rocketActive)
                  {
                    maxSpeed = 9;
                    if (speed > maxSpeed)
                    {
                      speed = maxSpeed;
                    }
                  }
                  break;
                case 3:
                  if (roadBack[row][rightColumn] >= 28)
                  {
                    canMoveLeft = true;
                    canMoveRight = true;
                    canAccelerate = true;
                    canDecelerate = true;
                    smokeVisible = false;
                    break;
                  }
                  if (roadBack[row][rightColumn] < 28)
                  {
                    canMoveLeft = true;
                    canMoveRight = false;
                    canAccelerate = false;
                    canDecelerate = true;
                    speed = 0;
                    smokeVisible = false;
                    if (rocketActive)
                    {
                      rocketActive = false;
                      fireFrame = 1;
                      rocketTimer = 0;
                      rocketGaugeFrame = 1;
                    }
                  }
                  break;
                case 4:
                  if (roadBack[row][rightColumn] >= 20)
                  {
                    canMoveLeft = true;
                    canMoveRight = true;
                    canAccelerate = true;
                    canDecelerate = true;
                    smokeVisible = false;
                    break;
                  }
                  if (roadBack[row][rightColumn] < 20)
                  {
                    canMoveLeft = true;
                    canMoveRight = false;
                    canAccelerate = false;
                    canDecelerate = true;
                    speed = 0;
                    smokeVisible = false;
                    if (rocketActive)
                    {
                      rocketActive = false;
                      fireFrame = 1;
                      rocketTimer = 0;
                      rocketGaugeFrame = 1;
                    }
                  }
                  break;
                default:
                  break;
                }
              }
              break;
            }
            }
            break;

          default:
            break;
          }

          // Input is handled after the update, and keyCooldown counts down after it, which is why
          // a cooldown of 1 blocks no passes.
          if (keyHeld)
          {
            processInput();
          }
          if (keyCooldown > 0)
          {
            keyCooldown--;
          }
          // frameCounter wraps to 0 after 9999, which briefly shifts the 18-pass countdown rhythm.
          if (frameCounter < 9999)
          {
            frameCounter++;
          }
          else
          {
            frameCounter = 0;
          }
          // Shows the frame drawn by renderFrame this pass, then waits tickInterval milliseconds
          // before the next pass.
          flushGraphics();
          Thread.sleep(tickInterval);
        }
      }
    }
    catch (InterruptedException e)
    {
    }
    // Reached when the loop ends, by Quit or by an interrupt during sleep.
    midlet.showExitAd();
  }

  /**
   * Only records the key; the action happens on the next loop pass through processInput.
   */
  public final void keyPressed(int key)
  {
    keyHeld = true;
    lastKey = key;
  }

  /**
   * Keeps lastKey and only stops the repeats.
   */
  public final void keyReleased(int key)
  {
    keyHeld = false;
  }

  /**
   * Reads lastKey according to screenState; most branches act only when keyCooldown is 0 and then
   * set a new cooldown, while driving keys use 0 or 1 so they repeat every pass.
   */
  private final void processInput()
  {
    switch (screenState)
    {
    case stateLevelSelect:
      if (keyCooldown == 0)
      {
        switch (lastKey)
        {
        // Going back frees the level select images and reloads the menu on its next pass.
        case keyBack:
          keyCooldown = 8;
          needsInit = true;
          screenState = stateMenu;
          levelSelectImage = null;
          levelRoundImage = null;
          levelArrowsImage = null;
          levelTargetImage = null;
          break;
        // Starting a mission clears the run's scores, so a run counts only missions won in a row
        // from this mission.
        case keySelect:
        case keyFire:
        case '5':
          keyCooldown = 8;
          needsInit = true;
          screenState = stateGame;
          missionScores = new int[] {0, 0, 0, 0};
          levelSelectImage = null;
          levelRoundImage = null;
          levelArrowsImage = null;
          levelTargetImage = null;
          break;
        case keyRight:
        case '6':
          keyCooldown = 10;
          rightHighlight = true;
          // Stepping right past the highest unlocked mission wraps to 1: with 3 unlocked, mission
          // 3 goes to 1.
          if (mission > unlockedMissions - 1)
          {
            mission = 1;
            break;
          }
          mission++;
          break;
        case keyLeft:
        case '4':
          keyCooldown = 10;
          leftHighlight = true;
          // Stepping left from mission 1 wraps to the highest unlocked mission.
          if (mission < 2)
          {
            mission = unlockedMissions;
            break;
          }
          mission--;
          break;
        default:
          break;
        }
      }
      break;

    case stateGame:
      if (keyCooldown == 0)
      {
        // After a failure only retry and quit work. Retry frees the level images and sets
        // needsInit, so the next render reloads the same mission through loadImages.
        if (missionPhase == 2)
        {
          switch (lastKey)
          {
          case keyBack: // retry
            keyCooldown = 10;
            needsInit = true;
            releaseLevelImages();
            break;
          case keySelect: // quit
            keyCooldown = 10;
            // Quit stops the music and empties all object lists before the menu reloads.
            if (soundOn)
            {
              musicPlayer.stop(0);
            }
            if (roadItems.size() != 0)
            {
              roadItems.removeAllElements();
            }
            if (npcCars.size() != 0)
            {
              npcCars.removeAllElements();
            }
            if (pickups.size() != 0)
            {
              pickups.removeAllElements();
            }
            needsInit = true;
            screenState = stateMenu;
            releaseLevelImages();
            break;
          default:
            break;
          }
          break;
        }
        switch (lastKey)
        {
        // Pause can be opened from any mission phase except failed.
        case keySelect:
          keyCooldown = 10;
          screenState = statePause;
          pauseCursor = 0;
          break;
        case keyBrake:
        case '8':
          // Braking uses no cooldown, so holding the key lowers the speed by one every pass until
          // 0; it does nothing while the rocket burns.
          if (!rocketActive && canDecelerate)
          {
            keyCooldown = 0;
            if (speed > 0)
            {
              speed--;
            }
          }
          break;
        case keyRight:
        case '6':
          // Steering moves 5 px per pass while held, unless the tile checks have blocked that
          // side.
          if (canMoveRight)
          {
            keyCooldown = 0;
            playerX += 5;
          }
          break;
        case keyLeft:
        case '4':
          if (canMoveLeft)
          {
            keyCooldown = 0;
            playerX -= 5;
          }
          break;
        case keyAccelerate:
        case '2':
          if (canAccelerate)
          {
            // Acceleration adds one per pass up to maxSpeed; a cooldown of 1 blocks no passes.
            keyCooldown = 1;
            if (speed < maxSpeed)
            {
              speed++;
            }
          }
          break;
        case '3':
          if (canActivateRocket)
          {
            // Firing saves the current speed and sets 15, above any maxSpeed. hasRocket becomes 0,
            // so the next rocket needs a type 5 road item.
            keyCooldown = 3;
            if (hasRocket == 1 && !rocketActive)
            {
              hasRocket = 0;
              savedSpeed = speed;
              speed = 15;
              rocketActive = true;
            }
          }
          break;
        case '5':
          // During the READY intro '5' skips straight to driving. While driving it puts the car
          // back at x 80 and stops it, with a short cooldown.
          if (missionPhase == 0)
          {
            missionPhase = 3;
            canActivateRocket = true;
            canMoveRight = true;
            canMoveLeft = true;
            canDecelerate = true;
            canAccelerate = true;
            break;
          }
          keyCooldown = 5;
          playerX = 80;
          speed = 0;
          break;
        default:
          break;
        }
      }
      break;

    case stateMenu:
      switch (menuState)
      {
      case 0:
        if (keyCooldown == 0)
        {
          switch (lastKey)
          {
          case keySelect:
          case keyFire:
          case '5':
            keyCooldown = 10;
            switch (menuCursor)
            {
            // Starting frees the menu backgrounds and opens level select with needsInit, so its
            // images load on the next pass.
            case menuStart:
              needsInit = true;
              screenState = stateLevelSelect;
              menuState = 0;
              menuCursor = menuStart;
              menuBackground = null;
              buttonImage = null;
              aboutBackground = null;
              panelBackground = null;
              break;
            case menuSound:
              // Only flips the flag. It is saved with the next saveProgress, and the mission start
              // and pause code read it before calling the music player.
              soundOn = !soundOn;
              break;
            case menuHelp:
              menuState = 2;
              break;
            case menuAbout:
              menuState = 3;
              break;
            case menuScores:
              menuState = 1;
              break;
            case menuQuit:
              // Setting exitRequested ends the run loop after the current pass.
              System.gc();
              exitRequested = true;
              break;
            default:
              break;
            }
            break;
          // Moving down past Quit wraps to Start, and moving up from Start wraps to Quit.
          case keyBrake:
          case '8':
            keyCooldown = 10;
            if (menuCursor == menuQuit)
            {
              menuCursor = menuStart;
              break;
            }
            menuCursor++;
            break;
          case keyAccelerate:
          case '2':
            keyCooldown = 10;
            if (menuCursor == menuStart)
            {
              menuCursor = menuQuit;
              break;
            }
            menuCursor--;
            break;
          default:
            break;
          }
        }
        break;

      case 1: // high scores
        if (keyCooldown == 0 && lastKey == keyBack)
        {
          keyCooldown = 8;
          menuState = 0;
        }
        break;

      case 2: // help
        if (keyCooldown == 0)
        {
          switch (lastKey)
          {
          case keyBack:
            keyCooldown = 8;
            menuState = 0;
            break;
          case keyBrake:
          case '8':
            // Help pages wrap in both directions: forward from page 3 goes to 0, and back from 0
            // goes to 3.
            keyCooldown = 10;
            if (helpPage >= 3)
            {
              helpPage = 0;
              break;
            }
            helpPage++;
            break;
          case keyRight:
          case '6':
            keyCooldown = 10;
            if (helpPage >= 3)
            {
              helpPage = 0;
              break;
            }
            helpPage++;
            break;
          case keyLeft:
          case '4':
            keyCooldown = 10;
            if (helpPage <= 0)
            {
              helpPage = 3;
              break;
            }
            helpPage--;
            break;
          case keyAccelerate:
          case '2':
            keyCooldown = 10;
            if (helpPage <= 0)
            {
              helpPage = 3;
              break;
            }
            helpPage--;
            break;
          default:
            break;
          }
        }
        break;

      case 3: // about
        if (keyCooldown == 0 && lastKey == keyBack)
        {
          keyCooldown = 8;
          menuState = 0;
        }
        break;

      default:
        break;
      }
      break;

    case statePause:
      if (keyCooldown == 0)
      {
        if (!inHelp)
        {
          switch (lastKey)
          {
          // Back resumes the game directly.
          case keyBack:
            keyCooldown = 3;
            screenState = stateGame;
            break;
          case keySelect:
          case keyFire:
          case '5':
            keyCooldown = 10;
            switch (pauseCursor)
            {
            case 0:
              screenState = stateGame;
              break;
            case 1:
              // Unlike the main menu, the pause menu calls stop(0) or play(0) on the music player
              // when it changes the sound setting.
              if (soundOn)
              {
                soundOn = false;
                musicPlayer.stop(0);
                break;
              }
              soundOn = true;
              musicPlayer.play(0);
              break;
            case 2:
              inHelp = true;
              break;
            case 3:
              // Quitting from pause clears the object lists, drops the pause images so pause
              // reloads them next time, frees the level images and reloads the menu.
              if (soundOn)
              {
                musicPlayer.stop(0);
              }
              if (roadItems.size() != 0)
              {
                roadItems.removeAllElements();
              }
              if (npcCars.size() != 0)
              {
                npcCars.removeAllElements();
              }
              if (pickups.size() != 0)
              {
                pickups.removeAllElements();
              }
              pauseImage = null;
              pauseCursorImage = null;
              soundIconPauseImage = null;
              needsInit = true;
              screenState = stateMenu;
              releaseLevelImages();
              break;
            default:
              break;
            }
            break;
          case keyBrake:
          case '8':
            keyCooldown = 10;
            // The pause cursor stops at rows 0 and 3 instead of wrapping.
            if (pauseCursor < 3)
            {
              pauseCursor++;
              break;
            }
            pauseCursor = 3;
            break;
          case keyAccelerate:
          case '2':
            keyCooldown = 10;
            if (pauseCursor > 0)
            {
              pauseCursor--;
              break;
            }
            pauseCursor = 0;
            break;
          default:
            break;
          }
          break;
        }
        switch (lastKey)
        {
        // Back from pause help returns to the pause menu, keeping the help page for the next
        // visit.
        case keyBack:
          keyCooldown = 5;
          inHelp = false;
          break;
        case keyBrake:
        case '8':
          keyCooldown = 10;
          if (helpPage >= 3)
          {
            helpPage = 0;
            break;
          }
          helpPage++;
          break;
        case keyRight:
        case '6':
          keyCooldown = 10;
          if (helpPage >= 3)
          {
            helpPage = 0;
            break;
          }
          helpPage++;
          break;
        case keyLeft:
        case '4':
          keyCooldown = 10;
          if (helpPage <= 0)
          {
            helpPage = 3;
            break;
          }
          helpPage--;
          break;
        case keyAccelerate:
        case '2':
          keyCooldown = 10;
          if (helpPage <= 0)
          {
            helpPage = 3;
            break;
          }
          helpPage--;
          break;
        default:
          break;
        }
      }
      break;

    default:
      break;
    }
  }
}
