/*
 * Reports through one method whether the network is currently online.
 */
package com.pelvidor.labyrinth.callbacks;

public interface NetworkOnlineCallback {
	public void isNetworkOnline(boolean isOnline);
}
