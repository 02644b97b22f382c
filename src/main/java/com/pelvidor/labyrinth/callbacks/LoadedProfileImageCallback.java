/*
 * Delivers a loaded profile image to the implementer as a libGDX Pixmap.
 */
package com.pelvidor.labyrinth.callbacks;

import com.badlogic.gdx.graphics.Pixmap;

public interface LoadedProfileImageCallback {
	public void loadedProfileImage(Pixmap pixmap);
}
