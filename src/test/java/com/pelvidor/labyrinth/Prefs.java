package com.pelvidor.labyrinth;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglPreferences;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

/** Test helper: an application whose preferences are libGDX's desktop ones, in a new empty folder. */
public class Prefs {

	public static void install() throws Exception {
		final File folder = Files.createTempDirectory("labyrinth-prefs").toFile();
		Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(),
				new Class<?>[] { Application.class }, (proxy, method, args) -> {
					if (method.getName().equals("getPreferences")) {
						return new LwjglPreferences(new FileHandle(new File(folder, (String) args[0])));
					}
					return null;
				});
	}

	/** Drops a singleton so that the next getInstance builds it from the current preferences. */
	public static void reset(Class<?> singleton) throws Exception {
		Field instance = singleton.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}
}
