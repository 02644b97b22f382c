/*
 * Holds an image, position and size for a short-lived on-screen notice, stamped with its creation
 * time.
 */
package com.pelvidor.labyrinth;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Notification {
	private long createDate;
	public boolean isDeleted;

	public float x;
	public float y;
	
	public float width;
	public float height;
	
	public TextureRegion image;
	
	public Notification() {
		createDate = System.currentTimeMillis();
		isDeleted = false;
	}

	/**
	 * The size is taken from the region's pixel width and height.
	 */
	public Notification(TextureRegion image, float x, float y) {
		createDate = System.currentTimeMillis();
		isDeleted = false;
		this.x = x;
		this.y = y;
		
		width = image.getRegionWidth();
		height = image.getRegionHeight();
		this.image = image;
	}
	
	public Notification(TextureRegion image, float x, float y, float width, float height) {
		createDate = System.currentTimeMillis();
		isDeleted = false;
		this.x = x;
		this.y = y;

		this.width = width;
		this.height = height;
		this.image = image;
	}

	
	/**
	 * Marks the notice deleted once more than 900 ms have passed since construction; the flag
	 * changes only when update is called.
	 */
	public void update() {
		if (System.currentTimeMillis()-createDate>900)
			isDeleted = true;
	}
}
