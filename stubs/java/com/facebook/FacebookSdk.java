// Stand-in for the Facebook SDK, not the real library: a sign-in, sharing and analytics service is
// not rebuilt here; events and shared links are logged, nothing is sent.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /** Nothing to set up: there is no service behind this stand-in. */
    public static void sdkInitialize(Context context) {
    }
}
