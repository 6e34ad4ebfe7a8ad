/*
 * Draws a slide-projector scene in two passes per frame and animates it from timestamps.
 * updateAndRender derives the room and screen rectangles from the zoom and offsets, advances beam
 * brightness and slide offsets from the supplied time, clears the frame, pushes a scissor over the
 * screen area and draws a white base, slide frames and the old and current slides.
 * updateAndRender2 multiplies the beam and brightness textures over that area, pops the scissor,
 * adds the room on top and optionally the credits. The do* methods only record timestamps and
 * slides against the last localTime, and later frames turn these into motion. create must run
 * first, and the two render calls must be paired in this order because the scissor pushed by the
 * first is popped by the second.
 */
package com.zallaria.app.supersiegesurvival;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.zallaria.ke.CanvasManager;
import com.zallaria.ke.KESound;
import com.zallaria.ke.RemappedBatcher;

/** A slide projector in the game. */
public class SlideProjector {
    // Constants.
    private static final String TAG = SlideProjector.class.getName();

    // Source Texture Constants.
    protected static final int SRC_WIDTH = 512;
    /**
     * Size of both beam pixmaps; also the loop bounds in calculateLightBeamPixmap and the source
     * region drawn in updateAndRender2.
     */
    protected static final int SRC_HEIGHT = 512;
    /**
     * Corner radius of the beam's rounded rectangle, in units of the whole pixmap side (0.1 of 512
     * is about 51 pixels).
     */
    protected static final float CORNER_RATIO = 0.1f;

    // Color Constants.
    protected static final Color AMBIENT_COLOR = new Color(0.25f, 0.25f, 0.25f, 1);
    /**
     * The RGB channels are scaled per pixel by the beam factor, while alpha stays 0.9 everywhere.
     */
    protected static final Color LIGHTBEAM_COLOR = new Color(1.0f, 1.0f, 0.9f, 0.9f);
    protected static final float SLIDES_ALPHA = 0.9f;

    // Slides Animation Length Constants.
    protected static final float SLIDE_SWITCH_TIME = 1.1f;
    /**
     * Each of the three switch phases lasts about 0.367 seconds.
     */
    protected static final float SLIDE_SWITCH_PHASE_TIME = SLIDE_SWITCH_TIME / 3;
    
    // Projector Screen Location Constants.
    protected static final float projectorScreenXPerCent   = 34.08203f;
    protected static final float projectorScreenYPerCent   = 45.507812f;
    protected static final float projectorScreenDXPerCent  = 50.976562f; 
    protected static final float projectorScreenDYPerCent  = 51.07422f; 


    // Data Structures
    private static class Slide {
        public TextureRegion texr;
        public boolean flipX;
        public boolean flipY;
        public Slide(TextureRegion texr, boolean flipX, boolean flipY) {
            this.texr = texr;
            this.flipX = flipX;
            this.flipY = flipY;
        }
    }

