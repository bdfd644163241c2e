/*
 * Application class that installs MultiDex before other code runs, keeps a static reference to
 * itself and offers a helper that hashes the app's signing certificate.
 */
package com.prironia.apphub.video.downloader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.multidex.MultiDex;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class VideoDownloaderApp extends Application {

	public static final String TAG = "AC0015";
	private static VideoDownloaderApp mInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// attachBaseContext runs before onCreate, so the extra dex files are loaded before other
		// app code needs their classes.
		MultiDex.install(this);
	}

	/**
	 * Returns null until onCreate has set mInstance.
	 */
	public static synchronized VideoDownloaderApp getInstance() {
		return mInstance;
	}

	public static String getVersion(Activity act) {
		String sign = "";
		try {
			PackageInfo info = act.getPackageManager().getPackageInfo(act.getPackageName(), PackageManager.GET_SIGNATURES);

			// Each certificate is hashed with SHA-1 and Base64-encoded; with several signatures
			// only the last one's value is kept, and any failure leaves the empty string.
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				// Base64.DEFAULT adds a trailing newline to the result.
				sign = new String(Base64.encode(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("name not found", e.toString());
		} catch (NoSuchAlgorithmException e) {
			Log.e("no such an algorithm", e.toString());
		} catch (Exception e) {
			Log.e("exception", e.toString());
		}
		return sign;
	}
}
