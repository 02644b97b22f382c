/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.pelvidor.labyrinth;

public final class Manifest {
 public static final class permission {
  public static final String C2D_MESSAGE="com.pelvidor.labyrinth.permission.C2D_MESSAGE";
 }
}
