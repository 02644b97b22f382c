/*
 * Keeps per-level progress in libGDX Preferences under keys "1_<n>", each holding "<flag>,<best
 * time>" ("1" unlocked, "0" locked, time "-1" when unplayed), and star limits under "stars_<n>" as
 * three maximum times for one, two and three stars. getInstance hands out one shared manager.
 * initialize seeds or migrates the records once per stored flag, rewrites the star data, then
 * fills the levels cache through getLevels. updateBestTimeAndStars and unlockNextLevel index that
 * cache as levels.get(n - 1), so initialize must have run before them.
 */
package com.pelvidor.labyrinth.datamanagers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.pelvidor.labyrinth.config.Config;
import com.pelvidor.labyrinth.utils.Utils;

public class LevelDataManager {

	private static LevelDataManager instance = null;

	/**
	 * Opens the preferences store; the levels cache stays empty until initialize or
	 * unlockAllLevels reloads it.
	 */
	private LevelDataManager() {
		gameData = Gdx.app.getPreferences("labyrinthpro_gamedata");
		levels = new Array<LevelDataEntity>();
		isInitialized = false;
		unLockLevels = false;
	}

	/**
	 * Creates the manager on the first call and returns that same object on every later call.
	 */
	public static LevelDataManager getInstance() {
		if (instance == null) {
			instance = new LevelDataManager();
		}
		return instance;
	}

	public Preferences gameData;
	/* tells us if current user is new or not */
	public String INITIALIZED = "initialized_200";
	/**
	 * Number of unplayed levels kept open beyond the completed ones; initialize uses it in both
	 * unlocking passes.
	 */
	private final int NUMBER_OF_PRE_UNLOCKED = 6;
	private boolean isInitialized;
	/**
	 * Set when unlockAllLevels is called before initialize, so initialize can apply the request
	 * once the cache is loaded.
	 */
	private boolean unLockLevels;

	/**
	 * True while the stored initialized flag is absent or false.
	 */
	public boolean isNewUser() {
		return (gameData.getBoolean(INITIALIZED, false) == false);
	}

	/**
	 * The seeding block runs only while the initialized flag is unset, so repeat calls just
	 * refresh the star data, the cache and any pending unlock-all.
	 */
	public void initialize(boolean wasPremium) {
		if (gameData.getBoolean(INITIALIZED, false) == false) {
			gameData.putBoolean(INITIALIZED, true);

			// levelsInfo[0] counts unplayed levels before the first missing record, and
			// levelsInfo[1] is that record's number rounded down to a multiple of eight.
			int[] levelsInfo = getNumberOfUncompletedLevels();
			int numberOfUncompletedLevels = levelsInfo[0];
			int numberOfOldLevels = levelsInfo[1];
			// Premium: each missing record up to two past the level count becomes unlocked and
			// unplayed, and completed levels are rewritten as unlocked; stored unplayed records
			// keep their flag.
			if (wasPremium) {
				for (int i = 1; i <= Config.numberOflevels + 2; i++) {
					String levelData = gameData.getString("1_" + i);
					if (Utils.isEmpty(levelData)) {
						gameData.putString("1_" + i, "1,-1"); // level is
						// unlocked and is
						// not played
					} else {
						String bestTime = levelData.split(",")[1];
						if (!bestTime.equals("-1") ) {
							gameData.putString("1_" + i, "1," + bestTime);
						}
					}

				}
			} else {
				// Opens enough following levels to leave six unplayed; for example, 2 unplayed
				// stored levels give 4 newly unlocked ones, and 6 or more give none.
				int unlockedLevelsInNewPack = 0;
				if (numberOfUncompletedLevels < NUMBER_OF_PRE_UNLOCKED) {
					unlockedLevelsInNewPack = NUMBER_OF_PRE_UNLOCKED
							- numberOfUncompletedLevels;
				}
				// Records from numberOfOldLevels + 1 on are overwritten, so a first gap at level
				// 21 rounds to 16 and levels 17 to 20 lose their stored times. On a fresh install
				// the count is 0, so levels 1 to 6 unlock and 7 to 66 lock.
				for (int i = numberOfOldLevels + 1; i < numberOfOldLevels + 1
						+ unlockedLevelsInNewPack; i++) {
					gameData.putString("1_" + i, "1,-1");
				}

				for (int i = numberOfOldLevels + 1 + unlockedLevelsInNewPack; i <= Config.numberOflevels + 2; i++) {
					gameData.putString("1_" + i, "0,-1");
				}
			}
			gameData.flush();

			// After the writes above, records 1_1 to 1_66 are all present, so each split below
			// yields a second field.
			int numberOfCompletedLevels = 0;
			for (int i = 1; i <= Config.numberOflevels; i++) {
				String levelData = gameData.getString("1_" + i);
				String bestTime = levelData.split(",")[1];
				if (!bestTime.equals("-1")) {
					numberOfCompletedLevels++;
				}
			}
			// Unlocks each unplayed level numbered at most completed + 6; with 10 completed
			// levels, unplayed levels up to 16 open and later ones keep their flag.
			for (int i = 1; i <= Config.numberOflevels; i++) {
				String levelData = gameData.getString("1_" + i);
				String bestTime = levelData.split(",")[1];
				if (bestTime.equals("-1")) {
					if (i <= numberOfCompletedLevels + NUMBER_OF_PRE_UNLOCKED) {
						gameData.putString("1_" + i, "1,-1");
					}
				}
			}
			
			gameData.flush();
		}
		// Star limits are rewritten on every call and must exist before getLevels computes star
		// counts.
		setLevelsStarsData();

		levels = getLevels();
		isInitialized = true;
		
		// Applies an unlockAllLevels request made before initialisation, now that the cache holds
		// every best time.
		if(unLockLevels){
			unlockAllLevels();
		}
	}

