/*
 * Runs a looping, self-playing tutorial. A LevelHelp level is rendered clipped inside the room's
 * projector screen, while a scripted pointer moves, presses and releases over it. A fixed table of
 * timed pointer events is replayed against a looped clock. Each frame the active events update the
 * pointer, which is sent to the level's weapons as a touch down or up in pixels and drawn as a
 * sprite over the room. When the script ends the clock wraps, pointer state resets and a fresh set
 * of enemies and powerups is spawned for the next loop. The back button and the Back or Escape
 * keys return to the previous canvas.
 */
package com.zallaria.app.supersiegesurvival.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.zallaria.app.supersiegesurvival.AppConsts;
import com.zallaria.app.supersiegesurvival.MainApplication;
import com.zallaria.app.supersiegesurvival.entities.Apc;
import com.zallaria.app.supersiegesurvival.entities.F16Side;
import com.zallaria.app.supersiegesurvival.entities.Humvee;
import com.zallaria.app.supersiegesurvival.entities.PowerUp;
import com.zallaria.app.supersiegesurvival.entities.Tank;
import com.zallaria.app.supersiegesurvival.entities.program.AirHorizontal;
import com.zallaria.app.supersiegesurvival.entities.program.GroundHorizontal;
import com.zallaria.app.supersiegesurvival.gui.GuiElementFramed;
import com.zallaria.app.supersiegesurvival.gui.SimpleButton;
import com.zallaria.app.supersiegesurvival.level.LevelHelp;
import com.zallaria.ke.CanvasManager;
import com.zallaria.ke.KEGuiElement;
import com.zallaria.ke.KEMusicManager;
import com.zallaria.ke.KESprite;
import com.zallaria.ke.RemappedBatcher;
import com.zallaria.ke.TextureAtlasManager;

public class HelpScreen extends AbstractRoomScreen {
 static final private String TAG = HelpScreen.class.getName();
 
 final static private boolean verboseDebugEventsProcessingLogging=false;
 /**
  * Every scripted duration is divided by this, so the pointer script plays 1.5 times faster than
  * its written values.
  */
 final static private float EVENTS_TIME_PACE_MULTIPLIER=1.5f;
 /**
  * Rate of simulated level time relative to canvas time.
  */
 final static private float SIMULATED_TIME_PACE_MULTIPLIER=1f;

 /**
  * Added to simulated time, so a nonzero value starts the level and the script that many seconds
  * in.
  */
 final static private float TIME_DEBUG_START_OFFSET=0f; // in seconds
  
 /**
  * Shared by all instances and reassigned on every postCreate.
  */
 protected static KESprite keSpritePointerUp=null;
 protected static KESprite keSpritePointerDown=null;
 
 protected GuiElementFramed levelElement=null;
 protected SimpleButton guiBackButton=null;
 
 protected LevelHelp levelHelp=null;
 
 protected float simulatedTime=0f;
 protected float simulatedTimeZeroOffset=0f;
 
 /**
  * Simulated time minus all completed loops; it runs from 0 up to PkeEvent.tT and then wraps.
  */
 protected float simulatedLoopedTime=0f;
 protected float simulatedLoopedTimeLoopOffset=0f;

 /**
  * Index of the first script event not yet finished; events before it are no longer scanned.
  */
 protected int nNextEventNoToProcess=0;

 public HelpScreen(CanvasManager canvasManager, String canvasName) {
  super(canvasManager,canvasName);
 }
 
 private enum PkeEventType{moveTo,down,up,nop};
 
 /**
  * One timed script step. Start times are cumulative: the field initializer copies the static
  * running total tT before the constructor body adds this event's scaled duration. With written
  * durations 1.5 and 1.2, the first two events start at 0 and 1.0 and the third at 1.8. Once the
  * table is built, tT holds the length of one loop.
  */
 private static class PkeEvent{
  public PkeEvent(PkeEventType type,float duration,float x,float y){
   this.duration=duration/EVENTS_TIME_PACE_MULTIPLIER;
   this.type=type;
   this.x=x;
   this.y=y;
   tT+=duration/EVENTS_TIME_PACE_MULTIPLIER;
  }
  public PkeEvent(PkeEventType type,float duration){
   this(type,duration,0,0);
  }
  
  static float tT=0f;
  float startToffset=tT;
  float duration;
  PkeEventType type;
  float x,y;
 }
 
