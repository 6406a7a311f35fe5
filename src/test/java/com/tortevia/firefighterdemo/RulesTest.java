/*
 * Pins down the single rules the job tests depend on. These cover where spread stops, what a
 * burnout costs, when a level ends, what each turn grants, when dig, water and backfire are
 * refused, the demo's last drop and backfire, the ranked high-score list and its file, and the
 * limits on panning and zooming. Most checks call the game's methods directly on a started map
 * rather than going through taps.
 */
package com.tortevia.firefighterdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules that the jobs rest on. */
public class RulesTest extends Launched {
	@Test
	public void spreadStopsAtTheAreaEdgesRowAndColumnZeroAndFirebreaks() {
		startPlay();
		// Each fire sits one cell inside an edge, with the wind pointing out: west towards column
		// 0, east past GameX - 1, north towards row 0, south past GameY - 1. None of them may
		// light a cell.
		int[][] fireAndWind = { { 1, 5, 6 }, { game.GameX - 1, 5, 2 }, { 5, 1, 0 }, { 5, game.GameY - 1, 4 } };
		for (int[] f : fireAndWind) {
			onlyFireAt(f[0], f[1], 3);
			game.myWindDir = f[2];
			game.myWindSpeed = 3;
			game.TakeTurn();
			assertEquals("fire at " + f[0] + "," + f[1], 1, count(game.BURNING));
		}
		onlyFireAt(10, 10, 3);
		// A burned cell directly downwind acts as a firebreak.
		game.gameMap[11][10].state = game.BURNED;
		game.myWindDir = 2;
		game.myWindSpeed = 3;
		game.TakeTurn();
		assertEquals(1, count(game.BURNING));
	}

	@Test
	public void burnOutChargesTheTileAndABudgetBelowZeroEndsTheGame() {
		startPlay();
		firefighterdemo.location cell = game.gameMap[3][3];
		cell.ontopType = game.TREE;
		cell.groundArtIdx = 0;
		int score = game.score;
		// A tree on ground 0 costs 12. The house on ground 1 below costs 40, bringing the total to
		// 52.
		game.SubtractScore(3, 3);
		assertEquals(score - 12, game.score);
		cell.ontopType = game.HOUSE;
		cell.groundArtIdx = 1;
		game.SubtractScore(3, 3);
		assertEquals(score - 52, game.score);

		cell.ontopType = game.NOTHING;
		cell.groundArtIdx = 0;
		// A budget of 2 survives this burnout's charge but a budget of 1 does not. Only the second
		// call ends the game.
		game.CurLevelScore = 2;
		game.SubtractScore(3, 3);
		assertEquals(game.GAMEON, game.State);
		game.CurLevelScore = 1;
		game.SubtractScore(3, 3);
		assertEquals(game.GAMEOVER, game.State);
	}

	@Test
	public void levelEndsWhenNothingBurnsUnlessTheBudgetIsSpent() {
		startPlay();
		onlyFireAt(5, 5, 3);
		// While any cell burns, the level does not advance.
		game.CheckGameOver();
		assertEquals(1, game.Level);

		game.gameMap[5][5].state = game.BURNED;
		// With nothing burning, a spent budget ends the game instead of starting the next level.
		game.CurLevelScore = 0;
		game.CheckGameOver();
		assertEquals("Game Over", game.message);
		assertEquals(1, game.Level);

		// With budget left, the next level starts, and its map is one cell wider and taller.
		game.CurLevelScore = 1;
		game.CheckGameOver();
		assertEquals(2, game.Level);
		assertEquals(21, game.GameX);
		assertEquals(21, game.GameY);
		assertEquals("Starting Level 2", game.message);
		assertTrue(count(game.BURNING) > 0);
	}

	@Test
	public void turnsGrantADigEachTurnWaterEveryThirdAndABackfireEverySecond() {
		startPlay();
		game.NewGame();
		// Step 100 keeps the fire from burning out and wind 8 spreads nothing, so only the turn
		// grants change the counters. Six turns give 6 / 3 = 2 water drops and 6 / 2 = 3
		// backfires.
		onlyFireAt(5, 5, 100);
		for (int turn = 1; turn <= 6; turn++) {
			game.myWindDir = 8;
			game.TakeTurn();
		}
		assertEquals(5, game.NumDig);
		assertEquals(2, game.NumWater);
		assertEquals(3, game.NumBFire);
	}