    // Attributes.
    protected int nWidth;
    protected int nHeight;
	/**
	 * Used only by handleSwitchingRoomScreen to swap canvases mid-animation.
	 */
	protected CanvasManager canvasManager = null; // Not owned (managed).
    protected Texture room = null;
    protected Texture slideFrame = null;
    protected boolean bUseBrighterBulb = false;
    protected Texture whiteBoxTexture = null;
    protected Pixmap whiteBoxPixmap = null;
    protected Texture lightBeamTexture = null;
    protected Pixmap lightBeamPixmap = null;
    protected Texture lightBeamTextureBrighterBulb = null;
    protected Pixmap lightBeamPixmapBrighterBulb = null;
    protected Texture lightBeamModulatorKTexture = null;
    protected Pixmap lightBeamModulatorKPixmap = null;
    protected Texture lightAmbientTexture = null;
    protected Pixmap lightAmbientPixmap = null;
    protected KESound slideBulbSound;
    protected KESound slideSwitchSound;
    /**
     * Guards create/destroy of the generated textures; both render methods draw nothing while it
     * is false.
     */
    protected boolean rttObjectsCreated = false;
    protected float localTime;
    /**
     * Float.MAX_VALUE means "not triggered", because localTime minus it is negative and the time
     * checks fail.
     */
    protected float aTimePowerUp; // Abbreviation of Absolute Time.
    protected float aTimeBlink;   // Abbreviation of Absolute Time.
    protected float aTimeSlideSwitch; // Abbreviation of Absolute Time.
    protected Slide slideClonedFrozen;
    protected Slide slideOld;
    protected Slide slideCurrent;
    protected float slideProgressOld;     // Vertical offset in projector screen heights, 0.0f is on screen.
    protected float slideProgressCurrent; // Vertical offset in projector screen heights, 0.0f is on screen.
    protected float projectorScreenX;
    protected float projectorScreenY;
    protected float projectorScreenDX;
    protected float projectorScreenDY;
    /**
     * Y1 follows the current slide, Y2 the old slide, and Y3room whichever of them the room is
     * bound to; getProjectorScreenY returns Y3room.
     */
    protected float projectorScreenY1;
    protected float projectorScreenY2;
    protected float projectorScreenY3room;
    private float roomX;
    private float roomY;
    private float roomDX;
    private float roomDY;
    private Rectangle clipBounds;
    protected String newRoomScreenCanvasName;
    /**
     * Set while a room-screen switch is pending so the reported screen Y follows the outgoing
     * slide; cleared once the canvas switch runs.
     */
    private boolean bRoomBoundToOldSlide = false;
    protected CreditsRenderer creditsRenderer = null;
    protected boolean bRenderCredits = false;

    /** CTOR. */
    public SlideProjector(CanvasManager canvasManager) {
        this.canvasManager = canvasManager; // Not owned (managed).

        rttObjectsCreated = false;
    }

    /** Initializes the slide projector and creates textures. */
    public synchronized void create(int nWidth, int nHeight) {
        // Loads the room and frame images with mipmaps and trilinear filtering, builds the
        // generated textures and sounds, then resets all animation state.
        Gdx.app.log(TAG, "create() "+nWidth+"x"+nHeight);

        this.nWidth = nWidth;
        this.nHeight = nHeight;

        this.room = new Texture(Gdx.files.internal("Cutscenes/Room.png"), Pixmap.Format.RGBA8888, true); 
        this.room.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.MipMapLinearLinear); 

