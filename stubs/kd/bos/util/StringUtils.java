/*
 * Stand-in for the host platform's API (kd.bos): text checks.
 */
package kd.bos.util;

public class StringUtils {

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
