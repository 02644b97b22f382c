/*
 * Checks the ad weight that AdSettings adds up from game events and keeps in preferences, starting
 * each test from empty preferences through Prefs.
 */
package com.pelvidor.labyrinth.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvidor.labyrinth.Prefs;

import org.junit.Before;
import org.junit.Test;

public class AdSettingsTest {

	@Before
	public void emptyPreferences() throws Exception {
		Prefs.install();
		Prefs.reset(AdSettings.class);
	}

	@Test
	public void eventsAddTheirWeightUntilAnInterstitialIsDue() {
		AdSettings ads = AdSettings.getInstance();
		ads.pause();
		ads.reset();
		ads.win();
		ads.startLevel();
		// pause, reset, win and startLevel together give a weight of 8, which is not enough for an
		// interstitial.
		assertEquals(8, ads.currentWeight);
		assertFalse(ads.shouldShowInterstitialAd());

		for (int i = 0; i < 8; i++) {
			ads.win();
		}
		// Eight more wins are still not enough, but one more reset makes an ad due, and showAd
		// clears the weight.
		assertFalse(ads.shouldShowInterstitialAd());
		ads.reset();
		assertTrue(ads.shouldShowInterstitialAd());
		ads.showAd();
		assertEquals(0, ads.currentWeight);
	}

	@Test
	public void theSavedWeightIsThereOnTheNextStart() throws Exception {
		AdSettings ads = AdSettings.getInstance();
		ads.win();
		ads.pause();
		ads.saveWeight();
		ads.win();

		Prefs.reset(AdSettings.class);
		// The new instance reads 4, the weight saved after win and pause; the later win was never
		// saved.
		assertEquals(4, AdSettings.getInstance().currentWeight);
	}
}
