/*
 * Runs the game's menu screen: a horizontally scrolling grid of level tiles, a settings panel and
 * a store panel, each held in its own scene2d Group on one Stage and switched by setActive. Each
 * panel is built the first time it is shown and afterwards only made visible again; resize, hide
 * and updatePremiumUI drop groups so that the next setActive builds them anew. Every frame, update
 * advances the stage, snaps the level list to a page once a touch is released, and moves the
 * calibration dot from accelerometer readings. When a level tile or the back key sets
 * startGameLoop, update waits for ArtManager's loader to finish before it switches to a new
 * GameLoop. Google Play results arrive through the GPListener methods and toggle the sign-in and
 * games icons, while a dimming overlay's alpha is tweened through bgOpacity and applied in draw.
 */
package com.pelvidor.labyrinth.screens;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenAccessor;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.pelvidor.labyrinth.ArtManager;
import com.pelvidor.labyrinth.Labyrinth;
import com.pelvidor.labyrinth.ScreenAdapter;
import com.pelvidor.labyrinth.Vector2Accessor;
import com.pelvidor.labyrinth.callbacks.GPListener;
import com.pelvidor.labyrinth.callbacks.GooglePlaySignedInListener;
import com.pelvidor.labyrinth.callbacks.GooglePlaySignedOutListener;
import com.pelvidor.labyrinth.config.Config;
import com.pelvidor.labyrinth.datamanagers.LevelDataEntity;
import com.pelvidor.labyrinth.datamanagers.LevelDataManager;
import com.pelvidor.labyrinth.settings.AdSettings;

/**
 * Serves as the screen and also as the second processor in the multiplexer, behind the stage, so
 * keyDown only sees keys the stage did not handle. The GPListener methods are the entry point for
 * sign-in results.
 */
public class MainScreen extends ScreenAdapter implements  InputProcessor, GPListener {
	
	/**
	 * Cleared and refilled on every setActive call that does not take the fast path, so the stage
	 * and this class are never registered twice.
	 */
	private InputMultiplexer multiplexer = new InputMultiplexer();	
	private Table levelsTable, container;
	/**
	 * Most of these images are created inside the load methods and are replaced whenever a panel
	 * is rebuilt. backIcon1 and backIcon2 come from initialize instead.
	 */
	private Image unLockedLevel, lockedLevel, mainBg, labyrinthText,
			   settingsIcon, settingsIconBg, starIcon, starIconBg, purchaseIconNormal, purchaseIcon, 
			   purchaseIconClicked, purchaseIconBg, settingsIconNormal,
			   settingsIconClicked, gpSignInImg, starIconNormal, starIconClicked,backIcon1,backIcon2,
			   soundIconBg, soundIcon, vibrateIconBg, vibrateIcon, settingsText, 
			   resetBtnText, resetBtnBg, calibrateBtnText, calibrateBtnBg, transparentBlack,
			   calibrateIcon, calibrateIndex, gpGamesImg,gpLeaderboardsImg,gpAchievementsImg,
			   gpGamesImgWhite, gpSignoutImg, getNowBtn, thanksText, storeText, storeTextPart;

		
	private ScrollPane scroll;
	/**
	 * Set from LevelDataManager at the start of every renderLevels call, so tiles always reflect
	 * the manager's current list.
	 */
	public Array<LevelDataEntity> levels = null;
	
	/**
	 * The panel shown now. It is null before the first setActive and after hide, and resize treats
	 * null as the signal to rebuild the stage.
	 */
	private Screens screen = null;
	private StageEx ui;
	private OrthographicCamera guiCam;
	/**
	 * Ratio of the real screen's aspect to 5:3. Widths are divided by it so images keep their
	 * proportions. Example: on a 1920x1080 screen, 1.778 / 1.667 = 1.067, so an 85-unit tile width
	 * becomes about 79.7.
	 */
	private float currentDisplayAspectDelta;
	/**
	 * Only x is used. It holds the overlay alpha, which Vector2Accessor tweens between 0 and 0.7,
	 * and draw copies it onto transparentBlack every frame.
	 */
	private final Vector2 bgOpacity = new Vector2(); 

	private Group settingsScreenGroup, settingsGroup, soundGroup, calibrateGroup, calibrateBtnGroup, resetBtnGroup,
				  vibrateGroup, mainScreenGroup, starGroup, purchaseGroup, gpGamesGroup,storeScreenGroup;

	private TextureRegionDrawable gpSignInImgNormal, gpSignInImgClicked, gpGamesImgTexture, gpGamesImgTextureWhite;
	/**
	 * Sizes in camera units. Widths are divided by currentDisplayAspectDelta wherever they are
	 * applied.
	 */
	private float gpSignInImgWidth = 55f, gpSignInImgHeight = 55f, gpGamesImgWidth = 55f, gpGamesImgHeight = 55f;
	private TextureRegionDrawable mainScreenBtn = new TextureRegionDrawable(ArtManager.mainScreenUI.findRegion("mainscr_btn"));
	private TextureRegionDrawable mainScreenBtnClicked = new TextureRegionDrawable(ArtManager.mainScreenUI.findRegion("mainscr_btn_clicked"));

	
		
	private float settingsIconWidth = 44f, settingsIconHeight = 43.2f, starIconWidth = 44.8f, starIconHeight = 42.4f, 
			      purchaseIconWidth = 52.8f, purchaseIconHeight = 44f;
	
	private TextureRegionDrawable soundButtonEnabled = new TextureRegionDrawable(ArtManager.mainScreenUI.findRegion("sound_enabled"));
	private TextureRegionDrawable soundButtonDisabled = new TextureRegionDrawable(ArtManager.mainScreenUI.findRegion("sound_disabled"));
	
	private TextureRegionDrawable vibrateButtonEnabled = new TextureRegionDrawable(ArtManager.mainScreenUI.findRegion("vibrate_enabled"));
	private TextureRegionDrawable vibrateButtonDisabled = new TextureRegionDrawable(ArtManager.mainScreenUI.findRegion("vibrate_disabled"));
	
	private float soundVibrateBgWidth = 100f, soundVibrateBgHeight = 88.823524f,
			      soundIconWidth = 49.2f, soundIconHeight = 37.2f,
			      vibrateIconEnabledWidth = 53.6f, vibrateIconEnabledHeight = 38f,
			      vibrateIconDisabledWidth = 53.2f, vibrateIconDisabledHeight = 44f,
			      calibrateResetBgWidth = 140f, calibrateResetBgHeight = 77f,
			      
			      calibrateBtnTextWidth = 101.6f, calibrateBtnTextHeight = 18f,
			      resetBtnTextWidth = 56.8f, resetBtnTextHeight = 17.6f,
			      levelIconSize = 85, labyrinthTextWidth = 291f, labyrinthTextHeight = 32f,
			      settingsTextWidth = 160.8f, settingsTextHeight = 31.6f;
			      
	private float storeTextWidth = 101.2f, storeTextHeight = 27.2f, thanksTextWidth = 256f, thanksTextHeight = 54f,
				storeTextPartWidth = 310f, storeTextPartHeight = 214.8f, getNowBtnSize = 179.2f;
	
	private float backIconWidth = 64.5f, backIconHeight = 57f, 
			      soundVibrateIconWidth = 100f, soundVibrateIconHeight = 88.823524f,
			      starWidth = 18.823528f, starHeight = 18.823528f,
			      calibrateResetWidth = 140f, calibrateResetHeight = 77f,
			      calibrateIconSize = 200f, calibrateIndexSize = 64.8f;
	
