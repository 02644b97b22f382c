/*
 * Builds a rectangular wall body that shuttles between pointA and pointB at a fixed speed. The
 * long constructor creates the body and then aims it at pointB; createBody has to run first
 * because move reads body. Each update copies the body position back into position, scaled from
 * world units by Config.aspectRatio. Once the object is within one world step of its target,
 * update swaps the target and calls move again to re-aim the velocity.
 */
package com.pelvidor.labyrinth.simulation;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.pelvidor.labyrinth.Model;
import com.pelvidor.labyrinth.config.Config;
import com.pelvidor.labyrinth.physics.Box2DFactory;
import com.pelvidor.labyrinth.physics.PhysicsData;

public class MovingObject extends Toggleable implements WoodMaterial {

	float velocityDirection = 1;
	public float velocity = 4.7f;

	public enum MovingObjectType {
		RECT1
	}
	
	public MovingObjectType movingObjectType;

	public Vector2 position, pointA, pointB;

	private Vector2 target;

	public short startDelay;
	public short restartDelay;

	public float scaleX, scaleY;
	public float rotation;

	public MovingObject(Model model, boolean isActive) {
		super(model, isActive);
	}

	public MovingObject(Model model, boolean isActive,
			MovingObjectType movingObjectType, Vector2 position,
			float rotation, Vector2 pointA, Vector2 pointB, short startDelay,
			short restartDelay, float scaleX, float scaleY) {
		this(model, isActive);
		this.movingObjectType = movingObjectType;

		this.position = position;
		this.pointA = pointA;
		this.pointB = pointB;
		this.target = this.pointB;
		this.startDelay = startDelay;
		this.restartDelay = restartDelay;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		// The rotation argument is replaced by the direction from pointA to pointB in degrees, so
		// the rectangle lies along its path; for example A (0,0) and B (0,5) give 90.
		this.rotation = pointB.cpy().sub(pointA).angle();
		this.createBody();
		move();
	}

	public void move() {
		// Vector2.angle returns degrees measured from the x axis, so the angle is converted to
		// radians before it is split into components; a target straight to the left gives 180
		// degrees and a velocity of (-4.7, 0).
		float angle = target.cpy().sub(this.position).angle() * MathUtils.degreesToRadians;
		body.setLinearVelocity(velocity * (float) Math.cos(angle), velocity
				* (float) Math.sin(angle));
	}

	@Override
	public void update() {

		// Body coordinates are in world units, and multiplying by aspectRatio gives the level
		// units that pointA and pointB use.
		Vector2 bPos = body.getPosition();
		position.x = bPos.x * Config.aspectRatio;
		position.y = bPos.y * Config.aspectRatio;

		// switch to the other end point once the target is reached within one step
		if (position.dst(target) < velocity * PhysicsData.worldStep
				* Config.aspectRatio) {
			// Comparing references works because target only ever holds the pointA or pointB
			// instance itself.
			if (target == pointA) {
				target = pointB;
			} else {
				target = pointA;
			}
			
			move();  
		}
	}

	@Override
	public void reset(boolean reCreateBody) {

	}

	@Override
	public void createBody(Object... bodyParams) {
		if (movingObjectType == MovingObjectType.RECT1) {
			// Width and height are twice the scales, and all values are divided by aspectRatio to
			// turn level units into world units.
			body = Box2DFactory
					.createWall(model.world, position.x / Config.aspectRatio,
							position.y / Config.aspectRatio, (2 * scaleX)
									/ Config.aspectRatio, (2 * scaleY)
									/ Config.aspectRatio);
			// Places the body at the object's position and turns it to the path angle, converting
			// degrees to radians.
			body.setTransform(position.x / Config.aspectRatio, position.y
					/ Config.aspectRatio, rotation * MathUtils.degreesToRadians);
		}
		body.setUserData(this);
	}
}
