/*
 * Runs a sliding-picture puzzle as a state machine keyed on m_stage: a swipeable stage-selection
 * carousel, a countdown, play, and two game-over screens. The host calls doProcess and then doDraw
 * each frame and passes touches to doTouch; all three switch on m_stage, and -1 matches no case,
 * so nothing runs. updateFrameTime gives every animation the same per-frame millisecond delta.
 * Three GemManagers share the work: the playable board, the solved board shown as a preview or
 * backdrop, and a picture that slides in. m_activity and m_res must be set, and initGraphics must
 * run before drawing, touching or free().
 */
package com.galridex.moepuzzle4;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

import java.util.Random;

public class Game implements View.OnClickListener {
	/**
	 * A touch released within this many milliseconds of its ACTION_DOWN is treated as a tap in
	 * doTouchStart rather than a slide.
	 */
	public static final int CLICK_TIME = 300;
	public static final int SHORT_CLICK_TIME = 100;

	/**
	 * Thirty seconds in milliseconds. initGame copies it into m_durationLeft and doubles it into
	 * m_maxDuration.
	 */
	public static final int GAME_TIME = 30 * 1000;
	public static final float LEVEL_GAME_TIME_RATIO = 0.1f;
	public static final int LEVEL_SCORE_BASE = 2000;

	public static final int GAME_OVER_DIALOG_ID = 2;
	public static final int EDIT_NAME_DIALOG_ID = 1;

	public static Random m_random = new Random();

	/**
	 * Values of m_stage. -1 is used for "no game screen", which doDraw, doProcess and doTouch all
	 * skip.
	 */
	public static final int START_COUNT_DOWN = 3;
	public static final int START = 1;
	public static final int GAMEOVER = 2;
	public static final int GAMEOVER2 = 5;
	public static final int SELECT_STAGE = 4;

	/**
	 * Horizontal gap, in 320-wide layout units, between neighbouring stage thumbnails in the
	 * carousel. With a 71-unit left edge, only the selected thumbnail starts on screen.
	 */
	private static final int NEXT_STAGE_WIDTH = 275;
	/**
	 * Spacing of the small stage indicator icons drawn in a row under the carousel.
	 */
	private static final int STAGE_WIDTH = 45;
	private static final int MENU_320_OFFSET = 24;
	/**
	 * One image-array resource per stage, indexed by stage number minus one. initGraphics reads
	 * GameData.STAGE_COUNT entries, so the two lengths must agree.
	 */
	public final static int[] STAGE_RES = {
        R.array.stage1, R.array.stage2, R.array.stage3,
		R.array.stage4, R.array.stage5
    };

	/**
	 * Indexes into ui_pos.
	 */
	private static final int UI_MENU_BG_ID = 0;
	private static final int UI_STAGE_TEXT_POS_ID = 1;
	private static final int UI_STAGE_POS_ID = 2;
	private static final int UI_COUNT_DOWN_POS_ID = 3;
	private static final int UI_STAGE_ICON_POS_ID = 4;
	private static final int UI_MENU_THUMB_ID = 5;
	private static final int UI_CLEAR_POS_ID = 6;
    private static final int UI_CLEAR_NEXT_BUTTON_ID = 7;

	/**
	 * Size of the pause menu panel in layout units. doTouchStart scales it to pixels to decide
	 * whether a touch fell outside the panel.
	 */
	private static final int MENU_WIDTH = 232;
	private static final int MENU_HEIGHT = 500;

	/**
	 * Fixed anchor points in a 320-unit-wide layout. They are converted to screen pixels through
	 * scale when drawn or hit-tested.
	 */
	private static final Point[] ui_pos = {
		new Point(11, 64),
		new Point(15, 57),
		new Point(71, 165),
		new Point(160, 260),
		new Point(67, 320),
		new Point(83, 111),
		new Point(86, 240),
		new Point(270, 244),
		new Point(225, 90),
		new Point(156, 65),
		new Point(0, 65),
		new Point(135, 90),
		new Point(310, 25),
		new Point(0, 0)
    };

	/**
	 * Screen width in pixels divided by 320, set in initGraphics. For example, a 720-pixel-wide
	 * display gives 2.25.
	 */
	public static float scale;
	public static DisplayMetrics m_displaymetrics = new DisplayMetrics();
	
	/**
	 * Motion constants for the clear banner in doProcessGameOver, in layout units per millisecond.
	 * ACC is subtracted from the velocity per elapsed millisecond. With 16 ms frames, the first
	 * frame moves 8 units and the velocity falls by 0.0064.
	 */
	public static float MAX_VEL = 0.5f;
	public static float MIN_VEL = 0.01f;
	public static float ACC = 0.0004f;

	private Paint m_linePaint = new Paint();

	/**
	 * Milliseconds between the last two updateFrameTime calls. When m_lastFrameTime is 0, the old
	 * value is kept.
	 */
	private long m_frameDuration;
	private long m_lastFrameTime;
	public Vibrator m_vibrator;

	/**
	 * Where and when the current gesture began. m_startTouchTime is set to 0 after a piece moves.
	 * The slide velocity is then divided by a full epoch timestamp and becomes near zero, so later
	 * MOVE events in the same gesture move nothing.
	 */
	public float m_startTouchX;
	public float m_startTouchY;
	public long m_startTouchTime;

	public boolean m_canShowPopDialog = true;
	public int m_stage = -1;

	public GameData m_gameData;

	/**
	 * The board the player rearranges. Its isFinished result ends the round.
	 */
	public GemManager m_gemManager = new GemManager();
	/**
	 * The solved layout of the same stage. It is drawn as a full preview while m_showFullFlag is
	 * set, and behind the clear banner.
	 */
	public GemManager m_gemManager2 = new GemManager();
	/**
	 * The stage picture. initGem parks it at x 320, just past the right edge of the layout, and
	 * doProcessGameOver2 slides it to 0.
	 */
	public GemManager m_gemManagerSpecial = new GemManager();

	public int m_level = 1;

	public Activity m_activity;

	public Resources m_res;

	/**
	 * While true, touches during play go to the pause menu's resume and exit buttons, and doDraw
	 * draws that menu.
	 */
	public boolean m_showPopDialog = false;

	public UIComponentAnimatedGraphics m_menuBG = null;
	public UIComponentAnimatedGraphics m_stageBG = null;
	public UIComponentAnimatedGraphics m_stageIcon = null;
	public UIComponentAnimatedGraphics m_stageIconCurrent = null;
	public UIComponentAnimatedGraphics m_stageAlpha = null;

	public UIComponentAnimatedGraphics m_clear = null;
	public UIComponentAnimatedGraphics m_pausemenuWBG = null;
	public UIComponentButton m_clear_button = null;

    public UIComponentButton m_menu_button = null;
	public UIComponentButton m_menu_resume_button = null;
	public UIComponentButton m_menu_exit_button = null;

	public UIComponentButton m_buttonRemoveAds = null;

