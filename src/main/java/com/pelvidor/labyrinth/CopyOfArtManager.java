/*
 * Holds shared static handles to textures, atlases, a font and sounds for the menu UI, the game
 * screen and the current level. Game-screen assets go through the shared AssetManager:
 * loadGameScreenResources queues them on the first call, and a later call fetches the image
 * handles once the mask texture reports loaded. doneGameResourcesLoading fetches those handles
 * plus the three sounds, and disposeGameResources unloads them. UI and level assets are built
 * straight from files, so their own dispose methods must release them.
 */
package com.pelvidor.labyrinth;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class CopyOfArtManager {	
	
	/**
	 * Every game-screen asset is queued, fetched and unloaded by its path string through this one
	 * manager, so the paths must match across the load, get and unload calls.
	 */
	public static AssetManager manager = new AssetManager(); 
	
	
	//level resources
	public static TextureAtlas currentLevelImagesAtlas;
	public static Texture currentLevelImages;	
	public static TextureAtlas commonLevelImagesAtlas;	
	
	
	public static TextureAtlas pauseWinScreenUI;	
	
	public static void loadGameScreenResources() {
		// mask.png marks the whole image group: it is queued on the first call and checked on
		// later calls.
		if (!manager.isLoaded("data/mask.png")) {
			manager.load("data/mask.png", Texture.class);
			manager.load("data/mask_clean.png", Texture.class);
			
			manager.load("data/pause_icon.png", Texture.class);
			
			manager.load("data/CommonElements/CommonElements.atlas", TextureAtlas.class);
			manager.load("data/uipacks/pausewin/PauseWinUI.atlas",TextureAtlas.class);
		} else if (mask == null) {
				mask = manager.get("data/mask.png", Texture.class);
				maskClean = manager.get("data/mask_clean.png", Texture.class);
				
				pauseIcon = manager.get("data/pause_icon.png", Texture.class);
			
				commonLevelImagesAtlas = manager.get("data/CommonElements/CommonElements.atlas", TextureAtlas.class);			
				pauseWinScreenUI = manager.get("data/uipacks/pausewin/PauseWinUI.atlas", TextureAtlas.class);
				mask.setFilter(TextureFilter.Linear, TextureFilter.Linear);
				maskClean.setFilter(TextureFilter.Linear, TextureFilter.Linear);
				
				pauseIcon.setFilter(TextureFilter.Linear, TextureFilter.Linear);
				
		}	
		// The sounds have their own marker and are only queued here; their handles are set in
		// doneGameResourcesLoading.
		if (!manager.isLoaded("data/sounds/goal.ogg")) {
			manager.load("data/sounds/goal.ogg", Sound.class);
			manager.load("data/sounds/ball_collision_wood.ogg", Sound.class);
			manager.load("data/sounds/hole_sounds.ogg", Sound.class);
		}		 
	}
	
	public static TextureAtlas mainScreenUI;
	public static Texture fontImage;
	public static BitmapFont berlinFont;
	public static Sound btnClickSound;
	/**
	 * These objects bypass the manager, so they stay alive until disposeUiResources releases them.
	 */
	public static void loadUiResources() {
		mainScreenUI = new TextureAtlas(Gdx.files.internal("data/uipacks/mainscreen/UI.atlas"));		
		fontImage = new Texture("data/fonts/berlin.png");
		
		fontImage.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		// Builds the font from the already filtered texture so glyphs draw with linear filtering;
		// false means the glyphs are not flipped.
		berlinFont = new BitmapFont(Gdx.files.internal("data/fonts/berlin.fnt"), new TextureRegion(fontImage), false);
		
		btnClickSound = Gdx.audio.newSound(Gdx.files.internal("data/sounds/btn_click.wav"));
		
	}
	
	
	public static Texture mask;
	public static Texture maskClean;
	public static Texture pauseIcon;
	
	
	public static Sound ballWoodSound;
	public static Music rollWood;
	public static Sound holeSound;
	public static Sound goalSound;
	
	
	/**
	 * Expects every queued game asset to be fully loaded, because AssetManager.get throws for a
	 * path that is not loaded yet.
	 */
	public static void doneGameResourcesLoading() {
		mask = manager.get("data/mask.png", Texture.class);
		maskClean = manager.get("data/mask_clean.png", Texture.class);
		
		pauseIcon = manager.get("data/pause_icon.png", Texture.class);
		
		commonLevelImagesAtlas = manager.get("data/CommonElements/CommonElements.atlas", TextureAtlas.class);
		
		mask.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		maskClean.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		pauseIcon.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		goalSound = manager.get("data/sounds/goal.ogg");
		holeSound = manager.get("data/sounds/hole_sounds.ogg");
		ballWoodSound = manager.get("data/sounds/ball_collision_wood.ogg");
		
		
		pauseWinScreenUI = manager.get("data/uipacks/pausewin/PauseWinUI.atlas",TextureAtlas.class);
	}
	
	public static void disposeUiResources() {
		mainScreenUI.dispose();
		btnClickSound.dispose();
		fontImage.dispose();		
		berlinFont.dispose();
	}
	
	/**
	 * Any exception, such as from unloading a path that was never loaded, is swallowed, and the
	 * unloads after it in the block are skipped.
	 */
	public static void disposeGameResources() {
		try 
		{
			manager.unload("data/mask.png");
			manager.unload("data/mask_clean.png");
			
			manager.unload("data/pause_icon.png");
			
			manager.unload("data/CommonElements/CommonElements.atlas");
			manager.unload("data/uipacks/pausewin/PauseWinUI.atlas");
			manager.unload("data/sounds/goal.ogg");
			manager.unload("data/sounds/ball_collision_wood.ogg");
			manager.unload("data/sounds/hole_sounds.ogg");
		} catch (Exception e) {
			
		}
	}
	/**
	 * Needs loadLevelResources to have run first, because otherwise both fields are null.
	 */
	public static void disposeLevelResources(int levelNumber) {
		//dispose level images
		currentLevelImages.dispose();
		currentLevelImagesAtlas.dispose();
	}
	
	public static void loadLevelResources(Model model) {
		// The level number maps to a file number. For example, file number 3 gives
		// "data/LevelResources/classic/3/Classic3.atlas".
		int fileNumber = model.game.levelNumberFileMapping.get(model.game.levelNumber);
		String currentLevelAtlas = "data/LevelResources/classic/" +  fileNumber + "/" + "Classic" + fileNumber + ".atlas";
		currentLevelImagesAtlas = new TextureAtlas(currentLevelAtlas);
		// Keeps only the atlas's first texture page.
		currentLevelImages = currentLevelImagesAtlas.getTextures().iterator().next();
	}
}
