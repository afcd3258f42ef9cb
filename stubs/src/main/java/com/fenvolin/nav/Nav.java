// Stand-in for the host app's router: starts a URI (weidianbuyer://wdb/<route>?k=v, or a web page)
// as an ACTION_VIEW intent. A route that this app's manifest declares gets the package set, so its
// screen opens; any other route is started as is, and nothing here answers it (Robolectric records
// the start).
package com.fenvolin.nav;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class Nav {
    private final Context context;
    private Bundle extras;

    private Nav(Context context) {
        this.context = context;
    }

    public static Nav from(Context context) {
        return new Nav(context);
    }

    /** Extras to put on the intent. */
    public Nav withExtras(Bundle extras) {
        this.extras = extras;
        return this;
    }

    public void toUri(String uri) {
        toUri(Uri.parse(uri));
    }

    public void toUri(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (extras != null) {
            intent.putExtras(extras);
        }
        Intent own = new Intent(intent).setPackage(context.getPackageName());
        if (!context.getPackageManager().queryIntentActivities(own, 0).isEmpty()) {
            intent = own;
        }
        Activity activity = activityOf(context);
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private static Activity activityOf(Context context) {
        for (Context c = context; c instanceof ContextWrapper; c = ((ContextWrapper) c).getBaseContext()) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
        }
        return null;
    }
}
