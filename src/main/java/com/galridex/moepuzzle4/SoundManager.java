/*
 * Loads three short effects into a SoundPool and two background tracks into MediaPlayers, and
 * keeps a sound setting in shared preferences. init must run first, as the other methods use the
 * pool, players or preferences it sets up. The music methods share m_currMusicState and
 * m_currMusicIndex, which picks a player through getUseMP. Start, stop, pause and resume move
 * between the states.
 */
package com.galridex.moepuzzle4;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

public class SoundManager {
	
	public int						m_clearID = 0;
	public int						m_buttonID = 0;
	public int						m_slideID = 0;
	/**
	 * Music state: 0 stopped, 1 playing, 2 paused.
	 */
	public int						m_currMusicState = 0;
	public int						m_currMusicIndex = 0;
	private SoundPool				m_soundPool;
	
	private MediaPlayer				m_mp1 ;
	private MediaPlayer				m_mp2 ;
	public int 						m_sound;		// 音量(0,1)
	private SharedPreferences 		preference;		// 設定データファイル読み込み用
	private SharedPreferences.Editor edit;			// 設定変更用
	
	void init(Context ctx ) {
		
		// Allows up to 16 effect streams at once.
		m_soundPool = new  SoundPool( 16 , AudioManager.STREAM_MUSIC , 0 );
		
		m_clearID	= m_soundPool.load( ctx, R.raw.nse_s282_58,	1 );
		m_buttonID	= m_soundPool.load( ctx, R.raw.nse_s282_85,	1 );
		m_slideID	= m_soundPool.load( ctx, R.raw.s232_97,		1 );
		
		// ＢＧＭロード
		m_mp1 = MediaPlayer.create(ctx, R.raw.nsf_412_11);
		m_mp2 = MediaPlayer.create(ctx, R.raw.nsf_412_13);

		// 音量のロード・設定
		preference = ctx.getSharedPreferences("preference",Context.MODE_PRIVATE);
		m_sound = preference.getInt("sound", 1);
		
	} // init( )
	
	//
	// 再生
	// 
	void play( int soundID ){
		try{
			// Plays at full left and right volume, priority 0, no loop, normal rate; any error is
			// ignored.
			m_soundPool.play( soundID  , 1.0f , 1.0f , 0 , 0, 1);
		} catch( Exception E ){
			
		}
	} // play( )
	
	public void changesound( int sound ) {
		// 音量設定
		edit = preference.edit();
		edit.putInt("sound", sound);
		// commit writes synchronously, so the value is stored before m_sound changes.
		edit.commit();
		m_sound = sound;
		
	} // changesound( )
	
	//
	// 開放
	//
	public void free( ) {
		if( m_soundPool != null ){
			m_soundPool.unload( m_clearID );
			m_soundPool.unload( m_buttonID );
			m_soundPool.unload( m_slideID );
			
			m_mp1.release();
			m_mp2.release();
		
			m_soundPool.release();
		
		}
		
	} // free( )
	
	MediaPlayer getUseMP( int m )
	{
		// Index 1 picks the first track; any other value, including 0, picks the second.
		return ( m == 1 ? m_mp1 : m_mp2 );
	} // getUseMP( )
	
	void startMusic( int musicIndex , boolean isLoop )
	{
		try{
			
			stopCurrentMusic( );
			
			m_currMusicIndex = musicIndex;
			m_currMusicState = 1;
			MediaPlayer mp = getUseMP( m_currMusicIndex  );
			mp.seekTo( 0 );
			mp.setLooping( isLoop  );
			mp.start();

		}catch( Exception E ){
	 		
	 	}
	} // startMusic( )
	
	void stopCurrentMusic(    )
	{
		try{
			if( m_currMusicState == 0 )
				return;
			MediaPlayer mp = getUseMP( m_currMusicIndex );
			mp.stop( );
			// A stopped MediaPlayer must be prepared again before start can succeed, so the next
			// startMusic can play it.
			mp.prepare( );
			m_currMusicState = 0;
			m_currMusicIndex = 0;

		}catch( Exception E ){
	 		
	 	}
	} // stopCurrentMusic( )
	
	void pauseMusic( )
	{
		try{
			if( m_currMusicState != 1 )
				return;
			
			MediaPlayer mp = getUseMP( m_currMusicIndex );
			// The state becomes 2 only if the player was actually playing.
			if( mp.isPlaying() )
			{
				mp.pause( );
				m_currMusicState = 2;
			}
		}catch( Exception E ){
	 		
	 	}
	} // pauseMusic( )
	
	void resumeMusic( )
	{
		try{
			if( m_currMusicState != 2 )
				return;

			MediaPlayer mp =  getUseMP( m_currMusicIndex );
			mp.start( );
			
			m_currMusicState = 1;
		}catch( Exception E ){
	 		
	 	}
	} // resumeMusic( )
	
} // class SoundManager
