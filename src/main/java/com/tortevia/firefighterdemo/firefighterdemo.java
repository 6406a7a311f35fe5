/*
 * Runs a turn-based wildfire game as one Android Activity: gameMap cells hold ground, trees,
 * houses and fire state, and the player spends bulldozer, water-drop and backfire charges on a
 * chosen tile before ending a turn, when fire spreads with the wind. A background thread ticks
 * every 50 ms and posts work to the UI thread, which rebuilds the map bitmaps when reDraw is set
 * and invalidates View2, whose onDraw paints the screen for the current State. SetMode switches
 * between splash, help, play, high scores and game over, swapping the shared levelArt sheet.
 * MakeRects must run before play drawing, and BuildDataStuff before SetMode(GAMEON).
 */
package com.tortevia.firefighterdemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

/**
 * Apart from the tick counters that myThread changes itself, every field here is read and written
 * on the UI thread, both by input callbacks and by the Runnables that myThread posts.
 */
public class firefighterdemo extends Activity {
	/**
	 * Held for the screen while the activity is in front: acquired in onCreate and onResume,
	 * released in onPause.
	 */
	private PowerManager.WakeLock mWakeLock;

	/**
	 * While true, each dig, water drop and backfire also spends one of the MaxDig, MaxDrop and
	 * MaxFire caps, and the splash and game-over screens show the DemoStr lines and the DemoBuy
	 * badge.
	 */
	boolean DEMO = true;

	private Vibrator mVibrator;
	/**
	 * Filled from display metrics in onCreate and onConfigurationChanged, then replaced by the
	 * canvas size on every onDraw; DrawBMP and the pinch zoom divide these by tileSize to count
	 * the visible tiles.
	 */
	int ScreenHeight, ScreenWidth;
	/**
	 * Integer fractions of the screen size set by PositionScreen and used to place menus, text and
	 * the wind icons; tenX also sets the drag panning step and tenY the pinch zoom unit.
	 */
	int halfX, halfY, thirdX, thirdY, qtrX, qtrY, fifthX, fifthY, tenX, tenY, twentyX,
			twentyY;
	int mapx, mapy;
	AbsoluteLayout theLayout;
	String title;
	int titleX, titleY, titleYY;
	int EMPTY = 0;

	int first = 0;

	View2 mView;
	myThread theThread = null;
	/**
	 * Loop condition of myThread; onDestroy clears it, so the thread ends after its current sleep
	 * and post.
	 */
	boolean _run = true;
	int QuitNow = 0;

	/**
	 * A sound key to play on the next UI tick; any value above 0 is played once and then reset to
	 * 0.
	 */
	private int NextMP3 = 0;

	/**
	 * Shared by Rand and RandNZ, so every random map, wind and flicker choice comes from one
	 * sequence.
	 */
	private static final Random RNG = new Random();

	/**
	 * Keys into soundPoolMap for playSound; initSounds loads a sample for boink, lvlstart, dozer,
	 * planes, nocando, lfire and ftruck.
	 */
	public static final int boink = 1;
	public static final int hit = 2;
	public static final int lvlstart = 3;
	public static final int motor = 4;
	public static final int dozer = 5;
	public static final int planes = 6;
	public static final int nocando = 7;
	public static final int lfire = 8;
	public static final int ftruck = 9;

	/**
	 * Demo caps: while DEMO is set each use lowers one, and CheckButtons ends the game once it
	 * drops below 1, so the tenth dig, the fifth drop or the twentieth backfire is the last.
	 * NewGame restores them.
	 */
	int MaxDig = 10;
	int MaxDrop = 5;
	int MaxFire = 20;

	int nextim = 0;
	int Going = 0;

	/**
	 * Sets both the number of fires MakeLevel lights and how long fires burn: starting fires get
	 * Difficulty + 2 steps and spread fires Difficulty + 1.
	 */
	int Difficulty = 1;
	/**
	 * myWindDir indexes dirs and runs 0 to 8; myWindSpeed indexes winds and runs 0 to 6. TakeTurn
	 * draws both at random after spreading, so the HUD shows the wind for the coming turn.
	 */
	int myWindDir = 0;
	int myWindSpeed = 3;

	int score = 0;
	int levelblobs = 0;

	/**
	 * Values for State, PrevMode and MenuUp; NOTHING also serves as the empty value of DoThis,
	 * ontopType and ontopArtIdx.
	 */
	int NOTHING = 0;
	int GAMEON = 1;
	int SPLASH = 2;
	int GAMEOVER = 4;
	int HISCORE = 6;
	int DEMODONE = 7;
	int SHOWINST = 8;

	/**
	 * Action kinds kept in DoThis, the last action used, which picks the cursor icon, and in
	 * Animated, which picks the sprite AdvanceAnimation moves.
	 */
	int DOCHOP = 1;
	int DOWATER = 2;
	int DOBFIRE = 3;

	int PrevMode = 0;
	int DoThis = NOTHING;

	int Level = 1;
	/**
	 * State starts as SPLASH, so SetMode(SPLASH) in onCreate also records SPLASH as PrevMode.
	 */
	int State = SPLASH;

	int want2goX = 0, want2goY = 0;
	int timeSpent = 0;

	private int _playbackFile = 0;

	Bitmap map = null;
	Bitmap map2 = null;
	int MaxCurLevel = 0;

	/**
	 * Values of location.state. Bulldozed cells are BURNED as well, which is what keeps fire out
	 * of them.
	 */
	int NORMAL = 0, BURNING = 1, BURNED = 2;
	int artW = 10, artH = 10;
	int portionX = 32, portionY = 24;

	BitmapFactory.Options opts = new BitmapFactory.Options();
	Matrix mat = new Matrix();
	boolean retracting = false;

	/**
	 * gameMap always has 100 by 100 cells, but only the top-left GameX by GameY block is played:
	 * 20 by 20 at level 1 and one more each way per level, capped at these sizes.
	 */
	int MAXMAPX = 100;
	int MAXMAPY = 100;
	int GameX = 20;
	int GameY = 20;

	boolean firstRun = true;
	/**
	 * All 100 slots are saved and loaded, AddScore ranks into the first 81, and the HISCORE screen
	 * lists the first 20.
	 */
	int[] hiScores = new int[100];
	float tScaleX = 1.0f;
	float tScaleY = 1.0f;

	float divX = 1.0f;
	float divY = 1.0f;

	String DemoStr = "";
	String DemoStr2 = "";

	Bitmap levelArt = null;

	int flapNum = 0;

	Paint bitPaint = new Paint();
	Paint cpaint = new Paint();
	Paint dpaint = new Paint();
	android.graphics.Bitmap.Config cfg;

	boolean Dying = false;

	boolean ShowInst = false;

	Rect buy = new Rect();

	String workdir = "";
	int maxX = 0, maxY = 0;

	boolean CanUpdate = true;
	int Menu1X = 0, Menu1Y = 0;

	float physX = 1.0f, physY = 1.0f;

	/**
	 * One map cell. groundArtIdx is 0 for grass, 1 for bulldozed dirt and 2 for burned ground;
	 * ontopType is TREE, HOUSE or NOTHING, with ontopArtIdx indexing trees or houses; state is
	 * NORMAL, BURNING or BURNED; step counts the turns a burning cell has left, and 6 marks a cell
	 * lit during the current turn.
	 */
	public class location {
		int groundType;
		int groundArtIdx;

		int ontopArtIdx;
		int ontopType;
		int fuel;

		Rect loc;
		int state;
		int step;

		int width;
		int height;

	}

	/**
	 * Holds nulls until BuildDataStuff gives every slot a location; MakeLevel walks all 100 by 100
	 * slots, so it must come after.
	 */
	location[][] gameMap = new location[MAXMAPX][MAXMAPY];

	int MAXTREES = 32;
	int MAXHOUSES = 12;
	int MAXSMOKES = 4;
	int MAXFLAMES = 3;
	int MAXWDUMPS = 2;
	int TREE = 1;
	int HOUSE = 2;
	int LAKE = 3;
	int ROADX = 4;
	int ROADY = 5;
	int ROADI = 6;
	/**
	 * Source rectangles in the levelArt sprite sheet, filled by MakeRects. Each MAX constant must
	 * match the number of entries MakeRects fills, because the map and the flame drawing pick
	 * indices with Rand of that constant.
	 */
	Rect trees[] = new Rect[MAXTREES];
	Rect houses[] = new Rect[MAXHOUSES];
	Rect smoke[] = new Rect[MAXSMOKES];
	Rect flames[] = new Rect[MAXFLAMES];
	Rect wdumps[] = new Rect[MAXWDUMPS];

	Rect dirt = new Rect(), burned = new Rect(), grass = new Rect(), plane = new Rect(),
			bulldozer = new Rect(), roadX = new Rect(), roadY = new Rect(),
			blank = new Rect(), box = new Rect(), sDozer = new Rect();

	/**
	 * Nine wind-direction icons, one for each value Rand(MAXDIRS) can give myWindDir.
	 */
	int MAXDIRS = 9;
	Rect[] dirs = new Rect[MAXDIRS];

	/**
	 * Seven speed icons, one for each value Rand(WINDSPEEDS) can give myWindSpeed.
	 */
	int WINDSPEEDS = 7;
	Rect[] winds = new Rect[WINDSPEEDS];

	int GAMEOPTIONS = 1;
	int TURNOPTIONS = 2;
	/**
	 * Which overlay is open during play; CheckButtons toggles it from taps on the two bars and
	 * closes it after an action.
	 */
	int MenuUp = NOTHING;
	Rect gameOpts = new Rect(), gameOptDest = new Rect(), turnOpts = new Rect(),
			turnOptDest = new Rect(), grey = new Rect();

	/**
	 * Icon source rectangles in the sheet for the menu entries; the d-prefixed rectangles below
	 * are where onDraw last placed them on screen.
	 */
	Rect rNewGame = new Rect();
	Rect rHighScore = new Rect();
	Rect rHelp = new Rect();
	Rect rExit = new Rect();
	Rect rTurn = new Rect();
	Rect rDig = new Rect();
	Rect rWater = new Rect();
	Rect rBFire = new Rect();

	/**
	 * Charges the player can spend now; TakeTurn adds one whenever the matching counter below runs
	 * out.
	 */
	int NumDig = 0;
	int NumWater = 0;
	int NumBFire = 0;

	/**
	 * Subtracted from the tapped slot in point2Loc; DrawBMP sets both to 0 at the start of every
	 * render.
	 */
	int BeginX = 0, BeginY = 0;

	/**
	 * Turns left until the next charge of each kind; TakeTurn counts them down once per turn.
	 */
	int DigCtr = 0;
	int WaterCtr = 0;
	int BFireCtr = 0;

	/**
	 * Screen rectangles of the menu rows, written by onDraw when a menu is shown and hit-tested by
	 * CheckButtons, so a row responds only after its menu has been drawn once.
	 */
	Rect dNewGame = new Rect();
	Rect dHighScore = new Rect();
	Rect dHelp = new Rect();
	Rect dExit = new Rect();
	Rect dTurn = new Rect();
	Rect dDig = new Rect();
	Rect dWater = new Rect();
	Rect dBFire = new Rect();

	int spDraw = -10;
	int AnimatePlane = -100;
	Rect pAction = new Rect();
	boolean Moving = false;

	/**
	 * Bar thickness in inches passed to minX for the closed menu bars: a quarter inch, or half an
	 * inch on screens wider than 6 or taller than 4 inches.
	 */
	float tbw = 0.25f;

	/**
	 * The two full-screen photos cross-faded behind the splash, high-score and game-over screens;
	 * NewFimage and NewGimage replace one at a time, and alph1 and alph2 are their alphas.
	 */
	Bitmap fimage = null, fimage2 = null;
	int alph1 = 128, alph2 = 128;

	/**
	 * Frame numbers 1 to 4 for the animated title strips, each frame a row 129 pixels tall in the
	 * sheet.
	 */
	int lframe = 1, sframe = 1;
	boolean firstTime = false;

	/**
	 * rDemo covers all of DemoBuy; rDemoDest is where onDraw last put the badge and where
	 * onTouchEvent tests for a tap on it.
	 */
	Rect rDemo = new Rect();
	Rect rDemoDest = new Rect();
	Bitmap DemoBuy = null;
	/**
	 * Set by DrawBMP when any visible cell is burning.
	 */
	boolean haveFire = false;

	/**
	 * Pixel size of one tile on screen; the pinch zoom keeps it between 20 and 128.
	 */
	float zoom = 1.0f;
	int tileSize = 64;
	int tileDefault = 64;
	Rect zoomTile = new Rect();
	/**
	 * Whole tiles that fit on screen at tileSize; DrawBMP draws one or two more to cover partial
	 * tiles.
	 */
	int tilesX = 1, tilesY = 1;
	/**
	 * The map cell drawn in the top-left tile slot; panning can make these negative or push them
	 * past the map, so up to half a screen of blank tiles shows.
	 */
	int startX = 1, startY = 1;

	int windX = 0, windY = 0;
	Rect[] sFlame = new Rect[2];
	Rect sTrees = new Rect();
	Rect sSky = new Rect();
	Rect sFire = new Rect();
	Rect sFighter = new Rect();
	Rect sTortevia = new Rect();
	Rect sLoading = new Rect();
	Rect sCow = new Rect();

	/**
	 * MaxLevelScore totals the value of every map built in this game; CurLevelScore is the budget
	 * left for the current level, and MaxCurLevel is that budget when the level began, used to
	 * colour the score text.
	 */
	int MaxLevelScore = 0;
	int CurLevelScore = 0;

	int helpnum = 1;

	Rect dest = new Rect();
	Rect source = new Rect();
	int numDrawn = 0;
	Rect tDest = new Rect();
	Rect mapRect = new Rect();

	/**
	 * Alternated to pick which of two bitmaps is drawn or replaced; flipping it each frame between
	 * map and map2 makes the flames flicker.
	 */
	int vOfs = 0;
	boolean flipflop = true;

	/**
	 * messageCtr is both the text alpha and its baseline y: DoMessage sets 255 and onDraw lowers
	 * it by 8 per frame, so a message rises and fades over 32 frames (255, 247, ... 7).
	 */
	String message = "";
	int messageCtr = 0;

	/**
	 * Filled once by MakeMovePaths; entry i uses i as radians, so the values lie within about
	 * -1.41 to 1.41.
	 */
	int MAXMOVES = 360;
	float[] movesX = new float[MAXMOVES], movesY = new float[MAXMOVES];

	/**
	 * Size of the last canvas drawn; 100 until the first onDraw.
	 */
	int canvasX = 100;
	int canvasY = 100;

	/**
	 * Action sprite animation: AnimateX/Y is the position, AnimateXX/YY the move per frame,
	 * AnimateSizeX/Y the size and AnimateSX/SY its change per frame while StepSS lasts, and
	 * StepAnimate the frames left before Animating clears.
	 */
	boolean Animating = false;
	int Animated = 0;
	int AnimateX = 0, AnimateY = 0;
	int AnimateSizeX = 0, AnimateSizeY = 0;
	int AnimateXX = 0, AnimateYY = 0;
	int AnimateSX = 0, AnimateSY = 0;
	int StepSS = 0, StepAnimate = 0;
	int TargetX = 0;

