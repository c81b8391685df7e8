/*
 * Stand-in for the host platform's API (kd.bos): resource texts. The stand-in keeps no translations,
 * so the given text is the text; {0} or %s placeholders are filled from the arguments.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        if (!text.contains("{0}")) {
            return String.format(text, args);
        }
        String result = text;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }
}
