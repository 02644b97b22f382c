/*
 * Mutable int holder, so a method can return an int through an argument.
 */
package com.pelvidor.labyrinth.utils;

public class IntRef {
	public int value = 0;
}
