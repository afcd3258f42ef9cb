// Stand-in for the maker's network protocol library (Thor): the status of a finished call.
package com.jalnelix.android.lib.protocol.thor;

public class ThorStatus {
    private final String scope;
    private final String name;
    private final String version;

    public ThorStatus(String scope, String name, String version) {
        this.scope = scope;
        this.name = name;
        this.version = version;
    }

    @Override
    public String toString() {
        return "ThorStatus{" + scope + "/" + name + "/" + version + "}";
    }
}
