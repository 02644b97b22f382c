/*
 * Stand-in for a device: the phone's tilt sensor and Back key. It is not part of the game. The
 * desktop backend reports no tilt and has no Back key, so this start runs the game's own
 * DesktopStarter and then answers Gdx.input's accelerometer readings from the arrow keys (a held
 * key tilts the board that way) and hands Escape to the game as the Back key. Every other input
 * call goes to the desktop backend unchanged.
 */
package stubs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.pelvidor.labyrinth.starter.desktop.DesktopStarter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class TiltDevice implements InvocationHandler {

	/** The reading of a held arrow key, in m/s^2, as a phone tilted by about 12 degrees gives. */
	static final float TILT = 2f;

	private final Input desktop;

	TiltDevice(Input desktop) {
		this.desktop = desktop;
	}

	public static void main(String[] args) {
		DesktopStarter.main(args);
		// Runs on the game's thread after create, so the screen's input processor is already set.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				Input desktop = Gdx.input;
				Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(),
						new Class<?>[] { Input.class }, new TiltDevice(desktop));
				Gdx.input.setInputProcessor(desktop.getInputProcessor());
			}
		});
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String name = method.getName();
		// The game reads the board's x tilt from the Y axis and its y tilt from minus the X axis.
		if (name.equals("getAccelerometerX")) {
			return axis(Keys.DOWN, Keys.UP);
		}
		if (name.equals("getAccelerometerY")) {
			return axis(Keys.RIGHT, Keys.LEFT);
		}
		if (name.equals("setInputProcessor") && args[0] != null) {
			args[0] = new BackKey((InputProcessor) args[0]);
		}
		try {
			return method.invoke(desktop, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	private float axis(int plusKey, int minusKey) {
		return (desktop.isKeyPressed(plusKey) ? TILT : 0) - (desktop.isKeyPressed(minusKey) ? TILT : 0);
	}

	/** Passes every event on, with Escape turned into the Back key. */
	static class BackKey extends InputMultiplexer {
		BackKey(InputProcessor processor) {
			super(processor);
		}

		@Override
		public boolean keyDown(int keycode) {
			return super.keyDown(keycode == Keys.ESCAPE ? Keys.BACK : keycode);
		}

		@Override
		public boolean keyUp(int keycode) {
			return super.keyUp(keycode == Keys.ESCAPE ? Keys.BACK : keycode);
		}
	}
}
