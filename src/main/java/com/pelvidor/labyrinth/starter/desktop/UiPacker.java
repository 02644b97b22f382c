/*
 * Command-line tool that packs exported UI screen images into texture atlases with TexturePacker2.
 * The screen string picks the set. "main" gives pages up to 2048 by 1024 and an atlas named "UI".
 * "pausewin" gives pages up to 1024 by 1024 and an atlas named "PauseWinUI". Each set is written
 * to the desktop data folder and to the android assets folder. Any other screen value packs
 * nothing.
 */
package com.pelvidor.labyrinth.starter.desktop;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.tools.imagepacker.TexturePacker2;

public class UiPacker {
	
	public static void main(String[] args) throws Exception {
	    // Fixed to "main", so only the first branch runs unless this value is edited.
	    String screen = "main";
	    
	    TexturePacker2.Settings settings = new TexturePacker2.Settings();
	    // Linear filtering for both minification and magnification is written into the atlas for
	    // both screens.
	    settings.filterMin = Texture.TextureFilter.Linear;
	    settings.filterMag = Texture.TextureFilter.Linear;

	    
	    if(screen.equals("main")){
	    	settings.maxWidth =2048;
	    	settings.maxHeight =1024;
	    	
			String input = "/Users/developer/Documents/My Mobile Apps/Labyrinth/labyrinth_new/labyrinth data new/UI/Main Screen/png export";
		    String output = "/Users/developer/Documents/My Mobile Apps/Labyrinth/labyrinth_new/labyrinth_source_new/working_1/1_LabyrinthGame/data/uipacks/mainscreen";
		    TexturePacker2.process(settings, input, output, "UI");
		    
		    // Second pass over the same input, so the android copy of the main screen atlas
		    // matches the desktop one.
		    output = "/Users/developer/Documents/My Mobile Apps/Labyrinth/labyrinth_new/labyrinth_source_new/working_1/1_LabyrinthGame_android/assets/data/uipacks/mainscreen";
		    TexturePacker2.process(settings, input, output, "UI");
	    }
	    else if(screen.equals("pausewin")){
	    	settings.maxWidth =1024;
	    	settings.maxHeight =1024;
	    	
			String input = "/Users/developer/Documents/My Mobile Apps/Labyrinth/labyrinth_new/labyrinth data new/UI/Pause Win pack";
		    String output = "/Users/developer/Documents/My Mobile Apps/Labyrinth/labyrinth_new/labyrinth_source_new/working_1/1_LabyrinthGame/data/uipacks/pausewin";
		    TexturePacker2.process(settings, input, output, "PauseWinUI");
		    
		    // Second pass over the same input, so the android copy of the pause and win atlas
		    // matches the desktop one.
		    output = "/Users/developer/Documents/My Mobile Apps/Labyrinth/labyrinth_new/labyrinth_source_new/working_1/1_LabyrinthGame_android/assets/data/uipacks/pausewin";
		    TexturePacker2.process(settings, input, output, "PauseWinUI");
	    }
	}
}