	/**
	 * A platform view shown with a fade-in while a house ad is up. Clicking it runs onClick, which
	 * returns to the main menu. It must be assigned before any exit path touches it.
	 */
	public Button m_closeButton = null;

	/**
	 * The stage being played, 1-based. It is copied from m_selectedStageID when a stage is
	 * launched and passed to every GemManager init.
	 */
	public int m_stageID = 0;
	/**
	 * The stage centred in the carousel, kept in 1..STAGE_COUNT by every change in doTouchStage.
	 */
	public int m_selectedStageID = 1;
	
	/**
	 * True between ACTION_DOWN and ACTION_UP on the stage screen. While set, doProcessSelectStage
	 * does not ease the carousel, so the drag position stays put.
	 */
	public boolean m_holdingStageFlag = false;
	public int m_holdingStageX = 0;
	public int m_holdingStageY = 0;

	/**
	 * Index i holds the thumbnail button of stage i + 1. updateStageButton keeps only the selected
	 * one enabled.
	 */
	public UIComponentButton[] m_stageImage = new UIComponentButton[GameData.STAGE_COUNT];

	public UIComponentButton m_btnNextStage = null;
	public UIComponentButton m_btnPrevStage = null;
	public UIComponentButton m_btnStageBack = null;

	/**
	 * Highlighted arrows drawn over the plain ones only when a neighbouring stage exists in that
	 * direction.
	 */
	public UIComponentButton m_btnNextStageOn = null;
	public UIComponentButton m_btnPrevStageOn = null;

	public GameInterface m_gameInterface;

	public long m_score = 0;

	/**
	 * getTimeUsed returns m_endGameTime - m_startGameTime + m_penalty. startGame resets the start
	 * and the penalty, and doGameOver stamps the end.
	 */
	private long m_startGameTime;
	private long m_endGameTime;
	private long m_penalty;

	public long m_maxDuration;
	/**
	 * Current downward speed of the clear banner. doGameOver resets it to MAX_VEL.
	 */
	public float m_velocity = MAX_VEL;
	/**
	 * Vertical position of the clear banner in layout units. It starts at -50, above the screen,
	 * and stops at the clear anchor's y of 240.
	 */
	public float m_clearPosY;

	/**
	 * While true, doProcess only advances the frame clock and doTouch ignores input.
	 */
	public boolean m_pause = false;
	public long m_durationLeft = Game.GAME_TIME;

	/**
	 * Time of the last touch. During play with no menu open, ads are shown once it is more than 10
	 * seconds old.
	 */
	private long m_lastTouchTime = 0;
	/**
	 * Countdown milliseconds remaining. startCountDown sets it to 0, so the next countdown frame
	 * drops below zero and calls startGame.
	 */
	private long m_countDownTime = 3000;

	/**
	 * Once the banner has landed, m_showNextStageFlag flips every 200 ms, measured from
	 * m_clearWaitTime.
	 */
	private long m_clearWaitTime = 0;
	private boolean m_showNextStageFlag = false;

	public SoundManager m_soundManager = new SoundManager();

	/**
	 * Button rectangles in layout units, passed to UIComponentButton.init.
	 */
	private int BUTTON_MENU_X = 265;
	private int BUTTON_MENU_Y = 8;
	private int BUTTON_MENU_WIDTH = 50;
	private int BUTTON_MENU_HEIGHT = 50;

	private int BUTTON_RESUME_X = 103;
	private int BUTTON_RESUME_Y = 387;
	private int BUTTON_RESUME_WIDTH = 139;
	private int BUTTON_RESUME_HEIGHT = 23;

	private int BUTTON_EXIT_X = 123;
	private int BUTTON_EXIT_Y = 435;
	private int BUTTON_EXIT_WIDTH = 139;
	private int BUTTON_EXIT_HEIGHT = 30;

	private int BUTTON_STAGE_NEXT_X = 272;
	private int BUTTON_STAGE_NEXT_Y = 225;
	private int BUTTON_STAGE_NEXT_WIDTH = 39;
	private int BUTTON_STAGE_NEXT_HEIGHT = 39;

	private int BUTTON_STAGE_PREV_X = 28;
	private int BUTTON_STAGE_PREV_Y = 225;
	private int BUTTON_STAGE_PREV_WIDTH = 39;
	private int BUTTON_STAGE_PREV_HEIGHT = 39;

	private int BUTTON_STAGE_BACK_X = 0;
	private int BUTTON_STAGE_BACK_Y = 430;
	private int BUTTON_STAGE_BACK_WIDTH = 142;
	private int BUTTON_STAGE_BACK_HEIGHT = 41;

	/**
	 * Only the x, width and height are used as given. initGraphics computes the y from the screen
	 * height.
	 */
	public static int BUTTON_REMOVE_ADS_X = 210;
	public static int BUTTON_REMOVE_ADS_Y = 487;
	public static int BUTTON_REMOVE_ADS_WIDTH = 108;
	public static int BUTTON_REMOVE_ADS_HEIGHT = 21;

	private int BUTTON_X = 60;
	private int BUTTON_Y = 200;
	private int BUTTON_WIDTH = 200;
	private int BUTTON_HEIGHT = 53;

	/**
	 * Half of this width, 90 units, is both the drag distance that switches stages on release and
	 * the distance inside which the snap-back slows down.
	 */
	private int STAGE_BUTTON_WIDTH = 180;
	private int STAGE_BUTTON_HEIGHT = 140;

	private int STAGESELECTTHUMB_WIDTH = 11;
	private int STAGESELECTTHUMB_HEIGHT = 110;

	/**
	 * Stage snap speeds and game-over slide speeds, in layout units per millisecond.
	 */
	private float MAX_STAGE_MOVE_SPEED = 0.5f;
	private float MIN_STAGE_MOVE_SPEED = 0.1f;
	private float MAX_GAMEOVER_MOVE_SPEED = 3.0f;
	private float MIN_GAMEOVER_MOVE_SPEED = 0.5f;

	/**
	 * While true, the solved board is drawn over the play board, and the next touch during play
	 * only clears the flag.
	 */
	public boolean m_showFullFlag = false;

	/**
	 * Gives each board manager a back-reference to this game before any of them is initialised.
	 */
	public Game() {
		m_gemManager.m_game = this;
		m_gemManager2.m_game = this;
		m_gemManagerSpecial.m_game = this;
		m_linePaint.setTypeface(Typeface.DEFAULT_BOLD);
	}

	/**
	 * Resets per-round state and rebuilds all three boards for m_stageID, so m_stageID must be set
	 * first. m_activity must be non-null for the vibrator lookup.
	 */
	public void initGame() {
		m_stage = -1;
		m_durationLeft = GAME_TIME;
		m_maxDuration = GAME_TIME * 2;
		// Zeroing this makes the next updateFrameTime record a timestamp only, so idle time before
		// the round is not treated as one huge frame.
		m_lastFrameTime = 0;
		m_level = 1;
		m_score = 0;
		m_pause = false;

		initGem();
		m_vibrator = (Vibrator) m_activity
				.getSystemService(Activity.VIBRATOR_SERVICE);
	}

