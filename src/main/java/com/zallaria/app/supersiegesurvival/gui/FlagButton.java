package com.zallaria.app.supersiegesurvival.gui;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.zallaria.app.supersiegesurvival.player.Player;
import com.zallaria.ke.Canvas;
import com.zallaria.ke.FontsManager;
import com.zallaria.ke.KEGuiLayout;
import com.zallaria.ke.KESprite;
import com.zallaria.ke.RemappedBatcher;

/**
 * Flag selection combo. Collapsed, it shows the player's current flag inside the frame. Expanded,
 * it shows a scrollable grid of all flags, DROP_DOWN_COLUMNS wide, with DROP_DOWN_VISIBLE_ROWS
 * rows fitting the drop down area. Picking a flag stores its name as the player's country.
 */
public class FlagButton extends GuiElementFramed {

    private final static String TAG = FlagButton.class.getName();
    /**
     * In seconds. A touch that was dragged still counts as a tap if it is released within this
     * time and within MAX_TAP_DISTANCE_IN_SCREEN_PERCENT.
     */
    protected static final float MAX_TAP_TIME = 0.2f;
    // a touch that moved by up to this distance (sum of the x and y deltas) still counts as a tap
    protected static final float MAX_TAP_DISTANCE_IN_SCREEN_PERCENT = 5.0f;
    protected static final float DROP_DOWN_VISIBLE_ROWS = 8.5f;
    protected static final int DROP_DOWN_COLUMNS = 3;
    // scroll state remembered between expansions of the drop down
    protected static float lastDropDownScrollPercentTarget = 25.0f;
    /**
     * Static, so all FlagButton instances share them. expand() clamps only the target, so the
     * first expansion glides from -35 to 25 percent. collapse() stores the target into both, so
     * later expansions start at rest.
     */
    protected static float lastDropDownScrollPercentCurrent = -35.0f;
    protected KESprite sprite;
    protected boolean isExpanded;
    protected float expandingTime;
    protected float lastTouchDownTime = 0f;
    protected float lastTouchUpTime = 0f;
    protected float lastTouchDraggedTime = 0f;
    protected int lastTouchY = 0;
    protected int lastTouchDownX = 0;
    protected int lastTouchDownY = 0;
    protected BitmapFont font;
    // row count in a drop down
    protected int dropDownRows;
    // a pixel size of a single drop down cell
    protected float dropDownCellWidth;
    protected float dropDownCellHeight;
    // a scroll value for the drop down of combo:
    // 0%   -> scrolled to the first line
    // 100% -> scrolled to the last line
    protected float dropDownScrollPercentCurrent;
    protected float dropDownScrollPercentTarget;
    // combo drop down position and size in the root container (layout) coord system, in percent
    protected float comboDropDownPosXInPercent;
    protected float comboDropDownPosYInPercent;
    protected float comboDropDownWidthInPercent;
    protected float comboDropDownHeightInPercent;
    // expanded state position and a size (in the root container coord system),
    // in pixels and size in pixels
    protected Vector2 expandedPos;
    protected Vector2 expandedSize;
    // time of the dynamic value calculation on the previous step. IF it is -infinity - then prevents
    // odd jump right after opening/closing a combo
    protected float timeOld;

    public FlagButton(Canvas canvas, KEGuiLayout layout,
                      float posXInPercent,
                      float posYInPercent,
                      float widthInPercent,
                      float heightInPercent,
                      float comboDropDownPosXInPercent,
                      float comboDropDownPosYInPercent,
                      float comboDropDownWidthInPercent,
                      float comboDropDownHeightInPercent) {
        super(canvas,
                layout,
                posXInPercent,
                posYInPercent,
                widthInPercent,
                heightInPercent);

        this.comboDropDownPosXInPercent = comboDropDownPosXInPercent;
        this.comboDropDownPosYInPercent = comboDropDownPosYInPercent;
        this.comboDropDownWidthInPercent = comboDropDownWidthInPercent;
        this.comboDropDownHeightInPercent = comboDropDownHeightInPercent;

        isExpanded = false;
        expandingTime = 0f;

        final String fontName = "Fonts/FontNormal.fnt";
        FontsManager.openFont(fontName);


        font = FontsManager.getFont(fontName);

        updateFlagSprite();

        // Ceiling of the flag count over the columns. 10 flags give (int)(9/3) + 1 = 4 rows, and 9
        // flags give 3. An empty list still yields one row.
        dropDownRows = (int)( (float)(flagsList.size() - 1) / DROP_DOWN_COLUMNS) + 1;

        // start scrolled to the first line
        dropDownScrollPercentCurrent = 0.0f;
        dropDownScrollPercentTarget = 0.0f;

        // we actually expect these values are 0, but this will ensure we do not imagine something of these values
        lastTouchDownTime = 0f;
        lastTouchDraggedTime = 0f;
        lastTouchUpTime = 0f;
    }

