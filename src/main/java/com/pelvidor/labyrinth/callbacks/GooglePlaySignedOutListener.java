/*
 * Notifies the implementer of a sign-out through one no-argument method.
 */
package com.pelvidor.labyrinth.callbacks;

public interface GooglePlaySignedOutListener {
	public void signedOut();
}
