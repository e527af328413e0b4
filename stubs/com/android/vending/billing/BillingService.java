/*
 * Stand-in for the in-app billing service, the app's link to the market. Billing is not rebuilt
 * here: while this service runs, BillingHelper reports billing as supported.
 */
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BillingService extends Service {
	@Override
	public void onCreate() {
		super.onCreate();
		BillingHelper.supported = true;
	}

	@Override
	public void onDestroy() {
		BillingHelper.supported = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