	// sound
	public void initSoundManager(Context c) {
		m_soundManager.init(c);
	}

	/**
	 * Enters START. It calls initGame first, which rebuilds the boards, then stamps the start
	 * time, clears the preview and menu flags, starts music when sound is on, and shows a hint
	 * toast.
	 */
	public void startGame() {
		initGame();
		m_stage = 1;
		// Called after initGame zeroed m_lastFrameTime, so this only records the starting
		// timestamp for the next doProcess.
		updateFrameTime();
		m_startGameTime = System.currentTimeMillis();
		m_endGameTime = 0;
		m_penalty = 0;
		m_showFullFlag = false;
		m_showPopDialog = false;
		// Starting the idle clock here keeps ads hidden for the first 10 seconds of play.
		m_lastTouchTime = System.currentTimeMillis();
		
		if( m_soundManager.m_sound == 1 ){
            m_soundManager.startMusic(1, true);
		}
		
		Toast.makeText(m_activity, m_res.getText(R.string.clearToast), Toast.LENGTH_LONG).show();
	}

	public void startCountDown() {
		m_stage = START_COUNT_DOWN;
		updateFrameTime();
		m_countDownTime = 0;
	}

	/**
	 * Clears all three boards and returns to the carousel, re-laying out thumbnails around the
	 * still-selected stage.
	 */
	public void restartGame() {
		m_gemManager.reset();
		m_gemManager2.reset();
		m_gemManagerSpecial.reset();
		m_stage = SELECT_STAGE;
		updateStageButton();
    }

	public void initGem() {
		m_gemManager.init( m_stageID );
		m_gemManager2.initSolved(m_stageID);
		m_gemManagerSpecial.initPicture(m_stageID, true);
		// Places the picture at the layout's right edge so GAMEOVER2 can slide it in.
		m_gemManagerSpecial.setTopX(320);
	}

	/**
	 * Builds every button and graphic in layout units. It reads the display metrics first because
	 * the remove-ads button's y depends on scale.
	 */
	public void initGraphics() {
		m_activity.getWindowManager().getDefaultDisplay().getMetrics(m_displaymetrics);
		// Example: a 720-pixel-wide display gives scale 2.25.
		scale =  (float) m_displaymetrics.widthPixels / 320;
		
		m_menu_button = new UIComponentButton();
        m_menu_button.init(BUTTON_MENU_X, BUTTON_MENU_Y, BUTTON_MENU_WIDTH, BUTTON_MENU_HEIGHT);
        m_menu_button.initGraphics(
                m_res, R.array.btnmenu, R.array.btnmenuo,
                R.array.btnmenuo, R.array.btnmenu);
		
		m_menu_resume_button = new UIComponentButton();
		m_menu_resume_button.init(BUTTON_RESUME_X, BUTTON_RESUME_Y, BUTTON_RESUME_WIDTH, BUTTON_RESUME_HEIGHT);
		m_menu_resume_button.initGraphics(m_res, R.array.btnresumen,
				R.array.btnresumeo, R.array.btnresumed,
				R.array.btnresumedisable);

		m_menu_exit_button = new UIComponentButton();
		m_menu_exit_button.init(BUTTON_EXIT_X, BUTTON_EXIT_Y, BUTTON_EXIT_WIDTH,
				BUTTON_EXIT_HEIGHT);
		m_menu_exit_button.initGraphics(m_res, R.array.btnexit2n,
				R.array.btnexit2o, R.array.btnexit2d, R.array.btnexit2disable);

		// Thumbnail i starts at x 71 + i × 275, giving 71, 346, 621 and so on. updateStageButton
		// later re-aligns them around the selection.
		for (int i = 0; i < GameData.STAGE_COUNT; i++) {
			m_stageImage[i] = new UIComponentButton();
			m_stageImage[i].init( ui_pos[UI_STAGE_POS_ID].x + i * NEXT_STAGE_WIDTH,
					ui_pos[UI_STAGE_POS_ID].y, STAGE_BUTTON_WIDTH,
                    STAGE_BUTTON_HEIGHT);
			m_stageImage[i].initGraphics(m_res, STAGE_RES[i], STAGE_RES[i], STAGE_RES[i],  STAGE_RES[i]);
		}

		m_btnNextStage = new UIComponentButton();
		m_btnNextStage.init(BUTTON_STAGE_NEXT_X,
				BUTTON_STAGE_NEXT_Y, BUTTON_STAGE_NEXT_WIDTH,
				BUTTON_STAGE_NEXT_HEIGHT);
		m_btnNextStage.initGraphics(m_res, R.array.stageNext, R.array.stageNext,
				R.array.stageNext, R.array.stageNext);

		m_btnPrevStage = new UIComponentButton();
		m_btnPrevStage.init(BUTTON_STAGE_PREV_X,
				BUTTON_STAGE_PREV_Y, BUTTON_STAGE_PREV_WIDTH,
				BUTTON_STAGE_PREV_HEIGHT);
		m_btnPrevStage.initGraphics(m_res, R.array.stagePrev, R.array.stagePrev,
				R.array.stagePrev, R.array.stagePrev);

		m_btnStageBack = new UIComponentButton();
		m_btnStageBack.init(
				BUTTON_STAGE_BACK_X, BUTTON_STAGE_BACK_Y,
				BUTTON_STAGE_BACK_WIDTH, BUTTON_STAGE_BACK_HEIGHT);
		m_btnStageBack.initGraphics(m_res, R.array.stageBack, R.array.stageBackd,
				R.array.stageBackd, R.array.stageBack);
        
        m_btnNextStageOn = new UIComponentButton();
        m_btnNextStageOn.init(BUTTON_STAGE_NEXT_X,
                BUTTON_STAGE_NEXT_Y, BUTTON_STAGE_NEXT_WIDTH,
                BUTTON_STAGE_NEXT_HEIGHT );
        m_btnNextStageOn.initGraphics(m_res, R.array.stageNextOn, R.array.stageNextOn,
                R.array.stageNextOn, R.array.stageNextOn);
        
        m_btnPrevStageOn = new UIComponentButton();
        m_btnPrevStageOn.init(BUTTON_STAGE_PREV_X,
                BUTTON_STAGE_PREV_Y, BUTTON_STAGE_PREV_WIDTH,
                BUTTON_STAGE_PREV_HEIGHT);
        m_btnPrevStageOn.initGraphics(m_res, R.array.stagePrevOn, R.array.stagePrevOn,
                R.array.stagePrevOn, R.array.stagePrevOn);

        m_buttonRemoveAds = new UIComponentButton();
        // Places the button 71 units above the bottom of the screen, measured in layout units.
        // Example: 1280 px high at scale 2.25 gives 568.9 - 21 - 50 = 497.9, cast to 497.
        m_buttonRemoveAds.init(BUTTON_REMOVE_ADS_X, (int)(Game.m_displaymetrics.heightPixels / Game.scale - BUTTON_REMOVE_ADS_HEIGHT - 50),  BUTTON_REMOVE_ADS_WIDTH, BUTTON_REMOVE_ADS_HEIGHT );
        m_buttonRemoveAds.initGraphics(m_res, R.array.btnremoveadsn, R.array.btnremoveadso, R.array.btnremoveadsd, R.array.btnremoveadsdisable );

        m_menuBG = new UIComponentAnimatedGraphics();
        m_menuBG.init(m_res, R.array.menuBG, 240);

        m_stageBG = new UIComponentAnimatedGraphics();
        m_stageBG.init(m_res, R.array.subpage, 240);

        m_stageselectthumb = new UIComponentAnimatedGraphics();
        m_stageselectthumb.init(m_res, R.array.stageselectthumb, 240);

        m_stageIcon = new UIComponentAnimatedGraphics();
        m_stageIcon.init(m_res, R.array.stageIcon, 240);

        m_stageIconCurrent = new UIComponentAnimatedGraphics();
        m_stageIconCurrent.init(m_res, R.array.stageIconCurrent, 240);

        m_stageAlpha = new UIComponentAnimatedGraphics();
        m_stageAlpha.init(m_res, R.array.stageAlpha, 240);

        m_clear = new UIComponentAnimatedGraphics();
		m_clear.init(m_res, R.array.clear, 240);

		m_pausemenuWBG = new UIComponentAnimatedGraphics();
		m_pausemenuWBG.init(m_res, R.array.pasuemenuWBG, 240);

		m_clear_button = new UIComponentButton();
        m_clear_button.init(ui_pos[UI_CLEAR_POS_ID].x,ui_pos[UI_CLEAR_POS_ID].y,139, 32);
        m_clear_button.initGraphics( m_res, R.array.clear, R.array.clear, R.array.clear, R.array.clear);
	}

