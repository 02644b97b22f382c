/*
 * Base type for simulation objects: a Model reference, a Box2D body, and a restitution flag that
 * defaults to true. Subclasses implement reset, update and createBody, each deciding what its
 * varargs mean.
 */
package com.pelvidor.labyrinth.simulation;

import com.badlogic.gdx.physics.box2d.Body;
import com.pelvidor.labyrinth.Model;

public abstract class GameObject {
    public Model model;
    public Body body;
    public boolean changeRestitutionWithBall = true;

    public abstract void reset(boolean reCreateBody);
    public abstract void update();
    public abstract void createBody(Object... params);

    /**
     * Necessary default(without init) construction.
     */
    public GameObject() { }

    public GameObject(Model model) {
        this.model = model;
    }

    public GameObject(Model model, boolean changeRestitutionWithBall) {
        this.model = model;
        this.changeRestitutionWithBall = changeRestitutionWithBall;
    }
}