	/**
	 * Returns 0 for a negative time, otherwise checks the strictest limit first; with level 1's
	 * "11.80f,5.80f,4.10f", a time of 5.0 misses 4.10 but meets 5.80 for 2 stars, and anything
	 * above 11.80 gives 0.
	 */
	public int getNumberOfStars(float levelPlayingTime, int levelNumber){
		if (levelPlayingTime<0){
			return 0;
		}
		int numberOfStars = 0;
		
		// Needs stars_<levelNumber> from setLevelsStarsData; without it the split yields a single
		// empty field and indexing fails.
		String[] starTimes = gameData.getString("stars_"+levelNumber).split(",");
		if (levelPlayingTime<=Float.parseFloat(starTimes[2])){
			numberOfStars=3;
		}else if(levelPlayingTime<=Float.parseFloat(starTimes[1])){
			numberOfStars=2;
		}else if(levelPlayingTime<=Float.parseFloat(starTimes[0])){
			numberOfStars=1;
		}
		return numberOfStars;
	}
	
	/**
	 * numberOfStars must be 1 to 3 and picks that limit; text from the last 'f' on is cut, so
	 * "5.80f" becomes "5.80" and an entry without f is returned as stored.
	 */
	public String getStarTimeInfo(int levelNumber, int numberOfStars){
		String starTime = gameData.getString("stars_"+levelNumber).split(",")[numberOfStars-1];
		if(starTime.lastIndexOf('f') != -1){
			starTime = starTime.substring(0,starTime.lastIndexOf('f'));
		}
		return starTime;
	}
	
