/*
 * Builds a rectangular wall from a lower-left corner and a size in level units. The constructor
 * stores these as bounds and creates the physics body at once through Box2DFactory.createWall. The
 * Rotator and texture orientation are only stored here; update and reset do nothing.
 */
package com.pelvidor.labyrinth.simulation;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.pelvidor.labyrinth.Model;
import com.pelvidor.labyrinth.config.Config;
import com.pelvidor.labyrinth.physics.Box2DFactory;

public class RectWall extends GameObject {

	public enum Orientation {
		Vertical, Horizontal
	}

	public Rectangle bounds;
	public float rotation;
	public Rotator rotator;
	public Orientation orientation = Orientation.Horizontal;

	public RectWall(Model model, Vector2 lowerLeft, Vector2 dimension,
			float rotation) {
		super(model);
		this.bounds = new Rectangle(lowerLeft.x, lowerLeft.y, dimension.x,
				dimension.y);
		this.rotation = rotation;
		createBody();
	}

	public RectWall(Model model, Rotator rotator, Vector2 lowerLeft,
			Vector2 dimension, float rotation) {
		this(model, lowerLeft, dimension, rotation);
		// The chained constructor has already created the body, so rotator is set only after the
		// wall exists.
		this.rotator = rotator;
	}

	public RectWall(Model model, Rotator rotator, Vector2 lowerLeft,
			Vector2 dimension, float rotation, Orientation textureOrientation) {
		this(model, rotator, lowerLeft, dimension, rotation);
		this.orientation = textureOrientation;
	}

	@Override
	public void update() {

	}

	@Override
	public void createBody(Object... bodyParams) {
		// Passes the lower-left and upper-right corners in world units, each divided by
		// aspectRatio, followed by the rotation.
		body = Box2DFactory.createWall(model.world, bounds.x
				/ Config.aspectRatio, bounds.y / Config.aspectRatio,
				(bounds.x + bounds.width) / Config.aspectRatio,
				(bounds.y + bounds.height) / Config.aspectRatio, rotation,
				0.2f);
		body.setUserData(this);
	}

	@Override
	public void reset(boolean reCreateBody) {

	}

}
