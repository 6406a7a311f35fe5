/*
 * Walks the player's jobs end to end through taps on the drawn screen: the store button, building
 * a level, panning and zooming, choosing a tile, the turn menu's four actions, the game menu's
 * four items, game over, high-score filing, the back key and rotation. Most tests start play, set
 * map cells or counters directly to force one case, act through turnMenu or gameMenu, then check
 * the cell, score, message, sound and demo limits.
 */
package com.tortevia.firefighterdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** One test a job of ../shared/JOBS.md; the start and the first run have theirs beside it. */
public class JobsTest extends Launched {
	@Test
	public void buyButtonOnSplashAndGameOverOpensTheStorePage() {
		// The corner button is live on the splash without starting play, and it starts a VIEW
		// intent for the store page.
		tap(60, 60);
		Intent buy = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		assertEquals("market://details?id=com.tortevia.firefighternew", buy.getDataString());

		game.SetMode(game.GAMEOVER);
		// onDraw places the game-over hit areas, so the screen must be drawn before the same
		// corner tap is recognised.
		draw();
		tap(60, 60);
		assertEquals(buy.getDataString(), shadowOf(game).getNextStartedActivity().getDataString());
	}

	@Test
	public void splashTapBuildsALevelWithItsTabs() {
		startPlay();
		assertEquals(game.GAMEON, game.State);
		assertEquals(20, game.GameX);
		assertTrue(count(game.BURNING) > 0);
		assertTrue(game.CurLevelScore > 0);
		assertEquals(game.thirdX, game.gameOptDest.left);
		assertEquals(0, game.turnOptDest.left);
	}

	@Test
	public void dragPansATilePerTenthOfTheScreenAndSpreadZooms() {
		startPlay();
		touch(MotionEvent.ACTION_DOWN, 600, 300);
		touch(MotionEvent.ACTION_MOVE, 440, 300);
		// A 160-pixel drag on the 800-pixel screen is two tenths, so the view moves two tiles from
		// column 1 to column 3.
		assertEquals(1 + 2, game.startX);
		spread(300);
		// In integer arithmetic 48 / 10 is 4, so a 300-pixel spread gives 300 / 4 = 75.
		assertEquals(300 / (48 / 10), game.tileSize);
	}

	@Test
	public void tapOnTheMapChoosesTheTileAndShowsTheActionOnIt() {
		startPlay();
		// The asserts imply 64-pixel cells: 200 / 64 = 3 and 130 / 64 = 2, and the highlight sits
		// at 3 * 64 = 192 and 2 * 64 = 128.
		tap(200, 130);
		assertEquals(3, game.pointX);
		assertEquals(2, game.pointY);
		assertEquals(192, game.pAction.left);
		assertEquals(128, game.pAction.top);
		chosen().state = game.NORMAL;
		game.NumDig = 2;
		turnMenu(DIG);
		assertEquals(game.DOCHOP, game.DoThis);
	}

	@Test
	public void leftTabOpensAndClosesTheTurnMenu() {
		startPlay();
		tap(20, 300);
		assertEquals(game.TURNOPTIONS, game.MenuUp);
		assertTrue(game.dTurn.top < game.dDig.top && game.dDig.top < game.dWater.top
				&& game.dWater.top < game.dBFire.top);
		tap(740, 300);
		assertEquals(game.NOTHING, game.MenuUp);
	}

	@Test
	public void endTurnSpreadsBurnsDownChargesAndGrants() {
		startPlay();
		onlyFireAt(10, 10, 1);
		game.gameMap[10][10].ontopType = game.TREE;
		game.gameMap[10][10].groundArtIdx = 0;
		game.myWindDir = 2;
		game.myWindSpeed = 3;
		// The fire has step 1, so it burns out this turn. Its tree on ground 0 is charged against
		// both the score and the level budget. The wind (1, 0) lights the cell to its east.
		int score = game.score, budget = game.CurLevelScore, water = game.NumWater;
		turnMenu(END_TURN);
		assertEquals(game.BURNED, game.gameMap[10][10].state);
		assertEquals(game.BURNING, game.gameMap[11][10].state);
		assertEquals(score - 12, game.score);
		assertEquals(budget - 12, game.CurLevelScore);
		assertEquals(water + 1, game.NumWater);
	}