	private float bottomIconWidth = 91.6f, bottomIconHeight = 69.2f;
	/**
	 * Digit regions indexed by their numeric value, so numbers[7] draws a 7. The array is filled
	 * in mainScreenLoad before renderLevels reads it.
	 */
	private TextureAtlas.AtlasRegion[] numbers = new TextureAtlas.AtlasRegion[10];
	private Labyrinth game;
	/**
	 * Scroll offsets of the level pages. The array stays empty until setPageCoordinates runs,
	 * which happens at the end of mainScreenLoad.
	 */
	private int[] pageCoordinates = new int[0];
	/**
	 * currentPage indexes pageCoordinates. minFingerDist is the drag distance, in units, needed
	 * away from the current page before a release moves to another page.
	 */
	private short currentPage = 0, minFingerDist = 90;
	/**
	 * Polled by update on every frame until the loader reports done. Once set, it stays set until
	 * the game screen starts.
	 */
	private boolean startGameLoop = false;
	/**
	 * isBackToGame makes the back key on a non-main panel resume the game instead of returning to
	 * the level list. isGpGamesMenuOpened tracks whether the games overlay is showing.
	 */
	public boolean isBackToGame = false, isGpGamesMenuOpened = false;
	/**
	 * Tolerance used when a release lands past the neighbouring page: anything beyond it by at
	 * least this amount skips two pages.
	 */
	private float minDist;

	enum Screens{
		MAIN, SETTINGS, STORE
	}
	/**
	 * Lets the tween engine read and write a ScrollPane's horizontal scroll. POSITION_X is the
	 * only tween type it accepts.
	 */
	private class ScrollAccessor implements TweenAccessor<ScrollPane> {

		public static final int POSITION_X = 1;

		@Override
		public int getValues(ScrollPane target, int tweenType, float[] returnValues) {
			// Returns the number of values written, which is always 1 for POSITION_X.
			switch (tweenType) {
			case POSITION_X:
				returnValues[0] = target.getScrollX();
				return 1;
			default:
				// Reached only for an unknown tween type. When assertions are disabled, it returns
				// -1.
				assert false;
				return -1;
			}

		}

		@Override
		public void setValues(ScrollPane target, int tweenType,
				float[] newValues) {
			switch (tweenType) {
			case POSITION_X:
				target.setScrollX(newValues[0]);
				break;
			default:
				assert false;
			}
		}

	}
	
