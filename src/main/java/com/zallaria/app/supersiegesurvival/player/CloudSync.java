/*
 * Sends the local player's nickname, country and summed points to a leaderboard endpoint and fills
 * a fresh CloudData from the JSON reply. sendPlayerDataAndReceiveCloudData builds the outgoing
 * record and starts a SyncThread, which calls getCloudData. The HTTP listener then checks the
 * reply's list sizes, copies top tables, ranks, player counts and rank vicinity tables into
 * CloudData, and hands it to Player. state is WORKING while a request is pending, IDLE after a
 * valid reply, and ERROR after bad data, a non-200 status, a failed request or setSyncErrorState;
 * each of the three failure paths in the listener replaces Player's cloud data with an empty
 * CloudData.
 */
package com.zallaria.app.supersiegesurvival.player;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Net.HttpMethods;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.utils.Json;
import com.zallaria.app.supersiegesurvival.player.Player.CloudData;
import com.zallaria.app.supersiegesurvival.player.Player.PlayerCloudDatabaseData;
import com.zallaria.app.supersiegesurvival.player.Player.PlayerSelfPersistentData;
import com.zallaria.ke.Utils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class CloudSync {

	private static final String TAG = CloudSync.class.getName();
	
	// Internal data.
	///////////////////////////////////////
	
	public enum SYNC_STATE {
        
		IDLE,
        WORKING,
        ERROR
    }
   
    /**
     * Only WORKING blocks a new request; IDLE and ERROR both allow one.
     */
    protected SYNC_STATE state = SYNC_STATE.IDLE;
    
    // Accessors.
	///////////////////////////////////////

    public SYNC_STATE getState() {

        return state;
    }
    
    // Public methods.
	///////////////////////////////////////

    protected SyncThread thread = null;
    /**
     * Synchronized together with the WORKING check, so a call made while a request is pending does
     * nothing, and from IDLE or ERROR a new thread is started.
     */
    public synchronized void sendPlayerDataAndReceiveCloudData() {

        if (state != SYNC_STATE.WORKING) {

            state = SYNC_STATE.WORKING;

            PlayerSelfPersistentData selfPlayerData = Player.getInstance().getPlayerSelfPersistentData();

            PlayerCloudDatabaseData selfPlayerDataToBeSent = Player.getInstance().new PlayerCloudDatabaseData();

            // Spaces in the UUID become underscores before it is sent as the "ak" parameter, so "a
            // b" is sent as "a_b".
            selfPlayerDataToBeSent.uuid = Utils.getUUID().replace(' ', '_');
            selfPlayerDataToBeSent.nickName = selfPlayerData.nickName;
            selfPlayerDataToBeSent.countryName = selfPlayerData.countryName;
            // The three stored point values are summed into one score, so 10, 20 and 30 are sent
            // as 60.
            selfPlayerDataToBeSent.points = selfPlayerData.points1 + selfPlayerData.points2 + selfPlayerData.points3;
            // Ranks are set to -1 in the outgoing record; the ranks shown are the ones read from
            // the reply.
            selfPlayerDataToBeSent.rankCountry = -1;
            selfPlayerDataToBeSent.rankWorld = -1;

            // An empty CloudData is created here and filled only by the response listener.
            CloudData cloudDataReceived = Player.getInstance().new CloudData();

            thread = new SyncThread();

            thread.setSelfPlayerDataToBeSent(selfPlayerDataToBeSent);
            thread.setCloudDataReceived(cloudDataReceived);

            thread.start();
        }
    }

    /**
     * The thread is interrupted and its reference cleared only if it is still alive; state becomes
     * ERROR in every case.
     */
    public synchronized void setSyncErrorState() {

        if ((thread != null) && thread.isAlive()) {

            thread.interrupt();
            thread = null;
        }

        state = SYNC_STATE.ERROR;
    }

    // Internal methods.
	///////////////////////////////////////

    private void getCloudData(final CloudData cloudData, final PlayerCloudDatabaseData selfPlayer) {

        // The self fields are copied into cloudData before the request, but cloudData reaches
        // Player only on a valid reply; failure paths install a different, empty CloudData.
        cloudData.playerSelfData.uuid = selfPlayer.uuid;
        cloudData.playerSelfData.nickName = selfPlayer.nickName;
        cloudData.playerSelfData.countryName = selfPlayer.countryName;
        cloudData.playerSelfData.points = selfPlayer.points;

        Net.HttpRequest httpReq = new Net.HttpRequest(HttpMethods.POST);

        String urlToSend = "http://leaderboard.example/scores/uoripost.json";

        httpReq.setUrl(urlToSend);

        // Form parameters: ak is the UUID, s the points, c the country and n the nickname;
        // HttpParametersUtils URL-encodes them into one key=value string joined by &.
        Map<String, String> map = new HashMap<String, String>();

        map.put("ak", selfPlayer.uuid.toString());
        map.put("s", String.valueOf(selfPlayer.points));
        map.put("c", selfPlayer.countryName);
        map.put("n", selfPlayer.nickName);

        Gdx.app.log(TAG, "Sending: " + urlToSend);

        httpReq.setContent(HttpParametersUtils.convertHttpParameters(map));

        Gdx.app.log(TAG, HttpParametersUtils.convertHttpParameters(map));

        Gdx.net.sendHttpRequest(httpReq, new Net.HttpResponseListener() {

            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {

                Gdx.app.log(TAG, "RECEIVED HTTP RESPONSE");

                HttpStatus status = httpResponse.getStatus();

                // Only status 200 is parsed; any other code falls to the non-200 branch.
                if (HttpURLConnection.HTTP_OK == status.getStatusCode()) {

                    String resp = httpResponse.getResultAsString();

                    Gdx.app.log(TAG, "HTTP RESPONSE: " + resp);

                    Json json = new Json();

                    Scores scores = json.fromJson(Scores.class, resp);

                    // Each list must hold at least one entry and no more than its CloudData length
                    // constant, and each rank list exactly one; this keeps every loop index below
                    // those constants and makes get(0) below valid.
                    if ( (scores.scores_c.size() > 0) && scores.scores_c.size() <= CloudData.TOP_TABLE_LENGTH
                        && (scores.scores_w.size() > 0) && scores.scores_w.size() <= CloudData.TOP_TABLE_LENGTH
                        && (scores.rank_w.size() > 0) && scores.rank_w.size() <= 1
                        && (scores.rank_c.size() > 0) && scores.rank_c.size() <= 1
                        && (scores.vicinity_c.size() > 0) && scores.vicinity_c.size() <= CloudData.RANK_VICINITY_TABLE_LENGTH
                        && (scores.vicinity_w.size() > 0) && scores.vicinity_w.size() <= CloudData.RANK_VICINITY_TABLE_LENGTH ) {

                        Result result;
                        int i;

                        for (i = 0; i < scores.scores_c.size(); i++) {

                            result = scores.scores_c.get(i);

                            // Slots past the received list length keep the defaults of the new
                            // CloudData.
                            cloudData.playersCountryTopTable[i].countryName = result.Country.name;
                            cloudData.playersCountryTopTable[i].nickName = result.Score.nick;
                            cloudData.playersCountryTopTable[i].points = result.Score.score;
                            cloudData.playersCountryTopTable[i].exists = true;
                        }

                        for (i = 0; i < scores.scores_w.size(); i++) {

                            result = scores.scores_w.get(i);

                            cloudData.playersWorldTopTable[i].countryName = result.Country.name;
                            cloudData.playersWorldTopTable[i].nickName = result.Score.nick;
                            cloudData.playersWorldTopTable[i].points = result.Score.score;
                            cloudData.playersWorldTopTable[i].exists = true;
                        }

                        // The single world rank entry supplies both the player's world rank and
                        // the total number of players in the world.
                        Rank worldRank = scores.rank_w.get(0);
                        cloudData.playerSelfData.rankWorld = worldRank.Score.rank;
                        cloudData.numberOfPlayersInTheWorld = worldRank.Counter.cnt;

                        Rank countryRank = scores.rank_c.get(0);
                        cloudData.playerSelfData.rankCountry = countryRank.Score.rank;
                        cloudData.numberOfPlayersInTheSelfPlayerCountry = countryRank.Counter.cnt;

                        for (i = 0; i < scores.vicinity_c.size(); i++) {

                            result = scores.vicinity_c.get(i);

                            // The country vicinity table takes its country from the local player
                            // rather than from the reply, while the world vicinity table below
                            // reads each entry's own country.
                            cloudData.playersRankVicinityInCountryTable[i].countryName = selfPlayer.countryName;
                            cloudData.playersRankVicinityInCountryTable[i].nickName = result.Score.nick;
                            cloudData.playersRankVicinityInCountryTable[i].points = result.Score.score;
                            cloudData.playersRankVicinityInCountryTable[i].rankCountry = result.Score.rank;
                            cloudData.playersRankVicinityInCountryTable[i].exists = true;
                        }

                        for (i = 0; i < scores.vicinity_w.size(); i++) {

                            result = scores.vicinity_w.get(i);

                            cloudData.playerRankVicinityInWorldTable[i].countryName = result.Country.name;
                            cloudData.playerRankVicinityInWorldTable[i].nickName = result.Score.nick;
                            cloudData.playerRankVicinityInWorldTable[i].points = result.Score.score;
                            cloudData.playerRankVicinityInWorldTable[i].rankWorld = result.Score.rank;
                            cloudData.playerRankVicinityInWorldTable[i].exists = true;
                        }

                        // Player receives the filled data before state returns to IDLE.
                        Player.getInstance().setCloudData(cloudData);

                        state = SYNC_STATE.IDLE;

                    } else {

                        Gdx.app.error(TAG, "ERROR: incorrect server data");

                        // On invalid data an empty CloudData replaces whatever Player held, so
                        // older leaderboard data is not kept.
                        CloudData emptyCloudData = Player.getInstance().new CloudData();
                        Player.getInstance().setCloudData(emptyCloudData);

                        state = SYNC_STATE.ERROR;
                    }

                } else {

                    Gdx.app.error(TAG, "ERROR: non 200 response: " + status.getStatusCode());

                    CloudData emptyCloudData = Player.getInstance().new CloudData();
                    Player.getInstance().setCloudData(emptyCloudData);

                    state = SYNC_STATE.ERROR;
                }
            }

            @Override
            public void failed(Throwable t) {

                Gdx.app.error(TAG, "http error: " + t.getMessage());

                // A failed request is handled the same way as a non-200 reply: empty data and
                // ERROR.
                CloudData emptyCloudData = Player.getInstance().new CloudData();
                Player.getInstance().setCloudData(emptyCloudData);

                state = SYNC_STATE.ERROR;
            }
        });
    }

    /**
     * Carries the outgoing record and the CloudData to fill; both setters must be called before
     * start, since run passes the fields straight to getCloudData.
     */
    private class SyncThread extends Thread {

        protected PlayerCloudDatabaseData selfPlayerDataToBeSent = null;
        protected Player.CloudData cloudDataReceived = null;

        public SyncThread() {

        }

        public void setSelfPlayerDataToBeSent( PlayerCloudDatabaseData selfPlayerDataToBeSent ) {

            this.selfPlayerDataToBeSent = selfPlayerDataToBeSent;
        }

        public void setCloudDataReceived( Player.CloudData cloudDataReceived) {

            this.cloudDataReceived = cloudDataReceived;
        }

        @Override
        public void run() {

            // getCloudData only queues the request; libGDX sends it asynchronously, so this thread
            // ends before the reply arrives and the listener finishes the work.
            state = SYNC_STATE.WORKING;

            // Send player data and receive new cloud data.
            getCloudData(cloudDataReceived, selfPlayerDataToBeSent);
        }
    }

}
