/*
 * Holds the game's single Box2D World as static state, created lazily with zero gravity and a
 * GameContactListener, together with the fixed time step used to step it. The clear methods reuse
 * one static Array to collect the world's bodies, then destroy all of them or only those whose
 * user data is a Ball.
 */
package com.pelvidor.labyrinth.physics;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.pelvidor.labyrinth.simulation.Ball;
import com.pelvidor.labyrinth.simulation.GameObject;

public class PhysicsData {

	public static float worldStep = 0.022222223f;// 1f / 45f;
	
	private static Array<Body> bodies = new Array<>();

	/**
	 * Collision category bits: 1 for holes and 2 for balls, each a single distinct bit.
	 */
	public static enum EntityCategory {
		HOLE((short) 1), BALL((short) 2);

		private short value;
		
		private EntityCategory(short _value){
			this.value = _value;
		}

		public short getCategory() {
			return value;
		}
	}
	
	/**
	 * Null until getWorld first runs. removeGameObjectBody and the clear methods use this field
	 * directly, so getWorld must have been called before them.
	 */
	public static World world = null;


	 /**
	  * Synchronized so that two concurrent first calls still create only one world.
	  */
	 public static synchronized World getWorld() {
	        if (world == null) {
		        setupWorld();
	        }
			return world;
	    }
		


	
	public static void removeGameObjectBody(GameObject obj) {	
		world.destroyBody(obj.body);
	}
	
	private static void setupWorld(){
		// Zero gravity; the false argument turns off sleeping for bodies in this world.
		world = new World(new Vector2(0, 0), false);
		world.setContactListener(new GameContactListener());
	}
	
	public static void clearWorld() {
		
		// getBodies refills the reused array with the world's current bodies. The loop then walks
		// that snapshot, not the world's own list, while it destroys bodies.
		world.getBodies(bodies);
		if (bodies != null){
			for (short i = 0; i < bodies.size; i++) {
				Body b = bodies.get(i);
				
				world.destroyBody(b);
			}
		}
	}
	
	public static void clearBalls() {
		
		world.getBodies(bodies);
		if (bodies != null){
			for (short i = 0; i < bodies.size; i++) {
				Body b = bodies.get(i);
				
				if (b != null && b.getUserData() instanceof Ball)
					world.destroyBody(b);
			}
		}
	}
	
	
}
