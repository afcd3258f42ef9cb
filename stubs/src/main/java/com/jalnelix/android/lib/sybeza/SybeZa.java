// Stand-in for the maker's web layer library: "loading" a URL starts an ACTION_VIEW intent for it (Robolectric records it).
package com.jalnelix.android.lib.sybeza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class SybeZa {
    public static final SybeZa INSTANCE = new SybeZa();

    private final Delegate delegate = new Delegate();

    private SybeZa() {
    }

    public Delegate getDelegate() {
        return delegate;
    }

    public static class Delegate {
        public void load(Context context, String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
