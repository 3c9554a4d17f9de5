/*
 * Robolectric tests that build the tab activity on a fixed 360 by 640 dp xhdpi screen, move to one
 * info page by index and compare its text views with platform values or with the fake phone's
 * values. FakePhone.give prepares the application before each activity is built, FakePhone.page
 * picks the page and text reads one view's text. RAM is faked through the activity manager's
 * memory info, and the page rewrites its RAM text on a one-second tick, so the memory tests
 * advance the main looper before checking. The MemoryFragment size formatters are also called
 * directly at their edge values.
 */
package com.telmetra.hardwareapp;

import static com.telmetra.hardwareapp.FakePhone.next;
import static com.telmetra.hardwareapp.FakePhone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.FileReader;
import java.time.Duration;

/** Jobs 8 to 13 and 22: the OS, Display, Memory, CPU, Sensors and About tabs, and the size formats. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InfoTabsTest {
    private Application app;
    private TabActivity tabs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Called before the activity is built, so whatever it installs is already in place when
        // the tabs first read it.
        FakePhone.give(app);
        // setup() drives create, start and resume, so pages can be shown at once.
        tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
    }

    @Test
    public void osTabShowsTheVersionFacts() {
        View page = FakePhone.page(tabs, 4);
        assertEquals("Android " + Build.VERSION.RELEASE, text(page, R.id.textAndroidVersion));
        assertEquals("API level " + Build.VERSION.SDK_INT, text(page, R.id.textApiLevel));
        assertEquals("Codename: " + Build.VERSION.CODENAME, text(page, R.id.textCodename));
        assertEquals("Security patch: " + Build.VERSION.SECURITY_PATCH, text(page, R.id.textSecurityPatch));
        assertEquals("Kernel: " + System.getProperty("os.version"), text(page, R.id.textKernel));
        // Only the prefix is checked, since more text may follow the VM name.
        assertTrue(text(page, R.id.textJavaVm).startsWith("Java VM: " + System.getProperty("java.vm.name")));
    }

    @Test
    public void displayTabShowsTheScreenFacts() {
        // Only the horizontal density changes. The vertical density stays at the 320 dpi of the
        // xhdpi qualifier, which with 360 by 640 dp gives the 720 by 1280 pixels checked next.
        shadowOf(tabs.getWindowManager().getDefaultDisplay()).setXdpi(300);
        View page = FakePhone.page(tabs, 5);
        assertEquals("720 x 1280 pixels", text(page, R.id.textResolution));
        assertEquals("320 dpi", text(page, R.id.textDensity));
        // 720 / 300 = 2.4 and 1280 / 320 = 4.0 inches across: 4.66 diagonal
        assertEquals("4.7 inches", text(page, R.id.textScreenSize));
        assertEquals("60 Hz", text(page, R.id.textRefreshRate));
    }

    @Test
    public void memoryTabShowsRamEverySecondAndStorage() {
        View page = FakePhone.page(tabs, 6);
        // The RAM text is written on the one-second tick, so time is advanced before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 4096 MB total and 1024 MB free come from the fake phone, and used is their difference,
        // 3072 MB.
        assertEquals("Total: 4096 MB\nFree: 1024 MB", text(page, R.id.textRamValue));
        assertEquals("3072 MB", text(page, R.id.textUsedRam));
        assertEquals("Total: 64.0 GB\nFree: 16.0 GB", text(page, R.id.textInternalValue));
        assertEquals("48.0 GB", text(page, R.id.textUsedInt));
        // No external card is present, so the card text and its percentage show the fallback
        // strings.
        assertEquals(app.getString(R.string.sdnotfound), text(page, R.id.textExternalValue));
        assertEquals(app.getString(R.string.na), text(page, R.id.textPercentExt));

        // Freeing 3072 of 4096 MB leaves 1024 MB used, which shows only after the next tick.
        freeRam(3072);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1024 MB", text(page, R.id.textUsedRam));
    }

    /** The phone's RAM: 4096 MB, freeMb of it free. */
    private void freeRam(long freeMb) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Sizes are in bytes, and 1048576 is one MiB, so the total here is 4096 MiB.
        memoryInfo.totalMem = 4096L * 1048576L;
        memoryInfo.availMem = freeMb * 1048576L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
    }

    @Test
    public void memoryViewGoneStopsItsRefreshAndTheNextViewRefreshes() {
        View old = FakePhone.page(tabs, 6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Moving to page 2 takes the memory page away, so its refresh must stop. Two more seconds
        // with new RAM values therefore leave the old view at 3072 MB.
        FakePhone.page(tabs, 2);
        freeRam(3072);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("3072 MB", text(old, R.id.textUsedRam));

        // Showing page 6 again gives a new view whose refresh runs and picks up the 1024 MB used.
        View page = FakePhone.page(tabs, 6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1024 MB", text(page, R.id.textUsedRam));
    }

    @Test
    public void ramReadFromProcMeminfoIsShownInItsUnits() throws Exception {
        long totalKb = 0;
        // Reads the host's /proc/meminfo, so the test needs a system with that file; otherwise
        // FileReader throws and the test errors.
        BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo"));
        for (String line = meminfo.readLine(); line != null; line = meminfo.readLine()) {
            if (line.startsWith("MemTotal:")) {
                // Every non-digit is dropped, so a line such as MemTotal:  8000000 kB yields
                // 8000000.
                totalKb = Long.parseLong(line.replaceAll("\\D", ""));
            }
        }
        meminfo.close();
        // all but about 1 GB free
        long freeMb = totalKb / 1024 - 1024;
        // The remainder lost by dividing kB by 1024 is under 1 MB, and the grouped formatter drops
        // fractions, so the used text is still 1GB.
        freeRam(freeMb);
        // The page is shown first so that the pager has created the fragment the tag lookup finds.
        // The tag follows the pager adapter's android:switcher:<container id>:<position> form.
        View page = FakePhone.page(tabs, 6);
        ((MemoryFragment) tabs.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":6")).updateRamInfoFromProc();
        assertEquals("1GB", text(page, R.id.textUsedRam));
        // Total is formatted from bytes by the grouped formatter, while free stays in whole MB.
        assertEquals("Total: " + MemoryFragment.formatGroupedSize(totalKb * 1024) + "\nFree: " + freeMb + " MB",
                text(page, R.id.textRamValue));
    }

    @Test
    public void cpuTabShowsTheProcessorFacts() {
        View page = FakePhone.page(tabs, 7);
        // The processor name depends on the host, so the test only checks that it is not empty.
        assertFalse(text(page, R.id.textProcessor).isEmpty());
        assertEquals(Runtime.getRuntime().availableProcessors() + " cores", text(page, R.id.textCores));
        assertEquals(TextUtils.join(", ", Build.SUPPORTED_ABIS), text(page, R.id.textAbis));
        // Either a number of MHz or Not Supported is accepted.
        assertTrue(text(page, R.id.textMaxFrequency).matches("Max frequency: (\\d+ MHz|Not Supported)"));
    }

    @Test
    public void sensorsTabListsAndCountsTheSensors() {
        View page = FakePhone.page(tabs, 8);
        // The two sensors come from the fake phone. Every list line ends with a newline, the last
        // one too.
        assertEquals("Sensors: 2", text(page, R.id.textSensorCount));
        assertEquals("BMI160 Accelerometer (Bosch)\nTMD2725 Proximity (AMS)\n", text(page, R.id.textSensorList));
    }

    @Test
    public void aboutTabOpensAboutUsAndTheStorePage() {
        View page = FakePhone.page(tabs, 9);
        // The logo opens About us and the rate button opens the app's store page; next reports
        // what was started.
        page.findViewById(R.id.imgLogo).performClick();
        assertEquals(AboutUsActivity.class.getName(), next(tabs));
        page.findViewById(R.id.btnrate5).performClick();
        assertEquals("android.intent.action.VIEW market://details?id=com.telmetra.hardwareapp", next(tabs));
    }

    @Test
    public void formatSizeAtItsEdges() {
        // Sizes keep one decimal and change unit at 1024. So 1023 stays in B, 1024 becomes 1.0 KB,
        // and 1610612736 is 1.5 times 1024 cubed.
        assertEquals("1.0 B", MemoryFragment.formatSize(1));
        assertEquals("1023.0 B", MemoryFragment.formatSize(1023));
        assertEquals("1.0 KB", MemoryFragment.formatSize(1024));
        assertEquals("1.5 GB", MemoryFragment.formatSize(1610612736L));
        assertEquals("1.0 TB", MemoryFragment.formatSize(1099511627776L));
        // Zero and negative sizes are refused with IllegalArgumentException; fail runs only if no
        // exception is thrown.
        for (long size : new long[]{0, -1}) {
            try {
                MemoryFragment.formatSize(size);
                fail("size " + size);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void formatGroupedSizeAtItsEdges() {
        // Unlike formatSize, this formatter accepts zero. Below 1024 the bytes show with grouping
        // and no unit; above that, whole units with no decimals, so 5000000 / 1048576 = 4.77 gives
        // 4MB. Units stop at GB, so 1000 TB shows as 1,024,000GB.
        assertEquals("0", MemoryFragment.formatGroupedSize(0));
        assertEquals("1,023", MemoryFragment.formatGroupedSize(1023));
        assertEquals("1KB", MemoryFragment.formatGroupedSize(1024));
        assertEquals("4MB", MemoryFragment.formatGroupedSize(5000000));
        assertEquals("1GB", MemoryFragment.formatGroupedSize(1073741824L));
        assertEquals("1,024,000GB", MemoryFragment.formatGroupedSize(1099511627776000L));
    }
}
