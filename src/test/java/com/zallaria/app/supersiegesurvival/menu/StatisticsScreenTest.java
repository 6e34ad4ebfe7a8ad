/*
 * Posts three players to the leaderboard before the game starts, then checks the tables and counts
 * that the statistics screen's sync brings. The player here is ANONYMOUS from Italy with 0 points.
 * A fourth posted player and a refresh push the player down a rank, and the menu and settings
 * buttons leave the screen.
 */
package com.zallaria.app.supersiegesurvival.menu;

import static org.junit.Assert.assertEquals;

import com.zallaria.app.PhoneTest;
import com.zallaria.app.supersiegesurvival.player.CloudSync;
import com.zallaria.app.supersiegesurvival.player.Player;

import org.junit.Test;

public class StatisticsScreenTest extends PhoneTest {

	@Override
	protected void beforeGameStarts() throws Exception {
		postScore("rossi-id", 9000, "Italy", "ROSSI");
		postScore("dupont-id", 7000, "France", "DUPONT");
		postScore("bianchi-id", 3000, "Italy", "BIANCHI");
	}

	/**
	 * Joins each existing row as nick, points and country, ended by a semicolon; empty rows are
	 * left out.
	 */
	private static String names(Player.PlayerCloudDatabaseData[] rows) {
		StringBuilder sb = new StringBuilder();
		for (Player.PlayerCloudDatabaseData row : rows) {
			if (row.exists) {
				sb.append(row.nickName).append(' ').append(row.points).append(' ').append(row.countryName).append(';');
			}
		}
		return sb.toString();
	}

	private void waitForSync(String firstInTheWorld) throws Exception {
		// A sync counts only when the state is IDLE and the given nick leads the world table.
		waitUntil("a sync", 10f, () -> Player.getInstance().getCloudSyncState() == CloudSync.SYNC_STATE.IDLE
				&& firstInTheWorld.equals(Player.getInstance().getCloudData().playersWorldTopTable[0].nickName));
	}

	@Test
	public void showsTheTablesComputedFromPostedPlayersAndRefreshSyncsAgain() throws Exception {
		toMainMenu();
		Player.getInstance().setPlayerCountryName("Italy");
		open(((LevelSelectionScreen) screen()).guiStatsSummary, "statisticsScreen");
		waitForSync("ROSSI");

		Player.CloudData data = Player.getInstance().getCloudData();
		assertEquals("ROSSI 9000 Italy;DUPONT 7000 France;BIANCHI 3000 Italy;ANONYMOUS 0 Italy;", names(data.playersWorldTopTable));
		// DUPONT is French, so the Italian table ranks the player 3rd of 3.
		assertEquals("ROSSI 9000 Italy;BIANCHI 3000 Italy;ANONYMOUS 0 Italy;", names(data.playersCountryTopTable));
		assertEquals(4, data.playerSelfData.rankWorld);
		assertEquals(4, data.numberOfPlayersInTheWorld);
		assertEquals(3, data.playerSelfData.rankCountry);
		assertEquals(3, data.numberOfPlayersInTheSelfPlayerCountry);
		// The vicinity table holds the player and the two above, beginning at world rank 2.
		assertEquals("DUPONT 7000 France;BIANCHI 3000 Italy;ANONYMOUS 0 Italy;", names(data.playerRankVicinityInWorldTable));
		assertEquals(2, data.playerRankVicinityInWorldTable[0].rankWorld);

		postScore("verdi-id", 12000, "Italy", "VERDI");
		StatisticsScreen statistics = (StatisticsScreen) screen();
		tap(statistics.guiRefreshButton);
		waitForSync("VERDI");
		assertEquals(5, Player.getInstance().getCloudData().playerSelfData.rankWorld);

		open(statistics.guiMenuButton, "levelSelectionScreen");
		open(((LevelSelectionScreen) screen()).guiStatsSummary, "statisticsScreen");
		tap(((StatisticsScreen) screen()).guiSettingsButton);
		waitForScreen("settingsScreen");
	}
}
