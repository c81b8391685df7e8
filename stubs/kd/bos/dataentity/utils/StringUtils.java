/*
 * Stand-in for the host platform's API (kd.bos): text checks.
 */
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(Object value) {
        return !isBlank(value);
    }
}
