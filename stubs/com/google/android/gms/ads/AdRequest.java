// Stand-in for the ads SDK's AdRequest (the SDK isn't served): an empty request, built by Builder.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