	int pinchxstart = 0, pinchystart = 0, pinchxend = 0,
			pinchyend = 0;

	/**
	 * Start of the current drag; it moves to the latest finger point each time panning shifts the
	 * view by a whole step, so leftover movement under one step carries over.
	 */
	int mStartX = 0, mStartY = 0, mEndX = 0, mEndY = 0;

	int pointX = 0, pointY = 0; // in game terms, not pixel terms

	float scalemx, scalemy;

	/**
	 * Finger-down and finger-up points of a single-finger gesture.
	 */
	Point spt1 = new Point(), spt2 = new Point();
	int vectorX = 0, vectorY = 0;
	/**
	 * Finger distance when a pinch began; zoom applies only while it is above 1, and pointer-up
	 * events set it to 0.
	 */
	int StartDist = 1;
	int CurDist = 1;
	long downTime = 0, upTime = 0, difTime = 0;
	int velocity = 0;
	int moveX = 0, moveXX = 1;

	int partDeath = 8;

	/**
	 * Set while a posted tick runs; a tick that finds it set skips all its work.
	 */
	boolean DrawingNow = false;

	/**
	 * Sets up the window, wake lock, screen metrics, bitmaps, sounds, sprite rectangles and high
	 * scores, enters the splash mode and only then starts the tick thread.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window win = getWindow();
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// A dim-screen lock keeps the display on during play; ON_AFTER_RELEASE keeps it lit a
		// little while after the lock is let go.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, "My Tag");
		// Not counted, so that onResume's acquire adds nothing to this one and onPause's release
		// lets the screen sleep.
		mWakeLock.setReferenceCounted(false);
		mWakeLock.acquire();

		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		ScreenHeight = dm.heightPixels;
		ScreenWidth = dm.widthPixels;

		// Pixels per inch on each axis, which minX uses to cap on-screen sizes to a physical
		// length.
		physX = dm.xdpi;
		physY = dm.ydpi;

		PositionScreen();

		cpaint.setAlpha(90);
		dpaint.setAlpha(220);

		// Resources are decoded at their stored pixel size rather than scaled for screen density,
		// so the fixed pixel rectangles in MakeRects land on the right parts of each sheet.
		opts.inScaled = false;

		cfg = Bitmap.Config.ARGB_8888;

		mat.postRotate(0);

		// Screen size in inches; for example 1280 pixels at 160 dpi is 8 inches, which selects the
		// wider 0.5-inch bars below.
		mx = ScreenWidth / dm.xdpi;
		my = ScreenHeight / dm.ydpi;

		tbw = 0.25f;

		if (mx > 6.0f || my > 4.0f) {
			tbw = 0.5f;
		}

		tx = ScreenWidth / 20;
		ty = ScreenHeight / 20;

		mat.preScale(mx, my);

		MakeMovePaths();

		StartDemo();

		// Must run before any playSound, since MakeLevel and loadHelp play sounds through
		// soundPool.
		initSounds();

		// A blank ARGB bitmap of screen size is copied twice so that map and map2 are mutable
		// bitmaps DrawBMP can draw into through a Canvas; the source is freed right after.
		temp = Bitmap.createBitmap(ScreenWidth, ScreenHeight, cfg);
		map = temp.copy(cfg, true);
		map2 = temp.copy(cfg, true);
		temp.recycle();
		temp = null;
		mView = new View2(this);

		setContentView(mView);

		// Placeholder backgrounds; SetMode(SPLASH) replaces them through NewFimage, which recycles
		// the old bitmap first.
		fimage = BitmapFactory.decodeResource(getResources(), R.drawable.zip, opts);
		fimage2 = BitmapFactory.decodeResource(getResources(), R.drawable.zip, opts);
		DemoBuy = BitmapFactory.decodeResource(getResources(), R.drawable.demobuy,
				opts);

		// Source rectangle for the whole badge, with right and bottom one pixel inside the bitmap
		// edge.
		rDemo.top = 0;
		rDemo.left = 0;
		rDemo.right = DemoBuy.getWidth() - 1;
		rDemo.bottom = DemoBuy.getHeight() - 1;

		// Run again so the fractions reflect ScreenWidth and ScreenHeight as they stand now.
		PositionScreen();

		// Makes two nested directories under external storage for the high-score file; mkdir just
		// returns false when one already exists.
		workdir = Environment.getExternalStorageDirectory() + "/tcow";
		new File(workdir).mkdir();
		workdir += "/ff";
		new File(workdir).mkdir();
		ShowInst = false;

		// Must follow workdir. A missing file sets firstTime, which makes the first tap on the
		// splash open the help pages instead of a game.
		LoadHiScores();
		// Fills every sprite rectangle; until then the arrays hold nulls and any play drawing
		// would fail.
		MakeRects();

		LoadGame();

		ShowInst = true;

		// SetMode(SPLASH) below recycles this and loads the splash sheet, so it only keeps
		// levelArt non-null in between.
		levelArt = BitmapFactory.decodeResource(getResources(), R.drawable.gameover, opts);

		fimage2 = BitmapFactory.decodeResource(getResources(), R.drawable.zip, opts);

		fimage = BitmapFactory.decodeResource(getResources(), R.drawable.zip, opts);

		// Loads the splash sheet and two random backgrounds and sets the demo text.
		SetMode(SPLASH);

		alph1 = 128;
		alph2 = 128;

		// Started last, so its first tick finds the view, the bitmaps and levelArt ready.
		theThread = new myThread();
		theThread.start();

	}

	/**
	 * Starts a game: score 0, level 1 on a 20x20 area with a new budget. The argument is not used.
	 */
	void LoadLevel(int Level) {
		// score is cleared before MakeLevel, whose first step files score as a high score; 0 only
		// ranks above a stored score that is negative.
		score = 0;
		this.Level = 1;
		GameX = 20;
		GameY = 20;
		MaxLevelScore = 0;
		MakeLevel(1);

		// DrawBMP renders only in GAMEON; both callers, SetMode(GAMEON) and NewGame during play,
		// run with State already set to it.
		DrawBMP();
	}

	/**
	 * Returns the smaller of scrChunk pixels and the given inches converted with physX. With tenX
	 * 128 and 160 dpi, minX(tenX, 0.25f) gives 40; on a small, dense screen the screen fraction
	 * wins instead.
	 */
	int minX(int scrChunk, float inches) {
		int retVal = scrChunk;

		if ((int) (physX * inches) < scrChunk) {
			retVal = (int) (physX * inches);
		}

		return retVal;
	}

	/**
	 * Turns myWindDir into a unit step in windX and windY, with y growing downward: 0 is up, 2
	 * right, 4 down, 6 left and the odd values below 7 diagonals. 7 picks each axis from -1 to 1
	 * at random, and 8 leaves the previous values.
	 */
	void SetWindDir() {
		if (myWindDir == 0) {
			windX = 0;
			windY = -1;
		}

		if (myWindDir == 1) {
			windX = -1;
			windY = -1;
		}

		if (myWindDir == 2) {
			windX = 1;
			windY = 0;
		}

		if (myWindDir == 3) {
			windX = 1;
			windY = 1;
		}

		if (myWindDir == 4) {
			windX = 0;
			windY = 1;
		}

		if (myWindDir == 5) {
			windX = -1;
			windY = 1;
		}

		if (myWindDir == 6) {
			windX = -1;
			windY = 0;
		}
		if (myWindDir == 7) {
			windX = Rand(3) - 1;
			windY = Rand(3) - 1;
		}
	}

	/**
	 * Charges both score and the level budget for a cell being lost: 10 for a tree, 40 for a house
	 * and 2 more when the ground is grass, so a tree on grass costs 12. Callers run it before
	 * clearing the cell, so ontopType still names what is lost. A budget below 0 ends the game,
	 * and SetMode ignores a repeated GAMEOVER.
	 */
	void SubtractScore(int x, int y) {
		if (gameMap[x][y].ontopType == TREE) {

			score -= 10;
			CurLevelScore -= 10;
		}

		if (gameMap[x][y].ontopType == HOUSE) {
			score -= 40;
			CurLevelScore -= 40;
		}

		if (gameMap[x][y].groundArtIdx == 0) {
			score -= 2;
			CurLevelScore -= 2;
		}

		if (CurLevelScore < 0) {
			SetMode(GAMEOVER);
		}

	}

	/**
	 * With a budget under 1 only the message is shown. Otherwise the level is won when no cell in
	 * the play area is burning: the area grows by one cell each way, for example 20 by 20 to 21 by
	 * 21, and MakeLevel builds a new map.
	 */
	void CheckGameOver() {
		boolean levelOver = true;

		if (CurLevelScore < 1) {
			DoMessage("Game Over");
		} else {

			for (int x = 0; x < GameX; x++) {
				for (int y = 0; y < GameY; y++) {
					if (gameMap[x][y].state == BURNING) {
						levelOver = false;
					}
				}
			}

			if (levelOver) {
				Level++;
				GameX += 1;
				GameY += 1;
				if (GameX > MAXMAPX) {
					GameX = MAXMAPX;
				}
				if (GameY > MAXMAPY) {
					GameY = MAXMAPY;
				}
				DoMessage("Starting Level " + Level);
				MakeLevel(Level);
				reDraw = true;
			}
		}
	}

	/**
	 * Each turn lowers the three charge counters; when one runs out it grants a charge and
	 * restarts at 1 for digs (so one each turn), 3 for water and 2 for backfires. From NewGame's
	 * 2, 3 and 2, the first dig and the first backfire arrive on turn 2 and the first water drop
	 * on turn 3.
	 */
	void TakeTurn() {
		int x;
		DigCtr--;
		WaterCtr--;
		BFireCtr--;
		// Converts the direction drawn at the end of the previous turn, the one the HUD has been
		// showing.
		SetWindDir();
		reDraw = true;
		// Closes any open menu.
		MenuUp = NOTHING;
		if (DigCtr < 1) {
			DigCtr = 1;
			NumDig++;
		}

		if (WaterCtr < 1) {
			WaterCtr = 3;
			NumWater++;
		}
		if (BFireCtr < 1) {
			BFireCtr = 2;
			NumBFire++;
		}

		int plusX = 0, plusY = 0;

		// The offset is drawn anew for each cell, so burning cells in one turn can spread by
		// different amounts.
		for (x = 0; x < GameX; x++) {
			for (int y = 0; y < GameY; y++) {

				// get wind direction as offset
				if (myWindSpeed < 3)
					myWindSpeed = 3;
				// The clamp above keeps myWindSpeed/3 at 1 or more, since Rand(0) throws.
				// Directions 0-6 push the spread one tile in a fixed direction. At speed 6 the
				// divisor gives Rand(2), which adds one step: direction 2 gives plusX 1 or 2, and
				// direction 0 gives plusY -1 or -2. Direction 7 picks each axis from
				// -1..1. Direction 8 matches no branch, so both offsets stay 0, each fire targets
				// itself (already BURNING), and nothing spreads that turn.
				if (myWindDir == 0) {
					plusX = 0;
					plusY = ((Rand(myWindSpeed / 3) * -1) - 1);
				}
				if (myWindDir == 1) {
					plusX = ((Rand(myWindSpeed / 3) * -1) - 1);
					plusY = ((Rand(myWindSpeed / 3) * -1) - 1);
				}
				if (myWindDir == 2) {
					plusX = ((Rand(myWindSpeed / 3) * 1) + 1);
					plusY = 0;
				}
				if (myWindDir == 3) {
					plusX = ((Rand(myWindSpeed / 3) * 1) + 1);
					plusY = ((Rand(myWindSpeed / 3) * 1) + 1);
				}
				if (myWindDir == 4) {
					plusX = 0;
					plusY = ((Rand(myWindSpeed / 3) * 1) + 1);
				}
				if (myWindDir == 5) {
					plusX = ((Rand(myWindSpeed / 3) * -1) - 1);
					plusY = ((Rand(myWindSpeed / 3) * 1) + 1);
				}
				if (myWindDir == 6) {
					plusX = ((Rand(myWindSpeed / 3) * -1) - 1);
					plusY = 0;
				}
				if (myWindDir == 7) {
					plusX = ((Rand(3) - 1));
					plusY = ((Rand(3) - 1));
				}
				// top down burning blob simulation
				// each tile that is burning
				if ((gameMap[x][y].state == BURNING)) {
					// step 6 marks a cell lit earlier in this same scan or by a backfire this
					// turn; skipping it stops a fire from racing across the grid in one pass,
					// since the scan reaches cells ahead of the one that lit them.
					if (gameMap[x][y].step != 6) {
						gameMap[x][y].step--;
						// The cell burns out once its count runs down, and it still makes its
						// spread attempt below in that same turn.
						if (gameMap[x][y].step < 1) {
							SubtractScore(x, y);
							gameMap[x][y].state = BURNED;
							gameMap[x][y].groundArtIdx = 2;
							gameMap[x][y].ontopArtIdx = NOTHING;
							gameMap[x][y].ontopType = NOTHING;
						}
						// ignite the neighbors in a random manner
						if ((x + plusX) > 0
								&& (x + plusX) < GameX
								&& (y + plusY) > 0
								&& (y + plusY) < GameY

						) {
							// Spread only lands on cells 1 to GameX - 1 and 1 to GameY - 1, so the
							// first row and column never catch this way; only NORMAL cells catch,
							// so burned-out and bulldozed cells, both BURNED, stop the fire.
							if (gameMap[x + plusX][y + plusY].state == NORMAL) {
								gameMap[x + plusX][y + plusY].state = BURNING;
								gameMap[x + plusX][y + plusY].step = 6;
							}
						}
					}
				}
			}
		}

		// Newly lit cells get their real burn time of Difficulty + 1: at Difficulty 1 a cell lit
		// now spreads next turn as step goes 2 to 1, spreads again as it goes 1 to 0, and burns
		// out then.
		for (x = 0; x < GameX; x++) {
			for (int y = 0; y < GameY; y++) {
				if (gameMap[x][y].step == 6) {
					gameMap[x][y].step = Difficulty + 1;
				}
			}
		}

		// Rand(9) gives 0 to 8 and Rand(7) gives 0 to 6, matching the dirs and winds icon counts;
		// speeds below 3 are raised to 3 only when the next turn's spread is computed.
		myWindDir = Rand(MAXDIRS);
		myWindSpeed = Rand(WINDSPEEDS);
		// Runs after the map has changed, so a level whose last fire has just burned out is won
		// this turn.
		CheckGameOver();
	}

	void saveGame() {

	}

	void LoadGame() {

	}

