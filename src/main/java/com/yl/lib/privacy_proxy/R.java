package com.yl.lib.privacy_proxy;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int content = 0x68060009;
        public static final int image = 0x6806002f;
        public static final int title = 0x680600bd;
    }
}
