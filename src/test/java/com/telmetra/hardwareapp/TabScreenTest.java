/*
 * Robolectric tests that build the splash screen and the tab screen through their lifecycle, act
 * on them with clicks, menu taps and back presses, and then check the intents they start, their
 * dialogs, toasts, logs and the "startup" preferences. Before each test, setUp fixes the wall
 * clock and passes the application to FakePhone. Main-looper time moves only when a test calls
 * idleFor or FakePhone.pass, so delayed or posted work runs exactly when a check needs it. Every
 * startTabs call builds a new TabActivity, and each one counts as another start.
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
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Jobs 1, 2, 14, 15, 16 and the start count of 20: the splash, the tab screen and its menus. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.telmetra.hardwareapp")
public class TabScreenTest {
    /**
     * Reassigned in every setUp from Robolectric's application for the current test.
     */
    private Application app;

    @Before
    public void setUp() {
        // the phone's clock shows a date, as System.currentTimeMillis does on a phone
        SystemClock.setCurrentTimeMillis(1796000000000L);
        app = RuntimeEnvironment.getApplication();
        FakePhone.give(app);
    }

    /**
     * setup() takes the activity through create, start and resume before get returns it, so the
     * start counter and the ad calls have already run.
     */
    private TabActivity startTabs() {
        return Robolectric.buildActivity(TabActivity.class).setup().get();
    }

    /**
     * Runs main-looper tasks due within the next ms milliseconds and advances the looper clock;
     * idleFor(0) runs only tasks already due, such as a freshly posted message.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Depth-first search: a TextView matches only on exactly equal text, a ViewGroup matches if
     * any descendant does, and any other view never matches.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void splashFadesInItsNameAndOpensTabScreenAfterItsDelay() throws Exception {
        // A paused choreographer stops running frame callbacks by itself, so the fade can move
        // only through the test's explicit time steps.
        ShadowChoreographer.setPaused(true);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(app.getString(R.string.app_name), FakePhone.text(splash.getWindow().getDecorView(), R.id.app_name));
        // After 3000 ms the name must be fully opaque, yet no activity may start until a further
        // 500 ms has passed.
        FakePhone.pass(3000);
        assertEquals(1f, splash.findViewById(R.id.app_name).getAlpha(), 0.01f);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(500);
        assertEquals(TabActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tabScreenHasTenTabsMarqueeTitleBannerAndCountsTheStart() {
        // Clears the log first so that the AdView check below sees only entries from this
        // activity; AdView.loadAd logs under that tag, so any entry shows a banner request.
        ShadowLog.clear();
        TabActivity tabs = startTabs();
        TabLayout tabLayout = (TabLayout) tabs.findViewById(R.id.tabs);
        String[] titles = {"Device", "Camera", "Battery", "SIM", "OS", "Display", "Memory", "CPU", "Sensors", "About"};
        assertEquals(titles.length, tabLayout.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabLayout.getTabAt(i).getText());
        }
        // The toolbar keeps its title TextView in a private field, which is read here by
        // reflection under that name.
        TextView title = ReflectionHelpers.getField(tabs.findViewById(R.id.toolbar), "mTitleTextView");
        assertEquals(TextUtils.TruncateAt.MARQUEE, title.getEllipsize());
        // A marquee scrolls only while its view is selected, so both the ellipsize mode and the
        // selection must hold.
        assertTrue(title.isSelected());
        assertNotNull(tabs.findViewById(R.id.adView));
        assertFalse(ShadowLog.getLogsForTag("AdView").isEmpty());
        // The default of 0 means a value of 1 comes from exactly this one start.
        assertEquals(1, app.getSharedPreferences("startup", 0).getInt("starts", 0));
    }

    @Test
    public void shareMenuTogglesAndSharesThroughWhatsappAndFacebook() {
        TabActivity tabs = startTabs();
        View facebook = tabs.findViewById(R.id.fab_fb);
        View whatsapp = tabs.findViewById(R.id.fab_whatsapp);
        tabs.findViewById(R.id.fabshare).performClick();
        assertTrue(facebook.isClickable() && whatsapp.isClickable());
        tabs.findViewById(R.id.fabcross).performClick();
        assertFalse(facebook.isClickable() || whatsapp.isClickable());

        // performClick calls the listener whatever the clickable flag is, so sharing still runs
        // after the menu has closed.
        whatsapp.performClick();
        Intent share = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("text/plain", share.getType());
        assertEquals("http://play.google.com/store/apps/details?id=com.telmetra.hardwareapp",
                share.getStringExtra(Intent.EXTRA_TEXT));
        facebook.performClick();
        assertEquals("com.facebook.katana", shadowOf(tabs).getNextStartedActivity().getPackage());
    }

    @Test
    public void shareFallsBackToTheStorePageWhenTheAppIsMissing() {
        TabActivity tabs = startTabs();
        // With activity checking on, an intent that resolves to no activity is not recorded, so
        // the WhatsApp send is dropped; once a resolver is registered for the market URI, the
        // fallback to the store page is recorded.
        shadowOf(app).checkActivities(true);
        tabs.findViewById(R.id.fab_whatsapp).performClick();
        assertNull(shadowOf(tabs).getNextStartedActivity());

        Intent market = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=com.whatsapp"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, new android.content.pm.ResolveInfo());
        tabs.findViewById(R.id.fab_whatsapp).performClick();
        assertEquals(market.getData(), shadowOf(tabs).getNextStartedActivity().getData());
    }

    @Test
    public void optionsMenuOpensEachAction() {
        TabActivity tabs = startTabs();
        assertTrue(FakePhone.tapMenu(tabs, R.id.action_rateapp));
        assertEquals("android.intent.action.VIEW market://details?id=com.telmetra.hardwareapp", next(tabs));
        assertTrue(FakePhone.tapMenu(tabs, R.id.action_whatsapp));
        assertEquals("android.intent.action.SEND com.whatsapp", next(tabs));
        assertTrue(FakePhone.tapMenu(tabs, R.id.action_fb));
        assertEquals("android.intent.action.SEND com.facebook.katana", next(tabs));
        assertTrue(FakePhone.tapMenu(tabs, R.id.menu_pro));
        assertEquals("android.intent.action.VIEW market://details?id=com.example.systemdetailspro", next(tabs));
        assertTrue(FakePhone.tapMenu(tabs, R.id.menu_about));
        assertEquals(AboutUsActivity.class.getName(), next(tabs));
        assertTrue(FakePhone.tapMenu(tabs, R.id.menu_more_app));
        assertEquals(MoreActivity.class.getName(), next(tabs));
        // The screen is only finishing after the last tap; the test does not check whether the
        // earlier taps finish it.
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void settingsOpensOptionActivityWithTheInterstitial() {
        TabActivity tabs = startTabs();
        assertTrue(FakePhone.tapMenu(tabs, R.id.menu_settings));
        assertEquals(OptionActivity.class.getName(), next(tabs));
        assertTrue(tabs.isFinishing());
        // Runs the message that InterstitialAd.loadAd posted, which sets loaded and calls
        // onAdLoaded; show logs under "InterstitialAd", so an entry shows it was shown.
        idleFor(0);
        assertTrue(tabs.interstitialAd.isLoaded());
        assertFalse(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
    }

    @Test
    public void exitDialogOkFinishesAndCancelStays() {
        TabActivity tabs = startTabs();
        assertTrue(FakePhone.tapMenu(tabs, R.id.menu_exit));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the dialog's dismissal run before isShowing is checked.
        idleFor(0);
        assertFalse(dialog.isShowing());
        assertFalse(tabs.isFinishing());

        assertTrue(FakePhone.tapMenu(tabs, R.id.menu_exit));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertTrue(tabs.isFinishing());
        assertEquals(app.getString(R.string.thanksExit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondBackWithinFourSecondsLeaves() {
        TabActivity tabs = startTabs();
        tabs.onBackPressed();
        idleFor(0);
        // The first press only shows the tapExit text somewhere inside main_content.
        assertTrue(showsText(tabs.findViewById(R.id.main_content), app.getString(R.string.tapExit)));
        assertFalse(tabs.isFinishing());

        // A press 4001 ms after the first falls outside the window and counts as a new first
        // press; a press 3999 ms after that falls inside and finishes the screen.
        idleFor(4001);
        tabs.onBackPressed();
        assertFalse(tabs.isFinishing());
        idleFor(3999);
        tabs.onBackPressed();
        assertTrue(tabs.isFinishing());
        assertEquals(app.getString(R.string.thanksExit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratePromptOpensOnEveryFifthStart() {
        // Each loop builds a new TabActivity, so the loop index matches the start number; only
        // starts 5 and 10 give zero for start % 5 and so must open LikeApp.
        for (int start = 1; start <= 10; start++) {
            TabActivity tabs = startTabs();
            Intent next = shadowOf(tabs).getNextStartedActivity();
            if (start % 5 == 0) {
                assertEquals(LikeApp.class.getName(), next.getComponent().getClassName());
            } else {
                assertNull(next);
            }
        }
    }
}
