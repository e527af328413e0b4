/*
 * Takes one game in play through the lifecycle from the controller. Pause must freeze play and
 * music, and resume must let a tile move that was started before the pause finish. Stop must hide
 * every screen, and destroy must release the graphics counted by ComponentRes and clear the ad
 * refresh messages.
 */
package com.galridex.moepuzzle4;

import static org.junit.Assert.*;

import android.os.Handler;
import android.view.View;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J17: pause, resume, stop and destroy. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest extends GameTest {
	@Test
	public void pauseStopsPlayResumeGoesOnStopHidesDestroyFrees() throws Exception {
		start();
		GameInterface gi = activity.m_gameInterface;
		Game game = gi.m_game;
		openStageSelect();
		tapCard();
		assertEquals(Game.START, game.m_stage);
		assertEquals(1, game.m_soundManager.m_currMusicState);
		GameObject tile = game.m_gemManager.m_objectArray[2][4];
		// The tap at (200, 440) starts tile [2][4] moving; its x is read at once so the pause can
		// be shown to freeze it.
		tap(gi.m_gameMain, 200, 440);
		float x = tile.m_posX;
		controller.pause();
		step(300);
		assertTrue(game.m_pause);
		// m_currMusicState reads 1 while music plays and 2 while paused, as asserted here.
		assertEquals("music paused", 2, game.m_soundManager.m_currMusicState);
		assertEquals("no frames while paused", x, tile.m_posX, 0);
		controller.resume();
		step(300);
		assertEquals(View.VISIBLE, gi.m_gameMain.getVisibility());
		assertEquals(1, game.m_soundManager.m_currMusicState);
		// After resume the tile ends on column 3, one cell right of where it started.
		assertEquals(game.m_gemManager.iToX(3), tile.m_posX, 0);
		controller.pause().stop();
		for (View screen : new View[] {gi.m_uiMainMenu, gi.m_gameMain, gi.m_uiHelp, gi.m_uiGallery, gi.m_uiIllust})
			assertEquals(View.INVISIBLE, screen.getVisibility());
		controller.destroy();
		assertEquals(0, MoePuzzle4.m_componentRes.m_count);
		// mRefreshHandler is private, so reflection reads it to check that no message with what 0
		// is still queued.
		Field refresh = MoePuzzle4.class.getDeclaredField("mRefreshHandler");
		refresh.setAccessible(true);
		assertFalse("the ad refresh ends with the activity", ((Handler) refresh.get(activity)).hasMessages(0));
	}
}
