/*
 * Lists other store apps as nine pairs of a TextView and an ImageView. Tapping either view of a
 * pair gives a 50 ms vibration and opens that app's store listing, trying a market URI first and
 * an http URL if no activity handles it. A banner ad loads at creation, while an interstitial is
 * requested only from the settings menu item and is shown from its load callback. The options menu
 * routes to SocialLinks helpers, to an exit confirmation dialog, or to other screens through
 * openActivityAndFinish. The back key and the up button both return to TabActivity. The vibrator
 * field is assigned in onCreate and is used by the click listeners, the menu actions and the exit
 * dialog, so none of them may run before onCreate.
 */
package com.telmetra.hardwareapp;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MoreActivity extends android.support.v7.app.AppCompatActivity {

	/**
	 * Obtained from the system in onCreate; each vibrate(50) call below pulses for 50
	 * milliseconds.
	 */
	Vibrator vibrator;
	/**
	 * Null until loadInterstitial runs; each call replaces it with a fresh instance and starts a
	 * new load request.
	 */
	InterstitialAd interstitialAd;
	
	
	// Simple Method to open activity and finish
	private void openActivityAndFinish(Class activityClass)
	{
		// An explicit intent for the given class; the finish() that follows goes through the
		// override below, so leaving this way also plays the slide animation.
		Intent mainIntent = new Intent();
    	mainIntent.setClass(this, activityClass);
    	startActivity(mainIntent);
    	finish();
	}

	// Animation finish
	@Override
	public void finish() {
		// Runs for every finish of this screen, including those from openActivityAndFinish, the
		// back key, the up button and the exit dialog, so all of them use the same slide-in and
		// slide-out-right pair.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		super.finish();
	}
	
	//Interstitial ad
	public void loadInterstitial()
	{
		// A new ad object on each call, with this activity as its context and the ad unit id read
		// from string resources.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_id_bb_hardware_window_settings));
		// A default request with no targeting; loadAd starts an asynchronous load and returns at
		// once.
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
		// Showing is driven from the overridden onAdLoaded() of this callback, not from loadInterstitial
		// itself.
		interstitialAd.setAdListener(new AdListener()
		{
            @Override
            public void onAdLoaded() 
            {
            	// Runs asynchronously once the ad finishes loading, so the interstitial appears
            	// without any further call from this class.
            	showInterstitial();
            }
        });
	}
	
	/**
	 * interstitialAd is null until loadInterstitial has run, so calling this earlier throws
	 * NullPointerException. show() is called only when isLoaded() returns true.
	 */
	public void showInterstitial()
	{
		// If the ad is not loaded yet, nothing happens and no retry is scheduled.
		if (interstitialAd.isLoaded()) 
		{
			interstitialAd.show();
        }
	}
	

	/**
	 * The back key starts TabActivity and finishes this screen instead of using the default back
	 * behavior; the up button in onOptionsItemSelected takes the same path.
	 */
	@Override
    public void onBackPressed()
    {
		openActivityAndFinish(TabActivity.class);
    	super.finish();
    }	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById below, or every lookup returns null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);

		// getSupportActionBar returns null when the theme has no action bar; the empty catch then
		// leaves the screen without an up arrow and lets setup continue.
		try {
			android.support.v7.app.ActionBar actionbar = getSupportActionBar();
			// Replaces the default up arrow with the back_w drawable; selecting it arrives in
			// onOptionsItemSelected as android.R.id.home.
			actionbar.setHomeAsUpIndicator(R.drawable.back_w);
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setHomeButtonEnabled(true);

		} catch (NullPointerException e) {

		}

		// AdMob
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// Vibrator
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// Ids
		batteryMagicText = (TextView) findViewById(R.id.textBatteryMagic);
		batteryMagicImage = (ImageView) findViewById(R.id.imageBatteryMagic);
		hardwareText = (TextView) findViewById(R.id.textHardware);
		hardwareImage = (ImageView) findViewById(R.id.imageHardware);
		optimizerText = (TextView) findViewById(R.id.textOptimizer);
		optimizerImage = (ImageView) findViewById(R.id.imageOptimizer);
		ramText = (TextView) findViewById(R.id.textRam);
		ramImage = (ImageView) findViewById(R.id.imageRam);
		yummyText = (TextView) findViewById(R.id.textYummy);
		yummyImage = (ImageView) findViewById(R.id.imageYummy);
		ussdText = (TextView) findViewById(R.id.textUssd);
		ussdImage = (ImageView) findViewById(R.id.imageUssd);
		scalaText = (TextView) findViewById(R.id.textScala);
		scalaImage = (ImageView) findViewById(R.id.imageScala);
		flashText = (TextView) findViewById(R.id.textFlash);
		flashImage = (ImageView) findViewById(R.id.imageFlash);
		javaText = (TextView) findViewById(R.id.textJava);
		javaImage = (ImageView) findViewById(R.id.imageJava);

		// Listeners
		batteryMagicText.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				vibrator.vibrate(50);
				// A market URI is handled by an installed store app; building the intent does not
				// check that such an app exists, and only startActivity finds out.
				Uri uri = Uri.parse("market://details?id=" + "com.telmetra.call.blocker");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// Fallback when no activity handles the market scheme: the same package id as
					// an http store URL, which a browser can open.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.telmetra.call.blocker")));
				}
			}
		});

		// Uses the same package id as batteryMagicText, so the text and the image open one
		// listing.
		batteryMagicImage.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				vibrator.vibrate(50);
				Uri uri = Uri.parse("market://details?id=" + "com.telmetra.call.blocker");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.telmetra.call.blocker")));
				}
			}
		});

		// Each pair is tied to its target app only by the package id string, which is repeated in
		// both listeners, so changing one target means editing four string literals: the market
		// and http forms in each of the two listeners.
		hardwareText.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				vibrator.vibrate(50);
				Uri uri = Uri.parse("market://details?id=" + "com.example.systemdetailspro");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.example.systemdetailspro")));
				}
			}
		});

		hardwareImage.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				vibrator.vibrate(50);
				Uri uri = Uri.parse("market://details?id=" + "com.example.systemdetailspro");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.example.systemdetailspro")));
				}
			}
		});

		// Same market-then-http pattern; only the package id differs from the pairs above.
		optimizerText.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				vibrator.vibrate(50);
				Uri uri = Uri.parse("market://details?id=" + "com.telmetra.carspeedracing");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.telmetra.carspeedracing")));
				}
			}
		});

		optimizerImage.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				vibrator.vibrate(50);
				Uri uri = Uri.parse("market://details?id=" + "com.telmetra.carspeedracing");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.telmetra.carspeedracing")));
				}
			}
		});

		ramText.setOnClickListener(new OnClickListener() {

			// The @Override annotation here and its absence on the earlier listeners make no
			// difference at runtime; it only makes the compiler check the signature.
			@Override
			public void onClick(View v) {
				vibrator.vibrate(50);
				Uri uri = Uri.parse("market://details?id=" + "com.telmetra.paint");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.telmetra.paint")));
				}
			}
		});

		ramImage.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				vibrator.vibrate(50);
				Uri uri = Uri.parse("market://details?id=" + "com.telmetra.paint");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.telmetra.paint")));
				}
			}
		});

		// The pattern repeats unchanged for this pair; the text and image listeners must keep the
		// same package id.
		yummyText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				vibrator.vibrate(50);
				Uri uri = Uri.parse("market://details?id=" + "com.telmetra.quotesforlove");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.telmetra.quotesforlove")));
				}
			}
		});

		yummyImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				vibrator.vibrate(50);
				Uri uri = Uri.parse("market://details?id=" + "com.telmetra.quotesforlove");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.telmetra.quotesforlove")));
				}
			}
		});

		// Same two-step launch: market URI first, http store URL only on
		// ActivityNotFoundException.
		ussdText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				vibrator.vibrate(50);
				Uri uri = Uri.parse("market://details?id=" + "com.telmetra.bubblebirdsshooter");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.telmetra.bubblebirdsshooter")));
				}
			}
		});

		ussdImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				vibrator.vibrate(50);
				Uri uri = Uri.parse("market://details?id=" + "com.telmetra.bubblebirdsshooter");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.telmetra.bubblebirdsshooter")));
				}
			}
		});

		// This pair follows the same pattern with a different package id in all four places.
		scalaText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				vibrator.vibrate(50);
				Uri uri = Uri.parse("market://details?id=" + "com.poshdoor.main");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.poshdoor.main")));
				}
			}
		});

		scalaImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				vibrator.vibrate(50);
				Uri uri = Uri.parse("market://details?id=" + "com.poshdoor.main");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.poshdoor.main")));
				}
			}
		});

		// The flash pair repeats the market URI with http fallback; only the package id differs.
		flashText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				vibrator.vibrate(50);
				Uri uri = Uri.parse("market://details?id=" + "com.telmetra.spongerun");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.telmetra.spongerun")));
				}
			}
		});

		flashImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				vibrator.vibrate(50);
				Uri uri = Uri.parse("market://details?id=" + "com.telmetra.spongerun");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.telmetra.spongerun")));
				}
			}
		});

		// This is the last pair, making nine in all, which matches the nine TextView and nine
		// ImageView fields declared at the end of the class.
		javaText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				vibrator.vibrate(50);
				Uri uri = Uri.parse("market://details?id=" + "com.poshdoor.java8");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.poshdoor.java8")));
				}
			}
		});

		javaImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				vibrator.vibrate(50);
				Uri uri = Uri.parse("market://details?id=" + "com.poshdoor.java8");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.poshdoor.java8")));
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates menu_more into the supplied menu; returning true makes the menu show.
		getMenuInflater().inflate(R.menu.menu_more, menu);
		
		// findItem returns null for an id absent from menu_more, so all four of these ids must
		// exist there or setIcon throws NullPointerException.
		menu.findItem(R.id.action_fb).setIcon(R.drawable.fo_logo);
		menu.findItem(R.id.action_whatsapp).setIcon(R.drawable.ws);
		menu.findItem(R.id.action_rateapp).setIcon(R.drawable.star_3);
		menu.findItem(R.id.menu_settings).setIcon(R.drawable.settings_icon_3);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Starts as true so every matched case reports the event as consumed; only the default
		// branch asks the superclass.
		boolean handled = true;
		int id = item.getItemId();

		switch (id) {

		// A switch on resource ids works here because R fields in an application module are
		// compile-time constants.
		case R.id.action_whatsapp:
			vibrator.vibrate(50);
			SocialLinks.openWhatsapp(this);
			break;

		case R.id.action_fb:
			vibrator.vibrate(50);
			SocialLinks.openFacebook(this);
			break;
		// action_rateapp and menu_rate both lead to the same SocialLinks.rateApp call.
		case R.id.action_rateapp:
			vibrator.vibrate(50);
			SocialLinks.rateApp(this);
			break;

		// Both dialog buttons share exitListener, which tells them apart by its which argument.
		case R.id.menu_exit:
			vibrator.vibrate(50);
			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
			builder.setMessage("Are you sure you want to exit ?").setPositiveButton("Yes", exitListener).setNegativeButton("No", exitListener).show();
			break;

		case R.id.menu_about:
			vibrator.vibrate(50);
			// The about screen is reached through the SocialLinks helper, not by starting
			// AboutUsActivity directly here.
			SocialLinks.showAbout(this);
			break;

		case R.id.menu_rate:
			vibrator.vibrate(50);
			SocialLinks.rateApp(this);
			
			break;
		case R.id.menu_pro:
			vibrator.vibrate(50);
			SocialLinks.openPro(this);
			break;
		// The interstitial request starts here, and openActivityAndFinish then closes this screen
		// at once; any display happens later from onAdLoaded, not at this point.
		case R.id.menu_settings:
			vibrator.vibrate(50);
			loadInterstitial();
			openActivityAndFinish(OptionActivity.class);
			break;

		// The up button takes the same path as the back key, returning to TabActivity.
		case android.R.id.home:
			vibrator.vibrate(50);
			openActivityAndFinish(TabActivity.class);
	    	super.finish();
			break;

		default:
			// Ids not listed above, and any items added by fragments or the system, go to the
			// default handling.
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	// AlertDialog
	DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
		// This field initializer runs at construction, before onCreate, but onClick runs only
		// after the dialog is shown, by which time vibrator has been set.
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// On Yes, a thanks toast is shown and then finish closes only this activity, with the
			// slide animation from the override.
			case DialogInterface.BUTTON_POSITIVE:
				vibrator.vibrate(50);
				Toast.makeText(MoreActivity.this, getString(R.string.thanksExit), Toast.LENGTH_SHORT).show();
				MoreActivity.this.finish();
				break;

			// On No, cancel only dismisses the dialog and the screen stays open; no neutral button
			// is set, so no other value of which is expected.
			case DialogInterface.BUTTON_NEGATIVE:
				vibrator.vibrate(50);
				dialog.cancel();
				break;
			}
		}
	};

	/**
	 * Declared after the methods that use them, which Java allows; all are assigned from the
	 * layout in onCreate and are null before it.
	 */
	private TextView batteryMagicText, hardwareText, optimizerText, ramText, yummyText, ussdText, scalaText, flashText, javaText;
	private ImageView batteryMagicImage, hardwareImage, optimizerImage, ramImage, yummyImage, ussdImage, scalaImage, flashImage, javaImage;

}
