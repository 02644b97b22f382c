/*
 * Builds the current level from an XML file. loadLevel maps the game's level number to a file
 * number, parses that file into rootElement, then fills the Level object the model already holds
 * with the ball, goal, holes, magnets, static shapes, cannons, rotators and moving objects. Each
 * load method reads rootElement, so loadLevel must run before any of them; loadBall is also called
 * alone later to rebuild the ball from the last parsed file. Most positions are converted from a
 * top-left, y-down space of Config.photoshopWidth by Config.photoshopHeight to a centered, y-up
 * space divided by photoshopWidth/graphicsWidth.
 */
package com.pelvidor.labyrinth;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.pelvidor.labyrinth.config.Config;
import com.pelvidor.labyrinth.simulation.Ball;
import com.pelvidor.labyrinth.simulation.Cannon;
import com.pelvidor.labyrinth.simulation.Hole;
import com.pelvidor.labyrinth.simulation.Magnet;
import com.pelvidor.labyrinth.simulation.MovingObject;
import com.pelvidor.labyrinth.simulation.RectWall;
import com.pelvidor.labyrinth.simulation.Rotator;
import com.pelvidor.labyrinth.simulation.StaticShape;

import java.io.IOException;

public class LevelLoader {
	private Model model;
	/**
	 * Root of the last parsed level file. It is replaced on each loadLevel and read by every load
	 * method, so a later loadBall reads the same file.
	 */
	private XmlReader.Element rootElement;
	
	public LevelLoader(Model model) {
		this.model = model;
	}
	
	/**
	 * Fills model.level in place and returns that same instance, so callers that ignore the result
	 * still see the new content; the model must have created its Level before this runs.
	 */
	public Level loadLevel() {
		int fileNumber = model.game.levelNumberFileMapping.get(model.game.levelNumber);
		// The path is the folder constant followed by the file number and ".xml", so file number 7
		// gives the folder plus "7.xml".
		rootElement = getFileRoot(Config.CLASSIC_LEVELS_XML_FOLDER + fileNumber + ".xml");
		
		Level level = model.level;
		level.ball = loadBall();
		
		XmlReader.Element goalElement = rootElement.getChildByName("goal");
		// A file without a goal element leaves level.goal as it was, since the field is only
		// assigned inside this branch.
		if (goalElement != null) {
			float x = goalElement.getFloat("x");  
			float y = goalElement.getFloat("y");
			// The goal and holes are shifted by 32 in both axes before conversion; the ball and
			// the other objects are converted without this shift.
			x += 32.0f;
			y += 32.0f;

			float scale = Config.photoshopWidth/Config.graphicsWidth;
			// Flips y so it grows upward, then moves the origin to the center and divides by
			// scale. Example: a shifted point at (photoshopWidth/2, photoshopHeight/2) ends at (0,
			// 0), and one at x = photoshopWidth ends at x = graphicsWidth/2.
			y = Config.photoshopHeight - y;

			x = (x - Config.photoshopWidth/2.0f) / scale;
			y = (y - Config.photoshopHeight/2.0f) / scale;

			Hole goal = new Hole (model, new Vector2(x, y));
			// Only the goal gets the GOAL type; holes from the loop below keep the type Hole gives
			// them by default.
			goal.holeType = Hole.GOAL;
			level.goal= goal;
		}

		Array<XmlReader.Element> holeElements = rootElement.getChildrenByName("hole");
		Array<Hole> holes = new Array<Hole>();
		
		// Holes are converted exactly like the goal and kept in document order.
		for (int i = 0; i < holeElements.size; i++) {
			float x = holeElements.get(i).getFloat("x");  
			float y = holeElements.get(i).getFloat("y");
			x += 32.0f;
			y += 32.0f;

			float scale = Config.photoshopWidth/Config.graphicsWidth;
			y = Config.photoshopHeight - y;
			
			x = (x - Config.photoshopWidth/2.0f) / scale;
			y = (y - Config.photoshopHeight/2.0f) / scale;

			Hole hole = new Hole(model, new Vector2(x, y));
			holes.add(hole);
		}

		// Each list replaces the one from the previous load, so a restart keeps no objects from
		// the old lists.
		level.holes = holes;
		level.magnets = loadMagnets();
		level.staticShapes = loadStaticShapes();
		level.cannons = loadCannons();
		level.rotators = loadRotators();
		level.movingObjects = loadMovingObjects();
		
		return level;
	}
	
	/**
	 * Returns null when the file has no ball element.
	 */
	public Ball loadBall() {
		XmlReader.Element ballElement = rootElement.getChildByName("ball");
		if (ballElement == null)
			return null;
		
		// Unlike the goal and holes, there is no 32 offset here; the ball starts at z = 0.
		float x = ballElement.getFloat("x");  
		float y = ballElement.getFloat("y");
		
		float scale = Config.photoshopWidth/Config.graphicsWidth;
		y = Config.photoshopHeight - y;
		x = (x - Config.photoshopWidth/2.0f) / scale;
		y = (y - Config.photoshopHeight/2.0f) / scale;

		// Density, friction and restitution are passed on as read, with no scaling.
		Ball ball = new Ball(model, new Vector3(x, y, 0), 
				ballElement.getFloat("density"), 
				ballElement.getFloat("friction"), 
				ballElement.getFloat("restitution"));
		return ball;
	}
	