 /**
  * Array order matters because starts accumulate. A moveTo lasts until the next entry's start, and
  * a zero-length nop after a move latches the reached point as the start of the next move. The
  * final entry is never applied; it only gives the one before it an end time.
  */
 final static protected PkeEvent [] pkeEvents={
  new PkeEvent(PkeEventType.moveTo,1.5f,50,50),
  new PkeEvent(PkeEventType.nop,1.2f),

  new PkeEvent(PkeEventType.moveTo,2.0f,20,45),
  new PkeEvent(PkeEventType.nop,2.5f),
  new PkeEvent(PkeEventType.down,0.1f),
  new PkeEvent(PkeEventType.up,0.1f),
  
  new PkeEvent(PkeEventType.moveTo,2.0f,25,65),
  new PkeEvent(PkeEventType.nop,1.7f),
  new PkeEvent(PkeEventType.down,0.1f),
  new PkeEvent(PkeEventType.up,0.1f),

  new PkeEvent(PkeEventType.moveTo,1.1f,35,65),
  new PkeEvent(PkeEventType.nop,0.8f),
  new PkeEvent(PkeEventType.down,0.1f),
  new PkeEvent(PkeEventType.up,0.1f),
  new PkeEvent(PkeEventType.nop,1.0f),
  
  new PkeEvent(PkeEventType.moveTo,1.2f,85,20),
  new PkeEvent(PkeEventType.down,0.0f),
  new PkeEvent(PkeEventType.moveTo,1.7f,65,39),
  new PkeEvent(PkeEventType.nop,0.0f),
  new PkeEvent(PkeEventType.moveTo,2.5f,55,39),
  new PkeEvent(PkeEventType.nop,0.0f),
  new PkeEvent(PkeEventType.moveTo,2.0f,40,39),
  new PkeEvent(PkeEventType.nop,0.0f),
  new PkeEvent(PkeEventType.up,0.0f),
  
  new PkeEvent(PkeEventType.nop,5.0f),
  
  new PkeEvent(PkeEventType.moveTo,1.8f,80,75),
  new PkeEvent(PkeEventType.nop,1.5f),
  new PkeEvent(PkeEventType.down,0.1f),
  new PkeEvent(PkeEventType.up,0.1f),
  new PkeEvent(PkeEventType.nop,1.5f),
  
  new PkeEvent(PkeEventType.moveTo,2.0f,43,50),
  new PkeEvent(PkeEventType.nop,0.5f),
  new PkeEvent(PkeEventType.down,0.1f),
  new PkeEvent(PkeEventType.moveTo,1.7f,82,29),
  new PkeEvent(PkeEventType.nop,0.0f),
  new PkeEvent(PkeEventType.moveTo,1.3f,73,39),
  new PkeEvent(PkeEventType.nop,0.0f),
  new PkeEvent(PkeEventType.moveTo,2.0f,30,55),
  new PkeEvent(PkeEventType.nop,0.0f),
  new PkeEvent(PkeEventType.moveTo,1.0f,20,87),
  new PkeEvent(PkeEventType.nop,0.0f),
  new PkeEvent(PkeEventType.moveTo,1.3f,55,80),
  new PkeEvent(PkeEventType.nop,0.0f),
  new PkeEvent(PkeEventType.moveTo,1.3f,70,80),
  new PkeEvent(PkeEventType.nop,1.0f),
  new PkeEvent(PkeEventType.moveTo,2.0f,55,74),
  new PkeEvent(PkeEventType.nop,0.0f),
  new PkeEvent(PkeEventType.moveTo,2.0f,30,85),
  new PkeEvent(PkeEventType.nop,0.0f),
  new PkeEvent(PkeEventType.up,0.0f),
  
  new PkeEvent(PkeEventType.nop,0.5f),
  new PkeEvent(PkeEventType.moveTo,1.0f,85,80),
  new PkeEvent(PkeEventType.nop,1.5f),
  new PkeEvent(PkeEventType.moveTo,2.8f,75,75),
  new PkeEvent(PkeEventType.nop,0.5f),
  new PkeEvent(PkeEventType.down,0.1f),
  new PkeEvent(PkeEventType.up,0.1f),
  new PkeEvent(PkeEventType.nop,1.5f),
  
  new PkeEvent(PkeEventType.moveTo,3.2f,30,60),
  new PkeEvent(PkeEventType.down,0.1f),
  new PkeEvent(PkeEventType.up,0.1f),
  new PkeEvent(PkeEventType.nop,0.2f),
  new PkeEvent(PkeEventType.down,0.1f),
  new PkeEvent(PkeEventType.up,0.1f),
  new PkeEvent(PkeEventType.nop,0.2f),
  
  new PkeEvent(PkeEventType.moveTo,3.2f,55,60),
  new PkeEvent(PkeEventType.down,0.1f),
  new PkeEvent(PkeEventType.up,0.1f),
  new PkeEvent(PkeEventType.nop,0.2f),
  new PkeEvent(PkeEventType.down,0.1f),
  new PkeEvent(PkeEventType.up,0.1f),
  new PkeEvent(PkeEventType.nop,0.2f),
  
  new PkeEvent(PkeEventType.moveTo,2.2f,79,65),
  new PkeEvent(PkeEventType.down,0.1f),
  new PkeEvent(PkeEventType.up,0.1f),
  new PkeEvent(PkeEventType.nop,0.2f),
  new PkeEvent(PkeEventType.down,0.1f),
  new PkeEvent(PkeEventType.up,0.1f),
  new PkeEvent(PkeEventType.nop,0.2f),
  
  new PkeEvent(PkeEventType.nop,6.0f),
  
 };
 
