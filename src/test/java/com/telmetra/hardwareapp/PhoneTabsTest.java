/*
 * Robolectric tests for the device, camera and SIM pages of the tab activity, driven by
 * FakePhone's prepared phone and by the telephony, connectivity, account and permission shadows.
 * Each test starts a fresh activity after setUp has given the application its fake phone state, so
 * shadow changes made before startTabs are seen when the pages are built. Permission tests deny a
 * permission, let the activity raise its explanation dialog, then answer through answerPermission,
 * which passes the result to the activity by hand. Signal tests push strengths through the
 * telephony shadow and read the text the page's listener writes.
 */
package com.telmetra.hardwareapp;

import static com.telmetra.hardwareapp.FakePhone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** Jobs 3, 4 and 7: the Device, Camera and SIM tabs, their permission requests and the SIM rules. */
@RunWith(RobolectricTestRunner.class)
public class PhoneTabsTest {
    private Application app;
    /**
     * Used through shadowOf to set the operator, SIM, line number and signal strength.
     */
    private TelephonyManager telephony;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before any activity is built, and tests that change the phone do so before calling
        // startTabs.
        FakePhone.give(app);
        telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private TabActivity startTabs() {
        // Creates, starts and resumes a new activity; each call gives a separate instance.
        return Robolectric.buildActivity(TabActivity.class).setup().get();
    }

    /** Taps OK on the permission dialog and answers the request as the user would. */
    private void answerPermission(TabActivity tabs, String permission, int result) {
        // The latest dialog must be the activity's explanation dialog, so it has to be open when
        // this is called.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Permission Needed", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's permission request run, so the shadow has recorded it.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(tabs).getLastRequestedPermission();
        // Only the first requested permission is compared.
        assertEquals(permission, request.requestedPermissions[0]);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granting in the shadow keeps later permission checks consistent with the answer
            // given.
            shadowOf(app).grantPermissions(permission);
        }
        // The shadow only records requests, so the answer is delivered by calling the callback
        // with the recorded request code.
        tabs.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    @Test
    public void deviceTabShowsBuildFactsAndTheImeis() {
        View page = FakePhone.page(startTabs(), 0);
        // The manufacturer is shown in capitals.
        assertEquals(android.os.Build.MANUFACTURER.toUpperCase(), text(page, R.id.textManufacturer));
        assertEquals(android.os.Build.MODEL + " (" + android.os.Build.PRODUCT + ")", text(page, R.id.textModel));
        // The board text must end in a 32-bit or 64-bit tag.
        assertTrue(text(page, R.id.textBoard).matches(".* \\[(32|64)-bit\\]"));
        assertEquals(android.os.Build.FINGERPRINT, text(page, R.id.textFinger));
        // Both IMEIs from the fake phone, joined by a newline.
        assertEquals("356938035643809\n356938035643817", text(page, R.id.textImei));
        // Uptime grows while the tests run, so only its shape is checked.
        assertTrue(text(page, R.id.textSystemUptime).matches("\\d+ days \\d+ hours \\d+ minutes \\d+ seconds"));
    }

