/*
 * Plays levels on the shared non-premium TestGame window; levels 1 to 5 are open to a new player.
 * Each test opens a level by tapping its tile, then moves the ball through the tilt values or by
 * placing its Box2D body, and waits for the game thread to reach the expected state. Saved times
 * and unlocked levels carry over between tests in the one game, and the fixed name order keeps
 * that sequence the same on every run.
 */
package com.pelvidor.labyrinth.screens;

import static com.pelvidor.labyrinth.TestGame.click;
import static com.pelvidor.labyrinth.TestGame.get;
import static com.pelvidor.labyrinth.TestGame.handler;
import static com.pelvidor.labyrinth.TestGame.on;
import static com.pelvidor.labyrinth.TestGame.run;
import static com.pelvidor.labyrinth.TestGame.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.TimeUtils;
import com.pelvidor.labyrinth.GameState;
import com.pelvidor.labyrinth.Labyrinth;
import com.pelvidor.labyrinth.Model;
import com.pelvidor.labyrinth.TestGame;
import com.pelvidor.labyrinth.datamanagers.LevelDataManager;
import com.pelvidor.labyrinth.physics.Box2DFactory;
import com.pelvidor.labyrinth.rendering.game.ModelMeshes;
import com.pelvidor.labyrinth.simulation.Ball;
import com.pelvidor.labyrinth.simulation.Cannon;
import com.pelvidor.labyrinth.simulation.Magnet;
import com.pelvidor.labyrinth.simulation.MovingObject;
import com.pelvidor.labyrinth.simulation.Rotator;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Playing levels 1 to 5 of a non-premium game, through its tiles on the main screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameLoopTest {

	private Labyrinth game;

	@Before
	public void startTheGame() {
		// The call log and vibration list are static and shared with other test classes, so they
		// are cleared here.
		game = TestGame.start(false);
		handler.calls.clear();
		TestGame.vibrations.clear();
	}

	@After
	public void levelTheBoard() {
		// Levels the tilt so a tilt left by one test does not roll the ball in the next.
		TestGame.accelX = TestGame.accelY = 0;
	}

	/** Taps level n's tile (1 to 4 in the first row, 5 below 1) and starts its clock with a tap. */
	static GameLoop play(Labyrinth game, int n) {
		// Tile positions are only valid on the main page, so it is forced first.
		run(() -> ((MainScreen) game.mainScreen).setActive(MainScreen.Screens.MAIN));
		// Tiles are 112 apart from x 241: level 3 is at (465, 296), level 5 at (241, 202).
		click(241 + 112 * ((n - 1) % 4), n <= 4 ? 296 : 202);
		// Waits for both the screen switch and the level number, so a stale game screen from an
		// earlier level is not accepted.
		waitFor("level " + n, () -> game.getScreen() == game.gameScreen && game.levelNumber == n);
		GameLoop loop = (GameLoop) game.gameScreen;
		// The tap is expected to start the clock, checked through isGameStarted.
		click(100, 240);
		assertTrue(loop.isGameStarted);
		return loop;
	}

	static void moveBall(Model model, Vector2 to) {
		run(() -> {
			Body ball = model.level.ball.body;
			// Teleports the body and clears its velocity so it carries no speed into the new spot.
			ball.setTransform(to.x, to.y, 0);
			ball.setLinearVelocity(0, 0);
		});
	}

	/** Puts the ball on the goal with the clock at the given time. */
	static void finish(GameLoop loop, float seconds) {
		// Moves the start time back so the clock reads the given time: 5 s puts startTime at now
		// minus 5000 ms.
		run(() -> loop.model.gameState.startTime = TimeUtils.millis() - (long) (seconds * 1000));
		// Copied because Box2D's getPosition returns a vector it reuses.
		moveBall(loop.model, loop.model.level.goal.body.getPosition().cpy());
		waitFor("the level to end", () -> loop.model.gameState.state == GameState.LEVEL_COMPLETE);
	}

	@Test
	public void job06_1_aTileOpensItsLevelAndTiltRollsTheBallIntoTheWalls() {
		GameLoop loop = play(game, 1);
		Model model = loop.model;
		assertNotNull(model.level.ball);
		assertNotNull(model.level.goal);
		// Level 1 is expected to have one hole and one static shape.
		assertEquals(1, model.level.holes.size);
		assertEquals(1, model.level.staticShapes.size);
		assertNotNull(loop.renderer);

		// Read on the game thread and kept as a plain float to compare against later positions.
		float x = on(() -> model.level.ball.position.x);
		// Positive accelY is expected to roll the ball toward larger x; the first recorded
		// vibration then marks the hit on the left wall.
		TestGame.accelY = 3;
		waitFor("the ball to roll right", () -> model.level.ball.position.x > x + 2);
		TestGame.accelY = -3;
		waitFor("the ball to hit the left wall", () -> !TestGame.vibrations.isEmpty());
		assertTrue(model.gameState.lastVibrateTime > 0);
		// The running timer is expected to read like 3.45: digits, a dot, two digits.
		assertTrue(on(() -> loop.model.gameState.currentTimeString.toString()).matches("\\d+\\.\\d\\d"));
	}

	@Test
	public void job06_2_aBlackHoleSwallowsTheBallAndTheLevelResets() {
		GameLoop loop = play(game, 1);
		Ball ball = loop.model.level.ball;
		Vector2 start = on(() -> ball.body.getPosition().cpy());
		moveBall(loop.model, loop.model.level.holes.get(0).body.getPosition().cpy());
		// Compared with >= so any falling phase after FALLING also counts.
		waitFor("the ball to fall", () -> ball.fallingState >= Ball.FALLING);
		assertTrue(TestGame.vibrations.contains(30));
		// The fall is expected to end with a different Ball object, placed at the level's start
		// with the game still running.
		waitFor("a new ball", () -> loop.model.level.ball != ball);
		assertEquals(Ball.NO_FALLING, loop.model.level.ball.fallingState);
		assertEquals(start, on(() -> loop.model.level.ball.body.getPosition().cpy()));
		assertEquals(GameState.RUNNING, loop.model.gameState.state);
	}

	@Test
	public void job06_3_theGoalEndsTheLevelWithTimeStarsAndTheNextLevelUnlocked() {
		GameLoop loop = play(game, 1);
		finish(loop, 5);
		String time = loop.model.gameState.levelTime;
		// Only the start is checked, since a few milliseconds pass between moving the start time
		// and reaching the goal.
		assertTrue(time, time.startsWith("5.0"));
		// 5 s on level 1 is within 5.80 but above 4.10 in the star table, so 2 stars.
		assertEquals(2, loop.model.numberOfStars);
		assertFalse(loop.model.isRecord);
		assertEquals(time, loop.model.currentLevelBestTime);
		assertTrue(handler.calls.contains("score 1"));
		waitFor("the best time to be saved", () -> time.equals(LevelDataManager.getInstance().levels.get(0).bestTime));
		// Index 6 is level 7, the first level locked for a new player.
		assertFalse(LevelDataManager.getInstance().levels.get(6).isLocked);
	}

	@Test
	public void job06_4_onlyAFasterFinishIsARecord() {
		// A saved 30.00 makes the 10 s finish a record; the 20 s finish afterwards is slower than
		// that record and must not replace it.
		run(() -> LevelDataManager.getInstance().updateBestTimeAndStars(1, "30.00"));
		GameLoop loop = play(game, 1);
		finish(loop, 10);
		assertTrue(loop.model.isRecord);
		assertEquals("30.00", loop.model.currentLevelPrevBestTime);
		String record = loop.model.gameState.levelTime;
		waitFor("the record to be saved", () -> record.equals(LevelDataManager.getInstance().levels.get(0).bestTime));

		loop = play(game, 1);
		finish(loop, 20);
		assertFalse(loop.model.isRecord);
		assertEquals(record, loop.model.currentLevelBestTime);
	}

	@Test
	public void job06_5_theMeshesOfALevelAndTheGameAreReleasedOnce() {
		GameLoop loop = play(game, 1);
		// The overlay is expected to be a single four-vertex quad.
		assertEquals("the overlay quad", 4, on(() -> game.actorMeshes.transparentScreenMesh.getNumVertices()).intValue());
		run(() -> ((MainScreen) game.mainScreen).setActive(MainScreen.Screens.MAIN));
		run(() -> {
			ModelMeshes meshes = game.actorMeshes;
			// The game gets a fresh ModelMeshes before the old one loads a level and is disposed,
			// so the next play must work with the new set alone.
			game.actorMeshes = new ModelMeshes(game);
			meshes.loadLevelResources(game, loop.model.level);
			meshes.disposeResources();
		});
		play(game, 1);
	}

	@Test
	public void job12_aWallFromTwoCornersCoversThem() {
		run(() -> {
			World world = new World(new Vector2(), true);
			// A wall between corners (0, 0) and (4, 2): a point at y 0.2 is inside it and one at y
			// 2.2 is not.
			Fixture wall = Box2DFactory.createWall(world, 0, 0, 4, 2, 0, 0).getFixtureList().get(0);
			assertTrue(wall.testPoint(2, 0.2f));
			assertFalse(wall.testPoint(2, 2.2f));
			world.dispose();
		});
	}

	@Test
	public void job12_aMagnetPullsTheBall() {
		GameLoop loop = play(game, 2);
		Magnet magnet = loop.model.level.magnets.get(0);
		// Puts the ball 1.5 units left of the magnet, so a pull shows as x velocity above 0.5.
		moveBall(loop.model, on(() -> magnet.body.getPosition().cpy().sub(1.5f, 0)));
		waitFor("the pull", () -> magnet.pullBall && loop.model.level.ball.body.getLinearVelocity().x > 0.5f);
	}

	@Test
	public void job12_aCannonFiresABulletThatBouncesUntilItsLimit() {
		GameLoop loop = play(game, 3);
		Cannon cannon = loop.model.level.cannons.get(0);
		waitFor("a shot", () -> cannon.onFlyBullet != null);
		waitFor("a bounce", () -> cannon.bounces == 1);
		// After its last bounce the bullet is expected to be gone and the bounce count back to 0
		// before the cannon fires again.
		waitFor("the bullet to go after its last bounce", () -> cannon.onFlyBullet == null && cannon.bounces == 0);
		waitFor("the next shot", () -> cannon.onFlyBullet != null);
	}

	@Test
	public void job12_aRotatorTurnsThroughItsPatternSteps() {
		GameLoop loop = play(game, 4);
		Rotator rotator = loop.model.level.rotators.get(0);
		// isStopped is private, so it is read by reflection; angles are in radians, with 90
		// degrees as pi/2 within 0.001.
		waitFor("the turn to 90 degrees", () -> TestGame.<Boolean>get(rotator, "isStopped")
				&& Math.abs(rotator.body.getAngle() - Math.PI / 2) < 0.001);
		waitFor("the turn back", () -> rotator.body.getAngularVelocity() < 0);
		waitFor("the stop at 0 degrees", () -> TestGame.<Boolean>get(rotator, "isStopped") && Math.abs(rotator.body.getAngle()) < 0.001);

		// a step that turns back through 0 to 270 degrees
		run(() -> rotator.pattern.get(1).angle = 270);
		waitFor("the stop at 270 degrees", () -> TestGame.<Boolean>get(rotator, "isStopped")
				&& Math.abs(rotator.body.getAngle() - 3 * Math.PI / 2) < 0.001);
	}

	@Test
	public void job12_aMovingWallShuttlesBetweenItsPoints() {
		GameLoop loop = play(game, 5);
		MovingObject wall = loop.model.level.movingObjects.get(0);
		// target is expected to switch to pointA once the wall reaches B, and back to pointB once
		// it returns to A.
		waitFor("the wall to reach B", () -> get(wall, "target") == wall.pointA);
		waitFor("the wall to come back to A", () -> get(wall, "target") == wall.pointB);
	}
}
