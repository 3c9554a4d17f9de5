/*
 * Shows build properties, CPU word size and uptime, all filled once in onCreateView(), plus the
 * phone's device ids, which need READ_PHONE_STATE. onCreateView() also fetches the
 * TelephonyManager that loadDeviceIds() reads. For that reason the ids are loaded only from
 * onStart() or the permission result, both of which come after the view exists. On API 23 and up,
 * a missing permission shows a dialog where OK requests it with code 1 and Cancel finishes the
 * activity. Below API 23 the ids load directly.
 */
package com.telmetra.hardwareapp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfoFragment extends android.support.v4.app.Fragment {
    private TextView manufacturerView, modelView, boardView, uptimeView;
    private TextView basebandView, buildView, fingerprintView, bootloaderView;
    private TextView hostView, imeiView, serialView;
    /**
     * Default when no cpuinfo line mentions aarch64. Only onCreateView() changes it, and it is
     * never set back, so once it reads 64-bit it stays that way for this fragment instance.
     */
    String bitness = "32-bit";
    /**
     * Fetched in onCreateView(), and loadDeviceIds() depends on it being set first.
     */
    TelephonyManager telephonyManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview= inflater.inflate(R.layout.activity_device, container, false);
        manufacturerView = (TextView) rootview.findViewById(R.id.textManufacturer);
        modelView = (TextView) rootview.findViewById(R.id.textModel);
        imeiView = (TextView) rootview.findViewById(R.id.textImei);
        boardView = (TextView) rootview.findViewById(R.id.textBoard);
        basebandView = (TextView) rootview.findViewById(R.id.textBaseband);
        buildView = (TextView) rootview.findViewById(R.id.textBuild);
        fingerprintView = (TextView) rootview.findViewById(R.id.textFinger);
        bootloaderView = (TextView) rootview.findViewById(R.id.textBootloader);
        hostView = (TextView) rootview.findViewById(R.id.textHost);
        serialView = (TextView) rootview.findViewById(R.id.textSerial);
        uptimeView = (TextView) rootview.findViewById(R.id.textSystemUptime);
        telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        // Every line of /proc/cpuinfo is checked for "aarch64" in any capitalization, since the
        // architecture may follow a processor index line. An empty file keeps "32-bit".
        if (new File("/proc/cpuinfo").exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
                String line;
                // The loop does not stop at the first match, so the whole file is read.
                while ((line = br.readLine()) != null) {
                    if (line.toLowerCase().contains("aarch64")) {
                        bitness = "64-bit";
                    }
                }
                br.close();
            }
            catch (IOException e)
            {
                Log.e("exception", ""+e);
            }
            catch (SecurityException e)
            {
                Log.e("exception", ""+e);
            }
            catch (IllegalArgumentException e)
            {
                Log.e("exception", ""+e);
            }
            catch (ActivityNotFoundException e)
            {
                Log.e("exception", ""+e);
            }
            catch (NullPointerException e)
            {
                Log.e("exception", ""+e);
            }
            catch (RuntimeException e)
            {
                Log.e("exception", ""+e);
            }
            catch (Exception e)
            {
                Log.e("exception", ""+e);
            }

        }

        manufacturerView.setText(Build.MANUFACTURER.toUpperCase());
        modelView.setText(Build.MODEL + " (" + Build.PRODUCT + ")");
        // Built after the cpuinfo scan so it carries the bitness found, as in BOARD [64-bit].
        boardView.setText(Build.BOARD + " [" + bitness + "]");

        buildView.setText(Build.DISPLAY);
        fingerprintView.setText(Build.FINGERPRINT);
        bootloaderView.setText(Build.BOOTLOADER);
        // getRadioVersion() exists from API 14, so older releases show Not Supported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            basebandView.setText(Build.getRadioVersion());
        } else {
            basebandView.setText("Not Supported");
        }
        hostView.setText(Build.HOST);
        serialView.setText(Build.SERIAL);
        // Elapsed time since boot, split into days, hours, minutes and seconds. For example,
        // 93,784,000 ms gives 93,784 s, which splits into 4 s, then 3 min, then 2 h, then 1 day.
        long uptime = SystemClock.elapsedRealtime() / 1000;
        int seconds = (int) (uptime % 60);
        uptime /= 60;
        int minutes = (int) (uptime % 60);
        uptime /= 60;
        int hours = (int) (uptime % 24);
        uptime /= 24;
        int days = (int) uptime;
        // Each number is followed by its unit string from resources, and units that are zero are
        // still shown.
        uptimeView.setText(days + getString(R.string.days) + hours + getString(R.string.hours) + minutes + getString(R.string.minutes) + seconds + getString(R.string.seconds));


        return rootview;
    }

    /**
     * Writes the device id into imeiView. On API 23 and up, both slot reads happen before the
     * first setText, so an exception from either, such as SecurityException when the permission is
     * not held, leaves the view unchanged and is only logged.
     */
    public void loadDeviceIds()
    {
        try {
            // The slot-indexed getDeviceId exists from API 23; slots 0 and 1 are shown on separate
            // lines, and a second slot without an id adds no line.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String deviceId = telephonyManager.getDeviceId(0);
                String deviceId2 = telephonyManager.getDeviceId(1);
                imeiView.setText(deviceId);
                if (deviceId2 != null) {
                    imeiView.append("\n" + deviceId2);
                }
            }
            else
            {
                // Before API 23 only the single default id is shown.
                String deviceId = telephonyManager.getDeviceId();
                imeiView.setText(deviceId);

            }
        }
        catch (SecurityException e)
        {
            Log.e("exception", ""+e);
        }
        catch (IllegalArgumentException e)
        {
            Log.e("exception", ""+e);
        }
        catch (ActivityNotFoundException e)
        {
            Log.e("exception", ""+e);
        }
        catch (NullPointerException e)
        {
            Log.e("exception", ""+e);
        }
        catch (RuntimeException e)
        {
            Log.e("exception", ""+e);
        }
        catch (Exception e)
        {
            Log.e("exception", ""+e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            // Code 1 is the one passed from the dialog in onStart(); a granted entry loads the ids, and
            // a denied one calls getActivity().finish().
            case 1:
                // onStart() requests only READ_PHONE_STATE, so this loop handles a single entry.
                for (int i = 0; i < permissions.length; i++)
                {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    {
                        loadDeviceIds();
                        System.out.println("Permissions --> " + "Permission Granted: " + permissions[i]);
                    }
                    else if (grantResults[i] == PackageManager.PERMISSION_DENIED)
                    {
                        getActivity().finish();
                        System.out.println("Permissions --> " + "Permission Denied: " + permissions[i]);
                    }
                }
                break;
            default:
                // Codes other than 1 go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public void onStart()
    {
        super.onStart();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // checkSelfPermission() exists from API 23, which the enclosing check ensures.
            int phoneStatePermission= getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            final List<String> permissionsNeeded = new ArrayList<>();

            if (phoneStatePermission != PackageManager.PERMISSION_GRANTED)
            {
                permissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
            }
            else
            {
                // With the permission already held, the ids load on every start and replace the
                // previous text.
                loadDeviceIds();
            }


            // OK requests the missing permission with code 1; Cancel calls getActivity().finish().
            if(!permissionsNeeded.isEmpty())
            {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle("Permission Needed")
                        .setMessage("Please click on ALLOW on coming message to view the details.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                {
                                    requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                                            1);
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                getActivity().finish();
                            }
                        });
                alertDialog.create().show();
            }
        }
        else
        {
            // Below API 23 the permission is granted at install time, so the ids load directly.
            loadDeviceIds();
        }
    }

}
