// Stand-in for the host app's remote configuration: a value is read from the system property
// "buyertip.config.<group>.<key>"; null when none is set (callers then use their default).
package com.fenvolin.qualator.buyer.appconfig;

public class ConfigAgent {
    public static String getConfigParams(String group, String key) {
        return System.getProperty("buyertip.config." + group + "." + key);
    }
}
