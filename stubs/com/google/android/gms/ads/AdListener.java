// Stand-in for the ads SDK's AdListener (the SDK isn't served): callers override onAdLoaded.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
