/*
 * Reports the outcome of a sign-in attempt as one success flag.
 */
package com.pelvidor.labyrinth.callbacks;

public interface GooglePlaySignedInListener {
	public void signedIn(boolean isSuccess);
}
