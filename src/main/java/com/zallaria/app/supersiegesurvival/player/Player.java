/*
 * Keeps one shared Player holding three kinds of state: saved settings and per-level points, the
 * current level's score and health, and a leaderboard snapshot used for cloud data. initialise
 * must run first, because it creates the listener list and the default data, then loads local
 * storage before the first cloud refresh. Each setter changes persistentData and then calls
 * LocalStorageSync.sync(false), and cloud refreshes go through CloudSync only while cloudSyncOn is
 * set. The leaderboard snapshot is read and replaced under the object lock, and reads return deep
 * copies.
 */
package com.zallaria.app.supersiegesurvival.player;

import com.badlogic.gdx.Gdx;

import java.util.ArrayList;

public class Player {
	
	private static final String TAG = Player.class.getName();
	
	/**
	 * Seconds after the last hit before healing begins; together with 15 %/s, a hit at time 10
	 * leaving 40% gives 40 + (16 - 14) * 15 = 70% at time 16.
	 */
	private static final float HEALING_DELAY_AFTER_HURTING = 4.0f;
	private static final float HEALING_RATE_PERCENT_PER_SECOND = 15.0f;
	
	
	/**
	 * Length in seconds of each window over which doHurtStats sums damage before logging the
	 * total.
	 */
	private static final float HURT_STATS_HISTOGRAM_INTERVAL = 30.0f;
	
	public static final String UNDEFINED_FLAG_STRING = "flag.undefined";




	// --- singleton handling
	
	private Player() {}
	
	protected static Player player = null;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static Player getInstance() {
		
		if (player == null) player = new Player();
		return player;
	}
	

	// --- cloud data structure handling
	
	
	
	public class PlayerCloudDatabaseData {
		
		public String uuid = "";
		public String nickName = "";
		public String countryName = "";
		
		public int points = 0;
		public int rankCountry = -1;
		public int rankWorld = -1;
		
		public boolean exists = false;
		
		PlayerCloudDatabaseData() { 

		}
		
		/**
		 * new String(...) copies each string, so every string field of src must be non-null.
		 */
		PlayerCloudDatabaseData(PlayerCloudDatabaseData src) { 
			uuid = new String(src.uuid);
			nickName = new String(src.nickName);
			countryName = new String(src.countryName);
			
			points = src.points;
			rankCountry = src.rankCountry;
			rankWorld = src .rankWorld;
			
			exists = src.exists;
		}
		
		public String toString() {
			
			StringBuilder sb = new StringBuilder();
			
			sb.append("PlayerCloudDatabaseData ");
			sb.append("uuid=").append(uuid).append(", ");
			sb.append("nickName=").append(nickName).append(", ");
			sb.append("countryName=").append(countryName).append(", ");
			sb.append("points=").append(points).append(", ");
			sb.append("rankCountry=").append(rankCountry).append(", ");
			sb.append("rankWorld=").append(rankWorld).append(", ");
			sb.append("exists=").append(exists).append("[.]");

			return sb.toString();
		}
	}

	
	public class CloudData {
		
		public static final int TOP_TABLE_LENGTH = 10;
		public static final int RANK_VICINITY_TABLE_LENGTH = 3;
		
		
		public PlayerCloudDatabaseData playerSelfData = null;
		
		public PlayerCloudDatabaseData[] playersCountryTopTable = null;
		public PlayerCloudDatabaseData[] playersWorldTopTable = null;

		public PlayerCloudDatabaseData[] playersRankVicinityInCountryTable = null;
		public PlayerCloudDatabaseData[] playerRankVicinityInWorldTable = null;
		
		public int numberOfPlayersInTheSelfPlayerCountry = 0;
		public int numberOfPlayersInTheWorld = 0;
		
		
		
