/*
 * Fetches a JSON record naming another app to promote, then reuses a cached image or downloads one
 * and turns it into a texture for RedirectManager. handleData picks a variant and sets the show
 * chance before any image request. Both image paths end in createRedirectImage, which marks the
 * manager ready. onPause and onResume drop the texture and rebuild it from the cached file.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.fenlavex.moy6.Main;

import java.io.File;
import java.io.IOException;

public class RedirectDownloader extends BaseClass {
	
	private static final int PACKAGE_NAME = 0;
	private static final int REDIRECT_IMG = 1;

	private static final String URL_DATA = "https://redirect-assets.example/data.json";
	private static final String URL_IMAGE_LANDSCAPE = "https://redirect-assets.example/landscape";
	private static final String URL_IMAGE_PORTRAIT = "https://redirect-assets.example/portrait";
	
	/**
	 * Indexed by PACKAGE_NAME and REDIRECT_IMG. The image request appends the variant number and
	 * .png to the portrait address.
	 */
	private static final String[] URLS = {URL_DATA, URL_IMAGE_PORTRAIT};
	
	private static final String imagePrefsAppend = "_image_downloaded";
	
	private static final String imagePathPrep = "bin/redirect/";
	
	private static final String imagePathAppend = "_image.png";
	
	Texture houseAdT;
	String packageName;
	
	private RedirectManager manager;
	
	/**
	 * Set in handleData before the image request, because both the request URL and the cached file
	 * name include it.
	 */
	private int variant;

	
	RedirectDownloader(Main game, RedirectManager manager) {
		super(game);
		
		this.manager = manager;
		
		download(PACKAGE_NAME);
	}
	
	private void download(final int id) {
		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
		String url = URLS[id]; 
		request.setUrl(id == REDIRECT_IMG ? url+variant + ".png" : url);
		Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {

			@Override
			public void handleHttpResponse(Net.HttpResponse httpResponse) {
				int statusCode = httpResponse.getStatus().getStatusCode();
				// A non-200 reply is only logged, so no texture is made and the manager stays not
				// ready.
				if(statusCode != HttpStatus.SC_OK) {
					Gdx.app.log("Downloader", "An error ocurred since statusCode is not OK: " + statusCode);
					return;
				}
				switch(id) {
				case PACKAGE_NAME:
					final String response = httpResponse.getResultAsString();
					// The listener does not run on the render thread. postRunnable moves the work
					// there, where prefs are written and GL textures can be created.
					Gdx.app.postRunnable(new Runnable() {
						public void run() {
							handleData(response);
						}
					});
					break;
				case REDIRECT_IMG:
					final byte[] rawImageBytes = httpResponse.getResult();
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							int length = rawImageBytes.length;
							Pixmap pixmap = new Pixmap(rawImageBytes, 0, length);
							FileHandle fileHandle = getFileHandle(imagePathPrep + packageName + variant + imagePathAppend);
							PixmapIO.writeCIM(fileHandle, pixmap);
							// Records which package the cached image for this variant belongs to,
							// so a later handleData can reuse the file instead of downloading it
							// again.
							prefs.putString("redirectImageSaved" + variant, 
									packageName + imagePrefsAppend);
							prefs.flush();
							createRedirectImage(pixmap);
							pixmap.dispose();
						}
					});
					break;
				}
			}

			@Override
			public void failed(Throwable t) {
				
			}

			@Override
			public void cancelled() {
				
			}

		});
	}
	
	private void handleData(String json) {
		JsonReader jParser = new JsonReader();
		JsonValue root = jParser.parse(json);

		packageName = root.getString("packageName");
		
		// Skips the app itself, any package already tapped (RedirectManager stores a pref under
		// its name) and any installed package.
		if ( m.communicator.getPackage().equals(packageName) ||
				prefs.contains(packageName) ||
				m.communicator.isPackageInstalled(packageName) ) {
			return;
		}
		
		// random(n) is inclusive, so 3 variants give 0, 1 or 2.
		variant = MathUtils.random(root.getInt("variants") - 1);
			
		// A chance of 25 becomes 0.25.
		float chance = (float)root.getInt("chance") / 100f;
		
		manager.setChance(chance);

		String imagePath = imagePathPrep + packageName + variant + imagePathAppend;
		// If the built path resolves outside the image folder, packageName is cleared and onResume
		// then does nothing.
		if ( !isInsideImageFolder(imagePath) ) {
			packageName = null;
			return;
		}
		
		FileHandle fileHandle = getFileHandle(imagePath);
		
		// The cached image is used only when this variant's pref names the current package and the
		// file exists.
		if (prefs.getString("redirectImageSaved" + variant).equals(packageName + imagePrefsAppend) 
				&& fileHandle.exists()) {
			// File already created
			if (fileHandle.exists()) {
				// File exists
				Pixmap pixmap = PixmapIO.readCIM(fileHandle);
				createRedirectImage(pixmap);
				pixmap.dispose();
			}
			
		} else {
			// File not found, so we download it
			download(REDIRECT_IMG);
		}
	}
	
	/**
	 * Frees the texture and marks the manager not ready, so nothing is drawn until onResume
	 * rebuilds the texture.
	 */
	public void onPause() {
		if ( houseAdT == null ) {
			return;
		}
		manager.setRedirectReady(false);
		
		houseAdT.dispose();
	}
	
	public void onResume() {
		
		if ( packageName == null || m.communicator.getPackage().equals(packageName) 
				|| prefs.contains(packageName) ) {
			return;
		}
		
		FileHandle fileHandle = getFileHandle(imagePathPrep + packageName + variant + imagePathAppend);
		
		if ( fileHandle.exists() ) {
			Pixmap pixmap = PixmapIO.readCIM(fileHandle);
			createRedirectImage(pixmap);
			pixmap.dispose();
		}
	}
	
	private void createRedirectImage(Pixmap pixmap) {
		houseAdT = new Texture(pixmap);
		houseAdT.setFilter(Texture.TextureFilter.Linear,
				Texture.TextureFilter.Linear);
		manager.setRedirectReady(true);
	}
	
	private FileHandle getFileHandle(String path) {
		FileHandle fileHandle = Gdx.files.local(path);
		return fileHandle;
	}
	
	/**
	 * Walks up the parents of the canonical target and returns true only if one of them equals the
	 * canonical image folder. An IOException counts as outside.
	 */
	private boolean isInsideImageFolder(String path) {
		try {
			File base = getFileHandle(imagePathPrep).file().getCanonicalFile();
			File target = getFileHandle(path).file().getCanonicalFile();
			for ( File f = target.getParentFile(); f != null; f = f.getParentFile() ) {
				if ( f.equals(base) ) {
					return true;
				}
			}
			return false;
		} catch (IOException e) {
			return false;
		}
	}
	
	
}