    @Test
    public void devicePermissionGrantedLoadsImeisAndDenialFinishes() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        TabActivity tabs = startTabs();
        View page = FakePhone.page(tabs, 0);
        // Without the permission the IMEI field stays empty until the request is answered.
        assertEquals("", text(page, R.id.textImei));
        answerPermission(tabs, Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
        assertEquals("356938035643809\n356938035643817", text(page, R.id.textImei));
        assertFalse(tabs.isFinishing());

        // The earlier grant stays on the application, so it is denied again before the second
        // activity starts.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        tabs = startTabs();
        // A denial finishes the activity.
        answerPermission(tabs, Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_DENIED);
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void cameraTabShowsBothCameras() {
        View page = FakePhone.page(startTabs(), 1);
        // Rear camera values come first, then front ones, all from the fake phone's camera
        // parameters.
        assertEquals("Yes", text(page, R.id.textCamFlash));
        assertEquals("11.7 MP", text(page, R.id.textCamResolution));
        assertEquals("4000x3000\n1920x1080\n", text(page, R.id.textCamImgFormat));
        assertEquals("1920x1080\n1280x720\n", text(page, R.id.textCamVidFormat));
        assertEquals("4.25 mm", text(page, R.id.textCamFocalLength));
        assertEquals("[auto, macro, continuous-picture]", text(page, R.id.textCamFocusModes));
        assertEquals("[off, on, auto, torch]", text(page, R.id.textCamFlashModes));
        assertEquals("Yes", text(page, R.id.textCamZoom));
        assertEquals("4.0x", text(page, R.id.textCamZoomVal));
        assertEquals("4.9 MP", text(page, R.id.textCamFrontResolution));
        assertEquals("off", text(page, R.id.textCamFrontFlash));
        assertEquals("[fixed]", text(page, R.id.textCamFrontFocusModes));
        assertEquals("2.8 mm", text(page, R.id.textCamFrontFocalLength));
    }

    /** Robolectric's Camera, keeping each camera that is opened. */
    @Implements(Camera.class)
    public static class KeptCameras extends ShadowCamera {
        /**
         * Static and shared across the tests in this class, so it is cleared before the counted
         * run.
         */
        static final List<Camera> opened = new ArrayList<>();

        /**
         * Delegates to Robolectric's own open and records each camera it returns.
         */
        @Implementation
        protected static Camera open(int cameraId) {
            Camera camera = ShadowCamera.open(cameraId);
            opened.add(camera);
            return camera;
        }
    }

    @Test
    @Config(shadows = KeptCameras.class)
    public void rearCameraWithoutAFlashIsReleased() {
        // This direct open also goes through KeptCameras, which is why the list is cleared after
        // the rear camera is released.
        Camera rear = Camera.open(0);
        rear.getParameters().remove("flash-mode-values");
        rear.release();
        KeptCameras.opened.clear();
        FakePhone.page(startTabs(), 1);
        // The page must open both cameras, rear and front, and release each; any camera left open
        // fails the loop below.
        assertEquals(2, KeptCameras.opened.size());
        for (Camera camera : KeptCameras.opened) {
            assertTrue(shadowOf(camera).isReleased());
        }
    }

    @Test
    public void cameraPermissionCancelFinishes() {
        // With camera access denied, the explanation dialog is expected as soon as the tabs start,
        // without moving to the camera page.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        TabActivity tabs = startTabs();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Cancel on the dialog finishes the activity instead of asking for the permission.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void simTabShowsNetworkSimAndLiveSignal() {
        // The controller is kept so that pause and resume can be driven later.
        ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class).setup();
        View page = FakePhone.page(controller.get(), 3);
        // The fake phone's active network is Wi-Fi, so the Wi-Fi rows are expected to be visible.
        assertEquals("WiFi (\"HomeNet\")", text(page, R.id.textSIMNetwork));
        assertTrue(text(page, R.id.textSIMIpaddress).contains(" (IPv4)\n"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.v10).getVisibility());
        assertEquals("02:00:00:00:01:00", text(page, R.id.textWifiBssidVal));
        assertEquals("72 Mbps", text(page, R.id.textWifiLinkVal));
        assertEquals("356938035643809\n356938035643817", text(page, R.id.textSIMImei));
        assertEquals("+15550100123", text(page, R.id.textSIMPhoneNumber));
        assertEquals(app.getString(R.string.roamingno), text(page, R.id.textSIMRoaming));
        assertEquals("TELMETRA MOBILE", text(page, R.id.textSIMOperator));
        assertEquals("8991101200003204510", text(page, R.id.textSIMSerial));
        assertEquals("us", text(page, R.id.textSIMCountry));

        // asu converts to dBm as 2 * asu - 113, so 20 gives -73 and 10 gives -93.
        shadowOf(telephony).setSignalStrength(FakePhone.signal(20));
        assertEquals("-73 dBm  20 asu (Very good)", text(page, R.id.textSIMSignal));
        // While paused the page must not listen, so the new strength leaves the old text in place.
        controller.pause();
        shadowOf(telephony).setSignalStrength(FakePhone.signal(10));
        assertEquals("-73 dBm  20 asu (Very good)", text(page, R.id.textSIMSignal));
        controller.resume();
        // After resume the listener is back. The strength is set again because the change sent
        // during the pause was not received.
        shadowOf(telephony).setSignalStrength(FakePhone.signal(10));
        assertEquals("-93 dBm  10 asu (Poor)", text(page, R.id.textSIMSignal));
    }