	/**
	 * Composes two splash backgrounds into map and map2 from the sheet: faint random crops of the
	 * flame art, a banner band, trees over the lower half and the title pieces on top, each layer
	 * at its own random alpha so that alternating the two shimmers. It does nothing outside
	 * SPLASH.
	 */
	void DrawSplash() {
		if (State == SPLASH) {
			Paint mpaint = new Paint();
			Rect pDest = new Rect();
			Rect trect = new Rect();
			Canvas combiner = new Canvas();
			Canvas combiner2 = new Canvas();

			mapRect.left = 0;
			mapRect.top = 0;
			mapRect.right = map.getWidth();
			mapRect.bottom = map.getHeight();

			map.eraseColor(Color.BLACK);
			combiner.setBitmap(map);
			if (map2 == null) {
				map2 = map.copy(cfg, true);
			} else {
				map2.eraseColor(Color.BLACK);
			}
			combiner2.setBitmap(map2);

			// i is 2 and then 1, so the flame layers are drawn at alpha 50 and then 25.
			for (int i = 2; i > 0; i--) {

				int fn = Rand(2);

				pDest.left = 0;
				pDest.top = 0;
				pDest.right = mapRect.right;
				pDest.bottom = mapRect.bottom;

				// A random crop of the flame art, trimmed by up to 199 pixels at top and bottom
				// and 99 at left and right, so each layer scales a different part to the full
				// bitmap.
				trect.top = sFlame[fn].top + (Rand(200));
				trect.bottom = sFlame[fn].bottom - (Rand(200));
				trect.right = sFlame[fn].right - (Rand(100));
				trect.left = sFlame[fn].left + (Rand(100));

				mpaint.setAlpha(i * 25);
				combiner.drawBitmap(levelArt, trect, pDest, mpaint);

				pDest.left = 0;
				pDest.top = 0;
				pDest.right = mapRect.right;
				pDest.bottom = mapRect.bottom;

				trect.top = sFlame[fn].top + (Rand(200));
				trect.bottom = sFlame[fn].bottom - (Rand(200));
				trect.right = sFlame[fn].right - (Rand(100));
				trect.left = sFlame[fn].left + (Rand(100));

				fn = Rand(2);

				mpaint.setAlpha(i * 25);
				combiner2.drawBitmap(levelArt, sFlame[Rand(2)], pDest, mpaint);

			}

			mpaint.setAlpha(255);

			// Banner band starting a tenth of the height from the bottom, a thirtieth tall and
			// inset an eighth on each side; at 800 by 480 it spans x 100 to 700 and y 432 to 448.
			pDest.top = mapRect.bottom - (mapRect.bottom / 10);
			pDest.bottom = pDest.top + (mapRect.bottom / 30);
			pDest.left = mapRect.right / 8;
			pDest.right = mapRect.right - (mapRect.right / 8);

			combiner.drawBitmap(levelArt, sTortevia, pDest, mpaint);
			combiner2.drawBitmap(levelArt, sTortevia, pDest, mpaint);

			mpaint.setAlpha(100 + Rand(100));

			pDest.top = mapRect.bottom / 2;
			pDest.bottom = mapRect.bottom;
			pDest.left = 0;
			pDest.right = mapRect.right;

			combiner.drawBitmap(levelArt, sTrees, pDest, mpaint);

			mpaint.setAlpha(100 + Rand(100));

			combiner2.drawBitmap(levelArt, sTrees, pDest, mpaint);

			mpaint.setAlpha(100 + Rand(40));

			// Title pieces: one in the top eighth across the middle third, the next between an
			// eighth and a quarter of the height across the middle half.
			pDest.top = 0;
			pDest.bottom = mapRect.bottom / 8;
			pDest.left = (mapRect.right / 3);
			pDest.right = (mapRect.right / 3) * 2;

			combiner.drawBitmap(levelArt, sFire, pDest, mpaint);

			mpaint.setAlpha(190);

			combiner2.drawBitmap(levelArt, sFire, pDest, mpaint);

			mpaint.setAlpha(100 + Rand(40));

			pDest.top = mapRect.bottom / 8;
			pDest.bottom = mapRect.bottom / 4;
			pDest.left = mapRect.right / 4;
			pDest.right = (mapRect.right / 4) * 3;

			combiner.drawBitmap(levelArt, sFighter, pDest, mpaint);

			mpaint.setAlpha(190);

			combiner2.drawBitmap(levelArt, sFighter, pDest, mpaint);

		}
	}

	/**
	 * Renders the visible window of the map into map in two passes: ground and objects for every
	 * tile slot, then flames, smoke and the cursor box. Flames and smoke also go into map2 with
	 * different random picks, so DrawBack alternating the two makes fire flicker; the cursor box
	 * is drawn faint in map2 so it blinks.
	 */
	void DrawBMP() {
		if (State == GAMEON) {
			Paint mpaint = new Paint();
			Rect pDest = new Rect();
			Canvas combiner = new Canvas();
			Canvas combiner2 = new Canvas();

			// DrawBack uses mapRect as its source, so the left tenth of the bitmap (fifthX / 2) is
			// cut off on screen; at 800 pixels wide that is 80 pixels.
			mapRect.left = (fifthX / 2);
			mapRect.top = 0;
			mapRect.right = map.getWidth();
			mapRect.bottom = map.getHeight();

			haveFire = false;

			int ground, top, topType, state, step;

			// Counts of whole tiles; the loops below run one slot further to cover the partly
			// visible tile at each edge.
			tilesX = ScreenWidth / tileSize;
			tilesY = ScreenHeight / tileSize;

			combiner.setBitmap(map);

			boolean doneX = true, doneY = true;

			BeginX = 0;
			BeginY = 0;
			for (int xx = 0; xx < tilesX + 1; xx++) {
				doneX = true;
				for (int yy = 0; yy < (tilesY + 1); yy++) {

					int x = xx + startX;
					int y = yy + startY;

					doneY = true;

					pDest.top = (tileSize * yy);
					pDest.left = (tileSize * xx);
					pDest.right = (tileSize * (xx + 1));
					pDest.bottom = (tileSize * (yy + 1));

					// Slots whose cell lies outside the play area, including those reached by
					// panning past an edge, get the blank tile.
					if (x < GameX && y < GameY && x > -1 && y > -1) {

						ground = gameMap[x][y].groundArtIdx;
						top = gameMap[x][y].ontopArtIdx;
						topType = gameMap[x][y].ontopType;
						state = gameMap[x][y].state;

						// Grass under a burning cell is drawn as burned ground beneath its flames.
						if (ground == 0 && state != BURNING) {
							combiner.drawBitmap(levelArt, grass, pDest, null);
						}

						if (ground == 0 && state == BURNING) {
							combiner.drawBitmap(levelArt, burned, pDest, null);
						}

						if (ground == 1)
							combiner.drawBitmap(levelArt, dirt, pDest, null);

						if (ground == 2)
							combiner.drawBitmap(levelArt, burned, pDest, null);

						// Trees and houses are pulled up and left while their bottom-right corner
						// stays on the tile, so they are drawn larger than a tile and overlap
						// neighbours: with 64-pixel tiles a tree covers 80 by 85 pixels and a
						// house 96 by 85.
						if (topType == TREE) {
							pDest.top = pDest.top - (tileSize / 3);
							pDest.left = pDest.left - (tileSize / 4);
							combiner.drawBitmap(levelArt, trees[top], pDest, null);
						}

						if (topType == HOUSE) {
							pDest.top = pDest.top - (tileSize / 3);
							pDest.left = pDest.left - (tileSize / 2);
							combiner.drawBitmap(levelArt, houses[top], pDest, null);
						}

						if (topType == ROADX) {
							pDest.top = pDest.top - (tileSize / 4);
							pDest.bottom = pDest.bottom - (tileSize / 4);
							combiner.drawBitmap(levelArt, roadX, pDest, null);
						}

						if (topType == ROADY) {
							pDest.left = pDest.left - (tileSize / 4);
							pDest.right = pDest.right - (tileSize / 4);
							combiner.drawBitmap(levelArt, roadY, pDest, null);
						}

					} else {
						if (!doneX)
							BeginX++;
						if (!doneY)
							BeginY++;
						combiner.drawBitmap(levelArt, blank, pDest, null);
					}

				}
			}

			// When not panning, map2 becomes a copy of the ground pass so the flame pass can add
			// different flames to each bitmap; while panning, map2 is copied only after the
			// flames, making both identical so nothing flickers during a drag.
			if (Moving == false) {
				if (map2 != null) {
					map2.recycle();
					map2 = null;
				}

				map2 = map.copy(cfg, true);
				combiner2.setBitmap(map2);
			}
			// Runs one slot further than the ground pass, so smoke rising from cells just below or
			// right of the window still shows.
			for (int xx = 0; xx < tilesX + 2; xx++) {
				for (int yy = 0; yy < (tilesY + 2); yy++) {

					int x = xx + startX;
					int y = yy + startY;

					pDest.top = (tileSize * yy);
					pDest.left = (tileSize * xx);
					pDest.right = (tileSize * (xx + 1));
					pDest.bottom = tileSize * (yy + 1);

					if (x < GameX && y < GameY && x > -1
							&& y > -1) {
						state = gameMap[x][y].state;
						step = gameMap[x][y].step;

						// Draws step flames, each with every edge nudged by -step, 0 or +step
						// pixels; a cell at step 3 gets three flames jittered by up to 3 pixels.
						if (state == BURNING) {
							int alpha = 140;
							haveFire = true;
							mpaint.setAlpha(alpha);
							for (int ii = 0; ii < step; ii++) {
								int snum = Rand(MAXFLAMES);

								pDest.top = (tileSize * yy);
								pDest.left = (tileSize * xx);
								pDest.right = (tileSize * (xx + 1));
								pDest.bottom = (tileSize * (yy + 1));

								pDest.top += (Rand(3) - 1) * step;
								pDest.left += (Rand(3) - 1) * step;
								pDest.right += (Rand(3) - 1) * step;
								pDest.bottom += (Rand(3) - 1) * step;

								combiner.drawBitmap(levelArt, flames[snum], pDest,
										mpaint);

								if (!Moving) {
									snum = Rand(MAXFLAMES);

									pDest.top = (tileSize * yy);
									pDest.left = (tileSize * xx);
									pDest.right = (tileSize * (xx + 1));
									pDest.bottom = (tileSize * (yy + 1));

									pDest.top += (Rand(3) - 1) * step;
									pDest.left += (Rand(3) - 1) * step;
									pDest.right += (Rand(3) - 1) * step;
									pDest.bottom += (Rand(3) - 1) * step;

									combiner2.drawBitmap(levelArt, flames[snum],
											pDest, mpaint);
								}

							}
							// Smoke starts on the tile above and rises in step / 2 + 2 puffs, each
							// shifted up a quarter tile, a quarter tile wider and 15 lower in
							// alpha than the last, from 125 down. In map2 each puff moves twice as
							// far, because the same rectangle is shifted again.
							pDest.top = (tileSize * (yy - 1));
							pDest.left = (tileSize * xx);
							pDest.right = (tileSize * (xx + 1));
							pDest.bottom = tileSize * yy;

							for (int ii = 0; ii < (step / 2) + 2; ii++) {
								int snum = Rand(MAXSMOKES);
								alpha -= 15;
								mpaint.setAlpha(alpha);

								pDest.top = pDest.top - (tileSize / 4);
								pDest.left = pDest.left - (tileSize / 8);
								pDest.right = pDest.right + (tileSize / 8);
								pDest.bottom = pDest.bottom - (tileSize / 8);

								combiner.drawBitmap(levelArt, smoke[snum], pDest, mpaint);
								if (!Moving) {
									snum = Rand(MAXSMOKES);
									mpaint.setAlpha(alpha);

									pDest.top = pDest.top - (tileSize / 4);
									pDest.left = pDest.left - (tileSize / 8);
									pDest.right = pDest.right + (tileSize / 8);
									pDest.bottom = pDest.bottom - (tileSize / 8);

									combiner2.drawBitmap(levelArt, smoke[snum], pDest,
											mpaint);
								}

							}

						}

						// show rectangle for action
						if (pointX == x - startX && pointY == y - startY) {
							pAction.top = (tileSize * yy);
							pAction.left = (tileSize * xx);
							pAction.right = (tileSize * (xx + 1));
							pAction.bottom = (tileSize * (yy + 1));

							// The icon shows the last action taken, drawn at alpha 200 in map and
							// 64 in map2.
							if (DoThis == DOCHOP) {
								mpaint.setAlpha(200);

								pDest.top = (tileSize * yy);
								pDest.left = (tileSize * xx);
								pDest.right = (tileSize * (xx + 1));
								pDest.bottom = (tileSize * (yy + 1));

								combiner.drawBitmap(levelArt, box, pDest, mpaint);
								combiner.drawBitmap(levelArt, bulldozer, pDest, mpaint);

								mpaint.setAlpha(64);

								combiner2.drawBitmap(levelArt, box, pDest, mpaint);
								combiner2.drawBitmap(levelArt, bulldozer, pDest, mpaint);

							} else if (DoThis == DOWATER) {
								mpaint.setAlpha(200);

								pDest.top = (tileSize * yy);
								pDest.left = (tileSize * xx);
								pDest.right = (tileSize * (xx + 1));
								pDest.bottom = (tileSize * (yy + 1));

								combiner.drawBitmap(levelArt, box, pDest, mpaint);
								combiner.drawBitmap(levelArt, plane, pDest, mpaint);
								mpaint.setAlpha(64);

								combiner2.drawBitmap(levelArt, box, pDest, mpaint);
								combiner2.drawBitmap(levelArt, plane, pDest, mpaint);

							} else if (DoThis == DOBFIRE) {
								mpaint.setAlpha(200);

								pDest.top = (tileSize * yy);
								pDest.left = (tileSize * xx);
								pDest.right = (tileSize * (xx + 1));
								pDest.bottom = (tileSize * (yy + 1));

								combiner.drawBitmap(levelArt, box, pDest, mpaint);
								combiner.drawBitmap(levelArt, rBFire, pDest, mpaint);
								mpaint.setAlpha(64);

								combiner2.drawBitmap(levelArt, box, pDest, mpaint);
								combiner2.drawBitmap(levelArt, rBFire, pDest, mpaint);

							} else {
								mpaint.setAlpha(200);

								pDest.top = (tileSize * yy);
								pDest.left = (tileSize * xx);
								pDest.right = (tileSize * (xx + 1));
								pDest.bottom = (tileSize * (yy + 1));

								combiner.drawBitmap(levelArt, box, pDest, mpaint);
								mpaint.setAlpha(64);

								combiner2.drawBitmap(levelArt, box, pDest, mpaint);
							}
						}

					}
				}
			}
			// The panning case copies map2 only now, after the flames are in map.
			if (Moving) {
				if (map2 != null) {
					map2.recycle();
					map2 = null;
				}

				map2 = map.copy(cfg, true);
				combiner2.setBitmap(map2);
			}

		}
	}

