/*
 * Shows a full-screen splash, then starts TabActivity after splashDelay and closes itself. On API
 * 11 and up, the logo scales up while two background threads fade in the app name and the tagline.
 * Those threads post alpha updates to the main thread through handlers and share one counter that
 * ends both fades. On older devices both texts are simply made visible. onDestroy clears
 * splashHandler's pending work.
 */
package com.telmetra.hardwareapp;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

public class SplashScreenActivity extends Activity {
  private ImageView logoImage; 
  private TextView appNameText; 
  private TextView appTagText; 
  private ProgressBar progressBar;
  
  /**
   * Fade step counter starting at 0. Both fade threads read and increment it, which is why it is
   * atomic. The alpha is value/255, so for example 128 gives about 0.50.
   */
  private final AtomicInteger fadeProgress = new AtomicInteger();
  /**
   * Handlers created as fields bind to the main thread's looper, because the activity is
   * constructed there. Runnables posted from the fade threads therefore run on the thread that may
   * change views.
   */
  final Handler appNameHandler = new Handler();
  final Handler appTagHandler = new Handler();
  final Handler splashHandler = new Handler();
  ObjectAnimator scaleXAnimator, scaleYAnimator;

  /**
   * Milliseconds to wait before handing off to TabActivity.
   */
  private static int splashDelay = 3500;
  
  @Override 
	public void finish () {
		// Applies the slide animations to the transition that closes the splash.
		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
		super.finish();		
	}
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    try {
      super.onCreate(savedInstanceState);
      // Hides the status bar. The flag is set before setContentView inside the same try block.
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
      setContentView(R.layout.activity_splash_screen);   
    } catch (OutOfMemoryError e) {
      
    } catch (SecurityException e) {
      Log.e("exception", "" + e);
    } catch (IllegalArgumentException e) {
      Log.e("exception", "" + e);
    } catch (ActivityNotFoundException e) {
      Log.e("exception", "" + e);
    } catch (NullPointerException e) {
      Log.e("exception", "" + e);
    } catch (RuntimeException e) {
      Log.e("exception", "" + e);
    } catch (Exception e) {
      Log.e("exception", "" + e);
    }

    // These lookups run even when the setup above threw, because the try block only logs.
    logoImage = (ImageView) findViewById(R.id.imgLogo);
    appNameText = (TextView) findViewById(R.id.app_name);
    appTagText=(TextView) findViewById(R.id.app_tag);
    progressBar = (ProgressBar) findViewById(R.id.progress_bar);

    // Runs on the main thread after splashDelay; finish follows startActivity so Back does not
    // return to the splash. onDestroy() removes it, so leaving the splash opens nothing.
    splashHandler.postDelayed(new Runnable() {
      public void run() {

        try {
          Intent i = new Intent(SplashScreenActivity.this,
              TabActivity.class);
          startActivity(i);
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

    }, splashDelay);
    // ObjectAnimator and View.setAlpha need API 11, HONEYCOMB; older devices get only the
    // plain visible text.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      // Scales the logo to 2.5 times over 4000 ms. That is longer than the 3500 ms delay, so the
      // logo is still growing when TabActivity starts.
      scaleXAnimator=ObjectAnimator.ofFloat(logoImage, "scaleX", 2.5f); 
      scaleYAnimator=ObjectAnimator.ofFloat(logoImage, "scaleY", 2.5f);  
      scaleXAnimator.setDuration(4000);
      scaleYAnimator.setDuration(4000);
      scaleXAnimator.start();
      scaleYAnimator.start();
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      //Fade Text Heading//
      appNameText.setVisibility(TextView.VISIBLE);

      // Runs off the main thread so that it can sleep between steps, which spreads the alpha
      // updates out instead of posting them all at once.
      new Thread(new Runnable() {
        public void run() {
          try {
            // fadeProgress is shared with the tagline thread, so both loops advance and stop on
            // the same counter, from alpha 0 to 1 in about 2.6 s, before the splash ends.
            while (fadeProgress.get() <= 255) {

              appNameHandler.post(new Runnable() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public void run() {
                  // The counter is read when this runnable runs on the main thread, not when it
                  // was posted. The alpha shown can therefore be ahead of the step that posted it.
                  appNameText.setAlpha(fadeProgress.get() / 255f);
                }
              });

              try {
                // 15 ms per step here; the tagline thread waits 30 ms.
                Thread.sleep(15);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }

              // Increments here and in the tagline thread move the same counter. Together the two
              // loops make the steps, and both stop once the counter passes 255.
              fadeProgress.incrementAndGet();
            }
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

      }).start();
      //Fade Text Heading//
      progressBar.setProgress(50);

      //Fade Text Tag Line Android//
      appTagText.setVisibility(TextView.VISIBLE);

      new Thread(new Runnable() {
        public void run() {
          try {
            while (fadeProgress.get() <= 255) {

              appTagHandler.post(new Runnable() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public void run() {
                  appTagText.setAlpha(fadeProgress.get() / 255f);
                }
              });

              try {
                // A slower step than the heading thread's, so this thread contributes fewer of the
                // shared increments.
                Thread.sleep(30);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }

              fadeProgress.incrementAndGet();
            }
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

      }).start();

      //Fade Text Tag Line Android//
    } else {
      // Without the alpha fade, both texts appear at full opacity at once.
      appNameText.setVisibility(TextView.VISIBLE);
      appTagText.setVisibility(TextView.VISIBLE);

    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Passing a null token removes every callback and message on this handler, including the
    // pending TabActivity launch.
    splashHandler.removeCallbacksAndMessages(null);
  }
}
