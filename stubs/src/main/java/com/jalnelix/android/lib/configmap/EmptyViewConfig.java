// Stand-in for the maker's config library: the app-wide texts of failed requests.
package com.jalnelix.android.lib.configmap;

public class EmptyViewConfig {
    private static final EmptyViewConfig CONFIG = new EmptyViewConfig();

    /** Shown on a page whose request failed. */
    public String requestErrorText = "网络请求失败，请稍后重试";
    /** Shown in a toast when an action failed. */
    public String requestErrorHint = "网络不给力，请稍后再试";

    public static EmptyViewConfig getConfig() {
        return CONFIG;
    }
}
