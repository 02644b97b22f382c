/*
 * Parses the JSON once in the constructor and keeps only its rigidBodies array. Each attachFixture
 * call finds the named entry by a linear search, moves every point by the entry's scaled origin
 * and adds one fixture per polygon and then one per circle to the given Box2D body. The caller's
 * FixtureDef is reused for every fixture, with only its shape replaced each time.
 */
package com.pelvidor.labyrinth.utils;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Reads a body-editor JSON file ({"rigidBodies":[{"name", "origin", "polygons", "circles"}]}) and
 * adds the named body's convex polygons and circles to a Box2D body as fixtures, scaled.
 */
public class BodyEditorLoader {

	private final JsonValue rigidBodies;

	public BodyEditorLoader(FileHandle file) {
		rigidBodies = new JsonReader().parse(file).get("rigidBodies");
	}

	/**
	 * fd is changed in place: after the call its shape field holds the last shape created here,
	 * which has already been disposed, so set a new shape before passing fd to Box2D again.
	 */
	public void attachFixture(Body body, String name, FixtureDef fd, float scale) {
		JsonValue rigidBody = findBody(name);
		if (rigidBody == null) {
			throw new RuntimeException("Name '" + name + "' was not found.");
		}
		JsonValue origin = rigidBody.get("origin");
		// The origin is scaled before it is subtracted, so points and origin are in the same
		// units: with origin x 0.5 and scale 4, a point at x 1 lands at 4 - 2 = 2.
		float originX = origin == null ? 0 : origin.getFloat("x") * scale;
		float originY = origin == null ? 0 : origin.getFloat("y") * scale;

		JsonValue polygons = rigidBody.get("polygons");
		for (JsonValue polygon = polygons == null ? null : polygons.child(); polygon != null; polygon = polygon.next()) {
			// polygon.size is the number of points in that polygon, so the inner loop fills the
			// array exactly.
			Vector2[] vertices = new Vector2[polygon.size];
			int i = 0;
			for (JsonValue point = polygon.child(); point != null; point = point.next()) {
				vertices[i++] = new Vector2(point.getFloat("x") * scale - originX, point.getFloat("y") * scale - originY);
			}
			PolygonShape shape = new PolygonShape();
			shape.set(vertices);
			fd.shape = shape;
			body.createFixture(fd);
			// Box2D copies the shape into the fixture, so the native shape can be freed right
			// after createFixture.
			shape.dispose();
		}

		JsonValue circles = rigidBody.get("circles");
		for (JsonValue circle = circles == null ? null : circles.child(); circle != null; circle = circle.next()) {
			CircleShape shape = new CircleShape();
			shape.setPosition(new Vector2(circle.getFloat("cx") * scale - originX, circle.getFloat("cy") * scale - originY));
			// Only the centre is moved by the origin; the radius is just scaled.
			shape.setRadius(circle.getFloat("r") * scale);
			fd.shape = shape;
			body.createFixture(fd);
			shape.dispose();
		}
	}

	/**
	 * Returns the first entry with a matching name, so later duplicates are never used; null here
	 * makes attachFixture throw.
	 */
	private JsonValue findBody(String name) {
		for (JsonValue rigidBody = rigidBodies.child(); rigidBody != null; rigidBody = rigidBody.next()) {
			if (name.equals(rigidBody.getString("name"))) {
				return rigidBody;
			}
		}
		return null;
	}
}