		/**
		 * Builds a blank snapshot in which no table slot is null: the self entry is marked as
		 * existing, and every other entry keeps exists false and ranks of -1.
		 */
		CloudData() {
			
			playerSelfData = new PlayerCloudDatabaseData();
			playerSelfData.exists = true;
			
			playersCountryTopTable = new PlayerCloudDatabaseData[TOP_TABLE_LENGTH];
			playersWorldTopTable = new PlayerCloudDatabaseData[TOP_TABLE_LENGTH];
			for (int i = 0; i < TOP_TABLE_LENGTH; ++i) {
				playersCountryTopTable[i] = new PlayerCloudDatabaseData();
				playersWorldTopTable[i] = new PlayerCloudDatabaseData();
			}
			
			playersRankVicinityInCountryTable = new PlayerCloudDatabaseData[RANK_VICINITY_TABLE_LENGTH];
			playerRankVicinityInWorldTable = new PlayerCloudDatabaseData[RANK_VICINITY_TABLE_LENGTH];
			for (int i = 0; i < RANK_VICINITY_TABLE_LENGTH; ++i) {
				playersRankVicinityInCountryTable[i] = new PlayerCloudDatabaseData();
				playerRankVicinityInWorldTable[i] = new PlayerCloudDatabaseData();
			}
			
			numberOfPlayersInTheSelfPlayerCountry = 0;
			numberOfPlayersInTheWorld = 0;
		}
		
		
		/**
		 * Makes a deep copy, so each table in src must hold at least TOP_TABLE_LENGTH or
		 * RANK_VICINITY_TABLE_LENGTH non-null entries.
		 */
		CloudData(CloudData src) {
			
			playerSelfData = new PlayerCloudDatabaseData(src.playerSelfData);
			
			playersCountryTopTable = new PlayerCloudDatabaseData[TOP_TABLE_LENGTH];
			playersWorldTopTable = new PlayerCloudDatabaseData[TOP_TABLE_LENGTH];
			for (int i = 0; i < TOP_TABLE_LENGTH; ++i) {
				playersCountryTopTable[i] = new PlayerCloudDatabaseData(src.playersCountryTopTable[i]);
				playersWorldTopTable[i] = new PlayerCloudDatabaseData(src.playersWorldTopTable[i]);
			}
			
			playersRankVicinityInCountryTable = new PlayerCloudDatabaseData[RANK_VICINITY_TABLE_LENGTH];
			playerRankVicinityInWorldTable = new PlayerCloudDatabaseData[RANK_VICINITY_TABLE_LENGTH];
			for (int i = 0; i < RANK_VICINITY_TABLE_LENGTH; ++i) {
				playersRankVicinityInCountryTable[i] = new PlayerCloudDatabaseData(src.playersRankVicinityInCountryTable[i]);
				playerRankVicinityInWorldTable[i] = new PlayerCloudDatabaseData(src.playerRankVicinityInWorldTable[i]);
			}
			
			numberOfPlayersInTheSelfPlayerCountry = src.numberOfPlayersInTheSelfPlayerCountry;
			numberOfPlayersInTheWorld = src.numberOfPlayersInTheWorld;
		}
	}
	
	protected CloudData cloudData = null;
	
	/**
	 * Called from setCloudData on the caller's thread while the Player lock is held.
	 */
	public interface CloudDataUpdateListener {
		
		public void cloudDataUpdateThreadUnsafeNotification();
	}
	
	
	protected CloudSync cloudSync = new CloudSync();
	
	
	
	public CloudSync.SYNC_STATE getCloudSyncState() {
		
		return cloudSync.getState();
	}
	
	
	/**
	 * Returns a deep copy, so callers cannot change the shared snapshot; cloudData is set by
	 * setDefaults during initialise.
	 */
	public synchronized CloudData getCloudData() {
		
		return new CloudData(cloudData);
	}
	
	
	/**
	 * Stores the given object itself, not a copy, then notifies listeners in registration order
	 * while still holding the lock.
	 */
	synchronized void setCloudData(CloudData cd) {
		
		cloudData = cd;
		
		for (int i = 0, n = cloudDataUpdateListenersList.size(); i < n; ++i) {
			
			cloudDataUpdateListenersList.get(i).cloudDataUpdateThreadUnsafeNotification();
		}
	}
	
	
	// --- player self data structure handling
	
	public class PlayerSelfPersistentData {

		public String nickName = "ANONYMOUS";
		public String countryName = UNDEFINED_FLAG_STRING;

		public int points1 = 0;
		public int points2 = 0;
		public int points3 = 0;

		public boolean soundOn = true;
		public boolean vibrationOn = true;
		public boolean cloudSyncOn = true;

		PlayerSelfPersistentData() {};
		
		PlayerSelfPersistentData(PlayerSelfPersistentData src) {
			
			nickName = new String(src.nickName);
			countryName = new String(src.countryName);
			points1 = src.points1;
			points2 = src.points2;
			points3 = src.points3;
			soundOn = src.soundOn;
			vibrationOn = src.vibrationOn;
			cloudSyncOn = src.cloudSyncOn;
		}
	}

	
	public class PlayerSelfVolatileData {
		public int currentScore = 0;
		public float currentHealthPercent = 100.0f;

		/**
		 * Field initialisers run in order, so this starts at 100.
		 */
		public float healthAfterLastHurting = currentHealthPercent;
		public float lastHurtTime = 0.0f; // local time of the last hurting
		
		PlayerSelfVolatileData() {};
	}


	
	protected PlayerSelfPersistentData persistentData = null;
	protected PlayerSelfVolatileData volatileData = null;
	
	
	
	// --- init handling
	
	protected boolean isInitialised = false;
	
	protected boolean recordBrokenDuringLastLevel = false;
	
