/*
 * Draws one frame of a labyrinth level using fixed-function OpenGL ES 1.x calls, plus a libGDX
 * DecalBatch for shadows, cannons and bullets. The constructor loads level meshes through the
 * game's shared ModelMeshes and remaps their UVs into atlas regions. It also builds one cannon
 * decal and one bullet decal per cannon, in level order, and installs a group strategy that maps
 * decal group numbers to extra transforms. render letterboxes the viewport, sets a perspective
 * frustum and draws the floor, holes and goal, top border, ball and mask, moving walls, cannons
 * and rotators. It ends with one decalBatch flush that draws every decal queued during the frame.
 * The class reads the ball's rotation matrices and each cannon's justShooted flag from the model
 * and writes back to both.
 */
package com.pelvidor.labyrinth.rendering.game;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.graphics.g3d.decals.GroupStrategy;
import com.badlogic.gdx.graphics.g3d.loader.ObjLoader;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.PooledLinkedList;
import com.pelvidor.labyrinth.ArtManager;
import com.pelvidor.labyrinth.Labyrinth;
import com.pelvidor.labyrinth.Model;
import com.pelvidor.labyrinth.config.Config;
import com.pelvidor.labyrinth.rendering.utils.MatrixHelper;
import com.pelvidor.labyrinth.simulation.Ball;
import com.pelvidor.labyrinth.simulation.Cannon;
import com.pelvidor.labyrinth.simulation.Hole;
import com.pelvidor.labyrinth.simulation.MovingObject;
import com.pelvidor.labyrinth.simulation.Rotator;
import com.pelvidor.labyrinth.simulation.Rotator.RotatorType;
import com.pelvidor.labyrinth.utils.DecalAccessor;

public class GameRenderer {
	/**
	 * Assigned from the game in setModel. It supplies the floor, top, hole, rotator, wall and ball
	 * meshes, and the constructor corrects its UVs.
	 */
	public ModelMeshes actorMeshes;
	/**
	 * A decal's value field holds its group: 0 is the default, 2 is cannons and bullets, and
	 * rotator i uses i+10. For rotator indices 0 to 9, group/10 then equals rotatorDecalGroup and
	 * group%10 gives the index.
	 */
	public static final byte defaultDecalGroup = 0;
	public static final byte rotatorDecalGroup = 1;
	public static final byte cannonDecalGroup = 2;
	private static final float zDepth = Config.physicsWorldDepth;
	private static final float worldWidth = Config.graphicsWidth;
	private static final float worldHeight = Config.graphicsHeight;
	private Model model;
	private Labyrinth game;

	// OpenGL interfaces
	private final GL10 gl10 = Gdx.gl10;
	/**
	 * Used only for glMultMatrixf in renderBall.
	 */
	private final GL10 gl11 = Gdx.gl11;

	// Engine components
	private final ObjLoader loader = new ObjLoader();

	// Meshes for mask Rect. and the ball
	private final Mesh maskMesh = new Mesh(
		true, 
		4, 6,
		new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_Position"),
		new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoords1"), // first texture attribute
		new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoords2") //second texture attribute
	);
	private float ballScale = 2.34f;
	/**
	 * Set from the ball in renderBall each frame and read by multiTexture, so renderBall has to
	 * run first.
	 */
	private Vector3 ballPosition;

	// uSize and vSize are relative to the game world
	private float maskSize = 3.9f;
	/**
	 * The mask quad spans -maskSize to +maskSize, so its width as a fraction of the world is
	 * 2*maskSize/worldWidth; for example, 7.8 over the world width.
	 */
	private float uSize = 2.0f * maskSize / worldWidth;
	private float vSize = 2.0f * maskSize / worldHeight;
	/**
	 * Ratio zDepth/(zDepth-2), used to scale x and y for rotators and the ball's shadow circle
	 * placed relative to the zDepth-2 plane.
	 */
	private float deltaZAspect = zDepth / (zDepth - 2);

	/**
	 * Four vertices of seven floats each: x, y, z, then the first texture-coordinate pair, then
	 * the second. multiTexture overwrites the first pair every frame.
	 */
	private float[] maskVertices;
	private DecalBatch decalBatch;
	private GroupStrategy groupStrategy;
	private final OrthographicCamera box2DCamera = new OrthographicCamera(worldWidth / Config.aspectRatio, worldHeight / Config.aspectRatio);

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// /// frustum parameter ////////////////////////////////////////////////////////////////////////
	private final float zmin = 10;
	private final float zmax = 1000;
	/**
	 * At distance |zDepth-2| the frustum should span the whole world, so by similar triangles each
	 * near-plane half-extent is the world half-size times zmin/|zDepth-2|.
	 */
	private float zAspect = Math.abs((zDepth - 2) / zmin);
	private float xmin = -worldWidth / 2 / zAspect;
	private float xmax = worldWidth / 2 / zAspect;
	private float ymin = -worldHeight / 2 / zAspect;
	private float ymax = worldHeight / 2 / zAspect;
	/////////////////////////////////////////////////////////////////////////////////////////////////

