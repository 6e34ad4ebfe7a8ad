/*
 * Each test lets the first sync succeed and then breaks the next one. It does so with a local
 * server giving a bad answer, a stopped leaderboard, or sync switched off across a restart.
 */
package com.zallaria.app.supersiegesurvival.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zallaria.app.PhoneTest;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The cloud sync's error paths: each leaves the state ERROR and the tables empty.
 */
public class CloudSyncTest extends PhoneTest {

	private void waitForState(CloudSync.SYNC_STATE state) throws Exception {
		waitUntil("sync state " + state, 10f, () -> Player.getInstance().getCloudSyncState() == state);
	}

	/**
	 * Empty means no row in any of the four tables exists, the world rank is -1 and the world
	 * count is 0.
	 */
	private static void assertTablesEmpty() {
		Player.CloudData data = Player.getInstance().getCloudData();
		for (Player.PlayerCloudDatabaseData[] table : new Player.PlayerCloudDatabaseData[][] { data.playersCountryTopTable,
				data.playersWorldTopTable, data.playersRankVicinityInCountryTable, data.playerRankVicinityInWorldTable }) {
			for (Player.PlayerCloudDatabaseData row : table) {
				assertFalse(row.exists);
			}
		}
		assertEquals(-1, data.playerSelfData.rankWorld);
		assertEquals(0, data.numberOfPlayersInTheWorld);
	}

	/** After a good sync, the next one goes to a server that answers with this status and body. */
	private void syncAgainstServerAnswering(int status, String body) throws Exception {
		// Starting from a good sync with a filled world table shows that the error path clears the
		// tables.
		waitForState(CloudSync.SYNC_STATE.IDLE);
		assertTrue(Player.getInstance().getCloudData().playersWorldTopTable[0].exists);
		// Port 0 lets the system choose a free loopback port, and a backlog of 0 takes the
		// default.
		HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		bad.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// Sends the status with the body's byte length, writes the body and closes the
			// exchange.
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		bad.start();
		try {
			// The HTTP proxy port is pointed at this server before the refresh.
			System.setProperty("http.proxyPort", "" + bad.getAddress().getPort());
			Player.getInstance().triggerCloudDataRefresh();
			waitForState(CloudSync.SYNC_STATE.ERROR);
			assertTablesEmpty();
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			bad.stop(0);
		}
	}

	@Test
	public void non200AnswerIsAnError() throws Exception {
		syncAgainstServerAnswering(503, "{}");
	}

	@Test
	public void answerThatIsNoJsonIsAnError() throws Exception {
		syncAgainstServerAnswering(200, "<html>maintenance</html>");
	}

	@Test
	public void answerWithoutTablesIsAnError() throws Exception {
		// Valid JSON with empty score lists is still an error.
		syncAgainstServerAnswering(200, "{\"scores_c\":[],\"scores_w\":[]}");
	}

	@Test
	public void noServerIsAnError() throws Exception {
		waitForState(CloudSync.SYNC_STATE.IDLE);
		leaderboard.stop();
		Player.getInstance().triggerCloudDataRefresh();
		waitForState(CloudSync.SYNC_STATE.ERROR);
		assertTablesEmpty();
	}

	@Test
	public void syncSwitchedOffIsAnErrorFromTheStart() throws Exception {
		waitForState(CloudSync.SYNC_STATE.IDLE);
		Player.getInstance().setPlayerSettingCloudSyncOn(false);
		restartGame();
		// After the restart the state is ERROR at once, with no wait.
		assertEquals(CloudSync.SYNC_STATE.ERROR, Player.getInstance().getCloudSyncState());
		assertTablesEmpty();
	}
}
