/*
 * A rectangular touch button with one animated image per state, indexed by the state constants.
 * initGraphics loads the images, and states that reuse a resource ID share one object. draw shows
 * the current state's image, falling back to the normal image, and centers the optional name on
 * it. doMouseEvent turns touch events into state changes and a click flag that isClicked reports.
 * A normal button clicks when released after a press that stayed on it. A checkbox button toggles
 * on each press inside it.
 */
package com.galridex.moepuzzle4;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

public class UIComponentButton 
{	
	public static final int BUTTON_STATE_CLICK = 1;
	
	public static final int TYPE_NORMAL = 1;
	public static final int TYPE_CHECKBOX = 2;	
	
	/**
	 * These values index m_graphics, which is therefore sized BUTTON_PRESSED + 1 = 5.
	 */
	public static final int BUTTON_NORMAL = 0;
	public static final int BUTTON_OVER = 1;
	public static final int BUTTON_DOWN = 2;
	public static final int BUTTON_DISABLE = 3;
	public static final int BUTTON_PRESSED = 4;
	public int m_type = TYPE_NORMAL;
	public int m_state = BUTTON_NORMAL;
	/**
	 * Records whether the current press began on this button, so mouseDownMove restores the down
	 * image only for that press. mouseNormal leaves it unchanged, so dragging off and back on
	 * highlights the button again.
	 */
	private int m_lastState = BUTTON_NORMAL; 
	
	/**
	 * Click flag read by isClicked. Normal buttons clear it at the start of every event; checkbox
	 * buttons keep it.
	 */
	private int m_button_state = 0;
	
	public float m_x = 0;
	public float m_y = 0;
	private int m_width = 0;
	private int m_height = 0;
	
	protected UIComponentAnimatedGraphics[] m_graphics = new UIComponentAnimatedGraphics[BUTTON_PRESSED + 1];
	
	private String m_name;
	
	/**
	 * Coordinates are unscaled; detect and the graphics multiply them by Game.scale.
	 */
	public void init( int a_x, int a_y, int a_w, int a_h )
	{
		m_x = a_x;
		m_y = a_y;
		m_width = a_w;
		m_height = a_h;
	}
	
	public void setType( int type )
	{
		m_type = type; 
	}
	
	/**
	 * A resource ID of 0 or less leaves that slot null, so draw falls back to the normal image. An
	 * ID equal to a_normal reuses the normal object, and with it its animation clock. The down
	 * resource is loaded twice, giving DOWN and PRESSED separate objects.
	 */
	public void initGraphics( Resources res, int a_normal, int a_over, int a_down, int a_disable ) 
	{
		for( int i = 0; i <= BUTTON_PRESSED; i++ )
		{
			m_graphics[i] = null;
		}
		
		if( a_normal > 0 )
		{
			m_graphics[BUTTON_NORMAL] = new UIComponentAnimatedGraphics();
			m_graphics[BUTTON_NORMAL].init( res, a_normal, 240 );
		}
		
		if( a_over == a_normal )
		{
			m_graphics[BUTTON_OVER] = m_graphics[BUTTON_NORMAL];
		}
		else if( a_over > 0 )
		{
			m_graphics[BUTTON_OVER] = new UIComponentAnimatedGraphics();
			m_graphics[BUTTON_OVER].init( res, a_over, 240 );
		}
		
		if( a_down == a_normal )
		{
			m_graphics[BUTTON_DOWN] = m_graphics[BUTTON_NORMAL];
			m_graphics[BUTTON_PRESSED] = m_graphics[BUTTON_NORMAL];
		}
		else if( a_down > 0 )
		{
			m_graphics[BUTTON_DOWN] = new UIComponentAnimatedGraphics();
			m_graphics[BUTTON_DOWN].init( res, a_down, 240 );
			
			m_graphics[BUTTON_PRESSED] = new UIComponentAnimatedGraphics();
			m_graphics[BUTTON_PRESSED].init( res, a_down, 240 );
		}
		
		if( a_disable == a_normal )
		{
			m_graphics[BUTTON_DISABLE] = m_graphics[BUTTON_NORMAL];
		}
		else if( a_disable > 0 )
		{
			m_graphics[BUTTON_DISABLE] = new UIComponentAnimatedGraphics();
			m_graphics[BUTTON_DISABLE].init( res, a_disable, 240 );
		}
	}
	
	/**
	 * A shared object is freed once per slot that holds it, which only nulls its frames again.
	 */
	public void free()
	{
		for( int i = 0; i <= BUTTON_PRESSED; i++ )
		{
			if( m_graphics[i] != null )
			{
				m_graphics[i].free();
			}
		}
	}
	