	// Models and textures
	private TextureAtlas.AtlasRegion levelBG = null;
	private TextureAtlas.AtlasRegion bulletTexture = null;
	private com.badlogic.gdx.graphics.g3d.Model ballView;
	private TextureAtlas.AtlasRegion blackCannonBase;

	/**
	 * Holds one decal per cannon in the order of model.level.cannons. render walks both lists in
	 * step with that array, so their lengths and order must match it.
	 */
	private PooledLinkedList<Decal> cannonDecals;
	private PooledLinkedList<Decal> bulletDecals;

	// Debug renderer for the physics world
	private Box2DDebugRenderer debugRenderer;

	/**
	 * When false, renderBall stops accumulating spin but still applies the last rotationMatrix.
	 */
	public boolean rotateBall = true;

	/**
	 * setModel runs first because it assigns actorMeshes, which correctUVs uses below.
	 * ArtManager's atlases and images must already be loaded.
	 */
	public GameRenderer(final Model m, final Labyrinth game, OrthographicCamera uiCamera) {
		this.game = game;
		setModel(m);

		decalBatch = new DecalBatch();
		// Lets the tween engine move Decal positions, which the cannon recoil animation uses.
		Tween.registerAccessor(Decal.class, new DecalAccessor());

		// Both lists are given the cannon count as their capacity and are filled once below.
		cannonDecals = new PooledLinkedList<Decal>(m.level.cannons.size);
		bulletDecals = new PooledLinkedList<Decal>(m.level.cannons.size);

		// Rotator shadow decals are queued with coordinates relative to the rotator centre. By
		// flush time render has already popped its own matrices, so beforeGroup re-pushes the
		// rotator's translation, rotation and scale for groups 10 and up.
		groupStrategy = new GroupStrategy() {
			@Override
			public ShaderProgram getGroupShader(int group) {
				// No shader is returned; the decals render through the fixed-function GL10
				// pipeline.
				return null;
			}

			@Override
			public int decideGroup(Decal decal) {
				return decal.value;
			}

			@Override
			public void beforeGroups() {
			}

			@Override
			public void beforeGroup(int group, Array<Decal> contents) {
				// Decodes the group number; for example, value 13 gives 13/10 = 1, a rotator
				// group, and 13%10 = 3, the rotator index.
				if (group/10 == rotatorDecalGroup) {
					Gdx.gl10.glPushMatrix();
					Rotator rotator = m.level.rotators.get(group%10);
					float rotation = rotator.rotation;
					float rotatorX = rotator.position.x;
					float rotatorY = rotator.position.y;
					gl10.glTranslatef(deltaZAspect * rotatorX, deltaZAspect * rotatorY, zDepth - 2);
					gl10.glRotatef(rotation, 0, 0, 1);
					gl10.glScalef(0.96f, 0.96f, 1);
				}
			}

			@Override
			public void afterGroups() {
			}

			@Override
			public void afterGroup(int group) {
				// Only rotator groups pushed a matrix in beforeGroup.
				if (group/10 == rotatorDecalGroup)
					Gdx.gl10.glPopMatrix();
			}
		};

		decalBatch.setGroupStrategy(groupStrategy);

		// The quad lies at depth zDepth-2 and spans ±maskSize. The second pair maps its corners to
		// the full texture, with v = 1 on the bottom edge and v = 0 on the top.
		maskVertices = new float[]{
			-maskSize, -maskSize, zDepth - 2, 0.0f, 0.0f, 0.0f, 1.0f, 
			   maskSize, -maskSize, zDepth - 2, 0.0f, 0.0f, 1.0f, 1.0f,
			   maskSize,  maskSize, zDepth - 2, 0.0f, 0.0f, 1.0f, 0.0f,
			  -maskSize,  maskSize, zDepth - 2, 0.0f, 0.0f, 0.0f, 0.0f
		};

		// Two triangles, 0-1-2 and 2-3-0, cover the quad.
		maskMesh.setIndices(new short[]{0,1,2,2,3,0});

		// Renderer for Box2D physics world
		debugRenderer = new Box2DDebugRenderer();
		box2DCamera.position.set(0f, 0f, 0f);

		ballView = loader.loadModel(Gdx.files.internal("data/meshes/ball.obj"), true);

		// Get the textures from the atlas
		levelBG = ArtManager.currentLevelImagesAtlas.findRegion("LevelBG");
		TextureAtlas.AtlasRegion ballTexture = ArtManager.currentLevelImagesAtlas.findRegion("marble_black");
		// Picks maze1 or maze2 at random: random(1,10)%2+1 gives 1 for even draws and 2 for odd
		// draws, five of each.
		TextureAtlas.AtlasRegion floorTexture = ArtManager.currentLevelImagesAtlas.findRegion("maze"+(MathUtils.random(1, 10)%2+1));
		TextureAtlas.AtlasRegion rotatorTexture = ArtManager.currentLevelImagesAtlas.findRegion("Rotator");
		blackCannonBase = ArtManager.commonLevelImagesAtlas.findRegion("cannonBlackBase");
		bulletTexture = ArtManager.commonLevelImagesAtlas.findRegion("bullet");
		// Maps the ball mesh's UVs into the floor region of the level page. UVs are scaled by
		// region size over page size, then offset by the region's u,v; for example, a 256 px
		// region on a 1024 px page scales them by 0.25.
		ballView.meshes.get(0).transformUV(
			new Matrix3().translate(floorTexture.getU(), floorTexture.getV())
			.scale(
				floorTexture.getRegionWidth() / (float) ArtManager.currentLevelImages.getWidth(), 
				floorTexture.getRegionHeight() / (float) ArtManager.currentLevelImages.getHeight()
			)
		);

		actorMeshes.correctUVs(
			levelBG, ballTexture, rotatorTexture
		);

		// Created once per cannon, in level order. Bullet decals share the cannon group and are
		// queued only while a bullet is in flight.
		for (Cannon cannon: m.level.cannons) {
			Decal cannonDecal = Decal.newDecal(Cannon.CANNON_BASE_WIDTH, Cannon.CANNON_BASE_HEIGHT, blackCannonBase, true);
			cannonDecal.setPosition(cannon.position.x, cannon.position.y, zDepth - 2);
			cannonDecal.setRotationZ(cannon.rotation);
			cannonDecal.value = cannonDecalGroup;
			cannonDecals.add(cannonDecal);
			Decal bulletDecal = Decal.newDecal(2.3f, 2.3f, bulletTexture, true);
			bulletDecal .value = cannonDecalGroup;
			bulletDecals.add(bulletDecal);
		}
	}

