/*
 * Lets the tween engine read and write the x and y of a libGDX Vector2, either one component or
 * both, chosen by the tween type constants. getValues copies the current values into the engine's
 * array and returns how many it wrote, and setValues writes the interpolated values back in the
 * same order.
 */
package com.pelvidor.labyrinth;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.math.Vector2;

public class Vector2Accessor implements TweenAccessor<Vector2> {
    public static final int POSITION_X = 1;
    public static final int POSITION_Y = 2;
    public static final int POSITION_XY = 3;
    
    @Override
    public int getValues(Vector2 target, int tweenType, float[] returnValues) {
                    // Single-axis types write one value; POSITION_XY writes two, so returnValues
                    // must hold at least two.
                    int returnSize = 1;
            
            switch (tweenType) {
                    case POSITION_X: returnValues[0] = target.x; break;
                    case POSITION_Y: returnValues[0] = target.y; break;
                    case POSITION_XY: 
                            returnValues[0] = target.x; 
                            returnValues[1] = target.y;
                            returnSize = 2;
                            break;
                    // An unknown type fails the assertion only when assertions are enabled;
                    // otherwise -1 is returned and nothing is written.
                    default: assert false; returnSize = -1; break;
            }
            
            return returnSize;
    }

    @Override
    public void setValues(Vector2 target, int tweenType, float[] newValues) {
            switch (tweenType) {
                    case POSITION_X: target.x  = newValues[0]; break;
                    case POSITION_Y: target.y  = newValues[0];  break;
                    case POSITION_XY:       
                            target.x  = newValues[0]; 
                            target.y  = newValues[1]; 
                            break;
                    // With assertions off, an unknown type leaves the target unchanged.
                    default: assert false; break;
            }
    }

}
