/*
 * Holds the 4 by 5 board of a sliding picture puzzle in m_objectArray[column][row], where one null
 * cell is the gap. init builds a shuffled board that can still be solved, initSolved builds a
 * complete one, and initPicture only loads the full picture and thumbnail; m_game must be set
 * before any of them, since they read m_game.m_res. Each frame runs doProcess, then doDraw. A
 * touch goes through getObjectByXY to find a tile and moveObj to slide it, and isFinished checks
 * the result. Tile positions are unscaled units built from m_x, START_Y and the tile size, while
 * touch tests and picture drawing multiply by Game.scale.
 */
package com.galridex.moepuzzle4;

import android.app.WallpaperManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.IOException;

public class GemManager {
	public GameObject[][] m_objectArray;
	public static final int GEM_WIDTH = 4;
	public static final int GEM_HEIGHT = 5;
	
	public Game m_game;

	public UIComponentAnimatedGraphics m_thumb;
	public UIComponentAnimatedGraphics m_special;
	
	private int START_X = 0;
	private int START_Y = 0;

	public float m_x;
	public int m_stage;
	public int m_id;
	
	/**
	 * Tile width in unscaled units; the height is width / 0.75 = 106.67, giving a 320 by 533.3
	 * board.
	 */
	public float GEM_OBJECT_WIDTH = 80;
	/**
	 * Stays 0 until init or initSolved assigns it, so jToY before that returns START_Y plus 0.
	 */
	public float GEM_OBJECT_HEIGHT;
	public float GEM_OBJECT_HEIGHT_480 = (float)(GEM_OBJECT_WIDTH / 0.75);
	
	/**
	 * Source rectangle of m_special that doDraw draws; initPicture sets it.
	 */
	public int m_specialClipX;
	public int m_specialClipY;
	public int m_specialClipWidth;
	public int m_specialClipHeight;
	
	public boolean m_specialFlag;
	
	public GemManager()
	{
		m_objectArray = new GameObject[GEM_WIDTH][GEM_HEIGHT];
		m_thumb = null;
		m_special = null;
		m_stage = 0;
		m_id = 0;
		m_x = START_X;
	}
	