    @Test
    public void signalBands() {
        View page = FakePhone.page(startTabs(), 3);
        // The values come in pairs: 22 and 21 fall into different bands, as do 4 and 3, so those
        // boundaries are checked from both sides.
        int[] asus = {22, 21, 15, 10, 4, 3};
        int[] bands = {R.string.strong, R.string.verygood, R.string.good, R.string.poor, R.string.bad, R.string.worst};
        for (int i = 0; i < asus.length; i++) {
            shadowOf(telephony).setSignalStrength(FakePhone.signal(asus[i]));
            assertTrue(text(page, R.id.textSIMSignal).endsWith("(" + app.getString(bands[i]) + ")"));
        }
        // 99: the GSM reading is unknown, as on an LTE network
        shadowOf(telephony).setSignalStrength(FakePhone.signal(99));
        // Instead of dBm and a band, the whole text becomes the unknown string.
        assertEquals(app.getString(R.string.unKnown), text(page, R.id.textSIMSignal));
    }

    @Test
    public void noSimShowsTheNoSimTexts() {
        // An empty operator name and country, with a null serial and number, make every SIM field
        // show the no-SIM text, the signal included.
        shadowOf(telephony).setNetworkOperatorName("");
        shadowOf(telephony).setSimSerialNumber(null);
        shadowOf(telephony).setSimCountryIso("");
        shadowOf(telephony).setLine1Number(null);
        View page = FakePhone.page(startTabs(), 3);
        String noSim = app.getString(R.string.nosim);
        for (int id : new int[]{R.id.textSIMOperator, R.id.textSIMSerial, R.id.textSIMCountry, R.id.textSIMSignal,
                R.id.textSIMPhoneNumber}) {
            assertEquals(noSim, text(page, id));
        }
    }

    @Test
    public void emptyLineNumberShowsTheViberAccountOrUnknown() {
        // An empty number with no matching account gives the unknown text.
        shadowOf(telephony).setLine1Number("");
        View page = FakePhone.page(startTabs(), 3);
        assertEquals(app.getString(R.string.unKnown), text(page, R.id.textSIMPhoneNumber));

        // Once an account of the checked type exists, its name is shown as the number. A new
        // activity is started so that the page reads the account.
        shadowOf(AccountManager.get(app)).addAccount(new Account("+15550100999", "com.viber.voip"));
        page = FakePhone.page(startTabs(), 3);
        assertEquals("+15550100999", text(page, R.id.textSIMPhoneNumber));
    }

    @Test
    public void networkTypeBranches() {
        TabActivity tabs = startTabs();
        FakePhone.page(tabs, 3);
        // The fragment is looked up by the pager adapter's tag after its page is shown, so that
        // getNetworkType can be called directly.
        SimInfoFragment sim = (SimInfoFragment) tabs.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":3");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        int[] subtypes = {TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_NR};
        String[] names = {"LTE", "EDGE", "HSPAP", "NR"};
        String[] types = {"4G LTE (Mobile)", "2G EDGE (Mobile)", "3G HSPAP (Mobile)", "NR (Mobile)"};
        // Each mobile subtype gets its generation, its name and (Mobile); for example, EDGE gives
        // 2G EDGE (Mobile). NR has no generation prefix.
        for (int i = 0; i < subtypes.length; i++) {
            NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, subtypes[i], true, NetworkInfo.State.CONNECTED);
            // The subtype name set here is the name that appears in the label.
            mobile.setSubtype(subtypes[i], names[i]);
            shadowOf(cm).setActiveNetworkInfo(mobile);
            assertEquals(types[i], sim.getNetworkType(tabs));
        }
        // A disconnected network gives the not-connected string.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(app.getString(R.string.networknotconnected), sim.getNetworkType(tabs));
        // A connected Ethernet network gives Network Not Found.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("Network Not Found", sim.getNetworkType(tabs));
    }

    @Test
    public void simPermissionDenialFinishes() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        TabActivity tabs = startTabs();
        // Showing the SIM page raises the phone-state request, and denying it finishes the
        // activity.
        FakePhone.page(tabs, 3);
        answerPermission(tabs, Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_DENIED);
        assertTrue(tabs.isFinishing());
    }
}