	/**
	 * Files the running score as a high score, then refills all 100 by 100 cells, not only the
	 * play area, as grass with a 3 in 10 chance of a tree and a 1 in 80 chance of a house, which
	 * replaces any tree. It then lights the starting fires and sets the level budget.
	 */
	void MakeLevel(int Level) {
		AddScore(score);
		playSound(ftruck);
		Animating = false;
		// Charges are cleared, so a level starts with none in hand; this also overrides the counts
		// NewGame sets before calling LoadLevel.
		NumDig = 0;
		NumWater = 0;
		NumBFire = 0;

		int x, y;

		for (x = 0; x < MAXMAPX; x++) {
			for (y = 0; y < MAXMAPY; y++) {

				gameMap[x][y].groundArtIdx = 0;
				gameMap[x][y].state = NORMAL;
				gameMap[x][y].ontopType = NOTHING;

				if (Rand(10) < 3) {
					gameMap[x][y].ontopType = TREE;
					gameMap[x][y].ontopArtIdx = Rand(MAXTREES);
				}

				gameMap[x][y].fuel = Rand(3) + 1;

				if (Rand(80) == 9) {
					gameMap[x][y].ontopType = HOUSE;
					gameMap[x][y].ontopArtIdx = Rand(MAXHOUSES);
				}
			}
		}

		// Level 1 at Difficulty 1 lights 2 fires and level 3 lights 3; positions are drawn from 1
		// to GameX - 2, away from the edges, and may repeat, leaving fewer distinct fires.
		for (int i = 0; i < Difficulty + (Level / 3) + 1; i++) {
			x = Rand(GameX - 2) + 1;
			y = Rand(GameY - 2) + 1;

			gameMap[x][y].state = BURNING;
			gameMap[x][y].step = Difficulty + 2;
		}

		// MaxLevelScore is reset only when a game starts (LoadLevel), so it includes the totals of
		// the game's earlier levels.
		for (x = 0; x < GameX; x++) {
			for (y = 0; y < GameY; y++) {
				// Counts 5 per tree, 20 per house and 1 per cell, since every cell is grass at
				// this point: a 20 by 20 map with 120 trees and 5 houses totals 600 + 100 + 400 =
				// 1100.
				if (gameMap[x][y].ontopType == TREE) {
					MaxLevelScore = MaxLevelScore + 5;
				}

				if (gameMap[x][y].ontopType == HOUSE) {
					MaxLevelScore = MaxLevelScore + 20;
				}

				if (gameMap[x][y].groundArtIdx == 0) {
					MaxLevelScore++;
				}
			}
		}

		// The budget is a quarter of the total, so 1100 gives 275. A lost tree on grass costs 12
		// in SubtractScore, so the 23rd such loss pushes the budget below 0 and ends the game.
		CurLevelScore = MaxLevelScore / 4;
		MaxCurLevel = CurLevelScore;
		// score grows by each new level's budget, on top of whatever remained of the last one.
		score += CurLevelScore;
	}

	/**
	 * Gives every one of the 100 by 100 slots a fresh location; each tap that leaves the splash
	 * runs it, so a new game never inherits old cells.
	 */
	void BuildDataStuff() {
		int x, y;
		for (x = 0; x < MAXMAPX; x++) {
			for (y = 0; y < MAXMAPY; y++) {
				gameMap[x][y] = new location();
				gameMap[x][y].loc = new Rect();
			}
		}
	}

	/**
	 * Writes all 100 slots as 4-byte big-endian ints, 400 bytes, replacing the file; an
	 * IOException is printed and the save is skipped.
	 */
	void saveHiScores() {

		String fname = workdir + "/highscores";

		File f = new File(fname);

		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(f));

