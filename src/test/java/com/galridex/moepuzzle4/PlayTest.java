/*
 * Plays the game through taps and keys as a player would, from stage select to a cleared stage.
 * Tests that need a known board call scriptShuffle() before the card is tapped, so tapTile and
 * solve() act on cells that sequence fixes. The stage is read from Game as SELECT_STAGE, START or
 * GAMEOVER, with -1 on the main menu. Progress kept in GameData decides which stage can be
 * started.
 */
package com.galridex.moepuzzle4;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J2-J8: stage select, play, clear, pause menu and saved progress, as a player uses them. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest extends GameTest {
	@Test
	public void startOnTheMenuOpensStageSelect() {
		start();
		openStageSelect();
		assertEquals(View.VISIBLE, view().getVisibility());
		assertEquals(View.INVISIBLE, activity.m_gameInterface.m_uiMainMenu.getVisibility());
		assertEquals(Game.SELECT_STAGE, game().m_stage);
	}

	@Test
	public void stageSelectArrowsDragLockAndBack() {
		start();
		openStageSelect();
		// (290, 245) and (45, 245) are the right and left arrows, and step(1000) lets each card
		// slide end before the next input.
		tap(view(), 290, 245);
		assertEquals(2, game().m_selectedStageID);
		step(1000);
		tap(view(), 45, 245);
		assertEquals(1, game().m_selectedStageID);
		step(1000);
		// A drag from x 160 to x 40 moves to the next stage, as the right arrow does.
		touch(view(), MotionEvent.ACTION_DOWN, 160, 235);
		touch(view(), MotionEvent.ACTION_MOVE, 40, 235);
		touch(view(), MotionEvent.ACTION_UP, 40, 235);
		assertEquals(2, game().m_selectedStageID);
		step(1000);
		tapCard();
		// Nothing is saved in this test, so stage 2 stays locked and the tap leaves stage select
		// open; (70, 450) then goes back to the menu.
		assertEquals("stage 2 is locked", Game.SELECT_STAGE, game().m_stage);
		tap(view(), 70, 450);
		assertEquals(-1, game().m_stage);
		assertEquals(View.VISIBLE, activity.m_gameInterface.m_uiMainMenu.getVisibility());
	}

	@Test
	public void aQuickTapStartsTheStageOnAShuffledBoard() {
		start();
		openStageSelect();
		tapCard();
		assertEquals(Game.START, game().m_stage);
		assertEquals(1, game().m_stageID);
		GemManager board = game().m_gemManager;
		int tiles = 0;
		// Every cell except the bottom-right one, [3][4], must hold a tile, 19 in all.
		for (int i = 0; i < GemManager.GEM_WIDTH; i++)
			for (int j = 0; j < GemManager.GEM_HEIGHT; j++)
				if (board.m_objectArray[i][j] != null)
					tiles++;
		assertEquals(19, tiles);
		assertNull(board.m_objectArray[3][4]);
		assertEquals("game music", 1, game().m_soundManager.m_currMusicIndex);
		assertEquals(activity.getString(R.string.clearToast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tapsAndFlingsMoveTiles() {
		scriptShuffle();
		start();
		openStageSelect();
		tapCard();
		GameObject[][] cells = game().m_gemManager.m_objectArray;
		GameObject top = cells[3][1];
		// After the scripted shuffle the gap is in column 3 below row 1, so the tap shifts that
		// column down and leaves [3][1] empty.
		tapTile(3, 1);
		assertNull("the whole line moved down", cells[3][1]);
		assertSame(top, cells[3][2]);
		assertNotNull(cells[3][4]);
		GameObject corner = cells[0][0];
		// [0][0] shares no row or column with the gap, now at [3][1], so it cannot move.
		tapTile(0, 0);
		assertSame("no empty cell in line", corner, cells[0][0]);
		step(300);
		// A drag from y 260 up to y 110 at x 280 moves the tile in [3][2] back into the gap; the
		// move is checked right after ACTION_MOVE, with no ACTION_UP sent.
		touch(view(), MotionEvent.ACTION_DOWN, 280, 260);
		step(50);
		touch(view(), MotionEvent.ACTION_MOVE, 280, 110);
		assertNull("the fling moved the tile up", cells[3][2]);
		assertSame(top, cells[3][1]);
	}

	@Test
	public void solvingTheBoardSavesTheStage() {
		scriptShuffle();
		start();
		openStageSelect();
		tapCard();
		solve();
		// Stage n is kept at index n - 1, so clearing stage 1 sets m_stage[0] to 1.
		assertEquals(Game.GAMEOVER, game().m_stage);
		assertEquals(1, game().m_gameData.m_stage[0]);
		assertTrue(game().m_gameData.hasFinishedStage());
		step(2000);
		// After 2 s the clear banner rests at y 240, and a tap at (155, 256) returns to the menu.
		assertEquals(240, game().m_clearPosY, 0);
		tap(view(), 155, 256);
		assertEquals(-1, game().m_stage);
		assertEquals(View.VISIBLE, activity.m_gameInterface.m_uiMainMenu.getVisibility());
	}

	@Test
	public void pauseMenuOpensAndCloses() {
		start();
		openStageSelect();
		tapCard();
		tap(view(), 290, 30);
		assertTrue(game().m_showPopDialog);
		// (170, 398) is Resume; a tap outside at (300, 200) and BACK also close the dialog without
		// leaving play, while (190, 450) is Exit.
		tap(view(), 170, 398);
		assertFalse("Resume", game().m_showPopDialog);
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(game().m_showPopDialog);
		tap(view(), 300, 200);
		assertFalse("a touch outside", game().m_showPopDialog);
		key(KeyEvent.KEYCODE_MENU);
		key(KeyEvent.KEYCODE_BACK);
		assertFalse("BACK", game().m_showPopDialog);
		assertEquals(Game.START, game().m_stage);
		tap(view(), 290, 30);
		tap(view(), 190, 450);
		assertEquals("Exit", -1, game().m_stage);
		assertEquals(View.INVISIBLE, view().getVisibility());
		assertEquals(View.VISIBLE, activity.m_gameInterface.m_uiMainMenu.getVisibility());
		openStageSelect();
		tapCard();
		// BACK with no dialog open leaves play for the menu.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals("BACK leaves play", -1, game().m_stage);
	}

	@Test
	public void clearedStagesAreReadBackAtStart() {
		start();
		// Saving stage 1 and then recreating the activity shows that stage 2 is unlocked from
		// stored data.
		game().m_gameData.saveStage(1);
		controller.pause().stop().destroy();
		start();
		openStageSelect();
		tap(view(), 290, 245);
		step(1000);
		tapCard();
		assertEquals(Game.START, game().m_stage);
		assertEquals(2, game().m_stageID);
	}
}
