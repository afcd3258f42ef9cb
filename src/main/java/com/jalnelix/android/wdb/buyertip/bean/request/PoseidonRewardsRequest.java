/*
 * Serializable request pairing an exhibitCode with a nested rule context that carries the app
 * version string.
 */
package com.jalnelix.android.wdb.buyertip.bean.request;

import java.io.Serializable;

public class PoseidonRewardsRequest implements Serializable {

    public static class RuleContext implements Serializable {

        public String appVersion;
    }

    public String exhibitCode;
    public RuleContext ruleContext;
}