	public Array<Magnet> loadMagnets() {
		Array<XmlReader.Element> magnetElements = rootElement.getChildrenByName("magnet");
		if (magnetElements == null)
			return null;
		
		Array<Magnet> magnets = new Array<Magnet>();
		for (int i = 0; i < magnetElements.size; i++) {
			float x = magnetElements.get(i).getFloat("x");  
			float y = magnetElements.get(i).getFloat("y");
	
			float scale = Config.photoshopWidth/Config.graphicsWidth;
			y = Config.photoshopHeight - y;

			x = (x - Config.photoshopWidth/2.0f) / scale;
			y = (y - Config.photoshopHeight/2.0f) / scale;

			// The rotation attribute is treated as degrees and converted to radians with
			// MathUtils.
			Magnet magnet = new Magnet(model, new Vector2(x, y), magnetElements.get(i).getFloat("rotation")*MathUtils.degreesToRadians);
			magnets.add(magnet);
		}
		
		return magnets;
	}
	
	public Array<StaticShape> loadStaticShapes() {
		Array<XmlReader.Element> shapeElements = rootElement.getChildrenByName("shape");
		if (shapeElements == null)
			return null;
		
		Array<StaticShape> shapes = new Array<StaticShape>();
		for (int i = 0; i < shapeElements.size; i++) {
			// Static shapes get the raw x and y with no coordinate conversion; bodySrc and
			// fixtureName are passed as strings, and rotation goes through Math.toRadians, which
			// yields a double.
			StaticShape shape = new StaticShape(model, shapeElements.get(i).get("bodySrc"), shapeElements.get(i).get("fixtureName"), new Vector2(shapeElements.get(i).getFloat("x"), shapeElements.get(i).getFloat("y")), Math.toRadians(shapeElements.get(i).getFloat("rotation")));
			shapes.add(shape);
		}
		
		return shapes;
	}
	

	public Array<MovingObject> loadMovingObjects() {
		Array<XmlReader.Element> movingObjectElements = rootElement.getChildrenByName("movingObject");
		if (movingObjectElements == null)
			return null;
		
		Array<MovingObject> movingObjects = new Array<MovingObject>();
		for (int i = 0; i < movingObjectElements.size; i++) {
			// Unlike magnets and static shapes, this rotation is passed on as read, with no
			// degree-to-radian step.
			float rotation = movingObjectElements.get(i).getFloat("rotation");
		
			float x = movingObjectElements.get(i).getFloat("x");  
			float y = movingObjectElements.get(i).getFloat("y");  

			float pointAX = movingObjectElements.get(i).getFloat("pointAX");
			float pointAY = movingObjectElements.get(i).getFloat("pointAY");
			float pointBX = movingObjectElements.get(i).getFloat("pointBX");  
			float pointBY = movingObjectElements.get(i).getFloat("pointBY");
	
			float scale = Config.photoshopWidth/Config.graphicsWidth;
			y = Config.photoshopHeight - y;
			x = (x - Config.photoshopWidth/2.0f) / scale;
			y = (y - Config.photoshopHeight/2.0f) / scale;

			// Both path endpoints A and B go through the same flip, centering and scaling as the
			// position, so the object and its path share one space.
			pointAY = Config.photoshopHeight - pointAY;
			pointAX = (pointAX - Config.photoshopWidth/2.0f) / scale;
			pointAY = (pointAY - Config.photoshopHeight/2.0f) / scale;
			
			pointBY = Config.photoshopHeight - pointBY;
			pointBX = (pointBX - Config.photoshopWidth/2.0f) / scale;
			pointBY = (pointBY - Config.photoshopHeight/2.0f) / scale;

			float scaleX = movingObjectElements.get(i).getFloat("scaleX");  
			float scaleY = movingObjectElements.get(i).getFloat("scaleY");
			
			// valueOf is case-sensitive and throws IllegalArgumentException when the type
			// attribute names no MovingObjectType constant.
			MovingObject.MovingObjectType type = MovingObject.MovingObjectType.valueOf(movingObjectElements.get(i).get("type"));  
			MovingObject movingObject = new MovingObject(model, true, type, new Vector2(x, y), rotation, new Vector2(pointAX, pointAY), new Vector2(pointBX, pointBY), (short) 0, (short) 500, scaleX, scaleY);
			movingObjects.add(movingObject);
		}
		
		return movingObjects;
	}
	