	/**
	 * The accessor is registered for the ScrollPane class as a whole before any tween is started.
	 * No panel is built here; the first setActive call loads one.
	 */
	public MainScreen(Labyrinth game)
	{
		this.game = game;
		Tween.registerAccessor(ScrollPane.class, new ScrollAccessor());
		initialize();
	}
	/**
	 * Rebuilds both rows of tiles from the current level data. The table is cleared first, so
	 * repeated calls do not stack tiles. This method needs levelsTable from setUpScrolling, and
	 * the tile and digit images from mainScreenLoad.
	 */
	public void renderLevels()
	{
		this.levels = LevelDataManager.getInstance().levels;
        levelsTable.clear();
        for (short row = 0; row < 2; row++)
        {
        	// The list holds two spare entries past the last level, so half of it minus one is a
        	// row. Example: 66 entries give 32 tiles per row, levels 1 to 64 in all. With fewer than
        	// 4 entries the count is zero or negative, and no tiles are added.
        	int rowLength = (levels.size/2) - 1;
        	for (short i = 0; i < rowLength; i++)
        	{
        		// Levels are laid out in blocks of 8: row 0 holds four numbers per block and row 1
        		// the next four. Example: i=5, row=1 gives 5/4*8 + 4 + 5%4 + 1 = 8+4+1+1 = 14.
        		final int levelNumber = i / 4 * 8 + row * 4 + i % 4 + 1;
        		final LevelDataEntity currentLevel = levels.get(levelNumber - 1);
        		
        		Image imageBg;
        		// The locked or unlocked image here is only a template; its drawable is copied
        		// into a new Image for each tile.
        		if (currentLevel.isLocked){
        			imageBg = lockedLevel;
        		}
        		else
        		{
        			imageBg = unLockedLevel;
        		}
        		final Group levelImage = new Group();
        		
        		final Image bg = new Image(imageBg.getDrawable());
        		bg.setSize(levelIconSize / currentDisplayAspectDelta, levelIconSize);
        		levelImage.addActor(bg);
        		
        	    // One image is made per decimal digit, and each character's numeric value picks
        	    // the matching region.
        	    char[] digits = Integer.toString(levelNumber).toCharArray();
        	    int overallNumberWidth = 0;
        	    Image[] digitImages = new Image[digits.length];
        	    for (int k = 0; k < digits.length; k++)
        	    {
        	    	Image digitImage = new Image(numbers[Character.getNumericValue(digits[k])]);
        	    	// Each digit is 15 units tall, and its width follows the region's own shape
        	    	// before the aspect correction. Example: a 20x30 region becomes 10 wide,
        	    	// divided by the delta.
        	    	digitImage.setSize(15 * (digitImage.getWidth() / digitImage.getHeight()) / currentDisplayAspectDelta, 15);
        	    	// Unlocked tiles with a bestTime other than "-1" also show stars at y 14, so
        	    	// their number sits 6 units above center. Other tiles sit only 1.8 units above
        	    	// center.
        	    	if (!currentLevel.isLocked && !currentLevel.bestTime.equals("-1"))
        	    		digitImage.setY((bg.getHeight() / 2) - digitImage.getHeight() / 2 + 6);
        	    	else
        	    		digitImage.setY((bg.getHeight() / 2) - digitImage.getHeight() / 2 + 1.8f);
        	    	digitImages[k] = digitImage;
        	    	overallNumberWidth += digitImage.getWidth();
        	    	// Only unlocked tiles get the tint; locked tiles keep the region's own
        	    	// colours.
        	    	if (!currentLevel.isLocked)
        	    		digitImages[k].setColor(169f/255f, 66f/255f, 22f/255f, 1);
        	    }
        	    float distanceBetweenDigits = 5f;
        	    // The total width includes a 5-unit gap between each pair of digits, and it is
        	    // used to center the whole number on the tile.
        	    overallNumberWidth += (digits.length - 1) * distanceBetweenDigits; 
        	    // delta collects the widths of the digits already placed. It starts at -1 for
        	    // numbers with several digits. Example: two 10-wide digits on an 80-wide tile give
        	    // a total of 25, so the digits start at x 26.5 and 41.5.
        	    float delta = -1;
        	    if (digits.length == 1)
        	    	delta = 0;
        	    for (int k = 0; k < digitImages.length; k++)
        	    {
        	    	digitImages[k].setX(((bg.getWidth() - overallNumberWidth) / 2) + delta + k*distanceBetweenDigits);
        	    	levelImage.addActor(digitImages[k]);
        	    	delta += digitImages[k].getWidth();
        	    }
        	    // Draws three stars, and the first numberOfStars of them use the active region.
        	    if (!currentLevel.isLocked && !currentLevel.bestTime.equals("-1"))
        	    	for (int l = 0; l < 3; l++){
        	    		Image starIcon;
        	    		if (currentLevel.numberOfStars >= (l + 1))
        	    			starIcon = new Image(ArtManager.mainScreenUI.findRegion("star_active"));
        	    		else
        	    			starIcon = new Image(ArtManager.mainScreenUI.findRegion("star_gray"));
        	    		starIcon.setSize(starWidth / currentDisplayAspectDelta, starHeight);
        	    		// (l - 1) * 22 puts the three stars at -22, 0 and +22 from the tile's
        	    		// center.
        	    		starIcon.setPosition(bg.getWidth() / 2 - starIcon.getWidth() / 2 + (l - 1) * 22f, 14);
        	    		levelImage.addActor(starIcon);
        	    	}
        		
        		// On unlocked tiles, pressing moves every child down 3 units and releasing moves
        		// them back up, which shows the press. Locked tiles do not move.
        		levelImage.addListener(new ClickListener(){
        			@Override
        			public boolean touchDown (InputEvent event, float x, float y,
        					int pointer, int button) {
        				if (!currentLevel.isLocked)
        				{
        					// The items array can be longer than the child count, and its unused
        					// slots are null, so those slots are skipped.
        					for (Actor actor: levelImage.getChildren().items){
		        				if (actor != null)
		        					actor.translate(0f, -3);
	        				}
        					return super.touchDown(event,x,y,pointer,button);
        				} 
        				else
        				{
        					return super.touchDown(event,x,y,pointer,button);
        				}
        			}
                    public void touchUp(InputEvent event, float x, float y,int pointer,int button)
                    {
                    	if (!currentLevel.isLocked)
        				{
        					for (Actor actor: levelImage.getChildren().items){
		        				if (actor != null)
		        					actor.translate(0f,3);
	        				}
        					super.touchUp(event,x,y,pointer,button);
        				} 
        				else
        				{
        					super.touchUp(event,x,y,pointer,button);
        				}
                    }
        			// Only unlocked tiles start a level. The level number is stored on game, and
        			// the switch happens later in update, once ArtManager's loader is done.
        			public void clicked(InputEvent event, float x, float y) {
        				if (currentLevel.isLocked){
							game.requestHandler.showLevelLockedToast();
						} else {
	        				game.btnClick();
							game.levelNumber = levelNumber;
							startGameLoop = true;
						}
        				
        			};
        			
                });

        		// Tiles are grouped in fours. The first tile gets a 203-unit left pad, the last
        		// tile of a block (i % 4 == 3) a 145-unit right pad, and the row's final tile a
        		// 203-unit right pad. One block spans 4*76 + 3*36 + 145 = 557 units.
        		if (i == 0)
        			levelsTable.add(levelImage).width(76f).height(76f).padLeft(203f).padRight(36f).padTop(20f);
        		else {
	        		if (i % 4 == 3)
		        		if (i == rowLength - 1)
		        			levelsTable.add(levelImage).width(76f).height(76f).padRight(203f).padTop(20f);
		        		else 
		        			levelsTable.add(levelImage).width(76f).height(76f).padRight(145f).padTop(20f);
		        	else
		        		levelsTable.add(levelImage).width(76f).height(76f).padRight(36f).padTop(20f);
        		}
        			
        	}
        	// Ends row 0 so that row 1 lines up beneath it in the same columns.
        	levelsTable.row();
        }
	        	    
	}
	/**
	 * Creates the list area 110 units above the bottom edge and 190 units shorter than the view,
	 * which leaves space for the bottom buttons and the title. Only horizontal scrolling is
	 * enabled. This method needs mainScreenGroup to exist and must run before renderLevels.
	 */
	private void setUpScrolling()
	{
		container = new Table();
		container.setX(0);
		container.setY(110);
		container.setWidth(guiCam.viewportWidth);
		container.setHeight(guiCam.viewportHeight - 190);
		levelsTable = new Table();
		levelsTable.setWidth(guiCam.viewportWidth);
		mainScreenGroup.addActor(container);
		scroll = new ScrollPane(levelsTable);
		// Sets the overscroll distance to 160 and the overscroll speeds, which control how far and
		// how fast the list springs back past either end.
		scroll.setupOverscroll(160, 800, 100);
		scroll.setScrollingDisabled(false, true);
		container.add(scroll).expand().fill();
		levelsTable.setY(0);
	}
	@Override
	public void resume() {
		
	}
	/**
	 * Creates a new camera and stage and adds the background image and both back icons. The
	 * stage's old actors are not carried over, so callers reset the group fields after calling
	 * this.
	 */
	private void initialize(){
		guiCam = new OrthographicCamera(Config.displayWidth, Config.displayHeight);
		// Centering the camera on half the viewport makes (0, 0) the bottom-left corner of the
		// layout.
		guiCam.position.set(guiCam.viewportWidth / 2, guiCam.viewportHeight / 2, 0);
		ui = new StageEx(guiCam.viewportWidth, guiCam.viewportHeight, false);
		ui.setCamera(guiCam);
		mainBg = new Image(ArtManager.mainScreenUI.findRegion("bg"));
		mainBg.setWidth(guiCam.viewportWidth);
		mainBg.setHeight(guiCam.viewportHeight);
		mainBg.setX(0);
		mainBg.setY(0);
		ui.addActor(mainBg);

	    currentDisplayAspectDelta = ((float)Gdx.graphics.getWidth() / (float)Gdx.graphics.getHeight()) / (5f/3f);

		TextureAtlas.AtlasRegion backRegion = ArtManager.mainScreenUI.findRegion("back");
		backIcon1 = new Image(backRegion);
		backIcon1.setSize(backIconWidth / currentDisplayAspectDelta, backIconHeight);
		// Centers the icon vertically in the bottom 20% of the view, then lowers it by 2 units.
		// backIcon2 uses the same placement, written differently.
		backIcon1.setPosition(30.0f, (guiCam.viewportHeight * 0.2f - backIconHeight) / 2 - 2f);
		backIcon1.addListener(new ClickListener(){
			
			public void clicked(InputEvent event, float x, float y) {
				game.btnClick();
				// Both back icons return to the level list, and the settings panel and the store
				// panel use them.
				setActive(Screens.MAIN); 
			}
		});
		
		backIcon2 = new Image(backRegion);
		backIcon2.setSize(backIconWidth / currentDisplayAspectDelta,backIconHeight);
		backIcon2.setPosition(30.0f, guiCam.viewportHeight * 0.2f / 2 - backIconHeight / 2 - 2f);
		backIcon2.addListener(new ClickListener(){
			
			public void clicked(InputEvent event, float x, float y) {
				game.btnClick();
				setActive(Screens.MAIN); 
			}
		});
	}
	@Override
	public void resize(int width, int height) {
		// Only landscape sizes are handled, and portrait calls do nothing. The stage is rebuilt
		// only when screen is null. Otherwise only the ratio is recomputed, and existing actors
		// keep the sizes they were built with.
		if (width >= height)
		{
			currentDisplayAspectDelta = ((float)Gdx.graphics.getWidth() / (float)Gdx.graphics.getHeight()) / (5f/3f);
			if (screen == null)
			{
				ui.dispose();
				initialize();
				// The groups are nulled because their actors belonged to the disposed stage, so
				// setActive(MAIN) below loads the main panel afresh.
				mainScreenGroup = storeScreenGroup = settingsScreenGroup = null;
				setActive(Screens.MAIN);
			}
			super.resize(width, height);
		}
	}

