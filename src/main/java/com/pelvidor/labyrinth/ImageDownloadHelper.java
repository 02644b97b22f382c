/*
 * Downloads images and installs them as textures on scene2d Image widgets whose drawable is a
 * TextureRegionDrawable, replacing that region's texture. ImageDownloader does this work as an
 * AsyncTask handed out by the pool, while downloadImage uses the libGDX network layer and then
 * calls a callback. Both routes decode into an Android Bitmap and re-encode it as PNG bytes that a
 * libGDX Pixmap can read. Both then post the texture creation to the libGDX render thread, where
 * GL objects must be made.
 */
package com.pelvidor.labyrinth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Pool;
import com.pelvidor.labyrinth.callbacks.LoadedProfileImageCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class ImageDownloadHelper
{
	public class ImageDownloader extends AsyncTask<String, Void, Bitmap>
	{
		public Image profileImage;

		public ImageDownloader()
		{
			
		}
		
		public ImageDownloader(Image indexProfileImage)
		{
			this.profileImage = indexProfileImage;
		}
		
		public ImageDownloader setImage(Image indexProfileImage)
		{
			profileImage = indexProfileImage;
			return this;
		}

		protected Bitmap doInBackground(String... urls)
		{
			// Only the first URL is used. Any failure is logged and yields null, which makes
			// onPostExecute do nothing.
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;
			try
			{
				InputStream in = new URL(urldisplay).openStream();
				mIcon11 = BitmapFactory.decodeStream(in);
				in.close();
			}
			catch (Exception e)
			{
				Log.e("Error", e.toString());
			}
			return mIcon11;
		}

		protected void onPostExecute(Bitmap result)
		{
			final Bitmap myBitmap = result;
			if (myBitmap != null)
			{
				// The starting capacity is two bytes per pixel, for example 8192 for a 64x64
				// bitmap. Each time compress reports failure, the loop below retries with 3/2 of
				// it (12288), and it exits only on success.
				int estimatedBufferSize = myBitmap.getWidth() * myBitmap.getHeight() * 2;
				ByteArrayOutputStream outStream = null;
				while (true) // if not able to write inside the byte array then
						// multiply estimatedBufferSize by (3/2) and continue
				{
					outStream = new ByteArrayOutputStream(estimatedBufferSize);
					// PNG is lossless, so the quality argument 0 does not lower image quality.
					if (myBitmap.compress(Bitmap.CompressFormat.PNG, 0, outStream)) // write success
					{
						break;
					}
					estimatedBufferSize = estimatedBufferSize * 3 / 2;
				}
				final byte[] buffer = outStream.toByteArray();

				Gdx.app.postRunnable(new Runnable()
				{
					public void run()
					{
						// The Pixmap is needed only to build the texture and is freed right after.
						Pixmap pixmap = new Pixmap(buffer, 0, buffer.length);
						Texture profileTexture = new Texture(pixmap);
						pixmap.dispose();
						profileTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
						((TextureRegionDrawable) profileImage.getDrawable()).getRegion().setTexture(profileTexture);
					}
				});

				// An AsyncTask runs only once, so a finished downloader is not returned to the pool.
			}
		}
	}

	public final Pool<ImageDownloader> imageDownloaders;
	
	public ImageDownloadHelper(Context indexContext)
	{
		// Hands out downloaders; each one runs a single download and is not returned.
		imageDownloaders = new Pool<ImageDownloader>()
		{
			@Override
			protected ImageDownloader newObject()
			{
				return new ImageDownloader();
			}
		};
	}
	
	public void downloadImage(final Image profileImg, String profileImgUrl, final LoadedProfileImageCallback loadLeaderboardCallback)
	{
		Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
		httpRequest.setUrl("http://img4.wikia.nocookie.net/__cb20130329153340/nimblequest/images/0/02/Kills_skull_64x64.png");
		httpRequest.setContent(null);
		Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener()
		{
			public void handleHttpResponse(Net.HttpResponse httpResponse)
			{
				// Only 2xx responses are handled. Other statuses, and network failures sent to the
				// empty failed method, leave the image unchanged.
				final int statusCode = httpResponse.getStatus().getStatusCode();
				// it was success
				if (statusCode >= 200 && statusCode < 300)
				{
					byte[] data = httpResponse.getResult();
					final Bitmap myBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					// A body that is not an image decodes to null.
					if (myBitmap == null)
						return;
					int estimatedBufferSize = myBitmap.getWidth() * myBitmap.getHeight() * 2;
					ByteArrayOutputStream outStream = null;
					while (true) // if not able to write inside the byte array then
									// multiply estimatedBufferSize by (3/2) and continue
					{
						outStream = new ByteArrayOutputStream(estimatedBufferSize);
						if (myBitmap.compress(Bitmap.CompressFormat.PNG, 0, outStream)) // write success
						{
							break;
						}
						estimatedBufferSize = estimatedBufferSize * 3 / 2;
					}
					final byte[] buffer = outStream.toByteArray();

					// The network listener does not run on the render thread, so texture creation
					// and the callback are posted there.
					Gdx.app.postRunnable(new Runnable()
					{
						public void run()
						{
							Pixmap pixmap = new Pixmap(buffer, 0, buffer.length);
							Texture profileTexture = new Texture(pixmap);
							profileTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
							((TextureRegionDrawable) profileImg.getDrawable()).getRegion().setTexture(profileTexture);
							// The pixmap is passed to the callback without being disposed here.
							loadLeaderboardCallback.loadedProfileImage(pixmap);
						}
					});
				}
			}

			public void failed(Throwable t)
			{
			}
		});
	}
	
}