	/**
	 * Loads saved progress into m_gameData. Its m_stage entries decide which stages are locked in
	 * doDrawStage and doTouchStage.
	 */
	public void initGameData(Context c) {
		m_gameData = new GameData(c);
		m_gameData.loadUserData();
	}

	public UIComponentAnimatedGraphics m_stageselectthumb = null;

	/**
	 * Enables only the selected thumbnail, then lines up the rest on both sides of it at
	 * NEXT_STAGE_WIDTH spacing. Example: with stage 3 selected at x 71, stage 2 goes to -204,
	 * stage 1 to -479, stage 4 to 346 and stage 5 to 621.
	 */
	public void updateStageButton() {
		for (int i = 0; i < GameData.STAGE_COUNT; i++) {
			if ( i + 1 == m_selectedStageID){
				m_stageImage[i].enable();
			}
			else {
				m_stageImage[i].disable();
			}
		}

		if (m_selectedStageID != 0) {
			// Uses the selected thumbnail's current x, which may be mid-drag or mid-snap, so its
			// neighbours move with it.
			float currX = m_stageImage[m_selectedStageID - 1].m_x;
			for (int i = m_selectedStageID-1; i > 0; i--) {
				currX = currX - NEXT_STAGE_WIDTH;
				m_stageImage[i - 1].m_x = currX;
			}

			currX = m_stageImage[m_selectedStageID - 1].m_x;
			for (int i = m_selectedStageID + 1; i <= GameData.STAGE_COUNT; i++) {
				currX = currX + NEXT_STAGE_WIDTH;
				m_stageImage[i - 1].m_x = currX;
			}
		}
	}

	/**
	 * Releases every graphic built in initGraphics and the sound manager. All of those fields must
	 * be non-null, so initGraphics must have run.
	 */
	public void free() {
        m_menuBG.free();
        m_stageBG.free();
        m_stageselectthumb.free();
        m_stageIcon.free();
        m_stageIconCurrent.free();
        m_stageAlpha.free();

		m_menu_button.free();
		m_menu_resume_button.free();
		m_menu_exit_button.free();

		m_clear.free();
		m_pausemenuWBG.free();
		m_clear_button.free();

		for (int i = 0; i < GameData.STAGE_COUNT; i++)
			m_stageImage[i].free();
		m_btnNextStage.free();
		m_btnPrevStage.free();
		m_btnStageBack.free();
		m_btnNextStageOn.free();
		m_btnPrevStageOn.free();

		m_soundManager.free();
        m_buttonRemoveAds.free();
	}

	public void doDraw(Canvas canvas, int width, int height) {
		// The paint is reset each frame because the helper draw methods change its size, alignment
		// and typeface.
		m_linePaint.setAntiAlias(true);
		m_linePaint.setARGB(255, 255, 255, 255);
		m_linePaint.setTextSize(12);
		m_linePaint.setTextAlign(Paint.Align.LEFT);

		switch (m_stage) {
        case START:
			doDrawStatus(canvas, width, height);

			m_gemManager.doDraw(canvas, width, height, m_linePaint );

            m_menu_button.draw(canvas, m_linePaint);
            // The menu overlay is drawn after the board and menu button so it covers them.
            if (m_showPopDialog)
                doDrawMenu(canvas, width, height);
            else {
				long tmpWaitTime = System.currentTimeMillis() - m_lastTouchTime;
				// After more than 10 000 ms without a touch, ads are shown over play. Any touch
				// resets m_lastTouchTime and hides them again.
				if (tmpWaitTime > 10000)
					m_gameInterface.showAds();
				else 
					m_gameInterface.hideAds();
			}

            if (m_showFullFlag)
            	m_gemManager2.doDraw(canvas, width, height, m_linePaint);

			break;

		case SELECT_STAGE:
            doDrawStage(canvas, width, height);
            m_gameInterface.showAds();
			break;

		case START_COUNT_DOWN:
			doDrawStatus(canvas, width, height);
			break;
		case GAMEOVER2:
			// The solved board under the incoming picture is drawn only while the picture has not
			// yet reached x 0.
			if( m_gemManagerSpecial.m_x > 0 )
				m_gemManager2.doDraw(canvas, width, height, m_linePaint);

			doDrawGameOver(canvas, width, height);
			doDrawStatus(canvas, width, height);

			m_gemManagerSpecial.doDraw(canvas, width, height, m_linePaint);
			m_gameInterface.showAds();
			break;
		case GAMEOVER:
			m_gemManager2.doDraw(canvas, width, height, m_linePaint);

			doDrawGameOver(canvas, width, height);
			doDrawStatus(canvas, width, height);
			m_gameInterface.showAds();
			break;
		}
	}

	/**
	 * The banner is drawn at its animated y. The button under it is drawn only once the banner has
	 * reached the clear anchor.
	 */
	private void doDrawGameOver(Canvas canvas, int width, int height) {
		m_clear.draw(canvas, ui_pos[UI_CLEAR_POS_ID].x , m_clearPosY, width, height, m_linePaint, false);
		if ( m_clearPosY >= ui_pos[UI_CLEAR_POS_ID].y)
		{
			m_clear_button.draw(canvas, m_linePaint);
		}
	}

