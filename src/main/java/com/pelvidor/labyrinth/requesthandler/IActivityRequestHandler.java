/*
 * Declares the services the game core requests from its host platform: ads and interstitials, a
 * network check, popups, toasts and dialogs, sharing and rating, premium unlock and restore, and
 * Google Play sign-in, achievements and leaderboards. Nearly every method returns void, so answers
 * that take time come back through the listener and callback types imported here.
 */
package com.pelvidor.labyrinth.requesthandler;

import com.pelvidor.labyrinth.GooglePlayLeaderboardRow;
import com.pelvidor.labyrinth.LeaderboardType;
import com.pelvidor.labyrinth.callbacks.GPLeaderboardLoadListener;
import com.pelvidor.labyrinth.callbacks.GooglePlaySignedInListener;
import com.pelvidor.labyrinth.callbacks.GooglePlaySignedOutListener;
import com.pelvidor.labyrinth.callbacks.LoadedProfileImageCallback;
import com.pelvidor.labyrinth.callbacks.NetworkOnlineCallback;

public interface IActivityRequestHandler {
    public void showAds(boolean show);
    /**
     * The online state is not returned; it is reported to the passed callback.
     */
    public void isNetworkOnline(NetworkOnlineCallback nOnline);
    public void popup(String message);
    
    public void removeAds();
    public void getPremiumVersion();
    public void rateApplication();
    public void shareResult(int score, String message);
    public void shareScoreOnFb(int lock, int time_min, int time_sec, int world_level);
    public void gpShowAchievments();
    public void gpShowLeaderboards(int levelAchived);
    public void gpUpdateLeaderboard(int levelAchived, float time);
    public void gpUnlockAchievements();
    /**
     * The one method that answers synchronously, with a boolean.
     */
    public boolean isAppInstalled(String uri);

    public void showQuitDialog();
    public void showHideLikeView(final boolean show);

    public void gpCheckSignedIn(GooglePlaySignedInListener listener);
    public void gpSigninIfNeeded();
    public void gpSignin();

    /**
     * Image bytes for the row's player are delivered to the callback.
     */
    public void getProfileImageByteData(GooglePlayLeaderboardRow row, LoadedProfileImageCallback cb);

    public void setIsPremium(boolean isPremium);
    public void setAppTurboUser();

    public void gpSignoutConfirmDialog(GooglePlaySignedOutListener signoutListener);

    /**
     * Sign-out completion is reported through the listener, as with the confirm-dialog variant
     * above.
     */
    public void gpSignOut(GooglePlaySignedOutListener listener);

    public void createAdsView();

    /**
     * Results for the level arrive through the listener.
     */
    public void gpLoadLeaderboardData(int levelNumber, LeaderboardType type, GPLeaderboardLoadListener listener);

    public void showFullScreenAdd(boolean isOnResetGame);


    public void showRateDialog(boolean delay);

    public void showLevelLockedToast();

    public void showLevelStartToast();

    public void unlockWithBastion();

    public void restorePremiumWithBastion();
}
