/*
 * Loads a static shape from a body file by fixture name, scaling it so that graphicsWidth maps
 * onto world units. The body is then shifted by half the graphics size, so its origin sits at the
 * lower-left of a screen centred on the world origin. update and reset do nothing.
 */
package com.pelvidor.labyrinth.simulation;

import com.badlogic.gdx.math.Vector2;
import com.pelvidor.labyrinth.Model;
import com.pelvidor.labyrinth.config.Config;
import com.pelvidor.labyrinth.physics.Box2DFactory;

public class StaticShape extends GameObject implements WoodMaterial{

	public Vector2 position;
	public String bodySrc, fixtureName;
	public double rotationAngle = 0;

	public StaticShape(Model model, String bodySrc, String fixtureName,
			Vector2 position, double rotationAngle) {
		super(model);
		this.position = position;
		this.rotationAngle = rotationAngle;
		this.bodySrc = bodySrc;
		this.fixtureName = fixtureName;
		createBody();
	}

	@Override
	public void createBody(Object... bodyParams) {

		body = Box2DFactory.loadBodyFromFile(model.world, bodySrc, fixtureName,
				Config.graphicsWidth / Config.aspectRatio, false, (short) -1);

		// For example, a graphicsWidth of 800 and an aspectRatio of 10 place the origin x at -40;
		// rotationAngle is passed to setTransform unchanged, so it is read as radians.
		body.setTransform( -(Config.graphicsWidth) / (Config.aspectRatio * 2f),
				-(Config.graphicsHeight) / (Config.aspectRatio * 2f),
				(float) rotationAngle); 

		body.setUserData(this);

	}

	@Override
	public void update() {

	}

	@Override
	public void reset(boolean reCreateBody) {

	}

}
