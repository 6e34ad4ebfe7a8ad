package com.zallaria.ke;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

import java.util.ArrayList;

// When working with tables the use of scene2D is helpful for the sizing, 
//  but it is cumbersome to move/scale the stored display elements around
//  when they are in the space associated with a table.
//  This provide a class which extends SpriteBatch to allow the entities' 
//  draw calls to be translated (moved and scaled) to some mapped location 
//  and also clipped within that.
// These translations can be stacked, and will be reversed when popped off. 
// Keeps track of its current and parent mapping (if applicable)
public class RemappedBatcher extends SpriteBatch {
	
	private static final String TAG = RemappedBatcher.class.getName();
	
    /**
     * Canvas size that every percentage refers to as 100%. Zero here makes the float percentages
     * Infinity or NaN.
     */
    protected float width;
    protected float height;

    // Mapping consists of X,Y,DX,DY values as a percentage of the 
    //  current value (note max is 100% width and height of screen) 

    class MappingEntry {
    	/**
    	 * Fields are percentages of the parent mapping's area, not of the screen.
    	 */
    	float x_pc;
    	float y_pc;
    	float dx_pc;
    	float dy_pc;
    	MappingEntry (float x_pc, float y_pc, float dx_pc, float dy_pc) {
    		this.x_pc = x_pc;
    		this.y_pc = y_pc;
    		this.dx_pc = dx_pc;
    		this.dy_pc = dy_pc;
    	}
    };

    protected ArrayList<MappingEntry> mappings;

    /**
     * Holds the return value of pushScissors, so a clip libGDX refused is never popped and the
     * scissor stack stays balanced.
     */
    protected boolean bScissorsPushed = false; // tracking whether scissors pushed or not
    protected boolean bCurrentlyRemapped = false; // set when we have some mapping
	protected MappingEntry currentCombinedMapping;
    protected Rectangle currentRemappedArea;

    // ------------------------------------------------------------------------
    //  Constructor
    // ------------------------------------------------------------------------
    public RemappedBatcher (int nWidth, int nHeight) {
        // Initialise base class
        super();
        //
		Gdx.app.log (TAG, "RemappedBatcher() : constructor ("+nWidth+" x "+nHeight+")");
    	//
    	// Instantiate
        mappings = new ArrayList<MappingEntry>(10);
        // Identity mapping, meaning the full canvas. It is reused and overwritten on every
        // recalculation.
        currentCombinedMapping = new MappingEntry(0,0,100,100);
        //
    	width = nWidth;
    	height = nHeight;
    	
        //
        // Initialise to default render area
        //
        currentRemappedArea = new Rectangle(0,0,nWidth, nHeight);
		//
		// Default no scissors pushed / default no mapping
		bScissorsPushed = false;
		bCurrentlyRemapped = false;
    } 
    
    // ------------------------------------------------------------------------
    // 
    // ------------------------------------------------------------------------
    // Add a mapping in absolute terms (ie relative to the full canvas)
    public synchronized void addRelativeMappingTo (Rectangle r) {
        addRelativeMappingTo(r.x, r.y, r.width, r.height);
    } 
        
    // Add a mapping in absolute terms (ie relative to the full canvas)
    public synchronized void addRelativeMappingTo (
        float x, 
        float y, 
        float dx, 
        float dy) {
		// Get % translations
		float x_pc  = x  * 100.0f / width;
		// Absolute canvas units become percentages of the whole canvas. They are then applied
		// inside any mapping already on the stack.
		float y_pc  = y  * 100.0f / height;
		float dx_pc = dx * 100.0f / width;
		float dy_pc = dy * 100.0f / height;
		//
		addRelativeMappingTo_pc(x_pc, y_pc, dx_pc, dy_pc);	 
    } 
    
    // Add a mapping in percentage terms
    public synchronized void addRelativeMappingTo_pc (
            float x_pc, 
            float y_pc, 
            float dx_pc, 
            float dy_pc) {
		// Push remap settings and update scissors
		mappings.add(new MappingEntry(x_pc, y_pc, dx_pc, dy_pc));
		//
		recalculateAndUpdateScissors();
    } 
    
    //
    // Pop (delete) the last mapping and update scissors
    // 
    public synchronized void endLastMapping() {
    	// An unbalanced end only logs an error and leaves the stack and scissors unchanged.
    	if (mappings.size()>0) {
    		mappings.remove(mappings.size()-1);
    		recalculateAndUpdateScissors();
    	} else {
    		Gdx.app.error(TAG, "endLastMapping() - called while no mapping");
    	}
    }
    