	public void setActive(Screens newScreen)
	{
		// Fast path: when the main panel is already shown, it is only made visible again. Input,
		// ads and the other groups are left untouched.
		if (screen == Screens.MAIN && 
			newScreen == Screens.MAIN &&
			mainScreenGroup != null)
			mainScreenGroup.setVisible(true);
		else{
			if (mainScreenGroup!=null)mainScreenGroup.setVisible(false);
			if (storeScreenGroup!=null)storeScreenGroup.setVisible(false);
			if (settingsScreenGroup!=null)settingsScreenGroup.setVisible(false);
			// Ads and the like view are hidden on every real panel switch.
			game.requestHandler.showAds(false);
			game.requestHandler.showHideLikeView(false);
			// Each pass puts ui and this in the multiplexer afresh. Because ui comes first, stage
			// actors see input before keyDown here.
			multiplexer.clear();
			multiplexer.addProcessor(ui);
			multiplexer.addProcessor(this);
			Gdx.input.setCatchBackKey(true);
			Gdx.input.setInputProcessor(multiplexer);
			
			if (newScreen == Screens.MAIN)
			{
				// The main panel is built when its group is missing. When the group exists and the
				// user returns from another panel, the tiles are rebuilt to pick up changed level
				// data.
				if (newScreen == Screens.MAIN &&
					(screen != Screens.MAIN || mainScreenGroup == null))
					if (mainScreenGroup != null)
					{
						mainScreenGroup.setVisible(true);
						if (screen != Screens.MAIN)
							renderLevels();
					}
					else
					{
						mainScreenLoad();
					}
			} 
			else if (newScreen == Screens.SETTINGS && screen != Screens.SETTINGS)
			{
				if (settingsScreenGroup != null)
				{
					settingsScreenGroup.setVisible(true);
				}
				else
				{
					settingsScreenLoad();
				}
			}
			else if (newScreen == Screens.STORE && (screen != Screens.STORE || storeScreenGroup == null))
			{
				if (storeScreenGroup != null)
				{
					storeScreenGroup.setVisible(true);
				}
				else
				{
					storeScreenLoad();
				}
			}
				
			// screen is updated only after the branches above, so they can compare against the
			// previous panel.
			screen = newScreen;
			// This makes the game show this screen when setActive is called from elsewhere in the
			// program.
			if (game.getScreen() != this) 
				game.setScreen(this);
			if (AdSettings.getInstance().shouldShowInterstitialAd())
			 this.game.requestHandler.showFullScreenAdd(false);
			// The game screen's renderer reference is cleared on every switch to a menu panel.
			if (game.gameScreen != null)
				((GameLoop)game.gameScreen).renderer = null;
		}
	}
	/**
	 * Builds eight page offsets in steps of 558: 0, 558, ... 3906.
	 */
	public void setPageCoordinates()
	{
		pageCoordinates = new int[8];
		for (int i = 0; i < pageCoordinates.length; i++)
		{
			pageCoordinates[i] = i * 558;
		}
	}
	@Override
	public void update(float delta) {
		// Starting a level waits for ArtManager.manager.update() to return true. The flag is
		// cleared and GameLoop is created only after that, so a click during loading is deferred,
		// not lost.
		if (startGameLoop)
			if (ArtManager.manager.update())
			{
				ArtManager.doneGameResourcesLoading();
				startGameLoop = false;
				game.gameScreen = new GameLoop(game);
				game.setScreen(game.gameScreen);
			}
		guiCam.update();
		ui.act(Gdx.graphics.getDeltaTime());
		// Only the main and settings panels need per-frame work; the store panel has none.
		if (screen == Screens.MAIN)
			updateMainScreen(); 
		else if	(screen == Screens.SETTINGS)
			updateSettingsScreen();
	}	
	
	/**
	 * Converts the device tilt, taken relative to the stored zero, into an offset of the dot
	 * inside the calibration icon. The accelerometer's Y axis drives screen x and its negated X
	 * axis drives screen y, the same mapping the calibrate button stores.
	 */
	public void updateSettingsScreen()
	{
		float ax = Gdx.input.getAccelerometerY() - game.userSettings.accelZeroX;
		float ay = -Gdx.input.getAccelerometerX() - game.userSettings.accelZeroY;
		float maxAccel = 9.8f;
		float x = calibrateIconSize * ax / (2 * maxAccel * currentDisplayAspectDelta);
		// A reading of 9.8 moves the dot half the icon's 200-unit size. Example: ay = 4.9 gives y
		// = 200 * 4.9 / 19.6 = 50.
		float y = calibrateIconSize * ay / (2 * maxAccel);
		calibrateIndex.setPosition(-calibrateIndex.getWidth()/2 + x, -calibrateIndex.getHeight()/2  + y);
		
	}
	public void updateMainScreen()
	{
		// After a touch is released, snap the level list to a page
		if (ui.isTouchUp)
		{
			// The flag is consumed here so that each release snaps only once.
			ui.isTouchUp = false;
	   	 	// A positive x means the list is pulled past its start, and ScrollPane's own
	   	 	// overscroll handles that case.
	   	 	if (levelsTable.getX() > 0)
	   	 		return;
	   	 	// Distance the list has moved away from the current page's offset; a positive value
	   	 	// means it moved toward later pages.
	   	 	float dx = Math.abs(levelsTable.getX()) - pageCoordinates[currentPage];
	   	 	if (dx != 0)
	   	 	{
	   	 		scroll.setVelocityX(0);
	   	 		// Smaller moves keep the same page, and the tween below snaps back to it. Example:
	   	 		// on page 1 (558), a release at 600 gives dx = 42 < 90 and returns to 558, while a
	   	 		// release at 700 advances to page 2.
	   	 		if (Math.abs(dx) >= minFingerDist)
	   	 		{
   	 				minDist = 16f;
   	 				if (dx > 0)
   	 					if (currentPage == pageCoordinates.length - 1)
   	 						return;
   	 					else 
   	 					if (Math.abs(levelsTable.getX()) < pageCoordinates[currentPage + 1] || 
   	 					    Math.abs(levelsTable.getX()) - pageCoordinates[currentPage + 1] < minDist)
   	 						currentPage++;
   	 					else
   	 						currentPage += 2;
   	 				else 
   	 					if (Math.abs(levelsTable.getX()) > pageCoordinates[currentPage - 1] ||
   	 						pageCoordinates[currentPage - 1] - Math.abs(levelsTable.getX()) < minDist)
   	 						currentPage--;
   	 					else
   	 						currentPage -= 2;
   	 				// These checks keep the page index within the eight offsets after a two-page
   	 				// jump.
   	 				if (currentPage >= pageCoordinates.length)
   	 					currentPage = (short)(pageCoordinates.length - 1);
   	 				if (currentPage < 0)
   	 					currentPage = 0;
	   	 		}
	        		// This tweens ScrollPane X via ScrollAccessor to the
	        		// chosen page boundary over 0.15 s.
	        		Tween.to(scroll, ScrollAccessor.POSITION_X, 0.15f).target(pageCoordinates[currentPage])
	        			 .start(Labyrinth.tweenManager);
	   	 	}
		}
	   	 
	}
	/**
	 * Applies the tweened alpha to the overlay before drawing. bgOpacity starts at 0, so the
	 * overlay stays invisible until the games menu opens.
	 */
	@Override
	public void draw(float delta) {
		Gdx.gl.glClearColor(.2f, .2f, .2f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if (transparentBlack != null && bgOpacity != null)
			transparentBlack.setColor(1f, 1f, 1f, bgOpacity.x);
		ui.draw();
	}

	@Override
	public boolean isDone() {
		// The screen never reports itself finished; leaving it happens through game.setScreen.
		return false;
	}
	public void hide()
	{
		// Clearing screen makes the next landscape resize rebuild the stage. It also makes the
		// next setActive call skip its fast path.
		screen = null;
		super.hide();
	}
	public void updatePremiumUI()
	{
		if (storeScreenGroup != null)
		{
			// clear removes the group's children and listeners. The emptied group stays on the
			// stage, and a new one replaces it.
			storeScreenGroup.clear();
			storeScreenGroup = null;
		}
		if (mainScreenGroup != null)
		{
			mainScreenGroup.clear();
			mainScreenGroup = null;
		}
		// The main group is rebuilt with new content here. The page index is moved forward by two,
		// and kept on the last page at most.
		currentPage +=2;
		if (currentPage >= pageCoordinates.length)
			currentPage = (short)(pageCoordinates.length - 1);
		setActive(screen);
	}
	/**
	 * Builds the store panel. Its content is chosen once, from isPremiumUser at load time: a
	 * thank-you image for premium users, otherwise the offer text and a get-now button.
	 */
	public void storeScreenLoad()
	{
		storeScreenGroup = new Group();
		storeText = new Image(ArtManager.mainScreenUI.findRegion("store_text"));
		storeText.setSize(storeTextWidth / currentDisplayAspectDelta, storeTextHeight);
		// Centers the title in the top 20% of the view and raises it by 2 units.
		storeText.setPosition(30f, guiCam.viewportHeight * 0.8f + guiCam.viewportHeight * 0.2f/2 - storeTextHeight / 2 + 2f);
		if (game.gameSettings.isPremiumUser)
		{
			float width = thanksTextWidth / currentDisplayAspectDelta;
			thanksText = new Image(ArtManager.mainScreenUI.findRegion("thanks_for_upgrade"));
			thanksText.setSize(width, thanksTextHeight);
			thanksText.setPosition((guiCam.viewportWidth - width) / 2, (guiCam.viewportHeight - storeTextHeight) / 2);
			storeScreenGroup.addActor(thanksText);
		} else {
			storeTextPart = new Image(ArtManager.mainScreenUI.findRegion("store_text_part"));
			storeTextPart.setSize(storeTextPartWidth / currentDisplayAspectDelta, storeTextPartHeight);
			storeTextPart.setPosition(60, (guiCam.viewportHeight - storeTextPartHeight) / 2);
			getNowBtn = new Image(ArtManager.mainScreenUI.findRegion("get_now"));
			getNowBtn.setSize(getNowBtnSize / currentDisplayAspectDelta, getNowBtnSize);
			getNowBtn.setPosition(guiCam.viewportWidth - getNowBtnSize - 100, (guiCam.viewportHeight - getNowBtnSize) / 2);
			// The press moves the button down 3 units and the release moves it back. A click asks
			// the request handler for the premium version.
			getNowBtn.addListener(new ClickListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y,
						int pointer, int button) {
					getNowBtn.translate(0f, -3);
					return super.touchDown(event, x, y, pointer, button);
				}
				public void touchUp(InputEvent event, float x, float y,
						int pointer, int button) {
					getNowBtn.translate(0f, 3);
					super.touchUp(event, x, y, pointer, button);
				}
				
				@Override
				public void clicked(InputEvent event, float x, float y) {
					game.btnClick();
					game.requestHandler.getPremiumVersion();
				}}
			);
			storeScreenGroup.addActor(storeTextPart);
			storeScreenGroup.addActor(getNowBtn);
		}
		storeScreenGroup.addActor(storeText);
		// backIcon2 is created once in initialize. Adding it here moves it into the new group,
		// because scene2d removes an actor from its previous parent.
		storeScreenGroup.addActor(backIcon2);

