/*
 * Holds nickname, rank and score; toString joins them as nick:score:rank.
 */
package com.zallaria.app.supersiegesurvival.player;

class CScore {

    String nick;
    int rank;
    int score;

    @Override
    public String toString() {

        // Score comes before rank: nick "ace", score 120, rank 3 gives "ace:120:3".
        return nick + ":" + score + ":" + rank;

    }

}
