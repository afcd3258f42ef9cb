/*
 * Two flag values for whether a login result needs a UI refresh, plus one shared static Messenger.
 */
package com.jalnelix.android.wdb.buyertip.receiver;

import android.os.Messenger;

public class LoginReceiverConstant {

    //登录结果返回，是否需要更新ui。
    public static final int LOGIN_CALLBACK_RECEIVER_TYPE_NO = -1;
    public static final int LOGIN_CALLBACK_RECEIVER_TYPE_YES = 1024;

    /**
     * It has no initializer and stays null until some code assigns it.
     */
    public static Messenger messager;

}
