/*
 * Opens one LwjglApplication per JVM with a recording Handler as its platform, and puts a proxy in
 * Gdx.input that serves the test's tilt values and records vibrate calls while passing everything
 * else to the desktop input. Tests reach the game only through on, run and waitFor, which post
 * work to the game thread and block until it has run; click and key feed the current input
 * processor directly. All static fields are shared by every test class in the JVM, so tests clear
 * handler.calls and vibrations themselves.
 */
package com.pelvidor.labyrinth;

import static org.junit.Assert.fail;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.pelvidor.labyrinth.callbacks.GPLeaderboardLoadListener;
import com.pelvidor.labyrinth.callbacks.GooglePlaySignedInListener;
import com.pelvidor.labyrinth.callbacks.GooglePlaySignedOutListener;
import com.pelvidor.labyrinth.starter.desktop.DesktopStarter;

import org.junit.Assume;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the one game window a test JVM may have, driven on the game's own thread. Touches
 * go in through the game's input processor at stage coordinates (800x480, y up); the tilt sensor
 * reads accelX/accelY and vibrations are recorded.
 */
public class TestGame {
	/**
	 * Case-insensitive match on x86*, i386 to i686 and amd64; any other os.arch value makes start
	 * skip the test.
	 */
	public static final boolean HAS_NATIVES = System.getProperty("os.arch").matches("(?i)x86.*|i.86|amd64");

	public static Labyrinth game;
	public static final Handler handler = new Handler();
	/**
	 * volatile because tests write these on the JUnit thread while the input proxy reads them on
	 * the game thread.
	 */
	public static volatile float accelX, accelY;
	/**
	 * Holds the milliseconds of each vibrate(int) call; a copy-on-write list so both threads can
	 * use it without locking.
	 */
	public static final List<Integer> vibrations = new CopyOnWriteArrayList<>();

	/** A platform that records what the game asks of it and answers sign-in checks with signedIn. */
	public static class Handler extends DesktopStarter {
		public final List<String> calls = new CopyOnWriteArrayList<>();
		public volatile boolean signedIn;
		public volatile GPLeaderboardLoadListener leaderboard;

		@Override public void rateApplication() { calls.add("rate"); }
		@Override public void getPremiumVersion() { calls.add("premium"); }
		@Override public void showLevelLockedToast() { calls.add("locked"); }
		@Override public void showFullScreenAdd(boolean isOnResetGame) { calls.add("interstitial"); }
		@Override public void removeAds() { calls.add("removeAds"); }
		@Override public void createAdsView() { calls.add("createAds"); }
		@Override public void gpSignin() { calls.add("signIn"); }
		@Override public void gpShowLeaderboards(int levelNumber) { calls.add("leaderboards " + levelNumber); }
		@Override public void gpUpdateLeaderboard(int levelNumber, float score) { calls.add("score " + levelNumber); }
		/**
		 * Answers at once, inside the caller's own call, with the current signedIn value.
		 */
		@Override public void gpCheckSignedIn(GooglePlaySignedInListener listener) { listener.signedIn(signedIn); }
		@Override public void gpSignoutConfirmDialog(GooglePlaySignedOutListener listener) {
			calls.add("signOut");
			// The listener is called before this method returns, so a sign-out tap is complete by
			// the time click returns.
			listener.signedOut();
		}
		@Override public void gpLoadLeaderboardData(int levelNumber, LeaderboardType type, GPLeaderboardLoadListener listener) {
			// Only keeps the listener so a test can answer it later; no data is loaded.
			leaderboard = listener;
		}
	}

