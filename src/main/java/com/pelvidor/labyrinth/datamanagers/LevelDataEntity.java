package com.pelvidor.labyrinth.datamanagers;

/**
 * One level's stored state, built from a "locked,bestTime" preference value.
 */
public class LevelDataEntity { 
	public boolean isLocked;
	/** Best completion time, "-1" if not completed */
	public String bestTime;
	public int numberOfStars = 0;
}