	/**
	 * Points the renderer at a model and loads that level's resources into the game's shared
	 * meshes. It does not rebuild the cannon decals, which the constructor sized from the first
	 * model.
	 */
	public void setModel(Model m) {
		model = m;

		actorMeshes = game.actorMeshes;
		actorMeshes.loadLevelResources(game, model.level);
	}

	/**
	 * Clears to transparent black over the whole window, whereas render clears to opaque black and
	 * letterboxes.
	 */
	public void resetOpenGLSettings() {
		gl10.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		gl10.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl10.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		gl10.glEnable(GL10.GL_BLEND);
		gl10.glEnable(GL10.GL_TEXTURE_2D); // Enable Texture Mapping
		gl10.glDepthFunc(GL10.GL_LEQUAL);
		gl10.glDepthMask(true);
		gl10.glDisable(GL10.GL_CULL_FACE);
	}

	/**
	 * The window size is read once, when the renderer is created, and render's letterbox uses
	 * these values.
	 */
	final int graphicsWidth = Gdx.graphics.getWidth();
	final int graphicsHeight = Gdx.graphics.getHeight();

	/**
	 * Drawing order matters: the floor first, then holes and goal without depth tests, then the
	 * top border, ball, walls, cannons and rotators, then one decal flush.
	 */
	public void render(float deltaTime) {
		gl10.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		gl10.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		// Letterboxes to 5:3. A wider window keeps full height and is centred horizontally;
		// otherwise the full width is kept and centred vertically. For example, at 1920x1080, 5760
		// > 5400, so the viewport is 1800 wide at x = 60.
		if (graphicsWidth*3 > graphicsHeight *5)
			gl10.glViewport((graphicsWidth-graphicsHeight*5/3)/2, 0, graphicsHeight*5/3, graphicsHeight);
		else
			gl10.glViewport(0, (graphicsHeight-graphicsWidth*3/5)/2, graphicsWidth, graphicsWidth*3/5);

		gl10.glMatrixMode(GL10.GL_PROJECTION);
		gl10.glLoadIdentity();
		gl10.glFrustumf(xmin, xmax, ymin, ymax, zmin, zmax);

		/* Enable OpenGL features */
		gl10.glEnable(GL10.GL_TEXTURE_2D);
		gl10.glDepthFunc(GL10.GL_LEQUAL);
		gl10.glDepthMask(true);
		gl10.glDisable(GL10.GL_CULL_FACE);

		/*======================================================Floor rendering===================================================*/

		ArtManager.currentLevelImages.bind();
		// The floor uses the level image page bound just above.
		actorMeshes.floorMesh.render(GL10.GL_TRIANGLES);

		/*======================================================Holes rendering===================================================*/
		gl10.glEnable(GL10.GL_BLEND);
		gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl10.glEnable(GL10.GL_COLOR_MATERIAL);
		// Sets the current colour to black with zero alpha for the hole and goal meshes; it is
		// reset to opaque white after the top border.
		gl10.glColor4f(0f, 0f, 0f, 0f);

		//Holes are each a single object.
		if (model.level.ball.fallingState == Ball.FALLING || model.level.ball.fallingState == Ball.ON_FLOOR) {
			// Holes and the goal are drawn only while the ball is FALLING or ON_FLOOR.
			renderHoles();
			renderGoal();
		}

		/*======================================================Top border rendering===================================================*/
		float deltaZAspectTop = (zDepth+2) / zDepth;
		gl10.glPushMatrix();
		gl10.glTranslatef(0, 0, zDepth+2);
		gl10.glScalef(10f * deltaZAspectTop, 10f * deltaZAspectTop, 1);
		actorMeshes.topMesh.meshes.get(0).render(GL10.GL_TRIANGLES);
		// Face culling turns on here and stays on for the rest of the frame, because glPopMatrix
		// does not restore it.
		gl10.glEnable(GL10.GL_CULL_FACE);
		gl10.glPopMatrix();

		// Turns on depth testing, which nothing in this class turns off again.
		gl10.glEnable(GL10.GL_DEPTH_TEST);
		gl10.glColor4f(1f, 1f, 1f, 1f);

		/*======================================================Ball rendering===================================================*/
		renderBall();

        // Each RECT1 wall is drawn at depth zDepth-2 and queues a new shadow decal. The decal
        // carries its own position and rotation because this matrix is popped before the flush.
        for (MovingObject movingObject: model.level.movingObjects) {
            gl10.glPushMatrix();
            gl10.glTranslatef(movingObject.position.x, movingObject.position.y, zDepth - 2);
            gl10.glRotatef(movingObject.rotation, 0, 0, 1);
            gl10.glScalef(movingObject.scaleX, movingObject.scaleY, 2.1f);
            if (movingObject.movingObjectType == MovingObject.MovingObjectType.RECT1) {
                actorMeshes.rectWall1Mesh.meshes.get(0).render(GL10.GL_TRIANGLES);
                Decal rectWallShadow;
                // Elongated walls, with a side ratio over 1.5 (for example 3 by 1), use MShadow2
                // sized 3.3 by 2.5 per unit of scale; all others use MShadow at 3 per unit.
                if (movingObject.scaleX/movingObject.scaleY > 1.5f || movingObject.scaleY/movingObject.scaleX > 1.5f) {
                    float sizeX = 3.3f*movingObject.scaleX;
                    float sizeY = 2.5f*movingObject.scaleY;
                    rectWallShadow =  Decal.newDecal(sizeX, sizeY, ArtManager.commonLevelImagesAtlas.findRegion("MShadow2"), true);
                } else {
                    float sizeX = 3*movingObject.scaleX;
                    float sizeY = 3*movingObject.scaleY;
                    rectWallShadow =  Decal.newDecal(sizeX, sizeY, ArtManager.commonLevelImagesAtlas.findRegion("MShadow"), true);
                }
                rectWallShadow.setRotationZ(movingObject.rotation);
                rectWallShadow.setPosition(movingObject.position.x, movingObject.position.y, zDepth - 2);
                decalBatch.add(rectWallShadow);
            }
            gl10.glPopMatrix();
        }

		// Restarts both lists at their heads, so each next() below returns the decal built for the
		// same cannon index.
		cannonDecals.iter();
		bulletDecals.iter();
		// render cannon decals
		for (Cannon cannon: model.level.cannons) {
			Cannon.Bullet bullet = cannon.onFlyBullet;
			Decal bulletDecal = bulletDecals.next();
			if (bullet != null) {
				// Box2D body positions are multiplied by Config.aspectRatio to reach render units.
				Vector2 bulletPos = bullet.body.getPosition();
				bulletDecal.setPosition(
					bulletPos.x * Config.aspectRatio, bulletPos.y * Config.aspectRatio, zDepth - 2
				);
				decalBatch.add(bulletDecal);
			}
			Decal cannonDecal = cannonDecals.next();
			// The flag is consumed here, so a single shot starts exactly one recoil animation. The
			// decal tweens 0.75 units opposite the cannon's heading over 0.08 s, then returns.
			if (cannon.justShooted) {
				cannon.justShooted = false;
				Vector3 pos = cannonDecal.getPosition();
				Timeline.createSequence()
					.push(Tween.to(cannonDecal, DecalAccessor.POSITION_XY, 0.08F).target(pos.x - (float)Math.cos(cannon.rotation*MathUtils.degreesToRadians)*0.75f, pos.y - (float)Math.sin(cannon.rotation*MathUtils.degreesToRadians)*0.75f))
					.push(Tween.to(cannonDecal, DecalAccessor.POSITION_XY, 0.08F).target(pos.x, pos.y))
				.start(Labyrinth.tweenManager);
			}
			decalBatch.add(cannonDecal);
		}
		/*======================================================Rotators rendering===================================================*/
		if (model.level.rotators == null || model.level.rotators.size == 0) {
			decalBatch.flush();
			return;
		}

		for (int i = 0; i < model.level.rotators.size; i++) {
			Rotator rotator = model.level.rotators.get(i);
			float rotation = rotator.rotation;
			float rotatorX = rotator.position.x;
			float rotatorY = rotator.position.y;
			gl10.glPushMatrix();
			gl10.glTranslatef(deltaZAspect * rotatorX, deltaZAspect * rotatorY, zDepth - 2);
			gl10.glRotatef(rotation, 0, 0, 1);
			gl10.glScalef(1.8f, 1.8f, 2.1f);

			// rotatorIndex selects which rotator mesh to draw.
			actorMeshes.rotatorMeshes[rotator.rotatorIndex].meshes.get(0).render(GL10.GL_TRIANGLES);
			float rotatorShadowSize = 6.5f;
			// Only the wall shadows' length follows the rotator's scaleFactor; their thickness and
			// the centre shadow size stay fixed.
			float wallShadowWidth = 21.7f * rotator.scaleFactor;
			float wallShadowHeight = 3.3f;

			Decal rotatorDecal = Decal.newDecal(rotatorShadowSize, rotatorShadowSize, ArtManager.commonLevelImagesAtlas.findRegion("RShadow"), true);
			// Placed at the origin because beforeGroup supplies the rotator's translation and
			// rotation when the group is flushed.
			rotatorDecal.setPosition(0, 0, 0);
			rotatorDecal.value = i+10;

			decalBatch.add(rotatorDecal);

			// ALL, RIGHT, RIGHTLEFT and RIGHTTOP have a right wall. Each wall shadow is offset by
			// half its length from the centre along its side.
			if (rotator.rotatorType == RotatorType.ALL
					|| rotator.rotatorType == RotatorType.RIGHT
					|| rotator.rotatorType == RotatorType.RIGHTLEFT
					|| rotator.rotatorType == RotatorType.RIGHTTOP) {
				Decal rightWallDecal = Decal.newDecal(wallShadowWidth, wallShadowHeight, ArtManager.commonLevelImagesAtlas.findRegion("WShadow"), true);
				rightWallDecal.setPosition(wallShadowWidth/2, 0, 0);
				rightWallDecal.value = i+10;
				decalBatch.add(rightWallDecal);
			}

			// Only ALL and RIGHTTOP have a top wall; it is rotated 90 degrees to run along the y
			// axis.
			if (rotator.rotatorType == RotatorType.ALL
					|| rotator.rotatorType == RotatorType.RIGHTTOP) {
				Decal topWallDecal = Decal.newDecal(wallShadowWidth, wallShadowHeight, ArtManager.commonLevelImagesAtlas.findRegion("WShadow"), true);
				topWallDecal.setRotationZ(90);
				topWallDecal.setPosition(0, wallShadowWidth/2, 0);
				topWallDecal.value = i+10;
				decalBatch.add(topWallDecal);
			}

			// Only ALL and RIGHTLEFT have a left wall.
			if (rotator.rotatorType == RotatorType.ALL
					|| rotator.rotatorType == RotatorType.RIGHTLEFT) {
				Decal leftWallDecal = Decal.newDecal(wallShadowWidth, wallShadowHeight, ArtManager.commonLevelImagesAtlas.findRegion("WShadow"), true);
				leftWallDecal.setPosition(-wallShadowWidth/2, 0, 0);
				leftWallDecal.value = i+10;
				decalBatch.add(leftWallDecal);
			}

			// Only ALL has a bottom wall.
			if (rotator.rotatorType == RotatorType.ALL){
				Decal bottomWallDecal = Decal.newDecal(wallShadowWidth, wallShadowHeight, ArtManager.commonLevelImagesAtlas.findRegion("WShadow"), true);
				bottomWallDecal.setRotationZ(90);
				bottomWallDecal.setPosition(0, -wallShadowWidth/2, 0);
				bottomWallDecal.value = i+10;
				decalBatch.add(bottomWallDecal);
			}
			gl10.glPopMatrix();
		}
		// Draws every queued decal, grouped by value; rotator groups take their transforms from
		// the group strategy.
		decalBatch.flush();
	}