 /**
  * Pointer position in percent of the projector area. The latched pair is the point where the
  * current move started.
  */
 float pointerXpc=50;
 float pointerYpc=50;
 float pointerXpcLatched=pointerXpc;
 float pointerYpcLatched=pointerYpc;
 boolean bPointerDown=false;

 @Override
 public void postCreate(){
  Gdx.app.log(TAG, "postCreate()");

  // ----------------------------------------------------------------------------------------------
  levelHelp=new LevelHelp();
  // Must come before resetSynteticEvents, which spawns entities into this level.
  levelHelp.publicInternalCreate(nWidth,nHeight);
  
  // Makes simulated time start at zero at creation.
  simulatedTimeZeroOffset=(currentLocalTimeCanvas)*SIMULATED_TIME_PACE_MULTIPLIER;
  simulatedLoopedTimeLoopOffset=0;
  
  resetSynteticEvents();
  // ----------------------------------------------------------------------------------------------  

			levelElement=new GuiElementFramed(
					this,
					layoutSheet,
					2f,
					2f,
					96f,
					96f
					);
			addGuiElement(levelElement);

			guiBackButton=new SimpleButton(
			  this,
			  layoutSheet,
			  100f-15f,
			  2f,
			  13,
			  16,
			  SimpleButton.TYPE.BACK
			  );
			addGuiElement(guiBackButton);
			
			// ----------------------------------------------------------------------------------------------

			{
			 String atlasFileName="TexturePacks/Menus/pack";
			 TextureAtlasManager.openTextureAtlas(atlasFileName);
			 
			 
			 keSpritePointerUp=TextureAtlasManager.createKESprite(atlasFileName,"pointer.up",5,15);
			 keSpritePointerDown=TextureAtlasManager.createKESprite(atlasFileName,"pointer.down",5,15);
			} 
			
			// ----------------------------------------------------------------------------------------------
    MainApplication.getRoom().moveCameraTo(2f, 2, 5f, .0f, 1.1f);
    
    KEMusicManager.setTargetVolume(AppConsts.MUSIC_VOLUME_IN_LEVEL_HELP);
 }
 
 @Override
 protected KESprite getBackgroundSprite(){
  return null;
 }
 
 @Override
 public synchronized void postDestroy(){
  Gdx.app.log(TAG, "postDestroy()");

  // Also undoes the music volume change made in postCreate.
  levelHelp.publicInternalDestroy();
  levelHelp=null;
  
  KEMusicManager.setTargetVolume(AppConsts.MUSIC_VOLUME_IN_MENU);
 }
 
 
 /**
  * Wraps at most one script length per call. When looped time reaches tT, the loop offset grows by
  * tT and resetSynteticEvents respawns entities at the new offset. For a 60-second loop at
  * simulated time 61.2, the offset becomes 60 and looped time 1.2.
  */
 void calculateSimulatedAndLoopedTimes(){
  // Provide time for 'level' context
  simulatedTime=
      currentLocalTimeCanvas
       *SIMULATED_TIME_PACE_MULTIPLIER
      -simulatedTimeZeroOffset
      +TIME_DEBUG_START_OFFSET;
  
  simulatedLoopedTime=simulatedTime-simulatedLoopedTimeLoopOffset;
  if(simulatedLoopedTime>=PkeEvent.tT){
   simulatedLoopedTimeLoopOffset+=PkeEvent.tT;
   simulatedLoopedTime=simulatedTime-simulatedLoopedTimeLoopOffset;
   
   resetSynteticEvents();
  }
 }
 
