/*
 * Shows a small popup window with three buttons. The window is sized to a fixed fraction of the
 * screen in onCreate. Each button gives a 50 ms vibration and then does one of three things: opens
 * the association link, opens app rating, or requests an interstitial ad. It then closes the
 * popup. Any exception from a button's work is logged and leaves the popup open, because finish()
 * is skipped. Ads go through loadAd, whose listener calls showAd once loading succeeds.
 */
package com.telmetra.hardwareapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class PopUpAssociation extends Activity{
	Button okButton;
	Button cancelButton;
	Button rateButton;
	InterstitialAd interstitialAd;
	Vibrator vibrator;
	/**
	 * Builds a new interstitial for the popup's ad unit and starts loading it asynchronously. The
	 * listener set afterwards calls showAd when loading succeeds, so no further call is needed to
	 * display it.
	 */
	public void loadAd(){
		interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_id_bb_hardware_window_popup));
    	AdRequest adRequest = new AdRequest.Builder().build();
    	interstitialAd.loadAd(adRequest);
    	interstitialAd.setAdListener(new AdListener() {
 		   @Override
 		   public void onAdLoaded() {
 		    showAd();
 		   }
 		});
	}
	/**
	 * The isLoaded check means a call made before loading has finished shows nothing.
	 */
	public void showAd(){
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
        }
	}
	@Override
	public void finish(){
		// Sets the slide animations used for the transition that closes this popup.
		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
		super.finish();		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popupassociation);
		
		// These ids must exist in the popupassociation layout, and each cast assumes the view is a
		// Button.
		okButton=(Button) findViewById(R.id.btnok);
		cancelButton=(Button) findViewById(R.id.btncancel);
		rateButton=(Button) findViewById(R.id.btnrate5);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		okButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				try {
					vibrator.vibrate(50);
					// If openAssociation throws, control jumps to the catches and finish() on the
					// next line is not reached.
					SocialLinks.openAssociation(PopUpAssociation.this);
					finish();
				} catch (ActivityNotFoundException e) {
			        // Java requires the specific catches to come before the general Exception.
			        // Every one of them only logs under the tag "exception".
			        Log.e("exception", "" + e);
			      } catch (IllegalStateException e) {
			        Log.e("exception", "" + e);
			      } catch (IllegalArgumentException e) {
			        Log.e("exception", "" + e);
			      }catch (SecurityException e) {
			        Log.e("exception", "" + e);
			      }catch (NullPointerException e) {
			        Log.e("exception", "" + e);
			      }
				 catch (Exception e) {
				        Log.e("exception", "" + e);
				      }
				}		
		});		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					vibrator.vibrate(50);
					// loadAd only starts the request, and finish() runs straight after, before any
					// ad has loaded.
					loadAd();
					finish();
				} catch (ActivityNotFoundException e) {
			        Log.e("exception", "" + e);
			      } catch (IllegalStateException e) {
			        Log.e("exception", "" + e);
			      } catch (IllegalArgumentException e) {
			        Log.e("exception", "" + e);
			      }catch (SecurityException e) {
			        Log.e("exception", "" + e);
			      }catch (NullPointerException e) {
			        Log.e("exception", "" + e);
			      }
				 catch (Exception e) {
				        Log.e("exception", "" + e);
				      }
			}	
			});
		rateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					vibrator.vibrate(50);
					SocialLinks.rateApp(PopUpAssociation.this);	
					finish();
				} catch (ActivityNotFoundException e) {
			        Log.e("exception", "" + e);
			      } catch (IllegalStateException e) {
			        Log.e("exception", "" + e);
			      } catch (IllegalArgumentException e) {
			        Log.e("exception", "" + e);
			      }catch (SecurityException e) {
			        Log.e("exception", "" + e);
			      }catch (NullPointerException e) {
			        Log.e("exception", "" + e);
			      }
				 catch (Exception e) {
				        Log.e("exception", "" + e);
				      }
				}			
			});		
		//============================================popUpHeight and popUpWidth========================================================//
		DisplayMetrics dm = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(dm);
		 int width = dm.widthPixels;
		 int height = dm.heightPixels;
		// Sets the window to 95% of screen width and 27% of height, truncated to int. For example,
		// a 1080x1920 screen gives 1026x518 pixels.
		getWindow().setLayout((int)(width*0.95), (int)(height*.27));
	 }
	}
