/*
 * Holds sound, vibration and two accelerometer zero values, mirrored in public fields and in the
 * preferences store. The constructor loads them through getSettings, which defaults to sound and
 * vibration on and both zero values to 0. Every setter and toggle updates the field, then writes
 * and flushes it at once, so no separate save step is needed.
 */
package com.pelvidor.labyrinth.settings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class Settings {
    public boolean isSoundEnabled;
    public boolean isVibrationEnabled;
    public float accelZeroX;
    public float accelZeroY;

    private Preferences settingsStorage;

    private String soundKey = "sound";
    private String vibrationKey = "vibration";
    private String accelZeroXKey = "accelZeroXKey";
    private String accelZeroYKey = "accelZeroYKey";

    public Settings() {
        settingsStorage = Gdx.app.getPreferences("labyrinthpro_settings");
        
        getSettings();
    }

    /**
     * Overwrites the public fields from storage, discarding any direct field edits that were not
     * written through a setter.
     */
    public void getSettings() {
        isSoundEnabled = settingsStorage.getBoolean(soundKey, true);
        isVibrationEnabled = settingsStorage.getBoolean(vibrationKey, true);

        accelZeroX = settingsStorage.getFloat(accelZeroXKey, 0);
        accelZeroY = settingsStorage.getFloat(accelZeroYKey, 0);
    }

    /**
     * toggle sound enabled setting
     */
    public boolean  changeSoundEnabled() {
        isSoundEnabled = !isSoundEnabled; //toggle
        settingsStorage.putBoolean(soundKey, isSoundEnabled);
        settingsStorage.flush();
        // Returns the new state, so a caller can update its UI from one call.
        return isSoundEnabled;
    }

    /**
     * toggle vibration enabled setting
     */
    public boolean  changeVibrationEnabled() {
        isVibrationEnabled = !isVibrationEnabled; //toggle
        settingsStorage.putBoolean(vibrationKey, isVibrationEnabled);
        settingsStorage.flush();
        return isVibrationEnabled;
    }

    public void setSoundEnabled(boolean isEnabled) {
        isSoundEnabled = isEnabled;
        settingsStorage.putBoolean(soundKey, isSoundEnabled);
        settingsStorage.flush();
    }

    public void setVibrationEnabled(boolean isEnabled) {
        isVibrationEnabled = isEnabled;
        settingsStorage.putBoolean(vibrationKey, isVibrationEnabled);
        settingsStorage.flush();
    }

    public void setAccelZeroXY(float accelZeroX, float accelZeroY) {
        this.accelZeroX = accelZeroX;
        this.accelZeroY = accelZeroY;

        // Both values are put before a single flush, so they are written together.
        settingsStorage.putFloat(accelZeroXKey, accelZeroX);
        settingsStorage.putFloat(accelZeroYKey, accelZeroY);
        settingsStorage.flush();
    }
}