    @Override
    public void updateAndDrawInsideFrame(RemappedBatcher batcher, float currentLocalTime, float xInsideFrame, float yInsideFrame, float widthInsideFrame, float heightInsideFrame) {

        font.setColor(0,1,0,1);
        // Scale 1 first, so getCapHeight returns the unscaled cap height that the ratio below is
        // based on. With a cap of 20 px and an inner height of 100 px, scaleY is 0.5 and scaleX is
        // 0.25.
        font.setScale(1f);

        // todo: relocate that font scaling operations to a GUI factory function
        // to make it executed ones on any button instantiation, not on each button's draw cycle
        float fontOldCap = font.getCapHeight();

        float fontNewCap = heightInsideFrame / 10f;
        // vertical font scale
        float fontScaleY = fontNewCap / fontOldCap;
        // horizontal scale is 0.5 * vert scale
        float fontScaleX = fontScaleY * 0.5f;

        font.setScale(fontScaleX, fontScaleY);

        float scaleX = widthInsideFrame / sprite.nominalDimensionsInPixels.x;
        float scaleY = heightInsideFrame / sprite.nominalDimensionsInPixels.y;

        // draw the flag over the whole inner area of the frame
        sprite.draw(batcher, xInsideFrame, yInsideFrame,
                scaleX, scaleY, 0.f, true, 1);


        // if this is expanded -> draw the drop down window
        if (isExpanded) {

            // change a percent position of the drop down for a next items displaying
            dropDownScrollPercentCurrent = calculateDropDownScrollPercent(
                    dropDownScrollPercentTarget,
                    dropDownScrollPercentCurrent,
                    currentLocalTime);

            // convert the combo drop down position from the root container (layout) coordinate system into pixels
            expandedPos = layout.posInLayoutPercentToPosInPixels(new Vector2(comboDropDownPosXInPercent,
                    comboDropDownPosYInPercent));

            // convert the combo drop down size from the root container (layout) coordinate system into pixels
            expandedSize = layout.sizeInLayoutPercentToSizeInPixels(new Vector2(comboDropDownWidthInPercent,
                    comboDropDownHeightInPercent));

            // Opening animation for the first 0.5 s. The factor 2*dt grows from 0 to 1, and pos.y
            // is raised by the missing height, so the top edge (pos.y + size.y) stays fixed while
            // the box grows down and right. At dt 0.25 the box is half size and raised by half its
            // height. After 0.5 s, or for a negative dt, the full size is used.
            final float animationDuration = 0.5f;
            float dt = canvas.getCurrentLocalTime() - expandingTime;
            if (dt >= 0f && dt < animationDuration) {
                expandedPos.y += expandedSize.y - expandedSize.y * (2f * dt);
                expandedSize.x *= 2f * dt;
                expandedSize.y *= 2f * dt;
            }

            // set the cell dimension values, what an average element width/height on a drop down screen
            dropDownCellHeight = expandedSize.y / DROP_DOWN_VISIBLE_ROWS;
            dropDownCellWidth = expandedSize.x / DROP_DOWN_COLUMNS;

            // The cell sizes come from the animated size, so the grid shrinks with the box while
            // it opens.
            drawDropDown(batcher, expandedPos, expandedSize);
        }
    }

    /**
     * Recalculate smoothed size: shift a current value to the target one by the specific rule
     *
     * @param target              smoothly drift the animated value to this target
     * @param current             a current value which is adjusted for the target parameter
     * @param currentLocalTimeSec current time, for animation performance
     * @return recalculated animated size
     */
    protected float calculateDropDownScrollPercent(float target, float current, float currentLocalTimeSec) {
        // Moves toward the target at a rate of 3 per second. With target 100, current 0 and dt 0.1
        // s, the result is 30. A negative timeOld (expand() sets NEGATIVE_INFINITY) skips one
        // step, so the first frame after opening applies no time delta.
        float ret = current;
        if (timeOld >= 0f) {
            // delta time
            float dt = currentLocalTimeSec - timeOld;

            // shift current to the target value
            ret += (target - current) * 3.f * dt;

        }
        // set a current time to the time variable
        timeOld = currentLocalTimeSec;

        return ret;
    }

    public void updateFlagSprite() {
        // Read from the persistent player data. Called on construction and again after a new flag
        // is picked.
        sprite = getFlagSprite(Player.getInstance().getPlayerSelfPersistentData().countryName);
    }


