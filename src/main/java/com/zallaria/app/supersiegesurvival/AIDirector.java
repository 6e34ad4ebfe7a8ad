/*
 * Spawns enemy waves, power-ups and bosses from the elapsed level time passed to update. Three
 * timers each fire once their time is reached and then advance by their own interval. Difficulty
 * is elapsed time divided by 300, capped at 1 for program difficulty and wave size. The pause
 * between waves uses the uncapped value, so waves keep speeding up past 300 until the 0.2 floor.
 * Each wave picks a random permissible enemy type and program and spawns one instance per program
 * in the resulting series.
 */
package com.zallaria.app.supersiegesurvival;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.zallaria.app.supersiegesurvival.entities.Boss;
import com.zallaria.app.supersiegesurvival.entities.EnemyEntity;
import com.zallaria.app.supersiegesurvival.entities.PowerUp;
import com.zallaria.app.supersiegesurvival.entities.program.Program;
import com.zallaria.app.supersiegesurvival.level.Level;

public class AIDirector{
	private static final String TAG = AIDirector.class.getName();

	/**
	 * The wave pause falls linearly from 3.93 at time 0 to 2.16 at time 300.
	 */
	public static final float MOSTDIFFICULT_GENERATION_INTERVAL = 2.160f;
	public static final float EASIEST_GENERATION_INTERVAL = 3.93f;
	public static final float INSANE_GENERATION_INTERVAL_LONG_AFTER_MAX_CAPPED_DIFFICULTY_TIME = 0.2f;


	public static final float POWERUP_GENERATION_INTERVAL = 27.3f;
	public static final float BOSS_GENERATION_INTERVAL = 60;
	
	public static final float MAX_CAPPED_DIFFICULTY_TIME = 5*60;
	
	public static final int MAX_NUMER_OF_MULTIPLE_PROGRAMS = 5;
	
	private Level level = null;
	/**
	 * One static boss is shared by every director, and bosses are spawned through its
	 * createInstance with this director's level.
	 */
	private static Boss boss = new Boss(null, null, 0);

    /**
     * values() makes a new array on each call, so it is read once and cached here.
     */
    private static final PowerUp.POWERUP_TYPE[] powerUpTypes = PowerUp.POWERUP_TYPE.values();

	///////////////
	///	Generation Info
	///////////////
	float nextGenerationTime = 0;
	float nextPowerUpGenerationTime = 0;
	float nextBossGenerationTime = 0;

	public AIDirector(Level level, float initialDelay)
	{
		Gdx.app.log(TAG, "AIDirector()");

		this.level = level;
		// The first wave fires at the initial delay, and power-ups and bosses follow one interval
		// after it.
		nextGenerationTime = initialDelay;
		nextPowerUpGenerationTime = POWERUP_GENERATION_INTERVAL + initialDelay;
		nextBossGenerationTime = BOSS_GENERATION_INTERVAL + initialDelay;
	}

	public void update(float levelTime)
	{
		/* Choose here the enemies and their number */
		if(levelTime >= nextGenerationTime)
		{
			{
				// At time 150 difficulty is 0.5, so programDifficulty falls in [0, 0.5).
				// (int)(0.5*5)/2 is 1, so the count is random(1) or random(2), giving 0 to 2
				// enemies. The pause is 2.16*0.5 + 3.93*0.5 = 3.045.
				float overallDifficultyUncapped = (levelTime/MAX_CAPPED_DIFFICULTY_TIME);
				float overallDifficultyCapped = Math.min(1.0f, Math.max(0, overallDifficultyUncapped)); 
				float programDifficulty = MathUtils.random() * overallDifficultyCapped;
				int nGenCount = MathUtils.random(1 + MathUtils.random((int) (overallDifficultyCapped*AIDirector.MAX_NUMER_OF_MULTIPLE_PROGRAMS)/2));
				float genPauseInterval = AIDirector.MOSTDIFFICULT_GENERATION_INTERVAL * overallDifficultyUncapped + AIDirector.EASIEST_GENERATION_INTERVAL * (1 - overallDifficultyUncapped);
				// The uncapped value lets the pause keep shrinking past time 300, to 0.39 at 600;
				// the 0.2 floor is reached near 632.
				genPauseInterval = Math.max(AIDirector.INSANE_GENERATION_INTERVAL_LONG_AFTER_MAX_CAPPED_DIFFICULTY_TIME, genPauseInterval);
				
				// A count of zero skips this wave, but the timer still advances.
				if(nGenCount > 0) generate(levelTime, overallDifficultyCapped, programDifficulty, nGenCount);
				
				// Adding the interval rather than resetting to levelTime keeps the schedule fixed.
				// If update lags, one wave fires per call until the timer catches up.
				nextGenerationTime += genPauseInterval;
			}
		}
		
		if(levelTime >= nextPowerUpGenerationTime)
		{
			float powerUpGenPauseInterval = AIDirector.POWERUP_GENERATION_INTERVAL;
			{
				generatePowerUp(levelTime);
				
				nextPowerUpGenerationTime += powerUpGenPauseInterval;
			}
		}
		
		if(levelTime >= nextBossGenerationTime)
		{
			generateBoss(levelTime);
			
			nextBossGenerationTime += AIDirector.BOSS_GENERATION_INTERVAL;
		}
	}
	
	/* Generate the given number of enemies with the given difficulty */
	private void generate(float levelTime, float overallDifficulty, float programDifficulty, int nGenCount)
	{
		EnemyEntity[] enemyEntities = this.level.getPermissibleEnemyEntities();
		int enemyId = chooseEnemyId(enemyEntities);
		
		generateEnemies(enemyEntities[enemyId], levelTime, overallDifficulty, programDifficulty, nGenCount);
	}

	/* Generate Boss */
	private void generateBoss(float levelTime)
	{
		generateEnemies(boss, levelTime, 0, 0, 1);
	}

	/* Generate the given number of enemies with the given difficulty */
	private void generateEnemies(EnemyEntity ent, float levelTime, float overallDifficulty, float programDifficulty, int nGenCount)
	{
		int nEnemies = nGenCount;
	
		Program[] programs = ent.getPermissiblePrograms();
		// The returned series may differ in length from the requested count, so the loop uses its
		// length.
		int programId = MathUtils.random(programs.length - 1);
		Program[] programSeries = programs[programId].createRandomProgramSeries(nEnemies, programDifficulty);
		nEnemies = programSeries.length;

		for(int i = 0; i < nEnemies; i++)
    	{
    		ent.createInstance(level, programSeries[i], levelTime);
    	}
	}

	/* Generate Power Up */
	private void generatePowerUp(float levelTime)
	{
		// Generate powerup

		int j = MathUtils.random(powerUpTypes.length - 1);
		// MathUtils.random(90) gives an integer from 0 to 90, and random(75.0f) a float in [0,
		// 75).
		new PowerUp(this.level, 5.0f + MathUtils.random(90), 150.0f, 50.0f + MathUtils.random(75.0f), levelTime, powerUpTypes[j]);
	}

	/* Choose the type of enemy to be generated */
	private int chooseEnemyId(EnemyEntity[] enemyEntities)
	{
		return MathUtils.random(enemyEntities.length - 1);
	}
}
