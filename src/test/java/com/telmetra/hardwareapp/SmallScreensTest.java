/*
 * Robolectric tests for the small activities reached from the tabs: the more-apps list, settings,
 * about-us, the rate prompt and the boost pop-up. Each test builds an activity, clicks a view or
 * menu item, then checks what FakePhone.next reports as started and whether the activity is
 * finishing. Store-page intents are compared against the STORE prefix. Two helpers check that a
 * dialog-style window is sized as a fraction of the display and that Up and Back both return to
 * TabActivity. idle runs queued main-looper work so that dialogs and ads settle before the checks.
 */
package com.telmetra.hardwareapp;

import static com.telmetra.hardwareapp.FakePhone.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 17 to 21: More apps, Settings, About us, the rate prompt and the boost pop-up. */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {
    /**
     * Action and store URI prefix as next reports a store-page intent; a package name completes
     * it.
     */
    private static final String STORE = "android.intent.action.VIEW market://details?id=";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        // Runs everything queued on the main looper now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * width and height are fractions of the display and the cast truncates, so 470 pixels times
     * .27 is 126.9, expected as 126.
     */
    private static void assertWindowIs(Activity activity, double width, double height) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams window = activity.getWindow().getAttributes();
        assertEquals((int) (dm.widthPixels * width), window.width);
        assertEquals((int) (dm.heightPixels * height), window.height);
    }

    /** Up and Back each open TabActivity and close the screen. */
    private static void assertUpAndBackReturnToTabs(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // Up arrives as the home menu item.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertEquals(TabActivity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
        // A new activity is built because the first one is already finishing.
        activity = Robolectric.buildActivity(screen).setup().get();
        activity.onBackPressed();
        assertEquals(TabActivity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreEntriesOpenTheirStorePages() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertNotNull(more.findViewById(R.id.adView));
        // The text and image of each entry come in pairs.
        int[] entries = {R.id.textBatteryMagic, R.id.imageBatteryMagic, R.id.textHardware, R.id.imageHardware,
                R.id.textOptimizer, R.id.imageOptimizer, R.id.textRam, R.id.imageRam, R.id.textYummy, R.id.imageYummy,
                R.id.textUssd, R.id.imageUssd, R.id.textScala, R.id.imageScala, R.id.textFlash, R.id.imageFlash,
                R.id.textJava, R.id.imageJava};
        String[] packages = {"com.telmetra.call.blocker", "com.example.systemdetailspro", "com.telmetra.carspeedracing",
                "com.telmetra.paint", "com.telmetra.quotesforlove", "com.telmetra.bubblebirdsshooter",
                "com.poshdoor.main", "com.telmetra.spongerun", "com.poshdoor.java8"};
        // Entry i uses package i / 2, so the text and image of one entry lead to the same store
        // page: entries 0 and 1 go to packages[0], 16 and 17 to packages[8].
        for (int i = 0; i < entries.length; i++) {
            more.findViewById(entries[i]).performClick();
            assertEquals(STORE + packages[i / 2], next(more));
        }
    }

    @Test
    public void moreEntryFallsBackToTheHttpPage() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // With activity checking on, startActivity throws when no activity resolves the intent.
        // Only the http store URL gets a resolver, so the market intent fails and the entry falls
        // back to the web page.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=com.telmetra.paint"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        more.findViewById(R.id.textRam).performClick();
        assertEquals("android.intent.action.VIEW " + web.getDataString(), next(more));
    }

    @Test
    public void moreMenuWorksLikeTheTabMenu() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // Both rate items lead to the app's own store page.
        assertTrue(FakePhone.tapMenu(more, R.id.action_rateapp));
        assertEquals(STORE + "com.telmetra.hardwareapp", next(more));
        assertTrue(FakePhone.tapMenu(more, R.id.menu_rate));
        assertEquals(STORE + "com.telmetra.hardwareapp", next(more));
        assertTrue(FakePhone.tapMenu(more, R.id.menu_pro));
        assertEquals(STORE + "com.example.systemdetailspro", next(more));
        // The share items send to a named package, which next shows after the action.
        assertTrue(FakePhone.tapMenu(more, R.id.action_whatsapp));
        assertEquals("android.intent.action.SEND com.whatsapp", next(more));
        assertTrue(FakePhone.tapMenu(more, R.id.action_fb));
        assertEquals("android.intent.action.SEND com.facebook.katana", next(more));
        assertTrue(FakePhone.tapMenu(more, R.id.menu_about));
        assertEquals(AboutUsActivity.class.getName(), next(more));

        // Exit asks first: the negative button keeps the activity and the positive one finishes
        // it. idle is needed so the dialog shows and each click's work runs.
        assertTrue(FakePhone.tapMenu(more, R.id.menu_exit));
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(more.isFinishing());
        assertTrue(FakePhone.tapMenu(more, R.id.menu_exit));
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(more.isFinishing());
    }

    @Test
    public void moreSettingsOpensOptionActivityAndUpAndBackReturn() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // Settings opens OptionActivity and finishes this screen.
        assertTrue(FakePhone.tapMenu(more, R.id.menu_settings));
        assertEquals(OptionActivity.class.getName(), next(more));
        assertTrue(more.isFinishing());
        // After idling, the interstitial ad must report itself loaded.
        idle();
        assertTrue(more.interstitialAd.isLoaded());
        assertUpAndBackReturnToTabs(MoreActivity.class);
    }

    @Test
    public void settingsRowOpensAppDetailsAndUpAndBackReturn() {
        OptionActivity options = Robolectric.buildActivity(OptionActivity.class).setup().get();
        // The permissions row opens the system's details page for this app's package.
        options.findViewById(R.id.textPermissions).performClick();
        Intent details = shadowOf(options).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.telmetra.hardwareapp", details.getDataString());
        assertUpAndBackReturnToTabs(OptionActivity.class);
    }

    @Test
    public void aboutUsShowsItsLayout() {
        Activity aboutUs = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // The about-us text is the first child of the content view.
        TextView text = (TextView) ((ViewGroup) aboutUs.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.about_us), text.getText().toString());
    }

    @Test
    public void ratePromptButtonsAndWindow() {
        LikeApp like = Robolectric.buildActivity(LikeApp.class).setup().get();
        // The rate prompt window is 85 percent of the display wide and 55 percent high.
        assertWindowIs(like, .85, .55);
        like.findViewById(R.id.btnrate5).performClick();
        assertEquals(STORE + "com.telmetra.hardwareapp", next(like));
        assertTrue(like.isFinishing());

        like = Robolectric.buildActivity(LikeApp.class).setup().get();
        // Later starts nothing, so next is null, and the prompt still finishes.
        like.findViewById(R.id.btnlater).performClick();
        assertNull(next(like));
        assertTrue(like.isFinishing());

        like = Robolectric.buildActivity(LikeApp.class).setup().get();
        // Never opens the store page of a different package and finishes.
        like.findViewById(R.id.btnnever).performClick();
        assertEquals(STORE + "com.example.systemdetailspro", next(like));
        assertTrue(like.isFinishing());
    }

    @Test
    public void boostPopUpButtonsAndWindow() {
        PopUpAssociation popUp = Robolectric.buildActivity(PopUpAssociation.class).setup().get();
        // The pop-up window is 95 percent wide and 27 percent high.
        assertWindowIs(popUp, .95, .27);
        popUp.findViewById(R.id.btnok).performClick();
        assertEquals(STORE + "com.telmetra.call.blocker", next(popUp));
        assertTrue(popUp.isFinishing());

        popUp = Robolectric.buildActivity(PopUpAssociation.class).setup().get();
        // Cancel only finishes; after idling, the pop-up's interstitial must report itself loaded.
        popUp.findViewById(R.id.btncancel).performClick();
        assertTrue(popUp.isFinishing());
        idle();
        assertTrue(popUp.interstitialAd.isLoaded());

        popUp = Robolectric.buildActivity(PopUpAssociation.class).setup().get();
        // The rate button opens this app's store page.
        popUp.findViewById(R.id.btnrate5).performClick();
        assertEquals(STORE + "com.telmetra.hardwareapp", next(popUp));
        assertTrue(popUp.isFinishing());
    }
}
