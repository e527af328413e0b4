/*
 * Checks startup and teardown. The activity must open on the main menu with the other screens
 * hidden and an AdWhirlLayout in the ad frame, then reach the destroyed state. ComponentRes must
 * retry a graphic whose first read throws OutOfMemoryError. SwapPuzzle4.onCreate must call through
 * to the framework's onCreate.
 */
package com.galridex.moepuzzle4;

import static org.junit.Assert.*;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.FrameLayout;

import com.adwhirl.AdWhirlLayout;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends GameTest {
	@Test
	public void startsOnTheMainMenuAndIsDestroyedAgain() {
		start();
		GameInterface gi = activity.m_gameInterface;
		assertEquals(View.VISIBLE, gi.m_uiMainMenu.getVisibility());
		assertEquals(View.INVISIBLE, gi.m_gameMain.getVisibility());
		assertEquals(View.INVISIBLE, gi.m_uiHelp.getVisibility());
		assertEquals(View.INVISIBLE, gi.m_uiGallery.getVisibility());
		assertEquals(View.INVISIBLE, gi.m_uiIllust.getVisibility());
		FrameLayout ad = activity.findViewById(R.id.ad_layout);
		assertTrue(ad.getChildAt(0) instanceof AdWhirlLayout);
		assertEquals(View.VISIBLE, ad.getVisibility());
		controller.pause().stop().destroy();
		assertTrue(activity.isDestroyed());
	}

	@Test
	public void aGraphicThatRunsOutOfMemoryIsLoadedAgain() {
		start();
		Resources base = activity.getResources();
		ComponentRes cache = new ComponentRes();
		// A Resources subclass whose first openRawResource returns a stream that throws
		// OutOfMemoryError on read, while later calls read the real resource; loadRes must still
		// return the bitmap.
		cache.init(new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			boolean failed;

			@Override
			public InputStream openRawResource(int id) {
				if (failed)
					return super.openRawResource(id);
				failed = true;
				return new InputStream() {
					@Override
					public int read() {
						throw new OutOfMemoryError();
					}
				};
			}
		});
		TypedArray tiles = base.obtainTypedArray(R.array.p480s101);
		assertNotNull(cache.loadRes(tiles, 0, 240));
		// m_count is 1 after the failed read and the retried one.
		assertEquals(1, cache.m_count);
	}

	@Test
	public void swapPuzzle4CallsThroughToTheFrameworkOnCreate() {
		SwapPuzzle4 swap = Robolectric.buildActivity(SwapPuzzle4.class).create().get();
		// mCalled is the Activity field that the framework checks after onCreate, read here by
		// reflection.
		assertTrue("else the framework throws SuperNotCalledException", (Boolean) ReflectionHelpers.getField(swap, "mCalled"));
	}
}
