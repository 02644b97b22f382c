/*
 * Runs MyPacker and UiPacker against their own fixed folders under ROOT, after drawing two plain
 * PNG files into the input folder. Each test checks that an atlas and its page image are written
 * into both output trees. A test is skipped through Assume when the input folder cannot be made,
 * and the highest part of ROOT that did not exist beforehand is deleted afterwards.
 */
package com.pelvidor.labyrinth.starter.desktop;

import static org.junit.Assert.assertTrue;

import com.pelvidor.labyrinth.TestGame;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** The packers run as they are, on input folders made at the paths they name. */
public class PackerTest {
	private static final String ROOT = "/Users/developer/Documents/My Mobile Apps/Labyrinth/labyrinth_new/";
	private static final String[] OUTPUTS = { ROOT + "labyrinth_source_new/working_1/1_LabyrinthGame/",
			ROOT + "labyrinth_source_new/working_1/1_LabyrinthGame_android/assets/" };

	private File made;

	private void input(String folder) throws Exception {
		File top = new File(ROOT);
		while (top.getParentFile() != null && !top.getParentFile().exists()) top = top.getParentFile();
		made = top.exists() ? null : top;
		File in = new File(ROOT + folder);
		// mkdirs returns false when the folder already exists, hence the isDirectory check.
		Assume.assumeTrue("the packers' fixed folders can't be made here", in.mkdirs() || in.isDirectory());
		image(new File(in, "LevelBG.png"), 64, 32, Color.ORANGE);
		image(new File(in, "maze1.png"), 16, 16, Color.BLUE);
	}

	private static void image(File file, int width, int height, Color color) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.dispose();
		ImageIO.write(image, "png", file);
	}

	private static void packed(String folder, String atlas, String page) throws Exception {
		for (String output : OUTPUTS) {
			File file = new File(output + folder, atlas);
			assertTrue(file + " is written", file.isFile());
			String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			// The atlas must name its page and hold regions named after the two input files
			// without their extension, each on its own line.
			assertTrue(text, text.contains(page) && text.contains("\nLevelBG\n") && text.contains("\nmaze1\n"));
			assertTrue(new File(output + folder, page).isFile());
		}
	}

	@After
	public void removeWhatWasMade() {
		// Deletes the whole created tree, including the packers' outputs under ROOT.
		if (made != null) TestGame.deleteTree(made);
	}

	@Test
	public void myPackerPacksLevelOneIntoBothFolders() throws Exception {
		input("labyrinth data new/Levels/Classic Levels/C1/pack input 1");
		MyPacker.main(new String[0]);
		packed("data/LevelResources/classic/1", "Classic1.atlas", "Classic1.jpg");
	}

	@Test
	public void uiPackerPacksTheMainScreenIntoBothFolders() throws Exception {
		input("labyrinth data new/UI/Main Screen/png export");
		UiPacker.main(new String[0]);
		packed("data/uipacks/mainscreen", "UI.atlas", "UI.png");
	}
}
