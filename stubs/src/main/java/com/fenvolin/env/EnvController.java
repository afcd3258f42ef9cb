// Stand-in for the host app's server environment switch: the environment is named by the system
// property "buyertip.env" (Daily, Pre or Online; default Online).
package com.fenvolin.env;

public class EnvController {
    public enum Env {
        Daily, Pre, Online
    }

    private static final EnvController INSTANCE = new EnvController();

    public static EnvController getInstance() {
        return INSTANCE;
    }

    public Env getCurrentEnv() {
        return Env.valueOf(System.getProperty("buyertip.env", Env.Online.name()));
    }
}
