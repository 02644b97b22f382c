/*
 * Command-line tool that packs a folder of level images into a texture atlas with TexturePacker2.
 * With the values fixed in main, it packs classic level 1 as a JPEG atlas named "Classic" plus the
 * level number. The same atlas is written twice, to the desktop data folder and to the android
 * assets folder. The other branch would pack common elements into one atlas. Both branches use
 * linear filtering.
 */
package com.pelvidor.labyrinth.starter.desktop;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.tools.imagepacker.TexturePacker2;

public class MyPacker {
	
	public static void main(String[] args) throws Exception {
		// Chooses the input folder, the output subfolder and the atlas name: level 1 packs folder
		// C1 into classic/1 as "Classic1".
		int level = 1;
	    String format = "jpg";
	    
	    
	    TexturePacker2.Settings settings = new TexturePacker2.Settings();
	    settings.filterMin = Texture.TextureFilter.Linear;
	    settings.filterMag = Texture.TextureFilter.Linear;

	    // Because format is fixed to "jpg", the else branch runs only if that constant is edited.
	    if(format.equals("jpg")){
		    settings.maxWidth = 2048;
		    settings.maxHeight = 1024;
		    settings.outputFormat = "jpg";
		    // Quality uses a 0 to 1 scale. RGB888 keeps no alpha channel, which JPEG cannot store
		    // anyway.
		    settings.jpegQuality = 0.9f;
			settings.format = Pixmap.Format.RGB888;
		    
		    String input = "/Users/developer/Documents/My Mobile Apps/Labyrinth/labyrinth_new/labyrinth data new/Levels/Classic Levels/C"+level+"//pack input 1";
		    String output = "/Users/developer/Documents/My Mobile Apps/Labyrinth/labyrinth_new/labyrinth_source_new/working_1/1_LabyrinthGame/data/LevelResources/classic/" + level;
		    TexturePacker2.process(settings, input, output, "Classic"+level);
		    
		    // Runs the packer again on the same input with the same settings, so the android
		    // assets get an identical atlas.
		    output = "/Users/developer/Documents/My Mobile Apps/Labyrinth/labyrinth_new/labyrinth_source_new/working_1/1_LabyrinthGame_android/assets/data/LevelResources/classic/" + level;
		    TexturePacker2.process(settings, input, output, "Classic"+level);
	    }
	    else{
		    // Only the width limit changes here, so maxHeight keeps the Settings default.
		    settings.maxWidth = 512;
		    
			String input = "D://studio games//Labyrinth from Designer Data//Common Pack//Common input";
		    String output = "D://studio games//Labyrinth from Designer Data//Common Pack//Common output";
		    TexturePacker2.process(settings, input, output, "CommonElements");
		}
	}
}
