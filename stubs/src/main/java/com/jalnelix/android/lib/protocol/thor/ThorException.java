// Stand-in for the maker's network protocol library (Thor): a failed call (server code and message, or no network).
package com.jalnelix.android.lib.protocol.thor;

public class ThorException extends Exception {
    public static final int CODE_NETWORK_ERROR = -1;

    private final int code;
    private final String description;

    public ThorException(int code, String description) {
        super(description);
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public boolean isNetworkError() {
        return code == CODE_NETWORK_ERROR;
    }
}