	/**
	 * Draws a dimming layer, the menu panel and a thumbnail of the current puzzle, then the resume
	 * and exit buttons on top.
	 */
	private void doDrawMenu(Canvas canvas, int width, int height) {
		m_pausemenuWBG.draw(canvas, 0, 0, width, height, m_linePaint, false);
		m_menuBG.draw(canvas, ui_pos[UI_MENU_BG_ID].x, ui_pos[UI_MENU_BG_ID].y, width, height, m_linePaint, false);
		
		// Re-applies the fixed button rectangles on every draw before the buttons are drawn.
		m_menu_resume_button.init(BUTTON_RESUME_X, BUTTON_RESUME_Y, BUTTON_RESUME_WIDTH,
                BUTTON_RESUME_HEIGHT );

		m_menu_exit_button.init(BUTTON_EXIT_X, BUTTON_EXIT_Y, BUTTON_EXIT_WIDTH,
                BUTTON_EXIT_HEIGHT );
		
		m_gemManager.m_thumb.draw(canvas, ui_pos[UI_MENU_THUMB_ID].x, ui_pos[UI_MENU_THUMB_ID].y, width, height, m_linePaint, false);

		m_menu_resume_button.draw(canvas, m_linePaint);
		m_menu_exit_button.draw(canvas, m_linePaint);

		m_gameInterface.showAds();

	}

	/**
	 * Draws only the selected thumbnail and its immediate neighbours. A thumbnail is covered by
	 * m_stageAlpha when the entry before its own index in m_gameData.m_stage is 0. Example: with
	 * stage 3 selected, stages 3, 2 and 4 are drawn, and stage 3 is covered if m_stage[1] is 0.
	 */
	private void doDrawStage(Canvas canvas, int width, int height) {
		m_stageBG.draw(canvas, 0, 0, width, height, m_linePaint, false);
        m_stageselectthumb.draw(canvas, STAGESELECTTHUMB_WIDTH , STAGESELECTTHUMB_HEIGHT, width, height, m_linePaint, false);

		m_btnNextStage.init(BUTTON_STAGE_NEXT_X,
                BUTTON_STAGE_NEXT_Y, BUTTON_STAGE_NEXT_WIDTH, BUTTON_STAGE_NEXT_HEIGHT );
        
        m_btnPrevStage.draw(canvas, m_linePaint);
        m_btnNextStage.draw(canvas, m_linePaint);
        
        if( m_selectedStageID > 1)
            m_btnPrevStageOn.draw(canvas, m_linePaint);
        if( m_selectedStageID < GameData.STAGE_COUNT)
            m_btnNextStageOn.draw(canvas, m_linePaint);
        
        // Index m_selectedStageID - 1 is the selected stage, -2 the one on its left and
        // m_selectedStageID the one on its right. Each neighbour is drawn only if that index is in
        // range.
        m_stageImage[m_selectedStageID - 1].draw(canvas, m_linePaint);
        if( m_selectedStageID - 2 >= 0 && m_gameData.m_stage[m_selectedStageID-2] == 0)
        	m_stageAlpha.draw(canvas, m_stageImage[m_selectedStageID - 1].m_x, m_stageImage[m_selectedStageID - 1].m_y, width, height, m_linePaint,false);

        if( m_selectedStageID - 2 >= 0)
        {
            m_stageImage[m_selectedStageID - 2].draw(canvas, m_linePaint);
            if( m_selectedStageID - 3 >= 0 && m_gameData.m_stage[m_selectedStageID-3] == 0 )
            {
            	m_stageAlpha.draw(canvas, m_stageImage[m_selectedStageID - 2].m_x, m_stageImage[m_selectedStageID - 2].m_y, width, height, m_linePaint, false);
            }
        }
        if( m_selectedStageID < GameData.STAGE_COUNT)
        {
            m_stageImage[m_selectedStageID].draw(canvas, m_linePaint);
            if( m_selectedStageID - 1 >= 0 && m_gameData.m_stage[m_selectedStageID-1] == 0 )
            {
            	m_stageAlpha.draw(canvas, m_stageImage[m_selectedStageID].m_x, m_stageImage[m_selectedStageID].m_y, width, height, m_linePaint, false);
            }
        }
		// Indicator icon i sits at x 67 + i × 45. The current stage also gets a highlight shifted
		// 7 units left and 5 up.
		for( int i = 0 ; i < GameData.STAGE_COUNT ; i++ )
		{
			m_stageIcon.draw(canvas, ui_pos[UI_STAGE_ICON_POS_ID].x + i * STAGE_WIDTH, ui_pos[UI_STAGE_ICON_POS_ID].y, width, height, m_linePaint, false);
			if( i + 1 == m_selectedStageID )
				m_stageIconCurrent.draw(canvas, ui_pos[UI_STAGE_ICON_POS_ID].x + i * STAGE_WIDTH  -7, ui_pos[UI_STAGE_ICON_POS_ID].y - 5, width, height, m_linePaint, false);
		}

		m_btnStageBack.draw(canvas, m_linePaint);
        // The remove-ads button is drawn only when the host activity reports an unpaid version.
        if( !((MoePuzzle4)m_gameInterface.m_activity ).m_purchaseSystem.isPayedVersion() )
        	m_buttonRemoveAds.draw(canvas, m_linePaint);
	}

	/**
	 * Picks the digit from the remaining milliseconds: above 2000 gives "3", above 1000 gives "2",
	 * above 0 gives "1", otherwise "0". For example, 1500 ms shows "2". A dark-blue copy 2 units
	 * lower-right is drawn first as a shadow under the white digit.
	 */
	private void doDrawCountDown(Canvas canvas, int width, int height) {
		m_linePaint.setTypeface(Typeface.DEFAULT_BOLD);
		m_linePaint.setTextSize(72);
		m_linePaint.setTextAlign(Paint.Align.CENTER);
		String tmpStr;
		if (m_countDownTime > 2000) {
			tmpStr = "3";
		} else if (m_countDownTime > 1000) {
			tmpStr = "2";
		} else if (m_countDownTime > 0) {
			tmpStr = "1";
		} else {
			tmpStr = "0";
		}

		m_linePaint.setARGB(255, 20, 78, 142);
		canvas.drawText(tmpStr, 0, tmpStr.length(),
				ui_pos[UI_COUNT_DOWN_POS_ID].x + 2, ui_pos[UI_COUNT_DOWN_POS_ID].y + 2, m_linePaint);

		m_linePaint.setARGB(255, 255, 255, 255);
		canvas.drawText(tmpStr, 0, tmpStr.length(),
				ui_pos[UI_COUNT_DOWN_POS_ID].x, ui_pos[UI_COUNT_DOWN_POS_ID].y, m_linePaint);
	}

	/**
	 * Only configures m_linePaint for status text and draws nothing. Later draws in the same frame
	 * inherit this right-aligned, 16-size bold setup.
	 */
	private void doDrawStatus(Canvas canvas, int width, int height) {
		m_linePaint.setTypeface(Typeface.DEFAULT);
		m_linePaint.setTextSize(16);
		m_linePaint.setTextAlign(Paint.Align.RIGHT);
		m_linePaint.setTypeface(Typeface.DEFAULT_BOLD);
	}