    /**
     * Draws the walls and queues their shadows without flushing, so a later decalBatch flush is
     * needed for the shadows to appear.
     */
    public void renderMovingObjects() {

        for (MovingObject movingObject: model.level.movingObjects) {
            gl10.glPushMatrix();
            gl10.glTranslatef(movingObject.position.x, movingObject.position.y, zDepth - 2);
            gl10.glRotatef(movingObject.rotation, 0, 0, 1);
            gl10.glScalef(movingObject.scaleX, movingObject.scaleY, 2.1f);
            if (movingObject.movingObjectType == MovingObject.MovingObjectType.RECT1) {
                actorMeshes.rectWall1Mesh.meshes.get(0).render(GL10.GL_TRIANGLES);
                Decal rectWallShadow;
                if (movingObject.scaleX/movingObject.scaleY > 1.5f || movingObject.scaleY/movingObject.scaleX > 1.5f) {
                    float sizeX = 3.3f*movingObject.scaleX;
                    float sizeY = 2.5f*movingObject.scaleY;
                    rectWallShadow =  Decal.newDecal(sizeX, sizeY, ArtManager.commonLevelImagesAtlas.findRegion("MShadow2"), true);
                } else {
                    float sizeX = 3*movingObject.scaleX;
                    float sizeY = 3*movingObject.scaleY;
                    rectWallShadow =  Decal.newDecal(sizeX, sizeY, ArtManager.commonLevelImagesAtlas.findRegion("MShadow"), true);
                }
                rectWallShadow.setRotationZ(movingObject.rotation);
                rectWallShadow.setPosition(movingObject.position.x, movingObject.position.y, zDepth - 2);
                decalBatch.add(rectWallShadow);
            }
            gl10.glPopMatrix();
        }
    }

