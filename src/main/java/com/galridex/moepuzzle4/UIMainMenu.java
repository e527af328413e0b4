/*
 * Draws the main menu and turns taps on its buttons into screen changes, sound toggling, a web
 * view or a purchase flow. initGraphics must run after m_game and m_gameInterface are set, since
 * it reads resources and sound state through them, and free releases what it built. While the view
 * is visible a RefreshHandler loop calls update and invalidate every m_frameDuration milliseconds,
 * so onDraw repaints continuously. A button that leads to another screen first plays a shared
 * animation, records the target in m_action, and onAnimationEnd hides this menu and shows that
 * screen.
 */
package com.galridex.moepuzzle4;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;

import com.galridex.moepuzzle4.loggingsystem.LoggingSystem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UIMainMenu extends View implements Animation.AnimationListener 
{
	/**
	 * Both references are read by nearly every method, so they must be assigned before
	 * initGraphics, Show or any touch or draw.
	 */
	public Game m_game = null;
	public GameInterface m_gameInterface = null;
	
	// common
	public static long m_frameDuration = 5;
	
	// menu items
	public static int BUTTON_START_X = 55;
	/**
	 * Positions and sizes are in the unscaled layout units the buttons are built with; the
	 * remove-ads Y value is not used by initGraphics, which derives its own.
	 */
	public static int BUTTON_START_Y = 134;
	public static int BUTTON_SOUND_X = 40;
	public static int BUTTON_SOUND_Y = 305;
	public static int BUTTON_GALLERY_X = 225;
	public static int BUTTON_GALLERY_Y = 313;
	public static int BUTTON_HELP_X = 10;
	public static int BUTTON_HELP_Y = 350;
	public static int BUTTON_MORE_X = 40;
	public static int BUTTON_MORE_Y = 395;
	public static int BUTTON_REMOVE_ADS_X = 210;
	public static int BUTTON_REMOVE_ADS_Y = 487;
	public static int BUTTON_LINK_X = 10;	
	public static int BUTTON_LINK_Y = 440;
	
	public static int BUTTON_START_WIDTH = 214;
	public static int BUTTON_START_HEIGHT = 60;
	public static int BUTTON_SOUND_WIDTH = 164;
	public static int BUTTON_SOUND_HEIGHT = 40;
	public static int BUTTON_GALLERY_WIDTH = 89;
	public static int BUTTON_GALLERY_HEIGHT = 80;
	public static int BUTTON_MORE_WIDTH = 164;
	public static int BUTTON_MORE_HEIGHT = 40;
	public static int BUTTON_HELP_WIDTH = 164;
	public static int BUTTON_HELP_HEIGHT = 40;
	public static int BUTTON_REMOVE_ADS_WIDTH = 108;
	public static int BUTTON_REMOVE_ADS_HEIGHT = 21;
	public static int BUTTON_LINK_WIDTH = 164;
	public static int BUTTON_LINK_HEIGHT = 40;
	/**
	 * Neither generic size is read in this class.
	 */
	public static int BUTTON_WIDTH = 133;
	public static int BUTTON_HEIGHT = 35;
	public UIComponentAnimatedGraphics m_logo = null;
	// bg
	public UIComponentAnimatedGraphics m_bg = null;
	public UIComponentButton m_buttonStart = null;
	public UIComponentButton m_buttonSoundon = null;
	public UIComponentButton m_buttonSoundoff = null;
	public UIComponentButton m_buttonGallery = null;
	public UIComponentButton m_buttonHelp = null;
	public UIComponentButton m_buttonMore = null;
	public UIComponentButton m_buttonRemoveAds = null;
	public UIComponentButton m_buttonLink = null;
	
	/**
	 * Values stored in m_action; 0 means no pending action, and onAnimationEnd's switch then shows
	 * nothing after hiding the menu.
	 */
	public static final int ACTION_NEW_GAME = 1;
	public static final int ACTION_HELP = 3;
	public static final int ACTION_GALLERY = 4;
	public static final int ACTION_ILLUST = 5;
	
	/**
	 * Set by startAnimation(int) and read when the animation ends, so a second tap during an
	 * animation overwrites the target.
	 */
	public int m_action = 0;
	
	public UIMainMenu(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	/**
	 * Builds every graphic and button; the four resource arrays per button are passed in the same
	 * order, and most buttons reuse their normal image in the fourth slot.
	 */
	public void initGraphics()
	{
		m_bg = new UIComponentAnimatedGraphics();		
		m_bg.init(m_gameInterface.m_game.m_res, R.array.mainmenuBG, 240);
		
		m_logo = new UIComponentAnimatedGraphics();		
		m_logo.init(m_gameInterface.m_game.m_res, R.array.logo, 240);
			
		m_buttonStart = new UIComponentButton();
		m_buttonStart.init(BUTTON_START_X, BUTTON_START_Y, BUTTON_START_WIDTH, BUTTON_START_HEIGHT);
		m_buttonStart.initGraphics(m_gameInterface.m_game.m_res,
				R.array.btnstartn, 
				R.array.btnstartd, 
				R.array.btnstartd, 
				R.array.btnstartn);
		
		m_buttonSoundon = new UIComponentButton();
		m_buttonSoundon.init(BUTTON_SOUND_X, BUTTON_SOUND_Y, BUTTON_SOUND_WIDTH, BUTTON_SOUND_HEIGHT);
		m_buttonSoundon.initGraphics(m_gameInterface.m_game.m_res,
				R.array.btnsoundn, 
				R.array.btnsoundd, 
				R.array.btnsoundd, 
				R.array.btnsoundn);
		
		m_buttonSoundoff = new UIComponentButton();
		m_buttonSoundoff.init(BUTTON_SOUND_X, BUTTON_SOUND_Y, BUTTON_SOUND_WIDTH, BUTTON_SOUND_HEIGHT);
		m_buttonSoundoff.initGraphics(m_gameInterface.m_game.m_res,
				R.array.btnsoundmuten, 
				R.array.btnsoundmuted, 
				R.array.btnsoundmuted, 
				R.array.btnsoundmuten);
		// With sound kept off, the first tap must turn it on
		if( m_game.m_soundManager.m_sound == 2 )
		{
			m_buttonSoundoff.disable();
		}
		m_buttonGallery = new UIComponentButton();
		m_buttonGallery.init(BUTTON_GALLERY_X, BUTTON_GALLERY_Y, BUTTON_GALLERY_WIDTH, BUTTON_GALLERY_HEIGHT);
		m_buttonGallery.initGraphics(m_gameInterface.m_game.m_res,
				R.array.btnsettingn, 
				R.array.btnsettingd,
				R.array.btnsettingd, 
				R.array.btnsettingn);
		m_buttonHelp = new UIComponentButton();
		m_buttonHelp.init(BUTTON_HELP_X, BUTTON_HELP_Y, BUTTON_HELP_WIDTH, BUTTON_HELP_HEIGHT);
		m_buttonHelp.initGraphics(m_gameInterface.m_game.m_res,
				R.array.btnhelpn, 
				R.array.btnhelpd, 
				R.array.btnhelpd, 
				R.array.btnhelpn);
		m_buttonMore = new UIComponentButton();
		m_buttonMore.init(BUTTON_MORE_X, BUTTON_MORE_Y, BUTTON_MORE_WIDTH, BUTTON_MORE_HEIGHT);
		m_buttonMore.initGraphics(m_gameInterface.m_game.m_res,
				R.array.btnmoren, 
				R.array.btnmored, 
				R.array.btnmored, 
				R.array.btnmoren);
		// The remove-ads button is the only one given a distinct fourth image.
		m_buttonRemoveAds = new UIComponentButton();
		
		// placed 50 units above the bottom of the scaled screen
		m_buttonRemoveAds.init(BUTTON_REMOVE_ADS_X, 
				(int)(Game.m_displaymetrics.heightPixels / Game.scale - BUTTON_REMOVE_ADS_HEIGHT - 50.0F), BUTTON_REMOVE_ADS_WIDTH, BUTTON_REMOVE_ADS_HEIGHT);
		m_buttonRemoveAds.initGraphics(m_gameInterface.m_game.m_res,
				R.array.btnremoveadsn, 
				R.array.btnremoveadso, 
				R.array.btnremoveadsd, 
				R.array.btnremoveadsdisable);	
		m_buttonLink = new UIComponentButton();
		m_buttonLink.init(BUTTON_LINK_X, BUTTON_LINK_Y, BUTTON_LINK_WIDTH, BUTTON_LINK_HEIGHT);
		m_buttonLink.initGraphics(m_gameInterface.m_game.m_res,
				R.array.btnlinkn, 
				R.array.btnlinkd, 
				R.array.btnlinkd, 
				R.array.btnlinkn);
			
	}
	
	/**
	 * Calls free on each component initGraphics created, so calling it before initGraphics would
	 * dereference nulls.
	 */
	public void free()
	{
		m_bg.free();
		m_logo.free();
		m_buttonStart.free();
		m_buttonGallery.free();
		m_buttonHelp.free();
		m_buttonSoundon.free();
		m_buttonSoundoff.free();
		m_buttonMore.free();
		m_buttonRemoveAds.free();
		m_buttonLink.free();
	}	
	
	/**
	 * Becoming visible before arming the handler matters because update only re-arms the loop
	 * while the view is visible.
	 */
	public void Show()
	{
		setVisibility(View.VISIBLE);
		mRedrawHandler.sleep(m_frameDuration);
		
		// Ads are hidden here, while onDraw calls showAds on each frame, so they reappear from the
		// first repaint onwards.
		m_gameInterface.hideAds();
		if( m_game.m_soundManager.m_sound == 1 )
		{
			m_game.m_soundManager.startMusic(2, true);
		}
	}	
	
	/**
	 * Restarts the redraw loop after a pause, but only if the menu is the visible screen.
	 */
	public void unpause()
	{
		if( getVisibility() == View.VISIBLE )
		{
			mRedrawHandler.sleep(m_frameDuration);
		}
	}
	
	/**
	 * Going invisible is what ends the redraw loop: the next update sees the view hidden and sends
	 * no further message.
	 */
	public void Hide()
	{
		setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Called from the handler each tick; re-arming here keeps the loop running, about every 5 ms
	 * with the default m_frameDuration.
	 */
	public void update()
	{
		if( getVisibility() == View.VISIBLE )
		{		
			mRedrawHandler.sleep(m_frameDuration);
		}
	}	
	
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		final int width = getWidth();
		final int height = getHeight();	
		// A fresh Paint is made on every frame and shared by all the draws below.
		Paint mLinePaint = new Paint();
	    mLinePaint.setAntiAlias(true);
	    
	    mLinePaint.setARGB(255, 0, 0, 0);		

	    // Background and logo are stretched over the whole view; buttons draw at their own
	    // positions on top.
	    m_bg.draw(canvas, 0, 0, width, height, mLinePaint, false);
	    m_logo.draw(canvas, 0, 0, width, height, mLinePaint, false);
		m_buttonStart.draw(canvas, mLinePaint);
		
		// The gallery button only appears once a stage has been finished; its touch handling below
		// checks the same condition.
		if( m_game.m_gameData.hasFinishedStage() )
		{
			m_buttonGallery.draw(canvas, mLinePaint);
		}		

		m_buttonHelp.draw(canvas, mLinePaint);
		// Exactly one sound button is drawn for sound values 1 and 2, and neither for any other
		// value.
		if( m_game.m_soundManager.m_sound == 1 )
		{
			m_buttonSoundon.draw(canvas, mLinePaint);
		}
		else if( m_game.m_soundManager.m_sound == 2 )
		{
			m_buttonSoundoff.draw(canvas, mLinePaint);
		}
		m_buttonMore.draw(canvas, mLinePaint);
		
		if( ((MoePuzzle4)m_gameInterface.m_activity).m_purchaseSystem.isPayedVersion() == false )
		{
			m_buttonRemoveAds.draw(canvas, mLinePaint);
		}		
		m_buttonLink.draw(canvas, mLinePaint);
		
		// Both calls run on each repaint, which with the redraw loop means many times per second.
		m_gameInterface.showAds();
		
		((MoePuzzle4)m_gameInterface.m_activity).m_purchaseSystem.restoreProcs();		
	}
    
    /**
     * Returns true only when the menu is visible and the key is Back, so other keys and
     * hidden-menu presses fall through to the caller.
     */
    public boolean doKeyDown(int keyCode, KeyEvent event) 
    {    
    	boolean ret = false;
    	
    	if( getVisibility() == View.VISIBLE )
    	{
    		if( keyCode == KeyEvent.KEYCODE_BACK )
    		{
    			WebView webView = (WebView)m_game.m_activity.findViewById(R.id.webView1);
    			
    			// Back first closes an open web view; only when none is showing does it finish the
    			// activity.
    			if( webView != null && webView.getVisibility() == View.VISIBLE )
    			{
    				webView.setVisibility(View.INVISIBLE);
    			}
    			else
    			{
    				m_gameInterface.m_activity.finish();
    			}
    			
    			ret = true;
    		}
    	}
		
    	return ret;
    }	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Each button sees every event whether or not it is drawn or enabled, so its own state
		// decides whether it registers a click.
		m_buttonStart.doMouseEvent(event);
		m_buttonGallery.doMouseEvent(event);
		m_buttonHelp.doMouseEvent(event);
		m_buttonLink.doMouseEvent(event);
		m_buttonSoundon.doMouseEvent(event);
		m_buttonSoundoff.doMouseEvent(event);
		m_buttonMore.doMouseEvent(event);
		m_buttonRemoveAds.doMouseEvent(event);
		
		// The else-if chain acts on at most one click per event, taking the first clicked button
		// in this order.
		if( m_buttonStart.isClicked() )
		{
			// animation
			startAnimation(ACTION_NEW_GAME);
			
			if( m_game.m_soundManager.m_sound == 1 )
			{
				m_game.m_soundManager.play(m_game.m_soundManager.m_buttonID);
			}				
		}
		else if( m_buttonHelp.isClicked() )
		{
			startAnimation(ACTION_HELP);
			if( m_game.m_soundManager.m_sound == 1 )
			{
				m_game.m_soundManager.play(m_game.m_soundManager.m_buttonID);
			}			
		}
		else if( m_buttonGallery.isClicked() )
		{
			// A gallery tap still plays the click sound when no stage is finished, but starts no
			// animation.
			if( m_game.m_gameData.hasFinishedStage() )
			{
				startAnimation(ACTION_GALLERY);
			}
			if( m_game.m_soundManager.m_sound == 1 )
			{
				m_game.m_soundManager.play(m_game.m_soundManager.m_buttonID);
			}			
		}		
		else if( m_buttonSoundoff.isClicked() )
		{
			// Disabling one sound button and enabling the other swaps which of the two can
			// register the next tap.
			m_game.m_soundManager.changesound(2);
			m_game.m_soundManager.stopCurrentMusic();
			
			m_buttonSoundoff.disable();
			m_buttonSoundon.enable();
		}	
		else if( m_buttonSoundon.isClicked() )
		{
			m_game.m_soundManager.changesound(1);
			m_game.m_soundManager.startMusic(2, true);
			
			m_buttonSoundon.disable();
			m_buttonSoundoff.enable();
		}
		else if( m_buttonMore.isClicked() )
		{
			// The web view is taken from the activity layout and shown over the menu; the Back
			// handling in doKeyDown hides it again.
			WebView webView = (WebView)m_game.m_activity.findViewById(R.id.webView1);
			webView.getSettings().setJavaScriptEnabled(true);
			// URLEncoder.encode with a named charset declares UnsupportedEncodingException, so the
			// call must sit in a try block even though UTF-8 is always available.
			try {
				webView.loadUrl("http://apps.example/app/apps.php?pn=" + URLEncoder.encode(LoggingSystem.getAppName(m_game.m_activity), "UTF-8") + "&l=" + URLEncoder.encode(LoggingSystem.getLang(), "UTF-8") + "&os=android");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			webView.setVisibility(View.VISIBLE);
		}
		else if( m_buttonLink.isClicked() )
		{
			startAnimation(ACTION_ILLUST);
			if( m_game.m_soundManager.m_sound == 1 )
			{
				m_game.m_soundManager.play(m_game.m_soundManager.m_buttonID);
			}		
		}
		else if( m_buttonRemoveAds.isClicked() )
		{
			MoePuzzle4 moe = (MoePuzzle4)m_gameInterface.m_activity;
			
			moe.m_purchaseSystem.purchaseProc();
		}
		
		// Consuming every event keeps the following move and up events coming to this view, which
		// the buttons need to detect a click.
		return true;
	}


    /**
     * Overloads View.startAnimation; the screen change waits for onAnimationEnd instead of
     * happening on the tap.
     */
    public void startAnimation(int action)
    {
    	Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.anim);
    	ani.setAnimationListener(this);
    	startAnimation(ani);
    	
    	m_action = action;
    }

	@Override
	public void onAnimationEnd(Animation animation) 
	{	
		// hide first
		Hide();
		
		// Hide has already ended the redraw loop, and each case shows the next screen, with a new
		// game restarted only after its screen is shown.
		switch( m_action )
		{
			case ACTION_NEW_GAME:
				m_gameInterface.m_gameMain.Show();
				m_game.restartGame();				
				break;
			case ACTION_HELP:
				m_gameInterface.m_uiHelp.Show();
				break;
			case ACTION_GALLERY:
				m_gameInterface.m_uiGallery.Show();
				break;
			case ACTION_ILLUST:
				m_gameInterface.m_uiIllust.Show();
				break;
		}	
	}

	@Override
	public void onAnimationRepeat(Animation animation) 
	{

	}

	@Override
	public void onAnimationStart(Animation animation) 
	{
		
	}
	
    /**
     * Uses message code 0 as the single tick; handleMessage updates then invalidates, and update
     * decides whether another tick is sent.
     */
    class RefreshHandler extends Handler 
    {
        @Override
        public void handleMessage(Message msg) 
        {
            UIMainMenu.this.update();
            UIMainMenu.this.invalidate();
        }

        public void sleep(long delayMillis) 
        {
        	// Removing any pending tick first keeps at most one queued, so repeated Show, unpause
        	// or update calls do not multiply the frame rate.
        	this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    };  
    
    private RefreshHandler mRedrawHandler = new RefreshHandler();    
}
