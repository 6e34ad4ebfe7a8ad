/*
 * Pairs a CScore with a CCountry and renders them as a single string joined by "!-!" and ending
 * with "!+++!".
 */
package com.zallaria.app.supersiegesurvival.player;

class Result {
	
	
	CScore Score;
	CCountry Country;
	
	Result() {
		
		Score = new CScore();
		Country = new CCountry();
	} 


	
	public String toString() {
		
		StringBuilder sb = new StringBuilder();
		
		sb.append(Score.toString())
		.append("!-!")
		.append(Country.toString())
		.append("!+++!");

		return sb.toString();
	}
}
