/*
 * Drives the ad area of a started MoePuzzle4 under Robolectric. It covers which banner view the
 * ad_layout frame holds, how a failed custom event rolls over and a later rotation runs it again,
 * and how the Japanese locale alternates a NendAdView with the m_appc view. It also covers when
 * the frame shows during play. Each test starts the activity through start() and advances time
 * with step(), so a visibility is only asserted after frames have run.
 */
package com.galridex.moepuzzle4;

import static org.junit.Assert.*;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adwhirl.AdWhirlLayout;
import com.tapfortap.AdView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;

import net.nend.android.NendAdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/** J15: the ad banners, their rotation, and when they show. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends GameTest {
	/**
	 * Captured when the test instance is made, before any test changes the default, so the JAPAN
	 * test cannot leave its locale behind for later tests in the same JVM.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	@Test
	public void adWhirlRunsTapForTapAndRollsOverToItsBanner() {
		start();
		AdWhirlLayout adWhirl = (AdWhirlLayout) ((FrameLayout) activity.findViewById(R.id.ad_layout)).getChildAt(0);
		View tapForTap = adWhirl.getChildAt(0);
		assertTrue("the custom event callTapForTap", tapForTap instanceof AdView);
		// The activity's failure callback is called directly; afterwards the layout must hold a
		// single child, the banner whose text is AdWhirl.
		activity.didFailToReceiveAd("no fill");
		assertEquals(1, adWhirl.getChildCount());
		assertEquals("rolled over to the next ration", "AdWhirl", ((TextView) adWhirl.getChildAt(0)).getText());
		activity.didReceiveAd();
		// The shadow clock is moved by AdWhirlLayout.ROTATE_DELAY so the scheduled rotation
		// becomes due, and step(20) runs it in two 10 ms frames.
		ShadowSystemClock.advanceBy(Duration.ofMillis(AdWhirlLayout.ROTATE_DELAY));
		step(20);
		View rotated = adWhirl.getChildAt(0);
		assertTrue("rotation after the reset runs the custom event again", rotated instanceof AdView);
		// A different instance shows a new AdView was built for the rotation rather than the first
		// one being reattached.
		assertNotSame(tapForTap, rotated);
	}

	@Test
	public void japaneseGetsNendAndTheAppcFrameInTurn() {
		Locale.setDefault(Locale.JAPAN);
		start();
		GameInterface gi = activity.m_gameInterface;
		assertTrue(((FrameLayout) activity.findViewById(R.id.ad_layout)).getChildAt(0) instanceof NendAdView);
		assertSame(activity.findViewById(R.id.appc), gi.m_appc);
		int banner = 0;
		for (int i = 0; i < 500; i++) {
			// Zeroing m_startAdTime makes a new choice due each round; after the calls, m_adType 1
			// must show m_ad alone and any other value m_appc alone.
			gi.m_startAdTime = 0;
			gi.updateAds();
			gi.updateAds();
			boolean first = gi.m_adType == 1;
			if (first)
				banner++;
			assertEquals(first ? View.VISIBLE : View.INVISIBLE, gi.m_ad.getVisibility());
			assertEquals(first ? View.INVISIBLE : View.VISIBLE, gi.m_appc.getVisibility());
		}
		// The bounds centre on 400 of 500, about four in five rounds of type 1, with room for
		// random spread: 400 passes, 300 fails.
		assertTrue(banner + " of 500", banner > 350 && banner < 450);
		int type = gi.m_adType;
		// Without resetting m_startAdTime, 20 more calls must keep the same m_adType.
		for (int i = 0; i < 20; i++)
			gi.updateAds();
		assertEquals("kept for 30 s", type, gi.m_adType);
	}

	@Test
	public void adsShowOnMenusAndInPlayOnlyAfterTenIdleSeconds() throws Exception {
		start();
		View ads = activity.findViewById(R.id.ad_layout);
		GameInterface gi = activity.m_gameInterface;
		assertEquals(View.VISIBLE, ads.getVisibility());
		openStageSelect();
		tapCard();
		assertEquals(Game.START, gi.m_game.m_stage);
		assertEquals(View.INVISIBLE, ads.getVisibility());
		// m_lastTouchTime is private, so reflection sets it 10 001 ms before now, one millisecond
		// past the ten idle seconds that the test name gives.
		Field lastTouch = Game.class.getDeclaredField("m_lastTouchTime");
		lastTouch.setAccessible(true);
		lastTouch.setLong(gi.m_game, System.currentTimeMillis() - 10001);
		step(20);
		assertEquals(View.VISIBLE, ads.getVisibility());
		// A touch on the play view counts as activity again and hides the frame within the next
		// frames.
		tap(gi.m_gameMain, 10, 10);
		step(20);
		assertEquals(View.INVISIBLE, ads.getVisibility());
		// With m_removeAdsFlag set, the same idle time must no longer reveal the frame.
		activity.m_purchaseSystem.m_removeAdsFlag = true;
		lastTouch.setLong(gi.m_game, System.currentTimeMillis() - 10001);
		step(20);
		assertEquals("paid", View.INVISIBLE, ads.getVisibility());
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void theBannerIsSizedByTheScreenDensity() {
		start();
		AdWhirlLayout adWhirl = (AdWhirlLayout) ((FrameLayout) activity.findViewById(R.id.ad_layout)).getChildAt(0);
		// These equal 320, 52 and 50 multiplied by the hdpi density of 1.5, for example 52 × 1.5 =
		// 78.
		assertEquals(480, adWhirl.getLayoutParams().width);
		assertEquals(78, adWhirl.getLayoutParams().height);
		assertEquals("Tap for Tap", 75, adWhirl.getChildAt(0).getLayoutParams().height);
	}
}
