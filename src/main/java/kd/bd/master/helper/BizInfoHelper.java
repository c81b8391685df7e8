package kd.bd.master.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public class BizInfoHelper {

    public static boolean isInternalAccSource(Long orgId) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static boolean isEnableSyncBizInfo() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void updateBizInfoByNameAndType(DynamicObject[] dataEntities, OperationResult operationResult) {
        throw new UnsupportedOperationException("not written yet");
    }
}
