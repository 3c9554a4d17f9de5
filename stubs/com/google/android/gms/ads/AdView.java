// Stand-in for the ads SDK's banner AdView (the SDK isn't served): a plain View that the layouts
// hold; loadAd only logs, and nothing touches a network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i("AdView", "banner stand-in: ad requested, none shown");
    }
}
