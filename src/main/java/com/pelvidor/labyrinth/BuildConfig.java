package com.pelvidor.labyrinth;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
