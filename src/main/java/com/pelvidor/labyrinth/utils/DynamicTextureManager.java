/*
 * Keeps the pixmap behind each registered Image so its texture can be rebuilt. reload creates a
 * new linear-filtered Texture from every stored pixmap and puts it into the image's drawable
 * region. The map has weak keys, so an Image with no other references is dropped from it.
 */
package com.pelvidor.labyrinth.utils;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class DynamicTextureManager {

	/**
	 * Weak keys: an Image that is no longer referenced anywhere else disappears from this map by
	 * itself.
	 */
	private static WeakHashMap<Image, Pixmap> images = new WeakHashMap<>();

	public static void reload() {
		Set<Map.Entry<Image, Pixmap>> entries = images.entrySet();
		for (Map.Entry<Image, Pixmap> entry : entries) {
			Image image = entry.getKey();
			Pixmap pixmap = entry.getValue();

			Texture profileTexture = new Texture(pixmap);
			profileTexture.setFilter(Texture.TextureFilter.Linear, 
					Texture.TextureFilter.Linear);
			((TextureRegionDrawable) image.getDrawable()).getRegion().
			setTexture(profileTexture);
		}
	}

	public static void register(Image image, Pixmap pixmap) {
		// Registering the same image again replaces its pixmap.
		images.put(image, pixmap);
	}
}
