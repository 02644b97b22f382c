/*
 * Lets the Universal Tween Engine animate a Decal's position. getValues copies the current X, Y or
 * both into the engine's array and returns how many values it wrote. setValues writes interpolated
 * values back in the same order. The int constants are the tween types that select which axes
 * move.
 */
package com.pelvidor.labyrinth.utils;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.g3d.decals.Decal;

public class DecalAccessor implements TweenAccessor<Decal>
{
	public static final int POSITION_X   = 1;
	public static final int POSITION_Y   = 2;
	public static final int POSITION_XY = 3;

	@Override
	public int getValues(
			Decal target, 
			int tweenType, 
			float[] returnValues)
	{
		// Number of values written: 1 for a single axis, 2 for XY, -1 for an unknown type.
		int returnValuesIndex = 1;

		switch (tweenType)
		{
		case POSITION_X:
			returnValues[0] = target.getX();
			break;
		case POSITION_Y:
			returnValues[0] = target.getY();
			break;
		case POSITION_XY:
			returnValues[0] = target.getX();
			returnValues[1] = target.getY();
			returnValuesIndex = 2;
			break;
		default:
			// Fails here when assertions are enabled. When they are disabled, -1 is returned
			// instead.
			assert false;
			returnValuesIndex = -1;
			break;
		}

		return returnValuesIndex;
	}

	@Override
	public void setValues(
			Decal target, 
			int tweenType, 
			float[] newValues)
	{
		switch (tweenType)
		{
		case POSITION_X:
			target.setX(newValues[0]);
			break;
		case POSITION_Y:
			target.setY(newValues[0]);
			break;
		case POSITION_XY:
			// Uses the same index order as getValues: index 0 is X, index 1 is Y.
			target.setX(newValues[0]);
			target.setY(newValues[1]);
			break;
		default:
			assert false;
			break;
		}
	}
}
