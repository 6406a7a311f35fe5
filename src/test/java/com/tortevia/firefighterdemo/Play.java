/*
 * Runs the game as a script from the command line. It points external storage at a directory and
 * launches the activity. It then splits the play property on ';' and sends each step as real
 * dispatched touch or key events. After every step it lets the game run for 100 ms, so the tick
 * thread's posted work and the redrawn screen show up in later steps and screenshots.
 */
package com.tortevia.firefighterdemo;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: Robolectric stands in for the phone. It launches the game as the launcher icon
 * would, keeps it running (main looper idled and the view drawn about every 50 ms) and plays the
 * steps of -Dplay, separated by ';': tap X Y, drag X1 Y1 X2 Y2, pinch X1 Y1 X2 Y2 X3 Y3 X4 Y4,
 * back, wait MS, shot NAME (to target/screens/NAME.png). -Dsdcard is external storage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
	firefighterdemo game;
	Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);

	@Test
	public void play() throws Exception {
		// The sdcard directory is created when missing and handed to the shadow environment before
		// launch, so the game's files land there.
		File sdcard = new File(System.getProperty("sdcard", "target/sdcard"));
		sdcard.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(sdcard.getAbsoluteFile().toPath());
		game = Robolectric.buildActivity(firefighterdemo.class).setup().get();
		// Half a second lets the tick thread start and the splash be drawn before the first step.
		run(500);
		for (String step : System.getProperty("play", "shot splash").split(";")) {
			String[] w = step.trim().split("\\s+");
			int[] n = new int[w.length];
			// Words are parsed as integers into the same positions, so n[1] is the first number.
			// The word after shot is a file name and is left unparsed. A word that is not a number
			// fails the run.
			for (int i = 1; i < w.length && !w[0].equals("shot"); i++) {
				n[i] = Integer.parseInt(w[i]);
			}
			if (w[0].equals("tap")) {
				touch(MotionEvent.ACTION_DOWN, n[1], n[2]);
				touch(MotionEvent.ACTION_UP, n[1], n[2]);
			} else if (w[0].equals("drag")) {
				// Eleven points from start to end in tenths, using integer division, then a
				// release at the exact end point.
				for (int i = 0; i <= 10; i++) {
					touch(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
							n[1] + (n[3] - n[1]) * i / 10, n[2] + (n[4] - n[2]) * i / 10);
				}
				touch(MotionEvent.ACTION_UP, n[3], n[4]);
			} else if (w[0].equals("pinch")) {
				pinch(n);
			} else if (w[0].equals("back")) {
				// Goes through dispatchKeyEvent as a real press and release would, not straight to
				// onKeyDown.
				game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} else if (w[0].equals("wait")) {
				run(n[1]);
			} else if (w[0].equals("shot")) {
				// Saves whatever run last drew into the bitmap.
				new File("target/screens").mkdirs();
				try (FileOutputStream out = new FileOutputStream("target/screens/" + w[1] + ".png")) {
					screen.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
			}
			run(100);
		}
		game._run = false;
	}

	/** The phone's part: runs what the tick thread posted and draws the screen. */
	void run(int ms) throws InterruptedException {
		// Works in 50 ms slices, so a request that is not a multiple of 50 rounds up: 120 gives
		// three slices. Each slice sleeps real time so the tick thread can post, then runs the
		// main looper's queue, then draws the whole window.
		for (int t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			game.getWindow().getDecorView().draw(new Canvas(screen));
		}
	}

	void touch(int action, int x, int y) throws InterruptedException {
		long now = SystemClock.uptimeMillis();
		game.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		run(50);
	}

	void pinch(int[] n) throws InterruptedException {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int p = 0; p < 2; p++) {
			props[p] = new MotionEvent.PointerProperties();
			props[p].id = p;
			coords[p] = new MotionEvent.PointerCoords();
		}
		long now = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, n[1], n[2]);
		for (int i = 0; i <= 10; i++) {
			for (int p = 0; p < 2; p++) {
				// Pointer p goes from (n[1+2p], n[2+2p]) to (n[5+2p], n[6+2p]). For example,
				// "pinch 300 240 500 240 100 240 700 240" moves the fingers from 200 apart to 600
				// apart.
				coords[p].x = n[1 + 2 * p] + (n[5 + 2 * p] - n[1 + 2 * p]) * i / 10;
				coords[p].y = n[2 + 2 * p] + (n[6 + 2 * p] - n[2 + 2 * p]) * i / 10;
			}
			// The first frame puts the second pointer, at index 1, down. The first pointer already
			// went down through touch.
			int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: MotionEvent.ACTION_MOVE;
			game.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), action, 2, props,
					coords, 0, 0, 1, 1, 0, 0, 0, 0));
			run(50);
		}
		// The second pointer lifts first, then the first pointer releases at its end point.
		game.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(),
				MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords,
				0, 0, 1, 1, 0, 0, 0, 0));
		touch(MotionEvent.ACTION_UP, n[5], n[6]);
	}
}
