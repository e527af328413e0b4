package com.galridex.moepuzzle4;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galridex.moepuzzle4.loggingsystem.WebClient;

import java.io.IOException;

import loggingserver.LoggingServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Starts the game in Robolectric, with the logging server stand-in on this machine. */
public abstract class GameTest {
	static LoggingServer server;

	protected ActivityController<MoePuzzle4> controller;
	protected MoePuzzle4 activity;

	@Before
	public void setUpHost() throws IOException {
		if (server == null)
			server = new LoggingServer(null, 0);
		server.houseAdLink = null;
		System.setProperty(WebClient.URL_SETTING, server.url());
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	@After
	public void tearDownHost() {
		if (controller != null && !activity.isDestroyed())
			controller.pause().stop().destroy();
	}

	protected MoePuzzle4 start() {
		controller = Robolectric.buildActivity(MoePuzzle4.class).setup();
		activity = controller.get();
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
			for (int i = 0; i < 50 && !looper.isIdle() && looper.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis(); i++)
				looper.runOneTask();
			if (!activity.isDestroyed())
				activity.getWindow().getDecorView().draw(canvas);
		}
	}

	protected void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	protected void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}
}
