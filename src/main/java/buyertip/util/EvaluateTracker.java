package buyertip.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * 评价结果通知。Tells the host app that an order item has been evaluated, so that its order pages
 * can refresh, and reads the app version for the rewards request.
 */
public class EvaluateTracker {

    /**
     * Action of the broadcast sent for each evaluated order item. Extras: orderId, itemId, score.
     */
    public static final String ACTION_EVALUATED = "com.jalnelix.android.wdb.buyertip.action.EVALUATED";

    public static void notifyEvaluated(Context context, String orderId, String itemId, String score) {
        Intent intent = new Intent(ACTION_EVALUATED);
        intent.setPackage(context.getPackageName());
        intent.putExtra("orderId", orderId);
        intent.putExtra("itemId", itemId);
        intent.putExtra("score", score);
        context.sendBroadcast(intent);
    }

    /**
     * @return the app's versionName, or an empty string when it is unknown
     */
    public static String getAppVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
