/*
 * Prints a whole double as an integer (3.0 gives 3). Other values are rounded to hundredths and
 * lose a trailing zero: 1.3 rounds to 130, which divides by 10, so 13 / 10.0 gives 1.3.
 */
package unnamed;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.util.LogUtil;

import java.math.BigDecimal;

public class DoubleFormatter {

    private static Logger logger = LogUtil.getLogger();

    public static String formatDecimal(double d) {
        if (Math.ceil(d) == d) {
            return BigDecimal.valueOf(d).toBigInteger().toString();
        } else {
            final long hundredths = Math.round(100 * d);
            if (hundredths%10 == 0) {
                return BigDecimal.valueOf(hundredths/10/10.0).toString();
            } else {
                return BigDecimal.valueOf(hundredths/100.0).toString();
            }
        }
    }
}
