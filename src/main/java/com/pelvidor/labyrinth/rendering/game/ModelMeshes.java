/*
 * Builds and holds the GPU meshes and OBJ models used to draw a level. The set includes a
 * translucent full-screen quad, textured quads for the floor, the hole and its backing, and loaded
 * models for the hole, a wall, the ball circle, each level's top mesh and up to four rotators. The
 * constructor creates the shared geometry, and loadLevelResources loads the per-level models.
 * correctUVs then fills the atlas-dependent floor and backing vertices and remaps model UVs into
 * the rotator atlas region, so it has to run after the models it remaps are loaded.
 * disposeCurrentLevelResources releases per-level models between levels, and disposeResources
 * releases everything.
 */
package com.pelvidor.labyrinth.rendering.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.loader.ObjLoader;
import com.badlogic.gdx.math.Matrix3;
import com.pelvidor.labyrinth.ArtManager;
import com.pelvidor.labyrinth.Labyrinth;
import com.pelvidor.labyrinth.Level;
import com.pelvidor.labyrinth.config.Config;
import com.pelvidor.labyrinth.simulation.Rotator;

public class ModelMeshes {

    public Mesh transparentScreenMesh;
    public Mesh ballShadowMesh;
    public Mesh floorMesh;
    public Mesh rectWallMesh;
    public Mesh rectWallMeshVertical;
    public Mesh rectWallShadowMesh;
    public Mesh holeMesh;
    public Model holeObjMesh;
    public Mesh shadowMesh;
    public Mesh ballMesh;
    public Mesh marbleBlackMesh;
    public Mesh arcWallMesh;
    public Mesh magnetMesh, lockArcWallMesh, lockArcWallMeshShadow;
    public Model rectWall1Mesh;
    public Model ballCircleMesh;
    public Model topMesh;
    float[] wallVertices;
    /**
     * Guards the one-time half of correctUVs; applying transformUV to the wall model twice would
     * compound the offset and scale.
     */
    public boolean uvsAreCorrected = false;

    public ObjLoader loader = new ObjLoader();
    /**
     * The floor, hole and backing quads all sit at zDepth - 2.
     */
    public float zDepth = Config.physicsWorldDepth;

    /**
     * Indexed by Rotator.rotatorIndex, so indices must fall in 0..3; empty slots stay null and are
     * skipped by correctUVs and disposal.
     */
    public Model[] rotatorMeshes = new Model[4];