	/**
	 * Overwrites all 64 levels' limits as "one star,two stars,three stars" maxima, loosest first,
	 * then flushes. Values with or without the f suffix both parse, because Float.parseFloat
	 * accepts a float type suffix.
	 */
	public void setLevelsStarsData(){
		gameData.putString("stars_1","11.80f,5.80f,4.10f");
		gameData.putString("stars_2","12.90f,7.90f,5.90f");
		gameData.putString("stars_3","13.30f,5.70f,3.70f");
		gameData.putString("stars_4","20.50f,12.50f,9.70f");
		gameData.putString("stars_5","23.20f,14.60f,10.10f");
		gameData.putString("stars_6","24.10f,14.50f,10.50f");
		gameData.putString("stars_7","24.20f,15.10f,11.20f");
		gameData.putString("stars_8","25.80f,14.60f,9.80f");
		gameData.putString("stars_9","26.60f,15.80f,10.70f");
		gameData.putString("stars_10","25.50f,19.80,15.30f");
		
		gameData.putString("stars_11","19.90f,10.80f,8.10f");
		gameData.putString("stars_12","34.50f,22.50f,15.50f");
		gameData.putString("stars_13","26.90f,18.80f,14.20f");
		gameData.putString("stars_14","32.10f,22.50f,17.20f");
		gameData.putString("stars_15","21.80f,10.40f,6.10f"); 
		gameData.putString("stars_16","32.20f,22.80f,16.40f");
		gameData.putString("stars_17","31.90f,23.70f,18.20f");
		gameData.putString("stars_18","34.90f,24.60f,19.40f");
		gameData.putString("stars_19","32.50f,20.30f,14.80f");
		gameData.putString("stars_20","27.30f,19.10f,14.90f");
		
		gameData.putString("stars_21","27.70f,19.30f,12.90f");
		gameData.putString("stars_22","29.50f,20.60f,15.70f");
		gameData.putString("stars_23","30.90f,21.90f,13.50f");
		gameData.putString("stars_24","29.50f,17.60f,11.20f");
		gameData.putString("stars_25","34.60f,27.60f,20.80f");
		gameData.putString("stars_26","43.50f,35.30f,26.30f");
		gameData.putString("stars_27","33.60f,24.60f,16.90f");
		gameData.putString("stars_28","37.50f,28.60f,21.80f");
		gameData.putString("stars_29","21.70f,12.10f,7.90f");
		gameData.putString("stars_30","31.70f,22.40f,15.70f");
		
		gameData.putString("stars_31","23.20f,15.90f,11.40f");
		gameData.putString("stars_32","21.40f,12.20f,8.10f");
		gameData.putString("stars_33","25.80f,15.20f,10.30f");
		gameData.putString("stars_34","35.50f,21.50f,17.10f");
		gameData.putString("stars_35","31.90f,19.90f,13.20f");
		gameData.putString("stars_36","42.50f,30.50f,22.60f");
		gameData.putString("stars_37","35.90f,21.80f,15.30f");
		gameData.putString("stars_38","34.60f,18.40f,14.90f");
		gameData.putString("stars_39","30.20f,17.50f,12.20f");
		gameData.putString("stars_40","30.45f,18.30f,14.10f");
		
		gameData.putString("stars_41","31.50f,21.40f,16.20f");
		gameData.putString("stars_42","21.80f,12.20f,7.10f");
		gameData.putString("stars_43","32.10f,19.50f,12.80f");
		gameData.putString("stars_44","39.50f,27.60f,20.20f");
		gameData.putString("stars_45","25.20f,13.20f,8.20f");
		gameData.putString("stars_46","31.20f,21.50f,15.80f");
		gameData.putString("stars_47","35.90f,24.90f,17.80f");
		gameData.putString("stars_48","36.30f,18.80f,13.40f");
		gameData.putString("stars_49","30.50f,18.80f,13.80f");
		gameData.putString("stars_50","34.70f,18.90f,14.10f");
		
		gameData.putString("stars_51","45.60f,25.80f,1.50f");
		gameData.putString("stars_52","39.40f,18.50f,12.90f");
		gameData.putString("stars_53","43.90f,32.90f,27.20f");
		gameData.putString("stars_54","39.90f,27.80f,18.80f");
		gameData.putString("stars_55","37.50f,20.90f,14.10f");
		gameData.putString("stars_56","47.80f,27.80f,20.20f");
		gameData.putString("stars_57","33.90f,19.40f,15.90f");
		gameData.putString("stars_58","37.40f,22.90f,17.10f");
		gameData.putString("stars_59","37.90f,24.60f,18.80f");
		gameData.putString("stars_60","38.90f,17.40f,13.40f");
		
		gameData.putString("stars_61","35.20,20.80f,14.90f");
		gameData.putString("stars_62","27.60f,14.90f,10.80f");
		gameData.putString("stars_63","37.50f,21.50f,16.40f");
		gameData.putString("stars_64","40.10f,28.50f,20.40f");
		
		
		
		gameData.flush();
	}
	
	
	
	/**
	 * 
	 * @return array where first element is number of uncompleted levels and 2nd
	 *         element is how many levels there are in previous version of the
	 *         game
	 */
	public int[] getNumberOfUncompletedLevels() {
		// Scans levels 1 to the level count; the first missing record ends the scan and its number
		// becomes levelsInfo[1], which stays at the level count when no record is missing.
		int[] levelsInfo = new int[2];
		levelsInfo[1] = Config.numberOflevels;
		int uncompletedLevels = 0;
		for (short level = 1; level <= Config.numberOflevels; level++) {
			String levelData = gameData.getString("1_" + level);
			if (Utils.isEmpty(levelData)) {
				levelsInfo[1] = level;
				break;
			}
			// Counts stored levels whose best time is -1, but only those before the first gap.
			String[] lData = levelData.split(",");
			if (lData[1].equals("-1")) {
				uncompletedLevels++;
			}
		}
		levelsInfo[0] = uncompletedLevels;
		// Rounds down to a multiple of eight: a gap at 21 gives 16, a gap at level 1 on a fresh
		// install gives 0, and 64 stays 64.
		levelsInfo[1] -= (levelsInfo[1] % 8);
		
		if (Utils.isEmpty(gameData.getString("1_" + Config.numberOflevels))) {
			uncompletedLevels -= 2;
		}
		return levelsInfo;
	}

