/*
 * Presents a small floating window with three buttons, each giving a short vibration and then
 * closing the window with a slide animation. The btnRate5 button hands off to SocialLinks.rateApp,
 * btnNever hands off to SocialLinks.openPro, and btnLater only closes. onCreate removes the title,
 * makes the window background transparent, binds the buttons and finally sizes the window to a
 * fraction of the display. Exceptions from window setup and from each click handler are logged
 * under the tag "exception" and swallowed, so none of them stops the activity.
 */
package com.telmetra.hardwareapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

public class LikeApp extends Activity {

	/**
	 * Assigned from like_app in onCreate outside the try block, so a layout lacking any of these
	 * ids makes the later setOnClickListener call throw NullPointerException.
	 */
	Button btnRate5, btnNever, btnLater;

	/**
	 * Obtained in onCreate; every button handler vibrates through it before doing anything else.
	 */
	Vibrator vibrator;

	@Override
	public void finish() {
		// Every exit from this window, including all three button handlers, goes through here and
		// so plays the slide-in and slide-out-right animation pair.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The specific catch clauses all do the same thing as the final Exception clause: log and
		// continue, so onCreate still goes on to bind the buttons.
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);// must be before
															// setContentView
			setContentView(R.layout.like_app);

			// With a transparent window background, only what the layout itself draws is visible
			// inside the window bounds set at the end of onCreate.
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		} catch (ActivityNotFoundException e) {
			Log.e("exception", "" + e);
		} catch (IllegalStateException e) {
			Log.e("exception", "" + e);
		} catch (IllegalArgumentException e) {
			Log.e("exception", "" + e);
		} catch (SecurityException e) {
			Log.e("exception", "" + e);
		} catch (NullPointerException e) {
			Log.e("exception", "" + e);
		} catch (Exception e) {
			Log.e("exception", "" + e);
		}

		// Get ids
		btnNever = (Button) findViewById(R.id.btnnever);
		btnRate5 = (Button) findViewById(R.id.btnrate5);
		btnLater = (Button) findViewById(R.id.btnlater);

		// vibrator
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// Button rate
		btnRate5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A 50 millisecond pulse as feedback; rateApp runs before finish, so the
					// rating screen starts as this window closes.
					vibrator.vibrate(50);
					SocialLinks.rateApp(LikeApp.this);
					finish();
				} catch (ActivityNotFoundException e) {
					Log.e("exception", "" + e);
				} catch (IllegalStateException e) {
					Log.e("exception", "" + e);
				} catch (IllegalArgumentException e) {
					Log.e("exception", "" + e);
				} catch (SecurityException e) {
					Log.e("exception", "" + e);
				} catch (NullPointerException e) {
					Log.e("exception", "" + e);
				} catch (Exception e) {
					Log.e("exception", "" + e);
				}
			}
		});

		// Button rate later
		btnLater.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Closing is the only effect; nothing in this activity stores the choice.
					vibrator.vibrate(50);
					finish();
				} catch (ActivityNotFoundException e) {
					Log.e("exception", "" + e);
				} catch (IllegalStateException e) {
					Log.e("exception", "" + e);
				} catch (IllegalArgumentException e) {
					Log.e("exception", "" + e);
				} catch (SecurityException e) {
					Log.e("exception", "" + e);
				} catch (NullPointerException e) {
					Log.e("exception", "" + e);
				} catch (Exception e) {
					Log.e("exception", "" + e);
				}
			}
		});

		// Button never
		btnNever.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					vibrator.vibrate(50);
					// btnNever opens the pro listing and then closes; like the other two buttons,
					// it stores nothing.
					SocialLinks.openPro(LikeApp.this);
					finish();
				} catch (ActivityNotFoundException e) {
					Log.e("exception", "" + e);
				} catch (IllegalStateException e) {
					Log.e("exception", "" + e);
				} catch (IllegalArgumentException e) {
					Log.e("exception", "" + e);
				} catch (SecurityException e) {
					Log.e("exception", "" + e);
				} catch (NullPointerException e) {
					Log.e("exception", "" + e);
				} catch (Exception e) {
					Log.e("exception", "" + e);
				}
			}
		});

		// Window
		DisplayMetrics dm = new DisplayMetrics();
		// Reads the full display size in pixels so the window can be sized relative to the screen.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int width = dm.widthPixels;
		int height = dm.heightPixels;

		// The scaled sizes are truncated to int: a 1080 by 1920 display gives a 918 by 1056
		// window, so the activity floats as a panel over the screen behind it.
		getWindow().setLayout((int) (width * .85), (int) (height * .55));

	}

}
