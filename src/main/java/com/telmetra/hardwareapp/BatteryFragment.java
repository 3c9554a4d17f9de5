/*
 * Shows battery details with rough charge-time and run-time estimates, counts installed apps, and
 * offers a boost button that kills the background processes of non-system apps. onCreateView binds
 * the views, registers batteryReceiver for battery-changed broadcasts, wires the button and calls
 * scanInstalledApps, and onDestroyView unregisters the receiver. Each broadcast rewrites the
 * health, status, voltage, temperature and capacity texts and starts worker threads. These threads
 * step shared counter fields and post view updates through uiHandler. The button handler keeps
 * click times in startTime and previousClickTime and uses isFirstClick and isAlertArmed to choose
 * between a warning dialog and a two-second progress dialog that then opens PopUpAssociation.
 */
package com.telmetra.hardwareapp;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

/**
 * The animation counters below are instance fields that nothing resets, so each count-up runs from
 * wherever the previous thread left it for the life of one fragment instance.
 */
public class BatteryFragment extends Fragment {

    private TextView percentText;
    private TextView remainingText;
    private TextView scanStatusText;
    private TextView totalAppsText;
    private TextView systemAppsText;
    private TextView userAppsText;

    private TextView healthText;
    private TextView statusText;
    private TextView temperatureText;
    private TextView voltageText;
    private TextView technologyText;
    private TextView currentCapacityText;
    private TextView capacityText;
    private ProgressBar progressBar;
    private ProgressBar progressBarThin;
    private ImageView usbIcon;
    private ImageView acIcon;
    private ImageView wirelessIcon;
    private ImageView batteryIcon;
    /**
     * Set in onCreateView; its click handler drives the kill, dialog and pop-up sequence and the
     * timing fields further down.
     */
    Button boostButton;
    /**
     * Delay in milliseconds between showing the progress dialog and dismissing it to open
     * PopUpAssociation. Both click branches read it, and being static it is shared by every
     * instance.
     */
    private static  int postDelayMillis = 2000;
    /**
     * Last value the battery animation thread reached. Because it survives between broadcasts, the
     * next animation continues from there instead of restarting at 0.
     */
    private int batteryProgress=0;
    /**
     * Counts from 0 up to 101 across scan threads; once it is past 100, threads started by later
     * broadcasts find the loop condition false and exit at once.
     */
    private int scanProgress =0;
    /**
     * Animated count shown in totalAppsText; the counting thread in scanInstalledApps raises it by
     * one per step until it passes the real total.
     */
    private int totalAppsCount=0;
    private int systemAppsCount=0;
    private int userAppsCount=0;
    private int fadeLevel=0;
    /**
     * Unit shown by temperatureText. It is a field, so a unit chosen by tapping is kept when the
     * next broadcast rewrites the text.
     */
    boolean isCelsius = true;
    /**
     * Created when the fragment is constructed and bound to that thread's looper. Worker threads
     * post every view change through it so the change runs on that looper's thread rather than on
     * the worker.
     */
    private Handler uiHandler = new Handler();
    Vibrator vibrator;
    ObjectAnimator scaleXAnimator;
    ObjectAnimator scaleYAnimator;
    /**
     * Reference time for the 59-second check in the click handler; it is set on the first click
     * and then moved to the previous click only while isAlertArmed is true.
     */
    Date startTime;
    /**
     * True until the first click has been handled. The first click skips the time check and goes
     * straight to the progress dialog.
     */
    boolean isFirstClick = true;
    /**
     * While true, the next click measures from the click before it. After a warning it turns
     * false, so later clicks keep measuring from the same startTime until 60 seconds have passed.
     */
    boolean isAlertArmed = true;

    /**
     * Set at construction and overwritten on every click; on a later click it supplies the start
     * time when isAlertArmed is true.
     */
    private Date previousClickTime = new Date();