 @Override
 public void updateAndRender(RemappedBatcher batcher){
  super.updateAndRender(batcher);

  calculateSimulatedAndLoopedTimes();
  
  // -----------------------------------------------------------------------

		 // Clip level data to 1 px less than allocated screen estate

		 Rectangle r=new Rectangle(
		   MainApplication.getRoom().getProjectorScreenX()+1f,
		   MainApplication.getRoom().getProjectorScreenY()+1f,
		   MainApplication.getRoom().getProjectorScreenDX()-2f,
		   MainApplication.getRoom().getProjectorScreenDY()-2f
		   );
		 
		 // Insetting by 1 on each side shrinks each size by 2. This mapping must be closed by
		 // endLastMapping once the level has drawn.
		 batcher.addRelativeMappingTo(r);
  
		 // Update and render the level within the clipped area
   levelHelp.publicInternalUpdateAndRender(batcher,simulatedTime,simulatedTime);
   
			batcher.endLastMapping();


		// -----------------------------------------------------------------------
		
 }
 
  
 @Override
 protected void updateAndRenderPostRoomOverlay(RemappedBatcher batcher){
  // Uses the looped time last computed in calculateSimulatedAndLoopedTimes. The touch state goes
  // to the level before the sprite is drawn.
  generateSynteticPointerEvents();

  // Draw the pointer on top of the room
  KESprite keSpritePointerDown;
		if(bPointerDown){
			keSpritePointerDown=HelpScreen.keSpritePointerDown;
		}else{
   keSpritePointerDown=keSpritePointerUp;
  }

  // The pointer is drawn 15 percent of canvas width wide. On an 800-wide canvas with a 40-pixel
  // sprite, dimWidth is 120 and scale is 3.
  float pointerSizeInAreaPercent = 15.0f;
  float dimWidth=getWidth() * pointerSizeInAreaPercent / 100.0f;
  float scale = dimWidth / keSpritePointerDown.nominalDimensionsInPixels.x;
  keSpritePointerDown.draw(
    batcher,
    getCoordX(pointerXpc),
    getCoordY(pointerYpc),
    scale,
    0.0f,
    true,
    1.0f // alpha
    );
 }
 
 @Override
 public boolean touchDown(int x,int y,int pointer,int button){
  super.touchDown(x,y,pointer,button);
  
  // Reports every touch as handled after super has processed it.
  return true;
 }  
 
 @Override
 public void guiElementCallback(KEGuiElement guiElement,int eventCode){
  if(guiElement==guiBackButton){
   String prevCanvasName=getCanvasManager().getPreviousCanvasName();
   if(prevCanvasName!=null){
    MainApplication.getRoom().doSwitchToRoomScreen(prevCanvasName);
   }
  }
 }

 @Override
 public boolean keyDown(int keycode) {
  
  boolean processed=false;
  
  // Returns true only when a previous canvas exists and the switch is made; otherwise the key is
  // reported as unhandled.
  if(keycode==Keys.BACK||keycode==Keys.ESCAPE){
   String prevCanvasName=getCanvasManager().getPreviousCanvasName();
   if(prevCanvasName!=null){
    MainApplication.getRoom().doSwitchToRoomScreen(prevCanvasName);
    processed=true;
   }
  }
  
  return processed;
 }
 
 /**
  * Called at creation and on every wrap. Entity times are offset by the loop start, so they appear
  * at the same looped-time points each loop. The pointer keeps its current position as the start
  * of the next move instead of jumping back.
  */
 void resetSynteticEvents(){
  
  createNewEntities(simulatedLoopedTimeLoopOffset);
  
  bPointerDown=false;
  pointerXpcLatched=pointerXpc;
  pointerYpcLatched=pointerYpc;
  nNextEventNoToProcess=0;
 }
 