        this.slideFrame = new Texture(Gdx.files.internal("Cutscenes/SlideFrame.png"), Pixmap.Format.RGBA8888, true); 
        this.slideFrame.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.MipMapLinearLinear); 

        this.createRTTObjects();

        this.slideBulbSound = KESound.createKESound(Gdx.files.internal("Audio/slide.bulb.ogg"));
        this.slideSwitchSound = KESound.createKESound(Gdx.files.internal("Audio/slide.switch.ogg"));

        this.localTime = 0.0f;
        // With no timestamps set, the beam factor stays 0 until doPowerup, and no slide animation
        // runs.
        this.aTimePowerUp = Float.MAX_VALUE;
        this.aTimeBlink = Float.MAX_VALUE;
        this.aTimeSlideSwitch = Float.MAX_VALUE;
        this.slideOld = null;
        this.slideCurrent = null;
        this.slideClonedFrozen = null;
        // 2.0 lies outside [0, 1), so isNowSwitchingOutOldSlide is false and the first
        // doSwitchToRoomScreen is accepted.
        this.slideProgressOld = 2.0f;
        this.slideProgressCurrent = 0.0f;
        this.bUseBrighterBulb = false;

        this.projectorScreenX = 0;
        this.projectorScreenY = 0;
        this.projectorScreenDX = 0;
        this.projectorScreenDY = 0;
        this.projectorScreenY1 = 0;
        this.projectorScreenY2 = 0;
        // Allocated once and overwritten every frame in updateAndRender.
        this.clipBounds = new Rectangle(0, 0, 0, 0);

        this.newRoomScreenCanvasName = null;

        this.creditsRenderer = new CreditsRenderer();
        this.bRenderCredits = false;
    }

    /** Deinitializes the slide projector and destroys textures. */
    public synchronized void destroy() {
        Gdx.app.log(TAG, "destroy()");

        // Only the frozen clone's texture is disposed here; regions held by slideOld and
        // slideCurrent are not.
        this.room.dispose();
        this.slideFrame.dispose();
        if (this.slideClonedFrozen != null) {
            if (this.slideClonedFrozen.texr != null) {
                this.slideClonedFrozen.texr.getTexture().dispose();
            }
            this.slideClonedFrozen = null;
        }
        this.destroyRTTObjects();
    }

    /** Create render-to-texture driven objects (textures). */
    protected synchronized void createRTTObjects() {
        if (!this.rttObjectsCreated) {
            // The 4x4 solid fills are stretched over the screen, so their size does not matter;
            // the texture is created before the fill, so draw() must upload the filled pixels.
            this.whiteBoxPixmap = new Pixmap(4, 4, Pixmap.Format.RGBA8888);
            this.whiteBoxTexture = new Texture(this.whiteBoxPixmap);
            this.whiteBoxPixmap.setColor(1f, 1f, 1f, 1f);
            this.whiteBoxPixmap.fill();
            this.whiteBoxTexture.draw(this.whiteBoxPixmap, 0, 0);
            this.whiteBoxTexture.bind();

            this.lightBeamPixmap = new Pixmap(SRC_WIDTH, SRC_HEIGHT, Pixmap.Format.RGBA8888);
            this.lightBeamTexture = new Texture(this.lightBeamPixmap);
            // The beam shape is computed once here (512x512 pixels); per-frame brightness changes
            // go through the modulator texture instead.
            this.calculateLightBeamPixmap(this.lightBeamPixmap, false); // Calculate cone the first time and leave it like that, subsequent actions will change its color.
            this.lightBeamTexture.draw(this.lightBeamPixmap, 0, 0);
            this.lightBeamTexture.bind();

            this.lightBeamPixmapBrighterBulb = new Pixmap(SRC_WIDTH, SRC_HEIGHT, Pixmap.Format.RGBA8888);
            // Built from the regular pixmap only for its size and format; the draw() below
            // replaces all of its pixels with the brighter-bulb pixmap of the same size.
            this.lightBeamTextureBrighterBulb = new Texture(this.lightBeamPixmap);
            this.calculateLightBeamPixmap(this.lightBeamPixmapBrighterBulb, true); // Calculate cone the first time and leave it like that, subsequent actions will change its color.
            this.lightBeamTextureBrighterBulb.draw(this.lightBeamPixmapBrighterBulb, 0, 0);
            this.lightBeamTextureBrighterBulb.bind();

            // Starts white and is refilled every frame by modulateLightBeam with the current
            // brightness.
            this.lightBeamModulatorKPixmap = new Pixmap(4, 4, Pixmap.Format.RGBA8888);
            this.lightBeamModulatorKTexture = new Texture(this.lightBeamModulatorKPixmap);
            this.lightBeamModulatorKPixmap.setColor(1f, 1f, 1f, 1f);
            this.lightBeamModulatorKPixmap.fill();
            this.lightBeamModulatorKTexture.draw(this.lightBeamModulatorKPixmap, 0, 0);
            this.lightBeamModulatorKTexture.bind();

            this.lightAmbientPixmap = new Pixmap(4, 4, Pixmap.Format.RGBA8888);
            this.lightAmbientTexture = new Texture(this.lightAmbientPixmap);
            this.lightAmbientPixmap.setColor(AMBIENT_COLOR);
            this.lightAmbientPixmap.fill();
            this.lightAmbientTexture.draw(this.lightAmbientPixmap, 0, 0);
            this.lightAmbientTexture.bind();

            this.rttObjectsCreated = true;
        }
    }

    /** Destroy render-to-texture driven objects (textures). */
    protected synchronized void destroyRTTObjects() {
        // Disposes every pixmap and texture from createRTTObjects and clears the flag, so a second
        // call does nothing.
        if (this.rttObjectsCreated) {
            this.whiteBoxPixmap.dispose();
            this.whiteBoxTexture.dispose();

            this.lightBeamPixmap.dispose();
            this.lightBeamTexture.dispose();

            this.lightBeamPixmapBrighterBulb.dispose();
            this.lightBeamTextureBrighterBulb.dispose();

            this.lightBeamModulatorKPixmap.dispose();
            this.lightBeamModulatorKTexture.dispose();

            this.lightAmbientPixmap.dispose();
            this.lightAmbientTexture.dispose();

            this.rttObjectsCreated = false;
        }
    }

    /** Updates and renders the slide projector screen and slides (first pass, leaves scissors pushed). */
    public void updateAndRender(
            RemappedBatcher batcher, 
            float localTimeIn,
            float xOffsetPercent, float yOffsetPercent,
            float roomZoomFactor
    ) {
        if (this.rttObjectsCreated) {
            this.localTime = localTimeIn;
            // Example: nWidth 800, zoom 2, xOffsetPercent 10 gives roomDX 1600 and roomX = 400 -
            // 800 + 160 = -240; nWidth/2 uses integer division.
            roomDX = this.nWidth * roomZoomFactor;
            roomDY = this.nHeight * roomZoomFactor;
            roomX = this.nWidth/2 - roomDX/2 + (xOffsetPercent*roomZoomFactor*nWidth)/100.0f;
            roomY = this.nHeight/2 - roomDY/2 + (yOffsetPercent*roomZoomFactor*nHeight)/100.0f;
            projectorScreenDX = roomDX*projectorScreenDXPerCent/100.0f;
            projectorScreenDY = roomDY*projectorScreenDYPerCent/100.0f;
            projectorScreenX  = roomX + roomDX*projectorScreenXPerCent/100.0f;
            projectorScreenY  = roomY + roomDY*projectorScreenYPerCent/100.0f;
            // Each slide is shifted by its progress in whole screen heights, e.g. progress -1
            // moves it one full screen height below the screen's Y.
            projectorScreenY1 = roomY + roomDY*projectorScreenYPerCent/100.0f + slideProgressCurrent*projectorScreenDY;
            projectorScreenY2 = roomY + roomDY*projectorScreenYPerCent/100.0f + slideProgressOld*projectorScreenDY;
            if (bRoomBoundToOldSlide) {
                projectorScreenY3room = roomY + roomDY*projectorScreenYPerCent/100.0f + slideProgressOld*projectorScreenDY;
            } else {
                projectorScreenY3room = roomY + roomDY*projectorScreenYPerCent/100.0f + slideProgressCurrent*projectorScreenDY;
            }

            // Modulate beam and slides to current state.
            this.modulateLightBeam(this.localTime);
            this.modulateOldAndCurrentSlide(this.localTime);

            // Enable blending.
            batcher.enableBlending();

            // Clear the screen.
            Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

            // Clipped drawing on the projector screen area.
            clipBounds.x = projectorScreenX + 1.0f; clipBounds.y = projectorScreenY + 1.0f; 
            clipBounds.width = projectorScreenDX - 2.0f; clipBounds.height = projectorScreenDY - 2.0f;
            ScissorStack.pushScissors(clipBounds);

            // ONE/ZERO copies the white box over whatever is there, giving a fully white base that
            // the beam later darkens.
            batcher.setBlendFunction(GL20.GL_ONE, GL20.GL_ZERO);
            batcher.draw(this.whiteBoxTexture, this.projectorScreenX, this.projectorScreenY, this.projectorScreenDX, this.projectorScreenDY);
            batcher.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

            // Frames for the old and the current position are drawn before the slides so the slide
            // images sit on top of them.
            batcher.draw(
                this.slideFrame, 
                this.projectorScreenX, this.projectorScreenY2, 
                this.projectorScreenDX, this.projectorScreenDY, 
                0, 0, 
                this.slideFrame.getWidth(), this.slideFrame.getHeight(), 
                false, false);

    		batcher.draw(
                this.slideFrame, 
                this.projectorScreenX, this.projectorScreenY1, 
                this.projectorScreenDX, this.projectorScreenDY, 
                0, 0, 
                this.slideFrame.getWidth(), this.slideFrame.getHeight(), 
                false, false);

            // A null slide or region is skipped, e.g. slideCurrent is null during a switch to a
            // room screen.
            if (this.slideOld != null && this.slideOld.texr != null) {
                if (this.slideOld.flipX || this.slideOld.flipY) {
                    Gdx.app.error(TAG, "updateAndRender: PAF's workaround, flipX /flipY not supported");
                }
                batcher.draw(
                        this.slideOld.texr,
                        this.projectorScreenX, this.projectorScreenY2,
                        this.projectorScreenDX, this.projectorScreenDY);
		    }        
            if (this.slideCurrent != null && this.slideCurrent.texr != null) {
                if (this.slideCurrent.flipX || this.slideCurrent.flipY) {
                    Gdx.app.error(TAG, "updateAndRender: PAF's workaround, flipX /flipY not supported");
                }
                batcher.draw(
                        this.slideCurrent.texr,
                        this.projectorScreenX, this.projectorScreenY1,
                        this.projectorScreenDX, this.projectorScreenDY);
		    } 
        }
    }

    /** Renders the light beam, the room and the credits (second pass, pops scissors). */
    public void updateAndRender2(
            RemappedBatcher batcher, 
            float localTime,
            float xOffsetPercent, float yOffsetPercent,
            float roomZoomFactor
    ) {
        if (this.rttObjectsCreated) {
            // Blit in the light beam and its slide-in slide animation (over the screen).
            batcher.setBlendFunction(GL20.GL_ZERO, GL20.GL_SRC_COLOR);
            batcher.draw( // Light beam.
                this.bUseBrighterBulb ? this.lightBeamTextureBrighterBulb : this.lightBeamTexture,
                this.projectorScreenX, this.projectorScreenY, 
                this.projectorScreenDX, this.projectorScreenDY, 
                0, 0, SRC_WIDTH, SRC_HEIGHT, 
                false, false);
            batcher.setBlendFunction(GL20.GL_ZERO, GL20.GL_SRC_COLOR);
            batcher.draw(
                this.lightBeamModulatorKTexture,
                this.projectorScreenX, this.projectorScreenY, 
                this.projectorScreenDX, this.projectorScreenDY, 
                0, 0, SRC_WIDTH, SRC_HEIGHT, 
                false, false);
            // This frame is drawn with the multiplicative blend still active, so it darkens the
            // current slide area rather than being painted over it.
            batcher.draw(
                this.slideFrame, 
                this.projectorScreenX, this.projectorScreenY1, 
                this.projectorScreenDX, this.projectorScreenDY, 
                0, 0, 
                this.slideFrame.getWidth(), this.slideFrame.getHeight(), 
                false, false);

            // End clipped drawing on the projector screen area.
            ScissorStack.popScissors();

            // Finally, blit in the room over it all (in the foreground).
            // This creates the effect that the light is in front of the room's walls.
            batcher.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE);
            batcher.draw(this.room, roomX, roomY, roomDX, roomDY);
            batcher.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

            if (bRenderCredits) {
                // Credits are drawn over the left half of the view, from the origin to nWidth/2 by
                // nHeight.
                this.creditsRenderer.updateAndRender(
                    batcher, 
                    localTime, 
                    0,        0, 
                    nWidth/2, nHeight);
            }
        }
    }

    /** Enables/disables turning on credits rendering into the slide-show. */
    public void setRenderCredits(boolean renderingOn) {
        // Resetting on every toggle makes the credits restart from their start when enabled again.
        this.bRenderCredits = renderingOn;
        this.creditsRenderer.resetState();
    }

    /** Calculates the conic area of light with diffused brightness. */
    private void calculateLightBeamPixmap(Pixmap lightBeamPixmap, boolean bBrighterBulb) {
    	// xr and yr map pixels to [-0.5, 0.5), centered; the loops use SRC_WIDTH/SRC_HEIGHT while
    	// the normalization uses the pixmap size, and both are 512 here.
    	float fDX = lightBeamPixmap.getWidth();
    	float fDY = lightBeamPixmap.getHeight();
        Color c = new Color();
        for (float x = 0;x<SRC_WIDTH;x++) {
        	for (float y = 0;y<SRC_HEIGHT;y++) {
        		float xr = (x - fDX/2.0f)/fDX; 
        		float yr = (y - fDY/2.0f)/fDY;

        		float xrl = xr;
        		float yrl = yr;
        		
        		// Dividing by 1.8 on the right half stretches the falloff rightwards; the
        		// lower-right quadrant is further widened vertically as x grows.
        		if (xrl > 0.0f) {    
        			xrl /= 1.8;
        		}
        		if (xrl > 0.0f && yr > 0.0f) {
        			yrl /= (1.0+0.7*xrl);
        		}
        		
        		// sqrt(pow(r, 4)) equals r squared, and the two squarings raise the result to the
        		// 8th power: kf = (1 - r^2)^8. At r = 0.5 this is 0.75^8 ≈ 0.100, times 0.8 ≈
        		// 0.080.
        		float kf = 1.0f - (float)Math.sqrt((float)Math.pow((float)Math.sqrt(xrl*xrl+yrl*yrl), 4.0f));
        		kf = kf*kf*kf*kf;
        		kf = kf*kf;
        		kf *= (bBrighterBulb ? 0.9f : 0.8f);
                
                // A second glow centered at x = fDX/1.8 (about 284 px) adds (1 - d^(1/4))/2: 0.5
                // at its center and 0.25 at d = 0.0625.
                float xr2 = (x - fDX/(1.8f))/fDX;
        		float yr2 = (y - fDY/2.0f)/fDY;
        		float gf = (float)Math.sqrt(xr2*xr2+yr2*yr2);
        		gf = (float)Math.sqrt((float)Math.sqrt(gf));
        		gf = (1.0f - gf)/2.0f;
        		kf += gf;
        		
        		// Pixels outside the rounded rectangle get no light, and pixels within 0.05 of its
        		// edge fade linearly, e.g. distance -0.025 halves kf.
        		float edgeDistance = calculateEdgeDistance(xr, yr, CORNER_RATIO);
        		if (edgeDistance >= 0.0f) {
        			kf = 0.0f;
        		} else if (edgeDistance > -0.05f) {
        			kf = kf*(-edgeDistance/0.05f);
        		}

        		// The square root lifts dim values, e.g. 0.25 becomes 0.5.
        		if (bBrighterBulb) {
        			kf = (float)Math.sqrt(kf);
        		}

        		if (kf < 0.0f) kf = 0.0f;
            	if (kf > 1.0f) kf = 1.0f;

                c.r = LIGHTBEAM_COLOR.r * kf;
                c.g = LIGHTBEAM_COLOR.g * kf;
                c.b = LIGHTBEAM_COLOR.b * kf;
                c.a = LIGHTBEAM_COLOR.a;
                lightBeamPixmap.setColor(c);
         		lightBeamPixmap.drawPixel((int)x,(int)y);
        	}
        }
    }

    /** Calculates the signed distance from the edges (negative means inside). */
    private float calculateEdgeDistance(float xr, float yr, float cornerRatio) {
    	float edgeDistance;
    	if (xr < -0.5f+cornerRatio && yr < -0.5f+cornerRatio) {
        		float xrd = (-0.5f+cornerRatio - xr);
        		float yrd = (-0.5f+cornerRatio - yr);
        		edgeDistance = (float)Math.sqrt(xrd*xrd + yrd*yrd) - cornerRatio;
        } else if (xr > 0.5f-cornerRatio && yr < -0.5f+cornerRatio) {
        		float xrd = (xr - (0.5f-cornerRatio));
        		float yrd = (-0.5f+cornerRatio - yr);
        		edgeDistance = (float)Math.sqrt(xrd*xrd + yrd*yrd) - cornerRatio;
        } else if (xr < -0.5f+cornerRatio && yr > 0.5f-cornerRatio) {
        		float xrd = (-0.5f+cornerRatio - xr);
        		float yrd = (yr - (0.5f-cornerRatio));
        		edgeDistance = (float)Math.sqrt(xrd*xrd + yrd*yrd) - cornerRatio;
        } else if (xr > 0.5f-cornerRatio && yr > 0.5f-cornerRatio) {
        		float xrd = (xr - (0.5f-cornerRatio));
        		float yrd = (yr - (0.5f-cornerRatio));
        		edgeDistance = (float)Math.sqrt(xrd*xrd + yrd*yrd) - cornerRatio;
        } else if (xr < -0.5f+cornerRatio) {
			edgeDistance = -0.5f - xr;
        } else if (yr < -0.5f+cornerRatio) {
			edgeDistance = -0.5f - yr;
        } else if (xr > 0.5f-cornerRatio) {
			edgeDistance = -0.5f + xr;
        } else if (yr > 0.5f-cornerRatio) {
			edgeDistance = -0.5f + yr;
        } else {
        		edgeDistance = -100.0f;
        }
    	return edgeDistance;
    }

    /** Modulate the light beam by rewriting the pixmap of the modulatorK. */
    protected void modulateLightBeam(float localTime) {
        // k ramps as sqrt(10*dt) and reaches 1 at 0.1 s after power-up (dt = 0.025 gives 0.5).
        // While a blink is active, random noise replaces it.
        float k = 0.0f;
    	// Apply power-up effect: square root based.
    	float dtpu = localTime - this.aTimePowerUp;
    	if (dtpu > 0.0f) {
	    	k = (float)Math.sqrt(10.0f*dtpu);
    	}
    
    	// Apply blink effect: random noise from 0 to 1 for 1.4 seconds.
    	float dtbl = localTime - this.aTimeBlink;
    	if (dtbl > 0.0f && dtbl < 1.4f) {
            k = MathUtils.random();
    	}

        if (k > 1.0f) k = 1.0f;
        if (k < 0.0f) k = 0.0f;

        // Apply modulation in pixmap and upload to modulation texture.
        lightBeamModulatorKPixmap.setColor(k, k, k, 1);
        lightBeamModulatorKPixmap.fill();
        lightBeamModulatorKTexture.draw(lightBeamModulatorKPixmap, 0, 0);
        lightBeamModulatorKTexture.bind();        
    }

    /** Modulate old and current slide to proper projector screen Y location. */
    protected void modulateOldAndCurrentSlide(float localTime) {
    	// With no switch triggered, dt is negative and the progress values keep what create or the
    	// do* methods set. Otherwise the three phases run and, from 1.1 s on, every frame pins old
    	// at 1.1 and current at 0.
    	float dt = localTime - this.aTimeSlideSwitch;
        if (dt >= 0.0f) {
           	if (dt < SLIDE_SWITCH_PHASE_TIME) {
    			// Phase 1: the old slide slides out from 0 to 1 screen heights while the current
    			// one waits one screen height below.
    			this.slideProgressOld = dt/SLIDE_SWITCH_PHASE_TIME;
    			this.slideProgressCurrent = -1.0f;
    		} else if (dt < 2.0f*SLIDE_SWITCH_PHASE_TIME) {
                // Called on every phase-2 frame, but it acts only once because it clears the
                // pending name.
                this.handleSwitchingRoomScreen();
    			this.slideProgressOld = 1.1f;
    			// t is measured from the end of phase 1, so it runs from 1 to 2 here and from 2 to
    			// 3 in the next phase; at t = 1 this gives -0.5.
    			float t = (dt -     SLIDE_SWITCH_PHASE_TIME)/SLIDE_SWITCH_PHASE_TIME;
    			this.slideProgressCurrent = (t-1.0f)*(-0.5f)*(t-1.0f) -0.5f;
    		} else if (dt < 3.0f*SLIDE_SWITCH_PHASE_TIME) { 
    			this.slideProgressOld = 1.1f;
    			float t = (dt -     SLIDE_SWITCH_PHASE_TIME)/SLIDE_SWITCH_PHASE_TIME;
    			this.slideProgressCurrent = (t-2.0f)*(-0.5f)*(t-2.0f);
    		} else {
    			this.slideProgressOld = 1.1f;
    			this.slideProgressCurrent = 0.0f;
    		}
        }
    }

    /**
     * Switches to the pending canvas at once, then clears the name and unbinds the room so
     * getProjectorScreenY follows the current slide again.
     */
    protected void handleSwitchingRoomScreen() {
        if (newRoomScreenCanvasName != null) {
            this.canvasManager.switchCanvas(newRoomScreenCanvasName, CanvasManager.CanvasTransition.CT_IMMEDIATE, 0.0f);
            newRoomScreenCanvasName = null;
            bRoomBoundToOldSlide = false;
        }
    }

    /** Timestamps the powerup. */
    public synchronized void doPowerup() {
        // Uses localTime from the last updateAndRender, so the ramp starts on the next rendered
        // frame.
        this.aTimePowerUp = this.localTime;
    }

    /** Forced-powerup (instant). */
    public synchronized void doPowerupInstantNoEffects() {
        this.aTimePowerUp = this.localTime - 100.0f; // Both delayed and blink effects are not visible.
    }

    /** Perform a blink. */
    public synchronized void doBlink() {
    	// Ignored until the projector is powered up, since an unset aTimePowerUp of
    	// Float.MAX_VALUE is never below localTime.
    	if (this.aTimePowerUp < this.localTime) {
	    	this.slideBulbSound.play();
	    	this.aTimeBlink = this.localTime;
    	}
    }

    /** Powers-down the slide projector. */
    public synchronized void doPowerDown() {
        // The beam factor returns to 0 on the next frame, and both slides are cleared so nothing
        // is drawn.
        this.aTimePowerUp = Float.MAX_VALUE;
        this.slideOld = null;
        this.slideCurrent = null;
    }

    /**
     * Unlike doSwitchToRoomScreen this is not blocked during an ongoing switch; it restarts the
     * animation and demotes the current slide to old.
     */
    public synchronized void doSwitchSlide(TextureRegion newSlide, boolean flipX, boolean flipY) {
       	slideSwitchSound.play();
       	this.aTimeSlideSwitch = this.localTime;
       	this.slideOld = this.slideCurrent;
       	this.slideCurrent = new Slide(newSlide, flipX, flipY);
    	this.slideProgressOld = 0.0f;
    	this.slideProgressCurrent = -1.0f;
    }

    public synchronized void doSwitchToRoomScreen(String roomScreenCanvasName) {
        // Ignored while the old slide is still sliding out, so the pending canvas name cannot be
        // overwritten mid-phase 1.
        if (!isNowSwitchingOutOldSlide()) {
            slideSwitchSound.play();
            this.aTimeSlideSwitch = this.localTime;
            this.slideOld = this.slideCurrent;
            this.slideCurrent = null;
            this.slideProgressOld = 0.0f;
            this.slideProgressCurrent = -1.0f;
            newRoomScreenCanvasName = roomScreenCanvasName;
            bRoomBoundToOldSlide = true;
        }
    }

    /**
     * True from a switch call (progress 0) until phase 1 ends (progress reaches 1).
     */
    protected synchronized boolean isNowSwitchingOutOldSlide() {
        return (slideProgressOld >= 0) && (slideProgressOld < 1.0f);
    }

    public synchronized void doUseBrighterBulb(boolean bUseBrighterBulb) {
        this.bUseBrighterBulb = bUseBrighterBulb;
    }

    public float getProjectorScreenX() {
    	return this.projectorScreenX;
    }
    
    /**
     * Returns the room-bound Y, not projectorScreenY, so during a room-screen switch it follows
     * the outgoing slide.
     */
    public float getProjectorScreenY() {
    	return this.projectorScreenY3room;
    }

    public float getProjectorScreenDX() {
    	return this.projectorScreenDX;
    }

    public float getProjectorScreenDY() {
    	return this.projectorScreenDY;
    }

    /**
     * Frees the generated textures, so rendering draws nothing until appResuming; the old slide is
     * dropped but the current one is kept.
     */
    public void appPausing() {
        this.destroyRTTObjects();
        this.slideOld = null;
    }

    /**
     * Recreates the generated textures, recomputing both beam pixmaps pixel by pixel.
     */
    public void appResuming() {
        this.createRTTObjects();
    }
}
