/*
 * Holds shared static settings: a short pause-icon show time, mutable physics depth and screen
 * dimension values, asset folder paths for two level sets, and the level count that
 * LevelDataManager loops over.
 */
package com.pelvidor.labyrinth.config;

public class Config {
	
	public static final short PAUSE_ICON_SHOW_TIME = 2500;
	public static float physicsWorldDepth = -150f;
	/** depth of ground under rotating floor */
	public static float underFloorDepth = 10f;
	public static float photoshopWidth = 1280f;
	public static float photoshopHeight = 768f;
	public static float aspectRatio = 4f;
	public static short displayWidth = 800;
	public static short displayHeight = 480;
	public static short graphicsWidth = 80;
	public static short graphicsHeight = 48;
	
	// level configuration
	public static final String CLASSIC_LEVELS_XML_FOLDER = "data/levels/classic/";
	public static final String CLASSIC_LEVELS_TEXTURES_FOLDER = "data/LevelTextures/classic/";
	public static final String MODERN_LEVELS_XML_FOLDER = "data/levels/modern/";
	public static final String MODERN_LEVELS_TEXTURES_FOLDER = "data/LevelTextures/modern/";
	/**
	 * LevelDataManager loops from 1 to this count, and to two past it when it seeds level records.
	 */
	public final static int numberOflevels = 64;
}
