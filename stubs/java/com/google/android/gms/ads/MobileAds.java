// Stand-in for the Google Mobile Ads SDK, not the real library: an ad service is not rebuilt here;
// it never has an ad to show.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    /** Nothing to set up: there is no ad service behind this stand-in. */
    public static void initialize(Context context, String applicationId) {
    }
}
