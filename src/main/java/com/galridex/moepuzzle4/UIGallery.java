/*
 * A full-screen view that pages through unlocked stage pictures. Three GemManager slots hold the
 * previous, current and next stage. Dragging moves the current slot's x, and updateGemManager
 * keeps the others 320 units to either side. Releasing past ±160 rotates the slots and loads the
 * new neighbour. Otherwise doProcess eases the current slot back to 0 on each tick of a Handler
 * that reschedules itself every m_frameDuration ms while the view is visible. A menu button opens
 * a popup with set-wallpaper and close buttons.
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
import android.widget.Toast;

public class UIGallery extends View 
{	
	/**
	 * Milliseconds between ticks. doProcess also multiplies speed by it to get the distance moved
	 * per tick.
	 */
	public static long m_frameDuration = 5;
	
	public boolean m_showPopDialog = false;
	
	/**
	 * True from ACTION_DOWN to ACTION_UP; while set, doProcess does not ease the picture.
	 */
	public boolean m_holdingStageFlag = false;
	public int m_holdingStageX = 0;
	public int m_holdingStageY = 0;
	
	public long m_startTouchTime;
	public float m_startTouchX;
	public float m_startTouchY;
	
	private static final int MENU_320_OFFSET = 24;
	
	public static int BUTTON_WIDTH = MENU_320_OFFSET;
	public static int BUTTON_HEIGHT = MENU_320_OFFSET;

	public static int WALLPAPER_BUTTON_X = 85;
	public static int WALLPAPER_BUTTON_Y = 380;
	public static int WALLPAPER_BUTTON_WIDTH = 139;
	public static int WALLPAPER_BUTTON_HEIGHT = 32;

	public static int CLOSE_BUTTON_X = 85;
	public static int CLOSE_BUTTON_Y = 420;
	public static int CLOSE_BUTTON_WIDTH = 139;
	public static int CLOSE_BUTTON_HEIGHT = 32;
		
    public Game m_game;
    public GameInterface m_gameInterface;
    
	public UIComponentAnimatedGraphics m_bg = null;
	public UIComponentAnimatedGraphics m_title = null;
	public UIComponentAnimatedGraphics m_subtitleMode = null;
	public UIComponentAnimatedGraphics m_subtitleDifficulty = null;
	public UIComponentAnimatedGraphics m_subtitleSound = null;
	public UIComponentAnimatedGraphics m_pausemenuWBG = null;
	
	public UIComponentAnimatedGraphics m_point = null;
	public UIComponentAnimatedGraphics m_line = null;
	
	public int m_currStageID = 0;
	public int m_currStageSubID = 0;
	public int m_returnStageSubID = 0;
	
	/**
	 * Slot 0 is the previous stage, 1 the current and 2 the next.
	 */
	public GemManager m_gemManager[] = new GemManager[3];
	
	public UIComponentAnimatedGraphics m_menuBG = null;
	public UIComponentButton m_menu_button = null;
	public UIComponentButton m_buttonSetWalPaper = null;
	public UIComponentButton m_buttonClose = null;

	private int BUTTON_MENU_X = 265;
	private int BUTTON_MENU_Y = 6;
	private int BUTTON_MENU_WIDTH = 50;
	private int BUTTON_MENU_HEIGHT = 50;
	
	private int THUMB_POS_X = 73;
	private int THUMB_POS_Y = 113;
	
	private float MAX_STAGE_MOVE_SPEED = 4.0f;
	private float MIN_STAGE_MOVE_SPEED = 1.0f;
	
	private RefreshHandler mRedrawHandler = new RefreshHandler();
	
	/**
	 * Each message runs update, which queues the next tick, and then redraws the view.
	 */
	class RefreshHandler extends Handler 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			UIGallery.this.update();
			UIGallery.this.invalidate();
		}
			
		public void sleep(long delayMillis) 
		{
			// Drops a queued tick first, so repeated Show or unpause calls keep one loop rather
			// than several.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};
	
	public UIGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void initGraphics()
	{
		reinitGraphics();
	}
	
	/**
	 * Builds the three buttons and both menu backgrounds while m_bg is null; m_game must already
	 * be set.
	 */
	public void reinitGraphics()
	{
		if( m_bg == null )
		{
			m_buttonSetWalPaper = new UIComponentButton();
			m_buttonSetWalPaper.init( WALLPAPER_BUTTON_X, WALLPAPER_BUTTON_Y, WALLPAPER_BUTTON_WIDTH, WALLPAPER_BUTTON_HEIGHT );
			m_buttonSetWalPaper.initGraphics( m_game.m_res, R.array.galleryWall, R.array.galleryWallOn, R.array.galleryWallOn, R.array.galleryWall );
			
			m_buttonClose = new UIComponentButton();
			m_buttonClose.init( CLOSE_BUTTON_X, CLOSE_BUTTON_Y, CLOSE_BUTTON_WIDTH, CLOSE_BUTTON_HEIGHT );
			m_buttonClose.initGraphics( m_game.m_res, R.array.galleryClose, R.array.galleryCloseOn, R.array.galleryCloseOn, R.array.galleryClose  );
			
			m_menu_button = new UIComponentButton();
			m_menu_button.init( BUTTON_MENU_X, BUTTON_MENU_Y, BUTTON_MENU_WIDTH, BUTTON_MENU_HEIGHT );
			m_menu_button.initGraphics( m_game.m_res, R.array.btnmenu, R.array.btnmenuo, R.array.btnmenuo, R.array.btnmenu );
			m_menuBG = new UIComponentAnimatedGraphics();
			m_menuBG.init( m_game.m_res, R.array.menuBG, 240 );
			m_pausemenuWBG = new UIComponentAnimatedGraphics();
			m_pausemenuWBG.init( m_game.m_res, R.array.pasuemenuWBG, 240 );		
		}
	}
	
	/**
	 * Creates any missing slot, resets all three and frees component resources before loading the
	 * current stage and its neighbours. findNextStageID sets m_returnStageSubID to 0 whenever it
	 * returns a nonzero ID.
	 */
	public void initPuzzle()
	{
		for( int i = 0 ; i < 3 ; ++i  )
		{
			if( m_gemManager[i] == null )
			{
				m_gemManager[i] = new GemManager();
			}
			m_gemManager[i].m_game = m_game;
			m_gemManager[i].reset();
		}
		
		MoePuzzle4.m_componentRes.free();
		
		if( m_currStageID > 0 )
		{		
			m_gemManager[1].initPicture( m_currStageID, false );
			
			int prevID = findPrevStageID( m_currStageID );
			if( prevID > 0 )
			{
				m_gemManager[0].initPicture( prevID, false );
			}
			
			int nextID = findNextStageID( m_currStageID );
			if( nextID > 0 && m_returnStageSubID == 0 )
			{
				m_gemManager[2].initPicture( nextID, false );			
			}
		}
		
		updateGemManager();	
	}
	
	public void free()
	{	
		if( m_menu_button != null ) 
		{
			m_menu_button.free();
			m_menuBG .free();
			m_pausemenuWBG.free();
		}
	}
	
	/**
	 * Stage IDs are 1-based and m_stage is 0-based, so the scan starts at the stage after stageID.
	 * Example: stageID 3 with m_stage[3] == 1 returns 4. Returns 0 when none is found and sets
	 * m_returnStageSubID to 0 on success.
	 */
	public int findNextStageID( int stageID )
	{
		int result = 0;
		
		for( int i = stageID ; i < GameData.STAGE_COUNT ; ++i )
		{
			if( m_game.m_gameData.m_stage[i] == 1 )
			{
				m_returnStageSubID = 0; 
				result = i + 1;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Index stageID - 2 is the stage before stageID. Example: stageID 4 with m_stage[2] == 1
	 * returns 3. Returns 0 when none is found and sets m_returnStageSubID to 1 on success.
	 */
	public int findPrevStageID( int stageID )
	{
		int result = 0;
		
		for( int i = ( stageID - 2 ) ; i >= 0  ; --i )
		{
			if( m_game.m_gameData.m_stage[i] == 1 )
			{
				m_returnStageSubID = 1; 
				result = i + 1;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * findNextStageID(0) picks the first unlocked stage. initGraphics must run before initPuzzle,
	 * and onDraw and onTouchEvent need the buttons it creates.
	 */
	public void Show()
	{
		setVisibility(VISIBLE);
		mRedrawHandler.sleep( m_frameDuration ); 	
		m_gameInterface.showAds();
		m_showPopDialog = false;
		m_currStageID = findNextStageID( 0 );
		m_currStageSubID = m_returnStageSubID;
		initGraphics();
		initPuzzle();
	}
	
	public void unpause()
	{
		if( getVisibility() == View.VISIBLE )
		{		
			mRedrawHandler.sleep( m_frameDuration );
		}
	}
	
	/**
	 * Once invisible, the next update does not reschedule, so the tick loop ends.
	 */
	public void Hide()
	{
		setVisibility( INVISIBLE );
		free();
	}

	public void update()
	{
		if( getVisibility() == View.VISIBLE )
		{
			// Reschedules before processing, so the loop keeps running while the view stays
			// visible.
			mRedrawHandler.sleep( m_frameDuration );
			doProcess();
		}
	}
	
	/**
	 * Beyond 160 units the speed is 4 per ms; below that it scales linearly, with a floor of 1.
	 * Example: x = 80 gives speed 2 and a 10-unit step to 70. x = 20 gives 0.5, raised to 1, a
	 * 5-unit step to 15.
	 */
	public void doProcess()
	{
		if( m_holdingStageFlag == false && m_currStageID != 0 )
		{
			if( m_gemManager[1].m_x > 0 ) 
			{
				float currVel = MAX_STAGE_MOVE_SPEED;
				float dist = m_gemManager[1].m_x;
				if( dist < 160.0f )
				{
					currVel = MAX_STAGE_MOVE_SPEED * dist / 160.0f;
				}
				if( currVel < MIN_STAGE_MOVE_SPEED )
				{
					currVel = MIN_STAGE_MOVE_SPEED;
				}
				float currDistance = currVel * m_frameDuration;
				float newX = m_gemManager[1].m_x - currDistance;
				// Clamped so the last step lands on 0 and does not overshoot.
				if( newX < 0 )
				{
					newX = 0;
				}
				m_gemManager[1].setTopX( newX );
			}
			else if ( m_gemManager[1].m_x < 0 )
			{
				float currVel = MAX_STAGE_MOVE_SPEED;
				float dist = -m_gemManager[1].m_x;
				if( dist < 160.0f )
				{
					currVel = MAX_STAGE_MOVE_SPEED * dist / 160.0f;
				}
				if( currVel < MIN_STAGE_MOVE_SPEED )
				{
					currVel = MIN_STAGE_MOVE_SPEED;
				}
				float currDistance = currVel * m_frameDuration;
				float newX = m_gemManager[1].m_x + currDistance;
				if( newX > 0 )
				{
					newX = 0;
				}
				m_gemManager[1].setTopX( newX );				
			}
			// Keeps the neighbours 320 units from the eased current picture.
			updateGemManager();	
		}
	}

	@Override
	public void onDraw( Canvas canvas ) 
	{
		super.onDraw( canvas );

		int width = getWidth();
		int height = getHeight();
		
		// One Paint per frame is shared by every draw below, and the button draw changes its color
		// and alignment.
		Paint mLinePaint = new Paint();
		mLinePaint.setAntiAlias( true );
		mLinePaint.setARGB( 255, 0, 0, 0 );
		
		if( m_currStageID > 0 )
		{
			m_gemManager[0].doDraw( canvas, width, height, mLinePaint );
			m_gemManager[1].doDraw( canvas, width, height, mLinePaint );
			m_gemManager[2].doDraw( canvas, width, height, mLinePaint );			
			m_menu_button.draw( canvas, mLinePaint );
		}

		if( m_showPopDialog )
		{
			doDrawMenu( canvas, width, height, mLinePaint );
		}
	}
	
	/**
	 * Button positions are reset each frame; their pressed state is untouched. The thumbnail comes
	 * from the current slot.
	 */
	private void doDrawMenu( Canvas canvas, int width, int height, Paint lPaint )
	{
		m_pausemenuWBG.draw( canvas, 0, 0, width, height, lPaint, false );
		m_menuBG.draw( canvas, 10, 60, width, height, lPaint, false );
		
		m_buttonSetWalPaper.init( WALLPAPER_BUTTON_X, WALLPAPER_BUTTON_Y, WALLPAPER_BUTTON_WIDTH, WALLPAPER_BUTTON_HEIGHT );
		m_buttonClose.init( CLOSE_BUTTON_X, CLOSE_BUTTON_Y, CLOSE_BUTTON_WIDTH, CLOSE_BUTTON_HEIGHT );
		
		m_gemManager[1].m_thumb.draw( canvas, THUMB_POS_X, THUMB_POS_Y, width, height, lPaint, false );
		m_buttonSetWalPaper.draw( canvas, lPaint );
		m_buttonClose.draw( canvas, lPaint );
	}
	
	public void doDrawSetting( Canvas canvas, int width, int height, Paint lPaint )
	{
		
	}
	
	/**
	 * BACK is consumed and returns to the main menu. MENU opens the popup but still returns false.
	 */
	public boolean doKeyDown( int keyCode, KeyEvent event )
	{		
		if( getVisibility() == View.VISIBLE )
		{
			if( keyCode == KeyEvent.KEYCODE_BACK )
			{
				Hide();
				m_gameInterface.m_uiMainMenu.Show();
				return true;
			}
			else if( keyCode == KeyEvent.KEYCODE_MENU )
			{
				m_showPopDialog = true;
			}
		}
		return false;
	}
	
	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		// Paging works only with the popup closed and a stage shown.
		if( !m_showPopDialog && m_currStageID > 0 )
		{
			float currX = event.getX();
			
			if( event.getAction() == MotionEvent.ACTION_DOWN )
			{
				m_startTouchTime = System.currentTimeMillis();
				m_startTouchX = event.getX();
				m_startTouchY = event.getY();
				m_holdingStageFlag = true;
				// Remembers the offset at the press, so each move sets x to that offset plus the
				// finger's horizontal travel.
				m_holdingStageX = (int)m_gemManager[1].m_x;
			}
			else if( event.getAction() == MotionEvent.ACTION_MOVE )
			{ 
				if( m_holdingStageFlag )
				{
					m_gemManager[1].setTopX( m_holdingStageX + currX - m_startTouchX );
					updateGemManager();	
				}
			}
			else if( event.getAction() == MotionEvent.ACTION_UP )
			{
				// ±160 is half the 320 spacing. A right drag past it shows the previous stage, and
				// a left drag shows the next.
				m_holdingStageFlag = false;
				
				//fling to right ( last stage )
				if( m_gemManager[1].m_x > 160.0f )
				{
					int prevID = findPrevStageID( m_currStageID );
					if( prevID > 0 )
					{
						// Rotates right: the old next slot is reset and reused as the new previous
						// slot. The new current slot keeps its offset. Example: released at 200,
						// the previous slot sat at -120 and becomes current there, and doProcess
						// then eases it to 0.
						GemManager gem = m_gemManager[2];
						
						//利用value swap 減少資源重新配置
						m_gemManager[2].reset();
						m_gemManager[2] = m_gemManager[1];
						m_gemManager[1] = m_gemManager[0];
						m_gemManager[0] = gem;
						
						// Frees component resources after the rotation and before the new
						// neighbour is loaded.
						MoePuzzle4.m_componentRes.free();
						
						m_currStageID = prevID;
						// m_returnStageSubID was set by the findPrevStageID call that found
						// prevID.
						m_currStageSubID = m_returnStageSubID;
						
						prevID = findPrevStageID( m_currStageID );
						if( prevID > 0 )
						{
							if( m_returnStageSubID == 0 )
							{
								m_gemManager[0].initPicture( prevID, false );	
							}
							else
							{
								m_gemManager[0].initPicture( prevID, true );
							}
						}
						else
						{
							// Records that no earlier stage exists for the previous slot.
							m_gemManager[0].m_id = 0;
						}
					
						updateGemManager();	
					}
				}
				//fling to left ( next stage )
				else if( m_gemManager[1].m_x < -160.0f )
				{
					int nextID = findNextStageID( m_currStageID );
					if( nextID > 0 )
					{
						// Rotates left, mirroring the branch above: the old previous slot is reset
						// and reused as the new next slot.
						GemManager gem = m_gemManager[0];
						
						//利用value swap 減少資源重新配置						
						m_gemManager[0].reset();
						m_gemManager[0] = m_gemManager[1];
						m_gemManager[1] = m_gemManager[2];
						m_gemManager[2] = gem;
						
						MoePuzzle4.m_componentRes.free();
						
						m_currStageID = nextID;
						m_currStageSubID = m_returnStageSubID;

						nextID = findNextStageID( m_currStageID );
						if( nextID > 0 )
						{
							if( m_returnStageSubID == 0 )
							{
								m_gemManager[2].initPicture( nextID, false );	
							}
							else
							{
								m_gemManager[2].initPicture( nextID, true );
							}			
						}
						else
						{
							// Records that no later stage exists for the next slot.
							m_gemManager[2].m_id = 0;
						}
						updateGemManager();		
					}
				}
			}	
		}

		// Every event reaches all three buttons, even when paging or when the popup is hidden. The
		// checks below act on the popup buttons only while the popup is shown.
		m_menu_button.doMouseEvent( event );
		m_buttonSetWalPaper.doMouseEvent( event );
		m_buttonClose.doMouseEvent( event );
		
		if( m_buttonSetWalPaper.isClicked() && m_currStageID > 0 && m_showPopDialog )
		{
			m_gemManager[1].setWallpaper();
			
			m_showPopDialog = false;
			Toast.makeText( m_game.m_activity, m_game.m_res.getText( R.string.setWallpaperToast ), Toast.LENGTH_LONG ).show();	
			// The button sound plays only when m_sound is 1.
			if( m_game.m_soundManager.m_sound == 1 )
			{
				m_game.m_soundManager.play( m_game.m_soundManager.m_buttonID );
			}
		}
		else if( m_buttonClose.isClicked() && m_currStageID > 0 && m_showPopDialog )
		{
			m_showPopDialog = false;
		}	
		else if( m_menu_button.isClicked() && m_currStageID > 0 )
		{
			m_showPopDialog = true;
		}
		
		// Always consuming the event keeps the rest of the gesture coming to this view.
		return true;
	}
	
	/**
	 * Places the previous slot 320 units left of the current one and the next slot 320 units right
	 * of it.
	 */
	public void updateGemManager()
	{
		if( m_currStageID != 0 )
		{
			float currX = m_gemManager[1].m_x;
	
			m_gemManager[0].setTopX( currX - 320.0f );
			m_gemManager[2].setTopX( currX + 320.0f );
		}
	}
}
