/*
 * Base for menu canvases that show the shared game room. Each frame the room draws itself, then
 * the GUI layout and an optional background sprite are fitted to the room's projector-screen
 * rectangle. After the GUI elements, the room's second pass and a subclass overlay are drawn on
 * top. Lifecycle calls log and forward to empty post* hooks. create builds the layout sheet before
 * calling postCreate, so subclasses can place elements on it.
 */
package com.zallaria.app.supersiegesurvival.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.zallaria.app.supersiegesurvival.MainApplication;
import com.zallaria.ke.Canvas;
import com.zallaria.ke.CanvasManager;
import com.zallaria.ke.KEGuiLayout;
import com.zallaria.ke.KESprite;
import com.zallaria.ke.RemappedBatcher;

public abstract class AbstractRoomScreen extends Canvas {

 static final private String TAG = AbstractRoomScreen.class.getName();

 protected KEGuiLayout layoutSheet=null;
 
 /**
  * Reset on every create, so the room's one-time powerup and bulb setup runs again on the first
  * GUI frame after each creation.
  */
 protected boolean roomConfigured=false;

 public AbstractRoomScreen(CanvasManager canvasManager, String canvasName) {
  super(canvasManager,canvasName);
 }
 
 
 @Override
 // method used to load resources (e.g. images) *after* OpenGL context is created
 public synchronized void create(){
  Gdx.app.log(TAG, "create()");

  layoutSheet = new KEGuiLayout(new Vector2(0,0),new Vector2(150,100),new Vector2(getWidth(),getHeight()));
  
  postCreate();
  
  // Cleared after postCreate, so a subclass hook cannot skip the room setup by setting the flag
  // itself.
  roomConfigured=false;
 }

 @Override
 public synchronized void pause(){
  Gdx.app.log(TAG, "pause()");
  
  postPause();
 }

 @Override
 public synchronized void resume(){
  Gdx.app.log(TAG, "resume()");
  
  postResume();
 }

 @Override
 public synchronized void destroy(){
  Gdx.app.log(TAG, "destroy()");
  
  postDestroy();
 }
 
 public void postCreate(){
  
 }
 
 public void postPause(){
  
 }

 public void postResume(){
  
 }

 public void postDestroy(){
  
 }

 @Override
 public void allowProcessingInput(){
  Gdx.app.log(TAG,"allowProcessingInput()");
 }

 @Override
 public void disallowProcessingInput(){
  Gdx.app.log(TAG,"disallowProcessingInput()");
 }

 @Override
 public void updateAndRender(RemappedBatcher batcher){

  MainApplication.getRoom().updateAndRender(batcher,currentLocalTimeCanvas);
  
  // That's how far the room is currently done on canvas mapping
  Vector2 renderTargetAreaPos=new Vector2();
  Vector2 renderTargetAreaSize=new Vector2();

  renderTargetAreaPos.x=MainApplication.getRoom().getProjectorScreenX();
  renderTargetAreaPos.y=MainApplication.getRoom().getProjectorScreenY();
  renderTargetAreaSize.x=MainApplication.getRoom().getProjectorScreenDX();
  renderTargetAreaSize.y=MainApplication.getRoom().getProjectorScreenDY();

  // Keeps GUI placement matched to where the room currently puts its projector screen, so elements
  // follow it if it moves or resizes.
  layoutSheet.updateRenderTargetAreaPlacementWithinUIArea(
    renderTargetAreaPos,
    renderTargetAreaSize
    );
  
  if(getBackgroundSprite()!=null){
   float scaleX=0;
   float scaleY=0;

   // Stretches the sprite to fill the area exactly. A 600-wide area over a 300-pixel sprite gives
   // scaleX 2. The axes scale separately, so aspect ratio is not kept.
   scaleX=renderTargetAreaSize.x/getBackgroundSprite().nominalDimensionsInPixels.x;
   scaleY=renderTargetAreaSize.y/getBackgroundSprite().nominalDimensionsInPixels.y;

   getBackgroundSprite().draw(
     batcher,
     renderTargetAreaPos.x,
     renderTargetAreaPos.y,
     
     scaleX,
     scaleY,
     
     0,
     true,
     1.0f
     );
  }
  
 }

 @Override
 public void updateAndRenderGuiElements(RemappedBatcher batcher){
  super.updateAndRenderGuiElements(batcher);

  if(roomConfigured==false){
   MainApplication.getRoom().doPowerupInstantNoEffects();
   MainApplication.getRoom().doUseBrighterBulb(true);
   roomConfigured=true;
  }

  // Runs after super drew the GUI elements, so the room's second pass lands over them, and the
  // overlay hook draws last of all.
  MainApplication.getRoom().updateAndRender2(batcher,currentLocalTimeCanvas);

  updateAndRenderPostRoomOverlay(batcher);
 }
 
 protected void updateAndRenderPostRoomOverlay(RemappedBatcher batcher){
  
 }

 abstract protected KESprite getBackgroundSprite();
 
}
