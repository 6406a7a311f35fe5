package com.tortevia.firefighterdemo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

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
	ActivityController<firefighterdemo> controller;
	firefighterdemo game;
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

	/** What the display does: onDraw sets the buttons' hit areas. */
	void draw() {
		game.mView.draw(new Canvas(screen));
	}

	void touch(int action, int x, int y) {
		game.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		draw();
	}

	void back() {
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		draw();
	}

	/** A splash tap after the first run has shown its instructions. */
	void startPlay() {
		game.firstTime = false;
		tap(400, 300);
	}

	/** Puts out every fire, leaving one at (x, y) with step, to test a rule on. */
	void onlyFireAt(int x, int y, int step) {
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
		for (int x = 0; x < game.GameX; x++) {
			for (int y = 0; y < game.GameY; y++) {
				n += game.gameMap[x][y].state == state ? 1 : 0;
			}
		}
		return n;
	}
}
