/*
 * Owns one game session's physics world, level and state, and drives the per-frame updates. The
 * constructor order matters: level is created before loadLevel, because the loader fills
 * model.level in place and its return value is ignored. resetGame reloads only the ball from the
 * already parsed file and resets the goal, magnets and holes. restartGame and startLevel clear the
 * physics world and reload the whole level into the same Level object.
 */
package com.pelvidor.labyrinth;

import com.badlogic.gdx.physics.box2d.World;
import com.pelvidor.labyrinth.callbacks.IModelListener;
import com.pelvidor.labyrinth.physics.PhysicsData;
import com.pelvidor.labyrinth.simulation.Cannon;
import com.pelvidor.labyrinth.simulation.Hole;
import com.pelvidor.labyrinth.simulation.Magnet;
import com.pelvidor.labyrinth.simulation.MovingObject;
import com.pelvidor.labyrinth.simulation.Rotator;

public class Model {
	public transient static IModelListener listener;
	public World world;
	public Labyrinth game;

	public Level level;
	public GameState gameState;
	
	public boolean shouldResetGame = false;
	public boolean isRecord = false;

	public String currentLevelPrevBestTime;
	public String currentLevelBestTime;
	
	public int numberOfStars = 0;
	
	public LevelLoader levelLoader;

	public Model(Labyrinth game) {
		this.game = game;
		world = PhysicsData.getWorld();
		levelLoader = new LevelLoader(this);

		level = new Level();
		levelLoader.loadLevel();
		gameState = new GameState();
	}
	
	public void resetGame() {
		PhysicsData.clearBalls();
		// Reads the ball from the file parsed by the last loadLevel, so it starts where that level
		// placed it.
		level.ball = levelLoader.loadBall();
		if (level.goal != null)
			level.goal.reset(false);

		// reset game state
		if (gameState.state != GameState.BEFORE_PAUSED) 
			gameState = new GameState();
		
		// A level with no magnets has an empty list here, as getChildrenByName never returns null.
		for (Magnet magnet : level.magnets) 
			magnet.reset(false);
		
		for (Hole hole : level.holes) 
			hole.reset(false);
		
		shouldResetGame = false;
	}
	
	public void restartGame() {
		PhysicsData.clearWorld();
		levelLoader.loadLevel();
		
		// reset game state
		gameState = new GameState();
	}
	
	public void startLevel(short levelNumber) {
		// Set before loadLevel, which picks the file from game.levelNumber.
		game.levelNumber = levelNumber;
		
		PhysicsData.clearWorld();
		levelLoader.loadLevel();
		
		// reset game state
		gameState = new GameState();
	}

	public void resumeGame() {
		gameState.state = GameState.RUNNING;
	}
	
	public void update() {
		// A reset requested through shouldResetGame runs at the start of the next update, before
		// any object is stepped.
		if (shouldResetGame) 
			resetGame();
		
		level.ball.update();
		
		if (level.movingObjects != null) 
			for (MovingObject movingObject : level.movingObjects)  
				movingObject.update();
		
		if (level.rotators != null) 
			for (Rotator rotator : level.rotators) 
				rotator.update();						
		
		if (level.magnets != null) 
			for (Magnet magnet : level.magnets) 
				magnet.update();						

		if (level.cannons != null) 
			for (Cannon cannon : level.cannons) 
				cannon.update();
	}

	public void loseBall() {
    	// listener is static and is called without a check, so it must be set before the first
    	// lose or goal event.
    	listener.lose();
	}
	
	public void goal() {
		listener.goal();
	}
}