    public ModelMeshes(Labyrinth game) {

        // Each vertex is 3 position floats plus 4 colour floats; the quad spans 0..graphicsWidth
        // by 0..graphicsHeight at z 10 with grey 0.3 and alpha 0.3.
        transparentScreenMesh = new Mesh(true, 4 * 7, 6,
                new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position"),
                new VertexAttribute(VertexAttributes.Usage.Color, 4, "a_Color"));
        transparentScreenMesh.setVertices(new float[]{
                0, 0, 10, 0.3f, 0.3f, 0.3f, 0.3f,
                Config.graphicsWidth, 0, 10, 0.3f, 0.3f, 0.3f, 0.3f,
                Config.graphicsWidth, Config.graphicsHeight, 10, 0.3f, 0.3f, 0.3f, 0.3f,
                0, Config.graphicsHeight, 10, 0.3f, 0.3f, 0.3f, 0.3f});

        // Two triangles, 0-1-2 and 2-3-0, make the quad; the other quads here reuse this index
        // pattern.
        transparentScreenMesh.setIndices(new short[]{0, 1, 2, 2, 3, 0});

        ballShadowMesh = new Mesh(true, 4, 6,
                new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position"),
                new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoord"));

        // Only indices are set now; the vertices come from correctUVs because their UVs depend on
        // the atlas region.
        floorMesh = new Mesh(true, 4, 6,
                new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position"),
                new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoord"));

        floorMesh.setIndices(new short[]{0, 1, 2, 2, 3, 0});


        holeMesh = new Mesh(true, 4, 6,
                new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position"),
                new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoord"));

        // Half-extent, so the hole quad is 5 by 5 units.
        float holeSize = 2.5f;
        float zHole = zDepth - 2f;

        // V is 1 on the bottom edge and 0 on the top, so the top of the texture lands at +y.
        holeMesh.setVertices(new float[]{
                -holeSize, -holeSize, zHole, /*uvs*/0, 1,
                holeSize, -holeSize, zHole,      /*uvs*/1, 1,
                holeSize, holeSize, zHole,        /*uvs*/1, 0,
                -holeSize, holeSize, zHole,     /*uvs*/0, 0});

        holeMesh.setIndices(new short[]{0, 1, 2, 2, 3, 0});

        holeObjMesh = loader.loadModel(Gdx.files.internal("data/meshes/hole.obj"));

        // Like floorMesh, its vertices are filled in correctUVs from the marbleBlack region.
        marbleBlackMesh = new Mesh(true, 4, 6,
                new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position"),
                new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoord"));

        marbleBlackMesh.setIndices(new short[]{0, 1, 2, 2, 3, 0});

        // The true argument asks ObjLoader to flip V coordinates while loading.
        rectWall1Mesh = loader.loadModel(Gdx.files.internal("data/meshes/rect1.obj"), true);

        ballCircleMesh = loader.loadModel(Gdx.files.internal("data/meshes/ballcircle.obj"), true);

        // Room for 20 vertices and 30 indices, that is five quads of 4 vertices and 6 indices
        // each.
        rectWallMesh = new Mesh(true, 4 * 5, 6 * 5,
                new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position"),
                new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoord"));

    }

    public void correctUVs(TextureAtlas.AtlasRegion levelBG, TextureAtlas.AtlasRegion marbleBlack, TextureAtlas.AtlasRegion rotator) {

        for (Model m : rotatorMeshes) {
            // Translates UVs to the region's (u, v) and scales by region size over atlas size,
            // squeezing the model's 0..1 UVs into the region; a 256-pixel-wide region in a
            // 1024-pixel atlas gives an x scale of 0.25. This part runs on every call, so each
            // newly loaded set of rotator models should meet it once.
            if (m != null)
                m.meshes.get(0).transformUV(new Matrix3().translate(rotator.getU(), rotator.getV()).scale((float) rotator.getRegionWidth() / ArtManager.currentLevelImages.getWidth(),
                        (float) rotator.getRegionHeight() / ArtManager.currentLevelImages.getHeight()));

        }

        if (!uvsAreCorrected) {

            uvsAreCorrected = true;

            // An 80 by 48 unit quad centred on the origin; V2 goes on the bottom corners, so the
            // region appears upright.
            float floorVert[] = {
                    -40f, -24f, zDepth - 2, /*uvs*/levelBG.getU(), levelBG.getV2(),
                    40f, -24f, zDepth - 2,      /*uvs*/levelBG.getU2(), levelBG.getV2(),
                    40f, 24f, zDepth - 2,        /*uvs*/levelBG.getU2(), levelBG.getV(),
                    -40f, 24f, zDepth - 2,     /*uvs*/levelBG.getU(), levelBG.getV()};

            floorMesh.setVertices(floorVert);

            //bg to the hole
            float mVertex[] = {
                    -3f, -3f, zDepth - 2, /*uvs*/marbleBlack.getU(), marbleBlack.getV2(),
                    3f, -3f, zDepth - 2,      /*uvs*/marbleBlack.getU2(), marbleBlack.getV2(),
                    3f, 3f, zDepth - 2,        /*uvs*/marbleBlack.getU2(), marbleBlack.getV(),
                    -3f, 3f, zDepth - 2,     /*uvs*/marbleBlack.getU(), marbleBlack.getV()};

            marbleBlackMesh.setVertices(mVertex);

            //map the wall's uvs into the rotator region
            rectWall1Mesh.meshes.get(0).transformUV(new Matrix3().translate(rotator.getU(), rotator.getV()).scale((float) rotator.getRegionWidth() / ArtManager.currentLevelImages.getWidth(),
                    (float) rotator.getRegionHeight() / ArtManager.currentLevelImages.getHeight()));
        }

    }

    public void loadLevelResources(Labyrinth game, Level level) {

        // The level number is mapped to a file number; a mapped value of 7 gives
        // "data/meshes/topMeshes/c7topmesh.obj".
        String obj = String.valueOf(game.levelNumberFileMapping.get(game.levelNumber));

        String pathToMesh = "data/meshes/topMeshes/" + ("c" + obj + "topmesh.obj");

        // The previous topMesh is overwritten, not disposed, so disposeCurrentLevelResources must
        // run before the next level is loaded.
        topMesh = loader.loadModel(Gdx.files.internal(pathToMesh), true);

        for (Rotator rotator : level.rotators) {
            // Two rotators with the same rotatorIndex share a slot, and the later one replaces the
            // earlier.
            rotatorMeshes[rotator.rotatorIndex] = loader.loadModel(Gdx.files.internal("data/meshes/rotator/" + rotator.meshName), true);
        }

    }


    public void disposeCurrentLevelResources() {
        // topMesh is disposed without a null check, so loadLevelResources must have run first.
        topMesh.dispose();
        for (Model m : rotatorMeshes)
            if (m != null)
                m.dispose();

        // Clearing the slots keeps a later level with fewer rotators from holding models that are
        // already disposed.
        for (int i = 0; i < rotatorMeshes.length; i++) {
            rotatorMeshes[i] = null;
        }
    }


    /**
     * Releases the per-level models first, then the shared meshes. Meshes that nothing created
     * are skipped.
     */
    public void disposeResources() {

        disposeCurrentLevelResources();

        if (ballMesh != null)
            ballMesh.dispose();
        // These meshes are always created by the constructor, so they need no null check.
        floorMesh.dispose();
        ballShadowMesh.dispose();
        rectWallMesh.dispose();

        if (rectWallMeshVertical != null)
            rectWallMeshVertical.dispose();
        if (rectWallShadowMesh != null)
            rectWallShadowMesh.dispose();
        holeMesh.dispose();
        holeObjMesh.dispose();
        if (shadowMesh != null)
            shadowMesh.dispose();
        marbleBlackMesh.dispose();

        if (arcWallMesh != null)
            arcWallMesh.dispose();
        if (magnetMesh != null)
            magnetMesh.dispose();

        rectWall1Mesh.dispose();
        ballCircleMesh.dispose();
        if (lockArcWallMesh != null)
            lockArcWallMesh.dispose();
        if (lockArcWallMeshShadow != null)
            lockArcWallMeshShadow.dispose();
        transparentScreenMesh.dispose();

    }

}
