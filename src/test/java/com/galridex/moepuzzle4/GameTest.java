package com.galridex.moepuzzle4;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.galridex.moepuzzle4.loggingsystem.WebClient;

import java.io.IOException;
import java.util.Random;
import java.util.function.BooleanSupplier;

import loggingserver.LoggingServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts the game in Robolectric, with the logging server stand-in on this machine. */
public abstract class GameTest {
	/**
	 * One server serves every test in the process: it is made on first use, and houseAdLink is
	 * reset so no test inherits another's house ad.
	 */
	static LoggingServer server;

	/**
	 * scriptShuffle and RulesTest replace the static Game.m_random; the first instance is kept so
	 * tearDownHost can put it back.
	 */
	private final Random shuffle = Game.m_random;
	protected ActivityController<MoePuzzle4> controller;
	protected MoePuzzle4 activity;

	@Before
	public void setUpHost() throws IOException {
		if (server == null)
			server = new LoggingServer(null, 0);
		server.houseAdLink = null;
		// Must be set before start(), so the activity's WebClient uses the local server.
		System.setProperty(WebClient.URL_SETTING, server.url());
		// Every media source gets a 600000 ms duration and no preparation delay, so music can
		// prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	@After
	public void tearDownHost() {
		Game.m_random = shuffle;
		// Tests that destroy the activity themselves leave nothing to tear down; only a live
		// activity is paused, stopped and destroyed here.
		if (controller != null && !activity.isDestroyed())
			controller.pause().stop().destroy();
	}

	protected MoePuzzle4 start() {
		controller = Robolectric.buildActivity(MoePuzzle4.class).setup();
		activity = controller.get();
		// 50 ms lets the startup tasks run and the first frames draw.
		step(50);
		return activity;
	}

	/**
	 * Lets ms of time pass in 10 ms frames: each runs at most 50 due main-thread tasks, then the
	 * window is drawn, as the display would. The game times itself by the wall clock, which
	 * Robolectric leaves running, so each frame also waits 10 ms of it.
	 */
	protected void step(long ms) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		Canvas canvas = new Canvas();
		for (long t = 0; t < ms; t += 10) {
			SystemClock.sleep(10);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// The 50-task cap stops a task that reposts itself for the current time from spinning
			// forever inside one frame.
			for (int i = 0; i < 50 && !looper.isIdle() && looper.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis(); i++)
				looper.runOneTask();
			// Steps taken after a test destroys the activity must not draw its torn-down window.
			if (!activity.isDestroyed())
				activity.getWindow().getDecorView().draw(canvas);
		}
	}

	/** Steps until the condition holds, for at most 5 s. */
	protected boolean await(BooleanSupplier condition) {
		for (int t = 0; t < 250 && !condition.getAsBoolean(); t++)
			step(20);
		// Checked once more so the result holds after the last step too.
		return condition.getAsBoolean();
	}

	protected void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		// The event is recycled after dispatch, so no view may keep a reference to it.
		e.recycle();
	}

	protected void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	/** The screen that was left is hidden and the main menu shows. */
	protected void assertBackOnTheMenu(View left) {
		assertEquals(View.INVISIBLE, left.getVisibility());
		assertEquals(View.VISIBLE, activity.m_gameInterface.m_uiMainMenu.getVisibility());
	}

	protected void key(int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	protected Game game() {
		return activity.m_gameInterface.m_game;
	}

	protected GameMain view() {
		return activity.m_gameInterface.m_gameMain;
	}

	/** Main menu Start, then its animation ends on stage select. */
	protected void openStageSelect() {
		tap(activity.m_gameInterface.m_uiMainMenu, 160, 160);
		step(500);
	}

	/** A quick tap on the selected card, then the countdown. */
	protected void tapCard() {
		tap(view(), 160, 235);
		step(50);
	}

	/** The shuffle goes 100 times round the bottom-right 2 x 2 block: 16, 15, 19 are rotated. */
	protected void scriptShuffle() {
		// The bound is ignored, so every bound the shuffle passes must accept values up to 3.
		Game.m_random = new Random() {
			int k;

			@Override
			public int nextInt(int bound) {
				return new int[] {0, 2, 1, 3}[k++ % 4];
			}
		};
	}

	/** A tap on the tile in cell (i, j), then the time for it to land. */
	protected void tapTile(int i, int j) {
		// Cells are 80 x 106 px; for example, cell (2, 4) is tapped at (200, 454).
		tap(view(), 40 + 80 * i, 30 + 106 * j);
		step(200);
	}

	/** Solves the board that scriptShuffle gives, the last tap finishing it. */
	protected void solve() {
		tapTile(2, 4);
		tapTile(2, 3);
		tapTile(3, 3);
		tapTile(3, 4);
		step(50);
	}
}