	/**
	 * Queues the cannon and bullet decals and consumes each justShooted flag, but does not flush
	 * the batch.
	 */
	public void renderCannons() {
		cannonDecals.iter();
		bulletDecals.iter();
		// render cannon decals
		for (Cannon cannon: model.level.cannons) {
			Cannon.Bullet bullet = cannon.onFlyBullet;
			Decal bulletDecal = bulletDecals.next();
			if (bullet != null) {
				Vector2 bulletPos = bullet.body.getPosition();
				bulletDecal.setPosition(
					bulletPos.x * Config.aspectRatio, bulletPos.y * Config.aspectRatio, zDepth - 2
				);
				decalBatch.add(bulletDecal);
			}
			Decal cannonDecal = cannonDecals.next();
			if (cannon.justShooted) {
				cannon.justShooted = false;
				Vector3 pos = cannonDecal.getPosition();
				Timeline.createSequence()
					.push(Tween.to(cannonDecal, DecalAccessor.POSITION_XY, 0.08F).target(pos.x - (float)Math.cos(cannon.rotation*MathUtils.degreesToRadians)*0.75f, pos.y - (float)Math.sin(cannon.rotation*MathUtils.degreesToRadians)*0.75f))
					.push(Tween.to(cannonDecal, DecalAccessor.POSITION_XY, 0.08F).target(pos.x, pos.y))
					.start(Labyrinth.tweenManager);
			}
			decalBatch.add(cannonDecal);
		}
	}

