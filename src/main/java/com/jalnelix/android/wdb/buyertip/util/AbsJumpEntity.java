/*
 * Abstract base that holds a shared logger, jump type codes 0 to 4 and a context for subclasses.
 * The sound and vibration hooks return false unless a subclass overrides them.
 */
package com.jalnelix.android.wdb.buyertip.util;

import android.content.Context;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.util.LogUtil;

public abstract class AbsJumpEntity {
    protected static final Logger logger = LogUtil.getLogger();
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_PUSH = 1;
    public static final int TYPE_WEB = 2;
    public static final int TYPE_AD = 3;
    public static final int TYPE_SPLASH = 4;
    protected Context mContext;

    public AbsJumpEntity() {

    }

    protected boolean shouldSound() {
        return false;
    }

    protected boolean shouldVibrate() {
        return false;
    }
}
