/*
 * Stand-in for the Tap for Tap banner view. Tap for Tap is an ad service and is not rebuilt here:
 * this view shows a plain banner box, and loadAds tells its listener that the banner arrived.
 */
package com.tapfortap;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	public interface AdViewListener {
		void didReceiveAd();
		void didFailToReceiveAd(String reason);
	}

	private AdViewListener listener;

	public AdView(Context context) {
		super(context);
		setText("Tap for Tap");
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(230, 120, 30));
		setTextColor(Color.WHITE);
	}

	public void setListener(AdViewListener l) {
		listener = l;
	}

	/** The stand-in's banner is the same for every app. */
	public void setAppId(String id) {
	}

	/**
	 * This stub never reports didFailToReceiveAd, unlike Tap for Tap, whose loads can fail.
	 */
	public void loadAds() {
		post(() -> {
			if (listener != null)
				listener.didReceiveAd();
		});
	}
}