	/**
	 * Hole meshes are drawn with the depth test set to GL_ALWAYS so depth never hides them; the
	 * function is reset to GL_LEQUAL afterwards.
	 */
	public void renderHoles() {
		gl10.glDepthFunc(GL10.GL_ALWAYS);
		for (Hole hole: model.level.holes) {
			if (hole.renderHoleMesh) {
				gl10.glPushMatrix();
				// Scales the hole centre's x and y by 1 - underFloorDepth/zDepth so the hole,
				// drawn underFloorDepth below the floor, lines up with its floor position under
				// perspective.
				gl10.glTranslatef(hole.center.x + Config.underFloorDepth*hole.center.x/-zDepth,
								 hole.center.y + Config.underFloorDepth * hole.center.y / -zDepth,
								 Config.physicsWorldDepth - Config.underFloorDepth - 2);
				gl10.glTranslatef(-0.05f, 0, 0);
				gl10.glScalef(2f, 2f, 1);
				actorMeshes.holeObjMesh.meshes.get(0).render(GL10.GL_TRIANGLES);
				gl10.glPopMatrix();
			}
		}
		gl10.glDepthFunc(GL10.GL_LEQUAL);
	}

	/**
	 * Draws a quad around the ball with a mask bound on texture unit 1 and level-background UVs in
	 * its first coordinate pair. Unless the ball is ON_FLOOR, it then draws a black circle. It
	 * relies on ballPosition having been set by renderBall.
	 */
	public void multiTexture(Ball ball) {
		//Masking rendering.
		gl10.glPushMatrix();
		gl10.glTranslatef(ballPosition.x, ballPosition.y, 0);

		gl10.glActiveTexture(GL10.GL_TEXTURE1);
		gl10.glEnable(GL10.GL_TEXTURE_2D);

		if (ball.alwaysMultiTexture) {
			ArtManager.mask.bind();
		} else {
			ArtManager.maskClean.bind();
		} 

		// u1 and v1 are the texture coordinates of the quad's bottom-left corner, as fractions of
		// the world with v growing downward from the top. For example, a ball at y = 0 gives v1 =
		// (H/2 + 3.9)/H.
		float u1 = (ballPosition.x + worldWidth / 2 - maskSize) / worldWidth;
		float v1 = (worldHeight / 2 - ballPosition.y + maskSize) / worldHeight;

		// Maps those world fractions into the LevelBG region of the page.
		float regionScaleU = levelBG.getRegionWidth() / (float) ArtManager.currentLevelImages.getWidth();
		float regionScaleV = levelBG.getRegionHeight() / (float) ArtManager.currentLevelImages.getHeight();

		// Vertices 0 and 3 take the left u and vertices 1 and 2 the right u, u1+uSize. Vertices 0
		// and 1 take v1 and vertices 2 and 3 take v1-vSize, the top edge.
		maskVertices[3]= maskVertices[24] = u1 * regionScaleU + levelBG.getU();
		maskVertices[4] = maskVertices[11] = v1 * regionScaleV + levelBG.getV();
		maskVertices[10] = maskVertices[17] = (uSize + u1) * regionScaleU + levelBG.getU();
		maskVertices[18] = maskVertices[25] = (v1 - vSize) * regionScaleV + levelBG.getV();

		// The vertices are uploaded again every frame because the UVs follow the ball.
		maskMesh.setVertices(maskVertices);
		maskMesh.render(GL10.GL_TRIANGLES);

		//after finishing multitexturing, set the 0 texture stage as active
		gl10.glActiveTexture(GL10.GL_TEXTURE0);
		gl10.glEnable(GL10.GL_TEXTURE_2D);

		// The black circle under the ball is skipped when the ball is ON_FLOOR.
		if (ball.fallingState != Ball.ON_FLOOR) {
			// Adds to the earlier translate, so the net x is ballPosition.x*deltaZAspect (and
			// likewise for y), at depth zDepth.
			gl10.glTranslatef(ballPosition.x * deltaZAspect - ballPosition.x, ballPosition.y * deltaZAspect - ballPosition.y, zDepth);
			gl10.glDepthFunc(GL10.GL_ALWAYS);
			gl10.glScalef(1.85f, 1.85f, 1.0f);
			gl10.glColor4f(0f, 0f, 0f, 0f);
			actorMeshes.ballCircleMesh.meshes.get(0).render(GL10.GL_TRIANGLES);
			gl10.glColor4f(1f, 1f, 1f, 1f);
		}
		// The depth function is reset in both branches, before the pop.
		gl10.glDepthFunc(GL10.GL_LEQUAL);
		gl10.glPopMatrix();
	}