	public void doProcess(int screenWidth, int screenHeight) {
		// The frame clock advances even while paused, so the first frame after a pause measures
		// only one frame.
		updateFrameTime();

		if (!m_pause) {
			switch (m_stage) {
			case START:
				m_gemManager.doProcess(screenWidth, screenHeight,
						m_frameDuration);
				doProcessCheckFinish();
				break;
			case GAMEOVER:
				doProcessGameOver();
				break;
			case GAMEOVER2:
				doProcessGameOver2();
				break;
			case START_COUNT_DOWN:
				this.doProcessCountDown();
				break;
			case SELECT_STAGE:
                doProcessSelectStage();
				break;
			}
		}
	}

	/**
	 * Moves the clear banner down with decaying speed until it reaches y 240, then clamps it there
	 * and starts the 200 ms blink timer. Example with 16 ms frames: y goes from -50 to -42, and
	 * the speed drops from 0.5 to 0.4936.
	 */
	public void doProcessGameOver() {
		if ( m_clearPosY < ui_pos[UI_CLEAR_POS_ID].y) {
			m_clearPosY += m_velocity * m_frameDuration;
			m_velocity -= ACC * m_frameDuration;
			// The MIN_VEL floor keeps the banner moving, so it always reaches its anchor.
			if (m_velocity < MIN_VEL) {
				m_velocity = MIN_VEL;
			}

			if (m_clearPosY > ui_pos[UI_CLEAR_POS_ID].y) {
				m_clearPosY = ui_pos[UI_CLEAR_POS_ID].y;
				m_clearWaitTime = System.currentTimeMillis();
			}
		} else {
			long tmpWaitTime = System.currentTimeMillis() - m_clearWaitTime;
			if (tmpWaitTime > 200) {
				m_showNextStageFlag = !m_showNextStageFlag;
				m_clearWaitTime = System.currentTimeMillis();
			}
		}
	}
	
	/**
	 * Slides the picture left at 3 units per ms while it is at least 160 units away. Closer in,
	 * the speed is proportional to the distance, floored at 0.5. Example with 16 ms frames: from x
	 * 320 it moves 48 units to 272; at x 80 it moves 24; at x 20 the speed 0.375 is floored to 0.5
	 * and it moves 8. x is clamped at 0.
	 */
	public void doProcessGameOver2() {

        float currVel = MAX_GAMEOVER_MOVE_SPEED;
        float dist = m_gemManagerSpecial.m_x;
        if (dist < 160) {
            currVel = MAX_GAMEOVER_MOVE_SPEED * dist/(160);
        }

        if (currVel < MIN_GAMEOVER_MOVE_SPEED)	currVel = MIN_GAMEOVER_MOVE_SPEED;

        float currDistance = currVel * m_frameDuration;
        float newX = m_gemManagerSpecial.m_x - currDistance;
        if( newX < 0)
        	newX = 0;
        
        m_gemManagerSpecial.setTopX( newX );
    }
	
	/**
	 * When no finger is down, eases the selected thumbnail back to x 71 from either side.
	 * Neighbours follow through updateStageButton.
	 */
	public void doProcessSelectStage(){
		if( !m_holdingStageFlag )
		{
			if( m_stageImage[m_selectedStageID - 1].m_x > ui_pos[UI_STAGE_POS_ID].x )
			{

                float currVel = MAX_STAGE_MOVE_SPEED;
                float dist = m_stageImage[m_selectedStageID - 1].m_x - ui_pos[UI_STAGE_POS_ID].x;
                // STAGE_BUTTON_WIDTH / 2 is integer 90. Inside that distance the speed scales
                // down, for example 0.25 units per ms at distance 45, with a 0.1 floor.
                if (dist < STAGE_BUTTON_WIDTH / 2) {
                    currVel = MAX_STAGE_MOVE_SPEED * dist/(STAGE_BUTTON_WIDTH/2);
                }

                if (currVel < MIN_STAGE_MOVE_SPEED)	currVel = MIN_STAGE_MOVE_SPEED;

                float currDistance = currVel * m_frameDuration;
                m_stageImage[m_selectedStageID - 1].m_x -= currDistance;
				// The clamp stops the last step from overshooting the anchor, which would
				// otherwise bounce between the two branches.
				if( m_stageImage[m_selectedStageID - 1].m_x < ui_pos[UI_STAGE_POS_ID].x )
					m_stageImage[m_selectedStageID - 1].m_x = ui_pos[UI_STAGE_POS_ID].x;
			}
			else if( m_stageImage[m_selectedStageID - 1].m_x < ui_pos[UI_STAGE_POS_ID].x )
			{
                float currVel = MAX_STAGE_MOVE_SPEED;
                float dist = ui_pos[UI_STAGE_POS_ID].x - m_stageImage[m_selectedStageID - 1].m_x;
                if (dist < STAGE_BUTTON_WIDTH / 2) {
                    currVel = MAX_STAGE_MOVE_SPEED * dist/(STAGE_BUTTON_WIDTH/2);
                }

                if (currVel < MIN_STAGE_MOVE_SPEED)	currVel = MIN_STAGE_MOVE_SPEED;

                float currDistance = currVel * m_frameDuration;
				m_stageImage[m_selectedStageID - 1].m_x += currDistance;
				if( m_stageImage[m_selectedStageID - 1].m_x > ui_pos[UI_STAGE_POS_ID].x )
					m_stageImage[m_selectedStageID - 1].m_x = ui_pos[UI_STAGE_POS_ID].x;
			}
			
			updateStageButton();
		}
	}

	/**
	 * Subtracts the frame time and starts the game once the count is at or below zero, except on a
	 * frame that crosses a whole-second boundary. Example: going from 1005 to -95 crosses 1000, so
	 * nothing happens. The next frame starts from -95, crosses nothing, and calls startGame.
	 */
	public void doProcessCountDown() {
		long prevTime = m_countDownTime;
		m_countDownTime -= m_frameDuration;

		if ((prevTime >= 3000 && m_countDownTime < 3000)
				|| (prevTime > 2000 && m_countDownTime < 2000)
				|| (prevTime > 1000 && m_countDownTime < 1000)) {
			// a whole second was crossed this frame; the game does not start yet
		}
		else if (m_countDownTime <= 0) {
			startGame();
		}
	}

	public void doProcessCheckFinish() {
		if (m_gemManager.isFinished()) {
			doGameOver();
		}
	}

	/**
	 * Always returns true, so the view treats every event as consumed. Only START, GAMEOVER and
	 * SELECT_STAGE handle touches.
	 */
	public boolean doTouch(MotionEvent event) {
		// When the logging system detects a house ad, any touch leaves the game for the main menu
		// instead of being processed.
		if( ((MoePuzzle4)m_activity).m_loggingSystem.detectHouseAds() ){
			m_closeButton.setVisibility(View.INVISIBLE);
			m_gameInterface.m_gameMain.Hide();
			m_gameInterface.m_uiMainMenu.Show();
			m_stage = -1;
		}
		else {
			m_lastTouchTime = System.currentTimeMillis();
			if (!m_pause) {
				switch (m_stage) {
				case START:
					doTouchStart(event);
					break;
				case GAMEOVER:
					doTouchGameOver(event);
					break;
				case SELECT_STAGE:
					doTouchStage(event);
					break;
				}
			}
		}

		return true;
	}

