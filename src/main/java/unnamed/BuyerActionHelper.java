/*
 * Supports buyer tips screens with login checks, a remembered item index that outlasts a login
 * round trip, share panel launch, seller profile navigation and list filtering.
 * requireLoginAndRemember stores an index in the static pendingIndex before opening login.
 * consumePendingIndex reads that index once and resets it to -1, so the two calls pair up around
 * the login result.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsShareInfo;
import com.jalnelix.android.wdb.share.WDBShareManager;
import com.jalnelix.android.wdb.share.bean.ShareDO;
import com.jalnelix.android.wdb.share.bean.panel.ShareLinkPanelBean;
import com.jalnelix.login.WdLogin;

import java.util.ArrayList;
import java.util.List;

public class BuyerActionHelper {
    public static int pendingIndex = -1;

    public static Activity getActivity(View view) {
        // Unwraps ContextWrapper layers through getBaseContext until an Activity turns up; returns
        // null when the chain ends at a context that is neither.
        for (Context context = view.getContext(); context instanceof ContextWrapper; context = ((ContextWrapper) context).getBaseContext()) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
        }
        return null;
    }

    public static boolean isLoggedIn() {
        return WdLogin.getInstance().isLogin();
    }

    public static boolean requireLogin(Context context, int requestCode) {
        // Returns false after starting the login page for a result, so the caller stops here and
        // resumes when the result for requestCode arrives.
        if (!isLoggedIn()) {
            WdLogin.getInstance().jumpToLoginPageForResult(context, requestCode);
            return false;
        }
        return true;
    }

    public static boolean requireLoginAndRemember(Context context, int requestCode, Integer pendingIdx) {
        if (!isLoggedIn()) {
            pendingIndex = pendingIdx;
            WdLogin.getInstance().jumpToLoginPageForResult(context, requestCode);
            return false;
        }
        return true;
    }

    public static Integer consumePendingIndex() {
        // Resets to -1, so a second call, or a call with nothing stored, returns -1.
        int idx = pendingIndex;
        pendingIndex = -1;
        return idx;
    }

    public static void shareBuyerTip(Context context, BuyerTipsShareInfo shareInfo) {
        shareBuyerTipWithScene(context, shareInfo, "1_2_3_4_5_6");
    }

    public static void shareBuyerTipWithScene(Context context, BuyerTipsShareInfo shareInfo, String scene) {
        // Does nothing without share info or a context.
        if (shareInfo == null || context == null) {
            return;
        }

        // Builds a share request holding one link panel of type 1, which copies the description,
        // URL, title and image from the share info and carries the given scene string.
        ShareDO shareDo = new ShareDO();
        ShareLinkPanelBean panelBean = new ShareLinkPanelBean();
        ShareLinkPanelBean.LinkPanel linkPanel = new ShareLinkPanelBean.LinkPanel();
        linkPanel.content = shareInfo.desc;
        linkPanel.url = shareInfo.url;
        linkPanel.title = shareInfo.title;
        linkPanel.scene = scene;
        linkPanel.imageUrl = shareInfo.img;
        panelBean.content = linkPanel;
        panelBean.panelType = 1;

        JSONArray panelList = new JSONArray();
        panelList.add(panelBean);
        shareDo.panelList = panelList;

        WDBShareManager.jumpToSharePanel(context, shareDo);
    }

    public static void openSellerProfile(Context ctx, String uid) {
        Uri uri = Uri.parse("weidianbuyer://wdb/seller_profile");
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("userId", uid);
        // The context is cast to Activity to get the page name for wfr, so a non-Activity context
        // throws ClassCastException here.
        builder.appendQueryParameter("wfr", WDUT.getPageName((Activity) ctx));
        Nav.from(ctx).toUri(builder.build());
    }

    public static String formatCount(long count) {
        return CountFormatter.formatCount(count);
    }

    public static boolean isCurrentUser(String uid) {
        // False when nobody is logged in or uid is null or empty; otherwise uid is compared with
        // the logged-in user's id.
        if (WdLogin.getInstance().isLogin()) {
            if (!TextUtils.isEmpty(uid)) {
                String currentUid = WdLogin.getInstance().getUserId();
                return uid.equals(currentUid);
            }
        }
        return false;
    }

    public static <T> ArrayList<T> filterByClass(List dataList, Class<T> targetClass, ItemFilter<T> filter) {
        // Matches on exact runtime class, so subclasses of targetClass are left out. A null filter
        // keeps every class match, and a null or empty list yields a new empty list.
        ArrayList<T> result = new ArrayList<T>();
        if (dataList == null || dataList.size() == 0) {
            return result;
        }

        for (Object item : dataList) {
            if (item.getClass() == targetClass) {
                if (filter == null) {
                    result.add((T) item);
                } else {
                    // 进一步筛选
                    if (filter.matches((T) item)) {
                        result.add((T) item);
                    }
                }
            }
        }
        return result;
    }

    public interface ItemFilter<T> {
        boolean matches(T item);
    }
}
