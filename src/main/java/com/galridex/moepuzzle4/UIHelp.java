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
import android.widget.AbsoluteLayout;

public class UIHelp extends View
{
	// Help UI constant variables
	public static long m_frameDuration = 5;			// Duration between frames in milisecond
	public static int BUTTON_REMOVE_ADS_WIDTH = 108;	// Width size of Remove Ads buttons.	
	public static int BUTTON_REMOVE_ADS_HEIGHT = 21;	// Height size of Remove Ads buttons.
	public static int BUTTON_REMOVE_ADS_X = 210;	// Left location of Remove Ads buttons.
	public static int BUTTON_REMOVE_ADS_Y = 487;	// Top location of Remove Ads buttons.

	public Game m_game = null;						// Keep Game object
	public GameInterface m_gameInterface = null;	// Keep GameInterface object, the one that deals with UI interface of the game.
	
	// UI component position
	private int BUTTON_BACK_X = 0;					// Back button X pos
	private int BUTTON_BACK_Y = 430;				// Back button Y pos
	private int BUTTON_BACK_WIDTH = 142;			// Back button width
	private int BUTTON_BACK_HEIGHT = 41;			// Back button height
	private int TAB_WIDTH = 100;					// Tab width
	private int TAB_HEIGHT = 33;					// Tab height
	
	// UI objects
	public UIComponentAnimatedGraphics m_helpBG = null;		// Help background graphics
	public UIComponentAnimatedGraphics m_helpText = null;	// Help text
	public UIComponentAnimatedGraphics m_helpBody = null;	// Help body

	public UIComponentButton m_btnBack = null;				// Back button
	public UIComponentButton m_buttonRemoveAds = null;		// Remove Ads button
	
	// Dialog status info
	public int m_currTab = 1;	// Current open page/tab
	
	// Layout to hold buttons
	public AbsoluteLayout m_layout = null;
	
	//Handler to handle update and invalidate of screen view
	// Since Handler has to have same thread as View creator
	private RefreshHandler mRedrawHandler = new RefreshHandler();
    
