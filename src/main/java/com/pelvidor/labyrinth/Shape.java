/*
 * Declares an enumeration with one constant, SHAPE1.
 */
package com.pelvidor.labyrinth;

public enum Shape {
	SHAPE1
}
