/*
 * Holds a sequence of bitmap frames loaded from a typed-array resource and chooses which one to
 * draw from the time it has been given through process. init loads one frame per array entry
 * through MoePuzzle4.m_componentRes.loadRes, and cloneGraphics can share those frames with another
 * instance. Each draw method turns the elapsed time into a frame index at 100 ms per frame. It
 * then draws that frame at a point, scaled, or cropped. The BitmapFactory options and their
 * scratch buffer are static, so every instance shares them.
 */
package com.galridex.moepuzzle4;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class UIComponentAnimatedGraphics 
{
	/**
	 * Shared by all instances; each constructor points inTempStorage at the same 1024-byte buffer
	 * again.
	 */
	private static BitmapFactory.Options m_options = new BitmapFactory.Options();
	private static byte[] m_tempStorage = new byte[1024];
	
	public Bitmap[] m_bitmap = null;
	public int m_count = 0;
	
	private long m_frameDuration = 100;
	private long m_currDuration = 0;
    public float m_degree = 0;
    	
	private RectF m_rect = new RectF( 0, 0, 0, 0 );
	private Rect m_cliprect = new Rect( 0, 0, 0, 0 );
	
	public UIComponentAnimatedGraphics()
	{
		m_options.inTempStorage = m_tempStorage;
	}
	
	public void init( Resources res , int a_res , int density )
	{
		// Each entry of the resource array becomes one frame in order. The TypedArray is recycled
		// after the loop and must not be read after that.
		TypedArray ani = res.obtainTypedArray( a_res );
		m_count = ani.length();		
		m_bitmap = new Bitmap[m_count];
		
		for( int i = 0 ; i < m_count ; ++i )
		{
			m_bitmap[i] = MoePuzzle4.m_componentRes.loadRes( ani , i , density );
		}
		ani.recycle();
	}	
    
	/**
	 * Only the array is new; its Bitmap references are the source's, so both instances draw the
	 * same bitmaps.
	 */
	public void cloneGraphics( UIComponentAnimatedGraphics src )
	{
		m_count = src.m_count;
		m_bitmap = new Bitmap[m_count];
		
		for( int i = 0 ; i < m_count ; ++i )
		{
			m_bitmap[i] = src.m_bitmap[i];
		}	
	}
		
    /**
     * Nulls this instance's references but keeps m_count, so draw and drawScale then find a null
     * frame and draw nothing.
     */
    public void free()
    {
    	for( int i = 0 ; i < m_count ; ++i )
		{
			m_bitmap[i] = null;
		}		
    }
    
	public void process( long frameDuration )
	{
		m_currDuration += frameDuration;
	}
	
	public void draw( Canvas canvas , float x , float y , int right , int bottom , Paint lPaint , boolean scale )
	{
		// Integer division runs before the modulo: with 350 ms elapsed and 3 frames, 350 / 100 = 3
		// and 3 % 3 = 0, so the animation has wrapped to the first frame.
		int useIndex = (int)( m_currDuration / m_frameDuration % m_count );
		
		if( m_bitmap[useIndex] != null )
        {
			// With a global scale, the destination rectangle is the bitmap's canvas-scaled size
			// placed at (x, y), and both position and size are multiplied by Game.scale.
			if( Game.scale != 1 )
			{
				m_rect.set( (int)x * Game.scale , 
							(int)y * Game.scale , 
							( m_bitmap[useIndex].getScaledWidth( canvas ) + x ) * Game.scale , 
							( m_bitmap[useIndex].getScaledHeight( canvas ) + y )* Game.scale );
				canvas.drawBitmap( m_bitmap[useIndex] , null , m_rect, lPaint );
			}
			else
			{
				canvas.drawBitmap(m_bitmap[useIndex] , x , y , lPaint );
			}
        }
	}
	
	public void drawScale( Canvas canvas , float x , float y , int right , int bottom , Paint lPaint, float scale )
	{
		int useIndex = (int)( m_currDuration / m_frameDuration % m_count );
		
		if( m_bitmap[useIndex] != null )
        {
			// Only the given scale is applied here, not Game.scale; the rectangle starts at (x, y)
			// with the bitmap's size times scale.
			m_rect.set( (int)x , (int)y , x + m_bitmap[useIndex].getScaledWidth( canvas ) * scale, y + m_bitmap[useIndex].getScaledHeight( canvas ) * scale );
			canvas.drawBitmap(m_bitmap[useIndex] , null, m_rect, lPaint );	
        }
	}
	
	public void drawClip( Canvas canvas , float x , float y , int crop_x, int crop_y, int crop_w, int crop_h, Paint lPaint )
	{
		int useIndex = (int)( m_currDuration / m_frameDuration % m_count );
		// Example: densityDpi 320, density 2.0 and Game.scale 1 give 320 / 240 / 2 ≈ 0.667, so a
		// 90-pixel crop is drawn 60 units wide.
		float scale = Game.m_displaymetrics.densityDpi / 240.0f / Game.m_displaymetrics.density * Game.scale;
		m_rect.set( x , y , x + crop_w * scale , y + crop_h * scale );
		// The source rectangle is in bitmap pixels; only the destination rectangle is scaled.
		m_cliprect.set(  crop_x , crop_y, crop_x + crop_w, crop_y + crop_h );
		canvas.drawBitmap( m_bitmap[useIndex] , m_cliprect , m_rect , lPaint );
	}	
}
