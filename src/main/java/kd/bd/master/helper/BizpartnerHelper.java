package kd.bd.master.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class BizpartnerHelper {

    public static boolean isEnablepartner() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static boolean isEnableRelatePartner(String entity, String operateKey) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void saveBizPartner(List<DynamicObject> newBizPartners, List<DynamicObject> oldBizPartners) {
        throw new UnsupportedOperationException("not written yet");
    }
}