	@Test
	public void chopFirelineBulldozesTheChosenTile() throws Exception {
		startPlay();
		tap(200, 130);
		chosen().state = game.NORMAL;
		chosen().ontopType = game.HOUSE;
		chosen().ontopArtIdx = 0;
		chosen().groundArtIdx = 0;
		game.NumDig = 1;
		int score = game.score;
		turnMenu(DIG);
		assertEquals(game.BURNED, chosen().state);
		assertEquals(1, chosen().groundArtIdx);
		assertEquals(game.NOTHING, chosen().ontopType);
		// Bulldozing a house on ground 0 costs 42. The tile is left BURNED with ground art 1, so
		// fire cannot cross it.
		assertEquals(score - 42, game.score);
		assertEquals("Area is bulldozed.", game.message);
		assertTrue(played(R.raw.dozer));
		assertEquals(game.DOCHOP, game.Animated);
		// Each dig spends one of the demo's 10 firebreaks.
		assertEquals(9, game.MaxDig);
	}

	@Test
	public void waterDropShortensTheBurn() throws Exception {
		startPlay();
		tap(200, 130);
		chosen().state = game.BURNING;
		chosen().step = 3;
		game.NumWater = 1;
		turnMenu(WATER);
		// A drop sets step to -1 and uses one of the 5 demo drops, leaving 4.
		assertEquals(-1, chosen().step);
		assertEquals("Waterdropped on fire.", game.message);
		assertTrue(played(R.raw.plane));
		assertEquals(4, game.MaxDrop);
	}

	@Test
	public void backFireIsLitChargedAndHeldOneTurn() throws Exception {
		startPlay();
		tap(200, 130);
		// The only other fire is far away at (15, 15), so the backfire is the only fire near the
		// chosen tile.
		onlyFireAt(15, 15, 9);
		chosen().ontopType = game.NOTHING;
		chosen().groundArtIdx = 0;
		game.NumBFire = 1;
		int score = game.score;
		turnMenu(BACK_FIRE);
		assertEquals(game.BURNING, chosen().state);
		assertEquals(score - 2, game.score);
		assertEquals("Backfire Lit.", game.message);
		assertTrue(played(R.raw.lfire));
		// Wind 8 lies outside the offset table and spreads nothing here. After the end turn the
		// backfire still burns and its step has become Difficulty + 1.
		game.myWindDir = 8;
		turnMenu(END_TURN);
		assertEquals(game.BURNING, chosen().state);
		assertEquals(game.Difficulty + 1, chosen().step);
	}

	@Test
	public void demoLimitEndsTheGameAndOnlyNewGameResetsIt() {
		startPlay();
		tap(200, 130);
		chosen().state = game.NORMAL;
		game.NumDig = 1;
		game.MaxDig = 1;
		turnMenu(DIG);
		assertEquals(game.GAMEOVER, game.State);
		assertEquals("The demo is over.", game.DemoStr);
		assertEquals("Upgrade for full game.", game.DemoStr2);
		tap(400, 300);
		// Starting from the splash keeps the used-up demo counters. Only New Game in the game menu
		// restores the limit of 10 firebreaks.
		startPlay();
		assertEquals(0, game.MaxDig);
		gameMenu(NEW_GAME);
		assertEquals(10, game.MaxDig);
	}

	@Test
	public void topTabOpensAndClosesTheGameMenu() {
		startPlay();
		tap(480, 20);
		assertEquals(game.GAMEOPTIONS, game.MenuUp);
		assertTrue(game.dNewGame.top < game.dHighScore.top && game.dHighScore.top < game.dHelp.top
				&& game.dHelp.top < game.dExit.top);
		// A tap below the menu's last row closes it without choosing an item.
		tap(480, 420);
		assertEquals(game.NOTHING, game.MenuUp);
	}

	@Test
	public void newGameResetsItemsCountersAndLimitsOnANewMap() throws Exception {
		startPlay();
		game.MaxDrop = 2;
		game.DigCtr = 0;
		game.Level = 3;
		game.GameX = game.GameY = 22;
		game.score = 2366;
		game.MaxLevelScore = 100000;
		for (int x = 0; x < game.GameX; x++) {
			game.gameMap[x][5].state = game.BURNED;
		}
		gameMenu(NEW_GAME);
		assertEquals(5, game.MaxDrop);
		assertEquals(2, game.DigCtr);
		assertEquals(1, game.Level);
		assertEquals(20, game.GameX);
		assertEquals(20, game.GameY);
		assertEquals(game.CurLevelScore, game.score);
		// New Game redraws a level-1 map, recomputes MaxLevelScore from it, and sets both the
		// score and the level budget to a quarter of that value.
		assertEquals(game.MaxLevelScore / 4, game.CurLevelScore);
		assertTrue(game.MaxLevelScore < 100000);
		assertEquals(0, count(game.BURNED));
		assertTrue(count(game.BURNING) > 0);
		assertTrue(played(R.raw.lvlstart));
	}

