/*
 * Plain holder for one leaderboard entry's rank, name, score and picture.
 */
package com.pelvidor.labyrinth;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class GooglePlayLeaderboardRow
{
	public long position;
	public String name;
	public String score;
	public Image profilePic;
}
