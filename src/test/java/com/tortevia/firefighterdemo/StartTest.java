/*
 * Checks the launch and the lifecycle: the splash shows its demo lines with the tick thread alive.
 * The wake lock follows pause and resume, and destroy ends the tick thread.
 */
package com.tortevia.firefighterdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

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

	@Test
	public void pauseLetsTheScreenSleepResumeKeepsItOnAndDestroyStopsTheTicks() throws Exception {
		// The most recent wake lock is the one the game took at launch.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		controller.pause();
		assertFalse(lock.isHeld());
		controller.resume();
		assertTrue(lock.isHeld());
		controller.pause().stop().destroy();
		// Waits up to a second for the thread to notice the destroy and end.
		game.theThread.join(1000);
		assertFalse(game.theThread.isAlive());
	}
}
