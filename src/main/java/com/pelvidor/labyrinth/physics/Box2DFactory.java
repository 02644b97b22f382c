/*
 * Builds Box2D bodies in a given World: circles, box walls from two corners or from a centre and
 * size, and shapes loaded from an editor file through BodyEditorLoader. Each builder creates the
 * body from a BodyDef, attaches a fixture built from a FixtureDef, and disposes the temporary
 * shape once the fixture exists. Walls are then switched to kinematic bodies.
 */
package com.pelvidor.labyrinth.physics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.pelvidor.labyrinth.utils.BodyEditorLoader;

public class Box2DFactory {

	/**
	 * The type is applied with setType after the fixture is attached, so the body is created with
	 * BodyDef's default type and switched afterwards. Sleep is allowed, so a body at rest stops
	 * being simulated.
	 */
	public static Body createCircleBody(World world, float x, float y, float radius, float density, float friction,
			float restitution, BodyDef.BodyType bodyType, boolean isSensor) {

		BodyDef bd = new BodyDef();
		bd.allowSleep = true;
		bd.position.set(x, y);

		Body body = world.createBody(bd);

		CircleShape circleShape = new CircleShape();
		circleShape.setRadius(radius);

		FixtureDef fdef = new FixtureDef();
		fdef.shape = circleShape;
		fdef.density = density;
		fdef.friction = friction;
		fdef.restitution = restitution;
		fdef.isSensor = isSensor;

		body.createFixture(fdef);
		// A shape holds native memory and is only needed until createFixture has copied it into
		// the fixture.
		circleShape.dispose();
		body.setType(bodyType);

		return body;
	}

	/**
	 * The corners may come in any order: the centre is their midpoint and the half-extents are
	 * made positive, so xmin 4 and xmax 0 give cx 2 and hx 2. angle rotates the box about the
	 * body's centre.
	 */
	public static Body createWall(World world, float xmin, float ymin, float xmax, float ymax, float angle,
			float restitution) {
		float cx = (xmin + xmax) / 2;
		float cy = (ymin + ymax) / 2;

		float hx = (xmax - xmin) / 2;
		float hy = (ymax - ymin) / 2;
		if (hx < 0)
			hx = -hx;
		if (hy < 0)
			hy = -hy;

		PolygonShape wallshape = new PolygonShape();
		// The box is centred on the body, so for ymin 0 and ymax 4 it spans y -2 to 2 around it.
		wallshape.setAsBox(hx, hy, new Vector2(0, 0), angle);

		FixtureDef fdef = new FixtureDef();
		fdef.shape = wallshape;
		fdef.density = 1f;
		fdef.friction = .3f;
		fdef.restitution = restitution;

		BodyDef bd = new BodyDef();
		bd.allowSleep = true;
		bd.position.set(cx, cy);

		Body wall = world.createBody(bd);
		wall.createFixture(fdef);
		wallshape.dispose();
		
		wall.setType(BodyDef.BodyType.KinematicBody);

		return wall;
	}

	/**
	 * Same as the corner version but built from a centre and a full size, unrotated, with zero
	 * restitution and the default friction.
	 */
	public static Body createWall(World world, float centerX, float centerY, float width, float height) {

		PolygonShape wallshape = new PolygonShape();
		wallshape.setAsBox(width / 2, height / 2, new Vector2(0, 0), 0f);

		FixtureDef fdef = new FixtureDef();
		fdef.shape = wallshape;
		fdef.restitution = 0f;
		fdef.density = 1f;

		BodyDef bd = new BodyDef();
		bd.allowSleep = true;
		bd.position.set(centerX, centerY);

		Body wall = world.createBody(bd);
		wall.createFixture(fdef);
		wallshape.dispose();

		wall.setType(BodyDef.BodyType.KinematicBody);

		return wall;

	}

	/**
	 * The body keeps BodyDef's default type unless isDynamic is set. The fixtures named
	 * fixtureName in the file at filePath are attached at the given scale, using groupIndex as
	 * their collision group.
	 */
	public static Body loadBodyFromFile(World world, String filePath, String fixtureName,float scale,
			boolean isDynamic, short groupIndex) {

		BodyDef bodyDef = new BodyDef();
		if (isDynamic)
			bodyDef.type = BodyDef.BodyType.DynamicBody;

		Body body = world.createBody(bodyDef);

		FixtureDef fdef = new FixtureDef();

		fdef.restitution = 0;
		fdef.density = 1;
		fdef.filter.groupIndex = groupIndex;

		BodyEditorLoader b2Loader = new BodyEditorLoader(Gdx.files.internal(filePath));

		b2Loader.attachFixture(body, fixtureName, fdef, scale);

		return body;
	}
}
