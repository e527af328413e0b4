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

public class UISplashScreen extends View implements Animation.AnimationListener 
{
	public Game m_game = null;
	public GameInterface m_gameInterface = null;
	
	// common
	public static long m_frameDuration = 5;
	public static long SHOW_DURATION = 3000;
	/**
	 * 0 means no timing is pending; Show sets it and update clears it once the timeout fires.
	 */
	public long m_startTime = 0;
	
	// bg
	public UIComponentAnimatedGraphics m_bg = null;
	/**
	 * Guards against starting the animation twice when the timeout and a touch both occur.
	 */
	public boolean m_startedAnimation = false;
	
	public UISplashScreen(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public void initGraphics()
	{
		m_bg = new UIComponentAnimatedGraphics();
	}
	
	public void free()
	{
		m_bg.free();
	}	
	
	public void Show()
	{
		setVisibility(View.VISIBLE);
		mRedrawHandler.sleep(m_frameDuration);
		m_startTime = System.currentTimeMillis();
	}	
	
	public void unpause()
	{
		if( getVisibility() == View.VISIBLE )
		{
			mRedrawHandler.sleep(m_frameDuration);
		}
	}
	
	public void Hide()
	{
		setVisibility(View.INVISIBLE);
	}
	
	public void update()
	{
		if( getVisibility() == View.VISIBLE )
		{		
			mRedrawHandler.sleep(m_frameDuration);
			
			// With a start at t and SHOW_DURATION 3000, the first tick at or after t + 3000 starts
			// the animation, and clearing m_startTime stops this check from repeating.
			if( m_startTime > 0 && (System.currentTimeMillis() - m_startTime) >= SHOW_DURATION )
			{
				if( m_startedAnimation == false )
				{
					startAnimation(1);
				}
				
				m_startTime = 0;				
			}
		}
	}	
	
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		final int width = getWidth();
		final int height = getHeight();	
		Paint mLinePaint = new Paint();
	    mLinePaint.setAntiAlias(true);	    
    
	    // Right alignment makes 250 the end of each line of text rather than its start.
	    mLinePaint.setTextAlign(Paint.Align.RIGHT);

	    m_bg.draw(canvas, 0, 0, width, height, mLinePaint, false);
	    String copyrightText = (String)m_game.m_res.getText(R.string.copyright);
	    // Drawing the text offset one pixel up, down, left and right in blue, then in white at the
	    // centre, gives a blue outline around white text.
	    mLinePaint.setARGB(255, 96, 137, 190);
	    canvas.drawText(copyrightText, 250, 274, mLinePaint);
	    canvas.drawText(copyrightText, 250, 276, mLinePaint);	
	    canvas.drawText(copyrightText, 249, 275, mLinePaint);	
	    canvas.drawText(copyrightText, 251, 275, mLinePaint);	
	    mLinePaint.setARGB(255, 255, 255, 255);
	    canvas.drawText(copyrightText, 250, 275, mLinePaint);
	    
	    String versionText = (String)m_game.m_res.getText(R.string.version);
	    mLinePaint.setARGB(255, 96, 137, 190);
	    canvas.drawText(versionText, 250, 294, mLinePaint);
	    canvas.drawText(versionText, 250, 296, mLinePaint);			    
	    canvas.drawText(versionText, 249, 295, mLinePaint);			    
	    canvas.drawText(versionText, 251, 295, mLinePaint);	
	    mLinePaint.setARGB(255, 255, 255, 255);
	    canvas.drawText(versionText, 250, 295, mLinePaint);		    
	}
    
    /**
     * Back is swallowed while the splash is visible, so it cannot close the app during the splash.
     */
    public boolean doKeyDown(int keyCode, KeyEvent event) 
    {
    	if( getVisibility() == View.VISIBLE )
    	{
    		if( keyCode == KeyEvent.KEYCODE_BACK )
    		{
    			return true;
    		}
    	}
    	
    	return false;
    }	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// A touch skips the remaining wait, but only if the animation is not already running.
		if( m_startedAnimation == false )
		{
			startAnimation(1);
		}
		
		return true;
	}


    public void startAnimation(int action)
    {
    	Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.anim);
    	ani.setAnimationListener(this);
    	startAnimation(ani);
    	
    	m_startedAnimation = true;
    }

	/**
	 * Resetting the flag after showing the menu lets a later Show run the splash sequence again.
	 */
	@Override
	public void onAnimationEnd(Animation animation) 
	{	
		// hide first
		Hide();
		m_gameInterface.m_uiMainMenu.Show();
		m_startedAnimation = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) 
	{

	}

	@Override
	public void onAnimationStart(Animation animation) 
	{
		
	}
	
    class RefreshHandler extends Handler 
    {
        @Override
        public void handleMessage(Message msg) 
        {
        	UISplashScreen.this.update();
        	UISplashScreen.this.invalidate();
        }

        /**
         * Removing the pending tick first keeps only one queued, so calling this from Show,
         * unpause and update never doubles the loop.
         */
        public void sleep(long delayMillis) 
        {
        	this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    };  
    
    private RefreshHandler mRedrawHandler = new RefreshHandler();    
}
