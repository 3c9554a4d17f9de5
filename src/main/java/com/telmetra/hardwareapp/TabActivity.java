/*
 * Hosts the main screen: a toolbar with a scrolling title, a banner ad, a ten-page tabbed pager of
 * hardware info fragments, and a floating share menu. The menuOpen flag is shared by the four
 * floating button listeners. The share and cross buttons toggle it, the two social buttons reset
 * it, and the clickability of the social buttons follows it. Options menu items vibrate for 50 ms
 * and then either call SocialLinks helpers, open MoreActivity or OptionActivity and finish this
 * activity, or ask for confirmation before exiting. Leaving with the back key needs two presses
 * within 4 seconds.
 */
package com.telmetra.hardwareapp;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;

public class TabActivity extends AppCompatActivity {
    Vibrator vibrator;
    /**
     * The share and cross buttons take turns being shown as the menu toggle, and the two social
     * buttons appear only while the menu is open.
     */
    FloatingActionButton shareFab, crossFab, facebookFab, whatsappFab;
    Animation fabOpenAnim, fabCloseAnim, rotateClockwiseAnim, rotateAnticlockwiseAnim, fadeInAnim, fadeOutAnim;
    /**
     * Starts false to match the start-up state, in which only the share button is animated in.
     */
    boolean menuOpen = false;
    private SectionsPagerAdapter pagerAdapter;private ViewPager viewPager;
    /**
     * Replaced by a new instance on each loadInterstitialAd call.
     */
    InterstitialAd interstitialAd;