	/**
	 * A click on the clear button shows a house ad unless the version is paid. If the ad reports
	 * zero show time, the game goes straight to the main menu; otherwise the close button fades in
	 * and onClick returns later.
	 */
	public boolean doTouchGameOver(MotionEvent event) {
		m_clear_button.doMouseEvent(event);
		if (m_clear_button.isClicked()) {
			if(!((MoePuzzle4)m_activity).m_purchaseSystem.isPayedVersion() )
				((MoePuzzle4)m_activity).m_loggingSystem.showHouseAds();
			if( ((MoePuzzle4)m_activity).m_loggingSystem.m_houseAdsShowTime == 0 ){
    			m_closeButton.setVisibility(View.INVISIBLE);
				m_gameInterface.m_gameMain.Hide();
				m_gameInterface.m_uiMainMenu.Show();
				m_stage = -1;
			}
    		else {
    			m_closeButton.setVisibility(View.VISIBLE);
    			Animation ani = AnimationUtils.loadAnimation(m_activity, R.anim.animfadein);
    			m_closeButton.startAnimation(ani);
    		}
		}
		return true;
	}

	/**
	 * Handles the carousel: DOWN grabs the selected thumbnail, MOVE drags it horizontally, and UP
	 * either switches stages or leaves the snap-back to doProcessSelectStage. Taps on the
	 * thumbnail and the buttons are then checked.
	 */
	public boolean doTouchStage(MotionEvent event) {

        float eventX = event.getX();
        
        
		if( event.getAction() == MotionEvent.ACTION_DOWN )
		{
			m_startTouchTime = System.currentTimeMillis();
			m_startTouchX = event.getX();
			m_startTouchY = event.getY();
			
			m_holdingStageFlag = true;
			m_holdingStageX = (int) m_stageImage[m_selectedStageID - 1].m_x;
			m_holdingStageY = (int) m_stageImage[m_selectedStageID - 1].m_y;
		}
		else if( event.getAction() == MotionEvent.ACTION_MOVE )
		{
			if( m_holdingStageFlag )
			{
				// Drag offset = current x minus the down x, added to the thumbnail's x at DOWN. y
				// stays at the anchor, so vertical movement is ignored.
				m_stageImage[m_selectedStageID - 1].init( (int) (m_holdingStageX  +  ( eventX - m_startTouchX ))
						, ui_pos[UI_STAGE_POS_ID].y, STAGE_BUTTON_WIDTH, STAGE_BUTTON_HEIGHT);
				
				updateStageButton();
			}
		}
		else if( event.getAction() == MotionEvent.ACTION_UP )
		{
			m_holdingStageFlag = false;

            // The thumbnail must be dragged more than 90 units past the anchor to switch stages.
            // Example: x -30 gives -30 + 90 = 60 < 71, so the next stage is selected. x 170 gives
            // 170 - 90 = 80 > 71, so the previous one is selected. At either end of the list the
            // selection stays and the thumbnail eases back.
            if( m_stageImage[m_selectedStageID - 1].m_x + (STAGE_BUTTON_WIDTH / 2) < ui_pos[UI_STAGE_POS_ID].x )
            {
                 if( m_selectedStageID < GameData.STAGE_COUNT)
                 {
                      m_selectedStageID++;
                      updateStageButton();
                      // Returning here skips the tap and button checks for this release.
                      return true;
                 }
            }
            else if( m_stageImage[m_selectedStageID - 1].m_x - (STAGE_BUTTON_WIDTH / 2) > ui_pos[UI_STAGE_POS_ID].x )
            {
                 if( m_selectedStageID > 1)
                 {
                      m_selectedStageID--;
                      updateStageButton();
                      return true;
                 }
            }
		}

		for ( int i = 0 ; i < GameData.STAGE_COUNT ; i++ )
        {
            m_stageImage[i].doMouseEvent(event);
            if ( m_stageImage[i].isClicked())
            {
            	// A stage starts only when its thumbnail is the selected one, it was released
            	// within 200 ms of DOWN, and it is stage 1 or the m_gameData.m_stage entry before
            	// its index is nonzero.
            	if( m_selectedStageID == i + 1 && System.currentTimeMillis() - m_startTouchTime < 200 )
                {
            		if( i == 0 || m_gameData.m_stage[i-1] != 0 )
            		{
            			if( m_soundManager.m_sound == 1 )
            	    		m_soundManager.play(m_soundManager.m_buttonID);
            			
            			m_stageID = m_selectedStageID;
            			startCountDown();
            			return true;
            		}
                }
            }
        }

		m_btnPrevStage.doMouseEvent(event);
		m_btnNextStage.doMouseEvent(event);
		m_btnStageBack.doMouseEvent(event);

        m_buttonRemoveAds.doMouseEvent(event);
		
		// Arrow and back buttons respond only to presses shorter than 400 ms, so a long drag that
		// ends over one does not trigger it.
		if (m_btnPrevStage.isClicked() && m_selectedStageID > 1 && System.currentTimeMillis() - m_startTouchTime < 400)
		{
			m_selectedStageID--;
			updateStageButton();
		}

		else if (m_btnNextStage.isClicked() && m_selectedStageID < GameData.STAGE_COUNT && System.currentTimeMillis() - m_startTouchTime < 400)
        {
			m_selectedStageID++;
			updateStageButton();
        }

		else if (m_btnStageBack.isClicked() && System.currentTimeMillis() - m_startTouchTime < 400)
        {
			m_gameInterface.m_gameMain.Hide();
			m_gameInterface.m_uiMainMenu.Show();
			m_stage = -1;
        }
        else if( m_buttonRemoveAds.isClicked())
        {
            MoePuzzle4 moe = (MoePuzzle4) m_gameInterface.m_activity;
            moe.m_purchaseSystem.purchaseProc();

        }
		return true;
	}