	public void init(int id)
	{
		m_id = id;
		
		m_thumb = new UIComponentAnimatedGraphics();
		// The thumbnail is picked by offset from the first one, so the array ids for pictures 1 to
		// 5 must be consecutive.
		m_thumb.init(m_game.m_res, R.array.thumb480s1 + m_id - 1, 240);
		
		// tmpArray holds numbers in row-major order (index j * GEM_WIDTH + i) and starts solved: 1
		// to 19, with 0 for the gap in the last cell.
		int NUM = GEM_WIDTH * GEM_HEIGHT;
		int[] tmpArray = new int[NUM];
		for (int i = 0; i < NUM - 1; i++)
		{
			tmpArray[i] = i + 1;
		}
		tmpArray[NUM - 1] = 0;
		
		int emptyPosI = GEM_WIDTH - 1;
		int emptyPosJ = GEM_HEIGHT - 1;
		
		// Shuffle by sliding the empty cell around, so the puzzle stays solvable
		for (int i = 0; i < 400; i++)
		{
			int tmpI = 0;
			int tmpJ = 0;
			int tmpR = 0;
			// Each step picks a direction, and when that would leave the board the opposite
			// neighbour is used instead; for example, with the gap at (3, 4), choice 1 (down)
			// moves it up to (3, 3).
			tmpR = Game.m_random.nextInt(4);
			if (tmpR == 0)
			{
				tmpI = emptyPosI;
				tmpJ = emptyPosJ - 1;
				if (tmpJ < 0)
					tmpJ = emptyPosJ + 1;
			}
			else if (tmpR == 1)
			{
				tmpI = emptyPosI;
				tmpJ = emptyPosJ + 1;
				if (tmpJ >= GEM_HEIGHT)
					tmpJ = emptyPosJ - 1;
			}
			else if (tmpR == 2)
			{
				tmpI = emptyPosI - 1;
				tmpJ = emptyPosJ;
				if (tmpI < 0)
					tmpI = emptyPosI + 1;
			}
			else if (tmpR == 3)
			{
				tmpI = emptyPosI + 1;
				tmpJ = emptyPosJ;
				if (tmpI >= GEM_WIDTH)
					tmpI = emptyPosI - 1;
			}
			
			// Swaps the gap with the chosen neighbour in the flat array, which is the same as
			// sliding that tile into the gap.
			int tmpC1 = emptyPosJ * GEM_WIDTH + emptyPosI;
			int tmpC2 = tmpJ * GEM_WIDTH + tmpI;
			
			tmpArray[tmpC1] = tmpArray[tmpC2];
			tmpArray[tmpC2] = 0;
			
			emptyPosI = tmpI;
			emptyPosJ = tmpJ;
		}
		
		// Bring the empty cell back to the bottom-right corner
		while (emptyPosJ != 4)
		{
			// The literals 4 and 3 in these loops equal GEM_HEIGHT - 1 and GEM_WIDTH - 1. Ending
			// with 0 at the last index matters because the build loop skips that cell and reads
			// tmpArray in order.
			int tmpI = emptyPosI;
			int tmpJ = emptyPosJ + 1;
			int tmpC1 = emptyPosJ * GEM_WIDTH + emptyPosI;
			int tmpC2 = tmpJ * GEM_WIDTH + tmpI;
			tmpArray[tmpC1] = tmpArray[tmpC2];
			tmpArray[tmpC2] = 0;
			
			emptyPosI = tmpI;
			emptyPosJ = tmpJ;
		}
		
		while (emptyPosI != 3)
		{
			int tmpI = emptyPosI + 1;
			int tmpJ = emptyPosJ;
			int tmpC1 = emptyPosJ * GEM_WIDTH + emptyPosI;
			int tmpC2 = tmpJ * GEM_WIDTH + tmpI;
			tmpArray[tmpC1] = tmpArray[tmpC2];
			tmpArray[tmpC2] = 0;
			
			emptyPosI = tmpI;
			emptyPosJ = tmpJ;
		}
		
		GEM_OBJECT_HEIGHT = GEM_OBJECT_HEIGHT_480;
		
		int tmpIndexI = 0;
		int tmpIndexJ = 0;
		
		tmpIndexJ = 0;
		int tmpC = 0;
		for (int j = 0; j < GEM_HEIGHT; j++)
		{
			tmpIndexI = 0;
			for (int i = 0; i < GEM_WIDTH; i++)
			{
				// The bottom-right cell stays null as the gap; tmpC then equals the row-major
				// index of every other cell, so tile (i, j) gets tmpArray[j * 4 + i].
				if ((i != GEM_WIDTH - 1 || j != GEM_HEIGHT - 1))
				{
					m_objectArray[tmpIndexI][tmpIndexJ] = new GameObject();
					m_objectArray[tmpIndexI][tmpIndexJ].init();
					m_objectArray[tmpIndexI][tmpIndexJ].setDimension(GEM_OBJECT_WIDTH, GEM_OBJECT_HEIGHT);
					// Centre of cell (i, j); e.g. cell (1, 2) with m_x 0 sits at (120, 266.7).
					m_objectArray[tmpIndexI][tmpIndexJ].setPos(m_x + tmpIndexI * GEM_OBJECT_WIDTH + GEM_OBJECT_WIDTH / 2, START_Y + tmpIndexJ * GEM_OBJECT_HEIGHT + GEM_OBJECT_HEIGHT / 2);
					m_objectArray[tmpIndexI][tmpIndexJ].m_game = m_game;
					m_objectArray[tmpIndexI][tmpIndexJ].m_i = tmpIndexI;
					m_objectArray[tmpIndexI][tmpIndexJ].m_j = tmpIndexJ;
					m_objectArray[tmpIndexI][tmpIndexJ].setType(m_id);
					m_objectArray[tmpIndexI][tmpIndexJ].m_number = tmpArray[tmpC];
					initGameObjectGraphics(m_objectArray[tmpIndexI][tmpIndexJ]);
					tmpIndexI++;
					tmpC++;
				}
			}
			tmpIndexJ++;
		}
	}
	