    public void expand() {
        pulseAnimatedSize();
        keSoundGuiTap.play();

        // reset the smoothed value calculation timer if it did not expand yet
        if (!isExpanded) {
            timeOld = Float.NEGATIVE_INFINITY;
            // remember the expanding time
            expandingTime = canvas.getCurrentLocalTime();

            // initialize the dynamics value for further smooth change
            dropDownScrollPercentTarget = lastDropDownScrollPercentTarget;
            dropDownScrollPercentCurrent = lastDropDownScrollPercentCurrent;

            // preventing of overscrolling by the values above 100 or below 0
            if (dropDownScrollPercentTarget > 100f)
                dropDownScrollPercentTarget = 100f;
            else if (dropDownScrollPercentTarget < 0f)
                dropDownScrollPercentTarget = 0f;
        }

        isExpanded = true;
    }

    public void collapse() {

        // if it is expanded
        if (isExpanded) {
            pulseAnimatedSize();
            keSoundGuiTap.play();
            // remember the scrolled percent
            lastDropDownScrollPercentTarget = dropDownScrollPercentTarget;
            // Both get the target, so the next expand() starts at rest where the list was heading.
            lastDropDownScrollPercentCurrent = dropDownScrollPercentTarget;
            isExpanded = false;
        }
    }

    // converts a scrolled percent value into a pixel offset of the drop down contents
    protected float calcDropDownScrollPixelOffset(float inputDropDownScrollPercent) {
        float po;
        // let's assume that if the amount of rows are fits to the visible area,
        // the scroll won't work. But in other case, the returned offset will be >0
        if (dropDownRows <= DROP_DOWN_VISIBLE_ROWS) {
            po = 0f;
        } else {
            // total number of the invisible rows
            float invisibleRows = dropDownRows - DROP_DOWN_VISIBLE_ROWS;
            // total number of the invisible pixels when scrolling is finished
            float invisiblePixels = invisibleRows * dropDownCellHeight; // rows to pixels
            // 0% - the user has not scrolled any pixels,
            // 100% - the user scrolled all the invisible pixels
            po = invisiblePixels * inputDropDownScrollPercent / 100f;
        }
        return po;
    }

    // draw the list:
    // 1. draw a background
    // 2. scroll the list and set the scissors so the items do not cross the list borders
    protected void drawDropDown(RemappedBatcher batcher, Vector2 pos, Vector2 size) {

        float scaleX = size.x / keSpriteFlagsBackground.nominalDimensionsInPixels.x;
        float scaleY = size.y / keSpriteFlagsBackground.nominalDimensionsInPixels.y;

        // draw the background first
        keSpriteFlagsBackground.draw(batcher, pos.x, pos.y,
                scaleX, scaleY, 0.f, true, 1);

        // different temporary variables
        float textDx;
        float textHorizOffset;
        float textVertOffset;
        float maxTextDx;

        // Each flag takes 25 percent of the cell width and 85 percent of its height. Its name
        // starts at 26 percent of the width and is limited to 70 percent.
        scaleY = dropDownCellHeight * 0.85f / sprite.nominalDimensionsInPixels.y;
        scaleX = dropDownCellWidth * 0.25f / sprite.nominalDimensionsInPixels.x;

        textHorizOffset = dropDownCellWidth * 0.26f;
        textVertOffset = dropDownCellHeight * 0.1f;
        maxTextDx = dropDownCellWidth * 0.7f;

        // TODO: drawing text should be unified with the combo output
        font.setColor(1.f, 0.9f, 0.1f, 1.f);
        // scale for calculation of next scaling on a needed value basis
        font.setScale(1.f);
        float fontOldCap = font.getCapHeight();
        float fontNewCap = dropDownCellHeight * 0.7f;
        float fontScaleY = fontNewCap / fontOldCap;
        // x coef is smaller than y in the IDEAL to keep the non-stretching
        float fontScaleX = fontScaleY * 0.7f;
        font.setScale(fontScaleX, fontScaleY);

        // flush the buffer so the background is not affected by the scissors
        batcher.flush();


        // set the scissors =~ "do not cross the borders"
        Vector2 posOnScreen = layout.posInLayoutPercentToPosInPixels(new Vector2(comboDropDownPosXInPercent,
                comboDropDownPosYInPercent));
        Vector2 sizeOnScreen = layout.sizeInLayoutPercentToSizeInPixels(new Vector2(comboDropDownWidthInPercent,
                comboDropDownHeightInPercent));
        // The scissor box uses the full, unanimated drop down size, while the background and grid
        // use the animated pos and size. pushScissors returns false for an empty box, and then
        // nothing may be popped.
        boolean bPushed = ScissorStack.pushScissors(new Rectangle(
                posOnScreen.x,
                posOnScreen.y,
                sizeOnScreen.x,
                sizeOnScreen.y
        ));

        int flagNumber = 0;
        float po = calcDropDownScrollPixelOffset(dropDownScrollPercentCurrent);
        for (int row = 0; row < dropDownRows; ++row) {
            for (int column = 0; column < DROP_DOWN_COLUMNS; ++column) {
                if (flagNumber < flagsList.size()) {
                    float x = pos.x + column * dropDownCellWidth;
                    // Rows go downward from the top edge. Row 0's bottom sits one cell below the
                    // top, and every row is lifted by the scroll offset po.
                    float y = pos.y + size.y + po - (row + 1) * dropDownCellHeight;

                    // not process the items representing outside of the scissors
                    if (
                            y < pos.y + size.y + dropDownCellHeight &&
                                    y > pos.y - dropDownCellHeight
                            ) {
                        // draw a current flag
                        String tempFlagName = flagsList.get(flagNumber);
                        KESprite tempFlagSprite = getFlagSprite(tempFlagName);
                        tempFlagSprite.draw(batcher,
                                x,
                                y,
                                scaleX, scaleY, 0.f, true, 1);

                        x += textHorizOffset;
                        y += textVertOffset;

                        // Names wider than maxTextDx are squeezed horizontally only. A width of
                        // 140 against a limit of 100 is drawn at 100/140 of the x scale. The scale
                        // is restored so the next name starts from the base scale.
                        textDx = font.getBounds(tempFlagName).width;
                        if (textDx > maxTextDx) {
                            font.setScale(fontScaleX * maxTextDx / textDx, fontScaleY);
                            font.draw(batcher, tempFlagName, x, y);
                            font.setScale(fontScaleX, fontScaleY);
                        } else {
                            font.draw(batcher, tempFlagName, x, y);
                        }
                    }
                    ++flagNumber;
                }
            }
        }

        // pop the scissors only if they were pushed
        if (bPushed) {
            // Flush while the scissors are still set, so the queued flags and names get clipped.
            batcher.flush();
            ScissorStack.popScissors();
        }
    }

