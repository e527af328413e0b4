/*
 * Caches decoded bitmaps by raw resource ID in two parallel fixed arrays, so each image is decoded
 * only once. init must supply the Resources before loadRes is called. findRes scans the filled
 * prefix of the arrays, and free drops every cached reference.
 */
package com.galridex.moepuzzle4;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class ComponentRes {
	public final static int RES_BLOCK_SIZE = 200;
	public Bitmap[] m_bitmap = new Bitmap[RES_BLOCK_SIZE];
	public int m_resID[] = new int[RES_BLOCK_SIZE];
	public int m_count = 0;
	public Resources m_res = null;
	
	public ComponentRes() {
	}
	
	public void init(Resources res) {
		m_res = res;
	}
	
	public Bitmap findRes(int resID) {
		for (int i=0; i<m_count; i++) {
			if (m_resID[i] == resID)
				return m_bitmap[i];
		}
		return null;
	}
	
	//載入圖片
	public Bitmap loadRes(TypedArray ani, int index, int dpi) {
		// Once 200 entries are stored, every call returns null, even for an ID already cached,
		// because this check comes before the lookup.
		if (m_count >= RES_BLOCK_SIZE)
			return null;
		int resID = ani.getResourceId(index, 0);
		Bitmap res = findRes(resID);
		if (res == null) {
			// Up to ten decode attempts are made. A failure or a null decode (setDensity then
			// throws) clears the slot and requests garbage collection before the next try.
			for (int i=0; i<10; i++) {
				InputStream ism = m_res.openRawResource(resID);
				try {
					m_bitmap[m_count] = BitmapFactory.decodeStream(ism);
					m_bitmap[m_count].setDensity(dpi);
					m_resID[m_count] = resID;
					m_count++;
					return m_bitmap[m_count-1];
				}
				catch(Exception | OutOfMemoryError e) {
					m_bitmap[m_count] = null;
					System.gc();
				}	
				finally {
					try { ism.close(); } catch(IOException e) { }
				}
			}
			return null;
		}
		else
			return res;
	}
	
	public void free() {
		for (int i=0; i<m_count; i++)
			m_bitmap[i] = null;
		m_count = 0;
	}
}
