/*
 * Base for game objects that can be switched on or off, holding the flag in isEnabled. The
 * constructors forward to GameObject and set the flag, and setActive changes it later.
 */
package com.pelvidor.labyrinth.simulation;

import com.pelvidor.labyrinth.Model;

public abstract class Toggleable extends GameObject {
	public boolean isEnabled;

	public void setActive(boolean isActive) {
		this.isEnabled = isActive;
	}

	public Toggleable() {
		super();
	}

	public Toggleable(Model model, boolean isActive) {
		super(model);
		this.isEnabled = isActive;
	}

	public Toggleable(Model model, boolean changeRestitutionWithBall,
			boolean isActive) {
		super(model, changeRestitutionWithBall);
		this.isEnabled = isActive;
	}
}
