package kd.bd.master.helper;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class MasterDataHelper {

    /**
     * 获取应用参数
     */
    public static Map<String, Object> loadAppParameterFromCache(String appId) {
        return SystemParamServiceHelper.loadAppParameterFromCache(appId);
    }

    public static String getDataPk(DynamicObject data) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void setPublicRequiredFields(DynamicObject data) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void setDataStatus(DynamicObject data, OperateOption option) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void checkMasterId(DynamicObject data, boolean flag) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void updateCustomerLinkmanStatus(List<Long> ids, String masterEntity, String linkmanEntity, String masterField) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void updateInternalCompany(String table, List<Object[]> params) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void updateSbdLinkmanData(List<DynamicObject> datas, String entryKey, String linkmanEntity, String masterField) {
        throw new UnsupportedOperationException("not written yet");
    }
}
