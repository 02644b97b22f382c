/*
 * Keeps one process-wide counter that game events raise by fixed weights and that decides when an
 * interstitial ad is due. getInstance creates the object lazily, reading the counter back from
 * preferences, so Gdx.app must exist first; showAd zeroes the counter and saveWeight writes it
 * back.
 */
package com.pelvidor.labyrinth.settings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class AdSettings {
    private static AdSettings instance;

    public static boolean showAdOnLoad = true;
    public static int interstitialAdWeight = 33;
    private String currentWeightKey = "currentWeight";

    public int currentWeight = 0;
    
    public final int pauseWeight = 1;
    public final int resetWeight = 1;
    public final int winWeight = 3;
    public final int levelStartWeight = winWeight;

    private Preferences adSettingsStorage;

    private AdSettings() {
        adSettingsStorage = Gdx.app.getPreferences("labyrinthpro_ad_settings");

        // Picks up the weight that saveWeight stored on the last exit.
        currentWeight = adSettingsStorage.getInteger(currentWeightKey, 0);
    }

    public static AdSettings getInstance() {
        if (instance == null) {
            instance = new AdSettings();
        }

        return instance;
    }

    public void pause() {
        currentWeight += pauseWeight;
    }
    
    public void win() {
        currentWeight += winWeight;
    }

    public void startLevel() {
        currentWeight += levelStartWeight;
    }

    public void reset() {
        currentWeight += resetWeight;
    }

    public void showAd() {
        currentWeight = 0;
    }

    public boolean shouldShowInterstitialAd() {
        // Pause and reset add 1, win and level start add 3: eleven level starts give 33, which
        // meets the threshold.
        return currentWeight >= interstitialAdWeight;
    }

    public void saveWeight() {
        adSettingsStorage.putInteger(currentWeightKey, currentWeight);
        // Without the flush the put is not persisted.
        adSettingsStorage.flush();
    }
}