    /**
     * Returns the flag name under a point given in render target percent. Returns null for the
     * right-hand gap of a cell, an index out of range or an empty slot. Modifies the passed vector
     * in place.
     */
    protected String getFlagUnderCoords(Vector2 posInRenderTargetAreaPercent) {
        String flagName = null;

        float po = calcDropDownScrollPixelOffset(dropDownScrollPercentCurrent);

        // account the scroll offset
        Vector2 vertOffsetInPercent = layout.sizeInPixelsToSizeInLayoutPercent(new Vector2(0, po));
        // The grid is drawn lifted by po, so moving the touch by the same amount maps it back to
        // unscrolled grid coordinates.
        posInRenderTargetAreaPercent.y -= vertOffsetInPercent.y;

        float cellWidthInPercent = comboDropDownWidthInPercent / DROP_DOWN_COLUMNS;
        float cellHeightInPercent = comboDropDownHeightInPercent / DROP_DOWN_VISIBLE_ROWS;

        // make the coords relative to the drop down origin
        posInRenderTargetAreaPercent.x -= comboDropDownPosXInPercent;
        posInRenderTargetAreaPercent.y -= comboDropDownPosYInPercent;

        // invert Y so the rows are counted from the top of the drop down
        posInRenderTargetAreaPercent.y = comboDropDownHeightInPercent - posInRenderTargetAreaPercent.y;

        // only the flag and text part of a cell is selectable, not the gap at its right
        float tx = posInRenderTargetAreaPercent.x / cellWidthInPercent;
        if (tx - (int) (tx) < 0.7f) {
            // calculate the line and check the integral part of that
            int flagNo = (int) (posInRenderTargetAreaPercent.y / cellHeightInPercent) * DROP_DOWN_COLUMNS;

            // add the column
            flagNo += (int) (posInRenderTargetAreaPercent.x / cellWidthInPercent);

            if (flagNo < flagsList.size() && flagNo >= 0) {
                flagName = flagsList.get(flagNo);
            }
        }

        return flagName;
    }

