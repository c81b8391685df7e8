package kd.bd.master.helper;

import kd.bos.dataentity.entity.DynamicObject;

public class SupplierServiceHelper {

    public static void setSupplierRequiredFields(DynamicObject data, String key, DynamicObject defaultStatus) {
        throw new UnsupportedOperationException("not written yet");
    }
}
