/*
 * Receives a single boolean like result through one callback method.
 */
package com.pelvidor.labyrinth.callbacks;

public interface FbLikeCallback {
	public void like(boolean isLike);
}
