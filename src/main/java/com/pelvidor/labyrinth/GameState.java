/*
 * Per-level play state: a byte state code that starts at RUNNING, timing fields with the start
 * time taken at construction, and a time string that starts as "0".
 */
package com.pelvidor.labyrinth;

import com.badlogic.gdx.utils.TimeUtils;

public class GameState {
	public static byte RUNNING = 0;
	public static byte PAUSED = 1;
	public static byte BEFORE_PAUSED = 2;
	public static byte LEVEL_COMPLETE = 3;

	public long lastVibrateTime = -1;
	public String levelTime;
	public long startTime = TimeUtils.millis();
	public long totalPauseTime = 0l;
	public long pauseStartTime;
	public boolean wasPauseStartedDuringGame = false;
	public StringBuffer currentTimeString = new StringBuffer(50);
	public byte state = RUNNING;

	public GameState() {
		currentTimeString.append("0");
	}
}
