// Stand-in for the Facebook SDK, not the real library: a sharing service is not rebuilt here;
// showing a link logs it and keeps it in lastShown, nothing is posted.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {

    public enum Mode { AUTOMATIC }

    /** The content of the last show() call in this process (any dialog), so a run can see what was shared. */
    public static volatile ShareLinkContent lastShown;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void show(ShareLinkContent content, Mode mode) {
        lastShown = content;
        Log.i("ShareDialog", "share (" + mode + "): " + content);
    }
}
