// Stand-in for the maker's tracking library (UT): one custom event (id, page, arguments).
package com.jalnelix.android.lib.ut.bean;

import java.util.HashMap;
import java.util.Map;

public class TraceInfo {
    public final int eventId;
    public final String page;
    public final Map<String, String> args;

    private TraceInfo(TraceBuilder builder) {
        this.eventId = builder.eventId;
        this.page = builder.page;
        this.args = builder.args;
    }

    public static class TraceBuilder {
        private int eventId;
        private String page;
        private Map<String, String> args = new HashMap<>();

        public TraceBuilder setEventId(int eventId) {
            this.eventId = eventId;
            return this;
        }

        public TraceBuilder setPage(String page) {
            this.page = page;
            return this;
        }

        public TraceBuilder setArgs(HashMap<String, String> args) {
            this.args = new HashMap<>(args);
            return this;
        }

        public TraceInfo build() {
            return new TraceInfo(this);
        }
    }
}