	public void initSolved(int id)
	{
		m_id = id;
		
		m_thumb = new UIComponentAnimatedGraphics();
		m_thumb.init(m_game.m_res, R.array.thumb480s1 + m_id - 1, 240);
		
		int NUM = GEM_WIDTH * GEM_HEIGHT;
		int[] tmpArray = new int[NUM];
		// All 20 numbers are used, so the bottom-right cell also gets a tile, number 20, which
		// makeWin then removes.
		for (int i = 0; i < NUM; i++)
		{
			tmpArray[i] = i + 1;
		}
		
		GEM_OBJECT_HEIGHT = GEM_OBJECT_HEIGHT_480;
		
		int tmpIndexI = 0;
		int tmpIndexJ = 0;
		
		tmpIndexJ = 0;
		int tmpC = 0;
		for (int j = 0; j < GEM_HEIGHT; j++)
		{
			tmpIndexI = 0;
			for (int i = 0; i < GEM_WIDTH; i++)
			{
				m_objectArray[tmpIndexI][tmpIndexJ] = new GameObject();
				m_objectArray[tmpIndexI][tmpIndexJ].init();
				m_objectArray[tmpIndexI][tmpIndexJ].setDimension(GEM_OBJECT_WIDTH, GEM_OBJECT_HEIGHT);
				m_objectArray[tmpIndexI][tmpIndexJ].setPos(m_x + tmpIndexI * GEM_OBJECT_WIDTH + GEM_OBJECT_WIDTH / 2, START_Y + tmpIndexJ * GEM_OBJECT_HEIGHT + GEM_OBJECT_HEIGHT / 2);
				m_objectArray[tmpIndexI][tmpIndexJ].m_game = m_game;
				m_objectArray[tmpIndexI][tmpIndexJ].m_i = tmpIndexI;
				m_objectArray[tmpIndexI][tmpIndexJ].m_j = tmpIndexJ;
				m_objectArray[tmpIndexI][tmpIndexJ].setType(m_id);
				m_objectArray[tmpIndexI][tmpIndexJ].m_number = tmpArray[tmpC];
				initGameObjectGraphics(m_objectArray[tmpIndexI][tmpIndexJ]);
				tmpIndexI++;
				tmpC++;
			}
			tmpIndexJ++;
		}
	}
	
	public void initPicture(int id, boolean s)
	{
		m_id = id;
		
		m_special = new UIComponentAnimatedGraphics();
		m_specialClipY = 0;
		// widthPixels * 240 / densityDpi is integer division, truncated before the float density
		// and Game.scale are applied.
		m_specialClipWidth = Math.round(Game.m_displaymetrics.widthPixels * 240 / Game.m_displaymetrics.densityDpi * Game.m_displaymetrics.density / Game.scale);
		m_specialClipHeight = Math.round(Game.m_displaymetrics.heightPixels * 240 / Game.m_displaymetrics.densityDpi * Game.m_displaymetrics.density / Game.scale);
		m_specialFlag = s;
		
		m_special.init(m_game.m_res, R.array.wall480s1 + m_id - 1, 240);
		m_specialClipX = 0;
		
		m_thumb = new UIComponentAnimatedGraphics();
		m_thumb.init(m_game.m_res, R.array.thumb480s1 + m_id - 1, 240);		
	}
	
	/**
	 * Shifts the board sideways by rewriting each tile's current X; the targets are left as they
	 * are.
	 */
	public void setTopX(float tmpX)
	{
		m_x = tmpX;
		int tmpI = 0;
		int tmpJ = 0;
		
		tmpJ = 0;
		for (int j = 0; j < GEM_HEIGHT; j++)
		{
			tmpI = 0;
			for (int i = 0; i < GEM_WIDTH; i++)
			{
				if (m_objectArray[tmpI][tmpJ] != null)
				{
					m_objectArray[tmpI][tmpJ].m_posX = m_x + tmpI * GEM_OBJECT_WIDTH + GEM_OBJECT_WIDTH / 2;
					m_objectArray[tmpI][tmpJ].setBoundRect();
				}
				tmpI++;
			}
			tmpJ++;
		}		
	}
	
	/**
	 * Turns a cell index into a centre coordinate with the same formula init uses; moveObj uses it
	 * for slide targets.
	 */
	public float iToX(int i)
	{
		return m_x + i * GEM_OBJECT_WIDTH + GEM_OBJECT_WIDTH / 2;
	}
	
	public float jToY(int j)
	{
		return START_Y + j * GEM_OBJECT_HEIGHT + GEM_OBJECT_HEIGHT / 2;
	}
	
	/**
	 * Picks the picture's first piece resource by m_type, then uses tile number n as an offset:
	 * the main graphic is tmpStart + n - 1 and the overlay is tmpStart itself. Each picture's
	 * piece ids must therefore be consecutive in number order.
	 */
	public void initGameObjectGraphics(GameObject tmpObj)
	{
		int tmpStart = 0;
		if (tmpObj.m_type == 1)
		{
			tmpStart = R.array.p480s101;
		}
		else if (tmpObj.m_type == 2)
		{
			tmpStart = R.array.p480s201;
		}
		else if (tmpObj.m_type == 3)
		{
			tmpStart = R.array.p480s301;
		}
		else if (tmpObj.m_type == 4)
		{
			tmpStart = R.array.p480s401;
		}
		else if (tmpObj.m_type == 5)
		{
			tmpStart = R.array.p480s501;
		}
		
		tmpObj.initGraphics(m_game.m_res, tmpObj.m_number + tmpStart - 1, tmpStart);
	}
	
