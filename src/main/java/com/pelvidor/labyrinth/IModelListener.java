/*
 * Callbacks a model fires on goal, loss or wall contact.
 */
package com.pelvidor.labyrinth;

public interface IModelListener {
	void goal();
	void lose();
	void meetWall(float vol);
}