    // when expanded, the whole drop down area counts as inside
    @Override
    protected boolean isInside(float uiX, float uiY) {
        // Collapsed, only the button's own area counts. Expanded, only the drop down area counts,
        // so a touch on the button outside the drop down collapses it in touchDown.
        boolean result = true;

        if (!isExpanded) {
            result = super.isInside(uiX, uiY);
        } else {
            Vector2 pos = layout.posInInvertedUICoordSystemToPosInRenderTargetAreaPercent(new Vector2(uiX, uiY));
            if (pos.x < comboDropDownPosXInPercent ||
                    pos.x > comboDropDownPosXInPercent + comboDropDownWidthInPercent ||
                    pos.y < comboDropDownPosYInPercent ||
                    pos.y > comboDropDownPosYInPercent + comboDropDownHeightInPercent) {
                result = false;
            }
        }

        return result;
    }


    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // While expanded, a touch outside is reported as processed too; it only closes the list.
        boolean processed = false;

        // if a coordinate is inside a button
        if (isInside(x, y)) {
            // if the button click is detected
            // and the button is expanding,
            // then we just wait for the user releasing button now.
            if (!isExpanded) {
                expand();
            }
            processed = true;
        } else {
            if (isExpanded) {
                collapse();
                processed = true;
            }
        }

        // Recorded only for processed touches. lastTouchY is the base for drag deltas, and
        // lastTouchDownX/Y are the base for the tap distance in touchUp.
        if (processed) {
            lastTouchDownTime = canvas.getCurrentLocalTime();
            lastTouchY = y;
            lastTouchDownX = x;
            lastTouchDownY = y;
        }

        return processed;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        boolean processed = false;

        // if a coordinate is inside a button
        if (isInside(x, y)) {

            boolean tapDetected = false;

            // if there was no drag since the last touch down
            if (lastTouchDownTime > lastTouchDraggedTime) {
                tapDetected = true;
            } else {
                // calculate the duration of the button is pressed by the user
                float touchTime = canvas.getCurrentLocalTime() - lastTouchDownTime;

                Vector2 uiScreenSize = layout.getRenderTargetAreaDimensions();

                Vector2 dragDistance = new Vector2(
                        Math.abs((float) (x - lastTouchDownX)),
                        Math.abs((float) (y - lastTouchDownY)));

                // CAUTION! The touchDownDistanceInScreenPercent is calculated as a sum of the deltas.
                float touchDownDistanceInScreenPercent =
                        dragDistance.x * 100f / uiScreenSize.x +
                                dragDistance.y * 100f / uiScreenSize.y;

                if (touchTime <= MAX_TAP_TIME && touchDownDistanceInScreenPercent <= MAX_TAP_DISTANCE_IN_SCREEN_PERCENT) {
                    tapDetected = true;
                }
            }


            // A tap while collapsed changes nothing here. A selection needs the list open and a
            // hit on a flag, and it closes the list.
            if (tapDetected && isExpanded) {
                Vector2 coords = layout.posInInvertedUICoordSystemToPosInRenderTargetAreaPercent(new Vector2(x, y));

                final String flagName = getFlagUnderCoords(coords);
                if (flagName != null) {

                    // change the player's country name
                    Player.getInstance().setPlayerCountryName(flagName);
                    updateFlagSprite();
                    collapse();
                }
            }

            processed = true;
        }

        if (processed) {
            lastTouchUpTime = canvas.getCurrentLocalTime();
        }


        return processed;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        boolean processed = false;

        // if a coordinate is inside a button
        if (isInside(x, y)) {

            if (isExpanded) {


                // vertical drag since the last event
                float deltaY = lastTouchY - y;

                // start from the pixel offset of the target scroll value
                float po = calcDropDownScrollPixelOffset(dropDownScrollPercentTarget);
                // update the offset
                po += deltaY;

                float invisibleRows = dropDownRows - DROP_DOWN_VISIBLE_ROWS; // total number of the invisible rows
                float invisiblePixels = invisibleRows * dropDownCellHeight; // total number of the invisible pixels in the list

                // convert the pixel offset back into percent of the invisible pixels
                dropDownScrollPercentTarget = (po * 100f) / invisiblePixels;

                if (dropDownScrollPercentTarget > 100f) dropDownScrollPercentTarget = 100f;
                else if (dropDownScrollPercentTarget < 0f) dropDownScrollPercentTarget = 0f;

                // remember the touched coordinates
                lastTouchY = y;

            }

            processed = true;

        }

        // if an event is processed:
        if (processed) {
            // Stamped for any drag inside, expanded or not. touchUp compares it with
            // lastTouchDownTime.
            lastTouchDraggedTime = canvas.getCurrentLocalTime();
        }

        return processed;
    }

    @Override
    public boolean keyDown(int keycode) {
        boolean processed = false;

        // Back and Escape are consumed only while expanded; otherwise they are left for other
        // handlers.
        if (isExpanded) {

            if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
                collapse();
                processed = true;
            }
        }

        return processed;
    }

}