	/**
	 * Calling this again rebuilds the listener list, which drops every listener registered
	 * earlier.
	 */
	public void initialise(String uuid) {
		
		Gdx.app.log(TAG, "initialising...");
		
		if (isInitialised == true) {
			deInitialise();
		}
		
		cloudDataUpdateListenersList = new ArrayList<Player.CloudDataUpdateListener>();
		setDefaults();
		
		// Stored values replace the defaults set just above, before anything is written back or
		// sent to the cloud.
		LocalStorageSync.sync(true); // read from local persistent storage
		
		// Writes the loaded data back, as every setter does after changing persistentData.
		LocalStorageSync.sync(false);
		
		triggerCloudDataRefresh();
		
		isInitialised = true;
	}
	
	/**
	 * Only clears the flag; the data and the listeners stay in place.
	 */
	public void deInitialise() {
		
		if (isInitialised == true) {
			
			isInitialised = false;
		}
	}
	
	public void reInitialiseVolatileData() {
		
		if (isInitialised == false) {
			
			Gdx.app.error(TAG, "reInitialiseVolatileData(): not initiliased!");
			return;
		}
		
		// Resets the score to 0 and health to 100, with a last hurt time of 0.
		volatileData = new PlayerSelfVolatileData();
	}
	

	
	
	protected void setDefaults() {
		
		cloudData = new CloudData();
		
		persistentData = new PlayerSelfPersistentData();
		volatileData = new PlayerSelfVolatileData();
	}
	
	
	
	// -- command(s)
	
	protected float hurtStatsStartLocalTime = 0.0f;
	protected float hurtStatsLastLocalTime = 0.0f;
	protected float hurtStatsCumulatedHurt = 0.0f;
	
	/**
	 * Health is not clamped, so it can drop to zero or below, which recalcHealth and
	 * addToScoreIfAlive treat as dead; healing then restarts from the new value.
	 */
	public void hurt(float healthPercent, float localTime) {
		
		volatileData.currentHealthPercent -= healthPercent;
		
		volatileData.healthAfterLastHurting = volatileData.currentHealthPercent;
		volatileData.lastHurtTime = localTime;
		
		doHurtStats(localTime, healthPercent);
	}
	
	
	
	// -- get(s)
	
	
	public PlayerSelfPersistentData getPlayerSelfPersistentData() {
		
		return new PlayerSelfPersistentData(persistentData);
	}
	
	void setPlayerSelfPersistentData(PlayerSelfPersistentData pd) {
		
		// Stores a copy, so later changes to pd have no effect here.
		persistentData = new PlayerSelfPersistentData(pd);
		
		// First forces sync off and refreshes, which puts CloudSync into its error state; it turns
		// sync back on and refreshes again only if pd asks for it.
		setPlayerSettingCloudSyncOn(false);
		triggerCloudDataRefresh();
		
		if (pd.cloudSyncOn == true) {
			setPlayerSettingCloudSyncOn(true);
			triggerCloudDataRefresh();
		}
	}
	
	
	/**
	 * Recalculates first, so the value depends on localTime, and the healed value is stored.
	 */
	public float getHealth(float localTime) {
		
		recalcHealth(localTime);
		return volatileData.currentHealthPercent;
	}
	
	public int getScore() {
		
		return volatileData.currentScore;
	}

	
	// --- listener handling

	protected ArrayList<CloudDataUpdateListener> cloudDataUpdateListenersList = null;
	
	public void registerCloudDataUpdateListener(CloudDataUpdateListener listener) {

		// indexOf compares with equals, so a duplicate is logged and ignored; the list exists only
		// after initialise.
		if (cloudDataUpdateListenersList.indexOf(listener) >= 0) {
			Gdx.app.error(TAG, "registerCloudDataUpdateListener: listener already registered!");
		} else {
			cloudDataUpdateListenersList.add(listener);
		}	
	}
	
	public void unRegisterCloudDataUpdateListener(CloudDataUpdateListener listener) {

		if (cloudDataUpdateListenersList.indexOf(listener) < 0) {
			Gdx.app.error(TAG, "unRegisterCloudDataUpdateListener: listener not registered!");
		} else {
			// remove(Object) drops the first entry equal to listener.
			cloudDataUpdateListenersList.remove(listener);
		}	
	}

	
	
	// --- setters
	
	public void setPlayerNickName(String nickName) {
		
		persistentData.nickName = nickName;
		
		LocalStorageSync.sync(false);
		
		if (persistentData.cloudSyncOn == true) {
			triggerCloudDataRefresh();
		}

	}
	
