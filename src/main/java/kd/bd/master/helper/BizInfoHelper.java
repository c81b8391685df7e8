/*
 * Reads two parameter switches for business-registration info, and tags registration records with
 * the archive type of customers or suppliers that have the same name and type. Both switches go
 * through MasterDataHelper.isParameterOn, so only true (in any case) or "1" turns them on. The
 * update works one record at a time inside its own try block. A failed customer or supplier is
 * reported in the OperationResult under its key, and the rest are still processed.
 */
package kd.bd.master.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class BizInfoHelper {

    /**
     * 内部客商交易账户是否取自银行账户基础资料（组织参数 internalaccsource）
     */
    public static boolean isInternalAccSource(Long orgId) {
        return MasterDataHelper.isParameterOn(SystemParamServiceHelper.loadAppParameterFromCache("15", orgId).get("internalaccsource"));
    }

    /**
     * 是否同步工商信息的档案类型（应用参数 syncbizinfo）
     */
    public static boolean isEnableSyncBizInfo() {
        return MasterDataHelper.isParameterOn(MasterDataHelper.loadAppParameterFromCache("15").get("syncbizinfo"));
    }

    /**
     * 名称和类型与客商相同的工商信息记上客商的档案类型（多选，如 ",customer,supplier,"），更新失败的客商记入操作结果
     */
    public static void updateBizInfoByNameAndType(DynamicObject[] dataEntities, OperationResult operationResult) {
        for (DynamicObject data : dataEntities) {
            // Any entity other than bd_supplier is treated as a customer.
            String archiveType = "bd_supplier".equals(data.getDataEntityType().getName()) ? "supplier" : "customer";
            try {
                DynamicObject[] bizInfos = BusinessDataServiceHelper.load("bd_bizinfo", "id, archivetype",
                    new QFilter("name", "=", data.getString("name")).and("type", "=", data.getString("type")).toArray());
                for (DynamicObject bizInfo : bizInfos) {
                    // archivetype is a comma-wrapped list, and an empty value starts as a single
                    // comma. Appending to an empty value gives ",supplier,", and ",customer,"
                    // becomes ",customer,supplier,".
                    String types = StringUtils.defaultIfEmpty(bizInfo.getString("archivetype"), ",");
                    // Matching on the comma-wrapped name keeps a type from being added twice and
                    // stops it matching inside a longer name.
                    if (!types.contains("," + archiveType + ",")) {
                        bizInfo.set("archivetype", types + archiveType + ",");
                    }
                }
                // Every loaded record is saved, including those that already carried the archive
                // type.
                SaveServiceHelper.save(bizInfos);
            } catch (RuntimeException e) {
                OperateErrorInfo errorInfo = new OperateErrorInfo();
                errorInfo.setPkValue(data.getPkValue());
                errorInfo.setMessage(ResManager.loadKDString("工商信息更新失败：%s", "BizInfoHelper_0", "bd-master-opplugin", e.getMessage()));
                operationResult.addErrorInfo(errorInfo);
            }
        }
    }
}
