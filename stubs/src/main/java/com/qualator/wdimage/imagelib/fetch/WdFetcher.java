// Stand-in for the maker's image library (wdimage): a built fetch; performFetch decodes the picture
// and reports it to the listener on the main thread.
package com.qualator.wdimage.imagelib.fetch;

import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;

public class WdFetcher {
    private final String url;
    private final WdImageFetchListener callBack;
    private final FetchImgForCallback behavior;

    WdFetcher(String url, WdImageFetchListener callBack, FetchImgForCallback behavior) {
        this.url = url;
        this.callBack = callBack;
        this.behavior = behavior;
    }

    public void performFetch() {
        behavior.fetch(url, callBack);
    }
}
