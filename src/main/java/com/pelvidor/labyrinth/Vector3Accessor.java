/*
 * Lets the tween engine read and write the x, y and z of a libGDX Vector3, one component or all
 * three at once, chosen by the tween type constants. getValues copies the current values into the
 * engine's array and returns how many it wrote, and setValues writes the interpolated values back
 * in the same x, y, z order.
 */
package com.pelvidor.labyrinth;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.math.Vector3;

public class Vector3Accessor implements TweenAccessor<Vector3> {
    public static final int POSITION_X = 1;
    public static final int POSITION_Y = 2;
    public static final int POSITION_Z = 3;
    public static final int POSITION_XYZ = 4;
    
    @Override
    public int getValues(Vector3 target, int tweenType, float[] returnValues) {
                    // Single-axis types write one value; POSITION_XYZ writes three, so
                    // returnValues must hold at least three.
                    int returnSize = 1;
            
            switch (tweenType) {
                    case POSITION_X: returnValues[0] = target.x; break;
                    case POSITION_Y: returnValues[0] = target.y; break;
                    case POSITION_Z: returnValues[0] = target.z; break;
                    case POSITION_XYZ: 
                            returnValues[0] = target.x; 
                            returnValues[1] = target.y;
                            returnValues[2] = target.z;
                            returnSize = 3;
                            break;
                    // An unknown type fails the assertion only when assertions are enabled;
                    // otherwise -1 is returned and nothing is written.
                    default: assert false; returnSize = -1; break;
            }
            
            return returnSize;
    }

    @Override
    public void setValues(Vector3 target, int tweenType, float[] newValues) {
            switch (tweenType) {
                    case POSITION_X: target.x  = newValues[0]; break;
                    case POSITION_Y: target.y  = newValues[0];  break;
                    case POSITION_Z: target.z  = newValues[0];  break;
                    case POSITION_XYZ:       
                            target.x  = newValues[0]; 
                            target.y  = newValues[1]; 
                            target.z  = newValues[2]; 
                            break;
                    // With assertions off, an unknown type leaves the target unchanged.
                    default: assert false; break;
            }
    }

}
