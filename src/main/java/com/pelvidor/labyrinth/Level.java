/*
 * Plain container for one level's ball, goal and object lists. Only movingObjects starts as an
 * empty array; the others stay null until assigned.
 */
package com.pelvidor.labyrinth;

import com.badlogic.gdx.utils.Array;
import com.pelvidor.labyrinth.simulation.Ball;
import com.pelvidor.labyrinth.simulation.Cannon;
import com.pelvidor.labyrinth.simulation.Hole;
import com.pelvidor.labyrinth.simulation.Magnet;
import com.pelvidor.labyrinth.simulation.MovingObject;
import com.pelvidor.labyrinth.simulation.Rotator;
import com.pelvidor.labyrinth.simulation.StaticShape;

public class Level 
{
	public Ball ball;
	public Hole goal;
	public Array<StaticShape> staticShapes;
	public Array<Rotator> rotators;
	public Array<MovingObject> movingObjects = new Array<MovingObject>();
	public Array<Magnet> magnets;
	public Array<Cannon> cannons;
	public Array<Hole> holes;
}
