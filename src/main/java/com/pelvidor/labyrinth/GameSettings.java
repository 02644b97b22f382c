/*
 * Holds account and feature flags in memory and persists two prompt choices in a libGDX
 * Preferences store: whether rate-us was clicked and whether to show the Facebook like popup.
 * initialize must run before the other two methods, which write to the store and flush it at once.
 */
package com.pelvidor.labyrinth;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class GameSettings
{
	public boolean isPremiumUser = false;
	public boolean isAppTurboUser = false;
	public boolean isParseLoggedIn = false;
	public boolean isGPSignedIn = false;
	public boolean isGpSignOutByHisWill = false;
	
	private String LABYRINTH_PRO_GAME_SETTINGS = "LABYRINTH_PRO_GAME_SETTINGS";
	private String IS_RATE_US_CLICKED = "IS_RATE_US_CLICKED";
	private String SHOW_FB_LIKE_POPUP = "SHOW_FB_LIKE_POPUP";
	
	private Preferences gameSettingsPref;
	
	public boolean isRateUsBoardClicked;
	public boolean showFbLikePopup;
	 	
	public void initialize()
	{
		gameSettingsPref = Gdx.app.getPreferences(LABYRINTH_PRO_GAME_SETTINGS);
		isRateUsBoardClicked = gameSettingsPref.getBoolean(IS_RATE_US_CLICKED, false);
		// With no stored value, the popup defaults to shown only for non-premium users, so
		// isPremiumUser must be set before initialize.
		showFbLikePopup = gameSettingsPref.getBoolean(SHOW_FB_LIKE_POPUP, !isPremiumUser);
	}
	
	public void rateUsClick()
	{
		gameSettingsPref.putBoolean(IS_RATE_US_CLICKED, true);
		gameSettingsPref.flush();
		isRateUsBoardClicked = true;
	}
	
	public void dismissFacebookLikePopup()
	{
		gameSettingsPref.putBoolean(SHOW_FB_LIKE_POPUP, false);
		gameSettingsPref.flush();
		showFbLikePopup = false;
	}
}
