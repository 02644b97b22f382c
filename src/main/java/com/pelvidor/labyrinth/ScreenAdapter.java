package com.pelvidor.labyrinth;

import com.badlogic.gdx.Screen;

/**
 * Base of the game's screens: each frame render updates, then draws; the other screen events do
 * nothing unless a screen overrides them.
 */
public abstract class ScreenAdapter implements Screen {

	public abstract void update(float delta);

	public abstract void draw(float delta);

	public abstract boolean isDone();

	@Override
	public void render(float delta) {
		update(delta);
		draw(delta);
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
	}
}
