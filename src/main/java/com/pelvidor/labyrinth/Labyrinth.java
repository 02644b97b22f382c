/*
 * Top-level libGDX game. The constructor fills a table from level numbers to level resource file
 * numbers, create loads the shared assets and shows the main screen, and render advances tweens
 * and then the current screen each frame. pause and resume free and rebuild the leaderboard font,
 * and also the game screen assets while the main screen is shown. Google Play sign-in changes and
 * premium status changes are stored in the shared GameSettings and passed on to the screens, the
 * ad layer and the level data.
 */
package com.pelvidor.labyrinth;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ObjectMap;
import com.pelvidor.labyrinth.callbacks.GPListener;
import com.pelvidor.labyrinth.datamanagers.LevelDataManager;
import com.pelvidor.labyrinth.rendering.game.ModelMeshes;
import com.pelvidor.labyrinth.requesthandler.IActivityRequestHandler;
import com.pelvidor.labyrinth.screens.GameLoop;
import com.pelvidor.labyrinth.screens.MainScreen;
import com.pelvidor.labyrinth.settings.AdSettings;
import com.pelvidor.labyrinth.settings.Settings;

public class Labyrinth extends Game implements GPListener
{
    public FPSLogger logger = new FPSLogger();
    public Screen mainScreen;
    public Screen gameScreen;
    public ModelMeshes actorMeshes;
    public Settings userSettings;
    /**
     * One static manager, and render advances every tween added to it with the frame delta.
     */
    public static TweenManager tweenManager = new TweenManager();
    public IActivityRequestHandler requestHandler;
    public int levelNumber = -1; // no level selected yet

	/**
	 * Maps level numbers 1 to 64 onto resource file numbers. ArtManager.loadLevelResources uses
	 * it, turning level 2, for example, into file 7 and its atlas under the classic folder.
	 */
	public ObjectMap<Integer, Integer> levelNumberFileMapping = new ObjectMap<Integer, Integer>();
	public GameSettings gameSettings;
    private Application app;
    
    public Labyrinth(IActivityRequestHandler _requestHandler, GameSettings _gameSettings)
	{
    	levelNumberFileMapping.put(1, 25);
		levelNumberFileMapping.put(2, 7);
		levelNumberFileMapping.put(3, 56);
		levelNumberFileMapping.put(4, 14);
		levelNumberFileMapping.put(5,  27);
		levelNumberFileMapping.put(6,  1);
		levelNumberFileMapping.put(7,  30);
		levelNumberFileMapping.put(8, 12);
		levelNumberFileMapping.put(9, 55);
		levelNumberFileMapping.put(10, 52);
		levelNumberFileMapping.put(11, 2);
		levelNumberFileMapping.put(12, 9);
		levelNumberFileMapping.put(13, 26);
		levelNumberFileMapping.put(14, 36);
		levelNumberFileMapping.put(15, 10);
		levelNumberFileMapping.put(16, 38);
		levelNumberFileMapping.put(17, 47);
		levelNumberFileMapping.put(18, 51);
		levelNumberFileMapping.put(19, 35);
		levelNumberFileMapping.put(20, 8);
		levelNumberFileMapping.put(21, 53);
		levelNumberFileMapping.put(22, 16);
		levelNumberFileMapping.put(23, 37);
		levelNumberFileMapping.put(24, 41);
		levelNumberFileMapping.put(25, 18);
		levelNumberFileMapping.put(26, 54);
		levelNumberFileMapping.put(27, 42);
		levelNumberFileMapping.put(28, 6);
		levelNumberFileMapping.put(29, 28);
		levelNumberFileMapping.put(30, 50);
		levelNumberFileMapping.put(31, 29);
		levelNumberFileMapping.put(32, 4);
		levelNumberFileMapping.put(33, 44);
		levelNumberFileMapping.put(34, 31);
		levelNumberFileMapping.put(35, 34);
		levelNumberFileMapping.put(36, 40);
		levelNumberFileMapping.put(37, 23);
		levelNumberFileMapping.put(38, 21);
		levelNumberFileMapping.put(39, 33);
		levelNumberFileMapping.put(40, 32);
		levelNumberFileMapping.put(41, 17);
		levelNumberFileMapping.put(42, 39);
		levelNumberFileMapping.put(43, 48);
		levelNumberFileMapping.put(44, 45);
		levelNumberFileMapping.put(45, 15);
		levelNumberFileMapping.put(46, 20);
		levelNumberFileMapping.put(47, 13);
		levelNumberFileMapping.put(48, 11);
		levelNumberFileMapping.put(49, 46);
		levelNumberFileMapping.put(50, 5);
		levelNumberFileMapping.put(51, 3);
		levelNumberFileMapping.put(52, 24);
		levelNumberFileMapping.put(53, 19);
		levelNumberFileMapping.put(54, 49);
		levelNumberFileMapping.put(55, 22);
		levelNumberFileMapping.put(56, 43);
		levelNumberFileMapping.put(57, 57);
		levelNumberFileMapping.put(58, 58);
		levelNumberFileMapping.put(59, 59);
		levelNumberFileMapping.put(60, 60);
		levelNumberFileMapping.put(61, 61);
		levelNumberFileMapping.put(62, 62);
		levelNumberFileMapping.put(63, 63);
		levelNumberFileMapping.put(64, 64);
		
		requestHandler = _requestHandler;
		gameSettings = _gameSettings;
	}
    
