/*
 * A single sliding picture tile: it keeps a centre position, a target position and a per-axis
 * velocity, and keeps its bounding rectangle centred on the position. moveTo sets a target and a
 * starting speed, and each doProcess tick then calls processMove, which advances along Y first and
 * then X, accelerating and snapping onto the target through setPos. doDraw paints the tile graphic
 * into the bounding rectangle, and when m_status is non-zero it paints a second graphic over it.
 * initGraphics must run before doDraw, which calls the graphics without null checks.
 */
package com.galridex.moepuzzle4;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class GameObject {
	public int m_type;
	public int m_number;
	public Game m_game;
	public int m_i;
	public int m_j;
	protected float m_width;
	protected float m_height;
	public float m_posX;
	public float m_posY;
	public float m_tarPosX;
	public float m_tarPosY;
	protected float m_velX;
	protected float m_velY;
	public int m_status;
	public static final int NORMAL = 1;
	
	public static final int WIDTH = 60;
	public static final int HEIGHT = 60;
	protected RectF m_boundRect;
	protected RectF m_drawRect;
	
	/**
	 * Speeds are in pixels per millisecond, and the acceleration is added per elapsed millisecond
	 * of each tick, so speed grows linearly while a tile slides.
	 */
	public final static float MOVE_INIT_SPEED = 0.3f;
	public final static float MOVE_ACC = 0.01f;
	
	protected UIComponentAnimatedGraphics m_graphics;
	protected UIComponentAnimatedGraphics m_graphics2;
	
	public GameObject()
	{
		m_type = NORMAL;
		m_number = 1;
		m_status = 0;
		m_width = WIDTH;
		m_height = HEIGHT;
		m_velX = 0;
		m_velY = 0;
		m_boundRect = new RectF(0, 0, 0, 0);
		m_drawRect = new RectF(0, 0, 0, 0);
		m_graphics = null;
		m_graphics2 = null;
	}
	
	public void init()
	{
	}
	
	public void initGraphics(Resources res, int resourceID, int resourceID2)
	{
		m_graphics = new UIComponentAnimatedGraphics();
		m_graphics2 = new UIComponentAnimatedGraphics();
		
		// Both graphics load at a fixed 240 dpi whatever the device density is.
		int lDpi = 240;
		m_graphics.init(res, resourceID, lDpi);
		m_graphics2.init(res, resourceID2, lDpi);
	}
	
	public float getX()
	{
		return m_posX;
	}
	
	public float getY()
	{
		return m_posY;
	}
	
	public void setType(int type)
	{
		m_type = type;
	}
	
	/**
	 * Places the tile at once; setting the target to the same point and zeroing velocity is what
	 * makes processMove treat it as arrived.
	 */
	public void setPos(float x, float y)
	{
		m_posX = x;
		m_posY = y;
		m_tarPosX = x;
		m_tarPosY = y;
		setVel(0, 0);
		setBoundRect();
	}
	
	/**
	 * Only one axis gets a velocity, and Y takes priority; its sign points toward the target, and
	 * a target already reached leaves velocity unchanged.
	 */
	public void moveTo(float tx, float ty)
	{
		m_tarPosX = tx;
		m_tarPosY = ty;
		
		if (m_posY > ty)
			setVel(0, -MOVE_INIT_SPEED);
		else if (m_posY < ty)
			setVel(0, MOVE_INIT_SPEED);
		else if (m_posX > tx)
			setVel(-MOVE_INIT_SPEED, 0);
		else if (m_posX < tx)
			setVel(MOVE_INIT_SPEED, 0);
	}
	
	public void move(float dx, float dy)
	{
		m_posX = m_posX + dx;
		m_posY = m_posY + dy;
		setBoundRect();
	}
	
	public void setVel(float vx, float vy)
	{
		m_velX = vx;
		m_velY = vy;
	}
	
	public void setDimension(float width, float height)
	{
		m_width = width;
		m_height = height;
		setBoundRect();
	}
	
	/**
	 * Centres the rectangle on the position, e.g. centre (40, 53.3) with size 80 by 106.7 gives
	 * left 0 and top 0.
	 */
	public void setBoundRect()
	{		
		m_boundRect.left = m_posX - m_width / 2;
		m_boundRect.top = m_posY - m_height / 2;
		m_boundRect.right = m_boundRect.left + m_width;
		m_boundRect.bottom = m_boundRect.top + m_height;
	}
	
	public RectF getBoundRect()
	{
		return m_boundRect;
	}
	
	public int getType()
	{
		return m_type;
	}
	
	public void doDraw(Canvas canvas, int width, int height, Paint lPaint)
	{		
		m_drawRect.set(m_boundRect.left, m_boundRect.top, m_boundRect.right, m_boundRect.bottom);
		
		m_graphics.draw(canvas, m_drawRect.left, m_drawRect.top, (int)m_drawRect.right, (int)m_drawRect.bottom, lPaint, false);
		
		if (m_status != 0)
		{
			m_graphics2.draw(canvas, m_drawRect.left, m_drawRect.top, (int)m_drawRect.right, (int)m_drawRect.bottom, lPaint, false);
		}		
	}
	
	public void drawNumber(Canvas canvas, int width, int height, Paint lPaint)
	{
		lPaint.setTextAlign(Paint.Align.CENTER);
		String tmpStr = Integer.toString(m_number);
		canvas.drawText(tmpStr, m_posX, m_posY + 5, lPaint);
	}
	
	/**
	 * Always returns false; GemManager.doProcess removes an object only when this returns true.
	 */
	public boolean doProcess(long lMilliseconds)
	{
		if (m_graphics != null)
			m_graphics.process(lMilliseconds);
		
		processMove(lMilliseconds);
		return false;
	}
	
	/**
	 * Moves by velocity times elapsed ms, then snaps with setPos once the target is reached or
	 * passed, so the tile never overshoots. Example: at start speed 0.3, a 16 ms tick moves 4.8 px
	 * and raises speed to 0.46. When moving up the speed is negative, so subtracting makes it
	 * faster. X moves only once Y matches.
	 */
	public void processMove(long lMS)
	{
		if (m_posY != m_tarPosY)
		{
			if (m_tarPosY > m_posY)
			{
				move(0, m_velY * lMS);
				if (m_posY >= m_tarPosY)
				{
					setPos(m_posX, m_tarPosY);
				}
				m_velY += lMS * MOVE_ACC;
			}
			else if (m_tarPosY < m_posY)
			{
				move(0, m_velY * lMS);
				if (m_posY <= m_tarPosY)
				{
					setPos(m_posX, m_tarPosY);
				}
				m_velY -= lMS * MOVE_ACC;
			}
		}
		else if (m_posX != m_tarPosX)
		{
			if (m_tarPosX > m_posX)
			{
				move(m_velX * lMS, 0);
				if (m_posX >= m_tarPosX)
				{
					setPos(m_tarPosX, m_posY);
				}
				m_velX += lMS * MOVE_ACC;
			}
			else if (m_tarPosX < m_posX)
			{
				move(m_velX * lMS, 0);
				if (m_posX <= m_tarPosX)
				{
					setPos(m_tarPosX, m_posY);
				}
				m_velX -= lMS * MOVE_ACC;
			}
		}		
	}
	
	public boolean canSelect()
	{
		return true;
	}
	
	public void setStatus(int status)
	{
		m_status = status;
	}
}
