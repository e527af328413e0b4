/*
 * Switches between the main menu, the game view and the helper screens, and controls two ad
 * frames. unpause shows the game view when m_game.m_stage is not -1 and the main menu otherwise,
 * hiding the rest. Key presses go to each screen in turn. updateAds shows ads only outside the
 * game view and only for unpaid users.
 */
package com.galridex.moepuzzle4;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

public class GameInterface {
	public Activity m_activity;
	public UIHelp m_uiHelp;
	public UIGallery m_uiGallery;
	public UIIllust m_uiIllust;
	public UIMainMenu m_uiMainMenu;
	public GameMain m_gameMain;	
	public int m_adType = 1;
	public FrameLayout m_ad;
	public FrameLayout m_appc;
	public long m_startAdTime;
	public Game m_game;
	
	public void unpause(Boolean startedFlag) {		
		if (m_game.m_stage != -1) {
			m_uiMainMenu.Hide();
			m_gameMain.Show();
			m_uiHelp.Hide();
			m_uiGallery.Hide();
			m_uiIllust.Hide();
		}
		else {				
			m_uiMainMenu.Show();
			m_gameMain.Hide();
			m_uiHelp.Hide();
			m_uiGallery.Hide();
			m_uiIllust.Hide();
		}
	}
	
	public void hideAll() {
		m_uiMainMenu.Hide();
		m_gameMain.Hide();
		m_uiHelp.Hide();
		m_uiGallery.Hide();
		m_uiIllust.Hide();
	}
	
	public boolean doKeyDown(int keyCode, KeyEvent event) {
		// Screens are tried in this order, and the first one to return true consumes the key.
		if (m_uiMainMenu.doKeyDown(keyCode, event))
			return true;
		if (m_uiHelp.doKeyDown(keyCode, event))
			return true;
		if (m_uiIllust.doKeyDown(keyCode, event))
			return true;	
		if (m_uiGallery.doKeyDown(keyCode, event))
			return true;	
		if (m_gameMain.doKeyDown(keyCode, event))
			return true;
		
		return false;
	}
	
	public void free() {
		m_uiMainMenu.free();
		m_uiHelp.free();		
		m_uiGallery.free();
		m_uiIllust.free();
	}
	
	public void updateAds() {
		if (m_appc != null && m_gameMain.getVisibility() != View.VISIBLE && !((MoePuzzle4)m_activity).m_purchaseSystem.isPayedVersion()) {
			showAds();
			
			// Every 30 seconds after the last switch, the ad type is redrawn. A random value in
			// [0,100) at or below 80 picks type 1, about 80 percent of the time; otherwise type 2
			// is picked. The new type shows on the next call.
			if (System.currentTimeMillis() - m_startAdTime >= 30000) {
				if (Math.random() * 100 <= 80)
					m_adType = 1;
				else
					m_adType = 2;
				m_startAdTime = System.currentTimeMillis();
			}
		}
	}
	
	public void hideAds() {
		if (m_ad != null)
			m_ad.setVisibility(View.INVISIBLE);
		if (m_appc != null)
			m_appc.setVisibility(View.INVISIBLE);
	}
	
	public void showAds() {
		if (!((MoePuzzle4)m_activity).m_purchaseSystem.isPayedVersion()) {
			// Without the m_appc frame, only m_ad can be shown, whatever the type.
			if (m_appc == null) {
				if (m_ad != null)
					m_ad.setVisibility(View.VISIBLE);
			}
			else if (m_adType == 1) {
				if (m_ad != null)
					m_ad.setVisibility(View.VISIBLE);
				if (m_appc != null)
					m_appc.setVisibility(View.INVISIBLE);
			}
			else {
				if (m_ad != null)
					m_ad.setVisibility(View.INVISIBLE);
				if (m_appc != null)
					m_appc.setVisibility(View.VISIBLE);
			}
		}
	}
}