	public void reinitGraphics()
	{
		for (int i = 0; i < GEM_WIDTH; i++)
		{
			for (int j = 0; j < GEM_HEIGHT; j++)
			{
				if (m_objectArray[i][j] != null)
				{
					initGameObjectGraphics(m_objectArray[i][j]);
				}
			}
		}
	}
	
	/**
	 * Drops all tiles and frees the thumbnail and picture graphics.
	 */
	public void reset()
	{
		for (int i = 0; i < GEM_WIDTH; i++)
		{
			for (int j = 0; j < GEM_HEIGHT; j++)
			{
				m_objectArray[i][j] = null;
			}
		}
		
		if (m_thumb != null)
			m_thumb.free();
		m_thumb = null;
		
		if (m_special != null)
			m_special.free();
		m_special = null;
	}
	
	public GameObject getObject(int i, int j)
	{
		if (i < 0 || j < 0 || i >= GEM_WIDTH || j >= GEM_HEIGHT)
			return null;
		else
			return m_objectArray[i][j];
	}
	
	public void delObject(int i, int j)
	{
		m_objectArray[i][j] = null;
	}
	
	/**
	 * Any tile whose doProcess returns true is removed from the grid.
	 */
	public void doProcess(int width, int height, long lMS)
	{
		int tmpIndexI = 0;
		int tmpIndexJ = 0;
		
		tmpIndexJ = 0;
		for (int j = 0; j < GEM_HEIGHT; j++)
		{
			tmpIndexI = 0;
			for (int i = 0; i < GEM_WIDTH; i++)
			{
				if (m_objectArray[tmpIndexI][tmpIndexJ] != null)
				{
					boolean tmpRet = m_objectArray[tmpIndexI][tmpIndexJ].doProcess(lMS);
					if (tmpRet)
					{
						m_objectArray[tmpIndexI][tmpIndexJ] = null;
					}
				}
				tmpIndexI++;
			}
			tmpIndexJ++;
		}
	}
	
	public void doDraw(Canvas canvas, int width, int height, Paint lPaint)
	{
		int tmpIndexI = 0;
		int tmpIndexJ = 0;
		
		tmpIndexJ = 0;
		for (int j = 0; j < GEM_HEIGHT; j++)
		{
			tmpIndexI = 0;
			for (int i = 0; i < GEM_WIDTH; i++)
			{
				if (m_objectArray[tmpIndexI][tmpIndexJ] != null)
				{
					m_objectArray[tmpIndexI][tmpIndexJ].doDraw(canvas, width, height, lPaint);
				}
				tmpIndexI++;
			}
			tmpIndexJ++;
		}
		
		// Drawn after the tiles so the picture covers them, at m_x scaled to screen pixels.
		if (m_special != null)
			m_special.drawClip(canvas, m_x * Game.scale, 0, m_specialClipX, m_specialClipY, m_specialClipWidth, m_specialClipHeight, lPaint);
	}

	/**
	 * Bound rects are unscaled, so they are multiplied by Game.scale before comparing with the
	 * screen point; edges count as inside, and the first hit in row order wins.
	 */
	public GameObject getObjectByXY(int x, int y)
	{
		GameObject tmpObj = null;
		RectF tmpRect = null;
		int tmpIndexI = 0;
		int tmpIndexJ = 0;
		
		tmpIndexJ = 0;
		for (int j = 0; j < GEM_HEIGHT; j++)
		{
			tmpIndexI = 0;
			for (int i = 0; i < GEM_WIDTH; i++)
			{
				tmpObj = m_objectArray[tmpIndexI][tmpIndexJ];
				if (tmpObj != null && tmpObj.canSelect())
				{
					tmpRect = tmpObj.getBoundRect();
					if (tmpRect.left * Game.scale <= x && x <= tmpRect.right * Game.scale && tmpRect.top * Game.scale <= y && y <= tmpRect.bottom * Game.scale)
					{
						return tmpObj;
					}
				}
				tmpIndexI++;
			}
			tmpIndexJ++;
		}
		return null;
	}

