/*
 * Names the two leaderboard scopes, global and social.
 */
package com.pelvidor.labyrinth;

public enum LeaderboardType
{
	GLOBAL,
	SOCIAL
}