    /**
     * Builds the view, starts the label animation, wires the boost button and starts the app
     * count. The receiver registered here gets its matching unregister in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_battery, container, false);

        // Used only for the short buzz at the start of each click.
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        percentText = (TextView) view.findViewById(R.id.txtProgress);
        remainingText = (TextView) view.findViewById(R.id.txtRemainingVal);
        scanStatusText = (TextView) view.findViewById(R.id.txtScanningVal);
        totalAppsText = (TextView) view.findViewById(R.id.txtAllAppRunning);
        systemAppsText = (TextView) view.findViewById(R.id.txtSystemApp);
        userAppsText = (TextView) view.findViewById(R.id.txtUserApp);
        healthText = (TextView) view.findViewById(R.id.textHealth);
        statusText = (TextView) view.findViewById(R.id.textStatus);
        temperatureText = (TextView) view.findViewById(R.id.textTemperature);
        voltageText = (TextView) view.findViewById(R.id.textVoltage);
        technologyText = (TextView) view.findViewById(R.id.textTechnology);
        capacityText= (TextView) view.findViewById(R.id.textCapacity);
        currentCapacityText = (TextView) view.findViewById(R.id.textCurrentCapacity);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBarThin = (ProgressBar) view.findViewById(R.id.progressBarThin);
        usbIcon = (ImageView) view.findViewById(R.id.imgUsbCharge);
        acIcon = (ImageView) view.findViewById(R.id.imgAcCharge);
        wirelessIcon = (ImageView) view.findViewById(R.id.imgWirelessCharge);
        batteryIcon = (ImageView) view.findViewById(R.id.imgBattery);
        // Every view field above must be bound before the receiver is registered, because the
        // sticky broadcast's onReceive writes to them.
        boostButton = (Button) view.findViewById(R.id.btnBoost);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state to batteryReceiver right away, and the fields fill without waiting for a
        // change. onDestroyView() unregisters it.
        getActivity().registerReceiver(this.batteryReceiver,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));


        // ObjectAnimator exists only from API 11. With a single target value, ofFloat animates
        // from the current scale to 2, so the text grows to twice its width and height over 4000
        // ms. Older devices get a fixed larger text size instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            scaleXAnimator = ObjectAnimator.ofFloat(remainingText, "scaleX", 2f);
            scaleYAnimator = ObjectAnimator.ofFloat(remainingText, "scaleY", 2f);
            scaleXAnimator.setDuration(4000);
            scaleYAnimator.setDuration(4000);
            scaleXAnimator.start();
            scaleYAnimator.start();
        }
        else
        {
            // The single-argument setTextSize uses scaled pixels (sp), so this gives 25 sp.
            remainingText.setTextSize(25);
        }
        // Click handling for the boost button; the order of steps fixes which dialog appears and
        // when the timing fields change.
        boostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // A 50 ms buzz as feedback on every click.
            vibrator.vibrate(50);
            // Runs before the timing check, so the kill happens on every click, including clicks
            // that only get the warning dialog.
            killBackgroundApps();
                try {

                    // The first click has no earlier click to compare with, so it always shows the
                    // progress dialog and the pop-up.
                    if (isFirstClick) {
                        // Both times start at the first click, so the next armed click measures
                        // its gap from this moment.
                        startTime = new Date(System.currentTimeMillis());

                        previousClickTime = new Date(System.currentTimeMillis());

                        // Indeterminate dialog with no title; it stays up until the delayed
                        // runnable below dismisses it.
                        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "",
                                getString(R.string.waitOptomize), true);

                        // The Handler is created inside onClick on the UI thread, so the runnable
                        // runs there after postDelayMillis (2000 ms).
                        new Handler().postDelayed(new Runnable() {
                                                      @Override
                                                      public void run() {

                                                          try {
                                                              // The dialog is dismissed before the activity
                                                              // starts, so it does not stay over the fragment
                                                              // behind the new screen.
                                                              progressDialog.dismiss();
                                                              // ActivityOptions.makeCustomAnimation and
                                                              // startActivity with an options Bundle exist only
                                                              // from API 16; older versions start the pop-up
                                                              // without the slide animation.
                                                              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                                                                  try {

                                                                      Intent popUpIntent = new Intent(getContext(), PopUpAssociation.class);
                                                                      // The Bundle carries the enter and exit slide
                                                                      // animations used for the transition into
                                                                      // PopUpAssociation.
                                                                      Bundle bundle = ActivityOptions.makeCustomAnimation(getContext(), R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                                                                      startActivity(popUpIntent, bundle);

                                                                  }
                                                                  catch(ActivityNotFoundException e)
                                                                  {
                                                                      // Each failure to start the pop-up is logged and
                                                                      // dropped; the dialog has already been dismissed, so
                                                                      // the screen returns to the fragment.
                                                                      Log.e("exception", ""+e);
                                                                  }
                                                                  catch (IllegalStateException e) {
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
                                                              } else {

                                                                  // Pre-API-16 path: same target activity, system
                                                                  // default transition.
                                                                  Intent popUpIntent = new Intent(getContext(), PopUpAssociation.class);
                                                                  startActivity(popUpIntent);
                                                              }

                                                          } catch(ActivityNotFoundException e)
                                                          {
                                                              // Failures outside the inner try, such as dismiss on
                                                              // a dialog whose window is gone, are logged here so
                                                              // the posted runnable does not crash the UI thread.
                                                              Log.e("exception", ""+e);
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

                                                  }, postDelayMillis
                        );

                        // Cleared only after the dialog and the post have both succeeded. If
                        // show() throws, the outer catch skips this line and the next click takes
                        // the first-click branch again.
                        isFirstClick = false;
                    }

                    else
                    {
                            // An armed click measures from the click just before it. A disarmed
                            // click keeps the older startTime, so a burst of clicks is measured
                            // from where the burst began.
                            if(isAlertArmed)
                            {
                                // Example: clicks at 0 s, 20 s, 50 s and 70 s. At 20 s, startTime
                                // becomes 0 and the gap is 20, so the warning shows and the
                                // handler disarms. At 50 s startTime stays 0, the gap is 50 and
                                // the warning shows again. At 70 s the gap is 70, so the progress
                                // dialog runs and the handler re-arms.
                                startTime = previousClickTime;
                            }

                        // Recorded on every later click, so after a re-arm the next click measures
                        // from this one.
                        previousClickTime = new Date(System.currentTimeMillis());

                        Date d1 = new Date(System.currentTimeMillis());

                        // Milliseconds since startTime; startTime is non-null here because the
                        // first-click branch always sets it before isFirstClick turns false.
                        long diff = d1.getTime() - startTime.getTime();
                        // Integer division truncates: 59,999 ms gives 59 and still shows the
                        // warning, while 60,000 ms gives 60 and goes to the progress dialog.
                        long diffSeconds = diff / 1000;
                        Log.i("Difference: ", diff+" "+startTime+" "+d1+" "+diffSeconds);
                       // Clicks within 59 whole seconds of startTime get a warning instead of a
                       // new round of dialog and pop-up.
                       if(diffSeconds<=59)
                       {

                           // Built with the support AlertDialog; the only button closes it and
                           // changes no state.
                           new AlertDialog.Builder(getContext())
                                   .setIcon(R.drawable.exclamation_4)
                                   .setTitle(getString(R.string.alert))
                                   .setMessage(getString(R.string.alertOptimize))
                                   .setPositiveButton(getString(R.string.btnOk),
                                           new DialogInterface.OnClickListener() {
                                               @Override
                                               public void onClick(DialogInterface dialog,
                                                                   int whichButton) {
                                                   // cancel closes the dialog the same way as tapping
                                                   // outside it.
                                                   dialog.cancel();

                                               }
                                           }).show();

                           // Disarmed, so later clicks keep comparing against the same startTime
                           // until a full 60 seconds have passed.
                           isAlertArmed = false;
                       }
                        else {
                           // Same dialog-then-pop-up sequence as the first click, reached once at
                           // least 60 seconds have passed since startTime.
                           final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "",
                                   getString(R.string.waitOptomize), true);

                           // Posted on the UI thread's looper, so the dismiss and startActivity
                           // run on the UI thread after postDelayMillis.
                           new Handler().postDelayed(new Runnable() {
                                                         @Override
                                                         public void run() {

                                                             try{
                                                                 progressDialog.dismiss();
                                                                 // Same API 16 split as in the first-click branch.
                                                                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                                                                     try{

                                                                         Intent popUpIntent = new Intent(getContext(), PopUpAssociation.class);
                                                                         Bundle bundle = ActivityOptions.makeCustomAnimation(getContext(), R.anim.slide_in_left, R.anim.slide_out_left).toBundle();
                                                                         startActivity(popUpIntent, bundle);

                                                                     }
                                                                     catch(ActivityNotFoundException e)
                                                                     {
                                                                         Log.e("exception", ""+e);
                                                                     }
                                                                     catch (IllegalStateException e) {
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
                                                                 } else {

                                                                     // Pre-API-16 path without a custom transition.
                                                                     Intent popUpIntent = new Intent(getContext(), PopUpAssociation.class);
                                                                     startActivity(popUpIntent);

                                                                 }
                                                             } catch(ActivityNotFoundException e)
                                                             {
                                                                 Log.e("exception", ""+e);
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

                                                     }, postDelayMillis
                           );
                           // Re-armed, so the next click measures its gap from the click just
                           // handled.
                           isAlertArmed = true;
                       }

                       }

                   } catch (SecurityException e) {
                    // Anything thrown by the click steps is logged here. Any step that has not yet
                    // run is skipped, and the flags keep the values they held at that point.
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

            }
            }
        );
        scanInstalledApps();
        return view;
        }

    /**
     * Unregisters the receiver registered in onCreateView. Each view creation registers once, so
     * each view destruction removes exactly that registration.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this no more broadcasts reach the receiver, so onReceive stops writing to this
        // view's widgets.
        getActivity().unregisterReceiver(batteryReceiver);
    }

    /**
     * Walks every installed application and asks the system to kill the background processes of
     * each one that lacks the system flag, skipping this app's own package. Errors are logged, not
     * thrown.
     */
    public void killBackgroundApps() {
        try {

            // Flag 0 returns the basic ApplicationInfo for each package, which is enough for the
            // flags and package name read below.
            List<ApplicationInfo> pkgAppsList = getActivity().getPackageManager().getInstalledApplications(0);
            // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission; without it
            // the call throws SecurityException.
            ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            // Taken from the application context so it matches this app's own package name in the
            // list.
            String ownPackage = getActivity().getApplicationContext().getPackageName();

            for (ApplicationInfo appInfo : pkgAppsList) {  // kill background processes of non-system apps other than this one
                // The own package is skipped so the app does not kill its own background
                // processes.
                if (((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) && (!appInfo.packageName.equals(ownPackage))) {
                    // The try encloses the whole loop, so an exception from one package ends the
                    // loop and leaves the remaining packages untouched.
                    activityManager.killBackgroundProcesses(appInfo.packageName);
                }
            }

        }
        catch (SecurityException e) {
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
    }

    /**
     * Registered without a Handler, so onReceive runs on the main thread and may write views
     * directly. Background work it starts must post back through uiHandler.
     */
    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {

                try {

                    // "level" and "scale" are the BatteryManager extra keys; -1 is the fallback
                    // when an extra is missing.
                    int level = intent.getIntExtra("level", -1);
                    // Same reading as level, held in a final variable so the animation thread and
                    // the estimates can capture it.
                    final int presentRawLevel = intent.getIntExtra("level", -1);
                    int scale = intent.getIntExtra("scale", -1);
                    // The platform reports temperature in tenths of a degree Celsius, so 287 means
                    // 28.7 °C.
                    final int temp = intent.getIntExtra("temperature", -1);
                    // 0 means running on battery. The fallback -1 is also not positive, so a
                    // missing extra takes the on-battery branch below.
                    int plugged = intent.getIntExtra("plugged", -1);
                    // Millivolts, so 4123 becomes 4.12 V below; a missing extra gives 0.00 V.
                    int voltage = intent.getIntExtra("voltage", 0); // voltage

                    String technology = intent.getExtras().getString("technology"); // battery technology
                    // others battery info
                    boolean usbCharge = plugged == BatteryManager.BATTERY_PLUGGED_USB;
                    boolean acCharge = plugged == BatteryManager.BATTERY_PLUGGED_AC;
                    boolean wirelessCharge = plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
                    // The health and status codes are compared one by one below; a code that
                    // matches none leaves the text empty.
                    int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

                    // Stays empty unless one of the known health codes matches, and each check can
                    // only overwrite it with the matching string.
                    String healthString = "";
                    if (health == BatteryManager.BATTERY_HEALTH_COLD) {
                        healthString = context.getString(R.string.cold);
                    }

                    if (health == BatteryManager.BATTERY_HEALTH_DEAD) {
                        healthString = context.getString(R.string.dead);
                    }

                    if (health == BatteryManager.BATTERY_HEALTH_GOOD) {
                        healthString = context.getString(R.string.good);
                    }

                    if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
                        healthString = context.getString(R.string.overVoltage);
                    }

                    if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
                        healthString = context.getString(R.string.overHeated);
                    }

                    if (health == BatteryManager.BATTERY_HEALTH_UNKNOWN) {
                        healthString = context.getString(R.string.healthNotKnown);
                    }
                    if (health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
                        healthString = context.getString(R.string.healthUnknown);
                    }
                    // Health text is replaced on every broadcast, so a state that no longer
                    // matches any code clears the text.
                    healthText.setText(healthString);

                    // Same pattern as health. The text set here is then extended by the
                    // plug-specific appends below.
                    String statusString = "";
                    if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                        statusString = context.getString(R.string.charging);
                    }

                    if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                        statusString = context.getString(R.string.disCharging);
                    }

