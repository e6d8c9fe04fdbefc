// Stand-in for the CrossfadeDrawerLayout library, not the real library: only the type, for
// MainActivity's unused field; it behaves as a plain DrawerLayout.
package com.mikepenz.crossfadedrawerlayout.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

public class CrossfadeDrawerLayout extends DrawerLayout {

    public CrossfadeDrawerLayout(Context context) {
        super(context);
    }

    public CrossfadeDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
