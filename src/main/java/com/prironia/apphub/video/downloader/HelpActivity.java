/*
 * Shows the help screen with an up arrow in the action bar, then runs InternetConnection: when
 * offline it shows an indefinite red snackbar whose RETRY action repeats the check, and when
 * online it sets up banner and other ads through AppUtils. The up arrow finishes the activity.
 */
package com.prironia.apphub.video.downloader;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.prironia.apphub.video.downloader.utils.AppUtils;

public class HelpActivity extends AppCompatActivity {
	AdView adView;
	SharedPreferences myPrefsRes;
	CoordinatorLayout coordinatorLayout;
	String MY_PREFS_NAME_RES = "ResDetails";
	String str_fb_banner = null;
	LinearLayout lytAdView1, lytAdView2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_he);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(getResources().getString(R.string.help));
		}

		myPrefsRes = getSharedPreferences(MY_PREFS_NAME_RES, MODE_PRIVATE);

		// These views must be found before InternetConnection runs, since the snackbar attaches to
		// coordinatorLayout and the ads use the two layouts and adView.
		coordinatorLayout = findViewById(R.id.coordinatorLayout);
		adView = findViewById(R.id.adView);

		lytAdView1 = findViewById(R.id.lyt_ad_view_1);
		lytAdView2 = findViewById(R.id.lyt_ad_view_2);

		InternetConnection();
	}

	void InternetConnection() {
		if (!AppUtils.isNetworkConnected(this)) {
			final Snackbar SnackBar = Snackbar.make(coordinatorLayout,
					getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_INDEFINITE)
					.setAction("RETRY", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each retry runs the whole check again, so a device that is still
							// offline gets a new snackbar.
							InternetConnection();
						}
					});
			SnackBar.getView().setBackgroundColor(getResources().getColor(R.color.snack_light_red));
			SnackBar.show();
			SnackBar.setActionTextColor(Color.YELLOW);
			View sbView = SnackBar.getView();
			// snackbar_text is the support library's message view inside the snackbar, recolored
			// white over the red background.
			TextView textView = sbView.findViewById(R.id.snackbar_text);
			textView.setTextColor(Color.WHITE);
		} else {
			AppUtils.viewBannerAds(lytAdView1,lytAdView2,adView);
			AppUtils.viewADS(this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
