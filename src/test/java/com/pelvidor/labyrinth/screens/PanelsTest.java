/*
 * Drives a running non-premium game through the panels on its game screen: the level complete
 * panel, the pause panel, the leaderboard panel, the like popup and the rate strip, and checks
 * what the app's pause and resume free and reload. JUnit runs the tests in name order, and each
 * one starts a fresh game. Taps go to fixed screen points. After a panel appears, the tests wait
 * for its slide to settle before tapping its buttons. The helpers read the game loop's private
 * fields by name, so renaming such a field breaks these tests.
 */
package com.pelvidor.labyrinth.screens;

import static com.pelvidor.labyrinth.TestGame.click;
import static com.pelvidor.labyrinth.TestGame.get;
import static com.pelvidor.labyrinth.TestGame.handler;
import static com.pelvidor.labyrinth.TestGame.key;
import static com.pelvidor.labyrinth.TestGame.on;
import static com.pelvidor.labyrinth.TestGame.run;
import static com.pelvidor.labyrinth.TestGame.waitFor;
import static com.pelvidor.labyrinth.screens.GameLoopTest.finish;
import static com.pelvidor.labyrinth.screens.GameLoopTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.pelvidor.labyrinth.ArtManager;
import com.pelvidor.labyrinth.GameState;
import com.pelvidor.labyrinth.GooglePlayLeaderboardRow;
import com.pelvidor.labyrinth.Labyrinth;
import com.pelvidor.labyrinth.LeaderboardType;
import com.pelvidor.labyrinth.TestGame;
import com.pelvidor.labyrinth.config.Config;
import com.pelvidor.labyrinth.datamanagers.LevelDataManager;
import com.pelvidor.labyrinth.settings.AdSettings;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The game screen's panels in a non-premium game that starts signed out. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PanelsTest {
	// centres of the three panel buttons once the panel has slid in, and of the pause icon
	private static final float SLOT1 = 451, SLOT2 = 578, SLOT3 = 706, SLOT_Y = 152;

	/**
	 * The game started before each test; tests read its screens, level number and settings
	 * directly.
	 */
	private Labyrinth game;

	@Before
	public void startTheGame() {
		game = TestGame.start(false);
		// Cleared so that each test's checks on handler.calls see only the calls made during that
		// test.
		handler.calls.clear();
		// showAd sets the ad weight to 0 (as AdSettingsTest checks), so no interstitial is due
		// when a test begins.
		run(() -> AdSettings.getInstance().showAd());
	}

	/** Opens a level as its tile does, for levels whose tile is locked or off the first page. */
	private GameLoop open(int n) {
		MainScreen main = (MainScreen) game.mainScreen;
		run(() -> {
			main.setActive(MainScreen.Screens.MAIN);
			// The level number is set before the private startGameLoop flag, and that order leads
			// to the screen switch the wait below looks for.
			game.levelNumber = n;
			TestGame.set(main, "startGameLoop", true);
		});
		// Both checks are needed, since the game screen alone could still be showing an earlier
		// level.
		waitFor("level " + n, () -> game.getScreen() == game.gameScreen && game.levelNumber == n);
		GameLoop loop = (GameLoop) game.gameScreen;
		// The same tap the tests make once a level is showing, before they finish it.
		click(100, 240);
		return loop;
	}

	/**
	 * Blocks while isMenuCurrentlyHidingShowing is true, because the SLOT points only hit buttons
	 * once a panel has stopped sliding.
	 */
	private static void settled(GameLoop loop) {
		waitFor("the panel to settle", () -> !TestGame.<Boolean>get(loop, "isMenuCurrentlyHidingShowing"));
	}

	private static boolean shows(Group group, String field, GameLoop loop) {
		// True when the actor in the loop's named field is a direct child of group; the identity
		// flag means an equal but different actor does not count.
		return on(() -> group.getChildren().contains(get(loop, field), true));
	}

	private static boolean onStage(GameLoop loop, String field) {
		Stage ui = get(loop, "ui");
		// Only children of the ui stage's root are seen, not actors nested deeper.
		return shows(ui.getRoot(), field, loop);
	}

	@Test
	public void job07_completePanelRestartsGoesOnAndLeaves() {
		GameLoop loop = play(game, 1);
		finish(loop, 20);
		settled(loop);
		Group panel = get(loop, "pauseWinGroup");
		// After level 1, slot 3 holds Next rather than the rate star.
		assertTrue(shows(panel, "nextIcon", loop));
		assertFalse(shows(panel, "rateStarIcon", loop));
		assertFalse("level 1 has no rate strip", onStage(loop, "rateUsGroup"));

		// On the complete panel, slot 2 restarts: RUNNING with isGameStarted false means the level
		// is reset and waiting for the tap.
		click(SLOT2, SLOT_Y);
		waitFor("the restart", () -> loop.model.gameState.state == GameState.RUNNING && !loop.isGameStarted);
		click(100, 240);
		// A finish of 4 after the earlier 20 is a record, so the best time badge joins the panel.
		finish(loop, 4);
		settled(loop);
		assertTrue("a record gets the badge", loop.model.isRecord && shows(panel, "bestTimeIcon", loop));

		// Slot 3 loads level 2 into the same GameLoop, which is why the wait reads loop.model.
		click(SLOT3, SLOT_Y);
		waitFor("level 2", () -> game.levelNumber == 2 && loop.model.gameState.state == GameState.RUNNING);
		click(100, 240);
		finish(loop, 20);
		settled(loop);
		// Slot 1 leaves for the main screen.
		click(SLOT1, SLOT_Y);
		assertSame(game.mainScreen, on(game::getScreen));
	}

	@Test
	public void job07_levelSixtyFourOffersTheRateStarInsteadOfNext() {
		// a player who has dismissed the like popup, so the panel comes at once
		game.gameSettings.showFbLikePopup = false;
		// Restored in finally because job10 begins by asserting the popup is on.
		try {
			GameLoop loop = open(64);
			finish(loop, 20);
			settled(loop);
			Group panel = get(loop, "pauseWinGroup");
			// At level 64, slot 3 holds the rate star instead of Next, so the tap asks the handler
			// to rate.
			assertFalse(shows(panel, "nextIcon", loop));
			click(SLOT3, SLOT_Y);
			assertTrue(handler.calls.contains("rate"));
		} finally {
			game.gameSettings.showFbLikePopup = true;
		}
	}

	@Test
	public void job07_theRateStripShowsUntilItIsClicked() {
		GameLoop loop = play(game, 6);
		finish(loop, 1);
		settled(loop);
		assertTrue(onStage(loop, "rateUsGroup"));
		// (578, 42) is the strip's tap point.
		click(578, 42);
		assertTrue(handler.calls.contains("rate"));
		// The saved click keeps the strip off the stage when level 6 is completed again.
		assertTrue(game.gameSettings.isRateUsBoardClicked);

		loop = play(game, 6);
		finish(loop, 1);
		assertFalse(onStage(loop, "rateUsGroup"));
	}

	@Test
	public void job08_pauseFreezesTheClockAndTheKeysDriveIt() {
		GameLoop loop = play(game, 1);
		// The first tap gives BEFORE_PAUSED, which returns to RUNNING on its own.
		click(100, 240);
		assertEquals(GameState.BEFORE_PAUSED, loop.model.gameState.state);
		waitFor("the pause icon to go", () -> loop.model.gameState.state == GameState.RUNNING);

		click(100, 240);
		waitFor("the pause icon", () -> !TestGame.<Boolean>get(loop, "isBeforePausedIconTweening"));
		// Once the second tap's icon tween ends, the tap at (400, 430) pauses.
		click(400, 430);
		assertEquals(GameState.PAUSED, loop.model.gameState.state);
		// The clock string does not move during 400 ms of pause, and the resume adds at least that
		// much to totalPauseTime.
		String time = on(() -> loop.model.gameState.currentTimeString.toString());
		TestGame.sleep(400);
		assertEquals(time, on(() -> loop.model.gameState.currentTimeString.toString()));
		settled(loop);
		click(780, 450);
		waitFor("the resume", () -> loop.model.gameState.state == GameState.RUNNING);
		assertTrue(loop.model.gameState.totalPauseTime >= 400);

		// Back pauses at once, and Menu resumes from the pause panel.
		key(Keys.BACK);
		assertEquals(GameState.PAUSED, loop.model.gameState.state);
		settled(loop);
		key(Keys.MENU);
		waitFor("the resume", () -> loop.model.gameState.state == GameState.RUNNING);

		key(Keys.BACK);
		settled(loop);
		// On the pause panel, slot 3 restarts and slot 2 opens the main screen's settings, unlike
		// the complete panel.
		click(SLOT3, SLOT_Y);
		waitFor("the restart", () -> loop.model.gameState.state == GameState.RUNNING && !loop.isGameStarted);

		click(100, 240);
		key(Keys.BACK);
		settled(loop);
		click(SLOT2, SLOT_Y);
		MainScreen main = (MainScreen) game.mainScreen;
		assertEquals(MainScreen.Screens.SETTINGS, get(main, "screen"));
		key(Keys.BACK);
		// Back from settings should bring a new GameLoop on the same level, so the check is
		// against the old instance.
		waitFor("the level again", () -> game.getScreen() == game.gameScreen && game.gameScreen != loop);
		assertEquals(1, game.levelNumber);

		GameLoop again = (GameLoop) game.gameScreen;
		click(100, 240);
		key(Keys.BACK);
		settled(again);
		click(SLOT1, SLOT_Y);
		assertSame(main, on(game::getScreen));

		again = play(game, 1);
		finish(again, 20);
		// Back on the complete panel leaves for the main screen at once, with no wait for the
		// slide.
		key(Keys.BACK);
		assertSame("Back leaves the complete panel", main, on(game::getScreen));
	}

	@Test
	public void job08_aPauseDuringTheIconsSlideOutStaysPaused() {
		GameLoop loop = play(game, 1);
		click(100, 240);
		// The wait catches the moment beforePausedStartTime is Long.MAX_VALUE, during the icon's
		// slide out; after Back, the 700 ms sleep gives the slide time to end before checking the
		// game is still paused.
		waitFor("the slide out", () -> TestGame.<Long>get(loop, "beforePausedStartTime") == Long.MAX_VALUE);
		key(Keys.BACK);
		TestGame.sleep(700);
		assertEquals(GameState.PAUSED, loop.model.gameState.state);
		assertTrue(onStage(loop, "pauseWinGroup"));
	}

	@Test
	public void job09_leaderboardPanelSignsInAndShowsRows() {
		GameLoop loop = play(game, 1);
		key(Keys.BACK);
		settled(loop);
		// The leaderboard panel counts as in once leaderboardsMenuPosition.x reaches 0.
		waitFor("the panel", () -> TestGame.<com.badlogic.gdx.math.Vector2>get(loop, "leaderboardsMenuPosition").x == 0);
		Group data = get(loop, "leaderboardsDataGroup");
		assertTrue(shows(data, "gpSignInImg", loop));
		click(180, 72);
		assertTrue(handler.calls.contains("signIn"));

		// A successful sign-in swaps the sign-in image for the top view and the no-connection
		// view, whose second child is the error label.
		run(game::gpSigninSucceed);
		assertFalse(shows(data, "gpSignInImg", loop));
		Group top = get(loop, "leaderboardsTopViewGroup");
		assertTrue(shows(top, "switchLeaderboardBtn", loop) && shows(top, "leaderboardIcon", loop));
		Group noConnection = get(loop, "noConnectionViewGroup");
		assertTrue(shows(noConnection, "retryBtn", loop));
		assertEquals("Connect error", on(() -> ((Label) noConnection.getChildren().get(1)).getText().toString()));

		// (170, 377) toggles the switch to SOCIAL, and (325, 376) asks the handler for the
		// leaderboards.
		click(170, 377);
		assertEquals(LeaderboardType.SOCIAL, get(get(loop, "switchLeaderboardListener"), "state"));
		click(325, 376);
		assertTrue(handler.calls.contains("leaderboards 1"));

		run(() -> loop.loadLeaderboardData(LeaderboardType.GLOBAL));
		Array<GooglePlayLeaderboardRow> rows = new Array<GooglePlayLeaderboardRow>();
		for (int i = 1; i <= 2; i++) {
			GooglePlayLeaderboardRow row = new GooglePlayLeaderboardRow();
			row.position = i;
			row.name = "Player " + i;
			row.score = i + ".00";
			rows.add(row);
		}
		// After a GLOBAL load, the two rows passed to the handler's leaderboard callback give two
		// children in leaderboardTable.
		run(() -> handler.leaderboard.loadLeaderboard(rows));
		Table table = get(loop, "leaderboardTable");
		assertEquals(2, on(() -> table.getChildren().size).intValue());

		// Signing out brings the sign-in image back.
		run(game::gpSignedout);
		assertTrue(shows(data, "gpSignInImg", loop));
	}

	@Test
	public void job10_theLikePopupSkipsToThePanelAndALikeUnlocksAll() {
		assertTrue(game.gameSettings.showFbLikePopup);
		GameLoop loop = open(10);
		finish(loop, 20);
		// With the popup on, finishing level 10 shows it instead of the complete panel.
		assertTrue(onStage(loop, "fbLikeSharePageGroup"));
		String time = loop.model.gameState.levelTime;
		// Waits until the run's time is stored as level 10's best (index 9) before the popup is
		// tapped.
		waitFor("the run to be saved", () -> time.equals(LevelDataManager.getInstance().levels.get(9).bestTime));

		// (686, 84) skips the popup: the panel comes up, and the choice is written to preferences
		// under SHOW_FB_LIKE_POPUP.
		click(686, 84);
		assertTrue(onStage(loop, "pauseWinGroup"));
		assertFalse(game.gameSettings.showFbLikePopup);
		assertFalse(on(() -> Gdx.app.getPreferences("LABYRINTH_PRO_GAME_SETTINGS").getBoolean("SHOW_FB_LIKE_POPUP", true)));

		run(loop::fbPageLiked);
		// fbPageLiked must unlock every level below Config.numberOflevels.
		for (int i = 0; i < Config.numberOflevels; i++) {
			assertFalse(LevelDataManager.getInstance().levels.get(i).isLocked);
		}
	}

	@Test
	public void job15_appPauseFreesAndResumeReloads() {
		GameLoop loop = play(game, 1);
		Texture mask = ArtManager.mask;
		int textures = on(Texture::getNumManagedTextures);
		BitmapFont font = ArtManager.leaderboardFont;
		// Pausing the app on the game screen pauses the level, and resume keeps the screen's
		// textures and their count but builds a new leaderboard font that the loop's label style
		// picks up.
		run(game::pause);
		assertEquals(GameState.PAUSED, loop.model.gameState.state);
		run(game::resume);
		assertSame("the game screen keeps its textures", mask, ArtManager.mask);
		assertEquals(textures, on(Texture::getNumManagedTextures).intValue());
		assertNotSame(font, ArtManager.leaderboardFont);
		assertSame(ArtManager.leaderboardFont, ((Label.LabelStyle) get(loop, "leaderboardFontStyle")).font);

		run(() -> ((MainScreen) game.mainScreen).setActive(MainScreen.Screens.MAIN));
		// On the main screen, pause unloads the goal sound, and level 1 must load again fully
		// afterwards, still with its one hole.
		run(game::pause);
		assertFalse(ArtManager.manager.isLoaded("data/sounds/goal.ogg"));
		run(game::resume);
		loop = play(game, 1);
		assertEquals(1, loop.model.level.holes.size);
	}
}