	/**
	 * Touches during play work in three modes: the pause menu is open, the full preview is shown
	 * (any touch hides it), or normal play, where a quick tap or a fling moves a piece.
	 */
	public boolean doTouchStart(MotionEvent event) {
		if (m_showPopDialog) {

			m_menu_resume_button.doMouseEvent(event);
			m_menu_exit_button.doMouseEvent(event);

			if (m_menu_resume_button.isClicked()) {
				m_showPopDialog = false;
			} else if (m_menu_exit_button.isClicked()) {
				if(!((MoePuzzle4)m_activity).m_purchaseSystem.isPayedVersion() )
					((MoePuzzle4)m_activity).m_loggingSystem.showHouseAds();
				if( ((MoePuzzle4)m_activity).m_loggingSystem.m_houseAdsShowTime == 0 ){
	    			m_closeButton.setVisibility(View.INVISIBLE);
					m_gameInterface.m_gameMain.Hide();
					m_gameInterface.m_uiMainMenu.Show();
					m_stage = -1;
				}
	    		else {
	    			m_closeButton.setVisibility(View.VISIBLE);
	    			Animation ani = AnimationUtils.loadAnimation(m_activity, R.anim.animfadein);
	    			m_closeButton.startAnimation(ani);
	    		}
			}

			// Touch coordinates are in pixels, so the panel bounds are multiplied by scale.
			// Example at scale 2: touches with x below 22 or above 486, or y below 128 or above
			// 1128, close the menu.
			if (event.getX() < ui_pos[UI_MENU_BG_ID].x * scale || event.getX() > (ui_pos[UI_MENU_BG_ID].x + MENU_WIDTH) * scale
					|| event.getY() < ui_pos[UI_MENU_BG_ID].y * scale || event.getY() > (ui_pos[UI_MENU_BG_ID].y + MENU_HEIGHT) * scale)
			{
				m_showPopDialog = false;
			}
		}
        else if ( m_showFullFlag ){
        	m_showFullFlag  = false;
        }
		else
		{
            m_menu_button.doMouseEvent(event);

            if (m_menu_button.isClicked())
            {
                m_showPopDialog = true;
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				m_startTouchTime = System.currentTimeMillis();
				m_startTouchX = event.getX();
				m_startTouchY = event.getY();

				m_canShowPopDialog = true;
			} 
			else if( event.getAction() == MotionEvent.ACTION_UP
					&& m_startTouchTime > 0
					&& System.currentTimeMillis() - m_startTouchTime > 5000)
			{
				// a press held longer than five seconds is ignored
			}
			else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE)) {
				// A tap moves the touched piece into the first empty neighbouring cell, tried in
				// the order i - 1, i + 1, j - 1, j + 1.
				if (event.getAction() == MotionEvent.ACTION_UP
						&& m_startTouchTime > 0
						&& System.currentTimeMillis() - m_startTouchTime < Game.CLICK_TIME) {
					// touch
					GameObject obj = m_gemManager.getObjectByXY(
							(int) event.getX(), (int) event.getY());
					boolean rc = false;
					if (obj != null) {
						if (m_gemManager.hasEmptyBlock(obj.m_i, obj.m_j,
								obj.m_i - 1, obj.m_j))
							rc = m_gemManager.moveObj(obj, obj.m_i - 1, obj.m_j);
						else if (m_gemManager.hasEmptyBlock(obj.m_i, obj.m_j,
								obj.m_i + 1, obj.m_j))
							rc = m_gemManager.moveObj(obj, obj.m_i + 1, obj.m_j);
						else if (m_gemManager.hasEmptyBlock(obj.m_i, obj.m_j,
								obj.m_i, obj.m_j - 1))
							rc = m_gemManager.moveObj(obj, obj.m_i, obj.m_j - 1);
						else if (m_gemManager.hasEmptyBlock(obj.m_i, obj.m_j,
								obj.m_i, obj.m_j + 1))
							rc = m_gemManager.moveObj(obj, obj.m_i, obj.m_j + 1);
						if (rc) {
							m_canShowPopDialog = false;
							m_startTouchTime = 0;

							// slide sound
							if( m_soundManager.m_sound == 1 )
				        		m_soundManager.play(m_soundManager.m_slideID);
						}

						// Returns as soon as a piece was found under the tap, whether or not it
						// moved.
						return true;
					}
				}
				// slide
				else {
					// Calculate fling velocity
					float velY = event.getY() - m_startTouchY;
					float velX = event.getX() - m_startTouchX;
					velY /= System.currentTimeMillis() - m_startTouchTime;
					velX /= System.currentTimeMillis() - m_startTouchTime;

					GameObject obj = m_gemManager.getObjectByXY(
							(int) m_startTouchX, (int) m_startTouchY);
					if (obj != null) {
						boolean rc = false;
						if (velY > 0.5) {
							rc = m_gemManager.moveObj(obj, obj.m_i, obj.m_j + 1);
							m_canShowPopDialog = false;
						} else if (velY < -0.5) {
							rc = m_gemManager.moveObj(obj, obj.m_i, obj.m_j - 1);
							m_canShowPopDialog = false;
						} else if (velX > 0.5) {
							rc = m_gemManager.moveObj(obj, obj.m_i + 1, obj.m_j);
							m_canShowPopDialog = false;
						} else if (velX < -0.5) {
							rc = m_gemManager.moveObj(obj, obj.m_i - 1, obj.m_j);
							m_canShowPopDialog = false;
						}

						if (rc) {
							m_startTouchTime = 0;
							// slide sound
							if (m_soundManager.m_sound == 1)
								m_soundManager.play(m_soundManager.m_slideID);
						}
					}
				}
			}
		}

		return true;
	}

	/**
	 * Elapsed play time in milliseconds plus the penalty. It is meaningful only after doGameOver
	 * has set m_endGameTime.
	 */
	public long getTimeUsed() {
		return m_endGameTime - m_startGameTime + m_penalty;
	}

	/**
	 * Switches to GAMEOVER, records the clear through saveStage, and restarts the banner animation
	 * from y -50 at full speed.
	 */
	public void doGameOver() {
		m_stage = GAMEOVER;
		m_endGameTime = System.currentTimeMillis();
		m_gameData.saveStage( m_stageID );
		
		m_velocity = MAX_VEL;
		m_clearPosY = -50;
		m_clearWaitTime = 0;
		m_showNextStageFlag = false;
		
		if( m_soundManager.m_sound == 1 )
    		m_soundManager.play(m_soundManager.m_clearID);
	}

	/**
	 * Each call measures from the previous one. A zero m_lastFrameTime means "just reset", so only
	 * the timestamp is taken.
	 */
	public void updateFrameTime() {
		long currTime = System.currentTimeMillis();
		if (m_lastFrameTime > 0) {
			m_frameDuration = currTime - m_lastFrameTime;
		}
		m_lastFrameTime = currTime;
	}

	/**
	 * Refreshes the frame clock before play resumes. Music restarts only when the game view is
	 * visible and sound is on.
	 */
	public void unpause() {
		m_pause = false;
		updateFrameTime();
	    
	    if (m_gameInterface.m_gameMain.getVisibility() == View.VISIBLE){
	    	if (m_soundManager.m_sound == 1)
	    		m_soundManager.resumeMusic();
	    }
	}

	public void pause() {
	    m_pause = true;
	    // Music is paused whatever the sound setting, so resuming must go through unpause.
	    m_soundManager.pauseMusic();
	}

	@Override
	public void onClick(View v){
		// Closing the house ad hides it, hides the button and the game view, and sets m_stage to
		// -1 so no game screen runs.
		if(v == m_closeButton){
			((MoePuzzle4)m_activity).m_loggingSystem.hideHouseAds();
			m_closeButton.setVisibility(View.INVISIBLE);
			m_gameInterface.m_gameMain.Hide();
			m_gameInterface.m_uiMainMenu.Show();
			m_stage = -1;
		}
	}
}
