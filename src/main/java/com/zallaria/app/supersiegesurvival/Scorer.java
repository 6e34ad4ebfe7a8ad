/*
 * Awards kill scores and bonuses for the current level and tracks when the score passes a stored
 * record. A level calls initialise, then registerKill for each kill, which adds the entity's full
 * health to the score and appends a timed entry. update, called with the level time, finds the
 * kills made at exactly that time, pays dual-kill, multi-kill and combo bonuses with bubbles and a
 * commentator sound, and trims the list. setRecordValue and update together set the record-broken
 * flag and recordBreakingTime, and one lazily created instance is shared through getInstance.
 */
package com.zallaria.app.supersiegesurvival;

import com.zallaria.app.supersiegesurvival.entities.Entity;
import com.zallaria.app.supersiegesurvival.gui.Bubbles;
import com.zallaria.app.supersiegesurvival.level.Level;
import com.zallaria.app.supersiegesurvival.player.Player;

import java.util.ArrayList;

/****************************************************************************************************************************
 *
 * Scorer::
 *
 *   has logic for bonus score / combos
 *
 ****************************************************************************************************************************/

public class Scorer
{
    // config...
    protected static final Bubbles.SCORE_INCREMENT DUAL_KILL_SCORE_INCREMENT  = Bubbles.SCORE_INCREMENT.INC_2000;
    /**
     * Bonus for three or more kills in one update; two kills use the dual increment above.
     */
    protected static final Bubbles.SCORE_INCREMENT MULTI_KILL_SCORE_INCREMENT = Bubbles.SCORE_INCREMENT.INC_5000;
    protected static final Bubbles.SCORE_INCREMENT COMBO_KILL_SCORE_INCREMENT = Bubbles.SCORE_INCREMENT.INC_1000;
    /**
     * Longest gap, in level local time, between the latest earlier kill and a kill at the current
     * time that still counts as a combo.
     */
    private static final float MAX_COMBO_DELAY = 1f;

    // start of inner classes..............................................
    
    private class KillTimeEntry
    {
        /**
         * Level local time at which the kill was registered. update compares it for exact equality
         * with its own time argument.
         */
        public float time;
        public Entity entity;

        KillTimeEntry(float killTime, Entity killedEntity)
        {
            time = killTime;
            entity = killedEntity;
        }
    }

    // end of inner classes..............................................

    private static final String TAG = Scorer.class.getName();

    /**
     * Created on the first getInstance call and kept from then on.
     */
    private static Scorer scorer = null;    // singleton instance

    private boolean isInitialised = false;
    private Level level = null;
    /**
     * Record score to beat. initialise leaves it unchanged, so it stays until setRecordValue is
     * called.
     */
    protected int record = 0;
    // in game time (level local time)
    protected float recordBreakingTime = 1000000000f;

    /**
     * Kills in registration order. After an update that finds a kill at its time, the list holds
     * at most the latest entry.
     */
    protected ArrayList<KillTimeEntry> killTimeEntryList = null; 

    //********************************************************************************************************

    private Scorer()
    {
    }

    //********************************************************************************************************

    public static Scorer getInstance()
    {
        if(scorer == null)
            scorer = new Scorer();

        return scorer;
    }

    //********************************************************************************************************

    public void initialise(Level level)
    {
        // Re-initialising only clears the flag first; the list is replaced and the level rebound
        // below.
        if(isInitialised)
            deInitialise();

        killTimeEntryList = new ArrayList<KillTimeEntry>();
        
        this.level = level;

        // A large value meaning the record has not been broken in this level yet. update records a
        // break only while this exceeds the current time.
        recordBreakingTime = 100000000f;

        isInitialised = true;
    }

    //********************************************************************************************************

    public void deInitialise()
    {
        if(isInitialised)
        {
            isInitialised = false;
        }
    }

    //********************************************************************************************************

    // register a kill: adds the entity's full health to the score and remembers the kill time
    public void registerKill(Level entityLevel, Entity entity)
    {
        // Kills reported for any other level are ignored.
        if(entityLevel == level)
        {
            // Full health is truncated to an int before it is added to the score.
            int health = (int)entity.getInternalState().fullHealth;
            Player.getInstance().addToScoreIfAlive(health);

            float time = level.getCurrentLocalTime();
            KillTimeEntry entry = new KillTimeEntry(time, entity);
            killTimeEntryList.add(entry);
        }
    }
    
    //********************************************************************************************************
    
