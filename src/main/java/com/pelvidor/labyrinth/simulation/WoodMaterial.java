package com.pelvidor.labyrinth.simulation;

/** Marker interface. */
public interface WoodMaterial {
	
}
