/*
 * Builds two bodies at position, scaled to physics units by Config.aspectRatio and rotated by
 * rotationAngle: a solid shape and a sensor carrying the Magnet. While pullBall is true, update
 * pushes the ball toward the magnet each frame; reset clears the flag.
 */
package com.pelvidor.labyrinth.simulation;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.pelvidor.labyrinth.Model;
import com.pelvidor.labyrinth.config.Config;
import com.pelvidor.labyrinth.physics.Box2DFactory;

/**
 * Pulls the ball toward its position while pullBall is set.
 */
public class Magnet extends GameObject {
    public float rotationAngle;
    public Vector2 position;
    public boolean pullBall = false;
    private final float force = 5000.0F;

    public Magnet() { }

    public Magnet(Model model, Vector2 position, float rotationAngle) {
        super(model);

        this.position = position;
        this.rotationAngle = rotationAngle;

        createBody();
    }

    public void update() {
        if (pullBall) {
            Ball ballObject = model.level.ball;
            float dX = position.x - ballObject.position.x;
            float dY = position.y - ballObject.position.y;
            // Positions are render units, but only the direction survives the normalisation below.
            float dist = (float) Math.sqrt(dX * dX + dY * dY);

            // Force is always 5000 along the unit direction, whatever the distance: dX 3, dY 4
            // gives 3000 and 4000.
            float fX = force * dX / dist;
            float fY = force * dY / dist;
            ballObject.body.applyForceToCenter(fX, fY, true);
        }
    }

    public void reset(boolean reCreateBody) {
        pullBall = false;
    }

    public void createBody(Object... params) {
        // The solid shape body is kept only by the world, not by a field.
        Body magnetShapeBody = Box2DFactory.loadBodyFromFile(model.world, "data/physics_shapes/magnet_shape.json", "magnet_shape", 1.8F, false, (short) -1);
        magnetShapeBody.setTransform(position.x / Config.aspectRatio, position.y / Config.aspectRatio, rotationAngle);

        body = Box2DFactory.loadBodyFromFile(model.world, "data/physics_shapes/magnet.json", "magnet", 3.0F, false, (short) -1);
        // Sensor, so the ball passes through it and contacts set pullBall.
        body.getFixtureList().get(0).setSensor(true);
        body.setTransform(position.x / Config.aspectRatio, position.y / Config.aspectRatio, rotationAngle);
        body.setUserData(this);
    }
}
