/*
 * Base for the activity tests. Before each test it launches the game with setup, then draws once
 * so onDraw sets the hit areas that taps are matched against. After each test it clears _run to
 * stop the tick thread. The helpers send touches and keys straight to the activity, then redraw as
 * the tick would. They also shape the map for a rule and count cell states.
 */
package com.tortevia.firefighterdemo;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The game launched as the launcher icon would, on the 800x480 landscape screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public abstract class Launched {
	/** Rows of the turn menu's and the game menu's items, as onDraw places them. */
	static final int END_TURN = 120, DIG = 210, WATER = 300, BACK_FIRE = 400;
	static final int NEW_GAME = 24, HIGH_SCORES = 120, HELP = 216, EXIT = 312;

	ActivityController<firefighterdemo> controller;
	firefighterdemo game;
	/**
	 * Off-screen bitmap, the same size as the screen, that onDraw paints into.
	 */
	Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(firefighterdemo.class).setup();
		game = controller.get();
		draw();
	}

	@After
	public void stopTicks() {
		game._run = false;
	}

	/** What the tick and the display do: the map redrawn, then onDraw, which sets the hit areas. */
	void draw() {
		// DrawBMP redraws the map only in play. On other screens only the view is drawn.
		if (game.State == game.GAMEON) {
			game.DrawBMP();
		}
		game.mView.draw(new Canvas(screen));
	}

	void touch(int action, int x, int y) {
		game.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// Taps redraw afterwards, so the next tap sees any menu or screen the previous one opened.
		draw();
	}

	/** Two fingers: the second goes down, both move apart to distance, the second lifts. */
	void spread(int distance) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(),
				new MotionEvent.PointerProperties() };
		props[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = 400 - distance / 2;
		// The second x takes the remainder, so the gap is exactly distance even when it is odd: a
		// distance of 5 gives 398 and 403.
		at[1].x = 400 + distance - distance / 2;
		touch(MotionEvent.ACTION_DOWN, 400, 240);
		for (int action : new int[] { MotionEvent.ACTION_POINTER_2_DOWN, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_POINTER_2_UP }) {
			// The event list has no final ACTION_UP, so the first pointer is left down after the
			// spread.
			game.onTouchEvent(MotionEvent.obtain(0, 0, action, 2, props, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}

	void back() {
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		draw();
	}

	void turnMenu(int item) {
		// The left tab opens the turn menu, then a tap at x 200 on the item's row chooses it.
		tap(20, 300);
		tap(200, item);
	}

	void gameMenu(int item) {
		tap(480, 20);
		tap(400, item);
	}

	/** A splash tap after the first run has shown its instructions. */
	void startPlay() {
		// Marking the instructions as seen makes this splash tap start play directly.
		game.firstTime = false;
		tap(400, 300);
	}

	/** The cell under the highlight. */
	firefighterdemo.location chosen() {
		// pointX and pointY count screen cells, so the view's start is added to reach the map
		// cell. The result can be negative when the view is panned past the edge.
		return game.gameMap[game.pointX + game.startX][game.pointY + game.startY];
	}

	boolean played(int raw) throws ReflectiveOperationException {
		// soundPool is private, so it is read by reflection. Robolectric's shadow records which
		// raw resources were played.
		Field pool = firefighterdemo.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		return shadowOf((SoundPool) pool.get(game)).wasResourcePlayed(raw);
	}

	/** Puts out every fire, leaving one at (x, y) with step, to test a rule on. */
	void onlyFireAt(int x, int y, int step) {
		// Clears the whole MAXMAPX by MAXMAPY array, not just the play area. Burned cells also
		// become NORMAL, so no firebreak is left behind.
		for (int i = 0; i < game.MAXMAPX; i++) {
			for (int j = 0; j < game.MAXMAPY; j++) {
				game.gameMap[i][j].state = game.NORMAL;
			}
		}
		game.gameMap[x][y].state = game.BURNING;
		game.gameMap[x][y].step = step;
	}

	/** Cells of the play area in this state. */
	int count(int state) {
		int n = 0;
		// Only the GameX by GameY play area is counted.
		for (int x = 0; x < game.GameX; x++) {
			for (int y = 0; y < game.GameY; y++) {
				n += game.gameMap[x][y].state == state ? 1 : 0;
			}
		}
		return n;
	}
}
