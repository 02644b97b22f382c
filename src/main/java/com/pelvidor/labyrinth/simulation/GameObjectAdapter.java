/*
 * Makes reset a no-op, leaving update and createBody to subclasses.
 */
package com.pelvidor.labyrinth.simulation;

public abstract class GameObjectAdapter extends GameObject {
    @Override
    public void reset(boolean reCreateBody) { }
}
