/*
 * Lists the files in the app's download folder as a two-column grid: onCreate checks the network
 * for ads and, if storage permission is granted, starts SavedVideoData, whose onPostExecute builds
 * GalleryAdapter from getAllShownVideos. getAllShownVideos reads the folder, sorts it newest first
 * with Sorting and wraps each file in a VideoItem. The files array it stores is the state that
 * onPostExecute reads to choose between the grid and the empty-data text.
 */
package com.prironia.apphub.video.downloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.prironia.apphub.video.downloader.model.VideoItem;
import com.prironia.apphub.video.downloader.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class GalleryActivity extends AppCompatActivity {
	AdView adView;
	RecyclerView recyclerView;
	RecyclerView.Adapter recyclerViewAdapter;
	RecyclerView.LayoutManager mLayoutManager;
	SharedPreferences myPrefsRes;
	CoordinatorLayout coordinatorLayout;
	File[] files;
	LinearLayout lytAdView1, lytAdView2;
	TextView txtDataNotFound;
	String MY_PREFS_NAME_RES = "ResDetails";
	String str_fb_banner = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_gal);

		findViews();

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(getResources().getString(R.string.gallery));
		}

		InternetConnection();

		// Without permission the gallery stays unloaded and only a toast is shown.
		if (AppUtils.checkPermission(this)) {
			new SavedVideoData(this).execute();
		} else {
			Toast.makeText(getApplicationContext(), "Please all read file permission", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Offline, an indefinite snackbar is shown whose RETRY action calls this method again, so ads
	 * load only once a later check finds a connection; online, the banner and other ads are set up
	 * through AppUtils.
	 */
	void InternetConnection() {
		if (!AppUtils.isNetworkConnected(this)) {
			final Snackbar SnackBar = Snackbar.make(coordinatorLayout,
					getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_INDEFINITE)
					.setAction("RETRY", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							InternetConnection();
						}
					});
			SnackBar.getView().setBackgroundColor(getResources().getColor(R.color.snack_light_red));
			SnackBar.show();
			SnackBar.setActionTextColor(Color.YELLOW);
			View sbView = SnackBar.getView();
			TextView textView = sbView.findViewById(R.id.snackbar_text);
			textView.setTextColor(Color.WHITE);
		} else {
			AppUtils.viewBannerAds(lytAdView1,lytAdView2,adView);
			AppUtils.viewADS(this);
		}
	}

	/**
	 * Must run right after setContentView, since the views found here are used by
	 * InternetConnection and by the task.
	 */
	private void findViews() {
		myPrefsRes = getSharedPreferences(MY_PREFS_NAME_RES, MODE_PRIVATE);
		coordinatorLayout = findViewById(R.id.coordinatorLayout);
		recyclerView = findViewById(R.id.my_recycler_view);
		txtDataNotFound = findViewById(R.id.txt_data_not_found);
		adView = findViewById(R.id.adView);

		lytAdView1 = findViewById(R.id.lyt_ad_view_1);
		lytAdView2 = findViewById(R.id.lyt_ad_view_2);
	}

	class SavedVideoData extends AsyncTask<Void, Void, ArrayList<VideoItem>> {
		private Activity appContext;
		private ProgressDialog pDialog;

		public SavedVideoData(Activity context) {
			this.appContext = context;
		}

		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before doInBackground starts and dismissed at the end of
			// onPostExecute.
			pDialog = new ProgressDialog(appContext);
			pDialog.setMessage("Please Wait...");
			pDialog.show();
		}

		@Override
		protected void onPostExecute(ArrayList<VideoItem> videos) {
			// The adapter is built from a new call to getAllShownVideos, which also resets files
			// for the visibility check below.
			mLayoutManager = new GridLayoutManager(GalleryActivity.this, 2);
			recyclerView.setLayoutManager(mLayoutManager);
			recyclerViewAdapter = new GalleryAdapter(GalleryActivity.this, getAllShownVideos());
			recyclerView.setAdapter(recyclerViewAdapter);
			recyclerViewAdapter.notifyDataSetChanged();

			// A null files (folder missing or unreadable) or an empty folder shows txtDataNotFound
			// instead of the grid.
			if ((files != null) && (files.length > 0)) {
				recyclerView.setVisibility(View.VISIBLE);
				txtDataNotFound.setVisibility(View.GONE);
			} else {
				recyclerView.setVisibility(View.GONE);
				txtDataNotFound.setVisibility(View.VISIBLE);
			}
			if (pDialog != null) {
				pDialog.dismiss();
				pDialog = null;
			}
		}

		@Override
		protected ArrayList<VideoItem> doInBackground(Void... arg0) {
			return getAllShownVideos();
		}

	}

	// Newest files first.
	class Sorting implements Comparator {
		/**
		 * Example: files modified at 2000 and 1000 ms give -1, so the 2000 file sorts first; equal
		 * times give 0.
		 */
		@Override
		public int compare(Object o1, Object o2) {
			if (((File) o1).lastModified() > ((File) o2).lastModified()) {
				return -1;
			} else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
				return +1;
			} else {
				return 0;
			}
		}
	}

	private ArrayList<VideoItem> getAllShownVideos() {
		ArrayList<VideoItem> listOfVideos = new ArrayList<VideoItem>();
		File folder = new File(AppUtils.folder_path);
		// listFiles returns null when the folder does not exist or cannot be read, which yields an
		// empty list.
		files = folder.listFiles();
		if (files != null) {
			Arrays.sort(files, new Sorting());
			for (int i = 0; i < files.length; i++) {
				File file = files[i];

				VideoItem item = new VideoItem();

				// Labels follow the sorted order, so the newest file is "Saved Stories: 1".
				item.setName("Saved Stories: " + (i + 1));
				item.setFilename(file.getName());
				item.setUri(Uri.fromFile(file));
				item.setPath(files[i].getAbsolutePath());
				// Only names ending in ".mp4" get a duration; others get null, which makes
				// GalleryAdapter hide the time footer.
				if (file.getName().endsWith(".mp4")) {
					item.setDuration(AppUtils.getTimeDuration(this, file.getAbsolutePath()));
				} else {
					item.setDuration(null);
				}
				listOfVideos.add(item);
			}
		}
		return listOfVideos;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The action bar's up arrow closes the activity.
		if (itemId == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
