// Stand-in for the Google Mobile Ads SDK, not the real library: an ad service is not rebuilt here;
// it never has an ad to show. The native ad view.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public final class NativeExpressAdView extends BaseAdView {

    public NativeExpressAdView(Context context) {
        super(context, null);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
