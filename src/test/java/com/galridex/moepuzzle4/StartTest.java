package com.galridex.moepuzzle4;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.FrameLayout;

import com.adwhirl.AdWhirlLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
