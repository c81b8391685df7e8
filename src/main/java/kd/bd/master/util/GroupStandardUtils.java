/*
 * Normalizes a primary key of any type to a Long. Integer types and digit strings keep their
 * value, and anything else gives 0.
 */
package kd.bd.master.util;

import java.math.BigInteger;

public class GroupStandardUtils {

    /**
     * 主键转为Long：整数或数字文本取其值，为空或非数字时为0
     */
    public static Long getDataByType(Object pk) {
        if (pk instanceof Long || pk instanceof Integer || pk instanceof Short || pk instanceof Byte
                || pk instanceof BigInteger) {
            return ((Number) pk).longValue();
        }
        // Only unsigned digits match, so "-5" gives 0; a digit string beyond the long range makes
        // Long.valueOf throw NumberFormatException.
        if (pk instanceof String && ((String) pk).matches("\\d+")) {
            return Long.valueOf((String) pk);
        }
        return 0L;
    }
}
