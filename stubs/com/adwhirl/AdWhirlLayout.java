/*
 * Stand-in for AdWhirl's ad layout. AdWhirl is an ad service and is not rebuilt here: this view
 * shows a plain banner box, and its rotation takes turns between the app's custom event (the
 * public method of its AdWhirlInterface named by CUSTOM_EVENT, called as AdWhirl calls custom
 * events) and that banner.
 */
package com.adwhirl;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdWhirlLayout extends RelativeLayout {
	public interface AdWhirlInterface {
		void adWhirlGeneric();
	}

	/** The custom event that this app's AdWhirl configuration lists before the plain banner. */
	public static final String CUSTOM_EVENT = "callTapForTap";
	public static final long ROTATE_DELAY = 30 * 1000;

	public AdWhirlManager adWhirlManager = new AdWhirlManager();
	private AdWhirlInterface adWhirlInterface;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable rotate = () -> {
		adWhirlManager.resetRollover();
		run(0);
	};
	private int maxWidth;
	private int maxHeight;

	/**
	 * keyAdWhirl is ignored in this stub, unlike AdWhirl, whose layout uses the key to fetch its
	 * ad configuration.
	 */
	public AdWhirlLayout(Activity context, String keyAdWhirl) {
		super(context);
		handler.post(rotate);
	}

	public void setAdWhirlInterface(AdWhirlInterface i) {
		adWhirlInterface = i;
	}

	public void setMaxWidth(int width) {
		maxWidth = width;
	}

	public void setMaxHeight(int height) {
		maxHeight = height;
	}

	/** Runs the ration after the one that failed. */
	public void rollover() {
		run(++adWhirlManager.rollover % 2);
	}

	/** Ration 0 is the custom event, ration 1 the plain banner. */
	private void run(int ration) {
		handler.removeCallbacks(rotate);
		if (ration == 0 && adWhirlInterface != null) {
			try {
				adWhirlInterface.getClass().getMethod(CUSTOM_EVENT).invoke(adWhirlInterface);
				return;
			} catch (ReflectiveOperationException e) {
				// no such event: the banner takes its turn
			}
		}
		TextView banner = new TextView(getContext());
		banner.setText("AdWhirl");
		banner.setGravity(Gravity.CENTER);
		banner.setBackgroundColor(Color.rgb(40, 120, 200));
		banner.setTextColor(Color.WHITE);
		removeAllViewsInLayout();
		addView(banner, new LayoutParams(maxWidth, maxHeight));
		rotateThreadedDelayed();
	}

	public void rotateThreadedDelayed() {
		handler.removeCallbacks(rotate);
		handler.postDelayed(rotate, ROTATE_DELAY);
	}
}
