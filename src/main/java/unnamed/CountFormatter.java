/*
 * Formats counts above 9999 in units of 10000 with one decimal truncated, so 12999 gives 1.2万 and
 * 10000 gives 1.0万; smaller counts print as they are.
 */
package unnamed;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Count格式化工具
 */
public final class CountFormatter {

    public static String formatCount(long count) {
        String result;
        if (count > 9999) {
            DecimalFormat df = new DecimalFormat("0.0");
            df.setRoundingMode(RoundingMode.DOWN);
            result = df.format(count / 10000.0) + "万";
        } else {
            result = String.valueOf(count);
        }
        return result;
    }

}
