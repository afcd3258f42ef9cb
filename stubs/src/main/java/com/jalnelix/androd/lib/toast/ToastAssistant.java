// Stand-in for the maker's toast library: holds the app's toast settings.
package com.jalnelix.androd.lib.toast;

public class ToastAssistant {
    private static final ToastAssistant INSTANCE = new ToastAssistant();
    private final ToastConfig config = new ToastConfig();

    public static ToastAssistant getInstance() {
        return INSTANCE;
    }

    public ToastConfig getConfig() {
        return config;
    }
}