    // ------------------------------------------------------------------------
    //  Special getters
    // ------------------------------------------------------------------------

    public synchronized boolean isCurrentlyRemapped() {
        return bCurrentlyRemapped;
    }
    
    // ------------------------------------------------------------------------
    //  Translate coordinates from scaled/moved (used by targets being drawn) 
    //  to actual screen coords for scissors operations
    // ------------------------------------------------------------------------
    public synchronized float translateX (float x) {
        // Maps a canvas coordinate into the current area. Example: canvas width 800, area x=100
        // and width=400, so x=200 gives 100 + 400*200/800 = 200.
        return currentRemappedArea.x + currentRemappedArea.width * x / width;
    }

    public synchronized float translateY (float y) {
        return currentRemappedArea.y + currentRemappedArea.height * y / height;
    }

    public synchronized float translateDX (float dx) {
        // Sizes are only scaled, not offset, so 800 wide maps to the area width.
        return currentRemappedArea.width * dx / width;
    }

    public synchronized float translateDY (float dy) {
        return currentRemappedArea.height * dy / height;
    }

    // ------------------------------------------------------------------------
    //  Print
    // ------------------------------------------------------------------------
    public String toString() {
        return "("+super.toString()+") RemappedBatcher: recalculateAndUpdateScissors(): "+
    		   "bCurrentlyRemapped="+ bCurrentlyRemapped+", "+
    		   "("+currentRemappedArea+")";
    } 


    // ------------------------------------------------------------------------
    // 
    // ------------------------------------------------------------------------

    protected void recalculateAndUpdateScissors(){
        //-------------------------------------------------------------------- 
        // If the scissors are pushed then must first reset rendering and restore scissor stack
        //-------------------------------------------------------------------- 
        if (bScissorsPushed){
            // Flush before popping so sprites already batched are drawn with the old clip still
            // active.
            flush();
            ScissorStack.popScissors();
            //
            bScissorsPushed = false;
        }

        //-------------------------------------------------------------------- 
        // Recalculate current remapped area
        //-------------------------------------------------------------------- 
        currentCombinedMapping.x_pc = 0;
        currentCombinedMapping.y_pc = 0;
        currentCombinedMapping.dx_pc = 100;
        currentCombinedMapping.dy_pc = 100;
        //
        currentRemappedArea.x = 0;
        currentRemappedArea.y = 0;
        currentRemappedArea.width = width;
        currentRemappedArea.height = height;
        if (mappings.size()>0){
			for (int i=0; i<mappings.size(); i++){
            	MappingEntry m = mappings.get(i);
            	// Origin offsets use the size accumulated so far, so they must be updated before
            	// dx/dy shrink. Example: outer (10,10,50,50) then inner (20,20,50,50) gives x_pc =
            	// 10 + 20*50/100 = 20 and dx_pc = 100*0.5*0.5 = 25.
            	currentCombinedMapping.x_pc  += m.x_pc  * currentCombinedMapping.dx_pc / 100;
            	currentCombinedMapping.y_pc  += m.y_pc  * currentCombinedMapping.dy_pc / 100;
            	currentCombinedMapping.dx_pc *= m.dx_pc / 100;
            	currentCombinedMapping.dy_pc *= m.dy_pc / 100;
            }
            //
    		currentRemappedArea.x      = width  * currentCombinedMapping.x_pc / 100; 
    		// Example: canvas 800 wide with x_pc 20 and dx_pc 25 gives area x=160 and width=200.
    		currentRemappedArea.y      = height * currentCombinedMapping.y_pc / 100;
    		currentRemappedArea.width  = width  * currentCombinedMapping.dx_pc / 100;
    		currentRemappedArea.height = height * currentCombinedMapping.dy_pc / 100;
        }
        
        //-------------------------------------------------------------------- 
        // If we have a new mapping to be active then do needful
        //-------------------------------------------------------------------- 
        if (mappings.size()>0){
            // Reset rendering - inner sprites may have been rendered into old scissor bounds...
            flush();
            // Set new remapped area for all inner sprites
            bScissorsPushed = ScissorStack.pushScissors(new Rectangle(currentRemappedArea));
            //
            bCurrentlyRemapped = true;
        } else {
            // With an empty stack no scissor is pushed, so drawing is unclipped on the full
            // canvas.
            bCurrentlyRemapped = false;
        }
    } 
}
