/*
 * Animates an on-screen character whose state changes are scheduled ahead of time and played out
 * frame by frame, with sounds and floating word sprites. Callers queue states with addCommand.
 * Each updateAndDraw applies every command whose time has come, playing a random clip for the new
 * state. It then prunes expired words, chooses an animation frame from the time since the state
 * began, spawns words while talking or laughing, and draws the character and its words. Pixel
 * position, size and scale are computed once in the constructor, so later layout changes do not
 * move the character.
 */
package com.zallaria.app.supersiegesurvival.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.zallaria.ke.Canvas;
import com.zallaria.ke.KEGuiLayout;
import com.zallaria.ke.KESprite;
import com.zallaria.ke.RemappedBatcher;

import java.util.ArrayList;
import java.util.Iterator;

public class Corporal extends GuiElement {

    /**
     * Seconds a floating word lives before it is pruned.
     */
    protected static final float TEXT_LIFE_TIME = 2.0f;

    private static final String TAG = Corporal.class.getName();

    protected float x, y;
    protected Vector2 size;
    protected float scale;
    /**
     * Starts far in the past so the first word spawns on the first talking or laughing frame.
     */
    protected float lastTextTime = -1000.0f;

    public enum CORPORAL_STATE {
        INVISIBLE,
        IDLE,
        TALKING_POSITIVE,
        TALKING_NEGATIVE,
        LAUGHING
    }

    /**
     * A state change scheduled for a local time.
     */
    protected class Command {
        public float executionTime;
        public CORPORAL_STATE state;

        Command(float executionTime, CORPORAL_STATE state) {
            this.executionTime = executionTime;
            this.state = state;
        }
    }

    /**
     * One floating word; num indexes keSpriteCorporalWord.
     */
    protected class Text {
        public float startTime;
        public int num;
        public float posX;
        public float posY;
        public float vx, vy;
        public float nominalHeight;

        /**
         * Reads the outer x, y and size, so it relies on the constructor having set them. Each
         * word starts 20% of the width right and 10% of the height up from the character, with a
         * random per-second velocity and height so successive words spread apart.
         */
        Text(float startTime, int num) {
            this.startTime = startTime;
            this.num = num;
            posX = x + size.x * 0.2f;
            posY = y + size.y * 0.1f;
            vx = size.x * MathUtils.random(0.8f, 1.1f);
            vy = size.y * MathUtils.random(0.8f, 1.0f);
            nominalHeight = size.y * MathUtils.random(0.6f, 0.9f);

        }
    }

    protected CORPORAL_STATE corporalState;
    protected float stateStartingTime;
    protected ArrayList<Command> commandsList;
    protected ArrayList<Text> textsList;


    public Corporal(Canvas canvas, KEGuiLayout layout, float posXInPercent, float posYInPercent, float widthInPercent, float heightInPercent) {
        super(canvas, layout, posXInPercent, posYInPercent, widthInPercent, heightInPercent);
        Vector2 pos = layout.posInLayoutPercentToPosInPixels(new Vector2(posXInPercent, posYInPercent));
        this.x = pos.x;
        this.y = pos.y;
        size = layout.sizeInLayoutPercentToSizeInPixels(new Vector2(widthInPercent, heightInPercent));
        // Scale comes from the first frame's width and is applied uniformly to every frame.
        scale = size.x / keSpriteCorporal[0].nominalDimensionsInPixels.x;
        corporalState = CORPORAL_STATE.IDLE;
        stateStartingTime = 0.0f;
        commandsList = new ArrayList<Command>();
        textsList = new ArrayList<Text>();
    }

    public void addCommand(float executionLocalTime, CORPORAL_STATE state) {
        Command newCommand = new Command(executionLocalTime, state);
        commandsList.add(newCommand);
    }

