/*
 * Gathers app-wide helpers: login gating, screen and status bar measurements, dp conversion, count
 * formatting, image URL suffixing, long-image detection and zoomable image display. Login calls
 * chain from ensureLogin to jumpToLoginForResult to jumpToLoginWithParams, which then opens either
 * the request-code login page or the plain one through jumpToLogin. Screen width and height are
 * read from the default display once and kept in static fields that all callers share.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.fenvolin.Globals;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.zoomable.RegionDecodeZoomableDrawee;

import java.io.Serializable;

/**
 * 应用内通用的功能封装
 */
public final class AppCommonUtil {
    private static final Logger logger = LogUtil.getLogger();

    public static int pendingRequestCode = 0;


    private static int cachedScreenWidth = 0;
    private static int cachedScreenHeight = 0;


    public static Context getAppContext() {
        return Globals.getApplication();
    }

    public static class DipConverter {
        /**
         * Scales by display density and adds 0.5 before truncating, so positive values round to
         * nearest: 3dp at density 1.5 gives 4.5 + 0.5 = 5px.
         */
        public static int dipToPx(Context context, float dip) {
            return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5F);
        }
    }



    private static boolean enabled = true;

    /**
     * 确保登录后执行，如果未登录会弹出登录界面
     *
     * @param context         当前上下文信息
     * @param fallbackHandler 如果需要回调，请传非空{@link Handler}类型参数
     * @return boolean 是否已经登录
     */
    public static boolean ensureLogin(final Context context, final Handler fallbackHandler) {
        // When not logged in, the caller gets false and the login page opens. With a handler the
        // request code is 1024 and the handler is wrapped in a statically held Messenger; without
        // one, -1 leads to the plain login jump.
        if (!AuthorityManager.isLogin(context)) {
            int reqCode = -1;
            if (fallbackHandler != null) {
                reqCode = 1024;
                MessengerHolder.messenger = new Messenger(fallbackHandler);
            }
            jumpToLoginForResult(context, reqCode);
            return false;
        }
        return true;
    }

    public static void jumpToLoginForResult(Context context, int requestCode) {
        jumpToLoginWithParams(context, null, requestCode);
    }

    /**
     * 跳转到登录页面
     *
     * @param requestCode 值等于1024时带请求码跳转到登录页面，否则直接跳转到登录页面
     */
    public static void jumpToLoginWithParams(final Context context, final Serializable data, int requestCode) {
        if (data != null) {
            WdLogin.getInstance().setParams(data);
        }
        // Only 1024 uses the request-code entry; any other value, including -1 from ensureLogin,
        // goes to jumpToLogin. Params are set before either jump.
        if (requestCode == 1024) {
            WdLogin.getInstance().jumpToLoginPage(context, requestCode);
        } else {
            jumpToLogin(context);
        }
    }

    public static int getScreenWidth(Context context) {
        // Zero means not yet measured; the first measured value is returned on every later call,
        // even after the device rotates. At 90 or 270 degrees the display height is taken as the
        // width, swapping the axes so the result matches rotation 0.
        if (cachedScreenWidth == 0) {
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            int rotation = display.getRotation();
            switch (rotation) {
                case Surface.ROTATION_90, Surface.ROTATION_270 -> cachedScreenWidth = display.getHeight();
                case Surface.ROTATION_0, Surface.ROTATION_180 -> cachedScreenWidth = display.getWidth();
            }
        }

        return cachedScreenWidth;
    }

    public static int getScreenHeight(Context context) {
        // Mirrors getScreenWidth with the axes swapped: at 90 or 270 degrees the display width is
        // taken as the height, and the first measured value is cached.
        if (cachedScreenHeight == 0) {
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            int rotation = display.getRotation();
            switch (rotation) {
                case Surface.ROTATION_90, Surface.ROTATION_270 -> cachedScreenHeight = display.getWidth();
                case Surface.ROTATION_0, Surface.ROTATION_180 -> cachedScreenHeight = display.getHeight();
            }
        }

        return cachedScreenHeight;
    }

    private static String pendingUrl = null;
    private static String pendingTitle = null;

    /**
     * Null or empty URLs come back unchanged. Otherwise the 800 by 800 size parameters start a
     * query with '?' when countStr returns 0 for '?', or extend the existing query with '&'.
     */
    public static String appendImageSuffix(String url) {
        return TextUtils.isEmpty(url)
                ? url
                : AppUtil.countStr(url, "?") == 0
                   ? url + "?h=800&w=800" : url + "&h=800&w=800";
    }

    /**
     * 数量格式化，一万及以上以“万”为单位，保留一位小数
     */
    public static String formatCountWithUnit(long count) {
        // Zero yields an empty string. From 10000 up, a remainder under 1000 prints whole 万 (10500
        // gives 1万); otherwise the count is cut to thousands and divided by 10 as a double, so
        // 12345 gives 12 / 10 = 1.2万.
        if (count == 0) {
            return "";
        } else if (count < 10000) {
            return String.valueOf(count);
        } else {
            if (count % 10000 < 1000) {
                return count / 10000 + "万";
            } else {
                return  (count / 1000) * 1.0 / 10 + "万";
            }
        }
    }



    /**
     * 跳转到登录页面
     *
     * @param context 上下文
     */
    public static void jumpToLogin(Context context) {
        WdLogin.getInstance().jumpToLoginPage(context);
    }

    private static String typePlaceholder = "{type}";


    public static int getStatusBarHeight(Context context) {
        final Resources resources = context.getResources();
        // Looks up the framework's status_bar_height dimension by name; an identifier of 0 means
        // none was found, and the method returns 0.
        final int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
        int result = 0;
        if (identifier > 0) {
            result = context.getResources().getDimensionPixelSize(identifier);
        }
        return result;
    }

    public static boolean isLongImage(String imgUrl) {
        // Expects height and width as the last two underscore-separated tokens before the
        // extension, with the height last. For pic_400_3000.jpg the tokens are pic, 400 and 3000,
        // so 3000 / 400 = 7.5 is above 6 and the result is true. Extensions are checked in the
        // order .jpeg, .png, .jpg. Any exception, such as a null URL, too few tokens or
        // non-numeric sizes, yields false.
        try {
            String[] ratioStr = null;
            if (imgUrl.contains(".jpeg")) {
                String[] array = imgUrl.split(".jpeg");
                ratioStr = array[0].split("_");
            } else if (imgUrl.contains(".png")) {
                String[] array = imgUrl.split(".png");
                ratioStr = array[0].split("_");
            } else if (imgUrl.contains(".jpg")) {
                String[] array = imgUrl.split(".jpg");
                ratioStr = array[0].split("_");
            } else {
                return false;
            }

            int height = Integer.parseInt(ratioStr[ratioStr.length - 1]);
            int width = Integer.parseInt(ratioStr[ratioStr.length - 2]);
            float ratio = (float) height / width;
            if (ratio > 6) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

    }

    public static void showImage(RegionDecodeZoomableDrawee drawee, String url) {
        // Does nothing when the URL is null or empty or no view is given.
        if (!TextUtils.isEmpty(url) && drawee != null) {
            drawee.showPhoto(Uri.parse(url));
        }
    }
}
