// Stand-in for the host app's web container: opens an H5 page by starting its URL through the
// router (Nav) as an ACTION_VIEW intent that nothing here answers (Robolectric records the start).
package com.jalnelix.android.wdb.business.common.hybrid;

import android.content.Context;

import com.fenvolin.nav.Nav;

public class HybridClient {
    public static void request(Context context, String url) {
        Nav.from(context).toUri(url);
    }
}