    @Override
    public void updateAndDraw(RemappedBatcher batcher, float localTime) {

        // Apply commands
        Iterator<Command> commandsIterator = commandsList.iterator();
        while (commandsIterator.hasNext()) {
            Command command = commandsIterator.next();
            // Due commands are applied in list order; if several are due in one frame, each plays
            // its sound and the last one wins. stateStartingTime takes the scheduled time rather
            // than localTime, so the animation phase stays aligned even when a frame arrives late.
            if (command.executionTime <= localTime) {
                corporalState = command.state;
                stateStartingTime = command.executionTime;
                commandsIterator.remove();
                switch (corporalState) {
                    case INVISIBLE:
                    case IDLE:
                        // No sound
                        break;
                    case TALKING_POSITIVE:
                        // MathUtils.random(int, int) includes both bounds, so this picks one of 2
                        // clips; the next two states pick one of 3.
                        keSoundCorporalRecordComment[MathUtils.random(0, 1)].play();
                        break;
                    case TALKING_NEGATIVE:
                        keSoundCorporalNoRecordComment[MathUtils.random(0, 2)].play();
                        break;
                    case LAUGHING:
                        keSoundCorporalLaugh[MathUtils.random(0, 2)].play();
                        break;
                    default:
                        Gdx.app.error(TAG, "Unknown state type!");
                        break;
                }
            }
        }

        // Check for dead texts
        Iterator<Text> textsIterator = textsList.iterator();
        while (textsIterator.hasNext()) {
            Text text = textsIterator.next();
            if (text.startTime + TEXT_LIFE_TIME < localTime) {
                textsIterator.remove();
            }
        }

        boolean visible = true;
        int animFrame = 0;
        // Milliseconds since the state began; frameNo advances every 100 ms.
        int dt = (int)((localTime - stateStartingTime) * 1000);
        final int frameTime = 100;
        int frameNo = dt/frameTime;
        switch (corporalState) {
            case INVISIBLE:
                visible = false;
                break;
            case IDLE:
                //40 10 25 25 25
                animFrame = frameNo % (40+10+25+25+25);
                if (animFrame <= 40) {
                    animFrame = 0;
                }
                else if (animFrame <= 40+10) {
                    animFrame = 3;
                }
                else if (animFrame <= 40+10+25) {
                    animFrame = 0;
                }
                else if (animFrame <= 40+10+25+25) {
                    animFrame = 5;
                }
                else if (animFrame <= 40+10+25+25+25) {
                    animFrame = 0;
                }
                break;
            case TALKING_POSITIVE:
            case TALKING_NEGATIVE:
                // Cycles frames 0 to 5 at 10 frames per second.
                animFrame = 0 + (frameNo)%6;
                // A new word, num 1 to 4, appears once more than 0.6 s has passed since the last
                // one.
                if ((lastTextTime + 0.6f) < localTime) {
                    textsList.add(new Text(localTime, MathUtils.random(1, 4)));
                    lastTextTime = localTime;
                }
                break;
            case LAUGHING:
                // Shows frame 6 for the first 100 ms, then loops frames 7, 8 and 9.
                if (frameNo < 1) {
                    animFrame = 6;
                }
                else {
                    animFrame = 7 + frameNo%3;
                }
                if ((lastTextTime + 0.35f) < localTime) {
                    // Laughing words always use num 0 and appear faster, every 0.35 s or more.
                    textsList.add(new Text(localTime, 0));
                    lastTextTime = localTime;
                }
                break;
            default:
                Gdx.app.error(TAG, "Unknown state type!");
                break;
        }

        // When invisible, neither the character nor its words are drawn, but words still expire in
        // the pruning loop above.
        if (visible) {
            keSpriteCorporal[animFrame].draw(batcher, x, y, scale, 0.0f, true);
            for (int i = 0; i < textsList.size(); ++i) {
                Text text = textsList.get(i);
                // Skips words whose start time lies ahead of the current time.
                if (text.startTime > localTime) {
                    continue;
                }
                KESprite sprite = keSpriteCorporalWord[text.num];
                float progressInSeconds = (localTime - text.startTime);
                float progress = progressInSeconds / TEXT_LIFE_TIME;
                // Height grows linearly from 0 to 1.5 times nominal over the life: with a nominal
                // 100 px, at 1 s progress is 0.5 and height is 75 px. Equal scale on both axes
                // keeps the sprite's aspect ratio.
                float sizeY = text.nominalHeight * progress * 1.5f;
                float scaleY = sizeY / sprite.nominalDimensionsInPixels.y;
                float scaleX = scaleY;
                // Drifts at the word's own velocity from its start point.
                float px = text.posX + text.vx * progressInSeconds;
                float py = text.posY + text.vy * progressInSeconds;
                float alpha = 1f - progress;
                sprite.draw(batcher, px, py, scaleX, scaleY, 0f, true, alpha);
            }
        }
    }
}
