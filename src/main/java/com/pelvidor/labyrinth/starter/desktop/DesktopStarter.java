/*
 * Starts the game on desktop through the LWJGL backend. main builds a window configuration,
 * creates one instance of this class as the platform request handler, marks the game settings as
 * premium, and hands both to Labyrinth before opening the LwjglApplication. Every request method
 * here does nothing except isAppInstalled, which returns true. The methods that take listeners or
 * callbacks never call them.
 */
package com.pelvidor.labyrinth.starter.desktop;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.pelvidor.labyrinth.GameSettings;
import com.pelvidor.labyrinth.GooglePlayLeaderboardRow;
import com.pelvidor.labyrinth.Labyrinth;
import com.pelvidor.labyrinth.LeaderboardType;
import com.pelvidor.labyrinth.callbacks.GPLeaderboardLoadListener;
import com.pelvidor.labyrinth.callbacks.GooglePlaySignedInListener;
import com.pelvidor.labyrinth.callbacks.GooglePlaySignedOutListener;
import com.pelvidor.labyrinth.callbacks.LoadedProfileImageCallback;
import com.pelvidor.labyrinth.callbacks.NetworkOnlineCallback;
import com.pelvidor.labyrinth.requesthandler.IActivityRequestHandler;

public class DesktopStarter implements IActivityRequestHandler{

    /**
     * Created lazily in main; the null check means a second call to main in the same JVM reuses
     * the existing handler.
     */
    private static DesktopStarter application;
	
	@Override
	public void showAds(boolean show) {
	}

    /**
     * Static reference to the game, assigned once in main before the LWJGL application is created.
     */
    static Labyrinth game;

    public static void main (String[] arg) {
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
	
		config.title = "Labyrinth Game";
		config.vSyncEnabled = true;
		// False keeps the old LWJGL backend on its OpenGL ES 1.x path instead of 2.0.
		config.useGL20 = false;
		// Fixed window size of 979 by 576 pixels, an aspect ratio of about 1.7.
		config.width = 979;
		config.height = 576;
		
		// The desktop starter acts as the platform request handler.
		if(application == null){
			application = new DesktopStarter();
		}

		GameSettings gameSettings = new GameSettings();
		// Set before the settings object is passed to the Labyrinth constructor, so the desktop
		// build runs with premium enabled.
		gameSettings.isPremiumUser = true;

		game = new Labyrinth(application, gameSettings);
		
		// Creating the LwjglApplication opens the window and starts the loop that drives game.
		// That is why game has to be fully constructed first.
		new LwjglApplication(game, config);
	}

	@Override
	public void showLevelStartToast() {
		
	}

	@Override
	public void showLevelLockedToast() {
		
	}

	@Override
	public void showFullScreenAdd(boolean isOnResetGame) {
		
	}

	@Override
	public void removeAds() {
		
	}

	@Override
	public void createAdsView() {
		
	}

	@Override
	public boolean isAppInstalled(String appName) {
		return true;
	}

	@Override
	public void popup(String message) {
		
	}

	@Override
	public void showQuitDialog() {
		
	}

	@Override
	public void rateApplication() {
		
	}

	@Override
	public void shareResult(int levelNumber, String time) {
	}
	
	@Override
	public void getPremiumVersion() {
	}

	@Override
	public void setIsPremium(boolean isPremium) {

	}

	@Override
	public void showRateDialog(boolean isNeed) {
		
	}

	@Override
	public void setAppTurboUser() {

	}

	@Override
	public void unlockWithBastion() {

	}

	@Override
	public void restorePremiumWithBastion() {

	}

	@Override
	public void shareScoreOnFb(int pX, int pY, int pWidth, int pHeight) {

	}

    @Override
    public void gpSignin() {
        
    }

    /**
     * The listener is dropped without being called, as in every method here that receives a
     * listener or callback.
     */
    @Override
    public void gpCheckSignedIn(GooglePlaySignedInListener listener) {
        
    }

    @Override
    public void gpSignOut(GooglePlaySignedOutListener listener) {
        
    }

    @Override
    public void gpSignoutConfirmDialog(
    		GooglePlaySignedOutListener gpSignOutListener) {
        
    }

    @Override
    public void gpUpdateLeaderboard(int levelNumber, float score) {
        
    }

    @Override
    public void gpShowLeaderboards(int levelNumber) {
        
    }

	@Override
	public void isNetworkOnline(NetworkOnlineCallback callback) {
		
	}

	@Override
	public void getProfileImageByteData(
			GooglePlayLeaderboardRow playerRow, 
			LoadedProfileImageCallback loadedCallback) {
		
	}

	/**
	 * The listener is never called, so no leaderboard data ever arrives on desktop.
	 */
	@Override
	public void gpLoadLeaderboardData(int levelNumber,
			LeaderboardType leaderboardType, 
			GPLeaderboardLoadListener onLeaderboardDataLoadedCallback) {
		
	}

	@Override
	public void gpShowAchievments() {

	}

	@Override
	public void gpUnlockAchievements() {

	}

	@Override
	public void showHideLikeView(boolean show) {

	}

	@Override
	public void gpSigninIfNeeded() {

	}

}