	/**
	 * Cache built by getLevels; entry n - 1 holds level n and is updated in place by the unlock
	 * and best-time methods.
	 */
	public Array<LevelDataEntity> levels;

	/**
	 * Reads records from 1_1 upward until the first missing one, so the result covers the
	 * consecutive stored levels, at least 66 after initialize.
	 */
	public Array<LevelDataEntity> getLevels() {
		Array<LevelDataEntity> levels = new Array<LevelDataEntity>();

		for (short i = 1; true; i++) {
			LevelDataEntity levelData = new LevelDataEntity();

			String data = gameData.getString("1_" + i);
			if (Utils.isEmpty(data)) {
				break;
			}
			String[] lData = data.split(",");
			levelData.isLocked = lData[0].equals("0");
			levelData.bestTime = lData[1];
			
			// A level with no star entry, such as any past the 64 written by setLevelsStarsData,
			// is added with 0 stars and its time is never parsed.
			if(Utils.isEmpty(gameData.getString("stars_"+i))){
				levels.add(levelData);
				continue;
			}
			float levelBestTime= Float.parseFloat(levelData.bestTime);
			// An unplayed -1 gives 0 stars, and a time slower than the one-star limit also leaves
			// the default 0.
			if(levelBestTime==-1){
				levelData.numberOfStars=0;
			}else{
				String[] starTimes = gameData.getString("stars_"+i).split(",");
				if (levelBestTime<=Float.parseFloat(starTimes[2])){
					levelData.numberOfStars=3;
				}else if(levelBestTime<=Float.parseFloat(starTimes[1])){
					levelData.numberOfStars=2;
				}else if(levelBestTime<=Float.parseFloat(starTimes[0])){
					levelData.numberOfStars=1;
				}
			}
			
			levels.add(levelData);
		}

		return levels;
	}

	/**
	 * Before initialisation, the request is only recorded; initialize performs it later.
	 */
	public void unlockAllLevels() {
		// Rewrites levels 1 to the level count as unlocked, carrying each best time over from the
		// cache, which must already hold those levels.
		if (isInitialized) {
			unLockLevels =false;
			for (int i = 1; i <= Config.numberOflevels; i++) {
				gameData.putString("1_" + i, "1,"+ levels.get(i-1).bestTime);
			}
			gameData.flush();
		}else{
			unLockLevels = true;
		}

		// Reloads the cache in both branches, so before initialisation it shows whatever is
		// already stored.
		levels = getLevels();
	}

	/**
	 * Stores levelTime as the level's best without comparing it with the previous one, and also
	 * marks the level unlocked.
	 */
	public void updateBestTimeAndStars(int levelNumber, String levelTime) {
		// A comma decimal such as "12,5" becomes "12.5", which also keeps the stored record at two
		// comma-separated fields; unparseable text without a comma falls back to "3.90".
		try{
			Float.valueOf(levelTime);
		}catch(Exception e){
			if(levelTime.lastIndexOf(',') != -1){
				levelTime = levelTime.replace(',', '.');
			}else{
				levelTime = "3.90";
			}
		}
		gameData.putString("1_" + levelNumber, "1," + levelTime);
		gameData.flush();
		// Updates the cached entry in place instead of reloading the whole cache.
		levels.get(levelNumber - 1).bestTime = levelTime;
		
		// Same limits as getNumberOfStars; a time above the one-star limit leaves the previous
		// star count unchanged.
		String[] starTimes = gameData.getString("stars_"+levelNumber).split(",");
		if (Float.parseFloat(levelTime)<=Float.parseFloat(starTimes[2])){
			levels.get(levelNumber - 1).numberOfStars = 3;
		}else if(Float.parseFloat(levelTime)<=Float.parseFloat(starTimes[1])){
			levels.get(levelNumber - 1).numberOfStars = 2;
		}else if(Float.parseFloat(levelTime)<=Float.parseFloat(starTimes[0])){
			levels.get(levelNumber - 1).numberOfStars = 1;
		}

	}

	/**
	 * Scans from levelNumber itself, so the first locked level at or after it opens as unplayed
	 * and unlocked ones are skipped; reaching a missing record returns with nothing changed.
	 */
	public void unlockNextLevel(int levelNumber) {
		for (int i = levelNumber;; i++) {
			String data = gameData.getString("1_" + i);
			if (Utils.isEmpty(data)) {
				return;
			}
			String[] lData = data.split(",");
			boolean isLocked = lData[0].equals("0");
			if (isLocked) {
				gameData.putString("1_" + i, "1,-1");
				gameData.flush();
				levels.get(i - 1).isLocked = false;
				break;
			}
		}
	}
}