	/**
	 * Draws the ball's base mesh, then the spinning textured ball, then the mask through
	 * multiTexture. It assigns ballPosition for multiTexture.
	 */
	public void renderBall() {
		//===========================================Original Ball rendering===========================================////////////////////////////////
		Ball ball = model.level.ball;
		ballPosition = ball.position;

		// Scales x and y by (zDepth - deltaZ)/zDepth; when deltaZ is 0 the ratio is 1 and the ball
		// sits at its plain position.
		float ballDeltaZAspect = (zDepth - ball.deltaZ) / zDepth;

		float ballX = ballPosition.x * ballDeltaZAspect;
		float ballY = ballPosition.y * ballDeltaZAspect;

		gl10.glPushMatrix();
		gl10.glTranslatef(ballX, ballY, -ball.deltaZ);

		actorMeshes.marbleBlackMesh.render(GL10.GL_TRIANGLES);

		// The textured ball is drawn at zDepth beyond the base mesh's offset and scaled by
		// ballScale.
		gl10.glTranslatef(0, 0, zDepth);
		gl10.glScalef(ballScale, ballScale, ballScale);

		if (rotateBall) {
			// A -1 in the first element marks that no rotation has been accumulated yet; in that
			// case the new rotation is copied in rather than multiplied.
			if (ball.rotationMatrix[0] != -1) {
				MatrixHelper.multiplyVectorMatrix(ball.rotationVector, ball.rotationMatrix, ball.rotationVector);
			}

			// Builds this frame's increment from rotationAngle about rotationVector, in radians.
			MatrixHelper.setRotationMatrixByRadians(ball.newRotationMatrix, ball.rotationAngle, ball.rotationVector.x, ball.rotationVector.y, ball.rotationVector.z);

			if (ball.rotationMatrix[0] != -1) {
				MatrixHelper.multiplyMatrix(ball.rotationMatrix, ball.newRotationMatrix, ball.rotationMatrix);
			} else {
				System.arraycopy(ball.newRotationMatrix, 0, ball.rotationMatrix, 0, 16);
			}
		}

		// Applies the accumulated rotation, including when rotateBall is false.
		gl11.glMultMatrixf(ball.rotationMatrix, 0);
		// Blends additively, weighted by destination alpha, with depth writes off, so this layer
		// never blocks later geometry through the depth buffer.
		gl10.glBlendFunc(GL10.GL_DST_ALPHA, GL10.GL_ONE);
		gl10.glDepthMask(false);
		ballView.meshes.get(0).render(GL10.GL_TRIANGLES);

		gl10.glPopMatrix();

		// Restores the depth mask and the standard alpha blend for the rest of the frame.
		gl10.glDepthMask(true);
		gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		multiTexture(ball);
	}

