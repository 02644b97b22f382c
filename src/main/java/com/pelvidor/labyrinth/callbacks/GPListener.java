/*
 * Two no-argument callbacks report a completed sign-in and a sign-out.
 */
package com.pelvidor.labyrinth.callbacks;

public interface GPListener {
	public void gpSigninSucceed();
	
	public void gpSignedout();
}