    /**
     * Builds a fresh interstitial on each call. The ad unit id comes from a string resource and
     * the request uses default settings. The listener shows the ad as soon as it reports loaded,
     * so no separate show call is needed.
     */
    public void loadInterstitialAd(){
        interstitialAd=new InterstitialAd(TabActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_id_bb_hardware_window_settings));
        AdRequest adRequest=new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitialAd();
            }
        });
    }

    /**
     * Shows the ad only once its content has arrived; otherwise the call does nothing.
     */
    public void showInterstitialAd(){
        if(interstitialAd.isLoaded()){
            interstitialAd.show();
        }
    }
    /**
     * Starting at 0 means the first back press always takes the warning branch, because the
     * current time minus 4000 ms is far greater than 0.
     */
    private long lastBackPressTime = 0;
    @Override
    public void onBackPressed() {
        // The coordinator layout is the Snackbar's anchor.
        CoordinatorLayout coordinatorLayout=(CoordinatorLayout)findViewById(R.id.main_content);
        // A second back press within 4 seconds leaves the activity
        if(lastBackPressTime < System.currentTimeMillis() - 4000) {
            lastBackPressTime = System.currentTimeMillis();
            Snackbar.make(coordinatorLayout, getString(R.string.tapExit), Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        } else {
            Toast.makeText(getBaseContext(),getString(R.string.thanksExit), Toast.LENGTH_SHORT).show();
            // Runs the default back handling after the goodbye toast.
            super.onBackPressed();
        }
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Any Exception from the superclass setup, layout inflation or the banner request is
        // logged and swallowed, and the rest of onCreate still runs.
        try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_tab);
            // The banner is loaded once with a default request.
            AdView adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }catch (InflateException e){Log.e("exception",""+e);
        }catch (ActivityNotFoundException e){Log.e("exception",""+e);
        }catch (IllegalStateException e){Log.e("exception",""+e);
        }catch (SecurityException e){Log.e("exception",""+e);
        }catch (NullPointerException e){Log.e("exception",""+e);
        }catch (Exception e){Log.e("exception",""+e);}

        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        StartupHelper.init(this);

        shareFab=(FloatingActionButton)findViewById(R.id.fabshare);
        crossFab=(FloatingActionButton)findViewById(R.id.fabcross);
        facebookFab=(FloatingActionButton)findViewById(R.id.fab_fb);
        whatsappFab=(FloatingActionButton)findViewById(R.id.fab_whatsapp);

        // Each animation is loaded once and the same instance is started on several buttons.
        fabOpenAnim=AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fab_open);
        fabCloseAnim=AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fab_close);
        rotateClockwiseAnim=AnimationUtils.loadAnimation(getApplicationContext(),R.anim.rotate_clockwise);
        rotateAnticlockwiseAnim=AnimationUtils.loadAnimation(getApplicationContext(),R.anim.rotate_anticlockwise);
        fadeInAnim=AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fade_in);
        fadeOutAnim=AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fade_out);
        // Plays the open animation on the share button at launch, while the menu is closed.
        shareFab.startAnimation(fabOpenAnim);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The navigation icon is set on the toolbar before it becomes the support action bar.
        toolbar.setNavigationIcon(R.drawable.flag_rupee);
        setSupportActionBar(toolbar);
        // Reaches the toolbar's private title view to make the title scroll as a marquee
        try {
            // The lookup depends on the private field name "mTitleTextView". If the field is
            // absent, the exception is ignored and the title keeps its default look. If the field
            // is still null, the first call on title throws a NullPointerException, which is
            // logged.
            Field titleField = toolbar.getClass().getDeclaredField("mTitleTextView");
            titleField.setAccessible(true);
            TextView title = (TextView) titleField.get(toolbar);
            title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // A marquee scrolls only on a single-line view that is focused or selected, so focus,
            // single line and selection are all set.
            title.setFocusable(true);
            title.setFocusableInTouchMode(true);
            title.requestFocus();
            title.setSingleLine(true);
            title.setSelected(true);
            // A repeat limit of -1 makes the marquee scroll indefinitely.
            title.setMarqueeRepeatLimit(-1);
            // This fixed text replaces whatever title the action bar set.
            title.setText("CPU Hardware Info System 2018");
        } catch (NoSuchFieldException | IllegalAccessException ignored) {
        }catch (SecurityException e){Log.e("exception",""+e);
        }catch (IllegalArgumentException e){Log.e("exception",""+e);
        }catch (ActivityNotFoundException e){Log.e("exception",""+e);
        }catch (NullPointerException e){Log.e("exception",""+e);
        }catch (RuntimeException e){Log.e("exception",""+e);
        }catch (Exception e){Log.e("exception",""+e);}

        // The adapter uses the support fragment manager, which keeps the page fragments it
        // creates.
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        // Toggles the menu. Opening animates both social buttons and the cross in and the share
        // button out. Closing reverses this. Both branches flip menuOpen.
        shareFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (menuOpen) {
                        vibrator.vibrate(50);
                        facebookFab.startAnimation(fabCloseAnim);
                        whatsappFab.startAnimation(fabCloseAnim);
                        shareFab.startAnimation(fabOpenAnim);
                        crossFab.startAnimation(fabCloseAnim);
                        // View animations only change how a button is drawn, so clickability is
                        // switched here to stop the social buttons responding while they are shown
                        // as closed.
                        facebookFab.setClickable(false);
                        whatsappFab.setClickable(false);
                        menuOpen = false;
                    } else {
                        vibrator.vibrate(50);
                        facebookFab.startAnimation(fabOpenAnim);
                        whatsappFab.startAnimation(fabOpenAnim);
                        shareFab.startAnimation(fabCloseAnim);
                        crossFab.startAnimation(fabOpenAnim);
                        facebookFab.setClickable(true);
                        whatsappFab.setClickable(true);
                        menuOpen = true;
                    }
                }catch (ActivityNotFoundException e){Log.e("exception",""+e);
                }catch (IllegalStateException e){Log.e("exception",""+e);
                }catch (IllegalArgumentException e){Log.e("exception",""+e);
                }catch (SecurityException e){Log.e("exception",""+e);
                }catch (NullPointerException e){Log.e("exception",""+e);
                }catch (Exception e){Log.e("exception",""+e);}
            }
        });

        // Uses the same toggle as the share button, so tapping either button leaves menuOpen and
        // the social buttons' clickability in the same state.
        crossFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try{
                if (menuOpen) {
                    vibrator.vibrate(50);
                    facebookFab.startAnimation(fabCloseAnim);
                    whatsappFab.startAnimation(fabCloseAnim);
                    crossFab.startAnimation(fabCloseAnim);
                    shareFab.startAnimation(fabOpenAnim);

                    facebookFab.setClickable(false);
                    whatsappFab.setClickable(false);
                    menuOpen = false;
                } else {
                    vibrator.vibrate(50);
                    facebookFab.startAnimation(fabOpenAnim);
                    whatsappFab.startAnimation(fabOpenAnim);
                    crossFab.startAnimation(fabOpenAnim);
                    shareFab.startAnimation(fabCloseAnim);

                    facebookFab.setClickable(true);
                    whatsappFab.setClickable(true);
                    menuOpen = true;
                }
                }catch (ActivityNotFoundException e){Log.e("exception",""+e);
                }catch (IllegalStateException e){Log.e("exception",""+e);
                }catch (IllegalArgumentException e){Log.e("exception",""+e);
                }catch (SecurityException e){Log.e("exception",""+e);
                }catch (NullPointerException e){Log.e("exception",""+e);
                }catch (Exception e){Log.e("exception",""+e);}
            }
        });
        // Animates the menu shut, makes both social buttons unclickable and resets menuOpen before
        // handing off, so the share button shows again on return.
        whatsappFab.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                try{
                    vibrator.vibrate(50);
                    facebookFab.startAnimation(fabCloseAnim);
                    whatsappFab.startAnimation(fabCloseAnim);
                    shareFab.startAnimation(fabOpenAnim);
                    crossFab.startAnimation(fabCloseAnim);
                    facebookFab.setClickable(false);
                    whatsappFab.setClickable(false);
                    menuOpen=false;
                    // The helper is called last, so the menu is already reset even if the call
                    // throws.
                    SocialLinks.openWhatsapp(TabActivity.this);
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

        // Mirrors the other social button's listener but calls SocialLinks.openFacebook.
        facebookFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try{
                    vibrator.vibrate(50);
                    facebookFab.startAnimation(fabCloseAnim);
                    whatsappFab.startAnimation(fabCloseAnim);
                    shareFab.startAnimation(fabOpenAnim);
                    crossFab.startAnimation(fabCloseAnim);
                    facebookFab.setClickable(false);
                    whatsappFab.setClickable(false);
                    menuOpen = false;
                    SocialLinks.openFacebook(TabActivity.this);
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
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // These icons are set in code and override any icons given in the menu resource.
        menu.findItem(R.id.action_rateapp).setIcon(R.drawable.star_3);
        menu.findItem(R.id.menu_settings).setIcon(R.drawable.settings_icon_3);
        menu.findItem(R.id.action_whatsapp).setIcon(R.drawable.ws);
        menu.findItem(R.id.action_fb).setIcon(R.drawable.fo_logo);
        // Returning true makes the inflated menu show.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true; only the default branch replaces it with the superclass result.
        boolean handled = true;
        switch (item.getItemId()){
            case  R.id.menu_exit:
                vibrator.vibrate(50);
                // Both dialog buttons share exitDialogListener, which tells them apart by the
                // button id.
                AlertDialog.Builder dialog=new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.exitSure))
                        .setPositiveButton(getString(R.string.btnOk),exitDialogListener)
                        .setNegativeButton(getString(R.string.btnCancel),exitDialogListener);
                dialog.show();
                break;
            case R.id.action_fb:
                try{
                    vibrator.vibrate(50);
                    SocialLinks.openFacebook(TabActivity.this);
                }catch (ActivityNotFoundException e){Log.e("exception",""+e);
                }catch (IllegalStateException e){Log.e("exception",""+e);
                }catch (IllegalArgumentException e){Log.e("exception",""+e);
                }catch (SecurityException e){Log.e("exception",""+e);
                }catch (NullPointerException e){Log.e("exception",""+e);
                }catch (Exception e){Log.e("exception",""+e);}break;

            case R.id.action_whatsapp:
                try{
                    vibrator.vibrate(50);
                    SocialLinks.openWhatsapp(TabActivity.this);
                }catch (ActivityNotFoundException e){Log.e("exception",""+e);
                }catch (IllegalStateException e){Log.e("exception",""+e);
                }catch (IllegalArgumentException e){Log.e("exception",""+e);
                }catch (SecurityException e){Log.e("exception",""+e);
                }catch (NullPointerException e){Log.e("exception",""+e);
                }catch (Exception e){Log.e("exception",""+e);}break;

            case R.id.action_rateapp:
                try{
                    vibrator.vibrate(50);
                    SocialLinks.rateApp(TabActivity.this);
                }catch (ActivityNotFoundException e){Log.e("exception",""+e);
                }catch (IllegalStateException e){Log.e("exception",""+e);
                }catch (IllegalArgumentException e){Log.e("exception",""+e);
                }catch (SecurityException e){Log.e("exception",""+e);
                }catch (NullPointerException e){Log.e("exception",""+e);
                }catch (Exception e){Log.e("exception",""+e);}
                break;
            case R.id.menu_more_app:
                vibrator.vibrate(50);
                // ActivityOptions.makeCustomAnimation and startActivity(Intent, Bundle) need API
                // 16, JELLY_BEAN. Older devices switch screens without the slide.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    try{
                        Intent intent=new Intent(TabActivity.this,MoreActivity.class);
                        ActivityOptions options=ActivityOptions.makeCustomAnimation(TabActivity.this,R.anim.slide_in_left,R.anim.slide_out_left);
                        startActivity(intent,options.toBundle());
                        // TabActivity does not override finish, so super.finish() behaves as
                        // finish() and removes this screen from the back stack.
                        super.finish();
                    } catch (ActivityNotFoundException e){Log.e("exception",""+e);
                    }catch (IllegalStateException e){Log.e("exception",""+e);
                    }catch (IllegalArgumentException e){Log.e("exception",""+e);
                    }catch (SecurityException e){Log.e("exception",""+e);
                    }catch (NullPointerException e){Log.e("exception",""+e);
                    }catch (Exception e){Log.e("exception",""+e);}
                }else {
                    try{
                        Intent intent=new Intent(TabActivity.this,MoreActivity.class);
                        startActivity(intent);
                        super.finish();
                    } catch (ActivityNotFoundException e){Log.e("exception",""+e);
                    }catch (IllegalStateException e){Log.e("exception",""+e);
                    }catch (IllegalArgumentException e){Log.e("exception",""+e);
                    }catch (SecurityException e){Log.e("exception",""+e);
                    }catch (NullPointerException e){Log.e("exception",""+e);
                    }catch (Exception e){Log.e("exception",""+e);}
                }
                break;
            case R.id.menu_settings:
                vibrator.vibrate(50);
                // The interstitial request starts before the switch to OptionActivity, and its
                // listener shows the ad whenever loading completes.
                loadInterstitialAd();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    try{
                        Intent intent=new Intent(TabActivity.this,OptionActivity.class);
                        ActivityOptions options=ActivityOptions.makeCustomAnimation(TabActivity.this,R.anim.slide_in_left,R.anim.slide_out_left);
                        startActivity(intent,options.toBundle());
                        super.finish();
                    } catch (ActivityNotFoundException e){Log.e("exception",""+e);
                    }catch (IllegalStateException e){Log.e("exception",""+e);
                    }catch (IllegalArgumentException e){Log.e("exception",""+e);
                    }catch (SecurityException e){Log.e("exception",""+e);
                    }catch (NullPointerException e){Log.e("exception",""+e);
                    }catch (Exception e){Log.e("exception",""+e);}
                }else {
                    try {
                        Intent intent=new Intent(TabActivity.this,OptionActivity.class);
                        startActivity(intent);
                        super.finish();
                    } catch (ActivityNotFoundException e){Log.e("exception",""+e);
                    }catch (IllegalStateException e){Log.e("exception",""+e);
                    }catch (IllegalArgumentException e){Log.e("exception",""+e);
                    }catch (SecurityException e){Log.e("exception",""+e);
                    }catch (NullPointerException e){Log.e("exception",""+e);
                    }catch (Exception e){Log.e("exception",""+e);}
                }
                break;
            case R.id.menu_pro:
                try{
                    vibrator.vibrate(50);
                    // Calls SocialLinks.openPro; any Exception it throws is logged.
                    SocialLinks.openPro(TabActivity.this);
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
                break;

            case R.id.menu_about:
                try{
                    vibrator.vibrate(50);
                    SocialLinks.showAbout(TabActivity.this);
                }catch (ActivityNotFoundException e){Log.e("exception",""+e);
                }catch (IllegalStateException e){Log.e("exception",""+e);
                }catch (IllegalArgumentException e){Log.e("exception",""+e);
                }catch (SecurityException e){Log.e("exception",""+e);
                }catch (NullPointerException e){Log.e("exception",""+e);
                }catch (Exception e){Log.e("exception",""+e);}
                break;
            default:
                // Items not listed above go to the superclass, and its result is returned.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
    /**
     * Held as a field so that every exit dialog reuses one listener.
     */
    DialogInterface.OnClickListener exitDialogListener=new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                // Confirming vibrates, shows the goodbye toast and finishes the activity.
                case DialogInterface.BUTTON_POSITIVE:
                    vibrator.vibrate(50);
                    Toast.makeText(getBaseContext(), getString(R.string.thanksExit), Toast.LENGTH_SHORT).show();
                    finish();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    vibrator.vibrate(50);
                    // Cancel only closes the dialog, and the activity stays open.
                    dialog.cancel();
                    break;
            }
        }
    };
    /**
     * Maps page positions 0 to 9 to new fragment instances, in the same order as the tab titles.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Stays null only for a position outside 0 to 9, which the pager does not request
            // while getCount returns 10.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new DeviceInfoFragment();
                    break;
                case 1:
                    fragment = new CameraFragment();
                    break;
                case 2:
                    fragment = new BatteryFragment();
                    break;
                case 3:
                    fragment = new SimInfoFragment();
                    break;
                case 4:
                    fragment = new OsFragment();
                    break;
                case 5:
                    fragment = new DisplayFragment();
                    break;
                case 6:
                    fragment = new MemoryFragment();
                    break;
                case 7:
                    fragment = new CpuFragment();
                    break;
                case 8:
                    fragment = new SensorsFragment();
                    break;
                case 9:
                    fragment = new AboutFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must equal the number of cases in getItem and getPageTitle; a larger count would
            // make the pager receive a null fragment.
            return 10;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles use the same position order as getItem, so position 3, for example, is
            // labelled "SIM" and shows SimInfoFragment.
            String tabName = null;
            switch (position) {
                case 0:
                    tabName = "Device";
                    break;
                case 1:
                    tabName = "Camera";
                    break;
                case 2:
                    tabName = "Battery";
                    break;
                case 3:
                    tabName = "SIM";
                    break;
                case 4:
                    tabName = "OS";
                    break;
                case 5:
                    tabName = "Display";
                    break;
                case 6:
                    tabName = "Memory";
                    break;
                case 7:
                    tabName = "CPU";
                    break;
                case 8:
                    tabName = "Sensors";
                    break;
                case 9:
                    tabName = "About";
                    break;
            }
            return tabName;
        }
    }
}
