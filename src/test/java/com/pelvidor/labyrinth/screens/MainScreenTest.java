/*
 * Each test starts on the main page of the shared non-premium game with the handler's call log
 * cleared. It then taps at stage coordinates, reads private fields through TestGame.get and checks
 * the page, menus, platform calls and saved settings. Tests run in name order, and each premium
 * test switches the game back to non-premium before it ends.
 */
package com.pelvidor.labyrinth.screens;

import static com.pelvidor.labyrinth.TestGame.click;
import static com.pelvidor.labyrinth.TestGame.get;
import static com.pelvidor.labyrinth.TestGame.handler;
import static com.pelvidor.labyrinth.TestGame.on;
import static com.pelvidor.labyrinth.TestGame.run;
import static com.pelvidor.labyrinth.TestGame.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.pelvidor.labyrinth.Labyrinth;
import com.pelvidor.labyrinth.TestGame;
import com.pelvidor.labyrinth.config.Config;
import com.pelvidor.labyrinth.datamanagers.LevelDataManager;
import com.pelvidor.labyrinth.settings.AdSettings;
import com.pelvidor.labyrinth.settings.Settings;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Main screen jobs in a non-premium game whose platform answers "not signed in". */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainScreenTest {

	private Labyrinth game;
	private MainScreen main;

	@Before
	public void onTheMainScreen() {
		game = TestGame.start(false);
		main = (MainScreen) game.mainScreen;
		// An earlier test may have left the settings or store page open, so every test starts from
		// the main page.
		run(() -> main.setActive(MainScreen.Screens.MAIN));
		handler.calls.clear();
	}

	/**
	 * Children of levelsTable in the order the table holds them; index 34 is the tile the tests
	 * check for level 7.
	 */
	private Group tile(int index) {
		Table levels = get(main, "levelsTable");
		return (Group) levels.getChildren().get(index);
	}

	@Test
	public void job01_startShowsSixtyFourTilesWithStarsAndLocks() {
		assertSame(main, on(game::getScreen));
		// One child per tile, 64 in all.
		assertEquals(64, on(() -> ((Table) get(main, "levelsTable")).getChildren().size).intValue());

		run(() -> {
			LevelDataManager.getInstance().updateBestTimeAndStars(1, "4.00");
			main.renderLevels();
		});
		// level 1: background, its digit and three stars; level 7 (row two, third) is locked
		assertEquals(5, on(() -> tile(0).getChildren().size).intValue());
		Image locked = get(main, "lockedLevel");
		assertSame(locked.getDrawable(), on(() -> ((Image) tile(34).getChildren().get(0)).getDrawable()));
		// (465, 202) is third column, second row in the tile grid; a locked tile only asks the
		// platform for its locked toast.
		click(465, 202);
		assertTrue(handler.calls.contains("locked"));
	}

	/** A finger drawn across the level list from one stage x to another. */
	private static void drag(int from, int to) {
		run(() -> Gdx.input.getInputProcessor().touchDown(TestGame.screenX(from), TestGame.screenY(250), 0, 0));
		// Moves 20 stage units per drag event: from 600 to 300 that is events at 580, 560 and so
		// on down to 300.
		int step = from < to ? 20 : -20;
		for (int x = from + step; step > 0 ? x <= to : x >= to; x += step) {
			final int at = x;
			run(() -> Gdx.input.getInputProcessor().touchDragged(TestGame.screenX(at), TestGame.screenY(250), 0));
		}
		run(() -> Gdx.input.getInputProcessor().touchUp(TestGame.screenX(to), TestGame.screenY(250), 0, 0));
	}

	@Test
	public void job01_aDragSnapsTheListToTheNextPage() {
		drag(600, 300);
		ScrollPane scroll = get(main, "scroll");
		// Page n rests at scroll x (n - 1) x 558, so page two is at 558 and page three at 1116.
		waitFor("the list to rest on page two", () -> Math.abs(scroll.getScrollX() - 558) < 1);
	}

	@Test
	public void job01_dragBackByAboutAPageGoesBackOnePage() {
		ScrollPane scroll = get(main, "scroll");
		run(() -> scroll.setScrollX(1116));
		// currentPage is set to match the scroll position, so the screen treats page three as
		// current before the drag.
		TestGame.set(main, "currentPage", (short) 2);
		waitFor("page three", () -> Math.abs(scroll.getScrollX() - 1116) < 1);
		// A 570 unit drag to the right, about one page, is expected to move back just one page.
		drag(100, 670);
		waitFor("the list to rest on page two", () -> Math.abs(scroll.getScrollX() - 558) < 1);
	}

	@Test
	public void job01_aRebuiltStageCarriesTheMenus() {
		run(() -> {
			// hide and resize are expected to build a new ui stage, and the main menu group must
			// sit on it.
			main.hide();
			main.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		});
		Group menu = get(main, "mainScreenGroup");
		assertSame(get(main, "ui"), menu.getStage());
	}

	@Test
	public void job02_settingsSaveTogglesAndCalibrateTheTilt() {
		// The weight is set to the interstitial threshold so the next page change asks the
		// platform for an interstitial.
		AdSettings.getInstance().currentWeight = AdSettings.interstitialAdWeight;
		click(100, 45);
		assertEquals(MainScreen.Screens.SETTINGS, get(main, "screen"));
		assertTrue("an interstitial is due", handler.calls.contains("interstitial"));
		AdSettings.getInstance().showAd();

		boolean sound = game.userSettings.isSoundEnabled;
		click(115, 180);
		// A new Settings reads preferences, so this proves the toggle was saved, not just shown.
		assertEquals(!sound, on(() -> new Settings().isSoundEnabled));
		boolean vibration = game.userSettings.isVibrationEnabled;
		click(115, 290);
		assertEquals(!vibration, on(() -> new Settings().isVibrationEnabled));

		// the live marker follows the tilt, and calibrate makes that tilt the new zero
		Image marker = get(main, "calibrateIndex");
		// At zero tilt the marker sits at minus half its width.
		float centre = on(() -> -marker.getWidth() / 2);
		TestGame.accelX = -2;
		TestGame.accelY = 1;
		waitFor("the marker to move right", () -> marker.getX() > centre + 5);
		click(640, 300);
		Settings saved = on(Settings::new);
		// Expected axis swap: accelY 1 becomes accelZeroX 1, and accelX -2 becomes accelZeroY 2.
		assertEquals(1f, saved.accelZeroX, 0.001f);
		assertEquals(2f, saved.accelZeroY, 0.001f);
		waitFor("the marker to come back", () -> Math.abs(marker.getX() - centre) < 0.01f);
		// This tap is expected to reset the calibration to zero.
		click(640, 178);
		assertEquals(0f, on(Settings::new).accelZeroX, 0.001f);
		// Levels the tilt so later tests see no tilt.
		TestGame.accelX = TestGame.accelY = 0;

		click(55, 45);
		assertEquals(MainScreen.Screens.MAIN, get(main, "screen"));
	}

	@Test
	public void job03_storeOffersThePremiumVersion() {
		click(695, 45);
		assertEquals(MainScreen.Screens.STORE, get(main, "screen"));
		click(608, 240);
		assertTrue(handler.calls.contains("premium"));
		click(55, 45);
		assertEquals(MainScreen.Screens.MAIN, get(main, "screen"));
	}

	@Test
	public void job04_rateAsksThePlatform() {
		click(400, 45);
		assertEquals("rate", handler.calls.get(0));
	}

	@Test
	public void job05_signInMenuFollowsTheSignInState() {
		Image signIn = get(main, "gpSignInImg");
		Image games = get(main, "gpGamesImg");
		Group menu = get(main, "gpGamesGroup");
		assertTrue(signIn.isVisible());
		assertFalse(games.isVisible());

		// Runs the sign-in success path directly, as the platform would after a good sign-in.
		run(game::gpSigninSucceed);
		assertFalse(signIn.isVisible());
		assertTrue(games.isVisible());
		click(743, 430);
		assertTrue(menu.isVisible());
		// A tap outside the menu, on its backdrop.
		click(100, 300);
		assertFalse("the backdrop closes the menu", menu.isVisible());

		click(743, 430);
		// The handler's sign-out dialog calls signedOut before returning, so the state can be
		// checked right away.
		click(748, 190);
		assertTrue(handler.calls.contains("signOut"));
		assertFalse(game.gameSettings.isGPSignedIn);
		assertTrue(signIn.isVisible());
		assertFalse(menu.isVisible());

		run(game::gpSigninSucceed);
		run(main::gpSigninFailed);
		assertTrue(signIn.isVisible());
		assertFalse(games.isVisible());

		// a platform that answers "signed in" gets the games button when the screen is rebuilt
		handler.signedIn = true;
		// The handler answers sign-in checks at once with signedIn, so the images are already
		// updated when run returns.
		run(main::updatePremiumUI);
		// The fields are read again in case the rebuild stored new Image objects in them.
		assertTrue(((Image) get(main, "gpGamesImg")).isVisible());
		assertFalse(((Image) get(main, "gpSignInImg")).isVisible());
		// Reset so later tests see a platform that is not signed in.
		handler.signedIn = false;
	}

	@Test
	public void job11_premiumSwitchUnlocksEverythingAndRefreshesTheScreen() {
		// Opens the store first so the premium switch builds the thanks text there.
		click(695, 45);
		run(() -> game.setIsPremium(true));
		assertTrue(handler.calls.contains("removeAds"));
		assertNotNull("the store thanks the player", get(main, "thanksText"));
		for (int i = 0; i < Config.numberOflevels; i++) {
			assertFalse(LevelDataManager.getInstance().levels.get(i).isLocked);
		}
		click(55, 45);
		Image unlocked = get(main, "unLockedLevel");
		assertSame(unlocked.getDrawable(), on(() -> ((Image) tile(34).getChildren().get(0)).getDrawable()));

		// The game is shared, so switching back keeps later tests non-premium; ads are expected to
		// be recreated.
		run(() -> game.setIsPremium(false));
		assertTrue(handler.calls.contains("createAds"));
	}

	@Test
	public void job11_premiumOnTheLastPagesKeepsTheListOnItsPages() {
		// Forces page 6 before the premium switch; after the tap the screen must stay on main with
		// currentPage below 8.
		TestGame.set(main, "currentPage", (short) 6);
		run(() -> game.setIsPremium(true));
		click(600, 440);
		assertSame(main, on(game::getScreen));
		assertTrue(TestGame.<Short>get(main, "currentPage") < 8);
		run(() -> game.setIsPremium(false));
	}
}
