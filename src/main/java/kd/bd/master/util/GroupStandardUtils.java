package kd.bd.master.util;

public class GroupStandardUtils {

    public static Long getDataByType(Object pk) {
        throw new UnsupportedOperationException("not written yet");
    }
}