 void generateSynteticPointerEvents(){
  int n=pkeEvents.length;
  int i;
  // Scans from the first unfinished event up to the one before last. Several events can apply in
  // one frame, so a finished move is applied at full fraction before the following nop latches its
  // end point.
  for(i=nNextEventNoToProcess;i<n-1;i++){
   if(simulatedLoopedTime>=pkeEvents[i].startToffset){
    switch(pkeEvents[i].type){
    
    case moveTo:
     // Fraction of the move elapsed, at most 1. With start 2.0, next start 3.0 and time 2.5, this
     // gives 0.5, which is halfway from the latched point to the target.
     float t_pc=Math.min(1f,(simulatedLoopedTime-pkeEvents[i].startToffset)/(pkeEvents[i+1].startToffset-pkeEvents[i].startToffset));
     pointerXpc=pointerXpcLatched+(pkeEvents[i].x-pointerXpcLatched)*t_pc;
     pointerYpc=pointerYpcLatched+(pkeEvents[i].y-pointerYpcLatched)*t_pc;
     break;
     
    case down:
     pointerXpcLatched=pointerXpc;
     pointerYpcLatched=pointerYpc;
     bPointerDown=true;
     break;
    
    case up:
     pointerXpcLatched=pointerXpc;
     pointerYpcLatched=pointerYpc;
     bPointerDown=false;
     break;
    
    case nop:
     pointerXpcLatched=pointerXpc;
     pointerYpcLatched=pointerYpc;
     break;
     
     default:
    }
    
    // The counter advances by one for each finished event; zero-length events finish in the same
    // frame they start.
    if(simulatedLoopedTime>=pkeEvents[i].startToffset+pkeEvents[i].duration){
     nNextEventNoToProcess++;
    }
   }
  }
  
  // Touch state is sent every frame, with percent converted to canvas pixels: 50 percent of a
  // width of 800 is 400.
  if(bPointerDown){
   levelHelp.getWeapons().processTouchDown(
     simulatedTime,
     (int)(pointerXpc/100f*nWidth),
     (int)(pointerYpc/100f*nHeight),
     0,
     0);
  }else{
   levelHelp.getWeapons().processTouchUp(
     simulatedTime,
     (int)(pointerXpc/100f*nWidth),
     (int)(pointerYpc/100f*nHeight),
     0,
     0);
  }
  
 }
 
 /**
  * Fixed 7-second test pattern that ignores the script. At time 10, t is 3, so the pointer sits at
  * 30, 68 and is pressed; after 4.95 a touch up is sent at pixel 200, 200.
  */
 void generateTestingSynteticPointerEvents(float time){
  
  float t;
  
  bPointerDown=false;
  t=time%7f;
  if(t>1.0f&&t<6.5f){
   pointerXpc=10*t;
   pointerYpc=65+1*t;
  }
  if(t>2.95&&t<4.95){
   levelHelp.getWeapons().processTouchDown(time,(int)(pointerXpc/100f*nWidth),(int)(pointerYpc/100f*nHeight),0,0);
   bPointerDown=true;
  }

  if(t>4.95){
   levelHelp.getWeapons().processTouchUp(time,200,200,0,0);
  }
 }
 
 
 /**
  * Maps a percentage of projector-screen width to canvas x: 25 percent of a 400-wide area starting
  * at 100 gives 200.
  */
 protected static float getCoordX(float xpc){
  float x;
  Vector2 renderTargetAreaPos=new Vector2();
  Vector2 renderTargetAreaSize=new Vector2();

  renderTargetAreaPos.x=MainApplication.getRoom().getProjectorScreenX();
  renderTargetAreaSize.x=MainApplication.getRoom().getProjectorScreenDX();
  
  x=renderTargetAreaPos.x+renderTargetAreaSize.x*xpc/100f;
  
  return x;
 }
 protected static float getCoordY(float ypc){
  float y;
  Vector2 renderTargetAreaPos=new Vector2();
  Vector2 renderTargetAreaSize=new Vector2();

  renderTargetAreaPos.y=MainApplication.getRoom().getProjectorScreenY();
  renderTargetAreaSize.y=MainApplication.getRoom().getProjectorScreenDY();
  
  // Y is inverted: 0 percent maps to pos.y plus the height and 100 percent maps to pos.y.
  y=renderTargetAreaPos.y+renderTargetAreaSize.y*(100f-ypc)/100f;
  
  return y;
 }

 
 //----------------------------------------------------------------------------------
 // NOTE: events are scaled-down in duration by EVENTS_TIME_PACE_MULTIPLIER
 protected void createNewEntities(float t){
  new Apc(levelHelp,new GroundHorizontal(true,65,28,-1.5f,500),0f+t);
  new F16Side(levelHelp,new AirHorizontal(false,80,80,50f/3f,500),16f/3f+t);
  
  new PowerUp(levelHelp,80,62,52,16f+t,PowerUp.POWERUP_TYPE.DOUBLE_GATLING);
  
  new Humvee(levelHelp,new GroundHorizontal(false,56,44f/3f,0f,17f),23f+t);
  new Humvee(levelHelp,new GroundHorizontal(false,63,46f/3f,0f,15f),70f/3+t);
  new Humvee(levelHelp,new GroundHorizontal(false,68,16f,0f,13f),71f/3+t);

  new PowerUp(levelHelp,80,62,52,98f/3f+t,PowerUp.POWERUP_TYPE.DOUBLE_MORTAR);

  new Tank(levelHelp,new GroundHorizontal(true,60,32f/3f,0f,8f),
    36.600002f+t);
  new Tank(levelHelp,new GroundHorizontal(true,70,12,0f,11f),
    36.933334f+t);
 }
 //----------------------------------------------------------------------------------
}
