/*
 * Checks how fire spreads and how a new map is reset, on a started game. Each spread check first
 * clears the map down to one fire with onlyFireAt, then sets the wind, runs one TakeTurn and
 * counts the burning cells. The drawing check scrolls the view to the far corner and reads
 * haveFire after DrawBMP.
 */
package com.tortevia.firefighterdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FireRulesTest extends Launched {
	/**
	 * Wind offsets as x then y, indexed by myWindDir 0 to 6. Direction 2 is (1, 0), so a fire at
	 * (10, 10) should light (11, 10).
	 */
	static final int[][] VECTOR = { { 0, -1 }, { -1, -1 }, { 1, 0 }, { 1, 1 }, { 0, 1 }, { -1, 1 }, { -1, 0 } };

	@Test
	public void eachWindDirectionSpreadsTheWayItsVectorPoints() {
		startPlay();
		for (int dir = 0; dir < 7; dir++) {
			int wx = VECTOR[dir][0], wy = VECTOR[dir][1];
			onlyFireAt(10, 10, 3);
			game.myWindDir = dir;
			game.myWindSpeed = 3;
			game.TakeTurn();
			assertEquals("direction " + dir, game.BURNING, game.gameMap[10 + wx][10 + wy].state);
			assertEquals("direction " + dir, 2, count(game.BURNING));

			// At speed 6 the new fire may land one or two cells along the vector, so any of the
			// four multiples passes. For direction 0 the x multiple stays 0, so only (10, 9) and
			// (10, 8) are tested. Either way the count shows one new fire a turn.
			onlyFireAt(10, 10, 3);
			game.myWindDir = dir;
			game.myWindSpeed = 6;
			game.TakeTurn();
			int spread = 0;
			for (int a = 1; a <= 2; a++) {
				for (int b = 1; b <= 2; b++) {
					spread += game.gameMap[10 + a * wx][10 + b * wy].state == game.BURNING ? 1 : 0;
				}
			}
			assertTrue("direction " + dir + " at speed 6", spread > 0);
			assertEquals(2, count(game.BURNING));
		}
	}

	@Test
	public void newGameLeavesNoOldFireOrHousesButItsSeeds() {
		startPlay();
		for (int x = 0; x < game.GameX; x++) {
			for (int y = 0; y < game.GameY; y++) {
				game.gameMap[x][y].state = game.BURNED;
				game.gameMap[x][y].ontopType = game.HOUSE;
				game.gameMap[x][y].ontopArtIdx = 0;
			}
		}
		game.NewGame();
		assertEquals(0, count(game.BURNED));
		assertTrue(count(game.BURNING) <= game.Difficulty + 1 + 1);
		int houses = 0;
		for (int x = 0; x < game.GameX; x++) {
			for (int y = 0; y < game.GameY; y++) {
				houses += game.gameMap[x][y].ontopType == game.HOUSE ? 1 : 0;
			}
		}
		assertTrue(houses + " houses", houses < 40);
	}

	@Test
	public void theLastColumnAndRowAreDrawn() {
		startPlay();
		// These starts make the last visible column GameX - 1 and the last visible row GameY - 1.
		game.startX = game.GameX - game.tilesX;
		game.startY = game.GameY - game.tilesY;
		onlyFireAt(game.GameX - 1, game.startY + 1, 3);
		game.DrawBMP();
		assertTrue("last column", game.haveFire);
		onlyFireAt(game.startX + 1, game.GameY - 1, 3);
		game.DrawBMP();
		assertTrue("last row", game.haveFire);
	}
}
