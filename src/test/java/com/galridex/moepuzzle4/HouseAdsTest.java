/*
 * Checks how LoggingSystem handles the login reply from the LoggingServer held by GameTest, and
 * the house ad that may appear when a game is left. The reply is read during startup, so tests set
 * server.houseAdLink and houseAdFrequency before start(). m_houseAdsLastTime decides whether the
 * ad is due, and m_removeAdsFlag stops it. When the ad is shown, leaving play stays on Game.START
 * until the ad is tapped or closed.
 */
package com.galridex.moepuzzle4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;

import com.galridex.moepuzzle4.loggingsystem.LoggingSystem;
import com.galridex.moepuzzle4.loggingsystem.WebClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J16: login to the logging server stand-in, and the house ad on leaving a game. */
@RunWith(RobolectricTestRunner.class)
public class HouseAdsTest extends GameTest {
	/**
	 * The private preference file where the id and the house ad link are expected after login.
	 */
	private SharedPreferences preference() {
		return activity.getSharedPreferences("preference", Context.MODE_PRIVATE);
	}

	private LoggingSystem logging() {
		return activity.m_loggingSystem;
	}

	/** Starts with the house ad set on the server, and waits for its image. */
	private void startWithHouseAd() {
		// Frequency 1 is set here; tests that need the ad due again reset m_houseAdsLastTime to 0.
		server.houseAdLink = "ads.example/page";
		server.houseAdFrequency = 1;
		start();
		// The image is fetched while frames run, so await steps until the bitmap is set or 5 s
		// pass.
		assertTrue(await(() -> logging().m_houseAdsBitmap != null));
	}

	/**
	 * (290, 30) opens the pause menu and (190, 450) is its Exit, the same points PlayTest uses.
	 */
	private void exitFromThePauseMenu() {
		openStageSelect();
		tapCard();
		tap(view(), 290, 30);
		tap(view(), 190, 450);
	}

	private void assertOnTheMenu() {
		// -1 is the stage the game holds while the main menu shows.
		assertEquals(-1, game().m_stage);
		assertEquals(View.VISIBLE, activity.m_gameInterface.m_uiMainMenu.getVisibility());
		assertEquals(View.INVISIBLE, logging().m_houseAdsView.getVisibility());
	}

	@Test
	public void theHouseAdShowsOnLeavingAGameAndLeadsToItsLink() {
		startWithHouseAd();
		assertTrue(preference().getString("id", "").startsWith("user"));
		assertTrue("cached", activity.getFileStreamPath("HOUSE_BITMAP").exists());
		assertEquals("ads.example/page", preference().getString("HOUSE_ADS_LINK_URL", ""));
		exitFromThePauseMenu();
		assertEquals(View.VISIBLE, logging().m_houseAdsView.getVisibility());
		assertEquals(View.VISIBLE, game().m_closeButton.getVisibility());
		assertEquals(Game.START, game().m_stage);
		key(KeyEvent.KEYCODE_BACK);
		assertEquals("BACK is swallowed", View.VISIBLE, logging().m_houseAdsView.getVisibility());
		assertEquals(Game.START, game().m_stage);
		// One tap on the ad must start an activity for the stored link with an http scheme added,
		// and return to the menu.
		tap(view(), 160, 200);
		assertEquals("http://ads.example/page", shadowOf(activity).getNextStartedActivity().getDataString());
		assertOnTheMenu();
		assertEquals(View.INVISIBLE, game().m_closeButton.getVisibility());

		// Zeroing the last-shown time makes the ad due again, this time for leaving through the
		// clear screen: solve() finishes the scripted board, step(1500) lets the clear screen
		// settle and (155, 256) leaves it.
		logging().m_houseAdsLastTime = 0;
		scriptShuffle();
		openStageSelect();
		tapCard();
		solve();
		step(1500);
		tap(view(), 155, 256);
		assertEquals(View.VISIBLE, logging().m_houseAdsView.getVisibility());
		assertEquals(View.VISIBLE, game().m_closeButton.getVisibility());
		game().m_closeButton.performClick();
		assertOnTheMenu();
		assertNull("Close opens no link", shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void anAdNotYetDueOrAPaidVersionLeavesStraightToTheMenu() {
		startWithHouseAd();
		// A last-shown time of now makes the ad not yet due.
		logging().m_houseAdsLastTime = System.currentTimeMillis();
		exitFromThePauseMenu();
		assertOnTheMenu();
		logging().m_houseAdsLastTime = 0;
		activity.m_purchaseSystem.m_removeAdsFlag = true;
		exitFromThePauseMenu();
		assertOnTheMenu();
	}

	@Test
	public void aReplyWithoutHouseAdKeepsTheIdOnly() {
		start();
		assertTrue(await(() -> preference().contains("id")));
		assertEquals(0, logging().m_houseAdsFreq);
		exitFromThePauseMenu();
		assertOnTheMenu();
	}

	@Test
	public void aReplyThatIsNot200KeepsNothing() {
		// The WebClient URL points at a path whose reply is not 200; after a second of frames,
		// neither an id nor a link may be stored.
		System.setProperty(WebClient.URL_SETTING, server.url() + "missing/");
		server.houseAdLink = "ads.example/page";
		start();
		step(1000);
		assertFalse(preference().contains("id"));
		assertEquals("", logging().m_houseAdsLinkURL);
	}
}
