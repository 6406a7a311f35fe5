/*
 * On a first run a splash tap opens the instructions. Paging through them, at most four taps,
 * returns to the splash, and only the tap after that starts play with fires lit.
 */
package com.tortevia.firefighterdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FirstRunTest extends Launched {
	@Test
	public void instructionsShowOnceThenTheNextSplashTapStartsPlay() {
		assertTrue(game.firstTime);
		tap(400, 300);
		assertEquals(game.SHOWINST, game.State);
		for (int page = 0; page < 4 && game.State == game.SHOWINST; page++) {
			tap(400, 300);
		}
		assertEquals(game.SPLASH, game.State);
		tap(400, 300);
		assertEquals(game.GAMEON, game.State);
		assertTrue(count(game.BURNING) > 0);
	}
}
