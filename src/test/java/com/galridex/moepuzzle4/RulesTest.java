/*
 * Tests the board, button and save rules on objects built apart from the play screen, after
 * start() provides an activity and its Game. board() makes a new GemManager tied to that Game and
 * initialises it for one stage, so these checks leave the board in play alone. The shuffle test
 * swaps the static Game.m_random for seeded generators and restores it in finally.
 */
package com.galridex.moepuzzle4;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that play rests on: shuffle, line moves, the finished check, buttons, saved stages. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends GameTest {
	private GemManager board(int stage) {
		GemManager board = new GemManager();
		board.m_game = activity.m_gameInterface.m_game;
		board.init(stage);
		return board;
	}

	@Test
	public void everyShuffleIsSolvableWithTheEmptyCellBottomRight() {
		start();
		Random saved = Game.m_random;
		try {
			for (int seed = 0; seed < 50; seed++) {
				Game.m_random = new Random(seed);
				GemManager board = board(1);
				assertNull(board.m_objectArray[3][4]);
				// Reads the tiles row by row, left to right, skipping the empty cell.
				int[] order = new int[19];
				int n = 0;
				for (int j = 0; j < GemManager.GEM_HEIGHT; j++)
					for (int i = 0; i < GemManager.GEM_WIDTH; i++)
						if (board.m_objectArray[i][j] != null)
							order[n++] = board.m_objectArray[i][j].m_number;
				assertEquals(19, n);
				// Counts pairs in the wrong order; with the gap at the bottom-right an even count
				// means the board can be solved, so 1 3 2 4 … with one inversion would fail.
				int inversions = 0;
				boolean[] seen = new boolean[20];
				for (int a = 0; a < 19; a++) {
					// Numbers index seen directly, so any number from 0 to 19 fits, and a repeated
					// number fails.
					assertFalse(seen[order[a]]);
					seen[order[a]] = true;
					for (int b = a + 1; b < 19; b++)
						if (order[a] > order[b])
							inversions++;
				}
				assertEquals("even permutation, so solvable", 0, inversions % 2);
			}
		} finally {
			Game.m_random = saved;
		}
	}

	@Test
	public void aLineMovesTowardTheEmptyCellAndNotPastTheEdge() {
		start();
		GemManager board = board(2);
		board.makeWin();
		GameObject[][] cells = board.m_objectArray;
		GameObject left = cells[0][4];
		// moveObj refuses a column off the board and a target whose line has no empty cell in that
		// direction.
		assertFalse("nothing empty to the left", board.moveObj(left, -1, 4));
		assertFalse("nothing empty above", board.moveObj(left, 0, 3));
		assertTrue(board.moveObj(left, 1, 4));
		assertNull(cells[0][4]);
		assertSame(left, cells[1][4]);
		assertEquals(19, cells[3][4].m_number);
		assertEquals(1, left.m_i);
		assertFalse(board.isFinished());
		// Moving tile 19 from [3][4] to column 2 finishes the board and empties [3][4]; moving
		// [3][3] down into it breaks the order again.
		assertTrue(board.moveObj(cells[3][4], 2, 4));
		assertTrue(board.isFinished());
		assertNull(cells[3][4]);
		assertTrue(board.moveObj(cells[3][3], 3, 4));
		assertFalse("a tile out of place", board.isFinished());
	}

	@Test
	public void aButtonClicksOnlyOnPressAndReleaseInside() {
		start();
		UIComponentButton button = new UIComponentButton();
		button.init(100, 100, 50, 50);
		// Going by these asserts, (120, 120) and (130, 130) lie on the button set up at 100, 100,
		// 50, 50, while (200, 200) and (10, 10) lie off it.
		assertTrue(press(button, 120, 120, 120, 120));
		assertFalse("slid off", press(button, 120, 120, 200, 200, 200, 200));
		assertTrue("slid back on", press(button, 120, 120, 200, 200, 130, 130, 130, 130));
		assertFalse("pressed outside", press(button, 10, 10, 120, 120));
		button.disable();
		assertFalse("disabled", press(button, 120, 120, 120, 120));
	}

	/** Down at the first point, moves through the middle ones, up at the last; true if clicked. */
	private boolean press(UIComponentButton button, float... xy) {
		long now = SystemClock.uptimeMillis();
		for (int p = 0; p < xy.length; p += 2) {
			// The first pair is ACTION_DOWN, the last ACTION_UP and every pair between
			// ACTION_MOVE; a single pair would send DOWN only, so callers pass at least two.
			int action = p == 0 ? MotionEvent.ACTION_DOWN
					: p == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			button.doMouseEvent(MotionEvent.obtain(now, now, action, xy[p], xy[p + 1], 0));
		}
		return button.isClicked();
	}

	@Test
	public void savedStagesUnlockAndAreReadBack() {
		start();
		GameData data = activity.m_gameInterface.m_game.m_gameData;
		assertFalse(data.hasFinishedStage());
		// Saving stage 3 twice still gives a single 1 at index 2, which a new GameData reads back.
		data.saveStage(3);
		data.saveStage(3);
		assertTrue(data.hasFinishedStage());
		GameData again = new GameData(activity);
		again.loadUserData();
		assertArrayEquals(new int[] {0, 0, 1, 0, 0}, again.m_stage);
	}
}