    // updates the multi-kill / combo-kill and record logic
    public void update(float localTime)
    {
        int entries = killTimeEntryList.size();
        int i = entries - 1;
        // The bonus logic runs only when the newest entry's time equals localTime exactly, which
        // needs registerKill and update to see the same level time in a frame.
        if(i >= 0 && killTimeEntryList.get(i).time == localTime) // we have a kill at the current time
        {
            int multiKillCount = 0;
            // Counts entries from the end that carry the current time. Afterwards i points at the
            // latest kill from an earlier time, or is -1.
            while(i >= 0 && killTimeEntryList.get(i).time == localTime)
            {
                i -= 1;
                multiKillCount += 1;
            }
            if(multiKillCount >= 2)
            {
                int firstIndex = i + 1;
                int lastIndex = entries - 1;
                // The bubble is placed at the average position of this frame's kills.
                float sumX = 0, sumY = 0;
                for(int j=firstIndex; j<= lastIndex; j++)
                {
                    sumX += killTimeEntryList.get(j).entity.getInternalState().getPosition2d().x;
                    sumY += killTimeEntryList.get(j).entity.getInternalState().getPosition2d().y;
                }
                sumX /= (lastIndex-firstIndex+1);
                sumY /= (lastIndex-firstIndex+1);
                // Two simultaneous kills give the dual bonus; three or more give the multi bonus.
                if(multiKillCount == 2)
                {
                    Bubbles.SCORE_INCREMENT scoreIncrement = DUAL_KILL_SCORE_INCREMENT;
                    level.getBubbles().addBubblesDualKillAndBonusScore(sumX, sumY, scoreIncrement);
                    Player.getInstance().addToScoreIfAlive(Bubbles.scoreIncrementToScoreValue(scoreIncrement));
                    level.getBattlefield().playCommentatorAck();
                }
                else
                {
                    Bubbles.SCORE_INCREMENT scoreIncrement = MULTI_KILL_SCORE_INCREMENT;
                    level.getBubbles().addBubblesMultiKillAndBonusScore(sumX, sumY, scoreIncrement);
                    Player.getInstance().addToScoreIfAlive(Bubbles.scoreIncrementToScoreValue(scoreIncrement));
                    level.getBattlefield().playCommentatorAck();
                }
            }
            // check if there needs to be a combokill bonus
            if((i >= 0) && ((localTime - killTimeEntryList.get(i).time) <= MAX_COMBO_DELAY)) // we have a combo kill
            {
                // Example: a kill at 10.0, then one at 10.5. entries is 2, the count is 1 and i is
                // 0, and 10.5-10.0 = 0.5 is within 1, so the combo bonus appears at the newest
                // kill's position. A kill at 12.0 after that is 1.5 later and gets no combo. A
                // multi-kill can also earn this bonus.
                int lastIndex = entries - 1;
                float sumX = killTimeEntryList.get(lastIndex).entity.getInternalState().getPosition2d().x;
                float sumY = killTimeEntryList.get(lastIndex).entity.getInternalState().getPosition2d().y;
                Bubbles.SCORE_INCREMENT scoreIncrement = COMBO_KILL_SCORE_INCREMENT;
                level.getBubbles().addBubblesComboAndBonusScore(sumX, sumY, scoreIncrement);
                Player.getInstance().addToScoreIfAlive(Bubbles.scoreIncrementToScoreValue(scoreIncrement));
                level.getBattlefield().playCommentatorAck();
            }
            // drop all unnecessary kill time entires
            if(entries >= 2) // keep only the latest entry
            {
                    // Only the newest entry is kept, which is all the next combo check needs as
                    // its earlier kill.
                    KillTimeEntry e = killTimeEntryList.get(entries-1);
                    killTimeEntryList.clear();
                    killTimeEntryList.add(e);
            }
        }
        // update record breaking time if score is in a record breaking situation
        int score = Player.getInstance().getScore();
        // Fires while recordBreakingTime is still ahead of localTime and the score exceeds the
        // record.
        if(recordBreakingTime > localTime && record < score)
        {
            // With a positive record, the break time becomes now and the record sound plays. While
            // localTime does not go back, later calls fail the time check, so the sound plays once
            // per initialise. With a record of 0 no sound plays and the flag is set again on each
            // call.
            if(record > 0)
            {
                recordBreakingTime = localTime;
                level.getBattlefield().playNewRecordSound();
            }
            Player.getInstance().setRecordBrokenDuringLastLevelFlag(true);
        }
    }

    //********************************************************************************************************
    
    public void setRecordValue(int record)
    {
        this.record = record;
        // check if record has alrady been broken to adjust the recordBreakingTime value
        int score = Player.getInstance().getScore();
        // If the score already exceeds the new record, a positive record moves recordBreakingTime
        // below any level time, so update's check never passes. The flag is set either way.
        if(record < score)
        {
            if(record > 0)
                recordBreakingTime = -1000f;    // don't play sound, but set val to something less than zero
            Player.getInstance().setRecordBrokenDuringLastLevelFlag(true);
        }
    }

    //********************************************************************************************************
    
    public float getRecordBreakingTime()
    {
        // Returns the large initial value if no break has happened, -1000 if the record was
        // already beaten when it was set, and otherwise the level time of the break.
        return recordBreakingTime;
    }
    
    //********************************************************************************************************
}