	@Override
	public void resume() 
	{
		// Reloads the game screen textures that pause disposed on the main screen.
		if (getScreen() == mainScreen)
			ArtManager.loadGameScreenResources();
		// The font disposed in pause is always regenerated here at size 18 from the still-open
		// generator, so each resume expects a pause before it.
		ArtManager.leaderboardFont = ArtManager.generator.generateFont(18);
		ArtManager.leaderboardFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		super.resume();
	}
	
	@Override
	public void pause() 
	{
		if (getScreen() == mainScreen)
		{
			// Game screen assets are freed only while the main screen is current, and resume
			// reloads them under the same test.
			ArtManager.disposeGameResources();
		}
		ArtManager.leaderboardFont.dispose();
		super.pause();
	}
	
	@Override
    public void create() 
	{
		if (app == null)
		{
			app = Gdx.app;
		}
		
		//register Vector2 interpolation to TweenManager
		Tween.registerAccessor(Vector2.class, new Vector2Accessor());

		// UI assets load before the main screen is constructed, and the level data is initialized
		// with the premium flag as it stands at this point.
		ArtManager.loadUiResources();
		LevelDataManager.getInstance().initialize(gameSettings.isPremiumUser);
		mainScreen = new MainScreen(this);
		setScreen(mainScreen);
		ArtManager.loadGameScreenResources();
		userSettings = new Settings();
		actorMeshes = new ModelMeshes(this);
		
		requestHandler.unlockWithBastion();
		
		// Preferences are read only now, after the level data was initialized with isPremiumUser.
		// The default for showFbLikePopup uses that same flag value.
		gameSettings.initialize();
    }

    
    @Override
	public void render() 
    {
    	float delta = Gdx.graphics.getDeltaTime();
		tweenManager.update(delta);
    	getScreen().render(delta);
    }
    
    @Override
	public void dispose() 
    {
		// Game assets are freed first, then UI assets, and the ad weight is saved before the base
		// class runs.
		ArtManager.disposeGameResources();
		ArtManager.disposeUiResources();
		AdSettings.getInstance().saveWeight();
    	super.dispose();
    }

	public void btnClick()
	{
		if (userSettings.isSoundEnabled)
		{
			ArtManager.btnClickSound.play(1.0f);
		}
	}

	@Override
	public void gpSigninSucceed()
	{
		// The flag is set before the screens are told, and each screen is notified only once it
		// has been built.
		gameSettings.isGPSignedIn = true;
		
		if (mainScreen != null)
		{
			((MainScreen)mainScreen).gpSigninSucceed();
		}
		if (gameScreen != null)
		{
			((GameLoop)gameScreen).gpSigninSucceed();
		}
	}
	
	@Override
	public void gpSignedout()
	{
		gameSettings.isGPSignedIn = false;
		
		if (mainScreen != null)
		{
			((MainScreen)mainScreen).gpSignedout();
		}
		if (gameScreen != null)
		{
			((GameLoop)gameScreen).gpSignedout();
		}
	}

	public void setIsPremium(boolean _isPremium)
	{
		// Nothing happens when the status is unchanged. Otherwise the Facebook popup flag is
		// cleared in memory in either direction.
		if (gameSettings.isPremiumUser != _isPremium)
		{
			gameSettings.isPremiumUser = _isPremium;
			gameSettings.showFbLikePopup = false;
			if (gameSettings.isPremiumUser)
			{
				// Becoming premium removes ads and unlocks every level, while losing it creates
				// the ad view.
				requestHandler.removeAds();
				LevelDataManager.getInstance().unlockAllLevels();
			}
			else
			{
				requestHandler.createAdsView();
			}

			if (getScreen() != null)
			{
				// Only the main screen refreshes its premium UI, and only when it is current.
				if (getScreen() == mainScreen)
				{
					((MainScreen) mainScreen).updatePremiumUI();
				}
			}
		}
	}
}
