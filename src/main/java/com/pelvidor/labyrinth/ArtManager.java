/*
 * Keeps the game's textures, atlases, fonts and sounds in static fields and loads or frees them in
 * three groups: UI assets, game screen assets, and the atlas of the current level. Each dispose
 * method expects its matching load method to have run first, since the fields are null until then.
 * Game sounds go through the shared AssetManager: loadGameScreenResources only queues them, and
 * doneGameResourcesLoading fetches them once the manager has finished loading.
 */
package com.pelvidor.labyrinth;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class ArtManager
{

	public static Texture mask;
	public static Texture maskClean;
	public static Texture pauseIcon;
	public static Texture fontImageWhite;
	public static BitmapFont berlinFont;
	public static BitmapFont leaderboardFont;
	public static Sound btnClickSound;
	public static Sound goalSound;
	public static Sound holeSound;
	public static Sound ballWoodSound;
	public static Music rollWood;
	public static TextureAtlas commonLevelImagesAtlas;
	public static TextureAtlas currentLevelImagesAtlas;
	public static Texture currentLevelImages;
	public static TextureAtlas mainScreenUI;
	public static TextureAtlas pauseWinScreenUI;
	public static Drawable vScrollKnob;
	/**
	 * Shared by the sound calls below. loadGameScreenResources fills its queue and
	 * doneGameResourcesLoading reads from it.
	 */
	public static AssetManager manager = new AssetManager();
	public static FreeTypeFontGenerator generator;
	public static Texture maskImage;
	public static Pixmap shareBottom;

	public static void loadGameScreenResources()
	{
		mask = new Texture("data/mask.png");
		maskClean = new Texture("data/mask_clean.png");
		pauseIcon = new Texture("data/pause_icon.png");
		commonLevelImagesAtlas = new TextureAtlas("data/CommonElements/CommonElements.atlas");
		pauseWinScreenUI = new TextureAtlas("data/uipacks/pausewin/PauseWinUI.atlas");
		
		mask.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		maskClean.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		pauseIcon.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		shareBottom = new Pixmap(Gdx.files.internal("data/share_bottom.png"));
		// The knob is a region of the pause/win atlas, so it stays usable only until
		// disposeGameResources frees that atlas.
		vScrollKnob = new TextureRegionDrawable(pauseWinScreenUI.findRegion("default-round-down"));
		
		// The three sounds are queued and unloaded together, so testing one path is enough to
		// avoid queuing them twice when this runs again on resume.
		if (!manager.isLoaded("data/sounds/goal.ogg"))
		{
			manager.load("data/sounds/goal.ogg", Sound.class);
			manager.load("data/sounds/ball_collision_wood.ogg", Sound.class);
			manager.load("data/sounds/hole_sounds.ogg", Sound.class);
		}
	}

	public static void loadUiResources()
	{
		mainScreenUI = new TextureAtlas(Gdx.files.internal("data/uipacks/mainscreen/UI.atlas"));
		
		fontImageWhite = new Texture("data/fonts/berlin_white.png");
		fontImageWhite.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		// The font uses the white texture loaded above as its glyph page, and disposeUiResources
		// frees both.
		berlinFont = new BitmapFont(Gdx.files.internal("data/fonts/berlin.fnt"), new TextureRegion(fontImageWhite), false);

		btnClickSound = Gdx.audio.newSound(Gdx.files.internal("data/sounds/btn_click.wav"));

		// The generator stays open after the font is made, so the leaderboard font can be
		// generated again after a pause. It is closed only in disposeUiResources.
		generator = new FreeTypeFontGenerator(Gdx.files.internal("data/fonts/berlin.ttf"));
		
		leaderboardFont = generator.generateFont(18);
		leaderboardFont.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
	}
	
	public static void doneGameResourcesLoading()
	{
		// AssetManager.get throws if an asset has not finished loading, so this must run only
		// after the manager reports the queued sounds as loaded.
		goalSound = manager.get("data/sounds/goal.ogg");
		holeSound = manager.get("data/sounds/hole_sounds.ogg");
		ballWoodSound = manager.get("data/sounds/ball_collision_wood.ogg");
	}

	public static void disposeUiResources()
	{
		mainScreenUI.dispose();
		btnClickSound.dispose();
		generator.dispose();
		leaderboardFont.dispose();
		fontImageWhite.dispose();
		berlinFont.dispose();
	}

	public static void disposeGameResources()
	{
		// Any exception ends the sequence at that step and is ignored, so callers such as pause
		// never see a disposal failure.
		try
		{
			mask.dispose();
			maskClean.dispose();
			pauseIcon.dispose();
			commonLevelImagesAtlas.dispose();
			pauseWinScreenUI.dispose();
	
			mask.dispose();
			maskClean.dispose();
			pauseIcon.dispose();
	
			shareBottom.dispose();
	
			manager.unload("data/sounds/goal.ogg");
			manager.unload("data/sounds/ball_collision_wood.ogg");
			manager.unload("data/sounds/hole_sounds.ogg");
		}
		catch(Exception ex)
		{
		}
	}

	public static void disposeLevelResources(int levelNumber)
	{
		currentLevelImages.dispose();
		currentLevelImagesAtlas.dispose();
	}

	public static void loadLevelResources(Model model)
	{
		// Level numbers are mapped to file numbers through the game's table. For level 1 the table
		// gives 25, so the atlas read is data/LevelResources/classic/25/Classic25.atlas.
		int fileNumber = model.game.levelNumberFileMapping.get(model.game.levelNumber);
		String currentLevelAtlas = "data/LevelResources/classic/" + fileNumber + "/Classic" + fileNumber + ".atlas";
		currentLevelImagesAtlas = new TextureAtlas(currentLevelAtlas);
		currentLevelImages = currentLevelImagesAtlas.getTextures().iterator().next();
	}
}
