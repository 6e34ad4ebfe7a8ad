/*
 * Plays the timed opening cutscene and then hands over to the level selection screen. A fixed
 * table of timed actions drives the shared room through powerup, blinks and slide changes, and
 * each slide from 1 to 5 plays its commentator clip. create loads the slide textures and sounds
 * and copies the table into a queue for this run. Each updateAndRender call sets up the camera
 * once, pops at most one due action and renders the room. The skip button, back or escape, and the
 * final timed action all end the intro through endIntro, which runs its hand-over once.
 */
package com.zallaria.app.supersiegesurvival.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.zallaria.app.supersiegesurvival.AppConsts;
import com.zallaria.app.supersiegesurvival.MainApplication;
import com.zallaria.app.supersiegesurvival.gui.SimpleButton;
import com.zallaria.ke.Canvas;
import com.zallaria.ke.CanvasManager;
import com.zallaria.ke.KEGuiElement;
import com.zallaria.ke.KEMusicManager;
import com.zallaria.ke.KESound;
import com.zallaria.ke.RemappedBatcher;
import com.zallaria.ke.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class IntroScreen extends Canvas {
	private static final String TAG = IntroScreen.class.getName();
	
	/**
	 * Pairs a trigger time, compared against canvas-local time, with an action code: negative
	 * codes are the special actions below and other codes are indices into slides.
	 */
	private static class SlideAction {
		public static final int ACTION_POWERUP = -1; 
		public static final int ACTION_BLINK = -2; 
		public static final int ACTION_POWERDOWN = -3; 
		public static final int ACTION_END_INTRO = -4; 
		public float time; 
		public int nAction; 
		public SlideAction(float fTime, int nAction) {
			this.time = fTime;
			this.nAction = nAction;
		}
	}
	protected static final int NUMBER_OF_SLIDES = 6;
	/**
	 * Clip files are numbered from 1, so slide n plays clip index n - 1.
	 */
	public static final int COMMENTATOR_SOUNDS = 5;
	protected static final float INITIAL_DELAY = 2.0f;
	protected static final float SLIDE_DISPLAY_TIME = 5.0f;
	protected static final float CAMERA_MOVE_TIME = 30.0f;
	/**
	 * Must stay sorted by time, because processActions only looks at the head of the queue. With
	 * INITIAL_DELAY 2 and SLIDE_DISPLAY_TIME 5: powerup and blink at 2, slides 1, 2, 3 at 7, 12,
	 * 17, a blink at 17.5, slides 4 and 5 at 22 and 27, a blink at 32, and the end at 2 + 5 * 6.4
	 * = 34.
	 */
	protected static final SlideAction[] actions = new SlideAction[] { 
		new SlideAction(INITIAL_DELAY,                   SlideAction.ACTION_POWERUP),
		new SlideAction(INITIAL_DELAY,                   SlideAction.ACTION_BLINK),
		new SlideAction(INITIAL_DELAY+SLIDE_DISPLAY_TIME*1, 1),
		new SlideAction(INITIAL_DELAY+SLIDE_DISPLAY_TIME*2, 2),
		new SlideAction(INITIAL_DELAY+SLIDE_DISPLAY_TIME*3, 3),
		new SlideAction(INITIAL_DELAY+SLIDE_DISPLAY_TIME*3+0.5f, SlideAction.ACTION_BLINK),
		new SlideAction(INITIAL_DELAY+SLIDE_DISPLAY_TIME*4, 4),
		new SlideAction(INITIAL_DELAY+SLIDE_DISPLAY_TIME*5, 5),
		new SlideAction(INITIAL_DELAY+SLIDE_DISPLAY_TIME*6, SlideAction.ACTION_BLINK),
		new SlideAction(INITIAL_DELAY+SLIDE_DISPLAY_TIME*6.4f, SlideAction.ACTION_END_INTRO),
	};
	/**
	 * Queue for the current run, consumed from the front; rebuilt in create so the static table
	 * stays intact.
	 */
	private ArrayList<SlideAction> actionsList = null; 
	private Texture[] slides = null;
	protected SimpleButton guiSkipButton = null;
	/**
	 * Lets the hand-over run once even if skip, the back key and the final action all arrive.
	 */
	protected boolean introEnding = false;
	protected boolean initialCameraSetupDone = false;
	protected KESound[] keSoundCommentator = null;
    
	public IntroScreen(CanvasManager canvasManager, String canvasName) {
		super(canvasManager, canvasName);
	}
	
	@Override
	public synchronized void create() {
		Gdx.app.log(TAG, "create()");
		Utils.setScreenSleepSetting(false);

		this.slides = new Texture[NUMBER_OF_SLIDES];
		for (int i=0; i<slides.length; i++) {
			// The third argument requests mipmaps, which the MipMapLinearLinear filters on the
			// next line need.
			slides[i] = new Texture(Gdx.files.internal("Cutscenes/Intro" + i + ".png"), Pixmap.Format.RGBA8888, true);
			slides[i].setFilter(Texture.TextureFilter.MipMapLinearLinear, Texture.TextureFilter.MipMapLinearLinear);
		}
	    keSoundCommentator = new KESound[COMMENTATOR_SOUNDS];
	    for (int i=0; i < keSoundCommentator.length; i++) {
	    	keSoundCommentator[i] = KESound.createKESound(Gdx.files.internal("Audio/intro.commentator.slide." + (i + 1) + ".ogg"));
	    }
	    if (keSoundCommentator.length != COMMENTATOR_SOUNDS) {
    		Gdx.app.error(TAG, "Number of slides != commentator sounds, something to correct here!");
	    }

	    // Wrapped in an ArrayList because Arrays.asList is fixed-size and processActions removes
	    // entries.
	    this.actionsList = new ArrayList<>(Arrays.asList(IntroScreen.actions));
	    this.introEnding = false;
		this.guiSkipButton = new SimpleButton(this, this.standardGuiLayout, 85, 2, 10, 13, SimpleButton.TYPE.SKIP);
		addGuiElement(guiSkipButton);
		this.initialCameraSetupDone = false;
	}

	@Override
	public synchronized void pause() {
		Gdx.app.log(TAG, "pause()");
	}

	@Override
	public synchronized void resume() {
		Gdx.app.log(TAG, "resume()");
	}


	@Override
	public synchronized void destroy() {
		Gdx.app.log(TAG, "destroy()");
		// Dispose textures
		for (int i=0; i<NUMBER_OF_SLIDES; i++) {
			slides[i].dispose();
		}
	}
	
	@Override
	public void allowProcessingInput() {
		Gdx.app.log(TAG, "allowProcessingInput()");
	}
	
	@Override
	public void disallowProcessingInput() {
		Gdx.app.log(TAG, "disallowProcessingInput()");
	}

	@Override
	public void updateAndRender(RemappedBatcher spriteBatch) {
		if (!this.initialCameraSetupDone) {
			// Set up view much wider, not visible anyway at first because of powerdown
			MainApplication.getRoom().moveCameraTo(0.0f, 6, 0, 0, 0.95f);
			this.initialCameraSetupDone = true;
		}
		// Sampled once, so the action check and the room's update use the same time.
		final float fGameTime = currentLocalTimeCanvas;
		processActions(fGameTime);
		MainApplication.getRoom().updateAndRender(spriteBatch, fGameTime);
		MainApplication.getRoom().updateAndRender2(spriteBatch, fGameTime);
	}

	
	/**
	 * Fires at most one due action per call, so the two entries at time 2 run on consecutive
	 * frames. An entry not yet due blocks everything behind it. Once the queue is empty, frames
	 * only render.
	 */
	protected synchronized void processActions(float time) {
		int n = actionsList.size();
		if (n > 0) {
			SlideAction action = actionsList.get(0);
			if (action.time <= time) {
				actionsList.remove(0);
				if (action.nAction == SlideAction.ACTION_POWERUP) {
					actionPowerup(time);
				} else if (action.nAction == SlideAction.ACTION_BLINK) {
					actionBlink(time);
				} else if (action.nAction == SlideAction.ACTION_POWERDOWN) {
					actionPowerDown(time);
				} else if (action.nAction == SlideAction.ACTION_END_INTRO) {
					endIntro();
				} else {
					actionSlide(time, action.nAction);
					// Only slide 1 also moves the camera, passing CAMERA_MOVE_TIME where the
					// initial setup passes 0.
					if (action.nAction == 1) {
						// Switch to a closer 1st slide zoom 
						MainApplication.getRoom().moveCameraTo(IntroScreen.CAMERA_MOVE_TIME, 1, 
								10, 23, 2.1f);
					}
				}
			}
		}
	}
	
	protected synchronized void actionPowerup(float fGameTime) {
		MainApplication.getRoom().doPowerup();
	}
	
	protected synchronized void actionBlink(float fGameTime) {
		MainApplication.getRoom().doBlink();
	}

	protected synchronized void actionPowerDown(float fGameTime) {
		MainApplication.getRoom().doPowerDown();
	}
	
	/**
	 * nNewSlide must be from 1 to COMMENTATOR_SOUNDS. For example, slide 3 shows Intro3.png and
	 * plays intro.commentator.slide.3.ogg at index 2.
	 */
	protected synchronized void actionSlide(float fGameTime, int nNewSlide) {
		TextureRegion sr = new TextureRegion(slides[nNewSlide]);
		MainApplication.getRoom().doSwitchSlide(sr, false, false);
		keSoundCommentator[nNewSlide - 1].play();
	}
    
	@Override
    public boolean touchDown(int x, int y, int pointer, int button) {
    	// Passes the touch to the base Canvas handling, then reports it as consumed whatever the
    	// result.
    	super.touchDown(x, y, pointer, button);
        return true;
    }
	
	@Override
	public void guiElementCallback(KEGuiElement guiElement, int eventCode) {
		if (guiElement == guiSkipButton) {
			endIntro();
		}
	}
	
	@Override
    public boolean keyDown (int keycode) {
		// Go straight to main menu
		if (keycode == Keys.BACK || keycode == Keys.ESCAPE) {
			endIntro();
        }
		return false;
    }
	
	/**
	 * Switches to menu music, powers the room up at once with the brighter bulb, and moves to
	 * levelSelectionScreen.
	 */
	public synchronized void endIntro() {
		if (!introEnding) {
			introEnding = true;
			KEMusicManager.switchMusicFading(Gdx.files.internal("Audio/musicMenu.ogg"));
			MainApplication.getRoom().doPowerupInstantNoEffects();
			MainApplication.getRoom().doUseBrighterBulb(true); // Special effect for intro
	    	MainApplication.getRoom().doSwitchToRoomScreen("levelSelectionScreen");
			Utils.updateAds(true, AppConsts.AD_TEST_MODE);
		}
	}
}
