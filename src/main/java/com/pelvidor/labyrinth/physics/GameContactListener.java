/*
 * Reacts to Box2D contacts by working out which of the two bodies carries a Ball, Hole,
 * Hole.HoleInner, Magnet, WoodMaterial, Cannon.Bullet or MovingObject as user data, and updates
 * game state to match. beginContact hands a ball to a hole, turns on a magnet's pull, shows a
 * hole's mesh and plays a wall hit whose volume follows the ball's speed. endContact undoes these,
 * restores the ball's gravity scale, and keeps cannon bullets at a constant speed until their
 * bounce count runs out. postSolve zeroes restitution for objects flagged for it.
 */
package com.pelvidor.labyrinth.physics;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.pelvidor.labyrinth.screens.GameLoop;
import com.pelvidor.labyrinth.simulation.Ball;
import com.pelvidor.labyrinth.simulation.Cannon;
import com.pelvidor.labyrinth.simulation.GameObject;
import com.pelvidor.labyrinth.simulation.Hole;
import com.pelvidor.labyrinth.simulation.Magnet;
import com.pelvidor.labyrinth.simulation.MovingObject;
import com.pelvidor.labyrinth.simulation.WoodMaterial;

public class GameContactListener implements ContactListener {

	/**
	 * Scratch pair reused by every callback: index 0 is fixture A's body and index 1 is fixture
	 * B's. The role indices below point into it, so it holds only the contact currently being
	 * handled.
	 */
	private Body[] bodies = new Body[2];

	@Override
	public void beginContact(Contact contact) {

		// Each index stays -1 when neither body has that role; when both bodies have it, body 0
		// wins.
		byte ballIndex = -1;
		byte holeIndex = -1;
		byte holeInnerIndex = -1;
		byte woodShapeIndex = -1;
		byte magnetIndex = -1;

		// Both fixtures are needed to reach the two bodies; otherwise the contact is ignored.
		if (contact.getFixtureA() != null && contact.getFixtureB() != null) {
			
			bodies[0] = contact.getFixtureA().getBody();
			bodies[1] = contact.getFixtureB().getBody();

			if (bodies[0].getUserData() instanceof Magnet) {
				magnetIndex = 0;
			} else if (bodies[1].getUserData() instanceof Magnet) {
				magnetIndex = 1;
			}
			if (bodies[0].getUserData() instanceof WoodMaterial) {
				woodShapeIndex = 0;
			} else if (bodies[1].getUserData() instanceof WoodMaterial) {
				woodShapeIndex = 1;
			}
			if (bodies[0].getUserData() instanceof Ball) {
				ballIndex = 0;
			} else if (bodies[1].getUserData() instanceof Ball) {
				ballIndex = 1;
			}
			if (bodies[0].getUserData() instanceof Hole) {
				holeIndex = 0;
			} else if (bodies[1].getUserData() instanceof Hole) {
				holeIndex = 1;
			}
			if (bodies[0].getUserData() instanceof Hole.HoleInner) {
				holeInnerIndex = 0;
			} else if (bodies[1].getUserData() instanceof Hole.HoleInner) {
				holeInnerIndex = 1;
			}

			Ball ball = null;
			Hole hole = null;

			if (ballIndex != -1) {
				ball = (Ball) bodies[ballIndex].getUserData();

				// For a ball moving faster than 4 units per second, the contact's restitution goes
				// back to the value mixed from the two fixtures.
				if (bodies[ballIndex].getLinearVelocity().len() > 4f) {
					contact.ResetRestitution();
				}
				// FALLING and ON_FLOOR mean the ball is inside a hole, so touching the inner
				// ring turns that hole's mesh on.
				if (ball.fallingState == Ball.FALLING || ball.fallingState == Ball.ON_FLOOR) {

					if (holeInnerIndex != -1) {
						((Hole.HoleInner) bodies[holeInnerIndex].getUserData()).getHole().renderHoleMesh = true;
					}
				}
			}
			if (holeIndex != -1) {
				hole = (Hole) bodies[holeIndex].getUserData();

			}

			// A hole contact takes precedence, so a ball touching a hole and a magnet together
			// does not set pullBall.
			if (holeIndex != -1 && ballIndex != -1) {
				ball.inHole(hole);
			} else if (magnetIndex != -1 && ballIndex != -1) {
				((Magnet) bodies[magnetIndex].getUserData()).pullBall = true;
			}

			// A ball on a hole's floor makes no wall sound. Volume is speed divided by 80, so 40
			// units per second gives 0.5, and any speed above 80 gives more than 1.
			if (woodShapeIndex != -1 && ballIndex != -1 && ball.fallingState != Ball.ON_FLOOR) {

				float volume = bodies[ballIndex].getLinearVelocity().len() / 80f; 
				
				((GameLoop) ball.model.game.gameScreen).meetWall(volume);
			}

		}
	}

