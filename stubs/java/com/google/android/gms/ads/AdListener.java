// Stand-in for the Google Mobile Ads SDK, not the real library: an ad service is not rebuilt here;
// it never has an ad to show. Callers override the events they care about.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
