package kd.bd.master.helper;

import kd.bos.dataentity.entity.DynamicObject;

public class CustomerServiceHelper {

    public static void setCustomerRequiredFields(DynamicObject data, String key) {
        throw new UnsupportedOperationException("not written yet");
    }
}
