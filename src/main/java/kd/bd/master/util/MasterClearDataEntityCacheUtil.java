package kd.bd.master.util;

import kd.bos.dataentity.entity.DynamicObject;

public class MasterClearDataEntityCacheUtil {

    public static void clearDataEntityCache(DynamicObject data, String table) {
        throw new UnsupportedOperationException("not written yet");
    }
}
