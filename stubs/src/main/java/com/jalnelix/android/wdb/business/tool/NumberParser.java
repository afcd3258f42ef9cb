// Stand-in for the host app's number tools: exact decimal division for prices (e.g. cents to yuan).
package com.jalnelix.android.wdb.business.tool;

import java.math.BigDecimal;
import java.math.MathContext;

public class NumberParser {
    /** num / divisor without trailing zeros ("1990", 100 gives "19.9"); "" when num is not a number. */
    public static String parseDivision(String num, double divisor) {
        try {
            BigDecimal result = new BigDecimal(num.trim()).divide(BigDecimal.valueOf(divisor), MathContext.DECIMAL64);
            return result.stripTrailingZeros().toPlainString();
        } catch (NullPointerException | NumberFormatException | ArithmeticException e) {
            return "";
        }
    }
}
