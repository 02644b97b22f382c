/*
 * Receives a loaded leaderboard as a libGDX Array of GooglePlayLeaderboardRow entries.
 */
package com.pelvidor.labyrinth.callbacks;

import com.badlogic.gdx.utils.Array;
import com.pelvidor.labyrinth.GooglePlayLeaderboardRow;

public interface GPLeaderboardLoadListener {
	public void loadLeaderboard(Array<GooglePlayLeaderboardRow> leaderboard);
}
