/*
 * Runs one level of a tilt-controlled ball game. Each frame, update steps a Box2D world whose
 * gravity comes from the accelerometer and keeps the level timer text current, and draw renders
 * the 3D scene through GameRenderer and then a scene2d Stage whose actors depend on
 * model.gameState.state. Touches, the back key and app pauses move the state between RUNNING,
 * BEFORE_PAUSED, PAUSED and LEVEL_COMPLETE. pauseCompleteGame builds the pause or completion
 * panels and slides them in with tweens on Labyrinth.tweenManager, and the tween callbacks finish
 * the state change, save best times and load leaderboard rows, which arrive asynchronously through
 * requestHandler callbacks. The Vector2 position fields are written by tweens and copied onto
 * actors by draw every frame, so a panel only moves while draw handles its state.
 */
package com.pelvidor.labyrinth.screens;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Sine;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.pelvidor.labyrinth.ArtManager;
import com.pelvidor.labyrinth.GameState;
import com.pelvidor.labyrinth.GooglePlayLeaderboardRow;
import com.pelvidor.labyrinth.Labyrinth;
import com.pelvidor.labyrinth.LeaderboardType;
import com.pelvidor.labyrinth.Model;
import com.pelvidor.labyrinth.ScreenAdapter;
import com.pelvidor.labyrinth.Vector2Accessor;
import com.pelvidor.labyrinth.callbacks.GPLeaderboardLoadListener;
import com.pelvidor.labyrinth.callbacks.GPListener;
import com.pelvidor.labyrinth.callbacks.NetworkOnlineCallback;
import com.pelvidor.labyrinth.config.Config;
import com.pelvidor.labyrinth.datamanagers.LevelDataManager;
import com.pelvidor.labyrinth.physics.PhysicsData;
import com.pelvidor.labyrinth.rendering.game.GameRenderer;
import com.pelvidor.labyrinth.settings.AdSettings;
import com.pelvidor.labyrinth.simulation.Ball;

import java.text.DecimalFormat;
import java.text.FieldPosition;

/**
 * Main game loop
 * 
 */
