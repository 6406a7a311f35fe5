package com.tortevia.firefighterdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends Launched {
	@Test
	public void launcherOpensTheSplashWithItsDemoLinesAndTicking() {
		assertEquals(game.SPLASH, game.State);
		assertEquals("Demo is limited to 10 firebreaks,", game.DemoStr);
		assertEquals("5 water drops & 20 backfires.", game.DemoStr2);
		assertTrue(game.theThread.isAlive());
		assertEquals(0, game.rDemoDest.left);
		assertEquals(160, game.rDemoDest.bottom);
	}
}