	@Test
	public void highScoresShowAndATapReturnsToPlay() {
		startPlay();
		gameMenu(HIGH_SCORES);
		assertEquals(game.HISCORE, game.State);
		tap(400, 300);
		assertEquals(game.GAMEON, game.State);
	}

	@Test
	public void helpTurnsItsFourPagesThenPlayResumes() {
		startPlay();
		gameMenu(HELP);
		// Help opens on page 1, so three taps keep the instructions up and the fourth returns to
		// play. The level art must survive this.
		for (int page = 2; page <= 4; page++) {
			tap(400, 300);
			assertEquals(game.SHOWINST, game.State);
		}
		tap(400, 300);
		assertEquals(game.GAMEON, game.State);
		assertFalse(game.levelArt.isRecycled());
	}

	@Test
	public void exitLeavesTheGame() {
		startPlay();
		gameMenu(EXIT);
		assertTrue(game.isFinishing());
	}

	@Test
	public void budgetBelowZeroShowsGameOverAndAReleaseReturnsToTheSplash() {
		startPlay();
		onlyFireAt(10, 10, 1);
		game.gameMap[12][12].state = game.BURNING;
		game.gameMap[12][12].step = 1;
		for (int x = 10; x <= 12; x += 2) {
			game.gameMap[x][x].ontopType = game.HOUSE;
			game.gameMap[x][x].ontopArtIdx = 0;
		}
		game.CurLevelScore = 5;
		game.Level = 4;
		turnMenu(END_TURN);
		assertEquals(game.GAMEOVER, game.State);
		// The high-score list holds 42 more than the final score. So the score is filed when the
		// budget first goes below zero, and the second house's burnout is charged after that
		// without a second filing.
		assertEquals(game.score + 42, game.hiScores[0]);
		assertEquals("filed once", 0, game.hiScores[1]);
		// Only the release of the touch leaves the game-over screen, not the press.
		touch(MotionEvent.ACTION_DOWN, 400, 300);
		assertEquals(game.GAMEOVER, game.State);
		touch(MotionEvent.ACTION_UP, 400, 300);
		assertEquals(game.SPLASH, game.State);
		startPlay();
		assertEquals(1, game.Level);
		assertEquals(game.CurLevelScore, game.score);
	}

	@Test
	public void levelStartsAndGameOverAreFiledAndReadBackAtTheNextStart() {
		startPlay();
		game.score = 700;
		game.SetMode(game.GAMEOVER);
		assertEquals(400, new File(game.workdir, "highscores").length());
		// The new activity reads back the filed score and skips the first-run instructions. Its
		// tick thread is stopped by clearing _run.
		firefighterdemo next = Robolectric.buildActivity(firefighterdemo.class).setup().get();
		next._run = false;
		assertEquals(700, next.hiScores[0]);
		assertFalse(next.firstTime);
	}

	@Test
	public void backClosesMenusAndReturnsFromHighScoresAndHelpButNeverLeaves() {
		startPlay();
		tap(20, 300);
		back();
		assertEquals(game.NOTHING, game.MenuUp);
		gameMenu(HIGH_SCORES);
		back();
		assertEquals(game.GAMEON, game.State);
		gameMenu(HELP);
		back();
		assertEquals(game.GAMEON, game.State);
		// On play the back key is consumed, so the activity keeps running.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(game.isFinishing());
	}

	@Test
	public void rotationKeepsTheGameRunningAndTakesTheNewSize() {
		startPlay();
		RuntimeEnvironment.setQualifiers("w480dp-h800dp-port");
		// The activity handles the change itself: the same instance stays, takes the portrait size
		// and keeps its map.
		controller.configurationChange();
		assertSame(game, controller.get());
		assertEquals(480, game.ScreenWidth);
		assertEquals(800, game.ScreenHeight);
		assertEquals(game.GAMEON, game.State);
		assertNotNull(game.gameMap[0][0]);
	}
}
