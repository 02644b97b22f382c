/*
 * Builds a kinematic body with a square hub and up to four arms, then turns it through a list of
 * pattern steps. Each step gives an angular velocity, a target angle in degrees and a pause in
 * milliseconds. The first update starts step 0. Later updates predict whether the body will pass
 * the step angle within the next world step; if so, they snap it there, stop it and advance to the
 * next step, and spinning resumes after the pause. A one-step pattern keeps spinning, and pattern
 * must be filled before the first update.
 */
package com.pelvidor.labyrinth.simulation;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.pelvidor.labyrinth.Model;
import com.pelvidor.labyrinth.config.Config;
import com.pelvidor.labyrinth.physics.PhysicsData;

public class Rotator extends GameObject implements WoodMaterial {		
	/**
	 * velocity is given to Box2D as an angular velocity in radians per second, angle is in
	 * degrees, and pauseTime is in milliseconds compared against TimeUtils.millis.
	 */
	public class PatternStep {
		public float velocity, angle;
		public int pauseTime;
	}
	
	public Array<GameObject> attachedObjects;

	public enum RotatorType {
		ALL, RIGHT, RIGHTLEFT, RIGHTTOP
	}

	public String meshName; 

	public Vector2 position; 

	public float scaleFactor, rotation, rotationRadians;

	public int rotatorIndex;
	
	private PatternStep currentStep;
	
	public Array<PatternStep> pattern = new Array<Rotator.PatternStep>();

	public RotatorType rotatorType = RotatorType.RIGHT;

	public Rotator(Model model, String meshName, RotatorType rotatorType,
			int rotatorIndex, Vector2 position, float rotation,
			float scaleFactor) {
		super(model);
		this.meshName = meshName;
		this.rotatorType = rotatorType;
		this.rotatorIndex = rotatorIndex;
		this.position = position;
		this.rotation = rotation;
		this.rotationRadians = rotation * MathUtils.degreesToRadians;
		this.scaleFactor = scaleFactor;
		createBody();
	}

	/**
	 * A value of -1 marks a pattern that has not started yet, and currentStep stays null until
	 * update leaves this state.
	 */
	private int currentPatternStepIndex = -1;

	private boolean isStopped = false;
	private long lastStopTime;
	private boolean shouldSetAngle = false;
	
	public void executePattern() {
		body.setAngularVelocity(currentStep.velocity);
	}
	

	public void update() {
	  
		// Mirrors the body angle in degrees on every call, before any pattern handling.
		rotation = body.getAngle() * MathUtils.radiansToDegrees;
			if(currentPatternStepIndex==-1){
				currentPatternStepIndex=0;
				currentStep = this.pattern.get(currentPatternStepIndex);
				this.executePattern();
			}
			else if(pattern.size==1)
				return;
			else{			
				// Uses the pause of the step that is already current, because the index moves
				// forward at the moment the body is stopped.
				if(isStopped && TimeUtils.millis() - lastStopTime > currentStep.pauseTime){				
					isStopped = false;
					this.executePattern();
				}
				else{
					// Both angles are taken from the step angle and wrapped into -180 to 180, so a
					// turn through 0/360 or below 0 still meets it.
					float currentAngle = body.getAngle() * MathUtils.radiansToDegrees - currentStep.angle;
					// Example: a body at 350 degrees with a step angle of 10 gives 340,
					// floor(520/360) is 1, and the result is -20.
					currentAngle -= 360f * MathUtils.floor((currentAngle + 180f) / 360f);
					// Predicts the offset after one world step; it is left unwrapped, so only a
					// crossing near 0 changes the sign.
					float nextAngle = currentAngle + body.getAngularVelocity() * PhysicsData.worldStep * MathUtils.radiansToDegrees;
					
					// the target angle lies between this step and the next one
					if(nextAngle * currentAngle <= 0){ 					
						// A sign change or a zero means the step angle is reached within this
						// step; for example -2 moving to 3 gives a product of -6.
						shouldSetAngle = true;
					}
					if(shouldSetAngle){
						// Snaps exactly onto the step angle so that rounding errors do not build
						// up over many cycles.
						body.setTransform(position.x / Config.aspectRatio, position.y / Config.aspectRatio, currentStep.angle * MathUtils.degreesToRadians);
						// The modulo sends the pattern back to step 0 after its last step.
						currentPatternStepIndex = (currentPatternStepIndex+1) % pattern.size;
						currentStep = this.pattern.get(currentPatternStepIndex);
						
						isStopped = true;
						lastStopTime = TimeUtils.millis();	
						body.setAngularVelocity(0);
						shouldSetAngle = false;
					}
				} 
				
			}
			
			
	}

