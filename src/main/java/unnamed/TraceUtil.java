/*
 * Helpers for analytics. commitExposure builds a trace event with an event id, a page and optional
 * arguments and commits it through WDUT. joinList joins strings with a separator.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;

import java.util.HashMap;
import java.util.List;

public class TraceUtil {

    public static void commitExposure(int eventId, HashMap<String, String> args, String page) {
        TraceInfo.TraceBuilder traceBuilder = new TraceInfo.TraceBuilder()
                .setEventId(eventId)
                .setPage(page);
        // A null or empty map leaves the builder without arguments.
        if (args != null && !args.isEmpty()) {
            traceBuilder.setArgs(args);
        }
        if(BPluginDebugUtil.isDebug()){
            Log.i("exposure", String.valueOf(args));
        }
        WDUT.commitEvent(traceBuilder);
    }


    public static String joinList(List<String> args, String separator) {
        StringBuilder sb = new StringBuilder();
        if (args != null && !args.isEmpty()) {
            // A null or empty separator falls back to "_"; a null or empty list gives an empty
            // string.
            if (TextUtils.isEmpty(separator)) {
                separator = "_";
            }
            for (String str : args) {
                sb.append(str).append(separator);
            }
            // Drops the trailing separator. For example, ["a","b"] with "-" gives "a-b", and with
            // ", " gives "a, b".
            return sb.delete(sb.length() - separator.length(), sb.length()).toString();
        }
        return "";
    }
}
