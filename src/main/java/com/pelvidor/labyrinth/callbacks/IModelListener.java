/*
 * Three callbacks report a wall contact with its distance, reaching the goal, and losing.
 */
package com.pelvidor.labyrinth.callbacks;

public interface IModelListener {
	
	public void meetWall(float distance);
	
	public void goal();
	
	public void lose();
}