                    if (status == BatteryManager.BATTERY_STATUS_FULL) {
                        statusString = context.getString(R.string.batteryFull);
                    }

                    if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
                        statusString = context.getString(R.string.notCharging);
                    }

                    if (status == BatteryManager.BATTERY_STATUS_UNKNOWN) {
                        statusString = context.getString(R.string.statusUnknown);
                    }
                    // Set before the appends, so each broadcast starts from a fresh status text
                    // rather than appending to the previous one.
                    statusText.setText(statusString);
                    // Percent still to charge. Level 40 gives 60, assuming a scale of 100.
                    int remainingPercent =100-level;

                    final int minutesAc =remainingPercent*3; // 3 minutes per percent on AC

                    // With 60 percent left, AC gives 60 * 3 = 180 minutes, shown as 3 hr 0 min.
                    final int minHoursAc = minutesAc / 60;
                    final int minRestOfMinutesAc = minutesAc % 60;

                    // Five minutes per remaining percent: 60 percent left gives 300 minutes, shown
                    // as 5 hr 0 min. The wireless branch reuses this figure.
                    final int minutesUsb = remainingPercent*5;

                    final int minHoursUsb = minutesUsb / 60;
                    final int minRestOfMinutesUsb = minutesUsb % 60;

                    // Only positive plug codes are treated as charging. A positive code that
                    // matches none of the three types leaves every icon as it was.
                    if (plugged > 0) {
                        // Each branch shows one charger icon and hides the other three, so exactly
                        // one of the four is visible after a match.
                        if (usbCharge) {
                            usbIcon.setVisibility(View.VISIBLE);
                            usbIcon.setImageResource(R.drawable.usb_green3);
                            acIcon.setVisibility(View.INVISIBLE);
                            wirelessIcon.setVisibility(View.INVISIBLE);
                            batteryIcon.setVisibility(View.INVISIBLE);
                            statusText.append(" (USB)");

                            // Compares the raw level, not level divided by scale, so only a
                            // reading of exactly 100 shows full.
                            if(level==100) {
                                statusText.append("\n"+context.getString(R.string.batteryFull));
                            }
                            else {
                                statusText.append("\n"+context.getString(R.string.charging_left)+"\n" + minHoursUsb + "hr " + minRestOfMinutesUsb + "min");
                            }


                        } else if (acCharge) {
                            acIcon.setVisibility(View.VISIBLE);
                            acIcon.setImageResource(R.drawable.ac_green3);
                            wirelessIcon.setVisibility(View.INVISIBLE);
                            usbIcon.setVisibility(View.INVISIBLE);
                            batteryIcon.setVisibility(View.INVISIBLE);
                            statusText.append(" (AC)");

                            if(level==100) {
                                statusText.append("\n"+context.getString(R.string.batteryFull));
                            }
                            else {
                                statusText.append("\n"+context.getString(R.string.charging_left) +"\n" + minHoursAc + "hr " + minRestOfMinutesAc + "min");
                            }

                        } else if (wirelessCharge) {
                            wirelessIcon.setVisibility(View.VISIBLE);
                            wirelessIcon.setImageResource(R.drawable.wireless_green3);
                            usbIcon.setVisibility(View.INVISIBLE);
                            acIcon.setVisibility(View.INVISIBLE);
                            batteryIcon.setVisibility(View.INVISIBLE);
                            statusText.append(" (Wireless)");

                            if(level==100) {
                              statusText.append("\n"+context.getString(R.string.batteryFull));
                            }
                            else {
                                // Wireless charging shows the USB estimate of 5 minutes per
                                // remaining percent.
                                statusText.append("\n"+context.getString(R.string.charging_left) + "\n" + minHoursUsb + "hr " + minRestOfMinutesUsb + "min");
                            }

                        }
                    } else {
                        // On battery, only the battery icon shows and nothing is appended to the
                        // status text.
                        batteryIcon.setVisibility(View.VISIBLE);
                        batteryIcon.setImageResource(R.drawable.battery_green3);
                        usbIcon.setVisibility(View.INVISIBLE);
                        acIcon.setVisibility(View.INVISIBLE);
                        wirelessIcon.setVisibility(View.INVISIBLE);

                    }

                    float percentNum = (float) presentRawLevel / (float) scale;
                    // Dividing by 10 turns tenths into degrees: 287 becomes 28.7.
                    final float celsius = (float) temp / 10;
                    // 28.7 °C gives 28.7 * 9 / 5 + 32 = 83.66, which the format below rounds to
                    // 83.7.
                    final float fahrenheit = (((celsius) * 9) / 5) + 32;


                    // String.format uses the default locale, so some locales show a comma as the
                    // decimal mark; the Celsius text uses Float.toString and always shows a point.
                    final String fahrenheitText = String.format("%.1f", fahrenheit);
                    final String celsiusText = celsius + " \u00b0C";
                    // Dividing millivolts by 1000 and keeping two decimals turns 4123 into 4.12.
                    final String voltsText = String.format("%.2f", (float) voltage / 1000);

                    voltageText.setText(voltsText + " V");
                    // The unit follows isCelsius, so a choice made by tapping survives this
                    // rewrite.
                    temperatureText.setText(isCelsius ? celsiusText : fahrenheitText + " \u00b0F");

                    // Replaced on every broadcast. The new listener captures this broadcast's two
                    // strings, so a tap always switches to the latest reading.
                    temperatureText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (isCelsius) {
                                temperatureText.setText(fahrenheitText + " \u00b0F");
                                isCelsius = false;
                            } else {
                                temperatureText.setText(celsiusText);
                                isCelsius = true;

                            }
                        }
                    });
                    // Shows the technology string as reported; a missing extra gives null, and
                    // setText shows nothing for it.
                    technologyText.setText(technology);

                    // Steps scanProgress by one every 50 ms until it passes 100, about 5 s from 0.
                    // Each step posts a progress and label update to the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            try {

                                // The loop reads and raises the shared field, not a local copy, so
                                // its start point depends on earlier threads.
                                while (scanProgress<= 100) {

                                    try {

                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressBarThin.setProgress(scanProgress);

                                                // The label depends only on the counter: below 30
                                                // shows the first label, each later band of ten
                                                // shows the next one, and 90 to 99 shows the
                                                // complete text. At 100 no branch matches and the
                                                // label stays.
                                                if (scanProgress < 30) {
                                                    scanStatusText.setText("Running Apps");
                                                } else if (scanProgress < 40) {
                                                    scanStatusText.setText("Bluetooth");
                                                } else if (scanProgress < 50) {
                                                    scanStatusText.setText("Sensors");
                                                }
                                                else if (scanProgress < 60) {
                                                    scanStatusText.setText("WLan");
                                                } else if (scanProgress < 70) {
                                                    scanStatusText.setText("Malicious Apps");
                                                }
                                                else if (scanProgress < 80) {
                                                    scanStatusText.setText("Sreen");
                                                }
                                                else if (scanProgress < 90) {
                                                    scanStatusText.setText("Savings Options");
                                                }
                                                else if (scanProgress < 100) {
                                                    scanStatusText.setText(getString(R.string.complete));
                                                }
                                            }
                                        });
                                        // The 50 ms pause sets the pace of the scan animation; an
                                        // interrupt is only printed and the loop goes on.
                                        Thread.sleep(50);
                                    }
                                    catch (InterruptedException e) {
                                        e.printStackTrace();
                                    } catch (IllegalStateException e) {
                                        Log.e("exception", "" + e);
                                    } catch (ActivityNotFoundException e) {
                                        Log.e("exception", "" + e);
                                    }
                                    catch (SecurityException e) {
                                        Log.e("exception", "" + e);
                                    } catch (NullPointerException e) {
                                        Log.e("exception", "" + e);
                                    } catch (Exception e) {
                                        Log.e("exception", "" + e);
                                    }
                                    scanProgress++;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                    // Counts batteryProgress up to the current level, inclusive, every 30 ms. At
                    // level 80 from 0 that is 81 steps, about 2.4 s. On a later broadcast it
                    // resumes from where it stopped, so a rise from 80 to 81 takes one step.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // If the level has dropped below the counter, the loop does not run
                            // and the bar keeps its last value.
                            while (batteryProgress <= presentRawLevel) {

                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setProgress(batteryProgress);
                                        percentText.setText(batteryProgress + "%");
                                    }
                                });
                                try {
                                    Thread.sleep(30);
                                }catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (IllegalStateException e) {
                                    Log.e("exception", "" + e);
                                } catch (ActivityNotFoundException e) {
                                    Log.e("exception", "" + e);
                                }
                                catch (SecurityException e) {
                                    Log.e("exception", "" + e);
                                } catch (NullPointerException e) {
                                    Log.e("exception", "" + e);
                                } catch (Exception e) {
                                    Log.e("exception", "" + e);
                                }
                                batteryProgress++;
                            }
                        }
                    }).start();
                    // Shows the true level at once. The animation thread's posts then overwrite it
                    // with each counted value as they arrive.
                    percentText.setText(level + "%");

                    Object powerProfile = null;

                    // PowerProfile is an internal platform class reached by reflection. If it
                    // cannot be loaded or built, powerProfile stays null. The getAveragePower
                    // call below then throws, and the catch at the end of that block leaves the
                    // capacity and remaining-time texts unchanged.
                    try {
                        powerProfile = Class
                                .forName("com.android.internal.os.PowerProfile")
                                .getConstructor(Context.class).newInstance(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Level is read as a percentage of this value when scaling the full capacity.
                    final double fullPercent = 100;

                    try {

                        // The reflected result is unboxed as a double; a null or non-Double result
                        // throws, and the catch below leaves the capacity texts unchanged.
                        double capacityMah = (double) Class
                                .forName("com.android.internal.os.PowerProfile")
                                .getMethod("getAveragePower", String.class)
                                .invoke(powerProfile, "battery.capacity");

                        // The level is a percentage of fullPercent, so this scales the full
                        // capacity by it. Level 40 with 3000 mAh gives 40 * 3000 / 100 =
                        // 1200 mAh.
                        double levelCapacityMah = (level * capacityMah) / fullPercent;

                        // A capacity under 100 mAh is not shown as a number; both texts get the
                        // batteryPower string instead.
                        if(capacityMah<100)
                        {
                            capacityText.setText(getString(R.string.batteryPower));
                            currentCapacityText.setText(getString(R.string.batteryPower));
                        }
                        else {
                            // "%.0f" rounds to whole mAh, so 2999.6 shows as 3000 mAh.
                            capacityText.setText(String.format("%.0f", capacityMah) + " mAh");

                            currentCapacityText.setText(String.format("%.0f", levelCapacityMah) + " mAh");
                        }

                        // Run time is the raw level times a per-percent figure picked by capacity:
                        // under 1800 mAh 10 min, up to 2299 15, up to 2799 25, up to 3299 35,
                        // otherwise 45. Example: 3000 mAh at level 60 gives 60 * 35 = 2100
                        // minutes, shown as 35h 0m.
                        if(capacityMah<1800) {
                            final int minutes = presentRawLevel * 10; // 10 minutes per percent battery

                            final int minHours = minutes / 60;
                            final int minRestOfMinutes = minutes % 60;
                            remainingText.setText(minHours + "h " + minRestOfMinutes + "m");
                        }
                        else if(capacityMah>1799&& capacityMah<2300)
                        {
                            final int minutes = presentRawLevel * 15; // 15 minutes per percent battery

                            final int minHours = minutes / 60;
                            final int minRestOfMinutes = minutes % 60;
                            remainingText.setText(minHours + "h " + minRestOfMinutes + "m");
                        }
                        else if(capacityMah>2299&& capacityMah<2800)
                        {
                            final int minutes = presentRawLevel * 25; // 25 minutes per percent battery
                            final int minHours = minutes / 60;
                            final int minRestOfMinutes = minutes % 60;
                            remainingText.setText(minHours + "h " + minRestOfMinutes + "m");
                        }
                        else if(capacityMah>2799&& capacityMah<3300)
                        {
                            final int minutes = presentRawLevel * 35;    // 35 minutes per percent battery

                            final int minHours = minutes / 60;
                            final int minRestOfMinutes = minutes % 60;
                            remainingText.setText(minHours + "h " + minRestOfMinutes + "m");
                        }
                        else if(capacityMah>3299)
                        {
                            final int minutes = presentRawLevel * 45;  // 45 minutes per percent battery
                            final int minHours = minutes / 60;
                            final int minRestOfMinutes = minutes % 60;
                            remainingText.setText(minHours + "h " + minRestOfMinutes + "m");
                        }
                        else    // Consider 1800 mAh Capacity and proceed
                        {
                            final int minutes = presentRawLevel * 15; // 15 minutes per percent battery

                            final int minHours = minutes / 60;
                            final int minRestOfMinutes = minutes % 60;
                            remainingText.setText(minHours + "h " + minRestOfMinutes + "m");
                        }

                        } catch (Exception e) {
                            // Reached when PowerProfile could not be built or queried; the
                            // capacity and remaining-time texts keep their earlier values.
                            e.printStackTrace();
                        }
                    }
                catch(SecurityException e) {
                    // Any other failure in onReceive is logged, so one bad broadcast does not
                    // crash the main thread; later broadcasts still update the screen.
                    Log.e("exception", "" + e);
                } catch (IllegalArgumentException e) {
                    Log.e("exception", "" + e);
                }
                catch (ActivityNotFoundException e) {
                    Log.e("exception", "" + e);
                } catch (NullPointerException e) {
                    Log.e("exception", "" + e);
                } catch (RuntimeException e) {
                    Log.e("exception", "" + e);
                } catch (Exception e) {
                    Log.e("exception", "" + e);
                }

            }
        };

    /**
     * Classifies each installed package with isSystemPackage, then shows the totals. Each total is
     * written at once and also counted up by its own thread that posts through uiHandler. It runs
     * once per view creation, from onCreateView.
     */
    public void scanInstalledApps()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {

                while (fadeLevel <= 255) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                                                    }
                    });
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        Log.e("exception", "" + e);
                    } catch (ActivityNotFoundException e) {
                        Log.e("exception", "" + e);
                    } catch (SecurityException e) {
                        Log.e("exception", "" + e);
                    } catch (NullPointerException e) {
                        Log.e("exception", "" + e);
                    } catch (Exception e) {
                        Log.e("exception", "" + e);
                    }
                    fadeLevel++;
                }
            }
        }).start();
        try {
            PackageManager pm = getActivity().getPackageManager();
            // GET_META_DATA adds each package's meta-data bundle; only the package name is used
            // below.
            List<ApplicationInfo> list = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            int totalApps = 0;
            int userApps = 0;
            int systemApps = 0;
            // Each package goes into exactly one bucket, so totalApps always equals systemApps
            // plus userApps. Each check costs two package lookups in isSystemPackage.
            for (ApplicationInfo applicationInfo : list) {

                if (isSystemPackage(applicationInfo.packageName)) {
                    systemApps++;
                    totalApps++;
                }
                else {
                    userApps++;
                    totalApps++;
                }
            }
            // Copied into a final local so the anonymous thread can capture it.
            final int totalAppsF=totalApps;
            try {
            // Counts totalAppsCount up to the total at 10 ms a step, so 200 apps take about 2 s.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (totalAppsCount<= totalAppsF) {
                        try {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Reads the shared counter when the post runs on the UI
                                    // thread, not when it was posted.
                                    totalAppsText.setText(getString(R.string.totalApps) + totalAppsCount);

                                }
                            });
                            Thread.sleep(10);
                        } catch (IllegalStateException e) {
                            Log.e("exception", "" + e);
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
                        totalAppsCount++;
                    }
                }
            }).start();

            }
             catch (IllegalStateException e) {
                Log.e("exception", "" + e);
            } catch(SecurityException e) {
                Log.e("exception", "" + e);
            }
            catch (IllegalArgumentException e) {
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

            // Written at once with the final total. The counting thread's posts then overwrite it
            // as they arrive.
            totalAppsText.setText("Total Apps Running: " + totalApps);

            try{
            // System and user counters step every 20 ms, half the pace of the total counter.
            final int systemAppsF=systemApps;
             new Thread(new Runnable() {
                @Override
                public void run() {
                    while (systemAppsCount<= systemAppsF) {
                        try {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    systemAppsText.setText(getString(R.string.systemApps) + systemAppsCount);

                                }
                            });
                            Thread.sleep(20);
                        } catch (IllegalStateException e) {
                            Log.e("exception", "" + e);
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
                        systemAppsCount++;
                    }
                }
            }).start();

}
             catch (IllegalStateException e) {
                Log.e("exception", "" + e);
            } catch(SecurityException e) {
                Log.e("exception", "" + e);
            }
            catch (IllegalArgumentException e) {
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

            // Immediate final value, overwritten in turn by the counting posts.
            systemAppsText.setText("System Apps: " + systemApps);


            try{
                // Copied into a final local for the same capture reason as the other totals.
                final int userAppsF=userApps;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (userAppsCount<= userAppsF) {
                        try {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    userAppsText.setText(getString(R.string.userApps) + userAppsCount);
                                }
                            });
                            Thread.sleep(20);
                           } catch (IllegalStateException e) {
                            Log.e("exception", "" + e);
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
                        userAppsCount++;

                    }

                }

            }).start();

} catch (IllegalStateException e) {
                Log.e("exception", "" + e);
            } catch(SecurityException e) {
                Log.e("exception", "" + e);
            }
            catch (IllegalArgumentException e) {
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
            // Unlike the other two immediate texts, this one uses the same string resource prefix
            // as its counting thread.
            userAppsText.setText(getString(R.string.userApps) + userApps);

        }

     catch (SecurityException e) {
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
    }

    /**
     * Counts a package as system when its first signing certificate equals the first certificate
     * of the "android" framework package. A package that is not found, or that reports no
     * signatures, gives false.
     */
    public boolean isSystemPackage(String packageName) {
        boolean isSystem = false;
        try {
            PackageManager packageManager =getActivity().getPackageManager();
            // GET_SIGNATURES fills PackageInfo.signatures so the first certificate can be
            // compared.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // The framework package is looked up again on every call, once for each installed app
            // during scanInstalledApps.
            PackageInfo systemPackageInfo = packageManager.getPackageInfo("android", PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                // The null check guards the target package's array; the comparison then uses the
                // first certificate of each package.
                if (packageInfo.signatures != null
                        && systemPackageInfo.signatures[0].equals(packageInfo.signatures[0])) {
                    isSystem = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Stays false unless the first certificates matched, including when the lookup threw
        // NameNotFoundException.
        return isSystem;
    }

}
