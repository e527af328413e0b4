/*
 * Walks the screens reached from the main menu by tapping UIMainMenu at fixed points: gallery,
 * help, illustrator page, the sound toggle and the more-apps WebView. open() taps and then waits
 * 500 ms for the menu animation. Each screen is left with a tap or BACK, after which
 * assertBackOnTheMenu checks that screen is hidden. Through @Config the nested shadow replaces
 * WallpaperManager for every test in the class and keeps the id given to setResource, so the
 * gallery test can see which picture became the wallpaper.
 */
package com.galridex.moepuzzle4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** J9-J13: gallery, help, illustrator page, sound and more apps, from the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MenuTest.ShadowWallpaperManager.class)
public class MenuTest extends GameTest {
	/** Robolectric's own WallpaperManager shadow does not load on SDK 35: this one keeps the id. */
	@Implements(WallpaperManager.class)
	public static class ShadowWallpaperManager {
		/**
		 * Static and never reset, so it holds the last id set in any test of this run.
		 */
		static int resource;

		@Implementation
		protected void setResource(int resid) {
			resource = resid;
		}
	}

	private UIMainMenu menu() {
		return activity.m_gameInterface.m_uiMainMenu;
	}

	/** A tap on the menu, then its animation ends. */
	private void open(float x, float y) {
		tap(menu(), x, y);
		step(500);
	}

	@Test
	public void galleryShowsClearedPicturesAndSetsTheWallpaper() {
		start();
		GameData data = activity.m_gameInterface.m_game.m_gameData;
		// (270, 350) is the gallery button; before any stage is saved the tap leaves the menu
		// showing.
		open(270, 350);
		assertEquals("no gallery before a clear", View.VISIBLE, menu().getVisibility());
		// With stages 2 and 4 saved the gallery opens on 2, and a swipe from x 250 to x 50 moves
		// to 4, passing over stage 3, which was never saved.
		data.saveStage(2);
		data.saveStage(4);
		open(270, 350);
		UIGallery gallery = activity.m_gameInterface.m_uiGallery;
		assertEquals(View.VISIBLE, gallery.getVisibility());
		assertEquals(2, gallery.m_currStageID);
		touch(gallery, MotionEvent.ACTION_DOWN, 250, 200);
		touch(gallery, MotionEvent.ACTION_MOVE, 50, 200);
		touch(gallery, MotionEvent.ACTION_UP, 50, 200);
		assertEquals(4, gallery.m_currStageID);
		// step(300) runs frames after the swipe, before (290, 30) opens the dialog.
		step(300);
		tap(gallery, 290, 30);
		assertTrue(gallery.m_showPopDialog);
		// In the dialog, (150, 395) sets the current stage's thumbnail as wallpaper and shows a
		// toast; (150, 435) closes the dialog.
		tap(gallery, 150, 395);
		assertEquals(R.drawable.thumb_960_04, ShadowWallpaperManager.resource);
		assertEquals(activity.getString(R.string.setWallpaperToast), ShadowToast.getTextOfLatestToast());
		tap(gallery, 290, 30);
		tap(gallery, 150, 435);
		assertFalse("Close", gallery.m_showPopDialog);
		key(KeyEvent.KEYCODE_BACK);
		assertBackOnTheMenu(gallery);
	}

	@Test
	public void helpOpensAndReturns() {
		start();
		open(90, 370);
		UIHelp help = activity.m_gameInterface.m_uiHelp;
		assertEquals(View.VISIBLE, help.getVisibility());
		assertEquals(View.VISIBLE, help.m_layout.getVisibility());
		step(50);
		// Both the tap at (70, 450) and BACK return from help to the menu.
		tap(help, 70, 450);
		assertBackOnTheMenu(help);
		open(90, 370);
		key(KeyEvent.KEYCODE_BACK);
		assertBackOnTheMenu(help);
	}

	@Test
	public void illustratorLinksOpenTheBrowser() {
		start();
		open(90, 455);
		UIIllust illust = activity.m_gameInterface.m_uiIllust;
		assertEquals(View.VISIBLE, illust.getVisibility());
		// Each link at y 410 starts an ACTION_VIEW activity; getNextStartedActivity takes one
		// intent per call, so the second call sees the second tap.
		tap(illust, 90, 410);
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, home.getAction());
		assertEquals("http://illustrator-home.example/", home.getDataString());
		tap(illust, 200, 410);
		assertEquals("http://illustrator-gallery.example/member.php?id=1000000",
				shadowOf(activity).getNextStartedActivity().getDataString());
		tap(illust, 70, 460);
		assertBackOnTheMenu(illust);
	}

	@Test
	public void soundButtonTogglesAndIsKept() {
		start();
		SoundManager sound = activity.m_gameInterface.m_game.m_soundManager;
		// With sound on, m_sound is 1 and m_currMusicState 1; with it off they are 2 and 0, as
		// asserted below.
		assertEquals(1, sound.m_currMusicState);
		tap(menu(), 120, 325);
		assertEquals(2, sound.m_sound);
		assertEquals(0, sound.m_currMusicState);
		tap(menu(), 120, 325);
		assertEquals(1, sound.m_sound);
		assertEquals(1, sound.m_currMusicState);
		// The third tap leaves sound off, and after a full destroy and a new start that setting
		// comes back from preferences.
		tap(menu(), 120, 325);
		controller.pause().stop().destroy();
		start();
		sound = activity.m_gameInterface.m_game.m_soundManager;
		assertEquals("kept in preferences", 2, sound.m_sound);
		assertEquals(0, sound.m_currMusicState);
		tap(menu(), 120, 325);
		assertEquals(1, sound.m_sound);
		assertEquals(1, sound.m_currMusicState);
	}

	@Test
	public void moreAppsOpensTheWebViewAndBackHidesIt() {
		start();
		// The tap at (120, 415) opens the WebView at once, without open()'s wait.
		tap(menu(), 120, 415);
		WebView web = activity.findViewById(R.id.webView1);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals("http://apps.example/app/apps.php?pn=com.galridex.moepuzzle4&l=en&os=android",
				shadowOf(web).getLastLoadedUrl());
		// The first BACK only hides the WebView; the second reaches the activity and finishes it.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(View.INVISIBLE, web.getVisibility());
		assertFalse(activity.isFinishing());
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());
	}
}
