package unnamed;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.util.LogUtil;

import java.math.BigDecimal;

public class DoubleFormatter {

    private static Logger logger = LogUtil.getLogger();

    public static String formatDecimal(double d) {
        // Whole values print without decimals, e.g. 3.0 gives 3.
        if (Math.ceil(d) == d) {
            BigDecimal real = BigDecimal.valueOf(d);
            return real.toBigInteger().toString();
        } else {
            // Others round to two decimals: 1.234 gives 123, so 1.23; 1.5 gives 150, so 1.5.
            final long l = Math.round(100 * d);
            if (l%10 == 0) {
                return BigDecimal.valueOf(l/10/10.0).toString();
            } else {
                return BigDecimal.valueOf(l/100.0).toString();
            }
        }
    }
}
