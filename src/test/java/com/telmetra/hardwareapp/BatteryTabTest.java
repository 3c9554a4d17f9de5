/*
 * Drives TabActivity's Battery tab, page 2, on the FakePhone device and checks its texts against
 * battery broadcasts. setUp gives the fake phone, which posts a sticky broadcast at 40 % on AC,
 * then builds the activity. Each test shows the tab, sends new ACTION_BATTERY_CHANGED Intents
 * through send, and reads texts back with FakePhone.text. The last test drives the boost button on
 * the looper's clock to pin down its time window.
 */
package com.telmetra.hardwareapp;

import static com.telmetra.hardwareapp.FakePhone.battery;
import static com.telmetra.hardwareapp.FakePhone.next;
import static com.telmetra.hardwareapp.FakePhone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.android.internal.os.PowerProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

/** Jobs 5 and 6: the Battery tab, its rules, and the boost with its 60-second window. */
@RunWith(RobolectricTestRunner.class)
public class BatteryTabTest {
    /**
     * Rebuilt for each test by setUp.
     */
    private Application app;
    private TabActivity tabs;
    /**
     * Set by showTab or directly by a test; holds the Battery page view that assertions read.
     */
    private View page;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FakePhone.give(app);
        tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
    }

    private void showTab() {
        // Re-read on each call so that page always holds the view now shown at position 2.
        page = FakePhone.page(tabs, 2);
    }

    private void send(int level, int plugged, int health, int status) {
        app.sendBroadcast(battery(level, plugged, health, status));
        // Idling the main looper runs the registered receiver before the caller reads any text.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        // Advances the looper's clock by ms and runs whatever falls due, without waiting in real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void batteryTabShowsTheStickyBroadcastAndCountsApps() {
        ((ViewPager) tabs.findViewById(R.id.container)).setCurrentItem(2, false);
        // Read straight after switching, so the texts come from the sticky broadcast that
        // FakePhone.give posted.
        page = tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":2").getView();
        // The expected count is every installed application, read from the same PackageManager.
        int installed = app.getPackageManager().getInstalledApplications(0).size();
        assertEquals("Total Apps Running: " + installed, text(page, R.id.txtAllAppRunning));
        assertEquals("40%", text(page, R.id.txtProgress));
        assertEquals(app.getString(R.string.good), text(page, R.id.textHealth));
        // Sticky Intent: level 40 of scale 100, AC, charging. The expected 3hr 0min matches 3
        // minutes per missing percent: 60 × 3 = 180.
        assertEquals("Charging (AC)\nTime to full charge:\n3hr 0min", text(page, R.id.textStatus));
        // The Intent's voltage of 4123 is in millivolts, shown as 4.12 V.
        assertEquals("4.12 V", text(page, R.id.textVoltage));
        assertEquals("Li-ion", text(page, R.id.textTechnology));
        assertEquals("1000 mAh", text(page, R.id.textCapacity));
        // 400 mAh is 40 % of the 1000 mAh capacity.
        assertEquals("400 mAh", text(page, R.id.textCurrentCapacity));
        assertEquals("6h 40m", text(page, R.id.txtRemainingVal));

        TextView temperature = (TextView) page.findViewById(R.id.textTemperature);
        // The temperature of 315 is in tenths of a degree. Each tap toggles the unit: 31.5 × 9 / 5
        // + 32 = 88.7.
        assertEquals("31.5 \u00b0C", temperature.getText().toString());
        temperature.performClick();
        assertEquals("88.7 \u00b0F", temperature.getText().toString());
        temperature.performClick();
        assertEquals("31.5 \u00b0C", temperature.getText().toString());
    }

    @Test
    public void batteryViewMadeAgainListensOnce() {
        // Shows the tab, moves to tab 6 and back, so the Battery view can be made a second time.
        // Exactly one ACTION_BATTERY_CHANGED receiver must remain afterward.
        showTab();
        FakePhone.page(tabs, 6);
        showTab();
        int listening = 0;
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.getIntentFilter().hasAction(Intent.ACTION_BATTERY_CHANGED)) {
                listening++;
            }
        }
        assertEquals(1, listening);
    }

    @Test
    public void healthAndStatusTexts() {
        showTab();
        int[] healths = {BatteryManager.BATTERY_HEALTH_COLD, BatteryManager.BATTERY_HEALTH_DEAD,
                BatteryManager.BATTERY_HEALTH_GOOD, BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE,
                BatteryManager.BATTERY_HEALTH_OVERHEAT, BatteryManager.BATTERY_HEALTH_UNKNOWN,
                BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE};
        int[] healthTexts = {R.string.cold, R.string.dead, R.string.good, R.string.overVoltage, R.string.overHeated,
                R.string.healthNotKnown, R.string.healthUnknown};
        for (int i = 0; i < healths.length; i++) {
            send(40, 0, healths[i], BatteryManager.BATTERY_STATUS_DISCHARGING);
            assertEquals(app.getString(healthTexts[i]), text(page, R.id.textHealth));
        }
        // 99 matches no health or status constant, and both texts are then expected to be empty.
        send(40, 0, 99, 99);
        assertEquals("", text(page, R.id.textHealth));
        assertEquals("", text(page, R.id.textStatus));

        int[] statuses = {BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_STATUS_DISCHARGING,
                BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_STATUS_NOT_CHARGING,
                BatteryManager.BATTERY_STATUS_UNKNOWN};
        int[] statusTexts = {R.string.charging, R.string.disCharging, R.string.batteryFull, R.string.notCharging,
                R.string.statusUnknown};
        for (int i = 0; i < statuses.length; i++) {
            // Unplugged (0), so the status text is expected with no plug suffix and no time to
            // full.
            send(40, 0, BatteryManager.BATTERY_HEALTH_GOOD, statuses[i]);
            assertEquals(app.getString(statusTexts[i]), text(page, R.id.textStatus));
        }
    }

    @Test
    public void plugIconAndTimeToFull() {
        showTab();
        int charging = BatteryManager.BATTERY_STATUS_CHARGING;
        int good = BatteryManager.BATTERY_HEALTH_GOOD;
        // The expected times work out to 5 minutes per missing percent on USB and wireless, and 3
        // on AC: USB 60 × 5 = 300 min, AC 25 × 3 = 75, wireless 25 × 5 = 125.
        send(40, BatteryManager.BATTERY_PLUGGED_USB, good, charging);
        assertEquals("Charging (USB)\nTime to full charge:\n5hr 0min", text(page, R.id.textStatus));
        assertEquals(View.VISIBLE, page.findViewById(R.id.imgUsbCharge).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.imgAcCharge).getVisibility());
        send(75, BatteryManager.BATTERY_PLUGGED_AC, good, charging);
        assertEquals("Charging (AC)\nTime to full charge:\n1hr 15min", text(page, R.id.textStatus));
        assertEquals(View.VISIBLE, page.findViewById(R.id.imgAcCharge).getVisibility());
        send(75, BatteryManager.BATTERY_PLUGGED_WIRELESS, good, charging);
        assertEquals("Charging (Wireless)\nTime to full charge:\n2hr 5min", text(page, R.id.textStatus));
        assertEquals(View.VISIBLE, page.findViewById(R.id.imgWirelessCharge).getVisibility());
        // At full charge, the time line gives way to the text Battery full.
        send(100, BatteryManager.BATTERY_PLUGGED_USB, good, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals("Battery full (USB)\nBattery full", text(page, R.id.textStatus));
        // Unplugged: only the plain battery image is expected to be visible.
        send(60, 0, good, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("Discharging", text(page, R.id.textStatus));
        assertEquals(View.VISIBLE, page.findViewById(R.id.imgBattery).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.imgUsbCharge).getVisibility());
    }

    @Test
    public void remainingTimeFollowsTheCapacityTier() {
        showTab();
        // The capacity the tab shows is taken from PowerProfile's static map, so putting a value
        // there changes it. The finally block restores the old value so later tests see the
        // device's own capacity.
        Map<String, Double> powerItems = ReflectionHelpers.getStaticField(PowerProfile.class, "sPowerItemMap");
        Double deviceCapacity = powerItems.get(PowerProfile.POWER_BATTERY_CAPACITY);
        try {
            // At level 60 the expected times give minutes per percent by capacity tier: below 1800
            // mAh it is 10 (so 50 and 1799 both give 10h), 1800 gives 15, 2300 gives 25, 2800
            // gives 35 and 3300 gives 45. The first test's 6h 40m is 40 × 10 at 1000 mAh.
            double[] capacities = {50, 1799, 1800, 2300, 2800, 3300};
            String[] remaining = {"10h 0m", "10h 0m", "15h 0m", "25h 0m", "35h 0m", "45h 0m"};
            for (int i = 0; i < capacities.length; i++) {
                powerItems.put(PowerProfile.POWER_BATTERY_CAPACITY, capacities[i]);
                send(60, 0, BatteryManager.BATTERY_HEALTH_GOOD, BatteryManager.BATTERY_STATUS_DISCHARGING);
                assertEquals(remaining[i], text(page, R.id.txtRemainingVal));
            }
            assertEquals("3300 mAh", text(page, R.id.textCapacity));
            // 1980 mAh is 60 % of 3300.
            assertEquals("1980 mAh", text(page, R.id.textCurrentCapacity));
            powerItems.put(PowerProfile.POWER_BATTERY_CAPACITY, 50.0);
            send(60, 0, BatteryManager.BATTERY_HEALTH_GOOD, BatteryManager.BATTERY_STATUS_DISCHARGING);
            // A capacity of 50 shows the batteryPower string in place of a mAh figure.
            assertEquals(app.getString(R.string.batteryPower), text(page, R.id.textCapacity));
        } finally {
            powerItems.put(PowerProfile.POWER_BATTERY_CAPACITY, deviceCapacity);
        }
    }

    @Test
    @Config(instrumentedPackages = "com.telmetra.hardwareapp")
    public void boostKillsAppsOpensThePopUpAndAlertsWithinSixtySeconds() {
        // frames don't move the clock, so the window is measured exactly
        ShadowChoreographer.setPaused(true);
        // A second installed package gives the boost something to kill besides the app itself.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app.getPackageManager()).installPackage(other);
        showTab();
        View boost = page.findViewById(R.id.btnBoost);

        boost.performClick();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The ActivityManager shadow records the package passed to killBackgroundProcesses.
        assertEquals("com.example.other", shadowOf(am).getBackgroundPackage());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // After 2000 ms the progress dialog is gone and PopUpAssociation has been started.
        idleFor(2000);
        assertFalse(progress.isShowing());
        assertEquals(PopUpAssociation.class.getName(), next(tabs));

        // This second tap comes 57999 ms after the progress dialog closed and 59999 ms after the
        // first tap, so it falls inside the window: an AlertDialog shows and no activity starts.
        idleFor(57999);
        boost.performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof AlertDialog && alert.isShowing());
        idleFor(2000);
        assertNull(next(tabs));

        // Brings the clock to 60000 ms after the progress dialog closed, 62000 ms after the first
        // tap. The third tap boosts again, so this point already lies outside the window.
        idleFor(1);
        boost.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        idleFor(2000);
        assertEquals(PopUpAssociation.class.getName(), next(tabs));
    }
}
