/*
 * Simulates the player's ball as a dynamic Box2D circle and animates its roll. inHole and outHole
 * move a state through NO_FALLING, IN_CRITICAL_ZONE, FALLING and ON_FLOOR: near a hole the ball is
 * pulled by impulses, within 0.26 it is captured and steered to the center, then snapped there.
 * update repeats the current state's action each frame, then converts the body position to render
 * units through Config.aspectRatio and derives the roll axis and angle from the distance moved.
 */
package com.pelvidor.labyrinth.simulation;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.utils.TimeUtils;
import com.pelvidor.labyrinth.Model;
import com.pelvidor.labyrinth.config.Config;
import com.pelvidor.labyrinth.physics.Box2DFactory;
import com.pelvidor.labyrinth.physics.PhysicsData;
import com.pelvidor.labyrinth.screens.GameLoop;
import com.pelvidor.labyrinth.settings.AdSettings;

public class Ball extends GameObject {
    public static final byte NO_FALLING = 0;
    public static final byte IN_CRITICAL_ZONE = 1;
    public static final byte FALLING = 2;
    public static final byte ON_FLOOR = 3;
    /**
     * Delay in ms from the snap onto a black hole's floor to the game reset: 1700.
     */
    private static final short FALLING_TIME = 1200 + 500;

    public boolean alwaysMultiTexture = true;
    public byte fallingState = NO_FALLING;
    private long fallingTime;
    private Hole hole; //hole in which ball has fallen
    public float[] rotationMatrix = {-1,0,0,0, 0,0,0,0, 0,0,0,0, 0,0,0,0};

    public float[] newRotationMatrix = new float[16];
    public Vector3 rotationVector = new Vector3();
    public float rotationAngle = 0F;
    public float deltaZ = 0.0F;
    
    public Vector3 position;
    public final float radius = 1.9F;

    /**
     * About 11.34 for radius 1.9; update divides the distance rolled by it to get the turn angle.
     */
    private final float circleArea = (float) (Math.PI * radius * radius);

    private float desiredFallVelX = -1.0F;
    private float desiredFallVelY = -1.0F;
    /**
     * Float.MIN_VALUE is the smallest positive float, so on the first falling frame lastDist -
     * dist is negative.
     */
    private float lastDist = Float.MIN_VALUE;
    Vector2 tmp = new Vector2();

    
    public Ball(Model model, Vector3 position) {
        super(model);

        this.position = position;
        createBody(0F, 0F, 0F);
    }

    public Ball(Model model, Vector3 position, float density, float friction, float restitution) {
        super(model);

        this.position = position;
        createBody(density, friction, restitution);
    }

    @Override
    public void update() {
        Vector2 ballCenter = body.getPosition();

        // While in the critical zone the pull of inHole is applied again every frame, until it
        // captures the ball or outHole clears the zone.
        if (fallingState == IN_CRITICAL_ZONE) {
            if (hole != null) {
                inHole(hole);
            }
        } else if (fallingState == FALLING) {
            Vector2 holeCenter = hole.body.getPosition();

            float diffX = holeCenter.x - ballCenter.x;
            float diffY = holeCenter.y - ballCenter.y;

            float dist = ballCenter.dst(holeCenter);
            Vector2 vel = body.getLinearVelocity();
            float desiredVel = 1.4F * vel.len();

            // Target speed is 1.4 times the current speed, clamped to 2..7: speed 1 gives 2, speed
            // 3 gives 4.2, speed 10 gives 7.
            desiredVel = Math.min(Math.max(desiredVel, 2), 7);


            desiredFallVelX = diffX * desiredVel / dist;
            desiredFallVelY = diffY * desiredVel / dist;


            if (dist != 0F) {
                body.setLinearVelocity(desiredFallVelX, desiredFallVelY);
            } else {
                body.setLinearVelocity(0, 0);
            }

            float newDist = ballCenter.add(desiredFallVelX / 45, desiredFallVelY / 45).dst(holeCenter);
            float deltaDist = lastDist - dist;
            float newDeltaDist = dist - newDist;


            // Snaps when the distance more than halved since the last frame, when the last frame
            // gained more than the next would, or when the next step lands within 0.03.
            if (2 * dist < lastDist || deltaDist > newDeltaDist || newDist < 0.03F) { //if falling begin or at least second direct falling frame or next frame will be closer to hole(approaching goal)
                body.setTransform(holeCenter.x, holeCenter.y, 0);
                deltaZ = 4.5F;
                alwaysMultiTexture = false;
                fallingState = ON_FLOOR;
                fallingTime = TimeUtils.millis();
            }

            lastDist = dist;
        } else if (fallingState == ON_FLOOR && TimeUtils.millis() - fallingTime >= FALLING_TIME ) {
            if (hole.holeType == Hole.BLACK_HOLE) {
                AdSettings.getInstance().reset();
                model.resetGame();
                return;
            }
        }

        float currentX = body.getPosition().x * Config.aspectRatio;
        float currentY = body.getPosition().y * Config.aspectRatio;

        float deltaX = currentX - position.x;
        float deltaY = currentY - position.y;

        float centerToWorldEdgeDist = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        // Angle is 2π times distance over circleArea: moving about 1.134 units gives about 0.63
        // rad; the axis (-dy, dx) is perpendicular to the movement.
        rotationAngle = (float) (2 * Math.PI * (centerToWorldEdgeDist / circleArea));
        rotationVector.x = - deltaY;
        rotationVector.y = deltaX;
        rotationVector.z = 0f; //rotate around the edge that is not facing the camera
        rotationVector.nor(); //make vector length = 1

        position.x = currentX;
        position.y = currentY;
    }