	@Override
	public void reset(boolean reCreateBody) {

	}

	@Override
	public void createBody(Object... bodyParams) {
		// Sizes are written in level units and divided by aspectRatio: the hub is 3.3 square, and
		// each arm is 20.3 times scaleFactor long and 2.0 thick.
		float w = Config.aspectRatio;
		float bodyX = position.x / w;
		float bodyY = position.y / w;
		float rectWidth = 3.3f / w;
		float rectHeight = 3.3f / w;
		float smallRectWidth = 20.3f * scaleFactor / w;
		float smallRectHeight = 2.0f / w;

		BodyDef bd = new BodyDef();
		bd.allowSleep = true;
		bd.type = BodyDef.BodyType.KinematicBody;
		bd.position.set(bodyX, bodyY);
		body = model.world.createBody(bd);

		body.setTransform(bodyX, bodyY, rotationRadians);

		/* Creating rects */
		PolygonShape rectangleShape = new PolygonShape();
		rectangleShape.setAsBox(rectWidth / 2f, rectHeight / 2f, new Vector2(
				0.0f, 0.0f), 0.0f);
		FixtureDef fDef = new FixtureDef();
		fDef.shape = rectangleShape;
		fDef.density = 1.0f;
		fDef.friction = 0.3f;
		fDef.restitution = 0.0f;

		// Box2D copies the shape into each fixture, so the single PolygonShape can be reshaped for
		// every arm and disposed once at the end.
		body.createFixture(fDef);

		if (rotatorType == RotatorType.ALL || rotatorType == RotatorType.RIGHT
				|| rotatorType == RotatorType.RIGHTLEFT) {
			// The +x arm is offset by half its length so that it starts at the hub centre; it is
			// added for ALL, RIGHT and RIGHTLEFT.
			rectangleShape.setAsBox(smallRectWidth / 2f, smallRectHeight / 2f,
					new Vector2(smallRectWidth / 2f, 0.0f), 0.0f);
			body.createFixture(fDef);
		}

		if (rotatorType == RotatorType.ALL
				|| rotatorType == RotatorType.RIGHTTOP) {
			// The +y arm is added for ALL and RIGHTTOP, with its width and height swapped so it
			// stands upright.
			rectangleShape.setAsBox(smallRectHeight / 2f, smallRectWidth / 2f,
					new Vector2(0.0f, smallRectWidth / 2f), 0.0f);
			body.createFixture(fDef);
		}

		if (rotatorType == RotatorType.ALL
				|| rotatorType == RotatorType.RIGHTLEFT) {
			// The -x arm is added for ALL and RIGHTLEFT.
			rectangleShape.setAsBox(smallRectWidth / 2f, smallRectHeight / 2f,
					new Vector2(-smallRectWidth / 2f, 0.0f), 0.0f);
			body.createFixture(fDef);
		}

		if (rotatorType == RotatorType.ALL) {
			// The -y arm is added only for ALL.
			rectangleShape.setAsBox(smallRectHeight / 2f, smallRectWidth / 2f,
					new Vector2(0.0f, -smallRectWidth / 2f), 0.0f);
			body.createFixture(fDef);
		}

		rectangleShape.dispose();
		body.setType(BodyDef.BodyType.KinematicBody);
	}

}