		ui.addActor(storeScreenGroup);
	}
	/**
	 * Builds the settings panel. The sound and vibrate toggles sit on the left, the reset and
	 * calibrate buttons on the right, and the tilt indicator between them, all placed relative to
	 * bottomY.
	 */
	public void settingsScreenLoad()
	{
		// Bottom edge of a 200-unit square centered vertically, which is the band every control in
		// this panel lines up with.
		float bottomY = guiCam.viewportHeight / 2 - calibrateIconSize / 2;
		settingsText = new Image(ArtManager.mainScreenUI.findRegion("settings_text"));
		settingsText.setSize(settingsTextWidth / currentDisplayAspectDelta, settingsTextHeight);
		settingsText.setPosition(30f, guiCam.viewportHeight * 0.8f + guiCam.viewportHeight * 0.2f/2 - labyrinthTextHeight / 2);
		soundGroup = new Group();
		soundGroup.setPosition(75f, bottomY);
		soundIconBg = new Image(ArtManager.mainScreenUI.findRegion("levelbg"));
		soundIconBg.setSize(soundVibrateBgWidth/currentDisplayAspectDelta, soundVibrateBgHeight);
		soundIconBg.setPosition(0f, 0f);
		soundIcon = new Image();
		
		// The icon shows the saved state at the moment the panel is built. After that, only the
		// click handler changes it.
		if (game.userSettings.isSoundEnabled)
		{
			soundIcon.setDrawable(soundButtonEnabled);
		} else {
			soundIcon.setDrawable(soundButtonDisabled);
		}
		soundIcon.setSize(soundIconWidth / currentDisplayAspectDelta, soundIconHeight);
		soundIcon.setPosition((soundIconBg.getWidth() - soundIcon.getWidth()) / 2, (soundIconBg.getHeight() - soundIcon.getHeight()) / 2);
		soundGroup.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				soundGroup.translate(0f, -3);
				return super.touchDown(event, x, y, pointer, button);
			}
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				soundGroup.translate(0f, 3);
				super.touchUp(event, x, y, pointer, button);
			}
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// changeSoundEnabled toggles the setting, and its result picks the drawable: true
				// shows the enabled icon.
				if (game.userSettings.changeSoundEnabled())
				{
					soundIcon.setDrawable(soundButtonEnabled);
				} else {
					soundIcon.setDrawable(soundButtonDisabled);
				}
				game.btnClick();
			}
		});
		soundGroup.addActor(soundIconBg);
		soundGroup.addActor(soundIcon);
		
		vibrateGroup = new Group();
		// This puts the vibrate button's origin 11 units below where the calibrate button's origin
		// sits, near the top of the 200-unit band.
		vibrateGroup.setPosition(75f, calibrateIconSize + bottomY - calibrateResetBgHeight - 11f); 
		vibrateIconBg = new Image(ArtManager.mainScreenUI.findRegion("levelbg"));
		vibrateIconBg.setSize(soundVibrateBgWidth/currentDisplayAspectDelta, soundVibrateBgHeight);
		vibrateIconBg.setPosition(0f, 0f);
		vibrateIcon = new Image();
		if (game.userSettings.isVibrationEnabled)
		{
			vibrateIcon.setDrawable(vibrateButtonEnabled);
			vibrateIcon.setSize(vibrateIconEnabledWidth / currentDisplayAspectDelta, vibrateIconEnabledHeight);
		} else {
			vibrateIcon.setDrawable(vibrateButtonDisabled);
			vibrateIcon.setSize(vibrateIconDisabledWidth / currentDisplayAspectDelta, vibrateIconDisabledHeight);
		}
		// The enabled and disabled icons differ in size, so the icon is centered again whenever
		// its drawable changes.
		vibrateIcon.setPosition((vibrateIconBg.getWidth() -vibrateIcon.getWidth()) / 2, (vibrateIconBg.getHeight()  - vibrateIcon.getHeight()) / 2);
		vibrateGroup.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				vibrateGroup.translate(0f, -3);
				return super.touchDown(event, x, y, pointer, button);
			}
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				vibrateGroup.translate(0f,3);
				super.touchUp(event, x, y, pointer, button);
			}
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (game.userSettings.changeVibrationEnabled())
				{
					vibrateIcon.setDrawable(vibrateButtonEnabled);
					vibrateIcon.setSize(vibrateIconEnabledWidth / currentDisplayAspectDelta, vibrateIconEnabledHeight);
					vibrateIcon.setPosition((vibrateIconBg.getWidth() -vibrateIcon.getWidth()) / 2, (vibrateIconBg.getHeight()  - vibrateIcon.getHeight()) / 2);
					// A 25 ms vibration confirms that vibration has just been switched on.
					Gdx.input.vibrate(25);
				}	
				else
				{	
					vibrateIcon.setDrawable(vibrateButtonDisabled);
					vibrateIcon.setSize(vibrateIconDisabledWidth / currentDisplayAspectDelta, vibrateIconDisabledHeight);
					vibrateIcon.setPosition((vibrateIconBg.getWidth() -vibrateIcon.getWidth()) / 2, (vibrateIconBg.getHeight()  - vibrateIcon.getHeight()) / 2);
				}
				game.btnClick();
			}
		});
		vibrateGroup.addActor(vibrateIconBg);
		vibrateGroup.addActor(vibrateIcon);
		
		resetBtnGroup = new Group();
		resetBtnGroup.setSize(calibrateResetBgWidth/currentDisplayAspectDelta, calibrateResetBgHeight);
		// The x position uses the unscaled 140-unit width, while the group itself is sized with
		// the scaled width.
		resetBtnGroup.setPosition(guiCam.viewportWidth - calibrateResetBgWidth - 75f, bottomY); 
		resetBtnGroup.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				resetBtnGroup.translate(0f, -3);
				return super.touchDown(event, x, y, pointer, button);
			}
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				resetBtnGroup.translate(0f,3);
				super.touchUp(event, x, y, pointer, button);
			}
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.btnClick();
				// Zeroing both offsets makes updateSettingsScreen use raw accelerometer readings.
				game.userSettings.setAccelZeroXY(0, 0);
			}
		});
		resetBtnBg = new Image(ArtManager.mainScreenUI.findRegion("levelbg"));
		resetBtnBg.setSize(calibrateResetBgWidth/currentDisplayAspectDelta, calibrateResetBgHeight);
		resetBtnBg.setPosition(0f, 0f);
		resetBtnText = new Image(ArtManager.mainScreenUI.findRegion("reset_btn_text"));
		resetBtnText.setSize(resetBtnTextWidth, resetBtnTextHeight);
		resetBtnText.setPosition((resetBtnBg.getWidth() - resetBtnText.getWidth()) / 2, (resetBtnBg.getHeight() - resetBtnText.getHeight()) / 2);
		resetBtnGroup.addActor(resetBtnBg);
		resetBtnGroup.addActor(resetBtnText);

		calibrateBtnGroup = new Group();
		calibrateBtnGroup.setSize(calibrateResetBgWidth/currentDisplayAspectDelta, calibrateResetBgHeight);
		calibrateBtnGroup.setPosition(guiCam.viewportWidth - calibrateResetBgWidth - 75f, calibrateIconSize + bottomY - calibrateResetBgHeight); 
		calibrateBtnGroup.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				calibrateBtnGroup.translate(0f, -3);
				return super.touchDown(event, x, y, pointer, button);
			}
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				calibrateBtnGroup.translate(0f,3);
				super.touchUp(event, x, y, pointer, button);
			}
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.btnClick();
				// Stores the current reading with the same axis mapping that updateSettingsScreen
				// uses, so the current pose becomes the dot's centre.
				float ax = Gdx.input.getAccelerometerY();
				float ay = -Gdx.input.getAccelerometerX();
				game.userSettings.setAccelZeroXY(ax, ay); 
			}
		});
		calibrateBtnBg = new Image(ArtManager.mainScreenUI.findRegion("levelbg"));
		calibrateBtnBg.setSize(calibrateResetBgWidth/currentDisplayAspectDelta, calibrateResetBgHeight);
		calibrateBtnBg.setPosition(0f, 0f);
		calibrateBtnText = new Image(ArtManager.mainScreenUI.findRegion("calibrate_btn_text"));
		calibrateBtnText.setSize(calibrateBtnTextWidth, calibrateBtnTextHeight);
		calibrateBtnText.setPosition((calibrateBtnBg.getWidth() - calibrateBtnText.getWidth()) / 2, (calibrateBtnBg.getHeight() - calibrateBtnText.getHeight()) / 2);
		calibrateBtnGroup.addActor(calibrateBtnBg);
		calibrateBtnGroup.addActor(calibrateBtnText);
				
		calibrateGroup = new Group();
		calibrateIcon = new Image(ArtManager.mainScreenUI.findRegion("calibrate_icon"));
		calibrateIcon.setSize(calibrateIconSize / currentDisplayAspectDelta, calibrateIconSize);
		// Both images are offset by half their size, so the group's position marks the centre of
		// the indicator.
		calibrateIcon.setPosition(-calibrateIcon.getWidth()/2, -calibrateIcon.getHeight()/2);
		calibrateIndex = new Image(ArtManager.mainScreenUI.findRegion("calibrate_index"));
		calibrateIndex.setSize(calibrateIndexSize / currentDisplayAspectDelta, calibrateIndexSize);
		calibrateIndex.setPosition(-calibrateIndex.getWidth()/2, -calibrateIndex.getHeight()/2);
		// Places the indicator's centre to the left of the reset and calibrate buttons, using half
		// the icon's corrected width plus a 30-unit gap, and vertically in the middle of the
		// 200-unit band.
		calibrateGroup.setPosition(resetBtnGroup.getX() - calibrateIconSize / 2 * currentDisplayAspectDelta - 30, calibrateIconSize / 2 + bottomY);
		calibrateGroup.addActor(calibrateIcon);
		calibrateGroup.addActor(calibrateIndex);
		
		settingsScreenGroup = new Group();
		settingsScreenGroup.addActor(settingsText);
		settingsScreenGroup.addActor(backIcon1);
		settingsScreenGroup.addActor(soundGroup); 
		settingsScreenGroup.addActor(vibrateGroup);
		settingsScreenGroup.addActor(calibrateGroup);
		settingsScreenGroup.addActor(calibrateBtnGroup);
		settingsScreenGroup.addActor(resetBtnGroup);
		
		ui.addActor(settingsScreenGroup);
	}
	/**
	 * Builds the main panel. The order matters: the digit and tile images must exist before
	 * renderLevels, setUpScrolling needs mainScreenGroup, and the Google Play icons are added
	 * after the list so they draw on top of it.
	 */
	public void mainScreenLoad()
	{
		mainScreenGroup = new Group();
        lockedLevel = new Image(ArtManager.mainScreenUI.findRegion("lockedbg"));
        unLockedLevel = new Image(ArtManager.mainScreenUI.findRegion("levelbg"));
		for (int i = 0; i < 10; i++)
		{
			// The regions are looked up by the names "0" through "9".
			numbers[i] = ArtManager.mainScreenUI.findRegion(i + "");
		}
		labyrinthText = new Image(ArtManager.mainScreenUI.findRegion("labyrinth_text"));
		labyrinthText.setSize(labyrinthTextWidth / currentDisplayAspectDelta, labyrinthTextHeight);
		labyrinthText.setPosition(30f, guiCam.viewportHeight * 0.8f + guiCam.viewportHeight * 0.2f/2 - labyrinthTextHeight / 2);
		gpSignInImgNormal = new TextureRegionDrawable(ArtManager.mainScreenUI.findRegion("btn_g_normal"));
		gpSignInImgClicked = new TextureRegionDrawable(ArtManager.mainScreenUI.findRegion("btn_g_pressed"));
		
		gpGamesImgTexture = new TextureRegionDrawable(ArtManager.mainScreenUI.findRegion("gp_games"));
		gpGamesImgTextureWhite = new TextureRegionDrawable(ArtManager.mainScreenUI.findRegion("gp_games_white"));
		
		settingsGroup = new Group();
		settingsGroup.setPosition(60,12);
		settingsIconBg = new Image();
		settingsIconBg.setDrawable(mainScreenBtn);
		settingsIconBg.setSize(bottomIconWidth / currentDisplayAspectDelta, bottomIconHeight);
		settingsIconBg.setPosition(0, 0);
		settingsIcon = new Image(ArtManager.mainScreenUI.findRegion("settings_icon"));
		settingsIcon.setSize(settingsIconWidth / currentDisplayAspectDelta, settingsIconHeight);
		settingsIcon.setPosition((settingsIconBg.getWidth() - settingsIcon.getWidth()) / 2 , (settingsIconBg.getHeight() - settingsIcon.getHeight()) / 2); 
		settingsGroup.addActor(settingsIconBg);
		settingsGroup.addActor(settingsIcon);
		settingsGroup.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// Each bottom button shows a pressed look by swapping its background drawable, and
				// releasing restores it.
				settingsIconBg.setDrawable(mainScreenBtnClicked);
				return super.touchDown(event, x, y, pointer, button);
			}
            public void touchUp(InputEvent event, float x, float y,int pointer,int button)
            {
            	settingsIconBg.setDrawable(mainScreenBtn);
            	super.touchUp(event, x, y, pointer, button);
            }

			public void clicked(InputEvent event, float x, float y) {
				game.btnClick();
				setActive(Screens.SETTINGS);
			};
		});
		
		starGroup = new Group();
		starIconBg = new Image();
		starIconBg.setDrawable(mainScreenBtn);
		starIconBg.setSize(bottomIconWidth / currentDisplayAspectDelta, bottomIconHeight);
		starIconBg.setPosition(0, 0);
		starGroup.setPosition(guiCam.viewportWidth / 2 - starIconBg.getWidth() / 2, 12);
		starIcon = new Image(ArtManager.mainScreenUI.findRegion("star_icon"));
		starIcon.setSize(settingsIconWidth / currentDisplayAspectDelta, settingsIconHeight);
		starIcon.setPosition((starIconBg.getWidth() - starIcon.getWidth()) / 2 , (starIconBg.getHeight() - starIcon.getHeight()) / 2); 
		starGroup.addActor(starIconBg);
		starGroup.addActor(starIcon);
		starGroup.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				starIconBg.setDrawable(mainScreenBtnClicked);
				return super.touchDown(event, x, y, pointer, button);
			}
            public void touchUp(InputEvent event, float x, float y,int pointer,int button)
            {
            	starIconBg.setDrawable(mainScreenBtn);
            	super.touchUp(event, x, y, pointer, button);
            }

			public void clicked(InputEvent event, float x, float y) {
				game.btnClick();
				game.requestHandler.rateApplication();
			};
		});

		purchaseGroup = new Group();
		purchaseIconBg = new Image();
		purchaseIconBg.setDrawable(mainScreenBtn);
		purchaseIconBg.setSize(bottomIconWidth/ currentDisplayAspectDelta, bottomIconHeight);
		purchaseIconBg.setPosition(0, 0);
		purchaseIcon = new Image(ArtManager.mainScreenUI.findRegion("store_icon"));
		purchaseIcon.setSize(purchaseIconWidth/ currentDisplayAspectDelta,purchaseIconHeight);
		purchaseIcon.setPosition((purchaseIconBg.getWidth() - purchaseIcon.getWidth()) / 2 - 1f , (purchaseIconBg.getHeight() - purchaseIcon.getHeight()) / 2);

		// Mirrors the settings button, placed 60 units from the right edge.
		purchaseGroup.setPosition(guiCam.viewportWidth - 60 - purchaseIconBg.getWidth(), 12);
		purchaseGroup.addActor(purchaseIconBg);
		purchaseGroup.addActor(purchaseIcon);
		purchaseGroup.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				purchaseIconBg.setDrawable(mainScreenBtnClicked);
				return super.touchDown(event, x, y, pointer, button);
			}
            public void touchUp(InputEvent event, float x, float y,int pointer,int button)
            {
            	purchaseIconBg.setDrawable(mainScreenBtn);
            	super.touchUp(event, x, y, pointer, button);
            }

			public void clicked(InputEvent event, float x, float y) {
				setActive(Screens.STORE);
				game.btnClick();
			};
		});

		gpSignInImg = new Image();
		gpSignInImg.setDrawable(gpSignInImgNormal);
		gpSignInImg.setWidth(gpSignInImgWidth / currentDisplayAspectDelta);
		gpSignInImg.setHeight(gpSignInImgHeight);
		gpSignInImg.setX(guiCam.viewportWidth  - gpSignInImg.getWidth() - 25f);
		gpSignInImg.setY(guiCam.viewportHeight  - gpSignInImg.getHeight() - 18f);	
		gpSignInImg.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				gpSignInImg.setDrawable(gpSignInImgClicked);
				return super.touchDown(event, x, y, pointer, button);
			}
            public void touchUp(InputEvent event, float x, float y,int pointer,int button)
            {
            	gpSignInImg.setDrawable(gpSignInImgNormal);
            	super.touchUp(event, x, y, pointer, button);
            }

			public void clicked(InputEvent event, float x, float y) {
				game.requestHandler.gpSignin();
				game.btnClick();
			};
		});
		// Hidden until gpCheckSignedIn or a later sign-in result decides which Google Play icon
		// should show.
		gpSignInImg.setVisible(false);
		
		// Full-screen overlay inside gpGamesGroup. Because the overlay covers the screen, clicking
		// anywhere outside the menu icons closes the games menu and fades the overlay out.
		transparentBlack = new Image(ArtManager.mainScreenUI.findRegion("dot"));
		transparentBlack.setSize(guiCam.viewportWidth, guiCam.viewportHeight);
		transparentBlack.addListener(new ClickListener(){
                	@Override
			public void clicked(InputEvent event, float x, float y) {
				if (isGpGamesMenuOpened)
				{
					isGpGamesMenuOpened = false;
					gpGamesGroup.setVisible(false);
					gpGamesImg.setVisible(true);
				}
				Tween.to(bgOpacity, Vector2Accessor.POSITION_X, 0.15f).target(0).start(Labyrinth.tweenManager);
			}
               
		});
		
		gpGamesImg = new Image();
		gpGamesImg.setDrawable(gpGamesImgTexture);
		gpGamesImg.setWidth(gpGamesImgWidth / currentDisplayAspectDelta);
		gpGamesImg.setHeight(gpGamesImgHeight);
		gpGamesImg.setX(guiCam.viewportWidth  - gpGamesImg.getWidth() - 30f);
		gpGamesImg.setY(guiCam.viewportHeight  - gpGamesImg.getHeight() - 22f);	
		gpGamesImg.addListener(new ClickListener(){

                public void clicked(InputEvent event, float x, float y)
                {
                	// Opening the menu swaps the games icon for the menu group and fades the
                	// overlay to 0.7.
                	isGpGamesMenuOpened = true;
					gpGamesImg.setVisible(false);
					gpGamesGroup.setVisible(true);
					Tween.to(bgOpacity, Vector2Accessor.POSITION_X, 0.15f).target(0.7f).start(Labyrinth.tweenManager);
					game.btnClick();
                }
            });
		gpGamesImg.setVisible(false);
		
		gpGamesImgWhite = new Image();
		gpGamesImgWhite.setDrawable(gpGamesImgTextureWhite);
		gpGamesImgWhite.setWidth(gpGamesImgWidth / currentDisplayAspectDelta);
		gpGamesImgWhite.setHeight(gpGamesImgHeight);
		gpGamesImgWhite.setX(gpGamesImg.getX());
		gpGamesImgWhite.setY(gpGamesImg.getY());
		gpGamesImgWhite.addListener(new ClickListener(){

                public void clicked(InputEvent event, float x, float y)
                {
                	// The white icon closes the menu only after the fade to 0 finishes, through
                	// the tween's completion callback.
                	Tween.to(bgOpacity, Vector2Accessor.POSITION_X, 0.15f).target(0).start(Labyrinth.tweenManager)
                	   .setCallback(new TweenCallback() {

							@Override
							public void onEvent(int type, BaseTween<?> source) {
								isGpGamesMenuOpened = false;
								gpGamesGroup.setVisible(false);
								gpGamesImg.setVisible(true);
							}
						});
					game.btnClick();
                }

            });

		gpLeaderboardsImg = new Image(ArtManager.mainScreenUI.findRegion("gp_leaderboards"));
		gpLeaderboardsImg.setWidth(gpGamesImgWidth / currentDisplayAspectDelta);
		gpLeaderboardsImg.setHeight(gpGamesImgHeight);
		gpLeaderboardsImg.setX(gpGamesImg.getX());
		gpLeaderboardsImg.setY(gpGamesImg.getY() - 80f);
		gpLeaderboardsImg.addListener(new ClickListener(){
                                       
                public void clicked(InputEvent event, float x, float y)
                {
                	game.requestHandler.gpShowLeaderboards(-1);
                	game.btnClick();
				}
            });
		
		gpAchievementsImg = new Image(ArtManager.mainScreenUI.findRegion("gp_achievements"));
		gpAchievementsImg.setWidth(gpGamesImgWidth / currentDisplayAspectDelta);
		gpAchievementsImg.setHeight(gpGamesImgHeight);
		gpAchievementsImg.setX(gpGamesImg.getX());
		gpAchievementsImg.setY(gpGamesImg.getY() - 160f);
		gpAchievementsImg.addListener(new ClickListener(){
                                       
                public void clicked(InputEvent event, float x, float y)
                {
                	game.requestHandler.gpShowAchievments();
                	game.btnClick();
                }
            });
		
		gpSignoutImg = new Image(ArtManager.mainScreenUI.findRegion("gp_logout"));
		gpSignoutImg.setWidth(gpGamesImgWidth / currentDisplayAspectDelta);
		gpSignoutImg.setHeight(gpGamesImgHeight);
		gpSignoutImg.setX(gpGamesImg.getX() + 5f);
		gpSignoutImg.setY(gpGamesImg.getY() - 240f);
		gpSignoutImg.addListener(new ClickListener(){
                                       
                public void clicked(InputEvent event, float x, float y)
                {
                	// Sign-out happens only through the listener passed in, which calls
                	// game.gpSignedout.
                	game.requestHandler.gpSignoutConfirmDialog(new GooglePlaySignedOutListener()
	                {

						@Override
						public void signedOut() {
							game.gpSignedout();
						}
	                	
	                });
                	game.btnClick();

                }
            });
		mainScreenGroup.addActor(labyrinthText);
		mainScreenGroup.addActor(settingsGroup);
		mainScreenGroup.addActor(starGroup);
		mainScreenGroup.addActor(purchaseGroup);
		
		gpGamesGroup = new Group();
		gpGamesGroup.addActor(transparentBlack);
		gpGamesGroup.addActor(gpGamesImgWhite);
		gpGamesGroup.addActor(gpLeaderboardsImg);
		gpGamesGroup.addActor(gpAchievementsImg);
		gpGamesGroup.addActor(gpSignoutImg);
		gpGamesGroup.setVisible(false);		

		// The listener shows the games icon when signed in, unless the menu is already open;
		// otherwise it shows the sign-in button.
		game.requestHandler.gpCheckSignedIn(new GooglePlaySignedInListener() {
			@Override
			public void signedIn(boolean isSignedIn) {
				if (isSignedIn){
					if (!isGpGamesMenuOpened)
					gpGamesImg.setVisible(true);

				} else{
					gpSignInImg.setVisible(true);	
				}
			}
		});
		
		setUpScrolling();
		renderLevels();
		setPageCoordinates();
        // These are added last so they draw above the list and the bottom buttons. The overlay
        // group comes before gpGamesImg and gpSignInImg, so those two are drawn above the overlay.
        mainScreenGroup.addActor(gpGamesGroup);
        mainScreenGroup.addActor(gpGamesImg);
        mainScreenGroup.addActor(gpSignInImg);
		
		ui.addActor(mainScreenGroup);
	}
	@Override
	public void gpSigninSucceed() {
		// Both images belong to the main panel, so nothing changes until that panel has been
		// built.
		if (mainScreenGroup != null)
		{
			gpSignInImg.setVisible(false);
			if (!isGpGamesMenuOpened)
			gpGamesImg.setVisible(true);
		}
	}
	@Override
	public void gpSignedout() {
		// The fade and the flag reset run even when the main panel has not been built.
		Tween.to(bgOpacity, Vector2Accessor.POSITION_X, 0.15f).target(0).start(Labyrinth.tweenManager);
		isGpGamesMenuOpened = false;
		if (mainScreenGroup != null)
		{
			gpGamesGroup.setVisible(false);
			gpGamesImg.setVisible(false);
			gpSignInImg.setVisible(true);
		}
	}
	public void gpSigninFailed()
	{
		if (mainScreenGroup != null)
		{
			gpGamesImg.setVisible(false);
			gpSignInImg.setVisible(true);
		}
	}
	@Override
	public boolean keyDown(int keycode) {
		// On the main panel, back first closes an open games menu and otherwise asks about
		// quitting. On other panels, back either resumes the game through startGameLoop or returns
		// to the level list.
		if (keycode == Keys.BACK)
		{
			if (screen == Screens.MAIN)
			{ 
				if (isGpGamesMenuOpened)
				{
					gpGamesGroup.setVisible(false);
					gpGamesImg.setVisible(true);
					isGpGamesMenuOpened = false;
				} 
				else
				{  
					game.requestHandler.showQuitDialog();
				}
			} else {
				if (isBackToGame)
				{
					isBackToGame = false;
					startGameLoop = true;
				} else { 
					setActive(Screens.MAIN);
				}
			}
		}
		// Every key is reported as handled, including keys other than back.
		return true;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Every touch handler returns false, so touches are left to the stage, which sits ahead of
		// this class in the multiplexer.
		return false;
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
	 * Stage subclass that records each touch release's screen position and raises isTouchUp, which
	 * updateMainScreen reads and clears.
	 */
	private class StageEx extends Stage{
	    public boolean isTouchUp = false;
		public Vector2 touch = new Vector2(0f,0f);
	    public StageEx(float width, float height, boolean update) {
			super(width, height, update);
		}
		public boolean touchDown(int screenX, int screenY, int pointer,
				int button) {
			return super.touchDown(screenX, screenY, pointer, button);
		}
		public boolean touchUp(int x, int y, int pointer, int button) {
			touch.x = x;
			touch.y = y;
			// The flag is raised on every release, whether or not an actor handled the touch.
			isTouchUp = true;
			return super.touchUp(x, y, pointer, button);
		}
		
	}

	

}
