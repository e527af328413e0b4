/*
 * A View that runs the game loop through a Handler. Show or unpause schedules a message, and each
 * message runs update and then redraws. update steps the game and schedules the next message only
 * while the game is unpaused and the view is visible, so hiding or pausing stops the loop until
 * unpause or Show is called again. Drawing and touches go straight to the Game.
 */
package com.galridex.moepuzzle4;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class GameMain extends View {
    //更新的時間間隔 ms
	public static long m_frameDuration = 0;
	public Game m_game;
	public GameInterface m_gameInterface;
	
    /**
     *重新Render用
     */
	class RefreshHandler extends Handler {		    
	    @Override	    
	    public void handleMessage(Message msg) {	   
	    	update();	    	
	        invalidate(); 
	    }	
	    public void sleep(long delayMillis) {	    
	        // Dropping any pending message first keeps at most one frame queued. With
	        // m_frameDuration 0, the next frame runs as soon as the looper is free.
	        this.removeMessages(0);	    
	        sendMessageDelayed(obtainMessage(0), delayMillis);	    
	    }	
	}
	
	private RefreshHandler mRedrawHandler = new RefreshHandler();
	
	public GameMain(Context context, AttributeSet attrs) {  
        super(context, attrs); 
        
    }
	
	public void Show() {
		setVisibility(View.VISIBLE);
		mRedrawHandler.sleep(m_frameDuration);
	}
	
	public void unpause() {
		if (getVisibility() == View.VISIBLE)
			mRedrawHandler.sleep(m_frameDuration);
	}
	
	public void Hide() {
		setVisibility(View.INVISIBLE);
	}
	
	public void update() {
		if (!m_game.m_pause && getVisibility() == View.VISIBLE) {
			m_game.doProcess(getWidth(), getHeight());
			mRedrawHandler.sleep(m_frameDuration); 
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		m_game.doDraw(canvas, getWidth(), getHeight());
	}
	
	public boolean doKeyDown(int keyCode, KeyEvent msg) {
		if (getVisibility() == View.VISIBLE) {	
			// Back closes the stage 1 pop-up if it is open, and otherwise returns to the menu with
			// stage set to -1; both cases consume the key.
			if (keyCode == KeyEvent.KEYCODE_BACK) { 
	        	// back is swallowed while a house ad is being shown
				if (((MoePuzzle4)m_game.m_activity).m_loggingSystem.m_houseAdsShowTime > 0)
					return true;
	        	else if (m_game.m_stage == 1 && m_game.m_showPopDialog) {
	        		m_game.m_showPopDialog = false;
	        	}
	        	else {
	        		Hide();
					m_gameInterface.m_uiMainMenu.Show();
					m_game.m_stage = -1;
	        	}      	
				
				return true;
			}	
			else if (keyCode == KeyEvent.KEYCODE_MENU) {
				// Menu opens the pop-up in stage 1 but still returns false.
				if (m_game.m_stage == 1)
					m_game.m_showPopDialog = true;
			}
		}
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		m_game.doTouch(event);
	    return true;
	}
}
