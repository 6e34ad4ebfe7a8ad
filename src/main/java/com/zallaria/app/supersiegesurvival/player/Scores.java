/*
 * Holds six lists, each empty at construction: results, ranks and vicinity results, each kept as a
 * pair with _c and _w suffixes.
 */
package com.zallaria.app.supersiegesurvival.player;

import java.util.ArrayList;

class Scores {

	ArrayList<Result> scores_c;
	ArrayList<Result> scores_w;
	
	ArrayList<Rank> rank_c;
	ArrayList<Rank> rank_w;
	
	ArrayList<Result> vicinity_c;
	ArrayList<Result> vicinity_w;
	
	Scores() {
		scores_c = new ArrayList<Result>();
		scores_w = new ArrayList<Result>();
		
		rank_c = new ArrayList<Rank>();
		rank_w = new ArrayList<Rank>();
		
		vicinity_c = new ArrayList<Result>();
		vicinity_w = new ArrayList<Result>();
	}
}
