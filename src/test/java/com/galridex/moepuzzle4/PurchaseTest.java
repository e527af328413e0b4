/*
 * Exercises the remove-ads purchase through BillingService and BillingHelper. startBilling()
 * creates the service under Robolectric; without it, tapping a remove-ads button shows the network
 * error dialog instead. BillingHelper keeps pendingItem and restoreRequests in static fields, so
 * stopBilling clears pendingItem after each test and restoreRequests is compared with a count
 * taken at the start. draws() tells whether a screen still shows its remove-ads button by
 * recording the bitmaps a draw hands to a Canvas.
 */
package com.galridex.moepuzzle4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;

import com.android.vending.billing.BillingHelper;
import com.android.vending.billing.BillingService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J14: remove ads through billing; the billing stand-in answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends GameTest {
	private ServiceController<BillingService> billing;

	@After
	public void stopBilling() {
		if (billing != null)
			billing.destroy();
		// pendingItem is static and would otherwise carry into the next test.
		BillingHelper.pendingItem = null;
	}

	private void startBilling() {
		billing = Robolectric.buildService(BillingService.class).create();
	}

	/**
	 * Collects each Bitmap given to drawBitmap(Bitmap, float, float, Paint) while the screen draws
	 * and looks for the button's first normal-state bitmap; draws through other drawBitmap
	 * overloads are not seen.
	 */
	private boolean draws(View screen, UIComponentButton button) {
		List<Bitmap> drawn = new ArrayList<>();
		screen.draw(new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				drawn.add(bitmap);
			}
		});
		return drawn.contains(button.m_graphics[UIComponentButton.BUTTON_NORMAL].m_bitmap[0]);
	}

	@Test
	public void aCompletedPurchaseRemovesTheAdsForGood() {
		startBilling();
		start();
		UIMainMenu menu = activity.m_gameInterface.m_uiMainMenu;
		View ads = activity.findViewById(R.id.ad_layout);
		assertTrue(draws(menu, menu.m_buttonRemoveAds));
		// (290, 410) is the remove-ads button, at the same point on every screen in the next test.
		tap(menu, 290, 410);
		assertEquals("moepuzzle4item0001", BillingHelper.pendingItem);
		step(50);
		assertFalse("a request alone pays nothing", activity.m_purchaseSystem.isPayedVersion());
		// Only after the pending purchase completes does isPayedVersion turn true, the ad frame
		// hide and the button stop being drawn.
		BillingHelper.completePendingPurchase();
		step(50);
		assertTrue(activity.m_purchaseSystem.isPayedVersion());
		assertEquals(View.INVISIBLE, ads.getVisibility());
		assertFalse(draws(menu, menu.m_buttonRemoveAds));
		// A full destroy and a new start show that the paid state is read back from storage.
		controller.pause().stop().destroy();
		start();
		assertTrue("kept", activity.m_purchaseSystem.isPayedVersion());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.ad_layout).getVisibility());
		assertFalse(draws(activity.m_gameInterface.m_uiMainMenu, activity.m_gameInterface.m_uiMainMenu.m_buttonRemoveAds));
	}

	@Test
	public void everyRemoveAdsButtonRequestsThePurchase() {
		startBilling();
		start();
		GameInterface gi = activity.m_gameInterface;
		View[] screens = {gi.m_uiMainMenu, gi.m_gameMain, gi.m_uiHelp, gi.m_uiIllust};
		// null means the main menu already shows; otherwise the pair is the menu point that opens
		// that screen, and BACK returns to the menu for the next round.
		float[][] opener = {null, {160, 160}, {90, 370}, {90, 455}};
		for (int s = 0; s < screens.length; s++) {
			BillingHelper.pendingItem = null;
			if (opener[s] != null) {
				tap(gi.m_uiMainMenu, opener[s][0], opener[s][1]);
				step(500);
			}
			tap(screens[s], 290, 410);
			assertEquals(s + "", "moepuzzle4item0001", BillingHelper.pendingItem);
			key(KeyEvent.KEYCODE_BACK);
			step(20);
		}
		assertFalse(activity.m_purchaseSystem.isPayedVersion());
	}

	@Test
	public void withoutBillingANetworkErrorShowsAndCloses() {
		start();
		tap(activity.m_gameInterface.m_uiMainMenu, 290, 410);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Network connection error", shadowOf(dialog).getMessage().toString());
		// The negative button closes the dialog, and no item becomes pending.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		step(20);
		assertFalse(dialog.isShowing());
		assertNull(BillingHelper.pendingItem);
		assertFalse(activity.m_purchaseSystem.isPayedVersion());
	}

	@Test
	public void restoreIsAskedOncePerInstallWhenBillingIsThere() {
		// restoreRequests is static and shared across tests, so only the change from this count is
		// checked.
		int asked = BillingHelper.restoreRequests;
		start();
		step(50);
		assertEquals("not without billing", asked, BillingHelper.restoreRequests);
		startBilling();
		step(50);
		assertEquals(asked + 1, BillingHelper.restoreRequests);
		// After the one request, FIRST_INTALLED in the Preferences file is false, and the next
		// start with billing still running asks nothing more.
		assertFalse(activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getBoolean("FIRST_INTALLED", true));
		controller.pause().stop().destroy();
		start();
		step(50);
		assertEquals(asked + 1, BillingHelper.restoreRequests);
		assertFalse(activity.m_purchaseSystem.isPayedVersion());
	}
}