	public Array<Rotator> loadRotators() {
		Array<XmlReader.Element> rotatorElements = rootElement.getChildrenByName("rotator");
		if (rotatorElements == null)
			return null;
		
		Array<Rotator> rotators = new Array<Rotator>();
		
		for (int i = 0; i < rotatorElements.size; i++) {
			float x = rotatorElements.get(i).getFloat("x");  
			float y = rotatorElements.get(i).getFloat("y");
	
			float scale = Config.photoshopWidth/Config.graphicsWidth;
			y = Config.photoshopHeight - y;
			x = (x - Config.photoshopWidth/2.0f) / scale;
			y = (y - Config.photoshopHeight/2.0f) / scale;

			// The type string must match a Rotator.RotatorType constant exactly; rotation and
			// scaleFactor are passed without conversion.
			Rotator rotator = new Rotator(model, rotatorElements.get(i).get("mesh"), Rotator.RotatorType.valueOf(rotatorElements.get(i).get("type")), rotatorElements.get(i).getInt("index"), new Vector2(x, y), rotatorElements.get(i).getFloat("rotation"), rotatorElements.get(i).getFloat("scaleFactor"));
			Array<XmlReader.Element> patternSteps = rotatorElements.get(i).getChildrenByName("patternStep");
			
			for (int j = 0; j < patternSteps.size; j++) {
				// PatternStep is an inner class, so each step is created through its rotator;
				// steps are appended in document order, and the delay attribute becomes pauseTime.
				Rotator.PatternStep pattern = rotator.new PatternStep();
				pattern.angle = patternSteps.get(j).getFloat("angle");
				pattern.velocity = patternSteps.get(j).getFloat("velocity");
				pattern.pauseTime = patternSteps.get(j).getInt("delay");
				rotator.pattern.add(pattern);
			}

			rotators.add(rotator);
		}
		
		return rotators;
	}
	
	public Array<RectWall> loadWalls() {
		Array<XmlReader.Element> wallElements = rootElement.getChildrenByName("wall");
		if (wallElements == null)
			return null;
		
		Array<RectWall> walls = new Array<RectWall>();
		
		for (int i = 0; i < wallElements.size; i++) {
			float x = wallElements.get(i).getFloat("x");  
			float y = wallElements.get(i).getFloat("y");  

			float width = wallElements.get(i).getFloat("width");
			float height = wallElements.get(i).getFloat("height"); 

			float scale = Config.photoshopWidth/Config.graphicsWidth;
			y = Config.photoshopHeight - y;
			x = (x - Config.photoshopWidth/2.0f) / scale;
			y = (y - Config.photoshopHeight/2.0f) / scale;

			// Width and height are only divided by scale and not shifted, since they are sizes;
			// the last argument is always 0.
			RectWall wall = new RectWall(model, new Vector2(x, y), new Vector2(width/scale, height/scale), 0);
			walls.add(wall);
		}
		
		return walls;
	}
	
	public Array<Cannon> loadCannons() {
		Array<XmlReader.Element> cannonElements = rootElement.getChildrenByName("cannon");
		if (cannonElements == null)
			return null;
		
		Array<Cannon> cannons = new Array<Cannon>();
		
		for (int i = 0; i < cannonElements.size; i++) {
			float x = cannonElements.get(i).getFloat("x");  
			float y = cannonElements.get(i).getFloat("y");  
			
			float bodyX = cannonElements.get(i).getFloat("bodyX");
			float bodyY = cannonElements.get(i).getFloat("bodyY");

			float scale = Config.photoshopWidth/Config.graphicsWidth;
			y = Config.photoshopHeight - y;
			x = (x - Config.photoshopWidth/2.0f) / scale;
			y = (y - Config.photoshopHeight/2.0f) / scale;
			bodyY = Config.photoshopHeight - bodyY;
			bodyX = (bodyX - Config.photoshopWidth/2.0f) / scale;
			bodyY = (bodyY - Config.photoshopHeight/2.0f) / scale;

			// The body offset is also divided by Config.aspectRatio. The casts narrow values:
			// bulletSpeed loses its fraction, so 12.7 becomes 12, and a type or bounces value
			// above 127 wraps, so 200 becomes -56.
			Cannon cannon = new Cannon(model, new Vector2(x, y), bodyX/Config.aspectRatio, bodyY/Config.aspectRatio, cannonElements.get(i).getFloat("rotation"), (byte) cannonElements.get(i).getInt("type"), (short) cannonElements.get(i).getFloat("bulletSpeed"), (byte) cannonElements.get(i).getInt("bounces"), (short) cannonElements.get(i).getInt("repeat_delay"), cannonElements.get(i).getBoolean("is_enabled"));
			cannons.add(cannon);
		}
		
		return cannons;
	}
	
	private XmlReader.Element getFileRoot( String viXMLPath )
	{
		XmlReader xmlReader = new XmlReader();
		XmlReader.Element resultElement = null;
		
		try 
		{
			// Reads from the internal file store through Gdx.files.internal.
			resultElement = xmlReader.parse(Gdx.files.internal(viXMLPath));
		}
		catch (IOException loException)
		{
			// On an IOException the message and stack trace are logged under the tag "xml parse"
			// and null is returned, which leaves rootElement null.
			Gdx.app.error("xml parse", loException.getMessage(), loException);
		}

		return resultElement;
	}
}