public class GameLoop extends ScreenAdapter implements
		InputProcessor, GPListener {

	/**
	 * The application object. Settings, the level number, the request handler and the main screen
	 * are all reached through it, and most button listeners act only through it.
	 */
	private Labyrinth game;

	/**
	 * Results of the completion calculation in pauseCompleteGame, held until PauseWinFbMenuTween
	 * fires at the end of the slide-in and saves them. "-1" in _currentBestTime means the level
	 * had no stored best time.
	 */
	private boolean _unlockNextLevel;
	private String _levelTimeString;
	private String _currentBestTime;

	/**
	 * Stays false until the first tap on the field. Until then updateRunning neither steps physics
	 * nor advances the timer, which reads 0.00. startLevel and a restart set it back to false.
	 */
	public boolean isGameStarted = false;

	public Model model;
	private World world;
	public GameRenderer renderer;
	/**
	 * Reused every frame for the accelerometer-derived gravity, so no Vector2 is allocated per
	 * step.
	 */
	private Vector2 gravity = new Vector2();

	/**
	 * Start of the BEFORE_PAUSED countdown. Long.MAX_VALUE means no countdown is running: now
	 * minus that value is negative, so the 2500 ms test in updateBeforePaused cannot pass.
	 */
	private long beforePausedStartTime = Long.MAX_VALUE;
	private float starWidth = 45;
	private float starHeight = 45;

	/**
	 * Formats seconds with at least one integer digit and exactly two decimals, e.g. 7.5 becomes
	 * "7.50". It writes into the game state's buffer through fPosition, so the timer text is
	 * rebuilt in place each frame.
	 */
	private DecimalFormat timeFormat = new DecimalFormat("#0.00");
	private FieldPosition fPosition = new FieldPosition(0);

	private float levelTime;

	private int camWidth = Config.displayWidth;
	private int camHeight = Config.displayHeight;

	private float pauseIconWidth = 100;
	private float pauseIconHeight = 100;
	/**
	 * Panel sizes scale a fixed proportion to the display. For an 800 by 480 display the pause
	 * panel is 424.8 by 281.6 and the leaderboards panel is 360 by 440.
	 */
	private float pauseWinBgWidth = camWidth * 1062f / 2000f;
	private float pauseWinBgHeight = camHeight * 704f / 1200f;
	private float leaderboardsWinBgWidth = camWidth * 90f / 200f;
	private float leaderboardsWinBgHeight = camHeight * 1100f / 1200f;
	private float leaderboardsTopViewHeight = 80;
	private float pauseWinMenuIconSize = 85.200005f;
	private float bestTimeIconSize = 80;
	private float timerBgWidth = 100;
	/**
	 * 100 / 3, about 33.33 units tall.
	 */
	private float timerBgHeight = 100f / 3f;

	private Matrix4 viewMatrix;
	private SpriteBatch batcher;

	/** LEVEL PAUSE [SETTINGS, RESTART, MENU ] **/
	private final float PAUSE_WIN_MENU_X = camWidth * 915 / 2000;
	/**
	 * Its y starts at camHeight, just above the top edge, and is tweened down by pauseIconHeight
	 * to show the icon.
	 */
	private Vector2 pauseIconPosition; // Icon at top center, before starting
										// the game
	private Vector2 pauseWinMenuPosition; // 3 button's (Settings, Restart, Menu)
											// menu
	private final float leaderboardsMenuPositionStartX;
	/**
	 * Its x starts at leaderboardsMenuPositionStartX, left of the screen. It is tweened to 0 when
	 * a panel opens and back again when it closes.
	 */
	private final Vector2 leaderboardsMenuPosition; // Leaderboards menu
	/**
	 * Only x is used, as the alpha of transparentBlack. It is tweened between 0 and 0.5.
	 */
	private final Vector2 pauseWinTransparency; // When pause win opens, screen
												// darkens
	private Group pauseWinGroup;
	/**
	 * leaderboardsGroup holds the panel background, the top view group (switch button and
	 * leaderboards icon) and the data group (sign-in button, scroll container or no-connection
	 * view).
	 */
	private Group leaderboardsGroup;
	private Group leaderboardsDataGroup;
	private Group leaderboardsTopViewGroup;

	private Group fbLikeSharePageGroup;
	private float fbPopupWidth;
	private float fbPopupHeight;
	private float skipOfferBtnWidth = 87.2f;
	private float skipOfferBtnHeight = 27.6f;
	private float likeOfferTextWidth = 455.6f;
	private float likeOfferTextHeight = 18.8f;
	private Vector2 fbPopupPosition;

	private Group rateUsGroup;
	private float rateUsBgWidth = 330.4f;
	private float rateUsBgHeight = 84.8f;
	private float rateUsTextWidth = 95.6f;
	private float rateUsTextHeight = 20f;
	private float rateUsImgWidth = 44f;
	private float rateUsImgHeight = 46.4f;
	private float retryBtnWidth = 82;
	private float retryBtnHeight = 42;

	/**
	 * Shared buffer for every text line drawn in draw. delete(0, 50) empties it whenever it holds
	 * 50 characters or fewer, because StringBuilder clamps the end index to the current length.
	 */
	private StringBuilder strBuilder;

	/** GUI CAM **/
	private OrthographicCamera guiCam;
	/**
	 * Stage for all 2D widgets. Its children are rebuilt for each state: every frame for RUNNING
	 * and BEFORE_PAUSED, and by the setup methods for PAUSED and LEVEL_COMPLETE.
	 */
	private Stage ui;
	private Image loadingIcon;

	private TextureRegionDrawable switch1Region;
	private TextureRegionDrawable switch2Region;

	/** TEXTURES **/
	private TextureAtlas.AtlasRegion starActive;
	private TextureAtlas.AtlasRegion starInactive;
	private Image transparentBlack;
	private Image pauseWinMainScreen;

	private Label.LabelStyle fontStyleWhite;
	private Label.LabelStyle fontStyle;
	private Label.LabelStyle leaderboardFontStyle;

	/**
	 * Timer text shown while RUNNING; draw refreshes it from the game state's time string every
	 * frame.
	 */
	private Label currentTimeLabel;

	private Image switchLeaderboardBtn;

	/**
	 * Holds which leaderboard type is selected. Retry, resume and sign-in success all reload
	 * whatever type it holds.
	 */
	private SwitchLeaderboardListener switchLeaderboardListener;

	private TextureRegionDrawable settingsIconNormal;
	private TextureRegionDrawable restartIconNormal;
	private TextureRegionDrawable menuIconNormal;

	private final Image settingsIcon;
	private final Image restartIcon;
	private final Image menuIcon;
	private final Image nextIcon;
	private final Image rateStarIcon;

	private Image pauseIcon;
	private Image rateUsBg;
	private Image rateUsText;
	private Image rateUsImg;
	private Image bestTimeIcon;
	private TextureRegionDrawable gpSignInImgNormal;
	private TextureRegionDrawable gpSignInImgClicked;
	private Image gpSignInImg;
	private Image retryBtn;

	private Image timerBg;
	private Image leaderboardIcon;

	private Table leaderboardContainer;
	private ScrollPane leaderboardScroll;
	private ScrollPane.ScrollPaneStyle leaderboardPaneStyle;
	private Table leaderboardTable = new Table();
	/**
	 * Reused text for the leaderboard row labels, cleared with delete(0, 80) before each label is
	 * built.
	 */
	private StringBuilder leaderboardsRowStr = new StringBuilder(80);

	private float switchLeaderboardBtnWidth = 214.07407f;
	private float switchLeaderboardBtnHeight = 40.37037f;
	private float leaderboardIconWidth = 45.90909f;
	private float leaderboardIconHeight = 39.545452f;
	private float loadingIconWidth = 40;
	private float loadingIconHeight = 40;
	private float gpSignInImgWidth = 235.625f;
	private float gpSignInImgHeight = 43.125f;

	private TextureAtlas.AtlasRegion leaderboardsRowColor;
	private Image leaderboardsBg;
	private Image fbPopupBg;
	private Image fbLikeSkipBtn;
	private Image fbLikeOfferText;
	/**
	 * Guards the pause-icon show and hide tweens started from touchDown, so a second tap cannot
	 * start another while one runs. runningTouchDownTween and beforePausedTouchDownTween clear it.
	 */
	boolean isBeforePausedIconTweening = false;
	/**
	 * Set by pauseCompleteGame and hidePauseMenu and cleared by the panel callbacks. While it is
	 * set, hidePauseMenu starts no new animation.
	 */
	boolean isMenuCurrentlyHidingShowing = false; // To prevent clicking twice
													// on pause win buttons
	private boolean isLoadingLeaderboard = false;

	/**
	 * Stored before the busy check in hidePauseMenu, so a call made while the panel is still
	 * moving still changes what hidePauseWinMenuTween does when it fires.
	 */
	private int hidePauseMenuType; // 0 = resume, 1 = restart

	/**
	 * Read by PauseWinFbMenuTween to decide whether level results are saved.
	 */
	private int pauseCompleteGameType; // 0 = pause, 1 = level complete

	/**
	 * Cached x positions that centre each text line in its panel. They are recomputed during draw
	 * from the measured text bounds.
	 */
	private float pauseTextDX;
	private float levelCompletedTextDX;
	private float tapTextDx;
	private float connectAndBeatTextDx;
	private float bestTimeTextDX;
	private float leaderboardsTextDx;
	/**
	 * Created on first use by showNoConnectionView and reused after that.
	 */
	private Group noConnectionViewGroup;
	
	/**
	 * Builds every widget once, wires the listeners, creates the model, physics world, renderer
	 * and stage, and installs the input chain. The setup methods later assemble the layout for
	 * each state from these widgets.
	 */
	public GameLoop(Labyrinth game) {
		fontStyleWhite = new Label.LabelStyle(ArtManager.berlinFont, Color.WHITE);
		fontStyle = new Label.LabelStyle(ArtManager.berlinFont, Color.valueOf("8B180B"));
		leaderboardFontStyle = new Label.LabelStyle(ArtManager.leaderboardFont,
				Color.valueOf("8B180B"));
		// Starts with no text; draw supplies the timer string on each RUNNING frame.
		currentTimeLabel = new Label(null, fontStyleWhite);
		
		/** LEVEL PAUSE [SETTINGS, RESTART, MENU ] **/
		pauseWinGroup = new Group();
		leaderboardsGroup = new Group();
		leaderboardsDataGroup = new Group();
		leaderboardsTopViewGroup = new Group(); 
		pauseWinTransparency = new Vector2();

		// Although computed from heights, this x places the leaderboards panel off the left edge.
		// On an 800 by 480 display it is -(281.6 + 99.2) = -380.8, beyond the panel's 360 width.
		leaderboardsMenuPositionStartX = -(pauseWinBgHeight + (camHeight - pauseWinBgHeight)/2);
		
		// This y centres the panel vertically, e.g. (480 - 440) / 2 = 20.
		leaderboardsMenuPosition = new Vector2(
				leaderboardsMenuPositionStartX, 
				(camHeight - leaderboardsWinBgHeight)
						/ 2f);
		// Centred horizontally and placed at camHeight, so the icon starts out of view above the
		// screen.
		pauseIconPosition = new Vector2((camWidth - pauseIconWidth) / 2,
				camHeight);
		// PAUSE_WIN_MENU_X is computed in int arithmetic before widening, so it is truncated: 800
		// * 915 / 2000 gives 366. The panel's y starts at pauseWinBgHeight, above its centred
		// resting place (99.2 at 800 by 480), and pauseCompleteGame tweens it down.
		pauseWinMenuPosition = new Vector2(PAUSE_WIN_MENU_X, pauseWinBgHeight);

		/** FACEBOOK LIKE SHARE PAGE */
		fbLikeSharePageGroup = new Group();
		fbPopupWidth = camWidth - 100;
		fbPopupHeight = camHeight - 100;
		// Same scheme as the pause panel: centred in x, with y starting at fbPopupHeight and
		// tweened to the centre when the popup opens.
		fbPopupPosition = new Vector2((camWidth- fbPopupWidth)/2, fbPopupHeight);
		
		/** RATE US */
		rateUsGroup = new Group();
		strBuilder = new StringBuilder(50);

		this.game = game;

		currentTimeLabel.setFontScale(0.5f);

		// The multiplexer is installed at once and filled below once the stage exists. Catching
		// the back key lets keyDown receive BACK instead of it going to the operating system.
		InputMultiplexer tempMultiplexer = new InputMultiplexer();
		Gdx.input.setInputProcessor(tempMultiplexer);
		Gdx.input.setCatchBackKey(true);

		// The world belongs to the model; this screen only sets its gravity and steps it.
		model = new Model(game);
		world = model.world;

		// 2D projection in display units for the text batch, so text drawn in draw uses the same
		// coordinates as the stage actors.
		viewMatrix = new Matrix4();
		viewMatrix.setToOrtho2D(0, 0, camWidth, camHeight);
		batcher = new SpriteBatch();
		batcher.setProjectionMatrix(viewMatrix);

		// Level art is loaded before the renderer is built from the model. startLevel repeats the
		// same order for the next level.
		ArtManager.loadLevelResources(model);
		renderer = new GameRenderer(model, game, null);
		game.requestHandler.showLevelStartToast();


		// Centring the camera on half the viewport puts (0, 0) at the bottom-left corner, matching
		// the positions used for every widget.
		guiCam = new OrthographicCamera(camWidth, camHeight);
		guiCam.position.set(guiCam.viewportWidth / 2.f,
				guiCam.viewportHeight / 2.f, 0);
		ui = new Stage(guiCam.viewportWidth, guiCam.viewportHeight, false);

		ui.setCamera(guiCam);

		// The stage is asked first. A touch that a widget listener handles is consumed there and
		// never reaches this screen's touchDown, so pressing a button does not also count as a tap
		// on the field.
		tempMultiplexer.addProcessor(ui);
		tempMultiplexer.addProcessor(this);

		/** LOADING ICON **/
		loadingIcon = new Image(ArtManager.pauseWinScreenUI
				.findRegion("loading_icon"));
		// Origin at the centre, so the per-frame rotate in draw spins the icon in place.
		loadingIcon.setOrigin(loadingIconWidth / 2, loadingIconHeight / 2);
		/** STARS **/
		starActive = ArtManager.pauseWinScreenUI.findRegion("star_active");
		starInactive = ArtManager.pauseWinScreenUI.findRegion("star_gray");

		/** TRANSPARENT BACKGROUND **/
		transparentBlack = new Image(
				ArtManager.pauseWinScreenUI.findRegion("dot"));
		// Stretched over the whole screen. Its alpha comes from pauseWinTransparency.x and dims
		// the game behind the panels.
		transparentBlack.setSize(camWidth, camHeight);

		/** ADDING PAUSE WIN MAIN SCREEN **/
		pauseWinMainScreen = new Image(
				ArtManager.pauseWinScreenUI.findRegion("pausewinbg"));
		pauseWinMainScreen.setSize(pauseWinBgWidth, pauseWinBgHeight);
		// Added here, but the setup methods clear pauseWinGroup and add this image back first,
		// keeping it beneath the icons.
		pauseWinGroup.addActor(pauseWinMainScreen);
		
		/** LEADERBOARDS SWITCH BUTTON **/
		switch1Region = new TextureRegionDrawable(
				ArtManager.pauseWinScreenUI.findRegion("switch1"));
		switch2Region = new TextureRegionDrawable(
				ArtManager.pauseWinScreenUI.findRegion("switch2"));
		switchLeaderboardBtn = new Image(switch1Region);
		switchLeaderboardBtn.setSize(switchLeaderboardBtnWidth, switchLeaderboardBtnHeight);
		switchLeaderboardListener = new SwitchLeaderboardListener();
		switchLeaderboardBtn.addListener(switchLeaderboardListener);
		// y works out to 80 - 40.37 - 63 = -23.37, so the switch sits a little below the top view
		// group's own origin. leaderboardIcon uses the same y.
		switchLeaderboardBtn.setPosition(10, leaderboardsTopViewHeight 
				- switchLeaderboardBtnHeight - 20 * 31.5f / 10);

		/** SETTINGS ICON **/
		settingsIconNormal = new TextureRegionDrawable(
				ArtManager.pauseWinScreenUI.findRegion("settings_icon"));

		/** RESTART ICON **/
		restartIconNormal = new TextureRegionDrawable(
				ArtManager.pauseWinScreenUI.findRegion("restart_icon"));

		/** MENU ICON **/
		menuIconNormal = new TextureRegionDrawable(
				ArtManager.pauseWinScreenUI.findRegion("menu_icon"));

		settingsIcon = new Image(settingsIconNormal);
		restartIcon = new Image(restartIconNormal);
		menuIcon = new Image(menuIconNormal);

		/** NEXT ICON **/
		nextIcon = new Image(ArtManager.pauseWinScreenUI
				.findRegion("next_icon"));
		// Each button shifts down 3 units on touchDown and back up on touchUp to look pressed; the
		// action itself runs in clicked.
		nextIcon.addListener(new ClickListener() {
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				nextIcon.translate(0, 3);
				super.touchUp(event, x, y, pointer, button);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				nextIcon.translate(0, -3);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.btnClick();
				game.requestHandler.showAds(false);

				// Resources are released while game.levelNumber still names the finished level.
				// startLevel then sets the new number and loads its resources, so these steps
				// cannot swap order.
				game.actorMeshes.disposeCurrentLevelResources();
				ArtManager.disposeLevelResources(game.levelNumber);

				// Level number plus one, e.g. 7 goes to 8. The cast narrows to short because
				// startLevel takes a short.
				startLevel((short) (game.levelNumber + 1));
				super.clicked(event, x, y);
			}
		});

		/** RATE STAR ICON **/
		rateStarIcon = new Image(ArtManager.pauseWinScreenUI
				.findRegion("star_icon"));
		rateStarIcon.addListener(new ClickListener() {
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				rateStarIcon.translate(0, 3);
				super.touchUp(event, x, y, pointer, button);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				rateStarIcon.translate(0, -3);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.btnClick();
				game.requestHandler.rateApplication();
				super.clicked(event, x, y);
			}
		});

		/** ADDING CLICK LISTENERS TO ICONS */
		menuIcon.addListener(new ClickListener() {
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				menuIcon.translate(0, 3);
				super.touchUp(event, x, y, pointer, button);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				menuIcon.translate(0, -3);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Switches MainScreen to its MAIN page.
				game.btnClick();
				((MainScreen) game.mainScreen).setActive(MainScreen.Screens.MAIN); 
				super.clicked(event, x, y);
			}
		});

		settingsIcon.addListener(new ClickListener() {
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				settingsIcon.translate(0, 3);
				super.touchUp(event, x, y, pointer, button);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				settingsIcon.translate(0, -3);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Switches MainScreen to its SETTINGS page and sets its isBackToGame flag.
				game.btnClick();
				((MainScreen) game.mainScreen).setActive(MainScreen.Screens.SETTINGS); 
				((MainScreen)game.mainScreen).isBackToGame = true;
				super.clicked(event, x, y);
			}
		});

		restartIcon.addListener(new ClickListener() {
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				restartIcon.translate(0, 3);
				super.touchUp(event, x, y, pointer, button);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				restartIcon.translate(0, -3);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.btnClick();
				// Slides the panels out first. When the animation ends, hidePauseWinMenuTween
				// restarts the model because hidePauseMenuType is 1.
				hidePauseMenu(1);
				super.clicked(event, x, y);
			}
		});

		pauseIcon = new Image(ArtManager.pauseIcon);

		pauseIcon.setSize(pauseIconWidth, pauseIconHeight);

		pauseIcon.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.btnClick();
				// Type 0 opens the pause panel, with no popup and no skip.
				pauseCompleteGame(0 , false, false);
				super.clicked(event, x, y);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				pauseIcon.translate(0, 3);
				super.touchUp(event, x, y, pointer, button);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				pauseIcon.translate(0, -3);
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		/** ADDING RATE US ICON */
		rateUsBg = new Image(ArtManager.pauseWinScreenUI
				.findRegion("rate_us_bg"));
		rateUsBg.setSize(rateUsBgWidth, rateUsBgHeight);
		rateUsBg.setPosition(0, 0);

		rateUsText = new Image(ArtManager.pauseWinScreenUI
				.findRegion("rate_us_text"));
		rateUsText.setSize(rateUsTextWidth, rateUsTextHeight);
		rateUsText.setPosition(75, 23);

		rateUsImg = new Image(ArtManager.pauseWinScreenUI
				.findRegion("rate_us"));
		rateUsImg.setSize(rateUsImgWidth, rateUsImgHeight);
		rateUsImg.setPosition(200, 20);
		// Origin at the centre of the image, so any rotation or scaling turns around its middle.
		rateUsImg.setOrigin(rateUsImg.getWidth() / 2,
				rateUsImg.getHeight() / 2);

		rateUsGroup.addActor(rateUsBg);
		rateUsGroup.addActor(rateUsImg);
		rateUsGroup.addActor(rateUsText);

		// Records the click in gameSettings. setupLevelCompleteScreen and resume check
		// isRateUsBoardClicked to stop showing the group.
		rateUsGroup.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.btnClick();
				game.requestHandler.rateApplication();
				game.gameSettings.rateUsClick();
				super.clicked(event, x, y);
			}
		});

		/** BEST TIME ICON **/
		bestTimeIcon = new Image(ArtManager.pauseWinScreenUI
				.findRegion("best_time"));
		bestTimeIcon.setSize(bestTimeIconSize, bestTimeIconSize);

		gpSignInImgNormal = new TextureRegionDrawable(
				ArtManager.pauseWinScreenUI.findRegion("btn_g_normal"));
		gpSignInImgClicked = new TextureRegionDrawable(
				ArtManager.pauseWinScreenUI.findRegion("btn_g_pressed"));

		// Swaps between the normal and pressed drawables on touch instead of shifting the image.
		gpSignInImg = new Image();
		gpSignInImg.setDrawable(gpSignInImgNormal);
		gpSignInImg.setSize(gpSignInImgWidth, gpSignInImgHeight);
		// Centred across the leaderboards panel width, 30 units above its bottom.
		gpSignInImg.setPosition((leaderboardsWinBgWidth - gpSignInImgWidth) / 2, 30);

		gpSignInImg.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.btnClick();
				game.requestHandler.gpSignin();
				super.clicked(event, x, y);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				gpSignInImg.setDrawable(gpSignInImgNormal);
				super.touchUp(event, x, y, pointer, button);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				gpSignInImg.setDrawable(gpSignInImgClicked);
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		retryBtn = new Image(ArtManager.pauseWinScreenUI.findRegion("retry_btn"));
		retryBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.btnClick();
				// Reloads the leaderboard type currently selected on the switch.
				showLeaderboard(switchLeaderboardListener.state);
				super.clicked(event, x, y);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				retryBtn.translate(0, 3);
				super.touchUp(event, x, y, pointer, button);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				retryBtn.translate(0, -3);
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		/** TIMER **/
		timerBg = new Image(ArtManager.pauseWinScreenUI.findRegion("timer_bg"));
		timerBg.setSize(timerBgWidth, timerBgHeight);
		// Top centre, pushed 4 units above the top edge. The label sits 26 units in and is centred
		// vertically using its height at this point.
		timerBg.setPosition((camWidth - timerBgWidth) / 2, camHeight
				- timerBgHeight + 4);
		currentTimeLabel.setPosition(timerBg.getX() + 26,
				timerBg.getY() + ((timerBgHeight - currentTimeLabel.getHeight()) / 2));
		retryBtn.setSize(retryBtnWidth, retryBtnHeight);

		/** SETTING POSITIONS **/
		settingsIcon.setSize(pauseWinMenuIconSize, pauseWinMenuIconSize);
		restartIcon.setSize(pauseWinMenuIconSize, pauseWinMenuIconSize);
		menuIcon.setSize(pauseWinMenuIconSize, pauseWinMenuIconSize);
		nextIcon.setSize(pauseWinMenuIconSize, pauseWinMenuIconSize);
		rateStarIcon.setSize(pauseWinMenuIconSize, pauseWinMenuIconSize);
		
		/** LEADERBOARDS **/
		leaderboardIcon = new Image(ArtManager.pauseWinScreenUI.findRegion("leaderboards_icon"));
		leaderboardIcon.setSize(leaderboardIconWidth, leaderboardIconHeight);
		// Right-aligned 12 units from the panel's right edge, level with the switch.
		leaderboardIcon.setPosition(leaderboardsWinBgWidth - leaderboardIconWidth - 12, 
				leaderboardsTopViewHeight - switchLeaderboardBtnHeight - 20 * 31.5f / 10);
		
		leaderboardIcon.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.btnClick();
				// Passes the current level number to the request handler to show its leaderboards.
				game.requestHandler.gpShowLeaderboards(game.levelNumber);
				super.clicked(event, x, y);
			}
		});
		
		leaderboardsRowColor = ArtManager.pauseWinScreenUI.findRegion("leaderboards_row_color");
		leaderboardsBg = new Image(ArtManager.pauseWinScreenUI.findRegion("pausewinbg"));
		leaderboardsBg.setSize(leaderboardsWinBgWidth, leaderboardsWinBgHeight);
		leaderboardsGroup.setSize(leaderboardsWinBgWidth, leaderboardsWinBgHeight);
		leaderboardsGroup.setPosition(leaderboardsMenuPosition.x, 
				leaderboardsMenuPosition.y);
		
		// The listener only calls through, but its presence makes the stage mark touches inside
		// the leaderboards panel as handled. They are then not passed on to touchDown, where a tap
		// would resume a paused game.
		leaderboardsGroup.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
			}
		});
		
		// The data area is the panel minus the top view and a 40-unit gap, anchored at the panel's
		// bottom-left.
		leaderboardsDataGroup.setSize(leaderboardsWinBgWidth, 
				leaderboardsWinBgHeight - leaderboardsTopViewHeight - 40);
		leaderboardsDataGroup.setPosition(0, 0);
		
		leaderboardsTopViewGroup.setSize(leaderboardsWinBgWidth, leaderboardsTopViewHeight);
		leaderboardsTopViewGroup.setPosition(0, leaderboardsWinBgHeight - leaderboardsTopViewHeight);
		
		
		
		// Children draw in the order they are added, so the background goes first and the two
		// content groups paint over it.
		leaderboardsGroup.addActor(leaderboardsBg);
		
		leaderboardsGroup.addActor(leaderboardsTopViewGroup);
		leaderboardsGroup.addActor(leaderboardsDataGroup);
		
		
		/** FACEBOOK LIKE SHARE PAGE */
		fbLikeSharePageGroup.setSize(fbPopupWidth, fbPopupHeight);
		fbLikeSharePageGroup.setPosition(fbPopupPosition.x, fbPopupPosition.y);
		fbPopupBg = new Image(ArtManager.pauseWinScreenUI.findRegion("pausewinbg"));
		fbPopupBg.setSize(fbPopupWidth, fbPopupHeight);
		fbPopupBg.setPosition(0, 0);
		
		fbLikeSkipBtn = new Image(ArtManager.pauseWinScreenUI.findRegion("skip_btn"));
		fbLikeSkipBtn.setSize(skipOfferBtnWidth, skipOfferBtnHeight);
		// Bottom-right corner of the popup, 20 units in from each edge.
		fbLikeSkipBtn.setPosition(fbPopupWidth - skipOfferBtnWidth - 20, 20);
		
		fbLikeSkipBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.btnClick();
				// Calls the same gameSettings method as fbPageLiked, then reopens LEVEL_COMPLETE
				// without the popup and with the skip flag set. levelTime is already stored, so
				// nothing is recomputed, the dimming tween is skipped, and the results saved when
				// the popup opened are not saved again.
				game.gameSettings.dismissFacebookLikePopup();
				
				pauseCompleteGame(1, false, true);
				super.clicked(event, x, y);
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				fbLikeSkipBtn.translate(0, 3);
				super.touchUp(event, x, y, pointer, button);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				fbLikeSkipBtn.translate(0, -3);
				// Hides the like view as soon as the press starts, before the popup is replaced.
				game.requestHandler.showHideLikeView(false);
				return super.touchDown(event, x, y, pointer, button);
			}
		});
		
		fbLikeOfferText = new Image(ArtManager.pauseWinScreenUI.findRegion("like_page_text"));
		fbLikeOfferText.setSize(likeOfferTextWidth, likeOfferTextHeight);
		// Centred across the popup, 40 units above its middle.
		fbLikeOfferText.setPosition((fbPopupWidth - likeOfferTextWidth)/2, 
				fbPopupHeight/2 + 40);
		
		fbLikeSharePageGroup.addActor(fbPopupBg);
		fbLikeSharePageGroup.addActor(fbLikeSkipBtn);
		fbLikeSharePageGroup.addActor(fbLikeOfferText);
	}

	/**
	 * Clears the shared physics world through PhysicsData.
	 */
	public void updateLevel() {
		PhysicsData.clearWorld();
	}

	/**
	 * Dispatches on the state. RUNNING steps the game, BEFORE_PAUSED also runs the pause-icon
	 * countdown, and LEVEL_COMPLETE keeps only the ball rolling. PAUSED does nothing, which
	 * freezes both physics and the timer.
	 */
	@Override
	public void update(float delta) {
		if (model.gameState.state == GameState.RUNNING) {
			updateRunning(delta);
			
		} else if (model.gameState.state == GameState.BEFORE_PAUSED) {
			updateRunning(delta);
			updateBeforePaused();

		} else if (model.gameState.state == GameState.LEVEL_COMPLETE) {
			updateLevelComplete();
		}
	}

	/**
	 * Once 2500 ms pass after the pause icon appeared without a tap, slides it back up, and
	 * hideBeforePausedIconTween then sets RUNNING. Resetting the start time to Long.MAX_VALUE
	 * makes the slide start only once.
	 */
	public void updateBeforePaused() {
		if (TimeUtils.millis() - beforePausedStartTime > Config.PAUSE_ICON_SHOW_TIME){
			beforePausedStartTime = Long.MAX_VALUE;
			Tween.to(pauseIconPosition, Vector2Accessor.POSITION_Y, 0.5f).target(camHeight)
			.start(Labyrinth.tweenManager)
			.setCallback(hideBeforePausedIconTween);
		}
	}

	/**
	 * Before the first tap the timer shows 0.00. After that, the accelerometer's Y axis drives
	 * world x and its negated X axis drives world y, each minus the user's calibration zero and
	 * scaled by 17. For example, a Y reading of 2.0 with a zero of 0.5 gives gravity.x = 25.5.
	 */
	public void updateRunning(float delta) {
		if (!isGameStarted) {
			levelTime = 0;
			model.gameState.currentTimeString.delete(0, 50);
			timeFormat.format(levelTime, model.gameState.currentTimeString,
					fPosition);
		} else {
			float accelX = Gdx.input.getAccelerometerY()
					- game.userSettings.accelZeroX;
			float accelY = -Gdx.input.getAccelerometerX()
					- game.userSettings.accelZeroY;

			// FALLING turns gravity off. While FALLING or ON_FLOOR the shown time is held at 0
			// instead of being computed.
			if (model.level.ball.fallingState != Ball.FALLING) {
				gravity.x = accelX * 17;
				gravity.y = accelY * 17;
			} else {
				gravity.x = 0;
				gravity.y = 0;
			}
			world.setGravity(gravity);

			// Advances by the fixed PhysicsData.worldStep regardless of frame delta, with 8
			// velocity and 3 position iterations.
			world.step(PhysicsData.worldStep, 8, 3);

			model.update();

			levelTime = 0;
			if (model.level.ball.fallingState != Ball.FALLING
					&& model.level.ball.fallingState != Ball.ON_FLOOR) {
				// Elapsed play time excludes pauses: a level started 10000 ms ago with 2500 ms
				// paused gives 7.5, shown as "7.50".
				levelTime = (TimeUtils.millis() - model.gameState.startTime - model.gameState.totalPauseTime) / 1000f;
			}

			// delete(0, 50) empties the buffer before the new value is formatted into it.
			model.gameState.currentTimeString.delete(0, 50);
			timeFormat.format(levelTime, model.gameState.currentTimeString,
					fPosition);
		}
	}

	/**
	 * After the goal the ball keeps responding to tilt, with a stronger factor of 20. Only the
	 * ball is updated, and the timer string is left unchanged.
	 */
	public void updateLevelComplete() {
		if (isGameStarted) {
			float accelX = Gdx.input.getAccelerometerY()
					- game.userSettings.accelZeroX;
			float accelY = -Gdx.input.getAccelerometerX()
					- game.userSettings.accelZeroY;

			if (model.level.ball.fallingState != Ball.FALLING) {
				gravity.x = accelX * 20;
				gravity.y = accelY * 20;
			} else {
				gravity.x = 0;
				gravity.y = 0;
			}
			world.setGravity(gravity);

			world.step(PhysicsData.worldStep, 8, 3);

			model.level.ball.update();

		}
	}

	/**
	 * The like popup is offered only from level 10 on, and only while gameSettings still has
	 * showFbLikePopup set.
	 */
	private boolean shouldShowFbLikePopup() {
		return game.gameSettings.showFbLikePopup 
				&& game.levelNumber >= 10;
	}
	
	/**
	 * On app resume, rebuilds the leaderboard label style from the current
	 * ArtManager.leaderboardFont and reloads the selected leaderboard. It also hides the rate-us
	 * group if it was clicked meanwhile and lets the request handler sign in again if needed.
	 */
	@Override
	public void resume() {
		leaderboardFontStyle = new Label.LabelStyle(ArtManager.leaderboardFont, Color.valueOf("8B180B"));
		showLeaderboard(switchLeaderboardListener.state);

		if (model.gameState.state == GameState.LEVEL_COMPLETE && game.gameSettings.isRateUsBoardClicked) {
			rateUsGroup.setVisible(false);
		}
		game.requestHandler.gpSigninIfNeeded();
	}

	/**
	 * Renders the 3D scene, then the 2D layer for the current state. RUNNING and BEFORE_PAUSED
	 * rebuild the stage each frame with just the timer or just the pause icon. PAUSED and
	 * LEVEL_COMPLETE use the stage built by the setup methods, copy the tweened positions onto the
	 * actors, and draw text with batcher on top.
	 */
	@Override
	public void draw(float delta) {

		if (model.gameState.state == GameState.RUNNING) {
			renderer.render(delta);
			// Face culling is turned off before the stage draws, whatever state the renderer left
			// it in.
			Gdx.gl10.glDisable(GL10.GL_CULL_FACE);

			ui.getRoot().clearChildren();
			currentTimeLabel.setText(model.gameState.currentTimeString);
			ui.addActor(timerBg);
			ui.addActor(currentTimeLabel);

			ui.draw();

		} else if (model.gameState.state == GameState.BEFORE_PAUSED) {
			renderer.render(delta);
			Gdx.gl10.glDisable(GL10.GL_CULL_FACE);

			ui.getRoot().clearChildren();
			pauseIcon.setX(pauseIconPosition.x);
			pauseIcon.setY(pauseIconPosition.y);
			ui.addActor(pauseIcon);

			ui.draw();

		} else if (model.gameState.state == GameState.PAUSED) {
			renderer.render(delta);
			Gdx.gl10.glDisable(GL10.GL_CULL_FACE);

			pauseIcon.setX(pauseIconPosition.x);
			pauseIcon.setY(pauseIconPosition.y);
			pauseWinGroup.setX(pauseWinMenuPosition.x);
			pauseWinGroup.setY(pauseWinMenuPosition.y);
			leaderboardsGroup.setX(leaderboardsMenuPosition.x);
			leaderboardsGroup.setY(leaderboardsMenuPosition.y);
			transparentBlack.setColor(1, 1, 1, pauseWinTransparency.x);

			// Draw UI elements
			ui.draw();
			
			// Draw texts
			batcher.begin();

			// The font is shared through ArtManager, so its colour and scale are set before each
			// text instead of being relied on.
			ArtManager.berlinFont.setColor(Color.valueOf("8B180B"));
			ArtManager.berlinFont.setScale(0.6f);
			strBuilder.delete( 0, 50 );
			strBuilder.append("Level Paused[Level  ");
			strBuilder.append(game.levelNumber);
			strBuilder.append("]");
			// The title is drawn at pauseTextDX before that value is recomputed, so each frame
			// uses the width measured in the previous frame. The first paused frame draws it at
			// the earlier value.
			BitmapFont.TextBounds bounds = ArtManager.berlinFont.draw(batcher, strBuilder, pauseTextDX, 
					pauseWinMenuPosition.y + 88 + 175);

			pauseTextDX = pauseWinMenuPosition.x + ((pauseWinBgWidth - bounds.width) / 2);
			
			ArtManager.berlinFont.setScale(0.5f);
			strBuilder.delete( 0, 50 );
			strBuilder.append("Leaderboard");
			bounds = ArtManager.berlinFont.getBounds(strBuilder);
			// Centred in the leaderboards panel, 30 units below its top. The x is read from the
			// tweened position, so the text slides with the panel.
			leaderboardsTextDx = leaderboardsMenuPosition.x + ((leaderboardsWinBgWidth - bounds.width) / 2);
			ArtManager.berlinFont.draw(batcher, strBuilder, leaderboardsTextDx, 
					leaderboardsMenuPosition.y + leaderboardsWinBgHeight - 30);
			
			if (!game.gameSettings.isGPSignedIn) {
				ArtManager.berlinFont.setScale(0.44f);
				strBuilder.delete( 0, 50 );
				strBuilder.append("Sign in to compete with your friends!");
				bounds = ArtManager.berlinFont.getBounds(strBuilder);
				connectAndBeatTextDx = leaderboardsMenuPosition.x + ((leaderboardsWinBgWidth - bounds.width) / 2);
				// Drawn 110 units above the panel's bottom, over the sign-in button placed at 30.
				ArtManager.berlinFont.draw(batcher, strBuilder, connectAndBeatTextDx, 
						leaderboardsMenuPosition.y + 160 - 50);
			}

			ArtManager.berlinFont.setScale(0.5f);
			strBuilder.delete( 0, 50 );
			strBuilder.append("Tap screen to resume game");
			bounds = ArtManager.berlinFont.getBounds(strBuilder);
			tapTextDx = pauseWinMenuPosition.x + ((pauseWinBgWidth - bounds.width) / 2);
			ArtManager.berlinFont.draw(batcher, strBuilder, tapTextDx, 
					pauseWinMenuPosition.y + 175 + 53);
			
			batcher.end();
			
			// Turns the spinner by -5 degrees per drawn frame while a leaderboard request is
			// pending, so its speed follows the frame rate.
			if (isLoadingLeaderboard) {
				loadingIcon.rotate(-5);
			}
			
		} else if (model.gameState.state == GameState.LEVEL_COMPLETE) {
			renderer.render(delta);
			Gdx.gl10.glDisable(GL10.GL_CULL_FACE);
			
			transparentBlack.setColor(1, 1, 1, pauseWinTransparency.x);

			// While the popup is showing, the stage holds only fbLikeSharePageGroup, so only its
			// position is updated.
			if (shouldShowFbLikePopup()) {
				fbLikeSharePageGroup.setPosition(fbPopupPosition.x, fbPopupPosition.y);
				ui.draw();
			} else {
				pauseIcon.setX(pauseIconPosition.x);
				pauseIcon.setY(pauseIconPosition.y);
				leaderboardsGroup.setX(leaderboardsMenuPosition.x);
				leaderboardsGroup.setY(leaderboardsMenuPosition.y);
				pauseWinGroup.setX(pauseWinMenuPosition.x);
				pauseWinGroup.setY(pauseWinMenuPosition.y);
				
				// Draw UI elements
				ui.draw();
				batcher.begin();
				
				// Draw texts
				ArtManager.berlinFont.setScale(0.5f);
				ArtManager.berlinFont.setColor(Color.valueOf("8B180B"));
				strBuilder.delete(0, 50);
				strBuilder.append("Level ").append(game.levelNumber).append(" is completed");
				BitmapFont.TextBounds bounds = ArtManager.berlinFont.getBounds(strBuilder);

				levelCompletedTextDX = pauseWinMenuPosition.x + ((pauseWinBgWidth - bounds.width) / 2);
				ArtManager.berlinFont.draw(batcher, strBuilder, levelCompletedTextDX,
						pauseWinMenuPosition.y + 88 + 177);
				
				// With fewer than three stars, shows the time needed for the next star. 0 stars
				// gives "Time for 1 star: Xs" and 1 star gives "Time for 2 stars: Xs"; only the
				// plural differs.
				if (model.numberOfStars != 3) {
					strBuilder.delete(0, 50);
					strBuilder.append("Time for ").append(model.numberOfStars + 1).append(" star");
					if (model.numberOfStars != 0) {
						strBuilder.append("s: ").append(
								LevelDataManager.getInstance().
										getStarTimeInfo(game.levelNumber, model.numberOfStars + 1)).append('s');
					} else {
						strBuilder.append(": ").append(LevelDataManager.getInstance().getStarTimeInfo(game.levelNumber,
								model.numberOfStars + 1)).append('s');
					}
					bounds = ArtManager.berlinFont.getBounds(strBuilder);
					levelCompletedTextDX = pauseWinMenuPosition.x + ((pauseWinBgWidth - bounds.width) / 2);
					ArtManager.berlinFont.draw(batcher, strBuilder, levelCompletedTextDX,
					pauseWinMenuPosition.y + 88 + 45);
				}
				
				ArtManager.berlinFont.setScale(0.45f);
				strBuilder.delete( 0, 50 );
				// Uses the string stored by pauseCompleteGame, so the time shown matches the one
				// saved.
				strBuilder.append("This Time: ").append(model.gameState.levelTime).append('s');
				ArtManager.berlinFont.draw(batcher, strBuilder, pauseWinMenuPosition.x + 35,
						pauseWinMenuPosition.y + 88 + 79);
				
				strBuilder.delete( 0, 50 );
				strBuilder.append("Leaderboard");
				bounds = ArtManager.berlinFont.getBounds(strBuilder);
				leaderboardsTextDx = leaderboardsMenuPosition.x + ((leaderboardsWinBgWidth - bounds.width) / 2);
				ArtManager.berlinFont.draw(batcher, strBuilder, leaderboardsTextDx, 
						leaderboardsMenuPosition.y + leaderboardsWinBgHeight - 30);
				
				if (!game.gameSettings.isGPSignedIn) {
					ArtManager.berlinFont.setScale(0.44f);
					strBuilder.delete( 0, 50 );
					strBuilder.append("Connect and beat your friends time!");
					bounds = ArtManager.berlinFont.getBounds(strBuilder);
					connectAndBeatTextDx = leaderboardsMenuPosition.x + ((leaderboardsWinBgWidth - bounds.width) / 2);
					ArtManager.berlinFont.draw(batcher, strBuilder, connectAndBeatTextDx, 
							leaderboardsMenuPosition.y + 160 - 50);
				}
				
				strBuilder.delete( 0, 50 );
				// After a new record the old best is shown, since the current best now equals this
				// run.
				if (model.isRecord) {
					strBuilder.append("Previous Best: ").append(model.currentLevelPrevBestTime).append('s');

				} else {
					strBuilder.append("Best Time: ").append(model.currentLevelBestTime).append('s');
				}
				bounds = ArtManager.berlinFont.getBounds(strBuilder);
				// Right-aligned 35 units inside the panel's right edge, on the same row as "This
				// Time".
				bestTimeTextDX = pauseWinMenuPosition.x + pauseWinBgWidth - bounds.width - 35;
				ArtManager.berlinFont.draw(batcher, strBuilder, bestTimeTextDX, 
						pauseWinMenuPosition.y + 88 + 79);

				batcher.end();
				
				if (isLoadingLeaderboard) {
					loadingIcon.rotate(-5);
				}
			}
		}
	}

	/**
	 * Called after sign-in succeeds: removes the sign-in button and loads the selected
	 * leaderboard.
	 */
	@Override
	public void gpSigninSucceed() {
		leaderboardsDataGroup.removeActor(gpSignInImg);
		showLeaderboard(switchLeaderboardListener.state);
	}

	/**
	 * Empties both leaderboard areas and puts the sign-in button back, so the panel again offers
	 * sign-in.
	 */
	@Override
	public void gpSignedout() {
		if (leaderboardsDataGroup != null) {
			leaderboardsDataGroup.clear();
		}
		if (leaderboardsTopViewGroup != null) {
			leaderboardsTopViewGroup.clear();
		}
		leaderboardsDataGroup.addActor(gpSignInImg);
	}

	
	/**
	 * Builds a fresh chain: leaderboardContainer, added to the data group, holds a ScrollPane
	 * whose content is leaderboardTable, where the rows go. Scroll bars stay visible. It must run
	 * before showLoadingIcon, showNoConnectionView or a load callback, all of which dereference
	 * leaderboardContainer.
	 */
	private void setUpLeaderboardsScrolling() {
		if (leaderboardTable != null) {
			leaderboardTable.clear();
		}
		leaderboardPaneStyle = new ScrollPane.ScrollPaneStyle();
		leaderboardPaneStyle.vScrollKnob = ArtManager.vScrollKnob;
		
		leaderboardContainer = new Table();
		leaderboardsDataGroup.addActor(leaderboardContainer);
		leaderboardTable = new Table();
		leaderboardScroll = new ScrollPane(leaderboardTable, leaderboardPaneStyle);
		leaderboardScroll.setFadeScrollBars(false);

		leaderboardContainer.add(leaderboardScroll).expandX().fillX();
	}

	/**
	 * Fills the table with only the spinner. The container is sized to the panel minus 7 in width
	 * and 80 in height and placed 50 units below the top, and isLoadingLeaderboard is set so draw
	 * starts spinning the icon.
	 */
	public void showLoadingIcon() {
		leaderboardTable.clear();
		leaderboardTable.defaults().expand();

		leaderboardContainer.setSize(leaderboardsWinBgWidth - 7, leaderboardsWinBgHeight - 80);
		leaderboardContainer.setPosition(0, leaderboardsWinBgHeight - 50 - leaderboardContainer.getHeight());
		
		leaderboardTable.add(loadingIcon).size(loadingIconWidth, loadingIconHeight);
		isLoadingLeaderboard = true;
	}

	/**
	 * Removes the spinner and stops its rotation in draw.
	 */
	public void hideLoadingIcon() {
		leaderboardTable.clear();
		leaderboardTable.defaults().expand();
		isLoadingLeaderboard = false;
	}

	/**
	 * Replaces the table content with a "Connect error" label at y 250 and the retry button at y
	 * 200, both centred across the container width. The group is reused between calls and added to
	 * the data group each time.
	 */
	public void showNoConnectionView() {
		leaderboardTable.clear();
		leaderboardTable.defaults().expand();
		
		if (noConnectionViewGroup == null) {
			noConnectionViewGroup = new Group();
		} else {
			noConnectionViewGroup.clear();
		}
		
		leaderboardContainer.setSize(leaderboardsWinBgWidth - 7, leaderboardsWinBgHeight - 80);
		leaderboardContainer.setPosition(0, leaderboardsWinBgHeight - 70 - leaderboardContainer.getHeight());
		
		Label connectError = new Label("Connect error", fontStyle);
		connectError.setFontScale(0.35f);
		// Fixed width 100 gives the centring below a known width to work from.
		connectError.setWidth(100);

		retryBtn.setPosition((leaderboardContainer.getWidth() - retryBtn.getWidth())/2, 200);
		connectError.setPosition((leaderboardContainer.getWidth() - connectError.getWidth())/2, 250);
		noConnectionViewGroup.addActor(retryBtn);
		noConnectionViewGroup.addActor(connectError);
		leaderboardsDataGroup.addActor(noConnectionViewGroup);
	}

	/**
	 * Does nothing unless the player is signed in. Otherwise it clears any error view, rebuilds
	 * the scroll chain, adds the switch and icon to the top view and shows the spinner. On Desktop
	 * it goes straight to the no-connection view; elsewhere it asks the request handler whether
	 * the network is online and then shows that view or loads data. The type is final because the
	 * callback captures it.
	 */
	public void showLeaderboard(final LeaderboardType leaderboardType) {
		if (game.gameSettings.isGPSignedIn) { 
			if (noConnectionViewGroup != null) {
				noConnectionViewGroup.clear();
			}
			setUpLeaderboardsScrolling();
			leaderboardTable.clear();
			leaderboardTable.defaults().expand();

			leaderboardsTopViewGroup.addActor(switchLeaderboardBtn);
			leaderboardsTopViewGroup.addActor(leaderboardIcon);

			showLoadingIcon();

			if (Gdx.app.getType().equals(Application.ApplicationType.Desktop)) {
				showNoConnectionView();
			} else {
				game.requestHandler.isNetworkOnline(new NetworkOnlineCallback() {
					@Override
					public void isNetworkOnline(boolean isOnline) {
						if (!isOnline) {
							showNoConnectionView();
						} else {
							loadLeaderboardData(leaderboardType);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Requests rows for the current level and type. The callback replaces the spinner with one row
	 * per entry.
	 */
	public void loadLeaderboardData(LeaderboardType leaderboardType) {
		game.requestHandler.gpLoadLeaderboardData(game.levelNumber, leaderboardType,new GPLeaderboardLoadListener() {
			@Override
			public void loadLeaderboard(Array<GooglePlayLeaderboardRow> gpLeaderboardRows) {
				hideLoadingIcon();

				leaderboardTable.clear();
				// Container height is 45 per row, capped at the panel height minus 85. For
				// example, 5 rows give 225, while 30 rows in a 440 panel are capped at 355 and the
				// ScrollPane scrolls the rest.
				leaderboardContainer.setSize(leaderboardsWinBgWidth - 7,
						Math.min(gpLeaderboardRows.size * 45, leaderboardsWinBgHeight - 85));
				leaderboardContainer.setPosition(0,
						leaderboardsWinBgHeight - 120 - leaderboardContainer.getHeight());

				for (int i = 0; i < gpLeaderboardRows.size; i++) {
					GooglePlayLeaderboardRow player = gpLeaderboardRows.get(i);
					leaderboardTable.row();
					Group leaderboardsRow = new Group();
					// Even-indexed rows get a half-transparent background strip. The first strip
					// sits at y 0 and the others at y 1.
					if (i % 2 == 0) {
						Image rowColor = new Image(leaderboardsRowColor);
						rowColor.setColor(1, 1, 1, 0.5f);
						rowColor.setWidth(leaderboardContainer.getWidth() - 2);
						rowColor.setHeight(45);
						rowColor.setPosition(6, i == 0 ? 0 : 1);
						leaderboardsRow.addActor(rowColor);
					}
					// The shared buffer is cleared and refilled for each label: first the
					// position, two spaces and the name, then the score.
					leaderboardsRowStr.delete(0, 80);
					leaderboardsRowStr.append(player.position).append(".  " + player.name);
					Label name = new Label(leaderboardsRowStr, leaderboardFontStyle);
					name.setPosition(13, 13);

					leaderboardsRow.addActor(name);

					leaderboardsRowStr.delete(0, 80);
					leaderboardsRowStr.append(player.score);
					Label time = new Label(leaderboardsRowStr, leaderboardFontStyle);
					time.pack();
					time.setText(leaderboardsRowStr);

					// The score is right-aligned 5 units from the container edge, using its
					// preferred width after pack.
					time.setPosition(leaderboardContainer.getWidth() - time.getPrefWidth() - 5, 13);
					leaderboardsRow.addActor(time);

					// padTop(45) spaces the rows 45 units apart, matching the 45 per row used to
					// size the container.
					leaderboardTable.add(leaderboardsRow).expandX().fillX().padTop(45);
				}
			}
		});
	}

	/**
	 * Spaces the menu, settings and restart icons evenly across the panel, 10 units above its
	 * bottom. The gap is (panel width - 3 icon widths) / 4: for example, (424.8 - 255.6) / 4 =
	 * 42.3 places them at x 42.3, 169.8 and 297.3. The stage is then rebuilt with the dimming
	 * image lowest and the leaderboards panel on top.
	 */
	public void setupLevelPausedScreen() {
		float iconPadding = (pauseWinBgWidth - pauseWinMenuIconSize * 3) / 4;
		float bottomY = 10;
		menuIcon.setPosition(iconPadding, bottomY);
		settingsIcon.setPosition(iconPadding * 2 + pauseWinMenuIconSize,
				bottomY);
		restartIcon.setPosition(iconPadding * 3 + pauseWinMenuIconSize * 2,
				bottomY);

		ui.getRoot().clearChildren();
		pauseWinGroup.clearChildren();
		leaderboardsDataGroup.clearChildren();

		ui.addActor(transparentBlack);
		ui.addActor(pauseIcon);
		ui.addActor(pauseWinGroup);
		ui.addActor(leaderboardsGroup);
		
		pauseWinGroup.addActor(pauseWinMainScreen);
		pauseWinGroup.addActor(settingsIcon);
		pauseWinGroup.addActor(restartIcon);
		pauseWinGroup.addActor(menuIcon);

		leaderboardsGroup.addActor(leaderboardsBg);
		leaderboardsGroup.addActor(leaderboardsDataGroup);
		leaderboardsGroup.addActor(leaderboardsTopViewGroup);
		
		// The sign-in button appears only for players who are not signed in. Signed-in players get
		// rows from showLeaderboard once the panel has opened.
		if (!game.gameSettings.isGPSignedIn) {
			leaderboardsDataGroup.addActor(gpSignInImg);
		}
		
	}

	/**
	 * Builds the completion panel, or, when the popup is due, a stage holding only the popup.
	 */
	public void setupLevelCompleteScreen(boolean shouldShowFbLikePopup) {
		if (!shouldShowFbLikePopup) {
			float iconPadding = (pauseWinBgWidth - pauseWinMenuIconSize * 3) / 4;
			float bottomY = 10;
			menuIcon.setPosition(iconPadding, bottomY);
			restartIcon.setPosition(iconPadding * 2 + pauseWinMenuIconSize,
					bottomY);
			// The next button and the rate star share the third slot; only one of them is added
			// below.
			nextIcon.setPosition(iconPadding * 3 + pauseWinMenuIconSize * 2,
					bottomY);
			rateStarIcon.setPosition(iconPadding * 3 + pauseWinMenuIconSize * 2,
					bottomY);

			// The best-time badge sits in the panel's top-right corner, turned by 10 degrees, and
			// is added only for a new record.
			bestTimeIcon.setPosition(pauseWinMainScreen.getWidth()
					- bestTimeIcon.getWidth() - 15, pauseWinMainScreen
					.getHeight() - bestTimeIcon.getHeight() - 25);
			bestTimeIcon.setRotation(10);

			ui.getRoot().clearChildren();
			pauseWinGroup.clearChildren();
			leaderboardsDataGroup.clearChildren();

			ui.addActor(transparentBlack);
			ui.addActor(pauseIcon);
			ui.addActor(pauseWinGroup);
			ui.addActor(leaderboardsGroup);

			// The rate-us strip appears under the panel when no interstitial is due, the level is
			// 6 or higher, at least two stars were won and it was never clicked. It is centred on
			// the panel's fixed x.
			if (!AdSettings.getInstance().shouldShowInterstitialAd()
					&& game.levelNumber >= 6 && model.numberOfStars >= 2
					&& !game.gameSettings.isRateUsBoardClicked) {
				rateUsGroup.setPosition(PAUSE_WIN_MENU_X
						+ (pauseWinMainScreen.getWidth() - rateUsBg.getWidth())
						/ 2, 0);
				ui.addActor(rateUsGroup);
			}

			pauseWinGroup.addActor(pauseWinMainScreen);
			
			pauseWinGroup.addActor(restartIcon);
			pauseWinGroup.addActor(menuIcon);

			// Every level except number 64 gets the next button; level 64 gets the rate star
			// instead.
			if (game.levelNumber != Config.numberOflevels) {
				pauseWinGroup.addActor(nextIcon);
			} else {
				pauseWinGroup.addActor(rateStarIcon);
			}

			if (model.isRecord) {
				pauseWinGroup.addActor(bestTimeIcon);
			}

			Image starImage;
			// Draws three stars, filled for i below numberOfStars, centred and offset by (i - 1)
			// times (width + 10). With 45-wide stars on a 424.8 panel they sit at x 134.9, 189.9
			// and 244.9.
			for (int i = 0; i < 3; i++) {
				if (model.numberOfStars >= (i + 1)) {
					starImage = new Image(starActive);
				} else {
					starImage = new Image(starInactive);
				}
				starImage.setSize(starWidth, starHeight);
				starImage
						.setPosition(
								pauseWinMainScreen.getWidth() / 2 - starImage.getWidth() / 2 + (i - 1) * (starImage.getWidth() + 10), 
								pauseWinMainScreen.getHeight() - starHeight - 45);
				pauseWinGroup.addActor(starImage);
			}
			leaderboardsGroup.addActor(leaderboardsBg);
			leaderboardsGroup.addActor(leaderboardsDataGroup);
			leaderboardsGroup.addActor(leaderboardsTopViewGroup);
			if (!game.gameSettings.isGPSignedIn) {
				leaderboardsDataGroup.addActor(gpSignInImg);
			}
			
		} else {
			ui.getRoot().clearChildren();
			ui.addActor(fbLikeSharePageGroup);
		}
	}

	/**
	 * Clears the physics bodies and releases the art loaded for the current level number.
	 */
	public void disposeLevelResources() {
		PhysicsData.clearWorld();
		ArtManager.disposeLevelResources(game.levelNumber);
	}

	/**
	 * Always false; this screen never ends itself through isDone.
	 */
	@Override
	public boolean isDone() {
		return false;
	}

	/**
	 * Plays the wall sound and vibrates at most once per 80 ms. Volume is scaled by 2.5, and the
	 * vibration lasts volume * 150 ms with a floor of 10, e.g. 0.5 gives 75 ms and 0.04 gives 10.
	 * The timestamp is refreshed on every hit, even skipped ones, so hits less than 80 ms apart
	 * stay silent until a gap occurs.
	 */
	public void meetWall(float volume) {
		if (isGameStarted) {
			if (model.gameState.lastVibrateTime == -1 || TimeUtils.millis() - model.gameState.lastVibrateTime > 80) {

				if (game.userSettings.isSoundEnabled) {
					ArtManager.ballWoodSound.play(volume * 2.5f);
				}

				if (game.userSettings.isVibrationEnabled) {
					Gdx.input.vibrate(Math.max((int) (volume * 150), 10));
				}
			}
			model.gameState.lastVibrateTime = System.currentTimeMillis();
		}
	}

	/**
	 * Plays the goal sound and opens LEVEL_COMPLETE, showing the like popup first when
	 * shouldShowFbLikePopup allows it.
	 */
	public void goal() {
		if (game.userSettings.isSoundEnabled) {
			ArtManager.goalSound.play(1f);
		}
		
		pauseCompleteGame(1, shouldShowFbLikePopup(), false);
	}

	/**
	 * Plays a sound and a 30 ms vibration, each only if enabled in the user settings.
	 */
	public void loseBall() {
		if (game.userSettings.isSoundEnabled) {
			ArtManager.holeSound.play(1f);
		}

		if (game.userSettings.isVibrationEnabled) {
			Gdx.input.vibrate(30);
		}
	}

	/**
	 * BACK and MENU pause a running game, resume a paused one, and leave the completion screen for
	 * the main menu. Returning false leaves the event unmarked.
	 */
	@Override
	public boolean keyDown(int keycode) {
		if (keycode == Keys.BACK
				|| keycode == Keys.MENU) {
			if (model.gameState.state == GameState.RUNNING || model.gameState.state == GameState.BEFORE_PAUSED) {
				pauseCompleteGame(0, false, false);
			} else if (model.gameState.state == GameState.PAUSED) {
				hidePauseMenu(0);
			} else if (model.gameState.state == GameState.LEVEL_COMPLETE) {
				((MainScreen) game.mainScreen).setActive(MainScreen.Screens.MAIN);
			}
		}
		return false;
	}

	/**
	 * When the screen is hidden, releases the level meshes, the renderer, and the physics and art
	 * resources, then saves the ad weighting.
	 */
	@Override
	public void hide() {
		// Disposing engine meshes
		game.actorMeshes.disposeCurrentLevelResources();
		renderer.resetOpenGLSettings();
		renderer.dispose();

		disposeLevelResources();

		AdSettings.getInstance().saveWeight();
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	/**
	 * Handles taps on the field that the stage did not consume. The first tap outside a pause starts
	 * the clock and the level's ad tracking. Otherwise a tap while paused resumes, a tap in
	 * BEFORE_PAUSED hides the pause icon early, and a tap in any other state, such as RUNNING,
	 * slides the icon in, enters BEFORE_PAUSED and starts the 2500 ms countdown. Taps on the
	 * completion screen are ignored.
	 */
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		if (!isGameStarted && model.gameState.state != GameState.PAUSED) {
			isGameStarted = true;
			model.gameState.startTime = TimeUtils.millis();
			AdSettings.getInstance().startLevel();
		} else if (model.gameState.state == GameState.LEVEL_COMPLETE) {
			// Touches on the screen are ignored once the level is complete
		} else if (model.gameState.state == GameState.PAUSED) {
			hidePauseMenu(0);
		} else if (model.gameState.state == GameState.BEFORE_PAUSED) {
			if (!isBeforePausedIconTweening) {
				isBeforePausedIconTweening = true;
				// Slides the icon back up over 0.4 s. beforePausedTouchDownTween returns to RUNNING
				// if nothing paused the game meanwhile.
				Tween.to(pauseIconPosition, Vector2Accessor.POSITION_Y, 0.4f).target(camHeight)
				.start(Labyrinth.tweenManager)
				.setCallback(beforePausedTouchDownTween);
			}
		} else {
			if (!isBeforePausedIconTweening) {
				isBeforePausedIconTweening = true;
				beforePausedStartTime = TimeUtils.millis();
				model.gameState.state = GameState.BEFORE_PAUSED;
				// Target camHeight - pauseIconHeight puts the icon flush with the top edge.
				Tween.to(pauseIconPosition, Vector2Accessor.POSITION_Y, 0.4f).target(camHeight - pauseIconHeight)
						.start(Labyrinth.tweenManager)
						.setCallback(runningTouchDownTween);
			}
		}
		// Always true, marking the touch as handled.
		return true;
	}

	/**
	 * When the app is paused mid-level, the game pauses too, so the timer stops counting. The ad
	 * weighting is saved first.
	 */
	@Override
	public void pause() {
		AdSettings.getInstance().saveWeight();
		if (model.gameState.state == GameState.RUNNING || model.gameState.state == GameState.BEFORE_PAUSED) {
			pauseCompleteGame(0 , false, false);
		}
		super.pause();
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}
	
	/**
	 * Takes the same path as the skip button, then unlocks every level.
	 */
	public void fbPageLiked() {
		game.gameSettings.dismissFacebookLikePopup();
		
		pauseCompleteGame(1, false, true);
		
		//Unlocking all levels
		LevelDataManager.getInstance().unlockAllLevels();
	}
	
	/**
	 * Opens the pause panel (type 0), the completion panel (type 1), or the like popup when
	 * shouldShowFbLikePopup is true. isSkipClicked marks the call that follows the popup: it skips
	 * the dimming and, through pauseWinMenuTween, the second save.
	 */
	public void pauseCompleteGame(int type, boolean shouldShowFbLikePopup, final boolean isSkipClicked) {
		pauseCompleteGameType = type;
		String levelTimeString = "";
		boolean unlockNextLevel = false;
		String currentBestTime = "-1";

		// The leaderboard switch resets to GLOBAL and ads show only when the real panel opens, not
		// for the popup.
		if (!shouldShowFbLikePopup) {
			switchLeaderboardListener.reset();
			game.requestHandler.showAds(true);
		}

		if (type == 0) {
			// The pause is later subtracted from the level time only if the clock was running when
			// it began.
			model.gameState.wasPauseStartedDuringGame = isGameStarted;
			model.gameState.pauseStartTime = TimeUtils.millis();
			model.gameState.state = GameState.PAUSED;
			renderer.rotateBall = false;

			setupLevelPausedScreen();

			AdSettings.getInstance().pause();
			
		} else if (type == 1) {
			model.gameState.state = GameState.LEVEL_COMPLETE;

			// levelTime stays null until the first completion call, so the popup call and the
			// later panel call share one result and the leaderboard is updated once.
			if (model.gameState.levelTime == null) {

				levelTime = (TimeUtils.millis() - model.gameState.startTime - model.gameState.totalPauseTime) / 1000f;
				// Adding 0.0001 before two-decimal rounding lifts values just below a boundary,
				// e.g. 12.34499 becomes 12.34509 and prints as "12.35".
				levelTimeString = new DecimalFormat("#0.00")
						.format(levelTime + 0.0001f);

				model.numberOfStars = LevelDataManager.getInstance()
						.getNumberOfStars(levelTime, game.levelNumber);

				model.gameState.levelTime = levelTimeString;
				model.isRecord = false;

				// Level numbers start at 1, while the levels list is indexed from 0.
				currentBestTime = LevelDataManager.getInstance().levels
						.get(model.game.levelNumber - 1).bestTime;

				// A stored best that does not parse is retried with its comma turned into a dot,
				// e.g. "12,50" becomes "12.50". Any other unparseable value counts as no best
				// time, "-1".
				try {
					Float.valueOf(currentBestTime);
				} catch (Exception ex) {
					if (currentBestTime.lastIndexOf(',') != -1) {
						currentBestTime = currentBestTime.replace(',', '.');
					} else {
						currentBestTime = "-1";
					}
				}

				// With no previous best, this time becomes the best and the next level unlocks. A
				// time faster than the best, e.g. 12.3 against "15.00", is a record and keeps the
				// old best for display. Otherwise the stored best stays.
				if (currentBestTime.equals("-1")) {
					model.currentLevelBestTime = levelTimeString;
					unlockNextLevel = true;
				} else if (Float.valueOf(currentBestTime) > levelTime) {
					model.isRecord = true;
					model.currentLevelPrevBestTime = currentBestTime;
					model.currentLevelBestTime = levelTimeString;
					unlockNextLevel = false;
				} else {
					model.currentLevelBestTime = currentBestTime;
					unlockNextLevel = false;
				}
				AdSettings.getInstance().win();

				game.requestHandler.gpUpdateLeaderboard(game.levelNumber, levelTime);
			}
			setupLevelCompleteScreen(shouldShowFbLikePopup);
		}

		// The pause icon slides off the top in either case. hidePauseIconTween changes the state
		// only if it is BEFORE_PAUSED by then.
		Tween.to(pauseIconPosition, Vector2Accessor.POSITION_Y, 0.5f).target(camHeight)
		.start(Labyrinth.tweenManager)
		.setCallback(hidePauseIconTween);
		
		// Saved for PauseWinFbMenuTween, which applies them once the slide-in ends.
		_unlockNextLevel = unlockNextLevel;
		_levelTimeString = levelTimeString;
		_currentBestTime = currentBestTime;
		isMenuCurrentlyHidingShowing = true;
		if (shouldShowFbLikePopup) {
			// The popup dips 30 units below centre in 0.5 s and settles at centre in 0.2 s;
			// fbPopupTween then shows the like view.
			Timeline.createSequence()
					.push(Tween.to(fbPopupPosition, Vector2Accessor.POSITION_Y, 0.5f).ease(Sine.INOUT).target((camHeight - fbPopupHeight)/2 - 30))
					.push(Tween.to(fbPopupPosition, Vector2Accessor.POSITION_Y, 0.2f).ease(Sine.INOUT).target((camHeight - fbPopupHeight)/2)).start(Labyrinth.tweenManager).setCallback(fbPopupTween);
		} else {
			// The flag is stored on the shared callback object before the timeline starts, so the
			// callback reads this call's value.
			pauseWinMenuTween.isSkipClicked = isSkipClicked;
			Timeline
					.createSequence()
					.push(Tween.to(pauseWinMenuPosition, Vector2Accessor.POSITION_Y, 0.5f).ease(Sine.INOUT).target((camHeight - pauseWinBgHeight)/2 - 30))
					.push(Tween.to(pauseWinMenuPosition, Vector2Accessor.POSITION_Y, 0.2f).ease(Sine.INOUT)
							.target((camHeight - pauseWinBgHeight)/2)).start(Labyrinth.tweenManager)
					.setCallback(pauseWinMenuTween);

			// The leaderboards panel slides in from the left to x 0 over 0.7 s, alongside the
			// pause panel.
			Tween.to(leaderboardsMenuPosition, Vector2Accessor.POSITION_X, 0.7f)
					.target(0)
					.start(Labyrinth.tweenManager);
		}
		
		// After a skip the screen is already dimmed from when the popup opened, so the fade starts
		// only otherwise.
		if (!isSkipClicked) {
			Tween.to(pauseWinTransparency, Vector2Accessor.POSITION_X, 0.7f)
			.target(0.5f).start(Labyrinth.tweenManager);
		}
		
	}
	
	/**
	 * One callback instance serves the pause and completion panel and the other serves the popup;
	 * isFbOfferPopup picks the branch.
	 */
	private PauseWinFbMenuTween pauseWinMenuTween = new PauseWinFbMenuTween(false);
	private PauseWinFbMenuTween fbPopupTween = new PauseWinFbMenuTween(true);

	/**
	 * Reverses the open animation. The panel dips 30 below centre and then rises to camHeight, the
	 * leaderboards panel returns to its start x, and the dimming fades out; hidePauseWinMenuTween
	 * then resumes or restarts. No animation starts while another is in progress.
	 */
	private void hidePauseMenu(int _hidePauseMenuType) {
		hidePauseMenuType = _hidePauseMenuType;
		if (!isMenuCurrentlyHidingShowing) {
			isMenuCurrentlyHidingShowing = true;
			// Ads are turned off as the panel leaves.
			game.requestHandler.showAds(false);
			Timeline.createSequence()
					.push(Tween.to(pauseWinMenuPosition, Vector2Accessor.POSITION_Y, 0.1f)
							.ease(Sine.INOUT).target((camHeight - pauseWinBgHeight)/2 - 30))
					.push(Tween.to(pauseWinMenuPosition, Vector2Accessor.POSITION_Y, 0.3f)
							.ease(Sine.INOUT).target((camHeight))).start(Labyrinth.tweenManager).setCallback(hidePauseWinMenuTween);

			Tween.to(leaderboardsMenuPosition, Vector2Accessor.POSITION_X, 0.4f)
					.target(leaderboardsMenuPositionStartX).start(Labyrinth.tweenManager);
			
			Tween.to(pauseWinTransparency, Vector2Accessor.POSITION_X, 0.7f)
					.target(0f).start(Labyrinth.tweenManager);
		}
	}

	/**
	 * Puts every animated position back at its hidden start so the next open animation runs from
	 * scratch, and clears isGameStarted. It sets game.levelNumber before model.startLevel, then
	 * loads the new level's art and renderer.
	 */
	private void startLevel(short levelNumber) {
		pauseIconPosition.x = (camWidth - pauseIconWidth) / 2;
		pauseIconPosition.y = camHeight;
		pauseIcon.setX(pauseIconPosition.x);
		pauseIcon.setY(pauseIconPosition.y);

		pauseWinMenuPosition.y = pauseWinBgHeight;
		pauseWinGroup.setY(pauseWinMenuPosition.y);

		pauseWinTransparency.x = 0;
		pauseWinTransparency.y = 0;

		leaderboardsMenuPosition.x = leaderboardsMenuPositionStartX;
		leaderboardsGroup.setX(leaderboardsMenuPosition.x);
		
		isGameStarted = false;

		game.levelNumber = levelNumber;
		model.startLevel(levelNumber);

		levelTime = 0;

		ArtManager.loadLevelResources(model);
		renderer.dispose();
		renderer = new GameRenderer(model, game, null);
		
		game.requestHandler.showLevelStartToast();
	}

	/**
	 * Runs when the countdown has hidden the pause icon, and sets RUNNING unless a pause or the
	 * goal changed the state during the slide.
	 */
	private TweenCallback hideBeforePausedIconTween = new TweenCallback() {
		@Override
		public void onEvent(int type, BaseTween<?> source) {
			if (model.gameState.state == GameState.BEFORE_PAUSED) {
				model.gameState.state = GameState.RUNNING;
				if (renderer != null) {
					renderer.rotateBall = true;
				}
			}
		}
	};
	
	/**
	 * Ends the tap-triggered hide. The state check keeps a pause started during the 0.4 s slide
	 * from being turned back into RUNNING.
	 */
	private TweenCallback beforePausedTouchDownTween = new TweenCallback() {
		@Override
		public void onEvent(int type, BaseTween<?> source) {
			isBeforePausedIconTweening = false;
			if (model.gameState.state == GameState.BEFORE_PAUSED) {
				model.gameState.state = GameState.RUNNING;
				renderer.rotateBall = true;
			}
		}
	};
	
	/**
	 * Ends the show slide, so another tap can start the hide.
	 */
	private TweenCallback runningTouchDownTween = new TweenCallback() {
		@Override
		public void onEvent(int type, BaseTween<?> source) {
			isBeforePausedIconTweening = false;
		}
	};

	/**
	 * Ends the hide slide started by pauseCompleteGame. By then the state is PAUSED or
	 * LEVEL_COMPLETE unless it changed in between, so it normally does nothing.
	 */
	private TweenCallback hidePauseIconTween = new TweenCallback() {
		@Override
		public void onEvent(int type, BaseTween<?> source) {
			if (model.gameState.state == GameState.BEFORE_PAUSED) {
				model.gameState.state = GameState.RUNNING;
				renderer.rotateBall = true;
			}
		}
	};

	/**
	 * Runs once the panel has left the screen. Type 0 resumes and adds the pause length to
	 * totalPauseTime: a pause from 20000 ms to 26000 ms adds 6000. Type 1 restarts the level and
	 * clears isGameStarted, so the next tap starts the clock again.
	 */
	private TweenCallback hidePauseWinMenuTween = new TweenCallback() {
		@Override
		public void onEvent(int type, BaseTween<?> source) {
			isMenuCurrentlyHidingShowing = false;
			if (hidePauseMenuType == 0) {
				model.gameState.state = GameState.RUNNING;
				if (renderer != null) {
					renderer.rotateBall = true;
				}

				if (model.gameState.wasPauseStartedDuringGame) {
					model.gameState.totalPauseTime += 
						TimeUtils.millis() - model.gameState.pauseStartTime;
				}
			} else if (hidePauseMenuType == 1) {
				model.restartGame();

				if (renderer != null) {
					renderer.rotateBall = true;
				}
				isGameStarted = false;
				
				game.requestHandler.showLevelStartToast();
			}
		}
	};
	
	/**
	 * A click on the left half of the switch selects GLOBAL and a click on the right half selects
	 * SOCIAL. x is local to the button, so with its 214-unit width the split is at 107. Clicking
	 * the half already selected does nothing.
	 */
	class SwitchLeaderboardListener extends ClickListener {
		private LeaderboardType state = LeaderboardType.GLOBAL;
		@Override
		public void clicked(InputEvent event, float x, float y) {
			if (state == LeaderboardType.GLOBAL) {
				if (x > switchLeaderboardBtn.getWidth()/2) {
					state = LeaderboardType.SOCIAL;
					switchLeaderboardBtn.setDrawable(switch2Region);
					showLeaderboard(LeaderboardType.SOCIAL);
					game.btnClick();
				}
			} else {
				if (x < switchLeaderboardBtn.getWidth()/2) {
					state = LeaderboardType.GLOBAL;
					switchLeaderboardBtn.setDrawable(switch1Region);
					showLeaderboard(LeaderboardType.GLOBAL);
					game.btnClick();
				}
			}
			super.clicked(event, x, y);
		}
		
		/**
		 * Called by pauseCompleteGame so each panel opens on GLOBAL.
		 */
		public void reset() {
			state = LeaderboardType.GLOBAL;
			switchLeaderboardBtn.setDrawable(switch1Region);
		}
	}

	/**
	 * Fired when a slide-in ends. The popup instance shows the like view. The panel instance
	 * clears the busy flag, shows an interstitial when one is due, and loads the leaderboard for
	 * signed-in players.
	 */
	private class PauseWinFbMenuTween implements TweenCallback {
		public boolean isSkipClicked = false;
		public boolean isFbOfferPopup = false;

		public PauseWinFbMenuTween(boolean isFbOfferPopup) {
			this.isFbOfferPopup = isFbOfferPopup;
		}
		
		@Override
		public void onEvent(int _type, BaseTween<?> source) {
			if (isFbOfferPopup) {
				game.requestHandler.showHideLikeView(true);
			} else {
				isMenuCurrentlyHidingShowing = false;
				if (AdSettings.getInstance().shouldShowInterstitialAd()) {
					game.requestHandler.showFullScreenAdd(false);
				}
				if (game.gameSettings.isGPSignedIn) {
					showLeaderboard(switchLeaderboardListener.state);
				}
			}

			// Results are saved only after a completion, and only from the popup instance or a
			// panel opened without a skip, so a run that passed through the popup saves once. A
			// first completion saves the time and, unless the user is premium, unlocks the next
			// level. A record updates the time, and either case unlocks achievements.
			if (pauseCompleteGameType == 1 && (!isSkipClicked || isFbOfferPopup)) {
				if (_unlockNextLevel) {
					LevelDataManager.getInstance().updateBestTimeAndStars(
							model.game.levelNumber, _levelTimeString);

					if (!game.gameSettings.isPremiumUser) {
						LevelDataManager.getInstance().unlockNextLevel(
								model.game.levelNumber);
					}
				} else if (model.isRecord) {
					LevelDataManager.getInstance().updateBestTimeAndStars(
							model.game.levelNumber, _levelTimeString);
				}

				if (_currentBestTime.equals("-1") || model.isRecord) {
					game.requestHandler.gpUnlockAchievements();
				}
			}
		}
	}

 }
