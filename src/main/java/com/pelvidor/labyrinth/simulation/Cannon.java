/*
 * Models a fixed cannon whose body comes from a JSON shape file and which reuses one Bullet for
 * every shot. While enabled, each update hides the bullet once the public bounces counter reaches
 * maxBounces, recording the time, and fires again when no bullet is in flight and more than
 * repeatDelay ms have passed since that hide. Firing moves the bullet to the muzzle and sets its
 * velocity; justShooted stays true until the next update.
 */
package com.pelvidor.labyrinth.simulation;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.utils.TimeUtils;
import com.pelvidor.labyrinth.Model;
import com.pelvidor.labyrinth.config.Config;
import com.pelvidor.labyrinth.physics.Box2DFactory;

public class Cannon extends Toggleable {
    public static float CANNON_FLOOR_WIDTH = 4.875F;
    public static float CANNON_BASE_WIDTH = 7.09264F;
    public static float CANNON_BASE_HEIGHT = 3.5114F;
    
    public byte cannonType;

    public float rotation;
    public Vector2 position;
    public float bulletSpeed;
    
    public byte maxBounces;
    private long hideBulletTime;
    public short repeatDelay;
    public Bullet bulletCache;
    public Bullet onFlyBullet = null;
    
    private float bodyX = 0.0F;
    private float bodyY = 0.0F;

    public static class CannonType {
        public static final byte normalCannon = 0;
        public static final byte killerCannon = 1;
    }

    public byte bounces = 0;
    public boolean justShooted = false;
    
    /**
     * Bullet reads the enclosing cannon's position, rotation, bulletSpeed and tmp.
     */
    public class Bullet extends GameObject {
        public float radius = 0.28F;
        
        public Bullet(Model model) {
            super(model);
            createBody();
        }
        
        public void update() { }
        
        public void reset(boolean reCreateBody) {
            // The muzzle is half the base width along the barrel, rotation in degrees: at 0° and
            // position.x 10 the x is (10 + 3.546) over Config.aspectRatio.
            tmp.x = (position.x + CANNON_BASE_WIDTH * MathUtils.cos(rotation * MathUtils.degRad) / 2F) / Config.aspectRatio;
            tmp.y = (position.y + CANNON_BASE_WIDTH * MathUtils.sin(rotation * MathUtils.degRad) / 2F) / Config.aspectRatio;
            body.setTransform(tmp, 0F);
            body.setActive(true);
            
            body.setLinearVelocity(bulletSpeed * MathUtils.cos(rotation * MathUtils.degRad), bulletSpeed * MathUtils.sin(rotation * MathUtils.degRad)); 
        }
        
        public void createBody(Object... params) {
            // Starts at the cannon body, inactive and without gravity; restitution 1 makes bounces
            // keep their speed.
            body = Box2DFactory.createCircleBody(model.world, bodyX, bodyY, radius, 1800.0F, 0.0F, 1.0F, BodyDef.BodyType.DynamicBody, false);
            body.setActive(false);
            body.setGravityScale(0.0F);
            body.setUserData(this);

            body.setLinearVelocity(bulletSpeed * MathUtils.cos(rotation * MathUtils.degRad), bulletSpeed * MathUtils.sin(rotation * MathUtils.degRad));
        }

        public byte getType() {
            return cannonType;
        }

        public Cannon getCannon() {
            return Cannon.this;
        }
    }
    
    public Vector2 tmp = new Vector2();
    
    public Cannon(Model model, Vector2 position, float bodyX, float bodyY, float rotation, byte cannonType, float bulletSpeed, byte bounces, short repeatDelay, boolean isEnabled) {
        super(model, false);
        this.position = position;
        this.rotation = rotation;
        this.cannonType = cannonType;
        this.bulletSpeed = bulletSpeed;
        maxBounces = bounces;
        this.repeatDelay = repeatDelay;
        this.isEnabled = isEnabled;
        this.bodyX = bodyX; this.bodyY = bodyY;
        // bulletSpeed, rotation, bodyX and bodyY must be set before this, since the Bullet
        // constructor builds its body from them.
        bulletCache = new Bullet(model);
        createBody();
    }

    private void shoot() {
        bulletCache.reset(false);
        onFlyBullet = bulletCache;
        justShooted = true;
    }

    public void update() {
        if (isEnabled) {
            if (bounces >= maxBounces) {
                hideBulletTime = TimeUtils.millis();
                // Hiding also restarts the repeatDelay countdown and clears the counter.
                bulletCache.body.setActive(false);
                onFlyBullet = null;
                bounces = 0;
            }
            
            justShooted = false;
            // hideBulletTime starts at 0, so the first shot fires at once.
            if (onFlyBullet == null && TimeUtils.millis() - hideBulletTime > repeatDelay) {
                shoot();
            }
        }
    }

    /**
     * Does not deactivate the bullet body or touch hideBulletTime.
     */
    public void reset(boolean reCreateBody) {
        onFlyBullet = null;
        bounces = 0;
    }

    public void createBody(Object... params) {
        body = Box2DFactory.loadBodyFromFile(model.world, "data/physics_shapes/cannon.json", "cannon", 2.0F, false, (short) -1);
        // bodyX and bodyY are already physics units, unlike position; rotation turns from degrees
        // to radians.
        body.setTransform(bodyX, bodyY, rotation * MathUtils.degRad);
        body.setUserData(this);
    }

    /**
     * Only stops the bullet, which stays active and in flight; onFlyBullet must be non-null.
     */
    public void hideBullet() {
        onFlyBullet.body.setLinearVelocity(0, 0);
    }
}
