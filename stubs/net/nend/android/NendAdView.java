/*
 * Stand-in for the Nend banner view. Nend is an ad service and is not rebuilt here: this view
 * shows a plain banner box.
 */
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class NendAdView extends TextView {
	/**
	 * spotId and apiKey are ignored in this stub, unlike Nend, which requests its ads with them.
	 */
	public NendAdView(Context context, int spotId, String apiKey) {
		super(context);
		setText("nend");
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(60, 160, 80));
		setTextColor(Color.WHITE);
		setMinimumWidth((int) (320 * context.getResources().getDisplayMetrics().density));
		setMinimumHeight((int) (50 * context.getResources().getDisplayMetrics().density));
	}
}