	@Override
	public void endContact(Contact contact) {
		// Two bullet indices let both bodies be bullets, so each bullet in a bullet-to-bullet
		// contact is handled.
		byte bulletIndexA = -1;
		byte bulletIndexB = -1;
		byte ballIndex = -1;
		byte holeIndex = -1;
		byte holeInnerIndex = -1;
		byte movingObjectIndex = -1;
		byte magnetIndex = -1;

		if (contact.getFixtureA() != null && contact.getFixtureB() != null) {

			bodies[0] = contact.getFixtureA().getBody();
			bodies[1] = contact.getFixtureB().getBody();

			if (bodies[0].getUserData() instanceof Magnet) {
				magnetIndex = 0;
			} else if (bodies[1].getUserData() instanceof Magnet) {
				magnetIndex = 1;
			}

			if (bodies[0].getUserData() instanceof Ball) {
				ballIndex = 0;
			} else if (bodies[1].getUserData() instanceof Ball) {
				ballIndex = 1;
			}
			if (bodies[0].getUserData() instanceof Hole) {
				holeIndex = 0;
			} else if (bodies[1].getUserData() instanceof Hole) {
				holeIndex = 1;
			}
			if (bodies[0].getUserData() instanceof Hole.HoleInner) {
				holeInnerIndex = 0;
			} else if (bodies[1].getUserData() instanceof Hole.HoleInner) {
				holeInnerIndex = 1;
			}
			if (bodies[0].getUserData() instanceof Cannon.Bullet) {
				bulletIndexA = 0;
			}
			if (bodies[1].getUserData() instanceof Cannon.Bullet) {
				if (bulletIndexA == -1) {
					bulletIndexA = 1;
				} else {
					bulletIndexB = 1;
				}
			}

			if (bodies[0].getUserData() instanceof MovingObject) {
				movingObjectIndex = 0;
			} else if (bodies[1].getUserData() instanceof MovingObject) {
				movingObjectIndex = 1;
			}

			// Any contact involving a MovingObject has its restitution cleared as it ends.
			if (movingObjectIndex != -1) {
				contact.setRestitution(0);
			}

			// When a bullet separates from something that is not a hole, its velocity is rescaled
			// to the cannon's bulletSpeed and keeps its direction. For example, (3,4) with
			// bulletSpeed 10 becomes (6,8). Each separation counts as a bounce, and at maxBounces
			// the bullet is hidden.
			if (bulletIndexA != -1 && holeIndex == -1 && holeInnerIndex == -1) {

				Vector2 currentSpeed = bodies[bulletIndexA].getLinearVelocity();

				Cannon cannon = ((Cannon.Bullet) bodies[bulletIndexA].getUserData()).getCannon();
				float bulletSpeed = cannon.bulletSpeed;

				bodies[bulletIndexA].setLinearVelocity(currentSpeed.scl(bulletSpeed / currentSpeed.len()));

				cannon.bounces++;

				if (cannon.bounces >= cannon.maxBounces) {
					cannon.hideBullet();
				}
			}

			// The second bullet gets the same treatment, so two bullets from one cannon add two
			// bounces for a single contact.
			if (bulletIndexB != -1 && holeIndex == -1 && holeInnerIndex == -1) {

				Vector2 currentSpeed = bodies[bulletIndexB].getLinearVelocity();

				Cannon cannon = ((Cannon.Bullet) bodies[bulletIndexB].getUserData()).getCannon();
				float bulletSpeed = cannon.bulletSpeed;

				bodies[bulletIndexB].setLinearVelocity(currentSpeed.scl(bulletSpeed / currentSpeed.len()));

				cannon.bounces++;

				if (cannon.bounces >= cannon.maxBounces) {
					cannon.hideBullet();
				}
			}

			if (ballIndex != -1) {
				Ball ball = (Ball) bodies[ballIndex].getUserData();

				// Leaving a hole body restores the ball's full gravity.
				if (holeIndex != -1) {
					ball.body.setGravityScale(1f);
				}

				// Leaving the inner ring of a hole the ball has fallen into hides that hole's mesh
				// and then returns. The method also returns when the other body is a GameObject
				// whose changeRestitutionWithBall is false. In both cases the outHole call and the
				// magnet release below are skipped.
				if (holeInnerIndex != -1) {
					if (ball.fallingState == Ball.FALLING || ball.fallingState == Ball.ON_FLOOR) {
						((Hole.HoleInner) bodies[holeInnerIndex].getUserData()).getHole().renderHoleMesh = false;
					}
					return;
				} else if (bodies[(ballIndex + 1) % 2].getUserData() instanceof GameObject
						&& !((GameObject) bodies[(ballIndex + 1) % 2].getUserData()).changeRestitutionWithBall)
					return;
			}

			// outHole runs only for a ball–hole separation that got past the early returns.
			if (holeIndex != -1 && ballIndex != -1) {
				((Ball) bodies[ballIndex].getUserData()).outHole();
			}
			// Ending contact with the magnet stops its pull on the ball.
			if (magnetIndex != -1 && ballIndex != -1) {
				((Magnet) bodies[magnetIndex].getUserData()).pullBall = false;
			}

		}

	}

	/**
	 * Nothing is changed before the solver runs.
	 */
	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {
	}

	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {

		byte ballIndex = -1;
		
		if (contact.getFixtureA() != null && contact.getFixtureB() != null) {

			bodies[0] = contact.getFixtureA().getBody();
			bodies[1] = contact.getFixtureB().getBody();

			if (bodies[0].getUserData() instanceof Ball) {
				ballIndex = 0;
			} else if (bodies[1].getUserData() instanceof Ball) {
				ballIndex = 1;
			}

			// The cast assumes the other body carries a GameObject. Any exception, such as a
			// failed cast for other user data or a null reached through it, is caught, and the
			// contact is left unchanged.
			try {

				if (ballIndex != -1
						&& ((GameObject) bodies[(ballIndex + 1) % 2].getUserData()).changeRestitutionWithBall) {
					contact.setRestitution(0f);
				}
			} catch (Exception e) {
				e.getMessage();
			}
		}

	}

}