	@Test
	public void digAndBackfireAreRefusedOnBurnedOrBurningTilesAndWithNoneLeftAndAllOffTheMap() throws Exception {
		startPlay();
		tap(200, 130);
		game.NumDig = 1;
		game.NumBFire = 1;
		String[] refused = { "Area is already burned", "Area is already burning" };
		int[] states = { game.BURNED, game.BURNING };
		// The menu is opened once. The refused items are then tapped repeatedly without reopening
		// it.
		tap(20, 300);
		for (int i = 0; i < 2; i++) {
			chosen().state = states[i];
			tap(200, DIG);
			assertEquals(refused[i], game.message);
			tap(200, BACK_FIRE);
			assertEquals(refused[i], game.message);
		}
		assertEquals(1, game.NumDig);
		assertEquals(1, game.NumBFire);
		assertTrue(played(R.raw.nocando));

		// With no charges left, nothing is done and the chosen tile stays NORMAL.
		game.NumDig = 0;
		game.NumWater = 0;
		game.NumBFire = 0;
		chosen().state = game.NORMAL;
		tap(200, DIG);
		assertEquals("Cant dig fireline.", game.message);
		turnMenu(WATER);
		assertEquals("No water drops available.", game.message);
		turnMenu(BACK_FIRE);
		assertEquals("No backfires available.", game.message);
		assertEquals(game.NORMAL, chosen().state);

		game.NumDig = 1;
		game.NumWater = 1;
		game.NumBFire = 1;
		// Dragging 600 pixels right pans the view seven tiles, so screen column 3 lands at map
		// column -3.
		touch(MotionEvent.ACTION_DOWN, 100, 300);
		touch(MotionEvent.ACTION_MOVE, 700, 300);
		tap(200, 130);
		assertEquals(-3, game.pointX + game.startX);
		tap(20, 300);
		for (int item : new int[] { DIG, WATER, BACK_FIRE }) {
			tap(200, item);
			assertEquals("Area is off the map.", game.message);
		}
		// Nothing is spent on an off-map tile.
		assertEquals(3, game.NumDig + game.NumWater + game.NumBFire);
	}

	@Test
	public void theLastWaterDropOrBackfireOfTheDemoEndsTheGame() {
		startPlay();
		tap(200, 130);
		chosen().state = game.NORMAL;
		game.NumWater = 1;
		// The last allowed drop ends the demo, and the same holds below for the last allowed
		// backfire.
		game.MaxDrop = 1;
		turnMenu(WATER);
		assertEquals(game.GAMEOVER, game.State);

		tap(400, 300);
		startPlay();
		tap(200, 130);
		chosen().state = game.NORMAL;
		game.NumBFire = 1;
		game.MaxFire = 1;
		turnMenu(BACK_FIRE);
		assertEquals(game.GAMEOVER, game.State);
	}

	@Test
	public void scoresAreRankedDescendingIntoEightyPlacesAndKeptAs400Bytes() throws Exception {
		int[] start = { 500, 300, 100 };
		System.arraycopy(start, 0, game.hiScores, 0, 3);
		// An equal score goes below the existing one, so 300 takes index 2 and pushes 100 to index
		// 3.
		game.AddScore(300);
		assertEquals(300, game.hiScores[2]);
		assertEquals(100, game.hiScores[3]);
		for (int i = 0; i < 80; i++) {
			game.hiScores[i] = 1000 - i;
		}
		// With all 80 places holding higher scores, 5 is not entered and place 81 stays 0.
		game.AddScore(5);
		assertEquals(0, game.hiScores[80]);

		File file = new File(game.workdir, "highscores");
		assertEquals(400, file.length());
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			assertEquals(1000, in.readInt());
			assertEquals(999, in.readInt());
		}

		// The file is replaced with just two integers. On the next launch these fill the first
		// places, the rest read as 0, and the first-run instructions are still skipped.
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			out.writeInt(42);
			out.writeInt(7);
		}
		firefighterdemo next = Robolectric.buildActivity(firefighterdemo.class).setup().get();
		next._run = false;
		assertEquals(42, next.hiScores[0]);
		assertEquals(7, next.hiScores[1]);
		assertEquals(0, next.hiScores[2]);
		assertFalse(next.firstTime);
	}

	@Test
	public void panningStopsHalfAScreenPastEachEdgeAndZoomStaysIn20To128() {
		startPlay();
		touch(MotionEvent.ACTION_DOWN, 790, 300);
		// Dragging far in each direction shows the clamps: half the visible tiles past either edge
		// on each axis.
		touch(MotionEvent.ACTION_MOVE, -5000, 300);
		assertEquals(game.GameX - game.tilesX / 2, game.startX);
		touch(MotionEvent.ACTION_MOVE, 5000, -5000);
		assertEquals(-(game.tilesX / 2), game.startX);
		assertEquals(game.GameY - game.tilesY / 2, game.startY);
		touch(MotionEvent.ACTION_MOVE, 5000, 5000);
		assertEquals(-(game.tilesY / 2), game.startY);

		// A tiny spread is held at 20 and a very wide one at 128.
		spread(10);
		assertEquals(20, game.tileSize);
		spread(1000);
		assertEquals(128, game.tileSize);
	}
}