			int i;
			for (i = 0; i < 100; i++) {
				out.writeInt(hiScores[i]);
			}

			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the 100 ints back in order; if the file is shorter, the exception is printed and the
	 * slots not reached keep their previous values.
	 */
	void LoadHiScores() {
		String fname = workdir + "/highscores";
		boolean exists = (new File(fname)).exists();

		// No file means a first run: firstTime sends the first splash tap to the help pages.
		if (exists == false) {
			firstTime = true;
		}

		if (exists) {
			try {
				File f = new File(fname);

				DataInputStream in = new DataInputStream(new FileInputStream(f));

				for (int i = 0; i < 100; i++) {
					hiScores[i] = in.readInt();
				}
				in.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			ShowInst = true;
		}
	}

	/**
	 * Inserts thisScore at the first of slots 0 to 79 it strictly beats, shifting the entries
	 * below down and dropping the old slot 80. Adding 40 to [50, 30, 0, ...] gives [50, 40, 30, 0,
	 * ...], and a tie goes after the equal entry. The file is saved on every call, ranked or not.
	 */
	void AddScore(int thisScore) {
		boolean done = false;

		for (int i = 0; (done == false) && (i < 80); i++) {
			if (thisScore > hiScores[i]) {
				// j starts at 80, so slots 81 to 99 are never touched.
				for (int j = 80; j > i; j--) {
					hiScores[j] = hiScores[j - 1];
				}
				hiScores[i] = thisScore;
				done = true;
			}
		}
		saveHiScores();
	}

	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundPoolMap;

	/**
	 * Up to 4 samples play at once on the music stream; the map pairs each sound key with the
	 * sample ID that SoundPool.load returns.
	 */
	void initSounds() {

		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();

		soundPoolMap.put(boink,
				soundPool.load(getApplicationContext(), R.raw.boink, 1));

		soundPoolMap.put(planes,
				soundPool.load(getApplicationContext(), R.raw.plane, 1));

		soundPoolMap.put(lvlstart,
				soundPool.load(getApplicationContext(), R.raw.lvlstart, 1));

		soundPoolMap.put(dozer,
				soundPool.load(getApplicationContext(), R.raw.dozer, 1));

		soundPoolMap.put(nocando,
				soundPool.load(getApplicationContext(), R.raw.nocando, 1));

		soundPoolMap.put(lfire,
				soundPool.load(getApplicationContext(), R.raw.lfire, 1));

		soundPoolMap.put(ftruck,
				soundPool.load(getApplicationContext(), R.raw.ftruck, 1));

	}

	/**
	 * Plays at the music stream's current share of its maximum, for example 6 of 15 gives 0.4 on
	 * both channels, once and at normal rate.
	 */
	public void playSound(int sound) {
		AudioManager mgr = (AudioManager) getApplicationContext().getSystemService(
				Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volume = streamVolumeCurrent / streamVolumeMax;

		soundPool.play(soundPoolMap.get(sound), volume, volume, 1, 0, 1f);
	}

	/**
	 * Acquires again after onPause let go; with reference counting off, repeated acquires still
	 * make a single hold.
	 */
	@Override
	public synchronized void onResume() {
		super.onResume();
		mWakeLock.acquire();
	}

	/**
	 * Integer division, so at 800 pixels wide halfX is 400, thirdX 266, tenX 80 and twentyX 40.
	 */
	void PositionScreen() {
		halfX = ScreenWidth / 2;
		halfY = ScreenHeight / 2;
		thirdX = ScreenWidth / 3;
		thirdY = ScreenHeight / 3;
		qtrX = ScreenWidth / 4;
		qtrY = ScreenHeight / 4;
		fifthX = ScreenWidth / 5;
		fifthY = ScreenHeight / 5;
		tenX = ScreenWidth / 10;
		tenY = ScreenHeight / 10;
		twentyX = ScreenWidth / 20;
		twentyY = ScreenHeight / 20;
	}

	/**
	 * Sets pixel rectangles into the sprite sheets, tied to their decoded size because
	 * opts.inScaled is false. Play-time rectangles are read against whichever sheet levelArt holds
	 * at the time. Each array is filled in order through the index i, so adding a sprite means
	 * adding a block and raising that array's MAX constant.
	 */
	void MakeRects() {
		sFlame[0] = new Rect();
		sFlame[1] = new Rect();

		sFlame[0].left = 000;
		sFlame[0].top = 000;
		sFlame[0].right = 599;
		sFlame[0].bottom = 357;

		sFlame[1].left = 000;
		sFlame[1].top = 360;
		sFlame[1].right = 600;
		sFlame[1].bottom = 717;

		sTrees.left = 601;
		sTrees.top = 000;
		sTrees.right = 1100;
		sTrees.bottom = 202;

		sSky.left = 725;
		sSky.top = 452;
		sSky.right = 1168;
		sSky.bottom = 725;

		sFire.left = 601;
		sFire.top = 204;
		sFire.right = 740;
		sFire.bottom = 277;

		sFighter.left = 742;
		sFighter.top = 204;
		sFighter.right = 979;
		sFighter.bottom = 302;

		sTortevia.left = 601;
		sTortevia.top = 307;
		sTortevia.right = 1163;
		sTortevia.bottom = 342;

		sLoading.left = 715;
		sLoading.top = 344;
		sLoading.right = 913;
		sLoading.bottom = 372;

		sCow.left = 715;
		sCow.top = 374;
		sCow.right = 865;
		sCow.bottom = 449;

		// Each array slot needs its own Rect before the fixed values below can be set.
		int i;
		for (i = 0; i < MAXTREES; i++) {
			trees[i] = new Rect();
		}
		for (i = 0; i < MAXHOUSES; i++) {
			houses[i] = new Rect();
		}
		for (i = 0; i < MAXSMOKES; i++) {
			smoke[i] = new Rect();
		}
		for (i = 0; i < MAXFLAMES; i++) {
			flames[i] = new Rect();
		}
		for (i = 0; i < MAXWDUMPS; i++) {
			wdumps[i] = new Rect();
		}
		for (i = 0; i < MAXDIRS; i++) {
			dirs[i] = new Rect();
		}
		for (i = 0; i < WINDSPEEDS; i++) {
			winds[i] = new Rect();
		}

		grey.left = 724;
		grey.top = 612;
		grey.right = 824;
		grey.bottom = 644;

		gameOpts.left = 676;
		gameOpts.top = 796;
		gameOpts.right = 965;
		gameOpts.bottom = 863;

		turnOpts.left = 967;
		turnOpts.top = 731;
		turnOpts.right = 1034;
		turnOpts.bottom = 1020;

		box.left = 450;
		box.top = 581;
		box.right = 492;
		box.bottom = 623;

		blank.left = 412;
		blank.top = 581;
		blank.right = 447;
		blank.bottom = 616;

		i = 0;

		trees[i].left = 0;
		trees[i].top = 0;
		trees[i].right = 91;
		trees[i].bottom = 101;
		i++;

		trees[i].left = 93;
		trees[i].top = 0;
		trees[i].right = 183;
		trees[i].bottom = 101;
		i++;

		trees[i].left = 185;
		trees[i].top = 0;
		trees[i].right = 271;
		trees[i].bottom = 100;
		i++;

		trees[i].left = 273;
		trees[i].top = 0;
		trees[i].right = 374;
		trees[i].bottom = 110;
		i++;

		trees[i].left = 376;
		trees[i].top = 0;
		trees[i].right = 482;
		trees[i].bottom = 114;
		i++;

		trees[i].left = 484;
		trees[i].top = 0;
		trees[i].right = 542;
		trees[i].bottom = 86;
		i++;

		trees[i].left = 548;
		trees[i].top = 0;
		trees[i].right = 640;
		trees[i].bottom = 98;
		i++;

		trees[i].left = 0;
		trees[i].top = 103;
		trees[i].right = 86;
		trees[i].bottom = 200;
		i++;

		trees[i].left = 88;
		trees[i].top = 103;
		trees[i].right = 179;
		trees[i].bottom = 200;
		i++;

		trees[i].left = 181;
		trees[i].top = 103;
		trees[i].right = 271;
		trees[i].bottom = 211;
		i++;

		trees[i].left = 273;
		trees[i].top = 112;
		trees[i].right = 374;
		trees[i].bottom = 222;
		i++;

		trees[i].left = 376;
		trees[i].top = 116;
		trees[i].right = 461;
		trees[i].bottom = 215;
		i++;

		trees[i].left = 463;
		trees[i].top = 116;
		trees[i].right = 546;
		trees[i].bottom = 226;
		i++;

		trees[i].left = 548;
		trees[i].top = 100;
		trees[i].right = 640;
		trees[i].bottom = 197;
		i++;

		trees[i].left = 0;
		trees[i].top = 202;
		trees[i].right = 80;
		trees[i].bottom = 311;
		i++;

		trees[i].left = 82;
		trees[i].top = 202;
		trees[i].right = 161;
		trees[i].bottom = 299;
		i++;

		trees[i].left = 163;
		trees[i].top = 213;
		trees[i].right = 263;
		trees[i].bottom = 327;
		i++;

		trees[i].left = 265;
		trees[i].top = 224;
		trees[i].right = 356;
		trees[i].bottom = 332;
		i++;

		trees[i].left = 358;
		trees[i].top = 224;
		trees[i].right = 444;
		trees[i].bottom = 323;
		i++;

		trees[i].left = 454;
		trees[i].top = 228;
		trees[i].right = 538;
		trees[i].bottom = 337;
		i++;

		trees[i].left = 548;
		trees[i].top = 199;
		trees[i].right = 640;
		trees[i].bottom = 296;
		i++;

		trees[i].left = 0;
		trees[i].top = 314;
		trees[i].right = 77;
		trees[i].bottom = 410;
		i++;

		trees[i].left = 82;
		trees[i].top = 301;
		trees[i].right = 157;
		trees[i].bottom = 410;
		i++;

		trees[i].left = 159;
		trees[i].top = 329;
		trees[i].right = 213;
		trees[i].bottom = 386;
		i++;

		trees[i].left = 215;
		trees[i].top = 329;
		trees[i].right = 263;
		trees[i].bottom = 386;
		i++;

		trees[i].left = 272;
		trees[i].top = 334;
		trees[i].right = 361;
		trees[i].bottom = 441;
		i++;

		trees[i].left = 363;
		trees[i].top = 325;
		trees[i].right = 452;
		trees[i].bottom = 433;
		i++;

		trees[i].left = 454;
		trees[i].top = 339;
		trees[i].right = 538;
		trees[i].bottom = 449;
		i++;

		trees[i].left = 0;
		trees[i].top = 412;
		trees[i].right = 90;
		trees[i].bottom = 512;
		i++;

		trees[i].left = 90;
		trees[i].top = 412;
		trees[i].right = 182;
		trees[i].bottom = 512;
		i++;

		trees[i].left = 184;
		trees[i].top = 388;
		trees[i].right = 270;
		trees[i].bottom = 496;
		i++;

		trees[i].left = 272;
		trees[i].top = 443;
		trees[i].right = 328;
		trees[i].bottom = 498;
		i++;

		i = 0;

		houses[i].left = 103;
		houses[i].top = 514;
		houses[i].right = 204;
		houses[i].bottom = 691;
		i++;

		houses[i].left = 0;
		houses[i].top = 514;
		houses[i].right = 101;
		houses[i].bottom = 691;
		i++;

		houses[i].left = 206;
		houses[i].top = 517;
		houses[i].right = 388;
		houses[i].bottom = 596;
		i++;

		houses[i].left = 330;
		houses[i].top = 451;
		houses[i].right = 493;
		houses[i].bottom = 515;
		i++;

		houses[i].left = 617;
		houses[i].top = 376;
		houses[i].right = 775;
		houses[i].bottom = 453;
		i++;

		houses[i].left = 617;
		houses[i].top = 306;
		houses[i].right = 775;
		houses[i].bottom = 374;
		i++;

		houses[i].left = 540;
		houses[i].top = 298;
		houses[i].right = 615;
		houses[i].bottom = 462;
		i++;

		houses[i].left = 946;
		houses[i].top = 203;
		houses[i].right = 1085;
		houses[i].bottom = 290;
		i++;

		houses[i].left = 797;
		houses[i].top = 203;
		houses[i].right = 944;
		houses[i].bottom = 274;
		i++;

		houses[i].left = 985;
		houses[i].top = 000;
		houses[i].right = 1085;
		houses[i].bottom = 175;
		i++;

		houses[i].left = 891;
		houses[i].top = 000;
		houses[i].right = 983;
		houses[i].bottom = 180;
		i++;

		houses[i].left = 797;
		houses[i].top = 000;
		houses[i].right = 889;
		houses[i].bottom = 201;
		i++;

		i = 0;
		smoke[i].left = 509;
		smoke[i].top = 625;
		smoke[i].right = 618;
		smoke[i].bottom = 727;

		i = 1;
		smoke[i].left = 412;
		smoke[i].top = 625;
		smoke[i].right = 507;
		smoke[i].bottom = 720;

		i = 2;
		smoke[i].left = 310;
		smoke[i].top = 598;
		smoke[i].right = 410;
		smoke[i].bottom = 693;

		i = 3;
		smoke[i].left = 206;
		smoke[i].top = 598;
		smoke[i].right = 308;
		smoke[i].bottom = 704;

		i = 0;
		flames[i].left = 1208;
		flames[i].top = 296;
		flames[i].right = 1275;
		flames[i].bottom = 462;

		i = 1;
		flames[i].left = 1132;
		flames[i].top = 296;
		flames[i].right = 1206;
		flames[i].bottom = 474;

		i = 2;
		flames[i].left = 1055;
		flames[i].top = 296;
		flames[i].right = 1130;
		flames[i].bottom = 477;

		i = 0;
		wdumps[i].left = 826;
		wdumps[i].top = 422;
		wdumps[i].right = 994;
		wdumps[i].bottom = 576;

		i = 1;
		wdumps[i].left = 656;
		wdumps[i].top = 455;
		wdumps[i].right = 824;
		wdumps[i].bottom = 610;

		dirt.left = 642;
		dirt.top = 151;
		dirt.right = 795;
		dirt.bottom = 304;

		burned.left = 495;
		burned.top = 464;
		burned.right = 654;
		burned.bottom = 623;

		grass.left = 642;
		grass.top = 0;
		grass.right = 791;
		grass.bottom = 149;

		plane.left = 1087;
		plane.top = 000;
		plane.right = 1291;
		plane.bottom = 294;

		bulldozer.left = 1209;
		bulldozer.top = 682;
		bulldozer.right = 1288;
		bulldozer.bottom = 766;

		roadX.left = 927;
		roadX.top = 292;
		roadX.right = 1053;
		roadX.bottom = 355;

		roadY.left = 862;
		roadY.top = 292;
		roadY.right = 925;
		roadY.bottom = 418;

		i = 0;

		dirs[i].left = 826;
		dirs[i].top = 578;
		dirs[i].right = 858;
		dirs[i].bottom = 610;
		i++;

		dirs[i].left = 860;
		dirs[i].top = 578;
		dirs[i].right = 892;
		dirs[i].bottom = 610;
		i++;

		dirs[i].left = 894;
		dirs[i].top = 578;
		dirs[i].right = 926;
		dirs[i].bottom = 610;
		i++;

		dirs[i].left = 928;
		dirs[i].top = 578;
		dirs[i].right = 960;
		dirs[i].bottom = 610;
		i++;

		dirs[i].left = 962;
		dirs[i].top = 578;
		dirs[i].right = 994;
		dirs[i].bottom = 610;
		i++;

		dirs[i].left = 826;
		dirs[i].top = 612;
		dirs[i].right = 858;
		dirs[i].bottom = 644;
		i++;

		dirs[i].left = 860;
		dirs[i].top = 612;
		dirs[i].right = 892;
		dirs[i].bottom = 644;
		i++;

		dirs[i].left = 894;
		dirs[i].top = 612;
		dirs[i].right = 926;
		dirs[i].bottom = 644;
		i++;

		dirs[i].left = 928;
		dirs[i].top = 612;
		dirs[i].right = 960;
		dirs[i].bottom = 644;
		i++;

		i = 0;

		winds[i].left = 758;
		winds[i].top = 646;
		winds[i].right = 790;
		winds[i].bottom = 678;
		i++;

		winds[i].left = 792;
		winds[i].top = 646;
		winds[i].right = 824;
		winds[i].bottom = 678;
		i++;

		winds[i].left = 826;
		winds[i].top = 646;
		winds[i].right = 858;
		winds[i].bottom = 678;
		i++;

		winds[i].left = 860;
		winds[i].top = 646;
		winds[i].right = 892;
		winds[i].bottom = 678;
		i++;

		winds[i].left = 894;
		winds[i].top = 646;
		winds[i].right = 926;
		winds[i].bottom = 678;
		i++;

		winds[i].left = 928;
		winds[i].top = 646;
		winds[i].right = 960;
		winds[i].bottom = 678;
		i++;

		winds[i].left = 962;
		winds[i].top = 646;
		winds[i].right = 994;
		winds[i].bottom = 678;
		i++;

		rNewGame.left = 929;
		rNewGame.top = 680;
		rNewGame.right = 974;
		rNewGame.bottom = 725;

		rHighScore.left = 976;
		rHighScore.top = 682;
		rHighScore.right = 1013;
		rHighScore.bottom = 729;

		rHelp.left = 896;
		rHelp.top = 716;
		rHelp.right = 927;
		rHelp.bottom = 747;

		rExit.left = 929;
		rExit.top = 727;
		rExit.right = 965;
		rExit.bottom = 763;

		rTurn.left = 894;
		rTurn.top = 680;
		rTurn.right = 927;
		rTurn.bottom = 714;

		rDig.left = 1036;
		rDig.top = 682;
		rDig.right = 1053;
		rDig.bottom = 772;

		rWater.left = 1110;
		rWater.top = 682;
		rWater.right = 1207;
		rWater.bottom = 770;

		rBFire.left = 1055;
		rBFire.top = 682;
		rBFire.right = 1108;
		rBFire.bottom = 768;

		sDozer.left = 390;
		sDozer.top = 517;
		sDozer.right = 483;
		sDozer.bottom = 579;

	}

	/**
	 * Ticks about every 50 ms: it counts play time, then posts one Runnable to the UI thread,
	 * where all drawing state is touched. The posted work plays a queued sound, rebuilds the map
	 * when reDraw is set during play, drifts the background alphas, now and then swaps a
	 * background photo, and invalidates the view.
	 */
	class myThread extends Thread {
		int skips = 0;
		int firectr = 0;

		@Override
		public void run() {

			while (_run && QuitNow != 1) {
				try {
					sleep(50);

					// partDeath starts at 8 and then cycles from 2, so timeSpent first rises after
					// 8 ticks and then every 2 ticks, about 10 times a second.
					partDeath--;

					if (partDeath < 1) {
						partDeath = 2;
						timeSpent++;
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// One Runnable is posted per tick whether or not the UI has finished the previous
				// one.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// CanUpdate is false while onDraw runs and DrawingNow while a tick runs,
						// so a tick arriving during either does nothing.
						if (CanUpdate) {
							if (DrawingNow == false) {
								DrawingNow = true;

								if (NextMP3 > 0) {
									playSound(NextMP3);
									NextMP3 = 0;
								}

								DoFling();

								if (haveFire) {
									firectr--;
									if (firectr < 1) {
										firectr = 12;
									}
								}

								if (reDraw && State == GAMEON) {
									DrawBMP();
									reDraw = false;
								}

								spDraw--;

								if (State == GAMEOVER) {
									// Each alpha takes a random step of -2 to +2 per tick, held to
									// 32 to 200 for alph1 and 64 to 200 for alph2, giving a slow
									// drift.
									alph1 += (Rand(5) - 2);
									alph2 += (Rand(5) - 2);
									if (alph1 < 32)
										alph1 = 32;
									if (alph1 > 200)
										alph1 = 200;
									if (alph2 < 64)
										alph2 = 64;
									if (alph2 > 200)
										alph2 = 200;

									// A roll below 3 swaps in a new burned photo about 3 ticks in
									// 50; frame numbers are redrawn as 1 to 4.
									if (Rand(50) < 3) {
										NewGimage();
										lframe = Rand(4);
										sframe = Rand(4);
										lframe++;
										sframe++;
									}
								}

								if (State == SPLASH || State == HISCORE) {
									alph1 += (Rand(5) - 2);
									alph2 += (Rand(5) - 2);
									if (alph1 < 32)
										alph1 = 32;
									if (alph1 > 200)
										alph1 = 200;
									if (alph2 < 64)
										alph2 = 64;
									if (alph2 > 200)
										alph2 = 200;

									// Only a roll of exactly 3 swaps, 1 tick in 50 on average.
									if (Rand(50) == 3) {
										NewFimage();
										lframe = Rand(4);
										sframe = Rand(4);
										lframe++;
										sframe++;
									}
								}
								// Asks for onDraw, which paints from the state just updated.
								mView.invalidate();
								DrawingNow = false;
							}

						}
					}
				});
			}
		}
	}

	/**
	 * Screen width and height in inches from onCreate, which decide tbw.
	 */
	float mx, my;
	int tx, ty;
	Bitmap temp;

	/**
	 * Paints the screen named by State from the shared fields each time it is invalidated; the
	 * play screen draws the prebuilt map bitmap and then the HUD, the animation and the menus over
	 * it.
	 */
	class View2 extends View {
		private Paint mPaint = new Paint();
		private Canvas mCanvas = new Canvas();
		private String mWord = "HELLO";
		Rect sDest = new Rect();
		Rect Rdirt = new Rect();
		Rect WindRect = new Rect();
		Rect WindSpeed = new Rect();
		Paint windPaint = new Paint();

		private Context ctx;

		public View2(Context context) {
			super(context);
			ctx = context;
			setFocusable(true);
		}

		/**
		 * Draws one frame of the action sprite at the position from before this frame's step, then
		 * moves it; size changes only while StepSS is still above 0 after its decrement. With
		 * canvasX 800 the dozer starts at x 1000, moving 20 pixels left a frame, reaches x 0 after
		 * 50 frames, and Animating stays set for 1000 frames.
		 */
		void AdvanceAnimation(Canvas canvas) {
			Rect rt = new Rect();

			rt.left = AnimateX;
			rt.top = AnimateY;
			rt.right = AnimateX + AnimateSizeX;
			rt.bottom = AnimateY + AnimateSizeY;

			StepSS--;
			if (StepSS > 0) {
				AnimateSizeX = AnimateSizeX + AnimateSX;
				AnimateSizeY = AnimateSizeY + AnimateSY;
			}

			AnimateX = AnimateX + AnimateXX;
			AnimateY = AnimateY + AnimateYY;
			StepAnimate--;
			if (StepAnimate < 1) {
				Animating = false;
			}

			if (Animated == DOCHOP) {
				canvas.drawBitmap(levelArt, sDozer, rt, null);
			}

			if (Animated == DOWATER) {
				Paint pnt = new Paint();
				pnt.setAlpha(180);

				// The water spray shows while the plane's left edge is between TargetX - 100 and
				// TargetX + 200, stretched 80 pixels up and down; the rectangle is then restored
				// so the plane draws at its own size.
				if (rt.left < (TargetX + 200)) {
					if (rt.left > (TargetX - 100)) {
						rt.top -= 80;
						rt.bottom += 80;
						canvas.drawBitmap(levelArt, wdumps[Rand(MAXWDUMPS)], rt, pnt);
						rt.top += 80;
						rt.bottom -= 80;
					}
				}
				canvas.drawBitmap(levelArt, plane, rt, null);
			}

			if (Animated == DOBFIRE) {
				Paint pnt = new Paint();

				// StepSS falls from 49 to 0 over the 50 frames, so the backfire fades in from
				// alpha 201 to 250.
				pnt.setAlpha(250 - StepSS);

				canvas.drawBitmap(levelArt, rBFire, rt, pnt);
			}

		}

		/**
		 * Scales the whole current help page, which loadHelp puts in levelArt, into the canvas
		 * from half of tenX in from the top-left corner.
		 */
		void DrawHelp(Canvas canvas) {

			Rect lRect = new Rect();

			tDest.left = tenX / 2;
			tDest.top = tenX / 2;
			tDest.right = canvasX;
			tDest.bottom = canvasY;

			lRect.left = 0;
			lRect.top = 0;
			lRect.right = levelArt.getWidth();
			lRect.bottom = levelArt.getHeight();

			canvas.drawBitmap(levelArt, lRect, tDest, null);

		}

		/**
		 * CanUpdate is cleared for the length of a frame so ticks posted meanwhile skip; each
		 * branch sets it back when done.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			Paint paint = new Paint();

			canvasX = canvas.getWidth();
			canvasY = canvas.getHeight();

			if (firstRun) {
				firstRun = false;
			}

			if (CanUpdate) {
				CanUpdate = false;

				// The canvas size replaces ScreenWidth and ScreenHeight, which DrawBMP and the
				// pinch zoom use for tile counts.
				maxX = canvasX + 64;
				maxY = canvasY;
				ScreenHeight = canvasY;
				ScreenWidth = canvasX;

				if (State == SHOWINST) {
					DrawHelp(canvas);

					CanUpdate = true;
				} else if (State == GAMEOVER) {
					DrawGameOver(canvas);
					CanUpdate = true;

					// The badge is a square a third of the canvas height in the top-left corner;
					// the same rectangle is the tap target in onTouchEvent.
					paint.setAlpha(200);
					rDemoDest.left = 0;
					rDemoDest.top = 0;
					rDemoDest.right = canvasY / 3;
					rDemoDest.bottom = canvasY / 3;
					canvas.drawBitmap(DemoBuy, rDemo, rDemoDest, paint);
				} else if (State == SPLASH) {
					DrawSplash(canvas);
					CanUpdate = true;

					paint.setAlpha(200);
					rDemoDest.left = 0;
					rDemoDest.top = 0;
					rDemoDest.right = canvasY / 3;
					rDemoDest.bottom = canvasY / 3;
					canvas.drawBitmap(DemoBuy, rDemo, rDemoDest, paint);

				} else if (State == HISCORE) {
					DrawHScore(canvas);

					paint.setShadowLayer(5, 5, 5, Color.BLACK);
					paint.setColor(Color.WHITE);

					// Two columns of ten, slots 1 to 10 on the left and 11 to 20 at halfX, in rows
					// half a tenth of the height apart starting four rows down; with tenY 48 the
					// text is 24 pixels and the first row sits at y 96.
					paint.setTextSize(tenY / 2);
					canvas.drawText("High Scores", canvasX / 3, tenY / 2 * 2,
							paint);
					for (int i = 0; i < 10; i++) {

						canvas.drawText("#" + (i + 1) + " - " + hiScores[i],
								10, tenY / 2 * i + tenY / 2 * 4, paint);
						canvas.drawText("#" + ((i + 11)) + " - "
								+ hiScores[i + 10], halfX, tenY / 2 * i + tenY
								/ 2 * 4, paint);
					}

					CanUpdate = true;

				} else if (State == GAMEON) {
					DrawBack(canvas);

					// The score is coloured by the budget left: green from two thirds of the
					// starting budget up, yellow below that and red below a third; a 275 budget
					// changes colour at 182 and 91.
					paint.setColor(Color.RED);
					paint.setTextSize(tenY / 2);
					paint.setColor(Color.GREEN);
					if (CurLevelScore < ((MaxCurLevel / 3) * 2)) {
						paint.setColor(Color.YELLOW);
					}
					if (CurLevelScore < ((MaxCurLevel / 3))) {
						paint.setColor(Color.RED);
					}

					paint.setTextSize(tenY / 2);
					canvas.drawText("Score: " + score, 40, 40, paint);

					DrawWindStuff(canvas);

					if (Animating) {
						AdvanceAnimation(canvas);
					}

					// With no menu open, the two bars sit at the top and left edges, as thick as
					// minX gives; their rectangles are also the tap areas CheckButtons uses to
					// open the menus.
					if (MenuUp == NOTHING) {
						gameOptDest.top = 0;
						gameOptDest.left = thirdX;
						gameOptDest.right = canvasX - tenY * 2;
						gameOptDest.bottom = minX(tenX, tbw);

						turnOptDest.top = tenX;
						turnOptDest.left = 0;
						turnOptDest.right = minX(tenX, tbw);
						turnOptDest.bottom = canvasY;
						windPaint.setAlpha(180);

						canvas.drawBitmap(levelArt, gameOpts, gameOptDest,
								windPaint);
						canvas.drawBitmap(levelArt, turnOpts, turnOptDest,
								windPaint);
					}

					// Game menu: a grey backdrop, the top bar moved to the bottom edge, and four
					// icon rows two tenths of the height apart whose rectangles CheckButtons
					// hit-tests, widened by halfX to cover the labels.
					if (MenuUp == GAMEOPTIONS) {

						windPaint.setAlpha(180);

						gameOptDest.top = 0;
						gameOptDest.left = thirdX;
						gameOptDest.right = canvas.getWidth() - tenY * 2;
						gameOptDest.bottom = canvas.getHeight() - tenX;

						canvas.drawBitmap(levelArt, grey, gameOptDest, windPaint);

						gameOptDest.top = canvas.getHeight() - tenX;
						gameOptDest.left = thirdX;
						gameOptDest.right = canvas.getWidth() - tenY * 2;
						gameOptDest.bottom = gameOptDest.top + minX(tenX, 0.25f);

						turnOptDest.top = tenX;
						turnOptDest.left = 0;
						turnOptDest.right = minX(tenX, 0.25f);
						turnOptDest.bottom = canvas.getHeight();

						canvas.drawBitmap(levelArt, gameOpts, gameOptDest, windPaint);
						canvas.drawBitmap(levelArt, turnOpts, turnOptDest, windPaint);

						dNewGame.top = 0;
						dNewGame.left = thirdX + tenY;
						dNewGame.right = thirdX + tenY * 2;
						dNewGame.bottom = tenY;

						canvas.drawBitmap(levelArt, rNewGame, dNewGame, windPaint);

						paint.setColor(Color.YELLOW);
						paint.setTextSize(tenY / 3 * 2);

						canvas.drawText("Start New Game", thirdX + tenY * 3,
								tenY, paint);

						dHighScore.top = tenY * 2;
						dHighScore.left = thirdX + tenY;
						dHighScore.right = thirdX + tenY * 2;
						dHighScore.bottom = tenY * 3;

						canvas.drawBitmap(levelArt, rHighScore, dHighScore,
								windPaint);

						canvas.drawText("High Scores", thirdX + tenY * 3,
								tenY * 3, paint);

						dHelp.top = tenY * 4;
						dHelp.left = thirdX + tenY;
						dHelp.right = thirdX + tenY * 2;
						dHelp.bottom = tenY * 5;

						canvas.drawBitmap(levelArt, rHelp, dHelp, windPaint);

						canvas.drawText("Help", thirdX + tenY * 3, tenY * 5,
								paint);

						dExit.top = tenY * 6;
						dExit.left = thirdX + tenY;
						dExit.right = thirdX + tenY * 2;
						dExit.bottom = tenY * 7;

						canvas.drawBitmap(levelArt, rExit, dExit, windPaint);

						canvas.drawText("Exit", thirdX + tenY * 3, tenY * 7,
								paint);

					}

					// Turn menu: a grey backdrop, the left bar moved to the right edge, and rows
					// for ending the turn and for the three actions with their charge counts.
					if (MenuUp == TURNOPTIONS) {
						windPaint.setAlpha(180);

						turnOptDest.top = tenX;
						turnOptDest.left = 0;
						turnOptDest.right = canvas.getWidth() - tenX;
						turnOptDest.bottom = canvas.getHeight();

						canvas.drawBitmap(levelArt, grey, turnOptDest,
								windPaint);

						gameOptDest.top = 0;
						gameOptDest.left = thirdX;
						gameOptDest.right = canvas.getWidth() - tenY * 2;
						gameOptDest.bottom = minX(tenX, 0.25f);

						turnOptDest.top = tenX;
						turnOptDest.left = canvas.getWidth() - tenX;
						turnOptDest.right = turnOptDest.left + minX(tenX, 0.25f);
						turnOptDest.bottom = canvas.getHeight();

						canvas.drawBitmap(levelArt, gameOpts, gameOptDest, windPaint);
						canvas.drawBitmap(levelArt, turnOpts, turnOptDest, windPaint);

						windPaint.setAlpha(255);

						dTurn.top = tenX;
						dTurn.left = tenX;
						dTurn.right = tenX + tenY + tenY / 2;
						dTurn.bottom = tenX + tenY + tenY / 2;

						canvas.drawBitmap(levelArt, rTurn, dTurn, windPaint);

						paint.setColor(Color.YELLOW);
						paint.setTextSize(tenY / 3 * 2);

						canvas.drawText(
								"End This Turn. Go!", tenX * 3, tenX + tenY,
								paint);

						dDig.top = tenX + tenY * 2;
						dDig.left = tenX;
						dDig.right = tenX + tenY + tenY / 2;
						dDig.bottom = tenX + tenY * 3 + tenY / 2;

						canvas.drawBitmap(levelArt, bulldozer, dDig, windPaint);

						paint.setColor(Color.YELLOW);
						paint.setTextSize(tenY / 3 * 2);

						canvas.drawText(
								"Chop Fireline - (" + NumDig + ")", tenX * 3,
								tenX + tenY * 3, paint);

						dWater.top = tenX + tenY * 4;
						dWater.left = tenX;
						dWater.right = tenX + tenY + tenY / 2;
						dWater.bottom = tenX + tenY * 5 + tenY / 2;

						canvas.drawBitmap(levelArt, rWater, dWater, windPaint);

						paint.setColor(Color.YELLOW);
						paint.setTextSize(tenY / 3 * 2);

						canvas.drawText(
								"Water Drop - (" + NumWater + ")", tenX * 3,
								tenX + tenY * 5, paint);

						dBFire.top = tenX + tenY * 6;
						dBFire.left = tenX;
						dBFire.right = tenX + tenY + tenY / 2;
						dBFire.bottom = tenX + tenY * 7 + tenY / 2;

						canvas.drawBitmap(levelArt, rBFire, dBFire, windPaint);

						paint.setColor(Color.YELLOW);
						paint.setTextSize(tenY / 3 * 2);

						canvas.drawText(
								"Back Fire - (" + NumBFire + ")", tenX * 3,
								tenX + tenY * 7, paint);

					}

					if (messageCtr > 0) {
						paint.setColor(Color.YELLOW);
						paint.setAlpha(messageCtr);

						paint.setShadowLayer(20, 0, 0, Color.BLACK);

						paint.setTextSize((int) (tenY * .75));
						canvas.drawText(message, tenX * 2, messageCtr, paint);
						messageCtr -= 8;

					}

					CanUpdate = true;
				}

			}
		}

		/**
		 * Two icons in the top-right corner, direction two tenths of the height from the right
		 * edge and speed one tenth; myWindDir and myWindSpeed index the icon arrays directly, so
		 * they must stay within 0 to 8 and 0 to 6.
		 */
		void DrawWindStuff(Canvas canvas) {

			WindRect.top = 0;
			WindRect.left = canvas.getWidth() - tenY * 2;
			WindRect.right = WindRect.left + minX(tenX, 0.25f);
			WindRect.bottom = minX(tenX, 0.25f);

			WindSpeed.top = 0;
			WindSpeed.left = canvas.getWidth() - tenY;
			WindSpeed.right = WindSpeed.left + minX(tenX, 0.25f);
			WindSpeed.bottom = minX(tenX, 0.25f);

			windPaint.setAlpha(255);

			canvas.drawBitmap(levelArt, dirs[myWindDir], WindRect, windPaint);

			canvas.drawBitmap(levelArt, winds[myWindSpeed], WindSpeed, windPaint);

		}

		/**
		 * Scales the map bitmap, minus its cropped left strip, into the canvas from a margin of
		 * tenX / 2; it alternates map and map2 on each frame for the flicker but shows only map
		 * while panning.
		 */
		void DrawBack(Canvas canvas) {

			tDest.left = tenX / 2;
			tDest.top = tenX / 2;
			tDest.right = canvasX;
			tDest.bottom = mapRect.bottom;

			flipflop = !flipflop;

			if (Moving) {
				flipflop = true;
			}

			if (flipflop) {
				canvas.drawBitmap(map, mapRect, tDest, null);
			} else {
				if (map2 != null) {
					canvas.drawBitmap(map2, mapRect, tDest, null);
				}
			}

		}

		/**
		 * Cross-fades the two background photos, swapping which gets which alpha as flipflop
		 * changes, then draws two title strips: frame lframe of the left column large across the
		 * upper middle and frame sframe of the right column below. Frame n covers rows 129 * (n -
		 * 1) to 129 * n, so frame 2 is rows 129 to 258.
		 */
		void DrawSplash(Canvas canvas) {
			Paint pnt = new Paint();
			pnt.setAlpha(alph1);

			Paint pnt2 = new Paint();
			pnt2.setAlpha(alph2);

			Rect fRect = new Rect();

			fRect.top = 0;
			fRect.left = 1;
			fRect.right = fimage.getWidth();
			fRect.bottom = fimage.getHeight();

			// dest keeps left and top at 0 from construction, so only its far corner is set.
			dest.bottom = canvas.getHeight() - 1;
			dest.right = canvas.getWidth() - 1;

			if (flipflop) {
				canvas.drawBitmap(fimage2, fRect, dest, pnt);
				canvas.drawBitmap(fimage, fRect, dest, pnt2);
			} else {
				canvas.drawBitmap(fimage, fRect, dest, pnt);
				canvas.drawBitmap(fimage2, fRect, dest, pnt2);
			}

			int frame = lframe * 129;

			fRect.left = 1;
			fRect.top = frame - 129;
			fRect.bottom = frame;
			fRect.right = 397;

			Rect dest2 = new Rect();

			// The large strip is half the canvas wide and tall, centred across with its top at a
			// third minus a quarter of the height; at 800 by 480 that is x 200 to 600 and y 40 to
			// 280.
			dest2.left = (canvasX / 2) - (canvasX / 4);
			dest2.right = dest2.left + (canvasX / 2);
			dest2.top = (canvasY / 3) - (canvasY / 4);
			dest2.bottom = dest2.top + (canvasY / 2);

			pnt.setAlpha(alph1);
			canvas.drawBitmap(levelArt, fRect, dest2, pnt);

			dest2.top = (canvasY / 3) * 2;
			dest2.bottom = dest2.top + (canvasY / 4);

			frame = sframe * 129;
			fRect.left = 401;
			fRect.top = frame - 129;
			fRect.bottom = frame;
			fRect.right = 800;

			pnt.setAlpha(alph2);
			canvas.drawBitmap(levelArt, fRect, dest2, pnt);

			spDraw = 0;

			// The demo lines go at the top and along the bottom edge, faded with alph1.
			if (DEMO) {
				pnt = new Paint();
				pnt.setAlpha(alph1);

				pnt.setColor(Color.YELLOW);
				pnt.setShadowLayer(5, 5, 5, Color.BLACK);
				pnt.setColor(Color.WHITE);

				pnt.setTextSize(tenY / 2);
				canvas.drawText(DemoStr, thirdX, tenY, pnt);
				canvas.drawText(DemoStr2, thirdX, canvasY, pnt);

			}

		}

		/**
		 * Same layering as the splash screen, but over the burned photos and with only the large
		 * title strip.
		 */
		void DrawGameOver(Canvas canvas) {
			Paint pnt = new Paint();
			pnt.setAlpha(alph1);

			Paint pnt2 = new Paint();
			pnt2.setAlpha(alph2);

			Rect fRect = new Rect();

			fRect.top = 1;
			fRect.left = 1;
			fRect.right = fimage.getWidth();
			fRect.bottom = fimage.getHeight();

			dest.bottom = canvas.getHeight() - 1;
			dest.right = canvas.getWidth() - 1;

			if (flipflop) {
				canvas.drawBitmap(fimage2, fRect, dest, pnt);
				canvas.drawBitmap(fimage, fRect, dest, pnt2);
			} else {
				canvas.drawBitmap(fimage, fRect, dest, pnt);
				canvas.drawBitmap(fimage2, fRect, dest, pnt2);
			}

			int frame = lframe * 129;

			fRect.left = 1;
			fRect.top = frame - 129;
			fRect.bottom = frame;
			fRect.right = 397;

			Rect dest2 = new Rect();

			dest2.left = (canvasX / 2) - (canvasX / 4);
			dest2.right = dest2.left + (canvasX / 2);
			dest2.top = (canvasY / 3) - (canvasY / 4);
			dest2.bottom = dest2.top + (canvasY / 2);

			pnt.setAlpha(alph1);
			canvas.drawBitmap(levelArt, fRect, dest2, pnt);

			dest2.top = (canvasY / 3) * 2;
			dest2.bottom = dest2.top + (canvasY / 4);

			if (DEMO) {
				pnt = new Paint();
				pnt.setAlpha(alph1);

				pnt.setColor(Color.YELLOW);
				pnt.setShadowLayer(5, 5, 5, Color.BLACK);
				pnt.setColor(Color.WHITE);

				pnt.setTextSize(tenY / 2);
				canvas.drawText(DemoStr, thirdX, tenY, pnt);
				canvas.drawText(DemoStr2, thirdX, canvasY, pnt);

			}

		}

		/**
		 * Draws only the faded background; onDraw writes the score table over it.
		 */
		void DrawHScore(Canvas canvas) {

			Paint pnt = new Paint();
			pnt.setAlpha(alph1);

			Paint pnt2 = new Paint();
			pnt2.setAlpha(alph2);

			Rect fRect = new Rect();

			fRect.top = 0;
			fRect.left = 1;
			fRect.right = fimage.getWidth();
			fRect.bottom = fimage.getHeight();

			dest.bottom = canvas.getHeight() - 1;
			dest.right = canvas.getWidth() - 1;

			if (flipflop) {
				canvas.drawBitmap(fimage2, fRect, dest, pnt);
				canvas.drawBitmap(fimage, fRect, dest, pnt2);
			} else {
				canvas.drawBitmap(fimage, fRect, dest, pnt);
				canvas.drawBitmap(fimage2, fRect, dest, pnt2);
			}

		}

	}

	/**
	 * Returns 0 to |amt| - 1; Rand(0) throws IllegalArgumentException from nextInt, so every
	 * caller must pass a nonzero bound.
	 */
	int Rand(int amt) {

		if (amt < 0)
			amt *= -1;

		return RNG.nextInt(amt);
	}

	/**
	 * Returns 1 to |amt| - 1 by redrawing zeros; amt must be at least 2, since with 1 every draw
	 * is 0 and the loop never ends.
	 */
	int RandNZ(int amt) {

		if (amt < 0)
			amt *= -1;

		int retval = 0;
		while (retval == 0) {
			retval = RNG.nextInt(amt);
		}

		return retval;

	}

	/**
	 * Flips flipflop and replaces the background on the side it now selects, fimage when true and
	 * fimage2 when false, with one of eight fire photos, so two calls in a row replace both; the
	 * old bitmap is recycled before decoding.
	 */
	void NewFimage() {
		int imnum = Rand(8);

		flipflop = !flipflop;

		if (flipflop) {
			if (fimage2 != null)
				fimage.recycle();
			fimage = null;
			if (imnum == 0)
				fimage = BitmapFactory.decodeResource(getResources(), R.raw.fire1,
						opts);
			if (imnum == 1)
				fimage = BitmapFactory.decodeResource(getResources(), R.raw.fire2,
						opts);
			if (imnum == 2)
				fimage = BitmapFactory.decodeResource(getResources(), R.raw.fire3,
						opts);
			if (imnum == 3)
				fimage = BitmapFactory.decodeResource(getResources(), R.raw.fire4,
						opts);
			if (imnum == 4)
				fimage = BitmapFactory.decodeResource(getResources(), R.raw.fire5,
						opts);
			if (imnum == 5)
				fimage = BitmapFactory.decodeResource(getResources(), R.raw.fire6,
						opts);
			if (imnum == 6)
				fimage = BitmapFactory.decodeResource(getResources(), R.raw.fire7,
						opts);
			if (imnum == 7)
				fimage = BitmapFactory.decodeResource(getResources(), R.raw.fire8,
						opts);
		} else {
			if (fimage2 != null)
				fimage2.recycle();
			fimage2 = null;
			if (imnum == 0)
				fimage2 = BitmapFactory.decodeResource(getResources(), R.raw.fire1,
						opts);
			if (imnum == 1)
				fimage2 = BitmapFactory.decodeResource(getResources(), R.raw.fire2,
						opts);
			if (imnum == 2)
				fimage2 = BitmapFactory.decodeResource(getResources(), R.raw.fire3,
						opts);
			if (imnum == 3)
				fimage2 = BitmapFactory.decodeResource(getResources(), R.raw.fire4,
						opts);
			if (imnum == 4)
				fimage2 = BitmapFactory.decodeResource(getResources(), R.raw.fire5,
						opts);
			if (imnum == 5)
				fimage2 = BitmapFactory.decodeResource(getResources(), R.raw.fire6,
						opts);
			if (imnum == 6)
				fimage2 = BitmapFactory.decodeResource(getResources(), R.raw.fire7,
						opts);
			if (imnum == 7)
				fimage2 = BitmapFactory.decodeResource(getResources(), R.raw.fire8,
						opts);
		}
	}

	/**
	 * Works like NewFimage but picks from four burned photos, and it recycles without a null
	 * check, so both images must exist, which onCreate sets up before any mode change.
	 */
	void NewGimage() {
		int imnum = Rand(4);

		flipflop = !flipflop;

		if (flipflop) {
			fimage.recycle();
			fimage = null;
			if (imnum == 0)
				fimage = BitmapFactory.decodeResource(getResources(),
						R.raw.burned1, opts);
			if (imnum == 1)
				fimage = BitmapFactory.decodeResource(getResources(),
						R.raw.burned2, opts);
			if (imnum == 2)
				fimage = BitmapFactory.decodeResource(getResources(),
						R.raw.burned3, opts);
			if (imnum == 3)
				fimage = BitmapFactory.decodeResource(getResources(),
						R.raw.burned4, opts);
		} else {
			fimage2.recycle();
			fimage2 = null;
			if (imnum == 0)
				fimage2 = BitmapFactory.decodeResource(getResources(),
						R.raw.burned1, opts);
			if (imnum == 1)
				fimage2 = BitmapFactory.decodeResource(getResources(),
						R.raw.burned2, opts);
			if (imnum == 2)
				fimage2 = BitmapFactory.decodeResource(getResources(),
						R.raw.burned3, opts);
			if (imnum == 3)
				fimage2 = BitmapFactory.decodeResource(getResources(),
						R.raw.burned4, opts);
		}

	}

	/**
	 * Each call shows the next page: helpnum 1 to 4 load pages into levelArt, and the call that
	 * finds 5 returns to the mode help was opened from. SetMode(SHOWINST) resets helpnum to 1, and
	 * each later tap calls this again.
	 */
	void loadHelp() {
		levelArt.recycle();
		levelArt = null;

		if (helpnum == 1) {
			levelArt = BitmapFactory.decodeResource(getResources(), R.drawable.help1,
					opts);
		}

		if (helpnum == 2) {
			levelArt = BitmapFactory.decodeResource(getResources(), R.drawable.help2,
					opts);
		}

		if (helpnum == 3) {
			levelArt = BitmapFactory.decodeResource(getResources(), R.drawable.help3,
					opts);
		}

		if (helpnum == 4) {
			levelArt = BitmapFactory.decodeResource(getResources(), R.drawable.help4,
					opts);
		}

		// Here levelArt stays null until ResetMode loads the art for PrevMode: the play sheet with
		// the game unchanged when help came from play, the splash art when it came from the
		// splash.
		if (helpnum == 5) {
			playSound(boink);
			ResetMode();
			reDraw = true;
		}
		helpnum++;
		playSound(boink);

	}

	/**
	 * Records the old mode in PrevMode and loads what the new mode needs; every branch recycles
	 * levelArt before decoding its own sheet, so only one sheet is held at a time.
	 */
	void SetMode(int newMode) {
		// A game that is over is not ended again, so one game over files one score.
		if (newMode == GAMEOVER && State == GAMEOVER) {
			return;
		}
		PrevMode = State;
		State = newMode;

		// Help always starts at page 1.
		if (State == SHOWINST) {
			helpnum = 1;
			loadHelp();
		}

		// Game over sets the demo-over text, files the score and shows the game-over sheet over
		// two burned photos.
		if (State == GAMEOVER) {
			DemoOver();

			AddScore(score);
			levelArt.recycle();
			levelArt = null;
			levelArt = BitmapFactory.decodeResource(getResources(),
					R.drawable.gameover, opts);
			reDraw = true;
			NewGimage();
			NewGimage();
		}

		// The splash resets the demo text and loads the splash sheet and fire photos.
		if (State == SPLASH) {
			StartDemo();

			if (levelArt != null) {
				levelArt.recycle();
				levelArt = null;
			}
			levelArt = BitmapFactory.decodeResource(getResources(),
					R.drawable.splash, opts);
			reDraw = true;
			NewFimage();
			NewFimage();
		}

		if (State == HISCORE) {

			if (levelArt != null) {
				levelArt.recycle();
				levelArt = null;
			}
			levelArt = BitmapFactory.decodeResource(getResources(),
					R.drawable.splash, opts);
			reDraw = true;
			NewFimage();
			flipflop = !flipflop;
			NewFimage();
		}

		if (State == GAMEON) {

			if (levelArt != null) {
				levelArt.recycle();
				levelArt = null;
			}

			levelArt = BitmapFactory.decodeResource(getResources(),
					R.drawable.statues, opts);
			Moving = false;

			// Entering play always starts a new game from level 1; gameMap must already be built.
			LoadLevel(1);
			reDraw = true;
		}

	}

	/**
	 * Goes back to PrevMode, leaving PrevMode unchanged, and reloads that mode's sheet; unlike
	 * SetMode(GAMEON) it does not call LoadLevel, so returning from help or high scores resumes
	 * the current map.
	 */
	void ResetMode() {
		State = PrevMode;

		if (State == SPLASH) {

			if (levelArt != null) {
				levelArt.recycle();
				levelArt = null;
			}

			levelArt = BitmapFactory.decodeResource(getResources(),
					R.drawable.splash, opts);
			reDraw = true;
			NewFimage();
			flipflop = !flipflop;
			NewFimage();
		}

		if (State == HISCORE) {

			if (levelArt != null) {
				levelArt.recycle();
				levelArt = null;
			}
			levelArt = BitmapFactory.decodeResource(getResources(),
					R.drawable.splash, opts);
			reDraw = true;
			NewFimage();
			flipflop = !flipflop;
			NewFimage();
		}

		if (State == GAMEON) {

			if (levelArt != null) {
				levelArt.recycle();
				levelArt = null;
			}
			levelArt = BitmapFactory.decodeResource(getResources(),
					R.drawable.statues, opts);
			Moving = false;
			reDraw = true;

		}

	}

	/**
	 * Half the distance between the values, truncated: half(3, 8) is 2.
	 */
	int half(int valueA, int valueB) {
		int retVal = (valueB - valueA) / 2;
		if (retVal < 0) {
			retVal *= -1;
		}
		return retVal;
	}

	/**
	 * Absolute difference: dif(8, 3) is 5.
	 */
	int dif(int valueA, int valueB) {
		int retVal = valueB - valueA;
		if (retVal < 0) {
			retVal *= -1;
		}
		return retVal;
	}

	/**
	 * Midpoint, made positive if negative: halfOfs(-10, -4) is 7.
	 */
	int halfOfs(int valueA, int valueB) {
		int retVal = valueA + (valueB - valueA) / 2;
		if (retVal < 0) {
			retVal *= -1;
		}
		return retVal;
	}

	/**
	 * Set by any change that needs the map bitmaps rebuilt; during play the next UI tick calls
	 * DrawBMP and clears it.
	 */
	boolean reDraw = false;

	/**
	 * Restarts the rise-and-fade from full alpha with the new text.
	 */
	void DoMessage(String text) {
		message = text;
		messageCtr = 255;
	}

	/**
	 * i is taken as radians, so i = 0 gives movesX -1 and movesY 1.
	 */
	void MakeMovePaths() {

		for (int i = 0; i < MAXMOVES; i++) {
			movesX[i] = (float) (Math.sin(i) - Math.cos(i));
			movesY[i] = (float) (Math.sin(i) + Math.cos(i));
		}

	}

	/**
	 * Resets the demo caps and the charge counters and restarts from level 1. LoadLevel runs
	 * MakeLevel, which sets NumDig, NumWater and NumBFire back to 0, so the counts set here do not
	 * survive it; the counters decide when the first charges come.
	 */
	void NewGame() {

		MenuUp = NOTHING;
		NumDig = 1;
		NumWater = 0;
		NumBFire = 1;

		DigCtr = 2;
		WaterCtr = 3;
		BFireCtr = 2;

		MaxDig = 10;
		MaxDrop = 5;
		MaxFire = 20;
		LoadLevel(1);

	}

	/**
	 * x and y are the pixel position of the chosen tile slot, with y one tile lower. The dozer
	 * enters from 200 pixels past the right edge at tile size; the plane enters the same way at
	 * tileSize + 100 by tileSize + 200 and shrinks by 1 and 2 pixels a frame for 99 frames; the
	 * backfire starts 50 left and 100 below, drifts right 1 and up 2 a frame, and shrinks 4 a
	 * frame for 49 of its 50 frames.
	 */
	void MakeAnimation(int type, int x, int y) {
		// TargetX decides where AdvanceAnimation shows the water spray.
		TargetX = x;

		if (type == DOCHOP) {
			AnimateY = y;
			AnimateX = canvasX + 200;
			AnimateSizeX = tileSize;
			AnimateSizeY = tileSize;
			AnimateXX = -20;
			AnimateYY = 0;

			AnimateSX = 0;
			AnimateSY = 0;

			StepSS = 0;

			StepAnimate = canvasX + 200;
			Animated = type;
			Animating = true;
		}

		if (type == DOWATER) {
			AnimateY = y;
			AnimateX = canvasX + 200;
			AnimateSizeX = tileSize + 100;
			AnimateSizeY = tileSize + 200;

			AnimateXX = -20;
			AnimateYY = 0;

			AnimateSX = -1;
			AnimateSY = -2;

			StepSS = 100;

			StepAnimate = canvasX + 200;
			Animated = type;
			Animating = true;
		}

		if (type == DOBFIRE) {
			AnimateY = y + 100;
			AnimateX = x - 50;
			AnimateSizeX = tileSize + 200;
			AnimateSizeY = tileSize + 200;
			AnimateXX = 1;
			AnimateYY = -2;

			AnimateSX = -4;
			AnimateSY = -4;

			StepSS = 50;

			StepAnimate = 50;
			Animated = type;
			Animating = true;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Lets the screen sleep while the activity is hidden.
	 */
	@Override
	public synchronized void onPause() {
		super.onPause();
		mWakeLock.release();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Stops the tick loop; the thread exits after its current sleep and post.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		_run = false;
	}

	/**
	 * Back closes the help or high-score screen to the previous mode, or closes an open menu
	 * during play; it is always consumed, so Back never leaves the activity. The d-pad keys are
	 * consumed and ignored, and any other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean retVal = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			retVal = true;

			if (State == HISCORE) {
				playSound(boink);
				ResetMode();
				reDraw = true;
			} else if (State == SHOWINST) {
				playSound(boink);
				ResetMode();
				reDraw = true;
			} else {
				if (MenuUp == TURNOPTIONS) {
					MenuUp = NOTHING;
				}
				if (MenuUp == GAMEOPTIONS) {
					MenuUp = NOTHING;
				}

			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			retVal = true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			retVal = true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			retVal = true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			retVal = true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			retVal = true;
		} else {
			retVal = super.onKeyDown(keyCode, event);
		}

		return retVal;
	}

	/**
	 * Takes the new display size; PositionScreen is not rerun, and onDraw replaces both values
	 * with the canvas size on the next frame.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		ScreenHeight = dm.heightPixels;
		ScreenWidth = dm.widthPixels;
	}

	/**
	 * Euclidean distance rounded down: (0, 0) to (3, 4) gives 5.
	 */
	int distance(Point frm, Point to) {

		int d1 = Math.abs((frm.x - to.x) * (frm.x - to.x));
		int d2 = Math.abs((frm.y - to.y) * (frm.y - to.y));
		return (int) Math.sqrt(d1 + d2);
	}

	void DemoOver() {
		DemoStr = "The demo is over.";
		DemoStr2 = "Upgrade for full game.";
	}

	void StartDemo() {
		DemoStr = "Demo is limited to 10 firebreaks,";
		DemoStr2 = "5 water drops & 20 backfires.";
	}

	/**
	 * Handles a tap that began at x, y and returns true when it hit a control, in which case
	 * onTouchEvent does not choose a tile. Actions apply to the cell under the slot chosen by the
	 * last tap that hit no control, offset by the current scroll.
	 */
	boolean CheckButtons(int x, int y) {
		boolean retVal = false;
		int cellX = pointX + startX;
		int cellY = pointY + startY;
		// The view pans half a screen past each map edge; the blank slots there have no cell.
		boolean onMap = cellX > -1 && cellY > -1 && cellX < GameX && cellY < GameY;

		if (State == HISCORE) {
			playSound(boink);
			ResetMode();
			reDraw = true;
			retVal = true;
		} else if (State == SHOWINST) {
			loadHelp();
			retVal = true;
		} else {
			if (MenuUp == GAMEOPTIONS) {
				// Each row's hit area runs halfX past its icon to cover the label text.
				if (x > dNewGame.left && y > dNewGame.top
						&& x < dNewGame.right + halfX && y < dNewGame.bottom) {
					playSound(lvlstart);
					NewGame();

					reDraw = true;
					retVal = true;
				}

				if (x > dHighScore.left && y > dHighScore.top
						&& x < dHighScore.right + halfX && y < dHighScore.bottom) {

					SetMode(HISCORE);
					retVal = true;

				}

				if (x > dHelp.left && y > dHelp.top
						&& x < dHelp.right + halfX && y < dHelp.bottom) {

					SetMode(SHOWINST);
					retVal = true;
				}

				if (x > dExit.left && y > dExit.top
						&& x < dExit.right + halfX && y < dExit.bottom) {

					// Exit ends the activity right after the save call.
					saveGame();
					retVal = true;
					finish();

				}

			}

			reDraw = true;

			if (MenuUp == TURNOPTIONS) {
				Moving = false;

				// Ending the turn spreads the fire, grants charges, draws the next wind and may
				// finish the level.
				if (x > dTurn.left && y > dTurn.top
						&& x < dTurn.right + halfX && y < dTurn.bottom) {
					TakeTurn();

					playSound(boink);
					DoThis = NOTHING;

					reDraw = true;
					retVal = true;

				}

				// Digging is refused off the map and on burned or burning cells, each with a
				// message and the refusal sound, and costs nothing then.
				if (x > dDig.left && y > dDig.top && x < dDig.right + halfX
						&& y < dDig.bottom) {
					retVal = true;

					if (NumDig > 0) {

						if (!onMap) {
							DoMessage("Area is off the map.");
							playSound(nocando);
							return true;
						}

						// no digging where burned or burning
						if (gameMap[cellX][cellY].state == BURNED
								&& DoThis != DOWATER) {
							DoMessage("Area is already burned");
							playSound(nocando);
							return true;
						}

						// The burned and burning refusals are skipped when the last action was a
						// water drop, so a cell just watered can be bulldozed even while it burns.
						if (gameMap[cellX][cellY].state == BURNING
								&& DoThis != DOWATER) {
							DoMessage("Area is already burning");
							playSound(nocando);
							return true;
						}

						// The dozer animation runs at the slot's screen position; the cell then
						// becomes dirt with state BURNED, which fire cannot enter, after
						// SubtractScore charges for what it held.
						MakeAnimation(DOCHOP, pointX * tileSize,
								((pointY + 1) * tileSize));

						playSound(dozer);

						SubtractScore(cellX, cellY);

						gameMap[cellX][cellY].state = BURNED;
						gameMap[cellX][cellY].groundArtIdx = 1;

						gameMap[cellX][cellY].ontopArtIdx = NOTHING;
						gameMap[cellX][cellY].ontopType = NOTHING;

						NumDig--;
						DoThis = DOCHOP;

						// With DEMO set, the tenth dig drops MaxDig to 0 and ends the game.
						if (DEMO) {
							MaxDig--;
						}
						if (MaxDig < 1) {
							SetMode(GAMEOVER);
						}
						retVal = true;

						if (NumDig < 1) {
							DoThis = NOTHING;
						}
						DoMessage("Area is bulldozed.");
					} else {
						DoMessage("Cant dig fireline.");
						playSound(nocando);

					}
					MenuUp = NOTHING;

				}

				// A water drop works on any cell on the map, burning or not.
				if (x > dWater.left && y > dWater.top
						&& x < dWater.right + halfX && y < dWater.bottom) {
					retVal = true;

					if (NumWater > 0) {

						if (!onMap) {
							DoMessage("Area is off the map.");
							playSound(nocando);
							return true;
						}

						// make water drop
						MakeAnimation(DOWATER, pointX * tileSize,
								((pointY + 1) * tileSize));

						// Takes 4 turns off the cell's burn time: a burning cell at step 3 goes to
						// -1 and burns out, still charged, at the next turn; on a cell that is not
						// burning it has no lasting effect, since catching fire sets step to 6.
						gameMap[cellX][cellY].step -= 4;

						NumWater--;
						DoThis = DOWATER;

						if (DEMO) {
							MaxDrop--;
						}
						if (MaxDrop < 1) {
							SetMode(GAMEOVER);
						}
						retVal = true;

						if (NumWater < 1) {
							DoThis = NOTHING;
						}
						playSound(planes);
						DoMessage("Waterdropped on fire.");
					} else {
						DoMessage("No water drops available.");
						playSound(nocando);
					}
					MenuUp = NOTHING;
				}

				// The click sound plays first in every case; refusals here show a message without
				// the refusal sound.
				if (x > dBFire.left && y > dBFire.top && x < dBFire.right + halfX
						&& y < dBFire.bottom) {
					retVal = true;

					playSound(boink);

					if (NumBFire > 0) {

						if (!onMap) {
							DoMessage("Area is off the map.");
							return true;
						}

						if (gameMap[cellX][cellY].state == BURNED
								&& DoThis != DOWATER) {
							DoMessage("Area is already burned");
							return true;
						}

						if (gameMap[cellX][cellY].state == BURNING
								&& DoThis != DOWATER) {
							DoMessage("Area is already burning");
							return true;
						}

						SubtractScore(cellX, cellY);

						// Lit at step 6, so the next TakeTurn skips it and then gives it
						// Difficulty + 1 turns like any spread fire.
						gameMap[cellX][cellY].state = BURNING;
						gameMap[cellX][cellY].step = 6;

						NumBFire--;
						DoThis = DOBFIRE;

						if (DEMO) {
							MaxFire--;
						}
						if (MaxFire < 1) {
							SetMode(GAMEOVER);
						}
						playSound(lfire);
						MakeAnimation(DOBFIRE, pointX * tileSize,
								((pointY + 1) * tileSize));

						retVal = true;

						if (NumBFire < 1) {
							DoThis = NOTHING;
						}

						DoMessage("Backfire Lit.");
					} else {
						DoMessage("No backfires available.");
						playSound(nocando);
					}
					MenuUp = NOTHING;
				}

			}

			// A tap on the top bar, or on the bottom bar while the game menu is open, toggles that
			// menu and clears the cursor icon; gameOptDest holds wherever onDraw last placed the
			// bar.
			if (x > gameOptDest.left && y > gameOptDest.top
					&& x < gameOptDest.right && y < gameOptDest.bottom) {
				retVal = true;
				playSound(boink);
				DoThis = NOTHING;
				if (MenuUp == GAMEOPTIONS) {
					MenuUp = NOTHING;
				} else {
					MenuUp = GAMEOPTIONS;
				}
			}

			// Same for the side bar and the turn menu, with turnOptDest on the left edge when
			// closed and the right edge when open.
			if (x > turnOptDest.left && y > turnOptDest.top
					&& x < turnOptDest.right && y < turnOptDest.bottom) {
				retVal = true;
				DoThis = NOTHING;
				playSound(boink);
				if (MenuUp == TURNOPTIONS) {
					MenuUp = NOTHING;
				} else {
					MenuUp = TURNOPTIONS;
				}
			}
		}

		return retVal;
	}

	/**
	 * Turns a pixel into a tile slot: with 64-pixel tiles, (200, 130) gives slot (3, 2). BeginX
	 * and BeginY are 0 after every DrawBMP.
	 */
	void point2Loc(int x, int y) {

		pointX = x / tileSize;
		pointY = y / tileSize;

		pointX -= BeginX;
		pointY -= BeginY;

	}

	/**
	 * Routes touches by mode: game over and splash switch modes, two fingers pinch-zoom, and one
	 * finger pans on a drag or, on a lift, presses a control or selects a tile.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		Point pt1 = new Point();
		Point pt2 = new Point();

		// On game over any finger lift returns to the splash, first starting a view intent when
		// the lift lands on the badge.
		if (State == GAMEOVER
				&& (action == MotionEvent.ACTION_UP)) {

			if (DEMO) {
				if (event.getX() > rDemoDest.left && event.getX() < rDemoDest.right
						&& event.getY() > rDemoDest.top
						&& event.getY() < rDemoDest.bottom) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=com.tortevia.firefighternew")));
				}
			}

			SetMode(SPLASH);
		} else {

			// Any touch on the splash builds a fresh grid and starts play, or the help pages on a
			// first run; the same event then falls through to the gesture code below under the new
			// State.
			if (State == SPLASH) {

				if (DEMO) {
					if (event.getX() > rDemoDest.left && event.getX() < rDemoDest.right
							&& event.getY() > rDemoDest.top
							&& event.getY() < rDemoDest.bottom) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=com.tortevia.firefighternew")));
					}
				}

				BuildDataStuff();

				if (firstTime == true) {
					firstTime = false;
					SetMode(SHOWINST);
				} else {
					SetMode(GAMEON);
				}
			}

			// StartDist above 1 enables zoom; pointer-up events zero it and mark the view as
			// moving.
			if (event.getPointerCount() == 2) {

				if (action == MotionEvent.ACTION_POINTER_1_DOWN) {

					pinchxstart = (int) event.getX(0);
					pinchystart = (int) event.getY(0);

					pt1.x = pinchxstart;
					pt1.y = pinchystart;

					Moving = true;

				}

				// second pointer down
				if (action == MotionEvent.ACTION_POINTER_2_DOWN) {

					pinchxend = (int) event.getX(1);
					pinchyend = (int) event.getY(1);

					pt2.x = pinchxend;
					pt2.y = pinchyend;

					StartDist = distance(pt1, pt2);

					Moving = false;
				}

				// first or second pointer up
				if ((action == MotionEvent.ACTION_POINTER_1_UP)
						|| (action == MotionEvent.ACTION_POINTER_2_UP)) {

					StartDist = 0;
					Moving = true;
				}

				if (action == MotionEvent.ACTION_POINTER_1_UP) {
					StartDist = 0;
					Moving = true;
				}

				if (action == MotionEvent.ACTION_MOVE) {

					pinchxstart = (int) event.getX(0);
					pinchystart = (int) event.getY(0);

					pt1.x = pinchxstart;
					pt1.y = pinchystart;

					pinchxend = (int) event.getX(1);
					pinchyend = (int) event.getY(1);

					pt2.x = pinchxend;
					pt2.y = pinchyend;

					CurDist = distance(pt1, pt2);

					// Tile size follows the finger distance in units of a tenth of tenY: with tenY
					// 48 the unit is 4 pixels, so fingers 300 pixels apart give 75-pixel tiles,
					// held to 20 to 128.
					if (StartDist > 1) {
						int oldTileSize = tileSize;

						tileSize = CurDist / (tenY / 10);

						if (tileSize < 20) {
							tileSize = 20;
						}
						if (tileSize > 128) {
							tileSize = 128;
						}

						tilesX = ScreenWidth / tileSize;
						tilesY = ScreenHeight / tileSize;

						if (oldTileSize != tileSize) {
							reDraw = true;
						}

					}
				}

			} else if (event.getPointerCount() == 1) {

				// A lift whose press did not start on a control selects the tile slot under the
				// lift point and stores the press time and drag vector for a fling.
				if (action == MotionEvent.ACTION_UP) {

					if (!CheckButtons(mStartX, mStartY)) {

						mEndX = (int) event.getX();
						mEndY = (int) event.getY();

						Moving = false;
						point2Loc(mEndX, mEndY);

						upTime = System.currentTimeMillis();

						spt2.x = mEndX;
						spt2.y = mEndY;

						distance(spt1, spt2);

						difTime = upTime - downTime;
						velocity = 10000;
						if (difTime > 0) {
							// Velocity is the square root of the press time in ms, 400 ms giving
							// 20; the vector counts tenX steps, so a 250-pixel drag with tenX 80
							// gives 3.
							velocity = (int) Math.sqrt(difTime);

							vectorX = (spt2.x - spt1.x) / (tenX);
							vectorY = (spt2.y - spt1.y) / (tenX);
						}

					}
					reDraw = true;

				} else if (action == MotionEvent.ACTION_DOWN) {
					mStartX = (int) event.getX();
					mStartY = (int) event.getY();

					spt1.x = mStartX;
					spt1.y = mStartY;

					downTime = System.currentTimeMillis();

					Moving = true;

				} else if (action == MotionEvent.ACTION_MOVE) {

					mEndX = (int) event.getX();
					mEndY = (int) event.getY();
					Moving = true;

					// Panning moves in whole tenX steps: dragging 170 pixels left with tenX 80
					// gives distx 2, moving the view two cells right.
					int distx = (mStartX - mEndX) / tenX;
					int disty = (mStartY - mEndY) / tenX;

					startX += distx;
					startY += disty;

					// Keeps the top-left cell between minus half a screen of tiles and half a
					// screen short of the map end; with tilesX 12 and GameX 20, startX stays
					// within -6 to 14.
					if (startX < -(tilesX / 2)) {
						startX = -(tilesX / 2);
					}
					if (startY < -(tilesY / 2)) {
						startY = -(tilesY / 2);
					}
					if (startX > (GameX - (tilesX / 2))) {
						startX = (GameX - (tilesX / 2));
					}
					if (startY > (GameY - (tilesY / 2))) {
						startY = (GameY - (tilesY / 2));
					}

					// The drag origin moves only when a step was taken, so smaller movements add
					// up across events.
					if (disty != 0 || distx != 0) {
						mStartX = mEndX;
						mStartY = mEndY;
						reDraw = true;
					}
				}

			}

		}

		// Every touch event is reported as handled.
		return true;
	}

	void DoFling() {
	}

}
