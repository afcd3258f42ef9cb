// Stand-in for the maker's image library (wdimage): the fetch behaviour that hands the decoded
// picture to the builder's listener. Local sources decode, sampled to the screen size; a network
// URL cannot be fetched here and fails.
package com.qualator.wdimage.imagelib.fetch;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;
import com.qualator.wdimage.imagelib.util.ImageSources;

public class FetchImgForCallback {

    void fetch(final String url, final WdImageFetchListener listener) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        final Bitmap bitmap = ImageSources.decode(null, url, metrics.widthPixels, metrics.heightPixels);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (bitmap != null) {
                    listener.onFetchSuccess(url, bitmap);
                } else {
                    listener.onFetchFailed(url);
                }
            }
        });
    }
}
