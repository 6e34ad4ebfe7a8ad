/*
 * Pairs a CScore with a CCounter, each newly created by the constructor.
 */
package com.zallaria.app.supersiegesurvival.player;

class Rank {
	
	CScore Score;
	CCounter Counter;
	
	Rank() {
		Score = new CScore();
		Counter = new CCounter();
	}	
}