	/** Skips on machines without libGDX 0.9.9's natives, else starts the game once per JVM. */
	public static Labyrinth start(boolean premium) {
		Assume.assumeTrue("libGDX 0.9.9 has no natives for " + System.getProperty("os.arch")
				+ ": the game's window can't open here", HAS_NATIVES);
		// Only the first call builds the game, so the premium flag of the first test class to
		// start wins for the whole JVM.
		if (game == null) {
			// Each game starts from empty preferences, kept apart from the player's own.
			File home = new File("target/home");
			// The old .prefs folder under the new home is deleted before the game exists, so its
			// preferences start empty.
			deleteTree(new File(home, ".prefs"));
			System.setProperty("user.home", home.getAbsolutePath());
			GameSettings settings = new GameSettings();
			settings.isPremiumUser = premium;
			game = new Labyrinth(handler, settings);
			// As DesktopStarter sets it up, but the test JVM must not exit with the window.
			LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
			config.width = 979;
			config.height = 576;
			config.useGL20 = false;
			// Without this, closing the window would end the JVM that runs the tests.
			config.forceExit = false;
			new LwjglApplication(game, config);
			// Besides swapping Gdx.input on the game thread, this blocks until the application
			// runs posted tasks, so start returns only once the loop is running.
			on(() -> {
				final Input desktop = Gdx.input;
				Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[] { Input.class },
						(proxy, method, args) -> {
							switch (method.getName()) {
							case "getAccelerometerX": return accelX;
							case "getAccelerometerY": return accelY;
							// Other vibrate overloads also return null here and never reach the
							// desktop input.
							case "vibrate": if (args.length == 1 && args[0] instanceof Integer) vibrations.add((Integer) args[0]); return null;
							default:
								try {
									return method.invoke(desktop, args);
								} catch (InvocationTargetException e) {
									// Unwrapping lets the caller see the desktop input's own
									// exception rather than the reflection wrapper.
									throw e.getCause();
								}
							}
						});
				return null;
			});
		}
		return game;
	}

	public static void deleteTree(File file) {
		// listFiles gives null for a plain file or a missing path, which ends the recursion;
		// delete's result is ignored, so a missing folder is fine.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) deleteTree(child);
		}
		file.delete();
	}

	/** Runs on the game's thread, between frames, and returns its result. */
	public static <T> T on(Callable<T> task) {
		FutureTask<T> future = new FutureTask<>(task);
		Gdx.app.postRunnable(future);
		try {
			// Waits at most 20 s; a failure inside the task is rethrown as an AssertionError
			// carrying the game thread's cause, and a timeout or interrupt also fails the test.
			return future.get(20, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			throw new AssertionError(e.getCause());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static void run(Runnable task) {
		on(() -> {
			task.run();
			return null;
		});
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		// Polls every 30 ms for up to 10 s, and each check runs on the game thread so it sees
		// state between frames.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			if (on(condition::getAsBoolean)) return;
			sleep(30);
		}
		fail("timed out waiting for " + what);
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The stage is 800 wide: stage x 400 on a 979 px window gives round(489.5) = 490.
	 */
	public static int screenX(float x) { return Math.round(x * Gdx.graphics.getWidth() / 800f); }
	/**
	 * Flips y, since stage y grows upward and screen y downward: stage y 240 on a 576 px window
	 * gives 288.
	 */
	public static int screenY(float y) { return Math.round((480 - y) * Gdx.graphics.getHeight() / 480f); }

	/** A tap at a stage point, as a finger down and up in one frame. */
	public static void click(float x, float y) {
		// Both events go in one posted task, so no frame runs between down and up.
		run(() -> {
			InputProcessor input = Gdx.input.getInputProcessor();
			input.touchDown(screenX(x), screenY(y), 0, 0);
			input.touchUp(screenX(x), screenY(y), 0, 0);
		});
	}

	public static void key(int keycode) {
		run(() -> Gdx.input.getInputProcessor().keyDown(keycode));
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(Object owner, String name) {
		try {
			Field field = null;
			// Searches the class and then each superclass; reaching a class with no superclass
			// ends the search with NoSuchFieldException, turned into an AssertionError below.
			for (Class<?> c = owner.getClass(); field == null; c = c.getSuperclass()) {
				try {
					field = c.getDeclaredField(name);
				} catch (NoSuchFieldException e) {
					if (c.getSuperclass() == null) throw e;
				}
			}
			field.setAccessible(true);
			return (T) field.get(owner);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static void set(Object owner, String name, Object value) {
		try {
			// Unlike get, only the owner's own class is searched.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.set(owner, value);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
