package kd.bd.master.vo;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class CustomerMaterialParam {

    public CustomerMaterialParam(Long billId, Long createOrgId, String settingType, DynamicObjectCollection entries,
        DynamicObjectCollection customers, DynamicObjectCollection customerGroups) {
        throw new UnsupportedOperationException("not written yet");
    }
}
