// Stand-in for the host app's sign-in library: the current user comes from the system property
// "buyertip.user" (default "1001", empty = logged out); the login page is an ACTION_VIEW intent
// weidianbuyer://wdb/login that nothing here answers (Robolectric records its start).
package com.jalnelix.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import server.BuyerTipsServer;

public class WdLogin {
    public static final String USER_PROPERTY = "buyertip.user";
    public static final String LOGIN_URI = "weidianbuyer://wdb/login";

    private static final WdLogin INSTANCE = new WdLogin();

    private Serializable params;

    public static WdLogin getInstance() {
        return INSTANCE;
    }

    /** Stand-in only: logs the given user in ("" logs out). */
    public void login(String userId) {
        System.setProperty(USER_PROPERTY, userId == null ? "" : userId);
    }

    public String getUserId() {
        return System.getProperty(USER_PROPERTY, "1001");
    }

    public boolean isLogin() {
        return !getUserId().isEmpty();
    }

    /** The current user's profile as the server knows it; the fields stay null when it knows none. */
    public UserInfo getUserInfo() {
        UserInfo userInfo = new UserInfo();
        JSONObject user = isLogin() ? BuyerTipsServer.user(getUserId()) : null;
        if (user != null) {
            userInfo.info.userId = user.getString("userId");
            userInfo.info.nickName = user.getString("nickName");
            userInfo.info.headImgUrl = user.getString("headImgUrl");
        }
        return userInfo;
    }

    /** Data handed to the next login page. */
    public void setParams(Serializable params) {
        this.params = params;
    }

    public void jumpToLoginPage(Context context) {
        Intent intent = loginIntent();
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void jumpToLoginPage(Context context, int requestCode) {
        jumpToLoginPageForResult(context, requestCode);
    }

    public void jumpToLoginPageForResult(Context context, int requestCode) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(loginIntent(), requestCode);
        } else {
            jumpToLoginPage(context);
        }
    }

    private Intent loginIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LOGIN_URI));
        if (params != null) {
            intent.putExtra("params", params);
            params = null;
        }
        return intent;
    }

    public static class UserInfo {
        public Info info = new Info();

        public static class Info {
            public String userId;
            public String nickName;
            public String headImgUrl;
        }
    }
}
