/*
 * Places two static sensor circles at the hole center. The main body, its radius scaled by
 * Config.aspectRatio, carries the Hole; the second, radius 0.5 in physics units, starts inactive
 * and carries a HoleInner, so contact code can tell them apart yet reach the Hole through getHole.
 * Ball.inHole activates every hole's second body on capture, and reset switches it off again.
 */
package com.pelvidor.labyrinth.simulation;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.pelvidor.labyrinth.Model;
import com.pelvidor.labyrinth.config.Config;
import com.pelvidor.labyrinth.physics.Box2DFactory;

public class Hole extends GameObject {
    public static byte BLACK_HOLE = 1, GOAL = 0;

    public float radius = 0.005F;
    /**
     * Type defaults to BLACK_HOLE, which is 1; GOAL is 0.
     */
    public byte holeType = Hole.BLACK_HOLE;
    public boolean renderHoleMesh = false;
    public Body sensorBody = null;
    public Vector2 center;

    /**
     * Creates no bodies; createBody needs model and center set.
     */
    public Hole() { }

    public Hole(Model model, Vector2 center) {
        super(model);
        this.center = center;

        createBody();
    }

    public Hole(Model model, Vector2 center, float radius) {
        super(model);
        this.center = center;
        this.radius = radius;

        createBody();
    }

    public void update() { }

    public void createBody(Object... params) {
        body = Box2DFactory.createCircleBody(model.world, center.x / Config.aspectRatio, center.y / Config.aspectRatio, radius / Config.aspectRatio, 0.0F, 0.0F, 0.0F, BodyDef.BodyType.StaticBody, true);
        body.setUserData(this);

        sensorBody = Box2DFactory.createCircleBody(model.world, center.x / Config.aspectRatio, center.y / Config.aspectRatio, 0.5F, 0.0F, 0.0F, 0.0F, BodyDef.BodyType.StaticBody, true);
        sensorBody.setActive(false);
        sensorBody.setUserData(new HoleInner());
    }

    public void reset(boolean reCreateBody) {
        renderHoleMesh = false;
        sensorBody.setActive(false);
    }

    /**
     * Destroys both bodies that createBody made.
     */
    public void removeBody() {
        model.world.destroyBody(body);
        model.world.destroyBody(sensorBody);
    }
    
    public class HoleInner {
        public Hole getHole() {
            return Hole.this;
        }
    }
}
