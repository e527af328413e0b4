/*
 * Tracks whether ads have been removed by an in-app purchase, keeping a flag in the private
 * "Preferences" store under KEY_REMOVE_ADS. init must run first: it stores the context, starts the
 * billing service, registers the completion handler and loads the flag. When billing reports a
 * completed purchase, removeAd saves the flag and has the activity's interface hide the ads.
 * restoreProcs asks billing to restore past transactions at most once per install.
 */
package com.galridex.moepuzzle4;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.vending.billing.BillingHelper;
import com.android.vending.billing.BillingSecurity;
import com.android.vending.billing.BillingService;

public class PurchaseSystem {
	public Context m_context;
	
	public Boolean m_removeAdsFlag = false;
	/**
	 * Stays true until restoreProcs has requested a restore; after that it is false both in memory
	 * and in preferences.
	 */
	public Boolean m_firstInstalledFlag = true;
	
	public void init(Context c) {
		m_context = c;
		m_context.startService(new Intent(c, BillingService.class));
		
	    BillingHelper.setCompletedHandler(mTransactionHandler);
	    
	    getPayedVersion();
	}
	
	public void destroy() {
		BillingHelper.stopService();
	}
	
	public void purchaseProc() {    
        if(BillingHelper.isBillingSupported()) {    
            BillingHelper.requestPurchase(m_context, "moepuzzle4item0001");

        } else {  
            AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
            builder.setMessage("Network connection error")
                   .setTitle("Notice")
                   .setCancelable(false)
                   .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                	   		public void onClick(DialogInterface dialog, int id) {
                	   			dialog.cancel();
                	   		}
                   });
            AlertDialog alert = builder.create();
            alert.show();
    	}	
	}
	
	public void restoreProcs() {
        // The preference is read only while the in-memory flag is true, so after a restore has run
        // this returns without touching storage.
        if(m_firstInstalledFlag) {
        	SharedPreferences pref = m_context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);  
        	m_firstInstalledFlag = pref.getBoolean("FIRST_INTALLED", true);
        	if(BillingHelper.isBillingSupported() && m_firstInstalledFlag) {
        		// The flag is saved only after the restore request is sent; without billing
        		// support it stays true and a later call retries.
        		BillingHelper.restoreTransactionInformation(BillingSecurity.generateNonce());
        		
        		m_firstInstalledFlag = false;
        		SharedPreferences.Editor prefEdit = m_context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
        		prefEdit.putBoolean("FIRST_INTALLED", false);
        		prefEdit.commit();
        	}
        }
	}

	public Handler mTransactionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Decides from BillingHelper.latestPurchase rather than from the message contents.
            if(BillingHelper.latestPurchase.isPurchased()) {
            	removeAd();
            }
            
            Log.i("PurchaseSystem", "Receive: "+msg.toString());
        }
	};
	
	public boolean isPayedVersion() {
		return m_removeAdsFlag;
	}
	
	public void getPayedVersion() {
		SharedPreferences sharedpref = m_context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		m_removeAdsFlag = sharedpref.getBoolean("KEY_REMOVE_ADS", false);
	}
	
	public void setPayedVersion() {
		SharedPreferences sharedpref = m_context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpref.edit();
		editor.putBoolean("KEY_REMOVE_ADS", true);
		editor.commit();
		
		m_removeAdsFlag = true;
	}
	
	public void removeAd() {
		setPayedVersion();
		
		// Casts the context to MoePuzzle4, so init must be given that activity or this throws
		// ClassCastException.
		if(((MoePuzzle4)m_context).m_purchaseSystem.isPayedVersion()) {
			((MoePuzzle4)m_context).m_gameInterface.hideAds(); 
		}
	}
}
