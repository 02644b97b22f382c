/*
 * Each test installs fresh empty desktop preferences and drops the LevelDataManager singleton, so
 * getInstance builds a new manager without a game window. Tests then call initialize with the
 * premium flag and check the levels list, star counts, saved best times and unlocking.
 */
package com.pelvidor.labyrinth.datamanagers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvidor.labyrinth.Prefs;
import com.pelvidor.labyrinth.config.Config;

import org.junit.Before;
import org.junit.Test;

public class LevelDataManagerTest {

	private LevelDataManager data;

	@Before
	public void emptyPreferences() throws Exception {
		Prefs.install();
		Prefs.reset(LevelDataManager.class);
		data = LevelDataManager.getInstance();
	}

	@Test
	public void firstLaunchUnlocksSixLevelsForANewPlayer() {
		data.initialize(false);
		// The list is expected to hold two entries beyond Config.numberOflevels.
		assertEquals(Config.numberOflevels + 2, data.levels.size);
		for (int i = 0; i < 6; i++) {
			assertFalse(data.levels.get(i).isLocked);
		}
		assertTrue(data.levels.get(6).isLocked);
		// "-1" is the best time of a level never finished.
		assertEquals("-1", data.levels.get(0).bestTime);
	}

	@Test
	public void firstLaunchUnlocksEveryLevelForPremium() {
		data.initialize(true);
		for (int i = 0; i < Config.numberOflevels; i++) {
			assertFalse(data.levels.get(i).isLocked);
		}
	}

	@Test
	public void starsFollowTheStarTable() {
		data.initialize(false);
		// stars_1 is "11.80f,5.80f,4.10f"
		assertEquals(3, data.getNumberOfStars(4.1f, 1));
		// 5.0 is within 5.80 but above 4.10, so 2 stars; 12 is above 11.80 and gets 0, as does -1,
		// a level never finished.
		assertEquals(2, data.getNumberOfStars(5f, 1));
		assertEquals(1, data.getNumberOfStars(11.8f, 1));
		assertEquals(0, data.getNumberOfStars(12f, 1));
		assertEquals(0, data.getNumberOfStars(-1f, 1));
		assertEquals("11.80", data.getStarTimeInfo(1, 1));
		assertEquals("4.10", data.getStarTimeInfo(1, 3));
	}

	@Test
	public void bestTimeIsSavedWithItsStarsAndSurvivesARestart() throws Exception {
		data.initialize(false);
		// A time written with a comma is expected to be stored with a dot.
		data.updateBestTimeAndStars(2, "7,50");
		assertEquals("7.50", data.levels.get(1).bestTime);
		assertEquals(2, data.levels.get(1).numberOfStars);

		// The preference files stay, so the new manager can only see the time if it was written to
		// preferences.
		Prefs.reset(LevelDataManager.class);
		LevelDataManager again = LevelDataManager.getInstance();
		again.initialize(false);
		assertEquals("7.50", again.levels.get(1).bestTime);
		assertEquals(2, again.levels.get(1).numberOfStars);
	}

	@Test
	public void unlockNextOpensTheFirstLockedLevelAndUnlockAllOpensTheRest() {
		data.initialize(false);
		// Expected to unlock index 6, the first locked level, rather than anything related to the
		// level number passed.
		data.unlockNextLevel(2);
		assertFalse(data.levels.get(6).isLocked);
		assertTrue(data.levels.get(7).isLocked);

		data.updateBestTimeAndStars(1, "3.00");
		data.unlockAllLevels();
		for (int i = 0; i < Config.numberOflevels; i++) {
			assertFalse(data.levels.get(i).isLocked);
		}
		assertEquals("3.00", data.levels.get(0).bestTime);
	}

	@Test
	public void unlockAllAskedBeforeInitializingRunsWhenInitialized() {
		// Asked before the levels exist; initialize is expected to apply it.
		data.unlockAllLevels();
		data.initialize(false);
		assertFalse(data.levels.get(Config.numberOflevels - 1).isLocked);
	}
}
