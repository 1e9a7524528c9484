// Stand-in for Google Mobile Ads (not served here): an ad request. It carries nothing, since the
// stand-in always fills an ad.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    /** Builds an empty request. */
    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
