// Stand-in for the maker's messager library: a posted message (route and value).
package com.jalnelix.android.messager.core;

public class WDMessage {
    private final String route;
    private final Object value;

    public WDMessage(String route, Object value) {
        this.route = route;
        this.value = value;
    }

    public String getRoute() {
        return route;
    }

    public Object getValue() {
        return value;
    }
}