	/**
	 * Draws the rotator meshes and queues their shadow decals without flushing. The group strategy
	 * looks rotators up by index at flush time, so the rotator list must not change before the
	 * flush.
	 */
	public void renderRotators() {
		if (model.level.rotators == null || model.level.rotators.size == 0)
			return;

		for (int i = 0; i < model.level.rotators.size; i++) {
			Rotator rotator = model.level.rotators.get(i);
			float rotation = rotator.rotation;
			float rotatorX = rotator.position.x;
			float rotatorY = rotator.position.y;

			gl10.glPushMatrix();
			gl10.glTranslatef(deltaZAspect * rotatorX, deltaZAspect * rotatorY, zDepth - 2);
			gl10.glRotatef(rotation, 0, 0, 1);
			gl10.glScalef(1.8f, 1.8f, 2.1f);

			actorMeshes.rotatorMeshes[rotator.rotatorIndex].meshes.get(0).render(GL10.GL_TRIANGLES);

			float rotatorShadowSize = 6.5f;
			float wallShadowWidth = 21.7f * rotator.scaleFactor;
			float wallShadowHeight = 3.3f;

			Decal rotatorDecal = Decal.newDecal(rotatorShadowSize, rotatorShadowSize, ArtManager.commonLevelImagesAtlas.findRegion("RShadow"), true);
			rotatorDecal.setPosition(0, 0, 0);

			rotatorDecal.value = i + 10;
			decalBatch.add(rotatorDecal);

			if (rotator.rotatorType == RotatorType.ALL
					|| rotator.rotatorType == RotatorType.RIGHT
					|| rotator.rotatorType == RotatorType.RIGHTLEFT
					|| rotator.rotatorType == RotatorType.RIGHTTOP) {
				Decal rightWallDecal = Decal.newDecal(wallShadowWidth, wallShadowHeight, ArtManager.commonLevelImagesAtlas.findRegion("WShadow"), true);
				rightWallDecal.setPosition(wallShadowWidth / 2, 0, 0);
				rightWallDecal.value = i + 10;
				decalBatch.add(rightWallDecal);
			}

			if (rotator.rotatorType == RotatorType.ALL
					|| rotator.rotatorType == RotatorType.RIGHTTOP) {
				Decal topWallDecal = Decal.newDecal(wallShadowWidth, wallShadowHeight, ArtManager.commonLevelImagesAtlas.findRegion("WShadow"), true);
				topWallDecal.setRotationZ(90);
				topWallDecal.setPosition(0, wallShadowWidth / 2, 0);
				topWallDecal.value = i + 10;
				decalBatch.add(topWallDecal);
			}

			if (rotator.rotatorType == RotatorType.ALL
					|| rotator.rotatorType == RotatorType.RIGHTLEFT) {
				Decal leftWallDecal = Decal.newDecal(wallShadowWidth, wallShadowHeight, ArtManager.commonLevelImagesAtlas.findRegion("WShadow"), true);
				leftWallDecal.setPosition(-wallShadowWidth / 2, 0, 0);
				leftWallDecal.value = i + 10;
				decalBatch.add(leftWallDecal);
			}

			if (rotator.rotatorType == RotatorType.ALL) {
				Decal bottomWallDecal = Decal.newDecal(wallShadowWidth, wallShadowHeight, ArtManager.commonLevelImagesAtlas.findRegion("WShadow"), true);
				bottomWallDecal.setRotationZ(90);
				bottomWallDecal.setPosition(0, -wallShadowWidth / 2, 0);
				bottomWallDecal.value = i + 10;
				decalBatch.add(bottomWallDecal);
			}
			gl10.glPopMatrix();
		}
	}

	/**
	 * Places the goal with the same perspective offset as the holes, but without the holes' small
	 * x nudge.
	 */
	public  void renderGoal() {
		Gdx.gl10.glDepthFunc(GL10.GL_ALWAYS);
		Gdx.gl10.glPushMatrix();
		Gdx.gl10.glTranslatef(model.level.goal.center.x + Config.underFloorDepth*model.level.goal.center.x/-zDepth, model.level.goal.center.y + Config.underFloorDepth*model.level.goal.center.y/-zDepth, Config.physicsWorldDepth - Config.underFloorDepth - 2);
		gl10.glScalef(2f, 2f, 1);
		actorMeshes.holeObjMesh.meshes.get(0).render(GL10.GL_TRIANGLES);
		Gdx.gl10.glPopMatrix();
		Gdx.gl10.glDepthFunc(GL10.GL_LEQUAL);
	}

	/**
	 * Releases the meshes, batch and debug renderer created here; actorMeshes comes from the game
	 * and is left alone.
	 */
	public void dispose() {
		ballView.dispose();
		maskMesh.dispose();
		decalBatch.dispose();
		debugRenderer.dispose();
	}
}
