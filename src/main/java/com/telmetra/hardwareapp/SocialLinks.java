package com.telmetra.hardwareapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Store, share and about actions shared by the screens. Store pages open as market:// first and
 * fall back to the http page when no app handles that.
 */
public class SocialLinks {

    /** The pro edition, the pro app on the More screen. */
    static final String PRO_PACKAGE = "com.example.systemdetailspro";
    /** The first app on the More screen, offered by PopUpAssociation. */
    static final String ASSOCIATION_PACKAGE = "com.telmetra.call.blocker";

    public static void rateApp(Context context) {
        openStorePage(context, context.getPackageName());
    }

    public static void openPro(Context context) {
        openStorePage(context, PRO_PACKAGE);
    }

    public static void openAssociation(Context context) {
        openStorePage(context, ASSOCIATION_PACKAGE);
    }

    public static void openWhatsapp(Context context) {
        shareThrough(context, "com.whatsapp");
    }

    public static void openFacebook(Context context) {
        shareThrough(context, "com.facebook.katana");
    }

    public static void showAbout(Context context) {
        context.startActivity(new Intent(context, AboutUsActivity.class));
    }

    private static void openStorePage(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Shares this app's store link as text through the given app, or opens that app's store page
     * when it isn't installed. Never throws, as MoreActivity calls it without a catch.
     */
    private static void shareThrough(Context context, String appPackage) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.setPackage(appPackage);
        share.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + context.getPackageName());
        try {
            context.startActivity(share);
        } catch (ActivityNotFoundException e) {
            try {
                openStorePage(context, appPackage);
            } catch (ActivityNotFoundException ex) {
                Log.e("exception", "" + ex);
            }
        }
    }
}
