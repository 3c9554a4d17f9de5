package com.telmetra.hardwareapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Counts the app's starts and opens the rate prompt, LikeApp, on every fifth one.
 */
public class StartupHelper {

    public static void init(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("startup", Context.MODE_PRIVATE);
        int starts = prefs.getInt("starts", 0) + 1;
        prefs.edit().putInt("starts", starts).apply();
        if (starts % 5 == 0) {
            activity.startActivity(new Intent(activity, LikeApp.class));
        }
    }
}