	public void setPlayerCountryName(String countryName) {
		
		persistentData.countryName = countryName;
		
		LocalStorageSync.sync(false);
		
		if (persistentData.cloudSyncOn == true) {
			triggerCloudDataRefresh();
		}
	}
	
	
	/**
	 * Levels 0, 1 and 2 map to points1, points2 and points3, -1 is ignored, and any other level
	 * logs an error; local storage is synced in every case.
	 */
	public void setPlayerPoints(int level, int points) { // note: level numbering starts with 0!
		
		switch (level) {
		case -1: { break; } // suppress
		case 0: { persistentData.points1 = points; break; }
		case 1: { persistentData.points2 = points; break; }
		case 2: { persistentData.points3 = points; break; }
		default: { Gdx.app.error(TAG, "Unknown level number");
		}
		}
		
		LocalStorageSync.sync(false);
	}

	
	public void setPlayerSettingSoundOn(boolean on) {
		
		persistentData.soundOn = on;

		LocalStorageSync.sync(false);
	}
	
	public void setPlayerSettingVibrationOn(boolean on) {
		
		persistentData.vibrationOn = on;

		LocalStorageSync.sync(false);
	}
	
	/**
	 * Stores the setting only; a cloud refresh must be triggered separately.
	 */
	public void setPlayerSettingCloudSyncOn(boolean on) { // example usage:   Player.getInstance().setPlayerSettingCloudSyncOn(true);
		
		persistentData.cloudSyncOn = on;

		LocalStorageSync.sync(false);
	}

	
	
	// --- getters
	
	
	public boolean getPlayerSettingSoundOn() { 
		return persistentData.soundOn;
	}
	
	public boolean getPlayerSettingVibrationOn() {
		
		return persistentData.vibrationOn;
	}
	
	public boolean getPlayerSettingCloudSyncOn() {
		return persistentData.cloudSyncOn;
	}



	// --- utility
	
	public void triggerCloudDataRefresh() {
		
		Gdx.app.log(TAG, "cloudSyncOn=" + persistentData.cloudSyncOn);
		
		if (persistentData.cloudSyncOn == true) {
			cloudSync.sendPlayerDataAndReceiveCloudData();
		} else {
			
			// With sync off, the state becomes an error rather than a refresh, so
			// getCloudSyncState reports that.
			cloudSync.setSyncErrorState();
		}
	}
	
	
	protected void recalcHealth(float localTime) { // note: health at or below zero is not healed (dead)
		
		// Heals only while health is strictly between 0 and 100.
		if (volatileData.currentHealthPercent > 0.0f && volatileData.currentHealthPercent < 100.0f) {
			
			if (localTime > volatileData.lastHurtTime + HEALING_DELAY_AFTER_HURTING) {
				
				// Healing counts from healthAfterLastHurting, not from the current value, so
				// repeated calls at the same time give the same result rather than compounding.
				volatileData.currentHealthPercent = volatileData.healthAfterLastHurting + 
				(localTime - (volatileData.lastHurtTime +  HEALING_DELAY_AFTER_HURTING)) * HEALING_RATE_PERCENT_PER_SECOND;

				if (volatileData.currentHealthPercent > 100.0f) volatileData.currentHealthPercent = 100.0f;
			}
		}
	}
	
	
	public void addToScoreIfAlive(int scoreIncrement) {
		
		// Uses the stored health without calling recalcHealth.
		if (volatileData.currentHealthPercent > 0.0f) {
			volatileData.currentScore += scoreIncrement;
		}
	}
	

	/**
	 * Each window starts at its first hit. A hit arriving 30 s or more after the start logs the
	 * total so far and starts a new window holding only that hit; for example, hits of 5 at 0, 5
	 * at 10 and 3 at 31 log 10 and leave 3.
	 */
	protected void doHurtStats(float localTime, float healthPercent) {
		
		// The collected total is dropped without being logged.
		if (localTime < hurtStatsLastLocalTime) { // local time went backwards: restart stats
			hurtStatsStartLocalTime = localTime;
			hurtStatsCumulatedHurt = healthPercent;
			
		} else {
			if (localTime - hurtStatsStartLocalTime < HURT_STATS_HISTOGRAM_INTERVAL) {
				hurtStatsCumulatedHurt += healthPercent;
				
			} else {
				
				Gdx.app.log(TAG, "doHurtStats(): " + "Stats: Hurt over last " + HURT_STATS_HISTOGRAM_INTERVAL + " seconds: " + hurtStatsCumulatedHurt + " % points");
				
				hurtStatsStartLocalTime = localTime;
				hurtStatsCumulatedHurt = healthPercent;
			}
		}
		
		hurtStatsLastLocalTime = localTime;
	}
	

	
	public void setRecordBrokenDuringLastLevelFlag(boolean on) {
		
		// Only stores the flag; nothing in this class reads it except the getter.
		recordBrokenDuringLastLevel = on;
	}
	
	public boolean getRecordBrokenDuringLastLevelFlag() {
		
		return recordBrokenDuringLastLevel;
	}
	

}