	public boolean doTouch(int i, int j)
	{
		return false;
	}
	
	/**
	 * The tile in column i, row j must carry number j * 4 + i + 1, e.g. (2, 1) needs 7; the gap is
	 * skipped, so 19 correct tiles finish the board.
	 */
	public boolean isFinished()
	{
		int tmpIndexI = 0;
		int tmpIndexJ = 0;
		GameObject tmpObj = null;
		
		tmpIndexJ = 0;
		for (int j = 0; j < GEM_HEIGHT; j++)
		{
			tmpIndexI = 0;
			for (int i = 0; i < GEM_WIDTH; i++)
			{
				tmpObj = m_objectArray[tmpIndexI][tmpIndexJ];
				if (tmpObj != null && tmpObj.canSelect())
				{
					if (tmpObj.m_number != j * GEM_WIDTH + i + 1)
					{
						return false;
					}
				}
				tmpIndexI++;
			}
			tmpIndexJ++;
		}
		return true;
	}
	
	/**
	 * Rebuilds a solved board, then removes the bottom-right tile to bring back the gap.
	 */
	public void makeWin()
	{
		reset();
		initSolved(m_id);
		m_objectArray[GEM_WIDTH - 1][GEM_HEIGHT - 1] = null;
	}
	
	/**
	 * Uses the offset from tmpObj to (i, j) as the step and pushes every tile between it and the
	 * first gap on that line. Example: A at (0,0), B at (1,0), gap at (2,0); moveObj(A, 1, 0) puts
	 * A in (1,0), carries B to (2,0), finds that cell empty and stops. Returns false and changes
	 * nothing if the edge comes before a gap.
	 */
	public boolean moveObj(GameObject tmpObj, int i, int j)
	{	
		if (hasEmptyBlock(tmpObj.m_i, tmpObj.m_j, i, j))
		{
			// The start cell is cleared first. Each moved tile then gets its new indices and an
			// animated moveTo toward its cell centre.
			m_objectArray[tmpObj.m_i][tmpObj.m_j] = null;
			
			int tmpDI = i - tmpObj.m_i;
			int tmpDJ = j - tmpObj.m_j;
			int tmpI = tmpObj.m_i;
			int tmpJ = tmpObj.m_j;
			GameObject tmpObj2 = tmpObj;
			while (true)
			{
				tmpI += tmpDI;
				tmpJ += tmpDJ;
				if (tmpI < 0 || tmpI >= GEM_WIDTH || tmpJ < 0 || tmpJ >= GEM_HEIGHT)
				{
					return true;
				}
				GameObject tmpObj3 = m_objectArray[tmpI][tmpJ];
				m_objectArray[tmpI][tmpJ] = tmpObj2;
				tmpObj2.m_i = tmpI;
				tmpObj2.m_j = tmpJ;
				tmpObj2.moveTo(iToX(tmpI), jToY(tmpJ));
				
				tmpObj2 = tmpObj3;
				if (tmpObj2 == null)
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Steps from (i, j) by the offset to (x, y) until it meets a null cell (true) or the board
	 * edge (false).
	 */
	public boolean hasEmptyBlock(int i, int j, int x, int y)
	{
		int tmpDI = x - i;
		int tmpDJ = y - j;
		int tmpI = i;
		int tmpJ = j;
		GameObject currObj = null;
		while (true)
		{
			tmpI += tmpDI;
			tmpJ += tmpDJ;
			if (tmpI < 0 || tmpI >= GEM_WIDTH || tmpJ < 0 || tmpJ >= GEM_HEIGHT)
			{
				return false;
			}
			else
			{
				currObj = getObject(tmpI, tmpJ);
				if (currObj == null)
					return true;
			}
		}
	}
	
	/**
	 * Maps picture id 1 to 5 to a drawable; a failed setResource is only logged through
	 * printStackTrace.
	 */
	public void setWallpaper()
	{
		int res = 0;
		if (m_id == 1)
			res = R.drawable.thumb_960_01;
		if (m_id == 2)
			res = R.drawable.thumb_960_02;
		if (m_id == 3)
			res = R.drawable.thumb_960_03;
		if (m_id == 4)
			res = R.drawable.thumb_960_04;
		if (m_id == 5)
			res = R.drawable.thumb_960_05;
		WallpaperManager tmpMgr = WallpaperManager.getInstance(m_game.m_activity);
		try {
			tmpMgr.setResource(res);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