    @Override
    public void createBody(Object... params) {
        // params must hold three Float values, density, friction and restitution; position and
        // radius are divided by Config.aspectRatio into physics units.
        body = Box2DFactory.createCircleBody(model.world, position.x / Config.aspectRatio, position.y / Config.aspectRatio, radius / Config.aspectRatio, (float) params[0], (float) params[1], (float) params[2], BodyDef.BodyType.DynamicBody, false);
        body.setFixedRotation(true);
        body.setBullet(true);
        body.setLinearDamping(1.6F);
        body.setUserData(this); //important!!!!
    }

    /**
     * Leaves the zone only before capture; a falling or landed ball stays committed to its hole.
     */
    public void outHole() {
        if (fallingState == IN_CRITICAL_ZONE) {
            fallingState = NO_FALLING;
            hole = null;
        }
    }

    public void inHole(Hole hole) {
        if (fallingState == FALLING || fallingState == ON_FLOOR) {
            return;
        }

        {
            this.hole = hole;
            fallingState = IN_CRITICAL_ZONE;
        }


        Vector2 holeCenter = hole.body.getPosition();
        Vector2 ballCenter = body.getPosition();


        float diffX = holeCenter.x - ballCenter.x;
        float diffY = holeCenter.y - ballCenter.y;

        float dist = holeCenter.dst(ballCenter);

        float velocityOutCoef = 0.8F;
        float velocityInCoef = 1000F;

        // Impulse is 1000·diff·dist/(1 + 0.8·dist): 1 unit away along x gives about 556, 0.5 away
        // about 179, so the pull weakens as the ball nears the center.
        float velX = velocityInCoef * diffX / (1 + velocityOutCoef * dist);
        float velY = velocityInCoef * diffY / (1 + velocityOutCoef * dist);
       
        velX *= dist;
        velY *= dist;

        {
            tmp.x = velX;
            tmp.y = velY;
        }

        // Touching any StaticShape switches off gravity for the ball before the impulse is
        // applied.
        for (Contact c : PhysicsData.world.getContactList()) {
            if (!c.isEnabled() || !c.isTouching()) {
                continue;
            }

            Object ua = c.getFixtureA().getBody().getUserData();
            Object ub = c.getFixtureB().getBody().getUserData();

            if (ua instanceof Ball && ub instanceof StaticShape || ub instanceof Ball && ua instanceof StaticShape) {
                body.setGravityScale(0F);
                break;
            }
        }

        body.applyLinearImpulse(tmp, body.getWorldCenter(), true);

        // Within 0.26 of the center the ball is captured: it becomes a sensor, hole sensors are
        // switched on and the game screen is told. Bodies can't be switched on inside the physics
        // step, so a contact that begins that close is captured by the next update instead.
        if (dist < 0.26F && !model.world.isLocked()) {
            for (Hole h : model.level.holes) {
                h.sensorBody.setActive(true);
            }

            body.setLinearVelocity(0, 0);

            this.hole = hole;
            fallingState = FALLING;
            fallingTime = TimeUtils.millis();
            // As a sensor the ball stops colliding with walls while it is steered to the center.
            body.getFixtureList().get(0).setSensor(true);
            
            if (hole.holeType == Hole.BLACK_HOLE) {
                ((GameLoop) model.game.gameScreen).loseBall();
            } else if (hole.holeType == Hole.GOAL) {
                ((GameLoop) model.game.gameScreen).goal();
            }
        }
    }

    public void removeBody() {
        model.world.destroyBody(body);
    }

    @Override
    public void reset(boolean reCreateBody) {
        deltaZ = 0.0F;
        alwaysMultiTexture = true;

        fallingState = NO_FALLING;

        desiredFallVelX = -1.0F;
        desiredFallVelY = -1.0F;
        
        lastDist = Float.MIN_VALUE; //keep track of last distance to hole while falling
    }
}
