// Stand-in for the maker's image library (wdimage): describes one picture to fetch (its URL, the
// listener, the behaviour, the loops of an animation), for WdImageView.load or a WdFetcher.
package com.qualator.wdimage.imagelib.fetch;

import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;

public class WdFetcherBuilder {
    private final String url;
    private WdImageFetchListener callBack;
    private FetchImgForCallback callbackBehavior;
    private FetchImgForAnimateCall animateBehavior;
    private int animationLoopCount;

    private WdFetcherBuilder(String url) {
        this.url = url;
    }

    public static WdFetcherBuilder newBuilderWithString(String url) {
        return new WdFetcherBuilder(url);
    }

    public WdFetcherBuilder setCallBack(WdImageFetchListener callBack) {
        this.callBack = callBack;
        return this;
    }

    public WdFetcherBuilder setFetchBehavior(FetchImgForCallback behavior) {
        this.callbackBehavior = behavior;
        return this;
    }

    public WdFetcherBuilder setFetchBehavior(FetchImgForAnimateCall behavior) {
        this.animateBehavior = behavior;
        return this;
    }

    public WdFetcherBuilder setAnimationLoopCount(int count) {
        this.animationLoopCount = count;
        return this;
    }

    public WdFetcher build() {
        return new WdFetcher(url, callBack, callbackBehavior != null ? callbackBehavior : new FetchImgForCallback());
    }

    public String getUrl() {
        return url;
    }

    public FetchImgForAnimateCall getAnimateBehavior() {
        return animateBehavior;
    }

    public int getAnimationLoopCount() {
        return animationLoopCount;
    }
}
