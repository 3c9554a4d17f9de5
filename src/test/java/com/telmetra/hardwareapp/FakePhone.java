/*
 * Sets Robolectric's shadows up as one phone and offers helpers the tests share. give is the entry
 * point, called before an activity is built. It posts a sticky battery Intent from battery,
 * registers two cameras through camera and two sensors through sensor, and fills in telephony,
 * Wi-Fi, connectivity, memory, storage and permission state. The other helpers drive the app while
 * it runs: page switches tabs, next and tapMenu inspect and trigger navigation, signal builds
 * modem readings, and pass advances time alongside real sleeps.
 */
package com.telmetra.hardwareapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The device stand-in: gives Robolectric's shadows the values a phone would. */
class FakePhone {

    static Intent battery(int level, int plugged, int health, int status) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        // Scale is fixed at 100, so level reads as a percent. The temperature of 315 is in tenths
        // of a degree (31.5 °C), and the voltage of 4123 is in millivolts.
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        intent.putExtra(BatteryManager.EXTRA_HEALTH, health);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, 315);
        intent.putExtra(BatteryManager.EXTRA_VOLTAGE, 4123);
        intent.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        intent.putExtra(BatteryManager.EXTRA_PRESENT, true);
        return intent;
    }

    static void camera(int id, int facing, String pictureSizes, String previewSizes, String focalLength,
                       String focusModes, String flashModes, String zoomRatios) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // Registers the camera under id, then opens it to write the parameter strings the app will
        // read back.
        ShadowCamera.addCameraInfo(id, info);
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("picture-size-values", pictureSizes);
        parameters.set("preview-size-values", previewSizes);
        parameters.set("focal-length", focalLength);
        parameters.set("focus-mode-values", focusModes);
        // A null flashModes or zoomRatios leaves that feature's keys unset, so the camera reports
        // no flash or no zoom.
        if (flashModes != null) {
            parameters.set("flash-mode-values", flashModes);
            // flash-mode holds the current mode, off, next to the list of supported modes.
            parameters.set("flash-mode", "off");
        }
        if (zoomRatios != null) {
            parameters.set("zoom-supported", "true");
            parameters.set("zoom-ratios", zoomRatios);
        }
        // Released so the app under test can open the same id.
        camera.release();
    }

    /** A GSM reading of asu, as the modem reports it: asu 20 is -73 dBm. */
    static SignalStrength signal(int asu) {
        // Only the GSM part carries a reading; the other cell types are default instances.
        // Integer.MAX_VALUE is the platform's unavailable marker for the timing advance.
        return new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(2 * asu - 113, 0, Integer.MAX_VALUE),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(),
                new CellSignalStrengthNr());
    }

    static Sensor sensor(Context context, int type, String name, String vendor) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensor).setName(name);
        // Vendor has no shadow setter, so it is written into the field by reflection.
        ReflectionHelpers.setField(sensor, "mVendor", vendor);
        // Added to the SensorManager shadow so that getSensorList returns it.
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        return sensor;
    }

    /** A phone with a SIM, on Wi-Fi, charging on AC at 40 %, phone and camera access allowed. */
    static void give(Application app) {
        // Sticky, so a receiver registered later for ACTION_BATTERY_CHANGED gets this Intent at
        // once.
        app.sendStickyBroadcast(battery(40, BatteryManager.BATTERY_PLUGGED_AC,
                BatteryManager.BATTERY_HEALTH_GOOD, BatteryManager.BATTERY_STATUS_CHARGING));

        // Declared to match the back camera's flash modes below.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // The back camera has flash and zoom; the front one passes null for zoom, so it has none.
        camera(0, Camera.CameraInfo.CAMERA_FACING_BACK, "4000x3000,1920x1080", "1920x1080,1280x720",
                "4.25", "auto,macro,continuous-picture", "off,on,auto,torch", "100,150,200,400");
        camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, "2592x1944,1280x960", "1280x720,640x480",
                "2.8", "fixed", "off", null);

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId(0, "356938035643809");
        shadowOf(tm).setDeviceId(1, "356938035643817");
        shadowOf(tm).setLine1Number("+15550100123");
        shadowOf(tm).setNetworkOperatorName("Telmetra Mobile");
        shadowOf(tm).setSimSerialNumber("8991101200003204510");
        shadowOf(tm).setSimCountryIso("us");
        shadowOf(tm).setIsNetworkRoaming(false);

        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setBSSID("02:00:00:00:01:00");
        shadowOf(wifiInfo).setSSID("HomeNet");
        shadowOf(wifiInfo).setMacAddress("02:00:00:00:02:00");
        shadowOf(wifiInfo).setLinkSpeed(72);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 4096 MB total and 1024 MB available, given in bytes.
        memoryInfo.totalMem = 4096L * 1048576L;
        memoryInfo.availMem = 1024L * 1048576L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        // 64 GB of 4096-byte blocks, a quarter of them free
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16777216, 4194304, 4194304);

        sensor(app, Sensor.TYPE_ACCELEROMETER, "BMI160 Accelerometer", "Bosch");
        sensor(app, Sensor.TYPE_PROXIMITY, "TMD2725 Proximity", "AMS");

        // Granted so that screens checking these permissions read the values set above.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
    }

    /** Shows tab position of the tab screen and returns its page. */
    static View page(AppCompatActivity tabs, int position) {
        ((ViewPager) tabs.findViewById(R.id.container)).setCurrentItem(position, false);
        // Running the looper lets the pager create the fragment before it is looked up. The tag is
        // the one FragmentPagerAdapter gives its pages: android:switcher:, then the pager id, then
        // the position.
        shadowOf(Looper.getMainLooper()).idle();
        return tabs.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":" + position).getView();
    }

    /** The next Intent the activity started: its class, or its action and package or address. */
    static String next(Activity activity) {
        // getNextStartedActivity removes the Intent it returns, so each call sees the next one,
        // and null once none are left.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        return intent.getAction() + " " + (intent.getPackage() != null ? intent.getPackage() : intent.getDataString());
    }

    /** Taps a menu item in the activity's Toolbar: its own (toolbar) or AppCompat's action bar. */
    static boolean tapMenu(Activity activity, int id) {
        View bar = activity.findViewById(R.id.toolbar);
        // Activities without their own toolbar view fall back to AppCompat's action bar view.
        if (bar == null) {
            bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        }
        // Returns whether the menu found and handled the item.
        return ((Toolbar) bar).getMenu().performIdentifierAction(id, 0);
    }

    static String text(View root, int id) {
        // Throws when id is absent from root or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lets ms pass as on a phone: the main looper runs while the app's own threads do. */
    static void pass(long ms) throws InterruptedException {
        // Works in 10 ms steps, rounded up: 3205 ms runs 321 steps, or 3210 ms. Each step sleeps
        // in real time so the app's own threads get time, then advances the main looper's clock by
        // the same amount.
        for (long t = 0; t < ms; t += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