	// Construct UIHelp class with its parent, AttributeSet;
	public UIHelp(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
		
	// Initialize graphics
	public void initGraphics()
	{
		// Called on every Show because Hide releases the graphics, so the objects are rebuilt each
		// time the screen opens.
		reinitGraphics();
	}
	
	public void init()
	{
		// Initialize layout
		m_layout = (AbsoluteLayout)m_game.m_activity.findViewById(R.id.helpLayout);
	}
	
	/**
	 * Every call creates new graphic and button objects and replaces the old ones.
	 */
	public void reinitGraphics()
	{
		m_helpBG = new UIComponentAnimatedGraphics();
		m_helpBG.init(m_game.m_res, R.array.subpage, 240);
		
		m_helpBody = new UIComponentAnimatedGraphics();
		m_helpBody.init(m_game.m_res, R.array.helpBody, 240);

		m_btnBack = new UIComponentButton();
		m_btnBack.init(BUTTON_BACK_X, BUTTON_BACK_Y, BUTTON_BACK_WIDTH, BUTTON_BACK_HEIGHT);
		m_btnBack.initGraphics(m_game.m_res, R.array.stageBack, R.array.stageBackd, R.array.stageBackd, R.array.stageBack);
		
		m_buttonRemoveAds = new UIComponentButton();
		// The top edge sits 50 units plus the button height above the bottom of the screen in
		// unscaled units; for heightPixels 800 and scale 1.5 it is (int)(533.33 - 21 - 50) = 462.
		m_buttonRemoveAds.init(BUTTON_REMOVE_ADS_X, 
								(int)(Game.m_displaymetrics.heightPixels / Game.scale - BUTTON_REMOVE_ADS_HEIGHT - 50),
								BUTTON_REMOVE_ADS_WIDTH, BUTTON_REMOVE_ADS_HEIGHT);
		m_buttonRemoveAds.initGraphics(m_gameInterface.m_game.m_res, R.array.btnremoveadsn, R.array.btnremoveadso, R.array.btnremoveadsd, R.array.btnremoveadsdisable);
	}
	
    // Free UI object data to help with memory recollection
	public void free()
	{		
		// m_helpBG doubles as the "graphics loaded" flag: it is cleared last, so a second free()
		// without a new reinitGraphics() does nothing.
		if(m_helpBG != null)
		{
			m_helpBG.free();
			m_helpBody.free();
			
			m_buttonRemoveAds.free();
			
			m_helpBG = null;
		}
	}
	
    // Show Help Interface
	public void Show()
	{
		this.setVisibility(VISIBLE);
		// Starts the redraw loop; the first frame runs after initGraphics below has returned,
		// because the message is handled later on this same thread.
		mRedrawHandler.sleep(m_frameDuration);
		
		// Show layout
		m_layout.setVisibility(VISIBLE);
		
		// Show ads
		m_gameInterface.showAds();
		
		// Re-initialize graphics
		initGraphics();
		
		// Update Tabs
		updateTab();
	}

	// No tabs to update on this screen
	public void updateTab()
	{
	}
	
    // Unpause current UI
	public void unpause()
	{
		if(this.getVisibility() == VISIBLE)
			mRedrawHandler.sleep(m_frameDuration);
	}
	
    // Hide Help Interface
	public void Hide()
	{
		this.setVisibility(INVISIBLE);
		
		// Hide layout
		m_layout.setVisibility(INVISIBLE);
		
		// Free object data
		free();
	}
	
	// Update routine
    public void update() 
    {
    	if(this.getVisibility() == VISIBLE)
    		mRedrawHandler.sleep(m_frameDuration);
    }
	   
    @Override public void onDraw(Canvas canvas) 
    {
        super.onDraw(canvas);
        final int w = getWidth();
		final int h = getHeight();
		Paint mLinePaint = new Paint();
		
		mLinePaint.setAntiAlias(true);
		mLinePaint.setARGB(255, 0, 0, 0);
        
		// Draw help
		m_helpBG.draw(canvas, 0, 0, w, h, mLinePaint, false);
		// The help body is drawn at offset (14, 126) on top of the background.
		m_helpBody.draw(canvas, 14, 126, w, h, mLinePaint, false);
        
		// Draw the buttons
		m_btnBack.draw(canvas, mLinePaint);
        
        // Only draw remove ad button if the current game version is the free version
		MoePuzzle4 moe = (MoePuzzle4)m_gameInterface.m_activity;
		// The button is drawn only while the paid version is not active.
		if(!moe.m_purchaseSystem.isPayedVersion())
			m_buttonRemoveAds.draw(canvas, mLinePaint);
	}
	
	// Handling keyboard press
	public boolean doKeyDown(int keyCode, KeyEvent event)
    {
		boolean retValue = false;
		
		if(this.getVisibility() == VISIBLE)
		{
			// Back only counts while this screen is shown; returning true tells the caller the key
			// was consumed, false lets it be handled elsewhere.
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				Hide();
				
				m_gameInterface.m_uiMainMenu.Show();
				
				retValue = true;
			}
		}
		
    	return retValue;
    }
	
	@Override public boolean onTouchEvent(MotionEvent event)
    {
		// Both buttons receive every event before any click is checked, so each keeps its own
		// pressed state current even when the other one acts.
		m_btnBack.doMouseEvent(event);
		
		m_buttonRemoveAds.doMouseEvent(event);
		
		// Check if the touch point is click back
		if(m_btnBack.isClicked())
		{
			Hide();
			
			m_gameInterface.m_uiMainMenu.Show();
		}
		else if(m_buttonRemoveAds.isClicked())	// The remove ad button is clicked.  Call purchase procedure.
		{
			MoePuzzle4 moe = (MoePuzzle4)m_gameInterface.m_activity;
			moe.m_purchaseSystem.purchaseProc();
		}
		
        // Always returns true so the view keeps receiving the rest of each gesture.
        return true;
    }
    
    // Handler to deal with update and invalidate of screen view
    class RefreshHandler extends Handler 
    {
        @Override public void handleMessage(Message msg) 
        {
        	// update() queues the next frame before this one is drawn; the loop keeps running
        	// every m_frameDuration ms only while the view is VISIBLE and stops by itself after
        	// Hide.
        	update();
        	invalidate();
        }

        public void sleep(long delayMillis) 
        { 
        	this.removeMessages(0);
            // Cancelling any pending message first keeps at most one redraw queued, so repeated
            // calls from Show, unpause and update never stack extra frames.
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }
}
