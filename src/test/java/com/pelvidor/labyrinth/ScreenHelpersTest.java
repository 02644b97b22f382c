/*
 * Both tests use the shared premium game from TestGame.start and run their game calls on its
 * thread. The first renders a frame, saves a screenshot of the whole window to a temporary PNG and
 * checks pixels read back with ImageIO. The second registers a pixmap-backed Image with
 * DynamicTextureManager and checks that reload gives it a different texture.
 */
package com.pelvidor.labyrinth;

import static com.pelvidor.labyrinth.TestGame.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.pelvidor.labyrinth.utils.DynamicTextureManager;

import org.junit.Before;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The share screenshot and the texture rebuild, inside the running (premium) game. */
public class ScreenHelpersTest {

	private Labyrinth game;

	@Before
	public void startTheGame() {
		game = TestGame.start(true);
	}

	@Test
	public void shareScreenshotIsUprightWithTheBannerDrawnIn() throws Exception {
		File file = File.createTempFile("share", ".png");
		run(() -> {
			game.render();
			ShareScoreHelper.saveScreenshot(new FileHandle(file), 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		});
		BufferedImage shot = ImageIO.read(file);
		int width = shot.getWidth(), height = shot.getHeight();
		// 979x576 is the window size that TestGame.start configures.
		assertEquals(979, width);
		assertEquals(576, height);

		// the banner spans from 20 px in on each side and ends 25 px above the bottom
		int bannerHeight = (int) (ArtManager.shareBottom.getHeight() * (width - 40f) / ArtManager.shareBottom.getWidth());
		// ImageIO counts y from the top, so this samples the banner's middle row near the bottom;
		// a screenshot saved upside down would have the banner at the top and this pixel would
		// miss it.
		int banner = shot.getRGB(25, height - 25 - bannerHeight / 2) & 0xffffff;
		assertEquals(0x285aaa, banner);
		// 10 px from the bottom lies in the 25 px gap below the banner, so it must not have the
		// banner's colour.
		int background = shot.getRGB(width / 2, height - 10) & 0xffffff;
		assertTrue(Integer.toHexString(background), background != banner);

		// the white title stands at the top, as on the screen
		boolean title = false;
		// Stops at the first pixel whose red, green and blue are all above 230.
		for (int y = 30; y < 90 && !title; y++) {
			for (int x = 30; x < 400 && !title; x++) {
				int rgb = shot.getRGB(x, y);
				title = (rgb >> 16 & 0xff) > 230 && (rgb >> 8 & 0xff) > 230 && (rgb & 0xff) > 230;
			}
		}
		assertTrue(title);
		file.delete();
	}

	@Test
	public void reloadGivesEveryRegisteredImageANewTexture() {
		run(() -> {
			Pixmap pixmap = new Pixmap(8, 4, Pixmap.Format.RGBA8888);
			Texture before = new Texture(pixmap);
			Image image = new Image(new TextureRegion(before));
			DynamicTextureManager.register(image, pixmap);
			DynamicTextureManager.reload();
			// The Image's drawable is expected to now hold a new texture built from the same 8x4
			// pixmap.
			Texture after = ((TextureRegionDrawable) image.getDrawable()).getRegion().getTexture();
			assertNotSame(before, after);
			assertEquals(8, after.getWidth());
		});
	}
}