	public void setName ( String a_str )
	{
		m_name = a_str;
	}
	
	public void draw( Canvas canvas, Paint lPaint )
	{
		UIComponentAnimatedGraphics useGraphics;
		if( m_graphics[m_state] == null )
		{
			useGraphics = m_graphics[BUTTON_NORMAL];
		}
		else
		{
			useGraphics = m_graphics[m_state];
		}
		// false is passed, so no extra scale argument is applied. The graphics still apply
		// Game.scale when it is not 1.
		useGraphics.draw( canvas, m_x, m_y, (int)m_x + m_width - 1, (int)m_y + m_height - 1 ,lPaint, false );
		// Sets the caller's Paint to opaque black with centered text. Later drawing with the same
		// Paint keeps these settings.
		lPaint.setARGB( 255, 0, 0, 0 );
		lPaint.setTextAlign( Paint.Align.CENTER );
		if( m_name != null )
		{
			canvas.drawText( m_name, 0, m_name.length(), m_x + m_width / 2, m_y + m_height / 2 + 5, lPaint );
		}
	}
	
	/**
	 * Compares screen-pixel touch points with the scaled rectangle, inclusive on every edge.
	 * Example: m_x 85, width 139 and scale 2 accept x from 170 to 448.
	 */
	public boolean detect( int a_x, int a_y )
	{
		if( ( a_x >= m_x * Game.scale && a_x <= ( m_x + m_width ) * Game.scale ) &&
			( a_y >= m_y * Game.scale && a_y <= ( m_y + m_height ) * Game.scale ) )
		{
			return true;
		}
		return false;
	}

	public void doMouseEvent( MotionEvent event )
	{
		// Clearing the flag first means isClicked is true only right after the event that set it.
		if( m_type == TYPE_NORMAL )
		{
			m_button_state = 0;
		}
		
		if( m_state != BUTTON_DISABLE )
		{
			if( event.getAction() == MotionEvent.ACTION_DOWN )
			{
				if( detect( (int)event.getX(), (int)event.getY() ) )
				{
					if( m_type == TYPE_NORMAL )
					{
						mouseDown();
					}
					else if( m_type == TYPE_CHECKBOX )
					{
						// The second press on a down checkbox releases it. mouseUp already clears
						// the flag; the explicit 0 keeps both branches symmetric.
						if( m_state == BUTTON_DOWN )
						{
							mouseUp();
							m_button_state = 0;
						}
						else
						{
							mouseDown();
							m_button_state = BUTTON_STATE_CLICK;
						}
					}
				}
			}
			else if( event.getAction() == MotionEvent.ACTION_UP )
			{					
				if( m_type == TYPE_NORMAL )
				{
					// The release is not hit-tested. A click counts only if the button is still
					// down, because a move outside has already called mouseNormal.
					if( m_state == BUTTON_DOWN )
					{
						mouseUp();
						// Set after mouseUp, because mouseUp clears the flag.
						m_button_state = BUTTON_STATE_CLICK;
					}
					else
					{
						mouseUp();	
					}
				}
			}
			else if( event.getAction() == MotionEvent.ACTION_MOVE )
			{
				// Moving back inside restores the down state only if the press began on this
				// button, via m_lastState.
				if( m_type == TYPE_NORMAL )
				{
					if( detect( (int)event.getX(), (int)event.getY() ) )
					{
						mouseDownMove();
					}
					else
					{
						mouseNormal();
					}
				}
			}
		}
	}
		
	public void disable()
	{
		m_state = BUTTON_DISABLE;
	}
	
	/**
	 * Only leaves the disabled state; any other state is kept.
	 */
	public void enable()
	{
		if( m_state == BUTTON_DISABLE )
		{
			m_state = BUTTON_NORMAL;
		}
	}
	
	public boolean isClicked()
	{
		return m_button_state == BUTTON_STATE_CLICK;
	}
	
	public void mouseDown()
	{
		m_state = BUTTON_DOWN;
		m_lastState = BUTTON_DOWN; 
	}
	
	public void mouseUp()
	{
		m_state = BUTTON_NORMAL;
		m_lastState = BUTTON_NORMAL;
		m_button_state = 0;
	}
	
	public void mouseDownMove()
	{
		if( m_lastState == BUTTON_DOWN )
		{
			m_state = BUTTON_DOWN;
		}
	}
	
	public void mouseNormal()
	{
		m_state = BUTTON_NORMAL;
	}
}
