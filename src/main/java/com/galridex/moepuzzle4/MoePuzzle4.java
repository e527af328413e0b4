/*
 * Main activity that wires the puzzle game together. onCreate builds one Game and one
 * GameInterface, links each custom view from the layout to both, and places a banner ad chosen by
 * the device locale. It then starts a one-second handler loop that refreshes the ads. Lifecycle
 * callbacks pass pause, resume, stop and destroy on to the game and the interface, and onResume
 * also logs in to the logging system. Dialog 1 collects a name for the ranking and then opens
 * dialog 2, where the player chooses between restarting and returning to the menu.
 */
package com.galridex.moepuzzle4;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlManager;
import com.galridex.moepuzzle4.loggingsystem.LoggingSystem;
import com.tapfortap.AdView;

import java.util.Locale;

import net.nend.android.NendAdView;

public class MoePuzzle4 extends Activity implements AdWhirlLayout.AdWhirlInterface, AdView.AdViewListener {
	
	/**
	 * Static, so it outlives a single activity instance; onCreate re-initialises it from resources
	 * and onDestroy frees it.
	 */
	public static ComponentRes m_componentRes = new ComponentRes();
	
	private Game m_game;
	
	public GameInterface m_gameInterface;
	
	private MyDialog dialog = null;
	
	/**
	 * False until the first onResume finishes, so GameInterface.unpause can tell the first resume
	 * apart from later ones.
	 */
	private Boolean m_startedFlag = false;

	// moepuzzle logging system.
	public LoggingSystem m_loggingSystem = null;
	
	// ad whirl
	AdWhirlLayout m_adWhirl = null;
	
	// purchase system
	public PurchaseSystem m_purchaseSystem = new PurchaseSystem();
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Runs first, before any game or view object is created.
        m_componentRes.init(getResources());
        // init purchase system
        m_purchaseSystem.init(this);
        
        // game contents
        m_game = new Game();
        m_game.m_res = getResources();
        m_game.m_activity = this;
        // game data will be loaded in here.
        m_game.initGameData(this);
        // sound
        m_game.initSoundManager(this);
        // game contents graphics
        m_game.initGraphics();

        // game interface
        m_gameInterface = new GameInterface();
        m_gameInterface.m_activity = this;
        m_gameInterface.m_game = m_game;
        // Game and GameInterface hold references to each other, and each view below receives both.
        m_game.m_gameInterface = m_gameInterface;
        
        // create all game contents
        m_gameInterface.m_uiMainMenu = (UIMainMenu)findViewById(R.id.UIMainMenu);
        // Each view gets both references before its init call; the gallery and the main game view
        // are wired but not initialised here.
        m_gameInterface.m_uiMainMenu.m_gameInterface = m_gameInterface;
        m_gameInterface.m_uiMainMenu.m_game = m_game;
        m_gameInterface.m_uiMainMenu.initGraphics();

        m_gameInterface.m_uiHelp = (UIHelp)findViewById(R.id.UIHelp);
		m_gameInterface.m_uiHelp.m_gameInterface = m_gameInterface;
		m_gameInterface.m_uiHelp.m_game = m_game;
		m_gameInterface.m_uiHelp.init();

        m_gameInterface.m_uiIllust = (UIIllust)findViewById(R.id.UIIllust);
        m_gameInterface.m_uiIllust.m_gameInterface = m_gameInterface;
        m_gameInterface.m_uiIllust.m_game = m_game;
        m_gameInterface.m_uiIllust.init();

		m_gameInterface.m_uiGallery = (UIGallery)findViewById(R.id.UIGallery);
		m_gameInterface.m_uiGallery.m_gameInterface = m_gameInterface;
		m_gameInterface.m_uiGallery.m_game = m_game;

		m_gameInterface.m_gameMain = (GameMain)findViewById(R.id.GameMain);
		m_gameInterface.m_gameMain.m_game = m_game;
		m_gameInterface.m_gameMain.m_gameInterface = m_gameInterface;
		
		// close button
		
		m_game.m_closeButton = (Button)findViewById(R.id.close_button);
		// The Game object handles the close button's clicks, and the button starts hidden.
		m_game.m_closeButton.setOnClickListener(m_game);
		m_game.m_closeButton.setVisibility(View.INVISIBLE);

		// check language for ads.
		String lang = Locale.getDefault().toString();

		FrameLayout ll = (FrameLayout)findViewById(R.id.ad_layout);
        FrameLayout appc = (FrameLayout)findViewById(R.id.appc);

