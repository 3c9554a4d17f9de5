/*
 * Runs the settings screen. onCreate sets up the Up arrow and a tap handler on the permissions
 * row; the handler vibrates briefly and opens the system app-details page for this package. Up and
 * Back both go through openTabsAndFinish, which starts TabActivity and then closes this screen.
 * Every finish plays the right-slide animation.
 */
package com.telmetra.hardwareapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

/**
 * Settings screen. Its one row opens the system's app details, where this app's phone and camera
 * permissions are granted or revoked. Up and Back lead to TabActivity, which closed on opening it.
 */
public class OptionActivity extends android.support.v7.app.AppCompatActivity {

	/**
	 * Set in onCreate and used by both tap handlers for a 50 ms buzz.
	 */
	Vibrator vibrator;

	private void openTabsAndFinish() {
		startActivity(new Intent(this, TabActivity.class));
		finish();
	}

	@Override
	public void finish() {
		// Called before super.finish so the slide-out applies to this close, whichever path calls
		// finish.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		super.finish();
	}

	@Override
	public void onBackPressed() {
		openTabsAndFinish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_option);

		try {
			// getSupportActionBar returns null when the theme has no action bar. The
			// NullPointerException from the next line is then caught, and the screen works without
			// an Up arrow.
			android.support.v7.app.ActionBar actionbar = getSupportActionBar();
			actionbar.setHomeAsUpIndicator(R.drawable.back_w);
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setHomeButtonEnabled(true);
		} catch (NullPointerException e) {
			Log.e("exception", "" + e);
		}

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		TextView permissionsText = (TextView) findViewById(R.id.textPermissions);
		permissionsText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrator.vibrate(50);
				// The package: URI points the details page at this app rather than at any other.
				startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.parse("package:" + getPackageName())));
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			vibrator.vibrate(50);
			openTabsAndFinish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