        // Locales whose string starts with "ja", such as "ja_JP", get a fixed banner and also hand
        // the appc frame to the interface; all others get a rotating ad layout sized by screen
        // density.
        if(lang.startsWith("ja")) {
            //アドビルドのIDを設定
            NendAdView adView = new NendAdView(this,
                    15177, "YOUR_NEND_API_KEY");
            //レイアウトへ配置
            ll.addView(adView);
    		m_gameInterface.m_appc = appc;
        } else {
    		AdWhirlManager.setConfigExpireTimeout(1000*60*5);	// 5 min config expiry.
    		final int diWidth 	= 320;
    		final int diHeight 	= 52;
			float density = getResources().getDisplayMetrics().density;
			m_adWhirl = new AdWhirlLayout(this, "YOUR_ADWHIRL_SDK_KEY");
			// This activity receives the layout's adWhirlGeneric callbacks.
			m_adWhirl.setAdWhirlInterface(this);
			// Banner box is 320x52 dp scaled by the density, for example 480x78 pixels at
			// density 1.5.
			m_adWhirl.setMaxWidth((int) (diWidth*density));
			m_adWhirl.setMaxHeight((int) (diHeight*density));
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						(int) (diWidth*density), (int) (diHeight*density));

			m_adWhirl.setGravity(Gravity.BOTTOM);
			ll.addView(m_adWhirl, lp);
			ll.invalidate();
        }
        
		// Both branches store the same ad frame, so the interface can later hide or update it.
		m_gameInterface.m_ad = ll;
		
		// Starts the refresh loop, so the first ad update comes one second after creation.
		mRefreshHandler.sleep(1000);

		// Runs after the ad view is added, so a stored paid flag hides it at once.
		if(m_purchaseSystem.isPayedVersion()) {
			m_gameInterface.hideAds();
		}
    }
    
    
    /**
     * Name-entry dialog for the ranking; it is its own click, key and text listener, and
     * onCreateDialog attaches it to its widgets.
     */
    class MyDialog extends Dialog implements View.OnClickListener, View.OnKeyListener, TextWatcher {
    	public MyDialog(Context c) {
    		super(c);
    	}
    	
    	/**
    	 * Drops every char below 0x20 and keeps the rest in order, so "ab\ncd" becomes "abcd".
    	 */
    	public String removeCharacters(String input) {
    		StringBuffer buffer = new StringBuffer();
    		for (int i = 0; i < input.length(); i++) {
    			char ch = input.charAt(i);
    			// control code omission
    			if ((int) ch < 0x20) continue;
    			buffer.append(ch);
    		}
    		return buffer.toString();
    	}

		/**
		 * Returning true for Enter consumes both its down and up events, so the field never gets a
		 * newline; every other key passes through.
		 */
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// swallow the enter key
			return keyCode == KeyEvent.KEYCODE_ENTER;
		}

		@Override
		public void onClick(View v) {
			// OK button
			EditText t = (EditText)findViewById(R.id.input_name_field);
			// Stores the typed name with the time used, then unpauses and pauses again around
			// showDialog(2), which leaves the game paused while the game-over dialog shows.
			m_game.m_gameData.addRanking(t.getText().toString(), m_game.getTimeUsed());
			dialog.dismiss();
			m_game.unpause();
			m_gameInterface.m_gameMain.unpause();
			showDialog(2);
			m_game.pause();
		}
		
		/**
		 * Same sequence as the OK button but without adding a ranking, so the game-over dialog
		 * still follows.
		 */
		@Override
		public void onStop() {
			// returned by menu key
			m_game.unpause();
			m_gameInterface.m_gameMain.unpause();
			showDialog(2);
			m_game.pause();
		}
		
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
	    }



	    @Override
	    public void onTextChanged(CharSequence s, int start, int before,
	            int count) {
	    }


	    @Override
	    public void afterTextChanged(Editable s) {
            // A char counts 2 when it encodes to more than one byte in the default charset and 1
            // otherwise, measured against max 14. Example: 13 ASCII letters plus one kana reach
            // 15, end stays 13, and the kana is cut.
            EditText t = (EditText)findViewById(R.id.input_name_field);
            String t1 = t.getText().toString();
            // multi-byte characters count as two
            int length = 0, max = 14, end = 0;

            int i;
            for(i=0; i<t1.length(); i++) {
            	StringBuffer sb = new StringBuffer();
            	sb.append(t1.charAt(i));
                if(sb.toString().getBytes().length > 1) {
                    length+=2;
                } else {
                    length++;
                }

                if(length > max) {
                	end = i;
                } else {
                	end = i + 1;
                }
            }
            
            // cutting off characters beyond max.
            if(length > max) {
            	StringBuffer sb = new StringBuffer();
            	for(int a = 0; a < end; a++) {
            		char inp = t1.charAt(a);
            		sb.append(inp);
            	}
            	
            	// setText fires afterTextChanged again; in the example the shortened text counts
            	// 13, so it is not cut a second time.
            	t.setText(sb.toString());
            	// Puts the cursor after the shortened text.
            	t.setSelection(t.getText().length());
            }
	    }
    }
    
    /**
     * The activity caches the dialog built for each id, so this runs only on the first showDialog
     * for that id. Id 1 reuses the MyDialog field, id 2 builds the game-over alert, and any other
     * id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog rVal = null;
        switch(id) {
        case 1: // name input dialog
            if (dialog == null)
                dialog = new MyDialog(this);
            // The content view must be set before the OK button and the name field can be found
            // inside it.
            dialog.setContentView(R.layout.edit_name_dialog);
            dialog.setTitle(getResources().getText(R.string.edit_name_dialog_title));
            // event handler
            Button btn = (Button)dialog.findViewById(R.id.dialog_btn_ok);
            btn.setOnClickListener(dialog);

            EditText t = (EditText)dialog.findViewById(R.id.input_name_field);
            t.setOnKeyListener(dialog);
            t.addTextChangedListener(dialog);

            rVal = dialog;
            
            break;
        case 2: // game over dialog
        	AlertDialog.Builder builder = new AlertDialog.Builder(MoePuzzle4.this);
        	// Not cancelable, so the back key cannot dismiss it and one of the two buttons must be
        	// chosen.
        	builder.setMessage(getResources().getText(R.string.game_over_dialog_title))
        	.setCancelable(false)
        	.setPositiveButton(getResources().getText(R.string.game_over_dialog_continue_btn),
        			new DialogInterface.OnClickListener() {
        		public void onClick(final DialogInterface dialog, final int id) {
        			dialog.cancel();
        			m_game.unpause();
        			m_gameInterface.m_gameMain.unpause();
        			// Restarts only after both the game and the main view are unpaused.
        			m_game.restartGame();
        		}
        	}).setNegativeButton(getResources().getText(R.string.game_over_dialog_menu_btn),
        			new DialogInterface.OnClickListener() {
        		public void onClick(final DialogInterface dialog, final int id) {
        			dialog.cancel();
        			// return to display menu scene
        			m_game.m_stage = -1;
        			m_gameInterface.m_gameMain.Hide();
        			m_gameInterface.m_uiMainMenu.Show();
        		}
        	});
        	rVal = builder.create();
        	break;
        default:
        	break;
        }
        return rVal;
    }
    
    /**
     * Keys that GameInterface handles are consumed; other keys go to the default handling, but
     * false is returned whatever super returns.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean rVal = true;
    	
    	if(m_gameInterface.doKeyDown(keyCode, event)) { 
    		rVal = true;
    	}
    	else {
    		super.onKeyDown(keyCode, event);
    		rVal = false;
    	}
    	return rVal;
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	
    	// game
    	m_game.pause();
    }
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// moepuzzle logging system
    	if(m_loggingSystem == null) {
    		m_loggingSystem = new LoggingSystem();
    	}
    	
		m_loggingSystem.login(this, (ImageView)findViewById(R.id.ImageView01));

    	// game
    	m_game.unpause();
    	m_gameInterface.unpause(m_startedFlag);
    	
    	// Set after the call, so only the first unpause sees false.
    	m_startedFlag = true;
    }

    @Override
	protected void onStop() {
    	super.onStop();
    	
		m_gameInterface.hideAll();
    }
    
    @Override
	protected void onDestroy() {
    	super.onDestroy();
    	
    	// Removing message 0 ends the refresh loop before the interface that updateAds uses is
    	// freed.
    	mRefreshHandler.removeMessages(0);
    	m_gameInterface.free();
    	m_game.free();
    	m_componentRes.free();
    	
    	System.gc();
    }
    
    /**
     * Self-rescheduling loop that updates the ads once a second. Calling removeMessages first
     * keeps at most one message pending; onDestroy removes it to end the loop.
     */
    class MoepuzzleRefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
    		m_gameInterface.updateAds();
            sleep(1000);
        }
        
        public void sleep(long delayMillis) {
        	this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    };
    
    /**
     * Created by a field initialiser during activity construction, so it is bound to the main
     * thread's looper and handles its messages there.
     */
    private MoepuzzleRefreshHandler mRefreshHandler = new MoepuzzleRefreshHandler();

	@Override
	public void adWhirlGeneric() {
	}

	/**
	 * Replaces the rotating layout's contents with a 320x50 dp banner, which is 480x75 px at
	 * density 1.5, and listens for its result. It does nothing for "ja" locales, where m_adWhirl
	 * stays null.
	 */
	public void callTapForTap() {
        if(m_adWhirl != null) {
        	float density = getResources().getDisplayMetrics().density;
        	int width = (int) (320 * density);
        	int height = (int) (50 * density);
        	
        	AdView adView = new AdView(this);
        	adView.setListener(this);
        	ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        	adView.setLayoutParams(layoutParams);
        	adView.setAppId("YOUR_TAPFORTAP_APP_ID");
        	m_adWhirl.removeAllViewsInLayout();
        	m_adWhirl.addView(adView);
        	adView.loadAds();
        }
	}
	
	@Override
	public void didFailToReceiveAd(String arg0) {
		// When the banner fails, the rotating layout rolls over to its next ad source.
		if(m_adWhirl != null) {
			m_adWhirl.rollover();
		}
	}

	@Override
	public void didReceiveAd() {
		// When the banner succeeds, the rollover state is reset and the next rotation is
		// scheduled.
		if(m_adWhirl != null) {
			m_adWhirl.adWhirlManager.resetRollover();
			m_adWhirl.rotateThreadedDelayed();
		}
	}
}
